/*
 * Lets a user view and edit the company's attendance settings: sign-in and sign-out times, working
 * weekdays, the attendance location and its valid range. onCreate builds the views, then load
 * fetches the current configuration, which setData writes into the text views and into the day and
 * coordinate fields. Each picker, dialog and child activity updates one text view or field. submit
 * later reads those text views back, so the displayed text is the state that gets saved. Location
 * and work-cycle results return through onActivityResult, matched by the request codes used when
 * the child activities are started.
 */
package com.talvalor.officetwo.activity.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 考勤设置
 */
public class SignSettingActivity extends BaseActivity{
	private TextView tv_title, tv_submit;
    private LinearLayout ll_goback;
	private TextView tv_signIn, tv_signOut, tv_signAddr, tv_signRange, tv_workCycle;
	
    /**
     * Reused to widen the first row of the work-cycle dialog to the screen width.
     */
    ViewGroup.LayoutParams para;
    /**
     * Screen width in pixels from MathUtil, set in onCreate before any dialog can be opened.
     */
    int screenWidth;
    /**
     * Only the hour and minute chosen in the pickers matter here; the date part is whatever the
     * calendar was created with, and the HH:mm format never shows it.
     */
    protected Calendar start = Calendar.getInstance();
    protected Calendar end = Calendar.getInstance();
    /**
     * Coordinates as strings, filled by setData from the server or by the address screen's result,
     * and sent unchanged by submit; they stay empty until one of those runs.
     */
    String latitude = "";
    String longitude = "";
    String addr = "";
    /**
     * Working-day flags from Monday (index 0) to Sunday; setWockCycle treats 1 as a working day
     * and any other value as a day off.
     */
    int[] day = new int[7];
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_setting);
		screenWidth = MathUtil.getPhonePX(this);
		initView();
		// load must come after initView because its response handler writes into the text views
		// found there.
		load();
	}

	private void initView() {
		// 标题.				
		doTitle();
		tv_signIn = (TextView) findViewById(R.id.tv_signIn);
		tv_signOut = (TextView) findViewById(R.id.tv_signOut);
		tv_workCycle = (TextView) findViewById(R.id.tv_workCycle);
		tv_signAddr = (TextView) findViewById(R.id.tv_signAddr);
		tv_signRange = (TextView) findViewById(R.id.tv_signRange);
	}

	private void doTitle() {
        // 标题.
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.comp_setting_04);
        tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_submit.setVisibility(View.VISIBLE);
        
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	submit();
            }
        });
	}
	
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.attendance-host.example/apis/work-time-config/app-index";    
        // The server selects the configuration by the company id kept in shared preferences.
        params.put("company_id", SharedPrefUtil.getCompID());
        // Both callbacks dismiss the blocking progress dialog, so every response path closes it.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				// A parse error, including a missing key thrown from setData, is only printed;
				// fields set before the failure keep their new values.
				try{
					JSONObject obj=new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					}else{
						JsonUtil.toastWrongMsg(SignSettingActivity.this, obj);	
					}
				}catch(Exception e){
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
	
	private void setData(JSONObject obj) throws Exception {
		// The result value is read as text and parsed into its own object before the fields are
		// read.
		JSONObject o = new JSONObject(obj.getString("result"));
		// Times arrive with seconds; keeping the first five characters turns "08:30:00" into
		// "08:30", the HH:mm form the pickers and submit expect.
		tv_signIn.setText(o.getString("am_begin_time").substring(0, 5));
		tv_signOut.setText(o.getString("pm_end_time").substring(0, 5));
		
		// Each weekday flag arrives as a string and is parsed; a non-numeric value throws and
		// stops the rest of setData.
		day[0] = Integer.parseInt(o.getString("monday"));
		day[1] = Integer.parseInt(o.getString("tuesday"));
		day[2] = Integer.parseInt(o.getString("wednesday"));
		day[3] = Integer.parseInt(o.getString("thursday"));
		day[4] = Integer.parseInt(o.getString("friday"));
		day[5] = Integer.parseInt(o.getString("saturday"));
		day[6] = Integer.parseInt(o.getString("sunday"));
		setWockCycle();
		tv_signAddr.setText(o.getString("address"));
		longitude = o.getString("longi");
		latitude = o.getString("rati");
		// Removing any "m" before appending one keeps a single unit suffix, so "500m" and "500"
		// both display as "500m".
		tv_signRange.setText(o.getString("range").replace("m", "") + "m");
	}
	
    private void showStartTimePicker() {
    	Calendar today = Calendar.getInstance();
    	String exsits_time = tv_signIn.getText().toString();
    	int h = today.get(Calendar.HOUR_OF_DAY);
    	int m = today.get(Calendar.MINUTE);
    	// Text longer than four characters is taken as an existing HH:mm time, so "08:30" opens
    	// the picker at 8 and 30; otherwise the picker opens at the current time.
    	if (exsits_time.length() > 4) {
    		h = Integer.parseInt(exsits_time.split(":")[0]);
    		m = Integer.parseInt(exsits_time.split(":")[1]);
    	}
        // The trailing true argument selects 24-hour mode, matching the HH:mm pattern used for
        // display.
        TimePickerDialog timeDialog = new TimePickerDialog(SignSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                start.set(Calendar.HOUR_OF_DAY, hourOfDay);
                start.set(Calendar.MINUTE, minute);
                // Locale.US fixes the digit format whatever the device locale, so submit sends a
                // time in the same form load receives.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String date = sdf.format(start.getTime());
                tv_signIn.setText(date);
            }
        }, h, m, true);
        timeDialog.show();
    }
    
    /**
     * Mirror of showStartTimePicker for the sign-out time, storing into end and tv_signOut.
     */
    private void showEndTimePicker() {
    	Calendar today = Calendar.getInstance();
    	String exsits_time = tv_signOut.getText().toString();
    	int h = today.get(Calendar.HOUR_OF_DAY);
    	int m = today.get(Calendar.MINUTE);
    	if (exsits_time.length() > 4) {
    		h = Integer.parseInt(exsits_time.split(":")[0]);
    		m = Integer.parseInt(exsits_time.split(":")[1]);
    	}
        TimePickerDialog timeDialog = new TimePickerDialog(SignSettingActivity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            	end.set(Calendar.HOUR_OF_DAY, hourOfDay);
            	end.set(Calendar.MINUTE, minute);
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
                String date = sdf.format(end.getTime());
                tv_signOut.setText(date);
            }
        }, h, m, true);
        timeDialog.show();
    }
    
    // 二級菜单 考勤范围选择
	private void dialog() {	
		// The option labels come from the layout; the tapped one is copied as-is into
		// tv_signRange, and submit later strips its "m".
		View view = View.inflate(this, R.layout.dialog_sign_setting,null); //取得dialog界面.
		
		final TextView tv_01 = (TextView)view.findViewById(R.id.dialog_tv_01);
		final TextView tv_02 = (TextView)view.findViewById(R.id.dialog_tv_02);
		final TextView tv_03 = (TextView)view.findViewById(R.id.dialog_tv_03);		

		tv_01.setGravity(Gravity.CENTER);
		tv_02.setGravity(Gravity.CENTER);
		tv_03.setGravity(Gravity.CENTER);
		
		final Dialog dialog = new Dialog(this,R.style.friend_dialog);	//加载Dialog.
		dialog.setContentView(view);
		dialog.show();
		
		//点击选择直接赋值
		tv_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				tv_signRange.setText(tv_01.getText().toString().trim());
				dialog.cancel();
			}
		});
		
		tv_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_signRange.setText(tv_02.getText().toString().trim());
				dialog.cancel();
			}
		});	
		
		tv_03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_signRange.setText(tv_03.getText().toString().trim());
				dialog.cancel();
			}
		});	
	}
	
	// 一級菜单.
	private void dialogWorkCycle() {		
		// Reuses the photo-selection layout: the camera row becomes the custom-cycle entry and the
		// photo row is hidden.
		View view = View.inflate(this, R.layout.dialog_select_photo, null); //dialog的界面.	
		
		TextView Txt01 = (TextView)view.findViewById(R.id.tv_big);
		TextView Txt02 = (TextView)view.findViewById(R.id.tv_camera);
		TextView Txt03 = (TextView)view.findViewById(R.id.tv_photo);
		TextView Txt04 = (TextView)view.findViewById(R.id.tv_cancel);	
		
		Txt01.setText(getResources().getString(R.string.sign_setting_06) + getResources().getString(R.string.sign_setting_07));
		Txt02.setText(getResources().getString(R.string.sign_setting_08));
		Txt03.setVisibility(View.GONE);
		View v = view.findViewById(R.id.select_Gender_V);
		
		// The first row is stretched to the full screen width measured in onCreate.
		para = Txt01.getLayoutParams();
		para.width = this.screenWidth;
		
		Txt01.setLayoutParams(para);
		
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);	//加载Dialog.
		
		dialog.setContentView(view);
		dialog.show();	
		
		Txt01.setVisibility(View.GONE);
		Txt01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				tv_workCycle.setText(getResources().getString(R.string.sign_setting_06));
				dialog.cancel();
			}
		});
		
		Txt02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				Intent intent = new Intent();
				intent.setClass(SignSettingActivity.this, WorkCycleActivity.class);
				// This request code must match the case in onActivityResult that reads the
				// returned work-day array.
				startActivityForResult(intent, 0xc9);
				dialog.cancel();
			}
		});
		
		Txt04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				dialog.cancel();
			}
		});
		
		// Tapping the view found by select_Gender_V also closes the dialog, like the cancel row.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {					
				dialog.cancel();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave all fields untouched.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 0xc8:
				if (data != null) {
					// The returned coordinates and address replace the values loaded from the
					// server; the address text is what submit validates and sends.
					latitude = data.getExtras().getString("latitude");
					longitude = data.getExtras().getString("longitude");
					addr = data.getExtras().getString("addr");
					tv_signAddr.setText(addr);				
				}
				break;
			case 0xc9:
				if (data != null) {
					// The returned array replaces day entirely, so the displayed cycle reflects
					// only the days ticked in WorkCycleActivity.
					day = data.getIntArrayExtra("work");	
					setWockCycle();
				}				
				break;
			}
		}		
	}
	
	/**
	 * Builds a comma-separated list of working-day names; for day {1,1,1,1,1,0,0} it yields the
	 * Monday to Friday names, and with no working day the text is empty, which submit rejects.
	 */
	private void setWockCycle() {
		String workStr = "";
		if (1 == day[0]) {
			workStr += "," + getResources().getString(R.string.work_monday);
		}
		if (1 == day[1]) {
			workStr += "," + getResources().getString(R.string.work_tuesday);
		}
		if (1 == day[2]) {
			workStr += "," + getResources().getString(R.string.work_wednesday);
		}
		if (1 == day[3]) {
			workStr += "," + getResources().getString(R.string.work_thurday);
		}
		if (1 == day[4]) {
			workStr += "," + getResources().getString(R.string.work_friday);
		}
		if (1 == day[5]) {
			workStr += "," + getResources().getString(R.string.work_saturday);
		}
		if (1 == day[6]) {
			workStr += "," + getResources().getString(R.string.work_sunday);
		}
		// 去掉开头的逗号.
		if (workStr.length() > 0) {
			workStr = workStr.substring(1, workStr.length());
		}
		tv_workCycle.setText(workStr);
	}
	
	private void submit() {
		String stime = tv_signIn.getText().toString().trim();
		String etime = tv_signOut.getText().toString().trim();
		String addr = tv_signAddr.getText().toString().trim();
		// The range is sent as a bare number: "500m" becomes "500".
		String range = tv_signRange.getText().toString().trim().replace("m", "");
		// Checks run in screen order and only the first empty field is reported; nothing is sent
		// until all of them pass.
		if (TextUtils.isEmpty(stime)) {
			toast("请选择上班时间");
		}else if (TextUtils.isEmpty(etime)) {
			toast("请选择下班时间");
		}else if (TextUtils.isEmpty(tv_workCycle.getText().toString().trim())) {
			toast("请选择上班周期");
		}else if (TextUtils.isEmpty(addr)) {
			toast("请选择考勤地点");
		}else if (TextUtils.isEmpty(range)) {
			toast("请选择有效范围");
		}else {
			AsyncHttpClient client = new AsyncHttpClient();
	        RequestParams params = new RequestParams();
	        String url = "http://app.attendance-host.example/apis/work-time-config/appkq-modify";    
	        params.put("company_id", SharedPrefUtil.getCompID());
	        params.put("monday", day[0]);
	        params.put("tuesday", day[1]);
	        params.put("wednesday", day[2]);
	        params.put("thursday", day[3]);
	        params.put("friday", day[4]);
	        params.put("saturday", day[5]);
	        params.put("sunday", day[6]);
	        params.put("address", addr);
	        params.put("range", range);
	        params.put("longi", longitude);
	        params.put("rati", latitude);
	        // Seconds are added back, so "08:30" is sent as "08:30:00", the form load receives.
	        params.put("am_begin_time", stime + ":00");
	        params.put("pm_end_time", etime + ":00");
	        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler(){

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try{
						JSONObject obj=new JSONObject(new String(arg2));
						// The message helper runs on every parsed response, before the success
						// check; the screen closes only on success.
						JsonUtil.toastWrongMsg(SignSettingActivity.this, obj);					
						if (JsonUtil.isSuccess(obj)) {
							ActivityUtil.finish(SignSettingActivity.this);
						}
					}catch(Exception e){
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
	 * Dispatches clicks on the setting rows and the back area by view id; only the address case
	 * uses the Intent.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch(v.getId()){
		case R.id.ll_sign:
			dialogWorkCycle();
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.ll_signIn: // 选择上下班时间.
			showStartTimePicker();
			break;
		case R.id.ll_signOut: // 选择上下班时间.
			showEndTimePicker();
			break;
		case R.id.ll_signAddr: // 考勤地点
			intent.setClass(this, CompAddressActivity.class);
			startActivityForResult(intent, 0xc8);
			break;	
		case R.id.ll_signRange: // 考勤范围选择.
			dialog();
			break;
		}
	}
}
