/*
 * Builds and sends a departure request whose only input is a free-text explanation. On creation it
 * fetches the approvers for type 2 and shows them joined by commas, or shows a warning when the
 * list is empty. The title-bar right text checks that approvers are present and that the
 * explanation is not blank, then posts it, and success closes the screen. The back area opens a
 * confirmation dialog before leaving.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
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
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CreateDepartureApplyActivity extends BaseActivity implements OnClickListener {
	private TextView title, tv_right, tv_approval, warning;
	private EditText et_reason;
	private LinearLayout ly_goback;

	/**
	 * appraval_per holds the comma-joined approver names shown in tv_approval. mList holds the
	 * approvers from the last successful fetch.
	 */
	String appraval_per = "";
	List<ApprovalPerBean> mList = new ArrayList<>();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_departure_apply);
		initView();
		// load runs after initView because its callback fills tv_approval and warning.
		load();
	}

	private void initView() {
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("新建离职申请");
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("完成");
		warning = (TextView) findViewById(R.id.warning);
		tv_approval = (TextView) findViewById(R.id.tv_approval);
		et_reason = (EditText) findViewById(R.id.et_reason);
		// The hint is set in code, so it replaces any hint the layout gives this field.
		et_reason.setHint("请填写离职说明");
		ly_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.titlebar_left_ll:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// The approver text is empty unless load found at least one approver, so this blocks
			// submitting when none are set. The first failing check shows a toast and stops.
			if ("".equals(tv_approval.getText().toString().trim())) {
				toast("请管理员设置审批权限");
				break;
			}
			if ("".equals(et_reason.getText().toString().trim())) {
				toast("请输入申请内容");
				break;
			}
			loadData();
			break;

		default:
			break;
		}
	}

	/**
	 * 获取审批人
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// Type "2" is the same approver type the position adjustment form requests.
		params.put("type", "2");
		// Both callbacks dismiss this dialog first, whatever happens to parsing afterwards.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						mList = JSON.parseArray(obj.getString("result"), ApprovalPerBean.class);
						// For approvers A and B the text becomes "A,B". With none, the warning is
						// shown and tv_approval stays empty.
						if (mList.size() != 0) {
							appraval_per = mList.get(0).getName();
							for (int i = 1; i < mList.size(); i++) {
								appraval_per += "," + mList.get(i).getName();
							}
							tv_approval.setText(appraval_per);
							warning.setVisibility(View.GONE);
						} else {
							warning.setVisibility(View.VISIBLE);
						}
					} else {
						JsonUtil.toastWrongMsg(CreateDepartureApplyActivity.this, obj);
					}
				} catch (Exception e) {
					// Malformed replies are only logged, and the screen stays as it was.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// The failure body is parsed for a "message" to toast. If parsing fails, the
					// user sees nothing beyond the dismissed dialog.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Confirmation dialog: left only closes it, and right finishes the activity before closing it.
	 */
	private void dialog() {

		View view = View.inflate(this, R.layout.dialog_del, null);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.cancel();
			}
		});
	}

	/**
	 * 提交
	 */
	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/leave-office-apply/add-apply";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// The trimmed explanation is the only form field, sent as application_form along with the
		// user and company ids.
		params.put("application_form", et_reason.getText().toString().trim());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Only a successful reply closes the screen. An error reply leaves the
						// text in place for another try.
						finish();
					} else {
						JsonUtil.toastWrongMsg(CreateDepartureApplyActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
					// When the failure body has no readable message, a network-check toast is
					// shown instead.
					toast("请检查网络");
				}
			}
		});
	}

}
