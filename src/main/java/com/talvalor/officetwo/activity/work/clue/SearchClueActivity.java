/*
 * Searches the current user's own clues by name or phone and lists the matches by contact name.
 * Each tap on the search button runs load with the box's current text, and a successful reply
 * replaces the list and its adapter. Tapping a row opens ClueInfoActivity05 with the clue id under
 * request code 200. When that screen returns RESULT_OK, this screen searches again and also sets
 * RESULT_OK, so whoever opened it can refresh in turn.
 */
package com.talvalor.officetwo.activity.work.clue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ClueBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 搜索线索（我的线索，不含线索池）：按姓名或电话搜索，点击查看线索详情。
 * 详情里有改动时以 RESULT_OK 返回，线索列表随之刷新
 */
public class SearchClueActivity extends BaseActivity {
	private LinearLayout ll_goback;
	private TextView tv_title;
	private TextView tv_search;
	private ListView lv;
	private EditText et;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_clue);
		initView();
	}

	private void initView() {
		doTitle();
		et = findViewById(R.id.et);
		tv_search = findViewById(R.id.tv_search);
		lv = findViewById(R.id.lv);
		tv_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				load();
			}
		});
	}

	private void doTitle() {
		tv_title = findViewById(R.id.titlebar_title);
		tv_title.setText("搜索线索");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	MyAdapter adapter;
	/**
	 * Replaced by the parsed array on success; on a "no data" reply it is cleared instead, so old
	 * matches do not linger.
	 */
	List<ClueBean> mList = new ArrayList<>();

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		// A 5000 ms timeout, so a slow server reaches onFailure and its network toast instead of
		// leaving the dialog up.
		client.setTimeout(5000);
		final RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/crm/leadslist/search-by-name-tel";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// The box text is trimmed before sending, so leading or trailing spaces do not change the
		// match.
		params.put("name_tel", et.getText().toString().trim());
		// "0" 为线索池（同加入线索池 is_owned 的"是"），"1" 为自己的线索
		params.put("is_pool", "1");

		// Shown for every search, including the automatic re-search after a detail screen returns.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						mList = JSON.parseArray(obj.getString("result"), ClueBean.class);
						adapter = new MyAdapter(SearchClueActivity.this, mList);
						lv.setAdapter(adapter);
					} else {
						// Only the exact "no data" message empties the visible list; any other
						// failure message leaves the previous results on screen. The toast still
						// shows in both cases.
						if ("没有数据".equals(obj.getString("message"))) {
							// This clears whatever list the last successful search produced, then
							// a fresh adapter is bound so the list view shows zero rows.
							mList.clear();
							adapter = new MyAdapter(SearchClueActivity.this, mList);
							lv.setAdapter(adapter);
						}
						JsonUtil.toastWrongMsg(SearchClueActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only changed details trigger a refresh; backing out of the detail screen without a
		// change does nothing here.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				// 线索有改动：重新搜索，并让线索列表刷新
				setResult(RESULT_OK);
				load();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Only the title bar's back item does anything; any other view passed in is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ClueBean> data;

		MyAdapter(Context mContext, List<ClueBean> data) {
			this.mContext = mContext;
			this.data = data;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder vh;
			// Taken through getItem, so it reads the list this adapter was built with, not a later
			// reassignment of mList.
			final ClueBean item = (ClueBean) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select, null);
				vh = new ViewHolder();
				vh.tv_content = convertView.findViewById(R.id.item_tv_content);
				vh.cb = convertView.findViewById(R.id.item_cb);
				vh.img = convertView.findViewById(R.id.item_img);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The shared row layout has a checkbox for multi-select screens; here it is hidden and
			// the image shown because rows are opened, not checked.
			vh.cb.setVisibility(View.GONE);
			vh.img.setVisibility(View.VISIBLE);
			vh.tv_content.setText(item.getContacts_name());
			// Set on every call because recycled rows must open the clue they now show, not the
			// one they showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SearchClueActivity.this, ClueInfoActivity05.class);
					intent.putExtra("clueID", item.getId());
					// Code 200 is the one onActivityResult checks for before re-searching.
					startActivityForResult(intent, 200);
				}
			});

			return convertView;
		}
	}

	private static class ViewHolder {
		CheckBox cb;
		TextView tv_content;
		ImageView img;
	}
}
