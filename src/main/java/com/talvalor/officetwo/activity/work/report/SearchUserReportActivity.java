/*
 * Loads the staff of the current user's company from a web API, flattens the per-department groups
 * into one list, and shows it in a ListView with a department header above each run of rows from
 * the same department. Typing in the search field filters that loaded list by name and binds a new
 * adapter. Tapping a row opens UserSubmitReportActivity for that person. The field mList is shared
 * state: paint fills it when the request succeeds, and the text watcher only reads it.
 */
package com.talvalor.officetwo.activity.work.report;

import android.app.ProgressDialog;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.SuborStfBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class SearchUserReportActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Replaced with a new instance each time the list is rebound, either by paint or by the search
	 * filter.
	 */
	MyAdapter adapter;
	Boolean IsFirst = true;
	/**
	 * Full flattened staff list. The filter reads it without changing it, so clearing the search
	 * field brings every row back.
	 */
	ArrayList<SuborStfBean> mList = new ArrayList<SuborStfBean>();
	ListView listview;

	private EditText et;
	/**
	 * Raw items from JsonUtil.parse. Each item's val holds a JSON array of staff that paint turns
	 * into beans.
	 */
	private List<JsonUtil.Item> initListnew = new ArrayList<JsonUtil.Item>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_user_report);
		// Order matters: the views must be found before the watcher is attached and before the
		// load callback calls paint on listview.
		initView();
		initEvent();
		load();
	}

	private void initView() {
		doTitle();
		listview = (ListView) findViewById(R.id.lv);
		et = (EditText) findViewById(R.id.et);
	}

	private void doTitle() {
		TextView tv_titlebar=(TextView) findViewById(R.id.titlebar_title);
		tv_titlebar.setText("部门员工");
		LinearLayout ll_goback=(LinearLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_goback.setOnClickListener(this);
	}

	private void initEvent() {
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String aa = s.toString();
				if (aa.length() != 0) {
					aa = aa.replaceFirst(Pattern.quote(aa.substring(0, 1)), Matcher.quoteReplacement(aa.substring(0, 1)));
				}
				// filter the loaded staff by name, treating the input as plain text
				Pattern p = Pattern.compile(Pattern.quote(aa));
				// Quoting makes the input a literal, case-sensitive substring match. For example,
				// input "李" keeps both "李明" and "张李". Empty input matches every name, which
				// restores the full list.
				List<SuborStfBean> lista = new ArrayList<SuborStfBean>();
				for (int i = 0; i < mList.size(); i++) {

					SuborStfBean cc = mList.get(i);
					Matcher matcher = p.matcher(cc.getName());
					if (matcher.find()) {
						lista.add(cc);
					}

					// The adapter is set again on each pass, so once the loop ends the list shows
					// all matches. If mList is still empty because the response hasn't arrived,
					// nothing is rebound.
					adapter = new MyAdapter(SearchUserReportActivity.this, lista);
					listview.setAdapter(adapter);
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

	/**
	 * userid and companyid come from SharedPrefUtil. The progress dialog is dismissed in both
	 * callbacks, so it closes whether the request succeeds or fails.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.example/apis/department/depart-teams";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				// Any parse error is only printed, leaving the current list as it was. A response
				// that JsonUtil.isSuccess rejects is ignored silently.
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						initListnew = JsonUtil.parse(obj.getString("result"));
						paint(initListnew);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(SearchUserReportActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void paint(List<JsonUtil.Item> list) {
		// Cleared first so that a repeated load does not duplicate rows.
		mList.clear();
		List<SuborStfBean> mmlist = new ArrayList<SuborStfBean>();
		for (int i = 0; i < list.size(); i++) {
			mmlist.clear();
			mmlist = JSONArray.parseArray(list.get(i).val, SuborStfBean.class);
			for (int j = 0; j < mmlist.size(); j++) {
				// A department that is null or the literal string "null" becomes 未分配部门. Unassigned
				// staff then share one header in getView, as long as they arrive next to each
				// other.
				if ("null".equals(mmlist.get(j).getDepartname())
						|| mmlist.get(j).getDepartname() == null) {
					mmlist.get(j).setDepartname("未分配部门");
				}
				mList.add(mmlist.get(j));
			}
		}
		adapter = new MyAdapter(this, mList);
		listview.setAdapter(adapter);
	}

	public class MyAdapter extends BaseAdapter {

		Context mContext;
		List<SuborStfBean> data;

		/**
		 * Keeps the given list as is. The filter passes in a fresh list on each change.
		 */
		MyAdapter(Context context, List<SuborStfBean> list) {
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final SuborStfBean item = (SuborStfBean) getItem(position);
			ViewHolder vh;
			// Inflates the row once and caches its views in the tag, so recycled rows skip the
			// lookups.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_dept_sign_list, null);
				vh = new ViewHolder();
				vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				vh.tv_dept = (TextView) convertView
						.findViewById(R.id.item_tv_dept);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.item_tv_name);
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.item_tv_time);
				vh.tv_type = (TextView) convertView
						.findViewById(R.id.item_tv_type);
				vh.img = (ImageCircleView) convertView
						.findViewById(R.id.item_img);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}

			vh.tv_name.setText(item.getName());
			if (!TextUtils.isEmpty(item.getPunch_time())) {
				// Shows only the first five characters, e.g. "08:30:15" becomes "08:30". The value
				// needs at least five characters.
				vh.tv_time.setText(item.getPunch_time().substring(0, 5));
			} else {
				vh.tv_time.setText("");
			}
			vh.tv_dept.setText(item.getDepartname());
			if (!"null".equals(item.getDepartname())
					&& item.getDepartname() != null) {
				item.getDepartname();
			}
			// Rows keep the server's order. For departments A, A, B the header shows at positions
			// 0 and 2 and is hidden at 1.
			String dept = item.getDepartname();
			// show the department header only where the department changes
			if (position == 0) {
				vh.tv_dept.setVisibility(View.VISIBLE);
			} else {
				if ("null".equals(data.get(position - 1))) {
				} else {
					if (dept.equals(data.get(position - 1).getDepartname())) {
						vh.tv_dept.setVisibility(View.GONE);
					} else {
						vh.tv_dept.setVisibility(View.VISIBLE);
					}

				}
			}
			// The image path is appended to the fixed host base.
			Picasso.with(SearchUserReportActivity.this)
					.load("http://app.example/" + item.getHead_pic()).into(vh.img);
			// Set on every bind so that a recycled row opens the item it now shows, not the one it
			// showed before.
			vh.ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(SearchUserReportActivity.this,
							UserSubmitReportActivtiy.class);
					intent.putExtra("userID", item.getUser_id());
					intent.putExtra("name", item.getName());
					startActivity(intent);

				}
			});
			return convertView;
		}

	}

	private static class ViewHolder {
		LinearLayout ll;
		TextView tv_dept;
		TextView tv_name;
		TextView tv_time;
		ImageCircleView img;
		TextView tv_type;
	}

	@Override
	public void onClick(View v) {
		// Only the title bar's back area is handled, and it closes this screen.
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;

		default:
			break;
		}
	}

}
