/*
 * Lets the user send coins to a colleague and checks the request before sending it. onCreate reads
 * the receiver's name, avatar path, gender type and id from the launching intent and fills the
 * header. Every onResume fetches the user's coin balance into result, so the balance is refreshed
 * after coming back from the top-up screen. On submit, the amount and message are copied into
 * score and comment and checked against result and the logged-in user id before the send request
 * goes out. A success response forwards the same values to ExceptionalSuccessActivity and closes
 * this screen.
 */
package com.talvalor.officetwo.activity.setting.colleagues;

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
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 打赏
 */
public class ExceptionalActivity extends BaseActivity  implements View.OnClickListener{
	private TextView title,tv_coin_num,tv_right_txt,tv_go_topup,tv_name;
	private Button btn_exceptional;
	private LinearLayout ly_gobanck;
	private ImageCircleView img_header;
	private EditText et_content,et_coin_num;
	/**
	 * score and comment are filled only when submit is tapped, and both the send request and the
	 * success intent read them later.
	 */
	private String type="", img_url, name="", receiver_id="", score = "",comment="";
	/**
	 * Holds the last balance string from the server. It stays empty until a balance request
	 * succeeds, and while it is empty submit is refused with the network message.
	 */
	String result = "";

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exceptional);
		img_url = getIntent().getStringExtra("img_url");
		type = getIntent().getStringExtra("type");
		receiver_id = getIntent().getStringExtra("receiver_id");
		name = getIntent().getStringExtra("name");
		initView();
	}
	

	private void initView() {
		doTitle();
		tv_coin_num = (TextView) findViewById(R.id.tv_amount);
		tv_go_topup = (TextView) findViewById(R.id.tv_gotopup);
		tv_name = (TextView) findViewById(R.id.tv_name);
		et_content = (EditText) findViewById(R.id.et_content);
		et_coin_num = (EditText) findViewById(R.id.et_coin_num);
		btn_exceptional = (Button) findViewById(R.id.btn_exceptional);
		img_header = (ImageCircleView) findViewById(R.id.img_header);
		tv_go_topup.setOnClickListener(this);
		btn_exceptional.setOnClickListener(this);
		// If name is empty, the layout's default text is kept.
		if (!"".equals(name)) {
			tv_name.setText(name);
		}
		// img_url is a path relative to the API host. When it is empty, a default avatar is chosen
		// by type: "1" picks man_default, "2" picks woman_default, and any other value keeps the
		// layout image.
		if (!"".equals(img_url)) {
			Picasso.with(this)
			.load("http://api.host.example/"+img_url)
			.into(img_header);
		} else {
			if ("1".equals(type)) {
				img_header.setImageResource(R.drawable.man_default);
			}else if ("2".equals(type)) {
				img_header.setImageResource(R.drawable.woman_default);
			}
		}
	}

	private void doTitle() {
		ly_gobanck = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_gobanck.setVisibility(View.VISIBLE);
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText("打赏记录");
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("打赏");
		ly_gobanck.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
	} 
	
	@Override
	protected void onResume() {
		super.onResume();
		// Loading here instead of in onCreate means the balance is fetched again each time the
		// screen returns to the front.
		loadCoinNum();
	}
	
	
	/**
	 * 获取金币数量
	 */
	private void loadCoinNum() {
		AsyncHttpClient client=new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		String url="http://api.host.example/apis/shop/shop-goods/get-score-by-userid";
		params.put("user_id", SharedPrefUtil.getUserID());
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj=new JSONObject(new String(responseBody));
					// getString throws if "result" is absent. The catch then leaves both the field
					// and the label unchanged.
					result = obj.getString("result");
					if (!"".equals(result)) {
						tv_coin_num.setText(result);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				toast("请检查网络");
			}
		});
	}
	
	/**
	 * 打赏
	 */
	private void Exceptionalper() {
		AsyncHttpClient client=new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		String url="http://api.host.example/apis/shop/gift/send-score";
		params.put("send_id", SharedPrefUtil.getUserID());
		params.put("receive_id", receiver_id);
		params.put("score", score);
		// The message goes under the key "commend", the same key ExceptionalSuccessActivity reads
		// from its intent.
		params.put("commend", comment);
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj=new JSONObject(new String(responseBody));
					// The success screen opens only for a response JsonUtil.isSuccess accepts. Any
					// other reply shows nothing, and the user stays on the form.
					if (JsonUtil.isSuccess(obj)) {
						Intent intent = new Intent();
						intent.putExtra("name", name);
						intent.putExtra("score", score);
						intent.putExtra("commend", comment);
						intent.setClass(ExceptionalActivity.this, ExceptionalSuccessActivity.class);
						startActivity(intent);
						// Finishing here takes the form off the back stack, so pressing back on
						// the success screen does not return to it.
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				toast("请检查网络");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.titlebar_left_ll:
			finish();
			break;
		// 打赏记录
		case R.id.titlebar_right_Txt:
			ActivityUtil.startActivity(this, ExceptionalReportActivity.class);
			break;
		case R.id.tv_gotopup:
			ActivityUtil.startActivity(this, TopUpActivity.class);
			break;
		//提交
		case R.id.btn_exceptional:
			score = et_coin_num.getText().toString().trim();
			comment = et_content.getText().toString().trim();
			// The checks run in order: an amount is entered, the balance is known, the amount is
			// not above the balance, and the receiver is not the user. Only when all pass is the
			// request sent.
			if (TextUtils.isEmpty(score)) {
				toast("请输入点币数量");
			} else if (TextUtils.isEmpty(result)) {
				toast("请检查网络");
			} else {
				int a = Integer.valueOf(score);
				int b = Integer.valueOf(""+result);
				// A tip equal to the balance is allowed. For example, with a balance of "50", an
				// amount of 50 passes, while 60 gives 60>50 and shows the insufficient-balance
				// toast.
				if (a>b) {
					toast("您的点币余额不足");
				} else {
					// Compares the receiver id from the intent with the logged-in user's id.
					if (receiver_id.equals(SharedPrefUtil.getUserID())) {
						toast("不能给自己打赏");
					} else {
						Exceptionalper();
					}
				}
			}
			break;
		}
	}

}
