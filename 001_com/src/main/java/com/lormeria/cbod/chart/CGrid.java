/*
 * Holds a grid of string cells addressed as data[row][column], with column names in columns and
 * row titles in range, for the chart builders and for an HTML table. init or resetRows allocates
 * the cell array from the column count. The getData and setData accessors check rows against the
 * rows field, which only resetRows sets. getBytes encodes one cell as a length-prefixed byte field
 * shaped by its dictionary entry.
 */
package com.lormeria.cbod.chart;

import com.norvono.dict.DictField;
import com.norvono.dict.TDict;
import com.norvono.typeconvert.ByteArray;

//用户填入的数据Grid
public class CGrid {
	public static int INIT_ROWS = 10;

	public String name;
	public String[] columns; // 每个数据组的列名
	public String[] range; // 动态行数据的title（比如Y轴数据）
	public String[][] data;// data[row][column]
	public boolean always; // create completely grid
	public boolean reverse; // Row andColumn reverse
	/**
	 * This is the row limit for the accessors. It stays 0 until resetRows runs, so before that
	 * every getData returns null and every setData is ignored.
	 */
	private int rows = 0;
	public String titel;// chart title

	// 根据data\range\columns打印网页格式的表格
	public String tohtml() {
		StringBuffer sb = new StringBuffer();
		if (data == null || range == null || columns == null) {
			return sb.toString();
		}
		sb.append("<table border=\"1\">\n");
		sb.append("<tr>\n");
		// The header row holds the range titles, not the column names. Null cells print as "null"
		// through string concatenation.
		for (int i = 0; i < range.length; i++) {
			sb.append("<td>" + range[i] + "</td>\n");
		}
		sb.append("</tr>\n");
		for (int i = 0; i < data.length; i++) {
			sb.append("<tr>\n");
			for (int j = 0; j < data[i].length; j++) {
				sb.append("<td>" + data[i][j] + "</td>\n");
			}
			sb.append("</tr>\n");
		}
		sb.append("</table>");
		return (sb.toString());
	}

	// 重新设置数据Grid的行数为rows
	public void resetRows(int rows) {
		if (columns == null) {
			return;
		}
		this.rows = rows;
		data = new String[rows][columns.length];
	}

	// 以range数据量为行为数据Grid分配内存，如果为空就只分配一行
	public void init() {
		if (range == null) {
			// A grid without row titles, as a pie chart uses, gets a single row.
			data = new String[1][columns.length];
		} else {
			data = new String[range.length][columns.length];
		}
	}

	public String getData(int row, int col) {
		if (data == null) {
			return null;
		}
		if (row >= rows || col >= columns.length) {
			return null;
		}

		return data[row][col];
	}

	public String getData(int row, String colname) {
		if (data == null || columns == null) {
			return null;
		}
		if (row >= rows) {
			return null;
		}
		int col = -1;
		for (int i = 0; i < columns.length; i++) {
			if (colname.equals(columns[i])) {
				col = i;
				break;
			}
		}
		if (col == -1) {
			return null;
		}

		return data[row][col];
	}

	public void setData(String value, int row, int col) {
		if (data == null) {
			return;
		}
		if (row >= rows || col >= columns.length) {
			return;
		}

		data[row][col] = value;
	}

	public void setData(String value, int row, String colname) {
		if (data == null || columns == null) {
			return;
		}
		if (row >= rows) {
			return;
		}
		int col = -1;
		for (int i = 0; i < columns.length; i++) {
			if (colname.equals(columns[i])) {
				col = i;
				break;
			}
		}
		if (col == -1) {
			return;
		}

		data[row][col] = value;
	}

	/*
	 * 根据字典的长度、类型给出字节流, 字节流的头两字节为该字节流的有效字节长度,
	 * 其中数字类型前面补0到定长, 负数时最后一字节的高4位置为0xd
	 */
	public byte[] getBytes(int row, String column) {
		// Finds the column index by name. An unknown name, or one missing from the dictionary,
		// yields null.
		int i = 0;
		for (i = 0; i < columns.length; i++) {
			if (column.equals(columns[i]))
				break;
		}
		if (i == columns.length) {
			return null;
		}
		DictField df = TDict.getInstance().getDictField(column);
		if (df == null) {
			return null;
		}

		boolean sign = false;
		String tmp = data[row][i].trim();
		if (df.getDatatype().equals("DEC")) {
			int index = 0;
			// A DEC value loses its decimal point, so "-12.5" becomes "-125".
			if ((index = tmp.indexOf('.')) != -1) {
				tmp = tmp.substring(0, index) + tmp.substring(index + 1);
			}
		}
		if (df.getDatatype().equals("INTEGER")
				|| df.getDatatype().equals("DEC")) {
			if (tmp.charAt(0) == '-') {
				sign = true;
				tmp = tmp.substring(1);
			} else if (tmp.charAt(0) == '+') {
				tmp = tmp.substring(1);
			}

			// Numbers are left-padded with zeros to the field length. With length 5, "-125"
			// becomes "00125" and the sign flag is set.
			while (tmp.length() < df.getLength()) {
				tmp = "0" + tmp;
			}
		}

		byte[] value = tmp.getBytes();

		byte[] len = ByteArray.toByteArray(value.length, 2);
		byte[] buffer = new byte[value.length + 2];
		buffer[0] = len[0];
		buffer[1] = len[1];
		for (i = 0; i < value.length; i++) {
			buffer[2 + i] = value[i];
		}
		// For a negative number, the last byte keeps its low nibble and gets 0xD in the high
		// nibble. '5' (0x35) becomes 0xD5, giving a 7-byte buffer for "-12.5" at length 5.
		if (sign) {
			buffer[buffer.length-1] = (byte) ((buffer[buffer.length - 1])
					& 0xf | 0xD0);
		}

		return buffer;
	}
}
