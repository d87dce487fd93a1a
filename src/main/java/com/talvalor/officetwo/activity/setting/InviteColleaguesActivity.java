/*
 * Lets the user invite colleagues with their stored invite code, either through a text-message
 * screen or by sharing through a social share library. initView shows the code read from
 * SharedPrefUtil and keeps a copy in invitecode. The title bar's right text reveals the ll_share
 * panel. onClick builds share links from the stored code and branches on the clicked view's id.
 * Each platform choice hides the panel again after starting its share, and every share reports to
 * umShareListener.
 */
package com.talvalor.officetwo.activity.setting;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.utils.Log;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

/******************
 * 邀请同事
 *************/
public class InviteColleaguesActivity extends BaseActivity{
	
	private TextView tv_title,tv_content,tv_invitecode;
	private LinearLayout ll_goback,ll_01,ll_share;
	/**
	 * The heading passed to withTitle for every platform share.
	 */
	private static final String title = "揭秘最新工作方式，不做老板也分红";
	
	
	/**
	 * The body text for every share. The QZONE case appends msgUrl to it, because that case sets
	 * no target url.
	 */
	private String content = "269云办公，不只轻办公！积分可兑换iPhone 6S Plus！邀请无下限，积分无上限，办公也能乐无限！ 269云办公，乐办公！";
	
	/**
	 * Set in initView and read by onClick when building links, so it must be filled before any
	 * click.
	 */
	private String invitecode;
	
	ViewGroup.LayoutParams para;
	int screenWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_colleagues);
		
		 screenWidth = MathUtil.getPhonePX(InviteColleaguesActivity.this); 
		
		initView();
	}
	
	private void initView() {
		doTitle();
		tv_content = (TextView) findViewById(R.id.tv_content);
		ll_01 = (LinearLayout) findViewById(R.id.ll_01);
		ll_share = (LinearLayout) findViewById(R.id.ll_share);
		tv_invitecode = (TextView) findViewById(R.id.tv_invitecode); 
		tv_invitecode.setText("我的邀请码: " + SharedPrefUtil.getInviteCode());
		// Read again instead of taken from the label, so the field holds only the bare code
		// without the "我的邀请码: " prefix.
		invitecode = SharedPrefUtil.getInviteCode();
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("邀请有礼");
		ll_goback = (LinearLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		// This only opens the share panel. The view with id v or any platform choice closes it
		// again.
		findViewById(R.id.titlebar_right_Txt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ll_share.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public void onClick(View v){
		// Both links are rebuilt on every click from the stored code, so with code 123 each one
		// ends in invitecode=123. msgUrl is used only by the QZONE case, and url by the other four
		// platforms.
		String msgUrl = "http://share.officeapp.example:8080/download/app?invitecode="+invitecode;
		// The app icon is attached as the image on the QQ, WeChat, Sina and moments shares.
		UMImage image = new UMImage(this,BitmapFactory.decodeResource(getResources(),R.drawable.app_icon));
		String url = "http://app.officeapp.example/download/app?invitecode="+invitecode;
		
		switch (v.getId()) {
		case R.id.titlebar_left_ll:	//返回
			ActivityUtil.finish(InviteColleaguesActivity.this);
			break;
		case R.id.v:
			ll_share.setVisibility(View.GONE);
			break;
		// Opens SendInviteMessageActivity and leaves ll_share as it is.
		case R.id.ll_01:	//短信邀请
			ActivityUtil.startActivity(this, SendInviteMessageActivity.class);
			break;
		case R.id.ll_qq:	//qq
			new ShareAction(this).setPlatform(SHARE_MEDIA.QQ).setCallback(umShareListener)
		 	.withTitle(title).withText(content).withMedia(image).withTargetUrl(url).share();
			ll_share.setVisibility(View.GONE);
			break;
		case R.id.ll_wechat:	//微信
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener)
		 	.withTitle(title).withText(content).withMedia(image).withTargetUrl(url).share();
			ll_share.setVisibility(View.GONE);
			break;
		case R.id.ll_micro_blog:	//新浪微博
			new ShareAction(this).setPlatform(SHARE_MEDIA.SINA).setCallback(umShareListener)
		 	.withTitle(title).withText(content).withMedia(image).withTargetUrl(url).share();
			ll_share.setVisibility(View.GONE);
			
			break;
		case R.id.ll_CircleOfFriends:	//朋友圈
			new ShareAction(this).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener)
		 	.withTitle(title).withText(content).withMedia(image).withTargetUrl(url).share();
			ll_share.setVisibility(View.GONE);
			
			break;
		// Shares to QZONE with text only. No image or target url is set, so the download link goes
		// inside the text as msgUrl.
		case R.id.ll_message:	//qq空间
			
			new ShareAction(this).setPlatform(SHARE_MEDIA.QZONE).setCallback(umShareListener)
		 	.withTitle(title).withText(content+msgUrl).share();
			
			ll_share.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	
	//分享的回调
		private UMShareListener umShareListener = new UMShareListener() {
			@Override
			public void onResult(SHARE_MEDIA platform) {
				Log.d("plat", "platform" + platform);

				if (platform.name().equals("WEIXIN_FAVORITE")) {
				}
			}

			@Override
			public void onError(SHARE_MEDIA platform, Throwable t) {
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		};
}
