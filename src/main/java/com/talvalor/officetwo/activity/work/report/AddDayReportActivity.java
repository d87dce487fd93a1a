/*
 * Lets the user write and submit a daily work report with a summary, a plan and suggestions, each
 * showing a live character count. On start it makes two chained requests: the user's info gives a
 * department id, which is then used to fetch the report recipients shown in tv_reportObject.
 * Submitting checks the date and summary, sends all fields as report type 1 and, on success,
 * broadcasts, returns RESULT_OK and closes. Leaving by the left text or the back key always goes
 * through a confirmation dialog first.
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

/**
 * 新增日报
 * 
 */
public class AddDayReportActivity extends BaseActivity {
	/**
	 * submit sends this unchanged as report_type.
	 */
	String type = "1";	//汇报类型，1 为日报
	private TextView tv_title;
	private TextView tv_goback;
	private TextView tv_edit;
	private TextView tv_reportObject,tv_date;	//汇报对象,时间
	private TextViewContent et_01,et_02,et_03;		//总结,计划,建议,
	private TextView tv_num01,tv_num02,tv_num03;	//字数

	/**
	 * Holds the date last picked in showDate. The picker writes its year, month and day into this
	 * field.
	 */
	protected Calendar mDate = Calendar.getInstance();		// 日期
	String dateStr = "";		//时间
	/**
	 * Fixed reference taken at creation. It supplies the picker defaults when no date can be
	 * parsed, and it is the base for getNextDay.
	 */
	Calendar today = Calendar.getInstance();  //当前时间 

	List<Item> reportObjeceList = new ArrayList<Item>();	//汇报对象
	
	//字数统计的起始值
	private int mixNumber = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_day_report);
		initView();
		initEvent();
		loadUserInfo();
	}

	private void initView() {
		doTitle();
		
		tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);
		tv_date = (TextView) findViewById(R.id.tv_date);
		et_01 = (TextViewContent) findViewById(R.id.et_01);
		et_02 = (TextViewContent) findViewById(R.id.et_02);
		et_03 = (TextViewContent) findViewById(R.id.et_03);
		tv_num01 = (TextView) findViewById(R.id.tv_num01);
		tv_num01.setVisibility(View.VISIBLE);
		tv_num01.setText("0 字");
		tv_num02 = (TextView) findViewById(R.id.tv_num02);
		tv_num02.setVisibility(View.VISIBLE);
		tv_num02.setText("0 字");
		tv_num03 = (TextView) findViewById(R.id.tv_num03);
		tv_num03.setVisibility(View.VISIBLE);
		tv_num03.setText("0 字");
		
		// The date field starts at today in yyyy-MM-dd, the same format that showDate parses and
		// submit sends.
		tv_date.setText(DateUtil.getDateNow("yyyy-MM-dd"));
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("新增日报");
		tv_goback = (TextView) findViewById(R.id.titlebar_left_Txt);
		tv_goback.setVisibility(View.VISIBLE);
		tv_edit = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_edit.setVisibility(View.VISIBLE);
		tv_edit.setText(R.string.submit);
		
		tv_goback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog();
			}
		});
	}
	
	private void initEvent() {
		tv_edit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				submit();
			}
		});
		// Each field has its own watcher so that each count goes to its own label.
		et_01.addTextChangedListener(mTextwatcher01);
		et_02.addTextChangedListener(mTextwatcher02);
		et_03.addTextChangedListener(mTextwatcher03);
	}
	
	/**
	 * 获取当前用户所在部门，再加载汇报对象
	 */
	private void loadUserInfo() {
		// Uses a 5-second timeout. Only a successful body's result.department is passed on to
		// loadLeader. On failure or an unsuccessful body, no recipients are requested and
		// tv_reportObject is left unchanged.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5 * 1000);
		RequestParams params = new RequestParams();
		String url = "http://app.workhub.example/apis/common/get-my-info";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// result is itself a JSON string, so it is parsed a second time.
						JSONObject o = new JSONObject(obj.getString("result"));
						loadLeader(o.getString("department"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * 设置区域长
	 * @param deptID 部门id
	 */
	private void loadLeader(String deptID) {
		AsyncHttpClient client = new AsyncHttpClient();
		 RequestParams params = new RequestParams();
		 String url = "http://app.workhub.example/apis/common/get-my-leader";
		 params.put("department_id", deptID);
		 params.put("company_id", SharedPrefUtil.getCompID());
		 client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// The recipient list arrives as JSON array text. Stripping the brackets
						// and quotes turns ["A","B"] into A,B for display.
						String json = obj.getString("result");
						tv_reportObject.setText(json.replace("[", "").replace("]", "").replace("\"", ""));
					} else {
						JsonUtil.toastWrongMsg(AddDayReportActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				toast("请检查网络");
			}
		});
	}

	/**
	 * Reads all three texts trimmed. Only the date and summary are required; the plan and advice
	 * may be sent empty. The date check comes first, so an empty date is reported even when the
	 * summary is also empty.
	 */
	private void submit() {
		String date = tv_date.getText().toString().trim();
		String summary = et_01.getText().toString().trim();
		String plain = et_02.getText().toString().trim();
		String advice = et_03.getText().toString().trim();
		
		if (TextUtils.isEmpty(date)) {
			toast("请选择日期");
		}
		else if(TextUtils.isEmpty(summary)) {
			toast("请输入今天工作总结");
		}
		else {
			// num is the trimmed summary's length, for example 12 for a 12-character summary, and
			// it is sent as text.
			int num = summary.length() ;
			
			AsyncHttpClient client = new AsyncHttpClient();
			 RequestParams params = new RequestParams();
			 String url = "http://app.workhub.example/apis/work-report/add-work-report";
			 params.put("user_id", SharedPrefUtil.getUserID());
			 params.put("company_id", SharedPrefUtil.getCompID());
			 params.put("report_type", type);
			 params.put("begin_date", date);
			 // end_date is not the picked date but today plus twenty years, taken from getNextDay.
			 params.put("end_date", getNextDay());
			 params.put("summary", summary);
			 params.put("plain", plain);
			 params.put("advice", advice);
			 params.put("num", ""+num);
			 // The progress dialog is dismissed at the start of both callbacks, before any
			 // parsing. A body that fails to parse therefore cannot leave it showing.
			 final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			 client.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						JsonUtil.toastWrongMsg(AddDayReportActivity.this, obj);
						// Only on success does the broadcast with this action go out, RESULT_OK
						// tell the caller a report was added, and the screen close. Otherwise the
						// screen stays open with the text intact for another try.
						if (JsonUtil.isSuccess(obj)) {
							Intent intent=new Intent("com.example.broadcasttext.My_BROADCAST");
							sendBroadcast(intent);
							setResult(Activity.RESULT_OK);
							ActivityUtil.finish(AddDayReportActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dlg.dismiss();
					toast("请检查网络");
				}
			});
		}
	}
	
	/**
	 * Copies today so the shared Calendar is not moved, then adds 20 years and formats the result
	 * as yyyy-MM-dd. The month and day stay the same as today's.
	 */
	private String getNextDay() {
		Calendar next = (Calendar) today.clone();
		next.add(Calendar.YEAR, 20);
		return DateUtil.formatDateToString(next.getTime(), "yyyy-MM-dd");
	}

	/**
	 * Seeds the picker from the shown date when its text is longer than 4 characters, splitting it
	 * on "-" as year, month and day; otherwise it uses today. The picker counts months from 0, so
	 * a shown month of 03 is passed as 2. The zero checks pick today's fields only when parsing
	 * was skipped.
	 */
	private void showDate() {
		String exsits_time = tv_date.getText().toString().trim();
		int year = 0;
		int month = 0;
		int day = 0;
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		} 
		
		DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				mDate.set(Calendar.YEAR, year);
				mDate.set(Calendar.MONTH, monthOfYear);
				mDate.set(Calendar.DATE, dayOfMonth);
				// Formats the picked date back to yyyy-MM-dd so that submit sends it in the same
				// form the field started with.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

				String date = sdf.format(mDate.getTime());
				dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
				tv_date.setText(date);
			}
		}, year == 0 ? today.get(Calendar.YEAR) : year,
				   month == 0 ? today.get(Calendar.MONTH) : month - 1,
				   day == 0 ? today.get(Calendar.DATE) : day);
		dlg.show();
	}
	
	/**
	 * Confirms leaving. The left button only closes the dialog, while the right one finishes the
	 * activity and discards any unsent text.
	 */
	private void dialog() {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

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
	 * The back key goes through the same confirmation instead of closing at once.
	 */
	@Override
	public void onBackPressed() {
		dialog();
	}
	
	/**
	 * Only the date row is handled, and it opens the picker.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_date:
			showDate();
			break;
				
		default:
			break;
		}
	}

	/**
	 * 总结
	 */
	TextWatcher mTextwatcher01 = new TextWatcher() {
		private CharSequence temp;
		private int editStart ;
        private int editEnd ;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			// Keeps the latest text for the length check in afterTextChanged.
			temp = s;		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// mixNumber is 0, so the label shows the plain length; typing abc gives "3 字".
			int num = mixNumber + s.length();
			tv_num01.setText(num+" 字");
	       editStart = et_01.getSelectionStart();
           editEnd = et_01.getSelectionEnd();
           // Past 100000000 characters, the character before the cursor is removed and the text
           // and cursor are set again. setText runs this watcher once more.
           if (temp.length() > 100000000) {
               s.delete(editStart - 1, editEnd);
               int tempSelection = editStart;
               et_01.setText(s);
               et_01.setSelection(tempSelection);
           }
		}
	};
	
	/**
	 * 计划
	 */
	TextWatcher mTextwatcher02 = new TextWatcher() {
		private CharSequence temp;
		private int editStart ;
        private int editEnd ;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			temp = s;		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Same counting and length check as the summary watcher, applied to the plan field and
			// tv_num02.
			int num = mixNumber + s.length();
			tv_num02.setText(num+" 字");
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
	
	/**
	 * 问题建议
	 */
	TextWatcher mTextwatcher03 = new TextWatcher() {
		private CharSequence temp;
		private int editStart ;
        private int editEnd ;
		@Override
		public void onTextChanged(CharSequence s, int start, int before,int count) {
			temp = s;		
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,int after) {

		}
		
		@Override
		public void afterTextChanged(Editable s) {
			// Same counting and length check as the summary watcher, applied to the suggestions
			// field and tv_num03.
			int num = mixNumber + s.length();
			tv_num03.setText(num+" 字");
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
	
	/**
	 * Holds one recipient's user_id and name.
	 */
	public static class Item {
		public String user_id;
		public String name;
	}
}
