/*
 * Drives an attendance sign-in/sign-out screen: it shows the user's live position on a Baidu map,
 * fetches today's punch state, attendance counts and the company's work-time config over HTTP, and
 * lets the user punch in or out. Each location fix stores `bdLocation` and re-fetches the config,
 * which then computes `place_error` by comparing the distance to the company centre with the
 * allowed range. Taps on the sun or moon icons check `todayState` and `place_error`, may ask for
 * confirmation, and then post the punch. A successful punch broadcasts, opens the record screen
 * and finishes this one.
 */
package com.talvalor.officetwo.activity.home;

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
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationConfiguration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.signrecord.SignRecordActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AttendanceStatusBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SignActivity  extends BaseActivity{//签到 

	/**
	 * Root of external storage; `PATH_IMAGE` appends a fixed folder path to it.
	 */
	public static final String PATH_SDCARD = Environment  
			.getExternalStorageDirectory().getPath();
	public static final String PATH_IMAGE = PATH_SDCARD + "/269office/Img";

	private LocationClient locationClient;
	private MapView mapView;
	private BaiduMap baiduMap;
	private BDLocation bdLocation;
	/**
	 * Zoom level used only when centring the map on the first fix.
	 */
	private int firstZoom = 16;
	/**
	 * Cleared after the first fix, so later fixes update the location marker without re-centring
	 * the map.
	 */
	private boolean isFirstLocate = true;

	private TextView tv_title,tv_addr,tv_time,tv_right,
	tv_late,tv_leave,tv_absence,tv_vacate,
	tv_SignIn,tv_SignOut;
	private ImageView img_SignIn,img_SignOut;
	private EditText et_reason;
	private LinearLayout ll_goback;

	String punchInTime="";//上班打卡时间
	String punchOutTime="";//下班打卡时间
	String punchLoca="";//中心点经度
	String punchLat="";//中心点纬度
	String punchRange="";//范围

	/**
	 * "1" means within the punch range and "2" means outside it. Starting at "1" lets a punch go
	 * straight to submit before any range has been computed.
	 */
	String place_error="1";//是否正常打卡
	int screenWidth;
	ViewGroup.LayoutParams para;
	/**
	 * Sent as the punch status. Sign-out sets it to "1" (normal) or "3" (early), and
	 * `CalculationAddr` colours the time red unless it is "1".
	 */
	String status="";//是否迟到
	/**
	 * Server code for today: "0" none, "1" signed in, "2" signed out, "3" both. It stays empty if
	 * the state request fails, and then `onClick` ignores both punch icons.
	 */
	String todayState = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign);
		screenWidth=MathUtil.getPhonePX(this);
		// `initView` must run first because it creates `locationClient` and `baiduMap`, which the
		// next three calls use. The listener is registered in `setViews` before `startLocation`
		// starts the client.
		initView();
		setViews();
		setBaiduMap();
		startLocation();
		loadTodaySignState();
		loadNum();
	}

	/**
	 * Called from every location fix rather than from `onCreate`, because `CalculationAddr` reads
	 * `bdLocation`. With a 5000 ms scan span, the config is re-fetched and the range recomputed on
	 * each periodic fix.
	 */
	private void loadPunchTime(){
		AsyncHttpClient client=new  AsyncHttpClient();
		RequestParams params=new RequestParams();
		String url= "http://app.attendance.example/apis/work-time-config/app-index";
		params.put("company_id",SharedPrefUtil.getCompID());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj=new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj)){
						obj=new JSONObject(obj.getString("result"));
						// `substring(0,5)` keeps the "HH:mm" part of a longer value, e.g.
						// "09:00:00" becomes "09:00". A value shorter than five characters throws,
						// and the catch below swallows it.
						punchInTime=obj.getString("am_begin_time").substring(0,5);//上班时间
						punchOutTime=obj.getString("pm_end_time").substring(0,5);//下班时间
						punchLoca=obj.getString("longi");//中心点经度
						punchLat=obj.getString("rati");//中心点纬度
						punchRange=obj.getString("range");
						// Parses the centre coordinates before checking the range, so an empty or
						// non-numeric centre throws here and skips the colouring below.
						CalculationAddr();//得到是否在打卡范围

						// This colouring runs after `CalculationAddr` and overrides the time
						// colour it set.
						if(TextUtils.isEmpty(punchInTime)){
							tv_time.setTextColor(getResources().getColor(R.color.tv_color_01));
						}else{
							// Converts "HH:mm" to minutes since midnight. For example, start
							// "09:00" gives 540, end "18:00" gives 1080, and a current "10:30"
							// gives 630, which lies strictly between them, so the time turns red.
							// Both bounds are exclusive, so exactly 09:00 stays the normal colour.
							start = Integer.parseInt(punchInTime.split(":")[0])*60 + Integer.parseInt(punchInTime.split(":")[1]);
							end = Integer.parseInt(punchOutTime.split(":")[0])*60 + Integer.parseInt(punchOutTime.split(":")[1]);
							String num =DateUtil.getDateNow("HH:mm");
							int now = Integer.parseInt(num.split(":")[0])*60 + Integer.parseInt(num.split(":")[1]);
							if(start<now&&now<end == true){
								tv_time.setTextColor(getResources().getColor(R.color.tv_color_red));//红色
							}else{
								tv_time.setTextColor(getResources().getColor(R.color.tv_color_01));
							}
						}

					}else{
						JsonUtil.toastWrongMsg(SignActivity.this, obj);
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

	private void loadTodaySignState(){
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		String url= "http://app.attendance.example/apis/common/search-punch";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// `todayState` is read before the success check, so even a non-success reply
					// overwrites it with whatever "result" holds.
					todayState = obj.getString("result");
					if(JsonUtil.isSuccess(obj)){

						// "open" icons and blue text mark an action still allowed; "close" icons
						// and grey text mark one already done. These pairs match the checks in
						// `onClick`.
						if("0".equals(todayState)){//0 未签到
                            img_SignIn.setImageResource(R.drawable.sun_open);
                            tv_SignIn.setTextColor(getResources().getColor(R.color.tv_color_blue));
                            img_SignOut.setImageResource(R.drawable.moon_open);
                            tv_SignOut.setTextColor(getResources().getColor(R.color.tv_color_blue));
                        }else if("1".equals(todayState)){//1 签入
                            img_SignIn.setImageResource(R.drawable.sun_close);
                            tv_SignIn.setTextColor(getResources().getColor(R.color.tv_color_03));
                            img_SignOut.setImageResource(R.drawable.moon_open);
                            tv_SignOut.setTextColor(getResources().getColor(R.color.tv_color_blue));
                        }else if("2".equals(todayState)){//2 签出
                            img_SignIn.setImageResource(R.drawable.sun_open);
                            tv_SignIn.setTextColor(getResources().getColor(R.color.tv_color_blue));
                            img_SignOut.setImageResource(R.drawable.moon_close);
                            tv_SignOut.setTextColor(getResources().getColor(R.color.tv_color_03));
                        }else if("3".equals(todayState)){//3 签入签出
                            img_SignIn.setImageResource(R.drawable.sun_close);
                            tv_SignIn.setTextColor(getResources().getColor(R.color.tv_color_03));
                            img_SignOut.setImageResource(R.drawable.moon_close);
                            tv_SignOut.setTextColor(getResources().getColor(R.color.tv_color_03));
                        }
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}
	/**
	 * 初始化控件
	 */
	private void initView() {
		doTitle();
		tv_addr=(TextView) findViewById(R.id.tv_addr);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_time.setText(DateUtil.getDateNow("yyyy年MM月dd日  HH:mm "));
		et_reason=(EditText) findViewById(R.id.et_reason);

		mapView=(MapView) findViewById(R.id.mapView);
		mapView.showZoomControls(false);	//表示不显示缩放按钮	
		mapView.showScaleControl(false);	//表示不显示比例尺

		baiduMap=mapView.getMap();
		// The client exists from here but delivers nothing until `setViews` registers a listener
		// and `startLocation` calls `start()`.
		locationClient=new LocationClient(this);

		tv_late=(TextView) findViewById(R.id.tv_late);//迟到tv
		tv_leave=(TextView) findViewById(R.id.tv_leave);//早退
		tv_absence=(TextView) findViewById(R.id.tv_absence);//缺卡
		tv_vacate=(TextView) findViewById(R.id.tv_vacate);//请假

		img_SignIn=(ImageView) findViewById(R.id.img_SignIn);
		img_SignOut=(ImageView) findViewById(R.id.img_SignOut);
		tv_SignIn=(TextView) findViewById(R.id.tv_SignIn);
		tv_SignOut=(TextView) findViewById(R.id.tv_SignOut);
	}


	/**
	 * 设置标题的信息
	 */
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("考勤");		

		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);


		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("记录");
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the punch record screen without finishing this one.
				ActivityUtil.startActivity(SignActivity.this, SignRecordActivity.class);
			}

		});
	}



	private void setViews() {
		locationClient.registerLocationListener(new MyLocationListenner());

		LocationClientOption options=new LocationClientOption();
		options.setOpenGps(true);		//打开gps
		options.setCoorType("bd09ll");	//设置坐标类型
		// Requests a fix every 5000 ms, so `onReceiveLocation` and, through it, `loadPunchTime`
		// repeat for as long as the client runs.
		options.setScanSpan(5000);
		// Needed for `getAddrStr()`, which fills `tv_addr` and is sent as the punch address.
		options.setIsNeedAddress(true);	//打开地址信息
		options.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		options.setNeedDeviceDirect(true);
		options.setProdName("269云办公");
		locationClient.setLocOption(options);
	}


	/**
	 * Fetches attendance counts with a GET that uses "userid"/"companyid" parameter names, unlike
	 * the "user_id"/"company_id" names in the state request.
	 */
	private void loadNum(){
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		String url= "http://app.attendance.example/apis/user/attendance-record";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {

					JSONObject obj=new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj)){

						List<AttendanceStatusBean> list=new ArrayList<>();
						// Only the first element is shown. An empty array throws
						// `IndexOutOfBoundsException`, which the catch swallows, leaving the
						// counters as laid out.
						list=JSON.parseArray(obj.getString("result"), AttendanceStatusBean.class);
						tv_late.setText(list.get(0).getLate()+"次");
						tv_leave.setText(list.get(0).getLeave()+"次");
						tv_absence.setText(list.get(0).getAbsence()+"次");
						tv_vacate.setText(list.get(0).getVacate()+"次");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}

		});
	}



	private void setBaiduMap() {
		MyLocationConfiguration configuration=new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null);
		baiduMap.setMyLocationConfigeration(configuration);
	}


	private void startLocation() {
		// Must be enabled for `setMyLocationData` in the listener to draw anything.
		baiduMap.setMyLocationEnabled(true);
		locationClient.start();
	}

	public void seekToMyLocation(BDLocation location){
		LatLng latLng=new LatLng(location.getLatitude(), location.getLongitude());
		// Moves the camera to the fix at `firstZoom` and animates the change.
		MapStatusUpdate u=MapStatusUpdateFactory.newLatLngZoom(latLng, firstZoom);
		baiduMap.animateMapStatus(u);
	}

	class MyLocationListenner implements BDLocationListener{

		@Override
		public void onReceiveLocation(BDLocation location) {
			if(location!=null){

				// Stored so that `CalculationAddr` and `submit` use the most recent fix.
				bdLocation=location;
				// The accuracy circle is fixed at 200 whatever the fix reports, and direction
				// comes from the device heading enabled in `setViews`.
				MyLocationData locData=new MyLocationData.Builder()
				.accuracy(200)
				.direction(location.getDirection())
				.latitude(location.getLatitude())
				.longitude(location.getLongitude())
				.build();
				baiduMap.setMyLocationData(locData);

				if(isFirstLocate){

					seekToMyLocation(location);
					isFirstLocate=false;
					// `notify` requires holding the monitor of the object it is called on, hence
					// the synchronized block on the class object. It wakes one thread waiting on
					// that monitor, if any.
					synchronized (SignActivity.class) {
						SignActivity.class.notify();
					}
				}
				tv_addr.setText(bdLocation.getAddrStr());
				loadPunchTime();
			}
		}
	}


	/**
	 * Passes longitude before latitude for both points, matching the order of the centre values
	 * (`punchLoca` is longitude, `punchLat` latitude). The range test is strict: a distance equal
	 * to the range counts as outside and sets `place_error` to "2".
	 */
	private void CalculationAddr() {
		String latitude =bdLocation.getLatitude()+"";
		String longitude =bdLocation.getLongitude()+"";
		Double distance=MathUtil.getDistance(Double.parseDouble(longitude),Double.parseDouble(latitude),Double.parseDouble(punchLoca),Double.parseDouble(punchLat));

		boolean hasRange = (!"".equals(punchRange));
		if (hasRange == true) {

			if (distance < Double.parseDouble(punchRange)) {//正常

				place_error = "1";
			} else {//不正常

				place_error = "2";
			}

			if("1".equals(status)){
                tv_time.setTextColor(getResources().getColor(R.color.tv_color_01));
            }else{
                tv_time.setTextColor(getResources().getColor(R.color.tv_color_red));
            }

			if("1".equals(place_error)){
				tv_addr.setTextColor(getResources().getColor(R.color.tv_color_01));
			}else{
				tv_addr.setTextColor(getResources().getColor(R.color.tv_color_red));
			}

		}
		else {//没有获取到范围
			// An empty range leaves `place_error` unchanged and shows the missing-config toast.
			// Because this runs on every fix, the toast repeats while the config lacks a range.
			toast("没有获取到公司考勤设置");
		}
	}

	/**
	 * Returns "1" only when the rule time is strictly later than now. For example, rule "09:00"
	 * (540) and now "08:59" (539) give "1", while "09:00" itself gives "2" and turns the time red.
	 */
	private String CalculationTimeSignIn(String ruletime,String nowtime){
        long ruleMinutes = Long.parseLong(ruletime.split(":")[0])*60 + Long.parseLong(ruletime.split(":")[1]);
        long nowMinutes = Long.parseLong(nowtime.split(":")[0])*60 + Long.parseLong(nowtime.split(":")[1]);
        String s;
        if(ruleMinutes-nowMinutes>0){
            s="1";
        }else{
            tv_time.setTextColor(getResources().getColor(R.color.tv_color_red));//红色
            s="2";//迟到
        }
        return s;
    }

	/**
	 * Returns "1" only when now is strictly after the rule time. For example, rule "18:00" (1080)
	 * with now "17:45" (1065) gives "3" and turns the time red, and exactly "18:00" also gives
	 * "3".
	 */
	private String CalculationTimeSignOut(String ruletime,String nowtime){//下班时间
        int ruleMinutes = Integer.parseInt(ruletime.split(":")[0])*60 + Integer.parseInt(ruletime.split(":")[1]);
        int nowMinutes =Integer.parseInt(nowtime.split(":")[0])*60 + Integer.parseInt(nowtime.split(":")[1]);
        String s;
        if(ruleMinutes<nowMinutes){
            s="1";//正常
        }else{
            tv_time.setTextColor(getResources().getColor(R.color.tv_color_red));//红色
            s="3";//早退
        }
        return s;
    }


	/**
	 * `flag` "1" is a sign-in and "2" a sign-out. The server receives the current `place_error`
	 * and `status` as they stand when this is called.
	 */
	private void submit(final String flag) throws Exception{
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		String url="http://app.attendance.example/apis/user/punch";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid",SharedPrefUtil.getCompID());
		// This check comes after the client and params are built but before the progress dialog,
		// so no dialog is left showing when there is no fix yet.
		if(bdLocation==null){
			toast("正在定位，请稍后");
			return;
		}
		params.put("longitude",bdLocation.getLongitude());
		params.put("latitude",bdLocation.getLatitude());
		params.put("message","");
		params.put("punch_address",tv_addr.getText().toString().trim());
		params.put("place_error",place_error);
		params.put("status",status);
		params.put("type",flag);


		/**
		 * 照片路径
		 */
		params.put("photo1","");
		params.put("photo2", "");
		params.put("photo3", "");


		// Dismissed in both callbacks, so it closes on success, server error or network failure.
		final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj)){
						Intent intent = new Intent("com.example.broadcasttext.My_BROADCAST");
						sendBroadcast(intent);//广播
						// Shows the server's message even on success.
						JsonUtil.toastWrongMsg(SignActivity.this, obj);
						if("1".equals(flag)){
							img_SignIn.setImageResource(R.drawable.sun_close);
							tv_SignIn.setTextColor(getResources().getColor(R.color.tv_color_03));
                            // Advances the local state so that sign-in after sign-out becomes "3".
                            // It is updated before `finish()` closes the screen.
                            if("0".equals(todayState)) todayState="1";
                            if("2".equals(todayState)) todayState="3";
						}else{
							img_SignOut.setImageResource(R.drawable.moon_close);
							tv_SignOut.setTextColor(getResources().getColor(R.color.tv_color_03));
                            // The checks run in sequence, so "0" becomes "2", and the next line
                            // does not then change it to "3".
                            if("0".equals(todayState)) todayState="2";
                            if("1".equals(todayState)) todayState="3";
						}
						ActivityUtil.startActivity(SignActivity.this, SignRecordActivity.class);
						finish();
					}else{
						JsonUtil.toastWrongMsg(SignActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();  
				}
			}


			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});

	}  

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);  
	}
	int start,end;

	/**
	 * Dispatches on the tapped view's id. Sign-in is allowed only from state "0" or "2", sign-out
	 * only from "0" or "1", and other states fall through with no effect.
	 */
	public void onClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(SignActivity.this);
			break;
		case R.id.img_SignIn://签入
			if("0".equals(todayState)||"2".equals(todayState)){
				// Outside the range the user must confirm first; `dialog(0)` later submits a
				// sign-in.
				if("2".equals(place_error)) {//不在打卡范围内了
				    dialog(0);
				}else{//打卡范围内
					submit("1");
			    }
			}
			break;
		case R.id.img_SignOut://签出
			if("0".equals(todayState)||"1".equals(todayState)){
				if("2".equals(place_error)) {//不在打卡范围内
					dialog(1);
                }else{//打卡范围内
					// A non-empty `punchInTime` shows the config has loaded, which means
					// `punchOutTime` is set for the comparison below.
					if(!"".equals(punchInTime)){
                        status=CalculationTimeSignOut(punchOutTime, DateUtil.getDateNow("HH:mm"));
                        if("1".equals(status)) {
							submit("2");
						} else {//早退
							// An early sign-out needs confirmation. The "3" status is already
							// stored and is sent if the user confirms.
							dialog(2);
                        }
                    }else{
                        toast("没有获取到公司考勤设置");
                    }
                }
			}
			break;
		}
	}

	/**
	 * `type` 0 and 1 are out-of-range confirmations for sign-in and sign-out, and 2 is an early
	 * sign-out. The confirm button submits "1" only for type 0, and "2" for both other types.
	 */
	private void dialog(int type) {
		final View view = View.inflate(this,R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		if(type==0){
			tv_title.setText("您当前打卡位置不正确，是否打卡？");
		}else if(1==type){
			tv_title.setText("您当前打卡位置不正确，是否打卡？");
		}else{
			tv_title.setText("您当前为提前签退，是否打卡？");
		}
		 final Dialog dialog = new Dialog(
				 SignActivity.this,
				 R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		// 取消对话框
				tv_left.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// Cancelling closes the dialog without a punch, leaving `place_error` and
						// `status` as they were.
						dialog.cancel();
					}
				});

				// 确定对话框
				tv_right.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						if(type==0){
							try {
								submit("1");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}else{
							try {
								submit("2");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						dialog.cancel();
					}
				});
	}



	@Override
	protected void onPause() {
		// `MapView` needs the activity's pause, resume and destroy forwarded to it so its
		// rendering follows the activity lifecycle.
		mapView.onPause();
		baiduMap.hideInfoWindow();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Turns off the location layer before the map is destroyed. Stopping the client ends the
		// periodic fixes and the config requests they trigger.
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		locationClient.stop();
		super.onDestroy();
	}

}
