/*
 * Builds a screen for filing a request for time off in lieu of overtime, and submits it to a web
 * service. On creation it fetches the user's remaining time-off balance and the names of their
 * leaders, and shows both. The start and end are each picked with a date dialog that chains into a
 * time dialog, and the result is written into a text view. Pressing complete reads those views
 * through checkParam, which must run before LoadData because it fills the begin and end fields
 * that LoadData sends.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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

/**
 * Handles its own clicks: onClick routes the two time views and the two title-bar texts to the
 * picker, exit and submit flows.
 */
public class PaidLeaveNewActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText et_reason, et_hours;
	private TextView tv_left_txt;
	private TextView tv_right_txt;
	private TextView tv_title;
	/**
	 * Shared by the start and end date pickers; each pick overwrites the same instance before
	 * formatting it.
	 */
	protected Calendar mDate = Calendar.getInstance();
	String dateStr = "";
	String dateEnd = "";
	/**
	 * Captured once when the activity is created, so the pickers open on this creation-time date
	 * rather than on the moment they are shown.
	 */
	Calendar today = Calendar.getInstance();
	List<AddDayReportActivity.Item> reportObjeceList = new ArrayList<AddDayReportActivity.Item>();
	private TextView time_name;
	private TextView tv_start_time, tv_end_time, tv_paid_time;
	/**
	 * Filled by checkParam from the displayed start and end texts, and read by LoadData; both are
	 * empty until a submit is attempted.
	 */
	String begindate = "";
	String enddate = "";
	/**
	 * Date-only part of the chosen start ("yyyy-MM-dd"), later joined with the picked time.
	 */
	private String date = "";
	String startDateTime = ""; // 开始时间
	private String datEnd = "";
	String endDateTime = ""; // 结束时间
	

	/**
	 * The two requests start in parallel after the views exist; only the balance request shows a
	 * progress dialog.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paidleave_new);
		initView();
		setListener();
		LoadPaidleaveTime();

		getLeaderName();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("新建调休申请");
		tv_left_txt = (TextView) findViewById(R.id.titlebar_left_Txt);
		tv_left_txt.setVisibility(View.VISIBLE);
		tv_left_txt.setText(R.string.cancel);
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText(R.string.complete);
		time_name = (TextView) findViewById(R.id.tv_reportObject);
		tv_start_time = (TextView) findViewById(R.id.tv_sdate);
		tv_end_time = (TextView) findViewById(R.id.tv_edate);
		tv_paid_time = (TextView) findViewById(R.id.tv_paidtime);
		et_reason = (EditText) findViewById(R.id.et_01);
		et_hours = (EditText) findViewById(R.id.et_hours);
		// input type 设置成电话号码类型（数字键盘）
		et_hours.setInputType(InputType.TYPE_CLASS_PHONE);

	}

	private void setListener() {
		tv_left_txt.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_sdate:
			showStartDate();
			break;

		case R.id.tv_edate:
			showeNDDate();
			break;
		case R.id.titlebar_left_Txt:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			if (checkParam()) {
				LoadData();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Sends the request as a GET with the reason, the hours text and the full start and end
	 * strings. On a success flag the activity closes. Otherwise the server's message is shown.
	 */
	private void LoadData() {
		String reason = et_reason.getText().toString().trim();
		String hours = et_hours.getText().toString().trim();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.worksuite.example/apis/days-off/add-days-off";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("begin_date", begindate);
		params.put("end_date", enddate);
		params.put("reason", reason);
		params.put("time", hours);
		final ProgressDialog dlg = ProgressDialog.show(PaidLeaveNewActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						ActivityUtil.finish(PaidLeaveNewActivity.this);
					} else {
						JsonUtil.toastWrongMsg(PaidLeaveNewActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// If the error body is missing or not JSON, parsing throws, and the generic
				// network message is shown instead.
				dlg.dismiss();
				try {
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
	 * Fetches the remaining time-off balance and shows the server's "result" string as is in
	 * tv_paid_time.
	 */
	private void LoadPaidleaveTime() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.worksuite.example/apis/days-off/reset";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(PaidLeaveNewActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						String result = obj.getString("result");
						tv_paid_time.setText(result);
					} else {
						JsonUtil.toastWrongMsg(PaidLeaveNewActivity.this, obj);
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
					// Unlike LoadData, an unreadable error body here is only logged and no toast
					// appears.
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 开始时间选择框
	 */
	private void showStartDate() {
		// These locals stay 0, so each conditional below falls back to the creation-time date from
		// today.
		int year = 0;
		int month = 0;
		int day = 0;
		DatePickerDialog dlg = new DatePickerDialog(PaidLeaveNewActivity.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, monthOfYear);
						mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						date = sdf.format(mDate.getTime());

						// dateStr is stored here but not read elsewhere in this class.
						dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						// Only after a date is confirmed does the time dialog open, so a start
						// value always carries the date picked just before.
						showStartTimeDialog();
					}
				},
				year == 0 ? today.get(Calendar.YEAR) : year, // 加载当前的年月日
				month == 0 ? today.get(Calendar.MONTH) : month,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
		dlg.show();
	}

	/**
	 * 开始时间选择框
	 */
	public void showStartTimeDialog() {
		// Calendar时间类
		Calendar time = Calendar.getInstance();
		// 时间选择器对话框

		Dialog timeDialog = new TimePickerDialogView(PaidLeaveNewActivity.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// The hour is not zero-padded but the minute is. For example, hour 9 and minute 5
				// give the date, a space and "9:05:00".
				startDateTime = date + " " + hourOfDay + ":"
						+ (minute < 10 ? ("0" + minute) : minute) +":00";

				tv_start_time.setText(startDateTime);
			}

		}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
				true);
		timeDialog.setTitle("请选择时间");
		timeDialog.show();
		// This runs right after show() returns, before the user picks a time. The listener then
		// sets the real value, which is also the text checkParam later reads.
		startDateTime = "";

	}
	

	/**
	 * 结束时间选择框
	 */
	private void showeNDDate() {
		int year = 0;
		int month = 0;
		int day = 0;
		// Mirrors showStartDate, but the picked day goes into datEnd for the end time.
		DatePickerDialog dlg = new DatePickerDialog(PaidLeaveNewActivity.this, new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, monthOfYear);
						mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						datEnd = sdf.format(mDate.getTime());
						dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						showEndTimeDialog();
					}
				},
				year == 0 ? today.get(Calendar.YEAR) : year, // 加载当前的年月日
				month == 0 ? today.get(Calendar.MONTH) : month,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
		dlg.show();
	}


	/**
	 * 结束 时间选择框
	 */
	public void showEndTimeDialog() {
		// Calendar时间类
		Calendar time = Calendar.getInstance();
		// 时间选择器对话框

		Dialog timeDialog = new TimePickerDialogView(PaidLeaveNewActivity.this, new TimePickerDialog.OnTimeSetListener() {
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// Builds the end string the same way as the start, from datEnd and the picked hour
				// and minute.
				endDateTime = datEnd + " " + hourOfDay + ":"
						+ (minute < 10 ? ("0" + minute) : minute) +":00";

				tv_end_time.setText(endDateTime);
			}

		}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
				true);
		timeDialog.setTitle("请选择时间");
		timeDialog.show();
		// Cleared before the user answers, for the same reason as startDateTime.
		endDateTime = "";

	}

	/**
	 * 返回dialog
	 */
	private void dialog() {
		View view = View.inflate(PaidLeaveNewActivity.this,
				R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");
		// The right button closes the activity and the left only closes this prompt, so nothing is
		// lost unless exit is confirmed.
		final Dialog dialog = new Dialog(PaidLeaveNewActivity.this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
				dialog.cancel();
			}
		});
	}

	/**
	 * Returns true only when both times are set, hours text is present and the end day is not
	 * before the start day. The hours text is checked only for emptiness, not for its number.
	 */
	private boolean checkParam() {
		boolean res = false;
		// These are assigned before any check, so they hold the latest texts even when validation
		// fails.
		begindate = tv_start_time.getText().toString().trim();
		enddate = tv_end_time.getText().toString().trim();

		if (TextUtils.isEmpty(tv_start_time.getText().toString().trim())) {
			toast("请选择开始时间");
		} else if (TextUtils.isEmpty(tv_end_time.getText().toString().trim())) {
			toast("请选择结束时间时间");
		} else if (TextUtils.isEmpty(et_hours.getText().toString().trim())) {
			toast("请输入调休时间！！！");
		} else {
			// parse(String) reads only the leading date and ignores the rest of the text, so times
			// are not compared. A start at 18:00:00 and an end at 09:00:00 on the same day parse
			// to the same instant, and compareTo returns 0, so the request passes.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date dt1 = sdf.parse(begindate);
				Date dt2 = sdf.parse(enddate);
				if (dt1.compareTo(dt2) > 0) {
					toast("结束日期小于开始日期");
					// An end day earlier than the start day gives compareTo > 0, so false is
					// returned here.
					return res;
				} else {
					res = true;
				}
			} catch (Exception e) {
				// Reached when the text does not begin with a yyyy-MM-dd date, leaving res false.
				toast("时间格式不正确，请重新选择");
			}
		}
		return res;
	}

	/**
	 * 获取领导
	 */
	private void getLeaderName() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.worksuite.example/apis/common/leader";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						String json = obj.getString("result");
						// An empty array makes get(0) below throw. The catch then logs it, and
						// time_name keeps its old text.
						reportObjeceList = JSON.parseArray(json, AddDayReportActivity.Item.class);
						String reportObject = reportObjeceList.get(0).name;
						if (reportObjeceList.size() > 1) {
							// Appends each later name after a comma, so names A, B and C become
							// "A,B,C". A single leader skips the loop.
							for (int i = 1; i < reportObjeceList.size(); i++) {
								reportObject = reportObject + ","
										+ reportObjeceList.get(i).name;
							}
						}
						time_name.setText(reportObject);
					} else {
						JsonUtil.toastWrongMsg(PaidLeaveNewActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Any failure shows the network message, without reading the body.
				toast("请检查网络");
			}
		});
	}

}
