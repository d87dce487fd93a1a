/*
 * Lets the user pick positions from the company position list and add them under the type given by
 * the launching intent. onCreate reads the "type" extra, binds views and starts load(). The list
 * shows grouped by department, and each row tap toggles both its index in state and its
 * department_position value in IDs. The title bar's right text joins IDs with commas for submit(),
 * which on success returns RESULT_OK and closes. There is no filter, so the indexes in state
 * always refer to the same list.
 */
package com.talvalor.officetwo.activity.setting;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.PostionAddBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 添加岗位权限
 */
public class AddPostionPermissionsActivity extends BaseActivity implements View.OnClickListener{

	private ListView listView;
	private LinearLayout ll_goback;
	private MyAdapter adapter;
	private List<PostionAddBean> mList = new ArrayList<PostionAddBean>();
	/**
	 * Keyed by row position: a present key means checked and removing it means unchecked. The
	 * stored value true is never read.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	/**
	 * department_position values of the checked rows, in tap order. This list, not state, is what
	 * gets submitted.
	 */
	List<String> IDs = new ArrayList<String>();
	private String type="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_postion_permission);

		initData();
		// getStringExtra returns null when the extra is absent, which replaces the "" default
		// before submit sends it.
		type=getIntent().getStringExtra("type");
		initView();

		load();
	}

	private void initData() {

	}

	private void initView() {
		doTitle();
		listView = (ListView) findViewById(R.id.lv);
		findViewById(R.id.titlebar_right_Txt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						if (IDs.size() > 0) {
							// Joins the selection in tap order, so "a" then "b" becomes "a,b".
							// With nothing selected, only a toast appears.
							String ids = IDs.get(0);
							for (int i = 1; i < IDs.size(); i++)
								ids = ids + "," + IDs.get(i);
							submit(ids);
						} else
							toast("请添加岗位");
					}
				});
	}

	private void doTitle() {
		((TextView) findViewById(R.id.titlebar_title))
				.setText("添加岗位");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		findViewById(R.id.titlebar_right_Txt).setVisibility(View.VISIBLE);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.backend.example/apis/common/position-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)){
						// Unlike the admin list, the result is parsed directly as one JSON array
						// of positions.
						mList = JSON.parseArray(obj.getString("result"), PostionAddBean.class);
						adapter = new MyAdapter(AddPostionPermissionsActivity.this, mList);
						listView.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(AddPostionPermissionsActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(AddPostionPermissionsActivity.this, "请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private void submit(String idsStr) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.backend.example/apis/examine/add-position";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// The comma-joined ids travel in department_position together with the caller's type.
		params.put("department_position", idsStr);
		params.put("type",type);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Called for every parsed reply. Only a success sets RESULT_OK and closes this
					// screen.
					JsonUtil.toastWrongMsg(AddPostionPermissionsActivity.this, obj);
					if (JsonUtil.isSuccess(obj)){
						setResult(RESULT_OK);
						ActivityUtil.finish(AddPostionPermissionsActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(AddPostionPermissionsActivity.this, "请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public class MyAdapter extends BaseAdapter {

		Context mContext;
		List<PostionAddBean> data;

		MyAdapter(Context context, List<PostionAddBean> list) {
			mContext = context;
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final PostionAddBean item = (PostionAddBean) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_add_pos_per, null);
				vh = new ViewHolder();
				vh.tv_dept = (TextView) convertView
						.findViewById(R.id.item_tv_dept);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.item_tv_name);
				vh.tv_pos = (TextView) convertView.findViewById(R.id.item_tv_pos);
				vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}
			// INVISIBLE hides the position text but keeps its space in the row layout.
			vh.tv_pos.setVisibility(View.INVISIBLE);
			vh.tv_name.setText(item.getPosition_name());
			vh.tv_dept.setText(item.getDepart_name());
			// Headers show on row 0 and wherever depart_name differs from the row above, so
			// departments X, X, Y show headers on rows 0 and 2. An empty name becomes a space so
			// it never equals an empty name above.
			String dept;
			if (TextUtils.isEmpty(item.getDepart_name()))
				dept = " ";
			else
				dept = item.getDepart_name();
			if (position == 0) {
				vh.tv_dept.setVisibility(View.VISIBLE);
			} else {
				if (!TextUtils.isEmpty(data.get(position - 1)
						.getDepart_name())) {
					if (dept.equals(data.get(position - 1).getDepart_name())) {
						vh.tv_dept.setVisibility(View.GONE);
					} else {
						vh.tv_dept.setVisibility(View.VISIBLE);
					}
				}
			}
			// A row is checked when state holds its position. The list never reorders, so an index
			// stays tied to the same item across view recycling.
			vh.cb.setChecked(state.get(position) == null ? false : true);
			final ViewHolder holder = vh;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder.cb.isChecked()) {
						holder.cb.setChecked(false);
						IDs.remove(item.getDepartment_position());
						state.remove(position);
					} else {
						holder.cb.setChecked(true);
						state.put(position, true);
						IDs.add(item.getDepartment_position());
					}
				}
			});
			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			// The back tap finishes with the finish_enter/finish_exit transition.
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
			break;
		}
	}

	private static class ViewHolder {
		TextView tv_dept, tv_pos, tv_name;
		CheckBox cb;
	}
}
