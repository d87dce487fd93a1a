/*
 * Collects a request made of name, department, optional position, email, mobile, an optional
 * landline, QQ and WeChat fields and a note, then posts it to the server. The department and the
 * position come back from DepartmentListActivity and SelectPosActivity through onActivityResult
 * into deptID and posID. Choosing a new department clears the position so the two stay consistent.
 * On create it fetches the approver list into tv_reportObject, which submit requires to be
 * non-empty. A successful post returns RESULT_OK, and leaving by the back arrow or the back key
 * always goes through a confirmation dialog.
 */
package com.talvalor.officetwo.activity.work.admini_apply;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.talvalor.officetwo.activity.work.approval.personal.DepartmentListActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.StringUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddBusinessCardApplyActivity extends BaseActivity implements OnClickListener{
	
	private LinearLayout ll_goback;
	private TextView tv_title, tv_right;
	
	private LinearLayout ll_dept, ll_pos;
	private TextView tv_reportObject, tv_dept, tv_pos;
	private EditText et_name, et_email, et_phone, et_tel, et_qq, et_wchat, et_note;
	
	/**
	 * Server ids of the picked department and position; empty means nothing picked. submit
	 * requires deptID but sends posID even when it is empty.
	 */
	String deptID = "", posID = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_business_card_apply);
		initView();
		initEvent();
		// The fetch is asynchronous; until it fills tv_reportObject, submit stops at its first
		// check.
		loadReceiverPerson();
	}
	
	private void initView() {
		doTitle();
		tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);		
		ll_dept = (LinearLayout) findViewById(R.id.ll_dept);
		ll_pos = (LinearLayout) findViewById(R.id.ll_pos);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		et_name = (EditText) findViewById(R.id.et_name);
		et_email = (EditText) findViewById(R.id.et_email);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_qq = (EditText) findViewById(R.id.et_qq);
		et_wchat = (EditText) findViewById(R.id.et_wchat);
		et_note = (EditText) findViewById(R.id.et_note);
	}
	
	private void initEvent() {     
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		ll_dept.setOnClickListener(this);
		ll_pos.setOnClickListener(this);
	}
	
	private void doTitle() {     
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("新建名片申请");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
	}
	
	// 加载汇报对象
	private void loadReceiverPerson() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.workhub.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "3");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// The reply's result array is parsed into ApprovalPerBean; any parse failure
					// is only printed and leaves the approver field empty. An empty list shows
					// tv_remind instead.
					List<ApprovalPerBean> mList = JSON.parseArray(obj.getString("result"), ApprovalPerBean.class);
					if (mList.size() == 0) {
						findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
					} else {
						// Names are joined with commas, so two approvers A and B give "A,B".
						String person = mList.get(0).getName();
						if (mList.size() > 1) {
							for (int i = 1; i < mList.size(); i++) {
								person += "," + mList.get(i).getName();
							}
						}
						tv_reportObject.setText(person);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				toast("请检查网络");
			}
		});
	}
	
	/**
	 * Every field is read and trimmed first, then validated in order; the first failing check
	 * toasts and returns without sending anything.
	 */
	private void submit() throws Exception {
		String receiverPerson = tv_reportObject.getText().toString().trim();
		String name = et_name.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String tel = et_tel.getText().toString().trim();
		String qq = et_qq.getText().toString().trim();
		String we_chat = et_wchat.getText().toString().trim();
		String note = et_note.getText().toString().trim();
		if (TextUtils.isEmpty(receiverPerson)) {
			toast("请管理员设置财务审批权限");
		} else if (TextUtils.isEmpty(name)) {
			toast("请填写姓名");
		} else if (TextUtils.isEmpty(deptID)) {
			toast("请选择部门");
		} else if (TextUtils.isEmpty(email)) {
			toast("请填写邮箱");
		} else if (TextUtils.isEmpty(phone)) {
			toast("请填写手机");
		} else if (!email.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
            toast("邮箱格式错误");
		}else if (!StringUtil.isPhone(phone)) {
			toast("请输入正确的手机号");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://api.workhub.example/apis/card/add-card";
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("user_name", name);
			params.put("depart_id", deptID);
			// posID may still be empty here, because no check requires a position.
			params.put("position_id", posID);
			params.put("email", email);
			params.put("mobile", phone);
			// Landline, QQ, WeChat and the remark are optional and are sent as empty strings when
			// left blank.
			params.put("tel", tel);
			params.put("qq", qq);
			params.put("weixin", we_chat);
			params.put("remark", note);
			// The progress dialog is dismissed in both callbacks, so it closes whether the post
			// succeeds or fails.
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						JsonUtil.toastWrongMsg(AddBusinessCardApplyActivity.this, obj);
						// An error message, if any, is toasted first; the activity closes with
						// RESULT_OK only when isSuccess holds.
						if (JsonUtil.isSuccess(obj)) {
							setResult(Activity.RESULT_OK);
							finish();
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
	 * Type 1 asks before leaving, and its right button finishes the activity. Type 2 only closes
	 * the dialog. The left button always cancels.
	 */
	private void dialog(final int type) {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		if (1 == type) {
			tv_title.setText(R.string.determine_edit);
		} else if (2 == type) {
			tv_title.setText(R.string.determine_delete);
		}
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (1 == type) {
					finish();
					dialog.cancel();
				} else if (2 == type) {
					dialog.cancel();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 200:
				if (data != null) {
					deptID = data.getExtras().getString("key");
					tv_dept.setText(data.getExtras().getString("val"));
					// A new department invalidates the old position, so the position id and its
					// label are both cleared and must be picked again.
					posID = "";
					tv_pos.setText("");
				}
				break;
			// The position result from SelectPosActivity sets posID and its label, and leaves the
			// department unchanged.
			case 201:
				if (data != null) {
					posID = data.getExtras().getString("key");
					tv_pos.setText(data.getExtras().getString("val"));
				}
				break;
			}
			break;
		}
	}
	
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_dept:
			intent.setClass(this, DepartmentListActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.ll_pos:
			// SelectPosActivity receives the current deptID, which is empty if no department has
			// been chosen yet.
			intent.putExtra("deptID", deptID);
			intent.setClass(this, SelectPosActivity.class);
			startActivityForResult(intent, 201);
			break;
		case R.id.titlebar_right_Txt:
			try {
				// Any exception from submit is only printed; the user sees no message.
				submit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.titlebar_left_ll:
			dialog(1);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key opens the same confirmation as the title-bar back arrow, instead of closing
		// at once.
		dialog(1);
	}
}
