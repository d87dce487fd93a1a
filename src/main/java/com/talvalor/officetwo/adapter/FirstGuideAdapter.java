/*
 * Feeds a caller-supplied fragment list to a pager, one page per entry in list order; the list is
 * held by reference, not copied.
 */
package com.talvalor.officetwo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 引导页适配器: one page for each guide fragment.
 */
public class FirstGuideAdapter extends FragmentPagerAdapter {

	private List<Fragment> data;

	public FirstGuideAdapter(FragmentManager fm, List<Fragment> data) {
		super(fm);
		this.data = data;
	}

	@Override
	public Fragment getItem(int position) {
		// A position outside 0..size-1 makes List.get throw IndexOutOfBoundsException.
		return data.get(position);
	}

	@Override
	public int getCount() {
		return data.size();
	}
}
