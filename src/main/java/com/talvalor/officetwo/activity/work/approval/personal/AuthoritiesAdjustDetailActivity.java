/*
 * Shows one job-transfer application, fetched by its id, and offers an edit button while the
 * application is pending. onCreate reads the id from the launching Intent, initView binds the
 * views and then calls loadData. loadData fetches the record over HTTP and fills the labels, the
 * status badge and the approver list. The success handler also stores names, ids, salary and
 * reason in fields, which onClick later passes to EditAuthoritiesAdjustActivity. MyAdapter reads
 * the activity's examine_status and mList, so both are set in onSuccess before its adapter is
 * attached.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AuthoritiesAdjustDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ly_goback;
	private TextView title, tv_right;
	private mListView lv_list;
	TextView tv_date, tv_state, tv_apply, tv_old_depart, tv_old_pos,
			tv_new_depart, tv_new_pos, tv_salary, tv_reason, tv_approval_list;
	ImageView img_02;
	View v;

	/**
	 * id comes from the "id" Intent extra and is sent as the request's id; examine_status holds
	 * the server's status code, and both the header badge and every list row are styled from it.
	 */
	String id = "", examine_status = "";

	MyAdapter adapter;// 适配器
	/**
	 * Replaced by the parsed users array on success; getView compares positions against this field
	 * rather than its own data list, so both refer to the same list.
	 */
	private List<Item> mList = new ArrayList<Item>();

	/**
	 * Copied from the detail response and forwarded as Intent extras to the edit screen; each
	 * keeps its empty default if the response's value is blank or the request has not finished
	 * yet.
	 */
	String d_name = "", p_name = "", a_d_name = "", a_p_name = "",
			numbers = "", description = "", salary = "", old_pos_id = "",
			old_dept_id = "", new_pos_id = "", new_dept_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_authorities_detail);
		// getStringExtra returns null when the launcher put no "id" extra.
		id = getIntent().getStringExtra("id");
		initView();
	}

	private void initView() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(LinearLayout.VISIBLE);

		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("岗位调动申请详情");

		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(TextView.VISIBLE);
		tv_right.setText("编辑");

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_apply = (TextView) findViewById(R.id.tv_apply);
		tv_old_depart = (TextView) findViewById(R.id.tv_old_depart);
		tv_old_pos = (TextView) findViewById(R.id.tv_old_pos);
		tv_new_depart = (TextView) findViewById(R.id.tv_new_depart);
		tv_new_pos = (TextView) findViewById(R.id.tv_new_pos);
		tv_salary = (TextView) findViewById(R.id.tv_salary);
		tv_reason = (TextView) findViewById(R.id.tv_reason);
		tv_approval_list = (TextView) findViewById(R.id.tv_approval_list);

		img_02 = (ImageView) findViewById(R.id.img_02);
		v = findViewById(R.id.v);

		lv_list = (mListView) findViewById(R.id.lv_list);

		ly_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		// The request starts only after every view is bound, so the success handler can write to
		// all of them.
		loadData();
	}

	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		// The timeout is in milliseconds, so five seconds.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://api.host.example/apis/move-job-apply/apply-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);
		// Both onSuccess and onFailure dismiss this dialog first, so it closes whatever the
		// outcome.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					// Any JSON error, such as a key missing from the result, jumps to the catch
					// below and leaves the remaining views and fields at their earlier values.
					JSONObject obj = new JSONObject(new String(arg2));
					// Only a response that JsonUtil.isSuccess accepts is shown; otherwise nothing
					// on screen changes.
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");
						 // Each label is set only when its value is non-empty, so a blank value
						 // keeps the layout's default text.
						 if(!"".equals(result.getString("name"))){
						 tv_apply.setText(result.getString("name"));
						 }
						 
						 if(!"".equals(result.getString("apply_time"))){
						 tv_date.setText(result.getString("apply_time"));
						 }
						 
						 if(!"".equals(result.getString("d_name"))){
						 tv_old_depart.setText(result.getString("d_name"));
						 d_name = result.getString("d_name");
						 }
						 
						 if(!"".equals(result.getString("p_name"))){
						 tv_old_pos.setText(result.getString("p_name"));
						 p_name = result.getString("p_name");
						 }
						 
						 if(!"".equals(result.getString("a_dname"))){
						 tv_new_depart.setText(result.getString("a_dname"));
						 a_d_name = result.getString("a_dname");
						 }
						 
						 if(!"".equals(result.getString("a_pname"))){
						 tv_new_pos.setText(result.getString("a_pname"));
						 a_p_name = result.getString("a_pname");
						 }
						 
						 if(!"".equals(result.getString("request_salary"))){
						 tv_salary.setText(result.getString("request_salary"));
						 salary = result.getString("request_salary");
						 }
						 
						 // description is copied in both branches, so the edit screen gets the
						 // server's value even when it is blank.
						 if(!"".equals(result.getString("description"))){
						 tv_reason.setText(result.getString("description"));
						 description = result.getString("description");
						 }else {
							 description = result.getString("description");
						 }
						// Status and the four ids are copied with no empty check, unlike the
						// display values above.
						examine_status = result.getString("status");
						old_pos_id = result.getString("position");
						old_dept_id = result.getString("department");
						new_pos_id = result.getString("apply_position");
						new_dept_id = result.getString("apply_department");
						// Status "0" keeps the edit button and hides the approver list; "1" and
						// "2" show the list and hide the edit button; any other code leaves the
						// header as the layout set it.
						if ("0".equals(result.getString("status"))) {
							tv_state.setText("待审批");
							tv_state.setTextColor(getResources().getColor(
									R.color.tv_color_blue));

							img_02.setImageResource(R.drawable.normal_blue);

							lv_list.setVisibility(lv_list.GONE);
							tv_right.setVisibility(TextView.VISIBLE);
						} else if ("1".equals(result.getString("status"))) {
							tv_state.setText("已同意");
							tv_state.setTextColor(getResources().getColor(
									R.color.green));

							img_02.setImageResource(R.drawable.smile_green);

							lv_list.setVisibility(lv_list.VISIBLE);
							tv_right.setVisibility(TextView.GONE);
						} else if ("2".equals(result.getString("status"))) {
							tv_state.setText("不同意");
							tv_state.setTextColor(getResources().getColor(
									R.color.red));

							img_02.setImageResource(R.drawable.smile_red);

							lv_list.setVisibility(lv_list.VISIBLE);
							tv_right.setVisibility(TextView.GONE);
						}

						// fastjson fills each Item from the name, message and time keys of one
						// users element; the result replaces mList, which getView reads.
						mList = com.alibaba.fastjson.JSON.parseArray(
								result.getString("users"), Item.class);
						adapter = new MyAdapter(
								AuthoritiesAdjustDetailActivity.this, mList);
						lv_list.setAdapter(adapter);// 添加并且显示
						// Joins approver names with commas, e.g. names A, B and C give "A,B,C";
						// one name is shown alone, and an empty list leaves the label unchanged.
						if (mList.size() != 0) {
							String approvalStr = mList.get(0).name;
							if (mList.size() > 1) {
								for (int i = 1; i < mList.size(); i++) {
									approvalStr += ","
											+ mList.get(i).name;
								}
								tv_approval_list.setText(approvalStr);
							} else {
								tv_approval_list.setText(approvalStr);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Any HTTP or connection failure only shows a toast; the screen keeps its
				// defaults.
				dlg.dismiss();
				Toast.makeText(AuthoritiesAdjustDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT)
						.show();
			}

		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;

		// Sends every value loaded by the detail request to the edit screen, then finishes this
		// one, so going back from the editor skips this screen.
		case R.id.titlebar_right_Txt:
				Intent intent = new Intent();
				intent.putExtra("id", id);
				intent.putExtra("description", description);
				intent.putExtra("salary", salary);

				// 原部门名称
				intent.putExtra("d_name", d_name);
				// 原职位名称
				intent.putExtra("p_name", p_name);
				// 调动部门名称
				intent.putExtra("a_d_name", a_d_name);
				// 调动职位名称
				intent.putExtra("a_p_name", a_p_name);
				// 本职位ID
				intent.putExtra("old_pos_id", old_pos_id);
				// 本部门ID
				intent.putExtra("old_dept_id", old_dept_id);
				// 调动部门ID
				intent.putExtra("new_dept_id", new_dept_id);
				// 调动职位ID
				intent.putExtra("new_pos_id", new_pos_id);
				intent.setClass(AuthoritiesAdjustDetailActivity.this,
						EditAuthoritiesAdjustActivity.class);
				startActivity(intent);
				finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Holds a row's views in that row's tag, so a recycled row skips the findViewById lookups.
	 */
	public static class ViewHolder {
		View v_01, v_02;
		TextView tv_name, tv_state, tv_time, tv_content;
		ImageView img_state;
	}

	public class MyAdapter extends BaseAdapter {

		Context mContext;
		List<Item> data;

		MyAdapter(Context context, List<Item> list) {
			this.mContext = context;
			this.data = list;
		}

		@Override
		public int getCount() {
			// Counts the list passed at construction, the same list that onSuccess assigned to
			// mList.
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
			Item i = (Item) getItem(position);
			ViewHolder viewHolder = null;
			final int pos = position;

			// A null convertView means there is no row to recycle, so a new one is inflated and
			// its holder stored as the tag; otherwise the stored holder is reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_overtime_detail, null);
				viewHolder = new ViewHolder();
				viewHolder.v_01 = convertView
						.findViewById(R.id.item_v_01);
				viewHolder.v_02 = convertView
						.findViewById(R.id.item_v_02);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				viewHolder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				viewHolder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_desc);
				viewHolder.img_state = (ImageView) convertView
						.findViewById(R.id.item_img_state);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.tv_name.setText(i.name);

			// Each row shows the application's overall status from examine_status, since Item has
			// no status of its own; an unknown code leaves whatever text and icon a recycled row
			// last showed.
			if ("0".equals(examine_status)) {
				viewHolder.tv_state.setText("待审批");
				viewHolder.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_03));
				viewHolder.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("1".equals(examine_status)) {
				viewHolder.tv_state.setText("已同意");
				viewHolder.tv_state.setTextColor(getResources().getColor(
						R.color.green));
				viewHolder.img_state.setImageResource(R.drawable.circle_green);
			} else if ("2".equals(examine_status)) {
				viewHolder.tv_state.setText("不同意");
				viewHolder.tv_state.setTextColor(getResources().getColor(
						R.color.red));
				viewHolder.img_state.setImageResource(R.drawable.circle_red);
			}
			viewHolder.tv_time.setText(i.time);
			viewHolder.tv_content.setText(i.message);

			// Hides the message when it is null or empty and shows it otherwise, so a recycled row
			// never keeps an earlier row's hidden state.
			if (TextUtils.isEmpty(i.message)) {
				viewHolder.tv_content.setVisibility(TextView.GONE);
			} else {
				viewHolder.tv_content.setVisibility(TextView.VISIBLE);
			}

			// v_02 is hidden on the last row and shown on the rows before it; e.g. with 3 items,
			// positions 0 and 1 give size minus pos of 3 and 2, so visible, while position 2 is
			// last and hidden.
			if (pos == mList.size() - 1) {
				viewHolder.v_02.setVisibility(View.INVISIBLE);
			} else if ((mList.size() - pos) >= 2) {
				viewHolder.v_02.setVisibility(View.VISIBLE);
			} else {
				viewHolder.v_02.setVisibility(View.INVISIBLE);
			}

			 convertView.setOnClickListener(new View.OnClickListener() {
			
			 @Override
			 public void onClick(View v) {
			 }
			 });

			return convertView;
		}

	}

	/**
	 * Target type for the fastjson parse of the users array; the public fields are filled from
	 * keys of the same names.
	 */
	public static class Item {
		public String name;// 名字
		public String message;
		public String time;
	}

}
