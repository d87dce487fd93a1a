/*
 * Shows the approval detail of one contract and lets the approver agree or disagree. onCreate
 * reads id, work_id and work_name from the launching intent, binds the views, then starts two
 * independent GET requests. loadData fills the contract fields, photos and order block. It stores
 * examine_status, which decides whether the approve buttons show and which state each approver row
 * in MyAdapter displays, and it parses the "users" array into mList for the list. load fills
 * tv_approval with the examiner names. Agree and disagree open ApprovalOpinionActivity01 with
 * request code 200; an OK result there finishes this screen with RESULT_OK, as a back press does.
 */
package com.talvalor.officetwo.activity.work.approval;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.talvalor.officetwo.activity.work.contract.OrderProductActivity02;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ContractApprovalDetailActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Built once the detail response arrives, over the same list object that mList then refers to.
	 */
	MyAdapter adapter;
	/**
	 * examine_status holds "0", "1" or "2" from the detail response. It is set before the adapter
	 * is created in the same callback, so every row sees the fetched value.
	 */
	private String id="",work_id="",work_name="",examine_status="";
	private LinearLayout ly_goback,ly_order_num,ly_get_thing_address,ly_get_thing_person,ly_phone,ly_wuliu;
	private LinearLayout ly_approval,ly_have_data;
	private TextView title,tv_date,tv_state,tv_status,tv_approval,tv_customer,tv_a_leader,tv_b_leader,tv_contract_num,tv_qy_date,tv_dq_date,tv_sx_date,tv_losex_date,tv_contract_amount,tv_dec_content,tv_buy_thing,tv_order_num,tv_get_thing_address,tv_get_thing_person,tv_mobile;
	private TextView tv_wuliu,tv_agree,tv_unagree,tv_approval_list;
	private ImageView img_status;
	private mListView listview;
	private RelativeLayout rl_01,rl_02,rl_03;
	private ImageView img_01,img_02,img_03;
	/**
	 * Shown, hidden or made invisible according to examine_status: GONE for "0", VISIBLE for "1",
	 * INVISIBLE for "2".
	 */
	private View v;
	/**
	 * fastjson fills these public fields by matching key names in each object of the "users"
	 * array; keys with no matching field are not set.
	 */
	public static class Item {
		public String name, time,message;
	}
	/**
	 * Replaced by the parsed "users" list in loadData; MyAdapter also reads it to find the last
	 * row.
	 */
	private List<Item> mList = new ArrayList<Item>();
	/**
	 * Examiner list from load(), kept separate from mList.
	 */
	List<ApprovalPerBean> mlist = new ArrayList<>();
	/**
	 * Comma-joined examiner names, e.g. names A and B give "A,B".
	 */
	private String appraval_per="";
	/**
	 * Sent as the "type" extra to OrderProductActivity02; it stays "" until the detail response is
	 * parsed, so a tap before then sends an empty value.
	 */
	String contract_product_id="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval_contract_detail);
		// getStringExtra returns null when an extra is absent, so these fields lose their ""
		// defaults in that case.
		id = getIntent().getStringExtra("id");
		work_id = getIntent().getStringExtra("work_id");
		work_name = getIntent().getStringExtra("work_name");
		initView();
		// Both requests run concurrently, each with its own progress dialog, and their responses
		// may arrive in either order; neither depends on the other.
		loadData();
		load();
	}

	private void initView() {
		doTitle();
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		img_status = (ImageView) findViewById(R.id.img_status);
		tv_status = (TextView) findViewById(R.id.tv_status);
		tv_approval = (TextView) findViewById(R.id.tv_approval);
		tv_customer = (TextView) findViewById(R.id.tv_customer);
		tv_contract_num = (TextView) findViewById(R.id.tv_contract_num);
		tv_a_leader = (TextView) findViewById(R.id.tv_a_leader);
		tv_b_leader = (TextView) findViewById(R.id.tv_b_leader);
		tv_qy_date = (TextView) findViewById(R.id.tv_qy_date);
		tv_contract_amount = (TextView) findViewById(R.id.tv_contract_amount);
		tv_losex_date = (TextView) findViewById(R.id.tv_losex_date);
		tv_dq_date = (TextView) findViewById(R.id.tv_dq_date);
		tv_sx_date = (TextView) findViewById(R.id.tv_sx_date);
		tv_dec_content = (TextView) findViewById(R.id.tv_dec_content);
		
		img_01 = (ImageView) findViewById(R.id.img_01);
		img_02 = (ImageView) findViewById(R.id.img_02);
		img_03 = (ImageView) findViewById(R.id.img_03);
		
		tv_buy_thing = (TextView) findViewById(R.id.tv_buy_thing);
		tv_order_num = (TextView) findViewById(R.id.tv_order_num);
		tv_get_thing_address = (TextView) findViewById(R.id.tv_get_thing_address);
		tv_get_thing_person = (TextView) findViewById(R.id.tv_get_thing_person);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		tv_wuliu = (TextView) findViewById(R.id.tv_wuliu);
		ly_order_num = (LinearLayout) findViewById(R.id.ly_order_num);
		ly_get_thing_address = (LinearLayout) findViewById(R.id.ly_get_thing_address);
		ly_get_thing_person = (LinearLayout) findViewById(R.id.ly_get_thing_person);
		ly_phone = (LinearLayout) findViewById(R.id.ly_phone);
		ly_wuliu = (LinearLayout) findViewById(R.id.ly_wuliu);
		v = findViewById(R.id.v);
		
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_unagree = (TextView) findViewById(R.id.tv_unagree);
		tv_approval_list = (TextView) findViewById(R.id.tv_approval_list);
		ly_approval = (LinearLayout) findViewById(R.id.ly_approval);
		ly_have_data = (LinearLayout) findViewById(R.id.ly_have_data);
		
		rl_01 = (RelativeLayout) findViewById(R.id.rl_01);
		rl_02 = (RelativeLayout) findViewById(R.id.rl_02);
		rl_03 = (RelativeLayout) findViewById(R.id.rl_03);
		
		listview = (mListView) findViewById(R.id.lv_list);
		// All three listeners route to this class's onClick, which dispatches on the view id.
		tv_agree.setOnClickListener(this);
		tv_unagree.setOnClickListener(this);
		tv_buy_thing.setOnClickListener(this);
	}
	
	private void doTitle(){
		// The title bar's left area acts as the back control and finishes the activity in onClick.
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("审批详情");
		ly_goback.setOnClickListener(this);
	}
	
	/**
	 * Fetches one contract by id. Note that work_name, not work_id, is sent as work_user_id. On
	 * success every view in the detail screen is populated from the "result" object.
	 */
	private void loadData(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.service-host.example/apis/crm/contract/contract-detail";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("work_user_id", work_name);
		params.put("id", id);
		// Dismissed in both callbacks so the dialog never outlives the request.
		final ProgressDialog dlg = ProgressDialog.show(ContractApprovalDetailActivity.this, "", "请稍等");
		client.get(url,params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,byte[] _rt) {
						dlg.dismiss();
						try {
							// Decodes the body with the platform default charset. Any
							// JSONException from a missing key below jumps to the catch, leaving
							// later views unfilled.
							JSONObject obj = new JSONObject(new String(_rt));
							if(JsonUtil.isSuccess(obj)){
								JSONObject result = obj.getJSONObject("result");
								JSONObject contract = result.getJSONObject("contract");
								String status = contract.getString("status");
								//类型（1未开票，2已开票,3已回款，4已作废）
								if("1".equals(status)){
									tv_status.setText("未开票");
									tv_status.setTextColor(getResources().getColor(R.color.tv_color_red));
								}else if("2".equals(status)){
									tv_status.setText("已开票");
									tv_status.setTextColor(getResources().getColor(R.color.tv_color_red));
								}else if("3".equals(status)){
									tv_status.setText("已回款");
									tv_status.setTextColor(getResources().getColor(R.color.tv_color_green));
								}else if("4".equals(status)){
									tv_status.setText("已作废");
									tv_status.setTextColor(getResources().getColor(R.color.tv_color_03));
								}
								tv_date.setText(contract.getString("apply_time"));
								examine_status = contract.getString("examine_status");
								
								tv_agree = (TextView) findViewById(R.id.tv_agree);
								tv_unagree = (TextView) findViewById(R.id.tv_unagree);
								tv_approval_list = (TextView) findViewById(R.id.tv_approval_list);
								ly_approval = (LinearLayout) findViewById(R.id.ly_approval);
								ly_have_data = (LinearLayout) findViewById(R.id.ly_have_data);
								contract_product_id = contract.getString("contract_product_id");
								
								// Only "0" (pending) shows the agree/disagree bar. "1" and "2"
								// hide it and reveal the approver list; any other value leaves the
								// layout's default visibility.
								if("0".equals(contract.getString("examine_status"))){
									tv_state.setText("待审批");
									tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
									img_status.setImageResource(R.drawable.smile_gray);
									ly_approval.setVisibility(View.VISIBLE);
									v.setVisibility(View.GONE);
								}
								else if("1".equals(contract.getString("examine_status"))){
									tv_state.setText("已同意");
									tv_state.setTextColor(getResources().getColor(R.color.green));
									img_status.setImageResource(R.drawable.smile_green);
									v.setVisibility(View.VISIBLE);
									ly_approval.setVisibility(View.GONE);					
									tv_approval_list.setVisibility(View.VISIBLE);
									listview.setVisibility(View.VISIBLE);
								}else if("2".equals(contract.getString("examine_status"))){
									tv_state.setText("不同意");
									tv_state.setTextColor(getResources().getColor(R.color.red));
									img_status.setImageResource(R.drawable.smile_red);
									ly_approval.setVisibility(View.GONE);					
									tv_approval_list.setVisibility(View.VISIBLE);
									listview.setVisibility(View.VISIBLE);		
									v.setVisibility(View.INVISIBLE);
								}
								
								// Photo paths are relative and appended to the host. Only a
								// non-empty path makes its container visible, so missing photos
								// keep the layout's default visibility.
								if(!"".equals(contract.getString("photo1"))){
									rl_01.setVisibility(View.VISIBLE);
									Picasso.with(ContractApprovalDetailActivity.this)
							        .load("http://app.service-host.example/"+contract.getString("photo1"))
							        .into(img_01);
								}
								
								if(!"".equals(contract.getString("photo2"))){
									rl_02.setVisibility(View.VISIBLE);
									Picasso.with(ContractApprovalDetailActivity.this)
							        .load("http://app.service-host.example/"+contract.getString("photo2"))
							        .into(img_02);
								}
								
								if(!"".equals(contract.getString("photo3"))){
									rl_03.setVisibility(View.VISIBLE);
									Picasso.with(ContractApprovalDetailActivity.this)
							        .load("http://app.service-host.example/"+contract.getString("photo3"))
							        .into(img_03);
								}
								
								if("".equals("".equals(contract.getString("photo1"))&&"".equals("".equals(contract.getString("photo2"))&&"".equals("".equals(contract.getString("photo3")))))){
									rl_01.setVisibility(View.GONE);
								}
								
								tv_customer.setText(contract.getString("username"));
								tv_contract_num.setText(contract.getString("contract_code"));
								tv_a_leader.setText(contract.getString("custorm_name"));
								tv_b_leader.setText(contract.getString("name"));
								tv_qy_date.setText(contract.getString("due_time"));
								tv_dq_date.setText(contract.getString("end_date"));
								tv_sx_date.setText(contract.getString("start_date"));
								tv_losex_date.setText(contract.getString("bill_time"));
								tv_contract_amount.setText(contract.getString("price"));
								// Hidden when empty, but never made visible again here, so the
								// view relies on being visible in the layout.
								if(TextUtils.isEmpty(contract.getString("description"))){
									tv_dec_content.setVisibility(View.GONE);
								}
								tv_dec_content.setText(contract.getString("description"));
								// Wraps the item count, e.g. num "3" yields 共3件.
								tv_buy_thing.setText("共"+result.getString("num")+"件");
								// optJSONObject returns null when "order" is absent or not an
								// object; then the order rows keep their layout visibility.
								JSONObject order = result.optJSONObject("order");
								if(order!=null){
								tv_order_num.setText(order.getString("order_code"));
								// An empty order_code hides all five order rows together; a
								// non-empty one shows them and fills consignee, phone, courier and
								// address.
								if(!"".equals(order.getString("order_code"))){
									ly_order_num.setVisibility(View.VISIBLE);
									ly_get_thing_address.setVisibility(View.VISIBLE);
									ly_get_thing_person.setVisibility(View.VISIBLE);
									ly_phone.setVisibility(View.VISIBLE);
									ly_wuliu.setVisibility(View.VISIBLE);
									
									tv_get_thing_person.setText(order.getString("consignee"));
									tv_mobile.setText(order.getString("phone"));
									tv_wuliu.setText(order.getString("express"));
									tv_get_thing_address.setText(order.getString("order_address"));
								}else{
									ly_order_num.setVisibility(View.GONE);
									ly_get_thing_address.setVisibility(View.GONE);
									ly_get_thing_person.setVisibility(View.GONE);
									ly_phone.setVisibility(View.GONE);
									ly_wuliu.setVisibility(View.GONE);
								}
								}
						        // Replaces mList with a new list; the adapter created next
						        // receives this same reference.
						        mList= JSON.parseArray(result.getString("users"), Item.class);
								adapter = new MyAdapter(ContractApprovalDetailActivity.this,mList);
								listview.setAdapter(adapter);
								// Joins approver names with commas, e.g. three users A, B, C give
								// "A,B,C".
								String approvalStr = mList.get(0).name;
								if(mList.size()>1){
									for(int i=1;i<mList.size();i++){
										approvalStr = approvalStr + ","+mList.get(i).name;
									}
								}
								tv_approval_list.setText(approvalStr);
							}else
								JsonUtil.toastWrongMsg(ContractApprovalDetailActivity.this,
										obj);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] _rt, Throwable arg3) {
						dlg.dismiss();
						try {
							new JSONObject(new String(_rt));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != Activity.RESULT_OK)
			return;
		switch (requestCode) {
		case 200:
			setResult(Activity.RESULT_OK);
			ActivityUtil.finish(ContractApprovalDetailActivity.this);
			break;
		}
	}
	
	/**
	 * Renders one row per approver in mList. The state text and icon come from the contract-wide
	 * examine_status, not from the item.
	 */
	public class MyAdapter extends BaseAdapter {
		List<Item> data;
		Context mContext;
		MyAdapter(Context context,List<Item> list){
			mContext = context;
			data = list;
		}
		public int getCount() {
			return data.size();
		}
			
		public Object getItem(int position) {
			return data.get(position);
		}
		
		public long getItemId(int position) {
			return position;
		}
	
		/**
		 * Reuses recycled row views through the ViewHolder stored in the tag, so every visibility
		 * change below is set in both directions.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			Item item = (Item) getItem(position);
			ViewHolder vh;
			if(convertView == null){
			    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
			    vh = new ViewHolder();
			    vh.v_01 = convertView.findViewById(R.id.item_v_01);
			    vh.v_02 = convertView.findViewById(R.id.item_v_02);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView) convertView.findViewById(R.id.item_img_state);
			    convertView.setTag(vh);
			}				
			else
			    vh = (ViewHolder) convertView.getTag();

			vh.tv_name.setText(item.name);
			// Every row shows the same state because examine_status belongs to the contract; an
			// unknown value leaves the recycled row's previous state.
			if("0".equals(examine_status)){
				vh.tv_state.setText("待审批");
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			}
			else if("1".equals(examine_status)){
				vh.tv_state.setText("已同意");
				vh.tv_state.setTextColor(getResources().getColor(R.color.green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			}else if("2".equals(examine_status)){
				vh.tv_state.setText("不同意");
				vh.tv_state.setTextColor(getResources().getColor(R.color.red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			vh.tv_time.setText(item.time);
			vh.tv_content.setText(item.message);
			// Reset on every bind because a recycled row may have been hidden for an earlier item
			// with no message.
			if(TextUtils.isEmpty(item.message)){
				vh.tv_content.setVisibility(View.GONE);
			}else{
				vh.tv_content.setVisibility(View.VISIBLE);
			}
			// The connector view v_02 is hidden on the last row only; with 3 rows, positions 0 and
			// 1 get size-position of 3 and 2 and stay visible, while position 2 is hidden.
			if(position==mList.size()-1){
				vh.v_02.setVisibility(View.INVISIBLE);
			}else if(mList.size()-position>=2){
				vh.v_02.setVisibility(View.VISIBLE);
			}else{
				vh.v_02.setVisibility(View.INVISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
				
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches row child views so getView avoids repeated findViewById on recycled rows.
	 */
	public static class ViewHolder {
		View v_01,v_02;
		ImageView img_state;
		TextView tv_name,tv_state,tv_time,tv_content;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(ContractApprovalDetailActivity.this);
			break;
		case R.id.tv_agree:
			intent.setClass(ContractApprovalDetailActivity.this, ApprovalOpinionActivity01.class);
			intent.putExtra("flag", "1");
			intent.putExtra("type", "1");
			intent.putExtra("work_id", work_id);
			intent.putExtra("work_name", work_name);
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_unagree:
			intent.setClass(ContractApprovalDetailActivity.this, ApprovalOpinionActivity01.class);
			intent.putExtra("flag", "0");
			intent.putExtra("type", "1");
			intent.putExtra("work_id", work_id);
			intent.putExtra("work_name", work_name);
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_buy_thing:
			// Opened without a result, so returning from the product list leaves this screen as it
			// is.
			intent.putExtra("type", contract_product_id);
			intent.setClass(ContractApprovalDetailActivity.this, OrderProductActivity02.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	
	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_OK);
		super.onBackPressed();
	}
	
	/**
	 * Fetches the examiners for type "4" of the current user's company and joins their names into
	 * tv_approval. An empty list leaves tv_approval unchanged.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.service-host.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "4");
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,byte[] _rt) {
                dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(_rt));
					if (JsonUtil.isSuccess(obj)) {
						String result = obj.getString("result");
						mlist = JSON.parseArray(result, ApprovalPerBean.class);
						if(mlist.size()!=0){
							appraval_per = mlist.get(0).getName();
							for(int i=1;i<mlist.size();i++){
								appraval_per = appraval_per+","+mlist.get(i).getName();
							}
							tv_approval.setText(appraval_per);
						}
					}
					else
						JsonUtil.toastWrongMsg(
								ContractApprovalDetailActivity.this, obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, org.apache.http.Header[] arg1,byte[] _rt, Throwable arg3) {
                dlg.dismiss();
				try {
					// Shows the server's "message" from the error body; a null or non-JSON body
					// throws, and the exception is only printed.
					JSONObject obj = new JSONObject(new String(_rt));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

}
