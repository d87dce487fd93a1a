/*
 * Shows the current user's coin balance and opens related screens. initView first fills the count
 * from the value cached in SharedPrefUtil, then loadMyCoinNum fetches the server value for the
 * user ID and, on success, updates both the view and the cache. onCreate must call initView before
 * loadMyCoinNum so tv_coinNum is set when the reply arrives.
 */
package com.talvalor.officetwo.activity.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.colleagues.TopUpActivity;
import com.talvalor.officetwo.activity.setting.shopping.CoinInfoActivity;
import com.talvalor.officetwo.activity.setting.shopping.CoinShoppingMallActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Description : 我的点币
 */
public class MyCoinActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title, tv_right_txt;
	private LinearLayout ll_goback;
	private TextView tv_coinNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coin);
		initView();
		loadMyCoinNum();
	}

	/**
	 * 获取我的点币
	 */
	private void loadMyCoinNum() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Five-second timeout; the failure callback does nothing, so the cached count stays on
		// screen.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/shop/shop-goods/get-score-by-userid";
		params.put("user_id", SharedPrefUtil.getUserID());
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// The "result" field holds the balance as a string, shown as is and cached
						// so the next launch starts with it.
						tv_coinNum.setText(obj.getString("result"));
						SharedPrefUtil.setCoinNum(obj.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

	private void initView() {
		doTitle();
		tv_coinNum = (TextView) findViewById(R.id.tv_coinNum);
		tv_coinNum.setText(SharedPrefUtil.getCoinNum());
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("我的点币");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);

		// Registered with this activity's onClick, so a tap on the right title text opens
		// TopUpActivity.
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText("充值");
		tv_right_txt.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Routes by view ID to back navigation or to the coin detail, gift exchange, invite and
		// top-up screens; unknown IDs are ignored.
		switch (v.getId()) {
		// 后退
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		// 查看点币明细
		case R.id.ll_lookInfo:
			ActivityUtil.startActivity(this, CoinInfoActivity.class);
			break;
		// 兑换礼品
		case R.id.ll_exchangeGoods:
			ActivityUtil.startActivity(this, CoinShoppingMallActivity.class);
			break;
		// 邀请同事得点币
		case R.id.ll_invite:
			ActivityUtil.startActivity(this, InviteColleaguesActivity.class);
			break;
			// 充值
		case R.id.titlebar_right_Txt:
			ActivityUtil.startActivity(this, TopUpActivity.class);
			break;
		default:
			break;
		}
	}
}
