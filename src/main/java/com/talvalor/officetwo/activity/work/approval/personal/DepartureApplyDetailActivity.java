/*
 * Shows one departure application, loaded with the id from the Intent extra "id", together with
 * its list of approvers. initView calls loadData once. On success loadData fills the header
 * fields, keeps application_form in content and status in examine_status, and parses "users" into
 * Item rows for MyAdapter and a comma-joined name line. Every row takes its state from
 * examine_status. For the title-bar entries, onClick either opens EditDepartureApplyActivity with
 * content and id and closes this screen, or simply closes it.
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
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DepartureApplyDetailActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout ly_goback;
	private TextView title;
	private TextView tv_right;
	private ImageCircleView img_icon;
	private TextView tv_name, tv_postion, tv_time, tv_status, tv_content,tv_approval_list;
	private mListView lv_list;
	MyAdapter adapter;
	View v;
	private List<Item> mList = new ArrayList<Item>();
	/**
	 * Row id placed under "id" by the list screen; it is sent with the detail request and passed
	 * on to the editor.
	 */
	String id ="";
	/**
	 * Status of the whole application from the response; every approver row in MyAdapter reads it,
	 * so all rows show the same state.
	 */
	String examine_status ="";
	/**
	 * Raw application_form text, passed to the editor as "content".
	 */
	String content ="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_positive_detail);
		id = getIntent().getStringExtra("id");
		initView();
	}

	private void initView() {
		
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("离职申请详情");
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("编辑");
		img_icon = (ImageCircleView) findViewById(R.id.img_icon);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_postion = (TextView) findViewById(R.id.tv_postion);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_approval_list= (TextView) findViewById(R.id.tv_approval_list);
		v = findViewById(R.id.v);
		lv_list = (mListView) findViewById(R.id.lv_list);
		loadData();
	}

	/**
	 * Sends a GET with user, company and id, with a 5000 ms timeout and a progress dialog that
	 * both callbacks dismiss.
	 */
	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.workdesk.example/apis/leave-office-apply/apply-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");
						// org.json's getString throws when a key is absent; the catch below then
						// stops filling, and the fields after that point stay as the layout set
						// them.
						if (!"".equals(result.getString("head_pic"))) {
							Picasso.with(DepartureApplyDetailActivity.this)
									.load("http://app.workdesk.example/"
											+ result.getString("head_pic"))
									.into(img_icon);
						}
						if (!("").equals(result.getString("name"))) {
							tv_name.setText(result.getString("name"));
						}
						if (!("").equals(result.getString("depart_name"))) {
							tv_postion.setText("(" + result.getString("depart_name")
									+ ")");
						}
						if (!("").equals(result.getString("created_at"))) {
							tv_time.setText(result.getString("created_at"));
						}
						if (!("").equals(result.getString("application_form"))) {
							tv_content.setText(result.getString("application_form"));
						}
						// Stored even when empty, so the editor always receives the server's
						// current text.
						content = result.getString("application_form");
						examine_status = result.getString("status");
						// Only a pending ("0") application shows the edit entry and hides the
						// approver list; "1" and "2" reverse that, and other values keep the
						// initView state.
						if ("0".equals(result.getString("status"))) {
							tv_status.setText("待审批");
							tv_status.setTextColor(getResources().getColor(R.color.tv_color_blue));
							lv_list.setVisibility(View.GONE);
							tv_right.setVisibility(View.VISIBLE);
						} else if ("1".equals(result.getString("status"))) {
							tv_status.setText("已同意");
							tv_status.setTextColor(getResources().getColor(R.color.green));
							lv_list.setVisibility(View.VISIBLE);
							tv_right.setVisibility(View.GONE);
						} else if ("2".equals(result.getString("status"))) {
							tv_status.setText("不同意");
							tv_status.setTextColor(getResources().getColor(R.color.red));
							lv_list.setVisibility(View.VISIBLE);
							tv_right.setVisibility(View.GONE);
						}
						// mList is replaced by the parsed array, and the adapter is built on it;
						// getView's last-row check reads mList, so the two must stay the same
						// list.
						mList = JSON.parseArray(result.getString("users"), Item.class);
						adapter = new MyAdapter(DepartureApplyDetailActivity.this,mList);
						lv_list.setAdapter(adapter);
						// Joins approver names with commas, so A, B and C give "A,B,C"; an empty
						// list leaves the text unchanged.
						if(mList.size()!=0){
							String approvalStr =mList.get(0).name;
							if(mList.size()>1){
								for(int i = 1;i<mList.size();i++){
									approvalStr = approvalStr +","+mList.get(i).name;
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
				Toast.makeText(DepartureApplyDetailActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_right_Txt:
			Intent intent = new Intent();
			intent.putExtra("content", content);
			intent.putExtra("id", id);
			intent.setClass(this, EditDepartureApplyActivity.class);
			startActivity(intent);
			// Closing this screen after starting the editor means that leaving the editor does not
			// come back to this unrefreshed detail.
			finish();
		break;
		case R.id.titlebar_left_ll:
			finish();
			break;
		default:
			break;
		}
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
			final int pos = position;

			ViewHolder holder = null;
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_overtime_detail, null);
				holder = new ViewHolder();
				holder.v_01 = convertView.findViewById(R.id.item_v_01);
				holder.v_02 = convertView.findViewById(R.id.item_v_02);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder.tv_content = (TextView) convertView
						.findViewById(R.id.tv_desc);
				holder.img_state = (ImageView) convertView
						.findViewById(R.id.item_img_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_name.setText(item.name);
			// The state comes from the application, not from the row, so this is the same for
			// every approver.
			if("0".equals(examine_status)){
				holder.tv_state.setText("待审批");
				holder.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
				holder.img_state.setImageResource(R.drawable.circle_gary);
			}else if("1".equals(examine_status)){
				holder.tv_state.setText("已同意");
				holder.tv_state.setTextColor(getResources().getColor(R.color.green));
				holder.img_state.setImageResource(R.drawable.circle_green);
			}else if("2".equals(examine_status)){
				holder.tv_state.setText("不同意");
				holder.tv_state.setTextColor(getResources().getColor(R.color.red));		
				holder.img_state.setImageResource(R.drawable.circle_red);
			}
			holder.tv_time.setText(item.time);
			holder.tv_content.setText(item.message);
			// Visibility is set in both branches because recycled rows may carry the other state.
			if (TextUtils.isEmpty(item.message)) {
				holder.tv_content.setVisibility(View.GONE);
			} else {
				holder.tv_content.setVisibility(View.VISIBLE);
			}
			// Hides the lower connector on the last row only; with 3 items, positions 0 and 1 show
			// it and position 2 hides it.
			if (pos == mList.size() - 1) {
				holder.v_02.setVisibility(View.INVISIBLE);// 最后一个隐藏下面竖线
			} else {
				if ((mList.size() - pos) >= 2) {
					holder.v_02.setVisibility(View.VISIBLE);
				} else {
					holder.v_02.setVisibility(View.INVISIBLE);
				}
			}
			// The empty listener makes the row clickable, so a tap on it does nothing.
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
	 * Filled by fastjson from each "users" entry through the matching public field names.
	 */
	public static class Item {
		public String name;
		public String message;
		public String time;
	}
}
