/*
 * Lets the user give points to a chosen colleague. Tapping the header image opens
 * ColleagueActivity to pick someone. The picked colleague is returned through onActivityResult,
 * which shows their name and photo and fetches the user's own balance. Pressing the send button
 * checks the typed amount, the receiver, the balance and that the receiver is not the user, then
 * calls Exceptionalper. Exceptionalper sends the points by GET and, if the server reports success,
 * opens ExceptionalSuccessActivity and closes this screen. The fields receive_id, name, result,
 * score and comment carry state between these callbacks.
 */
package com.talvalor.officetwo.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.colleagues.ExceptionalReportActivity;
import com.talvalor.officetwo.activity.setting.colleagues.ExceptionalSuccessActivity;
import com.talvalor.officetwo.activity.setting.colleagues.TopUpActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class WaywardActivity extends BaseActivity implements View.OnClickListener {

	LinearLayout ly_back_back;
	TextView titlebar_right_Txt;
	TextView tv_go_top;
	TextView tv_name;
	TextView tv_amount;
	TextView tv_choose_per;
	EditText et_coin_num;
	EditText et_content;
	Button btn_exceptional;
	ImageCircleView img_header;
	ImageCircleView img_header_02;
	LinearLayout my_coin;
	Context mContext;
	/**
	 * Stays empty until a colleague is picked; the send button refuses to send while it is still
	 * "".
	 */
	String receive_id = "";
	String name = "";
	String head_pic = "";
	/**
	 * Balance string from the server; while it is empty the send button refuses to go on, so a
	 * send cannot happen before loadMyCoin has succeeded.
	 */
	String result = "";
	/**
	 * Filled from the input fields only when the send button is pressed, then read by
	 * Exceptionalper for both the request and the success screen.
	 */
	String score = "";
	String comment = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wayward);
		mContext = this;
		initView();
	}

	private void initView() {
		ly_back_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		my_coin = (LinearLayout) findViewById(R.id.my_coin);
		titlebar_right_Txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_go_top = (TextView) findViewById(R.id.tv_go_top);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_choose_per = (TextView) findViewById(R.id.tv_choose_per);
		et_coin_num = (EditText) findViewById(R.id.et_coin_num);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_exceptional = (Button) findViewById(R.id.btn_exceptional);
		img_header = (ImageCircleView) findViewById(R.id.img_header);

		ly_back_back.setOnClickListener(this);
		titlebar_right_Txt.setOnClickListener(this);
		tv_go_top.setOnClickListener(this);
		img_header.setOnClickListener(this);
		btn_exceptional.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Branches on resultCode rather than requestCode, so only a picker that finishes with
		// result code 1000 updates this screen.
		switch (resultCode) {
		case 1000:
			// Without data, the previously picked receiver, name and photo are kept.
			if (data!=null) {
				receive_id = data.getStringExtra("receive_id");
				name = data.getStringExtra("receive_name");
				head_pic = data.getStringExtra("head_pic");
			}
			if (!"".equals(name)) {
				tv_choose_per.setVisibility(View.GONE);
				tv_name.setVisibility(View.VISIBLE);
				tv_name.setText(name);
				my_coin.setVisibility(View.VISIBLE);
				// The balance is fetched again each time a colleague is picked, which refreshes
				// result before the next send.
				loadMyCoin();
			}else {
				tv_choose_per.setVisibility(View.VISIBLE);
				tv_name.setVisibility(View.GONE);
				my_coin.setVisibility(View.GONE);
			}
			// An empty photo URL leaves the image already shown in place.
			if (!"".equals(head_pic)) {
				Picasso.with(this)
				.load(head_pic)
				.into(img_header);
			}
			break;

		default:
			break;
		}
		
	}

	/**
	 * Fetches the current user's balance by GET and keeps the "result" string both in the field
	 * result and in tv_amount.
	 */
	private void loadMyCoin() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.server.example/apis/shop/shop-goods/get-score-by-userid";
		params.put("user_id", SharedPrefUtil.getUserID());
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// If the key is missing, getString throws; the catch then leaves result with
					// its old value.
					result = obj.getString("result");
					if (!"".equals(result)) {
						tv_amount.setText(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				toast("请检查网络");
			}
		});
	}
	
	/**
	 * Sends score from the current user to receive_id together with the comment under the key
	 * "commend". The same values are passed on to the success screen.
	 */
	private void Exceptionalper() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.server.example/apis/shop/gift/send-score";
		params.put("send_id", SharedPrefUtil.getUserID());
		params.put("receive_id", receive_id);
		params.put("score", score);
		params.put("commend", comment);
		client.get(url,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// On any response that JsonUtil.isSuccess rejects, the screen stays open with
					// the input kept.
					if (JsonUtil.isSuccess(obj)) {
						Intent intent = new Intent();
						intent.putExtra("name", name);
						intent.putExtra("score", score);
						intent.putExtra("commend", comment);
						intent.setClass(WaywardActivity.this,ExceptionalSuccessActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				toast("请检查网络");
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;
		case R.id.titlebar_right_Txt:
			ActivityUtil.startActivity(this, ExceptionalReportActivity.class);
			break;
		case R.id.img_header:
			intent.setClass(mContext, ColleagueActivity.class);
			startActivityForResult(intent, 1000);
			break;
		case R.id.btn_exceptional:
			score = et_coin_num.getText().toString().trim();
			comment = et_content.getText().toString().trim();
			// Checks run in this order: amount present, receiver chosen, balance loaded, balance
			// enough, not self.
			if (TextUtils.isEmpty(score)) {
				toast("请输入点币数量");
				return;
			}else if ("".equals(receive_id)) {
				toast("请选择打赏对象");
				return;
			}
			if (TextUtils.isEmpty(result)) {
				toast("请检查网络");
				return;
			}
			int a = Integer.valueOf(score);
			int b = Integer.valueOf(result+"");
			
			// For example, score "50" against result "30" gives 50 > 30, so the user is told the
			// balance is too low and nothing is sent.
			if (a > b) {
				toast("您的点币余额不足");
				return;
			}
			// A receiver id equal to the logged-in user's id is rejected.
			if (receive_id.equals(SharedPrefUtil.getUserID())) {
				toast("不能给自己打赏");
			}else {
				Exceptionalper();
			}
			break;
		case R.id.tv_go_top:
			ActivityUtil.startActivity(this, TopUpActivity.class);
			break;
		}
	}
}
