package com.ixvavex.report.chart.jfreechart;

import com.ixvavex.report.chart.ChartGenerater;
import com.ixvavex.report.chart.IChartGenerator;
import com.ixvavex.report.chart.dataset.DataSetBean;
import com.ixvavex.report.entities.QueryResultBean;

import java.awt.Color;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Map;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * 3D pie chart. createChart expects a map holding "dataset", "chartTitle" and "pieKeys". This
 * class's own initDataSet and initParamMap return null.
 */
public class ValidityComparePimChart extends ChartGenerater implements IChartGenerator {
    public ValidityComparePimChart() {
        super();
    }
    public PieDataset getDataPieSetByUtil(DataSetBean bean) {
    	// Returns null when data1 or the column keys are missing, or when their lengths differ.
    	// Otherwise key i gets value i.
    	if(bean.getData1()==null||bean.getColumnKeys()==null||bean.getData1().length!=bean.getColumnKeys().length){
    		return null;
    	}
        DefaultPieDataset dataset = new DefaultPieDataset();
        for(int i=0;i<bean.getData1().length;i++){
        	 // A repeated key replaces its earlier value instead of adding a second section.
        	 dataset.setValue(bean.getColumnKeys()[i], bean.getData1()[i]);
        }        
        return dataset;
    }

	@Override
	public JFreeChart createChart(Map<String, Object> param) throws Exception {
		PieDataset dataset = (PieDataset)param.get("dataset");
		String chartTitle = (String)param.get("chartTitle");
		// pieKeys needs at least two entries, because the first two sections get fixed colours
		// below.
		String[] pieKeys = (String[])param.get("pieKeys");
		// 生成图片
		JFreeChart chart = ChartFactory.createPieChart3D(chartTitle, dataset,true, true, false);
		// 设置文字抗锯齿
		chart.setTextAntiAlias(false);
		// 背景色
		chart.setBackgroundPaint(Color.white);
		
		// 字体
		java.awt.Font font = new java.awt.Font("隶书", java.awt.Font.BOLD, 25);
		TextTitle title = new TextTitle(chartTitle);
		title.setFont(font);
		chart.setTitle(title);
		PiePlot3D plot = (PiePlot3D) chart.getPlot();
		// Shown when the dataset is null or empty.
		plot.setNoDataMessage("无对应的数据，请重新查询。");
		plot.setNoDataMessagePaint(Color.red);
		// 设置百分比图例
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator(
				"{0}={1}({2})", NumberFormat.getNumberInstance(),
				new DecimalFormat("0.00%")));

		// Labels and legend read key=value(percent). Example: value 3 out of a total of 12 shows
		// as "A=3(25.00%)".
		plot.setLegendLabelGenerator(new StandardPieSectionLabelGenerator(
				"{0}={1}({2})"));
		
		plot.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN,
				12));

		plot.setForegroundAlpha(0.65f);

		// Lets the pie take the plot's aspect ratio instead of being forced round, and redraws.
		plot.setCircular(false, true);
		// The first section starts at twelve o'clock.
		plot.setStartAngle(90);
		plot.setSectionPaint(pieKeys[0], new Color(0xF4C290));
		plot.setSectionPaint(pieKeys[1], new Color(0x90E990));
		
		
		return chart;
	}
	@Override
	protected Dataset initDataSet(QueryResultBean result) {
		return null;
	}
	@Override
	protected Map<String, Object> initParamMap() {
		return null;
	}

}
