/*
 * Shows and edits the signed-in user's profile: onCreate finds the views, load fetches the profile
 * and setData fills the form, and submit checks the name and email and then posts the edited
 * fields back. A new head picture goes through a chain of activity results. The photo menu starts
 * the camera (300) or the gallery (301), both results go to cropPhoto (302), and the cropped
 * bitmap is written to imagePath, shown and then uploaded by saveHeadPic. The chosen sex is kept
 * in mSex and the birthday in tv_birthday until submit reads them. A successful save of the
 * profile or the picture sends the same named broadcast.
 */
package com.talvalor.officetwo.activity.setting;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.home.SignActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 个人资料
 */
public class PersonInfoActivity extends BaseActivity{

	/**
	 * Progress dialog for submit, kept as a field so its async callbacks can dismiss it; load and
	 * saveHeadPic use their own local dialogs.
	 */
	ProgressDialog dlg;
	private TextView tv_title,tv_submit,tv_birthday,tv_pos,tv_sex,tv_comp;
	private LinearLayout ll_goback;
	private EditText et_name,et_phone,et_qq,et_wechat,et_email;
	private ImageCircleView img_head;
	/**
	 * Shared layout params, reused by dialogSelect and dialog to stretch their first option to
	 * screenWidth.
	 */
	ViewGroup.LayoutParams para;
	/**
	 * Screen width in pixels from MathUtil.getPhonePX, set in onCreate before any dialog can open.
	 */
	int screenWidth;
	//当前日期（默认日期）
	protected Calendar birthdayData = Calendar.getInstance();
	protected Calendar graduData = Calendar.getInstance();
	protected Calendar entryData = Calendar.getInstance();
	/**
	 * mSex holds the sex code "1" or "2" that submit sends. It stays "" until setData or a dialog
	 * sets it, so an unknown sex is posted as "". mBirthday receives the DateUtil value in
	 * showBirthday.
	 */
	String mBirthday="",mSex="",mGrady="",mEntry="",mMarryID="",mPolitics="",mEduID="";
	/**
	 * One fixed file is used for every picture: the camera writes it, setPicToView overwrites it
	 * with the crop and saveHeadPic uploads it, so each new photo replaces the last.
	 */
	private String imagePath = SignActivity.PATH_IMAGE+"/head.jpg";
	long time = System.currentTimeMillis();
	private Bitmap bmp = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		// Must be read before any dialog opens, because dialogSelect and dialog size their first
		// item from it.
		screenWidth = MathUtil.getPhonePX(PersonInfoActivity.this);
		initView();
		// Runs after initView because its callback writes into the views found there.
		load();
	}
	private void initView(){
		doTitle();
		tv_birthday = (TextView) findViewById(R.id.tv_birthday);//生日
		tv_pos = (TextView) findViewById(R.id.tv_pos);//所属职位
		tv_sex = (TextView) findViewById(R.id.tv_sex);//性别
		tv_comp=(TextView) findViewById(R.id.tv_comp);//所属单位
		et_name = (EditText) findViewById(R.id.et_name);//姓名
		et_phone = (EditText) findViewById(R.id.et_phone);//手机号码
		et_qq = (EditText) findViewById(R.id.et_qq);//QQ号码
	    et_wechat = (EditText) findViewById(R.id.et_wechat);//微信号码
	    et_email = (EditText) findViewById(R.id.et_email);//电子邮箱
	    img_head = (ImageCircleView) findViewById(R.id.img_head);//头像
	}
	private void doTitle(){
	    tv_title = (TextView)findViewById(R.id.titlebar_title);//标题
	    tv_title.setText(R.string.person_data);
	    ll_goback  = (LinearLayout) findViewById(R.id.titlebar_left_ll);//左键返回
	    ll_goback.setVisibility(View.VISIBLE);
	    tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);//右建确认
	    tv_submit.setVisibility(View.VISIBLE);
	    tv_submit.setText(R.string.submit);
	    tv_submit.setOnClickListener(new View.OnClickListener() {//确认
			@Override
			public void onClick(View arg0) {
				submit();
			}
		});
	}
	/**
	 * 加载
	 */
	private void load(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Read with GET, keyed by the user and company ids from SharedPrefUtil; submit posts to
		// the same address.
		String url = "http://api.sample.example/apis/user/view";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// Local dialog that hides the field of the same name; it is closed on both success and
		// failure.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// The form is filled only when the success flag is set; otherwise JsonUtil
					// shows the server's message.
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					}else{
						JsonUtil.toastWrongMsg(PersonInfoActivity.this, obj);
					}
				} catch (Exception e) {
					// Any parse error ends here with only a stack trace. This includes a key
					// missing in setData, since getString throws for it, so the fields before that
					// key are already filled.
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
	 * 赋值
	 * @param obj
	 * @throws Exception
	 */
	private void setData(JSONObject obj) throws Exception{
		// The company name comes from local prefs, not from the response.
		tv_comp.setText(SharedPrefUtil.getCompName());//所属企业
		// getString turns "result" into text whether it is a string or an object, and re-parsing
		// it gives a fresh object either way.
		JSONObject o = new JSONObject(obj.getString("result"));
		if (!TextUtils.isEmpty(o.getString("name"))) {
			et_name.setText(o.getString("name"));//姓名
		}
		// A JSON null comes back from getString as the text "null", hence the extra check. Only
		// "1" and "2" are mapped, so any other code leaves tv_sex and mSex unchanged.
		if (!TextUtils.isEmpty(o.getString("sex")) && !"null".equals(o.getString("sex"))) {
			if ("1".equals(o.getString("sex"))) {
				tv_sex.setText("男");//性别
				mSex="1";
			}else if ("2".equals(o.getString("sex"))) {
				tv_sex.setText("女");//性别
				mSex="2";
			}
		}
		if (!TextUtils.isEmpty(o.getString("birthday")) && !"null".equals(o.getString("birthday"))) {
			tv_birthday.setText(o.getString("birthday"));//出生日期
		}
		if (!TextUtils.isEmpty(o.getString("job"))&& !"null".equals(o.getString("job"))) {
			tv_pos.setText(o.getString("job"));//职位
		}
		if (!TextUtils.isEmpty(o.getString("mobile")) && !"null".equals(o.getString("mobile"))) {
			et_phone.setText(o.getString("mobile"));//手机号码
		}else{
			// An empty or null mobile falls back to the phone number stored in prefs.
			et_phone.setText(SharedPrefUtil.getPhone());
		}
		if (!TextUtils.isEmpty(o.getString("qq")) && !"null".equals(o.getString("qq"))) {
			et_qq.setText(o.getString("qq"));//QQ号码
		}
		if (!TextUtils.isEmpty(o.getString("wechat")) && !"null".equals(o.getString("wechat"))) {
			et_wechat.setText(o.getString("wechat"));//微信号码
		}
		if (!TextUtils.isEmpty(o.getString("email")) && !"null".equals(o.getString("email"))) {
			et_email.setText(o.getString("email"));//邮箱号码
		}
		// The stored URL is the base plus head_pic. An empty head_pic leaves only the base, and
		// the next check reads that as "no picture".
		SharedPrefUtil.setHeadPic("http://api.sample.example/"+o.getString("head_pic"));
		if ("http://api.sample.example/".equals(SharedPrefUtil.getHeadPic())) {
			// The default image is picked by the sex in prefs, not by mSex. A sex other than "1"
			// or "2" leaves the view's current image.
			if ("1".equals(SharedPrefUtil.getSex())) {
				img_head.setImageResource(R.drawable.man_default);
			} else if ("2".equals(SharedPrefUtil.getSex())) {
				img_head.setImageResource(R.drawable.woman_default);
			}
		}else {
			// Picasso loads the URL asynchronously into the circle view.
			Picasso.with(this).load(SharedPrefUtil.getHeadPic()).into(img_head);
		}
	}
	/**
	 * 性别弹框
	 */
	private void dialogSex(){
		// A two-choice sex dialog: each choice sets mSex and copies the tapped label into tv_sex,
		// then closes.
		View view = View.inflate(this,R.layout.dialog_select_sex,null);
		TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
		TextView tv_women = (TextView) view.findViewById(R.id.tv_women);
		final Dialog dialog = new Dialog(this,R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_man.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mSex="1";
				tv_sex.setText(tv_man.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_women.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				mSex="2";
				tv_sex.setText(tv_women.getText().toString().trim());
				dialog.cancel();
			}
		});
	}
	/**
	 * 生日弹框
	 */
	private void showBirthday() {
		Calendar today = Calendar.getInstance();
		// The label is expected to hold "yyyy-MM-dd", as written by onDateSet or setData.
		String exsits_time = tv_birthday.getText().toString().trim();
		int year = 0;
		int month = 0;
		int day = 0;
		// Any text longer than 4 characters is split on "-". For example, "1990-05-17" gives 1990,
		// 5 and 17. An empty label keeps the zeros, so the picker opens on today.
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}
		DatePickerDialog dlg = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
				// monthOfYear is zero-based like Calendar.MONTH, so it is stored as is. This year
				// parameter hides the outer local.
				birthdayData.set(Calendar.YEAR, year);birthdayData.set(Calendar.MONTH, monthOfYear);birthdayData.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				String date = sdf.format(birthdayData.getTime());
				// mBirthday gets the DateUtil value, while submit sends the label text itself.
				mBirthday= DateUtil.DateToLong(date, "yyyy-MM-dd");
				tv_birthday.setText(date);
			}
		}, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today.get(Calendar.MONTH) : month - 1, day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
		dlg.show();
	}
	/**
	 * 确认提交数据到服务端
	 */
	private void submit(){
		final String name = et_name.getText().toString().trim();
		// Name is the only required field; an empty name stops with a toast and no request.
		if (TextUtils.isEmpty(name)) {
			toast("请填写姓名");
		}else {
			String email = et_email.getText().toString().trim();
			// Email is optional, but a non-empty value must match or submit returns before any
			// request.
			if (!TextUtils.isEmpty(email)) {
				String pattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
				Pattern sPattern = Pattern.compile(pattern);
				Matcher macher;
				macher = sPattern.matcher(email);
				if (!macher.matches()) {
					toast("邮箱格式错误");
					return;
				}
			}
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			// Same address as load, but sent as POST with the edited fields.
			String url = "http://api.sample.example/apis/user/view";
			params.put("user_id",SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			//来自页面的数据
			params.put("name", name);//姓名
			params.put("sex",mSex);//性别
			// The birthday is sent as the displayed "yyyy-MM-dd" text.
			params.put("birthday",tv_birthday.getText().toString().trim());//生日
			params.put("mobile",et_phone.getText().toString().trim());//手机号码
			params.put("qq", et_qq.getText().toString().trim());//QQ号码
			params.put("wechat", et_wechat.getText().toString().trim());//微信号码
			params.put("email", email);//电子邮箱
			dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						// On success the new name goes to prefs, the broadcast is sent and the
						// screen closes. A failure flag only shows the message, so the form stays
						// open for another try.
						if (JsonUtil.isSuccess(obj)) {
							SharedPrefUtil.setUserName(name);
							toast("修改资料成功");
							Intent intent=new Intent("com.example.broadcasttext.My_BROADCAST");
							sendBroadcast(intent);
							finish();
						}else {
							JsonUtil.toastWrongMsg(PersonInfoActivity.this, obj);
						}
					} catch (Exception e) {
						// A malformed response leaves the screen open, and the dialog is already
						// dismissed above.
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
	 * 选择弹框
	 */
	private void dialogSelect(final int type){
		// type picks the option set: 1 sex (two rows), 2 marital status (five), 3 education (six),
		// 4 political status (three). Rows that are not used are hidden with GONE.
		View view = View.inflate(this,R.layout.dialog_select_bottom,null);
		TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
		// The backdrop view; tapping it only closes the dialog.
		View v = view.findViewById(R.id.select_Gender_V);
		if (1 == type) {//性别
			tv_03.setVisibility(View.GONE);tv_04.setVisibility(View.GONE);
			tv_05.setVisibility(View.GONE);tv_06.setVisibility(View.GONE);
			tv_01.setText("男");tv_02.setText("女");
		} else if (2 == type) {//婚姻状况
			tv_06.setVisibility(View.GONE);
			tv_01.setText("未婚");tv_02.setText("已婚未孕");tv_03.setText("已婚已育");tv_04.setText("离异");tv_05.setText("丧偶");
		}else if(3 == type){//最高学历
			tv_01.setText("高中及以下");tv_02.setText("大专");tv_03.setText("本科");tv_04.setText("研究生");tv_05.setText("博士生");
			tv_06.setText("留学生");
		}else if(4==type){//政治面貌
			tv_04.setVisibility(View.GONE);tv_05.setVisibility(View.GONE);
			tv_06.setVisibility(View.GONE);
			tv_01.setText("群众");tv_02.setText("党员");tv_03.setText("团员");
		}
		// Only tv_01 is widened to screenWidth.
		para = tv_01.getLayoutParams();
		para.width = screenWidth;
		tv_01.setLayoutParams(para);
		final Dialog dialog = new Dialog(this,R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only type 1 writes state: the first row sets mSex "1" and the second "2". Every
				// other tap just closes the dialog.
				if (1==type) {
					mSex="1";
					tv_sex.setText(tv_01.getText().toString().trim());
				}
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (1==type) {
					mSex="2";
					tv_sex.setText(tv_02.getText().toString().trim());
				}
				dialog.cancel();
			}
		});
		tv_03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (1==type) {

				}
				dialog.cancel();
			}
		});
		tv_04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (1==type) {

				}
				dialog.cancel();
			}
		});
		tv_05.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (1==type) {

				}
				dialog.cancel();
			}
		});
		tv_06.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (1==type) {

				}
				dialog.cancel();
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}
	/**
	 * 头像
	 */
	private void dialog(){
		// Head-picture menu: view large, take a photo, pick from the gallery, or cancel. Tapping
		// the backdrop also closes it.
		View view = View.inflate(this, R.layout.dialog_select_photo, null);
		final TextView Txt01 = (TextView)view.findViewById(R.id.tv_big);
		final TextView Txt02 = (TextView)view.findViewById(R.id.tv_camera);
		final TextView Txt03 = (TextView)view.findViewById(R.id.tv_photo);
		final TextView Txt04 = (TextView)view.findViewById(R.id.tv_cancel);
		View v = view.findViewById(R.id.select_Gender_V);
		para = Txt01.getLayoutParams();
		para.width = screenWidth;
		Txt01.setLayoutParams(para);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		Txt01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(PersonInfoActivity.this, BigImageActivity.class);
				// BigImageActivity receives the stored head URL and the flag "0".
				intent.putExtra("url", SharedPrefUtil.getHeadPic());
				intent.putExtra("flag", "0");
				PersonInfoActivity.this.startActivity(intent);
				dialog.cancel();
			}
		});
		Txt02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// EXTRA_OUTPUT makes the camera write the full image to imagePath, so result 300
				// reads that file instead of the intent data.
				Uri dstUri=Uri.fromFile(new File(imagePath));
				Intent intentCamera = new Intent();
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT,dstUri);
				intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intentCamera, 300);
				dialog.cancel();
			}
		});
		Txt03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intentPhoto = new Intent();
				intentPhoto.setAction(Intent.ACTION_PICK);
				// The gallery returns the chosen image's Uri in the result data, which is handled
				// as 301.
				intentPhoto.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,"image/*");
				startActivityForResult(intentPhoto, 301);
				dialog.cancel();
			}
		});
		Txt04.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
	}
	/**
	 * Writes the bitmap as a quality-100 JPEG over imagePath. If external storage is not mounted,
	 * it returns without writing and the file keeps its earlier content.
	 */
	private void setPicToView(Bitmap mBitmap) {
		String sdStatus = Environment.getExternalStorageState();
		if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			return;
		}
		FileOutputStream b = null;
		String fileName = imagePath;
		// Creates the folder on first use and does nothing if it already exists.
		new File(fileName).getParentFile().mkdirs();
		try {
			b = new FileOutputStream(fileName);
			mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			// The stream is flushed and closed in finally, so the file is complete before
			// onActivityResult decodes it straight after.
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
	// 裁剪
	public void cropPhoto(Uri uri) {
		// Crops to a 1:1 ratio at 300x300. return-data true sends the cropped bitmap back as the
		// "data" extra of result 302.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 302);
	}
	// 保存修改后的头像
	private void saveHeadPic() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Multipart upload of the current head file with the user and company ids.
		String url = "http://api.sample.example/apis/user/upload-face";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		try {
			// If the file cannot be attached, the error is caught and the request is still sent
			// without it.
			params.put("head_pic", new File(imagePath));
		} catch (Exception e) {
			e.printStackTrace();
		}
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// toastWrongMsg runs on every parsed response, before the success check. Only
					// a success flag updates the stored URL and sends the broadcast.
					JsonUtil.toastWrongMsg(PersonInfoActivity.this, obj);
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						// The new full URL goes to prefs, where setData's check and the
						// large-image view read it.
						SharedPrefUtil.setHeadPic("http://api.sample.example/"+o.getString("head_pic"));
						Intent intent=new Intent("com.example.broadcasttext.My_BROADCAST");
						sendBroadcast(intent);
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
	public byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value has no effect on the bytes.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed results are ignored here, so the inner resultCode checks always
		// hold.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 300:// 若为相机获取
				if (resultCode == RESULT_OK) {
					File temp = new File(imagePath);
					// The camera output is read back from imagePath and sent to crop, and the crop
					// result later overwrites the same file.
					cropPhoto(Uri.fromFile(temp));
				}
				break;
			case 301:// 相册获取
				if (resultCode == RESULT_OK) {
					Uri uri = data.getData();
					cropPhoto(uri);
				}
				break;
			case 302:// 裁剪
				if (data != null) {
					// The cropped bitmap arrives in the "data" extra requested by cropPhoto.
					Bitmap head = (Bitmap) data.getExtras().getParcelable("data");
					setPicToView(head);
					// The view shows the image decoded from the file just written, so it matches
					// what saveHeadPic uploads.
					bmp = BitmapFactory.decodeFile(imagePath);
					img_head.setImageBitmap(bmp);
					// The upload starts only after setPicToView has written the file.
					saveHeadPic();
				}
				break;
			default:
				break;
			}
		}
	}
	/**
	 * Row tap handler that dispatches on view id: sex opens dialogSelect(1), back finishes through
	 * ActivityUtil, head opens the photo menu and birthday opens the date picker. Other ids are
	 * ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sex://性别
			dialogSelect(1);
			break;
		case R.id.titlebar_left_ll://左键取消
			ActivityUtil.finish(this);
			break;
		case R.id.ll_head://头像
			dialog();
			break;
		case R.id.ll_birthday://出生日期
			showBirthday();
			break;
		default:
			break;
		}
	}
}
