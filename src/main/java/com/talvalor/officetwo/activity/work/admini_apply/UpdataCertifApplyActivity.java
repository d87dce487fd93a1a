/*
 * Loads an existing document-borrowing request by the ID passed in the starting Intent, lets the
 * user edit its type, use and return dates and note, and then either saves it back or deletes it.
 * onCreate wires the views, then starts two independent requests: one fills the form and one fills
 * the approver line. Their responses can arrive in either order. The fields typeID and the text
 * views form the state that submit() reads. A successful save or delete ends the screen with
 * RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.admini_apply;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdataCertifApplyActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Request identifier read in onCreate and sent with the detail, edit and delete calls; it
	 * becomes null if the Intent lacks the "ID" extra.
	 */
	String ID="";
	/**
	 * Selected document type key, filled either from the detail response or from the type picker
	 * result; submit() refuses to send while it is empty.
	 */
	String typeID="";
	/**
	 * Calendars reused by the two date pickers; only year, month and day are overwritten, so the
	 * time of day stays at the moment the activity was created.
	 */
	protected Calendar mSDate = Calendar.getInstance();
	protected Calendar mEDate = Calendar.getInstance();
	
	String sDateStr="";
	String eDateStr="";
	
	private TextView tv_title, tv_right, tv_reportObject, tv_type,
			tv_sDate , tv_eDate,tv_typeKey;
	private LinearLayout ll_goback, ll_type, ll_sDate,
			ll_eDate;
	private EditText et_note;
	private Button btn_del;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initEvent, because initEvent attaches listeners to views that
		// initView and doTitle look up; reversing them would throw a NullPointerException.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_akiko_apply);
		ID=getIntent().getStringExtra("ID");
		initView();
		initEvent();
		load();
		loadReceiverPerson();
	}

	private void initView() {
		doTitle();
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_sDate = (LinearLayout) findViewById(R.id.ll_sDate);
		ll_eDate = (LinearLayout) findViewById(R.id.ll_eDate);//选择结束时间
		tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);//汇报人
		tv_type = (TextView) findViewById(R.id.tv_type);//证件类型
		tv_sDate = (TextView) findViewById(R.id.tv_sDate);//开始时间
		tv_eDate = (TextView) findViewById(R.id.tv_eDate);//结束时间
		et_note = (EditText) findViewById(R.id.et_note);//备注
		btn_del=(Button) findViewById(R.id.btn_del);
		// The delete button is shown here because this layout is shared with the add screen.
		btn_del.setVisibility(View.VISIBLE);
		tv_typeKey=(TextView) findViewById(R.id.tv_typeKey);
		tv_typeKey.setText("借用证件");
		et_note.setHint("请输入借证事由");
	}

	private void initEvent() {
		// ll_goback and tv_right are assigned in doTitle, which initView calls first.
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);// 提交审批
		ll_type.setOnClickListener(this);// 选择借用证件
		ll_sDate.setOnClickListener(this);// 选择日期
		ll_eDate.setOnClickListener(this);// 选择日期
		btn_del.setOnClickListener(this);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);//界面名称
		tv_title.setText("编辑证件借用");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
	}
	//获取接受人
	private void loadReceiverPerson() {
		// The approver names fill tv_reportObject, and submit() treats that text as required, so
		// if this call fails or returns no approvers the request cannot be saved.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "3");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@SuppressWarnings("deprecation")
			@Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
                try {
                	
					JSONObject response = new JSONObject(new String(binaryData));
					List<ApprovalPerBean> mList = JSON.parseArray(response.getString("result"), ApprovalPerBean.class);
					// An empty list shows the reminder view instead of names and leaves the
					// approver text blank.
					if(mList.size()==0){
						//未设置审批人
						UpdataCertifApplyActivity.this.findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
					}else{
						// Names are joined with commas in list order, so approvers A, B and C
						// display as "A,B,C"; a single approver adds no comma.
						String person=mList.get(0).getName();
						if(mList.size()>1){
							for(int i=1;i<mList.size();i++){
								person+=","+mList.get(i).getName();
							}
						}
						UpdataCertifApplyActivity.this.tv_reportObject.setText(person);
					}
					

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @SuppressWarnings("deprecation")
			@Override
            public void onFailure(int arg0, Header[] headers,
                                  byte[] binaryData, Throwable error) {
                toast("请检查网络");
            }
		});
	}
	
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/paper/paper-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("paper_id", ID);
		// The progress dialog is dismissed first in both callbacks, so a parse failure in
		// onSuccess cannot leave it on screen.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@SuppressWarnings("deprecation")
			@Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				dlg.dismiss();
                try {
                    JSONObject response = new JSONObject(new String(binaryData));
					if (JsonUtil.isSuccess(response)) {
						// setData throws on the first missing key; fields before that key are
						// already filled and the rest keep their layout defaults.
						setData(response);
					} else {
						JsonUtil.toastWrongMsg(UpdataCertifApplyActivity.this, response);
					}
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @SuppressWarnings("deprecation")
			@Override
            public void onFailure(int arg0, Header[] headers,
                                  byte[] binaryData, Throwable error) {
				dlg.dismiss();
                toast("请检查网络");
            }
		});
	}

	private void setData(JSONObject response) throws Exception {
		// The "result" value is read as a string and parsed again as its own object.
		JSONObject result=new JSONObject(response.getString("result"));
		// Keeps the type key for submission, while the visible text shows only its name.
		typeID=result.getString("paper_type");
		tv_type.setText(result.getString("paper_type_name"));
		// Dates are shown exactly as the server sends them; the pickers and submit() later assume
		// the yyyy-MM-dd form.
		tv_sDate.setText(result.getString("user_time"));
		tv_eDate.setText(result.getString("return_time"));
		et_note.setText(result.getString("remark"));
	}
	/**
	 * Only the first failing check shows a toast, and nothing is sent until all of them pass. The
	 * approver check comes first, so a missing approver hides every other error.
	 */
	private void submit() throws Exception {
		String receiverPerson = tv_reportObject.getText().toString().trim();
		String sDate = tv_sDate.getText().toString().trim();
		String eDate = tv_eDate.getText().toString().trim();
		String note = et_note.getText().toString().trim();

		if (TextUtils.isEmpty(receiverPerson)) {
			toast("请管理员设置财务审批权限");
		} else if (TextUtils.isEmpty(typeID)) {
			toast("请选择证件类型");
		} else if (TextUtils.isEmpty(sDate)) {
			toast("请选择使用时间");
		} else if (TextUtils.isEmpty(eDate)) {
			toast("请选择归还时间");
		} else{
			// ParseException from either date propagates to onClick, which only logs it, so a date
			// text in another format makes the save button silently do nothing.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date s =sdf.parse(sDate);  
			Date e =sdf.parse(eDate);

			// Only a start strictly after the end is rejected: the 10th to the 9th of the same
			// month fails, while equal days pass.
			if(s.compareTo(e)>0){
				toast("归还时间需大于使用时间");
			}else{
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				String url = "http://app.office.example/apis/paper/edit-paper";
				params.put("user_id", SharedPrefUtil.getUserID());
				params.put("company_id", SharedPrefUtil.getCompID());
				params.put("paper_id", ID);
				params.put("paper_type", typeID);
				params.put("user_time", sDate);
				params.put("return_time", eDate);
				params.put("remark", note);
				final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
				client.post(url, params, new AsyncHttpResponseHandler() {
					@SuppressWarnings("deprecation")
					@Override
		            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
						dlg.dismiss();
		                try {
		                    JSONObject response = new JSONObject(new String(binaryData));
		                    // Called for every parsed response before the success check.
		                    JsonUtil.toastWrongMsg(UpdataCertifApplyActivity.this, response);

							if (JsonUtil.isSuccess(response)) {
								// Hands RESULT_OK back to the activity that started this one for a
								// result, then closes this screen.
								setResult(RESULT_OK);
								finish();
							} 
		                } catch (Exception e) {
		                    e.printStackTrace();
		                }
		            }
		            @SuppressWarnings("deprecation")
					@Override
		            public void onFailure(int arg0, Header[] headers,
		                                  byte[] binaryData, Throwable error) {
						dlg.dismiss();
		                toast("请检查网络");
		            }
				});
			}
		}	
	}
	private void showStartDate() {
		Calendar today = Calendar.getInstance();
		String exsits_time=tv_sDate.getText().toString().trim();
		int year=0;
		int month=0;
		int day=0;
		// Any text longer than four characters is split on "-" and must contain three numeric
		// parts; otherwise parseInt or the index throws from the click handler.
		if(exsits_time.length()>4){
			year=Integer.parseInt(exsits_time.split("-")[0]);
			month=Integer.parseInt(exsits_time.split("-")[1]);
			day=Integer.parseInt(exsits_time.split("-")[2]);
		}
		// The picker opens on the shown date if there is one, otherwise on today. Stored text uses
		// months 1–12 but DatePickerDialog expects 0–11, so a stored month 03 opens as index 2.
		// The today fallback is already 0-based and is not shifted.
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mSDate.set(Calendar.YEAR, year);
						// monthOfYear arrives 0-based, matching Calendar.MONTH, so it is stored
						// unchanged.
						mSDate.set(Calendar.MONTH, monthOfYear);
						mSDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Locale.US keeps ASCII digits, so the text stays parseable by submit()
						// and by the split above.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(mSDate.getTime());
						sDateStr=DateUtil.DateToLong(date, "yyyy-MM-dd");
						tv_sDate.setText(date);
					}
				}, year==0?today.get(Calendar.YEAR):year,
				month==0?today.get(Calendar.MONTH):month-1,
				day==0?today.get(Calendar.DAY_OF_MONTH):day);
		dlg.show();
	}

	/**
	 * Mirrors showStartDate for the return date, using mEDate and tv_eDate.
	 */
	private void showEndDate() {
		Calendar today = Calendar.getInstance();
		String exsits_time=tv_eDate.getText().toString().trim();
		int year=0;
		int month=0;
		int day=0;
		if(exsits_time.length()>4){
			year=Integer.parseInt(exsits_time.split("-")[0]);
			month=Integer.parseInt(exsits_time.split("-")[1]);
			day=Integer.parseInt(exsits_time.split("-")[2]);
		}
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mEDate.set(Calendar.YEAR, year);
						mEDate.set(Calendar.MONTH, monthOfYear);
						mEDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(mEDate.getTime());
						eDateStr=DateUtil.DateToLong(date, "yyyy-MM-dd");
						tv_eDate.setText(date);
					}
				}, year==0?today.get(Calendar.YEAR):year,
				month==0?today.get(Calendar.MONTH):month-1,
				day==0?today.get(Calendar.DAY_OF_MONTH):day);
		dlg.show();
	}
	/**
	 * Sends the delete as a GET with the same identity parameters; on success it returns RESULT_OK
	 * like a save.
	 */
	private void del() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/paper/delete-paper";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("paper_id",ID);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@SuppressWarnings("deprecation")
			@Override
            public void onSuccess(int statusCode, Header[] headers, byte[] binaryData) {
				dlg.dismiss();
                try {
                    JSONObject response = new JSONObject(new String(binaryData));
                    JsonUtil.toastWrongMsg(UpdataCertifApplyActivity.this, response);
					if (JsonUtil.isSuccess(response)) {
						setResult(RESULT_OK);
						finish();
					} 
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @SuppressWarnings("deprecation")
			@Override
            public void onFailure(int arg0, Header[] headers,
                                  byte[] binaryData, Throwable error) {
				dlg.dismiss();
                toast("请检查网络");
            }
		});
	}
	/**
	 * Shared confirmation dialog: type 1 asks before leaving without saving, type 2 asks before
	 * deleting. Any other value keeps the layout's title, and its confirm button does nothing.
	 */
	private void dialog(final int type) {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		if (1 == type) {
			tv_title.setText(R.string.determine_edit);
		} else if (2 == type) {
			tv_title.setText(R.string.determine_delete);
		}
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
				if (1 == type) {
					// Leaving discards edits, because nothing is sent; the dialog is cancelled
					// after finish so its window is not leaked.
					finish();
					dialog.cancel();
				} else if (2 == type) {
					// del() only starts the request; the activity closes later, in its success
					// callback.
					del();
					dialog.cancel();
				}
			}
		});
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case RESULT_CANCELED:

			break;
		case RESULT_OK:
			switch (requestCode) {
			// 200 is the request code used when opening SelectCertifTypeActivity; that screen
			// returns the type key as "key" and its label as "val".
			case 200:
				if (data != null) {
					typeID = data.getExtras().getString("key");
					tv_type.setText(data.getExtras().getString("val"));
				}
				break;
			default:

				break;
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// The Intent is used only by the type branch.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_sDate:// 开始时间
			showStartDate();
			break;
		case R.id.ll_eDate:// 结束时间
			showEndDate();
			break;
		case R.id.btn_del:
			dialog(2);
			break;
		case R.id.ll_type:// 证件类型
			intent.setClass(this, SelectCertifTypeActivity.class);
			startActivityForResult(intent, 200);	
			break;
		case R.id.titlebar_left_ll:// 返回
			dialog(1);	
			break;
		case R.id.titlebar_right_Txt:// 提交
			// submit declares Exception because of date parsing, and any failure there is only
			// logged.
			try {
				submit();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onBackPressed() {
		// super is not called, so Back never closes the screen directly; it only opens the leave
		// confirmation.
		dialog(1);
	}
}
