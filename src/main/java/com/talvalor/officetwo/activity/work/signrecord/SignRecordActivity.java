/*
 * Hosts punch-record lists in a ViewPager under a two-tab title bar: a Fragment_MySignList page
 * always, and a Fragment_DeptSignList page only when SharedPrefUtil.getIsLeader() is "1". initData
 * must run after setContentView, because for non-leaders it also hides the tab bars. initView must
 * run before initEvent, which needs vp to attach the adapter. Tab clicks and swipes both keep
 * tv_me and tv_dept in step with the current page.
 */
package com.talvalor.officetwo.activity.work.signrecord;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;

public class SignRecordActivity extends BaseActivity {
	/** 标题栏**/
	private TextView tv_title;
	private LinearLayout ll_goback;
	/** 标题A**/
	private TextView tv_me;
	/** 标题B**/
	private TextView tv_dept;

	/**
	 * Tab labels for the two pages; clicking them selects page 0 or 1.
	 */
	private TextView tv_me02;
    private TextView tv_dept02;

	public ViewPager vp;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_record);
        initData();
        initView();       
        initEvent();
	}

	@SuppressWarnings("deprecation")
	private void initView() {
		doTitle();
		vp = (ViewPager) findViewById(R.id.vp);

		// Only one of tv_me and tv_dept is visible at a time, marking the selected page.
		findViewById(R.id.titlebar_title03).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp.setCurrentItem(0);
				tv_me.setVisibility(View.VISIBLE);
				tv_dept.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.titlebar_title04).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp.setCurrentItem(1);
				tv_dept.setVisibility(View.VISIBLE);
				tv_me.setVisibility(View.GONE);
			}
		});
	}

	private void doTitle() {
		tv_me = (TextView) findViewById(R.id.titlebar_title01);
		tv_dept = (TextView) findViewById(R.id.titlebar_title02);
		tv_me02 = (TextView) findViewById(R.id.titlebar_title03);
		tv_dept02 = (TextView) findViewById(R.id.titlebar_title04);


		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);

	}

	/** initData添加要显示ViewPager界面的集合 **/
	private void initData() {
		mFragmentList.clear();
		//关于自己
		Fragment_MySignList fragment01 = new Fragment_MySignList();
		//关于下属
		Fragment_DeptSignList fragment02 = new Fragment_DeptSignList();

		// Only the exact string "1" counts. Otherwise one page is kept and the single title
		// replaces both tab bars, so no click can reach page 1.
		if ("1".equals(SharedPrefUtil.getIsLeader())){
			mFragmentList.add(fragment01);
			mFragmentList.add(fragment02);
		} else {
			mFragmentList.add(fragment01);
			findViewById(R.id.titlebar_title).setVisibility(View.VISIBLE);
			findViewById(R.id.titlebar_ll).setVisibility(View.GONE);
			findViewById(R.id.titlebar_ll02).setVisibility(View.GONE);
		}
	}

	private void initEvent() {
		PagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
		vp.setAdapter(adapter);
		// Keeps every page alive, one or two of them, so switching pages does not recreate the
		// fragments.
		vp.setOffscreenPageLimit(mFragmentList.size());// 设置ViewPager的预加载界面数量
		vp.setCurrentItem(0);// 设置当期那项
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			// Mirrors the tab-click handlers for swipes; position 1 only occurs when two fragments
			// exist.
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					tv_me.setVisibility(View.VISIBLE);
					tv_dept.setVisibility(View.GONE);
					break;
				case 1:
					tv_dept.setVisibility(View.VISIBLE);
					tv_me.setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}
	
	/**
	 * The back button finishes through ActivityUtil; other views are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}
}
