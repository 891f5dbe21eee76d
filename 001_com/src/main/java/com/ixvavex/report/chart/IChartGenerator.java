package com.ixvavex.report.chart;

/**
 * 图表生成器：按参数与查询结果生成图片字节。
 */
public interface IChartGenerator {
	byte[] generateChart() throws Exception;
}
