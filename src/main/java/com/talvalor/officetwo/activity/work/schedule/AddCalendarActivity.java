/*
 * Screen for creating a schedule entry: the user picks a date and then a time, types a
 * description, and submits it to the server by HTTP POST. Tapping the date label opens a date
 * picker. Its callback stores the chosen day in the field date and then opens a time picker, whose
 * callback writes the combined text back into the label. The complete button checks that both the
 * label and the description are non-empty, then addData posts them with the stored user and
 * company ids. A successful reply returns RESULT_OK and closes the screen.
 */
package com.talvalor.officetwo.activity.work.schedule;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddCalendarActivity extends BaseActivity implements View.OnClickListener{
   
	private TextView tv_title;
	private TextView tv_cancle;
	private TextView tv_complete;
	private TextView tv_customer;
	private EditText et_content;
	private TextView tv_sche_date;
	private Calendar calendar;

	
	private int mYear; //年
	private int mMonth; //月
	private int mDay;   //日
	private int mHour;//时
	private int mMinute;//分
	protected Calendar mDate = Calendar.getInstance();	
	private Date today_date = new Date();

	String dateStr="";
	Calendar today = Calendar.getInstance();
	private String date = "";
	String str =  "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_schedule);
		initView();
		setListener();
	}
	
	  /**
	    * 初始化视图控件
	    */
		private void initView() {
			tv_title = (TextView) this.findViewById(R.id.titlebar_title);
			tv_title.setText("新建日程");
			tv_cancle = (TextView) this.findViewById(R.id.titlebar_left_Txt);
			tv_cancle.setVisibility(View.VISIBLE);
			tv_cancle.setText(R.string.cancel);
			tv_complete = (TextView) this.findViewById(R.id.titlebar_right_Txt);
			tv_complete.setVisibility(View.VISIBLE);
			tv_complete.setText(R.string.complete);
			tv_sche_date = (TextView) this.findViewById(R.id.tv_sche_date);
			// The label starts out holding the current moment, so the user can submit without
			// opening either picker.
			tv_sche_date.setText(DateUtil.formatDateToString(today_date, "yyyy-MM-dd HH:mm:ss"));
			et_content = (EditText) this.findViewById(R.id.et_sche_content);
		}

		
		/**
		 * 设置监听事件
		 */
		private void setListener() {
			tv_cancle.setOnClickListener(this);
			tv_complete.setOnClickListener(this);
			tv_sche_date.setOnClickListener(this);
		}
		
		
		/**
		 * 事件监听
		 */
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.titlebar_left_Txt:
				ActivityUtil.finish(this);
				break;
			// The date is checked before the content, and both are trimmed first, so a description
			// made only of spaces is rejected with the second message.
			case R.id.titlebar_right_Txt:
				if (TextUtils.isEmpty(tv_sche_date.getText().toString().trim())) {
					toast("请输入时间");
					return;
				} else if (TextUtils.isEmpty(et_content.getText().toString().trim())){
					toast("请输入日程描述");
					return;
				}
				addData();
				break;
			case R.id.tv_sche_date:
				showStartDate();
				break;
			default:
				break;
			}
		}
		
		private void showStartDate() {
			// These locals stay zero, so every ternary below picks today's values. For example,
			// month 0 gives today.get(MONTH), which is already zero-based as the dialog expects.
			int year = 0;
			int month = 0;
			int day = 0;
			DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker dp, int year,
						int monthOfYear, int dayOfMonth) {
					mDate.set(Calendar.YEAR, year);
					// DatePicker's monthOfYear is zero-based like Calendar.MONTH, so it needs no
					// adjustment.
					mDate.set(Calendar.MONTH, monthOfYear);
					mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
							Locale.US);
						// This yyyy-MM-dd text is kept in a field because the time callback reads
						// it later to build the label.
						date = sdf.format(mDate.getTime());
						dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");	
						// The time picker opens only from here, so date is always set before a
						// time is combined with it. Cancelling the date picker leaves the label
						// unchanged.
						showStartTimeDialog();
				}
			};

			DatePickerDialog dialog = new DatePickerDialog(this, listener,
					year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today
							.get(Calendar.MONTH) : month - 1, day == 0 ? today
							.get(Calendar.DAY_OF_MONTH) : day);
			dialog.show();
		}
		
		/**
		 * 选择时间
		 */
		public void showStartTimeDialog() {
			 //储存当前时间,默认值  
		    Calendar time = Calendar.getInstance();
		    // The picker starts at the current hour and minute, not at the time already shown in
		    // the label.
		    Dialog timeDialog =  new TimePickerDialogView(  
		        this,  
		        // 绑定监听器  
		        new TimePickerDialog.OnTimeSetListener()  
		        {  
		            @Override  
		            public void onTimeSet(TimePicker view,int hourOfDay,int minute)  
		            {  
		            	// Only minutes are zero-padded. So 9:05 becomes "9:05:00", while 14:30
		            	// becomes "14:30:00".
		            	String minuteStr= minute < 10? "0"+minute:minute+"";
		                str = (date+ " " + hourOfDay +":" +minuteStr +":00").toString();
				   		tv_sche_date.setText(str);
		            }  
		        },  
		        time.get(Calendar.HOUR_OF_DAY),  
		        time.get(Calendar.MINUTE),  
		       true);     
		    timeDialog.setTitle("请选择时间");  
		    timeDialog.show();  
		    // The dialog is not modal, so this runs before the user picks a time. The callback
		    // assigns str again, so the label is not affected.
		    str = "";
		}  
		
		private void addData() {
		String content = et_content.getText().toString().trim();
		// apply_date is the label text as shown. It is either the initial yyyy-MM-dd HH:mm:ss
		// value or the picked date plus an unpadded hour.
		String time = tv_sche_date.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-host.example/apis/schedule/add-schedule";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("apply_date", time);
		params.put("content", content);
		// Both callbacks below dismiss this dialog before parsing, so it closes even when parsing
		// fails.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// If parsing throws, the error is only printed and the screen stays open with
					// no message.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// RESULT_OK tells the calling screen that a schedule was added.
						setResult(RESULT_OK);
						ActivityUtil.finish(AddCalendarActivity.this);
					} else {
						JsonUtil.toastWrongMsg(AddCalendarActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// The failure body is expected to be JSON with a message field. A missing or
					// non-JSON body throws, is caught, and no toast is shown.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
        	}
 }
