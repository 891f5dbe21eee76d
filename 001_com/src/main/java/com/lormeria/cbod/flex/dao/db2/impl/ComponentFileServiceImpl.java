/*
 * Reads component parameter data from .csv or .xls files and renames a component's script files.
 * Each file sits under path, in a subdirectory named by the part of the file name before the first
 * underscore. getScriptData returns rows of three strings, taken from the first three CSV fields
 * or from the first two columns of the first sheet plus an empty third. isPlainName checks the
 * file and directory names before any path is built from them.
 */
package com.lormeria.cbod.flex.dao.db2.impl;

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

/**
 * function: 操作component的csv,xls及bsh文件的实现类
 */
public class ComponentFileServiceImpl extends ReadExcelCommanServiceImpl {

	public ComponentFileServiceImpl() {
		super();
	}

	/**
	 * Type 2 reads the .xls through readReqExcel and returns at once; type 1 reads the .csv in
	 * this method. For filename "abc_login" and type 1 the path is path\abc\abc_login.csv. A name
	 * with no underscore after its first character, or one that fails isPlainName, returns null.
	 */
	public Vector<String[]> getScriptData(String path, String filename, int type) throws IOException {
		// type 1-csv 2-excel
		Vector<String[]> vc = null;
		String filePath = null;
		if (filename.indexOf("_") > 0 && isPlainName(filename)) {
			String directory = filename.substring(0, filename.indexOf("_"));
			if (!isPlainName(directory))
				return null;
			if (type == 2) {// excel
				filePath = path + "\\" + directory + "\\" + filename + ".xls";
				vc = readReqExcel(filePath);
				return vc;
			} else if (type == 1) {
				filePath = path + "\\" + directory + "\\" + filename + ".csv";
			}
			File file = new File(filePath);
			BufferedReader reader = null;
			try {
				// A missing file leaves vc null, so null is returned. Read errors are printed, and
				// the rows read so far are returned.
				if (file.exists()) {
					vc = new Vector<String[]>();
					reader = new BufferedReader(new FileReader(file));
					String tmpline = null;
					String[] tmp = null;
					String[] tmpField = null;
					while ((tmpline = reader.readLine()) != null) {
						// Only the first three fields are kept, with their double quotes stripped;
						// the line "a","b",c,d becomes {a, b, c}. Shorter lines are padded with
						// empty strings.
						tmp = tmpline.split(",");
						if (tmp.length == 0)
							tmpField = new String[] { "", "", "" };
						else if (tmp.length == 1)
							tmpField = new String[] { getFilterField(tmp[0]), "", "" };
						else if (tmp.length == 2)
							tmpField = new String[] { getFilterField(tmp[0]), getFilterField(tmp[1]), "" };
						else
							tmpField = new String[] { getFilterField(tmp[0]), getFilterField(tmp[1]),
									getFilterField(tmp[2]) };
						vc.add(tmpField);
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
				}
			}
		} else {

			return null;
		}
		return vc;

	}

	private String getFilterField(String field) {
		// Removes every double quote in the field, not only the ones around it.
		return field.replace("\"", "");
	}

	/**
	 * A name passes only if it is non-null, holds no slash or backslash, and is not exactly "." or
	 * "..".
	 */
	private boolean isPlainName(String name) {
		return name != null && name.indexOf('/') < 0 && name.indexOf('\\') < 0 && !".".equals(name)
				&& !"..".equals(name);
	}

	/**
	 * 读取需求导入的excel模板，实际上只需读第一个sheet即可。
	 * 
	 * @param fileName
	 * @return
	 * @throws IOException
	 */
	private Vector<String[]> readReqExcel(String fileName) throws IOException {
		HSSFWorkbook workbook = null;
		InputStream in = null;
		Vector<String[]> dataList = null;
		try {
			in = new FileInputStream(fileName);
			workbook = new HSSFWorkbook(in);
			HSSFSheet shSetData = workbook.getSheetAt(0);
			if (shSetData == null)
				return null;
			int i = 0;
			HSSFRow hssfRow;
			HSSFCell cell;
			// Rows are read from index 0 until the sheet has no row at the next index or a row's
			// first cell is missing. Each row gives {param, value, ""}, with a null value turned
			// into "". If the first row is absent the result is null.
			hssfRow = shSetData.getRow(i++);
			String param;
			String value;
			while (hssfRow != null) {
				cell = hssfRow.getCell(0);
				if (cell != null) {
					param = getStringCellValue(cell);
				} else
					return dataList;
				cell = hssfRow.getCell(1);
				value = getStringCellValue(cell);
				value = (value == null) ? "" : value;
				if (dataList == null)
					dataList = new Vector<String[]>();
				dataList.add(new String[] { param, value, "" });
				hssfRow = shSetData.getRow(i++);
			}
			return dataList;
		} catch (FileNotFoundException e) {
			Log.error(e.getMessage());
			throw e;
		} catch (IOException e) {
			Log.error(e.getMessage());
			throw e;
		} finally {
			if (in != null)
				in.close();
		}
	}

	/**
	 * Renames whichever of the .bsh, .xls and .csv files exist for oldFileName to newFileName,
	 * keeping them in the directory taken from the old name; missing files are skipped.
	 */
	public void changeScriptFileName(String path, String oldFileName, String newFileName) throws IOException {
		if (oldFileName.indexOf("_") > 0 && isPlainName(oldFileName) && isPlainName(newFileName)) {
			String directory = oldFileName.substring(0, oldFileName.indexOf("_"));
			if (!isPlainName(directory))
				return;
			String fullpath = path + "/" + directory + "/" + oldFileName;
			String newfullPath = path + "/" + directory + "/" + newFileName;
			File f = new File(fullpath + ".bsh");
			if (f.exists())
				f.renameTo(new File(newfullPath + ".bsh"));
			f = new File(fullpath + ".xls");
			if (f.exists())
				f.renameTo(new File(newfullPath + ".xls"));
			f = new File(fullpath + ".csv");
			if (f.exists())
				f.renameTo(new File(newfullPath + ".csv"));
		}
	}
}
