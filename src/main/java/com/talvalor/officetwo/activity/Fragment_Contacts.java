/*
 * Hosts the contacts screen as a two-page ViewPager: page 0 is the colleague list and page 1 the
 * customer list. Title-bar tabs switch between the pages. The page listener and the tab clicks
 * apply the same visibility rules. Page 0 shows the colleague title and the invite button; page 1
 * shows the customer title and hides the invite button. Both child fragments are created in
 * initData and kept in fields, so refrech can ask the colleague page to reload.
 */
package com.talvalor.officetwo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.InviteColleaguesActivity;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.view.MySlidingMenuView;

import java.util.ArrayList;

public class Fragment_Contacts extends Fragment implements View.OnClickListener {

	/**
	 * List order sets the page index: 0 is colleagues and 1 is customers. The switch statements
	 * below depend on that order.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<>();
	private MySlidingMenuView menuView;
	private TextView tv_titleColleague, tv_titleCustomer, tv_titleColleague02, tv_titleCustomer02;
	public ViewPager vp;
	private LinearLayout ll_right;
	View view;
	Fragment_Colleague fragment01;
	Fragment_Customer fragment02;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_contacts, null);
		initData();
		initView(view);
		initEvent();
		return view;
	}

	private void initData() {
		// Cleared first, so recreating the view does not append a second pair of fragments.
		mFragmentList.clear();
		fragment01 = new Fragment_Colleague();
		fragment02 = new Fragment_Customer();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
	}

	private void initView(View view) {
		tv_titleColleague = (TextView) view.findViewById(R.id.titlebar_title01);
		tv_titleCustomer = (TextView) view.findViewById(R.id.titlebar_title02);
		tv_titleColleague02 = (TextView) view.findViewById(R.id.titlebar_title03);
		tv_titleCustomer02 = (TextView) view.findViewById(R.id.titlebar_title04);
		vp = (ViewPager) view.findViewById(R.id.vp);
		ll_right = (LinearLayout) view.findViewById(R.id.titlebar_right_ll);
	}

	private void initEvent() {
		ll_right.setOnClickListener(this);
		tv_titleColleague02.setOnClickListener(this);
		tv_titleCustomer02.setOnClickListener(this);
		PagerAdapter adapter = new MyFragmentPagerAdapter(getActivity().getSupportFragmentManager(), mFragmentList);
		vp.setAdapter(adapter);
		// The offscreen limit equals the page count (2), so both pages stay attached while the
		// user swipes between them.
		vp.setOffscreenPageLimit(mFragmentList.size());
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					ll_right.setVisibility(View.VISIBLE);
					tv_titleColleague.setVisibility(View.VISIBLE);
					tv_titleCustomer.setVisibility(View.GONE);
					break;
				case 1:
					ll_right.setVisibility(View.GONE);
					tv_titleColleague.setVisibility(View.GONE);
					tv_titleCustomer.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		view.findViewById(R.id.titlebar_left_Txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The cast requires the host activity to be MainActivity, otherwise it throws
				// ClassCastException.
				MainActivity activity = (MainActivity) getActivity();
				activity.showMenu();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The tab handlers set the same visibility as onPageSelected directly, so the title bar is
		// correct even when the chosen page is already current.
		case R.id.titlebar_title04:
			vp.setCurrentItem(1);
			ll_right.setVisibility(View.GONE);
			tv_titleColleague.setVisibility(View.GONE);
			tv_titleCustomer.setVisibility(View.VISIBLE);
			break;
		case R.id.titlebar_title03:
			vp.setCurrentItem(0);
			ll_right.setVisibility(View.VISIBLE);
			tv_titleColleague.setVisibility(View.VISIBLE);
			tv_titleCustomer.setVisibility(View.GONE);
			break;
		case R.id.titlebar_right_ll:
			ActivityUtil.startActivity(getActivity(), InviteColleaguesActivity.class);
			break;
		default:
			break;
		}
	}

	/**
	 * Reloads the colleague list. It needs onCreateView to have run first, because fragment01 is
	 * only assigned in initData.
	 */
	public void refrech() {
		fragment01.load();
	}
}
