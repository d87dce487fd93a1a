/*
 * Shows one coin-reward record, identified by the "id" extra. onCreate starts the detail request
 * before binding views, but the response callback runs on the main thread after onCreate returns,
 * so the widgets are already bound when it fills them in. The response supplies the amount, names,
 * remark, sender avatar and date. It also sets mobile to the sender's number and sets phone to the
 * receiver's or the sender's number depending on type. The chat listeners read these fields at tap
 * time, so before the response arrives they are still empty strings. A flag of "1" hides the
 * thank-you action and the tv_check link.
 */
package com.talvalor.officetwo.activity.setting.colleagues;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.shopping.CoinInfoActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.hx.chatuidemo.activity.ChatActivity;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class ExceptionalDetailActicity extends BaseActivity implements View.OnClickListener{
	private TextView title, tv_rifht_txt, tv_coin_num, tv_date, tv_content,tv_name_01,tv_name_02, tv_check;
	private LinearLayout ly_01;
	private ImageView img_header;
	private ImageCircleView img_header_02;
	/**
	 * mobile is always the sender's number and is used by the title-bar action. phone is the chat
	 * target for the name or avatar tap, chosen by type.
	 */
	String id = "", mobile="", flag = "", type ="", phone="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exceptional_detail);
		id = getIntent().getStringExtra("id");
		flag = getIntent().getStringExtra("flag");
		type = getIntent().getStringExtra("type");
		loadData();
		initView();
	}

	private void initView() { 
		ly_01 = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_01.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("打赏详情");
		tv_rifht_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_rifht_txt.setVisibility(View.VISIBLE);
		tv_rifht_txt.setText("答谢");
		tv_coin_num = (TextView) findViewById(R.id.tv_coin_num);
		tv_name_01 = (TextView) findViewById(R.id.tv_name_01);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_name_02 = (TextView) findViewById(R.id.tv_name_02);
		tv_check = (TextView) findViewById(R.id.tv_check);
		tv_date = (TextView) findViewById(R.id.tv_date);
		img_header = (ImageView) findViewById(R.id.img_header);
		// img_header always shows the fixed gold image. The sender's avatar is loaded into
		// img_header_02.
		img_header.setImageResource(R.drawable.gold);
		img_header_02 = (ImageCircleView) findViewById(R.id.img_header_02);
		if ("1".equals(flag)) {
			tv_check.setVisibility(View.GONE);
			tv_rifht_txt.setVisibility(View.GONE);
		}
		tv_rifht_txt.setOnClickListener(this);
		ly_01.setOnClickListener(this);
		tv_check.setOnClickListener(this);
		doClickEvent();
	}
	
	/**
	 * 给头像和名字添加点击事件
	 */
	private void doClickEvent() {
		// Type "1" makes the receiver's name tappable, and type "2" makes the sender's avatar
		// tappable. Both open ChatActivity with phone as "userId". Any other type attaches neither
		// listener.
		if ("1".equals(type)) {
			tv_name_01.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("userId", phone);
					intent.setClass(ExceptionalDetailActicity.this, ChatActivity.class);
					startActivity(intent);
				}
			});
		} else if ("2".equals(type)) {
			img_header_02.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("userId", phone);
					intent.setClass(ExceptionalDetailActicity.this, ChatActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	private void loadData() {
		AsyncHttpClient client=new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		String url="http://api.host.example/apis/shop/gift/score-detail";
		params.put("Scorelog_id", id);
		// The dialog is dismissed in both the success and the failure callback.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(responseBody));
					// The "result" object is read before the success check. A response without it
					// ends in the catch, and no field is filled.
					JSONObject result = obj.getJSONObject("result");
					if (JsonUtil.isSuccess(obj)) {
						if (!TextUtils.isEmpty(result.getString("score"))) {
							tv_coin_num.setText(result.getString("score"));
						}
						if (!TextUtils.isEmpty(result.getString("receive_name"))) {
							tv_name_01.setText(result.getString("receive_name"));
						}
						// Unlike the name and amount fields, the remark and the date are set
						// without an empty check.
						tv_content.setText(result.getString("remark"));
						if (!TextUtils.isEmpty(result.getString("send_head_pic"))) {
							Picasso.with(ExceptionalDetailActicity.this)
							.load("http://api.host.example/"+ result.getString("send_head_pic") )
							.into(img_header_02);
						}
						if (!TextUtils.isEmpty(result.getString("send_name"))) {
							tv_name_02.setText(result.getString("send_name"));
						}
						tv_date.setText(result.getString("created_at"));
						mobile = result.getString("send_mobile");
						// Type "1" chats with the receiver and type "2" with the sender. For any
						// other type, phone stays empty.
						if ("1".equals(type)) {
							phone = result.getString("receive_mobile");
						} else if ("2".equals(type)) {
							phone = result.getString("send_mobile");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@SuppressLint("ShowToast")
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// On failure, the body is parsed for a "message" to toast. A body that is null
					// or not JSON ends in the catch, and no toast is shown.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					Toast.makeText(ExceptionalDetailActicity.this, msg, Toast.LENGTH_SHORT).show();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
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
			// Comparing against the logged-in phone keeps the thank-you chat from opening with the
			// user's own number.
			if (mobile.equals(SharedPrefUtil.getPhone()))
				toast("不能跟自己聊天");
			else {
				Intent intent2 = new Intent(this, ChatActivity.class);
				intent2.putExtra("userId", mobile);
				startActivity(intent2);
			}
			break;
		case R.id.tv_check:
			// Opens CoinInfoActivity and closes this detail screen.
			intent.setClass(this, CoinInfoActivity.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	
}
