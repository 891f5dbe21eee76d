package com.ixvavex.testcenter.importer.model;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;

/**
 * Reads a cell of an uploaded .xls sheet as text; the reader DataSet and DataSetExtend keep as a
 * private method, shared here for the dictionary, data-port and component imports.
 */
public class ReadDataFromExcel {

	/**
	 * Formula cells give the formula text, not its result. Dates are formatted with the JVM
	 * default locale. Whole numbers lose their ".0".
	 */
	@SuppressWarnings("deprecation")
	public String getStringCellValue(HSSFCell cell) {
		String value = "";
		switch (cell.getCellType()) {
			case HSSFCell.CELL_TYPE_NUMERIC:
				if (HSSFDateUtil.isCellDateFormatted(cell)) {
					value = cell.getDateCellValue().toLocaleString();
				} else {
					value = getNumericValue(cell.getNumericCellValue());
				}
				break;
			case HSSFCell.CELL_TYPE_STRING:
				value = cell.getRichStringCellValue().getString();
				break;
			case HSSFCell.CELL_TYPE_FORMULA:
				value = cell.getCellFormula();
				break;
			case HSSFCell.CELL_TYPE_ERROR:
				value = String.valueOf(cell.getErrorCellValue());
				break;
			case HSSFCell.CELL_TYPE_BOOLEAN:
				value = String.valueOf(cell.getBooleanCellValue());
				break;
			default:
				break;
		}
		return value;
	}

	private static String getNumericValue(double d) {
		String temp = String.valueOf(d);
		if (temp.contains(".0") && temp.length() == temp.indexOf(".") + 2)
			return String.valueOf((long) d);
		return temp;
	}
}
