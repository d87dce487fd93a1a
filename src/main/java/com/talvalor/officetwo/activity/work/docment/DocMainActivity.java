/*
 * Hosts the document screens as two swipeable pages: the personal-document fragment at index 0 and
 * the company-document fragment at index 1. onCreate must run initData before initEvent, because
 * the adapter is built from mFragmentList. initView must also come before initEvent, since the
 * pager and its listener use the views it looks up. Page changes and clicks on the third and
 * fourth title views keep the pager position and the visible header in step. The title-bar icons
 * close the screen or open the add-document screen.
 */
package com.talvalor.officetwo.activity.work.docment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

import java.util.ArrayList;

/** 公文套件*/
public class DocMainActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	public ViewPager vp;// 滑动切换页
	private TextView tv_titleSubmit;// 提交的
	private TextView tv_titleReceived;// 收到的
	private TextView tv_titleSubmit02;// 提交的
	private TextView tv_titleReceived02;// 收到的

	/**
	 * The order of insertion fixes the page indexes: 0 is personal, 1 is company.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	private ImageView img_left_back;
	private ImageView img_right_add;// 右边加号
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_doc_main);
		initData();
		initView();
		initEvent();// ViewPager事件监听
	}

	private void initView() {
		doTitle();
		tv_titleSubmit= (TextView)findViewById(R.id.titlebar_title01);
		tv_titleReceived= (TextView)findViewById(R.id.titlebar_title02);
		tv_titleSubmit02= (TextView)findViewById(R.id.titlebar_title03);
		tv_titleReceived02= (TextView)findViewById(R.id.titlebar_title04);
		
		vp = (ViewPager) findViewById(R.id.vp);

		tv_titleSubmit.setOnClickListener(this);
		tv_titleReceived.setOnClickListener(this);
		tv_titleSubmit02.setOnClickListener(this);
		tv_titleReceived02.setOnClickListener(this);

	}

	private void doTitle() {
		img_left_back=(ImageView)findViewById(R.id.titlebar_left_Img);
		img_left_back.setVisibility(View.VISIBLE);
		img_left_back.setOnClickListener(this);
		
		img_right_add=(ImageView)findViewById(R.id.titlebar_right_Img);
		img_right_add.setOnClickListener(this);
	}

	private void initData() {
		// Clearing first keeps the list at exactly two fragments if initData ever runs again.
		mFragmentList.clear();
		FragmentPersonDoc fragment01 = new FragmentPersonDoc();
		FragmentCompanyDoc fragment02 = new FragmentCompanyDoc();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);

	}

	private void initEvent() {
		PagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), mFragmentList);
		vp.setAdapter(adapter);
		// The limit equals the page count (2), so neither fragment is destroyed while swiping and
		// each keeps its state.
		vp.setOffscreenPageLimit(mFragmentList.size());
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Page 0 shows header 01 and page 1 shows header 02. Any other position leaves
				// both headers unchanged.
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_Img:
			ActivityUtil.finish(this);//点击退出此界面
			break;
		case R.id.titlebar_title04:
			// The explicit visibility change also covers the case where the pager is already on
			// page 1, when no page-selected callback fires.
			vp.setCurrentItem(1);
			tv_titleReceived.setVisibility(View.VISIBLE);
			tv_titleSubmit.setVisibility(View.GONE);
			break;
		case R.id.titlebar_title03:
			vp.setCurrentItem(0);
			tv_titleSubmit.setVisibility(View.VISIBLE);
			tv_titleReceived.setVisibility(View.GONE);
			break;
		case R.id.titlebar_right_Img:
			ActivityUtil.startActivity(this,AddDocmentActivity.class);//点击转跳到添加文档界面
			break;
			
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position and id are ignored; every item opens the same detail screen.
		ActivityUtil.startActivity(this, DocDetailActivity.class);//文档详情
	}
}
