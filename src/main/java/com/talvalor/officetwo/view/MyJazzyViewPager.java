/*
 * ViewPager with a map from page position to page object, filled through setObjectForPosition.
 */
package com.talvalor.officetwo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import java.util.HashMap;
import java.util.Map;

/**
 * ViewPager that keeps the page object (fragment) shown at each position, as told by its
 * adapter (MyPagerAdapter.instantiateItem).
 */
public class MyJazzyViewPager extends ViewPager {

	/**
	 * One entry per position; a later call for the same position replaces the earlier object.
	 */
	private final Map<Integer, Object> mObjs = new HashMap<Integer, Object>();

	public MyJazzyViewPager(Context context) {
		super(context);
	}

	public MyJazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 记录某位置的页面对象
	 */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}
}
