/*
 * Edits or deletes a saved shipping address passed in as JSON in the "jsonStr" intent extra.
 * onCreate fills the form and keeps the address id and city code in fields that both requests
 * reuse. Saving sends the edited fields. Deleting and leaving each ask for confirmation first. On
 * a success reply the activity returns RESULT_OK and closes.
 */
package com.talvalor.officetwo.activity.setting.shopping;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.MyAddressBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdataAddressActivity extends BaseActivity {

	private LinearLayout ll_goback;
	private TextView tv_title, tv_city, tv_submit, tv_del;
	private EditText et_name, et_phone, et_addr;
	/**
	 * addrID identifies the address in both requests. cityCode starts from the passed address and
	 * is replaced when the city picker returns, so submit checks it rather than the city label.
	 */
	String addrID = "", flag = "", cityCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);

		// initView must run first because initData writes into the views it looks up.
		initView();
		initData();
	}

	/**
	 * 获取数据
	 */
	private void initData() {
		String jsonStr = getIntent().getStringExtra("jsonStr");
		// The caller must supply a valid address JSON with a non-null full address, since the bean
		// and that field are used without checks.
		MyAddressBean bean = JSON.parseObject(jsonStr, MyAddressBean.class);

		this.addrID = bean.getId();
		et_name.setText(bean.getUsername());
		et_phone.setText(bean.getMobile());
		tv_city.setText(bean.getFulladdr().trim());
		this.cityCode = bean.getCity();
		et_addr.setText(bean.getAddress());
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		doTitle();
		tv_city = (TextView) findViewById(R.id.tv_city);

		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_addr = (EditText) findViewById(R.id.et_addr);
	}

	/**
	 * 标题栏
	 */
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("编辑地址");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_submit.setVisibility(View.VISIBLE);
		findViewById(R.id.titlebar_right_Txt)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						submit();
					}
				});

		tv_del = (TextView) findViewById(R.id.tv_del);
		tv_del.setVisibility(View.VISIBLE);
		tv_del.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog(2);
			}
		});
	}

	/**
	 * type 1 asks to leave the editor and finishes on confirm; any other value asks to delete and
	 * calls del. The left button only closes the dialog.
	 */
	private void dialog(final int type) {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		if (type == 1)
			tv_title.setText("确定退出编辑吗");
		else
			tv_title.setText("确定删除吗");

		// 创建dialog对象
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (type == 1)
					finish();
				else
					del();

				dialog.cancel();
			}
		});
	}

	private void submit() {
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String address = et_addr.getText().toString().trim();
		// Fields are checked in order name, phone, city, detail address; the first empty one shows
		// its prompt and nothing is sent.
		if (TextUtils.isEmpty(name)) {
			toast("请填写联系人");
			return;
		} else if (TextUtils.isEmpty(phone)) {
			toast("请填写联系方式");
			return;
		} else if (TextUtils.isEmpty(cityCode)) {
			toast("请选择所在城市");
			return;
		} else if (TextUtils.isEmpty(address)) {
			toast("请填写详细地址");
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);

		RequestParams params = new RequestParams();
		String url = "http://server.example/apis/shop/shop-goods/modify-address";

		params.put("id", addrID);
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("address", et_addr.getText().toString().trim());
		params.put("city", cityCode);
		params.put("username", name);
		params.put("mobile", phone);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));

					// The reply is handed to toastWrongMsg whether or not it reports success; only
					// a success reply sets RESULT_OK and closes the screen.
					JsonUtil.toastWrongMsg(UpdataAddressActivity.this, obj);

					if (JsonUtil.isSuccess(obj)) {
						setResult(RESULT_OK);
						ActivityUtil.finish(UpdataAddressActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								  Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	private void del() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);

		RequestParams params = new RequestParams();
		String url = "http://server.example/apis/shop/shop-goods/delete-address";

		// Deletion needs only the address id, under a different parameter name than the update
		// uses.
		params.put("address_id", addrID);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// Here the error message is shown only when the reply does not report success,
					// and success gets its own toast before the same RESULT_OK and close.
					if (JsonUtil.isSuccess(obj)) {
						toast("删除成功");
						setResult(RESULT_OK);
						ActivityUtil.finish(UpdataAddressActivity.this);
					} else {
						JsonUtil.toastWrongMsg(UpdataAddressActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
								  Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 200, the city picker started from onClick, is handled. Its result
		// carries the new city code under "key" and the label under "address", and a null intent
		// leaves both unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case 200:
					if (data != null) {
						cityCode = data.getExtras().getString("key");
						tv_city.setText(data.getExtras().getString("address"));
					}
					break;
				default:
					break;
			}
		}
	}

	/**
	 * The city row opens the province picker with request code 200, which onActivityResult
	 * matches.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
			case R.id.ll_city:
				intent.setClass(this, MyAddrSelectProvinceActivity.class);
				startActivityForResult(intent, 200);
				break;
			case R.id.titlebar_left_ll:
				dialog(1);
				break;
		}
	}

	/**
	 * The back key goes through the same exit confirmation as the title-bar back area instead of
	 * finishing at once.
	 */
	@Override
	public void onBackPressed() {
		dialog(1);
	}
}
