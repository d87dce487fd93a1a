/*
 * Row that slides its own content left by scrolling itself. The delete area sits just past the
 * right edge, and a scrollX between 0 and its width brings it into view. onRequireTouchEvent
 * decides once per gesture whether the move is sideways, tracks the finger with scrollTo, and on
 * release starts a Scroller that computeScroll follows frame by frame. shrink jumps straight back
 * to closed without animation.
 */
package com.talvalor.officetwo.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.talvalor.officetwo.util.MathUtil;

/**
 * 侧滑删除的列表行: the row content (setContentView) with a red "删除" area to its right,
 * revealed by swiping the row to the left. The delete area is a ViewGroup whose id is the
 * app's "holder" id, so a row holder finds it with findViewById(R.id.holder).
 * SilderListView passes the touches to the row under the finger (onRequireTouchEvent).
 */
public class SliderView extends LinearLayout {

	private static final int HOLDER_WIDTH_DP = 80;

	private FrameLayout mViewContent;
	private LinearLayout mHolder;
	private Scroller mScroller;
	private int mHolderWidth;
	private int mTouchSlop;

	/**
	 * The down point is used to choose the direction; mLastX is the previous x, used for
	 * step-by-step scrolling.
	 */
	private int mDownX, mDownY, mLastX;
	private boolean mSliding = false;
	/**
	 * Once either flag is set, the direction is fixed for the rest of the gesture.
	 */
	private boolean mVertical = false;

	public SliderView(Context context) {
		super(context);
		setOrientation(HORIZONTAL);
		mScroller = new Scroller(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mHolderWidth = MathUtil.dip2px(context, HOLDER_WIDTH_DP);

		mViewContent = new FrameLayout(context);
		addView(mViewContent, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));

		mHolder = new LinearLayout(context);
		mHolder.setGravity(Gravity.CENTER);
		mHolder.setBackgroundColor(Color.rgb(0xF2, 0x3D, 0x3D));
		int holderId = context.getResources().getIdentifier("holder", "id",
				context.getPackageName());
		// Falls back to a generated id when the app defines no "holder" id.
		mHolder.setId(holderId != 0 ? holderId : View.generateViewId());
		// Clickable, so taps on the delete area stop there.
		mHolder.setClickable(true);
		TextView delete = new TextView(context);
		delete.setText("删除");
		delete.setTextColor(Color.WHITE);
		delete.setGravity(Gravity.CENTER);
		mHolder.addView(delete, new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addView(mHolder, new LayoutParams(mHolderWidth, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置行内容
	 */
	public void setContentView(View view) {
		// Old content is removed so that a reused row holds only one content view.
		mViewContent.removeAllViews();
		mViewContent.addView(view, new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
	}

	/**
	 * 收起删除区域
	 */
	public void shrink() {
		if (!mScroller.isFinished()) {
			mScroller.abortAnimation();
		}
		if (getScrollX() != 0) {
			scrollTo(0, 0);
		}
	}

	/**
	 * 处理列表转来的触摸事件.
	 * @return true while the row is being swiped sideways (the list then leaves the event alone)
	 */
	public boolean onRequireTouchEvent(MotionEvent event) {
		// The coordinates come from the list's event, but only differences are used, so the frame
		// does not matter.
		int x = (int) event.getX();
		int y = (int) event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			mDownX = mLastX = x;
			mDownY = y;
			mSliding = false;
			mVertical = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (!mSliding && !mVertical) {
				int dx = Math.abs(x - mDownX);
				int dy = Math.abs(y - mDownY);
				// A sideways move needs more than the touch slop and more than twice the vertical
				// move. With slop 24, dx 30 and dy 10 starts a slide, while dx 30 and dy 20
				// decides nothing yet.
				if (dx > mTouchSlop && dx > dy * 2) {
					mSliding = true;
				} else if (dy > mTouchSlop) {
					mVertical = true; // 列表在上下滚动
				}
			}
			if (mSliding) {
				// Moving left raises scrollX, which is clamped to 0..mHolderWidth.
				int scrollX = getScrollX() - (x - mLastX);
				scrollTo(Math.max(0, Math.min(mHolderWidth, scrollX)), 0);
			}
			mLastX = x;
			return mSliding;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Kept so that the UP ending a slide is still claimed and the list does not treat it
			// as a click.
			boolean wasSliding = mSliding;
			if (mSliding) {
				// 过半则展开, 否则收起
				int target = getScrollX() > mHolderWidth / 2 ? mHolderWidth : 0;
				mScroller.startScroll(getScrollX(), 0, target - getScrollX(), 0,
						Math.abs(target - getScrollX()) * 3);
				invalidate();
			}
			mSliding = false;
			return wasSliding;
		default:
			return mSliding;
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			// Keeps redrawing until the Scroller finishes.
			postInvalidate();
		}
	}
}
