/*
 * Builds a 3D pie chart with one section per query result row. initParamMap calls initDataSet,
 * which pairs each row's X reference value with one numeric column and passes both arrays to
 * getDataPieSetByUtil. initParamMap then adds the title and the first two section keys, which
 * createChart uses to colour those two sections.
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
import java.text.NumberFormat;
import java.util.HashMap;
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
 * 3D pie chart. createChart expects a map holding "dataset", "chartTitle" and "pieKeys", which
 * initParamMap builds from the query result.
 */
public class ValidityComparePimChart extends ChartGenerater implements IChartGenerator {
    public ValidityComparePimChart() {
        super();
    }
    public PieDataset getDataPieSetByUtil(DataSetBean bean) {
    	// Returns null when either array is missing or their lengths differ; otherwise key i gets
    	// value i, and a repeated key replaces the earlier value instead of adding a section.
    	if(bean.getData1()==null||bean.getColumnKeys()==null||bean.getData1().length!=bean.getColumnKeys().length){
    		return null;
    	}
        DefaultPieDataset dataset = new DefaultPieDataset();
        for(int i=0;i<bean.getData1().length;i++){
        	 dataset.setValue(bean.getColumnKeys()[i], bean.getData1()[i]);
        }        
        return dataset;
    }

	@Override
	public JFreeChart createChart(Map<String, Object> param) throws Exception {
		PieDataset dataset = (PieDataset)param.get("dataset");
		String chartTitle = (String)param.get("chartTitle");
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
		plot.setNoDataMessage("无对应的数据，请重新查询。");
		plot.setNoDataMessagePaint(Color.red);
		// 设置百分比图例
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator(
				"{0}={1}({2})", NumberFormat.getNumberInstance(),
				new DecimalFormat("0.00%")));

		// The legend uses the same pattern with the default number formats.
		plot.setLegendLabelGenerator(new StandardPieSectionLabelGenerator(
				"{0}={1}({2})"));
		
		plot.setLabelFont(new java.awt.Font("SansSerif", java.awt.Font.PLAIN,
				12));

		// Draws the sections at 65% opacity.
		plot.setForegroundAlpha(0.65f);

		// Allows an elliptical pie and redraws it; a start angle of 90 places the edge of the
		// first section at the top.
		plot.setCircular(false, true);
		plot.setStartAngle(90);
		// pieKeys always holds two entries from initParamMap, so these indexes stay in range even
		// when there are fewer than two sections.
		plot.setSectionPaint(pieKeys[0], new Color(0xF4C290));
		plot.setSectionPaint(pieKeys[1], new Color(0x90E990));
		
		
		return chart;
	}
	/**
	 * Sections are the rows: the key is the axisXRef column, the value the first other column.
	 */
	@Override
	protected Dataset initDataSet(QueryResultBean result) throws Exception {
		String valueKey = null;
		// The loop keeps the first title whose original key differs from axisXRef and ignores
		// later titles, so only one value column is charted.
		for (QueryTitleBean title : result.getTitles()) {
			if (valueKey == null && !title.getOriginalIndentifierKey().equals(arguments.getAxisXRef())) {
				valueKey = title.getOriginalIndentifierKey();
			}
		}
		int n = result.getValues().size();
		String[] keys = new String[n];
		double[] values = new double[n];
		// For example, rows {status: pass, count: 8} and {status: fail, count: 2} with axisXRef
		// set to status give sections pass=8 and fail=2; any failure in a row, such as a missing
		// column or a value that is not a number, becomes a ChartEngineException.
		for (int i = 0; i < n; i++) {
			Map<String, QueryValueBean> row = result.getValues().get(i);
			try {
				keys[i] = String.valueOf(row.get(arguments.getAxisXRef()).getValue());
				values[i] = Double.parseDouble(row.get(valueKey).getValue().toString());
			} catch (Exception e) {
				throw new ChartEngineException("数据项生成图形失败:"+result.getQueryStructure().getTemplateQueryKey()+".在数据列表中有不能转换为数字的列.");
			}
		}
		DataSetBean bean = new DataSetBean();
		bean.setColumnKeys(keys);
		bean.setData1(values);
		// keys and values are both sized n, so the length check in getDataPieSetByUtil passes and
		// a dataset is always returned here.
		return getDataPieSetByUtil(bean);
	}
	@Override
	protected Map<String, Object> initParamMap() throws Exception {
		Map<String, Object> param = new HashMap<String, Object>();
		PieDataset dataset = (PieDataset) initDataSet(getResult());
		param.put("dataset", dataset);
		param.put("chartTitle", ValidationUtil.isEmpty(getArguments().getChartTitle()) ? getResult().getQueryStructure().getName() : getArguments().getChartTitle());
		// createChart colours the first two sections, so two keys are always passed.
		String[] pieKeys = { "", "" };
		// Copies at most the first two keys in dataset order; any further sections keep the plot's
		// default colours.
		for (int i = 0; i < dataset.getItemCount() && i < 2; i++) {
			pieKeys[i] = dataset.getKey(i).toString();
		}
		param.put("pieKeys", pieKeys);
		return param;
	}

}
