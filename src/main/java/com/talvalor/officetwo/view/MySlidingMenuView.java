/*
 * Builds a left-side SlidingMenu attached to an activity's content and keeps it up to date. It
 * fills the menu header with the user's name, job, team ID, company name and photo from the
 * server, and shows the admin-only entries only when the server reports the user is an admin. The
 * constructor starts both downloads, initSlidingMenu creates the menu, and setSlidingMenu looks up
 * its views and makes this object their click listener. Every time the menu opens, the data is
 * fetched again. Results are also stored through SharedPrefUtil (admin flag, sex, photo address,
 * company name), where other screens and later refreshes read them.
 */
package com.talvalor.officetwo.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.AboutUsActivity;
import com.talvalor.officetwo.activity.setting.AdminiActivity;
import com.talvalor.officetwo.activity.setting.CompInfoActivity;
import com.talvalor.officetwo.activity.setting.HelpActivity;
import com.talvalor.officetwo.activity.setting.HelpActivity02;
import com.talvalor.officetwo.activity.setting.PermissionsActivity;
import com.talvalor.officetwo.activity.setting.PersonInfoActivity;
import com.talvalor.officetwo.activity.setting.QRCodeActivity;
import com.talvalor.officetwo.activity.setting.SettingActivity;
import com.talvalor.officetwo.activity.setting.SignSettingActivity;
import com.talvalor.officetwo.activity.setting.ValueAddedServicesActivity;
import com.talvalor.officetwo.activity.start.OrganizationalStructureActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the click listener for every menu entry; each click starts a settings or team activity
 * and then closes the menu after a delay.
 */
public class MySlidingMenuView implements View.OnClickListener {

	private SlidingMenu menu;

	private ImageView ivUserPhoto;
	private TextView tvUserName;
	int screenWidth;
	private ImageView img_bg;
	/**
	 * The same view object as ivUserPhoto once setSlidingMenu has run, so setUserPhoto and the
	 * download both write into one header image.
	 */
	public ImageCircleView img_head;
	private TextView tv_name;

	private TextView tv_pos;
	private TextView tv_comp;

	private LinearLayout ll_qr_code;

	private Activity mainActivity;

	private TextView tv_id;
	/**
	 * Entries that loadIsAdmin shows or hides together according to the server's admin flag.
	 */
	LinearLayout ll_comp_data, ll_framework, ll_sign_setting, ll_admin, ll_quanxian;

	ViewGroup.LayoutParams para;
	private TextView tv_createTeam;

	/**
	 * Both requests start right away, and their callbacks write into the view fields assigned by
	 * setSlidingMenu.
	 */
	public MySlidingMenuView(Activity mainActivity) {
		this.mainActivity = mainActivity;

		screenWidth = MathUtil.getPhonePX(mainActivity);

		loadUserInfo();
		loadIsAdmin();
	}

	public void initSlidingMenu() {
		menu = new SlidingMenu(mainActivity);
		menu.setMenu(R.layout.person_center);

		menu.attachToActivity(mainActivity, SlidingMenu.SLIDING_CONTENT);
		int width = mainActivity.getResources().getDisplayMetrics().widthPixels;
		// The content stays visible over one fifth of the screen, so on a 1080 px wide screen the
		// menu is 864 px wide and 216 px of content remain.
		menu.setBehindOffset(width * 1 / 5);
		menu.setMode(SlidingMenu.LEFT);
		// With margin touch mode, only a swipe that starts at the screen edge drags the menu, so
		// horizontal gestures inside the content are left alone.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setTouchModeBehind(SlidingMenu.TOUCHMODE_MARGIN);
		menu.setShadowWidth(1);
		menu.setShadowDrawable(R.drawable.slidingmenu_shadow);
		menu.setFadeEnabled(true);// 设置视图拉出时 ，后面界面是否显示半透明
		menu.setFadeDegree(0.35f);
		menu.setFocusable(true);// 让侧拉界面获取焦点
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {

			@Override
			public void onOpened() {
				refrechMenu();
				// A stored company status of "0" shows the create-team link and hides the team ID,
				// QR code entry and company name; any other value, including null, does the
				// reverse.
				if ("0".equals(SharedPrefUtil.getCompStatus())) {
					tv_createTeam.setVisibility(View.VISIBLE);
					tv_id.setVisibility(View.GONE);
					ll_qr_code.setVisibility(View.GONE);
					tv_comp.setVisibility(View.GONE);
				} else {
					tv_createTeam.setVisibility(View.GONE);
					tv_id.setVisibility(View.VISIBLE);
					ll_qr_code.setVisibility(View.VISIBLE);
					tv_comp.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/*
	 * 设置侧拉菜单的点击事件
	 */
	public void setSlidingMenu() {
		// Must run after initSlidingMenu, because every lookup searches the menu created there.
		ll_comp_data = (LinearLayout) menu.findViewById(R.id.ll_comp_data);
		ll_framework = (LinearLayout) menu.findViewById(R.id.ll_framework);
		ll_sign_setting = (LinearLayout) menu.findViewById(R.id.ll_sign_setting);
		ll_admin = (LinearLayout) menu.findViewById(R.id.ll_admin);
		ll_quanxian = (LinearLayout) menu.findViewById(R.id.ll_quanxian);

		ll_comp_data.setOnClickListener(this);
		ll_framework.setOnClickListener(this);
		ll_sign_setting.setOnClickListener(this);
		ll_admin.setOnClickListener(this);

		ll_quanxian.setOnClickListener(this);
		menu.findViewById(R.id.ll_aboutUs).setOnClickListener(this);
		menu.findViewById(R.id.ll_setting).setOnClickListener(this);
		menu.findViewById(R.id.ll_qr_code).setOnClickListener(this);
		menu.findViewById(R.id.ll_help).setOnClickListener(this);
		menu.findViewById(R.id.ll_helpList).setOnClickListener(this);
		menu.findViewById(R.id.ll_valueAddedServices).setOnClickListener(this);

		img_bg = (ImageView) menu.findViewById(R.id.img_bg);
		img_head = (ImageCircleView) menu.findViewById(R.id.img_head);
		// These aliases let setUserPhoto and setUserName update the same views that the downloads
		// fill.
		ivUserPhoto = img_head;
		img_head.setOnClickListener(this);

		tv_name = (TextView) menu.findViewById(R.id.tv_name);
		tvUserName = tv_name;

		tv_pos = (TextView) menu.findViewById(R.id.tv_pos);

		tv_comp = (TextView) menu.findViewById(R.id.tv_comp);

		tv_id = (TextView) menu.findViewById(R.id.tv_id);
		tv_createTeam = (TextView) menu.findViewById(R.id.tv_createTeam);
		tv_createTeam.setOnClickListener(this);

		ll_qr_code = (LinearLayout) menu.findViewById(R.id.ll_qr_code);

	}

	public SlidingMenu getSlidingMenu() {
		return menu;
	}

	public void setUserPhoto(Bitmap bitmap) {
		ivUserPhoto.setImageBitmap(bitmap);
	}

	public void setUserPhoto(String path) {
		if (!TextUtils.isEmpty(path)) {
		}
	}

	public void setUserName(String name) {
		tvUserName.setText(name);
	}

	public void toggle() {
		menu.toggle();
	}

	/**
	 * Fetches user info again in addition to the refresh that the opened listener runs once the
	 * menu has finished opening.
	 */
	public void showMenu() {
		menu.showMenu();
		loadUserInfo();

	}

	/**
	 * Posts the stored user and company IDs. A network failure is ignored and a parse error is
	 * only printed, so the admin entries keep whatever visibility they had.
	 */
	private void loadIsAdmin() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/common/is-admin";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());

		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));

						// The flag is cached before the views are changed, so other screens can
						// read it even if a later view update throws.
						SharedPrefUtil.setAdmin(o.getString("is_admin"));
						// the main screen's 团队申请 (the join requests): administrators only, as the entries below
						mainActivity.findViewById(R.id.tv_joinApply)
								.setVisibility("1".equals(o.getString("is_admin")) ? View.VISIBLE : View.GONE);
						// Only the exact string "1" shows the entries; "0", an empty string or any
						// other value hides them.
						if ("1".equals(o.getString("is_admin"))) {

							ll_comp_data.setVisibility(View.VISIBLE);
							ll_framework.setVisibility(View.VISIBLE);
							ll_sign_setting.setVisibility(View.VISIBLE);
							ll_admin.setVisibility(View.VISIBLE);
							ll_quanxian.setVisibility(View.VISIBLE);
							
						} else {
							ll_comp_data.setVisibility(View.GONE);
							ll_framework.setVisibility(View.GONE);
							ll_sign_setting.setVisibility(View.GONE);
							ll_admin.setVisibility(View.GONE);
							ll_quanxian.setVisibility(View.GONE);
						}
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

	/**
	 * Runs on every menu open, so the header and admin entries reflect the server's state at that
	 * moment rather than at construction.
	 */
	public void refrechMenu() {
		loadUserInfo();

		loadIsAdmin();
	}

	public void closeMenu() {
		menu.closeMenu();
	}

	public void setOnOpenListener(SlidingMenu.OnOpenListener onOpenListener) {
		menu.setOnOpenListener(onOpenListener);
	}

	/**
	 * A plain setter, so calling it after initSlidingMenu replaces the listener that refreshes the
	 * menu and toggles the team views on open.
	 */
	public void setOnOpenedListener(SlidingMenu.OnOpenedListener onOpenedListener) {
		menu.setOnOpenedListener(onOpenedListener);
	}

	/**
	 * Adapts a ParcelFileDescriptor close listener to the menu's close callback; null removes the
	 * callback, and the wrapped listener always receives null as its exception argument.
	 */
	public void setOnCloseListener(ParcelFileDescriptor.OnCloseListener onCloseListener) {
		final ParcelFileDescriptor.OnCloseListener listener = onCloseListener;
		menu.setOnCloseListener(listener == null ? null : new SlidingMenu.OnCloseListener() {
			@Override
			public void onClose() {
				listener.onClose(null);
			}
		});
	}

	public void setOnClosedListener(SlidingMenu.OnClosedListener onClosedListener) {
		menu.setOnClosedListener(onClosedListener);
	}

	/**
	 * 请求网络获取个人信息
	 */
	private void loadUserInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Sets a 5000 ms timeout on this request only; the admin and company requests keep the
		// client's default.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/user/view";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));

						// Each text is updated only when the value is neither empty nor the
						// literal text "null", so a missing job or name leaves the earlier text
						// showing.
						if (!TextUtils.isEmpty(o.getString("job")) && !"null".equals(o.getString("job")))
							tv_pos.setText(o.getString("job"));
						if (!TextUtils.isEmpty(o.getString("name")) && !"null".equals(o.getString("name")))
							tv_name.setText(o.getString("name"));
						if (!TextUtils.isEmpty(o.getString("company_id")) && !"null".equals(o.getString("company_id")))
							tv_id.setText("团队ID: " + o.getString("company_id"));
						// Shows the company name cached by an earlier loadCompInfo straight away;
						// the loadCompInfo call below then replaces it with the server's value.
						if (!TextUtils.isEmpty(SharedPrefUtil.getCompName())
								&& !"null".equals(SharedPrefUtil.getCompName()))
							tv_comp.setText(SharedPrefUtil.getCompName());
						SharedPrefUtil.setSex(o.getString("sex"));
						SharedPrefUtil.setHeadPic("http://app.workspace.example/" + o.getString("head_pic"));
						// The stored address equals the bare prefix only when head_pic came back
						// empty. In that case a default picture is chosen by sex "1" or "2", and
						// any other sex leaves the current image.
						if (("http://app.workspace.example/").equals(SharedPrefUtil.getHeadPic())) {

							if ("1".equals(SharedPrefUtil.getSex())) {// 男
								img_head.setImageResource(R.drawable.man_default);
							} else if ("2".equals(SharedPrefUtil.getSex())) {// 女
								img_head.setImageResource(R.drawable.woman_default);
							}
						} else {
							// Picasso loads the photo asynchronously into the header image; the
							// request is tagged with the user ID.
							Picasso.with(mainActivity).load(SharedPrefUtil.getHeadPic())
									.tag(SharedPrefUtil.getUserID()).into(img_head);
						}

						// A missing key anywhere above throws before this call, so the company
						// request is skipped and the exception is only printed.
						loadCompInfo(o.getString("company_id"));

					} else {
						JsonUtil.toastWrongMsg(mainActivity, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				toast("请检查网络");
			}
		});
	}

	/**
	 * Queries with the stored company ID, then shows and caches the short name that the next
	 * loadUserInfo displays first.
	 */
	private void loadCompInfo(String compID) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/company-info/index";
		params.put("id", SharedPrefUtil.getCompID());

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {

					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						tv_comp.setText(o.getString("shot_name"));
						SharedPrefUtil.setCompName(o.getString("shot_name"));
					} else {
						JsonUtil.toastWrongMsg(mainActivity, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

				toast("请检查网络");
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_head:
			ActivityUtil.startActivity(mainActivity, PersonInfoActivity.class);
			closeMenus();
			break;
		case R.id.ll_comp_data:
			ActivityUtil.startActivity(mainActivity, CompInfoActivity.class);
			closeMenus();
			break;
		case R.id.ll_framework:
			Intent intent = new Intent();
			intent.setClass(mainActivity, OrganizationalStructureActivity.class);
			// The organization screen receives "5" under the key "flag"; this entry is the only
			// one that passes an extra.
			intent.putExtra("flag", "5");
			mainActivity.startActivity(intent);
			closeMenus();
			break;
		case R.id.ll_sign_setting:
			ActivityUtil.startActivity(mainActivity, SignSettingActivity.class);
			closeMenus();
			break;
		case R.id.ll_admin:
			ActivityUtil.startActivity(mainActivity, AdminiActivity.class);
			closeMenus();
			break;
		// The create-team link opens the same company-info screen as the admin company-data entry.
		case R.id.tv_createTeam:
			ActivityUtil.startActivity(mainActivity, CompInfoActivity.class);
			closeMenus();
			break;
		case R.id.ll_qr_code:
			ActivityUtil.startActivity(mainActivity, QRCodeActivity.class);
			closeMenus();
			break;
		case R.id.ll_quanxian:
			ActivityUtil.startActivity(mainActivity, PermissionsActivity.class);
			closeMenus();
			break;
		case R.id.ll_valueAddedServices:
			ActivityUtil.startActivity(mainActivity, ValueAddedServicesActivity.class);
			closeMenus();
			break;
		case R.id.ll_help:
			ActivityUtil.startActivity(mainActivity, HelpActivity02.class);
			closeMenus();
			break;
		case R.id.ll_helpList:
			ActivityUtil.startActivity(mainActivity, HelpActivity.class);
			closeMenus();
			break;
		case R.id.ll_aboutUs:
			ActivityUtil.startActivity(mainActivity, AboutUsActivity.class);
			closeMenus();
			break;
		case R.id.ll_setting:
			ActivityUtil.startActivity(mainActivity, SettingActivity.class);
			closeMenus();
			break;

		default:
			break;
		}
	}

	// 延时关闭菜单
	private void closeMenus() {
		// The Handler is created on the thread that handles the click, so the delayed closeMenu
		// runs on that thread's looper 500 ms after the new activity was asked to start.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {

				menu.closeMenu();

			}
		}, 500);
	}

	protected void toast(String message) {
		Toast.makeText(mainActivity, message, Toast.LENGTH_SHORT).show();
	}
}
