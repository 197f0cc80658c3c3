/*
 * Stand-in for MPAndroidChart's ViewPortHandler (the chart library is not served): keeps the zoom
 * limits it is given (the stand-in chart does not zoom).
 */
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

	private float maxScaleX = Float.MAX_VALUE;
	private float maxScaleY = Float.MAX_VALUE;

	public void setMaximumScaleX(float xScale) {
		maxScaleX = xScale;
	}

	public float getMaxScaleX() {
		return maxScaleX;
	}

	public void setMaximumScaleY(float yScale) {
		maxScaleY = yScale;
	}

	public float getMaxScaleY() {
		return maxScaleY;
	}
}
