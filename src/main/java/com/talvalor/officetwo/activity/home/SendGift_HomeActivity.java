/*
 * Lets the user send one gift to a colleague, paid with shop points. onCreate registers a receiver
 * for the "data" broadcast, which supplies the chosen gift's fields, and loads the gift list into
 * a GridViewGallery. onResume refreshes the point balance on every return to the screen. Tapping
 * the avatar opens ColleagueActivity for a result, and result code 1000 fills in the recipient.
 * The send button checks that a gift and a recipient are set and that the recipient isn't the
 * user, then calls the send endpoint; on success it opens the success screen and finishes.
 */
package com.talvalor.officetwo.activity.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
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
import com.talvalor.officetwo.activity.setting.colleagues.SendGiftRecordActivity;
import com.talvalor.officetwo.activity.setting.colleagues.SendGiftSucessActivity;
import com.talvalor.officetwo.activity.setting.colleagues.TopUpActivity;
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

public class SendGift_HomeActivity extends BaseActivity implements
		View.OnClickListener {
	private GridViewGallery mGallery;
	private LinearLayout mLayout;
	private List<SendGiftsBean> mlist = new ArrayList<SendGiftsBean>();
	private LinearLayout ly_goback;
	private TextView title;
	private TextView title_right_txt;
	private TextView tv_go_topup;
	private TextView tv_amount;
	private EditText et_dec;
	private Button btn_sendgift;

	private ImageCircleView img_header;
	/**
	 * Holds the last balance string from loadCoinNum.
	 */
	String result = "";
	private TextView tv_name, tv_name_01;
	private ImageCircleView img_header_02;
	private String name = "";// 名字
	
	/**
	 * These selection fields start as empty strings, and the send checks compare against that.
	 * They stay unset until the broadcast or the colleague picker fills them.
	 */
	private String gift_id = "";// 礼品ID
	private String score = "";// 金钱
	private String gift_pic = "";
	private String gift_name = "";
	private String reve_id = "";// 收礼人的ID
	private String head_pic = "";
	private MyReceiver receiver_area;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sengift_forhome);
		IntentFilter addressintentFilter = new IntentFilter();
		addressintentFilter.addAction("data");
		receiver_area = new MyReceiver();
		// RECEIVER_NOT_EXPORTED exists from API 33 and keeps other apps' broadcasts from reaching
		// this receiver. Older versions use the two-argument overload.
		if (Build.VERSION.SDK_INT >= 33) {
			registerReceiver(receiver_area, addressintentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(receiver_area, addressintentFilter);
		}
		// loadData returns at once. Its callback looks up ll_gallery itself, so it doesn't depend
		// on initView having run first.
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
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name_01 = (TextView) findViewById(R.id.tv_name_01);

		tv_go_topup.setOnClickListener(this);
		btn_sendgift.setOnClickListener(this);
		img_header.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so returning from TopUpActivity shows the updated balance.
		loadCoinNum();
	}

	private void loadCoinNum() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.service.example/apis/shop/shop-goods/get-score-by-userid";
		params.put("user_id", SharedPrefUtil.getUserID());
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// The success flag isn't checked here. Any non-empty result string is shown as
					// the balance, and an empty one leaves the previous text.
					result = obj.getString("result");
					if (!"".equals(result)) {
						tv_amount.setText(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				toast("请检查网络");
			}

		});

	}

	/**
	 * 初始化标题栏
	 */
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
	public void onClick(View v) {
		// One Intent is built up front; only the branches that navigate give it a target.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;
		case R.id.titlebar_right_Txt:
			intent.setClass(this, SendGiftRecordActivity.class);
			startActivity(intent);
			break;
		case R.id.img_header:
			intent.setClass(this, ColleagueActivity.class);
			// ColleagueActivity's row tap returns result code 1000, but onActivityResult switches
			// only on the result code, not on this request code.
			startActivityForResult(intent, 1000);
			break;
		case R.id.tv_go_topup:
			ActivityUtil.startActivity(SendGift_HomeActivity.this,
					TopUpActivity.class);
			break;
		case R.id.btn_sendgift:

			// Checks run in the order gift, recipient, self. The first failure shows its message
			// and stops before any request.
			if ("".equals(gift_id)) {
				toast("请选择礼品");
				return;
			}
			if ("".equals(reve_id)) {
				toast("请选择赠送对象");
				return;
			}
			if(reve_id.equals(SharedPrefUtil.getUserID())){
				toast("不能给自己送礼");
				return;
			}
			sendGiftData();
			break;

		}

	}
   
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, so any result of 1000 counts as a colleague pick. A RESULT_OK
		// from ColleagueActivity's onClick changes nothing here.
		switch (resultCode) {
		case 1000:
			// Without data the previous recipient is kept, and the display below is redrawn from
			// it.
			if (data != null) {
				reve_id = data.getStringExtra("receive_id");
				name = data.getStringExtra("receive_name");
				head_pic = data.getStringExtra("head_pic");
			}
			// An empty name shows the placeholder view tv_name_01 instead of the name.
			if (!"".equals(name)) {
				tv_name_01.setVisibility(View.GONE);
				tv_name.setVisibility(View.VISIBLE);
				tv_name.setText(name);
			} else {
				tv_name_01.setVisibility(View.VISIBLE);
				tv_name.setVisibility(View.GONE);
			}

			if (!"".equals(head_pic)) {
				Picasso.with(SendGift_HomeActivity.this).load(head_pic)
						.into(img_header);
			}

			break;

		}
	}

	/**
	 * 进入页面显示图片
	 */
	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.service.example/apis/shop/gift/gift-list";
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// The array is read before the success check. A response without result
					// throws, the catch swallows it, and the gallery stays empty.
					JSONArray result = obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObj = result.getJSONObject(i);
							SendGiftsBean sendgift = new SendGiftsBean();
							sendgift.setId(itemObj.getString("id"));
							sendgift.setGift_name(itemObj
									.getString("gift_name"));
							sendgift.setGift_pic(itemObj.getString("gift_pic"));
							sendgift.setGift_score(itemObj
									.getString("gift_score"));
							sendgift.setObj_status(itemObj
									.getString("obj_status"));
							// Every gift enters the list with flag 0 before GridViewGallery
							// receives it.
							sendgift.setFlag("0");
							// mlist is only appended to. loadData runs once per onCreate, so
							// entries aren't duplicated.
							mlist.add(sendgift);
						}
						mGallery = new GridViewGallery(SendGift_HomeActivity.this,mlist);
						mLayout = (LinearLayout) findViewById(R.id.ll_gallery);
						LinearLayout.LayoutParams mParam = new LinearLayout.LayoutParams(
								android.view.ViewGroup.LayoutParams.FILL_PARENT,
								android.view.ViewGroup.LayoutParams.FILL_PARENT);
						// The gallery is added only after a successful response, filling
						// ll_gallery in both directions.
						mLayout.addView(mGallery, mParam);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				toast("请检查网络");
			}

		});

	}

	/**
	 * 赠送礼物
	 */
	private void sendGiftData() {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.service.example/apis/shop/gift/send-gift";
		params.put("send_id", SharedPrefUtil.getUserID());
		params.put("receive_id", reve_id);
		params.put("gift_id", gift_id);
		// Always sends a single unit. score is the per-gift value from the broadcast, and commend
		// is the trimmed message text.
		params.put("amount", "1");
		params.put("score", score);
		params.put("commend", et_dec.getText().toString().trim());
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// The success screen receives only display values held by this activity.
					// Finishing afterwards means Back from that screen doesn't return to this
					// form.
					if (JsonUtil.isSuccess(obj)) {
						Intent intent = new Intent();
						intent.setClass(SendGift_HomeActivity.this,
								SendGiftSucessActivity.class);
						intent.putExtra("gift_pic", gift_pic);
						intent.putExtra("score", score);
						intent.putExtra("name", name);
						intent.putExtra("commend", et_dec.getText().toString()
								.trim());
						intent.putExtra("gift_name", gift_name);
						SendGift_HomeActivity.this.startActivity(intent);
						SendGift_HomeActivity.this.finish();
					} else {
						// When the server refuses, its message is shown and the form stays open
						// for another try.
						toast((String) obj.get("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				toast("请检查网络");
			}

		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate so the receiver doesn't outlive the activity.
		unregisterReceiver(receiver_area);
	}

	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Only the four gift fields change and the recipient is left alone, so gift and
			// recipient can be chosen in either order.
			if (intent.getAction().equals("data")) {
				gift_id = intent.getStringExtra("gift_id");
				score = intent.getStringExtra("score");
				gift_pic = intent.getStringExtra("gift_pic");
				gift_name = intent.getStringExtra("gift_name");
			
			}

		}
	}

}
