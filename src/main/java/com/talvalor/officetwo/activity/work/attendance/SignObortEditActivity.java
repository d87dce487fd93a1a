/*
 * Edits one existing attendance-exception record whose fields arrive as Intent extras. onCreate
 * reads the extras into fields, initView copies them into the form, and setListener wires the form
 * up. The date picker, the period dialog and the reason list (via onActivityResult) update both
 * the visible text and the fields type and error_cause. The complete button posts those fields to
 * the create endpoint with the record id, and the delete button removes the record by id; either
 * success closes the page. Leader names are fetched once on create and shown as a comma-joined
 * list.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.report.AddDayReportActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/** 补签编辑页面
 */
public class SignObortEditActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title,time_name;
	private TextView tv_left_txt, tv_right_txt;
	private Button btn_delete;
	private EditText et_reason;
	private TextView tv_sign_date, tv_sign_time,tv_sign_reason;
	/**
	 * Sent as error_type on submit. It is set from the errorType extra in onCreate and overwritten
	 * by the period dialog.
	 */
	private int type = 1;// 默认为工作日
	/**
	 * Replaced wholesale by the parsed leader response; only read inside that callback.
	 */
	List<AddDayReportActivity.Item> reportObjeceList = new ArrayList<AddDayReportActivity.Item>();
	protected Calendar mDate = Calendar.getInstance();
	/**
	 * Filled by onDateSet through DateUtil.DateToLong from the picked date string.
	 */
	String dateStr = "";// 开始日期的long值
	/**
	 * Fallback year, month and day for the date picker when the date field holds no parsable date.
	 */
	Calendar today = Calendar.getInstance();
	
	String reasonName = "";// 异常原因名称
	String itemId = "";// 补签记录ID
	String abortDate = "";// 补签日期
	String errorType = "";// 补签时段
	String str_error_cause = "";// 补签原因名称
	String reason = "";// 原因
	/**
	 * Reason id sent as error_cause. It starts from the extra and is replaced when a reason is
	 * picked from the list.
	 */
	String error_cause = "";//原因的id


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signabort_new);
		getLeaderName();// 获取上级领导名字
		
		itemId = getIntent().getStringExtra("itemId");// 补签记录ID
		errorType = getIntent().getStringExtra("errorType");// 补签时段
		// "下午" maps to 2 and "全天" maps to 3; any other value, including a missing extra, keeps the
		// default of 1.
		type = "下午".equals(errorType) ? 2 : "全天".equals(errorType) ? 3 : 1;
		abortDate = getIntent().getStringExtra("abortDate");// 补签日期
		reason = getIntent().getStringExtra("reason");// 原因
		error_cause = getIntent().getStringExtra("error_cause");// 原因的id
		str_error_cause = getIntent().getStringExtra("str_error_cause");// 补签原因名称
		// Must run after the extras are read, because initView writes them into the views.
		// setListener must follow initView because it uses the views initView assigns.
		initView();
		setListener();
	}

	// 初始化控件
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("编辑考勤异常");
		tv_left_txt = (TextView) findViewById(R.id.titlebar_left_Txt);
		tv_left_txt.setVisibility(View.VISIBLE);
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText(R.string.complete);
		time_name = (TextView) findViewById(R.id.tv_reportObject);
		btn_delete = (Button) findViewById(R.id.btn_del);
		btn_delete.setVisibility(View.VISIBLE);

		et_reason = (EditText) findViewById(R.id.et_01);

		tv_sign_date = (TextView) findViewById(R.id.tv_sdate);
		tv_sign_time = (TextView) findViewById(R.id.tv_sign_shiduan);
		tv_sign_reason = (TextView) findViewById(R.id.tv_sign_reason);
		
		tv_sign_time.setText(errorType);// 补签时段
		tv_sign_date.setText(abortDate);// 补签日期
		et_reason.setText(reason);// 原因
		tv_sign_reason.setText(str_error_cause);// 补签原因
	}

	// 设置监听
	private void setListener() {
		tv_left_txt.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
		btn_delete.setOnClickListener(this);// 删除
		tv_sign_time.setOnClickListener(this);// 补签时段
		tv_sign_date.setOnClickListener(this);// 补签日期
		tv_sign_reason.setOnClickListener(this);// 补签原因
	}

	/**
	 * Single dispatcher for the title bar buttons, the delete button and the three picker fields.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:// 删除
			dialogDetele();
			break;
		case R.id.tv_sdate:// 选择开始时间
			showStartDate();
			break;
		case R.id.tv_sign_shiduan:// 选择补签时段
			dialogChooseType();// 选择异常时段
			break;
		case R.id.tv_sign_reason:// 选择补签原因
			Intent intent = new Intent();
			intent.setClass(this, SignReasonListActivity.class);
			// Opens the reason list with request code 200. The reply is handled in
			// onActivityResult, which matches on the result code, not this request code.
			intent.putExtra("flag", "2");
			startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_left_Txt:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// Submits only when date, period and reason text are all non-empty; the free-text
			// reason in et_reason is not checked.
			if(checkParam()){
				completeData();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * 验证提交参数
	 * @return true：验证通过
	 */
	private boolean checkParam() {
		// The checks run in order and stop at the first empty field, so only one toast appears
		// even when several fields are blank.
		boolean result = false;
		if (TextUtils.isEmpty(tv_sign_date.getText().toString().trim())) {
			toast("请选择异常日期");
		}else if (TextUtils.isEmpty(tv_sign_time.getText().toString().trim())) {
			toast("请选择异常时段");
		}else if (TextUtils.isEmpty(tv_sign_reason.getText().toString().trim())) {
			toast("请选择异常原因");
		}else {
			result = true;
		}
		return result;
	}

	// 接收回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code other than 200, such as a cancelled pick, leaves the current reason
		// untouched. Code 200 requires data with extras "id" and "name".
		switch (resultCode) {
		case 200:
			// 关联显示名称，隐藏id
			error_cause = data.getExtras().getString("id");// id
			reasonName = data.getExtras().getString("name");//原因选中的名字
			tv_sign_reason.setText(reasonName);
			break;

		}
	}

	
	/**
	 * 提交数据
	 */
	private void completeData() {
		// The date is read from the displayed text, so both the pre-filled value and a picked
		// value go through the same path.
		String enddate = tv_sign_date.getText().toString().trim();
		String reason = et_reason.getText().toString().trim();
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.worksite.example/apis/attendance-error/error-create";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("error_date", enddate);// 补签日期
		params.put("error_type", type);// 补签时段
		params.put("error_cause", error_cause);// 补签原因
		params.put("reason", reason);// 原因
		// 重新编辑时需要上传的字段
		params.put("id", itemId);//  补签记录ID
		// Blocks the form until the request ends; both callbacks dismiss it first.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
				dlg.dismiss();
				try {
					// A body that is not JSON throws, is only logged, and the page stays open with
					// no message.
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						ActivityUtil.finish(SignObortEditActivity.this);// 编辑成功，关闭本页面
					} else {
						JsonUtil.toastWrongMsg(SignObortEditActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				try {
					// If the failure body is null or not JSON with a "message", the exception path
					// shows the generic network toast instead.
					JSONObject obj = new JSONObject(new String(arg2));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
					toast("请检查网络");
				}
			}

		});

	}

	// 选择异常时段
	private void dialogChooseType() {
		// Each of the three options writes its own label into the period field and sets type to 1,
		// 2 or 3; the dialog closes on any pick.
		View view = View.inflate(this, R.layout.do_select_sign_ytpe, null);
		final TextView tv_workday = (TextView) view.findViewById(R.id.tv_work_day); // 工作日
		final TextView tv_weekday = (TextView) view.findViewById(R.id.tv_weekend); // 周末
		final TextView tv_holiday = (TextView) view.findViewById(R.id.tv_holiday); // 节假日
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_workday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_sign_time.setText(tv_workday.getText().toString().trim());
				type = 1;
				dialog.cancel();
			}
		});
		tv_weekday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_sign_time.setText(tv_weekday.getText().toString().trim());
				type = 2;
				dialog.cancel();
			}
		});
		tv_holiday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_sign_time.setText(tv_holiday.getText().toString().trim());
				type = 3;
				dialog.cancel();
			}
		});
	}



	// 获取上级领导名字
	private void getLeaderName() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.worksite.example/apis/common/leader";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {
				try {
					// The callback touches time_name, which initView assigns during the same
					// onCreate.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						String json = obj.getString("result");
						reportObjeceList = JSON.parseArray(json, AddDayReportActivity.Item.class);
						// Joins all leader names with commas, so names A, B and C show as "A,B,C".
						// An empty result array makes get(0) throw; that is caught and logged, and
						// the field keeps its previous text.
						String reportObject = reportObjeceList.get(0).name;
						if (reportObjeceList.size() > 1) {
							for (int i = 1; i < reportObjeceList.size(); i++) {
								reportObject += "," + reportObjeceList.get(i).name;
							}
						}
						time_name.setText(reportObject);
					} else {
						JsonUtil.toastWrongMsg(SignObortEditActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// A failed leader lookup only toasts; the form stays usable.
				toast("请检查网络");
			}
		});
	}

	// 删除某个补签单项信息
	private void deleteData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.worksite.example/apis/attendance-error/attendance-error-delete"; // 删除考勤异常接口
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("id", itemId);// 补签记录ID
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		// Unlike the submit call, deletion is sent as a GET carrying the record id.
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						ActivityUtil.finish(SignObortEditActivity.this);// 删除成功关闭页面
					} else {
						JsonUtil.toastWrongMsg(SignObortEditActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				// On a failure whose body cannot be parsed, no message is shown; only the stack
				// trace is logged.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
	}

	/**
	 * 删除弹出框
	 */
	private void dialogDetele() {
		// Confirmation before deletion. The right button calls deleteData and closes the dialog;
		// the left button only closes it.
		View view = View.inflate(this, R.layout.dialog_del, null);
		final TextView tv_title = (TextView) view.findViewById(R.id.tv_title); // 提示信息
		final Button tv_left = (Button) view.findViewById(R.id.tv_left); // 左边按钮
		final Button tv_right = (Button) view.findViewById(R.id.tv_right); // 右边按钮
		tv_title.setText("确定删除吗");// 提示信息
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
				deleteData();// 调用删除接口
				dialog.cancel();
			}
		});
	}

	private void showStartDate() {

		// Expects the field to hold "yyyy-MM-dd", as written by onDateSet or passed in as
		// abortDate.
		String exsits_time = tv_sign_date.getText().toString().trim();

		int year = 0;
		int month = 0;
		int day = 0;

		// Text of four characters or fewer leaves year, month and day at 0, so the picker falls
		// back to today.
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			// The stored month is one-based while DatePickerDialog takes a zero-based month, so a
			// stored month of 7 is passed below as 6.
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}

		DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, monthOfYear);
				mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// Locale.US keeps the digits ASCII, so the split-and-parse in this method can read
				// the text back on the next open.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				String date = sdf.format(mDate.getTime());
				dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
				tv_sign_date.setText(date);

			}
		}, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);// 设置默认显示的时间
		dlg.show();
	}

	/**
	 * Exit confirmation. The right button finishes the page without submitting, and the left
	 * button just closes the dialog.
	 */
	private void dialog() {
		View view = View.inflate(this, R.layout.dialog_del, null);
		final TextView tv_title = (TextView) view.findViewById(R.id.tv_title); // 提示信息
		final Button tv_left = (Button) view.findViewById(R.id.tv_left); // 左边按钮
		final Button tv_right = (Button) view.findViewById(R.id.tv_right); // 右边按钮
		tv_title.setText("确定退出编辑吗");// 提示信息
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
}
