/*
 * Shows one product fetched from the server and, depending on the "flag" extra, either displays it
 * read-only or lets the user edit, re-photograph and delete it. onCreate binds views, sets the
 * mode, then load() fetches the detail JSON and setData() fills the fields. In read mode the
 * title-bar right button opens this same activity again with flag "2" under request 400, and
 * onActivityResult either closes this screen too or reloads. Edits return through onActivityResult
 * (category, storehouse, photo), and submit() or del() post the result and finish with RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.product;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.MediaStore.Images.Media;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class UpdataProductActivity extends BaseActivity implements OnClickListener{
	
	private ImageView img_photo, img_addPhoto;
	/**
	 * Width in pixels from MathUtil.getPhonePX, used to stretch the camera option in the photo
	 * dialog.
	 */
	int screenWidth;
	/**
	 * Static, so it is read once when the class loads, not per activity.
	 */
	public static final String PATH_SDCARD = Environment.getExternalStorageDirectory().getPath();
	public static final String PATH_IMAGE = PATH_SDCARD + "/269office/Img";
	// 标题
	private TextView tv_title,tv_submit,tv_type,tv_del,tv_storeHouse;
	private LinearLayout ll_goback, ll_type, ll_storeHouse;
	// 数据
	private EditText et_name,et_num,et_costPrice,et_marketPrice,et_store,et_desc;
	/**
	 * category_id and storehouse_id start empty and stay empty unless the server or a picker fills
	 * them; submit() sends them as they are.
	 */
	String producrID="",flag = "",category_id="",storehouse_id="";
	
	/**
	 * Fields initialise in declaration order, so imgPath exists before newImgPath calls getNewPath
	 * on imgPath[0]. tempPath receives the camera's full-size output, imgPath[0] holds the
	 * re-saved JPEG, and newImgPath[0] is the path that is previewed and uploaded.
	 */
	private String tempPath = PATH_IMAGE + "/photo.jpg", imgPath[] = { PATH_IMAGE + "/tempimg_1.jpg"},
			newImgPath[] = {getNewPath(imgPath[0])};
	ViewGroup.LayoutParams para;// 弹窗选项的布局参数
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is shared with the add-product screen, which is why the add-photo view is
		// hidden in initView.
		setContentView(R.layout.activity_add_product);
		
		screenWidth = MathUtil.getPhonePX(UpdataProductActivity.this);
		
		// producrID keys both the detail request and the update and delete requests.
		producrID = getIntent().getStringExtra("producrID");
		flag = getIntent().getStringExtra("flag");
		
		// initView must run first because initData and load touch the views it looks up.
		initView();
		initData();
		load();
	}

	private void initData() {
		
		tv_submit.setOnClickListener(this);
		
		// Flag "1" is view mode and any other value, including a missing extra, is edit mode. In
		// view mode hints are cleared and fields made unfocusable so they read as plain text, and
		// initEvent is not called, so the type, storehouse, photo and delete views never react to
		// taps.
		if("1".equals(flag)){
			tv_title.setText("产品详情");
			tv_submit.setText("编辑");
			// The edit button stays in whatever visibility the layout gives it unless the stored
			// admin value is "1".
			if("1".equals(SharedPrefUtil.getAdmin())){
				tv_submit.setVisibility(View.VISIBLE);
			}
			
			et_name.setHint("");
			et_num.setHint("");
			et_costPrice.setHint("");
			et_marketPrice.setHint("");
			et_store.setHint("");
			et_desc.setHint("");
			tv_type.setText("");
			tv_storeHouse.setText("");
			
			et_name.setFocusable(false);
			et_num.setFocusable(false);
			et_costPrice.setFocusable(false);
			et_marketPrice.setFocusable(false);
			et_store.setFocusable(false);
			et_desc.setFocusable(false);
		}else{
			
			tv_submit.setVisibility(View.VISIBLE);
			tv_del.setVisibility(View.VISIBLE);
			
			initEvent();
			
			tv_title.setText("编辑产品");
			tv_submit.setText("完成");
		}
		
		// Makes sure the image folder exists before the camera or setPicToView writes into it; a
		// failure is ignored.
		File file = new File(PATH_IMAGE);
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
			}
		}

		// Deletes leftover images so submit() attaches a photo only if one was chosen on this
		// screen, since it uploads newImgPath[0] whenever that file exists.
		for (int i = 0; i < newImgPath.length; i++) {
			File img_01 = new File(newImgPath[i]);
			File img_02 = new File(imgPath[i]);
			if (img_01.exists())
				img_01.delete();
			if (img_02.exists())
				img_02.delete();
		}
	}

	private void initView() {
		
		doTitle();
		img_photo = (ImageView) findViewById(R.id.img_photo);
		img_addPhoto = (ImageView) findViewById(R.id.img_addPhoto);
		img_addPhoto.setVisibility(View.GONE);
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
		tv_del = (TextView) findViewById(R.id.tv_del);
		
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);

		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);

		tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
	}
	
	private void initEvent() {
		ll_type.setOnClickListener(this);
		ll_storeHouse.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		img_photo.setOnClickListener(this);
	}
	
	/**
	 * Fetches the product detail and fills the form. Called from onCreate and again after a child
	 * edit screen returns without data.
	 */
	private void load(){
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		String url="http://api.server.example/apis/crm/product/product-detail";
		
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", producrID);
		
		final ProgressDialog dlg= ProgressDialog.show(UpdataProductActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(responseBody));
					if(JsonUtil.isSuccess(obj)){
						// setData throws if a key is missing, and the catch below then stops
						// filling any remaining fields.
						setData(obj);
					}else{
						JsonUtil.toastWrongMsg(UpdataProductActivity.this, obj);
					}
				} catch (Exception e) {
					dlg.dismiss();
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	/**
	 * Each text field is set only when the value is non-empty and not the literal string "null",
	 * which is what getString yields for a JSON null, so layout hints stay visible for absent
	 * values. The ids are kept in fields so an unchanged category or storehouse is sent back on
	 * submit.
	 */
	private void setData(JSONObject obj) throws Exception {
		
		JSONObject o = new JSONObject(obj.getString("result"));
		
		if(!TextUtils.isEmpty(o.getString("product_name")))
			et_name.setText(o.getString("product_name"));
		
		if(!TextUtils.isEmpty(o.getString("category_id")) && !"null".equals(o.getString("category_id")))
			category_id = o.getString("category_id");
		if(!TextUtils.isEmpty(o.getString("category_name")) && !"null".equals(o.getString("category_name")))
			tv_type.setText(o.getString("category_name"));
		
		if(!TextUtils.isEmpty(o.getString("storehouse_id")) && !"null".equals(o.getString("storehouse_id")))
			storehouse_id = o.getString("storehouse_id");
		if(!TextUtils.isEmpty(o.getString("store_name")) && !"null".equals(o.getString("store_name")))
			tv_storeHouse.setText(o.getString("store_name"));
		
		if(!TextUtils.isEmpty(o.getString("number")) && !"null".equals(o.getString("number")))
			et_num.setText(o.getString("number"));
		if(!TextUtils.isEmpty(o.getString("cost_price")) && !"null".equals(o.getString("cost_price")))
			et_costPrice.setText(o.getString("cost_price"));
		if(!TextUtils.isEmpty(o.getString("market_price")) && !"null".equals(o.getString("market_price")))
			et_marketPrice.setText(o.getString("market_price"));
		
		if(!TextUtils.isEmpty(o.getString("store")) && !"null".equals(o.getString("store")))
			et_store.setText(o.getString("store"));
		
		if(!TextUtils.isEmpty(o.getString("description")) && !"null".equals(o.getString("description")))
			et_desc.setText(o.getString("description"));
		
		// product_pic is treated as a path relative to the server root and appended to it.
		Picasso.with(UpdataProductActivity.this).load("http://api.server.example/"+o.getString("product_pic")).into(img_photo);
		
	}
	
	/**
	 * Validates that name and market price are non-empty, showing a short toast for the first one
	 * missing, then posts the whole form. Unedited fields are sent as currently displayed, so the
	 * server receives a full record.
	 */
	private void submit(){
		File photo = new File(newImgPath[0]);
		String name = et_name.getText().toString().trim(),
				marketPrice = et_marketPrice.getText().toString().trim();
		
		if(TextUtils.isEmpty(name))
			toast("产品名称");
		else if(TextUtils.isEmpty(marketPrice))
			toast("销售价");
		else{
			AsyncHttpClient client=new AsyncHttpClient();
			// 5*1000 gives a 5000 ms timeout.
			client.setTimeout(5*1000);
			RequestParams params=new RequestParams();
			String url="http://api.server.example/apis/crm/product/update-product";
			
			params.put("id", producrID);
			params.put("company_id", SharedPrefUtil.getCompID());
			// The photo part is added only when a new image was produced on this screen; otherwise
			// the request carries no product_pic.
			if(photo.exists()){
				try {
					params.put("product_pic", new File(newImgPath[0]));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			params.put("product_name", name);
			params.put("number", et_num.getText().toString().trim());
			params.put("category_id", category_id);
			params.put("storehouse_id", storehouse_id);
			params.put("store", et_store.getText().toString().trim());
			params.put("sales_volume", "");
			params.put("market_price", marketPrice);
			params.put("cost_price", et_costPrice.getText().toString().trim());
			params.put("description", et_desc.getText().toString().trim());
			
			final ProgressDialog dlg= ProgressDialog.show(UpdataProductActivity.this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj=new JSONObject(new String(responseBody));
						// The parsed reply is passed to toastWrongMsg before success is checked,
						// so it runs whether or not the update succeeded.
						JsonUtil.toastWrongMsg(UpdataProductActivity.this, obj);
						if(JsonUtil.isSuccess(obj)){
							// RESULT_OK with no data intent makes a view-mode parent reload in its
							// request-400 branch.
							UpdataProductActivity.this.setResult(Activity.RESULT_OK);
							ActivityUtil.finish(UpdataProductActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					dlg.dismiss();
					toast("请检查网络");
				}
			});
			
		}
		
	}
	
	/**
	 * Builds a two-button confirmation; type 1 confirms leaving edit mode and any other value
	 * confirms deletion. The right button acts and the left one only closes the dialog.
	 */
	private void dialog(final int type){
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		
		if(type == 1)
			tv_title.setText("确定退出编辑吗");
		else
			tv_title.setText("确定删除吗");
		
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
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
				if(type == 1)
					UpdataProductActivity.this.finish();
				else
					del();
				
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Deletes the product with a GET carrying company_id and id, using the same 5000 ms timeout as
	 * submit().
	 */
	private void del(){
		AsyncHttpClient client=new AsyncHttpClient();
		client.setTimeout(5*1000);
		RequestParams params=new RequestParams();
		String url="http://api.server.example/apis/crm/product/delete-product";
		
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", producrID);
		
		final ProgressDialog dlg= ProgressDialog.show(UpdataProductActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(responseBody));
					if(JsonUtil.isSuccess(obj)){
						toast("删除成功");
						Intent inPos = new Intent();
						// The extra "type" = "1" makes the returned intent non-null, which tells a
						// view-mode parent (request 400) to close as well instead of reloading.
						inPos.putExtra("type", "1");
						UpdataProductActivity.this.setResult(Activity.RESULT_OK, inPos);
						ActivityUtil.finish(UpdataProductActivity.this);
					}else
						JsonUtil.toastWrongMsg(UpdataProductActivity.this, obj);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
		
	}

	/**
	 * 添加图片
	 */
	private void addImg() {
		// Txt01 is hidden, and its layout params object is reused to make the camera option span
		// the full screen width.
		View view = View.inflate(this, R.layout.dialog_select_photo, null);
		TextView Txt01 = (TextView) view.findViewById(R.id.tv_big), Txt02 = (TextView) view
				.findViewById(R.id.tv_camera), Txt03 = (TextView) view
				.findViewById(R.id.tv_photo), Txt04 = (TextView) view
				.findViewById(R.id.tv_cancel);
		View v = view.findViewById(R.id.select_Gender_V);
		para = Txt01.getLayoutParams();
		para.width = screenWidth;
		Txt02.setLayoutParams(para);

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		Txt01.setVisibility(View.GONE);
		Txt02.setOnClickListener(new OnClickListener() { // 相机
			@Override
			public void onClick(View v) {
				// 构造拍照输出文件的Uri
				Uri dstUri = Uri.fromFile(new File(tempPath));
				// The camera writes its full-size image to tempPath, which onActivityResult reads
				// back under request 300.
				Intent intentCamera = new Intent();

				// 指定使用相机拍照后的照片存储路径
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri); 
				intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);

				startActivityForResult(intentCamera, 300); // 调用相机拍照
				dialog.cancel();
			}

		});

		Txt03.setOnClickListener(new OnClickListener() {// 图库
			@Override
			public void onClick(View v) {
				// Gallery pick under request 301; the chosen image's URI comes back in the result
				// intent.
				Intent intentPhoto = new Intent();
				intentPhoto.setAction(Intent.ACTION_PICK);
				intentPhoto.setDataAndType(Media.EXTERNAL_CONTENT_URI,
						"image/*");

				startActivityForResult(intentPhoto, 301); // 打开相册
				dialog.cancel();
			}

		});

		Txt04.setOnClickListener(new OnClickListener() {// 取消
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}

		});

		// Tapping the view outside the options also closes the dialog.
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

	}

	/**
	 * 处理拍照得到的图片并显示
	 */
	public void cropPhoto(Uri uri) {
		try {
			// 通过uri得到相应的图片
			android.graphics.Bitmap head = Media.getBitmap(UpdataProductActivity.this.getContentResolver(), uri);
			// Saves the decoded bitmap to imgPath[0], passes that path to
			// ImageUtil.compressAndAddWatermark, then previews newImgPath[0], the same file
			// submit() uploads. Any failure is only printed and leaves the old preview in place.
			if (!"".equals(imgPath[0])) {
				setPicToView(head, imgPath[0]); // 保存原图进行清晰度处理
				ImageUtil.compressAndAddWatermark(imgPath[0]);
			}
			ImageUtil.setPic(img_photo, newImgPath[0]);
			img_addPhoto.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 保存图片
	 */
	private void setPicToView(android.graphics.Bitmap mBitmap, String path) {
		// Nothing is written when external storage is not mounted, so no new image file appears
		// and submit() sends no photo.
		String sdStatus = Environment.getExternalStorageState();
		// 检测sd是否可用
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		String fileName = path;

		FileOutputStream b = null;
		try {

			b = new FileOutputStream(fileName);
			// JPEG at quality 70 out of 100.
			mBitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 70, b); // 把数据写入文件(70--指压缩质量)
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			try {
				// 关闭流
				b.flush();
				b.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 处理相册选取的图片并显示
	 */
	public void cropPhotoA(Uri uri) {
		// Runs the same save, process and preview steps as cropPhoto, for an image chosen from the
		// gallery.
		try {
			// 通过uri得到相应的图片
			android.graphics.Bitmap head = Media.getBitmap(UpdataProductActivity.this.getContentResolver(), uri);
			if (!"".equals(imgPath[0])) {
				setPicToView(head, imgPath[0]); // 保存原图进行清晰度处理
				ImageUtil.compressAndAddWatermark(imgPath[0]);
			}
			ImageUtil.setPic(img_photo, newImgPath[0]);
			img_addPhoto.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获得处理后图片的路径
	 */
	private String getNewPath(String path) {
		// Inserts "_c" before the extension: if splitPath returns "/x/tempimg_1" and "jpg", the
		// result is "/x/tempimg_1_c.jpg".
		String[] twoParts = ImageUtil.splitPath(path);
		String newPath = twoParts[0] + "_c." + twoParts[1];
		return newPath;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so backing out of a picker keeps the current values.
		if (resultCode == Activity.RESULT_OK) {
			File temp = null;
			Uri uriA = null;
			switch (requestCode) {
			// 200 and 201 are the category and storehouse pickers started from onClick; each
			// returns the id under "key" and the display text under "val".
			case 200:
				if(data != null){
					category_id = data.getExtras().getString("key");
					tv_type.setText(data.getExtras().getString("val"));
				}
				break;
			case 201:
				if(data != null){
					storehouse_id = data.getExtras().getString("key");
					tv_storeHouse.setText(data.getExtras().getString("val"));
				}
				
				break;
			case 300: // 相机拍照
				temp = new File(tempPath);
				cropPhoto(Uri.fromFile(temp));
				break;
			case 301: // 相册获取
				uriA = data.getData();
				cropPhotoA(uriA);
				break;
			// A child edit screen returns data only after a delete, so this screen closes too. A
			// successful update or back press in the child returns RESULT_OK with no data, and the
			// detail is reloaded to show the edits.
			case 400:
				if(data != null){
					setResult(Activity.RESULT_OK);
					finish();
				}else{
					
					load();
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_del:
			dialog(2);
			break;
		case R.id.ll_type:
			intent.setClass(UpdataProductActivity.this, ProductTypeListActivity.class);
			startActivityForResult(intent, 200);		
			break;
		case R.id.img_photo:
			addImg();
			break;
		case R.id.ll_storeHouse:
			intent.setClass(UpdataProductActivity.this, ProductWarehouseActivity.class);
			startActivityForResult(intent, 201);
			break;
		case R.id.titlebar_left_ll:
			// Only flag "2" asks for confirmation; a view screen, or one started without a flag,
			// closes straight away with RESULT_OK.
			if("2".equals(flag))
				dialog(1);
			else{
				setResult(Activity.RESULT_OK);
				finish();
			}
			break;
		case R.id.titlebar_right_Txt:
			// In view mode the right button opens an edit copy of this screen rather than editing
			// in place.
			if("1".equals(flag)){
				intent.putExtra("flag", "2");
				intent.putExtra("producrID", producrID);
				intent.setClass(UpdataProductActivity.this,
						UpdataProductActivity.class);
				startActivityForResult(intent, 400);
			}else
				submit();
			break;
		
		}
	}
	
	/**
	 * Mirrors the title-bar back case: edit screens opened with flag "2" confirm first, and all
	 * others finish with RESULT_OK so the caller can refresh.
	 */
	@Override
	public void onBackPressed() {
		if ("2".equals(flag))
			dialog(1);
		else {
			setResult(Activity.RESULT_OK);
			finish();
		}
	}
	
}
