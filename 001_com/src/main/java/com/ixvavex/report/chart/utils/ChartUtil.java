package com.ixvavex.report.chart.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.jfree.chart.ChartRenderingInfo;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;

public class ChartUtil {

	/** 图表输出为 JPEG 字节 */
	public static byte[] GenerateChartAsBytesImage(float quality, JFreeChart chart, int width, int height,
			ChartRenderingInfo info) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ChartUtilities.writeChartAsJPEG(out, quality, chart, width, height, info);
		return out.toByteArray();
	}
}
