/*
 * Lets the user edit or delete one existing overtime application. onCreate reads the record's id,
 * reason, start and end times, hours and type code from the launching Intent, fills the form, and
 * fetches the approver names to show. Each time field is set by a date picker that opens a time
 * picker once a day is chosen. The type is set by a three-choice dialog that also updates the type
 * code. On confirm, checkParam validates the form and stores the trimmed times in fields that
 * LoadData then posts; the delete button, after a confirmation dialog, sends only the id and then
 * opens OverTimeReqActivity.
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
import android.view.View.OnClickListener;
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
 * 编辑加班申请
 */
public class OverTimeEditActivity extends BaseActivity implements OnClickListener {

	private TextView tv_left_txt,tv_title,tv_right_txt;//上一页
	private TextView time_name;
	private TextView tv_start_time;//开始时间
	private TextView tv_end_time,tv_overtype;//结束时间
	private EditText  et_reason;
	private EditText et_hours;
	private Button btn_delete;
	/**
	 * Type code sent as overtime_type, one of "1", "2" or "3"; seeded from the Intent in onCreate
	 * and replaced whenever dialogOverType is used.
	 */
	private String type = "0";
	/**
	 * Values copied from the Intent extras, used only by initView to fill the form; LoadData reads
	 * the widgets instead.
	 */
	String id = "";
	String reason ="";
	String startTime="";
	String endTime = "";
	String hours="";
	String overTimeType= "";
	
	/**
	 * Trimmed start and end text stored by checkParam; LoadData sends these fields, so it must run
	 * only after checkParam has returned true.
	 */
	String starttime=" ";
    String endtime = "";
    /**
     * Approver list filled by getLeaderName; each successful response replaces the whole list.
     */
    List<AddDayReportActivity.Item> reportObjeceList = new ArrayList<AddDayReportActivity.Item>();
    /**
     * Shared by both date pickers; each callback sets year, month and day before formatting, so a
     * day picked earlier for the other field never leaks into the result.
     */
    protected Calendar mDate = Calendar.getInstance();
    String dateStr = "";
    Calendar today = Calendar.getInstance();
    /**
     * Day part in yyyy-MM-dd from the start picker, used as the prefix of the start time string.
     */
    private String date ="";
    String str="";
    /**
     * Day part in yyyy-MM-dd from the end picker, used as the prefix of the end time string.
     */
    private String datEnd="";
    String strEnd = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overtime_new);
		// The request starts before initView assigns time_name, but the response is posted to the
		// main thread's message queue, so its handler cannot run before onCreate returns.
		getLeaderName();
		id = getIntent().getStringExtra("id");
		reason = getIntent().getStringExtra("reason");
		startTime = getIntent().getStringExtra("startTime");
		endTime = getIntent().getStringExtra("endTime");
		hours = getIntent().getStringExtra("hours");
		overTimeType = getIntent().getStringExtra("overTimeType");
		// Starting from the record's own code means saving without opening the type dialog keeps
		// the existing type.
		type = overTimeType;
		initView();
		setListener();
	}
	
	private void initView() {

		tv_title = (TextView)findViewById(R.id.titlebar_title);
		tv_title.setText("编辑加班申请");
		tv_left_txt = (TextView)findViewById(R.id.titlebar_left_Txt);
		tv_left_txt.setVisibility(View.VISIBLE);
		tv_right_txt = (TextView)findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText(R.string.complete);
		btn_delete =(Button) findViewById(R.id.btn_del);
		btn_delete.setVisibility(View.VISIBLE);
		time_name = (TextView) findViewById(R.id.tv_reportObject);
		tv_start_time = (TextView) findViewById(R.id.tv_sdate);
		tv_end_time= (TextView) findViewById(R.id.tv_edate);
		et_reason = (EditText) findViewById(R.id.et_01);
		et_hours = (EditText) findViewById(R.id.et_overtime_hours);
		// Opens the phone keypad, which offers digits and a few symbols for the hours field.
		et_hours.setInputType(InputType.TYPE_CLASS_PHONE);
		tv_overtype = (TextView) findViewById(R.id.tv_overtype);
		tv_start_time.setText(startTime);
		tv_end_time.setText(endTime);
		// Codes map to the same labels that dialogOverType assigns; a null or unknown code sets no
		// label here.
		if ("1".equals(overTimeType))
			tv_overtype.setText("工作日");
		else if ("2".equals(overTimeType))
			tv_overtype.setText("双休日");
		else if ("3".equals(overTimeType))
			tv_overtype.setText("节假日");
		
		et_hours.setText(hours);
		et_reason.setText(reason);
	}
	
	private void setListener() {
		tv_left_txt.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		tv_overtype.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			dialogDetele();
			break;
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
			// Submits only when every check passes.
			if (checkParam())
				LoadData();
			break;
		case R.id.tv_overtype:
			dialogOverType();
			break;
		}
	}

	/**
	 * 检查输入是否合规
	 */
	private boolean checkParam() {
		// Checks run in a fixed order and only the first failing one is toasted.
		boolean flag = false;
		// Stored in fields because LoadData sends these values rather than reading the views
		// again.
		starttime = tv_start_time.getText().toString().trim();
        endtime = tv_end_time.getText().toString().trim();
        if (TextUtils.isEmpty(tv_overtype.getText().toString().trim())) {
            toast("请选择加班日期类型");
        } else if (TextUtils.isEmpty(tv_start_time.getText().toString().trim())) {
            toast("请选择加班开始时间");
        } else if (TextUtils.isEmpty(tv_end_time.getText().toString().trim())) {
            toast("请选择加班结束时间");
        } else if (TextUtils.isEmpty(et_hours.getText().toString().trim())) {
            toast("加班小时数不能为空");
        } else {
            // Picker output has an unpadded hour, such as hour 9 and minute 5 giving "<day>
            // 9:05:00"; the default lenient parsing still accepts the single-digit hour.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date st = sdf.parse(starttime);
                Date ed = sdf.parse(endtime);
                // Equal times pass; only a start strictly after the end is rejected.
                if (st.compareTo(ed) > 0) {
                    toast("结束日期需大于开始日期");
                    return flag;
                }
            } catch (Exception e) {
                toast("时间格式不正确，请重新选择");
                return flag;
            }
            flag = true;
        }
        return flag;
    }

	/**
	 * 提交数据
	 */
	private void LoadData() {
		
		
		// These locals hide the Intent-copied fields of the same name, so the current form
		// contents are sent.
		String hours = et_hours.getText().toString().trim();
        String reason = et_reason.getText().toString().trim();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.backend.example/apis/overtime/overtime-edit";
        params.put("userid", SharedPrefUtil.getUserID());
        params.put("companyid", SharedPrefUtil.getCompID());
        params.put("overtime_type", type);
        params.put("overtimeid", id);

        params.put("begin_time", starttime);
        params.put("end_time", endtime);
        params.put("overtime_hour", hours);
        params.put("reason", reason);
        // Shown while the request runs; both callbacks dismiss it before anything else.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    dlg.dismiss();
                try {
                    // JsonUtil.isSuccess decides the outcome; on success the screen closes,
                    // otherwise the server's message is toasted.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                       
                    	ActivityUtil.finish(OverTimeEditActivity.this);
                    } else {
                        JsonUtil.toastWrongMsg(OverTimeEditActivity.this, obj);
                    }
                } catch (Exception e) {
                    // A body that is not JSON is only logged; the progress dialog is already gone.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                 dlg.dismiss();
                try {
                    // If the failure carries no body or a body that is not JSON, the exception is
                    // caught and no message is toasted.
                    String str = new String(responseBody);
                    JSONObject obj = new JSONObject(str);
                    String message = obj.getString("message");
                    toast(message);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
	}

	/**
	 * 获取审核人
	 */
	private void getLeaderName() {
	 AsyncHttpClient client =new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.backend.example/apis/common/leader";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						String json = obj.getString("result");
						// The result array is mapped to Item objects and their names joined with
						// commas, e.g. names A, B and C give "A,B,C".
						reportObjeceList = JSON.parseArray(json, AddDayReportActivity.Item.class);
                         String str;
                         // An empty array makes get(0) throw; the catch logs it and the label
                         // keeps its previous text.
                         str = reportObjeceList.get(0).name;
                         if(reportObjeceList.size() > 1)
                         {
                             for(int i = 1 ;i < reportObjeceList.size() ; i++)
                             {
                                 str = str + "," + reportObjeceList.get(i).name;
                             }

                         }
						time_name.setText(str);

					} else {
						JsonUtil.toastWrongMsg(OverTimeEditActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// Every transport failure shows the same network toast.
				toast("请检查网络");

			}
		});
	}
	
	private void showStartDate() {
		// With y, m and d all 0, the picker always opens on today's date.
		int y = 0;
		int m = 0;
		int d = 0;
	   
	      final DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
	  		
	  		@Override
	  		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
	  			mDate.set(Calendar.YEAR, year);
	  			mDate.set(Calendar.MONTH, monthOfYear);
	  			mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	  			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	  		    // Stored in a field because the time dialog opened next reads it when the user
	  		    // confirms a time.
	  		    date = sdf.format(mDate.getTime());
	  		    dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
	  		    // The time picker opens only after a day is chosen, so date is already set when
	  		    // its callback fires.
	  		    showStartTimeDialog();

	  		}
	  	}, y == 0 ? today.get(Calendar.YEAR) : y,
	  			m == 0 ? today.get(Calendar.MONTH) : m - 1, d == 0 ? today.get(Calendar.DAY_OF_MONTH) : d);

		dlg.show();
	}
	
	public void showStartTimeDialog(){
        Calendar t = Calendar.getInstance();
        Dialog timeDia = new TimePickerDialogView(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                 // Minutes are zero-padded but the hour is not: 9:05 gives "<day> 9:05:00", which
                 // checkParam later parses.
                 str = date + " " + hourOfDay + ":" +
                         (minute<10 ? "0"+minute : minute) + ":00";
                tv_start_time.setText(str);

            }
        },t.get(Calendar.HOUR_OF_DAY),t.get(Calendar.MINUTE),true);
        timeDia.setTitle("请选择时间");
        timeDia.show();
         // show() does not wait for the user, so this reset runs at once; str is assigned again
         // when a time is picked.
         str ="";
    }
	
	private void showeNDDate() {
        int y = 0;
        int m = 0;
        int d = 0;
   
        // Same chain as showStartDate, but the chosen day goes to datEnd and then to the end time
        // dialog.
        final DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
  		
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, monthOfYear);
                mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                datEnd = sdf.format(mDate.getTime());
                dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                showEndTimeDialog();
            }
        }, y == 0 ? today.get(Calendar.YEAR) : y,
                m == 0 ? today.get(Calendar.MONTH) : m - 1, d == 0 ? today.get(Calendar.DAY_OF_MONTH) : d);

        dlg.show();
	}
    
    public void showEndTimeDialog(){
        Calendar t = Calendar.getInstance();
        Dialog timeDia = new TimePickerDialogView(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // Builds the end time the same way as the start time, using datEnd as the day.
                strEnd = datEnd + " " + hourOfDay + ":" +
                         (minute<10 ? "0"+minute : minute) + ":00";
                tv_end_time.setText(strEnd);
            }
        },t.get(Calendar.HOUR_OF_DAY),t.get(Calendar.MINUTE),true);
        timeDia.setTitle("请选择时间");
        timeDia.show();
        strEnd = "";
    }
	
	/**
	 * 退出编辑
	 */
	private void dialog() {
		// Confirmation before leaving: the right button closes the screen without saving, the left
		// one only closes the dialog.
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
				// Closing the screen also leaves the dialog; cancel dismisses it so it does not
				// outlive the activity.
				finish();
				dialog.cancel();
			}
		});
	}

	/**
	 * 选择加班类型
	 */
	private void dialogOverType() {
		// Each option copies its own text into the type label and sets the matching code, so label
		// and code stay in step.
		View view = View.inflate(this, R.layout.do_select_overtime_ytpe, null);
		final TextView tv_workday = (TextView) view.findViewById(R.id.tv_work_day);
		final TextView tv_weekday = (TextView) view.findViewById(R.id.tv_weekend);
		final TextView tv_holiday = (TextView) view.findViewById(R.id.tv_holiday);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_workday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_overtype.setText(tv_workday.getText().toString().trim());
				// "1" matches the code initView maps to this label.
				type = "1";
				dialog.cancel();

			}
		});
		tv_weekday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_overtype.setText(tv_weekday.getText().toString().trim());
				type = "2";
				dialog.cancel();
			}
		});
		tv_holiday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "3";
				tv_overtype.setText(tv_holiday.getText().toString().trim());
				dialog.cancel();
			}
		});
	}
	/**
	 * 删除加班申请
	 */
	private void deleteData() {
		 // Only the user, company and record id are sent; no form fields are needed for deletion.
		 AsyncHttpClient client =new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://app.backend.example/apis/overtime/overtime-delete";
			params.put("userid", SharedPrefUtil.getUserID());
			params.put("companyid", SharedPrefUtil.getCompID());
			params.put("overtimeid", id);
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						if (JsonUtil.isSuccess(obj)) {
							  // On success the user is sent to OverTimeReqActivity and this screen
							  // closes.
							  ActivityUtil.startActivity(OverTimeEditActivity.this, OverTimeReqActivity.class);
		                        ActivityUtil.finish(OverTimeEditActivity.this);
						} else {
							JsonUtil.toastWrongMsg(OverTimeEditActivity.this, obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// Failure handling is the same as in LoadData: a JSON message is toasted,
					// anything else is only logged.
					dlg.dismiss();
					 try {
	                        String str = new String(responseBody);
	                        JSONObject obj = new JSONObject(str);
	                        String message = obj.getString("message");
	                        toast(message);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
				}
			});
	}
	
	/**
	 * 删除
	 */
	private void dialogDetele() {
		// Confirmation before deleting; the right button starts deleteData, the left one only
		// closes the dialog.
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定删除吗");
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
				// The dialog closes right away; the outcome of the deletion is handled in
				// deleteData's callbacks.
				deleteData();
				dialog.cancel();
			}
		});
	}
}
