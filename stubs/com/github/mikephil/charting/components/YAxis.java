/*
 * Stand-in for MPAndroidChart's YAxis (the chart library is not served): a value axis.
 */
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {

	/**
	 * False by default in this stub; in MPAndroidChart a YAxis starts at zero by default.
	 */
	private boolean startAtZero = false;

	public void setStartAtZero(boolean enabled) {
		startAtZero = enabled;
	}

	public boolean isStartAtZeroEnabled() {
		return startAtZero;
	}
}
