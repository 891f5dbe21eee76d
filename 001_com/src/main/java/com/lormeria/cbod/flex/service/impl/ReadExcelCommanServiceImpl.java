/*
 * Spreadsheet and script-file helpers for subclasses. POI cell values are turned into strings,
 * header cells are written through POI or JXL, and BeanShell scripts are read and rewritten under
 * a base folder. Both script methods resolve path/dataName/name.bsh and check with isInsideFolder
 * that the canonical file stays under the base before touching it.
 */
package com.lormeria.cbod.flex.service.impl;

import com.ralrivo.tc.dao.UserInfoDAO;
import com.ixvavex.manualtest.dao.module.ComponentBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ReadExcelCommanServiceImpl extends UserInfoDAO {

	/**
	 * 获取每个单元所在值
	 */
	@SuppressWarnings("deprecation")
	protected String getValue(HSSFCell cell) {
			// Returns an empty string for types not listed, such as blank cells. Dates use
			// Date.toString, and numbers keep their decimal form, so 12 comes back as "12.0".
			String value = "";
			switch (cell.getCellType()) {
			case HSSFCell.CELL_TYPE_NUMERIC:
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					value = cell.getDateCellValue().toString();
				} else {
					value = String.valueOf(cell.getNumericCellValue());
				}
				break;
			case HSSFCell.CELL_TYPE_FORMULA:
				value = cell.getCellFormula();
				break;
			case HSSFCell.CELL_TYPE_STRING:
				value = cell.getRichStringCellValue().getString();
				break;
			case HSSFCell.CELL_TYPE_BOOLEAN:
				value = String.valueOf(cell.getBooleanCellValue());
				break;
			case HSSFCell.CELL_TYPE_ERROR:
				value = String.valueOf(cell.getErrorCellValue());
				break;
			default:
				break;
			}
			return value;
		}


	/**
	 * Returns null when the sheet, row or cell is missing, while an existing blank cell gives an
	 * empty string, so callers can tell the two cases apart.
	 */
	protected String getCellStringValue(Sheet sheet ,int row,int column){
		if(sheet==null){
			return null;
		}
		Row hssfRow=sheet.getRow(row);
		if(hssfRow==null){
			return null;
		}
		Cell cell=hssfRow.getCell(column);
		if(cell==null){
			return null;
		}
		return getStringCellValue(cell);
	}

	protected String getStringCellValue(Cell cell){
		String value="";
		switch (cell.getCellType()) {
		case Cell.CELL_TYPE_NUMERIC:
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				// Dates are formatted with Date.toLocaleString, so the text depends on the
				// server's default locale.
				value = cell.getDateCellValue().toLocaleString();
			} else {
				//值可能丢失精度将解决：
				value = getNumericValue(cell.getNumericCellValue());
			}
			break;
		case Cell.CELL_TYPE_FORMULA:
			value = cell.getCellFormula();
			break;
		case Cell.CELL_TYPE_STRING:
			value = cell.getRichStringCellValue().getString();
			break;
		case Cell.CELL_TYPE_BOOLEAN:
			value = String.valueOf(cell.getBooleanCellValue());
			break;
		case Cell.CELL_TYPE_ERROR:
			value = String.valueOf(cell.getErrorCellValue());
			break;
		case Cell.CELL_TYPE_BLANK:
			value="";
			break;
		default:
			break;
		}
		return value;
	}

	/**
	 * Drops a trailing ".0" from whole numbers: 12.0 gives "12" and -2.0 gives "-2". 12.5 and
	 * exponent forms such as "1.0E10" fail the length check (the dot index plus two must equal the
	 * length) and are returned as Java prints them.
	 */
	private String getNumericValue(double value){
		String num="";
		String temp=String.valueOf(value);
		try {
			if(temp.contains(".0")&&(temp.length()==(temp.indexOf(".")+2))){
				num=String.valueOf(Integer.valueOf((int)value));
			}else{
				num=temp;
			}
		} catch (Exception e) {
			num=temp;
		}
        return num;
	}
	/**
	 * Writes name as a rich-text string into the given column of an existing POI row.
	 */
	protected void createCell(String name,int column,HSSFRow rTitleRow){
		HSSFCell cTitleCell=rTitleRow.createCell(column);
		HSSFRichTextString hrts = new HSSFRichTextString(name);
		cTitleCell.setCellValue(hrts);
	}

	/**
	 * JXL errors while adding the label are printed and swallowed, so the cell is simply absent
	 * from the sheet.
	 */
	protected void createCellJXL(String name,int column,int rowIndex,WritableSheet sheet){
		Label label1=new Label(column,rowIndex,name);
		try {
			sheet.addCell(label1);
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
	}

	
	/**
	 * Strips every leading and trailing slash but keeps inner ones, so "//a/b/" becomes "a/b".
	 * null is returned unchanged.
	 */
	protected String trim(String value){
		if(value==null){
			return value;
		}
		while(value.startsWith("/")){
			value=value.substring(1);
		}
		while(value.endsWith("/")){
			value=value.substring(0,value.length()-1);
		}
		return value;
	}

	/**
	 * 根据脚本名称读取脚本内容
	 */
	public String getScriptSource(ComponentBean bean,String path){
		StringBuffer sb = new StringBuffer();
		String filename = "";
		String directory = "";
		directory= bean.getDataName();
		filename=bean.getScriptName();
		File file=null;
		// The script is path/<dataName>/<scriptName>.bsh. If the file is absent or resolves outside
		// path, the result is an empty string.
		file=new File(path+"/"+directory+"/"+filename+".bsh");
		BufferedReader reader=null;
		try {
			if (file.exists() && isInsideFolder(new File(path+"/"), file)) {
				reader = new BufferedReader(
						new FileReader(file));
				String tmpline = null;
				// Each line is appended with "\n", so the result ends in a newline even if the
				// file does not, and Windows line endings become "\n".
				while ((tmpline = reader.readLine()) != null)
					sb.append(tmpline).append("\n");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	//脚本更新
	public void updateSript(String script,String dataName,String path,String fileName) throws IOException{
		OutputStream out = null;
		File file=null;
		file = new File(path+"/"+dataName+"/"+ fileName +".bsh");
		// The path check runs before the old file is deleted, so a name that escapes the base
		// folder is rejected without changing anything on disk.
		if(!isInsideFolder(new File(path+"/"), file)){
			throw new IOException("Invalid script path: " + dataName + "/" + fileName);
		}
		if(file.exists()){
			file.delete();
		}
		try {
			file.createNewFile();
			out = new FileOutputStream(file);
			// getBytes without a charset encodes the script with the platform default.
			byte[] bytes = script.getBytes();
			out.write(bytes);
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		}finally{
			// The stream is closed in finally, and a write failure is rethrown after it is
			// printed.
			if(out != null)
				out.close();
		}
	}

	private boolean isInsideFolder(File base, File file) throws IOException {
		String basePath = base.getCanonicalPath();
		// Appending the separator stops a sibling folder that shares the prefix, such as base2
		// next to base, from counting as inside.
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getCanonicalPath().startsWith(basePath);
	}
}
