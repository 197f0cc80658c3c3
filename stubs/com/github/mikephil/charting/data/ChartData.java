/*
 * Stand-in for MPAndroidChart's ChartData (the chart library is not served): the x labels and the
 * data sets of one chart.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class ChartData<T extends DataSet<? extends Entry>> {

	private List<String> xVals;
	private List<T> dataSets;

	public ChartData(List<String> xVals, List<T> dataSets) {
		this.xVals = xVals;
		this.dataSets = dataSets;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public List<T> getDataSets() {
		return dataSets;
	}

	public int getDataSetCount() {
		return dataSets == null ? 0 : dataSets.size();
	}

	public T getDataSetByIndex(int index) {
		// Throws on a bad index or when there are no sets; MPAndroidChart returns null.
		return dataSets.get(index);
	}
}
