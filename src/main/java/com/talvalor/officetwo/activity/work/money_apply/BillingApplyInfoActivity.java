/*
 * Shows the details of one billing application named by the "billID" intent extra. onCreate binds
 * the views and listeners, then load fetches the bill detail over HTTP with the stored user and
 * company IDs. On a success reply, setData fills the header fields, stores the bill status and
 * builds MyAdapter over the "users" array. MyAdapter reads the stored status for every row, so
 * rows must be built after setData sets it. The edit title button opens the update screen with
 * request code 200, and an OK result from that screen closes this one with RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.money_apply;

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

public class BillingApplyInfoActivity extends BaseActivity implements OnClickListener {

	/**
	 * Read from the intent in onCreate, sent as bill_id in load and passed on to the edit screen;
	 * getStringExtra gives null when the extra is absent.
	 */
	String billID = "";

	private TextView tv_title;// 标题
	private LinearLayout ll_goback;// 返回键
	private TextView tv_right;

	private mListView listView;

	private TextView tv_date;// 日期
	private TextView tv_state;// 审批状态
	private TextView tv_applyPerson;// 申请人
	private TextView tv_type;// 类型
	private TextView tv_dec;// 描述
	private TextView tv_approvalPerson;// 审批人

	private TextView tv_money;// 金额
	private TextView tv_header;// 抬头
	private TextView tv_personNum;// 税号
	private TextView tv_bank;// 开户名
	private TextView tv_bankAddr;// 银行地址
	private TextView tv_bankNum;// 银行账号

	private TextView tv_compAddr;// 单位地址
	private TextView tv_compPhone;// 单位电话

	private ImageView img_state;

	MyAdapter adapter;
	/**
	 * Replaced as a whole in setData by the parsed users array; the adapter holds this same list
	 * object, and getView also reads its size through this field.
	 */
	private List<Item> mList = new ArrayList<Item>();

	/**
	 * Bill-level approval status copied from the reply in setData, then read by MyAdapter when it
	 * colours each row.
	 */
	String status = "";

	public static class Item {
		/**
		 * Per-approver flag; "0" forces the row to the waiting look whatever the bill status is.
		 * fastjson fills these public fields from the keys of the same name in each users element.
		 */
		public String is_executor;
		public String name;// 名字
		public String message;// 消息
		public String time;// 时间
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
	 * Binds approver rows from the given list and reuses inflated rows through a ViewHolder kept
	 * in the view tag.
	 */
	public class MyAdapter extends BaseAdapter {

		List<Item> data;
		Context mContext;

		MyAdapter(Context context, List<Item> data) {
			mContext = context;
			this.data = data;
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh;
			Item item = (Item) getItem(position);
			// Inflates the row and caches its child views only for a fresh row; a recycled row
			// gets its holder back from the tag.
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
			// 0待审批1同意2不同意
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
			
			// A row whose approver has acted shows the bill-level status from the outer field; the
			// field is set in setData before the adapter is built.
			if (position == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else {
				if (mList.size() - position >= 2) {
					vh.v_02.setVisibility(View.VISIBLE);
				} else {
					vh.v_02.setVisibility(View.INVISIBLE);
				}
			}

			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billID = getIntent().getStringExtra("billID");
		// The layout must be set before initView looks up views, and load runs last because its
		// reply writes into those views.
		setContentView(R.layout.activity_billing_apply_info);
		initView();
		initEvent();
		load();
	}

	private void initView() {
		doTitle();
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_applyPerson = (TextView) findViewById(R.id.tv_applyPerson);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_dec = (TextView) findViewById(R.id.tv_dec);
		tv_approvalPerson = (TextView) findViewById(R.id.tv_approvalPerson);

		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_header = (TextView) findViewById(R.id.tv_header);
		tv_personNum = (TextView) findViewById(R.id.tv_personNum);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_bankAddr = (TextView) findViewById(R.id.tv_bankAddr);
		tv_bankNum = (TextView) findViewById(R.id.tv_bankNum);

		tv_compAddr = (TextView) findViewById(R.id.tv_compAddr);
		tv_compPhone = (TextView) findViewById(R.id.tv_compPhone);

		img_state = (ImageView) findViewById(R.id.img_state);

		listView = (mListView) findViewById(R.id.lv);
		listView.setFocusable(false);

	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("开票申请详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("编辑");
	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/bill/bill-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("bill_id", billID);
		// The dialog is dismissed in both the success and the failure callback, so it stays up
		// until the request ends.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				// A reply that is not JSON, or a detail that lacks any key setData reads, throws
				// here and is only printed, so the screen can be left partly filled.
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// JsonUtil decides success from the reply object; otherwise it shows the
					// reply's message as a toast.
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(BillingApplyInfoActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	private void setData(JSONObject obj) throws Exception {

		// The detail object arrives as a string under "result" and is parsed a second time.
		JSONObject o = new JSONObject(obj.getString("result"));

		tv_date.setText(o.getString("apply_time"));
		// Stored before the adapter is built below, so getView sees the bill status.
		status = o.getString("status");
		// 0待审批1同意2不同意
		if ("0".equals(o.getString("status"))) {
			// Only a pending bill makes the edit text visible; the approved and rejected branches
			// leave its visibility unchanged.
			tv_right.setVisibility(View.VISIBLE);
			tv_state.setText("待审批");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
		} else if ("1".equals(o.getString("status"))) {
			tv_state.setText("已同意");
			tv_state.setTextColor(getResources().getColor(
					R.color.tv_color_green));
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

		// The adapter gets this same list object, and getView also reads it through the field.
		mList = JSON.parseArray(o.getString("users"), Item.class);
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);

		// With no approvers, the ll_approval block is shown and the v view is hidden; otherwise
		// only v is made visible.
		if (mList.size() == 0) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}

		// Joins approver names with commas: names A, B and C give "A,B,C", and an empty list gives
		// an empty string.
		String str = mList.size() > 0 ? mList.get(0).name : "";
		if (mList.size() > 1) {
			for (int i = 1; i < mList.size(); i++) {
				str = str + "," + mList.get(i).name;
			}
		}
		tv_approvalPerson.setText(str);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result from the edit screen (request 200) passes OK up and closes this
		// screen; any other result leaves it open without reloading.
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
		case R.id.titlebar_left_ll:
			// The title back button reports RESULT_OK to the caller, unlike the system back key
			// below.
			setResult(RESULT_OK, intent);
			ActivityUtil.finish(this);
			break;

		case R.id.titlebar_right_Txt:
			// Opens the edit screen for the same bill; onActivityResult handles its result under
			// code 200.
			intent.setClass(this, UpdataBillingApplyActivity.class);
			intent.putExtra("billID", billID);
			startActivityForResult(intent, 200);
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Finishes without setting a result, so unlike the title back button the caller receives
		// RESULT_CANCELED.
		ActivityUtil.finish(this);
	}

}
