/*
 * Gives every ViewPager page callback an empty body, so a listener can extend this class and write
 * only the method it reacts to, for example onPageSelected.
 */
package com.talvalor.officetwo.listener;

import android.support.v4.view.ViewPager;

/**
 * ViewPager page listener that does nothing by default; override only the callbacks needed.
 */
public class SimpleOnPageChangeListener implements ViewPager.OnPageChangeListener {

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
