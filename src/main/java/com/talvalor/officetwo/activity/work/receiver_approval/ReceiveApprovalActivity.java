/*
 * Shows the claim-approval hub with two entries, clues and customers, each with a red badge for
 * its pending count. Every time the screen resumes, loadRedNum asks the server for both counts and
 * then shows or hides each badge. onClick opens the matching approval screen or closes this one.
 */
package com.talvalor.officetwo.activity.work.receiver_approval;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 领取审批
 */
public class ReceiveApprovalActivity extends BaseActivity{

	private LinearLayout ll_goback;
	private TextView tv_title;

	/**
	 * Badges for pending clue and customer approvals. loadRedNum fills them and hides each one
	 * while its count is "0".
	 */
	private TextView tv_redNumClue;
	private TextView tv_redNumCustomer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_receiver_approval);	
		initView();
	}
	
	private void initView() {
		doTitle();
		tv_redNumClue = (TextView) findViewById(R.id.tv_redNumClue);
		tv_redNumCustomer = (TextView) findViewById(R.id.tv_redNumCustomer);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("领取审批");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fetches both counts for the saved user and company. The body's "result" holds a JSON string
	 * with r1 for clues and r2 for customers. An r1 of "3" shows the clue badge with 3, and "0"
	 * hides it. Any parse error is only printed, so the badges stay as they were.
	 */
	private void loadRedNum() {
		AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 String url = "http://app.workhub.example/apis/crm/leads/approve-red-circle";
		 params.put("user_id", SharedPrefUtil.getUserID());
		 params.put("company_id", SharedPrefUtil.getCompID());
		 client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String redNum;
				try {
					redNum = new JSONObject(new String(responseBody)).getString("result");
					if (!"0".equals(new JSONObject(redNum).getString("r1"))) {
						tv_redNumClue.setVisibility(View.VISIBLE);
						tv_redNumClue.setText(new JSONObject(redNum).getString("r1"));
					} else {
						tv_redNumClue.setVisibility(View.GONE);
					}
					if (!"0".equals(new JSONObject(redNum).getString("r2"))) {
						tv_redNumCustomer.setVisibility(View.VISIBLE);
						tv_redNumCustomer.setText(new JSONObject(redNum).getString("r2"));
					} else {
						tv_redNumCustomer.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				toast("请检查网络");
			}
		});
	}
	
	/**
	 * Reloading here rather than in onCreate refreshes the badges each time the user comes back
	 * from either approval screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		loadRedNum();
	}
	
	/**
	 * Routes clicks by view id. The clue and customer rows open their approval lists, and the
	 * title bar's back area closes this screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_clue:
			ActivityUtil.startActivity(this, ReceiverClueApprovalActivity.class);
			break;

		case R.id.ll_customer:
			ActivityUtil.startActivity(this, GetCustomerApproveActivity.class);
			break;
			
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;

		default:
			break;
		}
	}
}
