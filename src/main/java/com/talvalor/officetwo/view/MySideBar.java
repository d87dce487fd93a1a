/*
 * Vertical letter index. onDraw splits the height into 27 equal slots and centres one letter in
 * each, and onTouchEvent maps the finger's y to the same slots, so drawing and touch agree. choose
 * and showBkg are set while the finger is down and cleared on release.
 */
package com.talvalor.officetwo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 字母索引条: the letters A-Z and "#" from top to bottom; touching or sliding over a letter
 * tells the listener, which scrolls its list to that letter.
 */
public class MySideBar extends View {

	/** 字母被选中的回调 */
	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y",
			"Z", "#" };

	private OnTouchingLetterChangedListener listener;
	/**
	 * -1 means no letter is highlighted.
	 */
	private int choose = -1; // 当前选中的字母
	private boolean showBkg = false;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MySideBar(Context context) {
		super(context);
	}

	public MySideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MySideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showBkg) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		int width = getWidth();
		// E.g. a 540 px tall bar gives 20 px slots, so the text is 16 px unless 14 dp is smaller.
		float single = getHeight() / (float) LETTERS.length;
		paint.setTextSize(Math.min(single * 0.8f, 14 * getResources().getDisplayMetrics().density));
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.rgb(0x33, 0x99, 0xFF) : Color.DKGRAY);
			paint.setFakeBoldText(i == choose);
			float x = width / 2f - paint.measureText(LETTERS[i]) / 2;
			// The baseline sits 80% of the way down each slot.
			float y = single * i + single * 0.8f;
			canvas.drawText(LETTERS[i], x, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// y 270 on a 540 px bar gives index 13, "N". The cast truncates toward zero, so a y just
		// above the top still maps to 0.
		int index = (int) (event.getY() / getHeight() * LETTERS.length);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			showBkg = true;
			// The listener is told about a letter once, on entering it, and not on every move
			// inside it.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[index]);
				}
			}
			invalidate();
			break;
		default:
			showBkg = false;
			choose = -1;
			invalidate();
			break;
		}
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
