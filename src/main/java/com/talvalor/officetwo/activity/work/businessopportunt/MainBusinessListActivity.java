/*
 * Sets up a list screen: onCreate inflates the layout, then initView binds the title bar, five
 * filter rows with their icons and the list view to fields, shows both sides of the title bar and
 * sets the title text. onClick acts only on the left title-bar row, closing the screen through
 * ActivityUtil; every other view id falls through to the empty default branch.
 */
package com.talvalor.officetwo.activity.work.businessopportunt;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

public class MainBusinessListActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Holds this activity itself, assigned in onCreate before initView runs, for code that needs a
	 * Context.
	 */
	private Context mContext;
	private LinearLayout ly_titlebar_left;
	private LinearLayout ly_titlebar_right;
	private ImageView img_title_right;
	private TextView tv_title;
	
	private LinearLayout ly_orderby;
	private LinearLayout ly_charge;
	private LinearLayout ly_follow;
	private LinearLayout ly_phase;
	private LinearLayout ly_leave;

	private ImageView img_orderby;
	private ImageView img_charge;
	private ImageView img_follow;
	private ImageView img_phase;
	private ImageView img_leave;

	private ListView mlistView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_list);
		mContext=this;
		// initView has to run after setContentView, because findViewById searches the inflated
		// layout; called earlier it would return null and the setVisibility calls would throw.
		initView();
	}
	
	private void initView()
	{
		ly_titlebar_left=(LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_titlebar_left.setVisibility(View.VISIBLE);
		ly_titlebar_right=(LinearLayout) findViewById(R.id.titlebar_right_ll);
		ly_titlebar_right.setVisibility(View.VISIBLE);
		img_title_right=(ImageView) findViewById(R.id.titlebar_right_Img);
		tv_title=(TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("商机");
		
		ly_orderby=(LinearLayout)findViewById(R.id.ll_orderby);
		ly_charge=(LinearLayout)findViewById(R.id.ll_charge);
		ly_follow=(LinearLayout)findViewById(R.id.ll_follow);
		ly_phase=(LinearLayout)findViewById(R.id.ll_phase);
		ly_leave=(LinearLayout)findViewById(R.id.ll_leave);
		
		img_orderby=(ImageView)findViewById(R.id.img_orderby);
		img_charge=(ImageView)findViewById(R.id.img_charge);
		img_follow=(ImageView)findViewById(R.id.img_follow);
		img_phase=(ImageView)findViewById(R.id.img_phase);
		img_leave=(ImageView)findViewById(R.id.img_leave);
		
		mlistView=(ListView)findViewById(R.id.lv);
	}

	@Override
	public void onClick(View v) {
		// Views are told apart only by id; ids other than the left title-bar row are ignored.
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}

}
