/*
 * Screen for editing one existing contract. On creation it fetches the approver list and the
 * contract detail, fills the form from the returned JSON, lets the user pick a new status from a
 * pop-up list and optionally open a delivery order, then posts every field back when the title
 * bar's right text is tapped. State passes through fields: loadData stores the server-side ids
 * (customer, owner, product id, status) that changeData later resends unchanged unless the user
 * edited them. All three requests are asynchronous and each shows its own progress dialog. Their
 * callbacks write straight into views bound by initView.
 */
package com.talvalor.officetwo.activity.work.contract;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 合同编辑
 */

public class EditContaractActivity01 extends BaseActivity implements View.OnClickListener {
	public static final String PATH_SDCARD = Environment
			.getExternalStorageDirectory().getPath();

	public static final String PATH_IMAGE = PATH_SDCARD + "/269office/Img";
	private static String imgPath = PATH_IMAGE + "/tempimg_1.jpg";
	/** title **/
	private TextView tv_title;
	private LinearLayout ly_goback;
	private TextView tv_right_txt;
	private TextView tv_status; // 当前状态
	private TextView tv_customer;
	private TextView tv_qy_date;// 签约日期
	private TextView tv_dq_date;// 到期日期
	private TextView tv_sx_date;
	private TextView tv_losex_date;
	private TextView tv_order_product;// 订货产品
	private TextView tv_order;// 添加订单
	private TextView et_contract_num;// 合同编号
	private TextView et_a_leader;
	private TextView et_b_leader;
	private EditText et_getthing_address;
	private EditText et_getthing_per;
	private EditText et_phone;
	private EditText et_wuliu;
	private TextView tv_order_num;
	private LinearLayout ly_order_num;
	private LinearLayout ly_getthing_address;
	private LinearLayout ly_getthing_per;
	private LinearLayout ly_monile;
	private LinearLayout ly_wuliu;
	private TextView et_contract_amount;// 合同金额
	private TextView et_comment;// 备注说明
	private TextView tv_delete;
	private TextView tv_approval;// 审批人

	private ImageView img_01;// 图片
	private ImageView img_02;// 图片
	private ImageView img_03;// 图片
	private RelativeLayout rl_01;
	private RelativeLayout rl_02;
	private RelativeLayout rl_03;

	/**
	 * Built in loadData as photo1#photo2#photo3#, so it always holds three '#' separators, even
	 * when photos are empty.
	 */
	String imgURL; // JSON串取出的链接
	/**
	 * Result of splitting imgURL on '#'. String.split drops trailing empty pieces, so the length
	 * counts slots up to the last non-empty photo, not the number of non-empty photos.
	 */
	String[] strImage; // 分割之后的字符串
	int num;
	ViewGroup.LayoutParams para;
	int screenWidth; // 屏幕的分辨率

	/**
	 * Contract id from the launching intent, sent as "id" both when loading and when updating.
	 */
	private String id;// 合同id
	/**
	 * Status code to submit, "1" to "4". It is seeded from the loaded contract and replaced by the
	 * status dialog.
	 */
	private String tv_statu;
	protected Calendar mDate = Calendar.getInstance();
	private String tempPath = PATH_IMAGE + "/sign.jpg";

	/**
	 * Filled from the loaded contract's custorm_id and sent back unchanged as custorm_id on save.
	 */
	String customerID = ""; // 客户ID
	String amount = ""; // 产品个数
	ArrayList<String> order_ids = new ArrayList<String>(); // 产品ID
	String product_ids = ""; // 产品ID
	/**
	 * Filled from the loaded contract and resent unchanged as own_id.
	 */
	String own_id = "";
	String contract_product_id = ""; // 产品的ID，如果多个产品的话，ID用“,”隔开
	/**
	 * Product id string actually posted as contract_product_id. It starts as the loaded contract's
	 * value and is replaced by the id returned under request code 1000.
	 */
	String product_id = ""; // 提交的产品ID
	/**
	 * User id from the intent, used only for the detail request; the approver and update requests
	 * take the id from SharedPrefUtil.
	 */
	String user_id = "";
	/**
	 * Comma-joined approver names built in load.
	 */
	String appraval_per = ""; // 审批人

	/**
	 * Approvers parsed from the examine-users response, replaced wholesale on each successful
	 * load.
	 */
	List<ApprovalPerBean> mList = new ArrayList<ApprovalPerBean>();

	/**
	 * Requires an extras Bundle with "id" and "user_id"; if getExtras() returns null this throws.
	 * load() can run before initView() because its response arrives asynchronously on a later
	 * main-thread turn, after tv_approval has been bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_contract01);
		id = this.getIntent().getExtras().getString("id");
		user_id = this.getIntent().getExtras().getString("user_id");
		screenWidth = MathUtil.getPhonePX(this);
		load();
		initView();
	}

	/**
	 * Binds every view and click listener, then calls loadData, so the detail response only lands
	 * in views already bound here. The delete action is hidden on this screen. The order block's
	 * visibility is left to the layout until loadData or a tap on tv_order decides it.
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("编辑合同");
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setText("完成");
		tv_status = (TextView) findViewById(R.id.tv_status);

		tv_customer = (TextView) findViewById(R.id.tv_customer);
		tv_qy_date = (TextView) findViewById(R.id.tv_qy_date);
		tv_dq_date = (TextView) findViewById(R.id.tv_dq_date);
		tv_sx_date = (TextView) findViewById(R.id.tv_sx_date);
		tv_losex_date = (TextView) findViewById(R.id.tv_losex_date);
		tv_order_product = (TextView) findViewById(R.id.tv_buy_thing);
		tv_order = (TextView) findViewById(R.id.tv_order);

		et_contract_amount = (TextView) findViewById(R.id.et_contract_amount);

		et_comment = (TextView) findViewById(R.id.et_dec_content);

		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_delete.setVisibility(View.GONE);

		tv_approval = (TextView) findViewById(R.id.tv_approval);
		// 合同公有
		et_contract_num = (TextView) findViewById(R.id.et_contract_num);
		et_a_leader = (TextView) findViewById(R.id.et_a_leader);
		et_b_leader = (TextView) findViewById(R.id.et_b_leader);

		et_getthing_address = (EditText) findViewById(R.id.et_get_thing_address);
		et_getthing_per = (EditText) findViewById(R.id.et_get_thing_person);
		et_phone = (EditText) findViewById(R.id.et_mobile);
		et_wuliu = (EditText) findViewById(R.id.et_wuliu);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);

		ly_order_num = (LinearLayout) findViewById(R.id.ly_order_num);
		ly_getthing_address = (LinearLayout) findViewById(R.id.ly_get_thing_address);
		ly_getthing_per = (LinearLayout) findViewById(R.id.ly_get_thing_person);
		ly_monile = (LinearLayout) findViewById(R.id.ly_phone);
		ly_wuliu = (LinearLayout) findViewById(R.id.ly_wuliu);

		// 图片控件
		rl_01 = (RelativeLayout) findViewById(R.id.rl_01);
		rl_02 = (RelativeLayout) findViewById(R.id.rl_02);
		rl_03 = (RelativeLayout) findViewById(R.id.rl_03);

		img_01 = (ImageView) findViewById(R.id.img_01);
		img_02 = (ImageView) findViewById(R.id.img_02);
		img_03 = (ImageView) findViewById(R.id.img_03);

		tv_order_product.setOnClickListener(this);
		tv_status.setOnClickListener(this);
		ly_goback.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
		tv_order.setOnClickListener(this);
		tv_delete.setOnClickListener(this);

		loadData();

	}

	/**
	 * Dispatches by view id: the status text opens the status picker, back asks for confirmation,
	 * the right title text submits, and tv_order opens a new delivery order.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_status:
			dialogtatus();
			break;

		case R.id.titlebar_left_ll:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// Any failure while gathering fields is only printed, so nothing is sent and no
			// message is shown.
			try {
				changeData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Reveals the order fields, hides the add button, then fills in a fresh order number.
		// These are the same visibility changes loadData makes when the contract already has an
		// order code.
		case R.id.tv_order:
			ly_getthing_address.setVisibility(View.VISIBLE);
			ly_getthing_per.setVisibility(View.VISIBLE);
			ly_order_num.setVisibility(View.VISIBLE);
			ly_monile.setVisibility(View.VISIBLE);
			ly_wuliu.setVisibility(View.VISIBLE);
			tv_order.setVisibility(View.GONE);
			orderNum();
			break;
		default:
			break;
		}

	}

	/**
	 * Order number is "DD" followed by year, Calendar.MONTH, day, hour, minute and second, each as
	 * plain decimal with no padding or separator, then whatever MathUtil.getThreeNum() returns.
	 * Because nothing is padded, the length varies with the current time. The number is only shown
	 * in tv_order_num; changeData reads it back from there as order_code.
	 */
	private void orderNum() {
		Calendar c = Calendar.getInstance();// 获得一个日历的实例
		int year = c.get(Calendar.YEAR); // 获取年份
		int month = c.get(Calendar.MONTH); // 获取月份
		int day = c.get(Calendar.DATE); // 获取日
		int hour = c.get(Calendar.HOUR_OF_DAY); // 小时
		int minute = c.get(Calendar.MINUTE); // 分
		int second = c.get(Calendar.SECOND); // 秒
		String contractnum = "DD" + String.valueOf(year)
				+ String.valueOf(month) + String.valueOf(day)
				+ String.valueOf(hour) + String.valueOf(minute)
				+ String.valueOf(second) + MathUtil.getThreeNum();
		tv_order_num.setText(contractnum);

	}

	/**
	 * 选择订货产品之后返回
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request code 1000 with RESULT_OK and non-null data is handled. It expects extras
		// "amount" and "id", replaces product_id (which changeData posts) and shows the count.
		// Other codes and cancelled results leave state unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1000:
				if (data != null) {
					// 订货产品个数
					amount = data.getExtras().getString("amount");
					// 产品ID
					product_id = data.getExtras().getString("id");
					tv_order_product.setText("共计" + amount + "件");
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Fetches the contract detail for id and user_id and copies it into the form and into the id
	 * fields that changeData resends. Any JSONException, such as a missing key read with
	 * getString, aborts the rest of the fill and is only printed, leaving later views at their
	 * layout defaults.
	 */
	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.contracts.example/apis/crm/contract/contract-detail";
		params.put("user_id", user_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Dismissed before parsing, so the dialog closes even when parsing throws.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");
						JSONObject contract = result
								.getJSONObject("contract");

						// optJSONObject returns null when "order" is absent, so the order section
						// below is skipped instead of throwing.
						JSONObject order = result.optJSONObject("order");

						// Maps codes 1 to 4 to the same labels and colours the status dialog uses;
						// any other code leaves the status text unchanged.
						String status = contract.getString("status");
						if ("1".equals(status)) {
							tv_status.setText("未开票");
							tv_status
									.setTextColor(getResources().getColor(R.color.tv_color_red));

						} else if ("2".equals(status)) {
							tv_status.setText("已开票");
							tv_status
									.setTextColor(getResources().getColor(R.color.tv_color_red));
						}

						else if ("3".equals(status)) {
							tv_status.setText("已回款");
							tv_status
									.setTextColor(getResources().getColor(R.color.tv_color_green));
						}

						else if ("4".equals(status)) {
							tv_status.setText("已作废");
							tv_status
									.setTextColor(getResources().getColor(R.color.tv_color_03));

						}
						customerID = contract.getString("custorm_id");
						own_id = contract.getString("own_id");
						// Example: an empty photo3 gives "a.jpg#b.jpg##".
						imgURL = contract.getString("photo1") + "#"
								+ contract.getString("photo2") + "#"
								+ contract.getString("photo3") + "#";

						// Each non-empty photo path is appended to the server base and loaded into
						// its own slot.
						if (!TextUtils.isEmpty(contract.getString("photo1"))) {
							Picasso.with(EditContaractActivity01.this)
									.load("http://app.contracts.example/"
											+ contract.getString("photo1"))
									.into(img_01);
						}
						if (!TextUtils.isEmpty(contract.getString("photo2"))) {
							Picasso.with(EditContaractActivity01.this)
									.load("http://app.contracts.example/"
											+ contract.getString("photo2"))
									.into(img_02);
						}
						if (!TextUtils.isEmpty(contract.getString("photo3"))) {
							Picasso.with(EditContaractActivity01.this)
									.load("http://app.contracts.example/"
											+ contract.getString("photo3"))
									.into(img_03);
						}

						if (!TextUtils.isEmpty(imgURL)) {
							// Trailing empty pieces are dropped: "a.jpg#b.jpg##" gives length 2,
							// "#b.jpg##" also gives length 2 with an empty first piece, and "###"
							// gives length 0, which matches no branch below.
							strImage = imgURL.split("#");

							// With one piece, slot one shows the photo and slot two becomes the
							// add-photo placeholder.
							if (strImage.length == 1) {
								rl_01.setVisibility(View.VISIBLE);
								img_01.setVisibility(View.VISIBLE);
								Picasso.with(EditContaractActivity01.this)
										.load("http://app.contracts.example/"
												+ strImage[0]).into(img_01);

								rl_02.setVisibility(View.VISIBLE);
								img_02.setImageResource(R.drawable.add_photo);

							} else if (strImage.length == 2) {
								// With two pieces, the first two slots show photos and slot three
								// shows the add-photo placeholder.
								rl_01.setVisibility(View.VISIBLE);
								rl_02.setVisibility(View.VISIBLE);
								rl_03.setVisibility(View.VISIBLE);
								img_01.setVisibility(View.VISIBLE);
								img_02.setVisibility(View.VISIBLE);

								Picasso.with(EditContaractActivity01.this)
										.load("http://app.contracts.example/"
												+ strImage[0]).into(img_01);
								Picasso.with(EditContaractActivity01.this)
										.load("http://app.contracts.example/"
												+ strImage[1]).into(img_02);
								rl_02.setVisibility(View.VISIBLE);
								img_03.setImageResource(R.drawable.add_photo);
							}

							else if (strImage.length == 3) {
								// With three pieces, all slots show photos and no placeholder
								// remains.
								rl_01.setVisibility(View.VISIBLE);
								rl_02.setVisibility(View.VISIBLE);
								rl_03.setVisibility(View.VISIBLE);
								img_01.setVisibility(View.VISIBLE);
								img_02.setVisibility(View.VISIBLE);
								img_03.setVisibility(View.VISIBLE);

								Picasso.with(EditContaractActivity01.this)
										.load("http://app.contracts.example/"
												+ strImage[0]).into(img_01);
								Picasso.with(EditContaractActivity01.this)
										.load("http://app.contracts.example/"
												+ strImage[1]).into(img_02);
								Picasso.with(EditContaractActivity01.this)
										.load("http://app.contracts.example/"
												+ strImage[2]).into(img_03);
							}

						}

						// 公有
						tv_statu = contract.getString("status");
						tv_customer.setText(contract.getString("username"));
						et_contract_num
								.setText(contract.getString("contract_code"));
						et_a_leader.setText(contract.getString("custorm_name"));
						et_b_leader.setText(contract.getString("name"));
						// Dates are shown as the server strings, and changeData sends each back
						// under the key it came from.
						tv_qy_date.setText(contract.getString("due_time"));
						tv_dq_date.setText(contract.getString("end_date"));
						tv_sx_date.setText(contract.getString("start_date"));
						tv_losex_date.setText(contract.getString("bill_time"));
						// 合同公有
						et_contract_amount.setText(contract
								.getString("price"));
						et_comment.setText(contract
								.getString("description"));
						product_ids = contract.getString("contract_product_id");
						// product_ids and product_id start from the same server value. Only
						// product_id is posted on save, unless request 1000 has replaced it.
						product_id = contract.getString("contract_product_id");
						contract_product_id = product_ids;
						// 这里显示的是产品的总数
						tv_order_product.setText("共" + result.getString("num")
								+ "件");
						if (order != null) {
							// A non-empty order_code means an order exists, so its fields are
							// shown and the add-order button is hidden; an empty code does the
							// reverse.
							if (!"".equals(order.getString("order_code"))) {
								ly_getthing_address.setVisibility(View.VISIBLE);
								ly_getthing_per.setVisibility(View.VISIBLE);
								ly_order_num.setVisibility(View.VISIBLE);
								ly_monile.setVisibility(View.VISIBLE);
								ly_wuliu.setVisibility(View.VISIBLE);
								tv_order.setVisibility(View.GONE);
							} else if ("".equals(order.getString("order_code"))) {
								ly_getthing_address.setVisibility(View.GONE);
								ly_getthing_per.setVisibility(View.GONE);
								ly_order_num.setVisibility(View.GONE);
								ly_monile.setVisibility(View.GONE);
								ly_wuliu.setVisibility(View.GONE);
								tv_order.setVisibility(View.VISIBLE);
							}

							// Fields are filled even when hidden, so a contract without an order
							// posts empty strings back.
							tv_order_num.setText(order.getString("order_code"));
							et_getthing_per.setText(order
									.getString("consignee"));
							et_phone.setText(order.getString("phone"));
							et_wuliu.setText(order.getString("express"));
							et_getthing_address.setText(order
									.getString("order_address"));
						}
					} else {
						JsonUtil.toastWrongMsg(EditContaractActivity01.this,
								obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// A failed detail request only closes the dialog. The body is parsed but not used,
				// and the form stays unfilled.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 当前状态弹框
	private void dialogtatus() {
		// Reuses a six-row pick list with the last two rows hidden. Each row sets tv_statu to its
		// code, shows its label and colour on tv_status, and closes the dialog. Nothing is sent
		// until changeData runs.
		View view = View.inflate(this, R.layout.dialog_select_edu, null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		final TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		final TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		final TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
		tv_01.setText("未开票");
		tv_02.setText("已开票");
		tv_03.setText("已回款");
		tv_04.setText("已作废");
		tv_05.setVisibility(View.GONE);
		tv_06.setVisibility(View.GONE);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tv_statu = "1";
				tv_status.setText(tv_01.getText().toString().trim());
				tv_status
						.setTextColor(getResources().getColor(R.color.tv_color_red));

				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tv_statu = "2";
				tv_status.setText(tv_02.getText().toString().trim());
				tv_status
						.setTextColor(getResources().getColor(R.color.tv_color_red));

				dialog.cancel();
			}
		});
		tv_03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				tv_statu = "3";
				tv_status.setText(tv_03.getText().toString().trim());
				tv_status.setTextColor(getResources()
						.getColor(R.color.tv_color_green));
				dialog.cancel();
			}
		});
		tv_04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tv_statu = "4";
				tv_status.setText(tv_04.getText().toString().trim());
				tv_status
						.setTextColor(getResources().getColor(R.color.tv_color_03));

				dialog.cancel();
			}
		});
	}

	/**
	 * Confirms leaving. The left button only closes the dialog; the right one finishes the
	 * activity without saving, then cancels the dialog.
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
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				EditContaractActivity01.this.finish();
				dialog.cancel();
			}
		});
	}

	// 完成之后修改数据
	private void changeData() throws Exception {
		if (order_ids.size() != 0) {
			contract_product_id = order_ids.get(0);
			if (order_ids.size() > 1) {
				for (int i = 1; i < order_ids.size(); i++) {
					contract_product_id += "," + order_ids.get(i);
				}
			}
		}
		// Values are read back from the views, so whatever loadData displayed is resent when the
		// user did not edit it.
		String bill_time = tv_losex_date.getText().toString().trim();
		String due_time = tv_qy_date.getText().toString().trim();
		String price = et_contract_amount.getText().toString().trim();
		String start_date = tv_sx_date.getText().toString().trim();
		String end_date = tv_dq_date.getText().toString().trim();

		String description = et_comment.getText().toString().trim();
		// 以下是物流订单公有
		String order_code = tv_order_num.getText().toString().trim();
		String phone = et_phone.getText().toString().trim();
		String consignee = et_getthing_per.getText().toString().trim();
		String order_address = et_getthing_address.getText().toString().trim();
		String express = et_wuliu.getText().toString().trim();

		// 合同公有
		String contract_code = et_contract_num.getText().toString().trim();// 合同编号
		// Only the A-party view's text is sent, as custorm_name; et_b_leader's text is not part of
		// the request.
		String custorm_name = et_a_leader.getText().toString().trim();
		// 接口
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.contracts.example/apis/crm/contract/update-contract";
		// Unlike loadData, the user id here comes from SharedPrefUtil, not from the intent extra.
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);
		params.put("own_id", own_id);
		params.put("custorm_id", customerID);
		params.put("bill_time", bill_time);
		params.put("due_time", due_time);
		params.put("contract_code", contract_code);
		params.put("price", price);
		params.put("start_date", start_date);
		params.put("end_date", end_date);
		params.put("description", description);
		// Holds the code chosen in the status dialog, or the one loaded from the server.
		params.put("status", tv_statu);
		params.put("contract_product_id", product_id);
		params.put("custorm_name", custorm_name);
		// 物流
		params.put("order_code", order_code);
		params.put("phone", phone);
		params.put("consignee", consignee);
		params.put("order_address", order_address);
		params.put("express", express);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// On success the screen closes through ActivityUtil.finish. On a business
						// error the server message is shown and the form stays open for another
						// try.
						ActivityUtil.finish(EditContaractActivity01.this);
					} else {
						JsonUtil.toastWrongMsg(EditContaractActivity01.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// responseBody can be null on a connection failure. The resulting exception is
				// caught and printed, so no toast appears.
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
	 * 载入审批人
	 */
	private void load() {
		// Fetches approvers with type "4" and shows their names joined by commas; for example,
		// names A, B, C become "A,B,C". An empty list leaves tv_approval unchanged.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.contracts.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "4");
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {

						// fastjson maps each element of the result array onto ApprovalPerBean.
						mList = JSON.parseArray(obj.getString("result"),
								ApprovalPerBean.class);

						if (mList.size() != 0) {
							appraval_per = mList.get(0).getName();
							for (int i = 1; i < mList.size(); i++) {
								appraval_per += ("," + mList.get(i).getName());
							}
							tv_approval.setText(appraval_per);
						}

					} else {
						JsonUtil.toastWrongMsg(EditContaractActivity01.this,
								obj);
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
