/*
 * Edits an existing task. onCreate reads the task id, assignee names, end time, content and
 * assignee ids from the launching intent and shows them. Tapping the end time opens a date picker
 * and then a time picker, which together build newDate. Tapping the assignee opens a member picker
 * whose result replaces IDs and the shown names. Complete runs checkParam, which re-derives
 * newDate from the shown time, and only then LoadData sends the edit. Delete asks for confirmation
 * before deleteData sends taskId, and both requests show a progress dialog that either callback
 * dismisses.
 */
package com.talvalor.officetwo.activity.work.task;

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
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class EditTaskActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_left_cancle,tv_right_complete,tv_title,tv_time,tv_doing_man;
	private EditText et_task_dec;
	private LinearLayout ly_left_txt,ly_rifht_txt;
	private Button btn_delete;
	private Calendar calendar;
	private int mYear,mMonth,mDay;
	private int mHour,mMinute;
	private ArrayList<String> id = new ArrayList<String>();
	private ArrayList<String> name = new ArrayList<String>();
	String pernameid="";
	String diong_manname="";
	String taskId="";
	private String doman="";
	private String endTime="";
	private String content="";
	private ImageView img_open_doingman,img_open_time;
	
	//选择结束时间
	String newDate = "";
	/**
	 * Receives the picked year, month and day; its time-of-day fields keep whatever they held when
	 * the activity was created.
	 */
	protected Calendar mDate = Calendar.getInstance();
	String dateStr="";
	Calendar today = Calendar.getInstance();
	/**
	 * Set once in onCreate to the current moment; checkParam compares the end time against this
	 * value, so a screen left open keeps the older moment.
	 */
	String thisdate="";
	String choosedate="";
	/**
	 * Assignee ids, first taken from the intent and later replaced by the member picker's key
	 * extra; sent as the users parameter.
	 */
	String IDs="";
	
	/**
	 * The yyyy-MM-dd part chosen in the date picker, which onTimeSet prefixes to the picked time.
	 */
	private String date="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_task);
		//获取当前时间
		thisdate=DateUtil.getDateNow("yyyy-MM-dd HH:mm:ss");
		taskId =getIntent().getStringExtra("taskid");
		doman=getIntent().getStringExtra("doman");
		endTime=getIntent().getStringExtra("endTime");
		content=getIntent().getStringExtra("content");
		IDs=getIntent().getStringExtra("IDs");
		// initView must come after the extras are read because it fills the fields from them, and
		// setListener must come after initView because it uses the views initView finds.
		initView();
		calendar = Calendar.getInstance();
		setListener();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("编辑任务");

		ly_left_txt = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_rifht_txt = (LinearLayout) findViewById(R.id.titlebar_right_ll);

		tv_left_cancle = (TextView) findViewById(R.id.titlebar_left_Txt);
		tv_left_cancle.setVisibility(View.VISIBLE);
		tv_left_cancle.setText(R.string.cancel);

		tv_right_complete = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_complete.setVisibility(View.VISIBLE);
		tv_right_complete.setText(R.string.complete);

		tv_doing_man = (TextView) findViewById(R.id.tv_doing_man);
		tv_time = (TextView) findViewById(R.id.tv_end_time);
		et_task_dec = (EditText) findViewById(R.id.et_task_dec);
		
		tv_doing_man.setText(doman);
		tv_time.setText(endTime);
		et_task_dec.setText(content);
		
		img_open_doingman=(ImageView)findViewById(R.id.img_open);
		img_open_time=(ImageView)findViewById(R.id.img_open_01);
		
		btn_delete=(Button)findViewById(R.id.btn_del);
	}

	private void setListener() {
		tv_left_cancle.setOnClickListener(this);
		tv_right_complete.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		tv_doing_man.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_Txt:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// LoadData runs only when checkParam returns true; checkParam also rewrites newDate,
			// which the request then sends as end_time.
			if(checkParam()){
				// 请求网络
				LoadData();
			}
			break;
		case R.id.tv_end_time:
			// 选择时间
			showStartDate();
			break;
		case R.id.tv_doing_man:
			// 跳转到参与人选择
			Intent intent=new Intent();
			intent.setClass(EditTaskActivity.this, SelectMemberActivity02.class);
			intent.putExtra("IDs", IDs);
			intent.putExtra("names", doman);
			startActivityForResult(intent, 500);
			break;
		case R.id.btn_del:
			// 删除任务
			dialogDetele();
			break;
		default:
			break;
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 500:
			// Only a non-null result intent updates anything: its key extra becomes IDs and its
			// val extra becomes the shown names. resultCode is not checked here.
			if(data!=null)
			{
						IDs=data.getExtras().getString("key");
						String val = data.getExtras().getString("val");
						
						// 把值传入输入框
						tv_doing_man.setText(val);
			}
			
		   break;
		}
	}
	
	//开始时间
	private void showStartDate() {

		// These stay 0, so each ternary below picks today's value; for month this is
		// today.get(MONTH), which is already 0-based as the dialog expects.
		int year = 0;
		int month = 0;
		int day = 0;

		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, monthOfYear);
						mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Locale.US keeps the formatted digits ASCII regardless of the device
						// language.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
						date = sdf.format(mDate.getTime());
						dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						// The time picker opens only after a date is set, so date is filled before
						// onTimeSet reads it.
						showStartTimeDialog();
					}

				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
		dlg.show();
	}
	
	
	//开始具体时间点击
	public void showStartTimeDialog() {
		// The time dialog starts at the current hour and minute.
		Calendar time = Calendar.getInstance();
		Dialog timeDialog = new TimePickerDialogView(this,
				new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay,
							int minute) {
						// The minute is padded but the hour is not: 9:05 gives "date 9:05:00" and
						// 14:30 gives "date 14:30:00".
						newDate = date+" "+hourOfDay + ":"
								+ ((minute < 10) ? ("0" + minute) : minute)+":00";
						tv_time.setText(newDate);
						
					}
				}, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
		timeDialog.setTitle("请选择时间");
		timeDialog.show();
	}

	
	// 提交修改
	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://app.tasks.example/apis/user-task/task-modify";

		// User and company ids come from shared preferences; taskId identifies the task being
		// edited.
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("content",et_task_dec.getText().toString().trim());
		params.put("users", IDs);
		params.put("taskid", taskId);
		params.put("end_time", newDate);
		
		
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		// The parameters travel as a GET query string.
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The dialog is dismissed before parsing, so it closes even when the body cannot
				// be read.
				dlg.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// 编辑成功后，跳转到上一级页面
						ActivityUtil.finish(EditTaskActivity.this);
					} else {
						JsonUtil.toastWrongMsg(EditTaskActivity.this, obj);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] bytes, Throwable arg3) {
				dlg.dismiss();
				try {
					// A null body, a non-JSON body or one without a message field throws here and
					// is caught, so no toast appears.
					String response = new JSONObject(new String(bytes)).getString("message");
					toast(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	
// 删除数据
	private void deleteData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://app.tasks.example/apis/user-task/task-delete";

		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("taskid", taskId);
		
		
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// Unlike an edit, a successful delete opens MainTaskActivity and then
						// closes this screen.
						ActivityUtil.startActivity(EditTaskActivity.this,
								MainTaskActivity.class);
						ActivityUtil.finish(EditTaskActivity.this);
					} else {
						JsonUtil.toastWrongMsg(EditTaskActivity.this, obj);
						}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] bytes, Throwable arg3) {
				dlg.dismiss();
				try {
					String response = new JSONObject(new String(bytes)).getString("message");
					toast(response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private boolean checkParam() {
		// Checks run in order: assignee, end time against now, empty end time, then content. The
		// first failure toasts and returns false, and only passing all four yields true.
		boolean bRet = false;
		
		if (TextUtils.isEmpty(tv_doing_man.getText().toString().trim())) {
			toast("参与人不能为空");
		} else {
			  //判断截止时间是否小于当前时间
			String endtime = tv_time.getText().toString().trim();
			// Drops the first two characters of the shown time and appends ":00"; text shorter
			// than two characters is used whole.
			String time = (endtime.length() >= 2 ? endtime.substring(2) : endtime) + ":00";
			SimpleDateFormat fullSimpleDateFormat = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss");
			try {
				// On a successful parse with the year-month-day-character pattern, newDate is
				// rewritten as yyyy-MM-dd HH:mm:ss. On failure the exception is printed and
				// newDate keeps its earlier value, such as the one set by the time picker.
				newDate = fullSimpleDateFormat.format(new SimpleDateFormat(
						"yyyy年MM月dd日 HH:mm:ss").parse(time));
			} catch (Exception e) {

				e.printStackTrace();
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				Date startDate = sdf.parse(thisdate);
				Date endDate = sdf.parse(newDate);
				// Fails only when now is strictly after the end, so an equal time passes; if
				// either string does not parse, the comparison is skipped silently.
				if (startDate.compareTo(endDate) > 0) {
					toast("截止时间小于当前时间");
					return bRet;
				}
			} catch (Exception e) {

			}
			// This emptiness check runs after the parse above, which leaves short text unparsed
			// and so still reaches this check.
			if (TextUtils.isEmpty(tv_time.getText().toString().trim())) {
				toast("截止时间为空");
			} else {
				if (TextUtils.isEmpty(et_task_dec.getText().toString().trim())) {
					toast("输入任务详情");
				}  else {
					bRet = true;
				}
			}
		}
		return bRet;
	}

	// 退出提示框
	private void dialog() {
		// The left button only closes the dialog, and the right one leaves the editor without
		// sending anything.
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
				// finish only schedules the activity's end, so cancel still runs and closes the
				// dialog.
				finish();
				dialog.cancel();
			}
		});
	}
	
	
	// 删除提示框
	private void dialogDetele() {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		tv_title.setText("确定删除吗");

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
				// deleteData starts an asynchronous request, so this dialog closes at once while
				// the request's progress dialog takes over.
				deleteData();
				dialog.cancel();
			}
		});
	}
}
