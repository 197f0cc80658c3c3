/*
 * Stand-in for MPAndroidChart's LineChart (the chart library is not served): draws each data set
 * as a plain polyline with its circles over the x labels, on a value range taken from the data
 * (from zero when the left axis starts at zero), and keeps the axis and touch settings it is given.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;

import java.util.List;

public class LineChart extends Chart<LineData> {

	private final YAxis axisLeft = new YAxis();
	private final YAxis axisRight = new YAxis();
	private boolean drawGridBackground = true;
	private boolean dragEnabled = true;
	private boolean scaleEnabled = true;
	private boolean pinchZoom = false;
	private float yMin;
	private float yMax;

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public YAxis getAxisRight() {
		return axisRight;
	}

	public void setDrawGridBackground(boolean enabled) {
		drawGridBackground = enabled;
	}

	public boolean isDrawGridBackgroundEnabled() {
		return drawGridBackground;
	}

	/** Kept only: the stand-in neither drags nor zooms. */
	public void setDragEnabled(boolean enabled) {
		dragEnabled = enabled;
	}

	public boolean isDragEnabled() {
		return dragEnabled;
	}

	public void setScaleEnabled(boolean enabled) {
		scaleEnabled = enabled;
	}

	public boolean isScaleEnabled() {
		return scaleEnabled;
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public boolean isPinchZoomEnabled() {
		return pinchZoom;
	}

	@Override
	protected float getYPixel(float val) {
		return content.bottom - (val - yMin) / (yMax - yMin) * content.height();
	}

	@Override
	protected void drawData(Canvas canvas) {
		yMin = Float.MAX_VALUE;
		yMax = -Float.MAX_VALUE;
		for (LineDataSet set : mData.getDataSets()) {
			for (Entry e : set.getYVals()) {
				yMin = Math.min(yMin, e.getVal());
				yMax = Math.max(yMax, e.getVal());
			}
		}
		if (axisLeft.isStartAtZeroEnabled()) {
			yMin = Math.min(0, yMin);
		}
		if (yMax <= yMin) {
			yMax = yMin + 1;
		}
		float ts = paint.getTextSize();
		List<String> xVals = mData.getXVals();
		XAxis xAxis = getXAxis();

		paint.setStyle(Paint.Style.FILL);
		if (drawGridBackground) {
			paint.setColor(Color.rgb(240, 240, 240));
			canvas.drawRect(content, paint);
		}
		// x labels, thinned out so that they do not overlap
		int every = Math.max(1, (int) Math.ceil(xVals.size() * ts * 5 / Math.max(1f, content.width())));
		paint.setStrokeWidth(density);
		for (int i = 0; i < xVals.size(); i += every) {
			float x = getXPixel(i);
			if (xAxis.isEnabled() && xAxis.isDrawGridLinesEnabled()) {
				paint.setColor(Color.LTGRAY);
				canvas.drawLine(x, content.top, x, content.bottom, paint);
			}
			if (xAxis.isEnabled() && xAxis.isDrawLabelsEnabled() && xVals.get(i) != null) {
				paint.setColor(Color.DKGRAY);
				paint.setTextAlign(i == 0 && xAxis.isAvoidFirstLastClippingEnabled() ? Paint.Align.LEFT
						: Paint.Align.CENTER);
				float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom + ts * 1.3f
						: content.top - ts * 0.4f;
				canvas.drawText(xVals.get(i), x, y, paint);
			}
		}
		if (xAxis.isEnabled() && xAxis.isDrawAxisLineEnabled()) {
			paint.setColor(Color.GRAY);
			float y = xAxis.getPosition() == XAxis.XAxisPosition.BOTTOM ? content.bottom : content.top;
			canvas.drawLine(content.left, y, content.right, y, paint);
		}
		drawAxis(canvas, axisLeft, content.left, Paint.Align.RIGHT, -ts * 0.4f);
		drawAxis(canvas, axisRight, content.right, Paint.Align.LEFT, ts * 0.4f);

		Highlight h = getHighlight();
		for (LineDataSet set : mData.getDataSets()) {
			Path path = new Path();
			List<Entry> entries = set.getYVals();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				if (i == 0) {
					path.moveTo(getXPixel(e.getXIndex()), getYPixel(e.getVal()));
				} else {
					path.lineTo(getXPixel(e.getXIndex()), getYPixel(e.getVal()));
				}
			}
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(set.getColor());
			paint.setStrokeWidth(set.getLineWidth() * density);
			canvas.drawPath(path, paint);
			paint.setStyle(Paint.Style.FILL);
			float r = set.getCircleSize() * density;
			for (Entry e : entries) {
				float x = getXPixel(e.getXIndex());
				float y = getYPixel(e.getVal());
				paint.setColor(set.getCircleColor());
				canvas.drawCircle(x, y, r, paint);
				if (set.isDrawCircleHoleEnabled()) {
					paint.setColor(Color.WHITE);
					canvas.drawCircle(x, y, r / 2, paint);
				}
				if (set.isDrawValuesEnabled()) {
					paint.setColor(Color.DKGRAY);
					paint.setTextAlign(Paint.Align.CENTER);
					// The value text uses the chart paint's size, not the set's valueTextSize,
					// unlike MPAndroidChart.
					canvas.drawText(String.valueOf(e.getVal()), x, y - r - density * 2, paint);
				}
			}
			if (h != null && set.isDrawHighlightIndicatorsEnabled()) {
				paint.setColor(set.getHighLightColor());
				paint.setStrokeWidth(density);
				float x = getXPixel(h.getXIndex());
				// Only a vertical indicator in this stub; MPAndroidChart's line chart also draws a
				// horizontal line through the highlighted value.
				canvas.drawLine(x, content.top, x, content.bottom, paint);
			}
		}
	}

	/** The axis line, the range's end labels and grid lines at them. */
	private void drawAxis(Canvas canvas, YAxis axis, float x, Paint.Align align, float labelShift) {
		if (!axis.isEnabled()) {
			return;
		}
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(density);
		if (axis.isDrawAxisLineEnabled()) {
			paint.setColor(Color.GRAY);
			canvas.drawLine(x, content.top, x, content.bottom, paint);
		}
		if (axis.isDrawGridLinesEnabled()) {
			paint.setColor(Color.LTGRAY);
			canvas.drawLine(content.left, content.top, content.right, content.top, paint);
		}
		// Only the two ends of the range get labels in this stub; MPAndroidChart labels evenly
		// stepped values between them and draws a grid line at each.
		if (axis.isDrawLabelsEnabled()) {
			paint.setColor(Color.DKGRAY);
			paint.setTextAlign(align);
			canvas.drawText(String.valueOf(yMin), x + labelShift, content.bottom, paint);
			canvas.drawText(String.valueOf(yMax), x + labelShift, content.top + paint.getTextSize() / 2, paint);
		}
	}
}
