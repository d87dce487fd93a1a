/*
 * Runs a three-page customer screen: a ViewPager over the fragments built in initData, with one of
 * three title labels shown to match the visible page. onCreate must build the fragment list first,
 * then find the views, then wire the adapter, because initEvent hands mFragmentList to the adapter
 * and uses vp. Both swiping and tapping the title views titlebar_title04 to 06 switch the page and
 * the label. The search button opens SearchCustomerActivity with request code 200, and an OK
 * result for that code reloads fragment01. A dropdown popup can launch the personal or company
 * customer editor.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

import java.util.ArrayList;

/**
 * 客户列表
 * 
 */
public class CustomerActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_goback, ll_search;
	private TextView tv_title;
	Context mContext;
	private TextView tv_clue;
	private TextView tv_waitApproval;
	private TextView tv_dismiss;
	private TextView tv_04, tv_05, tv_06;
	public ViewPager vp;
	/**
	 * The order in this list fixes each page index (0 FragmentCustomer, 1 FragmentWaitApprove, 2
	 * FragmentRejected), and both switch statements below depend on that order.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	/**
	 * Kept as a field so onActivityResult can call LoadData on the page that is already attached,
	 * rather than on a new instance.
	 */
	FragmentCustomer fragment01;
	FragmentWaitApprove fragment02;

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_customer);
		mContext = this;

		// initData has to run before initEvent so the adapter receives a filled list; initView has
		// to run before it so vp is not null.
		initData();
		initView();
		initEvent();
	}

	private void initView() {
		doTitle();
		vp = (ViewPager) findViewById(R.id.vp);
	}

	private void doTitle() {
		tv_clue = (TextView) findViewById(R.id.titlebar_title01);
		tv_waitApproval = (TextView) findViewById(R.id.titlebar_title02);
		tv_dismiss = (TextView) findViewById(R.id.titlebar_title03);
		tv_04 = (TextView) findViewById(R.id.titlebar_title04);
		tv_05 = (TextView) findViewById(R.id.titlebar_title05);
		tv_06 = (TextView) findViewById(R.id.titlebar_title06);

		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_search = (LinearLayout) findViewById(R.id.titlebar_search_ll);
		ll_goback.setOnClickListener(this);
		ll_search.setOnClickListener(this);

		tv_clue.setOnClickListener(this);
		tv_waitApproval.setOnClickListener(this);
		tv_04.setOnClickListener(this);
		tv_05.setOnClickListener(this);
		tv_06.setOnClickListener(this);
		tv_dismiss.setOnClickListener(this);
	}

	private void initData() {
		// Clearing first means a repeat call still gives exactly three pages instead of appending
		// duplicates.
		mFragmentList.clear();
		fragment01 = new FragmentCustomer();
		fragment02 = new FragmentWaitApprove();

		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
		mFragmentList.add(new FragmentRejected());
	}

	private void initEvent() {
		PagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), mFragmentList);
		vp.setAdapter(adapter);
		// Setting the limit to the page count (3) keeps every fragment alive while swiping, so
		// none is destroyed and recreated, and fragment01 stays ready for LoadData.
		vp.setOffscreenPageLimit(mFragmentList.size());
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				// Exactly one label stays visible. For example, a swipe to index 2 shows
				// tv_dismiss and hides the other two; any index above 2 leaves the labels
				// unchanged.
				switch (arg0) {
				case 0:
					tv_clue.setVisibility(View.VISIBLE);
					tv_waitApproval.setVisibility(View.GONE);
					tv_dismiss.setVisibility(View.GONE);
					break;
				case 1:
					tv_clue.setVisibility(View.GONE);
					tv_waitApproval.setVisibility(View.VISIBLE);
					tv_dismiss.setVisibility(View.GONE);
					break;
				case 2:
					tv_clue.setVisibility(View.GONE);
					tv_waitApproval.setVisibility(View.GONE);
					tv_dismiss.setVisibility(View.VISIBLE);
					break;
				default:
					break;
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result for request 200, the code the search branch uses, triggers a reload;
		// other request codes are ignored.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				fragment01.LoadData();
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		// An Intent is created on every click, but only the search branch uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_left_Txt:
			findViewById(R.id.titlebar_left_ll).setVisibility(View.VISIBLE);
			findViewById(R.id.titlebar_left_Txt).setVisibility(View.GONE);
			fragment02.cancelEdit();
			break;
		case R.id.titlebar_title04:
			// setCurrentItem also fires onPageSelected when the page actually changes, so the
			// labels end up set the same way twice.
			vp.setCurrentItem(0);
			tv_clue.setVisibility(View.VISIBLE);
			tv_waitApproval.setVisibility(View.GONE);
			tv_dismiss.setVisibility(View.GONE);
			break;
		case R.id.titlebar_title05:
			vp.setCurrentItem(1);
			tv_clue.setVisibility(View.GONE);
			tv_waitApproval.setVisibility(View.VISIBLE);
			tv_dismiss.setVisibility(View.GONE);
			break;
		case R.id.titlebar_title06:
			vp.setCurrentItem(2);
			tv_clue.setVisibility(View.GONE);
			tv_waitApproval.setVisibility(View.GONE);
			tv_dismiss.setVisibility(View.VISIBLE);
			break;
		case R.id.titlebar_right_ll:
			showPopupWindow(v);
			break;
		case R.id.titlebar_search_ll:
			//搜索客户
			intent.putExtra("flag", "1");
			intent.setClass(this, SearchCustomerActivity.class);
			startActivityForResult(intent, 200);
			break;
		default:
			break;
		}

	}


	/**
	 * pop框，添加客户
	 */
	private void showPopupWindow(View view) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.pop_chattype, null);
		// Declared final so both anonymous listeners can capture it; they share this one Intent,
		// and setClass replaces the target on each tap.
		final Intent intent = new Intent();
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		TextView Txt01 = (TextView) contentView.findViewById(R.id.tv_add_depart);
		TextView Txt02 = (TextView) contentView.findViewById(R.id.tv_add_pos);
		Txt01.setText("个人客户");
		Txt02.setText("公司客户");

		Txt01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//添加个人客户
				intent.setClass(mContext, PerCustomerActivity.class);
				intent.putExtra("flag", "2");
				startActivity(intent);
				popupWindow.dismiss();
			}
		});
		Txt02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 添加公司客户
				intent.setClass(mContext, ComCustomerActivity.class);
				intent.putExtra("flag", "2");
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		// The focusable flag passed to the constructor, the touch interceptor returning false and
		// the background drawable set below together let a tap outside or the Back key close the
		// popup.
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});
		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		// 设置好参数之后再show
		popupWindow.showAsDropDown(view, -120, 10);
	}
	
}
