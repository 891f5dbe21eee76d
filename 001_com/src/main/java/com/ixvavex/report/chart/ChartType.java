package com.ixvavex.report.chart;

import com.ixvavex.report.chart.jfreechart.TimeXYChart;
import com.ixvavex.report.chart.jfreechart.ValidityComparePimChart;

/**
 * 图表类型（模板参数 argument0）：1 折线图，2 三维饼图。
 */
public enum ChartType {
	LINE(1), PIE(2);

	private final int value;

	private ChartType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public static ChartType getChartType(int value) {
		for (ChartType t : values()) {
			if (t.value == value) return t;
		}
		return null;
	}

	public ChartGenerater getChartGenerater() {
		return this == LINE ? new TimeXYChart() : new ValidityComparePimChart();
	}
}
