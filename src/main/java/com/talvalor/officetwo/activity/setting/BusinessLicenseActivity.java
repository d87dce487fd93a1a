/*
 * Shows the company's business-licence image fetched from the server and, when the "state" extra
 * is "0", lets the user replace it with a camera shot or gallery pick and upload it. A picked
 * image is decoded, written as JPEG to imgPath[0], handed to ImageUtil.compressAndAddWatermark,
 * and then shown from newImgPath[0]. submit later uploads that same newImgPath[0] file. tempPath,
 * imgPath and newImgPath are shared by the camera intent, onActivityResult, the cropPhoto methods
 * and submit.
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

/**
 * 營業執照
 */


public class BusinessLicenseActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Computed once when the class loads, so it holds whatever external storage path the device
	 * reported at that moment.
	 */
	public final static String PATH_SDCARD = Environment.getExternalStorageDirectory().getPath();
	/**
	 * Folder for every image this screen writes; initData creates it if it is missing.
	 */
	public final static String PATH_IMAGE = PATH_SDCARD+"/269office/Img";

	private LinearLayout ll_goback;
	private TextView tv_title;

	private ImageView img_photo,img_addPhoto;
	private RelativeLayout rl_pos;
	private Button btn_submit;
	int screenWidth;
	/**
	 * Filled from the "state" intent extra. "0" makes the screen editable, "1" shows the button
	 * with the red 审核中 label, and "2" hides the button; any other value or null leaves no click
	 * listeners set.
	 */
	String state="";


	/**拍照圖片的路徑**/
	private String tempPath = PATH_IMAGE+"/photo.jpg";
	/** 圖片路徑 **/
	private String[] imgPath = {PATH_IMAGE+"/tempimg_1.jpg"};
	/** 壓縮後圖片的路徑 **/
	private String[] newImgPath = {getNewPath(imgPath[0])};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_business_license);



		screenWidth = MathUtil.getPhonePX(this);
		state= getIntent().getStringExtra("state");

		// initView must run before initData, because initData uses rl_pos, btn_submit and
		// img_addPhoto.
		initView();
		initData();
		load();

	}

	private void initView(){
		doTitle();


		img_photo = (ImageView) findViewById(R.id.img_pos);
		img_addPhoto = (ImageView) findViewById(R.id.img_addPos);
		findViewById(R.id.rl_back).setVisibility(View.GONE);
		rl_pos = (RelativeLayout) findViewById(R.id.rl_pos);
		findViewById(R.id.tv_positive).setVisibility(View.GONE);

		btn_submit= (Button) findViewById(R.id.btn_submit);







	}

	private void doTitle(){
		tv_title=(TextView)findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.business);
		ll_goback=(LinearLayout)findViewById(R.id.titlebar_left_ll);

		ll_goback.setVisibility(View.VISIBLE);

	}


	private void initData(){

		// mkdirs failures are ignored; a missing folder then shows up later as a failed file
		// write.
		File file = new File(PATH_IMAGE);
		if(!file.exists()){
			try{
				file.mkdirs();
			}catch (Exception e){
			}
		}

		// Deletes images left from an earlier visit, so submit's exists check only passes after a
		// new pick in this session.
		for(int i=0;i<newImgPath.length;i++){
			File img_01 = new File(newImgPath[i]);
			File img_02 = new File(imgPath[i]);
			if(img_01.exists())img_01.delete();
			if(img_02.exists())img_02.delete();
		}




		// Click listeners are attached only here, so in the read-only states tapping the image
		// area or the button does nothing.
		if ("0".equals(state)) {
			rl_pos.setOnClickListener(this);
			btn_submit.setOnClickListener(this);
		}else if ("1".equals(state)){
			load();
			btn_submit.setTextColor(getResources().getColor(R.color.tv_color_red));
			btn_submit.setText("审核中");
			btn_submit.setBackgroundResource(R.drawable.btn_bg_red);
			img_addPhoto.setVisibility(View.GONE);

		}else if ("2".equals(state)){
			load();
			btn_submit.setVisibility(View.GONE);
			img_addPhoto.setVisibility(View.GONE);
		}


	}


	/**
	 * 加載營業執照圖片
	 */
	private void load(){
		// Requests the licence with the company id; on success the JSON "result" field is used as
		// the image URL for Picasso.
		final AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		final String url = "http://app.sample.example/apis/company-info/show-company-bus";
		params.put("id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(BusinessLicenseActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The progress dialog is dismissed in both callbacks so it cannot stay on screen.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if(JsonUtil.isSuccess(obj)){
						String str = obj.getString("result");
						Picasso.with(BusinessLicenseActivity.this)
								.load(str)
								.into(img_photo);

					}else{
						JsonUtil.toastWrongMsg(BusinessLicenseActivity.this, obj);
					}

				}catch (Exception e){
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
	 *添加图片
	 *
	 */
	ViewGroup.LayoutParams para;
	/**
	 * Builds the picker dialog. tv_big is hidden, tv_camera and tv_photo start the camera or
	 * gallery, and tv_cancel or the select_Gender_V view closes it.
	 */
	private void addImg(){
		final View view = View.inflate(this,R.layout.dialog_select_photo, null);
		final TextView Txt01 = (TextView) view.findViewById(R.id.tv_big);
		final TextView Txt02 = (TextView) view.findViewById(R.id.tv_camera);
		final TextView Txt03 = (TextView) view.findViewById(R.id.tv_photo);
		final TextView Txt04 = (TextView) view.findViewById(R.id.tv_cancel);
		final View v = view.findViewById(R.id.select_Gender_V);

		// The same LayoutParams object from Txt01 gets the screen width and is then given to
		// Txt02.
		para = Txt01.getLayoutParams();
		para.width = screenWidth;
		Txt02.setLayoutParams(para);

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();


		Txt01.setVisibility(View.GONE);

		Txt02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//調用照相機
				Uri dstUri = Uri.fromFile(new File(tempPath));
				Intent intentCamera = new Intent();
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);

				intentCamera.setAction("android.media.action.IMAGE_CAPTURE");
				// Request codes 300 and 301 must match the cases in onActivityResult.
				startActivityForResult(intentCamera, 300);
				dialog.cancel();
			}
		});
		Txt03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//調用相冊
				Intent intentPhoto = new Intent();
				intentPhoto.setAction("android.intent.action.PICK");
				intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intentPhoto, 301);
				dialog.cancel();
			}
		});
		Txt04.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//關閉Dialog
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
	 * 處理相機拍攝的圖片
	 * @param uri
	 */
	public void cropPhoto(Uri uri) {
		try {
			// Decodes the captured file. Any decode or write exception is logged, and the previous
			// preview stays.
			Bitmap head = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);

			// imgPath[0] is only ever set to a non-empty path, so this branch always runs.
			if (!"".equals(imgPath[0])) {
				setPicToView(head, imgPath[0]);
				ImageUtil.compressAndAddWatermark(imgPath[0]);
			}

			// Shows the processed file, not the raw bitmap, and hides the add icon so the image
			// area shows only the picture.
			ImageUtil.setPic(img_photo, newImgPath[0]);
			img_addPhoto.setVisibility(View.GONE);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private void setPicToView(Bitmap mBitmap, String path) {
		String sdStatus = Environment.getExternalStorageState();
		// Without mounted external storage it returns quietly and writes nothing.
		if (sdStatus.equals(Environment.MEDIA_MOUNTED))
		{
			//成功读取到SDCard
		}else
		{
			return;//没读取到SDCard,不能做操作
		}
		FileOutputStream b = null;
		String fileName = path;
		try
		{
			b = new FileOutputStream(fileName);
			// JPEG at quality 70 overwrites any earlier file at this path.
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, b);// 把数据写入文件
		} catch (FileNotFoundException e)
		{
			e.printStackTrace();
		} finally
		{
			if (b != null)
			{
				try
				{
					b.flush();
					b.close();
				} catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Same steps as cropPhoto, for a gallery content URI instead of the camera file.
	 */
	public void cropPhotoA(Uri uri) {
		try {
			Bitmap head = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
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
	 * Adds "_c" before the second part returned by splitPath. For parts {A, B} the result is
	 * A_c.B, which gives newImgPath[0] its value.
	 */
	private String getNewPath(String path){
		String[] twoParts = ImageUtil.splitPath(path);
		String newPath = twoParts[0]+"_c."+twoParts[1];
		return newPath;
	}



	/**
	 *上传图片
	 */
	private void submit() throws  Exception{
		final File photo = new File(newImgPath[0]);


		// Uploading needs the processed file; without a pick this session, it only shows a toast.
		if(!photo.exists()){
			toast("请选择图片");
		}else{
			final AsyncHttpClient client = new AsyncHttpClient();
			final RequestParams params = new RequestParams();
			final String url = "http://app.sample.example/apis/company-info/upload-bus-licence";
			params.put("id", SharedPrefUtil.getCompID());
			// Sent as a multipart file under the form field name "business-licence".
			params.put("business-licence", new File(newImgPath[0]));


			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						// The server's message is toasted before checking success. On success the
						// caller gets RESULT_OK and the screen closes.
						JsonUtil.toastWrongMsg(BusinessLicenseActivity.this, obj);
						if(JsonUtil.isSuccess(obj)){
							setResult(RESULT_OK);
							ActivityUtil.finish(BusinessLicenseActivity.this);
						}

					}catch (Exception e){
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
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery activity returns here and leaves files and preview
		// untouched.
		if(resultCode != RESULT_OK){
			return;
		}
		switch (requestCode){
			case 300:
				File temp = new File(tempPath);
				cropPhoto(Uri.fromFile(temp));//處理拍攝的照片
				break;
			case 301:
				// The gallery returns the chosen image's URI in the result intent's data.
				Uri uriA = data.getData();
				cropPhotoA(uriA);
				break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

			case R.id.rl_pos:
				addImg();
				break;
			case R.id.btn_submit:
				// submit's checked exception is only logged.
				try {
					submit();

				}catch (Exception e){
					e.printStackTrace();
				}
				break;
			case R.id.titlebar_left_ll:
				ActivityUtil.finish(this);
				break;
		}

	}
}
