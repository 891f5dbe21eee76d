package it.businesslogic.ireport.chart;

/**
 * STAND-IN for iReport's chart model class it.businesslogic.ireport.chart.Dataset (from the
 * iReport designer jar, which no repository serves). In iReport it describes the data of a chart
 * element of a report design. The report actions only create one and attach it to a Pie3DChart;
 * no property of it is read or written, so this stand-in carries none.
 */
public class Dataset {
}
