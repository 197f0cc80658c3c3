/*
 * Stand-in for the pickerview library's TimePopupWindow (not served): a popup with a DatePicker
 * and, for Type.ALL, a 24-hour TimePicker, set to the date it is shown with; its confirm button
 * hands the picked time to the OnTimeSelectListener and closes the popup.
 */
package com.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

public class TimePopupWindow extends PopupWindow {

	public enum Type {
		/**
		 * The library also has HOURS_MINS and MONTH_DAY_HOUR_MIN.
		 */
		ALL, YEAR_MONTH_DAY
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private final Type type;
	private final DatePicker datePicker;
	private TimePicker timePicker;
	private final Calendar calendar = Calendar.getInstance();
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		this.type = type;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setBackgroundColor(Color.WHITE);
		// Only a confirm button in this stub; the library's popup also has a cancel button.
		Button confirm = new Button(context);
		confirm.setText("确定");
		content.addView(confirm);
		datePicker = new DatePicker(context);
		content.addView(datePicker);
		if (type == Type.ALL) {
			timePicker = new TimePicker(context);
			timePicker.setIs24HourView(true);
			content.addView(timePicker);
		}
		confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
				if (timePicker != null) {
					calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
					calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
					calendar.set(Calendar.SECOND, 0);
					calendar.set(Calendar.MILLISECOND, 0);
				}
				if (timeSelectListener != null) {
					timeSelectListener.onTimeSelect(calendar.getTime());
				}
				dismiss();
			}
		});
		setContentView(content);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		timeSelectListener = listener;
	}

	public Type getType() {
		return type;
	}

	/** Shows the popup with its pickers set to date. */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		calendar.setTime(date == null ? new Date() : date);
		datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));
		if (timePicker != null) {
			timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
			timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));
		}
		showAtLocation(parent, gravity, x, y);
	}
}
