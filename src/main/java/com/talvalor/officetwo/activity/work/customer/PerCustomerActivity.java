/*
 * Collects the details of a new personal customer on a form and posts them to the server. onCreate
 * reads the launching flag, then initView binds the fields, fills in defaults and sends taps to
 * onClick. onClick opens a picker for each choice: inline dialogs for sex, VIP, marital status,
 * level and pool status, a date picker for the birthday, and child activities for city and source
 * whose answers come back through onActivityResult. Each picker stores a code in a field such as
 * mSex or levelId and shows a label in the matching text view. The title-bar right text runs
 * checkParam, and only if that passes does LoadData post every field and close the screen when the
 * server reports success.
 */
package com.talvalor.officetwo.activity.work.customer;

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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.attendance.ProviceListActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/****************************
 * 创建 个人客户
 */
public class PerCustomerActivity extends BaseActivity implements OnClickListener {
	private LinearLayout ly_left_back;
	private TextView tv_roght_txt, tv_title;
	private EditText et_name, et_mobile, et_mobile_01,et_com_name,et_postion,et_tel_num,et_address,
					et_qqnum,et_weichat,et_mail,et_home_tel,et_home_address,et_comment;
	private TextView tv_sex,tv_city,tv_level,tv_brithday,tv_ismarry;
	private EditText et_pinc;
	private TextView tv_source,tv_iscus,tv_isvip;
	//1为客户池，2为客户
	protected Calendar birthdayData = Calendar.getInstance();
	String mBirthday = "";
	/**
	 * These codes are sent as request parameters and stay empty until the matching dialog sets
	 * them, except isCusPool, which initView fills from the flag.
	 */
	String mSex = "",mMarryID="",isCusPool="";
	/**
	 * Starts at E to match the label initView puts in tv_level, so a level that is never touched
	 * still sends a value that agrees with the screen.
	 */
	String levelId = "E";
	/**
	 * Filled from the city picker's result; cityCode is joined with proviceCode into the
	 * address_code parameter.
	 */
	private String cityName="",cityCode="";
	private String proviceCode = "";
	/**
	 * initView replaces this with "0" before any tap, in step with the 否 label it shows.
	 */
	private String vipType = " ";
	/**
	 * sourceName is only displayed; sourceId is what LoadData sends as source.
	 */
	String sourceName="",sourceId="";
	String flag="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createnew_customer);
		// The extra may be null; initView compares with "1".equals and "2".equals, so a null or
		// any other value leaves the pool status empty and tv_iscus unchanged.
		flag = getIntent().getStringExtra("flag");
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("新建个人客户");
		tv_roght_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_roght_txt.setVisibility(View.VISIBLE);
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_mobile_01 = (EditText) findViewById(R.id.et_mobile_01);
		et_com_name = (EditText) findViewById(R.id.et_com_name);
		et_postion = (EditText) findViewById(R.id.et_position);
		et_tel_num = (EditText) findViewById(R.id.et_tel);
		et_address = (EditText) findViewById(R.id.et_address);
		et_qqnum = (EditText) findViewById(R.id.et_qq_num);
		et_weichat = (EditText) findViewById(R.id.et_weichat);
		et_mail = (EditText) findViewById(R.id.et_e_mail);
		et_home_tel = (EditText) findViewById(R.id.et_home_tel);
		et_home_address = (EditText) findViewById(R.id.et_home_add);
		et_comment = (EditText) findViewById(R.id.et_comment);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_level = (TextView) findViewById(R.id.tv_level);
		tv_brithday = (TextView) findViewById(R.id.tv_birthday);
		tv_ismarry = (TextView) findViewById(R.id.tv_ismarray);
		et_pinc = (EditText) findViewById(R.id.et_pinc);
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_iscus =(TextView)findViewById(R.id.tv_iscustomer);
		tv_isvip = (TextView) findViewById(R.id.tv_isvip);
		tv_level.setText("E");
		// Flag "1" shows 是 and sends status "2"; flag "2" shows 否 and sends status "1". This is
		// the same pairing that dialogIsCusPool uses.
		if("1".equals(flag)){
			tv_iscus.setText("是");
			isCusPool = "2";
		}else if("2".equals(flag)){
			tv_iscus.setText("否");
			isCusPool = "1";
		}
		// Default contact rate and VIP state, so that LoadData sends these values even if the user
		// never edits them.
		et_pinc.setText("3");
		tv_isvip.setText("否");
		vipType = "0";
		
		
		tv_sex.setOnClickListener(this);
		tv_isvip.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_level.setOnClickListener(this);
		tv_brithday.setOnClickListener(this);
		tv_ismarry.setOnClickListener(this);
		et_pinc.setOnClickListener(this);
		tv_sex.setOnClickListener(this);
		tv_source.setOnClickListener(this);
		tv_roght_txt.setOnClickListener(this);
		tv_iscus.setOnClickListener(this);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch keys on the result code that the child activity sets, not on the request
		// code, so a picker must return 200 or 1001 for its data to be applied.
		switch (resultCode) {
		case 200:
			// The name is only shown; the city and province codes are kept for address_code.
			cityName = data.getExtras().getString("cityname");
			cityCode = data.getExtras().getString("citycode");
			proviceCode = data.getExtras().getString("proviceCode");
			tv_city.setText(cityName);
			break;
		case 1001:
			// Only the source branch checks for missing data, so backing out of the source picker
			// leaves the earlier choice in place.
			if(data!=null){
				sourceName= data.getExtras().getString("sourceName");
				sourceId = data.getExtras().getString("sourceId");
				tv_source.setText(sourceName);
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// One Intent serves every branch; only the city and source branches fill it and start an
		// activity.
		Intent intent = new Intent();
		switch (v.getId()) {
//		进入城市选择
		case R.id.tv_city:
			// The flag value is passed through unchanged to the province list screen.
			intent.putExtra("flag", "3");
			intent.setClass(PerCustomerActivity.this, ProviceListActivity.class);
			startActivityForResult(intent, 200);
			break;
//		弹出选择性式
		case R.id.tv_sex:
			dialogSex();
			break;
//			选择来源
		case R.id.tv_source:
			intent.putExtra("flag", "1");
			intent.setClass(PerCustomerActivity.this, CutomerSourceActivity.class);
			startActivityForResult(intent, 1001);
			break;
			//选择等级
		case R.id.tv_level:
			dialogLevel();
			break;
//		退出
		case R.id.titlebar_left_ll:
			dialog();
			break;
		case R.id.tv_isvip:
			dialogVip();
			break;
		case R.id.titlebar_right_Txt:
			// Submission is gated on the two required fields; LoadData itself does no validation.
			if (checkParam()) {
				LoadData();
			}
			break;
		case R.id.tv_birthday:
			showBirthday();
			break;
//		是否结婚
		case R.id.tv_ismarray:
			dialogMarr();
			break;
//		是否客户
		case R.id.tv_iscustomer:
			dialogIsCusPool();
			break;
		}
	}
	
	private boolean checkParam() {
		// Inputs are trimmed first, so input made only of spaces counts as empty. Name is checked
		// before mobile, and only the first missing one gets a toast.
		boolean b = false;
		final String mobile = et_mobile.getText().toString().trim();
		final String username = et_name.getText().toString().trim();
		
		if (TextUtils.isEmpty(username)) {
			toast("请输入客户姓名");
		} else if (TextUtils.isEmpty(mobile)) {
			toast("请输入手机号");
		} else {
			b = true;
		}
		return b;
	}
	
	
	/****************************
	 * 生日时间选择
	 */
	private void showBirthday() {
		Calendar today = Calendar.getInstance();
		int year = 0, month = 0, day = 0;
		String exsits_time = tv_brithday.getText().toString().trim();
		// Text longer than four characters is taken as yyyy-MM-dd; for example "1990-05-17" gives
		// year 1990, month 5 and day 17. Shorter text leaves them at 0, and 0 picks today's value
		// below.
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
						birthdayData.set(Calendar.YEAR, year);
						birthdayData.set(Calendar.MONTH, monthOfYear);
						birthdayData.set(Calendar.DAY_OF_MONTH, dayOfMonth);
						// Locale.US keeps the digits ASCII, so the text matches the yyyy-MM-dd
						// form that the next call to showBirthday parses.
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(birthdayData.getTime());
						// The text view, not mBirthday, is what LoadData sends as brithday.
						mBirthday = DateUtil.DateToLong(date, "yyyy-MM-dd");
						tv_brithday.setText(date);

					}
				}, year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1, day == 0 ? today
						.get(Calendar.DAY_OF_MONTH) : day);
		dlg.show();
	}
	
	/***********************
	 * 选择性别
	 **********************/
	private void dialogSex() {
		// The dialog is built before the listeners are attached; each option stores its code,
		// copies its own label into tv_sex and cancels the dialog.
		View view = View.inflate(this, R.layout.dialog_select_sex, null);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		final TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Man maps to "1" and woman to "2". The label shown comes from the layout text,
				// not from this code.
				mSex = "1";
				tv_sex.setText(tv_man.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_women.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mSex = "2";
				tv_sex.setText(tv_women.getText().toString().trim());
				dialog.cancel();
			}
		});
	}
	
	/***********************
	 * 选择是vip
	 **********************/
	private void dialogVip() {
		// Reuses the two-option layout with its labels changed, so 是 maps to vipType "1" and 否 to
		// "0".
		View view = View.inflate(this, R.layout.dialog_select_sex, null);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		final TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		tv_man.setText("是");
		tv_women.setText("否");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vipType = "1";
				tv_isvip.setText(tv_man.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_women.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				vipType = "0";
				tv_isvip.setText(tv_women.getText().toString().trim());
				dialog.cancel();
			}
		});
	}
	
	/***********************
	 * 选择婚姻情况
	 **********************/
	private void dialogMarr() {
		// The six-slot layout is reused; slots one to four become marital states coded "1" to "4",
		// and the last two are hidden so they cannot be picked.
		View view = View.inflate(this, R.layout.dialog_select_edu, null);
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
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMarryID = "1";
				tv_ismarry.setText(tv_01.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMarryID = "2";
				tv_ismarry.setText(tv_02.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMarryID = "3";
				tv_ismarry.setText(tv_03.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMarryID = "4";
				tv_ismarry.setText(tv_04.getText().toString().trim());
				dialog.cancel();
			}
		});
	}
	
	/***********************
	 * 选择等级情况
	 **********************/
	private void dialogLevel() {
		// Five of the six slots become levels A to E. Each slot stores the same letter it shows,
		// and the sixth slot is hidden.
		View view = View.inflate(this, R.layout.dialog_select_edu, null);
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
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				levelId = "A";
				tv_level.setText(tv_01.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				levelId = "B";
				tv_level.setText(tv_02.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				levelId = "C";
				tv_level.setText(tv_03.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				levelId = "D";
				tv_level.setText(tv_04.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				levelId = "E";
				tv_level.setText(tv_05.getText().toString().trim());
				dialog.cancel();
			}
		});
	}
	
	/***********************
	 * 是否是客户
	 **********************/
	private void dialogIsCusPool() {
		// Uses the same code pairing as initView: 是 stores "2" and 否 stores "1".
		View view = View.inflate(this, R.layout.dialog_select_sex, null);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		final TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		tv_man.setText("是");
		tv_women.setText("否");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isCusPool = "2";
				tv_iscus.setText(tv_man.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_women.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isCusPool = "1";
				tv_iscus.setText(tv_women.getText().toString().trim());
				dialog.cancel();
			}
		});
	}
	
	/***********************
	 * 退出确认
	 **********************/
	private void dialog() {
		// A confirm dialog with two buttons: left only closes the dialog, while right ends the
		// activity and then closes the dialog.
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
	
//	提交数据
	private void LoadData() {
		// All inputs are trimmed; empty optional fields are still sent as empty strings rather
		// than left out.
		String username = et_name.getText().toString().trim();
		String mobile = et_mobile.getText().toString().trim();
		String mobile1 = et_mobile_01.getText().toString().trim();
		String company_name = et_com_name.getText().toString().trim();
		String position = et_postion.getText().toString().trim();
		String landline_num = et_tel_num.getText().toString().trim();
		String company_address = et_address.getText().toString().trim();
		String brithday = tv_brithday.getText().toString().trim();
		String qq = et_qqnum.getText().toString().trim();
		String weixin = et_weichat.getText().toString().trim();
		String email = et_mail.getText().toString().trim();
		String family_mobile = et_home_tel.getText().toString().trim();
		String family_address = et_home_address.getText().toString().trim();
		String contact_rate = et_pinc.getText().toString().trim();
		String remark = et_comment.getText().toString().trim();
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		//新建个人客户接口
		String url = "http://app.crm-backend.example/apis/crm/customer/add-personal-customer";
		// The user and company ids come from shared preferences and are sent with every request.
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("username", username);
		params.put("level", levelId);//客户等级
		params.put("sex", mSex);
		params.put("mobile", mobile);
		params.put("mobile1", mobile1);
		// Province and city codes are joined with "#"; for example province P and city C give
		// "P#C".
		params.put("address_code", proviceCode + "#" + cityCode);
		params.put("company_name", company_name);//公司名称
		params.put("position", position);//职位
		params.put("landline_num", landline_num);
		params.put("company_address", company_address);
		params.put("brithday", brithday);
		params.put("marital_status", mMarryID);
		params.put("qq", qq);
		params.put("weixin", weixin);
		params.put("email", email);
		params.put("family_mobile", family_mobile);
		params.put("family_address", family_address);
		params.put("contact_rate", contact_rate);//联系频率
		params.put("source", sourceId);
		// isCusPool goes out as status, using the code set by the flag or by dialogIsCusPool.
		params.put("status", isCusPool);

		params.put("remark", remark);
		params.put("is_vip", vipType);
		// The progress dialog is shown before the request starts and is dismissed first thing in
		// both callbacks, so it closes whatever the outcome.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// A body that is not JSON makes the constructor throw; the exception is caught
					// and only printed, so the screen stays open with no message.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// The screen closes only when JsonUtil.isSuccess accepts the reply;
						// otherwise JsonUtil shows the server's message and the form stays filled
						// for another try.
						ActivityUtil.finish(PerCustomerActivity.this);
						
					} else {
						JsonUtil.toastWrongMsg(PerCustomerActivity.this, obj);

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
					// The error body is read for a message field and shown as a toast. If the body
					// is absent, not JSON or has no message, the exception is caught and printed,
					// and no toast appears.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	
	
	
	
}
