/*
 * Edits an existing leave request: onCreate reads the request's id, type, start and end times,
 * hours and reason from the launching Intent, fills the form, and separately fetches the names
 * from the leader endpoint into a label. Start and end times are picked in two steps, a date
 * picker then a time picker, whose listeners write the combined text into the time views. Saving
 * runs checkParam first, which copies those texts into the starttime and endtime fields that
 * LoadData then sends, so the two must run in that order. Deleting and leaving without saving each
 * go through a confirmation dialog first.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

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
import com.talvalor.officetwo.util.TimePickerDialogView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class ApplyLeaveEditActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_left_txt;// 返回按钮
	private TextView tv_right_txt;
	private TextView tv_title;// 标题
	/**
	 * Starts as the Intent's "leave_config_id" extra; replaced when the type picker returns, and
	 * sent as leave_config_id on save.
	 */
	private String leaveTypeId = "";// 请假类型编号
	private String name = "";
	/**
	 * Server id of the request being edited; both the modify and the delete requests send it as
	 * leave_id.
	 */
	private String id = "";// 请假编号
	private int mHour, mMinute;
	private int mYear, mMonth, mDay;
	private TextView tv_out_date, tv_start_time, tv_end_time;
	protected Calendar mDate = Calendar.getInstance();
	String dateStr = "";
	private EditText et_hours, et_reason;
	private Button btn_delete;
	private TextView time_name;
	Calendar today = Calendar.getInstance();
	List<AddDayReportActivity.Item> reportObjeceList = new ArrayList<AddDayReportActivity.Item>();
	private Calendar calendar;
	private String applyleaveType = "", startTime = "", endTime = "",
			hours = "", reason = "";
	/**
	 * Filled only by checkParam from the on-screen time texts and read by LoadData, so a save must
	 * never skip checkParam.
	 */
	String starttime = " ", endtime = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_applyleave_new);
		// 获得数据
		id = getIntent().getStringExtra("id");
		startTime = getIntent().getStringExtra("startTime");
		applyleaveType = getIntent().getStringExtra("applyleaveType");
		endTime = getIntent().getStringExtra("endTime");
		hours = getIntent().getStringExtra("hours");
		reason = getIntent().getStringExtra("reason");
		leaveTypeId = getIntent().getStringExtra("leave_config_id");
		initView();// 初始化控件
		setListener();// 设置监听
		getLeaderName();
	}

	private void initView() {
		// 标题
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("编辑请假申请");
		// 返回
		tv_left_txt = (TextView) findViewById(R.id.titlebar_left_Txt);
		tv_left_txt.setVisibility(View.VISIBLE);
		// 完成
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText(R.string.complete);
		time_name = (TextView) findViewById(R.id.tv_reportObject);
		// 请假类型
		tv_out_date = (TextView) findViewById(R.id.tv_outdate);
		// 请假小时
		et_hours = (EditText) findViewById(R.id.et_hours);
		et_hours.setInputType(InputType.TYPE_CLASS_PHONE);// 只能输入数字
		btn_delete = (Button) findViewById(R.id.btn_del);
		// The delete button is shown here because this screen works on a request that already
		// exists.
		btn_delete.setVisibility(View.VISIBLE);
		// 开始时间
		tv_start_time = (TextView) findViewById(R.id.tv_sdate);
		// 结束时间
		tv_end_time = (TextView) findViewById(R.id.tv_edate);
		// 请假原因
		et_reason = (EditText) findViewById(R.id.et_01);
		// 赋值
		tv_out_date.setText(applyleaveType);
		tv_start_time.setText(startTime);
		tv_end_time.setText(endTime);
		et_hours.setText(hours);
		et_reason.setText(reason);
	}

	private void setListener() {
		tv_left_txt.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		tv_out_date.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Deleting only asks for confirmation; the request is sent from the dialog's right button.
		case R.id.btn_del:// 删除
			dialogDetele();
			break;
		case R.id.tv_sdate:// 选择开始时间
			showStartDate();
			break;
		case R.id.tv_edate:// 选择结束时间
			showeNDDate();
			break;
		case R.id.tv_outdate:// 请假类型
			Intent intent = new Intent();
			intent.setClass(ApplyLeaveEditActivity.this,
					ApplyLeaveTypeActivity.class);
			intent.putExtra("flag", "1");
			// Request code 200, but onActivityResult acts on the result code instead.
			startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_left_Txt:// 返回键
			dialog();
			break;
		case R.id.titlebar_right_Txt:// 完成
			if (checkParam()) {
				LoadData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查输入参数
	 */
	private boolean checkParam() {
		// Reads the times from the views rather than from startDateTime/endDateTime, because those
		// fields are cleared as soon as each time dialog opens.
		starttime = tv_start_time.getText().toString().trim();
		endtime = tv_end_time.getText().toString().trim();

		String hours = et_hours.getText().toString().trim();
		if (TextUtils.isEmpty(hours)) {
			toast("请填写请假小时！！！");
			return false;
		}
		if (TextUtils.isEmpty(starttime)) {
			toast("请选择开始时间");
			return false;
		}
		if (TextUtils.isEmpty(endtime)) {
			toast("请选择结束时间");
			return false;
		}

		// This pattern matches the texts the time dialogs build, such as a date followed by "
		// 9:05:00"; text in any other layout, for example an unchanged start time from the Intent,
		// fails to parse and lands in the catch.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date startDate = sdf.parse(starttime);
			Date endDate = sdf.parse(endtime);
			// Rejects only a start after the end; equal start and end times pass.
			if (startDate.compareTo(endDate) > 0) {
				toast("结束时间需大于开始时间");
				return false;
			}
		} catch (Exception e) {

			toast("时间格式不正确，请重新选择");
			return false;
		}
		return true;
	}

	/**
	 * 接收传回来的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Acts only on result code 200 and assumes data then carries the extras "leaveTypeId" and
		// "name".
		switch (resultCode) {
		case 200:
			leaveTypeId = data.getExtras().getString("leaveTypeId");
			name = data.getExtras().getString("name");
			// Shows the chosen type's name, but only leaveTypeId is sent to the server.
			tv_out_date.setText(name);
			break;

		default:
			break;
		}
	}

	/**
	 * Sends the edited request as GET query parameters; hours and reason are read fresh from the
	 * form, while the times come from the fields checkParam set.
	 */
	private void LoadData() {
		// 编辑后的字符串
		String reason = et_reason.getText().toString().trim();
		String hours = et_hours.getText().toString().trim();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/user-leave/leave-modify";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("leave_id", id);
		params.put("leave_config_id", leaveTypeId);
		params.put("reason", reason);
		params.put("begin_date", starttime);
		params.put("end_date", endtime);
		params.put("hours", hours);

		// The progress dialog is dismissed in both callbacks, so each path ends the wait.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// On a success flag the screen just closes; otherwise JsonUtil shows the
					// server's error message.
					if (JsonUtil.isSuccess(obj)) {
						ActivityUtil.finish(ApplyLeaveEditActivity.this);
					} else {
						JsonUtil.toastWrongMsg(ApplyLeaveEditActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// Tries the "message" field of the error body; if the body is missing or not
					// JSON, the catch falls back to a generic network toast.
					String msg = new JSONObject(new String(responseBody))
							.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
					toast("请检查网络");
				}
			}
		});
	}

	/**
	 * Deletes the request with the same user and company ids as the save, plus leave_id.
	 */
	private void deleteData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/user-leave/leave-delete";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("leave_id", id);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// After a successful delete the list screen is opened before this one
						// finishes.
						ActivityUtil.startActivity(ApplyLeaveEditActivity.this,
								ApplyLeaveActivity.class);
						ActivityUtil.finish(ApplyLeaveEditActivity.this);
					} else {
						JsonUtil.toastWrongMsg(ApplyLeaveEditActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					String msg = new JSONObject(new String(responseBody))
							.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Date part of the start time, written by the start date picker and read when the start time
	 * is set.
	 */
	private String date = "";

	private void showStartDate() {// 显示日期对话框
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// mDate is shared by both pickers; each call overwrites the year, month
						// and day before formatting.
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, monthOfYear);
						mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						date = sdf.format(mDate.getTime());
						dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						// Opening the time picker from the date listener makes the date always
						// chosen before the time.
						showStartTimeDialog();
					}
				}, mYear == 0 ? today.get(Calendar.YEAR) : mYear,
				mMonth == 0 ? today.get(Calendar.MONTH) : -1,
				mDay == 0 ? today.get(Calendar.DATE) : mDay);
		dlg.show();
	}

	String startDateTime = "";

	public void showStartTimeDialog() {
		Calendar time = Calendar.getInstance();

		Dialog timeDialog = new TimePickerDialogView(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// The hour is not padded and the minute is: hour 9, minute 5 gives date +
						// " 9:05:00", while hour 14, minute 30 gives date + " 14:30:00".
						startDateTime = date + " " + hourOfDay + ":"
								+ (minute < 10 ? ("0" + minute) : minute)
								+ ":00";
						tv_start_time.setText(startDateTime);
					}
				}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
				true);
		timeDialog.setTitle("请选择时间");
		timeDialog.show();
		// show() does not block, so this clears the field before the user picks; the listener sets
		// it again on confirm.
		startDateTime = "";

	}

	private void showeNDDate() {// 显示日期对话框
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, monthOfYear);
						mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						// The end date goes to datEnd so choosing it does not disturb the start
						// date held in date.
						datEnd = sdf.format(mDate.getTime());
						dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						showEndTimeDialog();
					}
				}, mYear == 0 ? today.get(Calendar.YEAR) : mYear,
				mMonth == 0 ? today.get(Calendar.MONTH) : -1,
				mDay == 0 ? today.get(Calendar.DATE) : mDay);
		dlg.show();
	}

	private String datEnd = "";
	String endDateTime = "";

	public void showEndTimeDialog() {
		Calendar time = Calendar.getInstance();

		Dialog timeDialog = new TimePickerDialogView(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// Same layout as the start time, built from datEnd instead of date.
						endDateTime = datEnd + " " + hourOfDay + ":"
								+ (minute < 10 ? ("0" + minute) : minute)
								+ ":00";
						tv_end_time.setText(endDateTime);
					}
				}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
				true);
		timeDialog.setTitle("请选择时间");
		timeDialog.show();
		endDateTime = "";
	}

	/**
	 * Loads the user's leader list and shows their names; it has no progress dialog and does not
	 * block editing.
	 */
	private void getLeaderName() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/common/leader";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						String json = obj.getString("result");
						reportObjeceList = JSON.parseArray(json,
								AddDayReportActivity.Item.class);
						// An empty result makes get(0) throw; the catch only prints the trace and
						// the label stays as it was.
						String reportObject = reportObjeceList.get(0).name;
						// Joins the names with commas: A, B and C become "A,B,C".
						if (reportObjeceList.size() > 1) {
							for (int i = 1; i < reportObjeceList.size(); i++) {
								reportObject += ","
										+ reportObjeceList.get(i).name;

							}
						}
						time_name.setText(reportObject);

					} else {
						JsonUtil.toastWrongMsg(ApplyLeaveEditActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any network failure shows the same toast without reading the body.
				toast("请检查网络");

			}

		});

	}

	/**
	 * Confirms leaving: the right button finishes without saving, and the left button only closes
	 * the dialog.
	 */
	private void dialog() {

		View view = View.inflate(this, R.layout.dialog_del, null);
		final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final Button tv_left = (Button) view.findViewById(R.id.tv_left);
		final Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		// 设置dialog的按钮监听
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

	/**
	 * Same dialog layout as dialog(); only the right button runs deleteData, and the dialog closes
	 * without waiting for the response.
	 */
	private void dialogDetele() {
		View view = View.inflate(this, R.layout.dialog_del, null);
		final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final Button tv_left = (Button) view.findViewById(R.id.tv_left);
		final Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定删除吗");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		// 设置dialog的按钮监听
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deleteData();
				dialog.cancel();
			}
		});

	}
}
