/*
 * Stand-in for MPAndroidChart's CandleEntry (the chart library is not served): the entry kind the
 * marker view tells apart; this app draws no candles.
 */
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {

	/**
	 * MPAndroidChart's CandleEntry takes the x index, high, low, open and close instead.
	 */
	public CandleEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
