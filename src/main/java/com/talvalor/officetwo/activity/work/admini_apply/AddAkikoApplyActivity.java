/*
 * Collects a new application with a type chosen in SelectAkikoTypeActivity, a use date and a
 * return date from date pickers, and a free-text note, then posts it to the server. onCreate binds
 * the views, wires the clicks and fetches the approver list, whose names fill tv_reportObject;
 * submit refuses to send while that field is empty. The chosen type reaches typeID through
 * onActivityResult. The dates exist only as yyyy-MM-dd text in tv_sDate and tv_eDate, which submit
 * reads back and parses. Leaving by the back arrow or the back key always goes through a
 * confirmation dialog, and a successful post returns RESULT_OK to the caller.
 */
package com.talvalor.officetwo.activity.work.admini_apply;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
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

public class AddAkikoApplyActivity extends BaseActivity implements OnClickListener{
	
	private LinearLayout ll_goback;
	private TextView tv_title, tv_right;
	
	private LinearLayout ll_type, ll_sDate, ll_eDate;
	private TextView tv_reportObject, tv_type, tv_sDate, tv_eDate;
	private EditText et_note;
	
	/**
	 * Server id of the chosen type, set only in onActivityResult for request 200; while it is
	 * empty, submit blocks with a toast.
	 */
	String typeID = "";
	/**
	 * Each picker callback overwrites only year, month and day on these calendars, so the time of
	 * day stays whatever it was when the activity was created.
	 */
	protected Calendar mSDate = Calendar.getInstance();
	protected Calendar mEDate = Calendar.getInstance();
	String sDateStr = "", eDateStr = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_akiko_apply);
		// Order matters: initView runs doTitle, which assigns ll_goback and tv_right, and
		// initEvent dereferences both.
		initView();
		initEvent();
		// The fetch is asynchronous, so a submit before the reply arrives sees an empty approver
		// field and stops with a toast.
		loadReceiverPerson();
	}
	
	private void initView() {
		doTitle();
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_sDate = (LinearLayout) findViewById(R.id.ll_sDate);
		ll_eDate = (LinearLayout) findViewById(R.id.ll_eDate);
		tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);		
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_sDate = (TextView) findViewById(R.id.tv_sDate);
		tv_eDate = (TextView) findViewById(R.id.tv_eDate);
		et_note = (EditText) findViewById(R.id.et_note);
	}
	
	private void initEvent() {     
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		ll_sDate.setOnClickListener(this);
		ll_eDate.setOnClickListener(this);
	}
	
	private void doTitle() {     
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("新建用章申请");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
	}
	
	// 加载汇报对象
	private void loadReceiverPerson() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.workhub.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "3");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// The reply's result field is parsed as an array of ApprovalPerBean; bad JSON
					// or a missing field throws, and the exception is only printed, which leaves
					// tv_reportObject empty so submit keeps refusing.
					List<ApprovalPerBean> mList = JSON.parseArray(obj.getString("result"), ApprovalPerBean.class);
					// With no approvers, the tv_remind view is shown and the field stays empty.
					if (mList.size() == 0) {
						findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
					} else {
						// Names are joined with commas: three approvers A, B and C give "A,B,C",
						// and a single approver gives just its name.
						String person = mList.get(0).getName();
						if (mList.size() > 1) {
							for (int i = 1; i < mList.size(); i++) {
								person += "," + mList.get(i).getName();
							}
						}
						tv_reportObject.setText(person);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				toast("请检查网络");
			}
		});
	}
	
	/**
	 * The only checked exception comes from date parsing; onClick catches it and prints it.
	 */
	private void submit() throws Exception {
		String receiverPerson = tv_reportObject.getText().toString().trim();
		String sDate = tv_sDate.getText().toString().trim();
		String eDate = tv_eDate.getText().toString().trim();
		String note = et_note.getText().toString().trim();
		// Checks run in this order, and the first one that fails toasts and stops; the note is
		// optional and may be sent empty.
		if (TextUtils.isEmpty(receiverPerson)) {
			toast("请管理员设置财务审批权限");
		} else if (TextUtils.isEmpty(typeID)) {
			toast("请选择印章类型");
		} else if (TextUtils.isEmpty(sDate)) {
			toast("请选择使用时间");
		} else if (TextUtils.isEmpty(eDate)) {
			toast("请选择归还时间");
		} else {
			// Parses the text the pickers wrote. Only a start strictly after the end is rejected,
			// so the same day for both dates passes.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			Date startDate = sdf.parse(sDate);
			Date endDate = sdf.parse(eDate);
			if (startDate.compareTo(endDate) > 0) {
				toast("归还时间需大于使用时间");
			} else {
				AsyncHttpClient client = new AsyncHttpClient();
				RequestParams params = new RequestParams();
				String url = "http://api.workhub.example/apis/chapter/add-chapter";
				params.put("user_id", SharedPrefUtil.getUserID());
				params.put("company_id", SharedPrefUtil.getCompID());
				params.put("chapter_type", typeID);
				params.put("user_time", sDate);
				params.put("return_time", eDate);
				params.put("reason", note);
				// The modal progress dialog is shown before the post and dismissed in both
				// callbacks, so it closes on a reply and on a failure alike.
				final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
				client.post(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(arg2));
							// toastWrongMsg runs on every parsed reply; only when isSuccess holds
							// does the form close with RESULT_OK.
							JsonUtil.toastWrongMsg(AddAkikoApplyActivity.this, obj);
							if (JsonUtil.isSuccess(obj)) {
								setResult(Activity.RESULT_OK);
								finish();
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
	}
	
	
	private void showStartDate() {
		final Calendar today = Calendar.getInstance();
		// Reopens the picker on the earlier choice: any text longer than four characters is taken
		// as yyyy-MM-dd and split on dashes into year, month and day.
		final String exsits_time = tv_sDate.getText().toString().trim();
		int year = 0, month = 0, day = 0;
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}
		// Text months are 1-based and the picker's are 0-based, hence month - 1: a text month of 7
		// opens the picker at index 6. A zero means no saved text, so today's field is used
		// instead.
		DatePickerDialog dlg = new DatePickerDialog(this,
				new OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mSDate.set(Calendar.YEAR, year);
						mSDate.set(Calendar.MONTH, monthOfYear);
						mSDate.set(Calendar.DATE, dayOfMonth);
						// Locale.US keeps the formatted digits ASCII, so submit later parses the
						// same yyyy-MM-dd text.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(mSDate.getTime());
						sDateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						// The view's text is the date value that submit reads and sends as
						// user_time.
						tv_sDate.setText(date);
					}
				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DATE) : day);
		dlg.show();
	}
	/**
	 * Works like showStartDate for the return date, writing mEDate, eDateStr and tv_eDate; submit
	 * sends that text as return_time.
	 */
	private void showEndDate() {
		final Calendar today = Calendar.getInstance();
		final String exsits_time = tv_eDate.getText().toString().trim();
		int year = 0, month = 0, day = 0;
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}
		DatePickerDialog dlg = new DatePickerDialog(this,
				new OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mEDate.set(Calendar.YEAR, year);
						mEDate.set(Calendar.MONTH, monthOfYear);
						mEDate.set(Calendar.DATE, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(mEDate.getTime());
						eDateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						tv_eDate.setText(date);
					}
				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DATE) : day);
		dlg.show();
	}
	
	/**
	 * Confirmation dialog built on dialog_del. Type 1 shows determine_edit, and its right button
	 * closes the activity. Type 2 shows determine_delete, and its right button only closes the
	 * dialog. The left button always just cancels.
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
		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (1 == type) {
					finish();
					dialog.cancel();
				} else if (2 == type) {
					dialog.cancel();
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK for request 200 is handled: the extra "key" becomes typeID and "val"
		// becomes the shown label. A cancelled picker leaves the earlier choice in place.
		switch (resultCode) {
		case RESULT_OK:
			switch (requestCode) {
			case 200:
				if (data != null) {
					typeID = data.getExtras().getString("key");
					tv_type.setText(data.getExtras().getString("val"));
				}
				break;
			}
			break;
		}
	}
	
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_type:
			intent.setClass(this, SelectAkikoTypeActivity.class);
			// Request code 200 must match the case in onActivityResult, or the chosen type is
			// dropped.
			startActivityForResult(intent, 200);
			break;
		case R.id.ll_sDate:
			showStartDate();
			break;
		case R.id.ll_eDate:
			showEndDate();
			break;
		case R.id.titlebar_right_Txt:
			// A parse exception from submit is caught here and only printed, so the user sees no
			// message.
			try {
				submit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.titlebar_left_ll:
			dialog(1);
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Replaces the default back behaviour, so the back key never leaves the screen without the
		// confirmation dialog.
		dialog(1);
	}
}
