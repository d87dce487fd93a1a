// 付款申请详情: the applicant's view of one payment application (the approver's is
// PayApplyApprovalInfoActivity).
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

/**
 * Opened with the application's id as the "ID" extra. While the application waits for approval
 * the title bar offers 编辑, which opens UpdataPayApplyActivity.
 */
public class PayApplyInfoActivity extends BaseActivity implements OnClickListener {

	/**
	 * Application id taken from the "ID" extra. It is sent as the "id" parameter of the detail
	 * request, and the 编辑 action passes it to the edit screen under the same key.
	 */
	String ID = "";

	private TextView tv_title;
	private LinearLayout ll_goback;
	/**
	 * 编辑 action in the title bar. setData only ever makes it visible, for status "0". For any
	 * other status it keeps whatever visibility the layout gives it.
	 */
	private TextView tv_right;

	private TextView tv_date, tv_state, tv_applyPerson, tv_type, tv_dec,
			tv_approvalPerson, tv_money, tv_payType, tv_receiverPerson,
			tv_bank, tv_bankNum, tv_payDate;
	private ImageView img_state;
	/**
	 * Approver timeline. Its adapter is replaced on every successful load.
	 */
	private mListView listView;

	MyAdapter adapter;
	/**
	 * Replaced by the parsed "users" array in setData. The adapter holds this same list, so
	 * getCount and getView read exactly what was parsed.
	 */
	private List<Item> mList = new ArrayList<Item>();

	// 0待审批1同意2不同意, read by the adapter for every row
	String status = "";

	/**
	 * ID has to be read before load(), which sends it. initView has to run before initEvent,
	 * because the listeners attach to views that initView finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ID = getIntent().getStringExtra("ID");
		setContentView(R.layout.activity_pay_apply_info);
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
		tv_payType = (TextView) findViewById(R.id.tv_payType);
		tv_receiverPerson = (TextView) findViewById(R.id.tv_receiverPerson);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		tv_bankNum = (TextView) findViewById(R.id.tv_bankNum);
		tv_payDate = (TextView) findViewById(R.id.tv_payDate);
		img_state = (ImageView) findViewById(R.id.img_state);
		listView = (mListView) findViewById(R.id.lv);
		listView.setFocusable(false);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("付款申请详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		// Only the label is set here. Whether the action shows depends on the status that setData
		// reads later.
		tv_right.setText("编辑");
	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	/**
	 * Sends the user, company and application ids as GET parameters. A modal dialog stays up until
	 * either callback dismisses it. A response flagged as successful fills the screen through
	 * setData, a server-side error shows its message as a toast, and a failed request shows 请检查网络.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workhub.example/apis/pay-apply/apply-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", ID);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				// A body that is not JSON, or a missing key, makes setData throw partway through.
				// The exception is only printed, and the views already filled keep their new
				// values.
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(PayApplyInfoActivity.this, obj);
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

	/**
	 * Reads the application from "result", which is reparsed from its string form. Every key read
	 * below has to be present, because getString throws on a missing one and the caller then stops
	 * at that point.
	 */
	private void setData(JSONObject obj) throws Exception {
		JSONObject o = new JSONObject(obj.getString("result"));
		tv_date.setText(o.getString("apply_time"));
		// Stored in the field before the adapter is built, because MyAdapter.getView reads it for
		// every row.
		status = o.getString("status");
		// Only a waiting application can still be edited by its applicant.
		if ("0".equals(status)) {
			tv_right.setVisibility(View.VISIBLE);
			tv_state.setText("待审批");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
		} else if ("1".equals(status)) {
			tv_state.setText("已同意");
			tv_state.setTextColor(getResources().getColor(
					R.color.tv_color_green));
			img_state.setImageResource(R.drawable.smile_green);
		} else if ("2".equals(status)) {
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

		// fastjson maps each element of "users" onto Item by public field name. The list order is
		// the order of the timeline rows.
		mList = JSON.parseArray(o.getString("users"), Item.class);
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
		// With no approvers, the ll_approval block is shown and the divider v is hidden. Otherwise
		// only v is shown, and ll_approval keeps its layout visibility.
		if (mList.size() == 0) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}

		// Approver names joined with commas, e.g. "A,B,C"; none gives "".
		String str = mList.size() > 0 ? mList.get(0).name : "";
		for (int i = 1; i < mList.size(); i++) {
			str = str + "," + mList.get(i).name;
		}
		tv_approvalPerson.setText(str);
	}

	/**
	 * One approver of the "users" array; the field names are the JSON keys.
	 */
	public static class Item {
		public String is_executor;
		public String name;
		public String message;
		public String time;
	}

	public static class ViewHolder {
		View v_01, v_02;
		TextView tv_name, tv_state, tv_time, tv_content;
		ImageView img_state;
	}

	/**
	 * Approver timeline rows; an approver who has acted shows the application's overall status.
	 */
	public class MyAdapter extends BaseAdapter {
		List<Item> data;
		Context mContext;

		/**
		 * Keeps the caller's list itself, so the adapter and mList refer to the same data.
		 */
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

		/**
		 * Rows are recycled: the ViewHolder is stored as the view's tag on first inflation and
		 * read back afterwards. Every field is set again on each call, because a recycled view
		 * still holds the previous row's values.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			Item item = (Item) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_overtime_detail, null);
				vh = new ViewHolder();
				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView) convertView
						.findViewById(R.id.item_img_state);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_name.setText(item.name);
			// A row counts as waiting when the whole application is waiting or when this
			// approver's is_executor is "0". For example, with status "1" and two approvers whose
			// is_executor values are "1" and "0", the rows read 已同意 then 待审批. A status outside 0–2
			// combined with an acted approver leaves the recycled row's old state in place.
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
			// The connector below a row is hidden on the last approver.
			vh.v_02.setVisibility(position == data.size() - 1 ? View.INVISIBLE
					: View.VISIBLE);
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 200 is the edit screen: after an edit or a delete this screen closes with RESULT_OK so
		// that the list reloads.
		if (resultCode == RESULT_OK && requestCode == 200) {
			setResult(RESULT_OK);
			ActivityUtil.finish(this);
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow returns RESULT_OK with an empty intent, so the caller treats leaving this
		// way like a change. onBackPressed finishes without setting any result.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			setResult(RESULT_OK, intent);
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_Txt:
			intent.setClass(this, UpdataPayApplyActivity.class);
			intent.putExtra("ID", ID);
			startActivityForResult(intent, 200);
			break;
		default:
			break;
		}
	}

	/**
	 * Skips the default back handling and finishes through ActivityUtil, leaving the result at the
	 * Android default of RESULT_CANCELED unless something set it earlier.
	 */
	@Override
	public void onBackPressed() {
		ActivityUtil.finish(this);
	}
}
