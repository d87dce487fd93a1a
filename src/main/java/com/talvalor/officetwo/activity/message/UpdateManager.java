// Downloads the new version's apk from the URL the backend gave (common/app-version01, checked by UpdateApp)
// with a progress dialog, then hands it to the system installer.
package com.talvalor.officetwo.activity.message;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

/**
 * 下载并安装新版本
 */
public class UpdateManager {

	/**
	 * Used for the dialog, for choosing where the file goes, for the toasts and for starting the
	 * installer.
	 */
	private Context mContext;
	/** 新版本apk的下载地址 */
	private String apkUrl;
	private ProgressDialog mProgressDialog;

	public UpdateManager(Context context, String apkUrl) {
		this.mContext = context;
		this.apkUrl = apkUrl;
	}

	/**
	 * 开始下载，显示进度
	 */
	public void startDownload() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("正在下载新版本");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		// The dialog cannot be cancelled; only onSuccess or onFailure dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		// The app's external files directory can be null when external storage is unavailable. The
		// internal files directory is used then.
		File dir = mContext.getExternalFilesDir(null);
		if (dir == null) {
			dir = mContext.getFilesDir();
		}
		// Each download uses the same file name, so a new download overwrites the apk from an
		// earlier one.
		File apkFile = new File(dir, "officetwo_update.apk");
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(apkUrl, new FileAsyncHttpResponseHandler(apkFile) {

			@Override
			public void onProgress(long bytesWritten, long totalSize) {
				// When the server gives no length, totalSize is not positive and the bar stays
				// where it is. Otherwise, e.g. 512 KB of 2048 KB gives 25.
				if (totalSize > 0) {
					mProgressDialog.setProgress((int) (bytesWritten * 100 / totalSize));
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File file) {
				mProgressDialog.dismiss();
				installApk(file);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
				mProgressDialog.dismiss();
				Toast.makeText(mContext, "下载失败，请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 打开系统安装界面 */
	private void installApk(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// NEW_TASK lets startActivity work even when mContext is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			mContext.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(mContext, "无法安装新版本", Toast.LENGTH_SHORT).show();
		}
	}
}
