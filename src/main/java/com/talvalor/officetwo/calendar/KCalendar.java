/*
 * Builds the whole grid in code at construction and redraws every month into the same 42 cells.
 * showCalendar writes each cell's number, colour and date string, then refreshBgAndMarks paints
 * backgrounds and marks from two maps keyed by "yyyy-MM-dd". The dates array is the shared state:
 * clicks, backgrounds and marks all find a cell's day through it. nextMonth and lastMonth go
 * through showCalendar and then tell the date listener.
 */
package com.talvalor.officetwo.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 月历控件: a week-day header and 6 rows x 7 columns of days (Sunday first), including the
 * end of the previous month and the start of the next one in grey. Tapping a day reports its
 * row, column and date ("yyyy-MM-dd"); a sideways fling, nextMonth and lastMonth change the
 * month and report it. Days can carry a background (setCalendarDayBgColor) and a mark
 * (addMarks, drawn as a dot below the number). Built in code.
 */
public class KCalendar extends LinearLayout {

	/** 点击日期的回调 */
	public interface OnCalendarClickListener {
		void onCalendarClick(int row, int col, String dateFormat);
	}

	/** 月份改变的回调, month 1-12 */
	public interface OnCalendarDateChangedListener {
		void onCalendarDateChanged(int year, int month);
	}

	/**
	 * Six rows of seven are enough for any month: at most 6 leading days plus 31 days fill 37 of
	 * the 42 cells.
	 */
	private static final int ROWS = 6;
	private static final int COLS = 7;
	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private static final int COLOR_THIS_MONTH = Color.rgb(0x33, 0x33, 0x33);
	private static final int COLOR_OTHER_MONTH = Color.rgb(0xBB, 0xBB, 0xBB);
	private static final int COLOR_TODAY = Color.rgb(0x33, 0x99, 0xFF);
	private static final int COLOR_MARK = Color.rgb(0xF2, 0x3D, 0x3D);

	private int calendarYear;
	private int calendarMonth; // 1-12
	private final DayCell[][] cells = new DayCell[ROWS][COLS];
	/**
	 * The date string of each cell for the month on screen, rewritten by showCalendar; the click
	 * callback and refreshBgAndMarks both read it.
	 */
	private final String[][] dates = new String[ROWS][COLS];
	/**
	 * Keyed by normalized date rather than by cell, so entries survive a month change and apply
	 * again whenever that date is on screen.
	 */
	private final Map<String, Integer> dayBgColors = new HashMap<String, Integer>();
	private final Map<String, Integer> marks = new HashMap<String, Integer>();

	private OnCalendarClickListener onCalendarClickListener;
	private OnCalendarDateChangedListener onCalendarDateChangedListener;
	private GestureDetector gestureDetector;

	public KCalendar(Context context) {
		super(context);
		init(context);
	}

	public KCalendar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		// Rows are 40 dp high and the week header is 3/4 of that: at density 3 this gives 120 px
		// rows and a 90 px header.
		int rowHeight = (int) (40 * getResources().getDisplayMetrics().density);

		LinearLayout week = new LinearLayout(context);
		for (int c = 0; c < COLS; c++) {
			TextView tv = new TextView(context);
			tv.setText(WEEK[c]);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.GRAY);
			week.addView(tv, new LayoutParams(0, rowHeight * 3 / 4, 1));
		}
		addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		for (int r = 0; r < ROWS; r++) {
			LinearLayout row = new LinearLayout(context);
			for (int c = 0; c < COLS; c++) {
				// These are final copies for the listener, which reads dates at click time, so a
				// cell always reports the date of the month now shown.
				final int fr = r;
				final int fc = c;
				DayCell cell = new DayCell(context);
				cell.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (onCalendarClickListener != null) {
							onCalendarClickListener.onCalendarClick(fr, fc, dates[fr][fc]);
						}
					}
				});
				cells[r][c] = cell;
				row.addView(cell, new LayoutParams(0, rowHeight, 1));
			}
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		}

		gestureDetector = new GestureDetector(context,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
							float velocityY) {
						if (e1 == null) {
							return false;
						}
						float dx = e2.getX() - e1.getX();
						float dy = e2.getY() - e1.getY();
						// A fling counts only when it is mostly sideways and longer than a fifth
						// of the width, e.g. more than 216 px on a 1080 px wide calendar; leftward
						// shows the next month, rightward the previous one.
						if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > getWidth() / 5f) {
							if (dx < 0) {
								nextMonth();
							} else {
								lastMonth();
							}
							return true;
						}
						return false;
					}
				});

		showCalendar();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// The detector sees every event before the children do, so a swipe that starts on a
		// clickable cell still changes the month; the event is then passed on unchanged.
		gestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 显示本月
	 */
	public void showCalendar() {
		Calendar today = Calendar.getInstance();
		showCalendar(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1);
	}

	/**
	 * 显示指定年月, month 1-12
	 */
	public void showCalendar(int year, int month) {
		calendarYear = year;
		calendarMonth = month;

		Calendar cal = Calendar.getInstance();
		cal.clear();
		// With the fields cleared and day 1 set, the add below backs up DAY_OF_WEEK − SUNDAY days:
		// a month starting on a Wednesday (4) backs up 3 days, and one starting on a Sunday backs
		// up none.
		cal.set(year, month - 1, 1);
		// 第一格: the Sunday on or before the 1st
		cal.add(Calendar.DAY_OF_MONTH, -(cal.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		String today = format(Calendar.getInstance());
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLS; c++) {
				String date = format(cal);
				dates[r][c] = date;
				DayCell cell = cells[r][c];
				cell.setText(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));
				// The month test comes first, so today shows grey when it falls in the leading or
				// trailing days of a neighbouring month.
				if (cal.get(Calendar.MONTH) != month - 1) {
					cell.setTextColor(COLOR_OTHER_MONTH);
				} else if (date.equals(today)) {
					cell.setTextColor(COLOR_TODAY);
				} else {
					cell.setTextColor(COLOR_THIS_MONTH);
				}
				cal.add(Calendar.DAY_OF_MONTH, 1);
			}
		}
		refreshBgAndMarks();
	}

	public int getCalendarYear() {
		return calendarYear;
	}

	public int getCalendarMonth() {
		return calendarMonth;
	}

	/**
	 * 下一个月
	 */
	public void nextMonth() {
		// December rolls over to January of the next year, and lastMonth turns January back into
		// December of the previous year.
		if (calendarMonth == 12) {
			showCalendar(calendarYear + 1, 1);
		} else {
			showCalendar(calendarYear, calendarMonth + 1);
		}
		// The listener hears only about moves made through nextMonth and lastMonth (flings
		// included), never about direct showCalendar calls.
		notifyDateChanged();
	}

	/**
	 * 上一个月
	 */
	public void lastMonth() {
		if (calendarMonth == 1) {
			showCalendar(calendarYear - 1, 12);
		} else {
			showCalendar(calendarYear, calendarMonth - 1);
		}
		notifyDateChanged();
	}

	private void notifyDateChanged() {
		if (onCalendarDateChangedListener != null) {
			onCalendarDateChangedListener.onCalendarDateChanged(calendarYear, calendarMonth);
		}
	}

	/**
	 * 设置某天的背景
	 * @param date 日期 "yyyy-MM-dd"
	 * @param bgResId 背景资源id
	 */
	public void setCalendarDayBgColor(String date, int bgResId) {
		// The key is normalized so it matches the zero-padded strings in dates; a later call for
		// the same date replaces its background.
		dayBgColors.put(normalize(date), bgResId);
		refreshBgAndMarks();
	}

	/**
	 * 清除所有日期的背景
	 */
	public void removeAllBgColor() {
		dayBgColors.clear();
		refreshBgAndMarks();
	}

	/**
	 * 标记日期
	 * @param dates 日期 "yyyy-MM-dd"
	 * @param id 标记图片资源id, 0 为默认的圆点
	 */
	public void addMarks(List<String> dates, int id) {
		// A date given twice keeps the last id, and a date outside the shown month is kept and
		// appears once its month is shown.
		for (String date : dates) {
			marks.put(normalize(date), id);
		}
		refreshBgAndMarks();
	}

	/**
	 * 清除所有标记
	 */
	public void removeAllMarks() {
		marks.clear();
		refreshBgAndMarks();
	}

	public void setOnCalendarClickListener(OnCalendarClickListener onCalendarClickListener) {
		this.onCalendarClickListener = onCalendarClickListener;
	}

	public void setOnCalendarDateChangedListener(
			OnCalendarDateChangedListener onCalendarDateChangedListener) {
		this.onCalendarDateChangedListener = onCalendarDateChangedListener;
	}

	private void refreshBgAndMarks() {
		for (int r = 0; r < ROWS; r++) {
			for (int c = 0; c < COLS; c++) {
				DayCell cell = cells[r][c];
				Integer bg = dayBgColors.get(dates[r][c]);
				// A resource id of 0 counts as no background, the same as a missing entry.
				if (bg != null && bg != 0) {
					cell.setBackgroundResource(bg);
				} else {
					cell.setBackgroundColor(Color.TRANSPARENT);
				}
				cell.setMark(marks.get(dates[r][c]));
			}
		}
	}

	private static String format(Calendar cal) {
		return String.format(Locale.US, "%04d-%02d-%02d", cal.get(Calendar.YEAR),
				cal.get(Calendar.MONTH) + 1, cal.get(Calendar.DAY_OF_MONTH));
	}

	/** "2024-5-3" or "2024-05-03 10:00" becomes "2024-05-03"; other text stays as it is */
	private static String normalize(String date) {
		// Splits on dashes and spaces; too few parts or a non-number part throws, and the catch
		// then returns the text unchanged.
		String[] parts = date.trim().split("[- ]");
		try {
			return String.format(Locale.US, "%04d-%02d-%02d", Integer.parseInt(parts[0]),
					Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
		} catch (RuntimeException e) {
			return date;
		}
	}

	/** 日期格: the day number, with a dot or a mark picture below it when marked */
	private static class DayCell extends TextView {

		private final Paint markPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private boolean dot = false;

		DayCell(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			markPaint.setColor(COLOR_MARK);
		}

		void setMark(Integer id) {
			// null clears the mark, 0 turns on the dot drawn in onDraw, and any other id becomes
			// the bottom compound drawable.
			dot = id != null && id == 0;
			setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, id != null && id != 0 ? id : 0);
			invalidate();
		}

		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			if (dot) {
				float radius = 2.5f * getResources().getDisplayMetrics().density;
				// The dot is centred across the cell, with its centre three radii above the
				// bottom: at density 2 the radius is 5 px and the centre 15 px up.
				canvas.drawCircle(getWidth() / 2f, getHeight() - radius * 3, radius, markPaint);
			}
		}
	}
}
