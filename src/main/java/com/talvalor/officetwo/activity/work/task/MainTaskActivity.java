/*
 * Hosts the task centre pager. initData builds the fragment list from the leader flag, initView
 * finds the tab titles and the pager, and initEvent attaches listeners and the adapter. Leaders
 * get a received page, a sent page and the add button; others get only the received page and a
 * plain title. Swiping or tapping titlebar_title03/04 switches which of titlebar_title01/02 is
 * visible, and both back paths set RESULT_OK before finishing.
 */
package com.talvalor.officetwo.activity.work.task;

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

//任务中心
//如果有权限也显示“我发出的”
public class MainTaskActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_goback, ll_add;
	private TextView tv_titleSubmit, tv_titleReceived, tv_titleSubmit02,
			tv_titleReceived02;
	public ViewPager mViewPager;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_main);
		// initData must run before initEvent, because the adapter and the off-screen limit both
		// read mFragmentList.
		initData();
		initView();
		initEvent();
	}

	private void initView() {
		doTitle();

		tv_titleSubmit = (TextView) findViewById(R.id.titlebar_title01);
		tv_titleReceived = (TextView) findViewById(R.id.titlebar_title02);
		tv_titleSubmit02 = (TextView) findViewById(R.id.titlebar_title03);
		tv_titleReceived02 = (TextView) findViewById(R.id.titlebar_title04);
		mViewPager = (ViewPager) findViewById(R.id.vp);

	}

	private void doTitle() {
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		
		ll_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		
		// Comparing from the literal "1" is null-safe, so a missing flag simply leaves the add
		// button hidden.
		if("1".equals(SharedPrefUtil.getIsLeader()))
		{
			ll_add.setVisibility(View.VISIBLE);
		}   
		
	}

	private void initData() {
		// Clearing first keeps the list from growing if initData runs again.
		mFragmentList.clear();

		MyRecivedFragment fragment01 = new MyRecivedFragment();
		MySendFragment fragment02 = new MySendFragment();
		
		if("1".equals(SharedPrefUtil.getIsLeader()))
		{
			mFragmentList.add(fragment01);
			mFragmentList.add(fragment02);
		
		}   else
        {
        	mFragmentList.add(fragment01);
        	//显示标题
        	findViewById(R.id.titlebar_title).setVisibility(View.VISIBLE);
        	// Non-leaders have one page, so both tab rows are hidden and the plain title is shown
        	// instead.
        	findViewById(R.id.titlebar_ll).setVisibility(View.GONE);
        	findViewById(R.id.titlebar_ll02).setVisibility(View.GONE);
        }   
		
		
	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
		ll_add.setOnClickListener(this);

		tv_titleSubmit02.setOnClickListener(this);
		tv_titleReceived02.setOnClickListener(this);

		tv_titleSubmit.setOnClickListener(this);
		tv_titleReceived.setOnClickListener(this);

		PagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(adapter);
		// Keeps every page alive: the limit is 2 for leaders and 1 for others.
		mViewPager.setOffscreenPageLimit(mFragmentList.size());
		mViewPager.setCurrentItem(0);

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Pages 0 and 1 mirror the title changes in onClick for titlebar_title03 and
				// titlebar_title04.
				switch (arg0) {
				case 0:
					tv_titleSubmit.setVisibility(View.VISIBLE);
					tv_titleReceived.setVisibility(View.GONE);
					break;
				case 1:
					tv_titleReceived.setVisibility(View.VISIBLE);
					tv_titleSubmit.setVisibility(View.GONE);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			// RESULT_OK is returned with no data intent.
			setResult(RESULT_OK);
			ActivityUtil.finish(MainTaskActivity.this);
			break;
		case R.id.titlebar_title04:
			mViewPager.setCurrentItem(1);
			tv_titleReceived.setVisibility(View.VISIBLE);
			tv_titleSubmit.setVisibility(View.GONE);
			break;
		case R.id.titlebar_title03:
			mViewPager.setCurrentItem(0);
			tv_titleSubmit.setVisibility(View.VISIBLE);
			tv_titleReceived.setVisibility(View.GONE);
			break;
		case R.id.titlebar_right_ll:
			// This area is made visible only for leaders in doTitle.
			ActivityUtil.startActivity(this, SendTaskActivity.class);
			break;

		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		ActivityUtil.finish(MainTaskActivity.this);
	}
}
