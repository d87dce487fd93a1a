/*
 * Builds a form for entering a new company customer with one contact person and posts it to a CRM
 * endpoint as form parameters. Free-text fields are read only when the user submits. Coded choices
 * such as level, company type, turnover, headcount, sex, VIP and pool status are kept in string
 * fields, which small picker dialogs set. City, industry and source come back from other screens
 * through onActivityResult. The title-bar action runs checkParam and then LoadData. A successful
 * server reply closes the screen.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Each clickable view uses this activity as its listener, so onClick dispatches on view id. The
 * picker codes below live only in fields and are never restored from a saved state.
 */
public class ComCustomerActivity extends BaseActivity implements OnClickListener {
	private TextView tv_title, tv_roght_txt,tv_level;
	private LinearLayout ly_left_back;
	private EditText et_com_name, et_net_station, et_address_detail, et_name, et_mobile,et_mobile1, et_tel, et_postion, et_qq_num, et_wechat, et_email, et_comment,et_pinc;
	private TextView tv_xingzhi,tv_amount_year,tv_employe_num;
	private TextView tv_hy,tv_city,tv_sex,tv_source,tv_isvip,tv_iscuspopl;
	/**
	 * Sex code for the contact: "1" from the first dialogSex option, "2" from the second. It stays
	 * empty if the user never opens the picker.
	 */
	String mSex = "";
	/**
	 * Pool status code sent as status. It is set from flag in initView and changed by
	 * dialogIsCusPool. The "是" label pairs with "2" and "否" with "1".
	 */
	String isCusPool = "";
	String XingzId = "";
	String employid = "";
	String amountType = "";
	/**
	 * Starts at "E" so the code sent matches the "E" that initView puts in tv_level before any
	 * pick.
	 */
	String levelId = "E";
	/**
	 * City, province and industry codes are filled only by onActivityResult. Until then they keep
	 * their initial values, which go straight into the request.
	 */
	private String cityName = "";
	private String cityCode = "";
	private String busId = "";
	private String busName = "";
	private String proviceCode = "";
	/**
	 * initView overwrites this with "0" before the user can submit, so the initial value is never
	 * sent.
	 */
	private String vipType=" ";

	
	/**
	 * Source name and id come back from CutomerSourceActivity. Only sourceId is posted.
	 */
	String sourceName = "";
	String sourceId = "";
	/**
	 * Launch option read from the intent. It only chooses the starting pool status in initView.
	 */
	String flag="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_customer);
		// getStringExtra returns null when the extra is absent. The later "1".equals(flag) checks
		// accept null and simply match neither branch.
		flag=getIntent().getStringExtra("flag");
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		// Title-bar views are found by shared ids, then made visible and given this screen's
		// title.
		tv_title.setText("新建公司客户");
		tv_roght_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_roght_txt.setVisibility(View.VISIBLE);
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);

		
		et_com_name = (EditText) findViewById(R.id.et_com_name);
		et_net_station = (EditText) findViewById(R.id.et_net_station);
		et_address_detail = (EditText) findViewById(R.id.et_address_detail);
		et_name = (EditText) findViewById(R.id.et_name);
		et_mobile = (EditText) findViewById(R.id.et_mobile);
		et_mobile1 = (EditText) findViewById(R.id.et_mobile1);
		et_tel = (EditText) findViewById(R.id.et_tel_num);
		et_postion = (EditText) findViewById(R.id.et_postion);
		et_qq_num = (EditText) findViewById(R.id.et_qq_num);
		et_wechat = (EditText) findViewById(R.id.et_weichat);
		et_email = (EditText) findViewById(R.id.et_e_mail);
		et_comment = (EditText) findViewById(R.id.et_com_comment);
		et_pinc = (EditText) findViewById(R.id.et_pinc);
		// The contact-rate field starts at "3" and is posted as contact_rate unless the user edits
		// it.
		et_pinc.setText("3");

		

		tv_level=(TextView) findViewById(R.id.tv_level);
		
		tv_hy = (TextView) findViewById(R.id.tv_com_hangye);
		tv_xingzhi = (TextView) findViewById(R.id.tv_com_xingzhi);
		tv_amount_year = (TextView) findViewById(R.id.tv_amount_year);
		tv_employe_num = (TextView) findViewById(R.id.tv_employe_num);
		tv_city = (TextView) findViewById(R.id.tv_com_city);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_iscuspopl = (TextView) findViewById(R.id.tv_is_cuspool);
		tv_isvip = (TextView) findViewById(R.id.tv_isvip);

		
		tv_level.setText("E");
		
		// For flag "1" the pool defaults to "是"/"2", and for flag "2" to "否"/"1". Any other value,
		// including null, leaves isCusPool empty and the label blank until dialogIsCusPool is
		// used.
		if("1".equals(flag)){
			tv_iscuspopl.setText("是");
			isCusPool="2";
		}else if("2".equals(flag)){
			tv_iscuspopl.setText("否");
			isCusPool="1";
		}
		
		
		// VIP starts as "否" with code "0", which matches the second option of dialogVip.
		tv_isvip.setText("否");
		vipType="0";
		
		
		// Every picker field and both title-bar buttons route to onClick. The EditTexts need no
		// listener because LoadData reads them directly.
		tv_level.setOnClickListener(this);
		tv_isvip.setOnClickListener(this);
		tv_hy.setOnClickListener(this);
		tv_xingzhi.setOnClickListener(this);
		tv_amount_year.setOnClickListener(this);
		tv_employe_num.setOnClickListener(this);
		tv_city.setOnClickListener(this);
		tv_sex.setOnClickListener(this);
		tv_source.setOnClickListener(this);
		tv_iscuspopl.setOnClickListener(this);
		tv_roght_txt.setOnClickListener(this);
		ly_left_back.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The branch depends on the result code the launched screen sets, not on the request code.
		// The numbers match the request codes used in onClick, so each child screen must return
		// the same code it was started with.
		switch (resultCode) {
		case 200:
			// The 200 and 501 branches read data.getExtras() with no null check, so these results
			// must carry an intent with extras. The 1001 branch tolerates a null intent.
			cityName = data.getExtras().getString("cityname");
			cityCode = data.getExtras().getString("citycode");
			// The province code is kept so LoadData can combine it with the city code into
			// address_code.
			proviceCode = data.getExtras().getString("proviceCode");
			tv_city.setText(cityName);
			break;
		case 501:
			busId = data.getExtras().getString("busId");
			busName = data.getExtras().getString("busName");
			tv_hy.setText(busName);
			break;
		case 1001:
			if (data != null) {
				sourceName = data.getExtras().getString("sourceName");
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
		// A single Intent is built per click, but only the source, industry and city branches fill
		// and start it.
		Intent intent = new Intent();
		switch (v.getId()) {
	
		case R.id.tv_sex:
			dialogSex();
			break;
		case R.id.tv_source:
			// The "2" extra is passed to the source list screen, whose reply is handled in the
			// 1001 branch.
			intent.putExtra("flag", "2");
			intent.setClass(this, CutomerSourceActivity.class);
			startActivityForResult(intent, 1001);
			break;
		case R.id.tv_level:
			dialogLevel();
			break;
		case R.id.titlebar_left_ll:
			dialog();
			break;
		case R.id.tv_isvip:
			dialogVip();
			break;
		case R.id.tv_com_hangye:
			intent.setClass(this, BusinessListActivity.class);
			startActivityForResult(intent, 501);
			break;
		case R.id.tv_com_xingzhi:
			dialogXingz();
			break;
		case R.id.tv_amount_year:
			dialogAcount();
			break;
		case R.id.tv_employe_num:
			dialogloye();
			break;
		case R.id.tv_com_city:
			// The city picker is opened with flag "4", and its reply is handled in the 200 branch.
			intent.putExtra("flag", "4");
			intent.setClass(this, ProviceListActivity.class);
			startActivityForResult(intent, 200);

			break;
		case R.id.tv_is_cuspool:
			dialogIsCusPool();
			break;
		// Submitting happens only after checkParam passes. Otherwise checkParam has already shown
		// a toast naming the first bad field.
		case R.id.titlebar_right_Txt:
			if(checkParam()){
			LoadData();
			}
			break;
		default:
			break;
		}

	}

	private boolean checkParam(){
		// Only the innermost success branch sets this to true, so any failed check returns false
		// after exactly one toast.
		boolean validated = false;
		String mobile = et_mobile.getText().toString().trim();
		String com_username = et_com_name.getText().toString().trim();
		String username = et_name.getText().toString().trim();
		String mail = et_email.getText().toString().trim();
		
		// Checks run in a fixed order: company name, contact name, mobile presence, mobile format,
		// then email format. With a filled company name and an empty contact name, only the
		// contact-name toast appears.
		if (TextUtils.isEmpty(com_username)) {
			toast("请输入公司名称");
		}else if(TextUtils.isEmpty(username)){
			toast("请输入联系人姓名");
		} else if (TextUtils.isEmpty(mobile)) {
			toast("请输入手机号");
		} else {
			// The phone must be 11 digits, start with 1 and have 3 to 9 second; an empty
			// email also fails this pattern, so email is in effect required.
			if (mobile.matches("^[1][3-9][0-9]{9}$")) {
				if (mail.matches("^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$")) {
					validated = true;
				} else {
					toast("请输入正确的邮箱");
				}
			} else {
				toast("请输入正确的手机号");
			}

		}
		return validated;
	}
	
	/**
	 * Opens a two-option dialog. Either choice stores its code in mSex, copies the option text
	 * into tv_sex and closes the dialog.
	 */
	private void dialogSex() {
		View view = View.inflate(this, R.layout.dialog_select_sex, null);
		TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_man.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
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
	
	/**
	 * Reuses the sex picker layout and relabels its two options as yes/no. The first option sets
	 * vipType "1" and the second sets "0".
	 */
	private void dialogVip() {
		View view = View.inflate(this, R.layout.dialog_select_sex, null);
		TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		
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
	
	/**
	 * Reuses a six-row picker layout for the levels A to E. Each row writes the same letter into
	 * levelId and into tv_level. For example, tapping the third row gives levelId "C".
	 */
	private void dialogLevel() {
		View view = View.inflate(this, R.layout.dialog_select_edu, null);
		TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
		tv_01.setText("A");
		tv_02.setText("B");
		tv_03.setText("C");
		tv_04.setText("D");
		tv_05.setText("E");
		// Only five levels exist, so the sixth row is hidden instead of being given a listener.
		tv_06.setVisibility(View.GONE);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				levelId = "A";
				tv_level.setText(tv_01.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				levelId = "B";
				tv_level.setText(tv_02.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				levelId = "C";
				tv_level.setText(tv_03.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				levelId = "D";
				tv_level.setText(tv_04.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				levelId = "E";
				tv_level.setText(tv_05.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Same two-option layout as dialogVip, but writes isCusPool. "是" sets "2" and "否" sets "1",
	 * which matches the flag defaults in initView.
	 */
	private void dialogIsCusPool() {
		View view = View.inflate(this, R.layout.dialog_select_sex, null);
		TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		
		tv_man.setText("是");
		tv_women.setText("否");
		
		
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_man.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				isCusPool = "2";
				tv_iscuspopl.setText(tv_man.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_women.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				isCusPool = "1";
				tv_iscuspopl.setText(tv_women.getText().toString().trim());
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Turnover picker on the six-row layout. The row position becomes amountType, so tapping the
	 * second row sends "2" and shows "100-500万". The sixth row is hidden.
	 */
	private void dialogAcount() {
		View view = View.inflate(this, R.layout.dialog_select_edu, null);
		TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
		tv_01.setText("100万以下");
		tv_02.setText("100-500万");
		tv_03.setText("500-1000万");
		tv_04.setText("1000-2000万");
		tv_05.setText("2000万以上");
		tv_06.setVisibility(View.GONE);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				amountType = "1";
				tv_amount_year.setText(tv_01.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				amountType = "2";
				tv_amount_year.setText(tv_02.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				amountType = "3";
				tv_amount_year.setText(tv_03.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				amountType = "4";
				tv_amount_year.setText(tv_04.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				amountType = "5";
				tv_amount_year.setText(tv_05.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
	}

	/**
	 * Headcount picker on a seven-row layout. Rows 1 to 7 map to employid "1" to "7", from the
	 * smallest band to the largest, and the chosen text is copied into tv_employe_num.
	 */
	private void dialogloye() {
		View view = View.inflate(this, R.layout.dialog_select_employe, null);
		TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
		TextView tv_07 = (TextView) view.findViewById(R.id.tv_07);
		tv_01.setText("少于50人");
		tv_02.setText("50-150人");
		tv_03.setText("150-500人");
		tv_04.setText("500-1000人");
		tv_05.setText("1000-5000人");
		tv_06.setText("5000-10000人");
		tv_07.setText("10000人以上");

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employid = "1";
				tv_employe_num.setText(tv_01.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employid = "2";
				tv_employe_num.setText(tv_02.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				employid = "3";
				tv_employe_num.setText(tv_03.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employid = "4";
				tv_employe_num.setText(tv_04.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employid = "5";
				tv_employe_num.setText(tv_05.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_06.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employid = "6";
				tv_employe_num.setText(tv_06.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_07.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employid = "7";
				tv_employe_num.setText(tv_07.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
	}

	/**
	 * Company-type picker that uses only the first three rows of the six-row layout, mapped to
	 * XingzId "1", "2" and "3". The remaining rows are hidden.
	 */
	private void dialogXingz() {
		View view = View.inflate(this, R.layout.dialog_select_edu, null);
		TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
		tv_01.setText("民营");
		tv_02.setText("国企");
		tv_03.setText("合资");
		tv_04.setVisibility(View.GONE);
		tv_05.setVisibility(View.GONE);
		tv_06.setVisibility(View.GONE);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				XingzId = "1";
				tv_xingzhi.setText(tv_01.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				XingzId = "2";
				tv_xingzhi.setText(tv_02.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
		tv_03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				XingzId = "3";
				tv_xingzhi.setText(tv_03.getText()
						.toString().trim());
				dialog.cancel();
			}
		});
	}

	/**
	 * Confirmation shown when the user taps back in the title bar. The left button only closes the
	 * dialog. The right button leaves the screen and discards whatever has been entered.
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

				// finish() only schedules the activity to close, so cancelling the dialog
				// afterwards still runs and dismisses it.
				finish();
				dialog.cancel();
			}
		});
	}

	/**
	 * Reads every text field at submit time and combines them with the picker codes stored in
	 * fields. It posts the result as form parameters, shows a progress dialog and handles the JSON
	 * reply. It is called only after checkParam succeeds.
	 */
	private void LoadData() {
		String company_name = et_com_name.getText().toString().trim();
		String www = et_net_station.getText().toString().trim();
		String company_address = et_address_detail.getText().toString().trim();
		String username = et_name.getText().toString().trim();
		String mobile = et_mobile.getText().toString().trim();
		String mobile1 = et_mobile1.getText().toString().trim();
		String landline_num = et_tel.getText().toString().trim();
		String position = et_postion.getText().toString().trim();
		String qq = et_qq_num.getText().toString().trim();
		String weixin = et_wechat.getText().toString().trim();
		String email = et_email.getText().toString().trim();
		String contact_rate = et_pinc.getText().toString().trim();
		String remark = et_comment.getText().toString().trim();

		// A new client is created for each submit. Nothing is stored between calls, and a double
		// tap can post twice.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://app.crm-service.example/apis/crm/customer/add-company-customer";

		// The user and company ids come from SharedPrefUtil, not from this form.
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("company_name", company_name);
		params.put("level", levelId); 		   // 客户等级
		params.put("industry", busId);             // 所属行业
		params.put("type", XingzId);	               // 企业性质
		params.put("annual_income", amountType);   // 上年营业额
		params.put("no_of_employ", employid);      // 员工数量
		params.put("website", www); 
		// Province and city codes are joined with "#". For example, province "P" and city "C" are
		// sent as "P#C". Before a city is picked, both sides keep their initial values.
		params.put("address_code",proviceCode+"#"+cityCode);	    // 省份#地区
		params.put("company_address", company_address);// 公司地址
		params.put("username", username);
		params.put("sex", mSex);                   // 性别 1.男 2.女
		params.put("mobile", mobile); 
		params.put("mobile1", mobile1); 
		params.put("landline_num", landline_num); 
		params.put("position", position); 
		params.put("qq", qq); 
		params.put("weixin", weixin); 
		params.put("email", email); 
		params.put("contact_rate", contact_rate); 
		params.put("source", sourceId);         // 客户来源
		// The pool choice is the status: "2" in the pool, "1" not.
		params.put("status", isCusPool);        // 状态
		params.put("remark", remark); 
		params.put("is_vip", vipType);          // 是否VIP
		// The progress dialog is shown before the post starts and is dismissed first thing in both
		// callbacks, so it closes whichever way the request ends.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					// The body is parsed as a JSON object. JsonUtil.isSuccess decides whether to
					// close the screen through ActivityUtil or to let JsonUtil.toastWrongMsg
					// report the server's message.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						ActivityUtil.finish(ComCustomerActivity.this);
					} else {
						JsonUtil.toastWrongMsg(ComCustomerActivity.this, obj);
					}
				} catch (Exception e) {
					// A body that is not JSON is caught here. The screen stays open and no toast
					// appears.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// On HTTP failure the body is expected to be JSON with a "message" key. If it
					// is null or malformed, the catch below absorbs the error and the user only
					// sees the progress dialog disappear.
					String msg = new JSONObject(new String(responseBody)).getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}


		});
	}

	
}
