/*
 * Collects an approval opinion of at most 100 characters and posts it to the attendance examine
 * endpoint, together with workflow identifiers taken from the launching intent. onCreate copies
 * the extras into fields, initView binds the shared feedback layout and routes the title bar's
 * right text to submit, and initEvent attaches the length watcher. A reply that JsonUtil.isSuccess
 * accepts makes the activity finish with RESULT_OK, which tells the opening screen that the
 * decision was recorded.
 */
package com.talvalor.officetwo.activity.work.approval;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApprovalOpinionActivity extends BaseActivity {

	String applyUserID = "";

	/**
	 * onCreate overwrites these from the intent. getStringExtra gives null for a missing key, so
	 * an absent extra leaves null here rather than the empty default. flag is posted as is_cross
	 * and applyID as item_id.
	 */
	String flag = "";
	String type = "";
	String applyID = "";
	String workflow_node_userid = "";
	String workflow_id = "";

	private TextView tv_title;
	private LinearLayout ll_goback;
	private TextView tv_submit;
	private EditText et;
	private TextView tv_num;
	/**
	 * maxNumber is the length cap. mixNumber is added to the text length for the counter, so with
	 * 0 the label reads length/100.
	 */
	private int maxNumber = 100;
	private int mixNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		applyUserID = getIntent().getStringExtra("applicant_user_id");
		applyID = getIntent().getStringExtra("applyID");
		flag = getIntent().getStringExtra("flag");
		type = getIntent().getStringExtra("type");
		workflow_id = getIntent().getStringExtra("workflow_id");
		workflow_node_userid = getIntent().getStringExtra(
				"workflow_node_userid");
		// initView must run first, because initEvent attaches the watcher to et and only initView
		// assigns it.
		initView();
		initEvent();
	}

	private void initView() {
		doTitle();
		et = (EditText) findViewById(R.id.et);
		et.setHint("请输入审批意见");
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_num.setText(mixNumber + "/" + maxNumber);
		findViewById(R.id.et_phone).setVisibility(View.GONE);

		findViewById(R.id.titlebar_right_Txt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						submit();
					}
				});
	}

	private void initEvent() {
		et.addTextChangedListener(mTextwatcher);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.approval_opinion);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_submit.setVisibility(View.VISIBLE);
	}

	/**
	 * onTextChanged keeps the changed text in temp. afterTextChanged, which Android calls after
	 * it, refreshes the counter and removes a character once the cap is passed.
	 */
	TextWatcher mTextwatcher = new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			int num = mixNumber + s.length();
			tv_num.setText(num + "/" + maxNumber);
			editStart = et.getSelectionStart();
			editEnd = et.getSelectionEnd();
			// Example: with the cursor at the end of 100 characters, one more is typed, so the
			// length is 101 and editStart is 101. delete(100, 101) drops that character and the
			// cursor goes back to 100.
			if (temp.length() > maxNumber) {
				toast("你的输入的字数已经超过了限制！");
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart - 1;
				// setText runs this watcher again, but the text is now 100 long, so this branch is
				// not entered a second time.
				et.setText(s);
				et.setSelection(tempSelection);
			}
		}

	};

	private void submit() {

		// Leading and trailing blanks are trimmed, and an empty opinion is still posted.
		String content = et.getText().toString().trim();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office-demo.example/apis/user-leave/attendance-examine-deal";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("applicant_user_id", applyUserID);
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("workflow_node_userid", workflow_node_userid);
		params.put("workflow_id", workflow_id);
		params.put("is_cross", flag);
		params.put("message", content);
		params.put("item_id", applyID);
		params.put("type", type);

		final ProgressDialog dlg = ProgressDialog.show(ApprovalOpinionActivity.this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int status, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Every parsed reply goes to toastWrongMsg. Only when isSuccess holds is
					// RESULT_OK set before finishing; AttendanceAnomalyApprovalActivity then
					// closes itself for request 200.
					JsonUtil.toastWrongMsg(ApprovalOpinionActivity.this, obj);
					if (JsonUtil.isSuccess(obj)) {

						setResult(RESULT_OK);
						ActivityUtil.finish(ApprovalOpinionActivity.this);
					}
				} catch (Exception e) {
					// A body that is not JSON is only logged. The dialog is already gone, so the
					// screen stays open for another submit.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int status, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		setResult(1);
	}
}
