/*
 * Month picker built from the platform date dialog: the day spinner is hidden, and the title shows
 * the year and month and follows the spinners as they turn.
 */
package com.talvalor.officetwo.util;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 月份选择对话框: a DatePickerDialog in spinner mode with the day column hidden, titled with
 * the chosen year and month. The listener gets the day that was passed in, unchanged.
 */
public class MonPickerDialog extends DatePickerDialog {

	public MonPickerDialog(Context context, OnDateSetListener callBack, int year,
			int monthOfYear, int dayOfMonth) {
		super(context, AlertDialog.THEME_HOLO_LIGHT, callBack, year, monthOfYear, dayOfMonth);
		DatePicker picker = getDatePicker();
		picker.setCalendarViewShown(false);
		picker.setSpinnersShown(true);
		// The day spinner is found by the system's own "day" id. If that id or view is missing,
		// the day column simply stays visible.
		int dayId = Resources.getSystem().getIdentifier("day", "id", "android");
		if (dayId != 0) {
			View day = picker.findViewById(dayId);
			if (day != null) {
				day.setVisibility(View.GONE);
			}
		}
		// monthOfYear counts from 0, so 0 gives "1月".
		setTitle(year + "年" + (monthOfYear + 1) + "月");
	}

	@Override
	public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
		// super keeps the dialog's date in step; only the title is changed here.
		super.onDateChanged(view, year, month, dayOfMonth);
		setTitle(year + "年" + (month + 1) + "月");
	}
}
