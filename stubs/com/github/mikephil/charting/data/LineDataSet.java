/*
 * Stand-in for MPAndroidChart's LineDataSet (the chart library is not served): a data set drawn as
 * one line, keeping its line, circle, fill and highlight settings.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

/**
 * Each setter stores its value unchanged, so sizes stay in the units given.
 */
public class LineDataSet extends DataSet<Entry> {

	private int circleColor = Color.GRAY;
	private float lineWidth = 1f;
	private float circleSize = 3f;
	private boolean drawCircleHole = true;
	private int fillAlpha = 85;
	private int fillColor = Color.GRAY;
	private boolean drawHighlightIndicators = true;
	private int highLightColor = Color.BLACK;

	public LineDataSet(List<Entry> yVals, String label) {
		super(yVals, label);
	}

	public void setCircleColor(int color) {
		circleColor = color;
	}

	public int getCircleColor() {
		return circleColor;
	}

	public void setLineWidth(float width) {
		// MPAndroidChart clamps this to 0.2 through 10 and converts dp to pixels, but this stub
		// keeps it raw.
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}

	public void setCircleSize(float size) {
		circleSize = size;
	}

	public float getCircleSize() {
		return circleSize;
	}

	public void setDrawCircleHole(boolean enabled) {
		drawCircleHole = enabled;
	}

	public boolean isDrawCircleHoleEnabled() {
		return drawCircleHole;
	}

	public void setFillAlpha(int alpha) {
		fillAlpha = alpha;
	}

	public int getFillAlpha() {
		return fillAlpha;
	}

	public void setFillColor(int color) {
		fillColor = color;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void setDrawHighlightIndicators(boolean enabled) {
		drawHighlightIndicators = enabled;
	}

	public boolean isDrawHighlightIndicatorsEnabled() {
		return drawHighlightIndicators;
	}

	public void setHighLightColor(int color) {
		highLightColor = color;
	}

	public int getHighLightColor() {
		return highLightColor;
	}
}
