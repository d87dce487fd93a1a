/*
 * Shows the details of one billing application and lets the current user approve or reject it.
 * onCreate reads the ids from the launching intent, finds the views, and then load fetches the
 * detail over HTTP. On success, setData fills the text fields, the status badge and the approver
 * list. The agree and disagree buttons open an opinion screen with request code 200; a RESULT_OK
 * from it is passed back and this screen closes. The status field is shared between setData and
 * MyAdapter, which colours each approver row from it.
 */
package com.talvalor.officetwo.activity.work.approval;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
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
 * @功能描述：开票审批
 *
 */
public class BillingApplyApprovalInfoActivity extends BaseActivity {
	
	// 通用控件
	private TextView tv_title;
	private LinearLayout ll_goback;
	/**
	 * Bill id, sent as bill_id in the detail request; the four ids start empty and are replaced by
	 * the intent extras in onCreate, which gives null for any extra the caller left out.
	 */
	String id = "";
	String work_id = "";
	String work_name = "";
	String work_user_id = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Extras are read before initView and load so that the click listeners and the request
		// already see them.
		id = getIntent().getStringExtra("id");
		work_id = getIntent().getStringExtra("work_id");
		work_name = getIntent().getStringExtra("work_name");
		work_user_id = getIntent().getStringExtra("work_user_id");
		setContentView(R.layout.activity_billing_apply_info);
		initView();
		// load runs after initView because its callback writes into the views found there.
		load();
	}
	//申请时间
	private TextView tv_date;
	//状态
	private TextView tv_state;
	// 申请人
	private TextView tv_applyPerson;
	//类别
	private TextView tv_type;
	//备注
	private TextView tv_dec;
	//审批人
	private TextView tv_approvalPerson;
	//开票金额
 	private TextView tv_money;
	//发票抬头
	private TextView tv_header;
	//纳税人识别号
	private TextView tv_personNum;
	//开户银行
	private TextView tv_bank;
	//银行地址
	private TextView tv_bankAddr;
	//银行账号
	private TextView tv_bankNum;
	//公司地址
	private TextView tv_compAddr;
	//公司电话
	private TextView tv_compPhone;
	
	/**
	 * Icon beside tv_state; setData picks a blue, green or red drawable to match the status text.
	 */
	private ImageView img_state;
	
	private void initView() {
		doTitle();
		tv_date = (TextView)findViewById(R.id.tv_date);
		tv_state = (TextView)findViewById(R.id.tv_state);
		tv_applyPerson = (TextView)findViewById(R.id.tv_applyPerson);
		tv_type = (TextView)findViewById(R.id.tv_type);
		tv_dec = (TextView)findViewById(R.id.tv_dec);
		tv_approvalPerson = (TextView)findViewById(R.id.tv_approvalPerson);
		tv_money = (TextView)findViewById(R.id.tv_money);
		tv_header = (TextView)findViewById(R.id.tv_header);
		tv_personNum = (TextView)findViewById(R.id.tv_personNum);
		tv_bank = (TextView)findViewById(R.id.tv_bank);
		tv_bankAddr = (TextView)findViewById(R.id.tv_bankAddr);
		tv_bankNum = (TextView)findViewById(R.id.tv_bankNum);
		tv_compAddr = (TextView)findViewById(R.id.tv_compAddr);
		tv_compPhone = (TextView)findViewById(R.id.tv_compPhone);
		img_state = (ImageView)findViewById(R.id.img_state);
		listView = (mListView)findViewById(R.id.lv);
		listView.setFocusable(false);
		// Agree and disagree open the same opinion screen and differ only in flag, "1" for agree
		// and "0" for disagree; both use request code 200, which onActivityResult checks.
		findViewById(R.id.tv_agree).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BillingApplyApprovalInfoActivity.this, ApprovalOpinionActivity01.class);
				intent.putExtra("flag", "1");
				intent.putExtra("type", "1");
				intent.putExtra("work_id", work_id);
				intent.putExtra("work_name", work_name);
				startActivityForResult(intent, 200);
			}
		});
		findViewById(R.id.tv_disagree).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(BillingApplyApprovalInfoActivity.this, ApprovalOpinionActivity01.class);
				intent.putExtra("flag", "0");
				intent.putExtra("type", "1");
				intent.putExtra("work_id", work_id);
				intent.putExtra("work_name", work_name);
				startActivityForResult(intent, 200);
			}
		});
	}
	
	/**
	 * Sets the title text and makes the left back area visible; onClick below handles clicks on
	 * that id.
	 */
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("开票申请详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}
	
	private void load() {
		// A new client is built for every call; the request is a GET with four parameters taken
		// from shared preferences and the intent ids.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://app.billing.example/apis/bill/bill-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("bill_id", id);
		params.put("work_user_id", work_user_id);
		// The modal dialog is dismissed first in both callbacks, so it closes even when the body
		// fails to parse.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					// Any parse error or missing key, including those thrown inside setData, lands
					// in the catch and is only printed, leaving the fields filled so far on
					// screen.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						// A reply whose success check fails shows its message as a toast instead
						// of filling the screen.
						JsonUtil.toastWrongMsg(BillingApplyApprovalInfoActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Network or HTTP failures show a fixed toast and leave the detail fields empty.
				toast("请检查网络");
			}
		});
	}
	
	mListView listView;
	MyAdapter adapter;
	private List<Item> mList = new ArrayList<Item>();
	/**
	 * Raw status string of the bill, written by setData and read by MyAdapter.getView, so rows are
	 * drawn with the status of the latest load.
	 */
	String	status = "";
	
	private void setData(JSONObject obj) throws Exception {
		// The detail sits as a JSON string under "result"; each getString below throws if its key
		// is absent, which stops the rest of setData.
		JSONObject o = new JSONObject(obj.getString("result"));
		tv_date.setText(o.getString("apply_time"));
		status = o.getString("status");
		// Status "0" means pending and also reveals the approve/reject bar, "1" means agreed and
		// "2" means refused; any other value leaves the state text and icon as the layout set
		// them.
		if ("0".equals(o.getString("status"))) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			tv_state.setText("待审批");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
		} else if ("1".equals(o.getString("status"))) {
			tv_state.setText("已同意");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
			img_state.setImageResource(R.drawable.smile_green);
		} else if ("2".equals(o.getString("status"))) {
			tv_state.setText("不同意");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_state.setImageResource(R.drawable.smile_red);
		}
		tv_applyPerson.setText(o.getString("name"));
		tv_type.setText(o.getString("bill_type_name"));
		tv_dec.setText(o.getString("remark"));
		tv_money.setText(o.getString("bill_money"));
		tv_header.setText(o.getString("bill_header"));
		tv_personNum.setText(o.getString("tax_number"));
		tv_bank.setText(o.getString("bank_account_name"));
		tv_bankAddr.setText(o.getString("bank_address"));
		tv_bankNum.setText(o.getString("bank_number"));
		tv_compAddr.setText(o.getString("company_address"));
		tv_compPhone.setText(o.getString("company_mobile"));
		
		// fastjson maps each object in "users" onto Item by matching public field names, replacing
		// the empty list created with the activity.
		mList = JSON.parseArray(o.getString("users"), Item.class);
		
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
		
		// Pending bills hide view v while the approval bar shows; decided bills show v instead.
		if ("0".equals(status)) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}
		
		// Joins approver names with commas, e.g. users A, B, C give "A,B,C"; an empty list throws
		// here, the catch in onSuccess takes it, and the approver text stays unset.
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
		// Only a confirmed opinion from request 200 closes this screen and passes RESULT_OK to the
		// activity that started it; a cancelled opinion leaves this screen open.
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
	
	/**
	 * The title bar back area returns RESULT_OK with an empty intent before finishing.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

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
		// The system back key finishes without setting a result, so the starter receives the
		// default RESULT_CANCELED.
		ActivityUtil.finish(this);
	}
	
	/**
	 * One approver entry parsed from "users"; is_executor "0" makes its row show as waiting
	 * whatever the bill status.
	 */
	public static class Item {
		public String name;
		public String message;
		public String time;
		public String is_executor;
	}
	
	/**
	 * Adapter over the parsed approver list; it keeps the list reference it is given, while its
	 * separator logic measures against the outer mList, which setData sets to that same list.
	 */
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			int pos = position;
			ViewHolder vh;
			// Row views are inflated once and cached in a ViewHolder on the view's tag, so
			// recycled rows skip the lookups.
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
			// An approver who has not acted yet shows as waiting, the others the bill's overall status;
			// status is read from the outer activity, so setData must set it before the adapter draws.
			if ("0".equals(status) || "0".equals(item.is_executor)) {
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("1".equals(status)) {
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("2".equals(status)) {
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			vh.tv_time.setText(item.time);
			vh.tv_content.setText(item.message);
			// The lower connector v_02 is hidden only on the last row; e.g. with 3 approvers, rows
			// 0 and 1 show it and row 2 hides it.
			if (pos == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else {
				if (mList.size() - pos >= 2) {
					vh.v_02.setVisibility(View.VISIBLE);
				} else {
					vh.v_02.setVisibility(View.INVISIBLE);
				}
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Cache of one approver row's child views, stored as that row's tag by getView.
	 */
	public static class ViewHolder {
		View v_01;
		View v_02;
		TextView tv_state;
		TextView tv_name;
		TextView tv_time;
		TextView tv_content;
		ImageView img_state;
	}
}
