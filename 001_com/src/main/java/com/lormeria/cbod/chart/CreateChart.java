/*
 * Turns a filled CGrid into a JFreeChart dataset and passes it, with the grid title, image size
 * and output stream, to the inherited createBarChart, createPieChart or createLineChart. Bar and
 * line charts map every cell: each grid column becomes a series and each range title a category.
 * Pie charts read only the first row, one slice per column.
 */
package com.lormeria.cbod.chart;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

//根据Grid创建相应的图象（条形图，饼形图，折线图），并生成图象所需的Data

public class CreateChart extends RootHttpServlet{
	public CreateChart() {
	}
	
	public void barchart(CGrid grid,int sizex,int sizey,OutputStream out) throws IOException {
		DefaultCategoryDataset bardataset = new DefaultCategoryDataset();
		String[] columnKeys=grid.columns;
		String[] rowKeys=grid.range;
		// The grid is treated as rectangular and sized from row 0, which holds for arrays
		// allocated by CGrid.init. Each cell is parsed with Double.valueOf outside the try, so a
		// non-numeric or null cell throws to the caller instead of being printed.
		double[][] bardata = new double[grid.data.length][grid.data[0].length];
		for (int i = 0; i < grid.data.length; i++) {
			for (int j = 0; j < grid.data[0].length; j++){
				bardata[i][j]=Double.valueOf(grid.data[i][j]);
			}
		}
    		try {
    		for (int rowindex=0;rowindex<bardata.length;rowindex++){
    			for (int columnindex=0;columnindex<bardata[0].length;columnindex++){
    			// With columns {"A","B"} and range {"X","Y"}, a value 3 at data[1][0] is added as
    			// series "A", category "Y".
    			bardataset.addValue(bardata[rowindex][columnindex], columnKeys[columnindex],rowKeys[rowindex]);
    			}
    		}
    			createBarChart(grid.titel,sizex,sizey,bardataset,out);
			} catch (Exception e) {
			e.printStackTrace();
			}
	}
	
	public void piechart(CGrid grid,int sizex,int sizey,OutputStream out) throws IOException {
		DefaultPieDataset piedataset = new DefaultPieDataset();
		String[] columnKeys=grid.columns;
		// Only row 0 is charted. A repeated column name overwrites the earlier slice's value.
		double[] piedata = new double[grid.data[0].length];
		for (int j = 0; j < grid.data[0].length; j++){
			piedata[j]=Double.valueOf(grid.data[0][j]);
		}
		
		//遍历数组设置饼图的数据
		for(int i=0;i<grid.data[0].length;i++){
			piedataset.setValue(columnKeys[i],piedata[i]);
		}
		createPieChart(grid.titel,sizex,sizey,piedataset,out);
    	}
	
	public void linechart(CGrid grid,int sizex,int sizey,OutputStream out) throws IOException {
		DefaultCategoryDataset linedataset = new DefaultCategoryDataset();
		String[] columnKeys=grid.columns;
		String[] rowKeys=grid.range;
		double[][] linedata = new double[grid.data.length][grid.data[0].length];
		for (int i = 0; i < grid.data.length; i++) {
			for (int j = 0; j < grid.data[0].length; j++){
				linedata[i][j]=Double.valueOf(grid.data[i][j]);
			}
		}
    		try {
    		for (int rowindex=0;rowindex<linedata.length;rowindex++){
    			for (int columnindex=0;columnindex<linedata[0].length;columnindex++){
    			linedataset.addValue(linedata[rowindex][columnindex], columnKeys[columnindex],rowKeys[rowindex]);
    			}
    		}
    			createLineChart(grid.titel,sizex,sizey,linedataset,out);
			} catch (Exception e) {
			e.printStackTrace();
			}
	}
	

    	public static void main(String[] args) {
    }

	@Override
	public void doService(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		
	}

}
