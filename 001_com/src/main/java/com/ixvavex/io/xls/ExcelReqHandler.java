/*
 * Stores a map as an .xls workbook and reads such workbooks back as JSON objects. write turns each
 * List value into its own sheet, with a header row of keys. Every other entry except fileName
 * becomes a key/value row on the _fields sheet. read reverses this: each list sheet comes back as
 * a JSONArray of JSONObjects, and the _fields rows come back as plain entries. All public write
 * methods share write, both read methods share read, and readAll and delete walk directory trees
 * recursively.
 */
package com.ixvavex.io.xls;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONNull;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

import com.ixvavex.io.IExcel;

/**
 * IExcel 的 .xls 实现（POI），文件结构见 IExcel。
 */
public class ExcelReqHandler implements IExcel {

	/**
	 * Name of the sheet that holds the non-list entries, with the key in column 0 and the value in
	 * column 1; read recognizes the sheet only by this exact name.
	 */
	private static final String FIELDS = "_fields";

	public void writeCaseObjToExcel(Map obj, String dir) throws Exception {
		write(obj, dir);
	}

	public void writeComObjToExcel(JSONObject obj, String dir) throws Exception {
		write(obj, dir);
	}

	public void writeDictObjToExcel(JSONObject obj, String dir) throws Exception {
		write(obj, dir);
	}

	public void writeTestObjToExcel(JSONObject obj, String dir) throws Exception {
		write(obj, dir);
	}

	public JSONObject readTestObjFromExcel(String path) throws Exception {
		return read(new File(path));
	}

	public JSONObject readDictObjFromExcel(String path) throws Exception {
		return read(new File(path));
	}

	public Object getAllReq(String path) throws Exception {
		return readAll(new File(path));
	}

	public Object getAllZJ(String path) throws Exception {
		return readAll(new File(path));
	}

	public void deleteTestObj(String path) throws Exception {
		delete(new File(path));
	}

	private void write(Map obj, String dir) throws Exception {
		File folder = new File(dir);
		folder.mkdirs();
		Object name = obj.get("fileName");
		// Without a fileName entry the workbook is saved as data.xls, so two such writes to one
		// directory replace each other.
		File file = new File(folder, name == null ? "data.xls" : name.toString());
		HSSFWorkbook book = new HSSFWorkbook();
		Sheet fields = null;
		for (Iterator it = obj.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			String key = String.valueOf(e.getKey());
			if (e.getValue() instanceof List) {
				writeList(book.createSheet(key), (List) e.getValue());
			} else if (!"fileName".equals(key)) {
				if (fields == null) fields = book.createSheet(FIELDS);
				// Appending at the current physical row count puts each scalar on the next free
				// row: 0, then 1, then 2.
				Row row = fields.createRow(fields.getPhysicalNumberOfRows());
				row.createCell(0).setCellValue(key);
				setCell(row.createCell(1), e.getValue());
			}
		}
		OutputStream out = new FileOutputStream(file);
		try {
			book.write(out);
		} finally {
			out.close();
			book.close();
		}
	}

	/**
	 * Columns are the union of keys over all map items, in first-seen order; items {a,b} and {b,c}
	 * give the header a, b, c, and the first item's c cell stays blank. Non-map items get no row,
	 * so data rows run on from row 1 without gaps.
	 */
	private void writeList(Sheet sheet, List list) {
		List<String> columns = new ArrayList<String>();
		for (Object o : list) {
			if (o instanceof Map) {
				for (Object k : ((Map) o).keySet()) {
					if (!columns.contains(String.valueOf(k))) columns.add(String.valueOf(k));
				}
			}
		}
		Row head = sheet.createRow(0);
		for (int c = 0; c < columns.size(); c++) {
			head.createCell(c).setCellValue(columns.get(c));
		}
		int r = 1;
		for (Object o : list) {
			if (!(o instanceof Map)) continue;
			Row row = sheet.createRow(r++);
			for (int c = 0; c < columns.size(); c++) {
				setCell(row.createCell(c), ((Map) o).get(columns.get(c)));
			}
		}
	}

	private void setCell(Cell cell, Object v) {
		// Null and JSONNull leave a created but blank cell, which read returns as an empty string
		// rather than null.
		if (v == null || v instanceof JSONNull) return;
		// Numbers are stored as doubles, and read turns whole values back into integer strings, so
		// 7 returns as "7". Other objects are stored as their toString text.
		if (v instanceof Number) cell.setCellValue(((Number) v).doubleValue());
		else if (v instanceof Boolean) cell.setCellValue(((Boolean) v).booleanValue());
		else cell.setCellValue(v.toString());
	}

	private JSONObject read(File file) throws Exception {
		JSONObject obj = new JSONObject();
		InputStream in = new FileInputStream(file);
		HSSFWorkbook book;
		try {
			// The stream is closed as soon as the workbook has been loaded, because the rest of
			// the method works only on the in-memory workbook.
			book = new HSSFWorkbook(in);
		} finally {
			in.close();
		}
		// Mirrors the fileName key that write uses to name the file, so a read object can be
		// written back under the same name.
		obj.put("fileName", file.getName());
		for (int s = 0; s < book.getNumberOfSheets(); s++) {
			Sheet sheet = book.getSheetAt(s);
			if (FIELDS.equals(sheet.getSheetName())) {
				for (Row row : sheet) {
					obj.put(cellValue(row.getCell(0)), cellValue(row.getCell(1)));
				}
				continue;
			}
			JSONArray list = new JSONArray();
			Row head = sheet.getRow(0);
			// Row 0 is the header whose cells give the keys. A sheet without a header row becomes
			// an empty array, and rows absent from the sheet are skipped rather than returned as
			// empty objects.
			for (int r = 1; head != null && r <= sheet.getLastRowNum(); r++) {
				Row row = sheet.getRow(r);
				if (row == null) continue;
				JSONObject item = new JSONObject();
				// Columns are read only up to the header's last cell; a cell absent from a data
				// row maps to JSONNull, so every item carries every header key.
				for (int c = 0; c < head.getLastCellNum(); c++) {
					Object v = cellValue(row.getCell(c));
					item.put(String.valueOf(cellValue(head.getCell(c))), v == null ? JSONNull.getInstance() : v);
				}
				list.add(item);
			}
			obj.put(sheet.getSheetName(), list);
		}
		book.close();
		return obj;
	}

	/**
	 * Recurses into subdirectories and collects one object for each file whose name ends in .xls
	 * in any letter case. Other files are ignored, and a directory whose listFiles returns null
	 * adds nothing.
	 */
	private JSONArray readAll(File path) throws Exception {
		JSONArray all = new JSONArray();
		if (path.isDirectory()) {
			File[] files = path.listFiles();
			if (files != null) {
				for (File f : files) {
					all.addAll(readAll(f));
				}
			}
		} else if (path.isFile() && path.getName().toLowerCase().endsWith(".xls")) {
			all.add(read(path));
		}
		return all;
	}

	private Object cellValue(Cell cell) {
		if (cell == null) return null;
		if (cell.getCellTypeEnum() == CellType.NUMERIC) {
			double d = cell.getNumericCellValue();
			// Whole numbers within int range lose their decimal part, so 42.0 gives "42";
			// fractional or larger values keep Java's double text, so 3.5 gives "3.5".
			if (d == Math.rint(d) && Math.abs(d) < Integer.MAX_VALUE) return String.valueOf((int) d);
			return String.valueOf(d);
		}
		if (cell.getCellTypeEnum() == CellType.BOOLEAN) return Boolean.valueOf(cell.getBooleanCellValue());
		if (cell.getCellTypeEnum() == CellType.BLANK) return "";
		return cell.getStringCellValue();
	}

	/**
	 * Children are removed first because File.delete does not remove a non-empty directory.
	 */
	private void delete(File f) {
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				delete(c);
			}
		}
		f.delete();
	}
}
