/*
 * Screen for editing or deleting one existing schedule entry. onCreate takes the entry's id, text
 * and time from the launching intent and prefills the date label and content field, and all clicks
 * go through one onClick switch. Picking a date opens a date dialog that chains into a time
 * dialog, which writes the combined text back into the date label; that label text, not the
 * Calendar fields, is what gets submitted. Save posts to an edit endpoint and delete sends a GET
 * to a delete endpoint, and each returns RESULT_OK and finishes when the JSON reply reports
 * success. Cancel and the back key both go through a confirmation dialog.
 */
package com.talvalor.officetwo.activity.work.schedule;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.TimePickerDialogView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 修改日程
 * 
 */
public class EditScheduleActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_cancle, tv_complete, tv_title, tv_customer, tv_sche_date;
	private EditText et_content;
	private Button btn_delete;
    private Calendar calendar;
    
	
	/**
	 * Values from the launching intent; id is sent as schedule_id when editing and as id when
	 * deleting.
	 */
	String id = "";
	String con_txt = "";
	String begin_time = "";

	/**
	 * mDate collects the chosen day, and date holds its yyyy-MM-dd form for the later time dialog
	 * to build on.
	 */
	protected Calendar mDate = Calendar.getInstance();
	String dateStr = "";// 日期
	Calendar today = Calendar.getInstance();
	private String date = "";
    String str = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_schedule);

		// getExtras() must be non-null. A missing key gives null, which the TextUtils.isEmpty
		// checks in initView treat as empty, so the layout's default text stays.
		id = getIntent().getExtras().getString("id");
		con_txt = getIntent().getExtras().getString("content");
		begin_time = getIntent().getExtras().getString("time");

		initView();
		setListener();

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.edit_schedule);

		tv_cancle = (TextView) findViewById(R.id.titlebar_left_Txt);
		tv_cancle.setVisibility(View.VISIBLE);
		tv_cancle.setText(R.string.cancel);

		tv_complete = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_complete.setVisibility(View.VISIBLE);
		tv_complete.setText(R.string.complete);

		tv_sche_date = (TextView) findViewById(R.id.tv_sche_date);
		if (!TextUtils.isEmpty(begin_time)) {
			tv_sche_date.setText(begin_time);
		}

		et_content = (EditText) findViewById(R.id.et_sche_content);
		if (!TextUtils.isEmpty(con_txt)) {
			et_content.setText(con_txt);
		}

		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_delete.setVisibility(View.VISIBLE);

	}

	private void setListener() {
		tv_cancle.setOnClickListener(this);
		tv_complete.setOnClickListener(this);
		tv_sche_date.setOnClickListener(this);
		btn_delete.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_Txt:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// Both checks use trimmed text, with the date checked first; on the first empty field
			// a toast is shown and no request is sent.
			if (TextUtils.isEmpty(tv_sche_date.getText().toString().trim())) {
				toast("请输入时间");
				break;
			}
			if (TextUtils.isEmpty(et_content.getText().toString().trim())) {
				toast("请输入日程描述");
				break;
			}
			changetData();
			break;
		case R.id.tv_sche_date:
			showStartDate();
			break;
		case R.id.btn_delete:
			dialogDetele();
			break;
		default:
			break;
		}

	}

	 /**
	  * The year/month/day locals stay 0, so each conditional takes its first branch and the picker
	  * opens on today's date.
	  */
	 private void showStartDate() {
	        int year =0;
	        int month =0;
	        int day =0;
	        DatePickerDialog dlg = new DatePickerDialog(this,
	                new DatePickerDialog.OnDateSetListener() {
	                    public void onDateSet(DatePicker datePicker, int year,
	                                          int monthOfYear, int dayOfMonth) {
                            // monthOfYear is 0-based like Calendar.MONTH, so it is stored
                            // unchanged; Locale.US keeps the formatted digits ASCII.
                            mDate.set(Calendar.YEAR, year);
							mDate.set(Calendar.MONTH, monthOfYear);
							mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

							SimpleDateFormat sdf = new SimpleDateFormat(
									"yyyy-MM-dd", Locale.US);
							date = sdf.format(mDate.getTime());
							dateStr = DateUtil.DateToLong(date,
									"yyyy-MM-dd");
							// The time dialog opens only from here, so date is always filled by
							// the time onTimeSet joins it with the time.
							showStartTimeDialog();

	                    }
	                },
	                year==0? today.get(Calendar.YEAR):year,
	                month==0? today.get(Calendar.MONTH):-1,
	                day==0? today.get(Calendar.DAY_OF_MONTH):day);

          dlg.show();
	    }



    public  void showStartTimeDialog(){
        // The dialog starts at the current hour and minute in 24-hour mode (the final true).
        Calendar time = Calendar.getInstance();
        Dialog timeDialog = new TimePickerDialogView(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {
                        // The minute is zero-padded and the hour is not: hour 9, minute 5 gives
                        // date + " 9:05:00", while hour 14, minute 30 gives date + " 14:30:00".
                        str = date + " " +  hourOfDay + ":" + (minute<10?"0" + minute:minute)  + ":00";
                        tv_sche_date.setText(str);
                    }

                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                true);
        timeDialog.setTitle("请选择时间");
        timeDialog.show();
        // show() does not block, so this reset runs before the user picks a time; onTimeSet then
        // assigns str again.
        str="";
    }

	/**
	 * Deletes the entry by id together with the stored user and company ids; the progress dialog
	 * is dismissed first in both callbacks, so a parse error cannot leave it showing.
	 */
	private void deletetData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamhub.example/apis/schedule/del-schedule";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				dlg.dismiss();
				try {
					// JsonUtil.isSuccess decides the outcome: success tells the caller RESULT_OK
					// and closes; otherwise the server's error is shown. Parse errors are only
					// printed.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setResult(RESULT_OK);
						ActivityUtil.finish(EditScheduleActivity.this);
					} else {
						JsonUtil.toastWrongMsg(EditScheduleActivity.this, obj);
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
					// A null or non-JSON error body throws into the catch, so no toast appears in
					// that case.
					JSONObject json_msg = new JSONObject(new String(
							responseBody));
					String msg = json_msg.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Sends the trimmed content and the date label's text as apply_date; the local date shadows
	 * the field of the same name, and customer_id is always "1".
	 */
	private void changetData() {
		String content = et_content.getText().toString().trim();
		String date = tv_sche_date.getText().toString().trim();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamhub.example/apis/schedule/edit-schedule";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("customer_id", "1");
		params.put("schedule_id", id);
		params.put("apply_date", date);
		params.put("content", content);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setResult(RESULT_OK);
						ActivityUtil.finish(EditScheduleActivity.this);
					} else {
						JsonUtil.toastWrongMsg(EditScheduleActivity.this, obj);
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
					JSONObject json_msg = new JSONObject(new String(
							responseBody));
					String msg = json_msg.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Confirm-delete dialog: the right button starts the request and then closes the dialog, and
	 * the left button only closes it.
	 */
	private void dialogDetele() {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定删除吗");

		final Dialog dialog = new Dialog(EditScheduleActivity.this,
				R.style.friend_dialog);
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
				deletetData();
				dialog.cancel();
			}
		});

	}

	/**
	 * The right button leaves with RESULT_OK even though nothing was saved, so the caller gets the
	 * same result code as after a successful edit.
	 */
	private void dialog() {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");

		final Dialog dialog = new Dialog(EditScheduleActivity.this,
				R.style.friend_dialog);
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
				setResult(RESULT_OK);
				finish();
				dialog.cancel();
			}
		});

	}

	/**
	 * super is not called, so the back key never closes the screen directly; it only opens the
	 * exit confirmation.
	 */
	@Override
	public void onBackPressed() {
		dialog();
	}
}
