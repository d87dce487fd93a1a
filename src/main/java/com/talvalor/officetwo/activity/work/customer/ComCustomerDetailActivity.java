/*
 * Shows the detail screen for one company customer, named by the "customer_id" extra, with four
 * fragment pages, actions on the customer and a way to replace its head picture. On create it
 * registers a "refresh" receiver, asks the server whether the current user leads this customer,
 * builds the pages and wires the views; every resume repeats the leader check and reloads the
 * details. The shared fields isfzr and buttonType decide whether the bottom action button shows
 * and what a tap on tv_del does, and both page swipes and tab taps update them. A new head picture
 * goes camera or gallery, then crop, then the file at imagePath, then upload, then a details
 * reload.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.home.SignActivity;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ComCustomerDetailActivity extends BaseActivity implements View.OnClickListener{

	private FrameLayout ll_goback;
	private LinearLayout ll_tel;
	private LinearLayout ll_more;
	private LinearLayout ll_button;
	private ImageView img_takephoto;
	private ImageView img_back;
	private ImageView header_pic;
	private ImageView img_isvip;
	private ImageView img_level;
	private TextView tv_name;
	private TextView tv_pos;
	private TextView tv_del;
	private TextView tv_follow;
	private TextView tv_hetong;
	private TextView tv_data;
	private TextView tv_business;
	private TextView tv_tel_per;
    private ViewPager mViewPager;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so each screen instance owns exactly
	 * one registration.
	 */
	private MyReceiver receiver_area;
	/**
	 * Kept as a field so FollowData can ask this page to reload its list after a contact is
	 * reported.
	 */
	Fragment_Com_Follow fragment01;
	Fragment_Com_Data fragment05;
	int screenWidth;
	ViewGroup.LayoutParams para;
	Context mContext;
	//头像图片保存路径
	private String imagePath = SignActivity.PATH_IMAGE+ "/head.jpg";
	private Bitmap bmp = null;
	/**
	 * Letter from the details response; "A" to "E" each pick an img_level drawable, and any other
	 * value leaves the icon unchanged.
	 */
	String level = "";
	/**
	 * "1" or "0" from the is-leader request; it stays empty until that reply arrives, so every
	 * branch that tests it changes no visibility before then.
	 */
	String isfzr = "";
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	String customer_id  = "";
	/**
	 * Starts at "1" to match page 0; "1", "2" and "3" select the tv_del actions in onClick, while
	 * "4" and "5" are set for the data page, where the button is hidden and a tap does nothing.
	 */
	String buttonType  = "1";
	String type  = "";
	String customerName  = "";
	String flag  = "";
	FileOutputStream headPicStream = null;
	String comName = "";
	String isVip = "";
	String industry = "";
	String comNature = "";
	String comAddress = "";
	String levelCus = "";
	/**
	 * Filled from the details response only when non-empty, so an empty value keeps the previous
	 * one; showPopupWindow uses it to show or hide the transfer row.
	 */
	String is_main = "";
	/**
	 * Order matters: the layout must be set before any findViewById, the extras must be read
	 * before idFzr sends customer_id, and initData must fill mFragmentList before initView hands
	 * it to the pager adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_com_customer_detail);
		mContext = this;
		IntentFilter addressintentFilter = new IntentFilter();
		// Any broadcast with this action, sent while the screen exists, makes MyReceiver reload
		// the details.
		addressintentFilter.addAction("refresh");
		receiver_area = new MyReceiver();
		ComCustomerDetailActivity.this.registerReceiver(
				receiver_area, addressintentFilter);
		customer_id = getIntent().getStringExtra("customer_id");
		type = getIntent().getStringExtra("type");
		flag = getIntent().getStringExtra("flag");
		screenWidth = MathUtil.getPhonePX(this);
		idFzr();
		initData();
		initView();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Running both requests on every resume means changes made in screens started from here,
		// such as a new contact or contract, show up on return.
		idFzr();
		LoadData();
	}
	/**
	 * List order is the page index used everywhere else: 0 follow, 1 contacts, 2 contract, 3 data;
	 * onPageSelected and the tab cases in onClick rely on it. Clearing first keeps a second call
	 * from adding duplicates.
	 */
	private void initData() {
		mFragmentList.clear();
		fragment01 = new Fragment_Com_Follow();
		Fragment fragment02 = new Fragment_Com_Contacts();
		Fragment fragment04 = new FragmentContract();
		fragment05 = new Fragment_Com_Data();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
		mFragmentList.add(fragment04);
		mFragmentList.add(fragment05);
	}
	private void initView(){
		ll_goback  = (FrameLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		img_back  = (ImageView)findViewById(R.id.img_back);
		img_back.setImageResource(R.drawable.ease_mm_title_back);
		ll_tel  = (LinearLayout)findViewById(R.id.titlebar_tel_ll);
		ll_more  = (LinearLayout)findViewById(R.id.titlebar_more_ll);
		header_pic  = (ImageView)findViewById(R.id.img_head);
		img_takephoto  = (ImageView)findViewById(R.id.img_takephoto);
		ll_button  = (LinearLayout)findViewById(R.id.ly_ll);
		ll_button.setVisibility(View.VISIBLE);
		tv_name  = (TextView)findViewById(R.id.tv_com_name);
		tv_pos  = (TextView)findViewById(R.id.tv_address);
		tv_del  = (TextView)findViewById(R.id.tv_del);
		img_isvip  = (ImageView)findViewById(R.id.img_isvip);
		img_level  = (ImageView)findViewById(R.id.img_level);
		tv_follow  = (TextView)findViewById(R.id.tv_follow);
		tv_tel_per  = (TextView)findViewById(R.id.tv_tel_per);
		tv_business  = (TextView)findViewById(R.id.tv_business);
		tv_hetong  = (TextView)findViewById(R.id.tv_contract);
		tv_data  = (TextView)findViewById(R.id.tv_data);
		mViewPager = (ViewPager)findViewById(R.id.view_pager);
		initViewPage();
		ll_goback.setOnClickListener(this);
		ll_button.setOnClickListener(this);
		img_takephoto.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		ll_more.setOnClickListener(this);
		tv_follow.setOnClickListener(this);
		tv_tel_per.setOnClickListener(this);
		tv_business.setOnClickListener(this);
		tv_hetong.setOnClickListener(this);
		tv_data.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		// buttonType is still "1" here, so the label starts as the first page's; the "4" case sets
		// no label.
		if("1".equals(buttonType)){
			tv_del.setText("今日已联系");
		}else if("2".equals(buttonType)){
			tv_del.setText("添加联系人");
		}else if("3".equals(buttonType)){
			tv_del.setText("创建合同");
		}else if("4".equals(buttonType)){
		}
	}
	/**
	 * 初始化page
	 */
	private void initViewPage(){
		PagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        mViewPager.setAdapter(adapter);
        // A limit equal to the page count keeps all four fragments alive, so fragment01 is still
        // in place when FollowData calls it from another page.
        mViewPager.setOffscreenPageLimit(mFragmentList.size());
        mViewPager.setCurrentItem(0);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {	
			@Override
			public void onPageSelected(int arg0) {
				// Each page sets buttonType and the button label for tv_del; pages 0 to 2 show the
				// button only when isfzr is "1" and hide it when "0", while page 3 always hides
				// it. For example, swiping to page 1 as a leader sets buttonType "2" and shows the
				// add-contact action.
				switch (arg0) {
				case 0:
					mViewPager.setCurrentItem(0);
					buttonType = "1";
					tv_del.setText("今日已联系");
					if("1".equals(isfzr)){
						ll_button.setVisibility(View.VISIBLE);
					}else if("0".equals(isfzr)){
						ll_button.setVisibility(View.GONE);
					}
					break;
				case 1:
					mViewPager.setCurrentItem(1);
					buttonType = "2";
					tv_del.setText("添加联系人");
					if("1".equals(isfzr)){
						ll_button.setVisibility(View.VISIBLE);
					}else if("0".equals(isfzr)){
						ll_button.setVisibility(View.GONE);
					}
					break;
				case 2:
					mViewPager.setCurrentItem(2);
					buttonType = "3";
					tv_del.setText("创建合同");
					if("1".equals(isfzr)){
						ll_button.setVisibility(View.VISIBLE);
					}else if("0".equals(isfzr)){
						ll_button.setVisibility(View.GONE);
					}
					break;
				case 3:
					mViewPager.setCurrentItem(3);
					buttonType = "5";
					ll_button.setVisibility(View.GONE);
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
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The tab cases also set buttonType and visibility themselves, because ViewPager does not
		// report onPageSelected when the requested page is already the current one.
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_tel_ll:
			// The id goes under the key "custorm_id", not "customer_id"; request code 601 makes
			// onActivityResult reload the details when the call screen returns.
			intent.putExtra("custorm_id", customer_id);
			intent.setClass(mContext, CallCustomerComActivity.class);
			startActivityForResult(intent, 601);
			break;
		case R.id.titlebar_more_ll:
			showPopupWindow(v);
			break;
		case R.id.img_takephoto:
			dialog();
			break;
		// Acts by buttonType: "1" reports today's contact, "2" opens the add-contact screen, "3"
		// opens contract creation; any other value does nothing.
		case R.id.tv_del:
			if("1".equals(buttonType)){
				FollowData();
			}else if("2".equals(buttonType)){
				intent.putExtra("customer_id", customer_id);
				intent.setClass(mContext, AddCantactsActivity.class);
				startActivity(intent);
			}else if("3".equals(buttonType)){
				intent.putExtra("customer_id", customer_id);
				// customerName stays empty until a details load has succeeded.
				intent.putExtra("customerName", customerName);
				intent.setClass(mContext, CustmorContractActivity.class);
				startActivity(intent);
			}else if("4".equals(buttonType)){

			}
			break;
		case R.id.tv_follow:
			mViewPager.setCurrentItem(0);
			buttonType = "1";
			if("1".equals(isfzr)){
				ll_button.setVisibility(View.VISIBLE);
			}else if("0".equals(isfzr)){
				ll_button.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_tel_per:
			mViewPager.setCurrentItem(1);
			buttonType = "2";
			if("1".equals(isfzr)){
				ll_button.setVisibility(View.VISIBLE);
			}else if("0".equals(isfzr)){
				ll_button.setVisibility(View.GONE);
			}
			break;
		case R.id.tv_data:
			mViewPager.setCurrentItem(3);
			buttonType = "4";
			ll_button.setVisibility(View.GONE);
			break;
		case R.id.tv_contract:
			mViewPager.setCurrentItem(2);
			buttonType = "3";
			if("1".equals(isfzr)){
				ll_button.setVisibility(View.VISIBLE);
			}else if("0".equals(isfzr)){
				ll_button.setVisibility(View.GONE);
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 判断是否负责人
	 */
	private void idFzr(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/business/is-leader";
		params.put("user_id", SharedPrefUtil.getUserID());
		params .put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id",customer_id);
		// The dialog is dismissed in both callbacks, so it blocks the screen until any reply or
		// failure.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if(JsonUtil.isSuccess(obj)){
						// getString throws when "result" is missing; the catch below then leaves
						// isfzr and the views as they were.
						isfzr = obj.getString("result");
						if("1".equals(isfzr)){
							img_takephoto.setVisibility(View.VISIBLE);
							ll_button.setVisibility(View.VISIBLE);
						}else if("0".equals(isfzr)){
							img_takephoto.setVisibility(View.GONE);
							ll_button.setVisibility(View.GONE);
						}
					}else{
						JsonUtil.toastWrongMsg(ComCustomerDetailActivity.this,obj);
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
	 * 获取客户详情
	 */
	private void LoadData(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/customer/company-detail";
		params.put("custorm_id", customer_id);
		params .put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id",SharedPrefUtil.getUserID());
		client.get(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					JSONObject result = obj.getJSONObject("result");
					if(JsonUtil.isSuccess(obj)){
						tv_name.setText(result.getString("company_name"));
						customerName = result.getString("company_name");
						tv_pos.setText(result.getString("company_address"));
						// head_pic is a path relative to the server root, so it is appended to the
						// base address before Picasso loads it into header_pic.
						Picasso.with(ComCustomerDetailActivity.this).load("http://app.example/" + result.getString("head_pic")).into(header_pic);
						level = result.getString("level");
						if(!"".equals(result.getString("is_main"))){
							is_main = result.getString("is_main");
						}
						// An is_vip value other than "0" or "1" leaves the VIP icon as it was.
						if("0".equals(result.getString("is_vip"))){
							img_isvip.setImageResource(R.drawable.notvip);
						}else if("1".equals(result.getString("is_vip"))){
							img_isvip.setImageResource(R.drawable.vip_icon);
						}
						//等级
						if("A".equals(level)){
							img_level.setImageResource(R.drawable.a_level);
						}else if("B".equals(level)){
							img_level.setImageResource(R.drawable.b_level);
						}else if("C".equals(level)){
							img_level.setImageResource(R.drawable.c_level);
						}else if("D".equals(level)){
							img_level.setImageResource(R.drawable.d_level);
						}else if("E".equals(level)){
							img_level.setImageResource(R.drawable.e_level);
						}
					}else{
						JsonUtil.toastWrongMsg(ComCustomerDetailActivity.this,obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				try {
					toast("请检查网络");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	/**
	 * 今日已联系
	 */
	private void FollowData(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/customer/today-contanct";
		params.put("custorm_id", customer_id);
		params .put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id",SharedPrefUtil.getUserID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if(JsonUtil.isSuccess(obj)){
						fragment01.FollowScheduleList();
					}else{
						JsonUtil.toastWrongMsg(ComCustomerDetailActivity.this,obj);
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
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap head ;
		switch (requestCode) {
		case 300:
			// Closes this screen whatever the result code, so even backing out of the transfer
			// screen returns past this one.
			finish();
			break;
		case 301:
			// The camera wrote its picture to imagePath through EXTRA_OUTPUT, so the crop source
			// is that file; the RESULT_OK check keeps a cancelled shot from cropping an older
			// file.
			if (resultCode == RESULT_OK) {
				File temp = new File(imagePath);
				cropPhoto(Uri.fromFile(temp));
			}
			break;
		case 302:
			// The gallery returns null data when the user backs out, which skips the crop.
			if(data != null){
			Uri uri = data.getData();
			cropPhoto(uri);
			}
			break;
			case 303:
				//如果截图数据不为空，那么获取头像显示并且保存
				if (data != null) {
					// The crop screen returns the bitmap inline under "data" because cropPhoto
					// asked for "return-data".
					head = (Bitmap) data.getExtras().getParcelable("data");
					setPicToView(head);
					// The bitmap is written to imagePath first, then decoded back from that file
					// for display, then the same file is uploaded, so all three steps see the same
					// image.
					bmp = BitmapFactory.decodeFile(imagePath);
					header_pic.setImageBitmap(bmp);
					saveHeadPic();
				}
				break;
			case 601:
				LoadData();
				break;
			default:
				break;
		}
	}
	/**
	 * Shows a five-row menu with only the transfer row in use: rows 2 to 5 and their dividers are
	 * always hidden, and the transfer row is hidden when is_main is "0", shown when "1", and left
	 * as the layout sets it for any other value.
	 */
	private void showPopupWindow(View v){
		//获取自定义布局文件的视图
		View popView = LayoutInflater.from(this).inflate(R.layout.pop_gary_five, null,false);
		final PopupWindow popupWindow ;
		// 创建PopupWindow实例,宽高自适应内容
		popupWindow = new PopupWindow(popView,ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,true);
		TextView tv_01 = (TextView) popView.findViewById(R.id.tv_01);
		TextView tv_02 = (TextView) popView.findViewById(R.id.tv_02);
		TextView tv_03 = (TextView) popView.findViewById(R.id.tv_03);
		TextView tv_04 = (TextView) popView.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) popView.findViewById(R.id.tv_05);
		View v_01 = popView.findViewById(R.id.v_01);
		View v_02 = popView.findViewById(R.id.v_02);
		View v_03 = popView.findViewById(R.id.v_03);
		View v_04 = popView.findViewById(R.id.v_04);
		View v_05 = popView.findViewById(R.id.v_05);
		tv_01.setText("转让客户");
		tv_05.setText("释放客户");
		tv_03.setVisibility(View.GONE);
		tv_04.setVisibility(View.GONE);
		tv_02.setVisibility(View.GONE);
		tv_05.setVisibility(View.GONE);
		v_03.setVisibility(View.GONE);
		v_04.setVisibility(View.GONE);
		v_02.setVisibility(View.GONE);
		v_05.setVisibility(View.GONE);
		if("0".equals(is_main)){
			tv_01.setVisibility(View.GONE);
			tv_05.setVisibility(View.GONE);
			v_01.setVisibility(View.GONE);
			v_05.setVisibility(View.GONE);
		}else if("1".equals(is_main)){
			tv_01.setVisibility(View.VISIBLE);
			tv_05.setVisibility(View.GONE);
			v_01.setVisibility(View.VISIBLE);
			v_05.setVisibility(View.GONE);
		}
		tv_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("custorm_id", customer_id);
				intent.setClass(mContext, CompanyEmployeeActivity.class);
				// Request code 300 makes onActivityResult close this screen once the transfer
				// screen returns.
				startActivityForResult(intent, 300);
				popupWindow.dismiss();
			}
		});
		tv_05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				freeCustomerData();
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
		return false; // 这里如果返回true的话，touch事件将被拦截
		}
		});
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.pop_bg));
		// Offsets are in pixels: the popup sits 110 to the left of and 10 below the anchor's
		// bottom-left corner.
		popupWindow.showAsDropDown(v,-110,10);
	}
	/**
	 * 释放客户
	 */
	private void freeCustomerData(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/customer/free-custorm";
		params.put("custorm_id", customer_id);
		params .put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id",SharedPrefUtil.getUserID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if(JsonUtil.isSuccess(obj)){
						JsonUtil.toastWrongMsg(ComCustomerDetailActivity.this,obj);
						ActivityUtil.finish(ComCustomerDetailActivity.this);
					}else{
						JsonUtil.toastWrongMsg(ComCustomerDetailActivity.this,obj);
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
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
		});
	}
	/**
	 * Builds the photo-source chooser: the camera row starts request 301 with imagePath as the
	 * output file, the gallery row starts request 302, and the cancel row and the view
	 * select_Gender_V close the dialog.
	 */
	private void dialog() {
		View view = View.inflate(this, R.layout.dialog_select_photo, null);
		TextView Txt01 = (TextView) view.findViewById(R.id.tv_big);
		TextView Txt02 = (TextView) view.findViewById(R.id.tv_camera);
		TextView Txt03 = (TextView) view.findViewById(R.id.tv_photo);
		TextView Txt04 = (TextView) view.findViewById(R.id.tv_cancel);
		View v = view.findViewById(R.id.select_Gender_V);
		Txt01.setVisibility(View.GONE);
		para = Txt02.getLayoutParams();
		// Widens the camera row to screenWidth, taken from MathUtil.getPhonePX in onCreate.
		para.width = screenWidth;
		Txt02.setLayoutParams(para);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		Txt02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Uri dstUri = Uri.fromFile(new File(imagePath));
				Intent intentCamera = new Intent();
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
					intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
					startActivityForResult(intentCamera,301);
				dialog.cancel();
			}
		});
		Txt03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intentPhoto = new Intent();
				intentPhoto.setAction(Intent.ACTION_PICK);
				intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intentPhoto, 302);  //从相册选择图片，结果在onActivityResult中接收
				dialog.cancel();
			}
		});
		Txt04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				
			}
		});
		
	}
	/**
	 * Writes the cropped bitmap to imagePath as a JPEG at quality 100. When external storage is
	 * not mounted it returns at once, so the file keeps its older content and the later decode and
	 * upload use that.
	 */
	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return;
		}
		String fileName = imagePath;
		// Creates the parent folder when it is missing, since FileOutputStream cannot open a file
		// in a folder that does not exist.
		new File(fileName).getParentFile().mkdirs();
		try {
			headPicStream = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, headPicStream);// 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				// 关闭流
				headPicStream.flush();
				headPicStream.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	/**
	 * 裁剪
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		//下面这个crop = true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1); // 裁剪框比例
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300); // 输出图片大小
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 303);
	}
	/**
	 * 上传头像
	 */
	private void saveHeadPic(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();		
		String url = "http://app.example/apis/crm/customer/upload-headpic";	
		params .put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id",SharedPrefUtil.getCompID());
		params.put("custorm_id",customer_id);
		try {
			// If the file is missing the exception is caught and the request goes out without the
			// picture.
			params.put("head_pic",new File(imagePath));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				
				dlg.dismiss();
				try {
					Log.e("TAG", "---------------------------------333333333333333");
					JSONObject obj = new JSONObject(new String(responseBody));
					JsonUtil.toastWrongMsg(ComCustomerDetailActivity.this,obj);
					if(JsonUtil.isSuccess(obj)){
						LoadData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; without it the receiver would stay registered
		// after the screen is gone.
		unregisterReceiver(receiver_area);
	}
	/**
	 * Reloads the customer details whenever a "refresh" broadcast arrives while the screen exists.
	 */
	class MyReceiver extends BroadcastReceiver {
		/**
		 * 接收刷新广播，重新加载客户详情
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("refresh")) {
				LoadData();
			}
		}

	}
}
