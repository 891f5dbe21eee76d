/*
 * Draws a line chart with one line per value column of a query result and one X-axis category per
 * result row. initParamMap runs first: initDataSet turns the result into a category dataset, and
 * the map also carries the axis names, the title, the Y-axis format type and the tick unit.
 * createChart reads those entries back by key and styles the plot, range axis and renderer, so the
 * keys written in initParamMap and the keys read in createChart must stay the same.
 */
package com.ixvavex.report.chart.jfreechart;

import com.ixvavex.report.chart.ChartGenerater;
import com.ixvavex.report.chart.IChartGenerator;
import com.ixvavex.report.chart.dataset.DataSetBean;
import com.ixvavex.report.entities.QueryResultBean;
import com.ixvavex.report.entities.QueryTitleBean;
import com.ixvavex.report.entities.QueryValueBean;
import com.ixvavex.report.exception.ChartEngineException;
import com.ixvavex.report.utils.ValidationUtil;

import java.awt.Color;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.NumberTickUnit;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.LineAndShapeRenderer;
import org.jfree.chart.title.LegendTitle;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.ui.RectangleInsets;

public class TimeXYChart extends ChartGenerater implements IChartGenerator {
	public TimeXYChart() {
		super();
	}

	@Override
	public JFreeChart createChart(Map<String,Object> param) throws Exception {
		// All entries come from initParamMap; yTickUnit is unboxed below, so it must not be null.
		CategoryDataset dataset = (CategoryDataset)param.get("dataSet");
		String xName = (String)param.get("xName");
		String yName = (String)param.get("yName");
		String chartTitle = (String)param.get("chartTitle");
		String AxisYType = (String)param.get("AxisYType");
		Integer yTickUnit = (Integer)param.get("yTickUnit");
        // 图表名
        JFreeChart chart = ChartFactory.createLineChart(chartTitle, // chart title
                xName,         // category axis label
                yName,               // value axis label
                dataset,                  // data set
                PlotOrientation.VERTICAL, // 方向
                true,                     // include legend 是否显示legend
                true,                     // tooltips
                false                     // urls
         );
        // 设置文字抗锯齿
        chart.setTextAntiAlias(false);
        // 背景色
        chart.setBackgroundPaint(Color.WHITE);
        
        // 字体
        java.awt.Font font = new java.awt.Font("隶书", java.awt.Font.BOLD, 25);
        TextTitle title = new TextTitle(chartTitle);
        title.setFont(font);
        chart.setTitle(title);
        java.awt.Font labelFont = new java.awt.Font("SansSerif", java.awt.Font.PLAIN, 12);
        chart.setBackgroundPaint(Color.WHITE);
        // 取得图标部分
        CategoryPlot categoryplot = (CategoryPlot)chart.getPlot();
        
        
        //AxisYType
        NumberAxis vn = (NumberAxis) categoryplot.getRangeAxis();
        // Selects the range-axis number format: NUMBER shows whole numbers (12.6 as 13), PERCENT
        // shows a fraction as a percent with two decimals (0.1234 as 12.34%), and any other value,
        // null included, shows two decimals (12.6 as 12.60).
        if("NUMBER".equals(AxisYType)){
        	DecimalFormat df = new DecimalFormat( "#0" );  
        	vn.setNumberFormatOverride(df);
        }else{
        	if("PERCENT".equals(AxisYType)){
        		DecimalFormat df = new DecimalFormat( "#0.00%" );  
        		vn.setNumberFormatOverride(df);
        	}else{
        		DecimalFormat df = new DecimalFormat( "#0.00" ); 
        		vn.setNumberFormatOverride(df);
        	}
        }
        // Zero keeps automatic tick selection; any other value fixes the gap between ticks, so 5
        // gives a tick every 5 units.
        if(yTickUnit.intValue()!=0){
        	vn.setTickUnit(new NumberTickUnit(yTickUnit.intValue()));
        }
        
        // xy 轴
        categoryplot.setDomainGridlinesVisible(true);
        // 虚线色彩
        categoryplot.setRangeGridlinesVisible(true);
        
        categoryplot.setRangeGridlinePaint(Color.GRAY);
        
        categoryplot.setDomainGridlinePaint(Color.GRAY);
        
        categoryplot.setBackgroundPaint(new Color(238,243,249));
        
        categoryplot.setAxisOffset(new RectangleInsets(5D, 5D, 5D, 5D));

        CategoryAxis domainAxis = categoryplot.getDomainAxis();
        
        domainAxis.setLabelFont(labelFont);
        domainAxis.setTickLabelFont(labelFont);
        domainAxis.setCategoryLabelPositions(CategoryLabelPositions.STANDARD);
        domainAxis.setLowerMargin(0.02D);
        domainAxis.setUpperMargin(0.02D);
        
        // This is the same axis object as vn. The integer standard units only matter while
        // automatic tick selection is on, which is the case when yTickUnit is 0, because setting a
        // fixed tick unit above turns automatic selection off.
        NumberAxis numberaxis = (NumberAxis) categoryplot.getRangeAxis();
        numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        numberaxis.setAutoRangeIncludesZero(true);
        numberaxis.setLabelFont(labelFont);
        // The cast holds because createLineChart installs a LineAndShapeRenderer; shapes, lines
        // and value labels are switched on for every series.
        LineAndShapeRenderer lineandshaperenderer = (LineAndShapeRenderer) categoryplot.getRenderer();
        lineandshaperenderer.setBaseShapesVisible(true);
        lineandshaperenderer.setBaseLinesVisible(true);
        lineandshaperenderer.setBaseItemLabelGenerator(new StandardCategoryItemLabelGenerator());
        //显示数值
        lineandshaperenderer.setBaseItemLabelsVisible(true);
       
        
        // Replaces the 25pt title set earlier, so the finished chart shows its title in 12pt
        // SansSerif.
        title=new TextTitle(chartTitle, new java.awt.Font("SansSerif", //$NON-NLS-1$
				java.awt.Font.PLAIN, 12));
        chart.setTitle(title);
        LegendTitle legend = chart.getLegend();
        //Legend设置
        if (legend != null) {
			legend.setItemFont(new java.awt.Font("SansSerif", //$NON-NLS-1$
					java.awt.Font.PLAIN, 12));
		}		
        return chart;
	}
	@Override
	protected Dataset initDataSet(QueryResultBean result) throws Exception {
		DataSetBean bean=new DataSetBean();
		
		java.util.List<String> rowKeys = new ArrayList<String>();
		java.util.List<String> rowKeysLabel = new ArrayList<String>();
		java.util.List<String> columnKeys = new ArrayList<String>();
		//初始化rowKeys的数据项,因为这里指存在一个相同数量的折线,rowKeysLabel存放的是,项目的名字,columnKeys存放指定参数的数据项的显示的值
		for (int i = 0; i < result.getTitles().size(); i++) {
			if(!arguments.getAxisXRef().equals(result.getTitles().get(i).getIndentifierKey())){
				rowKeys.add(result.getTitles().get(i).getOriginalIndentifierKey());
				rowKeysLabel.add(result.getTitles().get(i).getDefaultDispName());
			}
		}
		//初始化columnKeys的数据,column主要代表的是现实的条数
		for (int i = 0; i < result.getValues().size(); i++) {
			java.util.Map<String, QueryValueBean> valueMap = result.getValues().get(i);
			columnKeys.add(valueMap.get(arguments.getAxisXRef()).getValue().toString());
		}
		   
		//攥写配置数据
		double[][] valuesArr = new double[result.getTitles().size()-1][columnKeys.size()];
		for (int i = 0; i < rowKeys.size(); i++) {
			String key = rowKeys.get(i);
			for (int j = 0; j < result.getValues().size(); j++) {
				java.util.Map<String, QueryValueBean> valueMap = result.getValues().get(j);
				// A missing column, a null value or text that is not a number in any cell stops
				// the whole chart with a ChartEngineException naming the template query key.
				try {
					valuesArr[i][j] = Double.parseDouble(valueMap.get(key)
							.getValue().toString());
				} catch (Exception e) {
					throw new ChartEngineException("数据项生成图形失败:"+result.getQueryStructure().getTemplateQueryKey()+".在数据列表中有不能转换为数字的列.");
				}
			}
		}
		// bar chart  
		String[] rowKeyArr = new String[rowKeys.size()];
		String[] colKeyArr = new String[columnKeys.size()];
		
		// Series are keyed by display name, while their values were matched through the original
		// keys.
		bean.setRowKeys(rowKeysLabel.toArray(rowKeyArr));
		bean.setColumnKeys(columnKeys.toArray(colKeyArr));
		bean.setData(valuesArr);
		
		return getBarData(bean);
	}
	@Override
	protected Map<String, Object> initParamMap() throws Exception {
		Map<String, Object> param=new HashMap<String, Object>();
		param.put("dataSet",initDataSet(getResult()));  
		param.put("xName", getArguments().getxName());
		param.put("yName", getArguments().getyName());
		// An empty chart title in the arguments falls back to the query structure's name.
		if(ValidationUtil.isEmpty(getArguments().getChartTitle())){
			param.put("chartTitle", getResult().getQueryStructure().getName());
		}else{
			param.put("chartTitle", getArguments().getChartTitle());
		}
		param.put("AxisYType", getArguments().getAxisYRef());
		// The tick unit comes from getyTikitUnit, and createChart treats 0 as automatic.
		param.put("yTickUnit", getArguments().getyTikitUnit());
		return param;
	}

}
