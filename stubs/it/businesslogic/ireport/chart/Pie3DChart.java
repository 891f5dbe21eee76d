package it.businesslogic.ireport.chart;

/**
 * STAND-IN for iReport's chart model class it.businesslogic.ireport.chart.Pie3DChart (iReport
 * designer jar, not served by any repository): a 3D pie chart of a report design holding its
 * Dataset. Only the dataset property is used by the report actions.
 */
public class Pie3DChart {
	private Dataset dataset;

	public Dataset getDataset() {
		return dataset;
	}

	public void setDataset(Dataset dataset) {
		this.dataset = dataset;
	}
}
