/*
 * Shows three clue fragments in a ViewPager with a tab-like title bar: open clues, clues waiting
 * for approval, and dismissed clues. Only the title of the current page is visible. The title
 * stays in step both when the user swipes and when the user taps a title, because the tap handlers
 * set the titles themselves. Leaving the waiting-approval page calls its cancelEdit() and restores
 * the back bar in place of the text button. Adding or searching starts another screen with request
 * code 200, and a RESULT_OK reply reloads the first fragment.
 */
package com.talvalor.officetwo.activity.work.clue;

import android.content.Intent;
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

public class ClueActivity extends BaseActivity {

	private LinearLayout ll_goback;

	private TextView tv_title;
	private TextView tv_clue;
	private TextView tv_waitApproval;
	private TextView tv_dismiss;
	private ArrayList<Fragment> mFragmentList = new ArrayList<>();
	/**
	 * Kept as fields so the listeners can call fragment02.cancelEdit() and onActivityResult can
	 * call fragment01.load(1).
	 */
	Fragment_Clue fragment01;
	Fragment_WaitApprovalClue fragment02;
	public ViewPager vp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clue);

		// Order matters: initData builds the fragments and initView finds the pager, and initEvent
		// then needs both.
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
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);

	}

	private void initData() {
		mFragmentList.clear();
		fragment01 = new Fragment_Clue();
		fragment02 = new Fragment_WaitApprovalClue();

		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
		mFragmentList.add(new Fragment_DismissClue());

	}

	private void initEvent() {
		PagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
		vp.setAdapter(adapter);
		// The limit equals the page count (3), so every page's fragment stays alive off screen.
		// fragment01 and fragment02 then remain usable for load() and cancelEdit().
		vp.setOffscreenPageLimit(mFragmentList.size());
		vp.setCurrentItem(0); // 默认显示第一页
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int arg0) {
				switch (arg0) {
				case 0:
					tv_clue.setVisibility(View.VISIBLE);
					tv_waitApproval.setVisibility(View.GONE);
					tv_dismiss.setVisibility(View.GONE);
					findViewById(R.id.titlebar_left_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.titlebar_left_Txt).setVisibility(View.GONE);
					// Leaving the wait-approval page ends its edit mode and brings the back bar
					// back in place of the text button.
					fragment02.cancelEdit();
					break;
				// Page 1 leaves the back bar and the text button as they are and does not call
				// cancelEdit().
				case 1:
					tv_clue.setVisibility(View.GONE);
					tv_waitApproval.setVisibility(View.VISIBLE);
					tv_dismiss.setVisibility(View.GONE);
					break;
				case 2:
					tv_clue.setVisibility(View.GONE);
					tv_waitApproval.setVisibility(View.GONE);
					tv_dismiss.setVisibility(View.VISIBLE);
					findViewById(R.id.titlebar_left_ll).setVisibility(View.VISIBLE);
					findViewById(R.id.titlebar_left_Txt).setVisibility(View.GONE);
					fragment02.cancelEdit();
					break;
				}

			}
		});
		// titlebar_title04, 05 and 06 switch to pages 0, 1 and 2.
		findViewById(R.id.titlebar_title04).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vp.setCurrentItem(0);
				tv_clue.setVisibility(View.VISIBLE);
				tv_waitApproval.setVisibility(View.GONE);
				tv_dismiss.setVisibility(View.GONE);
				findViewById(R.id.titlebar_left_ll).setVisibility(View.VISIBLE);
				findViewById(R.id.titlebar_left_Txt).setVisibility(View.GONE);
				fragment02.cancelEdit();

			}
		});
		findViewById(R.id.titlebar_title05).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The titles are switched by hand here.
				vp.setCurrentItem(1);
				tv_clue.setVisibility(View.GONE);
				tv_waitApproval.setVisibility(View.VISIBLE);
				tv_dismiss.setVisibility(View.GONE);

			}
		});
		findViewById(R.id.titlebar_title06).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				vp.setCurrentItem(2);
				tv_clue.setVisibility(View.GONE);
				tv_waitApproval.setVisibility(View.GONE);
				tv_dismiss.setVisibility(View.VISIBLE);
				findViewById(R.id.titlebar_left_ll).setVisibility(View.VISIBLE);
				findViewById(R.id.titlebar_left_Txt).setVisibility(View.GONE);
				fragment02.cancelEdit();
			}
		});

		// The text button ends edit mode and gives the back bar its place again.
		findViewById(R.id.titlebar_left_Txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.titlebar_left_ll).setVisibility(View.VISIBLE);
				findViewById(R.id.titlebar_left_Txt).setVisibility(View.GONE);
				fragment02.cancelEdit();
			}
		});

	}

	public void onClick(View v) {

		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_ll:
			intent.putExtra("flag", "1");
			intent.setClass(this, AddClueActivity.class);
			// Adding and searching share request code 200, so a RESULT_OK from either one reloads
			// the first page.
			startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_right_ll_search:
			intent.setClass(this, SearchClueActivity.class);
			startActivityForResult(intent, 200);
			break;

		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				// Only page 0 is reloaded, with argument 1. The other pages keep their data.
				fragment01.load(1);
				break;
			}
		}

	}

	public void changeUI() {
	}
}
