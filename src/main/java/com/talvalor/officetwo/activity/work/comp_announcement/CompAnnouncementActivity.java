/*
 * Hosts the company announcement list as a ViewPager of fragments and is the entry point for
 * adding an announcement. Administrators (stored admin value "1") get two pages, fragment02 then
 * fragment01, with tab titles and an add button; everyone else gets only fragment02 and a plain
 * title. Any screen started with request 200 that returns RESULT_OK makes onActivityResult refresh
 * the fragments. The order in onCreate matters: initData fills mFragmentList, which initEvent
 * hands to the pager adapter.
 */
package com.talvalor.officetwo.activity.work.comp_announcement;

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
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.report.AddDayReportActivity;
import com.talvalor.officetwo.activity.work.report.AddMonthReportActivity;
import com.talvalor.officetwo.activity.work.report.AddWeekReportActivity;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;

/**
 * 公司公告列表页面
 *
 */
public class CompAnnouncementActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout ll_add, ll_goback;
	private TextView tv_titleSubmit, tv_titleReceived, tv_titleSubmit02,
			tv_titleReceived02;

	/**
	 * Page order for the adapter: index 0 is always fragment02, and index 1 exists only for
	 * administrators.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	public  ViewPager vp;

	/**
	 * initData creates both fragments whatever the role, so the refresh calls in onActivityResult
	 * never meet null fields.
	 */
	Fragment_compAnnounSubmit fragment01;
	Fragment_allCompAnnoun fragment02 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comp_announ);

		// Runs before initEvent, which takes the adapter contents and the offscreen limit from
		// mFragmentList. It can already touch views because setContentView has run.
		initData();
		initView();// 初始化控件
		initEvent();// 初始化事件
	}

	private void initView() {
		doTitle();

		tv_titleSubmit = (TextView) findViewById(R.id.titlebar_title01);
		tv_titleReceived = (TextView) findViewById(R.id.titlebar_title02);

		tv_titleSubmit02 = (TextView) findViewById(R.id.titlebar_title03);
		tv_titleReceived02 = (TextView) findViewById(R.id.titlebar_title04);

		vp = (ViewPager) findViewById(R.id.vp);
	}

	private void doTitle() {

		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);

		ll_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		// Only administrators get the add button made visible; for other users it keeps its layout
		// visibility, although initEvent still attaches its listener.
		if("1".equals(SharedPrefUtil.getAdmin())){
			ll_add.setVisibility(View.VISIBLE);	
		}
	}

	private void initData() {
		// Clearing first means a repeated call rebuilds the list instead of appending duplicate
		// pages.
		mFragmentList.clear();

		fragment01 = new Fragment_compAnnounSubmit();
		fragment02 = new Fragment_allCompAnnoun();
		if ("1".equals(SharedPrefUtil.getAdmin()) ) {
			mFragmentList.add(fragment02);
			mFragmentList.add(fragment01);
		} else {
			mFragmentList.add(fragment02);
			// With a single page the two-tab title bars are hidden and the plain title is shown
			// instead.
			findViewById(R.id.titlebar_title).setVisibility(View.VISIBLE);
			findViewById(R.id.titlebar_ll).setVisibility(View.GONE);
			findViewById(R.id.titlebar_ll02).setVisibility(View.GONE);
		}
	

	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
		ll_add.setOnClickListener(this);
		tv_titleSubmit02.setOnClickListener(this);
		tv_titleReceived02.setOnClickListener(this);

		PagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), mFragmentList);
		vp.setAdapter(adapter);
		// The limit equals the page count (1 or 2), so no page is destroyed while it is off
		// screen.
		vp.setOffscreenPageLimit(mFragmentList.size());// ViewPager最多可同时缓存n页
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new OnPageChangeListener() {

			// Position 0 shows the titlebar_title01 marker and position 1 shows titlebar_title02,
			// the same states that tapping titlebar_title03 and titlebar_title04 sets in onClick,
			// so swiping and tapping agree.
			public void onPageSelected(int position) {
				switch (position) {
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

			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * Popup under the given view listing day, week and month reports. Each entry reuses one
	 * Intent, points it at its report screen, starts that screen with request 200 so an OK result
	 * refreshes the list, and then dismisses the popup.
	 */
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_report_type, null);
		final Intent intent = new Intent();
		final PopupWindow popupWindow = new PopupWindow(contentView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		
		
		TextView tv_day = (TextView) contentView.findViewById(R.id.tv_day);
		TextView tv_week= (TextView) contentView.findViewById(R.id.tv_week);
		TextView tv_month = (TextView) contentView.findViewById(R.id.tv_month);
		
		tv_day.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(CompAnnouncementActivity.this, AddDayReportActivity.class);
				startActivityForResult(intent, 200);
				popupWindow.dismiss();
			}
		});

		tv_week.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(CompAnnouncementActivity.this, AddWeekReportActivity.class);
				startActivityForResult(intent, 200);
				popupWindow.dismiss();
			}
		});

		tv_month.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(CompAnnouncementActivity.this, AddMonthReportActivity.class);
				startActivityForResult(intent, 200);
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false passes every touch on to the popup's own views.
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		popupWindow.showAsDropDown(view, -110, 10);
	}
	
	/**
	 * Layout params of the first dialog entry, reused to set its width to
	 * MathUtil.getPhonePX(this).
	 */
	ViewGroup.LayoutParams para;

	/**
	 * Dialog that reuses the photo-selection layout with its entries relabelled as day, week and
	 * month reports. The cancel entry is hidden, so the dialog closes by choosing a report or
	 * tapping the transparent area.
	 */
	private void dialog(){
		final Intent intent=new Intent();
		View view=View.inflate(this, R.layout.dialog_select_photo, null);
		TextView Txt01=(TextView)view.findViewById(R.id.tv_big);
		TextView Txt02=(TextView)view.findViewById(R.id.tv_camera);
		TextView Txt03=(TextView)view.findViewById(R.id.tv_photo);
		TextView Txt04=(TextView)view.findViewById(R.id.tv_cancel);
		View v=view.findViewById(R.id.select_Gender_V);//透明

		Txt01.setText("日报");
		Txt02.setText("周报");
		Txt03.setText("月报");
		para = Txt01.getLayoutParams();
		para.width=MathUtil.getPhonePX(this);
		Txt01.setLayoutParams(para);
		Txt04.setVisibility(View.GONE);


		final Dialog dialog=new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		Txt01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(CompAnnouncementActivity.this, AddDayReportActivity.class);
				startActivityForResult(intent, 200);
				dialog.cancel();
			}
		});
		Txt02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(CompAnnouncementActivity.this, AddWeekReportActivity.class);
				startActivityForResult(intent, 200);
				dialog.cancel();
			}
		});
		Txt03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(CompAnnouncementActivity.this, AddMonthReportActivity.class);
				startActivityForResult(intent, 200);
				dialog.cancel();
			}
		});
		Txt04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				// fragment01 is refreshed on every OK result, and fragment02 only when two pages
				// exist. If fragment01.refresh throws, fragment02 is skipped, and the exception is
				// printed instead of ending the activity.
				try {
					fragment01.refresh();
					if(mFragmentList.size()==2){
						fragment02.refresh();
						}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.titlebar_left_ll:
			// Reports RESULT_OK to the opener, the same as onBackPressed.
			setResult(RESULT_OK);
			ActivityUtil.finish(this);
			break;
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
		// Opens AddCompAnnounActivity; its RESULT_OK after a successful submit comes back under
		// request 200 and triggers the refresh in onActivityResult.
		case R.id.titlebar_right_ll:
			Intent intent=new Intent();
			intent.setClass(this, AddCompAnnounActivity.class);
			startActivityForResult(intent, 200);
			break;
		
		}
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		ActivityUtil.finish(this);
	}
	
	
}
