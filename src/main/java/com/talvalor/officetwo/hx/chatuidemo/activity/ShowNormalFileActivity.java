/*
 * Downloads the file attached to a chat file message, then opens it. The message body comes from
 * the "msgbody" extra, and its remote URL is fetched into its local path. A share-secret header is
 * added only when the body has a secret. Each callback hops to the UI thread: progress moves the
 * bar, success opens the local file and closes the screen, and failure deletes any partial file,
 * shows the error and closes the screen.
 */
package com.talvalor.officetwo.hx.chatuidemo.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.FileMessageBody;
import com.easemob.util.FileUtils;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class ShowNormalFileActivity extends BaseActivity {

	private File file;
	private ProgressBar progressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_file);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		FileMessageBody messageBody = getIntent().getParcelableExtra("msgbody");
		// Kept as a field because the success and error callbacks both act on this same local
		// path.
		file = new File(messageBody.getLocalUrl());
		Map<String,String> maps = new HashMap<String,String>();
		// An empty or null secret sends no header at all rather than an empty one.
		if (!TextUtils.isEmpty(messageBody.getSecret())) {
			maps.put("share-secret", messageBody.getSecret());
		}
		EMChatManager.getInstance().downloadFile(messageBody.getRemoteUrl(), messageBody.getLocalUrl(),maps, new EMCallBack() {
            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        FileUtils.openFile(file, ShowNormalFileActivity.this);
                        finish();
                    }
                });
            }

            @Override
            public void onProgress(final int progress,String status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setProgress(progress);
                    }
                });
            }

            @Override
            public void onError(int error, final String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Deleting the partly written file means a failed download leaves nothing
                        // behind at the local path.
                        if (file != null && file.exists() && file.isFile()) {
                            file.delete();
                        }
                        String strSave = getResources().getString(R.string.Failed_to_download_file);
                        Toast.makeText(ShowNormalFileActivity.this, strSave + msg, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });

	}


}
