/*
 * Recruitment application form. On creation it loads the company's approvers the same way the
 * other application screens do. The department is chosen in DepartmentListActivity, and its reply
 * comes back through onActivityResult under request code 600, filling departname and depart_id.
 * The submit text checks the approver label and the form fields in a fixed order and reports only
 * the first one missing as a toast. loadData then posts the department id, position, headcount,
 * salary, description and duty, and a successful reply closes the screen. The back area asks for
 * confirmation first.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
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

public class CreateRecruitementApplyActivity extends BaseActivity implements OnClickListener{
	private LinearLayout ly_goback;
	private TextView title,tv_apply_depart,tv_right,tv_approval;;
	private EditText et_pernum;
	private EditText et_salary;
	private EditText et_reason;
	private TextView warning; 
	private EditText tv_apply_pos;
	private EditText et_reason_02;
	
	
	/**
	 * Comma-joined approver names built in load(); it stays empty unless a successful reply lists
	 * at least one approver.
	 */
	String appraval_per = "";
	List<ApprovalPerBean> mList = new ArrayList<>();
	/**
	 * Name and id of the department picked in the list screen. Both stay empty until a result
	 * arrives; the submit check tests the name, while loadData sends the id.
	 */
	String departname = "";
	String depart_id = "";
	
	String pos_name = "";
	String pos_id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecruitment_apply);
		initView();
		load();
	}
	
	private void initView() {
		ly_goback=(LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		title=(TextView) findViewById(R.id.titlebar_title);
		title.setText("新建招聘申请");
		tv_right=(TextView)findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("完成");
		tv_apply_depart = (TextView)findViewById(R.id.tv_apply_depart);
		tv_apply_pos = (EditText)findViewById(R.id.tv_apply_pos);
		et_pernum = (EditText)findViewById(R.id.et_pernum);
		et_salary = (EditText)findViewById(R.id.et_salary);
		// Restricts salary entry to a numeric input type.
		et_salary.setInputType(InputType.TYPE_CLASS_NUMBER);
		et_reason = (EditText)findViewById(R.id.et_reason);
		et_reason_02 = (EditText)findViewById(R.id.et_reason_02);
		warning = (TextView)findViewById(R.id.warning);
		tv_approval = (TextView)findViewById(R.id.tv_approval);

		
		ly_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		// The department is not typed: tapping its label opens the picker screen.
		tv_apply_depart.setOnClickListener(this);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://service.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "2");
		final ProgressDialog dlg = ProgressDialog.show(CreateRecruitementApplyActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();

				// A parse error or a missing result key is only logged and leaves the approver
				// label empty, so the submit check keeps blocking.
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						mList = JSON.parseArray(obj.getString("result"), ApprovalPerBean.class);			
						if(mList.size() !=0){
							// Names are joined with commas and no trailing separator, e.g. three
							// approvers A, B, C give "A,B,C".
							appraval_per = mList.get(0).getName();
							for(int i=1;i<mList.size();i++){
								appraval_per = appraval_per +"," + mList.get(i).getName();
							}
							tv_approval.setText(appraval_per);
							warning.setVisibility(View.GONE);
						}else{
							// An empty approver list shows the warning and leaves the label empty.
							warning.setVisibility(View.VISIBLE);
						}
					} else {
						JsonUtil.toastWrongMsg(CreateRecruitementApplyActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				try {
					// A null or non-JSON error body is only logged here; no toast is shown.
					JSONObject object = new JSONObject(new String(arg2));
					String msg = object.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}


	private void dialog() {
		//确认退出编辑弹窗
		View view = View.inflate(this, R.layout.dialog_del, null);
		final TextView tv_title = (TextView)view.findViewById(R.id.tv_title);

		Button tv_left = (Button)view.findViewById(R.id.tv_left);//取消
		Button tv_right = (Button)view.findViewById(R.id.tv_right);
		
		tv_title.setText("确定退出编辑吗");
		
		// The custom-styled dialog's cancel button only closes the dialog, while its confirm
		// button finishes the activity and then cancels the dialog.
		final Dialog dialog = new Dialog(CreateRecruitementApplyActivity.this, R.style.friend_dialog);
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

				CreateRecruitementApplyActivity.this.finish();
				dialog.cancel();
			}
		});
	}
	
	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://service.example/apis/job-fair-apply/add-apply";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// Sends the department id from the picker, not the name shown in the label.
		params.put("department", depart_id);
		params.put("position", tv_apply_pos.getText().toString().trim());
		// Headcount and salary are posted as the trimmed text that was typed, not parsed into
		// numbers.
		params.put("numbers", et_pernum.getText().toString().trim());
		params.put("salary", et_salary.getText().toString().trim());
		params.put("description", et_reason.getText().toString().trim());
		params.put("duty", et_reason_02.getText().toString().trim());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						CreateRecruitementApplyActivity.this.finish();
					} else {
						JsonUtil.toastWrongMsg(CreateRecruitementApplyActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				try {
					JSONObject object = new JSONObject(new String(arg2));
					String msg = object.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
					toast("请检查网络");
				}
			}
		});
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only OK results are handled, so backing out of the picker keeps the earlier department
		// choice.
		if(resultCode ==RESULT_OK){
			switch(requestCode){
			case 600:
				// 部门选择结果
				if(data != null){
					// The picker's reply carries the name under the val extra and the id under the
					// key extra.
					departname = data.getStringExtra("val");
					depart_id = data.getStringExtra("key");
					tv_apply_depart.setText(departname);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// A fresh intent is built on every click, but only the department branch uses it.
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.titlebar_left_ll:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// The checks run in order and only the first failure is reported. For example, with
			// approvers shown and a reason typed but no department picked, the toast asks for the
			// department even if position and headcount are also empty.
			if("".equals(tv_approval.getText().toString().trim())){
				toast("请管理员设置审批权限");
			}else if("".equals(et_reason.getText().toString().trim())){
				toast("请输入申请内容");
			}else if("".equals(departname)){
				toast("请选择部门");
			}else if("".equals(tv_apply_pos.getText().toString().trim())){
				toast("请输入岗位");
			}else if("".equals(et_pernum.getText().toString().trim())){
				toast("请填写人数");
			}else if("".equals(et_salary.getText().toString().trim())){
				toast("请填写工资标准");
			}else if("".equals(et_reason.getText().toString().trim())){
				toast("请填写岗位描述");
			}else{
				loadData();
			}
			
			
			break;
		case R.id.tv_apply_depart:
			intent.setClass(CreateRecruitementApplyActivity.this, DepartmentListActivity.class);
			// Request code 600 ties the picker's result to the matching case in onActivityResult.
			startActivityForResult(intent, 600);
			break;
		}
	}
}
