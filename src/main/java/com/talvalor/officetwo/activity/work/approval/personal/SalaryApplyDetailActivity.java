/*
 * Displays one salary adjustment application fetched by the "id" extra and offers an edit action
 * prefilled with the loaded values. onCreate reads the id, and initView binds the views and
 * immediately calls loadData. Its success callback fills the header, stores salary, apply_salary,
 * range, description and status in fields, and binds the "users" array as Item rows in MyAdapter.
 * The stored examine_status drives both the header state and every approver row's state. The right
 * title text passes the stored fields and the id to EditSalaryApplyActivity and closes this
 * screen.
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

import org.json.JSONObject;

public class SalaryApplyDetailActivity extends BaseActivity implements View.OnClickListener{
	private LinearLayout ly_goback;
	private TextView title,tv_right;
	/**
	 * Application id taken from the intent. It keys both the detail request and the edit screen.
	 */
	String id = "";
	private TextView tv_date, tv_state, tv_apply, tv_old_salary, tv_new_salary, tv_adjustment, tv_content, tv_approval_list;
	private mListView lv_list;
	ImageView img_02;
	View v;
	MyAdapter adapter ;
	/**
	 * Copied from the last successful response. They stay empty strings until then, so tapping
	 * edit before the load finishes passes empty values to the editor.
	 */
	String examine_status = "";
	String content = "";
	String salary = "";
	String reply_salary = "";
	String fudu = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salary_detail);
		id = getIntent().getStringExtra("id");
		initView();
	}
	private void initView() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("薪资调整申请详情");
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("编辑");
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_apply = (TextView) findViewById(R.id.tv_apply);
		img_02 = (ImageView) findViewById(R.id.img_02);
		tv_old_salary = (TextView) findViewById(R.id.tv_old_salary);
		tv_new_salary = (TextView) findViewById(R.id.tv_new_salary);
		tv_adjustment = (TextView) findViewById(R.id.tv_adjustment);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_approval_list = (TextView) findViewById(R.id.tv_approval_list);
		v = findViewById(R.id.v);
		lv_list = (mListView) findViewById(R.id.lv_list);
		ly_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		loadData();
	}
	
	
	
	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/salary-adjust-apply/apply-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, org.apache.http.Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");
						// An empty value keeps whatever the layout already shows. A missing key
						// makes getString throw, and the catch below then skips every field after
						// it.
						if (!"".equals(result.getString("name"))) {
							tv_apply.setText(result.getString("name"));
						}
						if (!"".equals(result.getString("salary"))) {
							tv_old_salary.setText(result.getString("salary"));
							salary = result.getString("salary");
						}
						if (!"".equals(result.getString("apply_salary"))) {
							tv_new_salary.setText(result.getString("apply_salary"));
							reply_salary = result.getString("apply_salary");
						}
						if (!"".equals(result.getString("range"))) {
							tv_adjustment.setText(result.getString("range"));
							fudu = result.getString("range");
						}
						if (!"".equals(result.getString("description"))) {
							tv_content.setText(result.getString("description"));
						}
						tv_date.setText(result.getString("apply_time"));
						// Stored even when empty, unlike the guarded fields above, so the editor
						// receives the description exactly as returned.
						content = result.getString("description");
						examine_status = result.getString("status");
						// Status "0" hides the approver list, while "1" and "2" show it. Any other
						// value leaves the header and list as the layout set them.
						if ("0".equals(result.getString("status"))) {
							tv_state.setText("待审批");
							tv_state.setTextColor(getResources().getColor(R.color.tv_color_blue));
							img_02.setImageResource(R.drawable.normal_blue);
							lv_list.setVisibility(View.GONE);
						} else if ("1".equals(result.getString("status"))) {
							tv_state.setText("已同意");
							tv_state.setTextColor(getResources().getColor(R.color.green));
							img_02.setImageResource(R.drawable.smile_green);
							lv_list.setVisibility(View.VISIBLE);
						}else if ("2".equals(result.getString("status"))) {
							tv_state.setText("不同意");
							tv_state.setTextColor(getResources().getColor(R.color.red));
							img_02.setImageResource(R.drawable.smile_red);
							lv_list.setVisibility(View.VISIBLE);
						}
						// Replaces mList with the parsed approvers and builds the adapter on that
						// same list, so the adapter's data and the size checks in getView refer to
						// one list.
						mList = JSON.parseArray(result.getString("users"), Item.class);
						adapter = new MyAdapter(SalaryApplyDetailActivity.this, mList);
						lv_list.setAdapter(adapter);
						// Joins approver names with commas. For example, names A, B and C give
						// "A,B,C". An empty array leaves tv_approval_list unchanged.
						if (mList.size() != 0) {
							String approvalStr = mList.get(0).name;
							if (mList.size() > 1) {
								for (int i = 1; i < mList.size(); i++) {
									approvalStr += ","+ mList.get(i).name;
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
			public void onFailure(int statusCode, org.apache.http.Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(SalaryApplyDetailActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;
		case R.id.titlebar_right_Txt:
			Intent intent = new Intent();
			intent.putExtra("content", content);
			intent.putExtra("salary", salary);
			intent.putExtra("reply_salary", reply_salary);
			intent.putExtra("fudu", fudu);
			intent.putExtra("id", id);
			// Finishing after starting the editor removes this screen from the back stack, so
			// going back from the editor does not land on the old detail.
			intent.setClass(this, EditSalaryApplyActivity.class);
			startActivity(intent);
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Approver rows from the last response. It starts empty and loadData replaces it.
	 */
	private List<Item> mList = new ArrayList<SalaryApplyDetailActivity.Item>();
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;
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
		/**
		 * Every row takes its state text, color and dot from the application-wide examine_status
		 * rather than from the Item. Time and message come from the Item, and an empty message
		 * hides its line.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			final Item item = (Item) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
				vh = new ViewHolder();
				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView) convertView.findViewById(R.id.item_img_state);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_name.setText(item.name);
			if ("0".equals(examine_status)) {
				vh.tv_state.setText("待审批");
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("1".equals(examine_status)){
				vh.tv_state.setText("已同意");
				vh.tv_state.setTextColor(getResources().getColor(R.color.green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("2".equals(examine_status)){
				vh.tv_state.setText("不同意");
				vh.tv_state.setTextColor(getResources().getColor(R.color.red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			
			vh.tv_time.setText(item.time);
			vh.tv_content.setText(item.message);
			if (TextUtils.isEmpty(item.message)) {
				vh.tv_content.setVisibility(View.GONE);
			} else {
				vh.tv_content.setVisibility(View.VISIBLE);
			}
			
			// The connector v_02 under a row is hidden on the last row. With 3 approvers, rows 0
			// and 1 show it (3-0 and 3-1 are at least 2) and row 2 hides it. The final else only
			// covers positions past the end.
			if (position == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else if (mList.size() - position >= 2) {
				vh.v_02.setVisibility(View.VISIBLE);
			} else {
				vh.v_02.setVisibility(View.INVISIBLE);
			}
			// The empty listener makes a tap on a row do nothing further.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}
	
	public static class ViewHolder{
    	TextView tv_time, tv_name, tv_state, tv_content;
    	ImageView img_state;
    	View v_01, v_02;
    }
	
	/**
	 * One approver entry parsed by fastjson from "users", matched to the public fields time, name
	 * and message by name.
	 */
	public static class Item{
		public String time, name, message;
	}
}
