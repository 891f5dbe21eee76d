package com.ixvavex.report.chart.dataset;

/**
 * 图表数据集：行键（序列）、列键（分类）、二维数值；饼图用 columnKeys 与 data1
 */
public class DataSetBean {
	private Comparable[] rowKeys;
	private Comparable[] columnKeys;
	private double[][] data;
	private double[] data1;

	public Comparable[] getRowKeys() {
		return rowKeys;
	}

	public void setRowKeys(Comparable[] rowKeys) {
		this.rowKeys = rowKeys;
	}

	public Comparable[] getColumnKeys() {
		return columnKeys;
	}

	public void setColumnKeys(Comparable[] columnKeys) {
		this.columnKeys = columnKeys;
	}

	public double[][] getData() {
		return data;
	}

	public void setData(double[][] data) {
		this.data = data;
	}

	public double[] getData1() {
		return data1;
	}

	public void setData1(double[] data1) {
		this.data1 = data1;
	}
}
