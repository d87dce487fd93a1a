/*
 * Lets the user edit or delete an existing activity application, identified by the "ID" string
 * extra of the launching intent. onCreate binds the views and then starts two independent GET
 * requests: one fills the form from the activity's detail, the other lists the approvers' names.
 * Tapping a start or end row opens a date picker and then a time picker, which together write a
 * "date hour:minute:00" string into that row's text view. The title-bar "完成" validates the form
 * and posts the edit. Delete goes through a confirmation dialog, and a successful edit or delete
 * ends the screen with RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.admini_apply;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.TimePickerDialogView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdataActivityApplyActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The active_id sent with the detail, edit and delete requests; it is read from the intent
	 * once in onCreate.
	 */
	String ID = "";

	/**
	 * Only seeds the initial selection of both date pickers; it is captured when the screen is
	 * created and is never refreshed.
	 */
	Calendar today = Calendar.getInstance();

	private void showStartDate() {

		// 0 means "use today's value" for the initial picker selection
		int year = 0;
		int month = 0;
		int day = 0;

		// year, month and day are always 0 here, so the picker always opens on today. The month -
		// 1 branch would turn a 1-based month into Calendar's 0-based one.
		DatePickerDialog timePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						// Only the date fields are overwritten; the calendar keeps its
						// creation-time clock, which the "yyyy-MM-dd" format drops anyway.
						startCalendar.set(Calendar.YEAR, year);
						startCalendar.set(Calendar.MONTH, monthOfYear);
						startCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						SimpleDateFormat sFormat = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);

						// 保存所选日期，时间选择后再显示到界面
						date = sFormat.format(startCalendar.getTime());
						// The time picker is chained straight after the date, so tv_sDate changes
						// only once a time is chosen. Cancelling the time dialog leaves the label
						// as it was, but `date` already holds the new day.
						showStartTimeDialog();

					}
				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);

		// 开始时间
		timePickerDialog.show();
	}

	/**
	 * Full start date-time text built by the time listener; it is only used to set tv_sDate.
	 */
	String str = "";

	public void showStartTimeDialog() {
		Calendar time = Calendar.getInstance();
		TimePickerDialogView timeDialog = new TimePickerDialogView(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// The minute is zero-padded but the hour is not: date "2000-01-02" at 9:05
						// gives "2000-01-02 9:05:00". When parsing, SimpleDateFormat ignores the
						// pattern-letter count, so "HH" still accepts the one-digit hour in
						// submit.
						str = date
								+ " "
								+ hourOfDay
								+ ":"
								+ (minute >= 10 ? minute : ("0" + minute))
								+ ":00";
						tv_sDate.setText(str);
					}

				}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
				true);
		timeDialog.setTitle("请选择时间");
		timeDialog.show();
		// show() does not block, so this reset runs before the user picks; the listener rebuilds
		// str when a time is set.
		str = "";
	}

	/**
	 * Scratch calendars used only to format the picked day; they are not read back anywhere else.
	 */
	protected Calendar startCalendar = Calendar.getInstance();

	protected Calendar endCalendar = Calendar.getInstance();

	/**
	 * Hand-off from the start date listener to the start time listener: the chosen day as
	 * "yyyy-MM-dd".
	 */
	private String date = "";

	private void showEndDate() {

		int year = 0;
		int month = 0;
		int day = 0;
		DatePickerDialog timePickerDialog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {

						endCalendar.set(Calendar.YEAR, year);
						endCalendar.set(Calendar.MONTH, monthOfYear);
						endCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

						// Here date format initialization
						// 这里进行日期格式的初始化
						SimpleDateFormat sFormat = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);

						// 保存所选日期，时间选择后再显示到界面
						datEnd = sFormat.format(endCalendar.getTime());
						showEndTimeDialog();

					}
				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);

		// 结束时间
		timePickerDialog.show();
	}

	/**
	 * Same hand-off as `date`, for the end date.
	 */
	String datEnd = "";

	String strEnd = "";

	/**
	 * Mirrors showStartTimeDialog, but writes strEnd into tv_eDate; the picker opens at the
	 * current time, in 24-hour mode.
	 */
	public void showEndTimeDialog() {
		Calendar time = Calendar.getInstance();
		TimePickerDialogView timeDialog = new TimePickerDialogView(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						strEnd = datEnd
								+ " "
								+ hourOfDay
								+ ":"
								+ (minute >= 10 ? minute : ("0" + minute))
								+ ":00";
						tv_eDate.setText(strEnd);
					}

				}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
				true);
		timeDialog.setTitle("请选择时间");
		timeDialog.show();
		strEnd = "";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_activity_apply);
		// initView must come before initEvent, because initEvent reads ll_goback and tv_right,
		// which doTitle assigns. The two network loads run concurrently, with no ordering between
		// their callbacks.
		ID = getIntent().getStringExtra("ID");
		initView();
		initEvent();
		load();
		loadReceiverPerson();
	}

	private TextView tv_title, tv_right;

	private LinearLayout ll_goback;

	private LinearLayout ll_sDate, ll_eDate;

	private TextView tv_sDate, tv_eDate, tv_reportObject;

	private EditText et_theme, et_money, et_objective, et_programme;

	private Button btn_del;

	/**
	 * 初始化控件
	 */
	private void initView() {
		// Runs first because it assigns the title-bar fields that initEvent later registers
		// listeners on.
		doTitle();

		tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);
		ll_sDate = (LinearLayout) findViewById(R.id.ll_sDate);
		ll_eDate = (LinearLayout) findViewById(R.id.ll_eDate);
		tv_sDate = (TextView) findViewById(R.id.tv_sDate);
		tv_eDate = (TextView) findViewById(R.id.tv_eDate);
		et_theme = (EditText) findViewById(R.id.et_theme);
		et_money = (EditText) findViewById(R.id.et_money);
		et_objective = (EditText) findViewById(R.id.et_objective);
		et_programme = (EditText) findViewById(R.id.et_programme);
		btn_del = (Button) findViewById(R.id.btn_del);

		// The delete button is hidden in the layout by default and is shown on this edit screen.
		btn_del.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		ll_sDate.setOnClickListener(this);
		ll_eDate.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}

	/**
	 * title部分处理
	 */
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("编辑活动申请");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches the activity detail behind a blocking progress dialog, which both callbacks dismiss.
	 * A server error is shown through JsonUtil, and JSON parsing errors are only printed.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.backend.example/apis/active/active-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("active_id", ID);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(UpdataActivityApplyActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});

	}

	/**
	 * "result" is read as a string and re-parsed, so it works whether the server nests an object
	 * or an encoded string. A missing key throws at that line, leaving the later fields unfilled.
	 */
	private void setData(JSONObject obj) throws Exception {

		JSONObject info = new JSONObject(obj.getString("result"));
		et_theme.setText(info.getString("theme"));
		et_money.setText(info.getString("budget"));
		tv_sDate.setText(info.getString("begin_time"));
		tv_eDate.setText(info.getString("end_time"));
		et_objective.setText(info.getString("target"));
		et_programme.setText(info.getString("plan"));
	}

	/**
	 * Fetches the approver list (type "3") with no progress dialog. A failure only toasts, leaving
	 * tv_reportObject empty, which then blocks submit.
	 */
	private void loadReceiverPerson() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.backend.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "3");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject json = new JSONObject(new String(arg2));
					List<ApprovalPerBean> mList = JSON.parseArray(
							json.getString("result"), ApprovalPerBean.class);
					// An empty list shows the reminder view and leaves the approver label blank.
					if (mList.size() == 0) {
						findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
					} else {
						// Joins the names with commas, for example ["A","B","C"] gives "A,B,C".
						String reportName = mList.get(0).getName();
						if (mList.size() > 1) {
							for (int i = 1; i < mList.size(); i++) {
								reportName += "," + mList.get(i).getName();
							}
						}
						tv_reportObject.setText(reportName);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				toast("请检查网络");
			}
		});

	}

	/**
	 * Checks run in a fixed order and stop at the first empty required value with a toast. The
	 * plan text (et_programme) is optional.
	 */
	private void submit() throws Exception {
		String receiverPerson = tv_reportObject.getText().toString().trim();

		String theme = et_theme.getText().toString().trim();
		String money = et_money.getText().toString().trim();
		String sDate = tv_sDate.getText().toString().trim();
		String eDate = tv_eDate.getText().toString().trim();
		String objective = et_objective.getText().toString().trim();
		String programme = et_programme.getText().toString().trim();
		if (TextUtils.isEmpty(receiverPerson)) {
			toast("请管理员设置财务审批权限");
			return;
		}

		if (TextUtils.isEmpty(theme)) {
			toast("请填写活动主题");
			return;
		}
		if (TextUtils.isEmpty(money)) {
			toast("请填写活动预算");
			return;
		}
		if (TextUtils.isEmpty(sDate)) {
			toast("请选择活动开始时间");
			return;
		}
		if (TextUtils.isEmpty(eDate)) {
			toast("请选择活动结束时间");
			return;
		}
		if (TextUtils.isEmpty(objective)) {
			toast("请填写活动目的");
			return;
		}

		// Uses the default locale. Text that does not match, such as a server time in another
		// format, throws ParseException, which onClick catches and prints, so nothing is sent.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date d1 = sdf.parse(sDate);
		Date d2 = sdf.parse(eDate);

		// Equal start and end times pass; only a start strictly after the end is rejected.
		if (d1.compareTo(d2) > 0) {
			toast("结束时间需大于开始时间");
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.backend.example/apis/active/edit-active";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("active_id", ID);
		params.put("theme", theme);
		params.put("budget", money);
		params.put("begin_time", sDate);
		params.put("end_time", eDate);
		params.put("target", objective);

		params.put("plan", programme);
		final ProgressDialog dlg = ProgressDialog.show(UpdataActivityApplyActivity.this, "",
				"请稍等");
		// The edit is a POST, whereas detail and delete use GET. On success the caller gets
		// RESULT_OK and this screen closes.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					JsonUtil.toastWrongMsg(UpdataActivityApplyActivity.this, obj);
					if(JsonUtil.isSuccess(obj)){
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	/**
	 * Sends the delete for the same active_id. It is reached only from the confirm button of
	 * dialog(2).
	 */
	private void del() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.backend.example/apis/active/delete-active";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("active_id", ID);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					JsonUtil.toastWrongMsg(UpdataActivityApplyActivity.this, obj);
					if(JsonUtil.isSuccess(obj)){
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});

	}

	/**
	 * type 1 asks whether to leave without saving, and type 2 asks whether to delete. Any other
	 * value leaves the title unset, and the confirm button then does nothing.
	 */
	private void dialog(final int type) {
		View dialogview = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) dialogview.findViewById(R.id.tv_title);
		Button tv_left = (Button) dialogview.findViewById(R.id.tv_left);
		Button tv_right = (Button) dialogview.findViewById(R.id.tv_right);

		if (1 == type) {
			tv_title.setText(R.string.determine_edit);
		} else if (2 == type) {
			tv_title.setText(R.string.determine_delete);
		}
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(dialogview);
		dialog.show();
		// Cancel only closes the dialog; the form stays unchanged.
		tv_left.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (1 == type) {
					// Leaving via confirmation does not call setResult, so the caller sees the
					// default result, not RESULT_OK.
					finish();
					dialog.cancel();
				} else if (2 == type) {
					del();
					dialog.cancel();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// No request codes are handled; this screen starts no activity for a result.
			switch (requestCode) {

			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.ll_sDate:
			showStartDate();

			break;
		case R.id.ll_eDate:
			showEndDate();
			break;
		case R.id.btn_del:
			dialog(2);
			break;

		case R.id.titlebar_left_ll:
			dialog(1);
			break;
		case R.id.titlebar_right_Txt:
			// submit declares Exception mainly because of date parsing; the exception is caught
			// and printed here, so a bad date fails silently.
			try {
				submit();
			} catch (Exception e) {

				e.printStackTrace();
			}
			break;

		default:
			break;

		}
	}

	/**
	 * Back never closes the screen directly; it always asks first through the leave confirmation.
	 */
	@Override
	public void onBackPressed() {
		dialog(1);
	}

}
