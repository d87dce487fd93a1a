// The app's shell after login: the bottom tabs switch Fragment_Home, Fragment_Work and Fragment_Contacts,
// and the person-centre sliding menu (MySlidingMenuView) opens from the fragments' title bars (showMenu).
// The work tab carries a badge with the number of work items waiting (loadRedNum, common/count).
package com.talvalor.officetwo.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.message.SelectChatActivity;
import com.talvalor.officetwo.activity.message.SystemNotificationActivity;
import com.talvalor.officetwo.activity.message.SystemNotificationActivity02;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.SysConstant;
import com.talvalor.officetwo.view.MySlidingMenuView;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 主页面：首页、工作、通讯录三个标签，及侧拉的个人中心菜单
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {

	/** 个人资料或金币变动后发出的广播：刷新首页和侧拉菜单 */
	private static final String ACTION_REFRESH = "com.example.broadcasttext.My_BROADCAST";
	/**
	 * Fragment tags, indexed like fragments[] and the three tab TextViews: 0 home, 1 work, 2
	 * contacts.
	 */
	private static final String[] TAGS = { "home", "work", "contacts" };

	private MySlidingMenuView menuView;
	private TextView tv_home, tv_work, tv_contacts;
	/** 工作标签上的待处理数量 */
	private TextView tv_workRedNum;
	private Fragment[] fragments = new Fragment[3];
	/**
	 * -1 means no tab is shown yet, so the first showTab has nothing to hide.
	 */
	private int current = -1;

	private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The home fragment may not have built its view yet (it stays hidden until its tab is
			// first shown), and changeHeadPic is only called once a view exists.
			if (fragments[0].getView() != null) {
				((Fragment_Home) fragments[0]).changeHeadPic();
			}
			menuView.refrechMenu();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initView();
		// Order matters: initView finds the tab views that showTab colours, and initFragments
		// fills fragments[] before showTab(0) or the receiver can use it. menuView is created
		// before registerReceiver because onReceive calls refrechMenu on it.
		initFragments();
		menuView = new MySlidingMenuView(this);
		menuView.initSlidingMenu();
		menuView.setSlidingMenu();
		// Registered here and unregistered in onDestroy, so refreshes only reach this activity
		// while it exists.
		registerReceiver(refreshReceiver, new IntentFilter(ACTION_REFRESH));
		showTab(0);
		loadIsLeader();
	}

	private void initView() {
		tv_home = (TextView) findViewById(R.id.tv_home);
		tv_work = (TextView) findViewById(R.id.tv_work);
		tv_contacts = (TextView) findViewById(R.id.tv_contacts);
		tv_workRedNum = (TextView) findViewById(R.id.tv_workRedNum);
		tv_home.setOnClickListener(this);
		tv_work.setOnClickListener(this);
		tv_contacts.setOnClickListener(this);
	}

	/** 三个页面只加一次，切换时显示/隐藏 (Fragment_Work must not build its view twice) */
	private void initFragments() {
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		for (int i = 0; i < TAGS.length; i++) {
			// After the activity is recreated, the FragmentManager still holds the tagged
			// fragments, so they are reused instead of being added a second time.
			fragments[i] = fm.findFragmentByTag(TAGS[i]);
			if (fragments[i] == null) {
				fragments[i] = i == 0 ? new Fragment_Home() : i == 1 ? new Fragment_Work() : new Fragment_Contacts();
				ft.add(R.id.fl_main, fragments[i], TAGS[i]);
			}
			// Every page starts hidden, both new and reused ones. showTab then shows exactly one,
			// in its own transaction committed after this one.
			ft.hide(fragments[i]);
		}
		ft.commit();
	}

	private void showTab(int index) {
		// A tap on the tab already shown does nothing, so no transaction is made.
		if (index == current) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (current >= 0) {
			ft.hide(fragments[current]);
		}
		ft.show(fragments[index]);
		ft.commit();
		current = index;
		// Tab text colour follows the index: blue for the chosen tab, tv_color_03 for the other
		// two.
		TextView[] tabs = { tv_home, tv_work, tv_contacts };
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(getResources().getColor(i == index ? R.color.tv_color_blue : R.color.tv_color_03));
		}
	}

	/**
	 * 获得工作-待处理数量 (the sum of the counts that Fragment_Work shows on its grid), shown on the work tab
	 */
	public void loadRedNum() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workhub.example/apis/common/count";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						int num = 0;
						// The badge shows the sum of the four counts, e.g. n1..n4 =
						// "2","0","1","3" gives 6. A missing key or a non-numeric value throws,
						// and the catch leaves the badge as it was.
						for (String key : new String[] { "n1", "n2", "n3", "n4" }) {
							num += Integer.parseInt(o.getString(key));
						}
						tv_workRedNum.setText(String.valueOf(num));
						// A total of zero hides the badge instead of showing 0.
						tv_workRedNum.setVisibility(num > 0 ? View.VISIBLE : View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/** 是不是部门领导 (or an administrator), for the screens that read SharedPrefUtil.getIsLeader() */
	private void loadIsLeader() {
		RequestParams params = new RequestParams();
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		// The parameter names here are userid and companyid, without underscores, unlike
		// common/count.
		new AsyncHttpClient().get(SysConstant.URL + SysConstant.GET_ISLEADER, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// is_leader is stored as the string the server sent and is not parsed. A
						// failed request stores nothing, so the earlier stored value stays.
						SharedPrefUtil.setIsLeader(obj.getJSONObject("result").getString("is_leader"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/** 打开侧拉菜单 */
	public void showMenu() {
		menuView.showMenu();
	}

	@Override
	public void onClick(View v) {
		// Besides the three tabs, this also handles tv_joinApply, tv_systemNotice and tv_chat,
		// which open the message screens. No listener is set on those views in this class.
		switch (v.getId()) {
		case R.id.tv_home:
			showTab(0);
			break;
		case R.id.tv_work:
			showTab(1);
			break;
		case R.id.tv_contacts:
			showTab(2);
			break;
		case R.id.tv_joinApply:
			ActivityUtil.startActivity(this, SystemNotificationActivity.class);
			break;
		case R.id.tv_systemNotice:
			ActivityUtil.startActivity(this, SystemNotificationActivity02.class);
			break;
		case R.id.tv_chat:
			ActivityUtil.startActivity(this, SelectChatActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open sliding menu. Only when the menu is shut does it leave the
		// activity.
		if (menuView.getSlidingMenu().isMenuShowing()) {
			menuView.closeMenu();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(refreshReceiver);
		super.onDestroy();
	}
}
