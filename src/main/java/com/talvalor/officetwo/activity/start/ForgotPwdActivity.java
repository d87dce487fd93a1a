/*
 * Runs the first step of password recovery: the user requests an SMS code for a mobile number,
 * types it back and is passed to ResetPwdActivity with the number and code. It reuses the
 * registration layout with a different title. getVerCode stores the server-issued code in mQcode
 * and starts the loopPlay countdown, and the submit branch checks the typed code against it.
 */
package com.talvalor.officetwo.activity.start;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPwdActivity extends BaseActivity implements View.OnClickListener {
	private Button tv_get_vercode;
	private ImageView img_show_hidden;
	private EditText et_mobile, et_ver_code, et_pwd;
	private LinearLayout ly_left_back;
	private Button btn_skip;
	/**
	 * mobile is set each time the get-code button is pressed; the submit branch forwards that
	 * stored value rather than reading et_mobile again.
	 */
	private String mobile, verCode ,mQcode;
	private TextView tv_title;
	private boolean hidding = true;
	
	private int times  ;
	/**
	 * curentTime and lasttime drive the 300000 ms expiry check in the submit branch; both start at
	 * 0.
	 */
	private long curentTime = 0;
	private long lasttime = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acticity_register);
		intView();
		setListeners();
	}

	private void intView() {
		
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.forget_pwd);
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_mobile.setInputType(InputType.TYPE_CLASS_PHONE);
		
		et_ver_code = (EditText) findViewById(R.id.et_ver_code);
		et_ver_code.setInputType(InputType.TYPE_CLASS_PHONE);
		
		btn_skip = (Button) findViewById(R.id.btn_skip);
		tv_get_vercode = (Button) findViewById(R.id.get_ver_code);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		img_show_hidden = (ImageView) findViewById(R.id.img_show_hidden);
	}

	private void setListeners() {
		ly_left_back.setOnClickListener(this);
		tv_get_vercode.setOnClickListener(this);
		btn_skip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.get_ver_code:
			mobile = et_mobile.getText().toString().trim();
			verCode = et_ver_code.getText().toString().trim();
			// Accepts 11 digits made of 1, then 3 to 9, then nine more, e.g. 15912345678; empty
			// input and a malformed number each get their own toast.
			if(TextUtils.isEmpty(mobile)){
				toast("手机号码不能为空");
				break;
			}else if(!mobile.matches("^[1][3-9][0-9]{9}$")){
				toast("手机号码格式有误");
				break;
			}
			getVerCode();
			break;
		case R.id.btn_skip:
			
			if((lasttime - curentTime) > (300000) ){
				toast("验证码失效");
				break;
			}else if(mQcode != null && mQcode.equals(et_ver_code.getText().toString().trim())){
				Intent intent = new Intent();
				intent.putExtra("mobile", mobile);
				intent.putExtra("code", mQcode);
				intent.setClass(this, ResetPwdActivity.class);
				startActivity(intent);
				finish();
			}else{
				toast("验证码不正确");
				break;
			}
		
			
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}

	protected boolean checkParam() {
		return true;
	}
	
	/** 请求获取验证码  */
	private void getVerCode() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String url = "http://app.server.example/apis/message/send-code01";

		String mobile = et_mobile.getText().toString().trim();

		params.put("mobile", mobile);
		// Same endpoint and parameters as the quick-trial request, except flag is 0.
		params.put("flag", "0");
		
		params.put("type", "2");
		final ProgressDialog dlg = ProgressDialog.show(this, "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));

					if (JsonUtil.isSuccess(obj)) {
						
						JSONObject result = obj.getJSONObject("result");
						
						mQcode = result.getString("code");
						
					} else {
                         JsonUtil.toastWrongMsg(ForgotPwdActivity.this, obj);
					}
					       // Runs in both branches and logs only whether a code is held, never the
					       // code itself.
					       Log.e("aaaaaaaaa", "mQcode received: " + (mQcode != null));
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1,
					byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				
				try {
					
					
					String msg = new JSONObject(new String(arg2)).getString("message");
					
					toast(msg);
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The countdown starts when the request is sent, regardless of the response.
		times = Total;
		tv_get_vercode.setClickable(false);
		mHandler.post(loopPlay);
		
	}
	
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			
		}
	};
	
	// 倒计时，每秒刷新一次按钮文字
	Runnable loopPlay = new Runnable() {
		// With Total 60 the label counts from 59秒 down to 0秒 in one-second steps, then the next
		// run restores the label and makes the button clickable again.
		public void run() {
			times--;
			if (times >= 0) {
				tv_get_vercode.setText(times + "秒");
				mHandler.postDelayed(loopPlay, 1000);
			} else {
				tv_get_vercode.setText("获取验证码");
				tv_get_vercode.setClickable(true);
				times = Total;
			}
		}
	};
	
	/**
	 * Total is read by getVerCode and loopPlay; as a static final constant it is usable there even
	 * though it is declared after them.
	 */
	private static final int Total = 60;
}
