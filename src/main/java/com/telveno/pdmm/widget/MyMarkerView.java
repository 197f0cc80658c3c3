package com.telveno.pdmm.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telveno.pdmm.R;
import com.github.mikephil.charting.charts.Chart;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;

import java.math.BigDecimal;
import java.util.List;

/**
 * Marker View that draws a simple text on the chart for a specific entry.
 * 
 */

@SuppressLint("ViewConstructor")
public class MyMarkerView extends MarkerView {

	private Chart chart;

	/**
	 * Field initializers run after the super constructor, so the marker layout is already inflated
	 * here.
	 */
	private LinearLayout continerLayout = (LinearLayout)findViewById(R.id.continerLayout);

	/**
	 * Constructor. Sets up the MarkerView.
	 * 
	 * @param context
	 * @param layoutResource
	 *            the layout resource that will be used for the MarkerView
	 */
	public MyMarkerView(Context context, int layoutResource) {
		super(context, layoutResource);
	}

	public void setChart(Chart chart){
		this.chart = chart;
	}

	// callbacks every time the MarkerView is redrawn, can be used to update the
	// content (user-interface)
	@Override
	public void refreshContent(Entry e, Highlight highlight) {
		if(e instanceof CandleEntry){
			// Candle entries leave the marker content unchanged.
		}else{
			// The same x index selects the x label and each data set's entry.
			int index = e.getXIndex();

			ChartData data = chart.getData();
			// With no data, the previous content stays shown.
			if (data==null || data.getDataSetCount() <= 0) {
				return;
			}

			List xVals = data.getXVals();
			String xName = (String) xVals.get(index);

			// Rows are cleared on every redraw so they don't pile up.
			continerLayout.removeAllViews();
			LayoutInflater inflaterDl = LayoutInflater.from(getContext());
			TextView xNameTv = (TextView) inflaterDl.inflate(R.layout.mp_textview, null);
			xNameTv.setText(xName);
			continerLayout.addView(xNameTv);

			for (int i = 0; i < data.getDataSetCount(); i++) {

				DataSet dataSet = data.getDataSetByIndex(i);
				String label = dataSet.getLabel();
				Entry entryForXIndex = dataSet.getEntryForXIndex(index);
				// Data sets without a value at this x get no row.
				if (entryForXIndex==null) {
					continue;
				}

				float val = entryForXIndex.getVal();
				TextView tv = (TextView) inflaterDl.inflate(R.layout.mp_textview, null);
				// These labels show two decimals; others show whole numbers, rounded half up:
				// 0.125f gives 0.13, 2.5f gives 3.
				if("总营收".equals(label) || "线上".equals(label) || "线下".equals(label) ){
					tv.setText(label+"  "+ new BigDecimal(val).setScale(2, BigDecimal.ROUND_HALF_UP).toString());
				}else{
					tv.setText(label+"  "+ new BigDecimal(val).setScale(0, BigDecimal.ROUND_HALF_UP).toString());
				}
				continerLayout.addView(tv);

			}
		}
	}

	@Override
	public int getXOffset() {

		// Centres the marker horizontally on the point; a width of 120 gives -60.
		return -(getWidth() / 2);
	}

	@Override
	public int getYOffset() {
		// Places the marker fully above the point.
		return -getHeight();
	}
}
