/*
 * Collects bar-chart labels in two static lists shared by every instance. initgrid then copies
 * them into a CGrid as its columns and range, allocates the cell array and empties both lists for
 * the next chart. setValue writes into that array, so it works only after initgrid.
 */
package com.lormeria.cbod.chart;

import java.util.Vector;

public class BarInsert {
	public static Vector<String> column = new Vector<String>();
	public static Vector<String> xtitle = new Vector<String>();
	//每个Grid一般有多少行，这是一个初始值
		public static int INIT_ROWS=10;
		public BarInsert(){
		
		}
		
	    /**
	     * Appends the label to the shared column list. Its position there becomes its column index
	     * once initgrid runs.
	     */
	    public void setXTitle(CGrid grid,int col,String xtitle) {
		try {
			this.column.add(xtitle);
			this.column.toString();
		} catch (Exception e) {
		e.printStackTrace();
		}
		}
		
		public void setYTitle(CGrid grid,int row,String ytitle) {
		try {
			this.xtitle.add(ytitle);
			this.xtitle.toString();
		} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public void setValue(CGrid grid,int row, int col, String value) {
	    {
	        if (row < grid.range.length && col < grid.columns.length)
	            grid.data[row][col] = value;
	    }
	    return;
	    
	}
		public void setTitle(CGrid grid, String title)
	    {
	    	grid.titel=title;
	    }
		
		public static void initgrid(CGrid testGrid){
			String[] columns=new String[column.size()];
			column.toArray(columns);
			testGrid.columns=columns;
			String[] xtitlex=new String[xtitle.size()];
			xtitle.toArray(xtitlex);
			testGrid.range=xtitlex;
			testGrid.init();
			column.clear();
			xtitle.clear();
		}

		
		public static void main(String[] args) {
	
		}

}
