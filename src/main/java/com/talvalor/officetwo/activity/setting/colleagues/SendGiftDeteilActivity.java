/*
 * Shows one gift record fetched by giftlog_id and offers a chat with the other party, a reply gift
 * or a coin-info link. onCreate reads id, flag and type, starts the request under a progress
 * dialog, then sets up the views. The response fills the views and stores send_id, send_name,
 * send_head_url and mobile, which the click handlers read later. flag "1" hides the coin-info link
 * and the reply button, and type chooses which view opens the chat and which mobile number is
 * stored.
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

import org.apache.http.Header;
import org.json.JSONObject;

public class SendGiftDeteilActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ly_title_back;
	private TextView title, tv_gight_txt;
	private ImageView img_gift;
	private ImageCircleView img_header_02;

	private TextView tv_name_01, tv_content, tv_name_02, tv_date, tv_check, tv_coin_num;

	/**
	 * Gift-log id, sent as "giftlog_id".
	 */
	String id = "";

	String flag = "";

	String type = "";

	/**
	 * These stay null until a successful response; the reply button forwards them to
	 * SendGiftActivity.
	 */
	String send_id;
	String send_name;
	String send_head_url;

	/**
	 * Chat target; stays empty until the response arrives, then type "1" takes receive_mobile and
	 * type "2" takes send_mobile.
	 */
	String mobile = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendgift_detail);

		id = getIntent().getStringExtra("id");
		flag = getIntent().getStringExtra("flag");
		type = getIntent().getStringExtra("type");

		// The request starts before the views are found; its callbacks run only after onCreate
		// returns.
		loadData();
		initView();
	}

	private void initView() {
		doTitle();

		tv_coin_num = (TextView) findViewById(R.id.tv_coin_num);
		tv_check = (TextView) findViewById(R.id.tv_check);

		tv_name_01 = (TextView) findViewById(R.id.tv_name_01);
		tv_content = (TextView) findViewById(R.id.tv_content);
		tv_name_02 = (TextView) findViewById(R.id.tv_name_02);
		tv_date = (TextView) findViewById(R.id.tv_date);

		img_gift = (ImageView) findViewById(R.id.img_header);

		img_header_02 = (ImageCircleView) findViewById(R.id.img_header_02);

		// doTitle has already run in initView, so tv_gight_txt is assigned before it is hidden
		// here.
		if ("1".equals(flag)) {
			tv_check.setVisibility(View.GONE);

			tv_gight_txt.setVisibility(View.GONE);
		}

		tv_check.setOnClickListener(this);

		// 点击事件监听
		doClickEvent();

	}

	// 点击事件
	private void doClickEvent() {

		// Type "1" makes the name in tv_name_01 open the chat, and type "2" makes the sender
		// avatar open it; other types attach no listener. mobile is read at click time, so a tap
		// before the response arrives passes an empty id.
		if ("1".equals(type)) {
			tv_name_01.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 聊天
					Intent intent = new Intent();

					intent.putExtra("userId", mobile);
					intent.setClass(SendGiftDeteilActivity.this, ChatActivity.class);
					startActivity(intent);
				}
			});
		} else if ("2".equals(type)) {
			img_header_02.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// 聊天
					Intent intent = new Intent();

					intent.putExtra("userId", mobile);
					intent.setClass(SendGiftDeteilActivity.this, ChatActivity.class);
					startActivity(intent);
				}
			});
		}
	}

	private void doTitle() {
		ly_title_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_title_back.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("礼物详情");
		tv_gight_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_gight_txt.setVisibility(View.VISIBLE);
		tv_gight_txt.setText("回赠");

		ly_title_back.setOnClickListener(this);
		tv_gight_txt.setOnClickListener(this);
	}

	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/shop/gift/gift-detail";

		params.put("giftlog_id", id);

		// Dismissed in both the success and the failure callbacks.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();

				try {

					JSONObject obj = new JSONObject(new String(arg2));

					// Read before the success check, so a missing object throws and is caught,
					// leaving the views unfilled.
					JSONObject result = obj.getJSONObject("result");

					if (JsonUtil.isSuccess(obj)) {

						// Picture, score and names replace the layout's content only when
						// non-empty; remark and created_at are always set.
						if (!TextUtils.isEmpty(result.getString("gift_pic"))) {
							Picasso.with(SendGiftDeteilActivity.this).load("http://app.office.example/uploads/gift/"+result.getString("gift_pic")).into(img_gift);
						}
						
						if (!TextUtils.isEmpty(result.getString("score"))) {

							tv_coin_num.setText(result.getString("score"));
							
						}
						
						if (!TextUtils.isEmpty(result.getString("receive_name"))) {

							tv_name_01.setText(result.getString("receive_name"));
							
						}
						
						tv_content.setText(result.getString("remark"));
						

						if (!TextUtils.isEmpty(result.getString("send_head_pic"))) {
							Picasso.with(SendGiftDeteilActivity.this).load("http://app.office.example/" + result.getString("send_head_pic"))
									.into(img_header_02);
						}
				
						if (!TextUtils.isEmpty(result.getString("send_name"))) {
							tv_name_02.setText(result.getString("send_name"));
							
						}
						tv_date.setText(result.getString("created_at"));

						send_id = result.getString("send_id");
						send_name = result.getString("send_name");
						send_head_url = result.getString("send_head_pic");

						if ("1".equals(type)) {
							mobile = result.getString("receive_mobile");
						} else if ("2".equals(type)) {
							mobile = result.getString("send_mobile");
						}

					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@SuppressLint("ShowToast")
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();

				try {
					// Tries to show the server's "message" from the error body; any parse error is
					// only printed.
					JSONObject obj = new JSONObject(new String(arg2));
					String msg = obj.getString("message");
					Toast.makeText(SendGiftDeteilActivity.this, msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View arg0) {

		Intent intent = new Intent();

		switch (arg0.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;
		case R.id.titlebar_right_Txt:
			// Opens SendGiftActivity with flag "1", so it uses the "id" extra (send_id) as the
			// recipient; this screen closes.
			intent.putExtra("id", send_id);
			intent.putExtra("name", send_name);
			intent.putExtra("img_url", send_head_url);
			intent.putExtra("flag", "1");
			intent.setClass(this, SendGiftActivity.class);
			startActivity(intent);
			finish();
			break;

		case R.id.tv_check:
			// Opens the coin-info screen and closes this one.
			intent.setClass(this, CoinInfoActivity.class);
			startActivity(intent);
			finish();
			break;

		}
	}
}
