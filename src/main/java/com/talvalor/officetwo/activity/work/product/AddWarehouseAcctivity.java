/*
 * Form with one text field that posts a new warehouse name and the company id to the store API. On
 * a success response it sets RESULT_OK and closes. Otherwise it shows the server's message and
 * stays open.
 */
package com.talvalor.officetwo.activity.work.product;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 添加仓库
 * 
 */

public class AddWarehouseAcctivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title;
	private LinearLayout ly_left_back;;
	private EditText et_proType;
	private Button btn_complete;
	private String proTypeName;
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with the category screen; the title and hint set in initView make
		// it a warehouse form.
		setContentView(R.layout.activity_add_pos);
		initView();
		setOnlistner();
	};
	
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("添加仓库");
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		et_proType = (EditText) findViewById(R.id.et_pos_name);
		et_proType.setHint("请输入仓库名称");
		btn_complete = (Button) findViewById(R.id.btn_complete);
	}
	
	private void setOnlistner() {
		btn_complete.setOnClickListener(this);
		ly_left_back.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_complete:
			addProductType();
			break;
			
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;

		default:
			break;
		}
	}

	/**
	 * Despite its name, this posts the warehouse name as store_name; text that is empty after
	 * trimming is rejected before any request is made.
	 */
	private void addProductType() {
		if (TextUtils.isEmpty(et_proType.getText().toString().trim())) {
			toast("请输入仓库名称");
		} else {
			proTypeName = et_proType.getText().toString().trim();
			
			AsyncHttpClient client =new AsyncHttpClient();
			RequestParams params =new RequestParams();
			String url = "http://app.sample.example/apis/crm/product/add-product-store";
			params.put("store_name", proTypeName);
			// The company id is read from shared preferences on every request.
			params.put("company_id", SharedPrefUtil.getCompID());
			final ProgressDialog dlg = ProgressDialog.show(AddWarehouseAcctivity.this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {//字符串上传
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						// On success the caller receives RESULT_OK; otherwise the server message
						// is toasted and the form stays for correction.
						if(JsonUtil.isSuccess(obj)) {
							setResult(RESULT_OK);
							ActivityUtil.finish(AddWarehouseAcctivity.this);
						} else {
							JsonUtil.toastWrongMsg(AddWarehouseAcctivity.this, obj); //提示
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// A network failure only closes the progress dialog and shows no message.
					dlg.dismiss();
				}
			});
		}
	}
}
