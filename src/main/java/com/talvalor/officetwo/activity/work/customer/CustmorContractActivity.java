/*
 * Builds and submits a new customer contract form. onCreate reads the customer name and id from
 * the launching intent, clears leftover photo files, binds the views, generates a contract number
 * and fetches the customer's contacts to fill the customer-side representative field. Taps open
 * status and date pickers, child screens for products and the own-side representative (their
 * results return through onActivityResult), and a camera flow whose three photo slots are kept in
 * order by cropPhoto and del. The finish button runs checkParam and then LoadData, which posts
 * every field plus any existing "_c" photo files in one request and closes the screen on success.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.contract.ContractFzrListActivity;
import com.talvalor.officetwo.activity.work.contract.OrderProductActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ContractcontacBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.ImageUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class CustmorContractActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Root of external storage, read once when the class loads.
	 */
	public static final String PATH_SDCARD = Environment
			.getExternalStorageDirectory().getPath();
	/**
	 * Directory for the photo working files; initData creates it if it is missing.
	 */
	public static final String PATH_IMAGE = PATH_SDCARD + "/269office/Img";
	/**
	 * Working files for the three photo slots, index 0 to 2 for slots 1 to 3; cropPhoto writes the
	 * full camera bitmap here. They are static, so every instance shares the same files.
	 */
	private static String[] imgPath = { PATH_IMAGE + "/tempimg_1.jpg",
			PATH_IMAGE + "/tempimg_2.jpg", PATH_IMAGE + "/tempimg_3.jpg" };
	/**
	 * Companion paths built from imgPath by getNewPath; the slots display these files and LoadData
	 * uploads them. This initializer needs imgPath declared above it, because static fields
	 * initialize in textual order.
	 */
	private static String[] newImgPath = { getNewPath(imgPath[0]),
			getNewPath(imgPath[1]), getNewPath(imgPath[2]) };
	private LinearLayout ly_goback;
	private TextView tv_title, tv_right_txt;
	private LinearLayout ly_order;
	private TextView tv_customer;
	private TextView tv_status;// 状态
	/**
	 * Shared scratch calendar. All four date pickers write to it before formatting, so it always
	 * holds the last date picked in any of them.
	 */
	protected Calendar mDate = Calendar.getInstance();
	private TextView tv_qy_date;// 签约日期
	private TextView tv_dq_date;// 到期日期
	private TextView tv_sx_date;// 生效日期
	private TextView tv_order_product;// 购买的产品
	/**
	 * Holds the DateUtil.DateToLong result for the most recently picked date, whichever of the
	 * four pickers set it.
	 */
	String dateStr = "";
	String dateEnd = "";
	/**
	 * Captured when the activity is constructed; a picker whose field is still empty opens at this
	 * date.
	 */
	Calendar today = Calendar.getInstance();
	/**
	 * Item count returned by the product screen and shown as the product summary.
	 */
	String amount = "";
	ArrayList<String> order_ids = new ArrayList<String>();
	private TextView tv_losex_date;// 作废日期

	private RelativeLayout rl_01, rl_02, rl_03;// 添加照片提醒
	private ImageView img_01, img_02, img_03;// 要删除的照片
	private TextView tv_01, tv_02, tv_03;// 要删除的照片

	private EditText et_getthing_address;
	private EditText et_getthing_per;
	private EditText et_phone;
	private EditText et_wuliu;
	private EditText et_order_num;
	private EditText et_comment;
	private EditText et_contract_amount;
	private TextView et_a_leader;
	private TextView et_b_leader;
	private TextView et_contract_num;
	private LinearLayout ly_order_num;
	private LinearLayout ly_getthing_address;
	private LinearLayout ly_getthing_per;
	private LinearLayout ly_monile;
	private LinearLayout ly_wuliu;

	/**
	 * Layout params reused to widen the camera option in addImg.
	 */
	ViewGroup.LayoutParams para;
	/**
	 * Status code sent as "status": "1" to "4" for the four options in dialogtatus, and null until
	 * one is picked.
	 */
	String tv_statu;// 状态
	int screenWidth;
	/**
	 * Camera output target; every capture overwrites it, and cropPhoto then copies its bitmap into
	 * the next free slot.
	 */
	private String tempPath = PATH_IMAGE + "/sign.jpg";

	/**
	 * True while slot 1 holds a photo. onClick offers to add a photo only to a slot whose flag is
	 * false, and del clears the flag of the slot that becomes empty after compacting.
	 */
	private boolean falg_01 = false;
	private boolean falg_02 = false;
	private boolean falg_03 = false;

	/**
	 * Number of occupied slots, 0 to 3. cropPhoto uses it as the index of the slot to fill and
	 * then increments it; del decrements it.
	 */
	private int imgCount = 0;

	/**
	 * Customer contacts from load(), rebuilt on each successful response.
	 */
	List<ContractcontacBean> list = new ArrayList<ContractcontacBean>();
	/**
	 * Name and id of the own-side representative returned by ContractFzrListActivity; b_id is sent
	 * as own_id.
	 */
	private String b_chairs = "";
	private String b_id = "";
	static int IO_BUFFER_SIZE = 1024;

	/**
	 * Product id string returned by OrderProductActivity. It is passed back to that screen as
	 * product_ids when the screen is reopened, and it is submitted as contract_product_id.
	 */
	String contract_product_id = "";
	String customerName="";
	String customer_id="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must run before initView looks up views. Both extras must be read before
		// initView because load() sends customer_id, and getExtras() must not be null, so the
		// launcher has to supply them.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_contract);
		screenWidth = MathUtil.getPhonePX(this);
		customerName = getIntent().getExtras().getString("customerName");
		customer_id = getIntent().getExtras().getString("customer_id");
		// initData runs first so stale photo files are gone before any slot is shown as empty.
		initData();
		initView();
	}

	/**
	 * Binds the views, then generates the contract number and starts the contact request. load()
	 * is called after et_a_leader is bound because its callback writes to that field.
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("新建合同");
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText("完成");
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_customer = (TextView) findViewById(R.id.tv_customer);
		et_contract_num = (TextView) findViewById(R.id.et_contract_num);
		tv_qy_date = (TextView) findViewById(R.id.tv_qy_date);
		tv_dq_date = (TextView) findViewById(R.id.tv_dq_date);
		tv_sx_date = (TextView) findViewById(R.id.tv_sx_date);
		tv_losex_date = (TextView) findViewById(R.id.tv_losex_date);

		tv_order_product = (TextView) findViewById(R.id.tv_buy_thing);

		// Shown as plain text; tv_customer gets no click listener on this screen.
		tv_customer.setText(customerName);
		et_a_leader = (TextView) findViewById(R.id.et_a_leader);
		et_b_leader = (TextView) findViewById(R.id.et_b_leader);
		et_contract_amount = (EditText) findViewById(R.id.et_contract_amount);
		et_comment = (EditText) findViewById(R.id.et_dec_content);// 说明
		ly_order = (LinearLayout) findViewById(R.id.ly_order);

		ly_order_num = (LinearLayout) findViewById(R.id.ly_order_num);
		ly_getthing_address = (LinearLayout) findViewById(R.id.ly_get_thing_address);
		ly_getthing_per = (LinearLayout) findViewById(R.id.ly_get_thing_person);
		ly_monile = (LinearLayout) findViewById(R.id.ly_phone);
		ly_wuliu = (LinearLayout) findViewById(R.id.ly_wuliu);

		et_order_num = (EditText) findViewById(R.id.tv_order_num);
		et_getthing_address = (EditText) findViewById(R.id.et_get_thing_address);
		et_getthing_per = (EditText) findViewById(R.id.et_get_thing_person);
		et_phone = (EditText) findViewById(R.id.et_mobile);
		et_wuliu = (EditText) findViewById(R.id.et_wuliu);

		contractNum();
		load();

		rl_01 = (RelativeLayout) findViewById(R.id.rl_01);
		rl_02 = (RelativeLayout) findViewById(R.id.rl_02);
		rl_03 = (RelativeLayout) findViewById(R.id.rl_03);

		img_01 = (ImageView) findViewById(R.id.img_01);
		img_02 = (ImageView) findViewById(R.id.img_02);
		img_03 = (ImageView) findViewById(R.id.img_03);

		tv_01 = (TextView) findViewById(R.id.tv_01);
		tv_02 = (TextView) findViewById(R.id.tv_02);
		tv_03 = (TextView) findViewById(R.id.tv_03);

		// The delete labels get their own listeners, which ask for confirmation through delImg
		// before anything is removed.
		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delImg(1);
			}
		});

		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delImg(2);
			}
		});

		tv_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delImg(3);
			}
		});

		// The remaining views go through onClick below, which switches on the view id.
		tv_status.setOnClickListener(this);
		tv_qy_date.setOnClickListener(this);
		tv_dq_date.setOnClickListener(this);
		tv_sx_date.setOnClickListener(this);
		tv_losex_date.setOnClickListener(this);
		tv_order_product.setOnClickListener(this);
		ly_order.setOnClickListener(this);
		ly_goback.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
		et_b_leader.setOnClickListener(this);
	}

	/**
	 * Checks the required fields in a fixed order and toasts only the first empty one, returning
	 * false. It returns true only when all seven are filled; the void date, description, order
	 * fields and photos are optional.
	 */
	private boolean checkParam() {
		// 状态
		if (TextUtils.isEmpty(tv_status.getText().toString().trim())) {
			toast("状态不能为空");
		}
		// 客户
		else if (TextUtils.isEmpty(tv_customer.getText().toString().trim())) {
			toast("请选择客户");
			// 己方负责人
		} else if (TextUtils.isEmpty(et_b_leader.getText().toString().trim())) {
			toast("请选择己方代表");
		}
		// 签约日期
		else if (TextUtils.isEmpty(tv_qy_date.getText().toString().trim())) {
			toast("请选择签约日期");
		}
		// 合同金额
		else if (TextUtils.isEmpty(et_contract_amount.getText().toString()
				.trim())) {
			toast("请输入合同金额");
		}
		// 到期日期
		else if (TextUtils.isEmpty(tv_dq_date.getText().toString().trim())) {
			toast("请选择到期日期");
		}
		// 生效日期
		else if (TextUtils.isEmpty(tv_sx_date.getText().toString().trim())) {
			toast("请选择生效日期");
		} else {
			return true;
		}
		return false;
	}

	@Override
	public void onClick(View arg0) {
		// One intent is created per click, but only the product and representative cases use it.
		Intent intent = new Intent();
		switch (arg0.getId()) {
		case R.id.rl_01:
			// A photo can be added only to an empty slot; cropPhoto sets the flags and del clears
			// them.
			if (falg_01 == false)
				addImg(1);
			break;
		case R.id.tv_01:
			delImg(1);
			break;
		case R.id.rl_02:
			if (falg_02 == false)
				addImg(2);
			break;
		case R.id.tv_02:
			delImg(2);
			break;
		case R.id.rl_03:
			if (falg_03 == false)
				addImg(3);
			break;
		case R.id.tv_03:
			delImg(3);
			break;
		case R.id.tv_status:
			dialogtatus();
			break;
		case R.id.tv_qy_date:
			showQyDate();
			break;
		case R.id.tv_losex_date:
			showLoseDate();
			break;
		case R.id.tv_dq_date:
			showDqDate();
			break;
		case R.id.tv_sx_date:
			showSxDate();
			break;
		case R.id.tv_buy_thing:
			// Request 1000 is handled in onActivityResult, which reads "amount" and "id" from the
			// result.
			intent.putExtra("flag", "1");
			intent.putExtra("product_ids",contract_product_id);
			intent.setClass(CustmorContractActivity.this,
					OrderProductActivity.class);
			startActivityForResult(intent, 1000);
			break;
		case R.id.titlebar_left_ll:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// Any exception thrown while LoadData builds the request is printed, and the screen
			// stays open.
			try {
				if (checkParam()) {
					LoadData();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.et_b_leader:
			// Request 1001 returns the chosen representative as "val" (the name) and "key" (the
			// id).
			intent.putExtra("custorm_id", customer_id);
			intent.putExtra("flag", "3");
			intent.setClass(CustmorContractActivity.this,
					ContractFzrListActivity.class);
			startActivityForResult(intent, 1001);
			break;
		// Works one way only. It reveals the order fields, hides its own trigger and generates an
		// order number, so an order number exists only once the user opens this section.
		case R.id.ly_order:
			ly_order_num.setVisibility(View.VISIBLE);
			ly_getthing_address.setVisibility(View.VISIBLE);
			ly_getthing_per.setVisibility(View.VISIBLE);
			ly_monile.setVisibility(View.VISIBLE);
			ly_wuliu.setVisibility(View.VISIBLE);
			ly_order.setVisibility(View.GONE);
			orderNum();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds "HT" followed by the year, the zero-based Calendar.MONTH, the day, hour, minute and
	 * second, none of them padded, then MathUtil.getThreeNum(). For example, month index 0, day 5
	 * and 9:07:03 give "HT" + year + "0" + "5" + "9" + "7" + "3" plus the suffix.
	 */
	private void contractNum() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);// 获取年份
		int month = c.get(Calendar.MONTH);// 获取月份
		int day = c.get(Calendar.DATE);// 获取日
		int hour = c.get(Calendar.HOUR_OF_DAY);// 小时
		int minute = c.get(Calendar.MINUTE);// 分
		int second = c.get(Calendar.SECOND);// 秒
		String contractnum = "HT" + String.valueOf(year) + String.valueOf(month)
				+ String.valueOf(day) + String.valueOf(hour)
				+ String.valueOf(minute) + String.valueOf(second)
				+ MathUtil.getThreeNum();
		et_contract_num.setText(contractnum);
	}

	/**
	 * Same scheme as contractNum with the prefix "DD"; the result goes into the order number
	 * field.
	 */
	private void orderNum() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);// 获取年份
		int month = c.get(Calendar.MONTH);// 获取月份
		int day = c.get(Calendar.DATE);// 获取日
		int hour = c.get(Calendar.HOUR_OF_DAY);// 小时
		int minute = c.get(Calendar.MINUTE);// 分
		int second = c.get(Calendar.SECOND);// 秒
		String contractnum = "DD" + String.valueOf(year) + String.valueOf(month)
				+ String.valueOf(day) + String.valueOf(hour)
				+ String.valueOf(minute) + String.valueOf(second)
				+ MathUtil.getThreeNum();
		et_order_num.setText(contractnum);
	}

	/**
	 * Reuses a generic six-option dialog layout, relabels four options and hides the other two.
	 * The final locals tv_01 to tv_04 here are the dialog's views and shadow the photo delete
	 * fields that share those names.
	 */
	private void dialogtatus() {
		View view = View.inflate(this, R.layout.dialog_select_edu, null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		final TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);

		tv_01.setText("未开票");
		tv_02.setText("已开票");
		tv_03.setText("已回款");
		tv_04.setText("已作废");
		tv_05.setVisibility(View.GONE);
		tv_06.setVisibility(View.GONE);

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each option stores its status code in tv_statu and shows its label in a colour:
				// red for 1 and 2, green for 3, and tv_color_03 for 4.
				tv_statu = "1";
				tv_status.setText(tv_01.getText().toString().trim());
				tv_status.setTextColor(getResources().getColor(
						R.color.tv_color_red));
				dialog.cancel();
			}
		});

		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tv_statu = "2";
				tv_status.setText(tv_02.getText().toString().trim());
				tv_status.setTextColor(getResources().getColor(
						R.color.tv_color_red));
				dialog.cancel();
			}
		});

		tv_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tv_statu = "3";
				tv_status.setText(tv_03.getText().toString().trim());
				tv_status.setTextColor(getResources().getColor(
						R.color.tv_color_green));
				dialog.cancel();
			}
		});

		tv_04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				tv_statu = "4";
				tv_status.setText(tv_04.getText().toString().trim());
				tv_status.setTextColor(getResources().getColor(
						R.color.tv_color_03));
				dialog.cancel();
			}
		});

	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Camera result. The photo was written to tempPath via EXTRA_OUTPUT, so only the result
		// code is checked and the file is read back from disk.
		case 300:
			if (resultCode == RESULT_OK) {
				File temp = new File(tempPath);
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		case 1000:
			// These two cases check only that data is present, not resultCode.
			if (data != null) {
				amount = data.getExtras().getString("amount");
				contract_product_id = data.getExtras().getString("id");
				tv_order_product.setText("共计" + amount + "件");
			}
			break;
		case 1001:
			if (data != null) {
				b_chairs = data.getExtras().getString("val");
				b_id = data.getExtras().getString("key");
				et_b_leader.setText(b_chairs);
			}
			break;

		default:
			break;
		}
	}

	/**
	 * Prefills the picker from the field's "yyyy-MM-dd" text when it is longer than 4 characters,
	 * and from today otherwise. The text month is 1-based and the picker's month is 0-based, hence
	 * month - 1; a field showing month 07 opens at index 6.
	 */
	private void showQyDate() {
		String exsits_time = tv_qy_date.getText().toString().trim();
		int year = 0, month = 0, day = 0;
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}

		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Writes through the shared mDate, then formats with Locale.US so the
						// digits stay ASCII whatever the device locale.
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, monthOfYear);
						mDate.set(Calendar.DATE, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(mDate.getTime());
						dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						tv_qy_date.setText(date);

					}
				}, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today
						.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DATE) : day);
		dlg.show();
	}

	/**
	 * Same flow as showQyDate, but it fills the due-date field.
	 */
	private void showDqDate() {
		String exsits_time = tv_dq_date.getText().toString().trim();
		int year = 0, month = 0, day = 0;
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}

		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, monthOfYear);
						mDate.set(Calendar.DATE, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(mDate.getTime());
						dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						tv_dq_date.setText(date);

					}
				}, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today
						.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DATE) : day);
		dlg.show();
	}

	/**
	 * Same flow as showQyDate, but it fills the effective-date field.
	 */
	private void showSxDate() {
		String exsits_time = tv_sx_date.getText().toString().trim();
		int year = 0, month = 0, day = 0;
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, monthOfYear);
						mDate.set(Calendar.DATE, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(mDate.getTime());
						dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						tv_sx_date.setText(date);

					}
				}, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today
						.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DATE) : day);
		dlg.show();
	}

	/**
	 * Same flow as showQyDate, but it fills tv_losex_date, whose text LoadData sends as bill_time.
	 */
	private void showLoseDate() {
		String exsits_time = tv_losex_date.getText().toString().trim();
		int year = 0, month = 0, day = 0;
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}
		DatePickerDialog dlg = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {

					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						mDate.set(Calendar.YEAR, year);
						mDate.set(Calendar.MONTH, monthOfYear);
						mDate.set(Calendar.DATE, dayOfMonth);
						SimpleDateFormat sdf = new SimpleDateFormat(
								"yyyy-MM-dd", Locale.US);
						String date = sdf.format(mDate.getTime());
						dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
						tv_losex_date.setText(date);

					}
				}, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today
						.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DATE) : day);
		dlg.show();
	}

	/**
	 * Exit confirmation. The left button only closes the dialog; the right button finishes the
	 * activity without submitting.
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
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});

		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				dialog.cancel();
			}
		});

	}

	/**
	 * Makes sure the photo directory exists and removes any working or "_c" files left from an
	 * earlier session. The three slots then start empty, matching imgCount = 0 and the cleared
	 * flags, and LoadData cannot pick up old photos.
	 */
	private void initData() {
		File file = new File(PATH_IMAGE);
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
			}
		}

		for (int i = 0; i < newImgPath.length; i++) {
			File img_01 = new File(newImgPath[i]);
			File img_02 = new File(imgPath[i]);
			if (img_01.exists()) {
				img_01.delete();
			}
			if (img_02.exists()) {
				img_02.delete();
			}
		}
	}

	/**
	 * Shows a chooser that offers the camera. cropPhoto fills the slot at index imgCount, not the
	 * slot that was tapped.
	 */
	private void addImg(int pos) {
		View view = View.inflate(this, R.layout.dialog_select_photo02, null);
		final TextView Txt01 = (TextView) view.findViewById(R.id.tv_photo);
		final TextView Txt04 = (TextView) view.findViewById(R.id.tv_cancel);
		final View v = view.findViewById(R.id.select_Gender_V);

		// Stretches the camera option to the full screen width measured in onCreate.
		para = Txt01.getLayoutParams();
		para.width = screenWidth;
		Txt01.setLayoutParams(para);

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		Txt01.setVisibility(View.VISIBLE);
		Txt01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The camera app writes the full image to tempPath; the result arrives in
				// onActivityResult with request code 300.
				Uri dstUri = Uri.fromFile(new File(tempPath));
				Intent intentCamera = new Intent();
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
				intentCamera
						.setAction("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intentCamera, 300);
				dialog.cancel();
			}
		});

		Txt04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});

		// Tapping the dialog's background view also dismisses it.
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Loads the captured bitmap into the slot at index imgCount. It writes the bitmap as JPEG to
	 * imgPath, runs ImageUtil.compressAndAddWatermark on that file, then shows the image read from
	 * the matching newImgPath. Filling a slot also reveals the next slot's container and this
	 * slot's delete label, which is how the slots open one at a time. If the bitmap fails to load,
	 * the error is printed and imgCount is unchanged.
	 */
	public void cropPhoto(Uri uri) {
		try {
			// 得到bitmap
			Bitmap head = MediaStore.Images.Media
					.getBitmap(getContentResolver(), uri);
			switch (imgCount) {
			case 0:
				if (!"".equals(imgPath[0])) {
					setPicToView(head, imgPath[0]);
					ImageUtil.compressAndAddWatermark(imgPath[0]);// 生成略缩图
				}
				rl_02.setVisibility(View.VISIBLE);
				tv_01.setVisibility(View.VISIBLE);
				falg_01 = true;
				ImageUtil.setPic(img_01, newImgPath[0]);
				break;
			case 1:
				if (!"".equals(imgPath[1])) {
					setPicToView(head, imgPath[1]);
					ImageUtil.compressAndAddWatermark(imgPath[1]);// 生成略缩图
				}
				rl_03.setVisibility(View.VISIBLE);
				tv_02.setVisibility(View.VISIBLE);
				falg_02 = true;
				ImageUtil.setPic(img_02, newImgPath[1]);
				break;
			case 2:
				if (!"".equals(imgPath[2])) {
					setPicToView(head, imgPath[2]);
					ImageUtil.compressAndAddWatermark(imgPath[2]);// 生成略缩图
				}
				tv_03.setVisibility(View.VISIBLE);
				falg_03 = true;
				ImageUtil.setPic(img_03, newImgPath[2]);
				break;
			default:
				break;
			}
			imgCount++;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***
	 * 改名
	 */
	private static String getNewPath(String path) {
		// Inserts "_c" before the second part returned by splitPath. If splitPath splits at the
		// last dot, ".../tempimg_1.jpg" becomes ".../tempimg_1_c.jpg". The method is static
		// because the static newImgPath initializer calls it.
		String[] twoParts = ImageUtil.splitPath(path);
		String newPath = twoParts[0] + "_c." + twoParts[1];
		return newPath;
	}

	/**
	 * 保存方法
	 */
	private void setPicToView(Bitmap mBitmap, String path) {
		// Writes nothing unless external storage is mounted. Otherwise it saves JPEG at quality 70
		// and overwrites any existing file at path.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			FileOutputStream b = null;
			try {
				b = new FileOutputStream(path);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, b);// 把数据写入文件
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					b.flush();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Confirmation before removing a photo; only the right button calls del.
	 */
	private void delImg(final int position) {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView view1 = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});

		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				del(position);
				dialog.cancel();
			}
		});
	}

	/**
	 * Removes the photo at slot position, shifts later photos forward so the occupied slots stay
	 * contiguous from slot 1, then decrements imgCount. The displayed "_c" file and the working
	 * file always move together.
	 */
	private void del(int position) {
		switch (position) {
		case 1:
			File img1_1 = new File(newImgPath[0]);
			File img1_2 = new File(newImgPath[1]);
			File img1_3 = new File(newImgPath[2]);
			File tempimg1_1 = new File(imgPath[0]);
			File tempimg1_2 = new File(imgPath[1]);
			File tempimg1_3 = new File(imgPath[2]);

			// Decoded before any file is moved or deleted. A missing file decodes to null, but
			// each bitmap is used only in a branch where its file exists.
			Bitmap imgC_2 = BitmapFactory.decodeFile(newImgPath[1], null);
			Bitmap imgC_3 = BitmapFactory.decodeFile(newImgPath[2], null);

			// Slots 1 to 3 are full: copy slot 2 onto slot 1 and slot 3 onto slot 2, delete slot
			// 3, and leave slot 3 as an empty add target.
			if (img1_2.exists()) {
				if (img1_3.exists()) {
					img_01.setImageBitmap(imgC_2);
					img_02.setImageBitmap(imgC_3);
					img_03.setImageResource(R.drawable.add_photo);
					tv_03.setVisibility(View.GONE);
					falg_03 = false;
					copyFile(newImgPath[1], newImgPath[0]);
					copyFile(imgPath[1], imgPath[0]);

					copyFile(newImgPath[2], newImgPath[1]);
					copyFile(imgPath[2], imgPath[1]);

					img1_3.delete();
					tempimg1_3.delete();
				} else if (!img1_3.exists()) {
					rl_03.setVisibility(View.GONE);
					img_02.setImageResource(R.drawable.add_photo);
					img_01.setImageBitmap(imgC_2);
					tv_02.setVisibility(View.GONE);
					falg_02 = false;
					copyFile(newImgPath[1], newImgPath[0]);
					copyFile(imgPath[1], imgPath[0]);
					img1_2.delete();
					tempimg1_2.delete();
				}
			} else if (!img1_2.exists()) {
				rl_02.setVisibility(View.GONE);
				img_01.setImageResource(R.drawable.add_photo);
				tv_01.setVisibility(View.GONE);
				falg_01 = false;
				img1_1.delete();
				tempimg1_1.delete();
			}
			imgCount--;
			break;
		case 2:
			File img2_2 = new File(newImgPath[1]);
			File img2_3 = new File(newImgPath[2]);

			File tempimg2_2 = new File(imgPath[1]);
			File tempimg2_3 = new File(imgPath[2]);

			// Slot 3 moves into slot 2 by renaming rather than copying. Slot 2's files are deleted
			// first, and then slot 3's files are renamed onto those paths.
			Bitmap img = BitmapFactory.decodeFile(newImgPath[2], null);
			if (img2_3.exists()) {
				img_02.setImageBitmap(img);
				tv_03.setVisibility(View.GONE);
				img_03.setImageResource(R.drawable.add_photo);
				falg_03 = false;
				img2_2.delete();
				img2_3.renameTo(new File(newImgPath[1]));
				tempimg2_2.delete();
				tempimg2_3.renameTo(new File(imgPath[1]));
			} else {
				img_02.setImageResource(R.drawable.add_photo);
				tv_02.setVisibility(View.GONE);
				rl_03.setVisibility(View.GONE);
				falg_02 = false;
				img2_2.delete();
				tempimg2_2.delete();
			}
			imgCount--;
			break;
		case 3:
			// Slot 3 has nothing after it, so its files are deleted and its delete label is
			// hidden; its container stays visible.
			File img3_3 = new File(newImgPath[2]);
			File tempimg3_3 = new File(imgPath[2]);
			img_03.setImageResource(R.drawable.add_photo);
			falg_03 = false;
			tv_03.setVisibility(View.GONE);
			img3_3.delete();
			tempimg3_3.delete();
			imgCount--;
			break;
		default:
			break;
		}
	}

	/**
	 * Streams oldPath into newPath in fixed-size chunks, overwriting newPath, and prints the
	 * running byte count. Any exception, including a missing source, is printed and the copy stops
	 * there.
	 */
	public void copyFile(String oldPath, String newPath) {
		int bytesum = 0;
		int byteread = 0;
		try {
			InputStream inStream = new FileInputStream(oldPath); // 读入原文件
			FileOutputStream fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1444];
			while ((byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread; // 字节数 文件大小
				System.out.println(bytesum);
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the contacts of customer_id within the current company with a 5-second timeout. A
	 * progress dialog shows until either callback runs.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5 * 1000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/contract/custorm-list";
		params.put("custorm_id", customer_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					// "result" is read before the success check, so a response without it throws,
					// is caught, and leaves the field unchanged.
					JSONObject obj = new JSONObject(new String(arg2));
					JSONArray result = obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						list.clear();
						for (int j = 0; j < result.length(); j++) {
							JSONObject itemObj = result.getJSONObject(j);
							ContractcontacBean ccb = new ContractcontacBean();
							ccb.setCustorm_id(itemObj.getString("custorm_id"));
							ccb.setId(itemObj.getString("id"));
							ccb.setUsername(itemObj.getString("username"));
							list.add(ccb);
						}

						// Joins the usernames with "、": contacts A, B and C give "A、B、C". An empty
						// list leaves the field as it was.
						if (list.size() == 1) {
							et_a_leader.setText(list.get(0).getUsername());
						} else if (list.size() > 1) {
							String name = list.get(0).getUsername();
							for (int i = 1; i < list.size(); i++) {
								name += "、" + list.get(i).getUsername();
							}
							et_a_leader.setText(name);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				// Any failure, including a timeout, only shows a toast. et_a_leader stays as it
				// was, and checkParam does not require it.
				toast("请检查网络");
			}
		});
	}

	/**
	 * Collects every field and posts them as one request. The keys do not follow the field names:
	 * bill_time comes from tv_losex_date, due_time from tv_qy_date, start_date from tv_sx_date,
	 * end_date from tv_dq_date, and custorm_name from the contacts shown in et_a_leader.
	 */
	private void LoadData() throws Exception {
		String bill_time = tv_losex_date.getText().toString().trim();
		String due_time = tv_qy_date.getText().toString().trim();
		String price = et_contract_amount.getText().toString().trim();
		String start_date = tv_sx_date.getText().toString().trim();
		String end_date = tv_dq_date.getText().toString().trim();
		String description = et_comment.getText().toString().trim();
		File photo01 = new File(newImgPath[0]);
		File photo02 = new File(newImgPath[1]);
		File photo03 = new File(newImgPath[2]);
		String order_code = et_order_num.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String consignee = et_getthing_per.getText().toString().trim();
		String order_address = et_getthing_address.getText().toString().trim();
		String express = et_wuliu.getText().toString().trim();
		String contract_code = et_contract_num.getText().toString().trim();
		String custorm_name = et_a_leader.getText().toString().trim();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/contract/add-contract";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);
		params.put("bill_time", bill_time);
		params.put("due_time", due_time);
		params.put("contract_code", contract_code);
		params.put("price", price);
		params.put("start_date", start_date);
		params.put("end_date", end_date);
		params.put("description", description);
		// tv_statu is set only by dialogtatus.
		params.put("status", tv_statu);
		params.put("contract_product_id", contract_product_id);

		params.put("custorm_name", custorm_name);
		params.put("own_id", b_id);
		// A photo is attached only if its "_c" file exists; otherwise the key is sent empty, so
		// photo1 to photo3 are always present.
		if (photo01.exists()) {
			params.put("photo1", new File(newImgPath[0]));
		} else {
			params.put("photo1", "");
		}
		if (photo02.exists()) {
			params.put("photo2", new File(newImgPath[1]));
		} else {
			params.put("photo2", "");
		}
		if (photo03.exists()) {
			params.put("photo3", new File(newImgPath[2]));
		} else {
			params.put("photo3", "");
		}
		// The order fields are read whether or not ly_order was ever tapped.
		params.put("order_code", order_code);
		params.put("phone", phone);
		params.put("consignee", consignee);
		params.put("order_address", order_address);
		params.put("express", express);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// On success the activity closes through ActivityUtil.finish. Otherwise
					// JsonUtil.toastWrongMsg reports the response and the form stays open for
					// another attempt.
					if (JsonUtil.isSuccess(obj)) {
						ActivityUtil.finish(CustmorContractActivity.this);
					} else {
						JsonUtil.toastWrongMsg(CustmorContractActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				// A failure body is parsed as JSON with a "message" key. If the body is missing or
				// cannot be parsed, the exception is printed and no toast appears.
				try {
					String msg = new JSONObject(new String(arg2))
							.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

}
