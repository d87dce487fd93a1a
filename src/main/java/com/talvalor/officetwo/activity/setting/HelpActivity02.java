/*
 * Shows a help page inside a WebView under a title bar whose right-hand text opens the feedback
 * screen. onCreate sets the layout and calls initView, which fills the title bar through doTitle
 * and then configures the WebView, loads the fixed help address and keeps clicked links inside the
 * same view. onClick handles the title-bar back area and onKeyDown handles the hardware back key.
 * Both step back through the WebView's own history first and only leave the screen when that
 * history is empty.
 */
package com.talvalor.officetwo.activity.setting;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

//帮助主页面
public class HelpActivity02 extends BaseActivity{
	private TextView tv_title,tv_right;
	private LinearLayout ll_goback;
	/**
	 * Assigned in initView. onClick and onKeyDown both read it, so they rely on onCreate having
	 * already run.
	 */
	WebView myWebView ;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help02);
		
		initView();
	}
	private void initView() {
		// doTitle runs before the WebView is set up, so tv_title exists before onKeyDown can touch
		// it.
		doTitle();
		myWebView =  (WebView) findViewById(R.id.webview);  
		//清除缓存（不删除磁盘上的文件）  
		myWebView.clearCache(false);
		WebSettings webSettings=myWebView.getSettings();    
		//如果true，则开启WebView的javascript功能，反之，不开启  
		webSettings.setJavaScriptEnabled(true);
		//如果true则支持对html等文件的WIDE_VIEWPORT的scaling优化，反之不会进行scaling  
		webSettings.setUseWideViewPort(false);
		//支持缩放  
		webSettings.setSupportZoom(true);  
		//设置页面的排列类型  
		//SINGLE_COLUMN：所有的内容被放置在一个列，以适应屏幕的宽度。  
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);  
		//查询是否支持多窗口（返回值未使用）  
		webSettings.supportMultipleWindows(); 
		//缓存模式：LOAD_NO_CACHE，不使用缓存，全部从网络加载  
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);  
		//允许WebView访问文件  
		webSettings.setAllowFileAccess(true);  
		//WebView获得焦点时需要设置初始焦点  
		webSettings.setNeedInitialFocus(true);  
		//如果true，webview会自动加载图片，如 false会速度会更快加载，但是没有图像的显示  
		webSettings.setLoadsImagesAutomatically(true);  
		//WebView将载入指定url的网页  
		myWebView.loadUrl("http://www.officehelp.example/apphelp/help-page/page-main.html");  
		
		//WebViewClient主要是处理一些通知/请求的(notifications request)  
		//如，当用户点击一个超链接后发生什么事情，网页开始加载onPageStarted(),完成加载onPageFinished()  
		//也能访问打印出错信息等  
		myWebView.setWebViewClient(new WebViewClient() {  
		    // The link is loaded here and true is returned, so the WebView itself shows every
		    // clicked link instead of handing it off. That fills the history that canGoBack checks
		    // in onClick and onKeyDown.
		    @Override    
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {    
		        //在当前WebView中打开链接  
		        view.loadUrl(url);    
		        //返回true  
		        return true;    
		    }    
		});
	}
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("帮助");
		ll_goback = (LinearLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView)findViewById(R.id.titlebar_right_Txt);
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("意见反馈");
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ActivityUtil.startActivity(HelpActivity02.this, FeedbackActivity.class);
			}
		});
		
	}
	/**
	 * Uses the same order as onKeyDown. For example, after opening one link from the main page,
	 * the first tap returns to the main page and the second tap closes the screen.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.titlebar_left_ll:	//返回
			if(myWebView.canGoBack()) {     
	              myWebView.goBack();     
	        } else {
	        	ActivityUtil.finish(HelpActivity02.this);
	        }
			break;

		default:
			break;
		}
	}
	//监听BACK 键
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
			// Check if the key event was the Back button and if there's history
			if ((keyCode == KeyEvent.KEYCODE_BACK) && myWebView.canGoBack()) {
				myWebView.goBack();
				// Puts back the same title text that doTitle set.
				tv_title.setText("帮助");
				return true;
			} else {

				// When there is no history, or for any other key, the base class handling applies.
				return super.onKeyDown(keyCode, event);
			}
		}
}
