/*
 * Edits or deletes an existing out-of-office request whose id, date, times and reason arrive as
 * Intent extras. onCreate copies the extras, starts a request for the user's leader names, fills
 * the form and routes every clickable view to onClick. The date and time pickers write their
 * choices straight into the TextViews, which then hold the form's state: checkParam reads the
 * start and end texts into begindate and enddate before LoadData posts the update. Delete and back
 * each go through a confirmation dialog, and a successful update or delete finishes the activity.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Serves as the one click listener for every form view; onClick dispatches on the clicked view's
 * id.
 */
public class ReqOutEditActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_title;		
	private TextView tv_right_txt;
	private TextView tv_left_txt;
	
	private TextView time_name;
	private TextView tv_out_date;
	private Button btn_delete;
	/**
	 * Holds the date chosen in showOutDate; it is reused across picks, and only its year, month
	 * and day are overwritten.
	 */
	protected Calendar mDate = Calendar.getInstance();
	private TextView tv_start_time;
	private TextView tv_end_time;
	private EditText et_reason;
	/**
	 * Filled by getLeaderName and replaced as a whole on each successful response.
	 */
	List<AddDayReportActivity.Item> reportObjeceList = new ArrayList<AddDayReportActivity.Item>();//汇报对象列表
	String dateStr = "";
	String dateEnd = "";
	/**
	 * Captured when the activity is created; it gives the date picker's starting values when no
	 * date is shown yet.
	 */
	Calendar today = Calendar.getInstance();
	
	/**
	 * Copies of the Intent extras, used once to prefill the form; after that the views are read
	 * instead, and only id is sent again with update and delete.
	 */
	String id = "";
	String outDate = "";
	String startTime = "";
	String endTime = "";
	String reasong = "";
	/**
	 * Assigned only in checkParam, so they hold the start and end texts as of the last check.
	 */
	String begindate = "" , enddate = "";


      
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_reqout_new);
		Intent inten = getIntent();
		id = inten.getStringExtra("id");
		outDate = inten.getStringExtra("outDate");
		startTime = inten.getStringExtra("startTime");
		endTime = inten.getStringExtra("endTime");
		reasong = inten.getStringExtra("reasong");
		
		// Only starts the leader request; the label is written later, in the response callback.
		getLeaderName();
		initView();
		setListener();
	
		
	}
	
	private void initView() {
		tv_title = (TextView)findViewById(R.id.titlebar_title);
		tv_title.setText("编辑外出申请");

		tv_left_txt = (TextView)findViewById(R.id.titlebar_left_Txt);
		tv_left_txt.setVisibility(View.VISIBLE);
		tv_right_txt = (TextView)findViewById(R.id.titlebar_right_Txt);	
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText(R.string.complete);
		
		time_name = (TextView)findViewById(R.id.tv_reportObject);
		tv_out_date = (TextView)findViewById(R.id.tv_outdate);
		btn_delete = (Button)findViewById(R.id.btn_del);
		// Shown because this screen works on an existing record whose id can be deleted.
		btn_delete.setVisibility(View.VISIBLE);
		
		
		tv_start_time = (TextView)findViewById(R.id.tv_sdate);
		tv_end_time = (TextView)findViewById(R.id.tv_edate);
		et_reason = (EditText)findViewById(R.id.et_01);
		
		tv_out_date.setText(outDate);
		tv_start_time.setText(startTime);
		tv_end_time.setText(endTime);
		et_reason.setText(reasong);
		Log.e("aaaaaaaaaaaaaaaaaacccccccccccccc", reasong+"=============================hhhhhhhhhhhhhhhhhhh");
	}

	private void setListener() { 
		tv_left_txt.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
		tv_out_date.setOnClickListener(this);
		tv_start_time.setOnClickListener(this);
		tv_end_time.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.btn_del:
			dialogDetele();
			break;
			
		case R.id.tv_sdate:
			showStartTimeDialog();
			break;
		case R.id.tv_edate:
			showEndTimeDialog();
			break;
		case R.id.tv_outdate:
			showOutDate();
			break;
		case R.id.titlebar_left_Txt:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// checkParam must run first, because it copies the start and end texts into begindate
			// and enddate, which LoadData sends.
			if(checkParam()){
				LoadData();
			}	
				break;
		}
	}
	
	/**
	 * Posts the edited fields with the record id. The out date and reason are read from the views,
	 * and the times come from begindate and enddate. The progress dialog is dismissed in both
	 * callbacks before anything else.
	 */
	private void LoadData() {
		 AsyncHttpClient client = new AsyncHttpClient();
		    RequestParams params = new RequestParams();
			String url = "http://backend.example/apis/work-out/update";
			params.put("id", id);
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("out_date", tv_out_date.getText().toString().trim());
			params.put("begin_date", begindate);
			params.put("end_date", enddate);
			params.put("reason", et_reason.getText().toString().trim());
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dlg.dismiss();
						String responseString = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(responseString);
							// On a success flag the activity finishes; otherwise JsonUtil shows
							// the server's error. A reply that does not parse as JSON is only
							// printed.
							if(JsonUtil.isSuccess(obj))
							{
								ActivityUtil.finish(ReqOutEditActivity.this);
							}
							else 
								JsonUtil.toastWrongMsg(ReqOutEditActivity.this, obj);	
						} catch (Exception e) {
							e.printStackTrace();
						}	
				}
				
				  @Override
			        public void onFailure(int statusCode, Header[] headers,
			                byte[] responseBody, Throwable error) {
			            dlg.dismiss();
						try {
							// The failure body is expected to be JSON with a message field. If it
							// is absent or not JSON, the exception is caught and only the progress
							// dialog closes.
							JSONObject obj = new JSONObject(new String(
									responseBody));
							String msg = obj.getString("message");
							toast(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}	
			        }

			});
	}
	
	
	/**
	 * Sends the delete as a GET with the id plus userid and companyid; these keys differ from the
	 * update's company_id. Replies are handled as in LoadData.
	 */
	private void deleteData() {
		 AsyncHttpClient client = new AsyncHttpClient();
		    RequestParams params = new RequestParams();
			String url = "http://backend.example/apis/work-out/delete";
						params.put("id", id);
			params.put("userid", SharedPrefUtil.getUserID());
			params.put("companyid", SharedPrefUtil.getCompID());
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.get(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dlg.dismiss();
						String responseString = new String(responseBody);
						try {
							JSONObject obj = new JSONObject(responseString);
							if(JsonUtil.isSuccess(obj))
							{
								ActivityUtil.finish(ReqOutEditActivity.this);
							}
							else 
								JsonUtil.toastWrongMsg(ReqOutEditActivity.this, obj);	
						} catch (Exception e) {
							e.printStackTrace();
						}	
				}
				
				  @Override
			        public void onFailure(int statusCode, Header[] headers,
			                byte[] responseBody, Throwable error) {
			            dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(
									responseBody));
							String msg = obj.getString("message");
							toast(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}	
			        }

			});
	}

	
	/**
	 * Checks the fields in order (date, start, end) and stops at the first empty one with its own
	 * toast. Only when all three are present are the times compared.
	 */
	private boolean checkParam(){
		begindate = tv_start_time.getText().toString().trim();
		enddate = tv_end_time.getText().toString().trim();
		if(TextUtils.isEmpty(tv_out_date.getText().toString().trim())){
			toast("外出日期不能为空！");
			return false;
		}
		else if(TextUtils.isEmpty(tv_start_time.getText().toString().trim()))
		{
			toast("外出开始时间为空！");
			return false;
		}
		else if(TextUtils.isEmpty(tv_end_time.getText().toString().trim()))
		{
			toast("外出结束时间为空！");
			return false;
		}
		else
		
		{	
		
		// For example, a start of 9:30 and an end of 8:15 compare greater than zero, so the toast
		// is shown and false is returned; equal times pass. If either text does not parse as hours
		// and minutes, the catch swallows it and the check passes.
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		try {
		    Date startDate = sdf.parse(begindate); // 开始时间
		    Date endDate = sdf.parse(enddate); // 结束时间
		    if( startDate.compareTo(endDate)>0){
		        toast("结束时间小于开始时间");
		        return false;
		    }
		} catch (Exception e) {

		}
		return true;
		}
	}

	
	private void getLeaderName() {
		 AsyncHttpClient client = new AsyncHttpClient();
		    RequestParams params = new RequestParams();
			String url = "http://backend.example/apis/common/leader";
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			client.get(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
			               byte[] responseBody) {
					String responseString = new String(responseBody);
					
					try {
						JSONObject obj = new JSONObject(responseString);
						if(JsonUtil.isSuccess(obj))
						{
							String json = obj.getString("result");
							
					         // The result array is parsed into Items and their names are joined
					         // with commas, so two leaders A and B show as "A,B". An empty array
					         // makes get(0) throw; the catch absorbs it and the label stays
					         // unchanged.
					         reportObjeceList = JSON.parseArray(json, AddDayReportActivity.Item.class);
					         
							
					         String reportObject = reportObjeceList.get(0).name;
					         if(reportObjeceList.size()>1){
					        	 for (int i = 1; i < reportObjeceList.size();i++ ){
					        		 reportObject = reportObject + "," + reportObjeceList.get(i).name;
					        	 }
					         }
					         time_name.setText(reportObject);
							
						}
						else 
							JsonUtil.toastWrongMsg(ReqOutEditActivity.this, obj);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				  @Override
			        public void onFailure(int statusCode, Header[] headers,
			                byte[] responseBody, Throwable error) {
			            // A network failure only shows a toast; the label keeps its layout text.
			            toast("请检查网络");
			        }

			});
	}
	
	private void showOutDate() {
		String exsits_time = tv_out_date.getText().toString().trim();		
		int year = 0,month = 0,day = 0;	
		// The text is expected as "yyyy-MM-dd", split into year, 1-based month and day. With an
		// empty or short text the zeros remain, and the picker opens on today.
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}			
    	DatePickerDialog dlg = new DatePickerDialog(ReqOutEditActivity.this,  
                new DatePickerDialog.OnDateSetListener() {  
					public void onDateSet(DatePicker view, int year, int monthOfYear,
							int dayOfMonth) {
				        mDate.set(Calendar.YEAR, year);
				        mDate.set(Calendar.MONTH, monthOfYear);
				        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				        /*仅选择日期*/ 
				        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
				                Locale.US); 
				        String date = sdf.format(mDate.getTime()); 											
						dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						tv_out_date.setText(date);
					}
                },
                year == 0 ? today.get(Calendar.YEAR) : year,  
                month == 0 ? today.get(Calendar.MONTH) : month - 1,  
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);  
        dlg.show();  
	}
	
	/**
	 * Buffers for the picked start and end times, shared between each show method and its
	 * callback.
	 */
	String str = "";
	String endStr = "";
	   /**
	    * Opens a 24-hour picker at the current time. show does not block, so the reset of str
	    * below runs before the user picks. The callback then appends to an empty string, giving "
	    * 9:05" with a leading space that checkParam's trim removes. Minutes are padded to two
	    * digits and hours are not.
	    */
	   public void showStartTimeDialog() {
		      Calendar time = Calendar.getInstance();
		      Dialog timeDialog = new TimePickerDialog(ReqOutEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
		          public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
		              str += " " + hourOfDay + ":" + (minute<10?"0"+minute:minute);
		  		      tv_start_time.setText(str);

		          }
		      }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
		      timeDialog.setTitle("请选择时间");
		      timeDialog.show();
		    str = "";
		  }
	   
	   public void showEndTimeDialog() {
		      Calendar time = Calendar.getInstance();
		      Dialog timeDialog = new TimePickerDialog(ReqOutEditActivity.this, new TimePickerDialog.OnTimeSetListener() {
		          public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
		        	  // Produces the same format without the leading space, for example 14:07 or
		        	  // 8:05.
		        	  endStr =  hourOfDay + ":" +(minute<10?"0"+minute:minute);
		              tv_end_time.setText(endStr);
		              Log.e("aaaaaaaaaaaa", endStr + "+++++++++++++++++++++++++++++++++++===================" + endStr);
		          }
		      }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
		      timeDialog.setTitle("请选择时间");
		      timeDialog.show();
		      endStr = "";
		  }
	
	
	
	/**
	 * Asks before leaving the editor. The left button only closes the dialog; the right one
	 * finishes the activity without sending anything.
	 */
	private void dialog() {
		View view = View.inflate(ReqOutEditActivity.this, R.layout.dialog_del,
				null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");
		final Dialog dialog = new Dialog(ReqOutEditActivity.this, R.style.friend_dialog);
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
				ReqOutEditActivity.this.finish();
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Asks before deleting. The right button starts deleteData and closes the dialog at once while
	 * the request continues. The activity finishes only if the server reports success.
	 */
	private void dialogDetele() {
		View view = View.inflate(ReqOutEditActivity.this, R.layout.dialog_del,
				null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定删除吗");
		final Dialog dialog = new Dialog(ReqOutEditActivity.this, R.style.friend_dialog);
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
				deleteData();
				dialog.cancel();
			}
		});
	}



}
