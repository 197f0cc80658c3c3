/*
 * Stand-in for MPAndroidChart's DataSet (the chart library is not served): a labelled list of
 * entries with the colour and value settings it is given.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class DataSet<T extends Entry> {

	private List<T> yVals;
	private String label;
	private int color = Color.GRAY;
	private float valueTextSize = 17f;
	private boolean drawValues = true;

	public DataSet(List<T> yVals, String label) {
		this.yVals = yVals;
		this.label = label;
	}

	public List<T> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	/** The entry standing at this x index, or null when the set has none there. */
	public T getEntryForXIndex(int xIndex) {
		// Exact match or null in this stub; MPAndroidChart binary-searches and, when nothing
		// matches, returns the entry at the nearest x index.
		for (T e : yVals) {
			if (e.getXIndex() == xIndex) {
				return e;
			}
		}
		return null;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public float getValueTextSize() {
		return valueTextSize;
	}

	public void setDrawValues(boolean enabled) {
		drawValues = enabled;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}
