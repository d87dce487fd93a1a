/*
 * Shows the company address book and opens a chat with the tapped colleague. load posts the user
 * and company ids and turns the reply into the list mList, which MyAdapter shows. Each edit of the
 * search box rebuilds a filtered list from mList and sets a new adapter on the list view. Tapping
 * a row starts ChatActivity with the colleague's mobile number as userId, except for the user's
 * own number.
 */
package com.talvalor.officetwo.activity.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AddAdminiBean;
import com.talvalor.officetwo.hx.chatuidemo.activity.ChatActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectChatActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_left;
	private EditText et;
	private ListView lv;
	MyAdapter adapter;
	/**
	 * Replaced wholesale when load succeeds; the search filter always reads from this full list,
	 * so typing before the load completes filters an empty list.
	 */
	private List<AddAdminiBean> mList = new ArrayList<AddAdminiBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_chat);
		initView();
		initEvent();
		load();
	}

	private void initView() {
		doTitlt();
		et = (EditText) findViewById(R.id.et);
		lv = (ListView) findViewById(R.id.lv);
	}

	private void doTitlt() {
		((TextView) findViewById(R.id.titlebar_title)).setText("通讯录");
		ll_left = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_left.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String aa = s.toString();
				if (aa.length() != 0) {
					aa = aa.replaceFirst(Pattern.quote(aa.substring(0, 1)), Matcher.quoteReplacement(aa.substring(0, 1)));
				}
				// search text is matched literally, not as a regular expression
				Pattern p = Pattern.compile(Pattern.quote(aa));
                List<AddAdminiBean> lista = new ArrayList<AddAdminiBean>();
 
				// find() matches anywhere in the name, so typing "王" keeps every contact whose
				// name contains that character.
				for (int i = 0; i < mList.size(); i++) {
					AddAdminiBean cc = mList.get(i);
					Matcher matcher = p.matcher(cc.getName());
					if (matcher.find()) {
						lista.add(cc);
					}
					adapter = new MyAdapter(SelectChatActivity.this, lista);
					lv.setAdapter(adapter);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

	}
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.server.example/apis/address-book/address-list01";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// Strips every square bracket and wraps the rest in a single pair, merging
						// nested arrays into one flat list. For example, "[[{a}],[{b}]]" becomes
						// "{a},{b}" and then "[{a},{b}]".
						String str = "[" + obj.getString("result").replace("[", "").replace("]", "") + "]";
						mList = JSON.parseArray(str, AddAdminiBean.class);
						adapter = new MyAdapter(SelectChatActivity.this, mList);
						lv.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}

	/**
	 * 选择聊天人员的Adapter
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		/**
		 * Holds the list passed in, full or filtered; getView also reads the previous entry from
		 * it to decide on the department header.
		 */
		List<AddAdminiBean> data;

		MyAdapter(Context context, List<AddAdminiBean> list) {
			this.mContext = context;
			this.data = list;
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
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder vh;
			final AddAdminiBean item = (AddAdminiBean) getItem(position);
			// The first time a row view is built, its child views are looked up and cached in a
			// ViewHolder tag; reused views take them from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_colleague, null);
				vh = new ViewHolder();
				vh.tv_dept = (TextView) convertView.findViewById(R.id.item_tv_dept);
				vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
				vh.tv_pos = (TextView) convertView.findViewById(R.id.item_tv_pos);
				vh.tv_mood = (TextView) convertView.findViewById(R.id.item_tv_mood);
				vh.img = (ImageCircleView) convertView.findViewById(R.id.item_img);
				vh.img_admin = (ImageView) convertView.findViewById(R.id.item_img_admin);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}
			vh.tv_name.setText(item.getName());
			vh.tv_dept.setText(item.getDepartmentame());
			// A job name that is empty or the literal text "null" shows nothing, and anything else
			// is wrapped in brackets.
			if (TextUtils.isEmpty(item.getJobname()) || "null".equals(item.getJobname())) {
				vh.tv_pos.setText("");
			} else {
				vh.tv_pos.setText("(" + item.getJobname() + ")");
			}
			vh.tv_mood.setText(item.getWork_status());
			if ("1".equals(item.getIs_admin())) {
				vh.img_admin.setVisibility(View.VISIBLE);
			} else {
				vh.img_admin.setVisibility(View.GONE);
			}

			String dept = item.getDepartmentame();
			// The department label is shown on the first row and wherever the department differs
			// from the row above. For example, departments A, A, B show the label on rows 0 and 2
			// only. The list therefore groups correctly only if rows of one department are
			// adjacent.
			if (position == 0) {
				vh.tv_dept.setVisibility(View.VISIBLE);
			} else {

				if (!TextUtils.isEmpty(data.get(position-1).getDepartmentame())) {
					if (dept.equals(data.get(position - 1).getDepartmentame())) {
						vh.tv_dept.setVisibility(View.GONE);
					} else {
						vh.tv_dept.setVisibility(View.VISIBLE);
					}
				}

			}
			Picasso.with(SelectChatActivity.this).load(item.getHead_pic()).into(vh.img);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Compares the row's mobile number with the user's stored phone, since the
					// mobile number doubles as the chat user id.
					if (item.getMobile().equals(SharedPrefUtil.getPhone())) {
						toast("不能跟自己聊天");
					} else {
						Intent intent = new Intent();
						intent.setClass(SelectChatActivity.this, ChatActivity.class);
						intent.putExtra("userId", item.getMobile());
						startActivity(intent);
					}
				}
			});
			return convertView;

		}
	}
	/**
	 * Caches one row's child views so that recycled rows skip repeated findViewById calls.
	 */
	private static class ViewHolder {
		TextView tv_name;
		TextView tv_pos;
		TextView tv_dept;
		TextView tv_mood;
		ImageCircleView img;
		ImageView img_admin;
	}
}
