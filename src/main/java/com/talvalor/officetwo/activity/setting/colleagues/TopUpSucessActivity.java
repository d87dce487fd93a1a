/*
 * Shows the confirmation screen after a top-up, with the amount and coin count taken from the
 * "money" and "coin" intent extras, and closes when the title bar's right-hand 完成 text is tapped.
 */
package com.talvalor.officetwo.activity.setting.colleagues;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;

public class TopUpSucessActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ly_goback;
	private TextView title;
	private TextView tv_right; // 完成
	private TextView tv_money, tv_coin;
	String money = "";
	String coin = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topup_success);
		money = getIntent().getStringExtra("money");
		coin = getIntent().getStringExtra("coin");
		initView();
	}

	private void initView() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("充值成功");
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("完成");
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_coin = (TextView) findViewById(R.id.tv_coin_num);
		tv_right.setOnClickListener(this);

		// Missing or empty extras leave the layout's default text in place instead of writing
		// blank labels.
		if (!TextUtils.isEmpty(money)) {
			tv_money.setText(money);
		}
		if (!TextUtils.isEmpty(coin)) {
			tv_coin.setText(coin);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the right title text is registered with this listener, so this is the one case that
		// acts; finish returns to whichever screen started this one.
		case R.id.titlebar_right_Txt:
			finish();
			break;

		default:
			break;
		}
	}

}
