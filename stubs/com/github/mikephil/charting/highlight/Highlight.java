/*
 * Stand-in for MPAndroidChart's Highlight (the chart library is not served): which x index of
 * which data set is selected.
 */
package com.github.mikephil.charting.highlight;

public class Highlight {

	private int xIndex;
	private int dataSetIndex;

	public Highlight(int xIndex, int dataSetIndex) {
		this.xIndex = xIndex;
		this.dataSetIndex = dataSetIndex;
	}

	public int getXIndex() {
		return xIndex;
	}

	public int getDataSetIndex() {
		return dataSetIndex;
	}
}
