/*
 * Lets the user edit or delete an existing meeting room: onCreate reads the room's id, image path,
 * name and address from the launching Intent, fills the form, and loads the current image with
 * Picasso. Tapping the photo area opens a bottom dialog to take a picture or pick one from the
 * gallery; onActivityResult sends the result through cropPhoto or cropPhotoA, which save it to
 * imgPath[0], hand it to ImageUtil, and preview newImgPath[0]. The title-bar button posts the
 * edit, the delete button sends a delete request after a confirm dialog, and back and the
 * title-bar back button both ask before leaving. A success from either request returns RESULT_OK
 * and closes the activity.
 */
package com.talvalor.officetwo.activity.work.metting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ImageUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑会议室
 *
 */
public class UpdataMettingRoomActivity extends BaseActivity implements View.OnClickListener {
	//基础控件
	private TextView tv_title, tv_submit;
	private LinearLayout ll_goback;
	private Button btn_del;
	private ImageView img_photo, img_addPhoto;
	private EditText et_name, et_pos;
	private RelativeLayout rl_pos;
	
	//适配
	ViewGroup.LayoutParams para;
	int screenWidth;	//屏幕宽度
	
	//数据
	String roomID = "", roomImg = "", roomName = "", roomAddr = "";
	//图片地址
	public static final String PATH_SDCARD = Environment.getExternalStorageDirectory().getPath();
	/**
	 * All local image files live under this folder on external storage; initData creates it if it
	 * is missing.
	 */
	public static final String PATH_IMAGE = PATH_SDCARD + "/269office/Img";
	private String tempPath = PATH_IMAGE + "/photo.jpg";// 拍照原图
	//文件地址
	private String[] imgPath = {PATH_IMAGE + "/tempimg_1.jpg", };
	/**
	 * Field initializers run in textual order, so imgPath is already set when getNewPath reads
	 * imgPath[0] here; the call runs during construction, before onCreate.
	 */
	private String[] newImgPath = { getNewPath(imgPath[0]), };
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_metting_room);
		
		// Stored so that addImg can stretch the photo-picker dialog rows to full screen width.
		screenWidth = MathUtil.getPhonePX(this);
		
		// Any of these extras may be null if the caller did not supply them; the fields then hold
		// null rather than the empty-string defaults.
		roomID = getIntent().getStringExtra("roomID");
		roomImg = getIntent().getStringExtra("roomImg");
		roomName = getIntent().getStringExtra("roomName");
		roomAddr = getIntent().getStringExtra("roomAddr");
		
		initView();
		initData();
		initEvent();
	}

	private void initView() {
		doTitle();
		img_photo = (ImageView) findViewById(R.id.img_photo);
		img_addPhoto = (ImageView) findViewById(R.id.img_addPhoto);
		rl_pos = (RelativeLayout) findViewById(R.id.rl_photo);
		
		et_name = (EditText) findViewById(R.id.et_name);
		et_pos = (EditText) findViewById(R.id.et_pos);
		btn_del = (Button) findViewById(R.id.btn_del);
		btn_del.setVisibility(View.VISIBLE);
	}
	
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("编辑会议室");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setOnClickListener(this);
		ll_goback.setVisibility(View.VISIBLE);
		tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_submit.setOnClickListener(this);
		tv_submit.setVisibility(View.VISIBLE);
	}

	private void initData() {
		// 检查存放图片的文件目录是否存在
		File file = new File(PATH_IMAGE);
		// mkdirs also creates missing parents; any exception is ignored, and later file writes
		// then fail in their own try blocks.
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
			}
		}
		// 删除原有的文件
		for (int i = 0; i < newImgPath.length; i++) {
			// Old temp images are removed at start so that submit's exists() check on
			// newImgPath[0] only sees a picture chosen in this session.
			File img_01 = new File(newImgPath[i]);
			File img_02 = new File(imgPath[i]);
			if (img_01.exists()) {
				img_01.delete();
			}
			if (img_02.exists()) {
				img_02.delete();
			}
		}
		
		et_name.setText(roomName);
		et_pos.setText(roomAddr);
		// roomImg is a server-relative path appended to the base address; the add-photo
		// placeholder is hidden because an image already exists.
		Picasso.with(this).load("http://app.office.example/" + roomImg).into(img_photo);
		img_addPhoto.setVisibility(View.GONE);
	}
	
	private void initEvent() {
		rl_pos.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}
	
	//提交
	private void submit() {
		// If no new picture was made, this file does not exist and the request sends an empty
		// room_image.
		File photo = new File(newImgPath[0]);
		
		String name = et_name.getText().toString().trim();
		String pos = et_pos.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			toast("请填写会议室名称");
		}
		else if (TextUtils.isEmpty(pos)) {
			toast("请填写位置说明");
		}
		else {
			AsyncHttpClient client = new AsyncHttpClient();
			// Timeout is in milliseconds, so the modify request gives up after 5 seconds.
			client.setTimeout(5000);
			RequestParams params = new RequestParams();
			String url = "http://app.office.example/apis/meet-room/modify-meet-room";
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("room_id", roomID);
			params.put("room_name", name);
			params.put("room_address", pos);
			if(photo.exists()){
				try {
					params.put("room_image", new File(newImgPath[0]));	//room_image
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				params.put("room_image", "");
			}
			// The progress dialog is dismissed first in both onSuccess and onFailure, so it closes
			// even when the reply fails to parse.
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						// The server's message is shown in both branches; only success sets
						// RESULT_OK and finishes.
						if(JsonUtil.isSuccess(obj)){
							JsonUtil.toastWrongMsg(UpdataMettingRoomActivity.this, obj);
							setResult(RESULT_OK);
							finish();
						} else {
							JsonUtil.toastWrongMsg(UpdataMettingRoomActivity.this, obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					dlg.dismiss();
					toast("请检查网络");
				}
			});
		}
	}
	
	//删除
	private void del() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/meet-room/delete-meet-room";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("room_id", roomID);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		// Unlike submit, this is a GET with no timeout set, and the reply's message is shown
		// before checking success.
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					JsonUtil.toastWrongMsg(UpdataMettingRoomActivity.this, obj);
					if (JsonUtil.isSuccess(obj)) {
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	
	//确认退出编辑或删除
	private void dialog(final int type){
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		final Button tv_left = (Button) view.findViewById(R.id.tv_left);
		final Button tv_right = (Button) view.findViewById(R.id.tv_right);
		// Type 1 confirms leaving without saving, and type 2 confirms deleting; any other value
		// leaves the default title and makes the confirm button do nothing.
		if(1 == type){
			tv_title.setText(R.string.determine_edit);
		} else if(2 == type){
			tv_title.setText(R.string.determine_delete);
		}
		
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		
		//取消
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		//确定
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// For type 1 the activity finishes without setting a result; for type 2 closing is
				// left to del's success callback.
				if(1 == type){
					finish();
					dialog.cancel();
				} else if(2 == type){
					del();
					dialog.cancel();
				}
			}
		});
	}
	
	// 添加图片
	private void addImg() {
		////////////////////视图层//////////////////
		// 底部弹出dialog
		View view = View.inflate(this, R.layout.dialog_select_photo, null);
		// 四个textView
		TextView Txt01 = (TextView) view.findViewById(R.id.tv_big);// 小标题
		TextView Txt02 = (TextView) view.findViewById(R.id.tv_camera);// 照相
		TextView Txt03 = (TextView) view.findViewById(R.id.tv_photo);// 照片
		TextView Txt04 = (TextView) view.findViewById(R.id.tv_cancel);
		View v = view.findViewById(R.id.select_Gender_V);// 点击消失
		
		// dialog适配屏幕宽度
		para = Txt01.getLayoutParams();
		// para is Txt01's own LayoutParams object, so widening it affects Txt01 too, and Txt02
		// then shares that same object.
		para.width = screenWidth;
		Txt02.setLayoutParams(para);
		
		// 实例化dialog
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		
		//隐藏标题
		Txt01.setVisibility(View.GONE);

		////////////////////事件监听//////////////////
		// 照相
		Txt02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 指定拍照存储位置
				Uri dstUri = Uri.fromFile(new File(tempPath));
				// The camera writes its full image to tempPath, which onActivityResult case 300
				// reads back, because no data Uri is relied on.
				Intent intentCamera = new Intent();
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
				intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				// Request codes 300 and 301 must match the cases in onActivityResult.
				startActivityForResult(intentCamera, 300);
				dialog.cancel();
			}
		});
		// 照片
		Txt03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转系统图库
				Intent intentPhoto = new Intent();
				intentPhoto.setAction(Intent.ACTION_PICK);
				intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// The picked image's Uri comes back in data.getData() under request code 301.
				startActivityForResult(intentPhoto, 301);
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
		// 点击消失
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	// 处理拍照得到的图片
	public void cropPhoto(Uri uri) {
		try {
			Bitmap head = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
			// imgPath[0] is never empty as initialized, so the save and the ImageUtil step always
			// run; the preview then shows newImgPath[0], which submit uploads.
			if (!"".equals(imgPath[0])) {
				// 核心保存图片,保存到本地
				setPicToView(head, imgPath[0]);
				// 图片压缩并且加入水印水印
				ImageUtil.compressAndAddWatermark(imgPath[0]);
			}
			// Any failure loading or saving the bitmap is caught and printed, leaving the previous
			// preview in place.
			ImageUtil.setPic(img_photo, newImgPath[0]);
			img_addPhoto.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 保存图片（设置路径，图片的大小）
	private void setPicToView(Bitmap mBitmap, String path) {
		String fileName = path;
		// Nothing is written when external storage is not mounted, so later steps find no file at
		// path.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(fileName);
				// JPEG quality 70 out of 100; the stream is flushed and closed in finally even if
				// compress fails.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (outStream != null) {
					try {
						outStream.flush();
						outStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// 从相册里选图片
	public void cropPhotoA(Uri uri) {
		try {
			Bitmap head = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
			if (!"".equals(imgPath[0])) {
				// 核心保存图片,保存到本地
				setPicToView(head, imgPath[0]);
				// 图片压缩并且加入水印水印
				ImageUtil.compressAndAddWatermark(imgPath[0]);
			}
			ImageUtil.setPic(img_photo, newImgPath[0]);
			img_addPhoto.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 生成压缩和加水印后图片的地址
	private String getNewPath(String path) {
		// The result is twoParts[0] + "_c." + twoParts[1]; for example parts "Img/tempimg_1" and
		// "jpg" give "Img/tempimg_1_c.jpg".
		String[] twoParts = ImageUtil.splitPath(path);
		String newPath = twoParts[0] + "_c." + twoParts[1];
		return newPath;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled camera or gallery results are ignored, so the preview and files stay
		// unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// 拍照返回
			case 300:
				File temp = new File(tempPath);
				cropPhoto(Uri.fromFile(temp));
				break;

			// 从相册选图返回
			case 301:
				// Only the gallery path reads data; the camera path uses the file at tempPath
				// instead.
				Uri uriA = data.getData();
				cropPhotoA(uriA);
				break;
				
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		
		// Clicks are routed by view id; the photo area, title-bar buttons and delete button all
		// register this activity as their listener.
		switch (v.getId()) {
		//编辑图片
		case R.id.rl_photo:
			addImg();
			break;
		//返回/上传
		case R.id.titlebar_left_ll:
			dialog(1);
			break;
		case R.id.titlebar_right_Txt:
			submit();
			break;
		//删除
		case R.id.btn_del:
			dialog(2);
			break;

		default:
			break;
		}
	}

	//拦截返回键
	@Override
	public void onBackPressed() {
		// The back key leaves only through the confirm dialog; super is never called, so back
		// alone does not close the activity.
		dialog(1);
	}
	
}
