/*
 * Shows the details of one attendance punch, chosen by the intent extras userID, flag and punchID,
 * next to a Baidu map. onCreate binds the views and sets up the location client, then starts
 * location and two asynchronous requests. The punch-detail reply fills in the address, time,
 * reason and up to three photos, and it also stores the punch coordinates. The attendance-record
 * reply fills in the four count labels. The location listener ignores every fix until those
 * coordinates are stored. After that it draws the punch position on the map and centers the map on
 * the first fix only.
 */
package com.talvalor.officetwo.activity.work.signrecord;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.BigImageActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AttendanceStatusBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 打卡详情
 */
public class PunchInfoActivity extends BaseActivity {

	private ImageView  img_01, img_02, img_03;
	private TextView tv_title, tv_time;
	private LinearLayout ll_goback;
	/** 百度地图 */
	private MapView mapView;
	private BaiduMap baiduMap;
	private LocationClient locationClient;
	/**
	 * Holds the last fix accepted by the listener; it stays null until the punch coordinates have
	 * been loaded.
	 */
	private BDLocation bdLocation;
	private RelativeLayout rl_01, rl_02, rl_03;
	String imgURL;
	// 屏幕宽度
	int screenWidth;
	ViewGroup.LayoutParams para;

	private TextView tv_late, tv_leave, tv_absence, tv_vacate;

	/** 1上班打卡2下班打卡3外出打卡 */
	String flag="";
	String punchID="";
	String userID="";
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_punch);
		// The extras must be read before initView, because doTitle and setData branch on flag.
		userID =getIntent().getStringExtra("userID");
		flag = getIntent().getStringExtra("flag");
		punchID = getIntent().getStringExtra("punchID");
		screenWidth = MathUtil.getPhonePX(PunchInfoActivity.this);
		// Order matters here: initView creates locationClient and baiduMap, and setViews,
		// setBaiduMap and startLocation all dereference them.
		initView();
		setViews();
		setBaiduMap();
		startLocation();
		// load and loadNum run at the same time as location updates; the listener copes with this
		// by skipping fixes until load's reply has arrived.
		load();
		loadNum();
	}

	private void initView() {
		doTitle();
		// Hides the layout's punch section, and the reason field below is made non-editable and
		// non-focusable, so this screen only displays a punch that already exists.
		findViewById(R.id.ll_punch).setVisibility(View.GONE);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_time = (TextView) findViewById(R.id.tv_time);
		et_reason = (EditText) findViewById(R.id.et_reason);
		et_reason.setEnabled(false);
		et_reason.setFocusable(false);

		if ("3".equals(flag)) {

		}

		// 百度地图
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.showZoomControls(false);
		mapView.showScaleControl(false);
		baiduMap = mapView.getMap();
		locationClient = new LocationClient(this);

		// 图片
		rl_01 = (RelativeLayout) findViewById(R.id.rl_01);
		rl_02 = (RelativeLayout) findViewById(R.id.rl_02);
		rl_03 = (RelativeLayout) findViewById(R.id.rl_03);
		img_01 = (ImageView) findViewById(R.id.img_01);
		img_02 = (ImageView) findViewById(R.id.img_02);
		img_03 = (ImageView) findViewById(R.id.img_03);

		tv_late = (TextView) findViewById(R.id.tv_late);
		tv_leave = (TextView) findViewById(R.id.tv_leave);
		tv_absence = (TextView) findViewById(R.id.tv_absence);
		tv_vacate = (TextView) findViewById(R.id.tv_vacate);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		// Flags "1" and "2" hide the reason and photo sections and flag "3" shows them; any other
		// value, including a missing extra, leaves the title and both sections as the layout
		// defines them.
		if ("1".equals(flag)) {
			tv_title.setText("上班打卡详情");
			findViewById(R.id.ll_reason).setVisibility(View.GONE);
			findViewById(R.id.ll_photo).setVisibility(View.GONE);
		} else if ("2".equals(flag)) {
			tv_title.setText("下班打卡详情");
			findViewById(R.id.ll_reason).setVisibility(View.GONE);
			findViewById(R.id.ll_photo).setVisibility(View.GONE);
		} else if ("3".equals(flag)) {
			tv_title.setText("外出打卡详情");
			findViewById(R.id.ll_reason).setVisibility(View.VISIBLE);
			findViewById(R.id.ll_photo).setVisibility(View.VISIBLE);
		}
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void setViews() {
		// 注册定位监听
		locationClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption options = new LocationClientOption();
		options.setOpenGps(true); // 打开gps
		options.setCoorType("bd09ll"); // 设置坐标类型
		// Fixes repeat every 5000 ms, so the listener runs many times; only the first accepted fix
		// recenters the map.
		options.setScanSpan(5000); // 设置发起定位请求的间隔时间为5000ms
		options.setIsNeedAddress(true); // 是否获取地址信息
		options.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy); // 设置高精度定位模式
		options.setNeedDeviceDirect(true); // 设置是否需要设备方向结果
		options.setProdName("指尖营销"); // 设置产品线名称
		locationClient.setLocOption(options);
	}

	public void seekToMyLocation() {
		if (bdLocation != null) {
			MapStatusUpdateFactory.newLatLngZoom(
					new LatLng(bdLocation.getLatitude(), bdLocation
							.getLongitude()), firstZoom);
		}
	}

	/**
	 * Fills the late, leave, absence and vacate counters. A failed request is ignored, and a
	 * malformed reply is caught and only printed, so the labels keep their layout text.
	 */
	private void loadNum() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/user/attendance-record";
		params.put("userid", userID);
		params.put("companyid", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {

						List<AttendanceStatusBean> list = new ArrayList<AttendanceStatusBean>();
						list = JSON.parseArray(obj.getString("result"),
								AttendanceStatusBean.class);
						// Only the first entry of the result array is read, and each count gets
						// the "次" suffix, so a late count of 2 shows "2次".
						tv_late.setText(list.get(0).getLate() + "次");
						tv_leave.setText(list.get(0).getLeave() + "次");
						tv_absence.setText(list.get(0).getAbsence() + "次");
						tv_vacate.setText(list.get(0).getVacate() + "次");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/user/punch-detail";
		params.put("userid", userID);
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("punch_id", punchID);
		// The modal dialog is dismissed in both callbacks, before any parsing, so a parse error
		// can't leave it on screen.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// setData throws if a required key is missing; the catch below swallows
						// this, which can leave the screen partly filled.
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(PunchInfoActivity.this, obj);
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

	private EditText et_reason;
	String []imgArr;

	private TextView tv_addr;
	String longitude = "";
	String latitude = "";

	private void setData(JSONObject obj) throws Exception {

		// The "result" field holds a JSON object encoded as a string, so it is parsed a second
		// time here.
		JSONObject o = new JSONObject(obj.getString("result"));
		// 打卡地址
		tv_addr.setText(o.getString("punch_address"));
		// Storing non-empty coordinates here is what lets MyLocationListenner start drawing; both
		// are later parsed with Double.parseDouble.
		longitude = o.getString("longitude");
		latitude = o.getString("latitude");
		// 打卡时间
		if ("2".equals(flag)) {
			// 下班打卡
			tv_time.setText(o.getString("date") + " "
					+ o.getString("end_time"));
		} else {
			// 上班打卡
			tv_time.setText(o.getString("date") + " "
					+ o.getString("begin_time"));
		}
		// 地址
		if ("2".equals(o.getString("place_error"))) {
			tv_addr.setTextColor(getResources().getColor(R.color.tv_color_red));
		}
		// 时间
		if (!"1".equals(o.getString("status"))) {
			tv_time.setTextColor(getResources().getColor(R.color.tv_color_red));
		}

		// 事由
		et_reason.setText(o.getString("message"));
		// 凭证
		imgURL = o.getString("punch_img");
		if (!TextUtils.isEmpty(imgURL)) {
			// Paths are separated by '#': "a.jpg#b.jpg" gives two entries, shows rows 1 and 2, and
			// loads each path prefixed with the server base. An array of more than three entries
			// makes no row visible.
			imgArr = o.getString("punch_img").split("#");
			// 一张图片
			if (imgArr.length == 1) {
				rl_01.setVisibility(View.VISIBLE);

				Picasso.with(PunchInfoActivity.this)
						.load("http://app.example/" + imgArr[0]).into(img_01);
				System.out.println();
			}
			// 两张图片
			else if (imgArr.length == 2) {

				rl_01.setVisibility(View.VISIBLE);
				rl_02.setVisibility(View.VISIBLE);

				Picasso.with(PunchInfoActivity.this)
						.load("http://app.example/" + imgArr[0])
						.into(img_01);
				Picasso.with(PunchInfoActivity.this)
						.load("http://app.example/" + imgArr[1])
						.into(img_02);

			}

			// 三张图片
			else if (imgArr.length == 3) {

				rl_01.setVisibility(View.VISIBLE);
				rl_02.setVisibility(View.VISIBLE);
				rl_03.setVisibility(View.VISIBLE);
				Picasso.with(PunchInfoActivity.this)
						.load("http://app.example/" + imgArr[0])
						.into(img_01);
				Picasso.with(PunchInfoActivity.this)
						.load("http://app.example/" + imgArr[1])
						.into(img_02);
				Picasso.with(PunchInfoActivity.this)
						.load("http://app.example/" + imgArr[2])
						.into(img_03);

			}
		} else {
			// With no photo paths, imgArr stays null and the first photo row is hidden.
			rl_01.setVisibility(View.GONE);
		}

	}

	/**
	 * 配置定位图标
	 */
	private void setBaiduMap() {
		// NORMAL mode keeps the map from following the marker, true turns on the direction arrow,
		// and null keeps the default marker icon.
		MyLocationConfiguration config = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null);
		baiduMap.setMyLocationConfigeration(config);

	}

	/**
	 * 定位
	 */
	private void startLocation() {
		baiduMap.setMyLocationEnabled(true);
		locationClient.start();
	}

	/**
	 * 地图移动到指定位置
	 */
	public void seekToMyLocation(BDLocation location) {
		// Zooms to firstZoom (16) around the given point and animates the move rather than
		// jumping.
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(new LatLng(
				location.getLatitude(), location.getLongitude()), firstZoom);
		baiduMap.animateMapStatus(u);
	}

	/**
	 * Each photo row opens BigImageActivity with its relative path from imgArr and flag "1"; a row
	 * is visible only when setData found enough paths for its index.
	 */
	public void onClick(View v) throws Exception {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.rl_01:
			intent.setClass(PunchInfoActivity.this, BigImageActivity.class);
			intent.putExtra("url", imgArr[0]);
			intent.putExtra("flag", "1");
			startActivity(intent);
			break;
		case R.id.rl_02:
			intent.setClass(PunchInfoActivity.this, BigImageActivity.class);
			intent.putExtra("url", imgArr[1]);
			intent.putExtra("flag", "1");
			startActivity(intent);
			break;
		case R.id.rl_03:
			intent.setClass(PunchInfoActivity.this, BigImageActivity.class);
			intent.putExtra("url", imgArr[2]);
			intent.putExtra("flag", "1");
			startActivity(intent);
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(PunchInfoActivity.this);
			break;
		case R.id.ll_reason:
			toast("事由");
			break;
		}
	}

	@Override
	protected void onPause() {
		// The MapView needs the activity lifecycle forwarded to it; hiding the info window keeps a
		// popup from staying open across the pause.
		mapView.onPause();
		baiduMap.hideInfoWindow();
		super.onPause();
	}

	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
	}

	/**
	 * firstZoom is used by both seekToMyLocation overloads, and isFirstLocate limits automatic
	 * centering to one time per activity instance.
	 */
	private int firstZoom = 16;
	private boolean isFirstLocate = true;

	@Override
	protected void onDestroy() {
		// The location layer and the map are shut down before the client stops, and
		// super.onDestroy runs last.
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		locationClient.stop();
		super.onDestroy();
	}

	@SuppressWarnings("deprecation")
	class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 打卡坐标未加载时不处理
			if (location == null || TextUtils.isEmpty(latitude)
					|| TextUtils.isEmpty(longitude)) {
				return;
			} else {
				bdLocation = location;
				// The fix's coordinates are replaced by the punch's stored coordinates, so the
				// marker shows where the punch was made. Only the device direction comes from the
				// live fix, and accuracy is fixed at 200.
				location.setLatitude(Double.parseDouble(latitude));
				location.setLongitude(Double.parseDouble(longitude));
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(200)
						// 方向
						.direction(location.getDirection())
						// 纬度
						.latitude(location.getLatitude())
						// 经度
						.longitude(location.getLongitude()).build();
				// 设置此项才能显示当前位置
				baiduMap.setMyLocationData(locData);
				if (isFirstLocate) {
					seekToMyLocation(location);
					isFirstLocate = false;
					// 通知其他计算
					synchronized (PunchInfoActivity.class) {
						PunchInfoActivity.class.notify();
					}

				}
			}
		}
	}

}
