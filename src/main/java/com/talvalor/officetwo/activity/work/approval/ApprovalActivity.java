/*
 * Shows the approval home screen with a pending-count badge for each of five approval categories.
 * loadNum fetches a list of type/count pairs and maps each type code to one category. A badge is
 * shown only when its count is not "0". onResume calls loadNum, so the counts refresh on first
 * display and whenever the user returns from a category screen. onActivityResult reloads again for
 * the entries opened with request code 200.
 */
package com.talvalor.officetwo.activity.work.approval;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 审批管理首页
 *
 */
public class ApprovalActivity extends BaseActivity {

	private TextView tv_title,tv_signNum,
					 tv_moneyNum,tv_hrNum,tv_adminiNum,tv_contractNum;
	private LinearLayout ll_goback;
	/**
	 * Each successful response replaces this list, and only loadNum reads it.
	 */
	List<Item> listNum = new ArrayList<ApprovalActivity.Item>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_approval);
		initView();
		// onResume runs after onCreate, so opening the screen sends this request and then a second
		// one from onResume.
		loadNum();
	}
	/**
	 * 初始化控件
	 */
	private void initView(){
		doTitle();
		tv_signNum = (TextView) findViewById(R.id.tv_signNum);
		tv_moneyNum = (TextView) findViewById(R.id.tv_moneyNum);
		tv_hrNum = (TextView) findViewById(R.id.tv_hrNum);
		tv_adminiNum = (TextView) findViewById(R.id.tv_adminiNum);
		tv_contractNum = (TextView) findViewById(R.id.tv_contractNum);
		
	}
	
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.approval);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 服务器读取数据
	 */
	private void loadNum() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://api.workflow.example/apis/examine/examine-count";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						try {
							JSONObject obj = new JSONObject(new String(arg2));
							// The envelope is not checked for success here. A missing or non-array
							// result throws and is only printed, which leaves the badges as they
							// were.
							listNum = JSON.parseArray(obj.getString("result"),
									Item.class);
							// Type codes map as 1 money, 2 hr, 3 admini, 4 contract and 5 sign.
							// Unknown types are ignored, and a repeated type keeps its last count.
							String sign="",money="",hr="",admini="",contract="";
							for (int i = 0; i < listNum.size(); i++) {
								if("1".equals(listNum.get(i).type)){
									money = listNum.get(i).count;
								}else if("2".equals(listNum.get(i).type)){
									hr = listNum.get(i).count;
								}else if("3".equals(listNum.get(i).type)){
									admini = listNum.get(i).count;
								}else if("4".equals(listNum.get(i).type)){
									contract = listNum.get(i).count;
								}else if("5".equals(listNum.get(i).type)){
									sign = listNum.get(i).count;
								}
							}
							// A category missing from the response keeps "", which is not "0", so
							// its badge is shown with empty text. For example, a result holding
							// only type 1 with count "3" shows the money badge as "3" and four
							// badges with empty text.
							if(!"0".equals(sign)){
								tv_signNum.setText(sign);
								tv_signNum.setVisibility(View.VISIBLE);
							}else{
								tv_signNum.setVisibility(View.GONE);
							}
							if(!"0".equals(money)){
								tv_moneyNum.setText(money);
								tv_moneyNum.setVisibility(View.VISIBLE);
							}else{
								tv_moneyNum.setVisibility(View.GONE);
							}
							if(!"0".equals(hr)){
								tv_hrNum.setText(hr);
								tv_hrNum.setVisibility(View.VISIBLE);
							}else{
								tv_hrNum.setVisibility(View.GONE);
							}
							if(!"0".equals(admini)){
								tv_adminiNum.setText(admini);
								tv_adminiNum.setVisibility(View.VISIBLE);
							}else{
								tv_adminiNum.setVisibility(View.GONE);
							}
							if(!"0".equals(contract)){
								tv_contractNum.setText(contract);
								tv_contractNum.setVisibility(View.VISIBLE);
							}else{
								tv_contractNum.setVisibility(View.GONE);
							}
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							Throwable arg3) {
						toast("请检查网络");
					}
				});
	}

	public static class Item {
		public String count,type;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				loadNum();
				break;
			
			default:
				break;
			}
		}
	}
	
	/**
	 * Opens the category screen for the tapped entry. The hr and contract entries use
	 * startActivity, so returning from them refreshes the counts only through onResume. The
	 * title-bar entry reports RESULT_OK and closes this screen.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_sign:
			intent.setClass(this, AttendanceApprovalActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.ll_money:
			intent.setClass(this, MoneyApprovalActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.ll_hr:
			intent.setClass(this, PersonApprovalListActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_admini:
			intent.setClass(this, AdminiApprovalActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.ll_contract:
			intent.setClass(this, ContractApprovalListActivity.class);
			startActivity(intent);
			break;
			
		case R.id.titlebar_left_ll://返回
			setResult(RESULT_OK);
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		loadNum();
		super.onResume();
	}

	/**
	 * Finishes without setting a result, unlike the title-bar back entry in onClick.
	 */
	@Override
	public void onBackPressed() {
		ActivityUtil.finish(this);
	}
	
}
