/*
 * Acts as the abstract base for chart-producing servlets. GET and POST both refresh the
 * currentDate field and then pass the request to the subclass's doService. The static helpers turn
 * JFreeChart datasets into line, 3D bar and 3D pie charts and write each one as a PNG to an
 * OutputStream the caller supplies. Any failure is printed to standard error rather than thrown.
 * toUtf8String percent-encodes characters above 255 as UTF-8 bytes and leaves the rest untouched.
 */
package com.lormeria.cbod.chart;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public abstract class RootHttpServlet extends HttpServlet

{
	/**
	 * Holds the year, a two-digit month and a two-digit day joined by hyphens. initLoginParam
	 * rewrites it at the start of every GET or POST.
	 */
	public String currentDate;

	private SimpleDateFormat sdfDate = new SimpleDateFormat("yyyyMMdd");

	private SimpleDateFormat sdfFull = new SimpleDateFormat("yyyyMMdd hhmmss");

	/**
	 * initLoginParam runs before doService; otherwise the subclass would read a date left by an
	 * earlier request, or null on the very first one.
	 */
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		initLoginParam();

		doService(request, response);

	}

	/**
	 * Subclasses put all request handling here; GET and POST both arrive with the date already
	 * set.
	 */
	public abstract void doService(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException;

	/**
	 * Builds a vertical line chart with no axis labels, a legend and tooltips, and writes it to
	 * out as a sizex by sizey PNG. An exception is only printed, so the caller may get a partial
	 * or empty stream and no error.
	 */
	protected static void createLineChart(String title, int sizex, int sizey,
			CategoryDataset data, OutputStream out) {

		String filename = "";

		try {

			JFreeChart jFreeChart = ChartFactory.createLineChart(title, // Title
					null, // x-axis Label
					null, // y-axis Label
					data, // Dataset
					PlotOrientation.VERTICAL, // Plot Orientation
					true, // Show Legend
					true, // Use tooltips
					false // Configure chart to generate URLs?
					);

			jFreeChart.setBackgroundPaint(Color.white);

			// get a reference to the plot for further customisation...

			CategoryPlot categoryplot = (CategoryPlot) jFreeChart.getPlot();

			categoryplot.setBackgroundPaint(Color.lightGray);

			categoryplot.setRangeGridlinePaint(Color.white);// 虚线色彩

			NumberAxis numberaxis = (NumberAxis) categoryplot.getRangeAxis();

			// Tick steps are whole numbers, so a 0 to 3 axis is labelled 0, 1, 2, 3 rather than in
			// half steps.
			numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());

			// Zero stays on the axis, so values from 40 to 50 are drawn from 0 up instead of
			// zooming to 40 to 50.
			numberaxis.setAutoRangeIncludesZero(true);

			ChartUtilities
					.writeChartAsPNG(out, jFreeChart, sizex, sizey);

		} catch (Exception e) {

			System.err.println(e.toString());

		}

	}

	/**
	 * Wraps the pie dataset in a 3D pie plot with a legend, sets the title, and writes an 800 by
	 * 450 PNG to out. Failures are printed, not rethrown.
	 */
	public static void createPieChart(String title, int width, int height,

	DefaultPieDataset data, OutputStream out) throws IOException {

		try {

			PiePlot3D plot = new PiePlot3D(data);// 数据集加入绘图对象

			// The title starts empty because the next line sets it; the final true turns the
			// legend on.
			JFreeChart piechart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT,
					plot, true);

			piechart.setTitle(title);// 设置标题

			ChartUtilities.writeChartAsPNG(out, piechart, 800,

			450);

		}

		catch (Exception e) {

			System.err.println(e.toString());

		}

	}

	public CategoryDataset createDataset() {

		DefaultCategoryDataset defaultcategorydataset = new DefaultCategoryDataset();

		defaultcategorydataset.addValue(1, "a", "b");

		return defaultcategorydataset;

	}

	/**
	 * Builds a vertical 3D bar chart with a legend and no tooltips, and writes it to out as a
	 * sizex by sizey PNG. Any exception is printed instead of thrown.
	 */
	protected static void createBarChart(String title, int sizex, int sizey,
			CategoryDataset bardata, OutputStream out) {

		try {

			JFreeChart chart = ChartFactory.createBarChart3D(title, // Title

					null, // x-axis Label

					null, // y-axis Label

					bardata, // Dataset

					PlotOrientation.VERTICAL, // Plot Orientation

					true, // Show Legend

					false, // Use tooltips

					false // Configure chart to generate URLs?

					);

			CategoryPlot categoryplot = chart.getCategoryPlot();

			chart.setBackgroundPaint(Color.WHITE);

			// 设定坐标轴

			CategoryAxis domainAxis = categoryplot.getDomainAxis();

			domainAxis.setVisible(true);

			categoryplot.setDomainAxis(domainAxis);

			ValueAxis rangeAxis = categoryplot.getRangeAxis();

			// Leaves 15% of the data range as space above and below the plotted values.
			rangeAxis.setUpperMargin(0.15);

			rangeAxis.setLowerMargin(0.15);

			categoryplot.setRangeAxis(rangeAxis);

			// A new BarRenderer3D replaces the factory's renderer. Only series 0, 1 and 2 get
			// fixed colours; later series fall back to the renderer's default paint sequence.
			BarRenderer3D renderer = new BarRenderer3D();

			renderer.setBaseOutlinePaint(Color.BLACK);

			renderer.setWallPaint(Color.gray);

			renderer.setSeriesPaint(0, new Color(0, 0, 255));

			renderer.setSeriesPaint(1, new Color(0, 100, 255));

			renderer.setSeriesPaint(2, Color.GREEN);

			renderer.setItemMargin(0.1);

			categoryplot.setRenderer(renderer);

			categoryplot.setForegroundAlpha(0.6f);

			ChartUtilities.writeChartAsPNG(out, chart,
					sizex, sizey);

		} catch (Exception e) {

			System.err.println(e.toString());

		}

	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {

		initLoginParam();

		doService(request, response);

	}

	/**
	 * Uses the default calendar's local date. MONTH is zero-based, hence the +1. Single digits get
	 * a leading zero, so month index 2 and day 7 give "03" and "07".
	 */
	public void initLoginParam() {
		Calendar c = Calendar.getInstance();
		String cMon = new Integer(c.get(Calendar.MONTH) + 1).toString();
		if (cMon.length() == 1)
			cMon = "0" + cMon;
		String cDay = new Integer(c.get(Calendar.DAY_OF_MONTH)).toString();
		if (cDay.length() == 1)
			cDay = "0" + cDay;
		currentDate = c.get(Calendar.YEAR) + "-" + cMon + "-" + cDay;

	}

	/**
	 * Chars 0 to 255 are appended unchanged. Every other char is UTF-8 encoded, and each byte is
	 * written as %XX in upper-case hex, so '中' becomes %E4%B8%AD. A null s throws
	 * NullPointerException.
	 */
	public static String toUtf8String(String s) {

		StringBuffer sb = new StringBuffer();

		for (int i = 0; i < s.length(); i++) {

			char c = s.charAt(i);

			if (c >= 0 && c <= 255) {
				sb.append(c);
			} else {
				byte[] b;

				try {
					b = Character.toString(c).getBytes("utf-8");
				} catch (Exception ex) {
					System.out.println(ex);
					// If encoding fails, the char adds nothing to the result.
					b = new byte[0];
				}

				for (int j = 0; j < b.length; j++) {
					// Java bytes are signed, so adding 256 turns -28 into 228, which prints as E4.
					int k = b[j];
					if (k < 0)
						k += 256;
					sb.append("%" + Integer.toHexString(k).toUpperCase());
				}
			}
		}

		return sb.toString();
	}

	public static void main(String[] args) {

	}

}
