/*
 * Shows the user's customer contacts as an alphabetised list with letter headers, a side letter
 * bar for jumping and a text box for filtering. On every resume, load posts the user and company
 * ids to the backend. The JSON reply is parsed into CustomerBean objects and handed to paint,
 * which fills mList, gives each contact an upper-case order key, sorts the list with
 * PinyinComparatorCustomer and binds a fresh MyAdapter. mList always stays the full sorted set:
 * the search box and the side bar both read from it, and the search builds a filtered copy only
 * for display. Tapping a row opens UserCustomerInfoActivity with that contact's details.
 */
package com.talvalor.officetwo.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.contacts.UserCustomerInfoActivity;
import com.talvalor.officetwo.beans.CustomerBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.PinyinComparatorCustomer;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.SpellUtil;
import com.talvalor.officetwo.view.MySideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_Customer extends Fragment implements View.OnClickListener,
		MySideBar.OnTouchingLetterChangedListener {
	private ListView lv;
	// 自己构造的QuickIndexBar控件
	private MySideBar myView;
	/**
	 * Large letter shown while the side bar is touched; overlayThread hides it again after a
	 * delay.
	 */
	private TextView overlay;
	private MyAdapter adapter;
	private PinyinComparatorCustomer pinyinComparator;
	private EditText et;
	View view;
	/**
	 * Full sorted contact list from the last successful load; filtering never removes entries from
	 * it, it only builds new lists from it.
	 */
	List<CustomerBean> mList = new ArrayList<CustomerBean>();
	private OverlayThread overlayThread = new OverlayThread();
	/**
	 * Main-thread handler used only to post overlayThread with a delay.
	 */
	private Handler han = new Handler() {
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_customer, null);
		initView(view);
		initEvent();
		return view;
	}

	// 初始化控件
	private void initView(View view) {
		lv = (ListView) view.findViewById(R.id.lv);
		myView = (MySideBar) view.findViewById(R.id.myView);
		overlay = (TextView) view.findViewById(R.id.tvLetter);
		pinyinComparator = new PinyinComparatorCustomer();
		lv.setTextFilterEnabled(true);
		overlay.setVisibility(View.INVISIBLE);
		et = (EditText) view.findViewById(R.id.et);
	}

	// 添加监听
	private void initEvent() {
		myView.setOnTouchingLetterChangedListener(this);
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Capitalises the first character so typed text lines up with names that start
				// upper-case, e.g. "li" becomes "Li"; the rest of the match is case-sensitive.
				String aa = s.toString();
				if (aa.length() != 0) {
					aa = aa.substring(0, 1).toUpperCase() + aa.substring(1);
				}
				// 输入按普通文本匹配
				Pattern p = Pattern.compile(Pattern.quote(aa));
				List<CustomerBean> lista = new ArrayList<CustomerBean>();
				// Scans the full mList, not the list on screen, so deleting characters widens the
				// result again; an empty box matches every contact, because an empty pattern finds
				// a match in any name.
				for (int i = 0; i < mList.size(); i++) {
					CustomerBean cc = mList.get(i);
					Matcher matcher = p.matcher(cc.getContacts_name());
					if (matcher.find()) {
						lista.add(cc);
					}
					adapter = new MyAdapter(getActivity(), lista);
					lv.setAdapter(adapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// 加载列表
	public void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Posts the user and company ids from SharedPrefUtil; the reply carries the contacts as a
		// JSON array under "result".
		String url = "http://app.backend.example/apis/crm/leadslist/communication-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Only a reply accepted by JsonUtil.isSuccess reaches paint; parse errors and
					// any exception thrown inside paint are caught here and printed.
					if (JsonUtil.isSuccess(obj)) {
						List<CustomerBean> list = JSON.parseArray(
								obj.getString("result"), CustomerBean.class);
						paint(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Network failures are ignored, so mList keeps whatever the last successful load put
			// there.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}
		});
	}

	protected void paint(List<CustomerBean> list) {
		// Copies into mList instead of keeping list, so the adapter, the filter and alphaIndexer
		// all share one list; each contact name needs at least one character for the order key
		// below.
		mList.clear();
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		for (int i = 0; i < mList.size(); i++) {
			// The order key is the first spelling of the name's first character, upper-cased;
			// alphaIndexer and the section headers both compare against it.
			String bbb = SpellUtil.converterToFirstSpell(mList.get(i)
					.getContacts_name().substring(0, 1));
			mList.get(i).setOrder(bbb.toUpperCase());
		}
		// 根据a-z进行排序
		Collections.sort(mList, pinyinComparator);
		adapter = new MyAdapter(getActivity(), mList);
		lv.setAdapter(adapter);
	}

	/**
	 * 为ListView填充数据
	 */
	public class MyAdapter extends BaseAdapter {
		List<CustomerBean> data;
		Context mContext;

		/**
		 * Keeps the given list by reference, so the rows reflect later changes made to that list.
		 */
		MyAdapter(Context context, List<CustomerBean> list) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final CustomerBean item = data.get(position);
			ViewHolder vh = null;
			// Inflates and caches the child views once per new row; recycled rows take their
			// holder back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_customer, null);
				vh = new ViewHolder();
				vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				vh.img_head = (ImageCircleView) convertView
						.findViewById(R.id.item_imgHead);
				vh.tv_title = (TextView) convertView
						.findViewById(R.id.item_tv_title);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.item_tv_name);
				vh.tv_pos = (TextView) convertView
						.findViewById(R.id.item_tv_pos);
				vh.tv_comp = (TextView) convertView
						.findViewById(R.id.item_tv_compName);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The head picture path is relative, so the backend host is prepended to it.
			Picasso.with(getActivity())
					.load("http://app.backend.example/" + item.getHead_pic()).into(vh.img_head);
			String catalog = item.getOrder();
			// A section header shows on the first row, and wherever the row's order key differs
			// from the previous row's key after SpellUtil.converterToFirstSpell; with keys A, A,
			// B, headers appear on rows 0 and 2.
			if (position == 0) {
				vh.tv_title.setVisibility(View.VISIBLE);
				vh.tv_title.setText(catalog);
			} else {
				CustomerBean i = data.get(position - 1);
				String lastCatalog = SpellUtil.converterToFirstSpell(i
						.getOrder());
				if (catalog.equals(lastCatalog)) {
					vh.tv_title.setVisibility(View.GONE);
				} else {
					vh.tv_title.setVisibility(View.VISIBLE);
					vh.tv_title.setText(catalog);
				}
			}

			vh.tv_name.setText(item.getContacts_name());
			// The position shows in parentheses only when present, and is cleared otherwise
			// because recycled rows keep their old text.
			if (!TextUtils.isEmpty(item.getPosition())) {
				vh.tv_pos.setText("(" + item.getPosition() + ")");
			} else {
				vh.tv_pos.setText("");
			}
			vh.tv_comp.setText(item.getName());
			// A new listener is attached on every bind so the captured item always matches the
			// current row.
			vh.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Hands the contact's fields over as string extras under fixed keys.
					Intent intent = new Intent();
					intent.setClass(getActivity(),
							UserCustomerInfoActivity.class);
					intent.putExtra("imgHead", item.getHead_pic());
					intent.putExtra("name", item.getContacts_name());
					intent.putExtra("pos", item.getPosition());
					intent.putExtra("comp", item.getName());
					intent.putExtra("phone", item.getMobile());
					intent.putExtra("qq", item.getQq());
					intent.putExtra("weChat", item.getWeixin());
					intent.putExtra("email", item.getEmail());
					startActivityForResult(intent, 200);
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's child views so getView skips findViewById on recycled rows.
	 */
	private static class ViewHolder {
		ImageCircleView img_head;
		TextView tv_title;
		TextView tv_pos;
		TextView tv_name;
		TextView tv_comp;
		LinearLayout ll;
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		overlay.setText(s);
		overlay.setVisibility(View.VISIBLE);
		// Removing the pending hide first restarts the one-second delay, so the overlay stays
		// visible while the finger keeps moving.
		han.removeCallbacks(overlayThread);
		// 延迟一秒后执行，让overlay为不可见
		han.postDelayed(overlayThread, 1000);
		// Jumps the list to the first contact of the touched letter's section.
		int position = alphaIndexer(s);
		lv.setSelection(position);
	}

	/**
	 * Runs on han's main-thread queue, not on a thread of its own.
	 */
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	/**
	 * Returns the index of the first contact whose order key starts with s, or 0 when none does:
	 * with keys A, A, B, D, "B" gives 2 and "C" gives 0. Because mList is sorted, the first hit is
	 * the start of the section.
	 */
	public int alphaIndexer(String s) {
		int position = 0;
		for (int i = 0; i < mList.size(); i++) {
			if (mList.get(i).getOrder().startsWith(s)) {
				position = i;
				break;
			}
		}
		return position;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		}
	}

	@Override
	public void onResume() {
		load();
		super.onResume();
	}

}
