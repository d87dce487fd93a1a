/*
 * Screen for filing a new attendance exception: the user picks a date, a period type and a cause,
 * may add a note, then submits. On creation it fetches the reporting leaders and shows their
 * names. The cause comes back from SignReasonListActivity through onActivityResult, which keeps
 * its id for the request. The period dialog sets the shared field type, and completeData posts
 * date, type, cause id and note, closing the screen when the server reports success. checkParam
 * gates submission on the three chosen labels being filled.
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

/**
 * 新建签到异常记录
 * 新建异常必须选择原因，提交时带上异常原因的ID
 */
public class SignObortNewActivity extends BaseActivity implements OnClickListener{

	
	
	private TextView tv_title,tv_left_txt,tv_right_txt;
	/**
	 * Holds the comma-joined leader names written by getLeaderName's success callback.
	 */
	private TextView time_name;
	/**
	 * Free-text note sent as the reason parameter; it is optional, since checkParam never looks at
	 * it.
	 */
	private EditText et_reason;
	/**
	 * 异常日期
	 */
	private TextView tv_sign_date;
	/**
	 * 时段
	 */
	private TextView tv_sign_time;
	/**
	 * 异常原因
	 */
	private TextView tv_sign_reason;
	
	/*弹出框获取到签到的时段   1工作日，2周末，3节假日*/
	private int type=1;
	/**
	 * 开始时的时间，获取系统当前时间
	 */
	protected Calendar mDate = Calendar.getInstance();
	/**
	 * Replaced wholesale by the parsed leader list; only each item's name is used, to build the
	 * time_name label.
	 */
	List<AddDayReportActivity.Item> reportObjeceList = new ArrayList<AddDayReportActivity.Item>();
	
	String dateStr = "";
	/**
	 * Supplies the picker's starting date when no date has been chosen yet.
	 */
	Calendar today = Calendar.getInstance();
	/**
	 * 异常原因name
	 */
	String reasonName = "";
	/**
	 * Set together with tv_sign_reason in onActivityResult, so a filled reason label and this id
	 * always come from the same result.
	 */
	String id = "";//异常原因ID，用于添加，

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signabort_new);
		// The leader lookup is asynchronous and starts before initView, but its callback runs on
		// the main thread after onCreate returns, so time_name is already bound when it writes the
		// names.
		getLeaderName();
		initView();
		setListener();
		
	}
	
	private void initView() {
		tv_title=(TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("新建考勤异常");
		tv_left_txt=(TextView) findViewById(R.id.titlebar_left_Txt);
		tv_left_txt.setVisibility(View.VISIBLE);
		tv_right_txt=(TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText(R.string.complete);
		time_name=(TextView) findViewById(R.id.tv_reportObject);
		et_reason = (EditText)findViewById(R.id.et_01);//异常原因，备注
		tv_sign_date=(TextView) findViewById(R.id.tv_sdate);
		tv_sign_time=(TextView) findViewById(R.id.tv_sign_shiduan);
		tv_sign_reason=(TextView) findViewById(R.id.tv_sign_reason);
	}
	
	private void setListener() {
		tv_left_txt.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
		tv_sign_time.setOnClickListener(this);
		tv_sign_date.setOnClickListener(this);
		tv_sign_reason.setOnClickListener(this);
	}
	
	

	/**
	 * Handles the five views registered in setListener: date picker, period dialog, cause list,
	 * back confirmation and submit.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sdate:
			showStartDate();
			break;
		case R.id.tv_sign_shiduan:
			dialogChooseType();
			break;
		case R.id.tv_sign_reason:
			Intent intent = new Intent();
			intent.setClass(SignObortNewActivity.this, SignReasonListActivity.class);
			intent.putExtra("flag", "1");
			// The answer is matched in onActivityResult on the result code 200 that the list sets,
			// not on this request code.
			startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_left_Txt:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// Submission happens only once date, period and cause have all been chosen.
			if (checkParam()) {
				completeData();
			}
			
			break;
		}
	}
	/**
	 * 验证
	 */

	private boolean checkParam() {
		// Fields are checked in screen order and only the first missing one is toasted; with no
		// date and no period, only the date prompt shows.
		boolean check = false;
		if (TextUtils.isEmpty(tv_sign_date.getText().toString().trim())) {
			toast("请选择异常日期");
		}else if (TextUtils.isEmpty(tv_sign_time.getText().toString().trim())) {
			toast("请选择异常时段");
		} else if (TextUtils.isEmpty(tv_sign_reason.getText().toString().trim())) {
			toast("请选择异常原因");
		} else{
			check=true;
		}
		
		
		return check;
	}
	
	
	/**
	 * 选择异常原因，SignReasonListActivity传递过来的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The list sets result code 200 when a cause is tapped; any other code, such as the cancel
		// code from backing out, leaves the current cause untouched.
		switch (resultCode) {
		case 200:
			id = data.getExtras().getString("id");
			reasonName = data.getExtras().getString("name");
			tv_sign_reason.setText(reasonName);
			break;

		default:
			break;
		}
		
	}
	
	private void completeData() {
		
		// The date label holds the yyyy-MM-dd text written by showStartDate and is sent unchanged
		// as error_date.
		String enddate = tv_sign_date.getText().toString().trim();
		String reason = et_reason.getText().toString().trim();;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.attendance-demo.example/apis/attendance-error/error-create";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("error_date", enddate);
		// checkParam requires the period label and only dialogChooseType sets it, so type always
		// reflects a choice made in that dialog.
		params.put("error_type", type);
		params.put("error_cause", id);
		params.put("reason", reason);
		// Modal progress dialog, dismissed in both the success and the failure callback.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// On success the screen closes; otherwise the server message is shown and the
					// form stays filled so the user can submit again.
					if (JsonUtil.isSuccess(obj)) {
						ActivityUtil.finish(SignObortNewActivity.this);
					} else {
						JsonUtil.toastWrongMsg(SignObortNewActivity.this, obj);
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
					// An error body is read for its message field; a missing or non-JSON body
					// lands in the catch and shows the generic network toast.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
					toast("请检查网络");
				}
			}
		});
	}
	
	
	
	
	/**
	 * 选择签到类型
	 */
	private void dialogChooseType() {
		// Each option copies its own visible text into the period label and sets type to 1 for
		// workday, 2 for weekend or 3 for holiday, then closes the dialog.
		final View view = View.inflate(SignObortNewActivity.this,
				R.layout.do_select_sign_ytpe, null);
		final TextView tv_workday = (TextView) view
				.findViewById(R.id.tv_work_day);
		final TextView tv_weekday = (TextView) view
				.findViewById(R.id.tv_weekend);
		final TextView tv_holiday = (TextView) view
				.findViewById(R.id.tv_holiday);
		final Dialog dialog = new Dialog(SignObortNewActivity.this,
				R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_workday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_sign_time.setText(tv_workday.getText().toString().trim());
				type=1;
				dialog.cancel();
				
			}
		});
		tv_weekday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_sign_time.setText(tv_weekday.getText().toString().trim());
				type=2;
				dialog.cancel();
			}
		});
		tv_holiday.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_sign_time.setText(tv_holiday.getText().toString().trim());
				type=3;
				dialog.cancel();
			}
		});
	}
	

	
	/**
	 * 获取汇报上级
	 */
	private void getLeaderName() {
		// Fetches the user's reporting leaders and shows their names in time_name joined by
		// commas, so names A, B and C give A,B,C.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.attendance-demo.example/apis/common/leader";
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
						reportObjeceList = JSON.parseArray(json, AddDayReportActivity.Item.class);
						// The first name seeds the string so commas fall only between names; an
						// empty result throws here, is only logged, and leaves the label blank.
						String reportObject = reportObjeceList.get(0).name;
						if (reportObjeceList.size() > 1) {
							for (int i = 1; i < reportObjeceList.size(); i++) {
								reportObject += "," + reportObjeceList.get(i).name;
							}
						}
						time_name.setText(reportObject);
					} else {
						JsonUtil.toastWrongMsg(SignObortNewActivity.this, obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// Failure only toasts; the leader label stays empty and the lookup is not
				// repeated.
				toast("请检查网络");
			}

		});
	}
	

	private void showStartDate() {
		// Reopening the picker starts from the date already shown, read back from the yyyy-MM-dd
		// label by splitting on hyphens.
		String exsits_time = tv_sign_date.getText().toString().trim();
		int year = 0, month = 0, day = 0;
		// An empty label leaves all three values at zero, which the constructor below turns into
		// today's date.
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}
		// Zero means no stored date and falls back to today; a stored month is reduced by one
		// because Calendar and the picker count months from zero, so a shown month 3 is passed as
		// 2.
		DatePickerDialog dlg = new DatePickerDialog(SignObortNewActivity.this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// The pick goes into mDate and is formatted with a zero-padded pattern
						// under Locale.US, giving ASCII digits that the split above can parse on
						// the next opening.
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, monthOfYear);
						mDate.set(Calendar.DATE, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(mDate.getTime());
						dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						tv_sign_date.setText(date);
					}
				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
		dlg.show();
	}
	
/**
 * Confirms leaving without saving: the left button only closes the dialog, the right one finishes
 * the activity without submitting.
 */
private void dialog() {
		final View view = View.inflate(SignObortNewActivity.this, R.layout.dialog_del,
				null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left= (Button) view.findViewById(R.id.tv_left);
		Button tv_right= (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");
		final Dialog dialog = new Dialog(SignObortNewActivity.this,
				R.style.friend_dialog);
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
