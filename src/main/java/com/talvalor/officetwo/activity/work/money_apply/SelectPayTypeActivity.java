// 选择付款方式: a fixed-list picker screen of the money applications.
package com.talvalor.officetwo.activity.work.money_apply;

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

/**
 * Picker for ways of paying; it returns the chosen entry as the "key" and "val" extras
 * together with RESULT_OK.
 */
public class SelectPayTypeActivity extends BaseActivity{
	private ListView lv;

	private LinearLayout ll_goback;
	private MyAdapter adapter;
	private TextView tv_title;
	private ArrayList<Item> list=new ArrayList<Item>();
	
	public static final String KEY_01="1";
	public static final String KEY_02="2";
	public static final String KEY_03="3";
	public static final String KEY_04="4";
	public static final String KEY_05="5";
	public static final String VAL_01="现金";
	public static final String VAL_02="银行转账";
	public static final String VAL_03="支票";
	public static final String VAL_04="支付宝";
	public static final String VAL_05="微信";
	/**
	 * key and val are parallel arrays: entry i of one pairs with entry i of the other, so they
	 * must keep the same length and order.
	 */
	String[] key={KEY_01,KEY_02,KEY_03,KEY_04,KEY_05};
	String[] val={VAL_01,VAL_02,VAL_03,VAL_04,VAL_05};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the layout of the other type pickers; only the title and the entries differ.
		setContentView(R.layout.activity_select_clue_source);
		initView();
		initData();
	}
	
	private void initView() {
		doTitle();
		lv=(ListView)findViewById(R.id.lv);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("付款方式");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void initData() {
		Item item;
		// Builds the rows in array order; the caller receives the key string, for example "2" for
		// the second entry.
		for(int i=0;i<key.length;i++){
			item=new Item();
			item.key=key[i];
			item.val=val[i];
			list.add(item);
		}		
		adapter = new MyAdapter(list,this);
		lv.setAdapter(adapter);
	}

	/**
	 * The layout routes the title bar's back item here (android:onClick="onClick").
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}
	
	/**
	 * Uses the plain finish(), unlike the back action, which goes through ActivityUtil.
	 */
	private void goBace(String key,String val){
		Intent inPos=new Intent();
		inPos.putExtra("key", key);
		inPos.putExtra("val", val);
		setResult(RESULT_OK, inPos);
		finish();
	}

	public class MyAdapter extends BaseAdapter {
		private ArrayList<Item> mItemList;
		private Context mContext;
		public MyAdapter(ArrayList<Item> list, Context context) {
			mItemList = list;
			mContext = context;
		}

		public int getCount() {
			return mItemList != null ? mItemList.size() : 0;
		}

		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			final Item item = mItemList.get(position);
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
			holder.tv.setText(item.val);
			// The listener is set again on every bind so a recycled row reports its current item
			// and not the one it showed before.
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					goBace(item.key,item.val);
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		LinearLayout ll;
		TextView tv;
	}
	
	public static class Item{
		public String key;
		public String val;
	}
}
