/*
 * Shows one business-trip request for review. onCreate reads the applicant, request and workflow
 * ids from the launching Intent. load then fetches the request, and setData fills the header
 * fields and the approver list, while dealRed sends a separate request keyed on the workflow node.
 * Agree and disagree taps open ApprovalOpinionActivity with request code 200; when that screen
 * returns RESULT_OK, this one also finishes with RESULT_OK. MyAdapter draws the approver rows from
 * mList, which setData replaces on each successful load.
 */
package com.talvalor.officetwo.activity.work.approval;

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

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
* @ClassName: BusinessTravelApprovalActivity
* @Description: 审批详情
*/
public class BusinessTravelApprovalActivity extends BaseActivity {
	
	/**
	 * Status icon in the header, switched by setData to match the request's overall status.
	 */
	private ImageView img_state;
	private TextView tv_date;// 申请日期
	private TextView tv_state;// 审批结果
	
	private TextView tv_applyPerson;// 申请人
	private TextView tv_approvalPerson;// 审批人
	private TextView tv_addr;
	private TextView tv_goDate;
	private TextView tv_backDate;
	private TextView tv_goTicket;
	private TextView tv_backTicket;
	private TextView tv_dec;// 备注
	private mListView listView;
	MyAdapter adapter;
	
	/**
	 * Filled from the launching Intent in onCreate, then sent as query parameters and forwarded as
	 * extras; getStringExtra gives null for a missing extra, replacing the empty default.
	 */
	String applyUserID = "";
	String applyID = "";
	String workflow_node_userid = "";
	String workflow_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extras are read before load and dealRed run, because both build their requests from
		// these fields.
		applyUserID = getIntent().getStringExtra("applyUserID");
		applyID = getIntent().getStringExtra("applyID");
		workflow_id = getIntent().getStringExtra("workflow_id");
		workflow_node_userid = getIntent().getStringExtra("workflow_node_userid");
		setContentView(R.layout.activity_business_travel);
		initView();
		// initView has to run before load, because setData, reached from load's callback, writes
		// into the views that initView looks up.
		load(); 
		dealRed();
	}

	private void initView() {
		doTitle();
		
		tv_date = (TextView)findViewById(R.id.tv_date);
		tv_state = (TextView)findViewById(R.id.tv_state);
		tv_applyPerson = (TextView)findViewById(R.id.tv_applyPerson);
		tv_addr = (TextView)findViewById(R.id.tv_addr);
		tv_goDate = (TextView)findViewById(R.id.tv_goDate);
		tv_backDate = (TextView)findViewById(R.id.tv_backDate);
		tv_goTicket = (TextView)findViewById(R.id.tv_goTicket);
		tv_backTicket = (TextView)findViewById(R.id.tv_backTicket);
		tv_dec = (TextView)findViewById(R.id.tv_dec);
		tv_approvalPerson = (TextView)findViewById(R.id.tv_approvalPerson);
		
		img_state = (ImageView)findViewById(R.id.img_state);
		
		listView = (mListView)findViewById(R.id.lv);
	}

	/**
	 * @Title:doTitle
	 * @Description: 初始化头部
	 */
	private LinearLayout ll_goback;
	private TextView tv_title;
	/**
	 * Sets the title text and shows the back area; this class attaches no listener to it here.
	 */
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.attendance_approval_04);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}
	
	/**
	 * @Title:dealRed
	 * @Description: 处理推送过来传话的红点
	 */
	private void dealRed() {
		// Sends the company id and the workflow node user id to the view-examine endpoint; both
		// callbacks are empty, so the reply never changes this screen.
		final AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		String url = "http://app.workplace.example/apis/user-leave/view-examine";
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("workflow_node_userid", workflow_node_userid);
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * @Title:load
	 * @Description: 加载信息
	 */
	private void load() {
		final AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		String url = "http://app.workplace.example/apis/on-business/view-on-bus";
		params.put("user_id", applyUserID);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", applyID);
		// The dialog is dismissed at the top of both callbacks, so it closes on success, server
		// error and network failure alike.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				// A body that is not JSON, or a key missing inside setData, ends in this catch;
				// the stack trace is printed and the fields keep what they showed before.
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						// Reached when JsonUtil.isSuccess rejects the reply;
						// JsonUtil.toastWrongMsg shows the server's message.
						JsonUtil.toastWrongMsg(
								BusinessTravelApprovalActivity.this, obj);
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
		// getString returns the "result" value as JSON text, which is parsed again into its own
		// object.
		JSONObject o = new JSONObject(obj.getString("result"));
		
		// apply_time is read as yyyy-MM-dd and shown in the yyyy年MM月dd日 form by
		// DateUtil.changeDateStr.
		tv_date.setText(DateUtil.changeDateStr(o.getString("apply_time"), "yyyy-MM-dd", "yyyy年MM月dd日"));
		// The server's status text is compared with the text of the wait_approval, agree and
		// disagree resources; a status that matches none leaves tv_state and img_state as the
		// layout set them.
		if (getResources().getString(R.string.wait_approval).equals(o.getString("status"))) {
			tv_state.setText(getResources().getString(R.string.wait_approval));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
		} else if (getResources().getString(R.string.agree).equals(o.getString("status"))) {
			tv_state.setText(getResources().getString(R.string.agree));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
			img_state.setImageResource(R.drawable.smile_green);
		}else if (getResources().getString(R.string.disagree).equals(o.getString("status"))) {
			tv_state.setText(getResources().getString(R.string.disagree));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_state.setImageResource(R.drawable.smile_red);
		}
		
		// Each getString throws if its key is absent, which stops setData part-way; load's catch
		// handles it.
		tv_applyPerson.setText(o.getString("username"));
		tv_addr.setText(o.getString("city"));
		tv_goDate.setText(o.getString("begin_date"));
		tv_backDate.setText(o.getString("end_date"));
		tv_goTicket.setText(o.getString("begin_ticket"));
		tv_backTicket.setText(o.getString("end_ticket"));
		tv_dec.setText(o.getString("reason"));
		
		// fastjson maps each element of users onto Item by public field name, so Item's fields
		// must keep the reply's keys. The same list object goes to MyAdapter, whose getView counts
		// on mList and data being one list.
		mList = JSON.parseArray(o.getString("users"), Item.class);
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
		
		// With no approvers, ll_approval is shown and v hidden; otherwise v is shown and
		// ll_approval keeps its layout visibility.
		if (mList.size() == 0) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}
		// Joins approver names with commas in list order: approvers A, B and C give "A,B,C".
		String approvalStr = mList.get(0).username;
		if (mList.size() > 1) {
			for (int i = 1; i < mList.size(); i++) {
				approvalStr += "," + mList.get(i).username;
			}
		}
		tv_approvalPerson.setText(approvalStr);
	}
	
	/**
	 * Request code 200 is the one both opinion launches use; only a RESULT_OK reply closes this
	 * screen, and it passes RESULT_OK back to its own caller.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				setResult(RESULT_OK);
				ActivityUtil.finish(BusinessTravelApprovalActivity.this);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Dispatches taps by view id. Agree and disagree send the same extras and differ only in flag:
	 * "1" for agree, "0" for disagree, with type "3" for both.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_agree:
			intent.setClass(BusinessTravelApprovalActivity.this, ApprovalOpinionActivity.class);
			intent.putExtra("flag", "1");
			intent.putExtra("type", "3");
			intent.putExtra("applicant_user_id", applyUserID);
			intent.putExtra("applyID", applyID);
			intent.putExtra("workflow_id", workflow_id);
			intent.putExtra("workflow_node_userid", workflow_node_userid);
			startActivityForResult(intent, 200);
			break;

		case R.id.tv_disagree:
			intent.setClass(BusinessTravelApprovalActivity.this, ApprovalOpinionActivity.class);
			intent.putExtra("flag", "0");
			intent.putExtra("type", "3");
			intent.putExtra("applicant_user_id", applyUserID);
			intent.putExtra("applyID", applyID);
			intent.putExtra("workflow_id", workflow_id);
			intent.putExtra("workflow_node_userid", workflow_node_userid);
			startActivityForResult(intent, 200);
			break;

		case R.id.titlebar_left_ll:
			setResult(RESULT_OK);
			ActivityUtil.finish(BusinessTravelApprovalActivity.this);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Back always reports RESULT_OK to the caller, the same as the title-bar back area in onClick.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		ActivityUtil.finish(BusinessTravelApprovalActivity.this);
	}
	
	/**---------------------------------------listview的adapter----------------------------------*/
	private List<Item> mList = new ArrayList<Item>();
	/**
	 * One approver row as fastjson fills it from users: status holds the row's approval text,
	 * executor_time its time and message its comment.
	 */
	public static class Item {
		public String username;
		public String status;
		public String executor_time;
		public String message;
		public String node_index;
	}
	
	/**
	 * Holds one row's child views in that row's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		View v_01;
		View v_02;
		TextView tv_name;
		TextView tv_state;
		TextView tv_time;
		TextView tv_content;
		ImageView img_state;
	}
	
	public class MyAdapter extends BaseAdapter {

		Context mContext;
		List<Item> data = new ArrayList<Item>();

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
			// The position doubles as the row id, because rows carry no id of their own.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final Item item = (Item) getItem(position);
			final int pos = position;
			ViewHolder vh;
			// A row is inflated only when ListView offers no recycled view; a recycled view brings
			// its ViewHolder in its tag.
			if (convertView == null) {

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_overtime_detail, null);
				vh = new ViewHolder();
				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);
				vh.tv_name = (TextView)convertView.findViewById(R.id.tv_name);
				vh.tv_state = (TextView)convertView.findViewById(R.id.tv_state);
				vh.tv_time = (TextView)convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView)convertView.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView)convertView.findViewById(R.id.item_img_state);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			
			vh.tv_name.setText(item.username);
			
			// The row status is matched against fixed texts; any other value leaves the state,
			// color and icon the recycled row last showed.
			if ("待审批".equals(item.status)) {
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("已同意".equals(item.status)) {
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			}else if ("不同意".equals(item.status)) {
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			vh.tv_time.setText(item.executor_time);
			vh.tv_content.setText(item.message);
			// The comment view is hidden when message is null or empty, so rows without one take
			// no space.
			if (TextUtils.isEmpty(item.message)) {
				vh.tv_content.setVisibility(View.GONE);
			} else {
				vh.tv_content.setVisibility(View.VISIBLE);
			}
			// The lower connector v_02 is hidden on the last row and shown on every other: with
			// three rows, positions 0 and 1 show it and position 2 hides it.
			if (pos == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else {
				if (mList.size() - pos >= 2) {
					vh.v_02.setVisibility(View.VISIBLE);
				} else {
					vh.v_02.setVisibility(View.INVISIBLE);
				}
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}

	}
}
