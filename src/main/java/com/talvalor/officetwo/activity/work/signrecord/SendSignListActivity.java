/*
 * Emails a monthly attendance report. The user picks a month from MonPickerDialog, which is shown
 * in tv_date as yyyy-MM, and enters an address. submit checks both fields, posts the user id,
 * company id, month, email and type "2", and closes the screen on success. The title bar's right
 * text opens SignSettingActivity, and the back item and the date row are handled in onClick.
 */
package com.talvalor.officetwo.activity.work.signrecord;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.SignSettingActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MonPickerDialog;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发送考勤报告
 */
public class SendSignListActivity extends BaseActivity {
	private TextView tv_title, tv_right, tv_date;
	private LinearLayout ll_goback;
	private Button btn_send;
	private EditText et_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_sign_list);
		initView();
	}

	private void initView() {

		doTitle();

		et_email = (EditText) findViewById(R.id.et_email);
		tv_date = (TextView) findViewById(R.id.tv_date);
		btn_send = (Button) findViewById(R.id.btn_send);
		// The send button is wired here in code; the date row and back item go through the public
		// onClick below.
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("发送考勤报告");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("考勤设置");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.startActivity(SendSignListActivity.this,
						SignSettingActivity.class);
			}
		});
	}

	/**
	 * Shared by the picker and its callback. The picker first opens on today, and later it opens
	 * on the last chosen date because the callback writes that date back into this field.
	 */
	Calendar calendar = Calendar.getInstance();

	private void getDate() {
		DatePickerDialog dlg = new MonPickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Calendar months are zero-based, so monthOfYear 0 formats as "01"; the
						// day is stored but dropped by the yyyy-MM pattern, and Locale.US keeps
						// the digits ASCII.
						calendar.set(Calendar.YEAR, year);
						calendar.set(Calendar.MONTH, monthOfYear);
						calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM",
								Locale.US);
						String date = sdf.format(calendar.getTime());
						tv_date.setText(date);
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH));

		dlg.show();
	}

	private void submit() {

		String email = et_email.getText().toString().trim();
		if (TextUtils.isEmpty(email)) {
			toast("请输入接收报告邮箱");
		} 
		else if (!email.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
			toast("请输入正确的邮箱格式");
		}
		 else if (TextUtils.isEmpty(tv_date.getText().toString().trim())) {
			toast("请选择年月");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://app.example/apis/common/get-punch-record";
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			// The month text goes out exactly as shown, in yyyy-MM form.
			params.put("date", tv_date.getText().toString().trim());
			params.put("email", email);
			params.put("type", "2");
			// The dialog is dismissed in both callbacks, before parsing, so it never outlives the
			// request.
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(
								responseBody));
						if (JsonUtil.isSuccess(obj)) {
							toast("发送成功，请查收");
							// The screen closes only when the server reports success; a failure
							// message keeps it open so the user can change the input and send
							// again.
							finish();
						} else {
							JsonUtil.toastWrongMsg(SendSignListActivity.this,
									obj);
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
	}

	/**
	 * The date row opens the month picker, and the back item closes the screen.
	 */
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.ll_date:
			getDate();
			break;

		case R.id.titlebar_left_ll:
			ActivityUtil.finish(SendSignListActivity.this);
			break;

		}
	}
}
