/*
 * Base class for chart generators that turn a query result into image bytes. Callers set style,
 * arguments and result, then call generateChart. It asks the subclass for a parameter map (the
 * shown subclasses build their dataset from result inside initParamMap), has the subclass build a
 * JFreeChart from that map, and renders the chart using the style's quality, width and height.
 */
package com.ixvavex.report.chart;

import com.ixvavex.report.chart.dataset.DataSetBean;
import com.ixvavex.report.chart.utils.ChartUtil;
import com.ixvavex.report.entities.ChartArguments;
import com.ixvavex.report.entities.ChartStyle;
import com.ixvavex.report.entities.QueryResultBean;

import java.util.Map;

import org.jfree.chart.JFreeChart;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DatasetUtilities;

/**
 * <p>图表生成的抽象类</p>
 *
 */
public abstract class ChartGenerater {

	/**他是用来表示图形所呈现的显示质量,比如图形的大小和图形类型的界定,
	 * 图形的大小决定其是否是高清晰的图形,同样图形的类型决定这幅图形是二维还是三维**/
	protected ChartStyle style = null;
	
	/**他是用来表示图形的结构,描述着图形所需要的所有的参数**/
	protected ChartArguments arguments = null;
	/**原始的数据集***/
	protected QueryResultBean result = null;

	public void setResult(QueryResultBean result) {
		this.result = result;
	}

	public ChartArguments getArguments() {
		return arguments;
	}

	public void setArguments(ChartArguments arguments) {
		this.arguments = arguments;
	}

	public ChartStyle getStyle() {
		return style;
	}

	public void setStyle(ChartStyle style) {
		this.style = style;
	}

	/**
	 * get the chart data.
	 */
	protected CategoryDataset getBarData(DataSetBean data) {
		// Row keys name the series and column keys the categories; the data matrix is indexed
		// [row][column], so it needs one row per row key and one column per column key.
		return DatasetUtilities.createCategoryDataset(data.getRowKeys(),data.getColumnKeys(),data.getData());
	}

	public QueryResultBean getResult() {
		return result;
	}


	/**根据查询中文设置图表的样式为中文**/
	public void setTitleAndLengend(JFreeChart chart) {
		// Replaces the chart title with fixed text in 12pt SansSerif, and changes the legend font
		// only when the chart has a legend.
		TextTitle title = new TextTitle("中国", //$NON-NLS-1$
				new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12)); //$NON-NLS-1$
		chart.setTitle(title);
		LegendTitle legend = chart.getLegend();
		if (legend != null) {
			legend.setItemFont(new java.awt.Font("SansSerif", //$NON-NLS-1$
					java.awt.Font.PLAIN, 12));
		}
	}

	/**
	 * generate the chart.
	 */
	public byte[] generateChart() throws Exception {
		// Returns null rather than throwing when style or arguments is unset; result must also be
		// set before this call, because the shown subclasses read it while building the parameter
		// map.
		if(style==null||arguments==null) return null;
		Map<String,Object> param=initParamMap();
		JFreeChart chart = createChart(param);
		
		return ChartUtil.GenerateChartAsBytesImage(style.getQuality(), chart, style.getWidth(), style.getHeight(), null);
	}

	/**
	 * 初始化数据集合,设置图表生成所需要的数据
	 * @return Dataset 
	 */
	protected abstract Dataset initDataSet(QueryResultBean result) throws Exception;
	/**
	 * 初始化参数集合,根据不同的图表传入参数
	 * @return Map<String, Object> 
	 */
	protected abstract Map<String, Object> initParamMap() throws Exception;
	/**
	 * 初始化图表
	 * @param param
	 * @return JFreeChart 
	 */
	protected abstract JFreeChart createChart(Map<String,Object> param) throws Exception;
}
