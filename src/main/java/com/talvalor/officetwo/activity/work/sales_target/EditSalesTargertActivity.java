/*
 * Edits the amount of one existing sales target, which is identified by the "id" extra from the
 * list screen's row click. The title bar has two actions: back closes the screen without saving,
 * and the right-hand text sends the trimmed amount to the server. A success reply closes the
 * screen, and the list reloads when it resumes. A failure reply shows the server's message and
 * leaves the screen open.
 */
package com.talvalor.officetwo.activity.work.sales_target;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditSalesTargertActivity extends BaseActivity implements View.OnClickListener {

	private LinearLayout ly_goback;
	private TextView title;
	private TextView tv_right_txt;
	private EditText et_amount;
	/**
	 * Filled in onCreate from the "id" extra and later sent as target_id; getStringExtra gives
	 * null if the caller set no extra.
	 */
	String id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salestarget_amount);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");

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
		title.setText("修改销售目标金额");
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText("完成");
		tv_right_txt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the two title-bar views register this listener, so these two cases cover every
		// click.
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;
		case R.id.titlebar_right_Txt:
			load();
			break;
		}
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The trimmed text is sent as typed; whether it is an acceptable amount is decided by the
		// server's reply, which JsonUtil.isSuccess judges.
		String money = et_amount.getText().toString().trim();
		String url = "http://api.sample-host.example/apis/crm/sale-target/modify-target";
		params.put("target_id", id);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("target_money", money);
		// The dialog is dismissed first thing in both callbacks, so it closes whether or not the
		// reply parses.
		final ProgressDialog dlg = ProgressDialog.show(EditSalesTargertActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// Finishing returns to SalesTargetMainActivity, whose onResume clears and
						// reloads the list, so the new amount appears there.
						finish();
					} else {
						JsonUtil.toastWrongMsg(EditSalesTargertActivity.this, obj);
					}

				} catch (Exception e) {
					// A reply that is not valid JSON is only printed; the dialog is already gone
					// and the screen stays open with no message.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(EditSalesTargertActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}
}
