/*
 * Serves fragments from a supplied list to a FragmentPagerAdapter, reporting zero pages when no
 * list was given. When built with a MyJazzyViewPager, each fragment produced by instantiateItem is
 * passed with its position to the pager's setObjectForPosition.
 */
package com.talvalor.officetwo.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.talvalor.officetwo.view.MyJazzyViewPager;

import java.util.ArrayList;

public class MyPagerAdapter extends FragmentPagerAdapter {

	private ArrayList<Fragment> mlist;
	private MyJazzyViewPager vp;

	public MyPagerAdapter(FragmentManager fm) {
		super(fm);
	}

	public MyPagerAdapter(FragmentManager fm,ArrayList<Fragment> mlist,MyJazzyViewPager vp) {
		super(fm);
		this.mlist = mlist;
		this.vp = vp;
	}
	
	public MyPagerAdapter(FragmentManager fm,ArrayList<Fragment> mlist) {
		super(fm);
		this.mlist = mlist;
	}

	@Override
	public Fragment getItem(int position) {

		// With a null list this returns null, but getCount is then 0, so no position is requested.
		return mlist != null ? mlist.get(position) : null;

	}

	@Override
	public int getCount() {
		
		return mlist != null ? mlist.size() : 0;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {

		// The base class either reuses the fragment already held by the FragmentManager for this
		// position or creates one through getItem.
		Object obj = super.instantiateItem(container, position);
		if(vp != null)
		{
			vp.setObjectForPosition((Fragment)obj, position);
		}

		return obj;
	}
}
