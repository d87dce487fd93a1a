/*
 * Shows and edits one personal customer's details inside the host activity. The customer id,
 * customer type and flag come from the activity's intent. onCreateView starts an HTTP GET that
 * fills the form, then binds the widgets; the response is handled on the main thread after
 * onCreateView returns, so the widgets are bound by then. Pickers, dialogs and child activities
 * keep the server codes for sex, VIP, level, marital status, source and address in string fields.
 * The shown labels change alongside. ChangePerData posts those codes together with the edited text
 * fields.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.attendance.ProviceListActivity;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Serves as the click listener for every selectable field and for the save button, dispatching on
 * view id in onClick.
 */
public class Fragment_Per_Data extends Fragment implements OnClickListener{

	
	private TextView tv_level,tv_sex,tv_isvip,tv_city,tv_ismarried,tv_brithday,tv_source,tv_create_man;
	private EditText et_per_name,et_pinc,et_com_name,et_postion,et_mobile,et_qq,
				et_weichat,et_e_mail,et_comment,et_home_tel,et_home_add;
	View view ;
	private LinearLayout ll_button;
	/**
	 * Keeps the last date chosen in the birthday picker; only its year, month and day are
	 * overwritten on each pick.
	 */
	protected Calendar birthdayData = Calendar.getInstance();
	/**
	 * The fields from mSex through addressCode hold the server-side codes sent on save. They start
	 * empty, so an untouched, unloaded field is posted as an empty string.
	 */
	String mSex = "";
	String isvip = "";
	/**
	 * Holds whatever level string the server returned, or a letter A to E once picked in
	 * dialogLevel.
	 */
	String levelId = "";
	/**
	 * Marital status code: "1" to "4" from dialogMarr, or marital_status_id from the server when
	 * that is non-empty.
	 */
	String mMarryID = "";
	private String cityName="";
	private String cityCode = "";
	private String proviceCode = "";
	String customer_id = "";
	String sourceName = "";
	String sourceId = "";
	String cus_type = "";
	String flag ="";
	/**
	 * Sent as address_code. It is kept from the server, or rebuilt as province code, "#", city
	 * code; for example "p1" and "c7" give "p1#c7".
	 */
	String addressCode = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_per_data, null);
		
		// A null extra leaves the field null. The cus_type and flag checks in initView use
		// constant.equals, so a null there just counts as "not equal".
		customer_id = getActivity().getIntent().getStringExtra("customer_id"); 
		cus_type = getActivity().getIntent().getStringExtra("cus_type"); 
		flag  = getActivity().getIntent().getStringExtra("flag"); 
		// mContext is assigned before the request so that the save failure handler can show
		// toasts.
		mContext = getActivity();
		LoadData();
		initView(view);
		return view;
	}
	/**
	 * Loads the customer with a GET (5-second timeout), keyed by custorm_id and the stored company
	 * id. A modal progress dialog is dismissed in both the success and the failure callback.
	 */
	private void LoadData(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://api.sample-host.example/apis/crm/customer/personal-detail";
		params.put("custorm_id", customer_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(getActivity()," ","请稍等");
		client.get(url,params,new AsyncHttpResponseHandler(){
			public void onSuccess(int statusCode,Header[] headers,byte[] responseBody){
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					JSONObject result = obj.getJSONObject("result");
					// Reads "result" before the success check, so a response without that object
					// throws and is only logged. On success each view is filled and the matching
					// code fields are kept for a later save.
					if (JsonUtil.isSuccess(obj)) {
						et_per_name.setText(result.getString("username"));
						mSex  = result.getString("sex");
						// Sex code "1" shows the male label and "2" the female label; any other
						// code leaves the view unchanged but is still stored in mSex.
						if("1".equals(result.getString("sex"))){
							tv_sex.setText("男");
						}else if("2".equals(result.getString("sex"))){
							tv_sex.setText("女");
						}
						isvip = result.getString("is_vip");
						if("0".equals(isvip)){
							tv_isvip.setText("否");
						}else if("1".equals(isvip)){
							tv_isvip.setText("是");
						}
						levelId = result.getString("level");
						// The level shows the raw server string; dialogLevel later replaces both
						// the label and levelId with a letter.
						tv_level.setText(result.getString("level"));
						tv_brithday.setText(result.getString("brithday"));
						// The marital status label comes from marital_status, while the code kept
						// for saving comes separately from marital_status_id.
						tv_ismarried.setText(result.getString("marital_status"));
						sourceId = result.getString("source_id");
						et_pinc.setText(result.getString("contact_rate"));
						et_com_name.setText(result.getString("company_name"));
						et_postion.setText(result.getString("position"));
						et_mobile.setText(result.getString("mobile"));
						et_qq.setText(result.getString("qq"));
						et_weichat.setText(result.getString("weixin"));
						et_home_tel.setText(result.getString("family_mobile"));
						// Empty values for family address, marital status id, address code and
						// address name are skipped, so the widget hint or the field's previous
						// value stays.
						if(!"".equals(result.getString("family_address"))){
							et_home_add.setText(result.getString("family_address"));
						}
						et_e_mail.setText(result.getString("email"));
						et_comment.setText(result.getString("remark"));
						tv_source.setText(result.getString("source"));
						tv_create_man.setText(result.getString("name"));
						if(!"".equals(result.getString("marital_status_id"))){
							mMarryID = result.getString("marital_status_id");
						}
						if(!"".equals(result.getString("address_code"))){
							addressCode = result.getString("address_code");
						}
						if(!"".equals(result.getString("address_name"))){
							tv_city.setText(result.getString("address_name"));
						}
						
					}else{
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only dismisses the dialog; the message is read and dropped, and a null body throws
			// inside the try and is logged.
			public void onFailure(int statusCode,Header[] headers,byte[] responseBody,Throwable error){
				dlg.dismiss();
				try {
					new JSONObject(new String(responseBody)).getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	private void initView(View view) {
		et_per_name = (EditText) view.findViewById(R.id.et_per_name);
		et_pinc = (EditText) view.findViewById(R.id.et_pinc);
		et_com_name = (EditText) view.findViewById(R.id.et_com_name);
		et_postion = (EditText) view.findViewById(R.id.et_postion);
		et_mobile = (EditText) view.findViewById(R.id.et_mobile);
		et_qq = (EditText) view.findViewById(R.id.et_qq);
		et_weichat = (EditText) view.findViewById(R.id.et_weichat);
		et_e_mail =(EditText) view.findViewById(R.id.et_e_mail);
		et_comment =(EditText) view.findViewById(R.id.et_comment);
		et_home_add =(EditText) view.findViewById(R.id.et_home_address);
		et_home_tel =(EditText) view.findViewById(R.id.et_home_tel);
		
		tv_sex = (TextView) view.findViewById(R.id.tv_sex);
		tv_level = (TextView)view.findViewById(R.id.tv_level);
		tv_isvip = (TextView)view.findViewById(R.id.tv_isvip);
		tv_source = (TextView)view.findViewById(R.id.tv_source);
		tv_create_man = (TextView)view.findViewById(R.id.tv_create_per);
		tv_ismarried = (TextView) view.findViewById(R.id.tv_ismarried);
		tv_city = (TextView) view.findViewById(R.id.tv_city);
		tv_brithday = (TextView) view.findViewById(R.id.tv_brithday);
		
		ll_button = (LinearLayout) view.findViewById(R.id.ly_ll);
		
		// The save row is visible only when cus_type is not "1" and flag is not "3"; in every
		// other case it is hidden.
		if(!"1".equals(cus_type)){
			if(!"3".equals(flag)){
				ll_button.setVisibility(View.VISIBLE);	     
			}else{
				ll_button.setVisibility(View.GONE);	
			}
		}else{
			ll_button.setVisibility(View.GONE);
		}
		
		tv_sex.setOnClickListener(this);
		tv_level.setOnClickListener(this);
		tv_isvip.setOnClickListener(this);
		tv_source.setOnClickListener(this);
		ll_button.setOnClickListener(this);
		
		tv_city.setOnClickListener(this);
		tv_ismarried.setOnClickListener(this);
		tv_brithday.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		// Request codes 200 and 1001 are passed here, but onActivityResult branches on the result
		// code, so the child screens must return those same numbers as their result codes.
		case R.id.tv_city:
			intent.setClass(getActivity(), ProviceListActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_sex:
			dialogSex();
			break;
		case R.id.tv_source:
			// Flag "4" is passed to the source picker, which reports its pick back through the
			// 1001 branch of onActivityResult.
			intent.putExtra("flag", "4");
			intent.setClass(getActivity(),CutomerSourceActivity.class);
			startActivityForResult(intent, 1001);
			break;
		case R.id.tv_level:
			dialogLevel();
			break;
		case R.id.tv_isvip:
			dialogIsCusPool();
			break;
		case R.id.ly_ll:
			ChangePerData();
			break;
		case R.id.tv_ismarried:
			dialogMarr();
			break;
		case R.id.tv_brithday:
			showBirthday();
			break;
		default:
			break;
		}
	}
	/**
	 * Opens a date picker seeded from the current birthday text, or from today when no date is
	 * shown yet.
	 */
	private void showBirthday() {
		Calendar today = Calendar.getInstance();
		String exsits_time = tv_brithday.getText().toString().trim();
		int year = 0;
		int month = 0;
		int day = 0;
		// Text longer than four characters must be year-month-day split by "-". For example,
		// "1990-05-17" gives year 1990, month 5 and day 17.
		if(exsits_time.length()>4){
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}
		// The picker takes a zero-based month, hence month-1: month 5 from "1990-05-17" opens on
		// index 4, May. Any part that stayed 0 falls back to the same field of today.
		DatePickerDialog dlg = new DatePickerDialog(getActivity(),new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				birthdayData.set(Calendar.YEAR, year);
				birthdayData.set(Calendar.MONTH, monthOfYear);
				birthdayData.set(Calendar.DATE, dayOfMonth);
				
				// Locale.US keeps the digits ASCII, so the stored text parses back through the
				// split in showBirthday and is posted as brithday.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
				String date = sdf.format(birthdayData.getTime());
				tv_brithday.setText(date);
			}
		}, year == 0 ? today.get(Calendar.YEAR):year,
		   month == 0 ? today.get(Calendar.MONTH):month-1,
		   day == 0 ? today.get(Calendar.DATE):day);
		dlg.show();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Case 200 reads the extras without a null check. The 1001 case is applied only when data
		// is present, so a cancelled source pick leaves sourceId as it was.
		switch(resultCode){
		case 200:
			cityName=data.getExtras().getString("cityname");
			cityCode = data.getExtras().getString("citycode");
			proviceCode = data.getExtras().getString("proviceCode");
			
			// The address code is rebuilt from the province and city codes; the city name only
			// feeds the label.
			addressCode = proviceCode + "#" + cityCode;
			
			tv_city.setText(cityName);
			break;
		case 1001:
			if(data!=null){
				sourceName = data.getExtras().getString("sourceName");
				sourceId = data.getExtras().getString("sourceId");
				tv_source.setText(sourceName);
			}
			break;
		}
	}
	
	
	/**
	 * Reuses the two-option dialog layout; a choice stores "1" or "2" in mSex, copies the option's
	 * text to tv_sex and closes the dialog.
	 */
	private void  dialogSex(){
		View view = View.inflate(getActivity(), R.layout.dialog_select_sex, null);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		final TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		final Dialog dialog = new Dialog(getActivity(),R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_man.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mSex = "1";//男
				tv_sex.setText(tv_man.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_women.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mSex = "2";//女
				tv_sex.setText(tv_women.getText().toString().trim());
				dialog.cancel();
			}
		});
		
	}
	

	
	/**
	 * Reuses the six-row selection layout with five rows labelled A to E and the sixth hidden.
	 * Each row sets levelId to its letter and copies the label.
	 */
	private void dialogLevel(){
		View view = View.inflate(getActivity(), R.layout.dialog_select_edu, null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		final TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		final TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		final TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
		
		tv_01.setText("A");
		tv_02.setText("B");
		tv_03.setText("C");
		tv_04.setText("D");
		tv_05.setText("E");
		tv_06.setVisibility(View.GONE);
		
		final Dialog dialog = new Dialog(getActivity(),R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				levelId = "A";
				tv_level.setText(tv_01.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				levelId = "B";
				tv_level.setText(tv_02.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_03.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				levelId = "C";
				tv_level.setText(tv_03.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_04.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				levelId = "D";
				tv_level.setText(tv_04.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_05.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				levelId = "E";
				tv_level.setText(tv_05.getText().toString().trim());
				dialog.cancel();
			}
		});
	
	}
	
	/**
	 * Reuses the sex dialog layout with relabelled options; the first option stores is_vip "1",
	 * the second "0", matching the mapping used when loading.
	 */
	private void  dialogIsCusPool(){
		View view = View.inflate(getActivity(), R.layout.dialog_select_sex, null);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		final TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		tv_man.setText("是");
		tv_women.setText("否");
		
		final Dialog dialog = new Dialog(getActivity(),R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_man.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isvip = "1";
				tv_isvip.setText(tv_man.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_women.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				isvip = "0";
				tv_isvip.setText(tv_women.getText().toString().trim());
				dialog.cancel();
			}
		});
		
	}
	
	/**
	 * Collects the form, checks the email only when one was entered, and posts every field with
	 * the company, user and customer ids. Text comes from the views, while sex, VIP, level,
	 * source, address and marital status come from the code fields.
	 */
	public void ChangePerData(){
		String username = et_per_name.getText().toString().trim();
		String  contact_rate = et_pinc.getText().toString().trim();
		String company_name = et_com_name.getText().toString().trim();
		String position = et_postion.getText().toString().trim();
		String mobile = et_mobile.getText().toString().trim();
		String qq = et_qq.getText().toString().trim();
		String weixin = et_weichat.getText().toString().trim();
		String email = et_e_mail.getText().toString().trim();
		
		String comment = et_comment.getText().toString().trim();
		String brithday = tv_brithday.getText().toString().trim();
		String family_mobile = et_home_tel.getText().toString().trim();
		String family_address =  et_home_add.getText().toString().trim();
		
	
		if(!TextUtils.isEmpty(email)){
			if (!email.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
				Toast.makeText(getActivity(), "邮箱格式有误", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://api.sample-host.example/apis/crm/customer/modify-personal-custorm";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("custorm_id", customer_id);
		params.put("username", username);
		params.put("sex", mSex);
		
		params.put("is_vip", isvip);
		params.put("level", levelId);
		params.put("contact_rate", contact_rate);
		params.put("company_name", company_name);
		params.put("position", position);

		params.put("mobile", mobile);
		params.put("qq", qq);
		params.put("weixin", weixin);
		params.put("email", email);
		// The source is saved by id, not by the label shown in tv_source.
		params.put("source", sourceId);
		
		params.put("remark", comment);
		params.put("address_code", addressCode);
		params.put("brithday", brithday);
		// marital_status is posted as the numeric code, although the load response fills the label
		// from the text field of the same name.
		params.put("marital_status", mMarryID);
		params.put("family_mobile", family_mobile);
		
		params.put("family_address", family_address);
	
		// Save requests keep the 5-second timeout; this dialog blocks further input until a
		// callback dismisses it.
		final ProgressDialog dlg = ProgressDialog.show(getActivity(),"","请稍等");
		client.post(url, params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// On success an "finish" broadcast goes out before the response is passed to
					// JsonUtil.toastWrongMsg, the same call used for a rejected save.
					if(JsonUtil.isSuccess(obj)){
						Intent intent  = new Intent();
						intent.setAction("finish");
						getActivity().sendBroadcast(intent);
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}else{
						JsonUtil.toastWrongMsg(getActivity(), obj);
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
					// Shows the server's message when the failure body is JSON with a "message"
					// field; a null or unparsable body falls through to the generic save-failed
					// toast.
					String msg = new JSONObject(new String(responseBody)).getString("message");
					Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	
	}
	/**
	 * The activity captured in onCreateView; the save failure toasts use it instead of calling
	 * getActivity().
	 */
	Context  mContext;
	
	/**
	 * Reuses the six-row layout with four marital options and the last two rows hidden. The rows
	 * map in order to codes "1" to "4" in mMarryID, and the chosen label is copied to
	 * tv_ismarried.
	 */
	private void dialogMarr(){
		View view = View.inflate(getActivity(), R.layout.dialog_select_edu, null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		final TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		final TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		final TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
		
		tv_01.setText("未婚");
		tv_02.setText("已婚未孕");
		tv_03.setText("已婚已育");
		tv_04.setText("离异");
		tv_05.setVisibility(View.GONE);
		tv_06.setVisibility(View.GONE);
		
		final Dialog dialog = new Dialog(getActivity(),R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMarryID =  "1";
				tv_ismarried.setText(tv_01.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMarryID = "2";
				tv_ismarried.setText(tv_02.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_03.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMarryID = "3";
				tv_ismarried.setText(tv_03.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_04.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				mMarryID = "4";
				tv_ismarried.setText(tv_04.getText().toString().trim());
				dialog.cancel();
			}
		});
	
	}

}
