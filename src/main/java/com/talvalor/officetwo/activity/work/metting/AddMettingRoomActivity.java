/*
 * Lets the user create a meeting room from a name, a location text and an optional photo, and
 * posts them as a multipart request. The photo comes from the camera (request 300, written to
 * tempPath) or from the gallery (request 301). Either way the image is decoded, written as JPEG to
 * imgPath[0] and passed to ImageUtil.compressAndAddWatermark, and newImgPath[0] is shown as the
 * preview. submit uploads newImgPath[0] only if that file exists, so initData deletes both image
 * files at start to keep an earlier photo from being sent. Back and the title-bar back area both
 * open a confirm-exit dialog.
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
import android.view.View.OnClickListener;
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

public class AddMettingRoomActivity extends BaseActivity implements
		OnClickListener {

	/**
	 * Computed once per class load from the external storage directory; every image path below
	 * lives under PATH_IMAGE.
	 */
	public static final String PATH_SDCARD;
	public static final String PATH_IMAGE;

	static {
		PATH_SDCARD = Environment.getExternalStorageDirectory().getPath();
		PATH_IMAGE = PATH_SDCARD + "/269office/Img";
	}

	private TextView tv_title, tv_submit;
	private LinearLayout ll_goback;

	private String tempPath = PATH_IMAGE + "/photo.jpg"; // 相机拍照保存的路径
	/**
	 * Single-slot arrays: imgPath[0] receives the decoded bitmap, and newImgPath[0] is the file
	 * that is previewed and uploaded.
	 */
	private String[] imgPath = { PATH_IMAGE + "/tempimg_1.jpg" };
	/**
	 * Built during construction through getNewPath, so that method must not depend on views or on
	 * fields set later.
	 */
	private String[] newImgPath = { getNewPath(imgPath[0]) };

	private ImageView img_photo, img_addPhoto;
	private RelativeLayout rl_pos;

	private EditText et_name, et_pos;

	/**
	 * Holds the layout params object taken from the dialog's tv_big view in addImg; the same
	 * object is then handed to tv_camera, so both views share its width.
	 */
	ViewGroup.LayoutParams para;
	int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_metting_room);

		// Screen width in pixels from MathUtil, used only to widen the camera row of the photo
		// dialog.
		screenWidth = MathUtil.getPhonePX(this);
		// initData runs first so stale images are gone before any photo is picked; initView must
		// come before initEvent, which attaches a listener to rl_pos.
		initData();
		initView();
		initEvent();

	}

	private void initView() {
		doTitle();

		img_photo = (ImageView) findViewById(R.id.img_photo);
		img_addPhoto = (ImageView) findViewById(R.id.img_addPhoto);
		rl_pos = (RelativeLayout) findViewById(R.id.rl_photo);

		et_name = (EditText) findViewById(R.id.et_name);
		et_pos = (EditText) findViewById(R.id.et_pos);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("添加会议室");

		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setOnClickListener(this);
		ll_goback.setVisibility(View.VISIBLE);

		tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_submit.setOnClickListener(this);
		tv_submit.setVisibility(View.VISIBLE);
	}

	private void initData() {

		// The directory must exist before setPicToView or the camera write into it; a failed
		// mkdirs is ignored here, and later writes fail inside their own catch blocks.
		File file = new File(PATH_IMAGE);
		if (!file.exists()) {
			try {
				// 按照指定的路径创建文件夹
				file.mkdirs();
			} catch (Exception e) {
			}
		}

		// Deleting both files means a photo is sent only if it was picked on this screen, because
		// submit checks nothing but whether newImgPath[0] exists.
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

	private void initEvent() {
		rl_pos.setOnClickListener(this);
	}

	private void submit() {
		// Whether this file exists is the only sign that a photo was picked.
		final File photo = new File(newImgPath[0]);

		String name = et_name.getText().toString().trim();
		String pos = et_pos.getText().toString().trim();

		// Checks run in order, name then location, on trimmed text, so whitespace-only input
		// counts as empty; the first empty field gets a toast and nothing is sent.
		if (TextUtils.isEmpty(name)) {
			toast("请填写会议室名称");
			return;
		}

		if (TextUtils.isEmpty(pos)) {
			toast("请填写位置说明");
			return;
		}

		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout of 5000 ms.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/meet-room/add-meet-room";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("room_name", name);
		params.put("room_address", pos);
		// Without a photo, room_image is still sent, as an empty string.
		if (photo.exists()) {
			try {
				params.put("room_image", new File(newImgPath[0]));
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			params.put("room_image", "");
		}

		// The progress dialog is dismissed in both callbacks before anything else runs.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Only a success response closes the screen with RESULT_OK; the server message
					// in obj is toasted in both branches. A JSON parse error is only logged and
					// leaves the screen open.
					if (JsonUtil.isSuccess(obj)) {
						JsonUtil.toastWrongMsg(AddMettingRoomActivity.this,
								obj);

						setResult(RESULT_OK);
						finish();
					} else {
						JsonUtil.toastWrongMsg(AddMettingRoomActivity.this,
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
				toast("请检查网络");
			}
		});

	}

	/**
	 * Confirm-exit dialog: the left button closes the dialog and keeps editing, and the right
	 * button finishes the screen without sending anything.
	 */
	private void dialog() {
		View view = View.inflate(AddMettingRoomActivity.this,
				R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		tv_title.setText("确定退出编辑吗");

		final Dialog dialog = new Dialog(AddMettingRoomActivity.this,
				R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		tv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				dialog.cancel();
			}
		});
	}

	private void addImg() {
		View view = View.inflate(AddMettingRoomActivity.this,
				R.layout.dialog_select_photo, null);
		TextView tvBig = (TextView) view.findViewById(R.id.tv_big);
		TextView tvCamera = (TextView) view.findViewById(R.id.tv_camera);
		TextView tvPhoto = (TextView) view.findViewById(R.id.tv_photo);
		TextView tvCancel = (TextView) view.findViewById(R.id.tv_cancel);
		View genderView = view.findViewById(R.id.select_Gender_V);

		// para is the same object tvBig uses, so setting its width and handing it to tvCamera
		// gives both views the full screen width; tvBig is hidden below.
		para = tvBig.getLayoutParams();
		para.width = screenWidth;
		tvCamera.setLayoutParams(para);

		final Dialog dialog = new Dialog(AddMettingRoomActivity.this,
				R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tvBig.setVisibility(View.GONE);
		tvCamera.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 激活相机
				Uri dstUri = Uri.fromFile(new File(tempPath));
				Intent intentCamera = new Intent();
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
				intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intentCamera, 300);

				dialog.cancel();
			}
		});

		tvPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intentPhoto = new Intent();
				// 激活相册
				intentPhoto.setAction(Intent.ACTION_PICK);
				intentPhoto.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 301 selects the gallery branch of onActivityResult, which takes the
				// picked image URI from the returned intent.
				startActivityForResult(intentPhoto, 301);

				dialog.cancel();
			}
		});

		tvCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		genderView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Decodes the full image at uri, writes it to imgPath[0] as JPEG, passes that path to
	 * ImageUtil.compressAndAddWatermark, then shows newImgPath[0] in img_photo and hides the
	 * add-photo icon. Any exception, such as a decode failure, stops the remaining steps and is
	 * only logged.
	 */
	public void cropPhoto(Uri uri) {
		try {
			Bitmap head = MediaStore.Images.Media.getBitmap(
					getContentResolver(), uri);
			// 从系统表中查询指定URI对应的照片
			if (!"".equals(imgPath[0])) {
				setPicToView(head, imgPath[0]);
				ImageUtil.compressAndAddWatermark(imgPath[0]);
			}
			ImageUtil.setPic(img_photo, newImgPath[0]);
			img_addPhoto.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns without writing when external storage is not mounted, so the later steps find no
	 * fresh file; otherwise writes the bitmap as JPEG at quality 70. The finally block flushes and
	 * closes the stream if it was opened.
	 */
	private void setPicToView(Bitmap mBitmap, String path) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) { // 检测sd是否可用
			return;
		}
		FileOutputStream b = null;

		String fileName = path; // 照片全路径

		try {
			b = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, b); // 把数据写入文件
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				// 关闭流
				if (b != null) {
					b.flush();
					b.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs the same steps as cropPhoto; onActivityResult calls it for gallery picks.
	 */
	public void cropPhotoA(Uri uri) {
		try {
			Bitmap head = MediaStore.Images.Media.getBitmap(
					getContentResolver(), uri);
			// 从系统表中查询指定URI对应的照片
			if (!"".equals(imgPath[0])) {
				setPicToView(head, imgPath[0]);
				ImageUtil.compressAndAddWatermark(imgPath[0]);
			}
			ImageUtil.setPic(img_photo, newImgPath[0]);
			img_addPhoto.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins the two parts returned by ImageUtil.splitPath with "_c."; for example, parts
	 * "tempimg_1" and "jpg" give "tempimg_1_c.jpg".
	 */
	private String getNewPath(String path) {
		String[] twoParts = ImageUtil.splitPath(path);
		String newPath = twoParts[0] + "_c." + twoParts[1];
		return newPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A cancelled or failed pick leaves the current photo and its files as they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 300:
				// Read back from the path the camera intent was asked to write to.
				File temp = new File(tempPath); // 保存相机大图的路径
				cropPhoto(Uri.fromFile(temp));

				break;
			case 301:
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
		// Routes clicks from the photo area, the title-bar back area and the title-bar submit
		// text.
		switch (v.getId()) {
		case R.id.rl_photo:
			addImg();
			break;
		case R.id.titlebar_left_ll:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back goes through the same confirmation as the title-bar back area instead of closing at
		// once.
		dialog();
	}

}
