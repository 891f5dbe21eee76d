/*
 * Builds report charts from counts added through setter methods, keeping a pie dataset and three
 * category datasets per instance. Each create method titles its chart with TCLang.getString for a
 * key and the session's language attribute. It then saves an 800 by 600 JPEG through
 * ServletUtilities and returns the file name. RptData.flag picks weekly or daily wording for the
 * bar series key and for the bar and line titles. These match only if the flag is unchanged
 * between filling and rendering.
 */
package com.lormeria.cbod.chart;

import com.ralrivo.tc.gui.TCLang;
import com.lormeria.cbod.rptdata.RptData;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public class ReportChart {

    /**
     * Holds slice values keyed by name, filled by setPieValue. Setting a name again replaces its
     * value.
     */
    DefaultPieDataset piedataset = new DefaultPieDataset();

    DefaultCategoryDataset bardataset = new DefaultCategoryDataset();

    DefaultCategoryDataset linedataset = new DefaultCategoryDataset();

    DefaultCategoryDataset statusdataset = new DefaultCategoryDataset();

    public void setPieValue(String columns, int piedata) {
	piedataset.setValue(columns, piedata);
    }

    // 创建bug类别的饼图
    public String createPieChart(HttpSession session) throws IOException {
	String filename = "";
	// 创建一个饼状图，所有字体都设为默认字体，附加一个饼状图类的plot对象
	String lang = session.getAttribute("language") + "";
	String value = null;
	PiePlot plot = new PiePlot(piedataset);
	JFreeChart piechart = new JFreeChart("", // ，图形的标题
		JFreeChart.DEFAULT_TITLE_FONT, // 标题的字体
		plot, // 将创建好的plot对象附加到饼状图对象
		true);
	// 如果不需要图例，直接设置为false就可以了
	// 设置饼图标题的文本
	value = TCLang.getString("reportChart.bugChart", lang);
	piechart.setTitle(value);

	// 开始设置饼图中的每一 项的名称和显示的值
	PiePlot pieplot = ((PiePlot) piechart.getPlot());
	// {0} is the key and {1} the value, so a slice "Open" worth 5 reads "Open: (5,Open)". With no
	// {2} in the pattern, the percent format is never shown.
	StandardPieSectionLabelGenerator generator = new StandardPieSectionLabelGenerator(
		"{0}: ({1},{0})", NumberFormat.getNumberInstance(),
		new DecimalFormat("0%"));
	pieplot.setLabelGenerator(generator);
	// 饼图创建完毕

	filename = ServletUtilities.saveChartAsJPEG(piechart, 800, 600, null,
		session);
	return filename;
    }

    // 插入bug添加日的管理数据
    public void setBarValue(int bug_date_data, String bug_date, String lang) {
	String value = null;
	// All values go into one series whose key is the localized weekly or daily label. bug_date is
	// the category, and adding the same date twice replaces the earlier count.
	if (RptData.flag) {
	    value = TCLang.getString("reportChart.bugNumberOfWeek", lang);
	    bardataset.addValue(bug_date_data, value, bug_date);
	} else {
	    value = TCLang.getString("reportChart.bugNumberOfDay", lang);
	    bardataset.addValue(bug_date_data, value, bug_date);
	}
    }

    // 插入Bug状态的管理数据
    public void setBarStatus(int bug_allstatus_data, String bug_allstatus, String lang) {
	String value = null;
		// The series key is a single localized label, so every status becomes a category of one
		// series.
		value = TCLang.getString("reportChart.stateChart", lang);
		statusdataset.addValue(bug_allstatus_data, value, bug_allstatus);
    }

    // 查询bug的添加日期创建图形
    public String createBarChart(HttpSession session) throws IOException {
	String lang = session.getAttribute("language") + "";
	String value = null;
	// Only the title depends on the flag; both branches draw the same bardataset.
	if (RptData.flag) {
	    value = TCLang.getString("reportChart.weekBugChart", lang);
	    return getChartName(session, bardataset, value);
	} else {
	    value = TCLang.getString("reportChart.dayBugChart", lang);
	    return getChartName(session, bardataset, value);
	}
    }

    // 查询bug状态创建图形
    public String createBugStatusChart(HttpSession session) throws IOException {
	String lang = session.getAttribute("language") + "";
	String value = TCLang.getString("reportChart.bugStateChart", lang);
	return getChartName(session, statusdataset, value);
    }

    /**
     * Renders a category dataset as a vertical 3D bar chart with a legend but no tooltips or URLs.
     * It returns the saved file name, or an empty string when saving throws an IOException, which
     * is printed rather than rethrown.
     */
    private String getChartName(HttpSession session, DefaultCategoryDataset dataset,String name) {
	String filename = "";
	if (session != null) {
	    session.isNew();
	}
	JFreeChart barchart = ChartFactory.createBarChart3D(name,//主标题
		null, // 目录轴的显示标签
		null, // ，数值轴的显示标签
		dataset,// 数据集
		PlotOrientation.VERTICAL, // 图象方向
		true, // 是否显示图例
		false, // 是否生成工具提示
		false// 是否生成URL链接
		);

	// 取得类别轴 (可以实现其附加属性)
	CategoryPlot categoryplot = (CategoryPlot) barchart.getPlot();

	// 取得纵轴 (可以实现其附加属性)
	NumberAxis vn = (NumberAxis) categoryplot.getRangeAxis();
	// 通过DecimalFormat来实现Y轴取整
	DecimalFormat df = new DecimalFormat("#0");// 0表示整
	// The "#0" pattern prints tick labels as whole numbers.
	vn.setNumberFormatOverride(df);

	// 设置图形的背景色为白色
	barchart.setBackgroundPaint(Color.WHITE);
	// 设置竖着显示数据数据
	CategoryAxis domainAxis = categoryplot.getDomainAxis();
	// Category labels are rotated a quarter turn to run vertically.
	domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
	// 显示X轴坐标
	domainAxis.setVisible(true);
	categoryplot.setDomainAxis(domainAxis);
	// 设置范围轴对象 (可以实现其附加属性)
	ValueAxis rangeAxis = categoryplot.getRangeAxis();
	// 设置最高的一个 Item 与图片顶端的距离
	rangeAxis.setUpperMargin(0.15);
	// 设置最低的一个 Item 与图片底端的距离
	rangeAxis.setLowerMargin(0.15);
	// The 0.15 upper and lower margins leave 15% of the axis length free above the highest bar and
	// below the lowest.
	categoryplot.setRangeAxis(rangeAxis);

	// 创建 Render 对象(可设置其样式)
	BarRenderer3D renderer = new BarRenderer3D();

	// 设置框架辅助线颜色
	renderer.setBaseOutlinePaint(Color.BLACK);
	// 墙体
	renderer.setWallPaint(Color.gray);
	// 设置条目颜色
	renderer.setSeriesPaint(0, new Color(0, 0, 255));
	// Only the first three series get fixed colours; any later series keep the renderer's default
	// paint.
	renderer.setSeriesPaint(1, new Color(0, 100, 255));
	renderer.setSeriesPaint(2, Color.GREEN);
	// 设置bar间距
	renderer.setItemMargin(0.1);

	// With item labels visible, each bar shows its value, drawn in the bold 12-point font set
	// below.
	renderer.setItemLabelGenerator(new StandardCategoryItemLabelGenerator());
	// 设置柱形上显示值的字体
	renderer.setItemLabelFont(new Font("黑体", Font.BOLD, 12));
	// 使得在柱形上直接显示值
	renderer.setItemLabelsVisible(true);
	// 将把这个样式应用在plot中
	categoryplot.setRenderer(renderer);
	// 柱形的透明度
	categoryplot.setForegroundAlpha(0.6f);

	try {
	    filename = ServletUtilities.saveChartAsJPEG(barchart, 800, 600,
		    null, session);
	} catch (IOException e) {
	    e.printStackTrace();
	}
	return filename;
    }

    // 插入曲线图数据
    public void setLineValue(int bug_data, String bug_stat, String bug_date) {
	// Each bug_stat value becomes its own line, and each bug_date a point along the category axis.
	linedataset.addValue(bug_data, bug_stat, bug_date);
    }

    // 创建未关闭bug的曲线图，按周或按日统计
    public String createLineChart(HttpSession session) throws IOException {
	String filename = "";// 图片的名字
	JFreeChart linechart = null;
	String lang = session.getAttribute("language") + "";
	String value = null;
	String value2 = null;
	// Both branches build the same chart from linedataset; only the second half of the title
	// switches between weekly and daily wording.
	if (RptData.flag) {
	    value = TCLang.getString("reportChart.allBugAreNotClose", lang);
	    value2 = TCLang.getString("reportChart.addOfWeek", lang);
	    linechart = ChartFactory.createLineChart(value.concat(value2),
		    null, null, linedataset, PlotOrientation.VERTICAL, true, // 表示图例
		    false, false);
	} else {
	    value = TCLang.getString("reportChart.allBugAreNotClose", lang);
	    value2 = TCLang.getString("reportChart.addOfDay", lang);
	    linechart = ChartFactory.createLineChart(value.concat(value2),
		    null, null, linedataset, PlotOrientation.VERTICAL, true, // 表示图例
		    false, false);
	}
	CategoryPlot categoryplot = linechart.getCategoryPlot();
	// 设置曲线图的背景色
	linechart.setBackgroundPaint(Color.white);
	// 设置竖着显示数据数据
	CategoryAxis domainAxis = categoryplot.getDomainAxis();
	domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);

	categoryplot.setBackgroundPaint(Color.white);
	categoryplot.setRangeGridlinePaint(Color.lightGray);
	NumberAxis numberaxis = (NumberAxis) categoryplot.getRangeAxis();
	// Integer tick units keep counts from being labelled with fractions. Including zero anchors
	// the axis at zero even when all counts are high.
	numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
	numberaxis.setAutoRangeIncludesZero(true);

	filename = ServletUtilities.saveChartAsJPEG(linechart, 800, 600, null,
		session);
	return filename;

    }

    public static void main(String[] args) {
	new RptData();
    }
}
