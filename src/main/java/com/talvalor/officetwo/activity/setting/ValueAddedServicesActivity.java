/*
 * Shows a web page in a WebView under a title bar, lets the page's JavaScript retitle the screen
 * and open the phone dialer, and steps back through page history before closing. initView sets up
 * the title bar first, then configures the WebView, registers the bridge object and loads the
 * page. The bridge, the title-bar back button and the back key all write tv_title, so doTitle must
 * run before any of them.
 */
package com.talvalor.officetwo.activity.setting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.MathUtil;

public class ValueAddedServicesActivity extends BaseActivity{
	WebView myWebView;
	private TextView tv_title,tv_right;
	private LinearLayout ll_goback;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help02);
		initView();
	}
	
	@SuppressLint("JavascriptInterface")
	private void initView() {
		doTitle();
		myWebView = (WebView) findViewById(R.id.webview);  
		WebSettings webSettings = myWebView.getSettings();  
		webSettings.setJavaScriptEnabled(true);  
		// 设置编码
		webSettings.setDefaultTextEncodingName("GBK");
		// 设置不使用缓存，只从网络获取数据.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		myWebView.setWebViewClient(new WebViewClient());  
		// A WebChromeClient is set so that the page's alert() calls are handled; the override only
		// defers to the default behaviour.
		myWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}
		});
		// Page scripts reach this object as myInterfaceName, and only its @JavascriptInterface
		// methods are exposed.
		myWebView.addJavascriptInterface(new WebAppInterface(this), "myInterfaceName");//addJavascriptInterface，提供本地和Js 那边的一个关联
		myWebView.loadUrl("http://www.attendance-host.example/apphelp/269-h5/index.html");  
	}
	
	/**
	 * 对JavaScript的那个接口进行处理，一定要有一个类，而这个类的方法是要加annotation的
	 *
	 */
	public class WebAppInterface {
		Context mContext;
		/** Instantiate the interface and set the context */
		WebAppInterface(Context c) {
			mContext = c;
		}

		/**
		 * 提供给js，用传入的文字设置标题
		 */
		@JavascriptInterface
		public void showToast(final String toast) {
			// js调用不在主线程，标题要回到主线程设置
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					tv_title.setText(toast);
				}
			});
		}

		/**
		 * 打电话
		 */
		@JavascriptInterface
		public void call(String phone) {
			// The phone string is appended unchanged; ACTION_DIAL opens the dialer with the number
			// filled in rather than placing the call.
			Uri uri = Uri.parse("tel:"+phone);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
		}
		
	}
	
	private void doTitle() {
    	// 标题.
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setWidth(MathUtil.dip2px(this, 200));
        tv_title.setText("增值服务");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }
	
	/**
	 * Goes back one page and restores the default title, since a page may have replaced it; with
	 * no history left, the activity is finished.
	 */
	public void onClick(View view) {
		switch(view.getId()){
		case R.id.titlebar_left_ll:
			if (myWebView.canGoBack()) {
				myWebView.goBack();
				tv_title.setText("增值服务");
			}else{
				ActivityUtil.finish(this);
			}
			break;
		}
	}
	
	@Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The back key is consumed by returning true only while history remains; otherwise the
        // default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {  
        	myWebView.goBack();  
        	tv_title.setText("增值服务");
            return true;  
        }  
        return super.onKeyDown(keyCode, event);  
    }
}
