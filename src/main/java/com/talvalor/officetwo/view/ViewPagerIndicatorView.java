/*
 * Draws a row of dots centred in the view, one per page of the first ViewPager found under the
 * activity's decor view. The page count is looked up on every draw, so it follows the adapter.
 * setJ only stores the index, and the dots change at the next draw.
 */
package com.talvalor.officetwo.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 引导页圆点指示器: one dot for each page of the activity's ViewPager, the dot of page j
 * (setJ) filled dark. setActivity gives the view the activity whose pager it follows.
 */
public class ViewPagerIndicatorView extends View {

	private Activity activity;
	private int j = 0; // 当前页
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ViewPagerIndicatorView(Context context) {
		super(context);
	}

	public ViewPagerIndicatorView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 设置当前页
	 */
	public void setJ(int j) {
		this.j = j;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getPageCount();
		if (count == 0) {
			return;
		}
		float density = getResources().getDisplayMetrics().density;
		float radius = 4 * density;
		float gap = 12 * density;
		// E.g. three pages at density 2: radius 8, gap 24, and a total of 3*16 + 2*24 = 96 px,
		// centred on the width.
		float total = count * radius * 2 + (count - 1) * gap;
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		for (int i = 0; i < count; i++) {
			// If j is out of range, no dot is dark.
			paint.setColor(i == j ? Color.DKGRAY : Color.LTGRAY);
			canvas.drawCircle(x, y, radius, paint);
			x += radius * 2 + gap;
		}
	}

	/**
	 * No activity, no pager or no adapter all give 0, and onDraw then draws nothing.
	 */
	private int getPageCount() {
		if (activity == null) {
			return 0;
		}
		ViewPager pager = findPager(activity.getWindow().getDecorView());
		return pager != null && pager.getAdapter() != null ? pager.getAdapter().getCount() : 0;
	}

	/**
	 * Searches depth first in child order; the first ViewPager found is the one used.
	 */
	private static ViewPager findPager(View view) {
		if (view instanceof ViewPager) {
			return (ViewPager) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				ViewPager pager = findPager(group.getChildAt(i));
				if (pager != null) {
					return pager;
				}
			}
		}
		return null;
	}
}
