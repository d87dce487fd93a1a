/*
 * Shows a fixed, locally built list of clue sources and returns the tapped one to the caller.
 * initData numbers SOURCE_NAMES from 1 in array order, and the adapter shows each name. A tap
 * passes the id and name to goBace, which returns them as the "key" and "val" extras with
 * RESULT_OK and finishes. Nothing is loaded from the network.
 */
package com.talvalor.officetwo.activity.work.clue;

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

/**
 * 选择线索来源：固定的来源列表（与客户来源相同的编号 "1"～"10"），
 * 选中后返回 key=来源编号, val=来源名称
 */
public class SelectClueSourceActivity extends BaseActivity {
	private TextView tv_title;
	private LinearLayout ll_goback;
	private ListView lv;
	private MyAdapter adapter;
	private List<SourceBean> mList = new ArrayList<SourceBean>();

	/**
	 * Ids come from the array position, so order matters: the entry at index 8 gets id "9".
	 * Inserting or reordering names shifts the ids of every entry after that point.
	 */
	private static final String[] SOURCE_NAMES = { "网络营销", "促销活动", "会议销售", "搜索引擎", "互联网广告",
			"平面媒体广告", "电视媒体广告", "合作伙伴", "员工介绍", "其他" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_clue_source);
		initView();
		initData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("线索来源");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		lv = (ListView) findViewById(R.id.lv);
	}

	private void initData() {
		for (int i = 0; i < SOURCE_NAMES.length; i++) {
			SourceBean s = new SourceBean();
			// Offset by one so the ids run "1" to "10" instead of from zero.
			s.setSourceId(String.valueOf(i + 1));
			s.setSourceName(SOURCE_NAMES[i]);
			mList.add(s);
		}
		// The adapter is built only after the list is filled, so no change notification is needed.
		adapter = new MyAdapter(mList, this);
		lv.setAdapter(adapter);
	}

	/**
	 * The result extras must be set before finish so the caller receives them.
	 */
	private void goBace(String key, String val) {
		Intent inPos = new Intent();
		inPos.putExtra("key", key);
		inPos.putExtra("val", val);
		setResult(RESULT_OK, inPos);
		finish();
	}

	/**
	 * The back item closes the picker through ActivityUtil.finish, and no result is set here.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}

	public class MyAdapter extends BaseAdapter {
		private List<SourceBean> mItemList;
		private Context mContext;

		public MyAdapter(List<SourceBean> list, Context context) {
			this.mItemList = list;
			this.mContext = context;
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SourceBean item = mItemList.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_data, null);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv.setText(item.getSourceName());
			// Re-bound on every call so a recycled row returns the source it now shows.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					goBace(item.getSourceId(), item.getSourceName());
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		LinearLayout ll;
		TextView tv;
	}
}
