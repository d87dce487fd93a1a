/*
 * Runs the out-of-office punch screen. It shows the current position on a Baidu map, lets the user
 * attach up to three camera photos, shows attendance counts and posts the punch to the server.
 * onCreate wires the views, clears leftover photo files, configures a location client that reports
 * every 5 s and starts it. Each fix is stored in bdLocation and its address is shown in tv_addr. A
 * camera result is written into the slot chosen by imgCount; deletions shift later photos down so
 * slots stay packed. submit needs a stored fix and uploads whichever "_c" photo files exist.
 */
package com.talvalor.officetwo.activity.home;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.signrecord.SignRecordActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AttendanceStatusBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.ImageUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 	拍照上传	
 *
 */
public class SignOutActivity extends BaseActivity {

	/** 打卡时间 */
	private TextView tv_time;
	/** 地址 */
	private TextView tv_addr;
	private TextView tv_title;
	private TextView tv_right;
	private LinearLayout ll_goback;
	/** 事由 */
	private EditText et_reason;
	/** 百度地图 */
	private MapView mapView;
	/**
	 * Map controller taken from mapView; it drives the my-location overlay and the camera move on
	 * the first fix.
	 */
	private BaiduMap baiduMap;
	/** 图片1.2.3 删除键 */
	private TextView tv_01, tv_02, tv_03;
	/** 图片1.2.3 所在位置的背景 */
	private RelativeLayout rl_01, rl_02, rl_03;
	/**
	 * Layout params reused in addImg to stretch the take-photo button to the full screen width.
	 */
	ViewGroup.LayoutParams para;
	/** 加的相机 */
	private ImageView img_01, img_02, img_03;
	public final static String PATH_SDCARD = Environment
	.getExternalStorageDirectory().getPath();
	public final static String PATH_IMAGE = PATH_SDCARD + "/269office/Img";
	/**
	 * Three fixed slots for raw captured photos; the slot written is picked by imgCount, and slot
	 * n pairs with img_0n, tv_0n and rl_0n.
	 */
	private static String[] imgPath = new String[] {
			PATH_IMAGE + "/tempimg_1.jpg", 
			PATH_IMAGE + "/tempimg_2.jpg",
			PATH_IMAGE + "/tempimg_3.jpg", };
	/**
	 * Declared after imgPath so that array is already initialised here; each entry joins the two
	 * parts from ImageUtil.splitPath with "_c.", and these files, not imgPath, are shown as
	 * thumbnails and uploaded.
	 */
	private static String[] newImgPath = new String[] { getNewPath(imgPath[0]),
			getNewPath(imgPath[1]), getNewPath(imgPath[2]) };
	static int IO_BUFFER_SIZE = 1024;
	/** 迟到  早退  旷工  休假  次数 */
	private TextView tv_late, tv_leave, tv_absence, tv_vacate;
	/** 上班 下班 */
	private ImageView img_SignIn, img_SignOut;
	private TextView tv_SignIn, tv_SignOut;
	/**
	 * Number of photos currently held, and so the index of the next empty slot; cropPhoto
	 * increments it and each del case decrements it.
	 */
	private int imgCount = 0;
	int start, end;
	int screenWidth;

	String punchInTime = "";
	String punchOutTime = "";
	String punchLoca = "";
	/** 打卡的经纬度  */
	String punchLat = "";
	String punchRange = "";
	/**
	 * Sent unchanged as place_error in submit; status is likewise sent as an empty string.
	 */
	String place_error = "1";
	String status = "";
	/** 今日打卡状态 */
	String todayState="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_punch);
		// Screen width in pixels, stored for addImg's dialog.
		screenWidth = MathUtil.getPhonePX(SignOutActivity.this);
		// 初始化所有的View
		initView();
		// 初始化所有的数据
		initData();
		// 设置所有View的属性
		setViews();
		// initView must run before setViews because it creates locationClient, which setViews
		// configures; the map layer is set up before startLocation enables it, and loadNum runs
		// asynchronously.
		setBaiduMap();
		startLocation();
		loadNum();
	}

	private void initView() {
		doTitle();
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_time = (TextView) findViewById(R.id.tv_time);
		// The punch time is set once when the screen is created and is not refreshed.
		tv_time.setText(DateUtil.getDateNow("yyyy年MM月dd日  HH:mm "));
		et_reason = (EditText) findViewById(R.id.et_reason);
		
		mapView = (MapView) findViewById(R.id.mapView);
		mapView.showZoomControls(false);// 放大缩小按钮
		mapView.showScaleControl(false);// 比例尺
		baiduMap = mapView.getMap();
		// The client is created here but only receives its options and listener in setViews and
		// starts in startLocation.
		locationClient = new LocationClient(this);

		rl_01 = (RelativeLayout) findViewById(R.id.rl_01);
		rl_02 = (RelativeLayout) findViewById(R.id.rl_02);
		rl_03 = (RelativeLayout) findViewById(R.id.rl_03);

		img_01 = (ImageView) findViewById(R.id.img_01);
		img_02 = (ImageView) findViewById(R.id.img_02);
		img_03 = (ImageView) findViewById(R.id.img_03);

		tv_01 = (TextView) findViewById(R.id.tv_01);
		tv_02 = (TextView) findViewById(R.id.tv_02);
		tv_03 = (TextView) findViewById(R.id.tv_03);

		tv_late = (TextView) findViewById(R.id.tv_late);
		tv_leave = (TextView) findViewById(R.id.tv_leave);
		tv_absence = (TextView) findViewById(R.id.tv_absence);
		tv_vacate = (TextView) findViewById(R.id.tv_vacate);

		img_SignIn = (ImageView) findViewById(R.id.img_SignIn);
		img_SignOut = (ImageView) findViewById(R.id.img_SignOut);

		tv_SignIn = (TextView) findViewById(R.id.tv_SignIn);
		tv_SignOut = (TextView) findViewById(R.id.tv_SignOut);

		// Each delete button first asks for confirmation through delImg, passing its 1-based slot
		// number.
		tv_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delImg(1);
			}
		});
		tv_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delImg(2);
			}
		});
		tv_03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delImg(3);
			}
		});
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("外出打卡");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("记录");
		tv_right.setVisibility(View.VISIBLE);
		// The right-hand title text opens the punch record list without closing this screen.
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtil.startActivity(SignOutActivity.this,
						SignRecordActivity.class);
			}
		});
	}

	/**
	 * Five-second scan span makes the listener fire repeatedly; bd09ll coordinates match the Baidu
	 * map, so the same latitude and longitude feed the overlay and the upload.
	 */
	private void setViews() {
		locationClient.registerLocationListener(new MyLocationListenner());
		// 定位参数设置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(5000);
		option.setIsNeedAddress(true);
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
		option.setNeedDeviceDirect(true);
		option.setProdName("269云办公");
		locationClient.setLocOption(option);
	}

	/**
	 * Creates the image folder and removes raw and "_c" files left from earlier sessions so disk
	 * state matches imgCount = 0 and all slot flags false.
	 */
	private void initData() {
		File f = new File(PATH_IMAGE);
		if (!f.exists()) {
			try {
				f.mkdirs();
			} catch (Exception e) {
			}
		}
		for (int i = 0; i < newImgPath.length; i++) {
			File img_01 = new File(newImgPath[i]);
			File img_02 = new File(imgPath[i]);
			if (img_01.exists()) {
				img_01.delete();
			}
			if (img_02.exists()) {
				img_02.delete();
			}
		}
	}

	/**
	 * 查询外出签到次数
	 */
	private void loadNum() {
		// GETs attendance counts for the stored user and company and shows late, leave, absence
		// and vacation from the first element of "result"; an empty array throws inside the try
		// and the labels keep their layout text, and failures are ignored.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "https://office.example/apis/user/attendance-record";
		params.put("userid", SharedPrefUtil.getUserID());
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

	/**
	 * 添加图片弹窗
	 */
	private void addImg(int i) {
		// The argument does not pick the slot; the photo lands in the slot given by imgCount when
		// the camera returns.
		View view = View.inflate(SignOutActivity.this,
				R.layout.dialog_select_photo02, null);
		TextView Txt01 = (TextView) view.findViewById(R.id.tv_photo);
		TextView Txt04 = (TextView) view.findViewById(R.id.tv_cancel);
		View v = view.findViewById(R.id.select_Gender_V);
		para = Txt01.getLayoutParams();
		para.width = screenWidth;
		Txt01.setLayoutParams(para);
		final Dialog dialog = new Dialog(SignOutActivity.this,
				R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		Txt01.setVisibility(View.VISIBLE);
		/**
		 * 拍摄照片
		 */
		Txt01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every capture goes to the same tempPath file, which the next capture overwrites;
				// request code 300 is matched in onActivityResult.
				Uri dstUri = Uri.fromFile(new File(tempPath));
				Intent intentCamera = new Intent();
				// 给定要保存的图片全路径，如果不给，你拍照的图就在onActivityResult的data中，后果就是没有原图只有缩略图
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
				// 调用系统照相机
				intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// 开启一个带有返回值的Activity
				startActivityForResult(intentCamera, 300);
				dialog.cancel();
			}
		});
		/**
		 * cancel
		 */
		Txt04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// Tapping the dialog's background view dismisses it like cancel.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Single shared camera output file, read back by onActivityResult.
	 */
	private String tempPath = PATH_IMAGE + "/sign.jpg";
	/**
	 * True while the slot holds a photo; onClick opens the add dialog only for a slot whose flag
	 * is false.
	 */
	private boolean falg_01 = false;
	private boolean falg_02 = false;
	private boolean falg_03 = false;
	/**
	 * 缩放，拷贝图片
	 */
	public void cropPhoto(Uri uri) {
		try {
			Bitmap head = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			switch (imgCount) {
			case 0:
				if (!"".equals(imgPath[0])) {
					setPicToView(head, imgPath[0]);
					ImageUtil.compressAndAddWatermark(imgPath[0]);
				}
				rl_02.setVisibility(View.VISIBLE);
				tv_01.setVisibility(View.VISIBLE);
				falg_01 = true;
				ImageUtil.setPic(img_01, newImgPath[0]);
				break;
			case 1:
				if (!"".equals(imgPath[1])) {
					setPicToView(head, imgPath[1]);
					ImageUtil.compressAndAddWatermark(imgPath[1]);
				}
				rl_03.setVisibility(View.VISIBLE);
				tv_02.setVisibility(View.VISIBLE);
				falg_02 = true;
				ImageUtil.setPic(img_02, newImgPath[1]);
				break;
			case 2:
				if (!"".equals(imgPath[2])) {
					setPicToView(head, imgPath[2]);
					ImageUtil.compressAndAddWatermark(imgPath[2]);
				}
				tv_03.setVisibility(View.VISIBLE);
				falg_03 = true;
				ImageUtil.setPic(img_03, newImgPath[2]);
				break;
			default:
				break;
			}
			// Advances to the next slot only after a successful decode; an exception from
			// getBitmap leaves imgCount unchanged.
			imgCount++;
			// The bitmap has already been written out, so its pixel memory is released here.
			head.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// 为图片命名
	private static String getNewPath(String path) {
		String[] twoParts = ImageUtil.splitPath(path);
		String newPath = twoParts[0] + "_c." + twoParts[1];
		return newPath;
	}

	/**
	 * 保存裁剪之后的图片数据
	 */
	private void setPicToView(Bitmap mBitmap, String path) {
		if (Environment.getExternalStorageState()
				.equals(Environment.MEDIA_MOUNTED)) {
			String fileName = path;
			FileOutputStream b = null;
			try {
				b = new FileOutputStream(fileName);
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, b);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (b != null) {
					try {
						b.flush();
						b.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 删图
	 */
	private void delImg(int indx) {
		View view = View.inflate(SignOutActivity.this, R.layout.dialog_del,
				null);
		final Dialog dialog = new Dialog(SignOutActivity.this,
				R.style.friend_dialog);
		TextView view1 = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		// Copied into a final local so the anonymous listener can read it.
		final int position = indx;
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
				del(position);
				dialog.cancel();
			}
		});
	}

	/**
	 * Removes the photo in a 1-based slot and keeps the remaining ones packed into the lowest
	 * slots, so imgCount stays the next free index. Example: deleting slot 1 with three photos
	 * copies slots 2 and 3 down to 1 and 2, deletes slot 3's files and resets its view.
	 */
	private void del(int index) {
		File img3_3, img1_1, img1_2, img1_3, img2_2, img2_3, tempimg3_3, tempimg1_1, tempimg1_2, tempimg1_3, tempimg2_2, tempimg2_3;

		switch (index) {
		case 1:
			img1_1 = new File(newImgPath[0]);
			img1_2 = new File(newImgPath[1]);
			img1_3 = new File(newImgPath[2]);
			tempimg1_1 = new File(imgPath[0]);
			tempimg1_2 = new File(imgPath[1]);
			tempimg1_3 = new File(imgPath[2]);
			Bitmap imgC_2, imgC_3;
			// Decoded before any copy because the copies overwrite these paths; each bitmap is
			// only shown in a branch where its file exists.
			imgC_2 = BitmapFactory.decodeFile(newImgPath[1], null);
			imgC_3 = BitmapFactory.decodeFile(newImgPath[2], null);
			if (img1_2.exists()) {
				if (img1_3.exists()) {
					img_01.setImageBitmap(imgC_2);
					img_02.setImageBitmap(imgC_3);
					img_03.setImageResource(R.drawable.add_photo);
					tv_03.setVisibility(View.GONE);
					falg_03 = false;
					copyFile(newImgPath[1], newImgPath[0]);
					copyFile(imgPath[1], imgPath[0]);
					copyFile(newImgPath[2], newImgPath[1]);
					copyFile(imgPath[2], imgPath[1]);
					img1_3.delete();
					tempimg1_3.delete();
				} else {
					// Two photos held: slot 2 moves to slot 1, slot 2 is emptied and slot 3's
					// container hidden, since only the slot after the last photo stays open.
					if (!img1_3.exists()) {
						rl_03.setVisibility(View.GONE);
						img_02.setImageResource(R.drawable.add_photo);
						img_01.setImageBitmap(imgC_2);
						tv_02.setVisibility(View.GONE);
						falg_02 = false;
						copyFile(newImgPath[1], newImgPath[0]);
						copyFile(imgPath[1], imgPath[0]);
						img1_2.delete();
						tempimg1_2.delete();
					}
				}

			} else {
				// Only one photo held: slot 1 is emptied and slot 2's container hidden.
				if (!img1_2.exists()) {
					rl_02.setVisibility(View.GONE);
					img_01.setImageResource(R.drawable.add_photo);
					tv_01.setVisibility(View.GONE);
					falg_01 = false;
					img1_1.delete();
					tempimg1_1.delete();
				}
			}
			imgCount--;
			break;

		case 2:
			img2_2 = new File(newImgPath[1]);
			img2_3 = new File(newImgPath[2]);
			tempimg2_2 = new File(imgPath[1]);
			tempimg2_3 = new File(imgPath[2]);
			Bitmap img;
			img = BitmapFactory.decodeFile(newImgPath[2], null);
			if (img2_3.exists()) {
				img_02.setImageBitmap(img);
				tv_03.setVisibility(View.GONE);
				img_03.setImageResource(R.drawable.add_photo);
				falg_03 = false;
				// Slot 2 is deleted before the renames so the target names are free; both the "_c"
				// and raw files of slot 3 move into slot 2.
				img2_2.delete();
				img2_3.renameTo(new File(newImgPath[1]));
				tempimg2_2.delete();
				tempimg2_3.renameTo(new File(imgPath[1]));
			} else {
				// No photo in slot 3: slot 2 is cleared and slot 3's container hidden.
				img_02.setImageResource(R.drawable.add_photo);
				tv_02.setVisibility(View.GONE);
				rl_03.setVisibility(View.GONE);
				falg_02 = false;
				img2_2.delete();
				tempimg2_2.delete();
			}
			imgCount--;
			break;
		case 3:
			img3_3 = new File(newImgPath[2]);
			tempimg3_3 = new File(imgPath[2]);
			// Slot 3 is the last slot, so nothing moves down; its files are deleted and its view
			// reset.
			img_03.setImageResource(R.drawable.add_photo);
			falg_03 = false;
			tv_03.setVisibility(View.GONE);

			img3_3.delete();
			tempimg3_3.delete();
			imgCount--;
			break;

		default:
			break;
		}

	}

	// 复制文件
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			InputStream inStream = new FileInputStream(oldPath); // 读入原文件
			FileOutputStream fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1444];
			while ((byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread; // 字节数 文件大小
				System.out.println(bytesum);
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
			fs.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * NORMAL mode with direction enabled, so the map is not moved on each fix; the view moves only
	 * in seekToMyLocation on the first fix.
	 */
	private void setBaiduMap() {
		MyLocationConfiguration configuration = new MyLocationConfiguration(
				MyLocationConfiguration.LocationMode.NORMAL, true, null);
		baiduMap.setMyLocationConfigeration(configuration);
	}

	/**
	 * Latest fix from the listener; null until the first callback, and submit refuses to send
	 * while it is null.
	 */
	private BDLocation bdLocation;
	/**
	 * Cleared after the first fix so the map recentres only once.
	 */
	private boolean isFirstLocate = true;
	private LocationClient locationClient;
	private int firstZoom = 16; // 地图首次定位时的缩放倍数

	/**
	 * The overlay is enabled before the client starts so the first fix can be drawn.
	 */
	private void startLocation() {
		baiduMap.setMyLocationEnabled(true);
		locationClient.start();
	}
	
	/**
	 * Animates the map to the fix's latitude and longitude at zoom level 16.
	 */
	public void seekToMyLocation(BDLocation location) {
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLngZoom(
				new LatLng(location.getLatitude(), location.getLongitude()),
				firstZoom);
		baiduMap.animateMapStatus(u);
	}

	/**
	 * Posts a punch with type "3", the current fix, reason and address text; photo1 to photo3
	 * carry the "_c" files that exist, or an empty string otherwise. Because del keeps slots
	 * packed, two photos fill photo1 and photo2.
	 */
	private void submit() throws Exception {
		if (bdLocation == null) {
			toast("正在定位，请稍候");
			return;
		}
		final File photo01 = new File(newImgPath[0]);
		final File photo02 = new File(newImgPath[1]);
		final File photo03 = new File(newImgPath[2]);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "https://office.example/apis/user/punch";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("longitude", bdLocation.getLongitude());
		params.put("latitude", bdLocation.getLatitude());
		params.put("message", et_reason.getText().toString().trim());
		params.put("punch_address", tv_addr.getText().toString().trim());
		params.put("place_error", place_error);
		params.put("status", status);
		params.put("type", "3");
		if (photo01.exists()) {
			params.put("photo1", new File(newImgPath[0]));
		} else {
			params.put("photo1", "");
		}
		if (photo02.exists()) {
			params.put("photo2", new File(newImgPath[1]));
		} else {
			params.put("photo2", "");
		}
		if (photo03.exists()) {
			params.put("photo3", new File(newImgPath[2]));
		} else {
			params.put("photo3", "");
		}

		// The progress dialog is dismissed in both callbacks, before the response is parsed.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// On success it broadcasts a refresh, shows the server message, opens the
					// record list and closes this screen; otherwise it only shows the message and
					// stays.
					if (JsonUtil.isSuccess(obj)) {
						// 发送更新广播
						Intent intent = new Intent(
								"com.example.broadcasttext.My_BROADCAST");
						sendBroadcast(intent);
						JsonUtil.toastWrongMsg(SignOutActivity.this, obj);
						ActivityUtil.startActivity(SignOutActivity.this,
								SignRecordActivity.class);
						finish();
					} else {
						JsonUtil.toastWrongMsg(SignOutActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Any transport failure gives the same network hint, whatever the status code.
				toast("请检查网络");
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK for request 300 reads tempPath into a slot; a cancelled capture leaves
		// photos and imgCount unchanged.
		super.onActivityResult(requestCode, resultCode, data);
		/**
		 * 若拍摄之后执行 300:拍摄
		 */
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 300:
				File temp = new File(tempPath);
				cropPhoto(Uri.fromFile(temp));
				break;
			default:
				break;
			}
		}

	}

	/**
	 * Dispatches by view id; it declares Exception only because submit does, and the photo areas
	 * open the add dialog only for empty slots.
	 */
	public void onClick(View v) throws Exception {
		switch (v.getId()) {
		case R.id.rl_01:
			if (!falg_01) {
				addImg(1);
			}
			break;
		case R.id.tv_01:
			delImg(1);
			break;
		case R.id.rl_02:
			if (!falg_02) {
				addImg(2);
			}
			break;
		case R.id.tv_02:
			delImg(2);
			break;
		case R.id.rl_03:
			if (!falg_03) {
				addImg(3);
			}
			break;
		case R.id.tv_03:
			delImg(3);
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(SignOutActivity.this);
			break;
		case R.id.img_punch:
			submit();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Forwards the pause to the MapView and closes any open info window before the activity
	 * pauses.
	 */
	@Override
	protected void onPause() {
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
	 * Disables the overlay, destroys the map and stops the location client, so no further fixes
	 * reach the listener.
	 */
	@Override
	protected void onDestroy() {
		// 退出时销毁定位
		baiduMap.setMyLocationEnabled(false);
		mapView.onDestroy();
		locationClient.stop();
		super.onDestroy();
	}

	/**
	 * Each non-null fix replaces bdLocation and updates the overlay with a fixed 200 accuracy
	 * radius and the device direction. On the first fix only, it centres the map and notifies one
	 * thread waiting on the SignOutActivity class monitor. The address label is refreshed on every
	 * fix.
	 */
	class MyLocationListenner implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location != null) {
				bdLocation = location; // 记录当前的定位结果
				MyLocationData locData = new MyLocationData.Builder()
						.accuracy(200f).direction(location.getDirection())
						.latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				baiduMap.setMyLocationData(locData);
				// 首次定位
				if (isFirstLocate) {
					seekToMyLocation(location);
					isFirstLocate = false;
					synchronized (SignOutActivity.class) {
						SignOutActivity.class.notify();
					}
				}
				tv_addr.setText(bdLocation.getAddrStr());
			}
		}
	}

}
