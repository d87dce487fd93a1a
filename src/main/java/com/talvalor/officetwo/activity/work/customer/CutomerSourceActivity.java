/*
 * Shows a fixed list of ten customer-source options and returns the tapped one to the calling
 * screen. onCreate reads the "flag" extra and then calls initView, which finds the list view
 * before calling initData, because initData attaches the adapter to mlistView. Tapping a row packs
 * sourceName and sourceId into a result Intent with result code 1001 and finishes the activity.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.SourceBean;

import java.util.ArrayList;
import java.util.List;

public class CutomerSourceActivity extends BaseActivity implements
		View.OnClickListener {
	Context mContext;
	private LinearLayout ly_left_img; // 返回按钮
	ListView mlistView;
	MyAdapter adapter;
	private TextView tv_title;
	List<SourceBean> initListnew = new ArrayList<SourceBean>();
	/**
	 * Is null when the caller passes no "flag" extra; values "1" to "4" pick the class set on the
	 * result Intent, and any other value leaves it without one.
	 */
	String flag = "";

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.address_list);
		mContext = this;
		flag = getIntent().getStringExtra("flag");
		initView();
	}

	/**
	 * The ids "1" to "10" follow display order, so row position 0 maps to id "1", and so on.
	 */
	private void initData() {
		SourceBean s1 = new SourceBean();
		s1.setSourceId("1");
		s1.setSourceName("网络营销");
		initListnew.add(s1);
		SourceBean s2 = new SourceBean();
		s2.setSourceId("2");
		s2.setSourceName("促销活动");
		initListnew.add(s2);
		SourceBean s3 = new SourceBean();
		s3.setSourceId("3");
		s3.setSourceName("会议销售");
		initListnew.add(s3);
		SourceBean s4 = new SourceBean();
		s4.setSourceId("4");
		s4.setSourceName("搜索引擎");
		initListnew.add(s4);
		SourceBean s5 = new SourceBean();
		s5.setSourceId("5");
		s5.setSourceName("互联网广告");
		initListnew.add(s5);
		SourceBean s6 = new SourceBean();
		s6.setSourceId("6");
		s6.setSourceName("平面媒体广告");
		initListnew.add(s6);
		SourceBean s7 = new SourceBean();
		s7.setSourceId("7");
		s7.setSourceName("电视媒体广告");
		initListnew.add(s7);
		SourceBean s8 = new SourceBean();
		s8.setSourceId("8");
		s8.setSourceName("合作伙伴");
		initListnew.add(s8);
		SourceBean s9 = new SourceBean();
		s9.setSourceId("9");
		s9.setSourceName("员工介绍");
		initListnew.add(s9);
		SourceBean s10 = new SourceBean();
		s10.setSourceId("10");
		s10.setSourceName("其他");
		initListnew.add(s10);
		adapter = new MyAdapter(mContext, initListnew);
		mlistView.setAdapter(adapter);
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("客户来源");
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		mlistView = (ListView) findViewById(R.id.mlist_view);
		initData();
	}

	/**
	 * getView and its click handler read initListnew directly; that is the same list handed in as
	 * mList, so counts and rows stay in step.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<SourceBean> mList;

		MyAdapter(Context context, List<SourceBean> list) {
			this.mList = list;
			this.mContext = context;
		}

		public void clear() {
			mList.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id, which holds because the list never changes after
			// initData.
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final SourceBean item = initListnew.get(position);
			vh_schedule vh;
			// Inflates a row only when no recycled view is available and caches its TextView in
			// the tag, so scrolling skips repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_add_type, null);
				vh = new vh_schedule();
				vh.tv_date = (TextView) convertView
						.findViewById(R.id.tv_type_name);
				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}

			vh.tv_date.setText(item.getSourceName());
			// The listener is replaced on every bind so a recycled row reports its current
			// position, not the one it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String sourceName = initListnew.get(position)
							.getSourceName();
					String sourceId = initListnew.get(position).getSourceId();
					Intent intent1 = new Intent();
					intent1.putExtra("sourceName", sourceName);
					intent1.putExtra("sourceId", sourceId);
					//1：个人。2：公司
					if ("1".equals(flag)) {
						intent1.setClass(mContext, PerCustomerActivity.class);
					} else if ("2".equals(flag)) {
						intent1.setClass(mContext, ComCustomerActivity.class);
					}else if ("3".equals(flag)) {
						intent1.setClass(mContext, Fragment_Com_Data.class);
					}else if ("4".equals(flag)) {
						intent1.setClass(mContext, Fragment_Per_Data.class);
					}
					// The caller sees result code 1001 rather than RESULT_OK, so its
					// onActivityResult has to check for 1001.
					setResult(1001, intent1);
					finish();
				}
			});
			return convertView;
		}
	}

	/**
	 * Static holder for the one TextView in item_add_type, stored as the row view's tag.
	 */
	private static class vh_schedule {
		TextView tv_date;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;

		default:
			break;
		}
	}
}
