/*
 * Shows coin-reward history in a ViewPager with two pages: the sent list (FragmentMySendCoin) at
 * index 0 and the received list (FragmentMyReceiveCoin) at index 1. initData must run before
 * initEvent, because the adapter and the offscreen limit are built from mFragmentList. A "type"
 * extra of "1" opens on the received page, and any other value opens on the sent page. Swipes and
 * taps on titlebar_title03/04 both switch which of tv_titleSubmit and tv_titleReceived is visible,
 * so only the current page's heading shows.
 */
package com.talvalor.officetwo.activity.setting.colleagues;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

import java.util.ArrayList;

public class ExceptionalReportActivity extends BaseActivity implements
		View.OnClickListener {
	
	private TextView  tv_titleSubmit,// 我发出的
	tv_titleReceived,// 我收到的
	tv_titleSubmit02,
	tv_titleReceived02;
	private ImageView img_left_back, img_right_add;
	public ViewPager vp;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	String type = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exception_ji);
		type = getIntent().getStringExtra("type");
		initData();
		initView();
		initEvent();
	}

	private void initView() {
		doTitle();
		// 我发出的
		tv_titleSubmit = (TextView) findViewById(R.id.titlebar_title01);
		tv_titleReceived = (TextView) findViewById(R.id.titlebar_title02);
		tv_titleSubmit02 = (TextView) findViewById(R.id.titlebar_title03);
		tv_titleReceived02 = (TextView) findViewById(R.id.titlebar_title04);
		vp = (ViewPager)findViewById(R.id.vp);
		tv_titleSubmit.setOnClickListener(this);
		tv_titleReceived.setOnClickListener(this);
		tv_titleSubmit02.setOnClickListener(this);
		tv_titleReceived02.setOnClickListener(this);
	}

	private void doTitle() {
		img_left_back = (ImageView) findViewById(R.id.titlebar_left_Img);
		img_left_back.setVisibility(View.VISIBLE);
		img_left_back.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Clearing first keeps the list at exactly two entries, matching the indexes 0 and 1 used
		// below.
		mFragmentList.clear();
		FragmentMySendCoin fragment01 = new FragmentMySendCoin();
		FragmentMyReceiveCoin fragment02 = new FragmentMyReceiveCoin();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
	}

	
	private void initEvent() {
		PagerAdapter mAdapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), mFragmentList);
		vp.setAdapter(mAdapter);
		// A limit equal to the page count keeps both fragments alive, so switching pages does not
		// rebuild them.
		vp.setOffscreenPageLimit(mFragmentList.size());
		if ("1".equals(type)) {
			// The listener is not registered yet at this point, so the heading visibility is set
			// here by hand.
			vp.setCurrentItem(1);
			tv_titleReceived.setVisibility(View.VISIBLE);
			tv_titleSubmit.setVisibility(View.GONE);
		} else {
			vp.setCurrentItem(0);
		}
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					tv_titleSubmit.setVisibility(View.VISIBLE);
					tv_titleReceived.setVisibility(View.GONE);
					break;
				case 1:
					tv_titleReceived.setVisibility(View.VISIBLE);
					tv_titleSubmit.setVisibility(View.GONE);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_Img:
			ActivityUtil.finish(this);
			break;
		// titlebar_title04 goes to the received page (index 1), and titlebar_title03 goes to the
		// sent page (index 0).
		case R.id.titlebar_title04:
			vp.setCurrentItem(1);
			tv_titleReceived.setVisibility(View.VISIBLE);
			tv_titleSubmit.setVisibility(View.GONE);
			break;
		case R.id.titlebar_title03:
			vp.setCurrentItem(0);
			tv_titleSubmit.setVisibility(View.VISIBLE);
			tv_titleReceived.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	
}
