/*
 * Shows one customer's detail screen. onCreate reads the customer id, owner id, type and a flag
 * from the launching Intent, then starts a GET for the profile, builds four fragment pages and
 * binds the views. The profile reply fills the header views and stores the contact name and phone
 * that the call dialog uses later. Which action buttons appear, and their labels, depend on the
 * leader setting, on whether the current user is the owner, and on the flag. Each action sends one
 * GET with the user, company and customer ids and finishes the activity when the reply reports
 * success. A broadcast receiver registered in onCreate closes the screen on "asSign" and is
 * unregistered in onDestroy.
 */
package com.talvalor.officetwo.activity.work.customerpool;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.home.SignActivity;
import com.talvalor.officetwo.activity.work.customer.FragmentPer_follow2;
import com.talvalor.officetwo.activity.work.customer.Fragment_Business_Per;
import com.talvalor.officetwo.activity.work.customer.Fragment_Per_Data;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class CustomerInfoDetailActivity02 extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_goback,ll_tel,ll_button;
	private ImageView img_isvip, img_address, img_level;
	private ImageCircleView header_pic;
	/**
	 * tv_fenpei, tv_get_customer and tv_del keep their ids in every mode, but onClick sends them
	 * to different requests depending on flag.
	 */
	private TextView tv_name, tv_pos, tv_address, tv_aaaaaaaaa, tv_follow,
			tv_business, tv_data, tv_fenpei, tv_get_customer, tv_hetong, tv_del;
	private String imagePath = SignActivity.PATH_IMAGE + "/head.jpg";
	private ViewPager mViewPager;
	// 用户id、归属人id
	String customer_id = "", createman_id = "";
	/**
	 * flag selects the mode. "1" shows only the get button, relabelled, and routes it to the
	 * cancel request. "2" turns fenpei and del into pass and send-back buttons that send is_cross
	 * "1" or "0". "3" hides the whole button bar. Any other value, null included, keeps the
	 * role-based buttons.
	 */
	String flag = "", is_cross = "";
	/**
	 * level, cantacts_name and cantacts_phone are filled only by the LoadData reply and stay ""
	 * until it arrives.
	 */
	String level = "", cantacts_name = "", cantacts_phone = "", cus_type = "";

	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	/**
	 * Holds only this customer's id, added once in onCreate, so EmployeerListActivity always
	 * receives a one-element list.
	 */
	ArrayList<String> customerIds = new ArrayList<String>();
	/**
	 * Pixel width used to stretch the contact row of the call dialog.
	 */
	int screenWidth;
	private Context mContext;
	ViewGroup.LayoutParams para;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerpool_detail02);
		// 广播
				IntentFilter addressintentFilter = new IntentFilter();
				// Registered here and unregistered in onDestroy; the two calls must stay paired,
				// or the receiver outlives the activity.
				addressintentFilter.addAction("asSign");
				receiver = new MyReceiver();
				registerReceiver(receiver, addressintentFilter);
				mContext = CustomerInfoDetailActivity02.this;
		// getStringExtra gives null for a missing extra. The "x".equals(field) checks then all
		// fail, so a null flag falls through to the default mode.
		customer_id = getIntent().getStringExtra("customer_id");
		createman_id = getIntent().getStringExtra("userId");
		cus_type = getIntent().getStringExtra("cus_type");
		flag = getIntent().getStringExtra("flag");
		screenWidth = MathUtil.getPhonePX(this);
		customerIds.add(customer_id);
		// LoadData can run before initView because the HTTP callbacks are posted to the UI
		// thread's queue. They run only after onCreate returns, when the TextViews have been
		// found.
		LoadData();
		// initData must come before initView, since initViewPage gives mFragmentList to the
		// adapter and takes the offscreen limit from its size. An empty list would give zero
		// pages.
		initData();
		initView();	
	}

	private void initView() {
		// 返回键
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_tel = (LinearLayout) findViewById(R.id.titlebar_tel_ll);
		ll_button=(LinearLayout) findViewById(R.id.ly_ll);
		// TextView
		header_pic = (ImageCircleView) findViewById(R.id.img_head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_del = (TextView) findViewById(R.id.tv_del);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		tv_address = (TextView)findViewById(R.id.tv_address);
		tv_aaaaaaaaa = (TextView) findViewById(R.id.tv_aaaaaaa);
		img_isvip = (ImageView) findViewById(R.id.img_isvip);
		img_level = (ImageView) findViewById(R.id.img_level);
		img_address = (ImageView) findViewById(R.id.img_address);

		tv_follow = (TextView) findViewById(R.id.tv_follow);
		tv_business = (TextView) findViewById(R.id.tv_business);
		tv_data = (TextView) findViewById(R.id.tv_data);

		// 页面滑动
		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		tv_fenpei = (TextView) findViewById(R.id.tv_fenpei);
		tv_get_customer = (TextView) findViewById(R.id.tv_get_customer);
		tv_hetong = (TextView) findViewById(R.id.tv_contract);
		tv_del = (TextView) findViewById(R.id.tv_del);
		// 分配 是领导才显示
		if ("1".equals(SharedPrefUtil.getIsLeader())) {
			tv_fenpei.setVisibility(View.VISIBLE);
			tv_del.setVisibility(View.VISIBLE);
			tv_get_customer.setVisibility(View.GONE);
		} else if (SharedPrefUtil.getUserID().equals(createman_id)) {
			tv_fenpei.setVisibility(View.GONE);
			tv_del.setVisibility(View.VISIBLE);
			tv_get_customer.setVisibility(View.VISIBLE);
		} else {
			tv_fenpei.setVisibility(View.GONE);
			tv_del.setVisibility(View.GONE);
			tv_get_customer.setVisibility(View.VISIBLE);
		}
		/*
		 * 根据传过来的flag判断进入此界面是否需要改变其中的变量名称
		 */
		if ("1".equals(flag)) {
			tv_fenpei.setVisibility(View.GONE);
			tv_del.setVisibility(View.GONE);
			tv_get_customer.setVisibility(View.VISIBLE);
			tv_get_customer.setText("取消领取");
		} else if ("2".equals(flag)) {
			tv_fenpei.setVisibility(View.VISIBLE);
			tv_fenpei.setText("通过");
			tv_del.setVisibility(View.VISIBLE);
			tv_del.setText("打回");
			tv_get_customer.setVisibility(View.GONE);
		} else if("3".equals(flag)) {
			tv_fenpei.setVisibility(View.GONE);
			tv_del.setVisibility(View.GONE);
			tv_get_customer.setVisibility(View.GONE);
			// Hiding ll_button removes the whole action bar, not just the three buttons inside it.
			ll_button.setVisibility(View.GONE);
		}

		initViewPage();

		ll_goback.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		tv_follow.setOnClickListener(this);
		tv_hetong.setOnClickListener(this);
		tv_business.setOnClickListener(this);
		tv_data.setOnClickListener(this);
		tv_fenpei.setOnClickListener(this);
		tv_get_customer.setOnClickListener(this);
		tv_del.setOnClickListener(this);

	}

	private void initViewPage() {
		PagerAdapter FragmentAdapter;
		FragmentAdapter = new MyFragmentPagerAdapter(getSupportFragmentManager(),
				mFragmentList);
		mViewPager.setAdapter(FragmentAdapter);
		// With four fragments the limit is 4, which keeps every page alive so switching tabs does
		// not recreate them.
		mViewPager.setOffscreenPageLimit(mFragmentList.size());
		mViewPager.setCurrentItem(0);// 设置当前显示标签页为第一页
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Page indexes follow the order fragments were added in initData.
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
				}
				;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}

		});

	}

	/**
	 * The add order fixes the page indexes: 0 follow-up, 1 business, 2 contract, 3 data. These
	 * match the tab cases in onClick.
	 */
	private void initData() {
		// Cleared first so a repeat call cannot leave duplicate pages.
		mFragmentList.clear();
		FragmentPer_follow2 fragment01 = new FragmentPer_follow2();
		Fragment_Business_Per fragment03 = new Fragment_Business_Per();
		com.talvalor.officetwo.activity.work.customer.FragmentContract fragment04 = new com.talvalor.officetwo.activity.work.customer.FragmentContract();
		Fragment_Per_Data fragment05 = new Fragment_Per_Data();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment03);
		mFragmentList.add(fragment04);
		mFragmentList.add(fragment05);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(CustomerInfoDetailActivity02.this);
			break;
		case R.id.titlebar_tel_ll:
			dialogCallCustomer();
			break;
		case R.id.titlebar_right_ll:
			dialogCallCustomer();
			break;
		case R.id.tv_follow:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.tv_business:
			mViewPager.setCurrentItem(1);
			break;
		case R.id.tv_contract:
			mViewPager.setCurrentItem(2);
			break;
		case R.id.tv_data:
			mViewPager.setCurrentItem(3);
			break;
		case R.id.tv_fenpei:
			// In review mode this button approves, sending is_cross "1". Otherwise it opens the
			// employee list with the one-element customerIds.
			if ("2".equals(flag)) {
				is_cross = "1";
				approval(is_cross);
			} else {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("customerIds", customerIds);
				intent.setClass(CustomerInfoDetailActivity02.this,
						EmployeerListActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_get_customer:
			// In mode "1" the same button cancels the claim; in every other mode it claims the
			// customer.
			if ("1".equals(flag)) {
				cancleCustomerData();
			} else {
				getCustomer();
			}
			break;
		case R.id.tv_del:
			// In review mode this button sends the customer back with is_cross "0". Otherwise it
			// deletes the customer.
			if ("2".equals(flag)) {
				is_cross = "0";
				approval(is_cross);
			} else {
				deleteData();
			}
			break;
		default:
			break;
		}
	}

		/**
		 * Fetches the profile with a GET carrying custorm_id and company_id, then fills the header
		 * views from the "result" object of the reply.
		 */
		private void LoadData() {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://api.crm.example/apis/crm/customer/personal-detail";
			params.put("custorm_id", customer_id);
			params.put("company_id", SharedPrefUtil.getCompID());
			// The progress dialog is modal, and each callback dismisses it before doing anything
			// else, so it cannot stay open after a reply.
			final ProgressDialog dlg=ProgressDialog.show(CustomerInfoDetailActivity02.this, "", "请稍等");
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						// "result" is read before the success check, so a reply without that
						// object throws into the catch. The catch only logs it.
						JSONObject result=obj.getJSONObject("result");
						if (JsonUtil.isSuccess(obj)) {
							tv_name.setText(result.getString("username"));
							tv_pos.setText(result.getString("position"));
							tv_address.setText(result.getString("company_address"));
							// head_pic is appended to the fixed host, so the server is expected to
							// send a relative path.
							Picasso.with(CustomerInfoDetailActivity02.this)
							.load("http://api.crm.example/"+result.getString("head_pic"))
							.into(header_pic);
							// An is_vip other than "0" or "1" leaves the image the layout gave it.
							if("0".equals(result.getString("is_vip"))){
								img_isvip.setImageResource(R.drawable.notvip);
							} else if("1".equals(result.getString("is_vip"))) {
								img_isvip.setImageResource(R.drawable.vip_icon);
							}
							// get returns an Object, and "".equals matches only when the JSON
							// value is an empty string. In that case the position label is hidden
							// along with the text.
							if("".equals(result.get("position"))){
								tv_aaaaaaaaa.setVisibility(View.GONE);
							}
							if("".equals(result.get("company_address"))){
								img_address.setVisibility(View.GONE);
							}
							level = result.getString("level");
							// A level outside A–E leaves img_level unchanged.
							if ("A".equals(level)) {
								img_level.setImageResource(R.drawable.a_level);
							} else if ("B".equals(level)) {
								img_level.setImageResource(R.drawable.b_level);
							} else if ("C".equals(level)) {
								img_level.setImageResource(R.drawable.c_level);
							} else if ("D".equals(level)) {
								img_level.setImageResource(R.drawable.d_level);
							} else if ("E".equals(level)) {
								img_level.setImageResource(R.drawable.e_level);
							}
							// Saved for dialogCallCustomer. If the dialog opens before this reply
							// arrives, both values are still "".
							cantacts_name = result.getString("username");
							cantacts_phone = result.getString("mobile");
						} else {
							JsonUtil.toastWrongMsg(CustomerInfoDetailActivity02.this,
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
						// The message is read from the error body. If the body is absent or is not
						// JSON with "message", the catch only logs and no toast is shown.
						String error_msg = new JSONObject(new String(responseBody))
								.getString("message");
						toast(error_msg);
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			});

		}
	
		/**
		 * Deletes the customer. On a success reply it shows the server's reply and closes the
		 * screen; on a non-success reply it shows the reply and stays.
		 */
		private void deleteData() {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://api.crm.example/apis/crm/customer/delete-custorm";
			params.put("custorm_id", customer_id);
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("user_id", SharedPrefUtil.getUserID());
			final ProgressDialog dlg=ProgressDialog.show(CustomerInfoDetailActivity02.this, "", "请稍等");
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						if (JsonUtil.isSuccess(obj)) {
							// toastWrongMsg is called on success too, so the server's reply text
							// is shown before the activity finishes.
							JsonUtil.toastWrongMsg(CustomerInfoDetailActivity02.this, obj);
							ActivityUtil.finish(CustomerInfoDetailActivity02.this);
						} else {
							JsonUtil.toastWrongMsg(CustomerInfoDetailActivity02.this,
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
						String error_msg = new JSONObject(new String(responseBody))
								.getString("message");
						toast(error_msg);
					} catch (Exception e) {

						e.printStackTrace();
					}

				}
			});

		}

	/**
	 * Claims the customer for the current user, with the same reply handling as deleteData: the
	 * activity finishes only on success.
	 */
	private void getCustomer() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.crm.example/apis/crm/customer/get-custorm";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);
		final ProgressDialog dlg=ProgressDialog.show(CustomerInfoDetailActivity02.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JsonUtil.toastWrongMsg(CustomerInfoDetailActivity02.this, obj);
						ActivityUtil.finish(CustomerInfoDetailActivity02.this);
					} else {
						JsonUtil.toastWrongMsg(CustomerInfoDetailActivity02.this,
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
					String error_msg = new JSONObject(new String(responseBody))
							.getString("message");
					toast(error_msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

	}

	/**
	 * Cancels the current user's claim; it is reached only in mode "1" and is handled like
	 * getCustomer.
	 */
	private void cancleCustomerData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.crm.example/apis/crm/customer/cancel-custorm";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);
		final ProgressDialog dlg=ProgressDialog.show(CustomerInfoDetailActivity02.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JsonUtil.toastWrongMsg(CustomerInfoDetailActivity02.this, obj);
						ActivityUtil.finish(CustomerInfoDetailActivity02.this);
					} else {
						JsonUtil.toastWrongMsg(CustomerInfoDetailActivity02.this,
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
					String error_msg = new JSONObject(new String(responseBody))
							.getString("message");
					toast(error_msg);
				} catch (Exception e) {

					e.printStackTrace();
				}

			}
		});

	}

	/*
	 * 审核
	 */
	private void approval(String is_cross) {
		// Sends the review decision, with is_cross "1" to pass or "0" to send back, together with
		// the user, company and customer ids.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.crm.example/apis/crm/customer/finish-examine";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);
		params.put("is_cross", is_cross);
		final ProgressDialog dlg=ProgressDialog.show(CustomerInfoDetailActivity02.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// The reply is shown before the success check, so the user sees the server's
					// message whatever the outcome.
					JsonUtil.toastWrongMsg(CustomerInfoDetailActivity02.this, obj);
					if (JsonUtil.isSuccess(obj)) {
						// RESULT_OK is set only on success, so a caller that started this screen
						// for a result can tell a completed review from a back press.
						setResult(RESULT_OK);
						ActivityUtil.finish(CustomerInfoDetailActivity02.this);
					}
				} catch (Exception e) {

					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Unlike the other requests, the failure branch ignores the body and always shows
				// the same fixed toast.
				Toast.makeText(CustomerInfoDetailActivity02.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}
	/**
	 * Reuses the photo-picker dialog layout as a one-row call menu: the top two rows are hidden
	 * and the third shows the contact.
	 */
	private void dialogCallCustomer() {
		View view = View.inflate(CustomerInfoDetailActivity02.this,
				R.layout.dialog_select_photo, null);
		final TextView Txt01 = (TextView) view.findViewById(R.id.tv_big);
		final TextView Txt02 = (TextView) view.findViewById(R.id.tv_camera);
		final TextView Txt03 = (TextView) view.findViewById(R.id.tv_photo);
		final TextView Txt04 = (TextView) view.findViewById(R.id.tv_cancel);
		final View v = view.findViewById(R.id.select_Gender_V);
		Txt01.setVisibility(View.GONE);
		Txt02.setVisibility(View.GONE);
		para = Txt03.getLayoutParams();
		// para is a shared field. Setting the width to screenWidth makes the contact row span the
		// screen.
		para.width = screenWidth;
		Txt03.setLayoutParams(para);
		// Example: username "N" and mobile "123" give "N(123)". Before the profile loads this
		// shows "()".
		Txt03.setText(cantacts_name + "(" + cantacts_phone + ")");
		final Dialog dialog = new Dialog(CustomerInfoDetailActivity02.this,
				R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		Txt03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With an empty phone no call starts and the dialog just closes. ACTION_CALL dials
				// at once and needs the CALL_PHONE permission.
				if (cantacts_phone.length() != 0) {
					Intent intentCall = new Intent("android.intent.action.CALL",
							Uri.parse("tel:" + cantacts_phone));
					startActivity(intentCall);
				}
				// Cancelled in both cases, so a tap on the contact row always closes the dialog.
				dialog.cancel();
			}
		});
		Txt04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		// Tapping select_Gender_V also closes the dialog, as the cancel row does.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	/**
	 * Closes this screen when an "asSign" broadcast arrives; the filter in onCreate registers only
	 * that action.
	 */
	class MyReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("asSign")) {
				finish();
			}
		}
	}
	/**
	 * Assigned in onCreate before registration and read again in onDestroy to unregister the same
	 * instance.
	 */
	private MyReceiver receiver;
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in onCreate, so the receiver stops running once the
		// activity is destroyed.
		unregisterReceiver(receiver);
	}
}
