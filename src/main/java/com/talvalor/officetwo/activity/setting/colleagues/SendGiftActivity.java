/*
 * Lets the user pick a gift and send it to a colleague, paying for it with coins. onCreate reads
 * the recipient from the intent, registers a receiver for the "data" broadcast, and requests the
 * gift list, which fills a GridViewGallery when the server answers. onResume refreshes the coin
 * balance each time the screen returns. The chosen gift reaches this class only through
 * MyReceiver, which sets gift_id, score, gift_pic and gift_name. The send button checks those
 * fields and the recipient before sendGiftData sends them and, on success, opens the success
 * screen with the same values.
 */
package com.talvalor.officetwo.activity.setting.colleagues;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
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
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.SendGiftsBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.GridViewGallery;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同事页面，同事界面，送礼物界面
 */
public class SendGiftActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ly_goback;
	private TextView title_right_txt, title;

	/**
	 * Container looked up only after the gift list arrives; the gallery is added into it then.
	 */
	private LinearLayout mLayout;

	/**
	 * Built from mlist inside the gift-list success callback, after every item has been parsed.
	 */
	private GridViewGallery mGallery;

	// 礼物展示model
	private List<SendGiftsBean> mlist = new ArrayList<SendGiftsBean>();

	private TextView tv_go_topup;
	private ImageCircleView img_header;

	// 可用金币
	private TextView tv_amount;

	// 返回的金币
	String result = "";

	private Button btn_sendgift;
	private EditText et_dec;

	/**
	 * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired.
	 */
	private MyReceiver receiver_area;

	/**
	 * Recipient id from the "receiver_id" extra, used only when flag is not "1".
	 */
	private String id = "";
	private String type = "";
	private String img_url = "";
	private String name = "";
	/**
	 * Stays empty until MyReceiver gets a "data" broadcast; the send button treats empty as no
	 * gift chosen.
	 */
	private String gift_id = "";
	/**
	 * Price of the selected gift, taken from the same broadcast, sent as "score" and passed on to
	 * the success screen.
	 */
	private String score = "";

	private String gift_pic = "";
	private String gift_name = "";
	/**
	 * "1" when opened from the gift-detail reply button; in that case reve_id rather than id names
	 * the recipient.
	 */
	private String flag = "";
	/**
	 * Recipient id from the "id" extra, used only when flag is "1".
	 */
	private String reve_id="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendgifts);

		id = getIntent().getStringExtra("receiver_id");
		type = getIntent().getStringExtra("type");
		name = getIntent().getStringExtra("name");
		img_url = getIntent().getStringExtra("img_url");
		flag = getIntent().getStringExtra("flag");
		reve_id=getIntent().getStringExtra("id");

		IntentFilter addressintentFilter = new IntentFilter();
		addressintentFilter.addAction("data");
		receiver_area = new MyReceiver();
		// From API 33 on, the receiver must be registered with an export flag;
		// RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver_area, addressintentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver_area, addressintentFilter);
		}

		// loadData runs before initView because it touches views only inside its network callback,
		// which runs after onCreate returns, and it looks up ll_gallery itself.
		loadData();
		initView();
	}

	private void initView() {
		doTitle();
		tv_amount = (TextView) findViewById(R.id.tv_amount);
		tv_go_topup = (TextView) findViewById(R.id.tv_go_topup);
		et_dec = (EditText) findViewById(R.id.et_dec);
		btn_sendgift = (Button) findViewById(R.id.btn_sendgift);

		img_header = (ImageCircleView) findViewById(R.id.img_header);

		// A server image wins when img_url is non-empty; otherwise type "1" or "2" picks a default
		// drawable, and any other type keeps whatever the layout shows.
		if (!TextUtils.isEmpty(img_url)) {
			Picasso.with(this).load("http://app.office.example/" + img_url).into(img_header);
		} else if ("1".equals(type)) {

			img_header.setImageResource(R.drawable.man_default);
		} else if ("2".equals(type)) {

			img_header.setImageResource(R.drawable.woman_default);
		}

		tv_go_topup.setOnClickListener(this);
		btn_sendgift.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so the balance is current again after coming back from the top-up
		// screen.
		loadCoinNum();
	}

	// 加载可用金币
	private void loadCoinNum() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/shop/shop-goods/get-score-by-userid";
		params.put("user_id", SharedPrefUtil.getUserID());

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));

					// The balance arrives as text; an empty value leaves the previously shown
					// amount in place.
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

	private void doTitle() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("赠送礼物");
		title_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		title_right_txt.setVisibility(View.VISIBLE);
		title_right_txt.setText("赠送记录");

		ly_goback.setOnClickListener(this);
		title_right_txt.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;

		case R.id.titlebar_right_Txt:
			intent.setClass(this, SendGiftRecordActivity.class);
			startActivity(intent);
			break;

		case R.id.tv_go_topup:
			ActivityUtil.startActivity(this, TopUpActivity.class);

			break;
		case R.id.btn_sendgift:
			// Checks run in order: a gift must be chosen, the recipient must not be the current
			// user, then the request is sent. For example, with flag "1" and reve_id equal to the
			// stored user id, the toast shows and nothing is sent.
			if ("".equals(gift_id)) {
				toast("请选择礼品");

			} else {
				if ("1".equals(flag)) {
					if (reve_id.equals(SharedPrefUtil.getUserID())) {
						toast("不能给自己送礼");
						return ;
					}else{
						sendGiftData();
					}
				}else{
					if (id.equals(SharedPrefUtil.getUserID())) {
						toast("不能给自己送礼");	
						return ;
					}else{
						sendGiftData();
					}
				}
			}

			break;

		}
	}

	private void loadData() {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/shop/gift/gift-list";

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));

					// The array is read before the success check, so a missing "result" throws, is
					// caught, and no gallery is added.
					JSONArray result = obj.getJSONArray("result");
					SendGiftsBean sendgift;
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObj = result.getJSONObject(i);

							sendgift = new SendGiftsBean();
							sendgift.setId(itemObj.getString("id"));
							sendgift.setGift_name(itemObj.getString("gift_name"));
							sendgift.setGift_pic(itemObj.getString("gift_pic"));
							sendgift.setGift_score(itemObj.getString("gift_score"));
							sendgift.setObj_status(itemObj.getString("obj_status"));

							sendgift.setFlag("0");

							// mlist is only appended to; loadData is called once, from onCreate.
							mlist.add(sendgift);

						}

						// The gallery is added even when the array is empty, in which case it has
						// no items.
						mGallery = new GridViewGallery(SendGiftActivity.this, mlist);
						mLayout = (LinearLayout) findViewById(R.id.ll_gallery);
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
						mLayout.addView(mGallery, params);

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

	private void sendGiftData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/shop/gift/send-gift";
		// Both branches send the current user as send_id; only the receive_id source changes with
		// flag.
		if ("1".equals(flag)) {
			params.put("send_id", SharedPrefUtil.getUserID());
			params.put("receive_id", reve_id);
		} else {
			params.put("send_id", SharedPrefUtil.getUserID());
			params.put("receive_id",id);
		}

		params.put("gift_id", gift_id);
		// Each request sends exactly one gift, priced at the score from the last broadcast.
		params.put("amount", "1");
		params.put("score", score);
		// The trimmed note is read again in the success callback and forwarded to the next screen.
		params.put("commend", et_dec.getText().toString().trim());

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {

					JSONObject obj = new JSONObject(new String(arg2));

					// On success the success screen opens and this one finishes, so Back does not
					// return here; otherwise the server's "message" is shown.
					if (JsonUtil.isSuccess(obj)) {
						Intent intent = new Intent();
						intent.setClass(SendGiftActivity.this, SendGiftSucessActivity.class);
						intent.putExtra("gift_pic", gift_pic);
						intent.putExtra("score", score);
						intent.putExtra("name", name);
						intent.putExtra("commend", et_dec.getText().toString().trim());
						intent.putExtra("gift_name", gift_name);
						startActivity(intent);
						finish();
					} else {
						toast((String)obj.get("message"));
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
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registration in onCreate.
		unregisterReceiver(receiver_area);
	}

	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast overwrites all four fields, so the last selection wins.
			if (intent.getAction().equals("data")) {
				gift_id = intent.getStringExtra("gift_id");
				score = intent.getStringExtra("score");
				gift_pic = intent.getStringExtra("gift_pic");
				gift_name = intent.getStringExtra("gift_name");

			}

		}

	}

}
