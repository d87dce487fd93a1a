/*
 * Lets the user edit an existing business-trip application passed in through Intent extras, then
 * update or delete it on the server. onCreate copies the extras into string fields, initView shows
 * them and turns the ticket labels into codes, and setListener sends taps to onClick, which opens
 * the city picker, the date dialogs and the ticket choosers. The right title text runs checkParam,
 * which also copies both date labels into begindate and enddate, so LoadData must only run after
 * it or the dates posted stay empty. getLeaderName runs once at start to fill the approver label,
 * and a successful update or delete finishes the activity.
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
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class BusinessApplyEditActivity extends BaseActivity implements OnClickListener{
	private TextView tv_title,tv_right_txt,tv_left_txt,tv_come_tic,tv_go_tic,tv_sign_date,tv_sign_time,tv_sign_reason,time_name;
	private EditText et_reason;
	private Button btn_delete;
	/**
	 * Replaced wholesale by getLeaderName with the parsed leader items; only their name field is
	 * read here.
	 */
	List<AddDayReportActivity.Item> reportObjeceList = new ArrayList<>();
    /**
     * Shared by both date dialogs: each onDateSet overwrites year, month and day in place, so only
     * the latest pick is held.
     */
    protected Calendar mDate = Calendar.getInstance();
    String dateStr = "";
    String dateEnd = "";
    /**
     * Captured once at creation; it supplies the initial dialog date for any part the label cannot
     * provide.
     */
    Calendar today = Calendar.getInstance();
    /**
     * Return-ticket code sent as end_ticket: "1" for self-booked, "2" for company-booked; it stays
     * empty when the incoming label matches neither.
     */
    private String type="";
    /**
     * Outbound-ticket code sent as begin_ticket, with the same "1"/"2" meaning; its default is a
     * single space rather than an empty string.
     */
    private String type1=" ";
	String cityName="";
	String cityCode="";
	String itemId=""; 
	String address="";
	String startTime="";
	String endTime="";
	String go_ticket="";
	String come_ticket="";
	String reason="";
	/**
	 * Seeded from the "citycode" extra and overwritten by the city picker result; this is the
	 * value posted as city_code.
	 */
	String citycode="";
	/**
	 * Filled only by checkParam from the date labels just before LoadData posts them.
	 */
	String begindate="";
	String  enddate="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businessapply_new);
		 // Extras that the caller did not supply leave these fields null.
		 itemId=getIntent().getStringExtra("id"); 
		 address=getIntent().getStringExtra("address");
		 startTime=getIntent().getStringExtra("startTime");
		 endTime=getIntent().getStringExtra("endTime");
		 go_ticket=getIntent().getStringExtra("go_ticket");
		 come_ticket=getIntent().getStringExtra("come_ticket");
		 reason=getIntent().getStringExtra("reason");
		 citycode=getIntent().getStringExtra("citycode");
		initView();
		setListener();
		getLeaderName();
	}
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("编辑出差申请");
		tv_left_txt = (TextView) findViewById(R.id.titlebar_left_Txt);
		tv_left_txt.setVisibility(View.VISIBLE);
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText(R.string.complete);
		time_name = (TextView) findViewById(R.id.tv_reportObject);
		btn_delete = (Button) findViewById(R.id.btn_del);
		btn_delete.setVisibility(View.VISIBLE);
		// 往返机票
		tv_go_tic = (TextView) findViewById(R.id.tv_go_tic);
		tv_come_tic = (TextView) findViewById(R.id.tv_come_tic);
		// 出差事由
		et_reason = (EditText) findViewById(R.id.et_01);
		// 出发城市
		tv_sign_date = (TextView) findViewById(R.id.tv_sdate);
		tv_sign_time = (TextView) findViewById(R.id.tv_sign_shiduan);
		tv_sign_reason = (TextView) findViewById(R.id.tv_sign_reason);
		
		// Maps the displayed labels back to codes so an unchanged choice is resubmitted with the
		// right code; the return label is trimmed before the second comparison, the outbound label
		// is not.
		if ("公司预订".equals(come_ticket )) {
			type = "2";
		} else if("自己预订".equals(come_ticket.trim())) {
			type = "1";
		}
		
		if ("公司预订".equals(go_ticket )) {
			type1 = "2";
		} else if("自己预订".equals(go_ticket)) {
			type1 = "1";
		}
		
		tv_come_tic.setText(come_ticket);
		tv_go_tic.setText(go_ticket);
		et_reason.setText(reason);
		// The start date is shown in tv_sign_time, the end date in tv_sign_reason and the city in
		// tv_sign_date; checkParam and the dialogs read these same views.
		tv_sign_time.setText(startTime);
		tv_sign_reason.setText(endTime);
		tv_sign_date.setText(address);
		
	}
	private void setListener(){
        tv_left_txt.setOnClickListener(this);
        tv_right_txt.setOnClickListener(this);

        tv_sign_time.setOnClickListener(this);//开始日期
        tv_sign_reason.setOnClickListener(this);//结束日期
        tv_go_tic.setOnClickListener(this);//往返机票
        tv_come_tic.setOnClickListener(this);//往返机票
        tv_sign_date.setOnClickListener(this);//出发城市
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_del:
			dialogDetele();
			break;
		case R.id.tv_sdate:
			// The picker is opened with flag "1"; its answer comes back through onActivityResult.
			Intent intent = new Intent();  
			intent.putExtra("flag", "1");
			intent.setClass(BusinessApplyEditActivity.this, ProviceListActivity.class);  
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_sign_shiduan:
            showStartDate();
            break;

        case R.id.tv_sign_reason:
            showEndDate();
            break;

        case R.id.tv_go_tic://往返机票
            dialoggoTicket();
            break;
        case R.id.tv_come_tic://往返机票
            dialogcomeTicket();
            break;

		case R.id.titlebar_left_Txt:
			dialog();
			break;
			
		case R.id.titlebar_right_Txt:
			if (checkParam()) {
				LoadData();
			}
			break;
			
		default:
			break;
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Matched on resultCode, not requestCode: the picker must finish with result code 200 and
		// extras "cityname" and "citycode", while any other code, such as backing out, leaves the
		// city unchanged.
		switch (resultCode) {  
        case 200:  
        	cityName = data.getExtras().getString("cityname");
        	citycode = data.getExtras().getString("citycode");
        	tv_sign_date.setText(cityName);
            break;  
        default:  
              
        }  
	}

    private void showStartDate() {
        // A label in year-month-day form is split into three ints; the length check skips parsing
        // an empty label, so each part still zero falls back to today's value.
        String exsits_time = tv_sign_time.getText().toString().trim();
        int year = 0, month = 0, day = 0;
        if(exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }
        DatePickerDialog dlg = new DatePickerDialog(BusinessApplyEditActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        mDate.set(Calendar.YEAR, year);
                        mDate.set(Calendar.MONTH, monthOfYear);
                        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Formatting with Locale.US keeps ASCII digits, matching the "yyyy-MM-dd"
                        // pattern that checkParam parses.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                        String date = sdf.format(mDate.getTime());
                        dateStr = DateUtil.DateToLong(date,"yyyy-MM-dd");
                        tv_sign_time.setText(date);
                    }
                }, year == 0 ? today.get(Calendar.YEAR) : year,
                month == 0 ? today.get(Calendar.MONTH) : month - 1,
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    private void showEndDate() {
        // Same parsing and fallback as showStartDate, applied to the end-date label.
        String exsits_time = tv_sign_reason.getText().toString().trim();
        int year = 0, month = 0, day = 0;
        if(exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }
        DatePickerDialog dlg = new DatePickerDialog(BusinessApplyEditActivity.this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                                          int dayOfMonth) {
                        mDate.set(Calendar.YEAR, year);
                        mDate.set(Calendar.MONTH, monthOfYear);
                        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                        String date = sdf.format(mDate.getTime());
                        // Only the label is read by checkParam, so the text set below is what
                        // decides the submitted end date.
                        dateEnd = DateUtil.DateToLong(date,"yyyy-MM-dd");
                        tv_sign_reason.setText(date);
                    }
                }, year == 0 ? today.get(Calendar.YEAR) : year,
                month == 0 ? today.get(Calendar.MONTH) : month - 1,
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }
	

	/**
	 * Exit confirmation: the right button finishes without sending anything, the left button only
	 * closes the dialog.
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
	/**
	 * Reuses the dialog_select_sex layout with its two options relabelled; the first sets type to
	 * "1", the second to "2", and the chosen text becomes the return-ticket label.
	 */
	private void dialogcomeTicket() {
    	
		View view = View.inflate(this, R.layout.dialog_select_sex, null);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		final TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		tv_man.setText("自己预订");
		tv_women.setText("公司预订");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_man.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tv_come_tic.setText(tv_man.getText().toString().trim());
				type = "1";
				dialog.cancel();
			}
		});
		tv_women.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_come_tic.setText(tv_women.getText().toString().trim());
				type = "2";
				dialog.cancel();
			}
		});
    }
    /**
     * Same chooser for the outbound ticket using the dialog_ticket_type layout, writing type1
     * instead of type.
     */
    private void dialoggoTicket() {
    	
		View view = View.inflate(this, R.layout.dialog_ticket_type, null);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		final TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		tv_man.setText("自己预订");
		tv_women.setText("公司预订");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_go_tic.setText(tv_man.getText().toString().trim());
				type1 = "1";
				dialog.cancel();
			}
		});
		tv_women.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				tv_go_tic.setText(tv_women.getText().toString().trim());
				type1 = "2";
				dialog.cancel();
			}
		});
    }
	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The update is sent as a form POST; begin_ticket carries the outbound code and end_ticket
		// the return code.
		String url = "http://app.bizhub.example/apis/on-business/update-on-bus";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("id",itemId);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("city_code", citycode);
		params.put("begin_date", begindate);
		params.put("end_date", enddate);
		
		params.put("begin_ticket", type1);
		params.put("end_ticket", type);
		params.put("reason", et_reason.getText().toString().trim());
		// Both callbacks dismiss this progress dialog before handling the response.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {	 
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				dlg.dismiss();
				try {
					// JsonUtil.isSuccess decides the outcome; a body that is not JSON is only
					// logged and leaves the screen open with no message.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						ActivityUtil.finish(BusinessApplyEditActivity.this);
					} else {
						JsonUtil.toastWrongMsg(BusinessApplyEditActivity.this, obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// The server's "message" field is shown when the body parses; a null or non-JSON
				// body falls into the catch and shows a generic network toast instead.
				dlg.dismiss();
				try {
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
	 * Deletion is a GET carrying the item id with user and company ids; success handling matches
	 * LoadData.
	 */
	private void deleteData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.bizhub.example/apis/on-business/delete-on-bus";
		params.put("id", itemId);
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						ActivityUtil.finish(BusinessApplyEditActivity.this);
					} else {
						JsonUtil.toastWrongMsg(BusinessApplyEditActivity.this, obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// Unlike LoadData, an unreadable failure body here is only logged, so the user
				// sees no toast.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Runs without a progress dialog, so the form stays usable while the approver list loads.
	 */
	private void getLeaderName() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.bizhub.example/apis/common/leader";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						String json = obj.getString("result");
						// Names are joined with commas, so items named A, B and C give "A,B,C"; an
						// empty array makes get(0) throw, which the catch absorbs and leaves the
						// label unchanged.
						reportObjeceList = JSON.parseArray(json, AddDayReportActivity.Item.class);
						String reportObject = reportObjeceList.get(0).name;
						if (reportObjeceList.size() > 1) {
							for (int i = 1; i < reportObjeceList.size(); i++) {
								reportObject += "," + reportObjeceList.get(i).name;
							}
						}
						time_name.setText(reportObject);
					} else {
						JsonUtil.toastWrongMsg(BusinessApplyEditActivity.this, obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				// A failed request only shows a toast; the approver label keeps its layout text.
				toast("请检查网络");
			}
		});
	}
	/**
	 * Copies both date labels into begindate and enddate before validating, then checks city,
	 * return ticket, outbound ticket, end date and start date in that order; the first empty one
	 * shows its toast and the method returns false.
	 */
	private boolean checkParam() {
		begindate = tv_sign_time.getText().toString().trim();
		enddate = tv_sign_reason.getText().toString().trim();
		if(TextUtils.isEmpty(tv_sign_date.getText().toString().trim())) {
			toast("城市名称为空");
		}else if(TextUtils.isEmpty(tv_come_tic.getText().toString().trim())) {
			toast("请选择购票方式");
		}else if(TextUtils.isEmpty(tv_go_tic.getText().toString().trim())) {
			toast("请选择购票方式");
		}else if(TextUtils.isEmpty(tv_sign_reason.getText().toString().trim())) {
			toast("返程日期为空");
		}else if(TextUtils.isEmpty(tv_sign_time.getText().toString().trim())) {
			toast("出发日期为空"); 
		}else{
			// This parser uses the default locale; a parse failure is swallowed, so the method
			// still returns true.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date startDate = sdf.parse(begindate);//出发日期
				Date endDate = sdf.parse(enddate);//返程日期
				// Only a start strictly after the end fails, so a trip that starts and ends on the
				// same day passes.
				if (startDate.compareTo(endDate) > 0) {
					toast("返程日期小于出发日期");
					return false;
				}
			} catch (Exception e) {
			}
			return true;
		}
		return false;
	}
	// 删除出差申请
		private void dialogDetele() {
			// Delete confirmation: the right button starts deleteData and closes the dialog at
			// once, while the activity is finished only by deleteData's success callback.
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
					deleteData();
					dialog.cancel();
				}
			});
		}
}
