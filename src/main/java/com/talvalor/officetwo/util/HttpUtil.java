/*
 * Sends a blocking GET to a fixed API base URL plus the given path, and returns the response
 * parsed as JSON, or null after a network failure or a "501" code. A static field carries the
 * result from the callback to the caller, so the whole call holds the class lock.
 */
package com.talvalor.officetwo.util;

import android.content.Context;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

public class HttpUtil {	

	static JSONObject jsonObj = new JSONObject();
	public static JSONObject  BaseHttp(final String URL, RequestParams params,final Context activity,final int type){
		synchronized (HttpUtil.class) {
			AsyncHttpClient client = new SyncHttpClient();
			String url;

			url = "http://app.example/apis/" + URL;
			client.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					try {
						jsonObj = new JSONObject(new String(arg2));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
									  Throwable arg3) {
					// Only type 0 shows the network-error toast.
					if (type == 0) {
						Toast.makeText(activity, "请检查网络", Toast.LENGTH_SHORT).show();
					}
					try {
						jsonObj = null;
					} catch (Exception e) {
						e.printStackTrace();
					}

				}

			});
			try {
				// After a failure jsonObj is null, so getString throws and the catch returns null;
				// a response without a "code" key also goes to the catch, which returns the parsed
				// object.
				if ("501".equals(jsonObj.getString("code"))){

					Toast.makeText(activity, "退出团队", Toast.LENGTH_SHORT).show();
					return null;
				}
			}catch (Exception e) {
				e.printStackTrace();

				return jsonObj;
			}
			return jsonObj;
		}
	}
	

}
