/*
 * Builds its whole view once in the constructor, with both pickers stacked in a scroll view;
 * cancel has no listener and only closes, and confirm does nothing when the listener is null.
 */
package com.xia.ui.component;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TimePicker;

/**
 * Stand-in for the date and time picker dialog, built in code: a date picker and a 24-hour time
 * picker; "确定" hands the values to the listener, months counted from 1.
 */
public class MyDateTimePickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

	public interface OnDateTimeSetListener {
		void onDateTimeSet(int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute);
	}

	private final OnDateTimeSetListener listener;
	private final DatePicker datePicker;
	private final TimePicker timePicker;

	public MyDateTimePickerDialog(Context context, OnDateTimeSetListener listener) {
		super(context);
		this.listener = listener;
		datePicker = new DatePicker(context);
		datePicker.setCalendarViewShown(false);
		timePicker = new TimePicker(context);
		timePicker.setIs24HourView(true);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.addView(datePicker);
		layout.addView(timePicker);
		ScrollView scroll = new ScrollView(context);
		scroll.addView(layout);
		setView(scroll);
		setTitle("选择日期和时间");
		setButton(BUTTON_POSITIVE, "确定", this);
		setButton(BUTTON_NEGATIVE, "取消", (DialogInterface.OnClickListener) null);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == BUTTON_POSITIVE && listener != null) {
			listener.onDateTimeSet(datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth(),
					timePicker.getCurrentHour(), timePicker.getCurrentMinute());
		}
	}
}
