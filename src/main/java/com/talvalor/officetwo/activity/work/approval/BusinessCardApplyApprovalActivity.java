/*
 * Shows one business-card application to an approver and lets them agree or disagree. onCreate
 * reads the card and workflow ids from the Intent, binds the views and wires the buttons. load()
 * then fetches the detail over HTTP, and on success setData fills the fields and the approver
 * list. setData stores the status string that MyAdapter reads to colour each approver row, so it
 * is set before the adapter is attached. Either decision button opens ApprovalOpinionActivity01
 * with request code 200, and a RESULT_OK reply closes this screen with RESULT_OK as well.
 */
package com.talvalor.officetwo.activity.work.approval;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 名片申请(审批)详情界面
 * 
 */
public class BusinessCardApplyApprovalActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_date, tv_state, tv_applyPerson, tv_approvalPerson,
			tv_name, tv_dept, tv_pos, tv_email, tv_phone, tv_tel, tv_qq, tv_wechat, tv_note;

	private ImageView img_state;
	private mListView listView;
	private LinearLayout ll_goback;
	private TextView tv_title;

	MyAdapter adapter;
	
	/**
	 * Copied from the launching Intent in onCreate; getStringExtra returns null for an absent
	 * extra, which replaces the empty default.
	 */
	String id = "", work_id = "", work_name = "", work_user_id = "";

	/**
	 * Approver rows; setData replaces the list wholesale, so the adapter and the separator logic
	 * in getView read the latest parsed list.
	 */
	private List<Item> mList = new ArrayList<Item>();
	/**
	 * Application status from the last detail response ("0" pending, "1" agreed, "2" disagreed, as
	 * mapped in setData), read again by MyAdapter.getView for every row.
	 */
	String status = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		work_id = getIntent().getStringExtra("work_id");
		work_name = getIntent().getStringExtra("work_name");
		work_user_id = getIntent().getStringExtra("work_user_id");

		// The layout must be set before initView, because every findViewById there searches this
		// content view.
		setContentView(R.layout.activity_business_card_apply_info);

		initView();

		initEvent();

		// load runs last so the views it fills are already bound.
		load();
	}

	private void initView() {
	    doTitle();
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_applyPerson = (TextView) findViewById(R.id.tv_applyPerson);
		tv_approvalPerson = (TextView) findViewById(R.id.tv_approvalPerson);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_wechat = (TextView) findViewById(R.id.tv_wechat);
		tv_note = (TextView) findViewById(R.id.tv_note);
		img_state = (ImageView) findViewById(R.id.img_state);
		
		listView = (mListView) findViewById(R.id.lv);
		// Made non-focusable so the embedded list does not take focus from the rest of the screen.
		listView.setFocusable(false);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("名片申请详情");
		
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		
	}
	
	private void initEvent() {
		// 返回
		ll_goback.setOnClickListener(this);

		// 同意
		findViewById(R.id.tv_agree).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(BusinessCardApplyApprovalActivity.this,
								ApprovalOpinionActivity01.class);
						// flag carries the decision, "1" here for agree and "0" in the disagree
						// handler; type and the work extras are the same for both buttons.
						intent.putExtra("flag", "1");
						intent.putExtra("type", "1");
						intent.putExtra("work_id", work_id);
						intent.putExtra("work_name", work_name);
						
						// Request code 200 is the only code onActivityResult acts on.
						startActivityForResult(intent, 200);
					}
				});

		// 不同意
		findViewById(R.id.tv_disagree).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(BusinessCardApplyApprovalActivity.this,
								ApprovalOpinionActivity01.class);
						intent.putExtra("flag", "0");
						intent.putExtra("type", "1");
						intent.putExtra("work_id", work_id);
						intent.putExtra("work_name", work_name);
						
						startActivityForResult(intent, 200);
					}
				});
	}
	private void load() {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://backend.example/apis/card/card-detail";

		// The caller is identified by the stored user and company ids, and the card by the id
		// taken from the Intent.
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("card_id", id);
		params.put("work_user_id", work_user_id);

		// The progress dialog is dismissed first in both onSuccess and onFailure, so it ends with
		// the request either way.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				// Any parse error or missing key thrown from setData is caught here and only
				// printed, which can leave the screen partly filled.
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(
								BusinessCardApplyApprovalActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}

		});
	}

	private void setData(JSONObject obj) throws Exception {
		// The payload is a JSON string under result, so it is parsed a second time; org.json
		// getString throws if any key read below is absent.
		JSONObject o = new JSONObject(obj.getString("result"));

		tv_date.setText(o.getString("created_at"));

		status = o.getString("status");
		// A status other than "0", "1" or "2" leaves the state label and icon as they are in the
		// layout.
		if ("0".equals(o.getString("status"))) {
			tv_state.setText("待审批");
			tv_state.setTextColor(getResources().getColor(
					R.color.tv_color_03));

			img_state.setImageResource(R.drawable.normal_blue);
		} else if ("1".equals(o.getString("status"))) {
			tv_state.setText("已同意");
			tv_state.setTextColor(getResources().getColor(
					R.color.tv_color_green));

			img_state.setImageResource(R.drawable.smile_green);
		} else if ("2".equals(o.getString("status"))) {
			tv_state.setText("不同意");
			tv_state.setTextColor(getResources().getColor(
					R.color.tv_color_red));

			img_state.setImageResource(R.drawable.smile_red);
		}

		tv_applyPerson.setText(o.getString("name"));
		tv_name.setText(o.getString("user_name"));
		tv_dept.setText(o.getString("depart_name"));
		tv_pos.setText(o.getString("position_name"));
		tv_email.setText(o.getString("email"));
		tv_phone.setText(o.getString("mobile"));
		tv_tel.setText(o.getString("tel"));
		tv_qq.setText(o.getString("qq"));
		tv_wechat.setText(o.getString("weixin"));
		tv_note.setText(o.getString("remark"));
		
		// fastjson maps each element of users onto Item by matching field names such as
		// is_executor and message.
		mList = JSON.parseArray(o.getString("users"), Item.class);
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
		
		
		// Pending applications show the agree/disagree bar and hide v; decided ones only make v
		// visible.
		if ("0".equals(status)) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}

		// Joins the approver names with commas: names A, B, C give "A,B,C", taking the first name
		// before the loop, which starts at index 1.
		String approvalStr = mList.get(0).name;
		if (mList.size() > 1) {
			for (int i = 1; i < mList.size(); i++) {
				approvalStr = approvalStr + "," + mList.get(i).name;
			}
		}
		tv_approvalPerson.setText(approvalStr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only RESULT_OK from the opinion screen closes this one, passing RESULT_OK on to the
		// caller; any other result keeps the detail open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				setResult(RESULT_OK);
				ActivityUtil.finish(this);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// The title-bar back button returns RESULT_OK with an empty Intent, while onBackPressed
		// finishes without setting a result.
		case R.id.titlebar_left_ll:
			setResult(RESULT_OK, intent);
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}

	}

	@Override
	public void onBackPressed() {
		ActivityUtil.finish(this);
	}

	/**
	 * One element of the users array; fastjson fills the public fields by name.
	 */
	public static class Item {
		public String is_executor;
		public String name;
		public String time;
		public String message;
	}

	/**
	 * Holds a row's views in the row's tag so recycled rows skip findViewById.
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
			mContext = context;
			data = list;
		}

		@Override
		public int getCount() {
			// The count comes from the list passed in, and setData builds a new adapter for each
			// parsed list.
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

			final Item item = (Item) getItem(position);
			final int pos = position;

			ViewHolder vh;
			// Inflated with a null parent, so the root layout params of the row layout are not
			// applied.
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
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.tv_desc);

				vh.img_state = (ImageView) convertView
						.findViewById(R.id.item_img_state);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_name.setText(item.name);
			// A row whose approver has not acted yet shows as waiting; the others take their label,
			// colour and dot from the status of the whole application.
			if ("0".equals(status) || "0".equals(item.is_executor)) {
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_03));

				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("1".equals(status)) {
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_green));

				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("2".equals(status)) {
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_red));

				vh.img_state.setImageResource(R.drawable.circle_red);
			}

			vh.tv_time.setText(item.time);
			vh.tv_content.setText(item.message);

			// v_02 is hidden only on the last row: with three approvers, rows 0 and 1 show it and
			// row 2 does not. For every earlier row the inner size check is at least 2, so it
			// takes the visible branch.
			if (pos == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else {
				if (mList.size() - pos < 2) {
					vh.v_02.setVisibility(View.INVISIBLE);
				} else {
					vh.v_02.setVisibility(View.VISIBLE);
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			return convertView;
		}
	}
}
