/*
 * Collects chart data into three static JFreeChart datasets and renders them as PNG files held for
 * the servlet session. A caller fills a dataset through setPieValue, setBarValue or setLineValue
 * and then calls the matching create method, which returns the file name chosen by
 * ServletUtilities. The datasets are static, so they are shared by every instance in the JVM.
 * Values keep accumulating across calls until clearData empties all three.
 */
package com.lormeria.testcenter.chart;

import java.awt.Color;
import java.io.IOException;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public class ReportChart {

	/* 饼图、柱状图和折线图的数据集 */
	public static DefaultPieDataset piedataset = new DefaultPieDataset();
	public static DefaultCategoryDataset bardataset = new DefaultCategoryDataset();
	public static DefaultCategoryDataset linedataset = new DefaultCategoryDataset();

	/* 为PieDataset添加值 */
	public static void setPieValue(String columns, int piedata) {
		// DefaultPieDataset.setValue replaces the value of an existing key, so repeating a column
		// name overwrites its slice rather than adding a second one.
		piedataset.setValue(columns, piedata);

	}

	/* 创建饼图函数 */
	public String createPieChart(HttpSession session, String pietitle) throws IOException {
		String filename = "";
		PiePlot plot = new PiePlot(piedataset);
		// The constructor gets an empty title and true for the legend, and the real title is set
		// on the next line.
		JFreeChart piechart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
		piechart.setTitle(pietitle);
		// No ChartRenderingInfo is passed, so no image-map data is collected. The returned name
		// refers to a 600x300 PNG saved for this session.
		filename = ServletUtilities.saveChartAsPNG(piechart, 600, 300, null, session);
		return filename;
	}

	/* 清空全部数据集 */
	public void clearData() {
		// All three datasets are cleared together, so data staged for another chart is lost as
		// well.
		piedataset.clear();
		bardataset.clear();
		linedataset.clear();
	}

	public static void setBarValue(int bug_date_data, String columns, String bug_date) {
		// The columns argument becomes the series and bug_date the category. For example,
		// setBarValue(5, "open", "week1") draws a bar of height 5 in series "open" under "week1",
		// and repeating the same pair replaces that value.
		bardataset.addValue(bug_date_data, columns, bug_date); 
	}

	/* 创建柱状图函数 */
	public String createBarChart(HttpSession session, String charttitle) throws IOException {
		String filename = "";
		// No axis labels are set, the legend is shown, and tooltips and URLs are off.
		JFreeChart barchart = ChartFactory.createBarChart3D(charttitle, null, null,
				bardataset, PlotOrientation.VERTICAL, true, false, false);
		CategoryPlot categoryplot = barchart.getCategoryPlot();
		barchart.setBackgroundPaint(Color.WHITE);
		CategoryAxis domainAxis = categoryplot.getDomainAxis();
		domainAxis.setVisible(true);
		categoryplot.setDomainAxis(domainAxis);

		ValueAxis rangeAxis = categoryplot.getRangeAxis();
		// A 15% margin above and below the data range leaves space around the tallest and shortest
		// bars.
		rangeAxis.setUpperMargin(0.15);
		rangeAxis.setLowerMargin(0.15);
		categoryplot.setRangeAxis(rangeAxis);
		// This new renderer replaces the one ChartFactory created, so only the settings below
		// apply. Series after index 2 fall back to default colours.
		BarRenderer3D renderer = new BarRenderer3D();
		renderer.setBaseOutlinePaint(Color.BLACK);

		renderer.setWallPaint(Color.gray);
		renderer.setSeriesPaint(0, new Color(0, 0, 255));
		renderer.setSeriesPaint(1, new Color(0, 100, 255));
		renderer.setSeriesPaint(2, Color.GREEN);
		renderer.setItemMargin(0.1);
		categoryplot.setRenderer(renderer);
		// An alpha of 0.6 makes the bars partly transparent over the gray wall.
		categoryplot.setForegroundAlpha(0.6F);
		filename = ServletUtilities.saveChartAsPNG(barchart, 800, 450, null, session);
		return filename;
	}

	/* 添加全部解决曲线函数 */
	public static void setLineValue(int bug_data, String bug_stat, String bug_date) {
		linedataset.addValue(bug_data, bug_stat, bug_date);
	}

	/* 创建折线图函数 */
	public String createLineChart(HttpSession session) throws IOException {
		String filename = "";
		// The line chart has a fixed title, takes no title parameter, and has no axis labels.
		JFreeChart linechart = ChartFactory.createLineChart("全部解决图形", null, null,
				linedataset, PlotOrientation.VERTICAL, true, false, false);
		CategoryPlot categoryplot = linechart.getCategoryPlot();
		linechart.setBackgroundPaint(Color.WHITE);

		CategoryAxis domainAxis = categoryplot.getDomainAxis();
		// Category labels are rotated 90 degrees so long category keys do not overlap.
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

		linechart.setBackgroundPaint(Color.white);

		categoryplot.setBackgroundPaint(Color.lightGray);

		categoryplot.setRangeGridlinePaint(Color.white);

		// The cast depends on createLineChart building a NumberAxis for the range. Integer tick
		// units keep counts whole, and including zero anchors the axis at 0.
		NumberAxis numberaxis = (NumberAxis) categoryplot.getRangeAxis();
		numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		numberaxis.setAutoRangeIncludesZero(true);

		filename = ServletUtilities.saveChartAsPNG(linechart, 800, 450, null, session);

		return filename;
	}

	public static void main(String[] args) {

	}
}
