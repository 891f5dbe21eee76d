/*
 * Collects pie slice names in a static list shared by all instances. initgrid makes them the
 * grid's columns, allocates one row when the grid has no range, and clears the list. setValue then
 * writes slice values into row 0.
 */
package com.lormeria.cbod.chart;

import java.util.Vector;

// 通过set方法将图表内容插入相应的Grid
public class PieInsert {
	public static Vector<String> column = new Vector<String>();
	// 每个Grid一般有多少行，这是一个初始值
	public static int INIT_ROWS = 10;

	public PieInsert() {

	}

	public void setColumns(CGrid grid, String xtitle) {
		try {
			this.column.add(xtitle);
			this.column.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setTitle(CGrid grid, String title) {
		grid.titel = title;
	}

	public static void initgrid(CGrid testGrid) {
		String[] columns = new String[column.size()];
		column.toArray(columns);
		testGrid.columns = columns;
		testGrid.init();
		column.clear();
	}

	public void setValue(CGrid grid, int col, String value) {
		if (col < grid.columns.length) {
			grid.data[0][col] = value;
		}
	}

	public static void main(String[] args) {

	}
}
