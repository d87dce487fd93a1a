/*
 * Shows the detail of one lead waiting for approval and lets the user pass it or send it back.
 * onCreate reads the ids from the launching Intent, binds the views, wires the clicks, then load
 * fetches the record by itemID and setData copies its fields into the text views. The pass and
 * dismiss buttons open a confirm dialog whose confirm button calls approval with status "1" or
 * "2", keyed by clueID. A successful approval sets RESULT_OK and closes the screen.
 */
package com.talvalor.officetwo.activity.work.receiver_approval;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
 * 待审核线索详情
 */
public class ClueInfoActivity02 extends BaseActivity implements View.OnClickListener {

	private LinearLayout ll_goback;
	private TextView tv_title, tv_name, tv_sex, tv_phone01, tv_phone02,
			tv_follow, tv_compName, tv_pos, tv_city, tv_addr, tv_qq,
			tv_wechat, tv_email, tv_source, tv_createPerson, tv_desc;
	private Button btn_pass, btn_dismiss;

	/**
	 * itemID keys the detail request and clueID keys the approval request. userID is read from the
	 * Intent, but both requests send the stored user id from SharedPrefUtil instead.
	 */
	String itemID = "", clueID = "", userID = "";
	Boolean IsFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clue_info02);
		// getStringExtra returns null when an extra is absent, which replaces the "" defaults
		// above.
		itemID = getIntent().getStringExtra("itemID");
		clueID = getIntent().getStringExtra("clueID");
		userID = getIntent().getStringExtra("userID");
		// Order matters: initEvent attaches listeners to fields that initView assigns, and load's
		// callback writes into those same views.
		initView();
		initEvent();
		load();
	}

	private void initView() {
		doTitle();
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_phone01 = (TextView) findViewById(R.id.tv_phone01);
		tv_phone02 = (TextView) findViewById(R.id.tv_phone02);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		tv_compName = (TextView) findViewById(R.id.tv_compName);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_wechat = (TextView) findViewById(R.id.tv_wechat);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_createPerson = (TextView) findViewById(R.id.tv_createPerson);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
		btn_pass = (Button) findViewById(R.id.btn_pass);
		btn_dismiss = (Button) findViewById(R.id.btn_dismiss);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("线索详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
		btn_pass.setOnClickListener(this);
		btn_dismiss.setOnClickListener(this);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Five-second timeout; when it runs out, the request ends in onFailure and shows the
		// network toast.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.crm-service.example/apis/crm/leads/leader-approve-detail";
		params.put("id", itemID);
		params.put("company_id", SharedPrefUtil.getCompID());
		// Both callbacks dismiss this modal progress dialog first, so it closes on success, on
		// failure and on an unparsable body.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// A parse error here or inside setData is caught below and only logged, so the
					// fields keep their layout text.
					JSONObject obj = new JSONObject(new String(responseBody));
					if ((JsonUtil.isSuccess(obj))) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(ClueInfoActivity02.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}

		});
	}

	private void setData(JSONObject obj) throws Exception {
		// "result" is read as a string and parsed again, so it works whether the server sends a
		// nested object or a JSON-encoded string.
		JSONObject o = new JSONObject(obj.getString("result"));
		// Each field is written only when its value is non-empty, so an empty value leaves the
		// layout text in place. org.json getString throws when a key is missing, which skips every
		// later field.
		if (!TextUtils.isEmpty(o.getString("contacts_name")))
			tv_name.setText(o.getString("contacts_name"));
		if (!TextUtils.isEmpty(o.getString("sex")))
			tv_sex.setText(o.getString("sex"));
		if (!TextUtils.isEmpty(o.getString("mobile")))
			tv_phone01.setText(o.getString("mobile"));
		if (!TextUtils.isEmpty(o.getString("mobile2")))
			tv_phone02.setText(o.getString("mobile2"));
		if (!TextUtils.isEmpty(o.getString("frequency")))
			tv_follow.setText(o.getString("frequency"));
		if (!TextUtils.isEmpty(o.getString("name")))
			tv_compName.setText(o.getString("name"));
		if (!TextUtils.isEmpty(o.getString("position")))
			tv_pos.setText(o.getString("position"));
		// City is also skipped when it is the literal text "null", which getString returns for a
		// JSON null value.
		if (!TextUtils.isEmpty(o.getString("city_name"))
				&& !"null".equals(o.getString("city_name")))
			tv_city.setText(o.getString("city_name"));
		if (!TextUtils.isEmpty(o.getString("address")))
			tv_addr.setText(o.getString("address"));
		if (!TextUtils.isEmpty(o.getString("qq")))
			tv_qq.setText(o.getString("qq"));
		if (!TextUtils.isEmpty(o.getString("weixin")))
			tv_wechat.setText(o.getString("weixin"));
		if (!TextUtils.isEmpty(o.getString("email")))
			tv_email.setText(o.getString("email"));
		if (!TextUtils.isEmpty(o.getString("orign_name")))
			tv_source.setText(o.getString("orign_name"));
		if (!TextUtils.isEmpty(o.getString("createUserName")))
			tv_createPerson.setText(o.getString("createUserName"));
		if (!TextUtils.isEmpty(o.getString("description")))
			tv_desc.setText(o.getString("description"));
	}

	/**
	 * type "1" means pass and "2" means send back. It picks the dialog title and is passed
	 * unchanged to approval as the status parameter.
	 */
	private void dialogApproval(final String type) {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		if ("1".equals(type)) {
			tv_title.setText("确认通过吗");
		} else if ("2".equals(type)) {
			tv_title.setText("确认打回吗");
		}
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		// The left button only closes the dialog and sends nothing.
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// approval shows its own progress dialog before this confirm dialog is cancelled,
				// so the user never sees the screen without a dialog between the two.
				approval(type);
				dialog.cancel();
			}
		});
	}

	private void approval(final String type) {
		// No timeout is set here, unlike load, so the library default applies.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-service.example/apis/crm/leads/approve-leads";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("leads_id", clueID);
		params.put("status", type);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// The server message is passed to toastWrongMsg before the success check, so
					// it runs for both outcomes.
					JsonUtil.toastWrongMsg(ClueInfoActivity02.this, obj);
					if ((JsonUtil.isSuccess(obj))) {
						// RESULT_OK tells a caller that started this screen for a result that the
						// lead's status changed.
						setResult(RESULT_OK);
						ActivityUtil.finish(ClueInfoActivity02.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}

		});
	}

	@Override
	public void onClick(View v) {
		// Back finishes without setting a result, so the caller sees the default canceled result.
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(ClueInfoActivity02.this);
			break;
		case R.id.btn_pass:
			dialogApproval("1");
			break;
		case R.id.btn_dismiss:
			dialogApproval("2");
			break;
		default:
			break;
		}
	}
}
