// 赠送成功: shown after a gift was sent; it shows the gift, its coins, the receiver and the words.
package com.talvalor.officetwo.activity.setting.colleagues;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;

/**
 * 送礼成功
 */
public class SendGiftSucessActivity extends BaseActivity implements View.OnClickListener {
	private TextView title, tv_gift_name, tv_coin_num, tv_txt_name, tv_input;
	private ImageView img_gift;
	private LinearLayout ly_gobanck;
	/**
	 * Filled from intent extras in onCreate. getStringExtra gives null for a missing extra, which
	 * the TextUtils.isEmpty checks below treat like an empty string.
	 */
	private String gift_pic = "", gift_name = "", name = "", score = "", commend = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sendgift_success);
		gift_pic = getIntent().getStringExtra("gift_pic");
		gift_name = getIntent().getStringExtra("gift_name");
		name = getIntent().getStringExtra("name");
		score = getIntent().getStringExtra("score");
		commend = getIntent().getStringExtra("commend");
		initView();
	}

	private void initView() {
		doTitle();
		img_gift = (ImageView) findViewById(R.id.img_gift);
		tv_gift_name = (TextView) findViewById(R.id.tv_gift_name);
		tv_txt_name = (TextView) findViewById(R.id.tv_txt_name);
		tv_coin_num = (TextView) findViewById(R.id.tv_coin_num);
		tv_input = (TextView) findViewById(R.id.tv_input);
		if (!TextUtils.isEmpty(gift_pic)) {
			// The picture is loaded only when a file name came in. It is joined to the fixed gift
			// upload folder.
			Picasso.with(this).load("http://app.office.example/uploads/gift/" + gift_pic).into(img_gift);
		}
		// Each empty value leaves the layout's own text in place rather than writing a blank.
		if (!TextUtils.isEmpty(gift_name)) {
			tv_gift_name.setText(gift_name);
		}
		if (!TextUtils.isEmpty(name)) {
			tv_txt_name.setText(name);
		}
		if (!TextUtils.isEmpty(score)) {
			tv_coin_num.setText(score);
		}
		// The message is written without the emptiness check, so a missing commend leaves that
		// field blank.
		tv_input.setText(commend);
	}

	private void doTitle() {
		ly_gobanck = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_gobanck.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("赠送成功");
		ly_gobanck.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.titlebar_left_ll:
			// The back area only closes this screen.
			finish();
			break;
		}
	}

}
