/*
 * Lets the user choose exactly six of twelve shortcut entries and saves them as a "#"-joined list
 * of positions. initData builds one Item per label and marks the saved positions in state, which
 * holds every selection. The adapter draws each checkbox from state, and a row click toggles it,
 * refusing a seventh pick. On submit, doStr copies the selected keys into all and sorts them
 * numerically, and the first six are saved.
 */
package com.talvalor.officetwo.activity.setting;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ShortcutKeySettingActivity extends BaseActivity {

	private ListView listView;
	private LinearLayout ll_goback;
	private MyBaseAdapter adapter;
	/**
	 * title holds the twelve labels in list order; an entry's index is the position saved as its
	 * shortcut key.
	 */
	private String[] title, Pos;
	private ArrayList<Item> ItemListStr = new ArrayList<Item>();
	/**
	 * Selection set keyed by list position; a key is present only while its row is checked, and
	 * its value is always true.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	/**
	 * Cleared and refilled by doStr on each submit. Its first six entries are saved.
	 */
	ArrayList all = new ArrayList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shortcut_key);
		initData();
		initView();
		initEvent();
	}

	private void initData() {
		title = new String[] { getResources().getString(R.string.shoutcut_key_str_01), getResources().getString(R.string.shoutcut_key_str_02),
				getResources().getString(R.string.shoutcut_key_str_03), getResources().getString(R.string.shoutcut_key_str_04),
				getResources().getString(R.string.shoutcut_key_str_05), getResources().getString(R.string.shoutcut_key_str_06),
				getResources().getString(R.string.shoutcut_key_str_07), getResources().getString(R.string.shoutcut_key_str_08),
				getResources().getString(R.string.shoutcut_key_str_09), getResources().getString(R.string.shoutcut_key_str_10),
				getResources().getString(R.string.shoutcut_key_str_11), getResources().getString(R.string.shoutcut_key_str_12), };
		Pos = new String[] { "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11" };
		for (int i = 0; i < title.length; i++) {
			Item item = new Item();
			item.title = title[i];
			ItemListStr.add(item);
		}
		// Each "#"-separated piece must parse as an int or a NumberFormatException escapes
		// onCreate; saved "0#3#5" marks positions 0, 3 and 5.
		String[] str = SharedPrefUtil.getShortKey().split("#");
		for (int i = 0; i < str.length; i++) {
			state.put(Integer.parseInt(str[i]), true);
		}
	}

	private void initView() {
		doTitle();
		listView = (ListView) findViewById(R.id.lv);
		adapter = new MyBaseAdapter(this, ItemListStr);
		listView.setAdapter(adapter);

	}

	private void doTitle() {
		((TextView) findViewById(R.id.titlebar_title)).setText("快捷键设置");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void initEvent() {

	}

	/**
	 * Row model; only title is read by the adapter.
	 */
	public static class Item {
		public String title;
		public String pos;
	}

	public class MyBaseAdapter extends BaseAdapter {
		List<Item> data;
		Context mContext;

		MyBaseAdapter(Context context, List<Item> list) {
			mContext = context;
			data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			final ViewHolder holder;
			// Recycled rows reuse the holder stored in their tag, so findViewById runs only for
			// newly inflated rows.
			if (convertView != null) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shortcut_key, null);
				holder = new ViewHolder();
				holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
				holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(holder);
			}
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}

			holder.tv.setText(item.title);
			// Checked state is rebuilt from state on every bind, so a recycled row never keeps
			// another position's tick.
			holder.cb.setChecked((state.get(position) != null));
			// The listener captures this bind's position and holder and is replaced each time the
			// row view is rebound.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (holder.cb.isChecked()) {
						holder.cb.setChecked(false);
						state.remove(position);
					} else {
						// Unchecking is always allowed; checking is refused with a toast once six
						// positions are held.
						if (state.size() == 6) {
							toast("最多6项");
						} else {
							holder.cb.setChecked(true);
							state.put(position, true);
						}
					}
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tv;
		CheckBox cb;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// Submit needs exactly six selections; with fewer, nothing is saved.
			if (state.size() != 6) {
				toast("请选择6个功能");
			} else {
				doStr();
				// Joins the six sorted keys: selections {7, 2, 0, 11, 4, 9} save as
				// "0#2#4#7#9#11".
				SharedPrefUtil.setShortKey(all.get(0).toString() + "#" + all.get(1).toString() + "#" + all.get(2).toString() + "#" + all.get(3).toString()
						+ "#" + all.get(4).toString() + "#" + all.get(5).toString());
				toast("设置成功");
				finish();
			}
			break;
		case R.id.titlebar_left_ll:
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
			break;
		default:
			break;
		}
	}

	/**
	 * Both branches compare the keys as integers, so 10 sorts after 9 rather than before it as
	 * text order would.
	 */
	Comparator<Object> comparator = new Comparator<Object>() {
		public int compare(Object s1, Object s2) {
			if (s1.toString() != s2.toString()) {
				return Integer.parseInt(s1.toString()) - Integer.parseInt(s2.toString());
			}
			return Integer.parseInt(s1.toString()) - Integer.parseInt(s2.toString());
		}
	};

	private void doStr() {
		// all is cleared first so a second submit does not append to the previous list.
		all.clear();
		Set<Map.Entry<Integer, Boolean>> set = state.entrySet();
		Iterator<Map.Entry<Integer, Boolean>> it = set.iterator();
		while (it.hasNext()) {
			Map.Entry en = (Map.Entry) it.next();
			// Every value in state is true, so every selected key is copied into all.
			if (en.getValue().equals(true)) {
				Object o = en.getKey();
				all.add(o);
			}
		}
		Collections.sort(all, comparator);
		System.out.println();
	}
}
