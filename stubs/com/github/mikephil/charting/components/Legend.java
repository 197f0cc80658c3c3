/*
 * Stand-in for MPAndroidChart's Legend (the chart library is not served): the form of the legend
 * keys.
 */
package com.github.mikephil.charting.components;

public class Legend {

	public enum LegendForm {
		/**
		 * MPAndroidChart also offers CIRCLE.
		 */
		SQUARE, LINE
	}

	private LegendForm form = LegendForm.SQUARE;

	public void setForm(LegendForm form) {
		this.form = form;
	}

	public LegendForm getForm() {
		return form;
	}
}
