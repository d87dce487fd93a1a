/*
 * Thin subclass of TimePickerDialog that passes every argument straight to the platform
 * constructor and uses the default theme.
 */
package com.talvalor.officetwo.util;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * 时间选择对话框: a TimePickerDialog whose listener is called only when the time is
 * confirmed (the platform dialog reports on its positive button only).
 */
public class TimePickerDialogView extends TimePickerDialog {

	public TimePickerDialogView(Context context, OnTimeSetListener callBack,
			int hourOfDay, int minute, boolean is24HourView) {
		super(context, callBack, hourOfDay, minute, is24HourView);
	}
}
