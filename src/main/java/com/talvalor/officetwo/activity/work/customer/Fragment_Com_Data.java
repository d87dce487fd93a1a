/*
 * Shows and edits one company customer's details: it fetches the record from the CRM service,
 * fills the labels and edit fields, lets the user change coded attributes through small pick
 * dialogs or picker screens, and sends the whole record back when the bottom bar is tapped. The
 * code-valued fields (is_vip, level, XingzId, busId, yearAmount, employ_num, sourceId,
 * addressCode) are the state shared by the load callback, the dialogs, onActivityResult and
 * ChangeComData. The load seeds them, user choices overwrite them, and the save sends them as they
 * stand. A second request decides whether the save bar is shown.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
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

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The fragment is its own click listener, so every tappable view is routed through the single
 * onClick switch on view id.
 */
public class Fragment_Com_Data extends Fragment implements OnClickListener {

	private TextView tv_isvip, tv_level, tv_pos, tv_xz, tv_address;
	private TextView tv_employe_num, tv_amount_year, tv_source, tv_city,
			tv_com_name, tv_create_man;
	private EditText et_website, et_comment;
	Context mContext;
	View view;
	String customer_id = "";// 客户ID
	private LinearLayout ly_button;
	/**
	 * These hold the server's codes, not display text: for example level is "A" to "E", XingzId is
	 * "1" to "3", employ_num is "1" to "7" and yearAmount is "1" to "5". Each starts as "" until
	 * the load or a dialog fills it, and ChangeComData sends them as they are.
	 */
	String is_vip = "", level = "", XingzId = "", busId = "", busName = "",
			yearAmount = "", employ_num = "";

	private String cityName = "";// 城市名称
	private String cityCode = "";// 城市编码
	private String proviceCode = "";// 省份编码

	/**
	 * cus_flag and cus_type come from the launching intent and decide the first visibility of the
	 * save bar. addressCode is sent on save as "province#city" once a city is picked.
	 */
	String sourceName = "", sourceId = "", cus_flag = "", cus_type = "",
			addressCode = "";

	/**
	 * The launching activity's intent must carry customer_id, cus_flag and cus_type. A missing
	 * extra leaves that field null in place of the "" default.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_data, null);
		customer_id = getActivity().getIntent().getStringExtra("customer_id");
		cus_flag = getActivity().getIntent().getStringExtra("cus_flag");// 页面入口类型
		cus_type = getActivity().getIntent().getStringExtra("cus_type");// 客户进入类型
		mContext = getActivity();

		// LoadData runs before initView, but its response handler is called back later on the main
		// thread. By the time it writes to the text views, initView has already looked them up.
		LoadData();
		initView(view);
		// Runs after initView, so its answer overrides the visibility initView chose from cus_flag
		// and cus_type.
		idFzr();// 进入判断您是不是负责人 如果是就有底部布局 如果不是就没有底部布局
		return view;
	}

	/** 客户详情 */
	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.crm-service.example/apis/crm/customer/company-detail";
		params.put("custorm_id", customer_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		final Dialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// "result" is read before the success check, so a reply without a result
					// object throws here. The catch below then swallows it and no error toast is
					// shown.
					JSONObject result = obj.getJSONObject("result");
					if (JsonUtil.isSuccess(obj)) {
						// Each getString throws if its key is absent. The catch then stops filling
						// at that point, leaving later views and codes at their previous values.
						tv_com_name.setText(result.getString("company_name"));// 客户名称
						level = result.getString("level");
						tv_level.setText(level);// 客户等级
						tv_pos.setText(result.getString("industry"));// 行业
						XingzId = result.getString("type");// 公司性质
						// Maps the nature code to a label. A code other than "1", "2" or "3" is
						// still kept in XingzId but leaves the label untouched.
						if ("1".equals(result.getString("type"))) {
							tv_xz.setText("民营");
						} else if ("2".equals(result.getString("type"))) {
							tv_xz.setText("国营");
						} else if ("3".equals(result.getString("type"))) {
							tv_xz.setText("中外合资");
						}

						tv_address.setText(result.getString("company_address"));// 公司地址
						is_vip = result.getString("is_vip");
						if ("0".equals(is_vip)) {
							tv_isvip.setText("否");
						} else if ("1".equals(is_vip)) {
							tv_isvip.setText("是");
						}
						// An empty website or address_code is skipped, so the edit field keeps its
						// hint and addressCode keeps "".
						if (!"".equals(result.getString("website"))) {
							et_website.setText(result.getString("website"));// 官网地址
						}
						if (!"".equals(result.getString("address_code"))) {
							addressCode = result.getString("address_code");
						}
						if (result.getString("address_name") != null) {
							tv_city.setText(result.getString("address_name"));
						}
						et_comment.setText(result.getString("remark"));// 备注
						employ_num = result.getString("no_of_employ");
						// Translates the employee-count code into its bracket. For example "3"
						// shows "150-500人", and an unlisted code leaves the label as the layout
						// set it.
						if ("1".equals(employ_num)) {
							tv_employe_num.setText("少于50人");
						} else if ("2".equals(employ_num)) {
							tv_employe_num.setText("50-150人");
						} else if ("3".equals(employ_num)) {
							tv_employe_num.setText("150-500人");
						} else if ("4".equals(employ_num)) {
							tv_employe_num.setText("500-1000人");
						} else if ("5".equals(employ_num)) {
							tv_employe_num.setText("1000-5000人");
						} else if ("6".equals(employ_num)) {
							tv_employe_num.setText("5000-10000人\t");
						} else if ("7".equals(employ_num)) {
							tv_employe_num.setText("10000人以上");
						}

						yearAmount = result.getString("annual_income");
						// The same lookup for annual income: "4" shows "1000-2000万". The numbering
						// matches the options in dialogAcount.
						if ("1".equals(yearAmount)) {
							tv_amount_year.setText("100万以下");
						} else if ("2".equals(yearAmount)) {
							tv_amount_year.setText("100-500万");
						} else if ("3".equals(yearAmount)) {
							tv_amount_year.setText("500-1000万");
						} else if ("4".equals(yearAmount)) {
							tv_amount_year.setText("1000-2000万");
						} else if ("5".equals(yearAmount)) {
							tv_amount_year.setText("2000万以上");
						}

						// Only the source id and industry id are kept for saving; their names are
						// shown but not stored.
						sourceId = result.getString("source_id");
						tv_source.setText(result.getString("source")); // 客户来源
						tv_create_man.setText(result.getString("create_user_name"));
						busId = result.getString("industry_id");

					} else {
						// An unsuccessful reply shows the server's message through JsonUtil.
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The progress dialog is dismissed here as well, so a failed load never leaves the
				// screen blocked. Nothing else is shown to the user.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					String message = obj.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 变更客户信息 */
	public void ChangeComData() {
		String company_name = tv_com_name.getText().toString().trim();
		String company_address = tv_address.getText().toString().trim();
		String remark = et_comment.getText().toString().trim();
		String website = et_website.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.crm-service.example/apis/crm/customer/modify-company-custorm";
		params.put("custorem_id", customer_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_name", company_name);// 客户名称
		// is_vip is sent as "0" or "1" only when the load or dialogIsCusPool set it; otherwise the
		// empty default goes out.
		params.put("is_vip", is_vip);// 是否公海池客户 0否 1是
		params.put("level", level);// 客户等级
		params.put("industry", busId);// 所属行业id
		params.put("type", XingzId);// 公司性质 1民营 2国营 3中外合资
		params.put("company_address", company_address);// 公司地址
		params.put("annual_income", yearAmount);// 年收入
		params.put("no_of_employ", employ_num);// 员工人数
		params.put("source", sourceId);
		params.put("remark", remark);// 备注
		params.put("website", website);// 公司官网
		// Either the code from the load, or "province#city" if a city was picked since.
		params.put("address_code", addressCode);
		final Dialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// On success a broadcast with action "refresh" is sent for any receiver
					// registered for it. The server's message is then toasted through the same
					// JsonUtil helper in both branches.
					if (JsonUtil.isSuccess(obj)) {
						Intent intent = new Intent();
						intent.setAction("refresh");
						getActivity().sendBroadcast(intent);
						JsonUtil.toastWrongMsg(getActivity(), obj);
					} else {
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
				// A transport failure or error status shows a fixed save-failed toast instead of
				// the server's message.
				Toast.makeText(mContext, "保存失败", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@SuppressLint("CutPasteId")
	private void initView(View view) {
		tv_com_name = (TextView) view.findViewById(R.id.tv_com_name);
		tv_isvip = (TextView) view.findViewById(R.id.tv_isvip);
		tv_level = (TextView) view.findViewById(R.id.tv_level);
		tv_pos = (TextView) view.findViewById(R.id.tv_com_industry);
		tv_xz = (TextView) view.findViewById(R.id.tv_com_nature);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_city = (TextView) view.findViewById(R.id.tv_city);

		et_website = (EditText) view.findViewById(R.id.et_com_www);
		ly_button = (LinearLayout) view.findViewById(R.id.ly_ll);

		tv_employe_num = (TextView) view.findViewById(R.id.tv_emp_number);
		tv_amount_year = (TextView) view.findViewById(R.id.tv_year_amount);
		tv_source = (TextView) view.findViewById(R.id.tv_cus_source);
		tv_create_man = (TextView) view.findViewById(R.id.tv_create_man);
		et_comment = (EditText) view.findViewById(R.id.tv_comment);
		if ("1".equals(cus_flag)) {
			ly_button.setVisibility(View.GONE);
		} else {
			if ("2".equals(cus_type)) {
				ly_button.setVisibility(View.GONE);
			} else {
				ly_button.setVisibility(View.VISIBLE);
			}
		}
		tv_isvip.setOnClickListener(this);// 是否公海客户
		tv_level.setOnClickListener(this);// 客户等级
		tv_xz.setOnClickListener(this);// 公司性质
		tv_pos.setOnClickListener(this);// 所属行业
		tv_employe_num.setOnClickListener(this);// 员工人数
		tv_amount_year.setOnClickListener(this);// 年收入
		tv_source.setOnClickListener(this);// 客户来源
		// The save bar is itself clickable and leads to ChangeComData through onClick.
		ly_button.setOnClickListener(this);// 底部变更基础信息
		tv_city.setOnClickListener(this);// 省份城市
	}

	/**
	 * Asks the service whether the current user leads this customer. The reply decides the save
	 * bar: "1" shows it and "0" hides it, overriding initView. Any other value keeps initView's
	 * choice.
	 */
	private void idFzr() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-service.example/apis/crm/business/is-leader";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);
		// This is a second progress dialog alongside the one from LoadData; each callback
		// dismisses only its own.
		final Dialog dlq = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlq.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						String isfzr = obj.getString("result");
						if ("1".equals(isfzr)) {
							ly_button.setVisibility(View.VISIBLE);// 底部是负责人才有变更
						} else if ("0".equals(isfzr)) {
							ly_button.setVisibility(View.GONE);
						}
					} else {
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlq.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_city:
			intent.setClass(getActivity(), ProviceListActivity.class);// 城市
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_level:// 等级
			dialogLevel();
			break;
		case R.id.tv_isvip:// 是否在公海池
			dialogIsCusPool();
			break;
		case R.id.ly_ll:// 底部变更基础信息
			ChangeComData();
			break;
		case R.id.tv_com_industry:// 所属行业
			// The industry picker is expected to return busId and busName under result code 501.
			intent.setClass(getActivity(), BusinessListActivity.class);
			startActivityForResult(intent, 501);
			break;
		case R.id.tv_com_nature:// 公司性质
			dialogXingz();
			break;
		case R.id.tv_year_amount:// 年收入
			dialogAcount();
			break;
		case R.id.tv_emp_number:// 员工人数
			dialogloye();
			break;
		case R.id.tv_cus_source:// 客户来源
			// flag "3" is passed to the source picker screen, which returns sourceId and
			// sourceName under result code 1001.
			intent.putExtra("flag", "3");
			intent.setClass(getActivity(), CutomerSourceActivity.class);
			startActivityForResult(intent, 1001);
			break;

		default:
			break;
		}
	}

	/** 是否是公海池的客户 */
	private void dialogIsCusPool() {
		View view = View.inflate(getActivity(), R.layout.dialog_select_sex,
				null);
		final TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		final TextView tv_women = (TextView) view.findViewById(R.id.tv_women);

		tv_man.setText("是");
		tv_women.setText("否");
		// Every pick dialog closes itself through cancel once an option is tapped. Dismissing it
		// otherwise changes nothing.
		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		/** 是 */
		tv_man.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				is_vip = "1";// 是
				tv_isvip.setText(tv_man.getText().toString().trim());
				dialog.cancel();
			}
		});
		/** 否 */
		tv_women.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				is_vip = "0";// 否
				tv_isvip.setText(tv_women.getText().toString().trim());
				dialog.cancel();
			}
		});
	}

	/** 客户等级 */
	private void dialogLevel() {
		View view = View.inflate(getActivity(), R.layout.dialog_select_edu,
				null);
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
		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		/** A */
		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				level = "A";
				tv_level.setText(tv_01.getText().toString().trim());
				dialog.cancel();
			}
		});
		/** B */
		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				level = "B";
				tv_level.setText(tv_02.getText().toString().trim());
				dialog.cancel();
			}
		});
		/** C */
		tv_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				level = "C";
				tv_level.setText(tv_03.getText().toString().trim());
				dialog.cancel();
			}
		});
		/** D */
		tv_04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				level = "D";
				tv_level.setText(tv_04.getText().toString().trim());
				dialog.cancel();
			}
		});
		/** E */
		tv_05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				level = "E";
				tv_level.setText(tv_05.getText().toString().trim());
				dialog.cancel();
			}
		});
	}

	/** 公司性质 民营，国营，合资 */
	private void dialogXingz() {
		View view = View.inflate(getActivity(), R.layout.dialog_select_edu,
				null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		final TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		final TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		final TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);

		tv_01.setText("民营");
		tv_02.setText("国企");
		tv_03.setText("合资");
		tv_04.setVisibility(View.GONE);
		tv_05.setVisibility(View.GONE);
		tv_06.setVisibility(View.GONE);
		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		/** 民营 */
		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XingzId = "1";// 民营
				tv_xz.setText(tv_01.getText().toString().trim());
				dialog.cancel();
			}
		});
		/** 国企 */
		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XingzId = "2";// 国企
				tv_xz.setText(tv_02.getText().toString().trim());
				dialog.cancel();
			}
		});
		/** 合资 */
		tv_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				XingzId = "3";// 合资
				tv_xz.setText(tv_03.getText().toString().trim());
				dialog.cancel();
			}
		});
	}

	/** 年收入的金额 */
	private void dialogAcount() {
		View view = View.inflate(getActivity(), R.layout.dialog_select_edu,
				null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		final TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		final TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		final TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);

		tv_01.setText("100万以下");
		tv_02.setText("100-500万");
		tv_03.setText("500-1000万");
		tv_04.setText("1000-2000万");
		tv_05.setText("2000万以上");
		tv_06.setVisibility(View.GONE);

		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yearAmount = "1";
				tv_amount_year.setText(tv_01.getText().toString().trim());
				dialog.cancel();
			}
		});
		/** 100-500万 */
		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yearAmount = "2";
				tv_amount_year.setText(tv_02.getText().toString().trim());
				dialog.cancel();
			}
		});
		/** 500-1000万 */
		tv_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yearAmount = "3";
				tv_amount_year.setText(tv_03.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yearAmount = "4";
				tv_amount_year.setText(tv_04.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				yearAmount = "5";
				tv_amount_year.setText(tv_05.getText().toString().trim());
				dialog.cancel();
			}
		});
	}

	/** 员工人数 */
	private void dialogloye() {
		View view = View.inflate(getActivity(), R.layout.dialog_select_employe,
				null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		final TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		final TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		final TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
		final TextView tv_07 = (TextView) view.findViewById(R.id.tv_07);

		tv_01.setText("少于50人");
		tv_02.setText("50-150人");
		tv_03.setText("150-500人");
		tv_04.setText("500-1000人");
		tv_05.setText("1000-5000人");
		tv_06.setText("5000-10000人");
		tv_07.setText("10000人以上");

		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		/** 少于50人 */
		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employ_num = "1";
				tv_employe_num.setText(tv_01.getText().toString().trim());
				dialog.cancel();
			}
		});
		/** 50-150人 */
		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employ_num = "2";
				tv_employe_num.setText(tv_02.getText().toString().trim());
				dialog.cancel();
			}
		});
		/** 150-500人 */
		tv_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employ_num = "3";
				tv_employe_num.setText(tv_03.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employ_num = "4";
				tv_employe_num.setText(tv_04.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employ_num = "5";
				tv_employe_num.setText(tv_05.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_06.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employ_num = "6";
				tv_employe_num.setText(tv_06.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_07.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				employ_num = "7";
				tv_employe_num.setText(tv_07.getText().toString().trim());
				dialog.cancel();
			}
		});
	}

	/**
	 * Dispatches on resultCode, not requestCode, so each picker screen must finish with 200, 501
	 * or 1001 as its result code for its data to be applied.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case 200:
			// The city case reads the extras without a null check, so it relies on the city screen
			// always returning data with this result code.
			cityName = data.getExtras().getString("cityname");
			cityCode = data.getExtras().getString("citycode");
			proviceCode = data.getExtras().getString("proviceCode");
			// Builds the saved address code as province code, "#", then city code. For example
			// "11" and "1101" give "11#1101", which replaces whatever address_code the load
			// supplied.
			addressCode = proviceCode + "#" + cityCode;
			tv_city.setText(cityName);// 城市
			break;
		case 501:
			// Returning with no data leaves the previous industry id and label in place.
			if (data != null) {
				busId = data.getExtras().getString("busId");
				busName = data.getExtras().getString("busName");
				tv_pos.setText(busName);
			}
			break;
		case 1001:
			if (data != null) {
				// Both the id, which is saved, and the name, which is only shown, are replaced
				// together so label and code stay consistent.
				sourceName = data.getExtras().getString("sourceName");
				sourceId = data.getExtras().getString("sourceId");
				tv_source.setText(sourceName);
			}
			break;
		default:
			break;
		}
	}

}
