/*
 * Collects feedback text and an optional contact string and sends them, with the stored user id,
 * as a GET request. The 200-character counter and trim work through a text watcher. The title
 * bar's right text triggers submit. The server's message appears for every parsed reply, and the
 * screen closes only when the reply reports success.
 */
package com.talvalor.officetwo.activity.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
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

/**
 * 反馈意见
 */
public class FeedbackActivity extends BaseActivity {
	private LinearLayout ll_goback;
	private TextView tv_title, tv_submit;
	private EditText et, et_phone;
	private TextView tv_num;
	private int maxNumber = 200;
	private int mixNumber = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initView();
		initEvent();
	}

	private void initView() {
		doTitle();
		et = (EditText) findViewById(R.id.et);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_num.setText(mixNumber + "/200");
		// Unlike the reason screen, this field stays visible, and its trimmed text is sent as
		// contact.
		et_phone = (EditText) findViewById(R.id.et_phone);
		findViewById(R.id.titlebar_right_Txt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						submit();
					}
				});
	}

	private void initEvent() {

		et.addTextChangedListener(mTextwatcher);
	}

	// 输入监听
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
			int number = mixNumber + s.length();
			tv_num.setText(number + "/" + 200);
			editStart = et.getSelectionStart();
			editEnd = et.getSelectionEnd();
			// Past 200 characters, the character before the cursor is deleted and the cursor steps
			// back one. For example, a 201st character typed at the end removes range 200 to 201,
			// and the repeated watcher call then sees 200.
			if (temp.length() > maxNumber) {
				toast("你的输入的字数已经超过了限制！");
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart - 1;
				et.setText(s);
				et.setSelection(tempSelection);
			}
		}
	};

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.feedback);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_submit.setVisibility(View.VISIBLE);
	}

	private void submit() {
		String content = et.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		// Only content is required; an empty phone still goes out as an empty contact value.
		if (TextUtils.isEmpty(content)) {
			toast("请输入意见反馈");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://app.host.example/apis/user/feedback";
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("content", content);
			params.put("contact", phone);
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			// Sent with GET, so the content and contact travel in the query string.
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(
								responseBody));
						// Shown before the success check so that both outcomes display the
						// server's message.
						JsonUtil.toastWrongMsg(FeedbackActivity.this, obj);
						if (JsonUtil.isSuccess(obj)) {
							ActivityUtil.finish(FeedbackActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					dlg.dismiss();
					toast("请检查网络");
				}
			});
		}

	}

	/**
	 * Finishes the screen when called with the back area's view.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}

}
