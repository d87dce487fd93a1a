/*
 * Hosts two swipeable pages of clue-claim approvals, waiting and dismissed, in a ViewPager with
 * title labels that follow the current page. onCreate must build the fragment list, then look up
 * the views, then wire the events, because the adapter needs both the list and the pager. The
 * waiting page is held in a field so that leaving it, by swipe, tab tap or the left text, always
 * calls its cancelEdit and brings back the normal back button.
 */
package com.talvalor.officetwo.activity.work.receiver_approval;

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

import java.util.ArrayList;

/**
 * 线索领取审批
 */
public class ReceiverClueApprovalActivity extends BaseActivity{
	private TextView tv_wait;			//标题一
	private TextView tv_dismiss;		//标题二
	private TextView tv_wait02;
	private TextView tv_dismiss02;
	private LinearLayout ll_goback;	//返回
	public ViewPager vp;

	/**
	 * Kept apart from the list so that page switches and the left text can end its edit mode.
	 */
	Fragment_WaitApprovalReceiverClue fragment01;

	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();	//添加切换界面
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiver_approve);
		initData();
		initView();
		initEvent();
	}

	private void initView() {
		doTitle();
		vp = (ViewPager) findViewById(R.id.vp);
	}

	private void doTitle() {
		tv_wait = (TextView) findViewById(R.id.titlebar_title01);
		tv_dismiss = (TextView) findViewById(R.id.titlebar_title02);
		tv_wait02 = (TextView) findViewById(R.id.titlebar_title03);
		tv_dismiss02 = (TextView) findViewById(R.id.titlebar_title04);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
	}
	
	/**
	 * Clearing first keeps the list at exactly two pages, with waiting at index 0 and dismissed at
	 * index 1. The position switch in initEvent relies on that order.
	 */
	private void initData() {
		mFragmentList.clear();
		fragment01 = new Fragment_WaitApprovalReceiverClue();
		Fragment_DismissReceiverClue fragment02 = new Fragment_DismissReceiverClue();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
	}
	
	private void initEvent() {
		PagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
		vp.setAdapter(adapter);
		// A limit equal to the page count, 2 here, keeps both fragments alive while switching. The
		// waiting page's state therefore survives until cancelEdit is called.
		vp.setOffscreenPageLimit(mFragmentList.size());
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			// Shows only the title for the selected page. Moving to page 1 also ends editing on
			// page 0 and swaps the left title bar from the edit text back to the back button.
			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0 :
					tv_wait.setVisibility(View.VISIBLE);
					tv_dismiss.setVisibility(View.GONE);
					break;

				case 1 :
					tv_dismiss.setVisibility(View.VISIBLE);
					tv_wait.setVisibility(View.GONE);
					fragment01.cancelEdit();
					findViewById(R.id.titlebar_left_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.titlebar_left_Txt).setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// Tab taps set the page and the titles directly. When the page really changes,
		// onPageSelected also fires and repeats the same toggles.
		findViewById(R.id.titlebar_title03).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				vp.setCurrentItem(0);
				tv_wait.setVisibility(View.VISIBLE);
				tv_dismiss.setVisibility(View.GONE);
			}
		});
		
		findViewById(R.id.titlebar_title04).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				vp.setCurrentItem(1);
				tv_dismiss.setVisibility(View.VISIBLE);
				tv_wait.setVisibility(View.GONE);
				findViewById(R.id.titlebar_left_ll).setVisibility(View.VISIBLE);
				findViewById(R.id.titlebar_left_Txt).setVisibility(View.GONE);
				fragment01.cancelEdit();
			}
		});
		
		// The left text is the cancel control for the waiting page's edit mode. Tapping it ends
		// editing and restores the back button.
		findViewById(R.id.titlebar_left_Txt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				findViewById(R.id.titlebar_left_ll).setVisibility(View.VISIBLE);
				findViewById(R.id.titlebar_left_Txt).setVisibility(View.GONE);
				fragment01.cancelEdit();
			}
		});
	}

	/**
	 * Only the back area is handled here, and it closes the activity.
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
