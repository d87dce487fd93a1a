/*
 * Shows the details of one contract. onCreate reads the contract, customer and user ids from the
 * intent extras and binds the views. It then starts three independent asynchronous GET requests: a
 * leader check for the customer, the approver list for type 4, and the contract detail. Their
 * responses fill shared fields: isfzr, flag, the three photo paths and contract_product_id.
 * onClick later reads these fields to pick an edit screen, the delete dialog, the product list or
 * a full-size photo. The requests run concurrently, so no callback can assume another has already
 * finished.
 */
package com.talvalor.officetwo.activity.work.contract;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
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
import com.talvalor.officetwo.activity.setting.BigImageActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ContaractDetailActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_cus,tv_con_num,tv_jia,tv_yi,tv_dq_date,tv_sx_date,tv_qy_date,tv_con_amount,tv_order_num,tv_thing_num,tv_conment,tv_getthing_address,tv_getthing_per,tv_phone,tv_status,tv_state,tv_date,tv_wuliu,tv_lose_date;
	private LinearLayout ly_order_num,ly_getthing_address,ly_getthing_per,ly_monile,ly_wuliu,ly_left_back;
	private TextView tv_title,tv_right_txt,tv_approval;
	private RelativeLayout rl_01,rl_02,rl_03;
	private ImageView img_01,img_02,img_03,img_status;
	/**
	 * Contract id from the "contract_id" extra; it is sent with the detail, edit and delete
	 * requests.
	 */
	String id = "";
	/**
	 * Customer id from the "custorm_id" extra; the leader check uses only this value.
	 */
	String custorm_id = "";
	/**
	 * Filled from the detail response and passed to the product list under the key "type"; it
	 * stays empty until that response arrives.
	 */
	String contract_product_id = "";
	/**
	 * User id from the "user_id" extra, forwarded unchanged to both edit screens.
	 */
	String user_id = "";
	String imgURL,appraval_per = "";
	String[] str;
	/**
	 * Relative paths of the three contract photos from the detail response. onClick opens the
	 * large view only when the matching path is non-empty, so taps before loading do nothing.
	 */
	String aaa = "",bbb = "",ccc = "";
	List<ApprovalPerBean> mList = new ArrayList<ApprovalPerBean>();
	/**
	 * Mirrors the contract's examine_status ("0", "1" or "2"). It stays empty until the detail
	 * loads, or when the status is any other value; the title-bar right button then does nothing.
	 */
	String flag = "";
	/**
	 * Result of the leader check, "1" or "0". It stays empty until that request succeeds.
	 */
	String isfzr = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contract_detail);
		// The launching intent must carry an extras bundle, because getExtras() returns null
		// without one and these reads would then throw.
		id = getIntent().getExtras().getString("contract_id"); 
		custorm_id = getIntent().getExtras().getString("custorm_id"); 
		user_id = getIntent().getExtras().getString("user_id");
		// Views must be bound before the requests start, since every callback writes into them.
		initView();
		idFzr();
		load();
		loadData();
	}
	// Asks whether the current user leads this customer; shows the edit button accordingly
	private void idFzr(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/crm/business/is-leader";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", custorm_id);
		// Each request opens its own progress dialog, so up to three can be on screen at once;
		// each is dismissed only by its own callback.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
							// Set before the visibility change so that a detail response arriving
							// later can check it. If the detail arrives first, isfzr is still
							// empty there, and this branch shows the button instead. Either order
							// ends visible for a leader.
							isfzr = obj.getString("result");
							if("1".equals(isfzr)){
								tv_right_txt.setVisibility(View.VISIBLE);
							}else if("0".equals(isfzr)){
								tv_right_txt.setVisibility(View.GONE);
							}
					} else {
						JsonUtil.toastWrongMsg(ContaractDetailActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a failed check only the dialog is closed, and isfzr keeps its empty value.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("合同详情");
		ly_left_back= (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		// Starts as the edit label. The detail callback replaces it with the delete label when
		// examine_status is "2", and onClick acts on flag rather than on this text.
		tv_right_txt.setText("编辑");
		
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_approval = (TextView) findViewById(R.id.tv_approval);
		tv_cus = (TextView) findViewById(R.id.tv_customer);
		tv_con_num = (TextView) findViewById(R.id.tv_contract_num);
		tv_jia = (TextView) findViewById(R.id.tv_a_leader);
		tv_yi = (TextView) findViewById(R.id.tv_b_leader);
		tv_qy_date = (TextView) findViewById(R.id.tv_qy_date);
		tv_con_amount = (TextView) findViewById(R.id.tv_contract_amount);
		tv_sx_date = (TextView) findViewById(R.id.tv_sx_date);
		tv_dq_date = (TextView) findViewById(R.id.tv_dq_date);
		tv_conment = (TextView) findViewById(R.id.tv_dec_content);
		tv_thing_num = (TextView) findViewById(R.id.tv_buy_thing);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_getthing_address = (TextView) findViewById(R.id.tv_get_thing_address);
		tv_getthing_per = (TextView) findViewById(R.id.tv_get_thing_person);
		tv_phone = (TextView) findViewById(R.id.tv_mobile);
		tv_wuliu = (TextView) findViewById(R.id.tv_wuliu);
		tv_lose_date = (TextView) findViewById(R.id.tv_losex_date);

		ly_order_num = (LinearLayout) findViewById(R.id.ly_order_num);
		ly_getthing_address = (LinearLayout) findViewById(R.id.ly_get_thing_address);
		ly_getthing_per = (LinearLayout) findViewById(R.id.ly_get_thing_person);
		ly_monile = (LinearLayout) findViewById(R.id.ly_phone);
		ly_wuliu = (LinearLayout) findViewById(R.id.ly_wuliu);
		
		img_01 = (ImageView) findViewById(R.id.img_01);
		img_02 = (ImageView) findViewById(R.id.img_02);
		img_03 = (ImageView) findViewById(R.id.img_03);
		img_status = (ImageView) findViewById(R.id.img_status);
		
		rl_01 = (RelativeLayout) findViewById(R.id.rl_01);
		rl_02 = (RelativeLayout) findViewById(R.id.rl_02);
		rl_03 = (RelativeLayout) findViewById(R.id.rl_03);
		
		// The title-bar buttons, the product count and the three photo frames all route to
		// onClick, which dispatches by view id.
		tv_right_txt.setOnClickListener(this);
		ly_left_back.setOnClickListener(this);
		tv_thing_num.setOnClickListener(this);
		rl_01.setOnClickListener(this);
		rl_02.setOnClickListener(this);
		rl_03.setOnClickListener(this);
	}
	
	
	/**
	 * Fetches the contract and its optional order, then fills every detail view. getString throws
	 * when a key is missing. The catch below then skips all the remaining view updates, leaving
	 * those views as they were.
	 */
	private void loadData() {
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/crm/contract/contract-detail";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");
						JSONObject contract = result.getJSONObject("contract");
						// Codes "1" to "4" each set a label and a color; for example, "3" gives
						// green text. Any other code leaves tv_status untouched.
						String status = contract.getString("status");
						if("1".equals(status)){
							tv_status.setText("未开票");
							tv_status.setTextColor((ContaractDetailActivity.this.getResources().getColor(R.color.tv_color_red)));
						}else if("2".equals(status)){
							tv_status.setText("已开票");
							tv_status.setTextColor((ContaractDetailActivity.this.getResources().getColor(R.color.tv_color_red)));
						}else if("3".equals(status)){
							tv_status.setText("已回款");
							tv_status.setTextColor((ContaractDetailActivity.this.getResources().getColor(R.color.tv_color_green)));
						}else if("4".equals(status)){
							tv_status.setText("已作废");
							tv_status.setTextColor((ContaractDetailActivity.this.getResources().getColor(R.color.tv_color_03)));
						}
						tv_date.setText(contract.getString("apply_time"));
						// examine_status sets the label, color, icon and flag together. Each
						// branch re-shows the right button only when the leader check has already
						// returned "1".
						if("0".equals(contract.getString("examine_status"))){
							tv_state.setText("待审批");
							tv_state.setTextColor((ContaractDetailActivity.this.getResources().getColor(R.color.tv_color_03)));
							img_status.setImageResource(R.drawable.smile_gray);
							if("1".equals(isfzr)) tv_right_txt.setVisibility(View.VISIBLE);
							flag = "0";
						}else if("1".equals(contract.getString("examine_status"))){
							tv_state.setText("已同意");
							tv_state.setTextColor((ContaractDetailActivity.this.getResources().getColor(R.color.green)));
							img_status.setImageResource(R.drawable.smile_green);
							if("1".equals(isfzr)) tv_right_txt.setVisibility(View.VISIBLE);
							flag = "1";
						}else if("2".equals(contract.getString("examine_status"))){
							tv_state.setText("不同意");
							tv_state.setTextColor((ContaractDetailActivity.this.getResources().getColor(R.color.red)));
							img_status.setImageResource(R.drawable.smile_red);
							if("1".equals(isfzr)) tv_right_txt.setVisibility(View.VISIBLE);
							// Only the "2" branch relabels the button. The edit label set in
							// initView remains for "0" and "1".
							tv_right_txt.setText("删除");
							flag = "2";
						}
						// Each non-empty photo path is appended to the server root and loaded by
						// Picasso into its frame. An empty path leaves the frame at its layout
						// visibility.
						if(!"".equals(contract.getString("photo1"))){
							rl_01.setVisibility(View.VISIBLE);
							Picasso.with(ContaractDetailActivity.this).load("http://app.workspace.example/"+contract.getString("photo1")).into(img_01);
						}
						if(!"".equals(contract.getString("photo2"))){
							rl_02.setVisibility(View.VISIBLE);
							Picasso.with(ContaractDetailActivity.this).load("http://app.workspace.example/"+contract.getString("photo2")).into(img_02);
						}
						if(!"".equals(contract.getString("photo3"))){
							rl_03.setVisibility(View.VISIBLE);
							Picasso.with(ContaractDetailActivity.this).load("http://app.workspace.example/"+contract.getString("photo3")).into(img_03);
						}
						if("".equals("".equals(contract.getString("photo1"))&&"".equals("".equals(contract.getString("photo2"))&&"".equals("".equals(contract.getString("photo3"))))))
						{
							rl_01.setVisibility(View.GONE);
						}
						// Stored as the raw relative paths, not the full addresses.
						// BigImageActivity receives them together with flag "1".
						aaa = contract.getString("photo1");
						bbb = contract.getString("photo2");
						ccc = contract.getString("photo3");
						contract_product_id = contract.getString("contract_product_id");
						tv_cus.setText(contract.getString("username"));
						tv_con_num.setText(contract.getString("contract_code"));
						tv_jia.setText(contract.getString("custorm_name"));
						tv_yi.setText(contract.getString("name"));
						tv_qy_date.setText(contract.getString("due_time"));
						tv_dq_date.setText(contract.getString("end_date"));
						tv_sx_date.setText(contract.getString("start_date"));
						tv_lose_date.setText(contract.getString("bill_time"));
						tv_con_amount.setText(contract.getString("price"));
						// An empty or null description hides the text view, but its text is still
						// set on the next line.
						if(TextUtils.isEmpty(contract.getString("description"))){
							tv_conment.setVisibility(View.GONE);
						}
						tv_conment.setText(contract.getString("description"));
						// The product count is wrapped in the layout's wording; for example, num
						// "3" yields "共3件".
						tv_thing_num.setText("共"+result.getString("num")+"件");
						
						// optJSONObject returns null when "order" is absent or not an object. In
						// that case all five order rows keep their layout visibility.
						JSONObject order = result.optJSONObject("order");
							if(order != null)
							{
								tv_order_num.setText(order.getString("order_code"));
								// A non-empty order_code shows the order number, address,
								// consignee, phone and express rows and fills them. An empty code
								// hides all five.
								if(!"".equals(order.getString("order_code"))){
									ly_order_num.setVisibility(View.VISIBLE);
									ly_getthing_address.setVisibility(View.VISIBLE);
									ly_getthing_per.setVisibility(View.VISIBLE);
									ly_monile.setVisibility(View.VISIBLE);
									ly_wuliu.setVisibility(View.VISIBLE);
									tv_getthing_per.setText(order.getString("consignee"));
									tv_phone.setText(order.getString("phone"));
									tv_wuliu.setText(order.getString("express"));
									tv_getthing_address.setText(order.getString("order_address"));
								}else{
									ly_order_num.setVisibility(View.GONE);
									ly_getthing_address.setVisibility(View.GONE);
									ly_getthing_per.setVisibility(View.GONE);
									ly_monile.setVisibility(View.GONE);
									ly_wuliu.setVisibility(View.GONE);
								}
						}
					} else {
						JsonUtil.toastWrongMsg(ContaractDetailActivity.this, obj);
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
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	@Override
	public void onClick(View view) {
		// One Intent serves every case; each case sets its own target class and extras before
		// starting.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.tv_buy_thing:
			intent.putExtra("type", contract_product_id);
			intent.setClass(ContaractDetailActivity.this, OrderProductActivity02.class);
			startActivity(intent);
			break;
		case R.id.rl_01:
			if(!TextUtils.isEmpty(aaa)){
			 intent.setClass(this, BigImageActivity.class);
			 intent.putExtra("url", aaa);
			 intent.putExtra("flag", "1");
			 startActivity(intent);
			}
			break;
		case R.id.rl_02:
			if(!TextUtils.isEmpty(bbb)){
				 intent.setClass(this, BigImageActivity.class);
				 intent.putExtra("url", bbb);
				 intent.putExtra("flag", "1");
				 startActivity(intent);
			}
			break;
		case R.id.rl_03:
			if(!TextUtils.isEmpty(ccc)){
				 intent.setClass(this, BigImageActivity.class);
				 intent.putExtra("url", ccc);
				 intent.putExtra("flag", "1");
				 startActivity(intent);
			}
			break;
		case R.id.titlebar_left_ll:
			this.finish();
			break;
		case R.id.titlebar_right_Txt:
			// flag "0" opens EditContaractActivity and "1" opens EditContaractActivity01. Both
			// receive id and user_id and close this screen, so Back does not return here. flag "2"
			// asks for confirmation before deleting.
			if("0".equals(flag)){
				//审批中未同意
				intent.putExtra("id", id);
				intent.putExtra("user_id", user_id);
				intent.setClass(this, EditContaractActivity.class);
				startActivity(intent);
				this.finish();

			}else if("2".equals(flag)){
				//不同意
				dialogDelete();
			}else if("1".equals(flag)){
				//同意
				intent.putExtra("id", id);
				intent.putExtra("user_id", user_id);
				intent.setClass(this, EditContaractActivity01.class);
				startActivity(intent);
				this.finish();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * Loads the approvers for examine type "4" and lists their names.
	 */
	private void load() {
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/examine/examine-users";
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
						// fastjson maps the "result" array onto ApprovalPerBean objects. A
						// non-array result throws and is caught below.
						mList = JSON.parseArray(obj.getString("result"),ApprovalPerBean.class);
						// The names are joined with commas; for example, beans named A, B and C
						// give "A,B,C". An empty list leaves tv_approval unchanged.
						if(mList.size() != 0){
							appraval_per = mList.get(0).getName();
							for(int i=1;i<mList.size();i++){
								appraval_per = appraval_per +","+mList.get(i).getName();
							}
							tv_approval.setText(appraval_per);
						}

					} else {
						JsonUtil.toastWrongMsg(ContaractDetailActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
					
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// On failure the server's "message" is toasted when the body parses as JSON with
				// that key. Otherwise the exception is only printed.
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					String msgString = obj.getString("message");
					toast(msgString);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	/**
	 * Deletes the contract by id for the current user and company. On success ActivityUtil.finish
	 * closes this screen, and on a server error the message is toasted instead.
	 */
	private void deleteData() {
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/crm/contract/delete-contract";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);
		
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						ActivityUtil.finish(ContaractDetailActivity.this);
					} else {
						JsonUtil.toastWrongMsg(ContaractDetailActivity.this, obj);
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
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Shows the confirmation dialog. The left button only closes it, while the right button starts
	 * the delete request and then closes it.
	 */
	private void dialogDelete() {
        View view = View.inflate(this, R.layout.dialog_del, null);
        final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        tv_title.setText("确定删除合同吗");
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
				// deleteData only starts an asynchronous request, so cancelling the dialog right
				// after does not interrupt the deletion.
				deleteData();
				dialog.cancel();
			}
		});
    }
	
}
