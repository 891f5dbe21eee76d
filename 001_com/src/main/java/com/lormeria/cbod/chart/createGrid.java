/*
 * Converts plain arrays into JFreeChart datasets of the types the chart helpers in RootHttpServlet
 * accept. A pie dataset comes from parallel key and value arrays. Category datasets for bar and
 * line charts come from row keys, column keys and a value matrix indexed [row][column]. Each call
 * builds a new dataset, and the class keeps no state.
 */
package com.lormeria.cbod.chart;

import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public class createGrid {

	public static void main(String[] args) {
	}

	/**
	 * @param pieKey
	 *            key column String[]
	 * @param pieValue
	 *            data column double[]
	 * @return DefaultPieDataset
	 * @throws Exception
	 */
	public static DefaultPieDataset pieGrid(String[] pieKey, double[] pieValue)
			throws Exception {
		try {
			int pieValuelength = 0;
			pieValuelength = pieValue.length;
			System.out.println(pieValuelength);
			// When there are fewer values than keys, the values are zero-padded to the key count,
			// so keys {A,B,C} with values {5} give A=5, B=0, C=0.
			if (pieKey.length > pieValue.length) {
				int tt = 0;
				tt = pieKey.length - pieValue.length;
				// pad the missing values with zero
				pieValue = java.util.Arrays.copyOf(pieValue, pieKey.length);
				for (int i = 0; i < tt; i++) {
					pieValue[pieValuelength + i] = 0;
				}
			}
		} catch (Exception e) {
			System.out.println("the length not equals");
		}
		DefaultPieDataset piedataset = new DefaultPieDataset();
		// Values beyond the key count are ignored. A repeated key overwrites its earlier value,
		// leaving one entry per distinct key.
		for (int pieKeyindex = 0; pieKeyindex < pieKey.length; pieKeyindex++) {
			String pieName = pieKey[pieKeyindex];
			double pidData = pieValue[pieKeyindex];
			piedataset.setValue(pieName, pidData);
		}
		return piedataset;

	}

	/**
	 * @param barcolumnKeys
	 * @param barrowKeys
	 * @param bardata
	 * @return DefaultCategoryDataset
	 */
	public static DefaultCategoryDataset createbarGrid(String[] barcolumnKeys,
			String[] barrowKeys, double bardata[][]) {
		DefaultCategoryDataset testbar = new DefaultCategoryDataset();
		// The matrix needs at least one row per row key and, in each row, one entry per column
		// key; otherwise an ArrayIndexOutOfBoundsException escapes. A repeated row and column pair
		// overwrites the earlier value.
		for (int rowindex = 0; rowindex < barrowKeys.length; rowindex++) {
			for (int columnindex = 0; columnindex < barcolumnKeys.length; columnindex++) {
				testbar.addValue(bardata[rowindex][columnindex],
						barrowKeys[rowindex], barcolumnKeys[columnindex]);
			}
		}
		return testbar;
	}

	/**
	 * Builds the dataset exactly as createbarGrid does, for line charts.
	 */
	public static DefaultCategoryDataset createlineGrid(String[] linecolumnKeys,
			String[] linerowKeys, double linedata[][]) {
		DefaultCategoryDataset testline = new DefaultCategoryDataset();
		for (int rowindex = 0; rowindex < linerowKeys.length; rowindex++) {
			for (int columnindex = 0; columnindex < linecolumnKeys.length; columnindex++) {
				testline.addValue(linedata[rowindex][columnindex],
						linerowKeys[rowindex], linecolumnKeys[columnindex]);
			}
		}
		return testline;
	}
}
