/*
 * Shows the details of one outing approval request and lets the current approver agree or
 * disagree. onCreate reads the applicant, request, workflow and node ids from the launching
 * Intent, binds the views, then sends two independent GET requests: load fetches the request,
 * whose JSON fills the header fields and the approval-history list, and dealRed sends the company
 * and node ids and ignores the reply. Agree and disagree open ApprovalOpinionActivity with request
 * code 200. When that screen returns RESULT_OK, this one also finishes with RESULT_OK, as it does
 * on back.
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
 * 
 * @Description 外出审批 详情界面
 * 
 * 
 */
public class GoOutApprovalActivity extends BaseActivity {
	private LinearLayout ll_goback;
	private TextView tv_title;
	private TextView tv_date;
	private TextView tv_applyPerson, tv_approvalPerson;
	private TextView tv_gooutDate, tv_sTime, tv_eTime, tv_dec;
	private TextView tv_state;
	private ImageView img_state;
	private mListView listView;
	
	
	MyAdapter adapter;
	
	
	/**
	 * These four ids are overwritten in onCreate by getStringExtra, which returns null when the
	 * caller did not supply the extra, so the empty defaults do not survive a missing key.
	 */
	String applyUserID = "";//申请人的用户id
	String applyID = "";// 申请id
	String workflow_node_userid = "";// 审核节点id
	String workflow_id = "";// 审批流程id

	/**
	 * setData replaces this list wholesale; getView also reads this field, not the adapter's own
	 * copy, to decide the last-row divider, so both must stay the same list.
	 */
	private List<Item> mList = new ArrayList<Item>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyUserID = getIntent().getStringExtra("applyUserID");
		applyID = getIntent().getStringExtra("applyID");
		workflow_id = getIntent().getStringExtra("workflow_id");
		workflow_node_userid = getIntent().getStringExtra("workflow_node_userid");
	
		// The layout must be set before initView, because findViewById only finds views in the
		// inflated content.
		setContentView(R.layout.activity_goout);
		
		initView();
		
		// load and dealRed both return at once and run asynchronously, so their replies can arrive
		// in either order.
		load();
		
		dealRed();
	}



	private void initView() {
		doTitle();

		tv_date = (TextView) findViewById(R.id.tv_date);
		
		tv_state = (TextView) findViewById(R.id.tv_state);
		
		tv_applyPerson = (TextView) findViewById(R.id.tv_applyPerson);
		tv_gooutDate = (TextView) findViewById(R.id.tv_gooutDate);
		tv_sTime = (TextView) findViewById(R.id.tv_sTime);
		tv_eTime = (TextView) findViewById(R.id.tv_eTime);
		tv_dec = (TextView) findViewById(R.id.tv_dec);
		
		tv_approvalPerson = (TextView) findViewById(R.id.tv_approvalPerson);
		
		img_state = (ImageView) findViewById(R.id.img_state);
		listView = (mListView) findViewById(R.id.lv);
	}
	/**
	 * The back area is made visible here; its click is handled by the titlebar_left_ll case in
	 * onClick.
	 */
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.attendance_approval_03);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Both handlers are empty, so neither success nor failure of this request changes the screen.
	 */
	private void dealRed() {//查看审批,去除小红点
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.host.example/apis/user-leave/view-examine";
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("workflow_node_userid", workflow_node_userid);
		
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				
			}
		});
	}
	
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.host.example/apis/work-out/view";
		params.put("user_id", applyUserID);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", applyID);
		
		// The dialog blocks the screen until a reply arrives; both handlers dismiss it first so it
		// is never left showing.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					// Any exception from parsing or from setData is caught here and only printed,
					// so the views may stay partly filled.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						// A reply that JsonUtil.isSuccess rejects shows the server's message
						// instead of the data.
						JsonUtil.toastWrongMsg(GoOutApprovalActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	
	private void setData(JSONObject obj) throws Exception {
		// The payload is read with getString and parsed again as its own object, so it can arrive
		// either as a nested object or as a JSON string.
		JSONObject o = new JSONObject(obj.getString("result"));
		// The creation timestamp is reparsed with the full date-time pattern and reformatted to
		// keep only year, month and day.
		tv_date.setText(DateUtil.changeDateStr(o.getString("created_at"), "yyyy-MM-dd HH:mm:ss","yyyy年MM月dd日"));
		
		
		// Status is matched against the localized string resources, so the server must send
		// exactly that text; any other value leaves the status text and icon as laid out.
		if(getResources().getString(R.string.wait_approval).equals(o.getString("status"))){
			tv_state.setText(getResources().getString(R.string.wait_approval));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
		}
		else if(getResources().getString(R.string.agree).equals(o.getString("status"))){
			tv_state.setText(getResources().getString(R.string.agree));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
			img_state.setImageResource(R.drawable.smile_green);
		} else if(getResources().getString(R.string.disagree).equals(o.getString("status"))){
			tv_state.setText(getResources().getString(R.string.disagree));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_state.setImageResource(R.drawable.smile_red);
		}
		
		
		tv_applyPerson.setText(o.getString("name"));
		tv_sTime.setText(o.getString("begin_date"));
		tv_eTime.setText(o.getString("end_date"));
		tv_gooutDate.setText(o.getString("out_date"));
		tv_dec.setText(o.getString("reason"));
		// fastjson maps each element of the detail array onto Item by field name; keys without a
		// matching field are not stored.
		mList = JSON.parseArray(o.getString("detail"), Item.class);
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
		// With no history entries ll_approval is shown and v hidden; otherwise v is shown and
		// ll_approval keeps its layout visibility.
		if (mList.size() == 0) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}
		// Approver names are joined with commas in list order, so entries A, B and C give "A,B,C".
		String approvalStr = mList.get(0).name;
		if (mList.size() > 1) {
			for (int i = 1; i < mList.size(); i++) {
				approvalStr += "," + mList.get(i).name;
			}
		}
		tv_approvalPerson.setText(approvalStr);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK from request 200 closes this screen and passes RESULT_OK on; a cancelled
		// opinion screen leaves this one open.
		if(resultCode==RESULT_OK){
			switch (requestCode) {
			case 200:
				setResult(RESULT_OK);
				ActivityUtil.finish(GoOutApprovalActivity.this);
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Both buttons send the same extras and differ only in flag, "1" for agree and "0" for
	 * disagree; note the applicant id goes out under the key applicant_user_id.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_agree:
			intent.setClass(this, ApprovalOpinionActivity.class);
			intent.putExtra("flag", "1");
			intent.putExtra("type", "2");
			intent.putExtra("applicant_user_id", applyUserID);
			intent.putExtra("applyID", applyID);
			intent.putExtra("workflow_id", workflow_id);
			intent.putExtra("workflow_node_userid", workflow_node_userid);
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_disagree:
			intent.setClass(this, ApprovalOpinionActivity.class);
			intent.putExtra("flag", "0");
			intent.putExtra("type", "2");
			intent.putExtra("applicant_user_id", applyUserID);
			intent.putExtra("applyID", applyID);
			intent.putExtra("workflow_id", workflow_id);
			intent.putExtra("workflow_node_userid", workflow_node_userid);
			startActivityForResult(intent, 200);			
			break;
		case R.id.titlebar_left_ll:
			setResult(RESULT_OK);
			ActivityUtil.finish(GoOutApprovalActivity.this);
			break;
			
		default:
			break;
		}
	}

	
	@Override
	public void onBackPressed() {
		// RESULT_OK is set before finishing, so the caller receives it even when no decision was
		// made here.
		setResult(RESULT_OK);
		ActivityUtil.finish(GoOutApprovalActivity.this);
	}


	/**
	 * Renders one row per approval-history entry, recycling row views through ViewHolder.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Item item = (Item) getItem(position);
			final int pos = position;
			ViewHolder vh = null;
			if (convertView == null) {
				// Inflated without a parent, so the row's root layout parameters from the XML are
				// not applied.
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
			// Unlike setData, rows compare status to literal strings, not to string resources.
			if ("待审批".equals(item.status)) {
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("已同意".equals(item.status)) {
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("不同意".equals(item.status)) {
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			vh.tv_time.setText(item.audittime);
			vh.tv_content.setText(item.message);
			// Visibility is set both ways because a recycled row may have been hidden for an
			// earlier item with no message.
			if(TextUtils.isEmpty(item.message)){
				vh.tv_content.setVisibility(View.GONE);
			}else{
				vh.tv_content.setVisibility(View.VISIBLE);
			}
			// v_02 links a row to the next one: with three entries, positions 0 and 1 show it and
			// position 2, the last, hides it.
			if (pos == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else if(mList.size() - pos >= 2){
				vh.v_02.setVisibility(View.VISIBLE);
			}else{
				vh.v_02.setVisibility(View.INVISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Holds a row's child views so getView looks them up once per inflation and later gets them
	 * back through the row's tag.
	 */
	public static class ViewHolder {
		TextView tv_name, tv_state, tv_time, tv_content;
		View v_01, v_02;
		ImageView img_state;
	}
	
	/**
	 * One approval-history entry as decoded from the detail array; the fields stay public and are
	 * matched by JSON key.
	 */
	public static class Item {
		/**
		 * {"name":"","audittime":"","message":"","status":"待审批"}
		 */
		public String name;
		public String audittime;
		public String message;
		public String status;
	}

}
