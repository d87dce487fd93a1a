/*
 * Shows the user's work reports in a ViewPager whose page set depends on whether
 * SharedPrefUtil.getIsLeader() returns "1": leaders get two pages (the Fragment_ReportReceived
 * page first, then the Fragment_ReportSubmit page), everyone else gets only the
 * Fragment_ReportSubmit page and a single plain title. onCreate fills the fragment list before
 * initView and initEvent, because the adapter built in initEvent reads that list. The add button
 * opens a day/week/month chooser, and the search button opens a search screen. Each of these
 * starts another activity with request code 200, and an OK result for that code makes
 * onActivityResult refresh the fragments.
 */
package com.talvalor.officetwo.activity.work.report;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;

public class ReportActivity extends BaseActivity implements OnClickListener{
	private LinearLayout ll_goback,ll_add;
	private TextView tv_titleSubmit,tv_titleReceived,tv_titleSubmit02,tv_titleReceived02;
	public   ViewPager vp;
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Kept as fields so onActivityResult can call refresh() on the same instances the pager shows.
	 */
	Fragment_ReportSubmit fragment01;
	Fragment_ReportReceived fragment02;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report);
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
		vp=(ViewPager)findViewById(R.id.vp);
	}
	private void doTitle() {
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
	}
   
	private void initData() {
		mFragmentList.clear();
		fragment01=new Fragment_ReportSubmit();
		fragment02=new Fragment_ReportReceived();
		// Comparing from the literal side means a null leader flag counts as not a leader rather
		// than throwing.
		if("1".equals(SharedPrefUtil.getIsLeader())){
			mFragmentList.add(fragment02);
			mFragmentList.add(fragment01);
		}else{
			mFragmentList.add(fragment01);
			// findViewById works here although initView has not run yet, because setContentView
			// already ran in onCreate.
			findViewById(R.id.titlebar_title).setVisibility(View.VISIBLE);
			findViewById(R.id.titlebar_ll).setVisibility(View.GONE);
			findViewById(R.id.titlebar_ll02).setVisibility(View.GONE);
		}
	}
	private void initEvent() {
		ll_goback.setOnClickListener(this);
		ll_add.setOnClickListener(this);
		findViewById(R.id.titlebar_right_ll_search).setOnClickListener(this);
		tv_titleSubmit02.setOnClickListener(this);
		tv_titleReceived02.setOnClickListener(this);
		PagerAdapter adapter=new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
		vp.setAdapter(adapter);
		// With the limit equal to the page count (1 or 2), every page's fragment stays alive off
		// screen, so both can be refreshed after a result.
		vp.setOffscreenPageLimit(mFragmentList.size());
		vp.setCurrentItem(0); // 初始化显示第一个页面
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Swiping keeps the title in step with the page: page 0 shows titlebar_title01 and
				// hides titlebar_title02, page 1 does the reverse, so exactly one is visible.
				switch (position) {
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
	
	@SuppressLint("NewApi")
	private void showPopupWindow(View view){
		View contentView=LayoutInflater.from(this).inflate(R.layout.pop_report_type, null);
		final Intent intent=new Intent();
		final PopupWindow popupWindow = new PopupWindow(contentView,LayoutParams.WRAP_CONTENT ,LayoutParams.WRAP_CONTENT, true);
		TextView tv_day=(TextView)contentView.findViewById(R.id.tv_day);
		TextView tv_week=(TextView)contentView.findViewById(R.id.tv_week);
		TextView tv_month=(TextView)contentView.findViewById(R.id.tv_month);
		tv_day.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent.setClass(ReportActivity.this,AddDayReportActivity.class);
				startActivityForResult(intent,200);
				popupWindow.dismiss();
			}
		});
		tv_week.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent.setClass(ReportActivity.this,AddWeekReportActivity.class);
				startActivityForResult(intent,200);
				popupWindow.dismiss();
			}
		});
		tv_month.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent.setClass(ReportActivity.this,AddMonthReportActivity.class);
				startActivityForResult(intent,200);
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});


		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		popupWindow.showAsDropDown(view, -110, 10);
	}
	ViewGroup.LayoutParams para;
	/*添加点击弹出框*/
	private void dialog(){
		// One Intent is shared by all three options; each click overwrites its target class before
		// starting, so only the last choice matters.
		final Intent intent=new Intent();
		//得到自定义的dialog界面布局
		View view = View.inflate(ReportActivity.this, R.layout.dialog_select_photo, null);
		//初始化布局控件
		TextView Txt01=(TextView) view.findViewById(R.id.tv_big);
		TextView Txt02=(TextView) view.findViewById(R.id.tv_camera);
		TextView Txt03=(TextView) view.findViewById(R.id.tv_photo);
		TextView Txt04=(TextView) view.findViewById(R.id.tv_cancel);
		View v=view.findViewById(R.id.select_Gender_V);
		Txt01.setText("日报");
		Txt02.setText("周报");
		Txt03.setText("月报");
		// Widens the first option to the value from MathUtil.getPhonePX; para is a shared field
		// reused only here.
		para = Txt01.getLayoutParams();
		para.width = MathUtil.getPhonePX(this);
		Txt01.setLayoutParams(para);
		// With the cancel option hidden, the dialog closes when an option is chosen or when the
		// select_Gender_V view is tapped.
		Txt04.setVisibility(View.GONE);
		//得到加载view的布局，参数1：上下文，参数2：自定义的样式
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		//为dialog设置布局
		dialog.setContentView(view);
		//显示dialog
		dialog.show();
		//为布局的控件分别设置监听事件
		Txt01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent.setClass(ReportActivity.this,AddDayReportActivity.class);
				startActivityForResult(intent,200);
				dialog.cancel();
			}
		});
		Txt02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent.setClass(ReportActivity.this,AddWeekReportActivity.class);
				startActivityForResult(intent,200);
				dialog.cancel();
			}
		});
		Txt03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				intent.setClass(ReportActivity.this,AddMonthReportActivity.class);
				startActivityForResult(intent,200);
				dialog.cancel();
			}
		});
		Txt04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		// Tapping the select_Gender_V view in the dialog layout also closes the dialog without
		// starting anything.
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result triggers a refresh; a cancelled creation or search leaves the pages as
		// they are.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				try {
					// fragment01 is in the list in both layouts, but fragment02 is shown only when
					// the list has two pages. Any exception from refresh is printed and swallowed,
					// so a failed refresh never closes the screen.
					fragment01.refresh();//对fragment里的控件做了设置，在此处需要在fragment中定义一个refresh（）的方法来刷新页面
					if(mFragmentList.size()==2){
						fragment02.refresh();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			// The result is set before finishing so the caller receives RESULT_OK; onBackPressed
			// does the same, so both ways out report OK.
			setResult(RESULT_OK);
			ActivityUtil.finish(this);
			break;
		// The tab clicks move the pager and also set the title directly, so the title is right
		// even if the page-change callback does not fire, for example when that page is already
		// selected.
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
		case R.id.titlebar_right_ll_search:
			Intent intent=new Intent();
			intent.setClass(this,SearchUserReportActivity.class);
			// Search shares request code 200 with report creation, so an OK result from search
			// refreshes the pages as well.
			startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_right_ll:
			dialog();
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		ActivityUtil.finish(this);
	}
}
