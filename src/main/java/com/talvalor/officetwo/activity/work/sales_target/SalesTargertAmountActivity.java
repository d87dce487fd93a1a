/*
 * Asks for a target amount and hands it back to the activity that started this one, without any
 * network call. The done action requires non-blank text and returns it under "money" with result
 * code 1001. Back returns RESULT_OK with no data, so a caller can tell cancel from submit by the
 * code alone.
 */
package com.talvalor.officetwo.activity.work.sales_target;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;

public class SalesTargertAmountActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ly_goback;
	private TextView title;
	private TextView tv_right_txt;
	private EditText et_amount;
	private String user_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salestarget_amount);
		initView();
	}

	private void initView() {
		doTitle();
		et_amount = (EditText) findViewById(R.id.et_amount);
	}

	private void doTitle() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		ly_goback.setOnClickListener(this);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("销售目标金额");
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText("完成");
		tv_right_txt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			// RESULT_OK carries no extras here; only code 1001 means an amount was entered.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.titlebar_right_Txt:
			// Trimming first means input made only of spaces counts as empty and gets the prompt
			// instead of being returned.
			if (TextUtils.isEmpty(et_amount.getText().toString().trim())) {
				toast("请输入目标金额");
			} else {
				String money = et_amount.getText().toString().trim();

				Intent intent = new Intent();
				intent.putExtra("money", money);
				// Callers must test for 1001, not RESULT_OK, and then read the "money" extra,
				// which holds the trimmed string.
				setResult(1001, intent);
				finish();
			} 
			break;
		}
	}
}
