// One month page of CalendarActivity's pager: six weeks of day cells (Sunday first), the days of the
// neighbouring months in grey and today in blue. Each cell is a seventh of the screen wide and HEIGHT_ADD_PX
// taller than wide, as CalendarActivity sizes the pager.
package com.talvalor.officetwo.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;

import java.util.Calendar;

/**
 * 日历的一个月
 */
public class CalendarCard extends Fragment {

	/** 日期格子的高度比宽度多出的像素 */
	public static final int HEIGHT_ADD_PX = 10;

	public CalendarCard() {
	}

	/**
	 * @param date 年月, yyyyMM
	 * @param position 在日历翻页中的位置 (the page does not depend on it)
	 */
	public CalendarCard(int date, int position) {
		Bundle args = new Bundle();
		args.putInt("date", date);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_calendar_card, null);
		LinearLayout ll_days = (LinearLayout) view.findViewById(R.id.ll_days);
		int date = getArguments().getInt("date");
		// The yyyyMM value is split by arithmetic: date / 100 is the year and date % 100 - 1 is
		// the zero-based month that Calendar expects, so a value ending in 01 becomes JANUARY (0).
		int year = date / 100;
		int month = date % 100 - 1;
		// Seven cells fill the screen width, e.g. 1080 px / 7 = 154 px wide and 154 +
		// HEIGHT_ADD_PX = 164 px tall; the integer division drops the leftover pixels.
		int cellWidth = getResources().getDisplayMetrics().widthPixels / 7;

		Calendar today = Calendar.getInstance();
		Calendar day = Calendar.getInstance();
		// clear() zeroes the time fields, so set() gives midnight on the 1st with no hour or
		// minute left over from getInstance().
		day.clear();
		day.set(year, month, 1);
		// 从本月1日所在周的周日开始
		day.add(Calendar.DAY_OF_MONTH, -(day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		// Six rows of seven (42 cells) always hold a whole month: even a 31-day month that starts
		// on a Saturday ends in the sixth row. Any leftover cells show the next month's days.
		for (int week = 0; week < 6; week++) {
			LinearLayout row = new LinearLayout(getActivity());
			row.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < 7; i++) {
				TextView cell = new TextView(getActivity());
				cell.setGravity(Gravity.CENTER);
				cell.setText(String.valueOf(day.get(Calendar.DAY_OF_MONTH)));
				int color;
				// A day from another month is grey even if it is today. Today is matched by year
				// and day of year, so only one cell in the month can turn blue.
				if (day.get(Calendar.MONTH) != month) {
					color = R.color.tv_color_gray;
				} else if (day.get(Calendar.YEAR) == today.get(Calendar.YEAR)
						&& day.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR)) {
					color = R.color.tv_color_blue;
				} else {
					color = R.color.tv_color_01;
				}
				cell.setTextColor(getResources().getColor(color));
				row.addView(cell, new LinearLayout.LayoutParams(cellWidth, cellWidth + HEIGHT_ADD_PX));
				// The same Calendar advances one day per cell and rolls over month and year ends
				// on its own.
				day.add(Calendar.DAY_OF_MONTH, 1);
			}
			ll_days.addView(row);
		}
		return view;
	}
}
