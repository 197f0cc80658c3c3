/*
 * Stand-in for MPAndroidChart's Chart (the chart library is not served): a plain View that keeps
 * its data and settings, shows the no-data text, the description and the legend, turns taps into
 * a highlight of the tapped x index (marker view and value listener) and reports the gestures to
 * its gesture listener. Subclasses draw the data itself.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartGestureListener;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;

/**
 * A plain View in this stub; MPAndroidChart's Chart is a ViewGroup.
 */
public abstract class Chart<T extends ChartData<? extends DataSet<? extends Entry>>> extends View {

	protected T mData;
	/** The area the values are drawn in. */
	protected final RectF content = new RectF();
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected float density;

	private String description = "Description";
	private String noDataText = "No chart data available.";
	private String noDataTextDescription;
	private boolean highlightEnabled = true;
	private boolean touchEnabled = true;
	private int animationMillisY;
	private MarkerView markerView;
	private Highlight highlight;
	private final XAxis xAxis = new XAxis();
	private final Legend legend = new Legend();
	private final ViewPortHandler viewPortHandler = new ViewPortHandler();
	private OnChartGestureListener gestureListener;
	private OnChartValueSelectedListener selectionListener;
	private GestureDetector gestureDetector;

	public Chart(Context context) {
		super(context);
		init();
	}

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		density = getResources().getDisplayMetrics().density;
		paint.setTextSize(10 * density);
		gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Every single tap selects a value again in this stub; in MPAndroidChart a tap on
				// the value that is already highlighted clears the highlight instead.
				highlightAt(e.getX());
				if (gestureListener != null) {
					gestureListener.onChartSingleTapped(e);
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (gestureListener != null) {
					gestureListener.onChartDoubleTapped(e);
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				if (gestureListener != null) {
					gestureListener.onChartLongPressed(e);
				}
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (gestureListener != null) {
					gestureListener.onChartFling(e1, e2, velocityX, velocityY);
				}
				return true;
			}
		});
	}

	public void setData(T data) {
		mData = data;
		highlight = null;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	/** Drops the data, so the no-data text shows. */
	public void clear() {
		mData = null;
		highlight = null;
		invalidate();
	}

	public void setDescription(String desc) {
		description = desc;
	}

	public String getDescription() {
		return description;
	}

	public String getNoDataText() {
		return noDataText;
	}

	public void setNoDataTextDescription(String text) {
		noDataTextDescription = text;
	}

	public String getNoDataTextDescription() {
		return noDataTextDescription;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
	}

	public boolean isHighlightEnabled() {
		return highlightEnabled;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/** Keeps the duration; the stand-in draws the data at once. */
	public void animateY(int durationMillis) {
		animationMillisY = durationMillis;
		invalidate();
	}

	public int getAnimationMillisY() {
		return animationMillisY;
	}

	public void setMarkerView(MarkerView v) {
		markerView = v;
	}

	public MarkerView getMarkerView() {
		return markerView;
	}

	public Highlight getHighlight() {
		return highlight;
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public Legend getLegend() {
		return legend;
	}

	public ViewPortHandler getViewPortHandler() {
		return viewPortHandler;
	}

	public void setOnChartGestureListener(OnChartGestureListener l) {
		gestureListener = l;
	}

	public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) {
		selectionListener = l;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled) {
			return super.onTouchEvent(event);
		}
		return gestureDetector.onTouchEvent(event);
	}

	/** Selects the first data set's entry at the x index nearest to x, or nothing. */
	private void highlightAt(float x) {
		if (!highlightEnabled || isEmpty()) {
			return;
		}
		layoutContent();
		int count = mData.getXVals().size();
		float step = count > 1 ? content.width() / (count - 1) : 0;
		int xIndex = step > 0 ? Math.round((x - content.left) / step) : 0;
		xIndex = Math.max(0, Math.min(count - 1, xIndex));
		highlight = null;
		// Takes the first data set that has an entry at this index; MPAndroidChart picks the data
		// set whose value lies closest to the tap in y.
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			Entry e = mData.getDataSetByIndex(i).getEntryForXIndex(xIndex);
			if (e != null) {
				highlight = new Highlight(xIndex, i);
				if (markerView != null) {
					markerView.refreshContent(e, highlight);
				}
				if (selectionListener != null) {
					selectionListener.onValueSelected(e, i, highlight);
				}
				break;
			}
		}
		if (highlight == null && selectionListener != null) {
			selectionListener.onNothingSelected();
		}
		invalidate();
	}

	/** True when there is no data set holding an entry. */
	protected boolean isEmpty() {
		if (mData == null || mData.getXVals() == null) {
			return true;
		}
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			if (!mData.getDataSetByIndex(i).getYVals().isEmpty()) {
				return false;
			}
		}
		return true;
	}

	/** Leaves room for the y labels on the left, the x labels and the legend below. */
	private void layoutContent() {
		float ts = paint.getTextSize();
		content.set(ts * 4, ts * 2, getWidth() - ts * 2, getHeight() - ts * 4);
	}

	protected float getXPixel(int xIndex) {
		int count = mData.getXVals().size();
		if (count <= 1) {
			return content.centerX();
		}
		return content.left + xIndex * content.width() / (count - 1);
	}

	protected abstract float getYPixel(float val);

	protected abstract void drawData(Canvas canvas);

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float ts = paint.getTextSize();
		paint.setStyle(Paint.Style.FILL);
		if (isEmpty()) {
			paint.setColor(Color.GRAY);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
			if (!TextUtils.isEmpty(noDataTextDescription)) {
				canvas.drawText(noDataTextDescription, getWidth() / 2f, getHeight() / 2f + ts * 1.5f, paint);
			}
			return;
		}
		layoutContent();
		drawData(canvas);

		// legend: one key and label per data set along the bottom edge
		float x = content.left;
		float y = getHeight() - ts * 0.8f;
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < mData.getDataSetCount(); i++) {
			DataSet<? extends Entry> set = mData.getDataSetByIndex(i);
			paint.setColor(set.getColor());
			if (legend.getForm() == Legend.LegendForm.LINE) {
				paint.setStrokeWidth(2 * density);
				canvas.drawLine(x, y - ts / 3, x + ts, y - ts / 3, paint);
			} else {
				canvas.drawRect(x, y - ts * 0.8f, x + ts * 0.8f, y, paint);
			}
			x += ts * 1.4f;
			paint.setColor(Color.DKGRAY);
			canvas.drawText(set.getLabel(), x, y, paint);
			x += paint.measureText(set.getLabel()) + ts * 1.5f;
		}
		if (!TextUtils.isEmpty(description)) {
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - ts, y, paint);
		}
		if (markerView != null && highlight != null && highlight.getDataSetIndex() < mData.getDataSetCount()) {
			Entry e = mData.getDataSetByIndex(highlight.getDataSetIndex()).getEntryForXIndex(highlight.getXIndex());
			if (e != null) {
				markerView.draw(canvas, getXPixel(e.getXIndex()), getYPixel(e.getVal()));
			}
		}
	}
}
