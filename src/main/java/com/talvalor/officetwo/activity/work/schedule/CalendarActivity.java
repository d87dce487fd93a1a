/*
 * Shows a month calendar in a swipeable pager, with one CalendarCard fragment per month and year
 * and month labels that follow the page. The pager has 500 pages and opens on page mAmongPager
 * (250), which stands for the current month. Every other page is that month shifted by position
 * minus 250, so about 250 months can be reached in each direction. initDate must run before
 * initView, because the pager height is computed from the cell width it stores in screenWidth.
 */
package com.talvalor.officetwo.activity.work.schedule;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.CalendarCard;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.MathUtil;

import java.util.Calendar;

public class CalendarActivity extends BaseActivity {
	
	private int nowYear;
	private int nowMonth;
	
	private ViewPager vp;
	/**
	 * One seventh of the display width in pixels, the width of one day column; it is static, so it
	 * is shared across instances.
	 */
	public static int screenWidth;
	public static int mAmongPager = 250;
	private MyPagerAdapter adapter;

	/**
	 * Page the arrows move from; onPageSelected keeps it in step with swipes.
	 */
	int nowPager = mAmongPager;
	public int currentPager = mAmongPager;
	
	private TextView monthTV, yearTV;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar);
		initDate();
		initView();
		initEvent();
	}

	//初始化界面控件
	private void initView() {
		doTitle();
		monthTV = (TextView)findViewById(R.id.tv_month);
		yearTV = (TextView)findViewById(R.id.tv_year);
		
		Calendar calendar = Calendar.getInstance();
		monthTV.setText((calendar.get(Calendar.MONTH)+1)+"月");
		yearTV.setText(calendar.get(Calendar.YEAR)+"年");

		vp = (ViewPager)findViewById(R.id.vp);
		LinearLayout.LayoutParams para;
		para = (LinearLayout.LayoutParams) vp.getLayoutParams();
		// Six week rows, each one cell width plus CalendarCard.HEIGHT_ADD_PX tall, plus 7dp
		// converted to pixels.
		para.height = (screenWidth + CalendarCard.HEIGHT_ADD_PX) * 6 + MathUtil.dip2px(this, 7.0F);
		vp.setLayoutParams(para);
		
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		vp.setAdapter(adapter);
		vp.setCurrentItem(mAmongPager);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				nowPager = position;
				currentPager = position;
				yearTV.setText(getDateYear(position) + "年");
				monthTV.setText(getDateMonth(position) + "月");
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}
	
	//设置Title
	private void doTitle(){
		TextView titlebar_title = (TextView) this.findViewById(R.id.titlebar_title);
		titlebar_title.setText("日历");
		ImageView titlebar_left_Img = (ImageView) this.findViewById(R.id.titlebar_left_Img);
		titlebar_left_Img.setVisibility(View.VISIBLE);
	}

	//初始化当前年月和日历格子宽度
	private void initDate() {
		nowYear = Calendar.getInstance().get(Calendar.YEAR);
		nowMonth = Calendar.getInstance().get(Calendar.MONTH) + 1;
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels/7;
	}
	
	//初始化监听事件
	private void initEvent() {
	}
	
	public int getDateYear(int position) {
		int aboveMonth;
		 // Java % and / truncate toward zero, so the page offset splits into whole years and
		 // leftover months of the same sign, corrected when the month leaves 1..12. With nowMonth
		 // 3 and position 245, the offset is -5 and aboveMonth is -2, which gives nowYear-1.
		 aboveMonth = (nowMonth + (position - mAmongPager) % 12);
		int aboveYear;
		if (aboveMonth <= 0) {
			aboveYear = -1;
		} else if(aboveMonth > 12) {
			aboveYear = 1;
		} else {
			aboveYear = 0;
		}
		return nowYear + (position - mAmongPager) / 12 + aboveYear;
	}
	
	public int getDateMonth(int position) {
		// Same correction: nowMonth 11 and position 265 give 11+3=14, which wraps to month 2.
		int aboveMonth = (nowMonth + (position - mAmongPager) % 12);
		if (aboveMonth <= 0) {
			aboveMonth += 12;
		} else if(aboveMonth > 12) {
			aboveMonth -= 12; 
		}
		
		return aboveMonth;
	}
	
	public int getDate(int position) {
		int aboveMonth = (nowMonth + (position - mAmongPager) % 12);
		
		int aboveYear;
		
		if (aboveMonth <= 0) {
			aboveYear = -1;
			aboveMonth += 12;
		} else if(aboveMonth > 12) {
			aboveYear = 1;
			aboveMonth -= 12; 
		} else {
			aboveYear = 0;
		}
		
		// Packs year*100+month for CalendarCard. With nowMonth 3 and position 245 this is
		// (nowYear-1)*100+10.
		return (nowYear + (position - mAmongPager) / 12 + aboveYear) * 100 + aboveMonth;
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left :
			// Moves one page per arrow; the pager's onPageSelected then updates the labels.
			nowPager -= 1;
			vp.setCurrentItem(nowPager);
			break;
		case R.id.iv_right :
			nowPager += 1;
			vp.setCurrentItem(nowPager);
			break;
		case R.id.titlebar_left_Img:
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
			break;
		}
	}
	
	/**
	 * 日历适配器
	 */
	public class MyPagerAdapter extends FragmentStatePagerAdapter{

		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public CalendarCard getItem(int position) {
			// A new card is built per request, with its yyyymm value and position; the state
			// adapter releases fragments that go off screen.
			CalendarCard card = new CalendarCard(getDate(position), position);
			return card;
		}

		@Override
		public int getCount() {
			// Fixed count whose middle is mAmongPager.
			return 500;
		}
	}
}
