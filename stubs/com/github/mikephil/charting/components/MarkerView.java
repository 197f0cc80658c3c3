/*
 * Stand-in for MPAndroidChart's MarkerView (the chart library is not served): a RelativeLayout
 * holding the given layout, filled by refreshContent and drawn by the chart above the selected
 * value, shifted by the subclass's offsets.
 */
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

public abstract class MarkerView extends RelativeLayout {

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
	}

	/** Called with the selected entry before the marker is drawn. */
	public abstract void refreshContent(Entry e, Highlight highlight);

	public abstract int getXOffset();

	public abstract int getYOffset();

	/** Lays the marker out at its own size and draws it at the given point plus its offsets. */
	public void draw(Canvas canvas, float posx, float posy) {
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
		float x = posx + getXOffset();
		float y = posy + getYOffset();
		canvas.save();
		canvas.translate(x, y);
		draw(canvas);
		canvas.restore();
	}
}
