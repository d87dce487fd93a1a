/*
 * Shows one recruitment application, chosen by the "id" intent extra, and lets the user open an
 * edit screen while it is still pending. onCreate reads the id, initView binds the title bar and
 * detail views, and loadData then sends a GET request. Its success handler fills the views, stores
 * the editable fields and the status in activity fields, and builds the approver list. onClick
 * reads those stored fields to fill the edit intent, so edit only carries real values after the
 * request has succeeded. MyAdapter draws each approver row from the shared examine_status and the
 * activity's mList.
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

/**
 * 审批，招聘申请详情
 */
public class RecruitementApplyDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private LinearLayout ly_goback;
	private TextView title;
	private TextView tv_right;
	TextView tv_apply_depart;
	TextView tv_date;
	TextView tv_state;
	ImageView img_02;
	TextView tv_apply_pos;
	TextView tv_approval_list;
	MyAdapter adapter;
	TextView tv_apply;
	TextView tv_per_num;
	TextView tv_salary;
	TextView tv_content;
	TextView tv_content_02;
	View v;
	/**
	 * Used as the request key and passed on to the edit screen; getStringExtra replaces this
	 * default with null when the launching intent has no "id" extra.
	 */
	String id = "";
	/**
	 * Raw status string from the server; every adapter row reads it, so all approvers show the
	 * same state as the application itself.
	 */
	String examine_status = "";

	// ListView
	private mListView lv_list;
	// 数据
	private List<Item> mList = new ArrayList<Item>();

	// 编辑用
	String d_name = "";
	String p_name = "";
	String numbers = "";
	String description = "";
	String salary = "";
	String description_01 = "";
	/**
	 * These two come from the "position" and "department" keys without the empty check used for
	 * the shown fields, so they hold whatever the server sent, including an empty string.
	 */
	String pos_id = "";
	String dept_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recruitement_detail);

		id = getIntent().getStringExtra("id");
		initView();
	}

	// 初始化界面控件
	private void initView() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("招聘申请详情");
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		// The edit action starts visible and is hidden again by loadData once the status turns out
		// to be approved or rejected.
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("编辑");
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		img_02 = (ImageView) findViewById(R.id.img_02);
		tv_apply = (TextView) findViewById(R.id.tv_apply);
		tv_approval_list = (TextView) findViewById(R.id.tv_approval_list);
		tv_apply_depart = (TextView) findViewById(R.id.tv_apply_depart);
		tv_apply_pos = (TextView) findViewById(R.id.tv_apply_pos);
		tv_per_num = (TextView) findViewById(R.id.tv_per_num);
		tv_salary = (TextView) findViewById(R.id.tv_salary);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_content_02 = (TextView) findViewById(R.id.tv_content_02);
		v = findViewById(R.id.v);
		lv_list = (mListView) findViewById(R.id.lv_list);

		ly_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);

		// 加载数据
		loadData();
	}

	/**
	 * Sends the user and company ids from SharedPrefUtil plus the application id as query
	 * parameters, with a 5-second timeout; a progress dialog stays up until either callback closes
	 * it.
	 */
	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/job-fair-apply/apply-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The dialog is dismissed before parsing, so it closes even when the code below
				// throws.
				dlg.dismiss();
				try {
					// Any parsing error is caught below and only printed, leaving the views as
					// laid out and the fields at their defaults; getString throws when a key is
					// missing. A response that JsonUtil does not report as a success is ignored
					// without any message.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");

						// Each view is only overwritten when its value is non-empty, so an empty
						// value keeps the layout's default text and the cached copy for editing
						// stays "".
						if (!"".equals(result.getString("name"))) {
							tv_apply.setText(result.getString("name"));
						}
						if (!"".equals(result.getString("apply_time"))) {
							tv_date.setText(result.getString("apply_time"));
						}
						if (!"".equals(result.getString("d_name"))) {
							tv_apply_depart.setText(result.getString("d_name"));
							d_name = result.getString("d_name");
						}
						if (!"".equals(result.getString("salary"))) {
							tv_salary.setText(result.getString("salary"));
							salary = result.getString("salary");
						}
						if (!"".equals(result.getString("position"))) {
							tv_apply_pos.setText(result.getString("position"));
							p_name = result.getString("position");
						}
						if (!"".equals(result.getString("numbers"))) {
							// For example, numbers "3" is shown as "3人" while the edit extra keeps
							// plain "3".
							tv_per_num.setText(result.getString("numbers")
									+ "人");
							numbers = result.getString("numbers");
						}
						if (!"".equals(result.getString("description"))) {
							tv_content
									.setText(result.getString("description"));
						}
						if (!"".equals(result.getString("duty"))) {
							tv_content_02.setText(result.getString("duty"));
						}
						// Unlike the fields above, description and duty are cached even when they
						// are empty.
						description = result.getString("description");
						description_01 = result.getString("duty");
						examine_status = result.getString("status");
						pos_id = result.getString("position");
						dept_id = result.getString("department");
						// Status "0" hides the approver list and keeps the edit action; "1" and
						// "2" show the list and hide edit. Any other value leaves the state views
						// and the edit button as initialized.
						if ("0".equals(result.getString("status"))) {
							tv_state.setText("待审批");
							tv_state.setTextColor(getResources().getColor(
									R.color.tv_color_blue));
							img_02.setImageResource(R.drawable.normal_blue);
							lv_list.setVisibility(View.GONE);
							tv_right.setVisibility(View.VISIBLE);
						} else if ("1".equals(result.getString("status"))) {
							tv_state.setText("已同意");
							tv_state.setTextColor(getResources().getColor(
									R.color.green));
							img_02.setImageResource(R.drawable.smile_green);
							lv_list.setVisibility(View.VISIBLE);
							tv_right.setVisibility(View.GONE);
						} else if ("2".equals(result.getString("status"))) {
							tv_state.setText("不同意");
							tv_state.setTextColor(getResources().getColor(
									R.color.red));
							img_02.setImageResource(R.drawable.smile_red);
							lv_list.setVisibility(View.VISIBLE);
							tv_right.setVisibility(View.GONE);
						}

						// 处理审批结果列表
						mList = JSON.parseArray(result.getString("users"),
								Item.class);
						// fastjson parses the "users" array into a new list, which replaces mList,
						// and the adapter is rebuilt around it.
						adapter = new MyAdapter(
								RecruitementApplyDetailActivity.this, mList);
						lv_list.setAdapter(adapter);

						// Joins the approver names with commas, so names A, B and C become
						// "A,B,C"; with no approvers the label keeps its layout text.
						if (mList.size() != 0) {
							String approvalStr = mList.get(0).name;
							if (mList.size() > 1) {
								for (int i = 1; i < mList.size(); i++) {
									approvalStr += "," + mList.get(i).name;
								}
							}
							tv_approval_list.setText(approvalStr);
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Every HTTP failure or timeout gives the same toast, and the activity stays open
				// with its layout defaults.
				Toast.makeText(RecruitementApplyDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT)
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
		// Sends the cached fields to EditRecruitementApplyActivity and closes this screen, so
		// going back from the editor skips these details.
		case R.id.titlebar_right_Txt: // 编辑
			Intent intent = new Intent();
			intent.putExtra("id", id);
			intent.putExtra("description", description);
			intent.putExtra("numbers", numbers);
			intent.putExtra("d_name", d_name);
			intent.putExtra("p_name", p_name);
			intent.putExtra("dept_id", dept_id);
			intent.putExtra("pos_id", pos_id);
			intent.putExtra("salary", salary);
			intent.putExtra("description_01", description_01);
			intent.setClass(RecruitementApplyDetailActivity.this,
					EditRecruitementApplyActivity.class);
			startActivity(intent);
			this.finish();
			break;
		}
	}

	/**
	 * Adapter over the approver list; rows reuse their views through ViewHolder tags, so
	 * findViewById only runs when a row is first inflated.
	 */
	public class MyAdapter extends BaseAdapter {
		List<Item> data;
		Context mContext;

		MyAdapter(Context context, List<Item> list) {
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
			Item item = (Item) getItem(position);
			ViewHolder vh = null;
			final int pos = position;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_overtime_detail, null);
				vh = new ViewHolder();
				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView) convertView
						.findViewById(R.id.item_img_state);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();

			}
			vh.tv_name.setText(item.name);
			// A row's state comes from the whole application's status, because Item has only a
			// name, message and time.
			if ("0".equals(examine_status)) {
				vh.tv_state.setText("待审批");
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("1".equals(examine_status)) {
				vh.tv_state.setText("已同意");
				vh.tv_state.setTextColor(getResources().getColor(R.color.green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("2".equals(examine_status)) {
				vh.tv_state.setText("不同意");
				vh.tv_state.setTextColor(getResources().getColor(R.color.red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			vh.tv_time.setText(item.time);
			vh.tv_content.setText(item.message);
			// A row with an empty message hides its description view.
			if (TextUtils.isEmpty(item.message)) {
				vh.tv_content.setVisibility(View.GONE);
			} else {
				vh.tv_content.setVisibility(View.VISIBLE);
			}

			// v_02 is hidden on the last row and shown on the others; for 3 rows, positions 0 and
			// 1 give size minus position of 3 and 2 and show it, while position 2 is last and
			// hides it. The check reads the activity's mList, which is the same list given to this
			// adapter as data.
			if (position == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else if (mList.size() - pos >= 2) {
				vh.v_02.setVisibility(View.VISIBLE);
			} else {
				vh.v_02.setVisibility(View.INVISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});

			return convertView;
		}
	}

	public static class ViewHolder {
		View v_01;
		View v_02;
		TextView tv_name;
		TextView tv_state;
		TextView tv_time;
		TextView tv_content;
		ImageView img_state;
	}

	/**
	 * One entry of the "users" array; fastjson fills the public fields by matching key names, and
	 * fields whose keys are absent stay null.
	 */
	public static class Item {
		public String name;
		public String message;
		public String time;
	}
}
