/*
 * List that hands each touch first to the SliderView row under the finger, which is chosen on
 * DOWN. If that row claims the event, the list gets one cancel and then nothing more for the rest
 * of the gesture; otherwise the event goes on as usual.
 */
package com.talvalor.officetwo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * 侧滑删除列表: a ListView whose SliderView rows can be swiped left to show their delete
 * area. Touching another row closes the open one; while a row is swiped sideways the list
 * does not scroll or click.
 */
public class SilderListView extends ListView {

	private SliderView mFocusedItemView;
	/**
	 * Reset on every DOWN, so each gesture sends at most one cancel.
	 */
	private boolean mCancelSent;

	public SilderListView(Context context) {
		super(context);
	}

	public SilderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SilderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mCancelSent = false;
			SliderView touched = null;
			int position = pointToPosition((int) ev.getX(), (int) ev.getY());
			if (position != INVALID_POSITION) {
				// getChildAt counts only the attached rows, hence the offset from the first
				// visible position.
				View child = getChildAt(position - getFirstVisiblePosition());
				if (child instanceof SliderView) {
					touched = (SliderView) child;
				}
			}
			if (mFocusedItemView != null && mFocusedItemView != touched) {
				mFocusedItemView.shrink();
			}
			mFocusedItemView = touched;
		}
		if (mFocusedItemView != null && mFocusedItemView.onRequireTouchEvent(ev)) {
			// 行在侧滑: the list and the row's children get a cancel once, then nothing
			if (!mCancelSent) {
				mCancelSent = true;
				// The cancel stops the scroll, press and long-press handling that earlier events
				// started in the list. The copy is recycled because obtain took it from the pool.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}
}
