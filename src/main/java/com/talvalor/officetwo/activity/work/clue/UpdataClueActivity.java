/*
 * Loads one existing lead from the CRM server by its ID, fills the shared add-clue form with it,
 * and sends the edited values back. onCreate reads the ID from the launching Intent, builds the
 * views, then calls load(), whose response handler passes the parsed JSON to setData. The sex,
 * city code and source codes live in fields, not views: setData seeds them from the server, the
 * selection dialog and the two picker activities overwrite them, and submit() sends them. A
 * successful save returns RESULT_OK to the caller, and leaving always goes through a confirm
 * dialog.
 */
package com.talvalor.officetwo.activity.work.clue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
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
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.StringUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdataClueActivity extends BaseActivity {
	private EditText et_name, et_phone, et_phone02, et_compName, et_pos, et_qq, et_wechat, et_email, et_desc, et_addr, et_frequency;
	private TextView tv_sex, tv_source, tv_city, tv_title, tv_submit;
	private LinearLayout ll_goback;
	ViewGroup.LayoutParams para;
	int screenWidth;
	/**
	 * Lead ID from the "clueID" extra; sent as leads_id when loading and as id when saving.
	 */
	String clueID = "";
	// 默认为女
	String sex = "1";
	/**
	 * Set by the yes/no choices: "0" for 是 and "1" for 否.
	 */
	String joinCuepool = "";
	/**
	 * Server code of the chosen city, while tv_city holds only its label; filled by setData from
	 * city_code or by request 201, and sent as city_code.
	 */
	String cityCode = "";
	/**
	 * ID of the lead's origin; filled from orign_id in setData or from the "key" extra of request
	 * 200, sent as orign, and submit() refuses to save while it is empty.
	 */
	String source = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the add-clue layout, so initView makes the frequency row visible for this edit
		// screen.
		setContentView(R.layout.activity_add_clue);
		clueID = getIntent().getStringExtra("clueID");
		// Used by dialogSelect to stretch the first option to this width in pixels.
		screenWidth = MathUtil.getPhonePX(UpdataClueActivity.this);
		// The views must exist before load(), because its asynchronous response writes into them
		// through setData.
		initView();

		load();
	}

	private void initView() {
		doTitle();
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_source = (TextView) findViewById(R.id.tv_source);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_phone02 = (EditText) findViewById(R.id.et_phone02);
		et_compName = (EditText) findViewById(R.id.et_compName);
		et_pos = (EditText) findViewById(R.id.et_pos);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_wechat = (EditText) findViewById(R.id.et_wechat);
		et_email = (EditText) findViewById(R.id.et_email);
		et_desc = (EditText) findViewById(R.id.et_desc);
		et_addr = (EditText) findViewById(R.id.et_addr);
		et_frequency = (EditText) findViewById(R.id.et_frequency);
		findViewById(R.id.ll_frequency).setVisibility(View.VISIBLE);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("编辑线索");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_submit.setVisibility(View.VISIBLE);
		// The title bar's right text acts as the save button.
		findViewById(R.id.titlebar_right_Txt).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				submit();
			}
		});
	}
	private void load() {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		// Timeout of 5000 ms, as in submit().
		httpClient.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.crm-host.example/apis/crm/leads/get-leads-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("leads_id", clueID);
		// The progress dialog is dismissed first in both callbacks, so it closes whether the
		// response parses or not.
		final ProgressDialog dlg = ProgressDialog.show(UpdataClueActivity.this, "", "请稍等");
		httpClient.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					// Any exception while parsing or in setData is caught and only printed, so
					// fields set before the failing key keep their new values.
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(UpdataClueActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	private void setData(JSONObject obj) throws Exception {
		// getString returns the nested result as JSON text, which is parsed again into its own
		// object.
		JSONObject o = new JSONObject(obj.getString("result"));
		// A field is written only when the server value is non-empty; a missing key makes
		// getString throw, which stops the remaining fields from being filled.
		if (!TextUtils.isEmpty(o.getString("contacts_name"))) {
			et_name.setText(o.getString("contacts_name"));
		}
		// The code is stored as sent; "1" shows 女 and "2" shows 男, the same mapping dialogSelect
		// writes, and any other code leaves the label unchanged.
		if (!TextUtils.isEmpty(o.getString("sex"))) {
			sex=o.getString("sex");
			if ("1".equals(o.getString("sex"))) {
				tv_sex.setText("女");
			} else if ("2".equals(o.getString("sex"))) {
				tv_sex.setText("男");
			}
		}
		if (!TextUtils.isEmpty(o.getString("mobile"))) {
			et_phone.setText(o.getString("mobile"));
		}
		if (!TextUtils.isEmpty(o.getString("mobile2"))) {
			et_phone02.setText(o.getString("mobile2"));
		}
		if (!TextUtils.isEmpty(o.getString("frequency"))) {
			et_frequency.setText(o.getString("frequency"));
		}
		if (!TextUtils.isEmpty(o.getString("name"))) {
			et_compName.setText(o.getString("name"));
		}
		if (!TextUtils.isEmpty(o.getString("position"))) {
			et_pos.setText(o.getString("position"));
		}
		if (!TextUtils.isEmpty(o.getString("city"))) {
			tv_city.setText(o.getString("city"));
		}
		if (!TextUtils.isEmpty(o.getString("city_code"))) {
			cityCode=o.getString("city_code");
		}
		if (!TextUtils.isEmpty(o.getString("address"))) {
			et_addr.setText(o.getString("address"));
		}
		if (!TextUtils.isEmpty(o.getString("qq"))) {
			et_qq.setText(o.getString("qq"));
		}
		if (!TextUtils.isEmpty(o.getString("weixin"))) {
			et_wechat.setText(o.getString("weixin"));
		}
		if (!TextUtils.isEmpty(o.getString("email"))) {
			et_email.setText(o.getString("email"));
		}
		// The label comes from orign but the ID kept for saving comes from orign_id; both are read
		// only when the label is non-empty.
		if (!TextUtils.isEmpty(o.getString("orign"))) {
			source=o.getString("orign_id");
			tv_source.setText(o.getString("orign"));
		}
		if (!TextUtils.isEmpty(o.getString("description"))) {
			et_desc.setText(o.getString("description"));
		}
	}

	/**
	 * Shows a two-option dialog; picking an option sets the sex code ("2" for the man option, "1"
	 * for the woman option) and copies the option's text into tv_sex.
	 */
	private void dialogSex() {
		// 男女
		View view = View.inflate(UpdataClueActivity.this, R.layout.dialog_select_sex, null);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		final TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_man.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				sex = "2";
				tv_sex.setText(tv_man.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_women.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				sex = "1";
				tv_sex.setText(tv_women.getText().toString().trim());
				dialog.cancel();
			}
		});
	}

	/**
	 * Reuses the sex dialog layout relabelled 是/否 and records the choice in joinCuepool without
	 * touching any view.
	 */
	private void dialogJoinCuePool() {
		// 是否
		View view = View.inflate(UpdataClueActivity.this, R.layout.dialog_select_sex, null);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		final TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_man.setText("是");
		tv_women.setText("否");

		tv_man.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				joinCuepool = "0";
				dialog.cancel();
			}
		});
		tv_women.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				joinCuepool = "1";
				dialog.cancel();
			}
		});
	}

	/**
	 * The left button only closes the dialog; the right one finishes the activity and then cancels
	 * the dialog so its window is also dismissed.
	 */
	private void dialog() {
		// 是否
		View view = View.inflate(UpdataClueActivity.this, R.layout.dialog_del, null);
		final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final Button tv_left = (Button) view.findViewById(R.id.tv_left);
		final Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
				dialog.cancel();
			}
		});
	}

	/**
	 * Checks run in this order: name, phone present, source chosen, phone format, then email
	 * format only if an email was typed; the first failure shows its toast and nothing is sent.
	 * For example, an empty name with a badly formed phone shows only 请填写姓名.
	 */
	private void submit() {
		String name = et_name.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String phone02 = et_phone02.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			toast("请填写姓名");
		} else if (TextUtils.isEmpty(phone)) {
			toast("请填写手机号");
		} else if (TextUtils.isEmpty(source)) {
			toast("请选择来源");
		}else if (!StringUtil.isPhone(phone)) {
			toast("请输入正确的手机号");
		} else if (!TextUtils.isEmpty(et_email.getText().toString().trim())
				&& !StringUtil.isEmail(et_email.getText().toString().trim())) {
			toast("请输入正确的邮箱");
		} else {
			AsyncHttpClient httpClient = new AsyncHttpClient();
			httpClient.setTimeout(5000);
			RequestParams params = new RequestParams();
			String url = "http://app.crm-host.example/apis/crm/leads/edit-leads";
			params.put("id", clueID);
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("contacts_name", name);
			// Reads the phone field again; this is the same trimmed value as phone.
			params.put("mobile", et_phone.getText().toString().trim());
			params.put("mobile2", et_phone02.getText().toString().trim());
			params.put("sex", sex);
			params.put("name", et_compName.getText().toString().trim());
			params.put("position", et_pos.getText().toString().trim());
			params.put("qq", et_qq.getText().toString().trim());
			params.put("email", et_email.getText().toString().trim());
			params.put("weixin", et_wechat.getText().toString().trim());
			params.put("city_code", cityCode);
			params.put("address", et_addr.getText().toString().trim());
			params.put("orign", source);
			params.put("description", et_desc.getText().toString().trim());
			params.put("frequency", et_frequency.getText().toString().trim());
			final ProgressDialog dlg = ProgressDialog.show(UpdataClueActivity.this, "", "请稍等");
			// All fields go to the server as GET query parameters.
			httpClient.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						// The server's message is passed to toastWrongMsg for every parsed
						// response, before the success check.
						JsonUtil.toastWrongMsg(UpdataClueActivity.this, obj);
						if (JsonUtil.isSuccess(obj)) {
							// RESULT_OK is set before finishing so the caller's onActivityResult
							// receives it.
							setResult(RESULT_OK);
							ActivityUtil.finish(UpdataClueActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					dlg.dismiss();
					toast("请检查网络");
				}
			});
		}
	}

	/**
	 * type 1 turns the two options into 男/女 and writes sex and tv_sex; any other type turns them
	 * into 是/否 and writes only joinCuepool.
	 */
	private void dialogSelect(final int type) {
		// type 1为性别，2为是否放入公海
		View view = View.inflate(UpdataClueActivity.this, R.layout.dialog_select_bottom, null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		final TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		final TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		final TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
		final View v = view.findViewById(R.id.select_Gender_V);

		if (1 == type) {
			tv_01.setText("男");
			tv_02.setText("女");
		} else {
			// 是否
			tv_01.setText("是");
			tv_02.setText("否");
		}
		// 设置对话框的大小
		para = tv_01.getLayoutParams();
		para.width = screenWidth;
		tv_01.setLayoutParams(para);

		// Only the first two of the layout's six options are used.
		tv_03.setVisibility(View.GONE);
		tv_04.setVisibility(View.GONE);
		tv_05.setVisibility(View.GONE);
		tv_06.setVisibility(View.GONE);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_01.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (1 == type) {
					sex = "2";
					tv_sex.setText(tv_01.getText().toString().trim());
				} else {
					joinCuepool = "0";
				}
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (1 == type) {
					sex = "1";
					tv_sex.setText(tv_02.getText().toString().trim());
				} else {
					joinCuepool = "1";
				}
				dialog.cancel();
			}
		});

		// Tapping select_Gender_V closes the dialog without changing any choice.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	// 回调执行处
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both pickers return a code under "key" and a label under "val": 200 sets the source and
		// 201 sets the city. A cancelled pick or null data keeps the earlier values.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				if (data != null) {
					source = data.getExtras().getString("key");
					tv_source.setText(data.getExtras().getString("val"));
				}
				break;
			case 201:
				if (data != null) {
					cityCode = data.getExtras().getString("key");
					tv_city.setText(data.getExtras().getString("val"));
				}
				break;
			}
		}
	}

	/**
	 * Dispatches taps on the form rows by view ID; the Intent is used only by the two picker
	 * cases, and their request codes must match those in onActivityResult.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_sex:
			dialogSelect(1);
			break;
		case R.id.ll_city:
			intent.setClass(UpdataClueActivity.this, SelectProvinceActivity.class);
			startActivityForResult(intent, 201);
			break;
		case R.id.ll_source:
			intent.setClass(UpdataClueActivity.this, SelectClueSourceActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_left_ll:
			dialog();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		dialog();
	}
}
