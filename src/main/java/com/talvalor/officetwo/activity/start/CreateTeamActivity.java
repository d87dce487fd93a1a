/*
 * Collects a contact name and a team name, gets the device location, and sends them to the server
 * to create a team. onCreate reads the user name from the launching intent, builds the views, then
 * configures and starts the location client. The listener keeps the latest location fix in
 * bdLocation. The next button runs checkParam, which blocks the request until both fields are
 * filled and a fix has arrived. createTeam then sends the request and, on success, saves the
 * returned company id and opens the organizational structure screen.
 */
package com.talvalor.officetwo.activity.start;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.MyLocationData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 创建团队
 */
public class CreateTeamActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ly_left_back;
	private TextView tv_title;
	private Button btn_nextskip;
	private ImageView img_goback;
	private EditText et_name, et_teme_name;
	/** 用户Id、联系人姓名、团队名称 */
	String userID = "",per_name = "", team_name = "";
	private LocationClient locationClient;
	/**
	 * Latest non-null fix from the listener. It stays null until the first fix arrives, and
	 * checkParam relies on that to block submission.
	 */
	private BDLocation bdLocation;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_create_team);

		userID=getIntent().getStringExtra("userID");
		// Must be set before initView, because initView fills the contact field from per_name.
		per_name=getIntent().getStringExtra("userName");
		// Order matters: initView creates locationClient, setViews then configures it, and only
		// after that does startLocation start it.
		initView();
		setListeners();
		setViews();
		startLocation();
	}


	private void setViews() {
		locationClient.registerLocationListener(new MyLocationListenner());
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
        option.setCoorType("bd09ll");
       
        // Asks for a new fix every 5000 ms, so bdLocation keeps being refreshed while this screen
        // is open.
        option.setScanSpan(5000);
        // Address lookup is switched on because createTeam sends getAddrStr as the address.
        option.setIsNeedAddress(true);
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setNeedDeviceDirect(true);
        option.setProdName("269云办公");
        locationClient.setLocOption(option);
		
	}

	private void initView() {
		locationClient=new LocationClient(this);
		locationClient.registerLocationListener(new MyLocationListenner());
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.create_team);

		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);

		et_name = (EditText) findViewById(R.id.et_name);//联系人
		et_name.setText(per_name);
		et_teme_name = (EditText) findViewById(R.id.et_team_name);//团队名称

		btn_nextskip = (Button) findViewById(R.id.btn_nextskip);
	}

	private void startLocation() {
		locationClient.start();
		
	}

	private void setListeners() {
		ly_left_back.setOnClickListener(this);

		btn_nextskip.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;

		case R.id.btn_nextskip:
			if(checkParam()){
			createTeam();
			}
			break;
		}
	}

	/**
	 * 创建团队接口
	 */
	private void createTeam() {
		// The fields are read again here. checkParam has just confirmed they are non-empty and
		// that bdLocation is non-null, and the bdLocation calls below depend on that.
		per_name = et_name.getText().toString().trim();
		team_name = et_teme_name.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url="http://app.teamapp.example/apis/department/depart-write";
		params.put("contacts", per_name);//姓名
		// user_id comes from shared preferences, not from the userID intent extra.
		params.put("user_id", SharedPrefUtil.getUserID());//用户Id
		params.put("name", team_name);//团队名称
		params.put("address", bdLocation.getAddrStr());//经纬度查找的地址
		params.put("longi", Double.valueOf(bdLocation.getLongitude()));//经度
		params.put("rati", Double.valueOf(bdLocation.getLatitude()));//纬度
		params.put("platform", "269");//平台
		// Both callbacks dismiss this dialog first, so it closes whether the request succeeds or
		// fails.
		final ProgressDialog dlg=ProgressDialog.show(CreateTeamActivity.this, "", "加载中...");
		client.get(url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				JSONObject object;
				try {
					object = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(object)) {
						// On success, "result" holds the company id. It is saved through
						// SharedPrefUtil before the next screen is started.
						String companyID=object.getString("result");
						SharedPrefUtil.setCompID(companyID);
						Intent intent=new Intent();
						intent.putExtra("register_rag", "1");
						intent.setClass(CreateTeamActivity.this, OrganizationalStructureActivity.class);
						startActivity(intent);
						ActivityUtil.finish(CreateTeamActivity.this);
					}else {
						// A response that JsonUtil does not count as success is shown to the user
						// as a toast.
						JsonUtil.toastWrongMsg(CreateTeamActivity.this, object);
					}
				} catch (Exception e) {
					// A body that fails to parse or lacks "result" is only printed, so the dialog
					// closes with no message to the user.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				try {
					// The error body is read for a "message" field. If the body is null or not
					// JSON, the exception is caught and no toast appears.
					JSONObject jsonObject=new JSONObject(new String(arg2));
					String error=jsonObject.getString("message");
					toast(error);
				} catch (Exception e) {
					e.printStackTrace();
				}
			
			}
		});
		
	}

	private boolean checkParam() {
		// Only the first failed check is shown. For example, if both fields are empty, the user
		// sees only the contact name message.
		boolean flag = false;
		per_name = et_name.getText().toString().trim();
		team_name = et_teme_name.getText().toString().trim();
		if (TextUtils.isEmpty(per_name)) {
			toast("联系人姓名不能为空");
		} else if (TextUtils.isEmpty(team_name)) {
			toast("团队名称不能为空");
		} else if (bdLocation == null) {
			toast("正在定位，请稍后再试");
		} else {
			flag = true;
		}
		return flag;
	}
	 @Override
	    protected void onDestroy() {
	        //退出时销毁定位
	        locationClient.stop();
	        super.onDestroy();
	    }
	/**
	 * 定位监听，保存收到的最新位置
	 */
	class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// Null fixes are skipped, so an earlier valid fix is never replaced by null.
			if (location == null)
				return;
			bdLocation=location;
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(200)
					// 此处设置开发者获取到的方向信息，顺时针0-360
					.direction(location.getDirection()).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
		}
	}
}
