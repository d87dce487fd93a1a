/*
 * Lets the user fill in a salary adjustment request and submit it. On creation it binds the views
 * and then fetches the approver list. The joined approver names fill tv_approval, or the warning
 * is shown when the list is empty. Two text watchers recompute the percentage change in
 * tv_adjustment whenever either salary field changes, and that displayed text is later sent as the
 * range. The done button checks the approver, old salary, new salary and reason, in that order,
 * before loadData posts the request and closes the screen on success; the back area asks for
 * confirmation first.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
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
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 新建薪资调整申请
 */
public class CreateSalaryAdjustActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ly_goback;
	private TextView title;
	private TextView tv_right,warning,tv_approval;
	private EditText et_reason,et_old_salary,et_new_salary;
	TextView tv_adjustment;
	/**
	 * Built by load as the approver names joined with commas; empty until a non-empty approver
	 * list arrives.
	 */
	String appraval_per="";
	/**
	 * Replaced as a whole by the parsed approver array in load's success callback.
	 */
	List<ApprovalPerBean> mList = new ArrayList<ApprovalPerBean>();



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salaryadjust);
		initView();
		// Runs after initView because the response callbacks write into tv_approval and warning,
		// which must already be bound.
		load();
	}

	private void initView(){
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		title = (TextView)findViewById(R.id.titlebar_title);
		title.setText("新建薪资调整申请");
		tv_right = (TextView)findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("完成");
		warning = (TextView)findViewById(R.id.warning);
		tv_approval = (TextView)findViewById(R.id.tv_approval);
		et_reason = (EditText) findViewById(R.id.et_reason);
		et_old_salary = (EditText) findViewById(R.id.et_old_salary);
		et_new_salary= (EditText) findViewById(R.id.et_new_salary);
		// Requests numeric input for both salary fields, which the parseDouble calls in the
		// watchers rely on.
		et_new_salary.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_old_salary.setInputType(InputType.TYPE_CLASS_NUMBER);
		tv_adjustment = (TextView) findViewById(R.id.tv_adjustment);
		ly_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		// Each salary field gets its own watcher, but both read both fields, so editing either one
		// refreshes the percentage.
		et_new_salary.addTextChangedListener(mTextwatcher);
		et_old_salary.addTextChangedListener(mTextwatcher01);
	}
	/**
	 * Watches the new salary field.
	 */
	TextWatcher mTextwatcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// Computes only when the old salary, the divisor, has content.
			if (!"".equals(et_old_salary.getText().toString().trim())) {
				String input = s.toString();
				// Clears the shown percentage once the new salary is emptied.
				if ("".equals(et_new_salary.getText().toString().trim())) {
					tv_adjustment.setText("");

				}
				// A lone "0" is wiped. The setText call re-enters this watcher with empty text,
				// and that pass clears the percentage through the check above.
				if ("0".equals(input)) {

					et_new_salary.setText("");
				}else if (!"".equals(et_new_salary.getText().toString().trim())){

					String old_salary = et_old_salary.getText().toString().trim();
					String new_salary = et_new_salary.getText().toString().trim();
					double old_s = Double.parseDouble(old_salary);
					double new_s = Double.parseDouble(new_salary);
					if (new_s - old_s > 0) {
						// Rounds the relative change to whole percent, since x*1000/10 equals
						// x*100. Example: old 4000, new 5000 gives 1000/4000 = 0.25, then 25,
						// shown as "25.0%" because the rounded long is stored in a double. Old
						// 5000, new 4000 gives "-20.0%".
						double adjustment = Math.round(((new_s - old_s) / old_s) * 1000 / 10);
						String str = String.valueOf(adjustment);
						tv_adjustment.setText(str + "%");
					} else {
						double adjustment = Math.round(((new_s - old_s) / old_s) * 1000 / 10);
						String str = String.valueOf(adjustment);
						tv_adjustment.setText(str + "%");
					}

				}

			}


		}

	};
	/**
	 * Watches the old salary field and repeats the same calculation as the other watcher.
	 */
	TextWatcher mTextwatcher01 = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {

			// temp is set in onTextChanged, which runs before afterTextChanged, so it holds the
			// same text as s here.
			if(temp.length()!=0){
				String input = s.toString();
				if ("0".equals(input)) {
					// Swaps a lone zero for a space, which trims to empty, so the block below
					// skips dividing by a zero old salary. The re-entered call sees " " rather
					// than "0" and does nothing more.
					et_old_salary.setText(" ");
				}
			}


			if (!"".equals(et_old_salary.getText().toString().trim())) {
				String input = s.toString();
				if ("".equals(et_new_salary.getText().toString().trim())) {
					tv_adjustment.setText("");

				}
				if (!"".equals(et_new_salary.getText().toString().trim())){

					String old_salary = et_old_salary.getText().toString().trim();
					String new_salary = et_new_salary.getText().toString().trim();
					double old_s = Double.parseDouble(old_salary);
					double new_s = Double.parseDouble(new_salary);
					if (new_s - old_s > 0) {
						double adjustment = Math.round(((new_s - old_s) / old_s) * 1000 / 10);
						String str = String.valueOf(adjustment);
						tv_adjustment.setText(str + "%");
					} else {
						double adjustment = Math.round(((new_s - old_s) / old_s) * 1000 / 10);
						String str = String.valueOf(adjustment);
						tv_adjustment.setText(str + "%");
					}

				}

			}


		}

	};

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_ll:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// tv_approval stays empty when load found no approvers or failed, so submission is
			// blocked until approvers exist.
			if("".equals( tv_approval.getText().toString().trim())){
				toast("请管理员设置审批权限");
				return;
			}
			if("".equals(et_old_salary.getText().toString().trim())){
				toast("请输入原薪资");
				return;
			}
			if("".equals(et_new_salary.getText().toString().trim())){
				toast("请输入要求薪资");
				return;
			}
			if("".equals(et_reason.getText().toString().trim())){
				toast("请输入申请内容");
				return;
			}

			// Reached only when all four checks pass.
			loadData();
			break;
		default:
			break;
		}
	}
//获取审批人
	private void load() {
		// Fetches the approvers for the stored user and company, then fills tv_approval or shows
		// the warning.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "2");

		// Shown before the request is sent and dismissed first in both callbacks, so it closes
		// whatever the outcome.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// fastjson turns the result array into ApprovalPerBean objects.
						mList = JSON.parseArray(obj.getString("result"), ApprovalPerBean.class);
						if (mList.size() != 0) {
							appraval_per = mList.get(0).getName();

							// Starts at index 1 because the first name was placed without a comma.
							// Example: names A, B, C yield "A,B,C".
							for (int i = 1; i < mList.size(); i++) {
								appraval_per += "," + mList.get(i).getName();
							}
							tv_approval.setText(appraval_per);
							warning.setVisibility(View.GONE);
						} else {

							warning.setVisibility(View.VISIBLE);
						}

					} else {
						JsonUtil.toastWrongMsg(CreateSalaryAdjustActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// Reads the message field from the error body. A body that does not parse is
					// only logged, with no toast.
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
	 * Asks for confirmation before leaving. The left button only closes the dialog, and the right
	 * button finishes the activity.
	 */
	private void dialog(){
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				dialog.cancel();

			}
		});
	}


	private void loadData() {
		// Posts the form as trimmed field text.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/salary-adjust-apply/add-apply";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("salary", et_old_salary.getText().toString().trim());
		params.put("apply_salary", et_new_salary.getText().toString().trim());
		// Sends the displayed percentage string, e.g. "25.0%", as the range. It is empty if the
		// watchers never computed a value.
		params.put("range",tv_adjustment.getText().toString().trim() );
		params.put("description", et_reason.getText().toString().trim());

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Closes the screen only when the server reports success; otherwise the
						// server's message is shown and the form stays.
						CreateSalaryAdjustActivity.this.finish();
					} else {
						JsonUtil.toastWrongMsg(CreateSalaryAdjustActivity.this, obj);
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
					// Any failure body that does not parse falls back to a network prompt.
					toast("请检查网络");
				}

			}
		});




	}


}
