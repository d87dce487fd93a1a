/*
 * Shows one pay application's details to an approver and lets them agree or disagree with it.
 * onCreate reads the request ids from the launching intent, builds the views, then load() fetches
 * the detail with a GET request; on success setData fills the text views and the approver list.
 * setData sets the shared status field before it creates MyAdapter, and getView reads that field
 * to colour each approver row. The agree and disagree buttons open the opinion screen with request
 * code 200; when that screen returns RESULT_OK, this screen passes RESULT_OK back and finishes.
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

public class PayApplyApprovalInfoActivity extends BaseActivity {

	// variable
	String id = "";
	/**
	 * Passed unchanged to the opinion screen; work_user_id is sent only as a request parameter in
	 * load().
	 */
	String work_id = "";
	String work_name = "";
	String work_user_id = "";
	/**
	 * setData replaces this list; getView measures positions against it rather than against the
	 * adapter's own data, which works because the adapter is built from this same list.
	 */
	private List<Item> mList = new ArrayList<Item>();
	// widget
	private TextView tv_title;
	private LinearLayout ll_goback;

	private ImageView img_photo01, img_photo02, img_photo03;

	private ImageView img_state;
	private TextView tv_date, tv_state, tv_applyPerson, tv_type, tv_dec,
			tv_approvalPerson, tv_money, tv_payType, tv_receiverPerson,
			tv_bank, tv_bankNum, tv_payDate;

	private mListView listView;
	// adapter
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getStringExtra returns null when an extra is absent, which replaces the empty-string
		// defaults.
		id = getIntent().getStringExtra("id");
		work_id = getIntent().getStringExtra("work_id");
		work_name = getIntent().getStringExtra("work_name");
		work_user_id = getIntent().getStringExtra("work_user_id");
		setContentView(R.layout.activity_pay_apply_info);
		initView();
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
		tv_payType = (TextView) findViewById(R.id.tv_payType);
		tv_receiverPerson = (TextView) findViewById(R.id.tv_receiverPerson);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_bankNum = (TextView) findViewById(R.id.tv_bankNum);
		tv_payDate = (TextView) findViewById(R.id.tv_payDate);
		img_state = (ImageView) findViewById(R.id.img_state);
		listView = (mListView) findViewById(R.id.lv);
		listView.setFocusable(false);
		img_photo01 = (ImageView) findViewById(R.id.img_photo01);
		img_photo02 = (ImageView) findViewById(R.id.img_photo02);
		img_photo03 = (ImageView) findViewById(R.id.img_photo03);

		// Agree and disagree differ only in flag ("1" or "0"); both use request code 200, which
		// onActivityResult handles.
		findViewById(R.id.tv_agree).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PayApplyApprovalInfoActivity.this,
								ApprovalOpinionActivity01.class);
						intent.putExtra("flag", "1");
						intent.putExtra("type", "1");
						intent.putExtra("work_id", work_id);
						intent.putExtra("work_name", work_name);
						startActivityForResult(intent, 200);
					}
				});
		findViewById(R.id.tv_disagree).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(PayApplyApprovalInfoActivity.this,
								ApprovalOpinionActivity01.class);
						intent.putExtra("flag", "0");
						intent.putExtra("type", "1");
						intent.putExtra("work_id", work_id);
						intent.putExtra("work_name", work_name);
						startActivityForResult(intent, 200);
					}
				});

	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("付款申请详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://app.workhub.example/apis/pay-apply/apply-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);
		params.put("work_user_id", work_user_id);
		// The dialog is dismissed in both the success and the failure callback, so every completed
		// request closes it.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				JSONObject obj;
				// Any exception here is only printed, including a missing key inside setData.
				// Views filled before the failing key keep their values, and the rest stay as the
				// layout left them.
				try {
					obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(PayApplyApprovalInfoActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	/**
	 * Empty until a successful load; written by setData and read by MyAdapter.getView for every
	 * row.
	 */
	String status = "";

	private void setData(JSONObject obj) throws Exception {
		JSONObject o = new JSONObject(obj.getString("result"));
		tv_date.setText(o.getString("apply_time"));
		status = o.getString("status");
		// "0" is pending and shows the approval buttons, "1" is agreed and "2" is rejected. Any
		// other value leaves the state text and icon as they were.
		if ("0".equals(o.getString("status"))) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			tv_state.setText("待审批");
			tv_state.setTextColor(getResources().getColor(
					R.color.tv_color_03));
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
		tv_type.setText(o.getString("fund_name"));
		tv_dec.setText(o.getString("description"));
		tv_money.setText(o.getString("pay_amount"));
		tv_payType.setText(o.getString("pay_name"));
		tv_receiverPerson.setText(o.getString("receive_side"));
		tv_bank.setText(o.getString("bank_name"));
		tv_bankNum.setText(o.getString("bank_account"));
		tv_payDate.setText(o.getString("pay_date"));
		// fastjson maps each object in the users array onto Item by field name.
		mList = JSON.parseArray(o.getString("users"), Item.class);
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
		// The view "v" is shown only once the application has been decided; while it is pending,
		// the approval bar replaces it.
		if ("0".equals(status)) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}
		// Joins approver names with commas, for example users A, B, C give "A,B,C"; a single user
		// gives just "A".
		String approvalStr = mList.get(0).name;
		if (mList.size() > 1) {
			for (int i = 1; i < mList.size(); i++) {
				approvalStr += "," + mList.get(i).name;
			}
		}
		tv_approvalPerson.setText(approvalStr);
	}

	/**
	 * is_executor "0" marks an approver who has not acted; time and message fill a row's time and
	 * comment.
	 */
	public static class Item {
		public String name, time, message, is_executor;
	}

	/**
	 * Cached in each row view's tag so that a recycled row skips the findViewById lookups.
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

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates item_overtime_detail only when no recycled view is offered; otherwise it reuses
		 * the holder stored in the tag.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Item item = (Item) getItem(position);
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail,
								null);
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
			// An approver who has not acted yet shows as waiting; the others show the status of the
			// whole application.
			if ("0".equals(status) || "0".equals(item.is_executor)) {
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_03));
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
			// the connector line below the last entry stays hidden
			if (position == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else if (mList.size() - position >= 2) {
				vh.v_02.setVisibility(View.VISIBLE);
			} else {
				vh.v_02.setVisibility(View.INVISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed opinion screen leaves this screen open. Request 200 with RESULT_OK
		// tells the caller the application changed.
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
	 * Leaving through the title bar's back area reports RESULT_OK with an empty intent, so the
	 * caller treats it as a success.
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
		// Unlike the title bar back area, the back key finishes without setting a result.
		ActivityUtil.finish(this);
	}
}
