/*
 * Offers the six fixed sale stages as a list and returns the tapped stage to the calling screen.
 * Each stage is a code "1" to "6" paired with a label constant. initData pairs the key and val
 * arrays by index into Item rows and binds MyAdapter to them. A row tap calls goBace, which
 * finishes with the stage code as "key" and its label as "val".
 */
package com.talvalor.officetwo.activity.work.business_opportunity;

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

import java.util.ArrayList;

public class SelectSaleStageActivity extends BaseActivity{
	
	/** 1初步接洽*/
	public static final String KEY_01 = "1";
	/** 2立项追踪*/
	public static final String KEY_02 = "2";
	/** 3拟定方案报价*/
	public static final String KEY_03 = "3";
	/** 4签约谈判*/
	public static final String KEY_04 = "4";
	/** 5 赢单*/
	public static final String KEY_05 = "5";
	/** 6输单*/
	public static final String KEY_06 = "6";
	
	
	public static final String VAL_01 = "初步接洽";
	public static final String VAL_02 = "立项追踪";
	public static final String VAL_03 = "拟定方案报价";
	public static final String VAL_04 = "签约谈判";
	public static final String VAL_05 = "赢单";
	public static final String VAL_06 = "输单";
	
	private TextView tv_title;
	private LinearLayout ll_goback;
	private ListView lv;
	private ArrayList<Item> list = new ArrayList<Item>();
	private MyAdapter adapter;
	
	/**
	 * key and val are read by the same index, so both arrays must keep the same length and order.
	 * A shorter val would throw in initData.
	 */
	String[] key = new String[]{KEY_01, KEY_02, KEY_03, KEY_04, KEY_05, KEY_06};
	String[] val = new String[]{VAL_01, VAL_02, VAL_03, VAL_04, VAL_05, VAL_06};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_clue_source);
		initView();
		initEvent();
		initData();
	}

	private void initView() {
		doTitle();
		lv = (ListView) findViewById(R.id.lv);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("来源");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
	}

	private void initData() {
		// Runs once from onCreate, after initView has bound lv. Calling it again would append a
		// second copy of the six stages.
		for (int i = 0; i < key.length; i++) {
			Item item = new Item();
			item.key = key[i];
			item.val = val[i];
			list.add(item);
		}
		adapter = new MyAdapter(list, SelectSaleStageActivity.this);
		lv.setAdapter(adapter);
	}

	/**
	 * 方法名:goBace 
	 * 介绍:调到上一页 
	 */
	private void goBace(String key, String val) {
		// Returns the choice with RESULT_OK and closes. The caller reads the extras "key" and
		// "val".
		Intent inPos = new Intent();
		inPos.putExtra("key", key);
		inPos.putExtra("val", val);
		SelectSaleStageActivity.this.setResult(RESULT_OK, inPos);
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// 返回上一页
		case R.id.titlebar_left_ll:
			// The back arrow leaves through ActivityUtil.finish rather than goBace, so no key or
			// val extras are set here.
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}

	/**
	 * One selectable stage: key is the stage code returned to the caller, and val is the label
	 * shown and returned.
	 */
	public static class Item {
		public String key;
		public String val;
	}

	private static class ViewHolder {
		LinearLayout ll;
		TextView tv;
	}

	public class MyAdapter extends BaseAdapter {

		private ArrayList<Item> mItemList;
		private Context mContext;

		public MyAdapter(ArrayList<Item> list, Context context) {
			this.mItemList = list;
			this.mContext = context;
		}

		/**
		 * Replaces the list reference and redraws. initData binds its list once through the
		 * constructor instead.
		 */
		public void update(ArrayList<Item> list) {
			this.mItemList = list;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItemList != null ? mItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			final Item item = mItemList.get(position);
			// Only new rows are inflated and get a ViewHolder tag. Recycled rows reuse it.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_data, null);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Only the label is shown. The key travels in the captured item and reaches goBace on
			// click.
			holder.tv.setText(item.val);
			
			holder.ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					goBace(item.key, item.val);
				}
			});
			
			return convertView;
		}

	}

}
