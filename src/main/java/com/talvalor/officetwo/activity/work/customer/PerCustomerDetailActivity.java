/*
 * Shows one personal customer's record and the actions on it. onCreate reads customer_id, type and
 * flag from the launching intent, starts the asynchronous LoadData request that fills the header
 * views, and hosts three fragments in a ViewPager. The selected page sets buttonType, which
 * decides what the bottom button does. Title-bar buttons open a call dialog or a popup menu for
 * transferring the customer or adding it to contacts. Tapping the avatar runs camera or gallery,
 * then crop, a local save to imagePath and an upload; a "finish" broadcast or a successful upload
 * re-runs LoadData.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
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

/**
 * 个人客户详情
 */
public class PerCustomerDetailActivity extends BaseActivity implements android.view.View.OnClickListener {

	/**
	 * Pixel width from MathUtil.getPhonePX, set in onCreate; it becomes the width of the first
	 * visible row in both bottom dialogs.
	 */
	int screenWidth;
	private ImageView img_address;
	private LinearLayout ll_goback;
	private ViewPager mViewPager;
	private TextView tv_name;
	private TextView tv_pos;
	private TextView tv_address;
	private ImageView img_isvip;
	private LinearLayout ll_more;
	private LinearLayout ll_button;
	private LinearLayout ll_tel;

	private TextView tv_del;
	private TextView tv_follow;
	private TextView tv_business;
	private TextView tv_hetong;
	private TextView tv_data;
	private ImageView img_level;
	private ImageCircleView header_pic;

	
	/**
	 * One fixed file shared by three steps: the camera writes here, setPicToView overwrites it
	 * with the cropped bitmap, and saveHeadPic uploads it. Each new photo replaces the previous
	 * one.
	 */
	private String imagePath = SignActivity.PATH_IMAGE + "/head.jpg";// 头像保存路径
	/**
	 * Layout params object that dialog and dialogCallCustomer each overwrite with the params of
	 * the row they widen.
	 */
	ViewGroup.LayoutParams para;
	
	/**
	 * Filled by LoadData. Until that response arrives both stay "", so the call dialog shows "()"
	 * and the call is skipped because the phone length is 0.
	 */
	String cantacts_name="";
	String cantacts_phone="";
	private Bitmap bmp = null;
	/**
	 * Holds the stream opened by setPicToView; it is closed in that method's finally block.
	 */
	FileOutputStream outStream = null;


	/**
	 * The order of this list fixes the page indices 0, 1 and 2 that onPageSelected and the tab
	 * clicks rely on.
	 */
	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
	String customer_id = "";
	/**
	 * Mirrors the current page: "1" for page 0, "2" for page 1, "3" for page 2. It starts at "1"
	 * to match the first page shown, and onClick on ly_ll branches on it.
	 */
	String buttonType = "1";
	/**
	 * Passed through unchanged as the "type" parameter of AddComCantacts; getStringExtra gives
	 * null when the extra is absent.
	 */
	String type="";
	/**
	 * Record id taken from the result's "id"; AddComCantacts sends it as contanct_id, so it is ""
	 * if that runs before LoadData completes.
	 */
	String itemId = "";
	String customerName = "";
	String flag="";
	/**
	 * Updated only when the server sends a non-empty value. If it stays "", neither branch in
	 * showPopupWindow runs and tv_01 keeps its layout visibility.
	 */
	String is_main = "";
	
	
	private TextView tv_aaaaaaa;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_per_customer_detail);

		// getStringExtra returns null for a missing extra, and that null replaces the "" default
		// and is sent as custorm_id in every request.
		customer_id = getIntent().getStringExtra("customer_id");
		type =  getIntent().getStringExtra("type");
		flag =  getIntent().getStringExtra("flag");
		screenWidth = MathUtil.getPhonePX(this);

		// Registered here and unregistered in onDestroy; the two calls must stay paired.
		IntentFilter addressintentFilter = new IntentFilter();
		addressintentFilter.addAction("finish");
		receiver_area = new MyReceiver();
		registerReceiver(receiver_area, addressintentFilter);
		mContext = this;
		// LoadData only queues a request, and its response handler runs after onCreate returns, by
		// which time initView has assigned the views it writes to. initData must precede initView
		// because initViewPage builds the adapter from mFragmentList.
		LoadData();
		initData();
		initView();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		// Clearing keeps exactly three pages. Only fragment01 and fragment05 are kept in fields;
		// fragment01 is the one FollowData later tells to reload.
		mFragmentList.clear();
		fragment01 = new FragmentPer_follow(); // 跟进生意
		FragmentContract fragment04 = new FragmentContract(); // 合同记录
		fragment05 = new Fragment_Per_Data(); // 基本资料

		mFragmentList.add(fragment01);
		mFragmentList.add(fragment04);
		mFragmentList.add(fragment05);
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_tel = (LinearLayout) findViewById(R.id.titlebar_tel_ll);
		ll_more = (LinearLayout) findViewById(R.id.titlebar_more_ll);
		
		header_pic = (ImageCircleView) findViewById(R.id.img_head);
		ll_button = (LinearLayout) findViewById(R.id.ly_ll);
		ll_button.setVisibility(View.VISIBLE);

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_del = (TextView) findViewById(R.id.tv_del);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_aaaaaaa = (TextView) findViewById(R.id.img_aaaaaaa);

		img_isvip = (ImageView) findViewById(R.id.img_isvip);
		img_address = (ImageView) findViewById(R.id.img_address);
		img_level = (ImageView) findViewById(R.id.img_level);

		tv_follow = (TextView) findViewById(R.id.tv_follow);
		tv_business = (TextView) findViewById(R.id.tv_business);
		tv_hetong = (TextView) findViewById(R.id.tv_contract);
		tv_data = (TextView) findViewById(R.id.tv_data);

		mViewPager = (ViewPager) findViewById(R.id.view_pager);
		initViewPage();

		ll_goback.setOnClickListener(this);
		ll_button.setOnClickListener(this);
		ll_tel.setOnClickListener(this);
		ll_more.setOnClickListener(this);

		tv_follow.setOnClickListener(this);
		tv_business.setOnClickListener(this);
		tv_data.setOnClickListener(this);
		tv_hetong.setOnClickListener(this);
		header_pic.setOnClickListener(this);

		// Sets the bottom button's starting label from buttonType, which is "1" at this point, so
		// the label starts as the page-0 text.
		if ("1".equals(buttonType)) {
			tv_del.setText("今日已联系");
		}

		else if ("3".equals(buttonType)) {

			tv_del.setText("完成");

		} else if ("2".equals(buttonType)) {

			tv_del.setText("创建合同");
		}
	}

	/**
	 * 给ViewPage初始化数据
	 */
	private void initViewPage() {

		PagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
		mViewPager.setAdapter(adapter);
		// A limit equal to the page count, here 3, keeps every fragment alive, so fragment01 still
		// exists when FollowData calls FollowScheduleList from another page.
		mViewPager.setOffscreenPageLimit(mFragmentList.size());
		mViewPager.setCurrentItem(0);
		// Handles swipes; the tab clicks in onClick set the same state. Page 2 hides the button
		// and leaves its label unchanged.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {

				switch (index) {

				case 0:
					mViewPager.setCurrentItem(0);
					buttonType = "1";
					tv_del.setText("今日已联系");
					ll_button.setVisibility(View.VISIBLE);
					break;

				case 1:

					mViewPager.setCurrentItem(1);
					buttonType = "2";
					tv_del.setText("创建合同");
					ll_button.setVisibility(View.VISIBLE);

					break;

				case 2:
					mViewPager.setCurrentItem(2);
					buttonType = "3";
					ll_button.setVisibility(View.GONE);
					break;
				}
			}

			@Override
			public void onPageScrolled(int position, float offs, int offsPix) {
			}

			@Override
			public void onPageScrollStateChanged(int index) {
			}

		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;

		// Bottom button: "1" posts today's contact, "2" opens CustmorContractActivity with the id
		// and name, and "3" does nothing because the button is hidden on that page. customerName
		// is "" if LoadData hasn't answered yet.
		case R.id.ly_ll:

			Intent intent = new Intent();
			if ("1".equals(buttonType)) {
				FollowData();

			} else if ("2".equals(buttonType)) {

				intent.putExtra("customer_id", customer_id);
				intent.putExtra("customerName", customerName);

				intent.setClass(mContext, CustmorContractActivity.class);
				startActivity(intent);
			}

			break;

		case R.id.titlebar_more_ll:
			showPopupWindow(v);
			break;

		// The tab handlers repeat onPageSelected's state changes. setCurrentItem also fires
		// onPageSelected when the page actually changes, and that is where the label text is set.
		case R.id.tv_follow:
			mViewPager.setCurrentItem(0);
			buttonType = "1";
			ll_button.setVisibility(View.VISIBLE);
			break;

		case R.id.tv_contract:
			mViewPager.setCurrentItem(1);
			buttonType = "2";
			ll_button.setVisibility(View.VISIBLE);
			break;

		case R.id.tv_data:
			mViewPager.setCurrentItem(2);
			buttonType = "3";
			ll_button.setVisibility(View.GONE);
			break;

		case R.id.titlebar_tel_ll:

			dialogCallCustomer();
			break;

		case R.id.img_head:

			dialog();
			break;

		}
	}

	/* 选择图片 */
	@SuppressWarnings("deprecation")
	private void dialog() {
		// Reuses the dialog_select_photo layout. tv_big is hidden and tv_camera is stretched to
		// screenWidth; the remaining rows are camera, gallery and cancel.
		View view = View.inflate(this, R.layout.dialog_select_photo, null);
		final TextView Txt01 = (TextView) view.findViewById(R.id.tv_big);
		final TextView Txt02 = (TextView) view.findViewById(R.id.tv_camera);
		final TextView Txt03 = (TextView) view.findViewById(R.id.tv_photo);
		final TextView Txt04 = (TextView) view.findViewById(R.id.tv_cancel);
		View v = view.findViewById(R.id.select_Gender_V);

		Txt01.setVisibility(View.GONE);
		para = Txt02.getLayoutParams();
		para.width = screenWidth;
		Txt02.setLayoutParams(para);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		// 拍照
		Txt02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The camera is told to write its full image to imagePath. Result 301 in
				// onActivityResult then crops that same file.
				Uri dstUri = Uri.fromFile(new File(imagePath));
				Intent intentCamera = new Intent();
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
				intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intentCamera, 301);
				dialog.cancel();
			}
		});

		// 从相册选取
		Txt03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentPhoto = new Intent();
				intentPhoto.setAction(Intent.ACTION_PICK);
				intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request 302 returns the picked image's Uri in the result intent's data, which
				// onActivityResult passes to cropPhoto.
				startActivityForResult(intentPhoto, 302);
				dialog.cancel();
			}
		});

		// 取消
		Txt04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// A click on select_Gender_V also cancels, so this dialog can be closed from any of its
		// rows.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});
	}

	/**
	 * 今日已联系
	 */
	private void FollowData() {

		// Asks the server to record today's contact with this customer, using a 5000 ms timeout
		// and the company and user ids from SharedPrefUtil. It shows a blocking progress dialog
		// while the request runs.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.crm-demo.example/apis/crm/customer/today-contanct";
		params.put("custorm_id", customer_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

				// Dismissing before parsing means the dialog closes even when the body fails to
				// parse.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));

					if (JsonUtil.isSuccess(obj)) {

						// On success the follow-up fragment reloads its list so the new contact
						// appears without leaving the screen.
						fragment01.FollowScheduleList();

					} else {
						JsonUtil.toastWrongMsg(PerCustomerDetailActivity.this, obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					obj.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// 联网获取数据
		public void LoadData() {
			// Fetches the customer record and fills the header views. It has no progress dialog
			// and is public because MyReceiver and saveHeadPic call it again to refresh.
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(5000);
			RequestParams params = new RequestParams();
			String url = "http://app.crm-demo.example/apis/crm/customer/personal-detail";
			params.put("custorm_id", customer_id);
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("user_id", SharedPrefUtil.getUserID());
			client.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						// "result" is read before the success check, so a body without it throws
						// here and is only printed, with no toast.
						JSONObject result = obj.getJSONObject("result");

						if (JsonUtil.isSuccess(obj)) {

							tv_name.setText(result.getString("username"));
							customerName = result.getString("username");
							tv_pos.setText(result.getString("position"));
							tv_address.setText(result.getString("company_address"));

							// An empty address hides the address icon, and an empty position hides
							// tv_aaaaaaa.
							if ("".equals(result.getString("company_address"))) {
								img_address.setVisibility(View.GONE);
							}
							
							if ("".equals(result.getString("position"))) {
								tv_aaaaaaa.setVisibility(View.GONE);
							}
							
							if (!"".equals(result.getString("is_main"))) {
								is_main = result.getString("is_main");
							}

							// head_pic is a path that gets appended to the server's base address.
							// Picasso loads the image asynchronously into header_pic.
							Picasso.with(PerCustomerDetailActivity.this)
									.load("http://app.crm-demo.example/" + result.getString("head_pic")).into(header_pic);

							cantacts_name = result.getString("username");
							cantacts_phone = result.getString("mobile");
							itemId = result.getString("id");

							// An is_vip value other than "0" or "1" leaves the icon as the layout
							// set it. Likewise, a level outside A to E leaves img_level unchanged.
							if ("0".equals(result.getString("is_vip"))) {
								img_isvip.setImageResource(R.drawable.notvip);
							} else if ("1".equals(result.getString("is_vip"))) {
								img_isvip.setImageResource(R.drawable.vip_icon);
							}

							String level = result.getString("level");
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

						} else {
							JsonUtil.toastWrongMsg(PerCustomerDetailActivity.this, obj);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						obj.getString("message");

					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
		}
		
		/**
		 * 释放公海客户
		 */
		private void freeCustomerData(){

			// Sends the release request for this customer. On success it shows the server's
			// message and closes the activity; on failure it toasts the "message" field of the
			// error body.
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(5000);
			RequestParams params = new RequestParams();
			String url = "http://app.crm-demo.example/apis/crm/customer/free-custorm";
			params.put("custorm_id", customer_id);
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("user_id", SharedPrefUtil.getUserID());

			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));

						if (JsonUtil.isSuccess(obj)) {

							JsonUtil.toastWrongMsg(PerCustomerDetailActivity.this, obj);
							ActivityUtil.finish(PerCustomerDetailActivity.this);
							
						} else {
							JsonUtil.toastWrongMsg(PerCustomerDetailActivity.this, obj);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						String msg = obj.getString("message");
						toast(msg);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	
		/**
		 * Any "finish" broadcast received while this activity is alive re-fetches the detail, so
		 * changes made on other screens show up here.
		 */
		class MyReceiver extends BroadcastReceiver {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("finish")) {

				LoadData();
				}

			}

		}
		
		/**
		 * Kept as fields so FollowData and the fragment setup share the same instances. mContext
		 * is set to this in onCreate.
		 */
		FragmentPer_follow fragment01;
		Fragment_Per_Data fragment05;
		Context mContext;
		private MyReceiver receiver_area;
		
		/**
		 * 转交同事、拍照、选图及裁剪后的回调
		 */
		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {

			super.onActivityResult(requestCode, resultCode, data);
			Uri uri;
			switch (requestCode) {
			// Request 300 comes from CompanyEmployeeActivity, started by the popup's transfer row.
			// The activity closes whatever the resultCode is.
			case 300:
			{
				ActivityUtil.finish(this);
				break;
			}
			// 拍照
			case 301: {
				// Only RESULT_OK is handled, since a cancelled capture may leave imagePath with no
				// new content.
				if (resultCode == RESULT_OK) {
					File temp = new File(imagePath);
					cropPhoto(Uri.fromFile(temp));
				}
				break;
			}
			// 直接从相册获取
			case 302: {
				// The gallery case checks data rather than resultCode; a cancelled pick gives null
				// data and is ignored.
				if (data != null) {
					uri = data.getData();
					cropPhoto(uri);
				}
				break;
			}

			// cropPhoto asks for return-data, so the 300x300 bitmap arrives in the extras under
			// "data". It is written to imagePath, decoded back for display, and then uploaded by
			// saveHeadPic, which reads the same file.
			case 303: {
				if (data != null) {
					Bitmap head = data.getExtras().getParcelable("data");
					setPicToView(head); // 保存在SD卡中
					bmp = BitmapFactory.decodeFile(imagePath);
					header_pic.setImageBitmap(bmp);
					saveHeadPic();
				}
				break;
			}
			}

		}

		/**
		 * 上传头像
		 */
		private void saveHeadPic() {

			// Posts imagePath as a multipart file together with the ids. If the file is missing,
			// the FileNotFoundException is printed and the request is still sent without head_pic.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://app.crm-demo.example/apis/crm/customer/upload-headpic";

			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("custorm_id", customer_id);
			try {
				params.put("head_pic", new File(imagePath));
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}

			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					dlg.dismiss();
					try {
				Log.e("TAG","---------------------------------333333333333333");
						JSONObject obj = new JSONObject(new String(responseBody));
						// The server message is toasted on every parsed reply. Success then
						// re-runs LoadData so header_pic shows the image as stored on the server.
						JsonUtil.toastWrongMsg(PerCustomerDetailActivity.this, obj);
						if (JsonUtil.isSuccess(obj)) {
							LoadData();
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					dlg.dismiss();
					toast("请检查网络");

				}
			});
		}

		/**
		 * 截取图片
		 */
		public void cropPhoto(Uri uri) {
			// Opens a crop screen on the given Uri with a 1:1 ratio and a 300x300 output. Because
			// return-data is true, the result comes back in the intent rather than as a file.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			// crop=true 是设置在开启的Intent中设置显示的VIEW可裁剪
			intent.putExtra("crop", "true");
			// aspectX aspectY 是宽高的比例
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			// outputX outputY 是裁剪图片宽高
			intent.putExtra("outputX", 300);
			intent.putExtra("outputY", 300);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, 303);
		}
		
		/**
		 * 把裁剪后的头像保存到SD卡
		 * 
		 * @param mBitmap
		 */
		private void setPicToView(Bitmap mBitmap) {
			// Writes nothing when external storage isn't mounted. In that case case 303 decodes
			// whatever file imagePath already holds.
			String sdStatus = Environment.getExternalStorageState();
			if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
				return;
			}

			String fileName = imagePath;
			// Creates the image folder from SignActivity.PATH_IMAGE if it is missing, so opening
			// the stream doesn't fail on a fresh install.
			new File(fileName).getParentFile().mkdirs();
			try {
				outStream = new FileOutputStream(fileName);
				// JPEG at quality 100, which overwrites the camera's full-size file at the same
				// path.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				try {
					outStream.flush();
					outStream.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		
		/**
		 * Builds the "more" menu from pop_gary_five. tv_04 and tv_05 are always hidden, and
		 * is_main decides whether the transfer row stays.
		 */
		private void showPopupWindow(View v) {
			/** 获取自定义菜单布局文件 */
			View contentView = LayoutInflater.from(this).inflate(R.layout.pop_gary_five, null);

			final Intent intent = new Intent();
			// The fourth argument makes the popup focusable, which together with the background
			// drawable set below lets outside taps dismiss it.
			final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, true);

			TextView tv_01 = (TextView) contentView.findViewById(R.id.tv_01);
			TextView tv_02 = (TextView) contentView.findViewById(R.id.tv_02);
			TextView tv_03 = (TextView) contentView.findViewById(R.id.tv_03);
			TextView tv_04 = (TextView) contentView.findViewById(R.id.tv_04);
			TextView tv_05 = (TextView) contentView.findViewById(R.id.tv_05);
			
			tv_01.setText("转让客户");
			tv_02.setText("释放客户");
			tv_03.setText("添加到通讯录");
			
			tv_04.setVisibility(View.GONE);
			tv_02.setVisibility(View.GONE);
			tv_05.setVisibility(View.GONE);


			if("0".equals(is_main)){
				tv_01.setVisibility(View.GONE);
				tv_02.setVisibility(View.GONE);
			}else if("1".equals(is_main)){
				tv_01.setVisibility(View.VISIBLE);
				tv_02.setVisibility(View.GONE);
			}
			
			// Transfer starts CompanyEmployeeActivity with request code 300; onActivityResult
			// closes this activity when it returns.
			tv_01.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					intent.putExtra("custorm_id", customer_id);
					intent.setClass(mContext, CompanyEmployeeActivity.class);
					startActivityForResult(intent, 300);

					popupWindow.dismiss();

				}
			});

			tv_02.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					freeCustomerData();
					
					
					popupWindow.dismiss();

				}
			});

			tv_03.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialogAdd();
					popupWindow.dismiss();

				}
			});

			popupWindow.setTouchable(true);

			popupWindow.setTouchInterceptor(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					return false;
					// 这里如果返回true的话，touch事件将被拦截
					// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				}
			});

			popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
			// The offsets shift the popup 110 px left and 10 px down from the anchor's bottom-left
			// corner.
			popupWindow.showAsDropDown(v, -110, 10);
		}
		
		/**
		 * 加入到通讯录
		 */
		private void dialogAdd() {

			// Confirmation dialog built from dialog_del. The left button only cancels; the right
			// one calls AddComCantacts with the itemId loaded by LoadData.
			View view = View.inflate(this, R.layout.dialog_del, null);
			final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			final Button tv_left = (Button) view.findViewById(R.id.tv_left);
			final Button tv_right = (Button) view.findViewById(R.id.tv_right);
			tv_title.setText("是否加入通讯录?");
			final Dialog dialog = new Dialog(this, R.style.friend_dialog);
			dialog.setContentView(view);
			dialog.show();
			tv_left.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View paramView) {

					dialog.cancel();
				}
			});

			tv_right.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					AddComCantacts(itemId);
					dialog.cancel();
				}
			});

		}
		
		
		private void AddComCantacts(String itemId) {

			// Sends itemId as contanct_id along with the type extra from the launching intent.
			// Both reply branches toast the server's message, so the user sees the outcome either
			// way.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://app.crm-demo.example/apis/crm/customer/transform-custorm";
			params.put("contanct_id", itemId);
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("custorm_id", customer_id);
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("type", type);

			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));

						if (JsonUtil.isSuccess(obj)) {
							JsonUtil.toastWrongMsg(PerCustomerDetailActivity.this, obj);
						} else {
							JsonUtil.toastWrongMsg(PerCustomerDetailActivity.this, obj);
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						obj.getString("message");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

		}
	
		
		private void dialogCallCustomer() {

			// Reuses the photo dialog layout. The camera row is hidden, and the gallery row
			// becomes a full-width "name(phone)" entry that places the call.
			View view = View.inflate(this, R.layout.dialog_select_photo, null);
			final TextView Txt01 = (TextView) view.findViewById(R.id.tv_big);
			final TextView Txt02 = (TextView) view.findViewById(R.id.tv_camera);
			final TextView Txt03 = (TextView) view.findViewById(R.id.tv_photo);
			final TextView Txt04 = (TextView) view.findViewById(R.id.tv_cancel);
			View v = view.findViewById(R.id.select_Gender_V);

			Txt01.setVisibility(View.GONE);
			Txt02.setVisibility(View.GONE);
			para = Txt03.getLayoutParams();
			para.width = screenWidth;
			Txt03.setLayoutParams(para);
			Txt03.setText(cantacts_name+"("+cantacts_phone+")");
			final Dialog dialog = new Dialog(this, R.style.friend_dialog);
			dialog.setContentView(view);
			dialog.show();

			// 拨打电话
			Txt03.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// An empty phone skips the call but still closes the dialog. ACTION_CALL dials
					// at once rather than opening the dialer, which needs the CALL_PHONE
					// permission.
					if (cantacts_phone.length() != 0) {
						Intent intentCall = new Intent(Intent.ACTION_CALL,
								Uri.parse("tel:" + cantacts_phone));
						startActivity(intentCall);
					}
					dialog.cancel();
				}
			});

			// 取消
			Txt04.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.cancel();
				}
			});

			v.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dialog.cancel();
				}
			});

		}
		
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			// Matches the registerReceiver in onCreate; without it the receiver would outlive the
			// activity and Android would report it as leaked.
			unregisterReceiver(receiver_area);
		}
		

}
