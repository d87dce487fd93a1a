/*
 * Collects an approval opinion and posts it to the examine-result endpoint as user_id, company_id,
 * work_id, work_user_id, is_cross and the trimmed message. work_user_id is filled from the
 * work_name extra. onCreate reads the extras, initView binds the feedback layout and routes the
 * title bar's right text to submit, and initEvent adds the 100-character watcher. A reply that
 * JsonUtil.isSuccess accepts finishes the activity with RESULT_OK; any other reply leaves it open.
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

public class ApprovalOpinionActivity01 extends BaseActivity {

	String applyUserID = "";

	/**
	 * onCreate sets these from the intent, and a missing extra leaves null rather than the empty
	 * default. applyUserID is not read from the intent here.
	 */
	String flag = "";
	String type = "";
	String work_id = "";
	String work_name = "";

	private TextView tv_title;
	private LinearLayout ll_goback;
	private TextView tv_submit;
	private EditText et;
	private TextView tv_num;
	private int maxNumber = 100;
	private int mixNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		flag = getIntent().getStringExtra("flag");
		type = getIntent().getStringExtra("type");
		work_id = getIntent().getStringExtra("work_id");
		work_name = getIntent().getStringExtra("work_name");

		initView();
		// Must follow initView, which is where et, the field the watcher is attached to, gets
		// assigned.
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
	 * temp is captured in onTextChanged and read in afterTextChanged, which runs next. The counter
	 * shows mixNumber plus the length; for example, 37 characters show 37/100.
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
			// editStart - 1 is the character just before the cursor. If a 101st character is typed
			// at cursor 40, editStart is 40 after the insert, delete(39, 40) removes it and the
			// cursor returns to 39.
			if (temp.length() > maxNumber) {
				toast("你的输入的字数已经超过了限制！");
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart - 1;
				// Replacing the text re-enters the watcher, but at 100 characters the check no
				// longer passes.
				et.setText(s);
				et.setSelection(tempSelection);
			}
		}

	};

	private void submit() {

		String content = et.getText().toString().trim();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office-demo.example/apis/examine/examine-result";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("work_user_id", work_name);
		params.put("work_id", work_id);
		params.put("is_cross", flag);
		params.put("message", content);

		final ProgressDialog dlg = ProgressDialog.show(
				ApprovalOpinionActivity01.this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int status, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// The parsed reply is always handed to toastWrongMsg. The activity finishes
					// with RESULT_OK only when isSuccess holds, and a parse exception is just
					// logged.
					JsonUtil.toastWrongMsg(ApprovalOpinionActivity01.this, obj);
					if (JsonUtil.isSuccess(obj)) {

						setResult(RESULT_OK);
						ActivityUtil.finish(ApprovalOpinionActivity01.this);
					}
				} catch (Exception e) {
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

	/**
	 * Only titlebar_left_ll is handled; any other view id falls through with no effect.
	 */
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
