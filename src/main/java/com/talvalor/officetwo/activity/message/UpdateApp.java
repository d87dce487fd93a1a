/*
 * Asks the server for the latest app version and compares it with the installed versionName. If
 * the server's version is newer, a dialog offers to download it through UpdateManager; otherwise a
 * dialog says there is no new version. Version strings are split on dots and compared numerically,
 * part by part. checkUpdate02 stores the context that noUpdate and getVersion use, so those
 * methods depend on it having run first.
 */
package com.talvalor.officetwo.activity.message;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.util.JsonUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateApp {

	private static class Res {
		public String ver;
		public String note;
		public String url;
		public String size;
	}

	/**
	 * Set by checkUpdate02; noUpdate and getVersion read it.
	 */
	private Context context = null;

	public UpdateApp() {

	}

	public void noUpdate() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("发现新版本");
		builder.setMessage("没有新版本");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * Hands the download url to UpdateManager and starts the download.
	 */
	private void update(String url, Context con) {
		UpdateManager mUpdateMgr = new UpdateManager(con, url);
		mUpdateMgr.startDownload();
	}

	/**
	 * Returns null when the package cannot be found.
	 */
	private String getVersion() {
		PackageInfo packageInfo;
		try {
			packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return packageInfo.versionName;
	}

	// 获取应用包的信息
	public static PackageInfo getPackageInfo(Context context) {
		// Stays null, and is returned as null, if the lookup throws.
		PackageInfo pi = null;
		try {
			PackageManager pm = context.getPackageManager();
			pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return pi;
	}

	/**
	 * Strips the dots and compares the results as whole integers, e.g. "1.2.3" against "1.2.4"
	 * gives 123 < 124, so true. Any parse failure yields false.
	 */
	private boolean hasNewVersion(String curV, String serverV) {
		boolean result = false;
		try {
			int curNum = Integer.parseInt(curV.replace(".", ""));
			int severNum = Integer.parseInt(serverV.replace(".", ""));
			if (curNum < severNum) {
				result = true;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return result;

	}

	/**
	 * Compares the first three parts numerically and returns the first nonzero difference,
	 * positive when a is newer. E.g. ["1","3","0"] against ["1","2","9"] gives 3 - 2 = 1. Each
	 * array needs at least three numeric parts.
	 */
	private static int compareVersionParts(String[] a, String[] b) {
		for (int i = 0; i < 3; i++) {
			int d = Integer.parseInt(a[i]) - Integer.parseInt(b[i]);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	public void checkUpdate02(final Context con, final int flag) {
		// Stored for noUpdate and getVersion.
		this.context = con;
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://server.example/apis/common/app-version01";
		params.put("mobile", "0");
		params.put("type", "2");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						// Dots are replaced with "#" before splitting because split takes a regex,
						// in which "." matches any character.
						String[] webStr = o.getString("version").replace(".", "#").split("#");
						String[] appbStr = UpdateApp.getPackageInfo(con).versionName.replace(".", "#").split("#");
						// A server version equal to or older than the installed one leads to the
						// no-update dialog.
						if (compareVersionParts(webStr, appbStr) <= 0) { // 逐段比较主、次、修订版本号
							noUpdate();
						} else {
							doYouWantUpdate(o, con);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Network failures show nothing to the user.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * 询问用户是否要更新
	 */
	public void doYouWantUpdate(final JSONObject o, final Context con) throws JSONException {
		// Reads content, version and size now and url on click; getString throws JSONException if
		// any key is missing.
		View view = View.inflate(con, R.layout.update_app_dialog, null);
		Button OK = (Button) view.findViewById(R.id.ok);
		Button Cancel = (Button) view.findViewById(R.id.cancel);
		TextView note = (TextView) view.findViewById(R.id.note_tv);//更新日志
		TextView version = (TextView) view.findViewById(R.id.version_tv);//版本号
		TextView size = (TextView) view.findViewById(R.id.size_tv);//尺寸
		note.setText(o.getString("content"));
		version.setText(o.getString("version"));
		size.setText(o.getString("size"));

		final Dialog dialog = new Dialog(con, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		// The dialog cannot be cancelled, and the key listener consumes every key, so only the two
		// buttons close it.
		dialog.setCancelable(false);
		OK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				try {
					// A JSONException here is only logged, and the dialog still closes.
					update(o.getString("url"), con);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				dialog.cancel();
			}
		});
		Cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
	}

}
