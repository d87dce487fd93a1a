/*
 * Collects a new product's photo, name, number, prices, stock and description, together with a
 * category and a warehouse picked in other activities, and posts them as a multipart form to the
 * product API. The pickers return through onActivityResult with request codes 200 and 201, which
 * store an id in category_id or storehouse_id and show its label. A photo comes from the camera
 * (300, written to tempPath) or the gallery (301). Either bitmap is re-encoded to imgPath[0] and
 * passed to ImageUtil, and the file at newImgPath[0] is then shown and later uploaded. submit
 * sends only once that file exists and the name and market price are filled in.
 */
package com.talvalor.officetwo.activity.work.product;

import android.annotation.SuppressLint;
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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
 * 新增商品
 * 
 */

public class AddProductActivity extends     BaseActivity implements View.OnClickListener {

	private LinearLayout ll_goback,ll_type,ll_storeHouse;//返回
	private TextView tv_title,tv_submit,tv_type,tv_storeHouse;
	private ImageView img_photo,img_addPhoto;
	/**
	 * Root of external storage, read once when the class loads; every image path below hangs off
	 * it.
	 */
	public static final String PATH_SDCARD = Environment.getExternalStorageDirectory().getPath();
	public static final String PATH_IMAGE = PATH_SDCARD+"/269office/Img";
	/**
	 * Camera output target: the capture intent is told to write here, and the 300 result reads the
	 * picture back from this file.
	 */
	private String tempPath = PATH_IMAGE + "/photo.jpg";
	/**
	 * A single slot for the re-encoded JPEG of the picked photo, so each new pick overwrites the
	 * last.
	 */
	private String[] imgPath = {PATH_IMAGE+"/tempimg_1.jpg"};
	/**
	 * Calls getNewPath while the object is being constructed, so it must stay declared after
	 * imgPath, because field initializers run in order and imgPath would otherwise still be null.
	 * Holds the processed image that is displayed and uploaded.
	 */
	private String[] newImgPath = {getNewPath(imgPath[0])};
	private EditText et_name,et_num,et_costPrice,et_marketPrice,et_store,et_desc;
	
	/**
	 * Layout params reused in addImg to stretch the camera option to the screen width.
	 */
	ViewGroup.LayoutParams para;
	int screenWidth;
	/**
	 * Stays empty until the category picker returns RESULT_OK and is sent as-is, so an unpicked
	 * category posts an empty string; storehouse_id works the same way with the warehouse picker.
	 */
	String category_id = "";
	String storehouse_id = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_product);
		screenWidth = MathUtil.getPhonePX(this);
		// initView must run before initEvent, because the listeners are attached to views that
		// initView looks up.
		initView();
		initData();
		initEvent();
	}

	/**
	 * 初始化界面
	 */
	private void initView() {
		doTitle();
		img_photo = (ImageView) findViewById(R.id.img_photo);
		img_addPhoto = (ImageView) findViewById(R.id.img_addPhoto);
		et_name = (EditText) findViewById(R.id.et_name);
		et_num = (EditText) findViewById(R.id.et_num);
		et_costPrice = (EditText) findViewById(R.id.et_costPrice);
		et_marketPrice = (EditText) findViewById(R.id.et_marketPrice);
		et_store = (EditText) findViewById(R.id.et_store);
		et_desc = (EditText) findViewById(R.id.et_desc);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		ll_storeHouse = (LinearLayout) findViewById(R.id.ll_storeHouse);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_storeHouse = (TextView) findViewById(R.id.tv_storeHouse);
	}
	
	private void doTitle (){
		// 标题
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("添加产品");
		//左上
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		// 右上
		tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_submit.setVisibility(View.VISIBLE);
	}
	
	private void initData() {
		//检测文件夹是否存在
		File file = new File(PATH_IMAGE);
		if (!file.exists()) {
			try {
				file.mkdirs(); //创建文件夹
			} catch (Exception e) {
				
			}
		}
		//判断文件是否存在，之前存过相同的照片就删除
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
		ll_type.setOnClickListener(this);
		ll_storeHouse.setOnClickListener(this);
		img_photo.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
	}
	
	/**
	 * 退出时候的dialog
	 */
	@SuppressLint("InflateParams")
	private void dialog() {
		// Confirmation before leaving, reached from both the title-bar back button and the
		// hardware back key, so the form is never left with a single tap.
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");
		final Dialog dialog = new Dialog(AddProductActivity.this, R.style.friend_dialog);
                dialog.setContentView(view);
                dialog.show();
        // 取消按钮被点击后
        tv_left.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	dialog.cancel();
            }
        });
        // 确定按钮被点击后，退出界面
        tv_right.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// finish only schedules the end of the activity, so cancelling the dialog
            	// afterwards still runs.
            	finish();
                dialog.cancel();
            }
        });
	}
	
	private void submit() {
		final String name = et_name.getText().toString().trim();
		final String marketPrice = et_marketPrice.getText().toString().trim();
		File photo = new File(newImgPath[0]);
		// Checks run in order (photo, then name, then market price); only the first missing item
		// is toasted and nothing is sent.
		if (!photo.exists()) {
			toast("请选择产品图片");
		} else if (TextUtils.isEmpty(name)) {
			toast("产品名称");
		}  else if (TextUtils.isEmpty(marketPrice)) {
			toast("销售价");
		} else {
			// 调用添加网络请求
			AsyncHttpClient client = new AsyncHttpClient();
			// 5 * 1000 ms gives a 5-second timeout for the upload.
			client.setTimeout(5 * 1000);
			RequestParams params = new RequestParams();
			String url = "http://app.sample.example/apis/crm/product/add-product";
			params.put("company_id", SharedPrefUtil.getCompID());
			try {
				// RequestParams.put with a File declares FileNotFoundException, hence the try; a
				// failure is only logged and the request goes on without the picture.
				params.put("product_pic", new File(newImgPath[0]));
			} catch (Exception e) {
			e.printStackTrace();
			}
			params.put("product_name", name);
			params.put("number", et_num.getText().toString().trim());
			params.put("category_id", category_id);
			params.put("storehouse_id", storehouse_id);
			params.put("store", et_store.getText().toString().trim());
			// Sales volume is always sent empty for a new product.
			params.put("sales_volume", "");
			params.put("market_price", marketPrice);
			params.put("cost_price", et_costPrice.getText().toString().trim());
			params.put("description", et_desc.getText().toString().trim());
			
			// Blocks the form until the response handler dismisses it on either success or
			// failure.
			final ProgressDialog dlg = ProgressDialog.show(AddProductActivity.this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						// Every parsed response goes to toastWrongMsg before the success check.
						JsonUtil.toastWrongMsg(AddProductActivity.this, obj);
						if (JsonUtil.isSuccess(obj)) {
				 			 // RESULT_OK tells the opening activity that a product was added.
				 			 setResult(RESULT_OK);
				 			 ActivityUtil.finish(AddProductActivity.this);
			 			}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					dlg.dismiss();
					// A network failure only toasts, and the form stays filled so it can be sent
					// again.
					toast("请检查网络");
				}
			});
		}
	}
	
	/**
	 * 底部dialog,从相机中获取图片的dialog
	 */
	@SuppressLint("InflateParams")
	private void addImg() {
		// Bottom dialog offering camera, gallery and cancel; the first entry, for viewing the
		// large picture, is hidden below.
		View view = View.inflate(this, R.layout.dialog_select_photo, null);
		TextView Txt01 = (TextView) view.findViewById(R.id.tv_big);
		TextView Txt02 = (TextView) view.findViewById(R.id.tv_camera);
		TextView Txt03 = (TextView) view.findViewById(R.id.tv_photo);
		TextView Txt04 = (TextView) view.findViewById(R.id.tv_cancel);
		View v = view.findViewById(R.id.select_Gender_V);
		// The hidden first entry's params object gets the screen width and is then shared with the
		// camera entry, so both views hold the same params.
		para = Txt01.getLayoutParams();
		para.width = screenWidth;
		Txt02.setLayoutParams(para);
		final Dialog dialog = new Dialog(AddProductActivity.this,R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		// 放大镜查看大图
		Txt01.setVisibility(View.GONE);
		// 拍照
		Txt02.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// EXTRA_OUTPUT makes the camera write the full image to tempPath, so the 300
				// result reads that file rather than the returned Intent.
				Uri dstUri = Uri.fromFile(new File(tempPath));
				// 打开照相机
				Intent intentCamera = new Intent();
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
				intentCamera.setAction("android.media.action.IMAGE_CAPTURE");
				// Request code 300 is matched by the camera case in onActivityResult.
				startActivityForResult(intentCamera, 300);
				dialog.cancel();
			}
		});
		// 从相册中选取图片
		Txt03.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentPhoto = new Intent();
				 
				intentPhoto.setAction("android.intent.action.PICK");
				intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				// Request code 301 is matched by the gallery case, which takes the picked image's
				// URI from the result.
				startActivityForResult(intentPhoto, 301);
				dialog.cancel();
			}
		});
		// 取消选择图片
		Txt04.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		// Tapping select_Gender_V also closes the dialog without picking anything.
		v.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * @param uri 照相时存储路径
	 */
	public void cropPhoto(Uri uri) {
		// Loads the bitmap from uri, re-encodes it to imgPath[0], lets
		// ImageUtil.compressAndAddWatermark process that file, then shows newImgPath[0] and hides
		// the add-photo placeholder. Any exception is only logged, leaving the previous preview.
		try {
			Bitmap head = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			if (!"".equals(imgPath[0])) {
				setPicToView(head, imgPath[0]);
				ImageUtil.compressAndAddWatermark(imgPath[0]); //压缩图片
			}	
			ImageUtil.setPic(img_photo,newImgPath[0]);
			img_addPhoto.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setPicToView(Bitmap mBitmap, String path) {
		// Nothing is written unless external storage is mounted.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			String fileName = path;
			FileOutputStream outStream = null;
			try {
				outStream = new FileOutputStream(fileName);
				// JPEG quality 70 of 100.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				// The stream stays null when the file cannot be opened, so only a stream that was
				// opened gets flushed and closed.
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

	/**
	 * @param uri 相册选取的照片
	 */
	public void cropPhotoA(Uri uri) {
		// Same pipeline as cropPhoto, applied to a gallery content URI instead of the camera file.
		try {
			Bitmap head = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
			if (!"".equals(imgPath[0])) {
				setPicToView(head, imgPath[0]);
				ImageUtil.compressAndAddWatermark(imgPath[0]); //压缩图片
			}	
			ImageUtil.setPic(img_photo,newImgPath[0]);
			img_addPhoto.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 返回处理后照片的路径名字
	 */
	private String getNewPath(String path) {
		// Inserts "_c" before the extension: if splitPath returns "…/tempimg_1" and "jpg", the
		// result is "…/tempimg_1_c.jpg".
		String[] twoParts = ImageUtil.splitPath(path);
		String newPath = twoParts[0] + "_c." + twoParts[1];
		return newPath;
	}
	
	/**
	 * 回调之后，注意requestCode和resultCode的匹配
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled pickers and camera runs return other result codes and are ignored, leaving
		// every field unchanged.
		if (resultCode == RESULT_OK) {
			File temp = null;
			Uri uriA = null;
			switch (requestCode) {
			case 200: //选择分类
				if (data != null) {
					// "key" carries the id that is sent to the server, and "val" carries the label
					// shown on screen.
					category_id = data.getExtras().getString("key");
					tv_type.setText(data.getExtras().getString("val"));
				}
				break;
			case 201: //选择仓库
				if (data != null) {
					storehouse_id = data.getExtras().getString("key");
					tv_storeHouse.setText(data.getExtras().getString("val"));
				}
				break;
			// 相册
			case 301:
				// The gallery result carries the picked image's content URI.
				uriA = data.getData();
				cropPhotoA(uriA); //压缩并显示
				break;
			// 拍照
			case 300:
				// The camera result gives no URI back, so the picture is read from tempPath.
				temp = new File(tempPath);
				cropPhoto(Uri.fromFile(temp));  //压缩并显示
				break;
			default:
				break;
			}
		}
	}
	

	@Override
	public void onClick(View v) {
		// One Intent per click, used only by the two picker cases.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_type:
			intent.setClass(this, ProductTypeListActivity.class);
			startActivityForResult(intent, 200);
			break;
			
		case R.id.img_photo:
			addImg();
		    break;
		    
		case R.id.ll_storeHouse:
			intent.setClass(this, ProductWarehouseActivity.class);
			startActivityForResult(intent, 201);
			break;
			
		case R.id.titlebar_left_ll://退出无保存
			dialog();			
			break;
			
		case R.id.titlebar_right_Txt:
		    submit();
			break;

		default:
			break;
		}

	}
	
	/**
	 * 点击返回键时候的操作
	 */
	@Override
	public void onBackPressed() {
		// The back key goes through the confirmation dialog instead of closing the screen at once.
		dialog();
	}

}
