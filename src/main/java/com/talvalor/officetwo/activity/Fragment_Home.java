/*
 * Builds the home screen: a header sized from the screen width, the user's head picture and coin
 * balance, the mood text as the title, and a grid of tiles that open other screens. onCreateView
 * measures the screen before initView, because the header height depends on it, and then wires
 * every clickable view to this fragment's onClick. The coin balance is fetched from the backend
 * whenever the view is created, the head picture is loaded or the fragment resumes, and is cached
 * in SharedPrefUtil. Sign-in, sign-out and mood changes are started for a result and handled in
 * onActivityResult under request codes 200 and 201.
 */
package com.talvalor.officetwo.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.home.SendGift_HomeActivity;
import com.talvalor.officetwo.activity.home.SettingMoodActivity;
import com.talvalor.officetwo.activity.home.SignActivity;
import com.talvalor.officetwo.activity.home.WaywardActivity;
import com.talvalor.officetwo.activity.setting.HelpActivity02;
import com.talvalor.officetwo.activity.setting.InviteColleaguesActivity;
import com.talvalor.officetwo.activity.setting.MyCoinActivity;
import com.talvalor.officetwo.activity.setting.PersonInfoActivity;
import com.talvalor.officetwo.activity.setting.colleagues.TopUpActivity;
import com.talvalor.officetwo.activity.setting.shopping.CoinShoppingMallActivity;
import com.talvalor.officetwo.activity.work.schedule.CalendarShowActivity;
import com.talvalor.officetwo.activity.work.task.MainTaskActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_Home extends Fragment implements View.OnClickListener {
	private LinearLayout ll_person_info;
	View view;
	private LinearLayout ll_rightTitle;
	private LinearLayout ll_falseTask;
	LinearLayout titlebar_ll;
	LinearLayout ll_01, ll_02, ll_03, ll_04, ll_05, ll_06, ll_07, ll_08;
	ImageCircleView img_head;
	TextView tv_coinNum;
	private RelativeLayout rl_top;
	private ImageView img_sign;
	private AnimationDrawable animationDrawable;
	ViewGroup.LayoutParams para;
	/**
	 * Value from MathUtil.getPhonePX; the header is made half of it tall.
	 */
	int screenWidth;
	TextView tv_title;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_home, null);
		// Must run before initView, which sizes rl_top from screenWidth.
		screenWidth = MathUtil.getPhonePX(getActivity());
		initView(view);
		initEvent();
		loadMyCoinNum();
		changeHeadPic();
		return view;
	}

	/**
	 * Builds a bounce for img_sign: it starts 35 px below its place, slides up over one second,
	 * then plays in reverse, repeating.
	 */
	private void initAnin() {
		TranslateAnimation animation = new TranslateAnimation(0f, 0f, 35f, 0f);
		// 动画效果持续1秒
		animation.setDuration(1000);
		// 动画几乎无限循环
		animation.setRepeatCount(1999999999);
		// 往返播放
		animation.setRepeatMode(Animation.REVERSE);
		img_sign.setAnimation(animation);
	}

	@Override
	public void onResume() {
		super.onResume();
		loadMyCoinNum();
	}

	public void changeHeadPic() {
		// The user id is the Picasso tag, which groups this request so it can be paused or
		// cancelled by tag; the coin balance is refreshed as well.
		Picasso.with(getActivity())
				.load(SharedPrefUtil.getHeadPic())
				.tag(SharedPrefUtil.getUserID()).into(img_head);
		loadMyCoinNum();
	}

	private void initView(View view) {
		doTitle(view);
		titlebar_ll = (LinearLayout) view.findViewById(R.id.titlebar_ll);
		rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
		para = rl_top.getLayoutParams();
		// Header height is half of screenWidth, e.g. 540 px when screenWidth is 1080.
		para.height = screenWidth / 2;
		rl_top.setLayoutParams(para);
		ll_rightTitle = (LinearLayout) view
				.findViewById(R.id.titlebar_right_ll);
		img_head = (ImageCircleView) view.findViewById(R.id.img_head);
		// Needs img_head, which is found just above. The coin request it starts answers later on
		// the main thread, after initView returns, so tv_coinNum below is set by then.
		changeHeadPic();
		tv_coinNum = (TextView) view.findViewById(R.id.tv_coinNum);
		ll_falseTask = (LinearLayout) view.findViewById(R.id.ll_falseTask);
		ll_01 = (LinearLayout) view.findViewById(R.id.ll_01);
		ll_02 = (LinearLayout) view.findViewById(R.id.ll_02);
		ll_03 = (LinearLayout) view.findViewById(R.id.ll_03);
		ll_04 = (LinearLayout) view.findViewById(R.id.ll_04);
		ll_05 = (LinearLayout) view.findViewById(R.id.ll_05);
		ll_06 = (LinearLayout) view.findViewById(R.id.ll_06);
		ll_07 = (LinearLayout) view.findViewById(R.id.ll_07);
		ll_08 = (LinearLayout) view.findViewById(R.id.ll_08);
		img_sign = (ImageView) view.findViewById(R.id.img_sign);
	}

	private void doTitle(View view) {
		tv_title = (TextView) view.findViewById(R.id.titlebar_title);
		// The title shows the stored mood text and is rewritten when the mood screen returns with
		// code 201.
		tv_title.setText(SharedPrefUtil.getMood());
		ll_person_info = (LinearLayout) view
				.findViewById(R.id.titlebar_left_ll);
		ll_person_info.setVisibility(View.VISIBLE);
		ll_person_info.setOnClickListener(this);

	}

	private void initEvent() {
		ll_rightTitle.setOnClickListener(this);
		titlebar_ll.setOnClickListener(this);
		img_head.setOnClickListener(this);
		ll_falseTask.setOnClickListener(this);
		ll_01.setOnClickListener(this);
		ll_02.setOnClickListener(this);
		ll_03.setOnClickListener(this);
		ll_04.setOnClickListener(this);
		ll_05.setOnClickListener(this);
		ll_06.setOnClickListener(this);
		ll_07.setOnClickListener(this);
		ll_08.setOnClickListener(this);
		img_sign.setOnClickListener(this);
		// The sign-in and sign-out labels are looked up here instead of being kept in fields.
		view.findViewById(R.id.tv_sign_in).setOnClickListener(this);
		view.findViewById(R.id.tv_sign_out).setOnClickListener(this);
	}

	/**
	 * GETs the user's score with a five-second timeout; a successful reply's "result" string goes
	 * to tv_coinNum and to SharedPrefUtil. Failures leave the last shown value in place.
	 */
	public void loadMyCoinNum() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.backend.example/apis/shop/shop-goods/get-score-by-userid";
		params.put("user_id", SharedPrefUtil.getUserID());
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] responseBody) {

				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						tv_coinNum.setText(obj.getString("result"));
						SharedPrefUtil.setCoinNum(obj.getString("result"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results returned as RESULT_OK count: 200 comes back from the sign-in and sign-out
		// screens, and 201 from the mood screen.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 200:
				refrech();
				break;
			case 201: // 更改心情
				// Reloads the mood text the mood screen saved.
				tv_title.setText(SharedPrefUtil.getMood());
			default:
				break;
			}
		}
	}

	public void refrech() {

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			// Requires the host activity to be MainActivity; any other host throws
			// ClassCastException here.
			MainActivity activity = (MainActivity) getActivity();
			activity.showMenu();
			break;
		case R.id.titlebar_ll: // 设置心情
			intent.setClass(getActivity(), SettingMoodActivity.class);
			startActivityForResult(intent, 201);
			break;
		case R.id.titlebar_right_ll:
			// Sends a broadcast with a custom action before opening the coin screen, so receivers
			// registered for that action are notified.
			Intent intent1 = new Intent("com.example.broadcasttext.My_BROADCAST");
			getActivity().sendBroadcast(intent1);
			ActivityUtil.startActivity(getActivity(), MyCoinActivity.class);
			break;
		case R.id.img_head:
			ActivityUtil.startActivity(getActivity(), PersonInfoActivity.class);
			break;
		case R.id.ll_01:
			ActivityUtil.startActivity(getActivity(),
					CalendarShowActivity.class);
			break;
		case R.id.tv_sign_in: // 签到
			// Flag "1" marks sign-in and "2" marks sign-out for SignActivity; both use code 200,
			// so a RESULT_OK return calls refrech.
			intent.setClass(getActivity(), SignActivity.class);
			intent.putExtra("flag", "1");
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_sign_out: // 签退
			intent.setClass(getActivity(), SignActivity.class);
			intent.putExtra("flag", "2");
			startActivityForResult(intent, 200);
			break;
		// ll_falseTask and ll_04 open the same invite screen.
		case R.id.ll_falseTask:
			ActivityUtil.startActivity(getActivity(),
					InviteColleaguesActivity.class);
			break;
		case R.id.ll_02:
			ActivityUtil.startActivity(getActivity(), MainTaskActivity.class);
			break;
		case R.id.ll_03:
			ActivityUtil.startActivity(getActivity(), HelpActivity02.class);
			break;
		case R.id.ll_04:
			ActivityUtil.startActivity(getActivity(),
					InviteColleaguesActivity.class);
			break;
		case R.id.ll_05:
			ActivityUtil.startActivity(getActivity(),
					CoinShoppingMallActivity.class);
			break;
		case R.id.ll_06:
			ActivityUtil.startActivity(getActivity(), WaywardActivity.class);
			break;
		case R.id.ll_07:
			ActivityUtil.startActivity(getActivity(),
					SendGift_HomeActivity.class);
			break;
		case R.id.ll_08:
			ActivityUtil.startActivity(getActivity(), TopUpActivity.class);
			break;
		// Opens SignActivity with no flag and not for a result, so onActivityResult is never
		// reached from this path.
		case R.id.img_sign: // 签到
			ActivityUtil.startActivity(getActivity(), SignActivity.class);
			break;
		}
	}
}
