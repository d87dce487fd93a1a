/*
 * Shows one recruitment request so the user can approve or reject it. onCreate reads the ids from
 * the launching intent, and initView binds the views and then calls loadData. loadData fetches the
 * request detail over HTTP and fills the text fields. It also stores the request status in
 * examine_status and the approver list in mList, which MyAdapter then renders. The agree and
 * disagree buttons open ApprovalOpinionActivity01 with request code 200. When that screen returns
 * RESULT_OK, this activity passes RESULT_OK back to its caller and finishes.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.talvalor.officetwo.activity.work.approval.ApprovalOpinionActivity01;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class RecureApprovalActivity extends BaseActivity implements OnClickListener {
	private LinearLayout ly_approval;
	TextView tv_date, tv_state, tv_apply, tv_approval_list, tv_apply_depart, tv_apply_pos, tv_per_num, tv_salary;
	TextView tv_content, tv_content_02;

	private LinearLayout ly_goback;
	private TextView title; // 主题
	private TextView tv_agree, tv_unagree;// 审批

	MyAdapter adapter;
	private mListView lv_list;
	/**
	 * Replaced wholesale by loadData with the parsed list; getView's last-row check reads this
	 * field, not the adapter's own copy.
	 */
	private List<Item> mList = new ArrayList<RecureApprovalActivity.Item>();
	ImageView img_02;
	String id = "";
	/**
	 * Holds the status string from the server; only "0", "1" and "2" change the header or the
	 * rows, and any other value leaves them as they were.
	 */
	String examine_status = "";
	String work_id = "";
	String work_user_id = "";
	String work_name = "";
	View v;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recrure_approval);
		// These three extras are sent as request parameters by loadData, and work_id and
		// work_user_id are forwarded to the opinion screen in onClick.
		id = getIntent().getStringExtra("id");
		work_id = getIntent().getStringExtra("work_id");
		work_user_id = getIntent().getStringExtra("work_user_id");
		initView();
	}

	private void initView() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("审批招聘申请");

		ly_approval = (LinearLayout) findViewById(R.id.ly_approval);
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
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_unagree = (TextView) findViewById(R.id.tv_unagree);
		v = findViewById(R.id.v);
		lv_list = (mListView) findViewById(R.id.lv_list);

		tv_agree.setOnClickListener(this);
		tv_unagree.setOnClickListener(this);
		ly_goback.setOnClickListener(this);
		// Called after every view is bound, because the response callback writes straight into
		// these views.
		loadData();
	}

	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout is in milliseconds, so after 5 seconds the request ends in onFailure, which
		// closes the dialog and shows the network toast.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://api.workspace.example/apis/job-fair-apply/apply-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("work_user_id", work_user_id);
		params.put("id", id);
		// The dialog is shown before the request and dismissed first in both callbacks, so it
		// closes whether parsing later succeeds or not.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					// The body is decoded with the platform default charset.
					JSONObject obj = new JSONObject(new String(arg2));
					// When the response is not a success, nothing is updated and the screen keeps
					// its layout defaults.
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");
						// Each field is written only when non-empty, so layout defaults stay for
						// blanks. org.json getString throws when a key is missing, which skips
						// every later step and lands in the catch below.
						if (!"".equals(result.getString("name"))) {
							tv_apply.setText(result.getString("name"));
						}
						if (!"".equals(result.getString("apply_time"))) {
							tv_date.setText(result.getString("apply_time"));
						}
						if (!"".equals(result.getString("d_name"))) {
							tv_apply_depart.setText(result.getString("d_name"));
						}
						if (!"".equals(result.getString("salary"))) {
							tv_salary.setText(result.getString("salary"));
						}
						if (!"".equals(result.getString("position"))) {
							tv_apply_pos.setText(result.getString("position"));
						}
						if (!"".equals(result.getString("numbers"))) {
							tv_per_num.setText(result.getString("numbers") + "人");
						}
						if (!"".equals(result.getString("description"))) {
							tv_content.setText(result.getString("description"));
						}
						if (!"".equals(result.getString("duty"))) {
							tv_content_02.setText(result.getString("duty"));
						}
						// Stored before the adapter is created, so every row drawn later uses this
						// status.
						examine_status = result.getString("status");
						// Status "0" (pending) shows the approval buttons and hides the approver
						// history; "1" and "2" do the reverse and pick the green or red icon.
						if ("0".equals(result.getString("status"))) {
							tv_state.setText("待审批");
							tv_state.setTextColor(getResources().getColor(R.color.tv_color_blue));
							img_02.setImageResource(R.drawable.normal_blue);
							ly_approval.setVisibility(View.VISIBLE);
							lv_list.setVisibility(View.GONE);
						} else if ("1".equals(result.getString("status"))) {
							tv_state.setText("已同意");
							tv_state.setTextColor(getResources().getColor(R.color.green));
							ly_approval.setVisibility(View.GONE);
							img_02.setImageResource(R.drawable.smile_green);
							lv_list.setVisibility(View.VISIBLE);
						} else if ("2".equals(result.getString("status"))) {
							tv_state.setText("不同意");
							tv_state.setTextColor(getResources().getColor(R.color.red));
							ly_approval.setVisibility(View.GONE);
							img_02.setImageResource(R.drawable.smile_red);
							lv_list.setVisibility(View.VISIBLE);
						}
						// fastjson maps each element of the users array onto Item by its public
						// field names name, message and time.
						mList = JSON.parseArray(result.getString("users"), Item.class);
						adapter = new MyAdapter(RecureApprovalActivity.this, mList);
						lv_list.setAdapter(adapter);
						// Joins the approver names with commas, e.g. A, B, C gives "A,B,C". An
						// empty list leaves tv_approval_list untouched.
						if (mList.size() != 0) {
							String approvalStr = mList.get(0).name;
							if (mList.size() > 1) {// 多于一个人
								for (int i = 1; i < mList.size(); i++) {
									approvalStr = approvalStr + "," + mList.get(i).name;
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
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(RecureApprovalActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 200 with RESULT_OK is handled; if the opinion screen is cancelled,
		// this screen stays open.
		if (RESULT_OK == resultCode) {
			switch (requestCode) {
			case 200: // 来自同意不同意
				// The opening screen receives RESULT_OK, and this one closes, because the decision
				// has been submitted.
				setResult(RESULT_OK);
				ActivityUtil.finish(this);
				break;
			}
		}
	}

	/**
	 * Renders one row per approver in lv_list, using the item_overtime_detail layout.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		MyAdapter(Context c, List<Item> l) {
			this.mContext = c;
			this.data = l;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int i) {
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			// The row position doubles as the id, since Item has no id field.
			return i;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {
			View v;
			ViewHolder vh;
			Item t = (Item) getItem(position);
			final int pos = position;
			// A new row is inflated only when no recycled view is passed in; its child views are
			// cached in a ViewHolder stored as the tag, so recycled rows skip findViewById.
			if (view == null) {
				v = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
				vh = new ViewHolder();

				vh.v_01 = v.findViewById(R.id.item_v_01);
				vh.v_02 = v.findViewById(R.id.item_v_02);
				vh.tv_name = (TextView) v.findViewById(R.id.tv_name);
				vh.tv_state = (TextView) v.findViewById(R.id.tv_state);
				vh.tv_time = (TextView) v.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) v.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView) v.findViewById(R.id.item_img_state);
				v.setTag(vh);
				view = v;
			} else {
				vh = (ViewHolder) view.getTag();
			}
			vh.tv_name.setText(t.name);
			// Every row shows the request's overall status from examine_status, not a per-approver
			// state.
			if ("0".equals(examine_status)) {
				vh.tv_state.setText("待审批");
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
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
			vh.tv_time.setText(t.time);
			vh.tv_content.setText(t.message);
			// A null or empty message hides the description line, so rows without a comment take
			// less space.
			if (TextUtils.isEmpty(t.message)) {
				vh.tv_content.setVisibility(View.GONE);
			} else {
				vh.tv_content.setVisibility(View.VISIBLE);
			}
			// v_02 is hidden on the last row and shown on earlier ones; with 3 items, positions 0
			// and 1 show it and position 2 hides it.
			if (pos == mList.size() - 1) {// 最后一个
				vh.v_02.setVisibility(View.INVISIBLE);
			} else {
				if (mList.size() - pos >= 2) {// 大于等于2个
					vh.v_02.setVisibility(View.VISIBLE);
				} else {
					vh.v_02.setVisibility(View.INVISIBLE);
				}

			}

			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			return view;
		}
	}

	/**
	 * Caches a row's child views so getView can reach them through the tag of a recycled view.
	 */
	public static class ViewHolder {
		TextView tv_name;
		TextView tv_state;
		TextView tv_time;
		TextView tv_content;
		ImageView img_state;
		View v_01, v_02;
	}

	/**
	 * Field names must match the keys in the server's users array for fastjson to fill them.
	 */
	public static class Item {
		public String name;
		public String message;
		public String time;

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// 同意
		case R.id.tv_agree:
			intent.setClass(RecureApprovalActivity.this, ApprovalOpinionActivity01.class);
			intent.putExtra("flag", "1");
			intent.putExtra("type", "1");
			intent.putExtra("work_id", work_id);
			intent.putExtra("work_name", work_user_id);
			startActivityForResult(intent, 200);
			break;
		// 不同意
		case R.id.tv_unagree:
			intent.setClass(RecureApprovalActivity.this, ApprovalOpinionActivity01.class);
			intent.putExtra("flag", "0");
			intent.putExtra("type", "1");
			intent.putExtra("work_id", work_id);
			intent.putExtra("work_name", work_user_id);
			startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_left_ll:
			// Closes without setting a result, so the caller gets no RESULT_OK from a plain back
			// press.
			finish();
			break;
		}
	}
}
