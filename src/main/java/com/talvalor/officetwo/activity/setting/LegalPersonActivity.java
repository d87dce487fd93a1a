/*
 * Lets a user view or upload the front and back photos of a company's legal-person identity card.
 * On start it clears leftover local image files, then fetches the stored card images for the
 * company ID and shows them; the intent's "state" extra decides whether the two photo areas and
 * the submit button respond to taps. Tapping a photo area records the slot in flag and opens a
 * picker dialog, and the camera or gallery result comes back through onActivityResult to cropPhoto
 * or cropPhotoA, which save, process and preview the image for that slot. submit uploads both
 * processed files and finishes with RESULT_OK when the server reports success.
 */
package com.talvalor.officetwo.activity.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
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
import com.talvalor.officetwo.util.ActivityUtil;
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

public class LegalPersonActivity extends BaseActivity implements View.OnClickListener {
	private ImageView img_addPos, img_addBack;
	private ImageView img_pos, img_back;
	private RelativeLayout rl_pos, rl_back;
	private LinearLayout ll_goback;
	private TextView tv_title;
	private Button btn_submit;

	public static final String PATH_SDCARD = Environment
			.getExternalStorageDirectory().getPath();
	public static final String PATH_IMAGE = PATH_SDCARD + "/269office/Img";

	/**
	 * Screen width in pixels from MathUtil.getPhonePX, used to size the picker dialog's camera
	 * option.
	 */
	int screenWidth;
	ViewGroup.LayoutParams para;
	/**
	 * Copied from the "state" intent extra in onCreate; only "0" enables picking and submitting,
	 * "1" and "2" restyle or hide controls, and null or any other value leaves the photo areas and
	 * submit button without listeners.
	 */
	String state = "";

	/**
	 * Fixed file the camera app writes to; onActivityResult reads it back for request code 300.
	 */
	private String tempPath = PATH_IMAGE + "/photo.jpg";
	/**
	 * Per-slot files for the decoded JPEG, index 0 for the front and 1 for the back.
	 */
	private String[] imgPath = { PATH_IMAGE + "/tempimg_1.jpg",
			PATH_IMAGE + "/tempimg_2.jpg" };
	/**
	 * Built from imgPath during field initialization, so it must stay declared after imgPath;
	 * these are the files previewed, checked and uploaded.
	 */
	private String[] newImgPath = { getNewPath(imgPath[0]),
			getNewPath(imgPath[1]) };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_license);
		screenWidth = MathUtil.getPhonePX(this);
		state = getIntent().getStringExtra("state");
		// initView must run first because initData and load use the views it looks up.
		initView();
		initData();
		load();
	}

	private void initView() {
		doTitle();
		img_pos = (ImageView) findViewById(R.id.img_pos);
		img_addPos = (ImageView) findViewById(R.id.img_addPos);

		img_back = (ImageView) findViewById(R.id.img_back);
		img_addBack = (ImageView) findViewById(R.id.img_addBack);
		rl_pos = (RelativeLayout) findViewById(R.id.rl_pos);
		rl_back = (RelativeLayout) findViewById(R.id.rl_back);
		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.legal);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	/**
	 * Slot chosen by the last photo-area tap, 1 for front and 2 for back; it persists across the
	 * camera or gallery activity so the result lands in the right slot, and while it is still 0
	 * the crop methods do nothing.
	 */
	int flag;

	private void initData() {
		// Creates the image directory so the camera output and setPicToView have somewhere to
		// write; failures are ignored.
		File file = new File(PATH_IMAGE);
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
			}
		}
		// Deletes raw and processed files from earlier sessions so submit's existence checks pass
		// only for photos picked in this one.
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
		if ("0".equals(state)) {
			rl_pos.setOnClickListener(this);
			rl_back.setOnClickListener(this);
			btn_submit.setOnClickListener(this);
		} else if ("1".equals(state)) {
			load();
			btn_submit.setTextColor(getResources().getColor(
					R.color.tv_color_red));
			btn_submit.setText("审核中");
			btn_submit.setBackgroundResource(R.drawable.btn_bg_red);
			img_addBack.setVisibility(View.GONE);
			img_addPos.setVisibility(View.GONE);
		} else if ("2".equals(state)) {
			load();
			btn_submit.setVisibility(View.GONE);
			img_addBack.setVisibility(View.GONE);
			img_addPos.setVisibility(View.GONE);
		}
	}

	/**
	 * 加载法人身份证
	 */
	private void load() {
		// GETs the card images for the company ID from SharedPrefUtil behind a progress dialog
		// that both callbacks dismiss.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/company-info/show-company-card";
		params.put("id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// The "result" field is parsed again as its own JSON object; c_card_picf
						// fills the front view and c_card_pico the back, and a missing key jumps
						// to the catch, which only logs.
						JSONObject result = new JSONObject(obj
								.getString("result"));
						String picUrlPos = result.getString("c_card_picf");
						String picUrlBack = result.getString("c_card_pico");
						Picasso.with(LegalPersonActivity.this)
								.load(picUrlPos).into(img_pos);
						Picasso.with(LegalPersonActivity.this)
								.load(picUrlBack).into(img_back);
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

	private void addImg(int pos) {
		View view = View.inflate(this, R.layout.dialog_select_photo, null);
		TextView Txt01 = (TextView) view.findViewById(R.id.tv_big);
		TextView Txt02 = (TextView) view.findViewById(R.id.tv_camera);
		TextView Txt03 = (TextView) view.findViewById(R.id.tv_photo);
		TextView Txt04 = (TextView) view.findViewById(R.id.tv_cancel);
		View v = view.findViewById(R.id.select_Gender_V);

		// 设置button大小
		para = Txt01.getLayoutParams();
		// Txt02 receives the same LayoutParams object as Txt01, so widening it to screenWidth
		// changes both; Txt01 is hidden below.
		para.width = screenWidth;
		Txt02.setLayoutParams(para);

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		Txt01.setVisibility(View.GONE);
		Txt02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// EXTRA_OUTPUT makes the camera write the image to tempPath instead of returning
				// it in the result intent, which is why request 300 reads that file rather than
				// data.
				Uri dstUri = Uri.fromFile(new File(tempPath));
				Intent intentCamera = new Intent();
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
				intentCamera
						.setAction("android.media.action.IMAGE_CAPTURE");
				startActivityForResult(intentCamera, 300);
				dialog.cancel();
			}
		});

		Txt03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The gallery returns the chosen image's content URI in the result intent, handled
				// as request 301.
				Intent intentPhoto = new Intent();
				intentPhoto.setAction(Intent.ACTION_PICK);
				intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentPhoto, 301);
				dialog.cancel();
			}
		});

		Txt04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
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

	/**
	 * 处理tempPath的相片
	 */
	public void cropPhoto(Uri uri) {
		try {
			// Decodes the whole image at the URI; any failure here is logged and leaves the slot's
			// preview unchanged.
			Bitmap head = MediaStore.Images.Media.getBitmap(
					getContentResolver(), uri);

			// Writes the bitmap to the slot's imgPath file, passes that path to
			// ImageUtil.compressAndAddWatermark, then previews newImgPath and hides the slot's add
			// icon; flag values other than 1 and 2 do nothing.
			switch (flag) {
			case 1:
				if (!"".equals(imgPath[0])) {
					setPicToView(head, imgPath[0]);
					ImageUtil.compressAndAddWatermark(imgPath[0]);
				}
				ImageUtil.setPic(img_pos, newImgPath[0]);
				img_addPos.setVisibility(View.GONE);
				break;
			case 2:
				if (!"".equals(imgPath[1])) {
					setPicToView(head, imgPath[1]);
					ImageUtil.compressAndAddWatermark(imgPath[1]);
				}
				ImageUtil.setPic(img_back, newImgPath[1]);
				img_addBack.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存bitmap至本地
	 */
	private void setPicToView(Bitmap mBitmap, String path) {
		// When external storage is not mounted nothing is written, yet the caller still goes on to
		// the compress step.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String fileName = path;

			FileOutputStream b = null;
			try {
				b = new FileOutputStream(fileName);
				// JPEG at quality 70; if the file cannot be opened, the FileNotFoundException is
				// logged and swallowed.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, b);// 把数据写入文件
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// b stays null when opening failed; otherwise the stream is flushed and closed
				// even if compress fails.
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
	 * 处理data的相片
	 */
	public void cropPhotoA(Uri uri) {
		try {
			// Same save, process and preview steps as cropPhoto, applied to the gallery URI taken
			// from the result intent.
			Bitmap head = MediaStore.Images.Media.getBitmap(
					getContentResolver(), uri);

			switch (flag) {
			case 1:
				if (!"".equals(imgPath[0])) {
					setPicToView(head, imgPath[0]);
					ImageUtil.compressAndAddWatermark(imgPath[0]);
				}
				ImageUtil.setPic(img_pos, newImgPath[0]);
				img_addPos.setVisibility(View.GONE);
				break;
			case 2:
				if (!"".equals(imgPath[1])) {
					setPicToView(head, imgPath[1]);
					ImageUtil.compressAndAddWatermark(imgPath[1]);
				}
				ImageUtil.setPic(img_back, newImgPath[1]);
				img_addBack.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取压缩后图片的路径
	 */
	private String getNewPath(String path) {
		// Joins the two parts from ImageUtil.splitPath with "_c."; for parts "a/tempimg_1" and
		// "jpg" the result is "a/tempimg_1_c.jpg".
		String[] twoParts = ImageUtil.splitPath(path);
		// 压缩后图片的路径
		String newPath = twoParts[0] + "_c." + twoParts[1];
		return newPath;
	}

	/**
	 * 提交
	 */
	private void submit() throws Exception {
		File photo01 = new File(newImgPath[0]);
		File photo02 = new File(newImgPath[1]);
		// The front is checked first, so with both missing only the front prompt appears; the
		// upload starts only when both processed files exist.
		if (!photo01.exists()) {
			toast("请选择正面图片");
		} else if (!photo02.exists()) {
			toast("请选择背面图片");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://app.example/apis/company-info/upload-card-pic";
			// Multipart POST of the company ID plus both processed files, card_id_picf for the
			// front and card_id_pico for the back.
			params.put("id", SharedPrefUtil.getCompID());
			params.put("card_id_picf", new File(newImgPath[0]));
			params.put("card_id_pico", new File(newImgPath[1]));
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(
								new String(responseBody));
						// toastWrongMsg runs on every parsed reply; on success the activity
						// returns RESULT_OK to its caller and closes.
						JsonUtil.toastWrongMsg(LegalPersonActivity.this, obj);
						if (JsonUtil.isSuccess(obj)) {
							setResult(RESULT_OK);
							ActivityUtil.finish(LegalPersonActivity.this);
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
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed pickers are ignored, keeping the current preview.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 300:
				File temp = new File(tempPath);
				Uri uri = Uri.fromFile(temp);
				cropPhoto(uri);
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_pos:
			// flag is set before the dialog opens because the picked image arrives later in
			// onActivityResult, which relies on it to choose the slot.
			flag = 1;
			addImg(1);
			break;
		case R.id.rl_back:
			flag = 2;
			addImg(2);
			break;
		case R.id.btn_submit:
			// Exceptions from submit are only logged.
			try {
				submit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}
}
