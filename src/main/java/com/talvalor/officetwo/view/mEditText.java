/*
 * Holder class whose only content is the ruled report box TextViewContent.
 */
package com.talvalor.officetwo.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;

/**
 * 自定义输入框. Holds TextViewContent, the lined multi-line box of the day/week/month report
 * pages; in a layout it is named com.talvalor.officetwo.view.mEditText$TextViewContent
 * (through &lt;view class="..."&gt;, as '$' is not allowed in an element name).
 */
public class mEditText {

	/**
	 * Private, so the holder itself is never created.
	 */
	private mEditText() {
	}

	/**
	 * 报告内容输入框: multi-line, text from the top, with a ruled line under every text line
	 * like a note pad.
	 */
	public static class TextViewContent extends EditText {

		private final Paint linePaint = new Paint();

		public TextViewContent(Context context) {
			super(context);
			init();
		}

		public TextViewContent(Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public TextViewContent(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}

		private void init() {
			setGravity(Gravity.TOP | Gravity.START);
			setSingleLine(false);
			linePaint.setColor(Color.LTGRAY);
			linePaint.setStrokeWidth(1);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			int lineHeight = getLineHeight();
			// Guards the loop: with a line height of 0, y would never grow.
			if (lineHeight > 0) {
				// At least the view height, so an empty box is ruled to the bottom, and taller
				// text extends the lines. With padding 10, line height 40 and height 200, lines
				// fall at 50, 90, 130 and 170.
				int height = Math.max(getHeight(), getLineCount() * lineHeight + getPaddingTop()
						+ getPaddingBottom());
				int left = getPaddingLeft();
				int right = getWidth() - getPaddingRight();
				for (int y = getPaddingTop() + lineHeight; y <= height - getPaddingBottom(); y += lineHeight) {
					canvas.drawLine(left, y, right, y, linePaint);
				}
			}
			// The lines are drawn first so the text lies on top of them.
			super.onDraw(canvas);
		}
	}
}
