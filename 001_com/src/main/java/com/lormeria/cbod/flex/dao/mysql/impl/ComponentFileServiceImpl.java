/*
 * Loads the parameter rows of a script data file into a Vector of three-element String arrays, and
 * renames a script's .bsh, .xls and .csv files together. The data file is an .xls or .csv found at
 * path/dataName/filename. getScriptData chooses the reader by type: type 2 goes to readReqExcel,
 * which reads the first two columns of the first sheet, and type 1 parses CSV lines here. Each
 * name is checked with isRelativeName before a path is built. A name with a ".." segment makes the
 * public methods return without touching the file system.
 */
package com.lormeria.cbod.flex.dao.mysql.impl;

import com.lormeria.cbod.flex.service.impl.ReadExcelCommanServiceImpl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

public class ComponentFileServiceImpl  extends ReadExcelCommanServiceImpl {
	
	/**
	 * 获得附件文件数据
	 * @param path
	 * @param filename
	 * @param type 2为xls，1为csv
	 * @param dataName
	 * @return Vector<String[]>
	 * @throws IOException 
	 */
	public Vector<String[]> getScriptData(String path,String filename,int type,String dataName) throws IOException{
		Vector<String[]> vc = null;
		String filePath = null;
		// A null or empty filename returns null before any path is built.
		if(filename == null || "".equals(filename))
			return null;
		if(!isRelativeName(dataName) || !isRelativeName(filename))
			return null;
		if(type == 2){
			// For path "/data", dataName "d1" and filename "login", this reads
			// "/data/d1/login.xls".
			filePath = path + "/" + dataName + "/" +filename +".xls";
			vc = readReqExcel(filePath);
			return vc;
		}else if(type == 1){
			filePath = path + "/" + dataName + "/" +filename +".csv";
		}
		
		File file = new File(filePath);
		BufferedReader reader = null;
		try {
			//文件存在，读取内容
			if(file.exists()){
				
				// Created only when the file exists, so a missing .csv gives null and an empty one
				// gives an empty Vector.
				vc = new Vector<String[]>();
				reader = new BufferedReader(new FileReader(file));
                String tmpline = null;
                String[] tmp = null , tmpField = null;
                while((tmpline = reader.readLine()) != null){
                	// Each line is padded or cut to three fields with quotes stripped. For
                	// example, "\"a\",b" becomes {"a","b",""} and any columns after the third are
                	// dropped. A line made only of commas splits into zero elements and gives
                	// three empty fields.
                	tmp   = tmpline.split(",");
                	if(tmp.length == 0){
                		tmpField = new String[]{"","",""};
                	}else	if(tmp.length == 1){
                		tmpField = new String[]{getFilterField(tmp[0]),"",""};
                	}else if(tmp.length == 2){
                		tmpField = new String[]{getFilterField(tmp[0]),getFilterField(tmp[1]),""};
                	}else{
                		tmpField = new String[]{getFilterField(tmp[0]),getFilterField(tmp[1]),getFilterField(tmp[2])};
                	}
                	vc.add(tmpField);
                }
			}
		} catch (FileNotFoundException e) {
			// Read errors are printed and swallowed, so the caller receives whatever rows were
			// collected before the failure.
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}finally{
			if(reader!=null){
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return vc;
	}
	
	private String getFilterField(String field){
		// Removes every double quote in the field, not only enclosing ones; a comma inside quotes
		// has already been split by the caller.
		return field.replace("\"","");
	}
	
	/**
	 * 判断名称作为路径时不会跳出所在目录
	 */
	private static boolean isRelativeName(String name){
		// A null name passes the check.
		if(name == null)
			return true;
		// Splits on both forward and back slashes and trims each segment, so "a/../b", "..\\x" and
		// " .. " are rejected while "a..b" is accepted.
		for(String seg : name.split("[\\\\/]")){
			if("..".equals(seg.trim()))
				return false;
		}
		return true;
	}
	
	@SuppressWarnings("unchecked")
	private Vector<String[]> readReqExcel(String fileName) throws IOException{
		HSSFWorkbook workbook = null;
		InputStream in = null;
		
		Vector<String[]> dataList = null;
		int i = 0;
		try{
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);
			//获取第一个sheet
			HSSFSheet shSetData = workbook.getSheetAt(0);

	 		if (shSetData == null){
				return null;
		 	}
		 	
	 		// i is the index of the next row to fetch; reading stops at the first missing row.
	 		HSSFRow hssfRow =  shSetData.getRow(i++);
			HSSFCell cell = null;
			String param = null ,value = null;
			while(hssfRow != null){
				cell =  hssfRow.getCell(0);
				// A row with no first cell ends the read early and returns the rows collected so
				// far, which is null if it is the first row.
				if(cell == null){
					return dataList;
				}
				param = this.getStringCellValue(cell);
				cell =  hssfRow.getCell(1);
				value = this.getStringCellValue(cell);
				// A missing value becomes "". The third element is always "" because the sheet
				// supplies only a name and a value.
				value = (value == null) ? "" : value;
				if(dataList == null)
					dataList = new Vector();
				dataList.add(new String[]{param,value,""});
				hssfRow = shSetData.getRow(i++);
			}
		}catch(FileNotFoundException e){
			Log.error(e.getMessage());
			throw e;
		}catch(IOException e){
			Log.error(e.getMessage());
			throw e;
		}finally{
			if(in != null){
				in.close();
			}
		}
		return dataList;
	}
	
	
	/**
	 * 修改脚本数据文件名称 bsh csv  xls
	 * @param path
	 * @param oldFileName
	 * @param newFileName
	 * @throws IOException 
	 */
	public void changeScriptFileName(String path  , String oldFileName,String newFileName) throws IOException{
		// Only names with an underscore after the first character are handled. The text before the
		// first underscore names the subdirectory, so "pay_01" renames files in path/pay/; other
		// names are ignored.
		if(oldFileName.indexOf("_") >0 ){
			if(!isRelativeName(oldFileName) || !isRelativeName(newFileName))
				return;
			String directory = oldFileName.substring(0,oldFileName.indexOf("_"));
			String fullpath  = path + "/" + directory+"/" + oldFileName;
			String newfullPath = path + "/" + directory+"/" + newFileName;
			// Each extension is handled on its own, and an extension whose file is absent is
			// skipped.
			File f = new File(fullpath +".bsh");
			if(f.exists()){
				f.renameTo(new File(newfullPath +".bsh"));
			}
			f = new File(fullpath +".xls");
			if(f.exists()){
				f.renameTo(new File(newfullPath +".xls"));
			}
			f = new File(fullpath +".csv");
			if(f.exists()){
				f.renameTo(new File(newfullPath +".csv"));
			}
		}
	}
	
}
