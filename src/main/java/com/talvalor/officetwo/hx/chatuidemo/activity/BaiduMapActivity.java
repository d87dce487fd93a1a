/*
 * Shows a location on a Baidu map in one of two modes. When the starting intent carries latitude,
 * longitude and address extras, it centres the map on them and stops. Otherwise it starts a
 * LocationClient, and every fix it receives is shown and reveals the send button. show() is the
 * single path that moves the map, fills the address label and records the coordinates, so the send
 * button always returns the last location displayed. onDestroy stops the client only when the
 * second mode created it.
 */
package com.talvalor.officetwo.hx.chatuidemo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

/**
 * 聊天中的位置：打开位置消息时显示它的位置 (extras latitude, longitude, address)；发送位置时定位自己，
 * 点"发送"把位置交回 ChatActivity
 */
public class BaiduMapActivity extends BaseActivity {

	private MapView mapView;
	private TextView tv_address;
	private LocationClient locationClient;
	/**
	 * The last shown values, written only by show(); the send branch reads them, and the send
	 * button stays hidden until a fix has filled them.
	 */
	private double latitude;
	private double longitude;
	private String address;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		((TextView) findViewById(R.id.titlebar_title)).setText("位置信息");
		findViewById(R.id.titlebar_left_ll).setVisibility(View.VISIBLE);
		mapView = (MapView) findViewById(R.id.bmapView);
		tv_address = (TextView) findViewById(R.id.tv_address);
		Intent intent = getIntent();
		// Only the latitude key decides the mode; if longitude is missing it falls back to 0.
		if (intent.hasExtra("latitude")) {
			show(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0),
					intent.getStringExtra("address"));
			// Returning here leaves locationClient null, which the null check in onDestroy relies
			// on.
			return;
		}
		// 定位自己，定到后才能发送
		locationClient = new LocationClient(this);
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		// bd09ll is Baidu's own latitude/longitude system, and each fix goes into LatLng with no
		// conversion.
		option.setCoorType("bd09ll");
		option.setIsNeedAddress(true);
		locationClient.setLocOption(option);
		locationClient.registerLocationListener(new BDLocationListener() {
			@Override
			public void onReceiveLocation(BDLocation location) {
				show(location.getLatitude(), location.getLongitude(), location.getAddrStr());
				findViewById(R.id.btn_send).setVisibility(View.VISIBLE);
			}
		});
		locationClient.start();
	}

	private void show(double latitude, double longitude, String address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
		mapView.getMap().animateMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17f));
		tv_address.setText(address);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.btn_send:
			Intent intent = new Intent();
			intent.putExtra("latitude", latitude);
			intent.putExtra("longitude", longitude);
			intent.putExtra("address", address);
			setResult(RESULT_OK, intent);
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		if (locationClient != null) {
			locationClient.stop();
		}
		mapView.onDestroy();
		super.onDestroy();
	}
}
