/*
 * Follows the same label-collecting flow as BarInsert, for line charts. setXTitle and setYTitle
 * append to static lists shared by all instances, initgrid copies them into the grid's columns and
 * range and allocates data, and setValue fills cells afterwards.
 */
package com.lormeria.cbod.chart;

import java.util.Vector;

public class LineInsert {
	public static Vector<String> column = new Vector<String>();
	public static Vector<String> xtitle = new Vector<String>();
	// 每个Grid一般有多少行，这是一个初始值
	public static int INIT_ROWS = 10;

	public LineInsert() {

	}

	public void setXTitle(CGrid grid, int col, String xtitle) {
		try {
			this.column.add(xtitle);
			this.column.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setYTitle(CGrid grid, int row, String ytitle) {
		try {
			this.xtitle.add(ytitle);
			this.xtitle.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setValue(CGrid grid, int row, int col, String value) {
		{
			if (row < grid.range.length && col < grid.columns.length)
				grid.data[row][col] = value;
		}
		return;

	}

	public void initgrid(CGrid testGrid) {
		String[] columns = new String[this.column.size()];
		this.column.toArray(columns);
		testGrid.columns = columns;
		String[] xtitle = new String[this.xtitle.size()];
		this.xtitle.toArray(xtitle);
		testGrid.range = xtitle;
		// The shared lists are not cleared here. The next grid built this way starts with these
		// labels, followed by any added later.
		testGrid.init();
	}

	public void setTitle(CGrid grid, String title) {
		grid.titel = title;
	}

	public static void main(String[] args) {

	}
}
