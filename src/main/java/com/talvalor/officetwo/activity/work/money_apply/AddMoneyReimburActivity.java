/*
 * Runs a screen for filing a financial reimbursement. It loads the approvers from the server, lets
 * the user pick a reimbursement type through SelectReimburTypeActivity, takes an amount and a
 * note, and attaches up to three camera photos before posting everything as one request. Photos
 * pass through fixed files: the camera writes to tempPath, cropPhoto re-encodes that into
 * imgPath[imgCount] and runs ImageUtil.compressAndAddWatermark on it, and the newImgPath copy is
 * what gets displayed and uploaded. imgCount and the three falg flags must stay in step with which
 * slot files exist, and del shifts later photos forward so the filled slots always start at slot
 * one. The back key and the title-bar back button both go through a confirmation dialog before the
 * screen finishes.
 */
package com.talvalor.officetwo.activity.work.money_apply;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.home.SignActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddMoneyReimburActivity extends BaseActivity implements OnClickListener {
	
	/**
	 * Directory for every temporary photo file; it is shared with SignActivity.PATH_SDCARD.
	 */
	private static String PATH_IMAGE = SignActivity.PATH_SDCARD;

	/**
	 * Raw JPEG for each of the three photo slots, in slot order: index i belongs to rl_0(i+1),
	 * img_0(i+1) and tv_0(i+1).
	 */
	private static String[] imgPath = { PATH_IMAGE + "/tempimg_1.jpg", PATH_IMAGE + "/tempimg_2.jpg",
			PATH_IMAGE + "/tempimg_3.jpg", };
	/**
	 * Displayed and uploaded copy of each slot, built by getNewPath; if splitPath returns
	 * {".../tempimg_1", "jpg"}, the result is ".../tempimg_1_c.jpg".
	 */
	private static String[] newImgPath = { getNewPath(imgPath[0]), getNewPath(imgPath[1]), getNewPath(imgPath[2]) };

	private EditText et_money, et_note;
	private ImageView img_01, img_02, img_03;
	private LinearLayout ll_goback, ll_type;
	private RelativeLayout rl_01, rl_02, rl_03;
	private TextView tv_title, tv_right, tv_01, tv_02, tv_03, tv_reportObject, tv_type;
	/**
	 * Stays empty until SelectReimburTypeActivity returns a key, and submit refuses to send while
	 * it is empty.
	 */
	String typeID="";

	/**
	 * Fixed file the camera app writes each capture into; every new capture overwrites it.
	 */
	private String tempPath = PATH_IMAGE + "/sign.jpg";

	ViewGroup.LayoutParams para;
	int screenWidth;

	/**
	 * True while the slot holds a photo; tapping a filled slot does not open the camera, and only
	 * its tv_0x label removes the photo.
	 */
	private boolean falg_01 = false;
	private boolean falg_02 = false;
	private boolean falg_03 = false;
	/**
	 * Number of filled slots; cropPhoto writes into slot imgCount and then increments it, and del
	 * decrements it.
	 */
	private int imgCount = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_money_reimbur);
		// Screen width in pixels, used in addImg to stretch the camera button across the dialog.
		screenWidth = MathUtil.getPhonePX(this);
		// initView must run before initEvent, because doTitle inside it assigns ll_goback and
		// tv_right, which initEvent then uses.
		initView();
		initEvent();
		initData();
		loadReceiverPerson();
	}

	private void initView() {
		doTitle();
		tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);
		tv_type = (TextView) findViewById(R.id.tv_type);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		et_money = (EditText) findViewById(R.id.et_money);
		et_note = (EditText) findViewById(R.id.et_note);

		rl_01 = (RelativeLayout) findViewById(R.id.rl_01);
		rl_02 = (RelativeLayout) findViewById(R.id.rl_02);
		rl_03 = (RelativeLayout) findViewById(R.id.rl_03);
		img_01 = (ImageView) findViewById(R.id.img_01);
		img_02 = (ImageView) findViewById(R.id.img_02);
		img_03 = (ImageView) findViewById(R.id.img_03);

		tv_01 = (TextView) findViewById(R.id.tv_01);
		tv_02 = (TextView) findViewById(R.id.tv_02);
		tv_03 = (TextView) findViewById(R.id.tv_03);
	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		rl_01.setOnClickListener(this);
		rl_02.setOnClickListener(this);
		rl_03.setOnClickListener(this);

		tv_01.setOnClickListener(this);
		tv_02.setOnClickListener(this);
		tv_03.setOnClickListener(this);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("新建财务报销");

		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);

		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
	}

	private void initData() {
		File file = new File(PATH_IMAGE);
		// The result of mkdirs is not checked, so a failure only shows up later as missing photo
		// files.
		if (!file.exists()) {
			try {
				file.mkdirs();
			} catch (Exception e) {
			}
		}
		// Removes slot files left from an earlier session, because submit and del decide what
		// exists by testing these files.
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
	
	// 获取接收人员
	private void loadReceiverPerson() {
		// Fetches the approvers (request type "1") and shows their names joined by commas, e.g.
		// "A,B,C". An empty list shows the tv_remind hint and leaves tv_reportObject empty, which
		// later makes submit stop.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/examine/examine-users";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type", "1");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject re = new JSONObject(new String(responseBody));
					// Expects the "result" field to hold a JSON array string; any parse error is
					// only printed.
					List<ApprovalPerBean> mList = JSON.parseArray(re.getString("result"), ApprovalPerBean.class);
					if (mList.size() == 0) {
						findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
					} else {
						String person = mList.get(0).getName();
						if (mList.size() > 1) {
							for (int i = 1; i < mList.size(); i++) {
								person += "," + mList.get(i).getName();
							}
						}
						tv_reportObject.setText(person);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On a network failure the receiver text stays empty, so submit will refuse to
				// send until the screen is reopened.
				toast("请检查网络");
			}
		});
	}

	// 新增照片
	private void addImg(final int pos) {
		// Shows a dialog whose camera button starts a capture with request code 300; the slot that
		// receives the picture is chosen later by imgCount in cropPhoto.
		View view = View.inflate(this, R.layout.dialog_select_photo02, null);

		final TextView Txt01 = (TextView) view.findViewById(R.id.tv_photo);
		TextView Txt04 = (TextView) view.findViewById(R.id.tv_cancel);
		View v = view.findViewById(R.id.select_Gender_V);

		// 拍照按钮宽度设为屏幕宽度
		para = Txt01.getLayoutParams();
		para.width = screenWidth;
		Txt01.setLayoutParams(para);

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		Txt01.setVisibility(View.VISIBLE);

		Txt01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// EXTRA_OUTPUT makes the camera write the full image to tempPath, the same file
				// onActivityResult reads back.
				Uri dstUri = Uri.fromFile(new File(tempPath));
				Intent intentCamera = new Intent();
				intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, dstUri);
				intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intentCamera, 300);
				dialog.cancel();
			}
		});

		Txt04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		// Tapping the dimmed area of the dialog also closes it.
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Decodes the captured image and stores it in slot imgCount, then shows this slot's delete
	 * label and the next slot's add tile. Example: with one photo (imgCount 1) the capture goes to
	 * imgPath[1], rl_03 appears and imgCount becomes 2. Any exception, such as a failed decode,
	 * skips the increment and leaves the slot empty.
	 */
	public void cropPhoto(Uri uri) {
		try {
			Bitmap head = MediaStore.Images.Media.getBitmap(this.getContentResolver(), uri);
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

			imgCount++;
			// Frees the decoded bitmap's memory once it has been written to disk; head must not be
			// used after this.
			head.recycle();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Static because the static initializer of newImgPath calls it.
	 */
	private static String getNewPath(String path) {
		String[] twoParts = ImageUtil.splitPath(path);
		String newPath = twoParts[0] + "_c." + twoParts[1];
		return newPath;
	}

	// 把bitmap以JPEG格式保存到文件
	private void setPicToView(Bitmap mBitmap, String path) {

		// Writes only when external storage is mounted; otherwise no file is created and later
		// existence checks treat the slot as empty.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			String fileName = path;

			FileOutputStream b = null;
			try {
				b = new FileOutputStream(fileName);
				// JPEG quality 70 out of 100.
				mBitmap.compress(Bitmap.CompressFormat.JPEG, 70, b);

			} catch (FileNotFoundException e) {

				e.printStackTrace();

			} finally {
				try {
					b.flush();
					b.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// 删除照片
	private void delImg(final int position) {
		// Asks for confirmation before removing a photo; position is the 1-based slot number.
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView view1 = (TextView) view.findViewById(R.id.tv_title);

		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				del(position);
				dialog.cancel();
			}
		});
	}

	/**
	 * Removes a photo from a 1-based slot and moves later photos forward. Example with three
	 * photos, deleting slot 1: img_01 shows slot 2, img_02 shows slot 3, files are copied 2→1 and
	 * 3→2, the slot 3 files are deleted, falg_03 is cleared so slot 3 can be refilled, and
	 * imgCount goes from 3 to 2.
	 */
	private void del(int position) {
		// 删除某张照片后，后面的照片依次前移
		switch (position) {
		case 1:
			File img1_1 = new File(newImgPath[0]);
			File img1_2 = new File(newImgPath[1]);
			File img1_3 = new File(newImgPath[2]);

			File tempimg1_1 = new File(imgPath[0]);
			File tempimg1_2 = new File(imgPath[1]);
			File tempimg1_3 = new File(imgPath[2]);

			// Decoded before any files are copied, so the bitmaps hold the contents from before
			// the shift.
			Bitmap imgC_2 = BitmapFactory.decodeFile(newImgPath[1], null);
			Bitmap imgC_3 = BitmapFactory.decodeFile(newImgPath[2], null);

			if (img1_2.exists()) {
				if (img1_3.exists()) {
					img_01.setImageBitmap(imgC_2);
					img_02.setImageBitmap(imgC_3);
					img_03.setImageResource(R.drawable.add_photo);
					tv_03.setVisibility(View.GONE);
					falg_03 = false;

					// Copy 2→1 must come before 3→2; the reverse order would overwrite slot 2
					// before it was saved.
					copyFile(newImgPath[1], newImgPath[0]);
					copyFile(imgPath[1], imgPath[0]);
					copyFile(newImgPath[2], newImgPath[1]);
					copyFile(imgPath[2], imgPath[1]);
					img1_3.delete();
					tempimg1_3.delete();

				} else if (!img1_3.exists()) {
					// Two photos: the third add tile is hidden, so slot 2 becomes the next empty
					// slot.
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
			} else if (!img1_2.exists()) {
				// Only one photo: slot 1 goes back to its add state and every later tile is
				// hidden.
				rl_02.setVisibility(View.GONE);
				img_01.setImageResource(R.drawable.add_photo);
				tv_01.setVisibility(View.GONE);
				falg_01 = false;

				img1_1.delete();
				tempimg1_1.delete();
			}
			imgCount--;
			break;
		case 2:
			File img2_2 = new File(newImgPath[1]);
			File img2_3 = new File(newImgPath[2]);
			File tempimg2_2 = new File(imgPath[1]);
			File tempimg2_3 = new File(imgPath[2]);
			Bitmap img = BitmapFactory.decodeFile(newImgPath[2], null);
			if (img2_3.exists()) {
				img_02.setImageBitmap(img);
				tv_03.setVisibility(View.GONE);
				img_03.setImageResource(R.drawable.add_photo);
				falg_03 = false;
				// Here the files are moved by deleting slot 2 and renaming slot 3 onto it, not by
				// copying.
				img2_2.delete();
				img2_3.renameTo(new File(newImgPath[1]));

				tempimg2_2.delete();
				tempimg2_3.renameTo(new File(imgPath[1]));
			} else {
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
			// Last slot: there is nothing to shift, so only its files and state are cleared.
			File img3_3 = new File(newImgPath[2]);

			File tempimg3_3 = new File(imgPath[2]);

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

	/**
	 * Streams the file in 1444-byte chunks and prints the running byte total after each chunk;
	 * FileOutputStream replaces any old contents at newPath. Errors are printed, not thrown.
	 */
	public void copyFile(String oldPath, String newPath) {
		try {
			int bytesum = 0;
			int byteread = 0;
			InputStream inStream = new FileInputStream(oldPath);
			FileOutputStream fs = new FileOutputStream(newPath);
			byte[] buffer = new byte[1444];
			while ((byteread = inStream.read(buffer)) != -1) {
				bytesum += byteread;

				System.out.println(bytesum);
				fs.write(buffer, 0, byteread);
			}
			inStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Checks receiver, then type, then amount; the first missing value shows a toast and returns
	 * before any request is made. An empty note is allowed.
	 */
	private void submit() throws Exception {
		final String receiverPerson = tv_reportObject.getText().toString().trim();
		final String money = et_money.getText().toString().trim();
		final String note = et_note.getText().toString().trim();
		if (TextUtils.isEmpty(receiverPerson)) {
			toast("请管理员设置财务审批权限");
			return;
		} else if (TextUtils.isEmpty(typeID)) {
			toast("请选择报销类型");
			return;
		} else if (TextUtils.isEmpty(money)) {
			toast("请填写报销金额");
			return;
		}

		// A slot with no file is sent as an empty string, so the server always receives photo1 to
		// photo3.
		final File photo01 = new File(newImgPath[0]);
		final File photo02 = new File(newImgPath[1]);
		final File photo03 = new File(newImgPath[2]);

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/cash/add-cash";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("cash_money", money);

		params.put("type",typeID);
		params.put("message", note);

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

		// The progress dialog is dismissed in both the success and the failure callback.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject re = new JSONObject(new String(responseBody));
					// Any error message from the server is shown first; only a successful response
					// reports RESULT_OK and closes the screen.
					JsonUtil.toastWrongMsg(AddMoneyReimburActivity.this, re);
					if (JsonUtil.isSuccess(re)) {
						setResult(RESULT_OK);
						finish();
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
	 * Type 1 asks before leaving and finishes the activity on confirm; type 2 only closes the
	 * dialog.
	 */
	private void dialog(final int type) {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		if (1 == type) {
			tv_title.setText(R.string.determine_edit);
		} else if (2 == type) {
			tv_title.setText(R.string.determine_delete);
		}

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (1 == type) {
					finish();
					dialog.cancel();

				} else if (2 == type) {
					dialog.cancel();
				}

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results are ignored, so backing out of the camera leaves the slots unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				if (data != null) {
					// SelectReimburTypeActivity returns the type id under "key" and its display
					// text under "val".
					typeID = data.getExtras().getString("key");
					tv_type.setText(data.getExtras().getString("val"));
				}
				break;
			case 300:
				File temp = new File(tempPath);
				// Always reads tempPath, the file the camera was told to write to in addImg.
				cropPhoto(Uri.fromFile(temp));
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_type:
			intent.setClass(this, SelectReimburTypeActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.rl_01:
			// Add tiles open the camera only while their slot is empty; the matching tv_0x label
			// deletes the photo.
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
			dialog(1);
			break;
		case R.id.titlebar_right_Txt:
			try {
				submit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		dialog(1);
	}
}
