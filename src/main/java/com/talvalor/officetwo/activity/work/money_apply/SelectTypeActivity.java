// A fixed-list picker screen of the money applications; each picker names its title and entries.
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
 * Picker of one fixed list; it returns the chosen entry as the "key" and "val" extras together
 * with RESULT_OK. The key of an entry is its place in the list, from "1".
 */
public abstract class SelectTypeActivity extends BaseActivity{
	private ListView lv;

	private LinearLayout ll_goback;
	private MyAdapter adapter;
	private TextView tv_title;
	/**
	 * Rows built once by initData from val; nothing adds to or refreshes them afterwards.
	 */
	private ArrayList<Item> list=new ArrayList<Item>();
	
	private final String title;
	/**
	 * The entries in the order the subclass passed them; that order fixes each entry's key.
	 */
	private final String[] val;

	/**
	 * Protected and called only from subclass constructors, because the system creates each picker
	 * through its public no-argument constructor, which supplies the title and entries.
	 */
	protected SelectTypeActivity(String title, String... val) {
		this.title = title;
		this.val = val;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shares the layout of the other type pickers; only the title and the entries differ.
		setContentView(R.layout.activity_select_clue_source);
		initView();
		// initView must come first, because initData attaches the adapter to lv, which initView
		// looks up.
		initData();
	}
	
	private void initView() {
		doTitle();
		lv=(ListView)findViewById(R.id.lv);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(title);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void initData() {
		Item item;
		// Builds the rows in array order; the caller receives the key string, for example "2" for
		// the second entry.
		for(int i=0;i<val.length;i++){
			item=new Item();
			// Keys start at 1, so key "0" never occurs, and an empty val array yields an empty
			// list with nothing to pick.
			item.key=String.valueOf(i + 1);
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
			// Leaves without setting a result, so the caller gets RESULT_CANCELED and no "key" or
			// "val" extras.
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
		// The result must be set before finish so that it reaches the caller's onActivityResult.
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
			// A null list counts as empty; initData always passes the initialised list, so this
			// shows as zero rows only for an empty val.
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
			// item_data is inflated only when nothing can be recycled, and its row and text views
			// are kept in a ViewHolder tag.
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
