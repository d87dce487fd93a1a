/*
 * Builds every page and its dot once at construction from the given list, so later changes to the
 * list are not reflected. The prebuilt page views are handed to the ViewPager. Each page change
 * goes from the pager's listener to selectDot, which repaints all dots so only the current one is
 * dark. The list is only passed on to each page's ViewPager_GV_ItemAdapter, along with the page
 * index and the page size.
 */
package com.talvalor.officetwo.util;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.talvalor.officetwo.adapter.ViewPager_GV_ItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页礼物表格: a ViewPager of GridViews (PAGE_ITEM_COUNT gifts a page, COLUMNS across, each
 * page shown by ViewPager_GV_ItemAdapter) with a row of page dots below. Built in code.
 */
public class GridViewGallery extends LinearLayout {

	private static final int COLUMNS = 4;
	private static final int PAGE_ITEM_COUNT = 8;

	private Context context;
	private List<?> list;
	private ViewPager viewPager;
	private LinearLayout ll_dot;
	private List<View> pages = new ArrayList<View>();
	private List<View> dots = new ArrayList<View>();

	public GridViewGallery(Context context, List<?> list) {
		super(context);
		this.context = context;
		this.list = list;
		setOrientation(VERTICAL);
		initView();
	}

	private void initView() {
		viewPager = new ViewPager(context);
		// A height of 0 with weight 1 gives the pager all the height left over after the dot row.
		addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		ll_dot = new LinearLayout(context);
		ll_dot.setGravity(Gravity.CENTER);
		int pad = MathUtil.dip2px(context, 8);
		ll_dot.setPadding(0, pad, 0, pad);
		addView(ll_dot, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Ceiling division: 17 items give (17 + 7) / 8 = 3 pages, 16 give 2, and an empty list
		// gives none and so no dots.
		int pageCount = (list.size() + PAGE_ITEM_COUNT - 1) / PAGE_ITEM_COUNT;
		int dotSize = MathUtil.dip2px(context, 6);
		for (int i = 0; i < pageCount; i++) {
			GridView gv = new GridView(context);
			gv.setNumColumns(COLUMNS);
			gv.setGravity(Gravity.CENTER);
			gv.setAdapter(new ViewPager_GV_ItemAdapter(context, list, i, PAGE_ITEM_COUNT));
			pages.add(gv);

			View dot = new View(context);
			LayoutParams lp = new LayoutParams(dotSize, dotSize);
			// Each dot gets half its size as a margin on both sides, so neighbouring dots sit one
			// dot-width apart.
			lp.leftMargin = lp.rightMargin = dotSize / 2;
			ll_dot.addView(dot, lp);
			dots.add(dot);
		}
		// 只有一页时不显示圆点
		ll_dot.setVisibility(pageCount > 1 ? View.VISIBLE : View.GONE);

		viewPager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Pages are created once and reused: each is added to the container here and
				// removed in destroyItem, and isViewFromObject compares by identity because the
				// view itself is the key.
				View page = pages.get(position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// The first dot is coloured before any page change; with no pages the loop does nothing.
		selectDot(0);
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			GradientDrawable d = new GradientDrawable();
			d.setShape(GradientDrawable.OVAL);
			d.setColor(i == position ? Color.DKGRAY : Color.LTGRAY);
			dots.get(i).setBackgroundDrawable(d);
		}
	}
}
