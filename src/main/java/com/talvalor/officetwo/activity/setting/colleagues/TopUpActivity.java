// 金币充值: the user enters an amount and pays it through Alipay; once paid, the backend adds the
// coins and the success screen opens.
package com.talvalor.officetwo.activity.setting.colleagues;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.SysConstant;

import java.util.Map;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * A click on btn_topup calls pay, which runs Alipay on a worker thread. On a paid result, recharge
 * is called on the main thread, and after the server confirms, TopUpSucessActivity replaces this
 * screen.
 */
public class TopUpActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ly_goback;
	private TextView title, tv_right; // 充值记录
	private EditText et_money;
	private Button btn_topup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topup);
		initView();
	}

	private void initView() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("充值");
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("充值记录");
		et_money = (EditText) findViewById(R.id.et_money);
		btn_topup = (Button) findViewById(R.id.btn_topup);

		ly_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		btn_topup.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;
		case R.id.titlebar_right_Txt:
			ActivityUtil.startActivity(this, TopUpRecordActivity.class);
			break;
		case R.id.btn_topup:
			// Only emptiness is checked. The trimmed text is sent to Alipay and to the server as
			// typed, without being parsed as a number.
			String money = et_money.getText().toString().trim();
			if (TextUtils.isEmpty(money)) {
				toast("请输入充值金额");
			} else {
				pay(money);
			}
			break;
		}
	}

	/**
	 * Alipay blocks while it pays, so it runs on its own thread; its answer comes back to the main
	 * thread through mHandler.
	 */
	private void pay(final String money) {
		// The order number joins the user ID and the current milliseconds, e.g. user "42" at
		// 123456 ms gives "42_123456". The same number goes to Alipay and later to recharge, so
		// the two records can be matched.
		final String orderNo = SharedPrefUtil.getUserID() + "_" + System.currentTimeMillis();
		final String orderInfo = "out_trade_no=" + orderNo + "&subject=金币充值&total_amount="
				+ money + "&notify_url=" + SysConstant.PAY_URL;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Map<String, String> result = new PayTask(TopUpActivity.this).payV2(orderInfo, true);
				// Posted back to the main thread because both toast and the HTTP call that follows
				// change UI state.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// "9000" is Alipay's paid; anything else (cancelled, failed) adds no coins.
						if ("9000".equals(result.get("resultStatus"))) {
							recharge(money, orderNo);
						} else {
							toast("支付失败");
						}
					}
				});
			}
		}).start();
	}

	// 支付成功后通知服务器充值积分
	private void recharge(final String money, String orderNo) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/shop/shop-integral/recharge";
		params.put("user_id", SharedPrefUtil.getUserID());
		// The amount sent is the same string that was paid, together with the order number from
		// pay.
		params.put("money", money);
		params.put("order_no", orderNo);
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// The answer is the stored recharge record; its score is the coins added.
						Intent intent = new Intent(TopUpActivity.this, TopUpSucessActivity.class);
						intent.putExtra("money", money);
						intent.putExtra("coin", obj.getJSONObject("result").getString("score"));
						startActivity(intent);
						// This screen finishes after the success screen opens, so Back from there
						// does not return to the amount form.
						finish();
					} else {
						JsonUtil.toastWrongMsg(TopUpActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A failed request only shows a toast. The payment already made is not retried
				// here.
				toast("请检查网络");
			}
		});
	}
}
