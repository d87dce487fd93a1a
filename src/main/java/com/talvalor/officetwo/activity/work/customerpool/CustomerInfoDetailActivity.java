/*
 * Shows one pool customer's detail screen. On creation it reads the customer id, creator id and
 * mode flags from the launching intent and starts an asynchronous fetch of the company header. It
 * then builds five tab fragments and binds the views. Which action buttons appear depends first on
 * whether the signed-in user is a leader or the creator, and then on the flag extra, which can
 * override that. Each action sends a GET with the user, company and customer ids, shows a progress
 * dialog until the reply, and closes the screen when the server reports success. A broadcast
 * receiver also closes the screen on an "asSign" broadcast.
 */
package com.talvalor.officetwo.activity.work.customerpool;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.home.SignActivity;
import com.talvalor.officetwo.activity.work.customer.CallCustomerComActivity;
import com.talvalor.officetwo.activity.work.customer.FragmentContract;
import com.talvalor.officetwo.activity.work.customer.Fragment_Com_Business;
import com.talvalor.officetwo.activity.work.customer.Fragment_Com_Contacts;
import com.talvalor.officetwo.activity.work.customer.Fragment_Com_Data;
import com.talvalor.officetwo.activity.work.customer.Fragment_Com_Follow2;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class CustomerInfoDetailActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Registered in onCreate and unregistered in onDestroy; the same instance must be passed to
	 * both calls.
	 */
	private MyReceiver receiver;
	private ImageView header_pic, img_isvip, img_takephoto, img_level;
	private LinearLayout ll_more, ly_ll, ll_tel;
	private TextView tv_name, tv_pos, tv_del, tv_address, tv_follow,
			tv_tel_per, tv_business, tv_hetong, tv_data, tv_fenpei,
			tv_get_customer;
	private ViewPager mViewPager;
	private LinearLayout ll_goback;
	private Context mContext;
	private String imagePath = SignActivity.PATH_IMAGE + "/head.jpg";
	/**
	 * Sent as "custorm_id" in every request below; null if the launching intent has no
	 * "customer_id" extra.
	 */
	String customer_id = "";
	String createman_id = "";
	/**
	 * Read from the "flag" extra. "1" turns the claim button into a cancel-claim action, "2" turns
	 * the assign and delete buttons into pass and reject approvals, and "3" hides every action.
	 * Any other value, including null, keeps the role-based layout.
	 */
	String flag = "";
	/**
	 * Set just before approval is called: "1" when the pass button is used, "0" for reject.
	 */
	String is_cross = "";
	String type = "";
	String cus_flag = "";
	String cus_type = "";
	/**
	 * The order set in initData fixes the tab indices used by onClick: 0 follow-up, 1 contacts, 2
	 * business, 3 contract, 4 data.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Holds only customer_id, added once in onCreate, and is handed to EmployeerListActivity as
	 * the "customerIds" extra.
	 */
	ArrayList<String> customerIds = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_customerpool_detail);
		IntentFilter addressintentFilter = new IntentFilter();
		addressintentFilter.addAction("asSign");
		receiver = new MyReceiver();
		registerReceiver(receiver, addressintentFilter); // 注册
		mContext = this;
		// getStringExtra gives null for a missing extra; the "x".equals(...) checks below treat
		// null as no match, so no flag branch fires.
		customer_id = getIntent().getStringExtra("customer_id");
		createman_id = getIntent().getStringExtra("userId");
		cus_type = getIntent().getStringExtra("cus_type");
		type = getIntent().getStringExtra("type");
		flag = getIntent().getStringExtra("flag");
		cus_flag = getIntent().getStringExtra("cus_flag");
		customerIds.add(customer_id);
		// LoadData runs before initView assigns the views it fills. This works because the
		// response handler is invoked on the main thread after onCreate has returned. initData
		// must come before initView, because initViewPage builds the adapter and the offscreen
		// limit from mFragmentList.
		LoadData();
		initData();
		initView();

	}

	@SuppressLint("CutPasteId")
	private void initView() {
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_tel = (LinearLayout) findViewById(R.id.titlebar_tel_ll);
		header_pic = (ImageView) findViewById(R.id.img_head);
		tv_name = (TextView) findViewById(R.id.tv_com_name);
		tv_pos = (TextView) findViewById(R.id.tv_address);
		tv_del = (TextView) findViewById(R.id.tv_del);
		ly_ll = (LinearLayout) findViewById(R.id.ly_ll);
		img_isvip = (ImageView) findViewById(R.id.img_isvip);
		img_level = (ImageView) findViewById(R.id.img_level);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		tv_tel_per = (TextView) findViewById(R.id.tv_tel_per);
		tv_business = (TextView) findViewById(R.id.tv_business);
		tv_hetong = (TextView) findViewById(R.id.tv_contract);
		tv_data = (TextView) findViewById(R.id.tv_data);
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		tv_fenpei = (TextView) findViewById(R.id.tv_fenpei);
		tv_get_customer = (TextView) findViewById(R.id.tv_get_customer);
		tv_del = (TextView) findViewById(R.id.tv_del);
		// A leader sees assign and delete. The creator sees delete and claim. Everyone else sees
		// only claim. A missing "userId" extra makes equals return false, so that user is treated
		// as a non-creator.
		if("1".equals(SharedPrefUtil.getIsLeader())){
			tv_fenpei.setVisibility(View.VISIBLE);
			tv_del.setVisibility(View.VISIBLE);
			tv_get_customer.setVisibility(View.GONE);
		}else{
			if(SharedPrefUtil.getUserID().equals(createman_id)){
				//是创建人
				tv_fenpei.setVisibility(View.GONE);
				tv_del.setVisibility(View.VISIBLE);
				tv_get_customer.setVisibility(View.VISIBLE);
			}else{
				tv_fenpei.setVisibility(View.GONE);
				tv_del.setVisibility(View.GONE);
				tv_get_customer.setVisibility(View.VISIBLE);
			}
		}
		
		// The flag runs after the role checks, so its settings win. For example, flag "2" shows
		// assign and delete, relabelled, even for a non-leader.
		if("1".equals(flag)){
			tv_fenpei.setVisibility(View.GONE);
			tv_del.setVisibility(View.GONE);
			tv_get_customer.setVisibility(View.VISIBLE);
			tv_get_customer.setText("取消领取");
		}else if("2".equals(flag)){
			tv_fenpei.setVisibility(View.VISIBLE);
			tv_fenpei.setText("通过");
			tv_del.setVisibility(View.VISIBLE);
			tv_del.setText("打回");
			tv_get_customer.setVisibility(View.GONE);
		}else if("3".equals(flag)){
			tv_fenpei.setVisibility(View.GONE);
			tv_del.setVisibility(View.GONE);
			tv_get_customer.setVisibility(View.GONE);
			ly_ll.setVisibility(View.GONE);
		}

		initViewPage();
		ll_goback.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		tv_follow.setOnClickListener(this);
		tv_tel_per.setOnClickListener(this);
		tv_business.setOnClickListener(this);
		tv_hetong.setOnClickListener(this);
		tv_data.setOnClickListener(this);
		tv_fenpei.setOnClickListener(this);
		tv_get_customer.setOnClickListener(this);
		tv_del.setOnClickListener(this);
	}

	private void initViewPage() {
		PagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), mFragmentList);

		mViewPager.setAdapter(adapter);
		// The limit equals the list size (5), so every tab fragment stays alive once created and
		// switching tabs never rebuilds one.
		mViewPager.setOffscreenPageLimit(mFragmentList.size());
		mViewPager.setCurrentItem(0);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Each case selects the page that was just selected, so the pager stays on the
				// page the swipe reached.
				switch (arg0) {
				case 0:
					mViewPager.setCurrentItem(0);
					break;
				case 1:
					mViewPager.setCurrentItem(1);
					break;
				case 2:
					mViewPager.setCurrentItem(2);
					break;
				case 3:
					mViewPager.setCurrentItem(3);
					break;
				case 4:
					mViewPager.setCurrentItem(4);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
	}

	private void initData() {
		// Cleared first so that a repeated call does not append a second set of five fragments.
		mFragmentList.clear();
		// 添加fragment
		Fragment_Com_Follow2 f1 = new Fragment_Com_Follow2();
		Fragment_Com_Contacts f2 = new Fragment_Com_Contacts();
		Fragment_Com_Business f3 = new Fragment_Com_Business();
		FragmentContract f4 = new FragmentContract();
		Fragment_Com_Data f5 = new Fragment_Com_Data();
		mFragmentList.add(f1);
		mFragmentList.add(f2);
		mFragmentList.add(f3);
		mFragmentList.add(f4);
		mFragmentList.add(f5);
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent();
		switch (v.getId()) {
		// In approval mode (flag "2") this relabelled button rejects; in every other mode it
		// deletes the customer.
		case R.id.tv_del:
			if ("2".equals(flag)) {
			// 审批
			is_cross = "0";
			approval(is_cross);
			}else{
				deleteData();
			}
			break;
		case R.id.tv_contract:
			mViewPager.setCurrentItem(3);
			break;
		case R.id.tv_follow:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_tel_ll:
			// The key is spelled "custorm_id", the same as the parameter name sent to the server
			// below.
			i.putExtra("custorm_id", customer_id);
			i.setClass(mContext, CallCustomerComActivity.class);
			startActivityForResult(i, 601);
			break;
		case R.id.tv_tel_per:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.tv_business:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.tv_data:
			mViewPager.setCurrentItem(4);
			break;
		case R.id.tv_fenpei:
			// In approval mode this relabelled button passes the customer. Otherwise it opens the
			// employee list with customerIds so that the customer can be assigned.
			if ("2".equals(flag)) {
				// 审批
				is_cross = "1";
				approval(is_cross);
			}else{
				i.putStringArrayListExtra("customerIds", customerIds);
				i.setClass(this, EmployeerListActivity.class);
				startActivity(i);
			}

			break;
		case R.id.tv_get_customer:
			// Flag "1" means the user already holds the claim, so the button cancels it; any other
			// flag claims the customer.
			if ("1".equals(flag)) {
				cancleCustomerData();
			}else{
				getCustomer();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}

	}

	/**
	 * Fetches the company detail and fills the vip badge, level badge, name and address. "result"
	 * is read before isSuccess is checked, so a reply without it throws into the catch and nothing
	 * is shown.
	 */
	private void LoadData() {
		// 创建异步请求客户端对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 创建请求参数
		RequestParams params = new RequestParams();
		String url = "http://crm.example/apis/crm/customer/company-detail";
		params.put("custorm_id", customer_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(data));
					JSONObject result = obj.getJSONObject("result");
					if (JsonUtil.isSuccess(obj)) {
						// "0" and "1" map to the two vip icons; any other value leaves the image
						// as set by the layout.
						if ("0".equals(result.getString("is_vip"))) {
							img_isvip.setImageResource(R.drawable.notvip);
						} else {
							if ("1".equals(result.getString("is_vip"))) {
								img_isvip.setImageResource(R.drawable.vip_icon);
							}
						}
						// Levels "A" to "E" each have a drawable. Any other value, such as "F" or
						// an empty string, leaves img_level unchanged.
						String level = result.getString("level");
						if ("A".equals(level)) {
							img_level.setImageResource(R.drawable.a_level);
						} else {
							if ("B".equals(level)) {
								img_level.setImageResource(R.drawable.b_level);
							} else {
								if ("C".equals(level)) {
									img_level.setImageResource(R.drawable.c_level);
								} else {
									if ("D".equals(level)) {
										img_level
												.setImageResource(R.drawable.d_level);
									} else {
										if ("E".equals(level)) {
											img_level
													.setImageResource(R.drawable.e_level);
										}
									}
								}
							}
						}
						tv_name.setText(result.getString("company_name"));
						tv_address.setText(result.getString("company_address"));
					} else {
						// On a non-success reply the server's message is shown as a toast and the
						// screen stays open.
						JsonUtil.toastWrongMsg(CustomerInfoDetailActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable throwable) {
				dlg.dismiss();
				// If errorResponse is null or not JSON, the exception is caught here and the
				// failure passes without feedback.
				try {

					JSONObject obj = new JSONObject(
							new String(errorResponse));

					String msg = obj.getString("message");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Deletes the customer. Both reply branches toast the server's message, but only a success
	 * closes the screen.
	 */
	private void deleteData() {
		// 创建异步请求客户端对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 创建请求参数
		RequestParams params = new RequestParams();
		String url = "http://crm.example/apis/crm/customer/delete-custorm";
		params.put("custorm_id", customer_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(data));

					if (JsonUtil.isSuccess(obj)) {
						JsonUtil.toastWrongMsg(CustomerInfoDetailActivity.this,
								obj);
						ActivityUtil.finish(CustomerInfoDetailActivity.this);
					} else {
						JsonUtil.toastWrongMsg(CustomerInfoDetailActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable throwable) {
				dlg.dismiss();
				try {

					JSONObject obj = new JSONObject(
							new String(errorResponse));

					String msg = obj.getString("message");

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Claims the customer for the signed-in user. Unlike the other actions, a transport failure
	 * toasts the "message" field of the error body, when that body parses as JSON.
	 */
	private void getCustomer() {
		// 创建异步请求客户端对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 创建请求参数
		RequestParams params = new RequestParams();
		String url = "http://crm.example/apis/crm/customer/get-custorm";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(data));

					if (JsonUtil.isSuccess(obj)) {
						JsonUtil.toastWrongMsg(CustomerInfoDetailActivity.this,
								obj);
						ActivityUtil.finish(CustomerInfoDetailActivity.this);
					} else {
						JsonUtil.toastWrongMsg(CustomerInfoDetailActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable throwable) {
				dlg.dismiss();
				try {

					JSONObject obj = new JSONObject(
							new String(errorResponse));

					String msg = obj.getString("message");
					// Shown only if the error body parsed and held "message"; otherwise the catch
					// below swallows the exception.
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Cancels the signed-in user's claim, reached only in flag "1" mode. The reply handling
	 * matches deleteData.
	 */
	private void cancleCustomerData() {
		// 创建异步请求客户端对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 创建请求参数
		RequestParams params = new RequestParams();
		String url = "http://crm.example/apis/crm/customer/cancel-custorm";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(data));

					if (JsonUtil.isSuccess(obj)) {
						JsonUtil.toastWrongMsg(CustomerInfoDetailActivity.this,
								obj);
						ActivityUtil.finish(CustomerInfoDetailActivity.this);
					} else {
						JsonUtil.toastWrongMsg(CustomerInfoDetailActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable throwable) {
				dlg.dismiss();
				try {

					JSONObject obj = new JSONObject(
							new String(errorResponse));

					String msg = obj.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Sends the approval decision, with is_cross "1" to pass and "0" to reject. A non-success
	 * reply shows nothing and leaves the screen open. A transport failure shows a fixed toast
	 * instead of reading the error body.
	 */
	private void approval(String is_cross) {
		// 创建异步请求客户端对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 创建请求参数
		RequestParams params = new RequestParams();
		String url = "http://crm.example/apis/crm/customer/finish-examine";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);
		params.put("is_cross", is_cross);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] data) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(data));

					if (JsonUtil.isSuccess(obj)) {
						JsonUtil.toastWrongMsg(CustomerInfoDetailActivity.this,
								obj);
						// Set before finishing, so an activity that started this one for a result
						// receives RESULT_OK.
						setResult(RESULT_OK);
						ActivityUtil.finish(CustomerInfoDetailActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable throwable) {
				dlg.dismiss();
				Toast.makeText(CustomerInfoDetailActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; without it the receiver would stay registered
		// against the destroyed activity.
		unregisterReceiver(receiver);
	}

	/**
	 * The filter registered in onCreate admits only "asSign", so every broadcast delivered here
	 * passes the action check and closes the screen.
	 */
	class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("asSign")) {
				CustomerInfoDetailActivity.this.finish();
			}
		}

	}

}
