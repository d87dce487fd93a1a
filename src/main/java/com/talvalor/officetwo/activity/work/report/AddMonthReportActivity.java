/*
 * Builds a screen for writing a monthly report. It shows the current month, fetches the user's
 * department and then that department's leaders to fill the report-to field, and counts characters
 * in three text boxes. Submitting checks the month and the summary and sends all fields in one GET
 * request; on success it broadcasts, sets RESULT_OK and closes. The shared dateStr holds the full
 * picked day and feeds both the date picker and the request's begin_date, while tv_date shows only
 * its year and month. Leaving always goes through a confirm dialog, from the back button and from
 * the title bar's left text alike.
 */
package com.talvalor.officetwo.activity.work.report;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mEditText.TextViewContent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddMonthReportActivity extends BaseActivity {
	
	private TextViewContent et_01,et_02,et_03;
	private TextView tv_title,tv_edit,tv_goback,tv_reportObject,tv_date
	,tv_num01,tv_num02,tv_num03;
	
	/**
	 * Sent unchanged as report_type in submit.
	 */
	String type = "3";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_month_report);
		
		// initView must run before initEvent, because initEvent attaches listeners to views found
		// there; doTitle inside initView binds the counter views that the watchers write to.
		initView();
		initEvent();
		loadUserInfo();
	}

	private void initView() {
		doTitle() ;
		
		tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);
		tv_date = (TextView) findViewById(R.id.tv_month);
		et_01 = (TextViewContent) findViewById(R.id.et_01);
		et_02 = (TextViewContent) findViewById(R.id.et_02);
		et_03 = (TextViewContent) findViewById(R.id.et_03);
		
		// The label shows only year and month while dateStr keeps the full day, so begin_date
		// defaults to today rather than the first of the month.
		tv_date.setText(DateUtil.getDateNow("yyyy-MM")) ;
		dateStr = DateUtil.getDateNow("yyyy-MM-dd");
	}
	private void doTitle() {
		this.tv_title = (TextView) findViewById(R.id.titlebar_title);
		this.tv_title.setText("新增月报");
		
		this.tv_goback = (TextView) findViewById(R.id.titlebar_left_Txt);
		this.tv_goback.setVisibility(View.VISIBLE);
		
		this.tv_edit = (TextView) findViewById(R.id.titlebar_right_Txt);
		this.tv_edit.setVisibility(View.VISIBLE);
		this.tv_edit.setText(R.string.submit);
		
		this.tv_num01 = (TextView) findViewById(R.id.tv_num01);
		this.tv_num01.setVisibility(View.VISIBLE);
		this.tv_num01.setText("0 字");
		
		this.tv_num02 = (TextView) findViewById(R.id.tv_num02);
		this.tv_num02.setVisibility(View.VISIBLE);
		this.tv_num02.setText("0 字");
		
		this.tv_num03 = (TextView) findViewById(R.id.tv_num03);
		this.tv_num03.setVisibility(View.VISIBLE);
		this.tv_num03.setText("0 字");
		
	}
	private void initEvent() {
		this.tv_goback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog() ;
			}
		});	
		
		this.tv_edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				submit() ;
			}
		});
		
		// Each box has its own watcher so that each updates its own counter view.
		this.et_01.addTextChangedListener(mTextwatcher);
		this.et_02.addTextChangedListener(mTextwatcher02);
		this.et_03.addTextChangedListener(mTextwatcher03);
	}
	
	/**
	 * dateStr is rewritten by the picker and read by submit and showDate; today is fixed when the
	 * activity is created and supplies picker defaults and end_date.
	 */
	String dateStr = "";
	protected Calendar mDate = Calendar.getInstance();
	Calendar today = Calendar.getInstance();
	List<AddDayReportActivity.Item> reportObjeceList = new ArrayList<AddDayReportActivity.Item>();
	
	/*** 统计字符数量 **/
	private int mixNumber = 0;
	TextWatcher mTextwatcher =new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2,int arg3) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The counter is mixNumber plus the raw length, spaces included, so typing "ab " shows
			// 3 字 while submit, which trims, counts 2.
			int num = mixNumber + s.length();
			tv_num01.setText(num + " 字");
			/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
			editStart = et_01.getSelectionStart();
			editEnd = et_01.getSelectionEnd();
			// Past the threshold, the character before the cursor is deleted, the text is set
			// again, and the cursor goes back to the start index it had before the deletion.
			if (temp.length() > 100000000) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				et_01.setText(s);
				et_01.setSelection(tempSelection);
			}
		}
	};
	TextWatcher mTextwatcher02 =new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2,int arg3) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same counting as the first watcher, applied to et_02 and tv_num02.
			int num = mixNumber + s.length();
			tv_num02.setText(num + " 字");
			/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
			editStart = et_02.getSelectionStart();
			editEnd = et_02.getSelectionEnd();
			if (temp.length() > 100000000) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				et_02.setText(s);
				et_02.setSelection(tempSelection);
			}
		}
	};
	TextWatcher mTextwatcher03 =new TextWatcher() {
		private CharSequence temp;
		private int editStart;
		private int editEnd;

		@Override
		public void onTextChanged(CharSequence s, int arg1, int arg2,int arg3) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int arg1, int arg2,int arg3) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same counting as the first watcher, applied to et_03 and tv_num03.
			int num = mixNumber + s.length();
			tv_num03.setText(num + " 字");
			/** 得到光标开始和结束位置 ,超过最大数后记录刚超出的数字索引进行控制 */
			editStart = et_03.getSelectionStart();
			editEnd = et_03.getSelectionEnd();
			if (temp.length() > 100000000) {
				s.delete(editStart - 1, editEnd);
				int tempSelection = editStart;
				et_03.setText(s);
				et_03.setSelection(tempSelection);
			}
		}
	};
	private void loadUserInfo(){
		AsyncHttpClient client = new AsyncHttpClient();
		// Only this first request sets a 5000 ms timeout; the leader and submit clients keep their
		// defaults.
		client.setTimeout(5000) ;
		RequestParams params = new RequestParams();
		String url = "http://api.reports.example/apis/common/get-my-info";
		params.put("user_id",SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						// This chains the second request: the department field of the result
						// object is what loadLeader queries with, so leaders load only after this
						// call succeeds. A parse error is only printed.
						loadLeader(o.getString("department"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// A network failure here is silent, and the report-to field stays empty.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				
			}});
	}
	private void loadLeader(String deptID){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.reports.example/apis/common/get-my-leader";
		params.put("department_id",deptID);
		params.put("company_id", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						String json = obj.getString("result");
						// The result is a JSON array in text form, flattened by stripping brackets
						// and quotes; ["A","B"] becomes A,B.
						tv_reportObject.setText(json.replace("[", "").replace("]", "").replace("\"", ""));
					}else {
						JsonUtil.toastWrongMsg(AddMonthReportActivity.this, obj);
						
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
	/** 提交 **/
	private void submit(){
		// Checks run in order, month first and then summary, and only the first failure is
		// toasted; plan and advice may be empty.
		String date = tv_date.getText().toString().trim();
		String summary = et_01.getText().toString().trim();
		String plain = et_02.getText().toString().trim();
		String advice = et_03.getText().toString().trim();
		if (TextUtils.isEmpty(date)) {
			toast("请选择日期");
		} else if (TextUtils.isEmpty(summary)) {
			toast("请输入本月工作总结");
		} else {
			// num is the length of the trimmed summary only, not of all three boxes.
			int num = summary.length();
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://api.reports.example/apis/work-report/add-work-report";
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("report_type", type);
			params.put("begin_date", dateStr);
			// end_date comes from getNextDay, which is one year after today, not after the picked
			// day.
			params.put("end_date", getNextDay());
			params.put("summary", summary);
			params.put("plain", plain);
			params.put("advice", advice);
			params.put("num", num+"");
			
			// Both callbacks dismiss the dialog first, so a reply that fails to parse still clears
			// it.
			final ProgressDialog dlg = ProgressDialog.show(this, "","请稍等");
			client.get(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						// toastWrongMsg runs on every reply that parses, before the success check.
						JsonUtil.toastWrongMsg(AddMonthReportActivity.this, obj);
						if (JsonUtil.isSuccess(obj)) {
							// On success the broadcast is sent, then RESULT_OK is set for the
							// caller, then the screen closes.
							Intent intent=new Intent("com.example.broadcasttext.My_BROADCAST");      
					        sendBroadcast(intent);  
							setResult(Activity.RESULT_OK);
							ActivityUtil.finish(AddMonthReportActivity.this);
						} 
					} catch (Exception e) {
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
	private String getNextDay(){
		// Cloning keeps today unchanged; only the year is incremented, and the month and day stay
		// as they are.
		Calendar next = (Calendar) today.clone();
		next.add(Calendar.YEAR, 1);
		
		return DateUtil.formatDateToString(next.getTime(), "yyyy-MM-dd");
	}
	/** 修改时间 **/
	private void showDate() {
		String exsits_time = dateStr;
		int year = 0, month =0 , day = 0;
		// dateStr always holds a full yyyy-MM-dd value here, so the split gives three parts; if it
		// held four or fewer characters, the zeros would make the picker open on today.
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}
		// dateStr stores 1-based months but the dialog takes 0-based ones, hence month-1; a stored
		// 3 opens as index 2.
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The picker's 0-based month goes straight into Calendar.MONTH, which is
						// also 0-based; Locale.US keeps the formatted digits ASCII so the later
						// split and parse work.
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, monthOfYear);
						mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						dateStr = sdf.format(mDate.getTime());
						
						// Only year and month are shown, but dateStr keeps the day for begin_date
						// and for the next time the picker opens.
						tv_date.setText(dateStr.split("-")[0]+"-"+dateStr.split("-")[1]);
					}
				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month-1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
		dlg.show();
	}
	
	private void dialog(){
		View view = View.inflate(this, R.layout.dialog_del, null) ;
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title) ;
		Button tv_left= (Button) view.findViewById(R.id.tv_left) ;
		Button tv_right = (Button) view.findViewById(R.id.tv_right) ;
		tv_title.setText("确定退出编辑吗");
		
		// The left button only closes the dialog; the right one finishes the activity and then
		// cancels the dialog.
		final Dialog dialog = new Dialog(this, R.style.friend_dialog) ;
        dialog.setContentView(view);
        dialog.show();
		
		tv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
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
	
	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// super is not called, so Back never closes the screen directly and always asks first.
		dialog();
	}

	/**
	 * Dispatches on view id; only ll_month acts, by opening the month picker.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_month:
			showDate();
			break;

		default:
			break;
		}
	}
}
