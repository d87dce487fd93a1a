/*
 * Shows one lead, identified by the clueID intent extra, in a two-page ViewPager of follow-up and
 * data fragments, with a title-bar menu and a bottom toolbar. onCreate builds the fragment list,
 * then the views and listeners, then fires two independent asynchronous GET requests: load fills
 * phone, userID and isCreate from the lead detail, and isFZR sets the flag that gates the menu.
 * Menu items go through dialog for confirmation and then to conversion or releaseClue, which set
 * RESULT_OK and finish on success. The edit item comes back through onActivityResult to reload
 * both fragments. Every request sends the stored user and company ids plus the lead id.
 */
package com.talvalor.officetwo.activity.work.clue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.customer.ComCustomerDetailActivity;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class ClueInfoActivity05 extends BaseActivity implements OnClickListener {
	/** 返回 */
	private LinearLayout ll_goback;

	/** 展示PopupWindow */
	private LinearLayout ll_showPop;

	/** 底部工具栏 */
	private Button btn_contract, btn_createSchedule, btn_call;

	/** 右上角图片 */
	private ImageView img_right;

	/**
	 * Two pairs of title views: the 03 and 04 views are tapped to switch pages, while the 01 and
	 * 02 views are only shown or hidden so that exactly one matches the current page.
	 */
	private TextView tv_titleData, tv_titleFollow, tv_titleData02,
			tv_titleFollow02;

	/** 下面的viewpager */
	public ViewPager vp;

	/**
	 * Page 0 of the pager; onActivityResult calls its loadInfo after an edit.
	 */
	Fragment_ClueFollow fragment01;
	/**
	 * Page 1 of the pager; onActivityResult calls its load after an edit.
	 */
	Fragment_ClueData fragment02;
	/**
	 * Replaced in onCreate by the intent extra, which is null when the launcher did not set it;
	 * that value is then sent with every request.
	 */
	String clueID = "";
	/**
	 * Keeps its empty default until load finds a non-empty mobile value.
	 */
	String phone = "";
	/**
	 * duty_id from the lead detail, compared with the stored user id to decide who may mark
	 * contact; it holds the empty default until load succeeds.
	 */
	String userID = "";

	private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();

	/**
	 * Set by load to "1" when the current user is the lead's duty user, otherwise to "2".
	 */
	String isCreate = "";

	/**
	 * Gates the title-bar menu: only "1" opens it. It starts empty and is set only by isFZR's
	 * response, so taps before that response arrives, or after a failed one, do nothing.
	 */
	String isFZR = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clue_info05);

		clueID = getIntent().getStringExtra("clueID");

		// initData must run before initEvent, which builds the adapter and offscreen limit from
		// mFragmentList; initView must also come first, because initEvent attaches listeners to
		// the views it finds.
		initData();
		initView();
		initEvent();
		// The two requests run concurrently and may answer in either order; each writes only its
		// own fields.
		load();
		isFZR();
	}

	private void initView() {
		doTitle();
		tv_titleData = (TextView) findViewById(R.id.titlebar_title01);
		tv_titleFollow = (TextView) findViewById(R.id.titlebar_title02);
		tv_titleData02 = (TextView) findViewById(R.id.titlebar_title03);
		tv_titleFollow02 = (TextView) findViewById(R.id.titlebar_title04);

		vp = (ViewPager) findViewById(R.id.vp);
		btn_contract = (Button) findViewById(R.id.btn_contract);
		btn_createSchedule = (Button) findViewById(R.id.btn_createSchedule);
		btn_call = (Button) findViewById(R.id.btn_call);

	}

	private void doTitle() {
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_showPop = (LinearLayout) findViewById(R.id.titlebar_right_ll);

		img_right = (ImageView) findViewById(R.id.titlebar_right_Img);

		ll_goback.setOnClickListener(this);
		ll_showPop.setOnClickListener(this);
		// A View keeps a single click listener, so this one replaces the activity listener
		// registered on the same view just above, and taps here reach the isFZR check instead of
		// onClick.
		findViewById(R.id.titlebar_right_ll).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if ("1".equals(isFZR)) {
							showPopupWindow(img_right);
						}
					}
				});
	}

	private void initData() {
		// Cleared first so a repeat call never holds more than two fragments; the add order fixes
		// the page indices 0 and 1.
		mFragmentList.clear();
		fragment01 = new Fragment_ClueFollow();
		fragment02 = new Fragment_ClueData();
		mFragmentList.add(fragment01);
		mFragmentList.add(fragment02);
	}

	private void initEvent() {
		tv_titleData02.setOnClickListener(this);
		tv_titleFollow02.setOnClickListener(this);

		PagerAdapter adapter = new MyFragmentPagerAdapter(
				getSupportFragmentManager(), mFragmentList);
		vp.setAdapter(adapter);
		// A limit equal to the page count (2) keeps both fragments alive while off screen, so
		// either can be reloaded without being visible.
		vp.setOffscreenPageLimit(mFragmentList.size());
		vp.setCurrentItem(0);
		vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Keeps the highlighted title in step with swipes; onClick does the same for taps
				// on the 03 and 04 titles.
				switch (position) {
				case 0:
					tv_titleData.setVisibility(View.VISIBLE);
					tv_titleFollow.setVisibility(View.GONE);
					break;
				case 1:
					tv_titleFollow.setVisibility(View.VISIBLE);
					tv_titleData.setVisibility(View.GONE);
					break;

				default:
					break;
				}

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});

		btn_contract.setOnClickListener(this);
		btn_createSchedule.setOnClickListener(this);
		btn_call.setOnClickListener(this);
	}

	// 得到线索基本信息
	public void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		// 5000 ms timeout; a timed-out request ends in onFailure and its network toast.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();

		String url = "http://app.example/apis/crm/leads/get-leads-detail";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("leads_id", clueID);

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					// Handlers created on the main thread get their callbacks there, so fields and
					// views are updated without locking.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {

						// result is JSON text parsed a second time; a missing key makes getString
						// throw, and the catch below then leaves the remaining fields unchanged.
						JSONObject o = new JSONObject(obj.getString("result"));
						// An empty mobile keeps the earlier phone value instead of overwriting it.
						if (!TextUtils.isEmpty(o.getString("mobile"))) {
							phone = o.getString("mobile");
						}

						userID = o.getString("duty_id");

						// Only the duty user gets the contact button shown; it is never hidden
						// here, so for everyone else its visibility is whatever the layout sets.
						if (userID.equals(SharedPrefUtil.getUserID()) == true) {
							isCreate = "1";
							btn_contract.setVisibility(View.VISIBLE);
						} else {
							isCreate = "2";
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				toast("请检查网络");
			}
		});
	}

	// 判断是不是负责人
	public void isFZR() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();

		String url = "http://app.example/apis/crm/leads/is-leads-charge";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", clueID);

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {

						// Anything other than the string "1" in result sets the flag to "0", which
						// keeps the menu closed.
						if ("1".equals(obj.getString("result"))) {

							isFZR = "1";

						} else {
							isFZR = "0";
						}

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				toast("请检查网络");
			}
		});
	}

	/*** 今日已联系 */
	private void todayAlreadyContact() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/leads-follow-log/leads-follow-log-add";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("leads_id", clueID);
		params.put("follow_user_id", SharedPrefUtil.getUserID());

		// Each callback dismisses the progress dialog first, so it closes on success, on failure
		// and on a parse error.
		final ProgressDialog dlg = ProgressDialog
				.show(ClueInfoActivity05.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// The reply is parsed but not inspected, so a successful call leaves the
					// screen unchanged.
					new JSONObject(new String(responseBody));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				dlg.dismiss();
				toast("请检查网络");
			}

		});
	}

	// 释放线索菜单
	private void showPopupWindow02(View view) {
		View contentView = LayoutInflater.from(ClueInfoActivity05.this)
				.inflate(R.layout.pop_gary_one, null);
		Intent intent = new Intent();
		// The final true makes the window focusable, so it takes touches and the back key; with
		// the background drawable set below, a tap outside also closes it.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		TextView tv_01 = (TextView) contentView.findViewById(R.id.tv_01);

		tv_01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 释放线索
				dialog(3);
				popupWindow.dismiss();
			}
		});

		popupWindow.setTouchable(true);
		// Returning false passes every touch on to the window's normal handling.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;

			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		// Anchored below the given view, shifted 110 px left and 10 px down.
		popupWindow.showAsDropDown(view, -110, 10);

	}

	// 负责人操作菜单
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(ClueInfoActivity05.this)
				.inflate(R.layout.pop_gary_five, null);
		final Intent intent = new Intent();
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);

		TextView tv_01 = (TextView) contentView.findViewById(R.id.tv_01); // 公司
		TextView tv_02 = (TextView) contentView.findViewById(R.id.tv_02); // 个人
		TextView tv_03 = (TextView) contentView.findViewById(R.id.tv_03);
		View v_03 = contentView.findViewById(R.id.v_03);
		TextView tv_04 = (TextView) contentView.findViewById(R.id.tv_04); // 添加到沟通名单
		TextView tv_05 = (TextView) contentView.findViewById(R.id.tv_05);

		// The third row and its divider are hidden, so the menu shows only the other four entries.
		tv_03.setVisibility(View.GONE);
		v_03.setVisibility(View.GONE);
		tv_01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog(1);
				popupWindow.dismiss();
			}
		});

		tv_02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog(2);
				popupWindow.dismiss();
			}
		});

		tv_03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		tv_04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clueAddCustomerList();
				popupWindow.dismiss();
			}
		});

		// 编辑
		tv_05.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Request code 200 is what onActivityResult matches to reload both fragments after
				// the edit screen returns.
				intent.putExtra("clueID", clueID);
				intent.setClass(ClueInfoActivity05.this,
						UpdataClueActivity.class);
				startActivityForResult(intent, 200);
				popupWindow.dismiss();
			}
		});

		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;

			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		popupWindow.showAsDropDown(view, -110, 10);

	}

	/**
	 * type picks both the title and the confirm action: 1 and 2 convert, 3 releases. Any other
	 * value keeps the layout's own title, and its confirm button does nothing and leaves the
	 * dialog open.
	 */
	private void dialog(final int type) {
		View view = View.inflate(ClueInfoActivity05.this,
				R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		// 为主题栏赋值
		// 转化公司客户
		if (1 == type) {
			tv_title.setText("确定转化公司客户");
			// 转化个人客户
		} else if (2 == type) {
			tv_title.setText("确定转化个人客户");
			// 释放线索
		} else if (3 == type) {
			tv_title.setText("确定释放线索");
		}

		// 为控件创建对象
		final Dialog dialog = new Dialog(ClueInfoActivity05.this,
				R.style.friend_dialog);
		// 把自定义view填充到 dialog
		dialog.setContentView(view);
		// 显示dialog
		dialog.show();

		// 取消
		tv_left.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.cancel();
			}
		});

		tv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 转化公司客户
				if (1 == type) {

					// Dialog type 1 sends conversion type 2 and type 2 sends 1, matching
					// conversion's numbering. Example: tv_01 gives dialog(1), then conversion(2),
					// which opens the company customer detail on success.
					conversion(2);
					// The dialog closes at once; conversion has already shown its own progress
					// dialog by then.
					dialog.cancel();

				} else if (2 == type) {
					// 转化个人客户
					conversion(1);
					dialog.cancel();

				} else if (3 == type) {
					// 释放线索
					releaseClue();
					dialog.cancel();
				}

			}
		});

	}

	// 转化个人公司客户
	private void conversion(int type) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/leads/conversion-leads-customer";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("leads_id", clueID);
		params.put("type", type);

		// Copied into a final local because the anonymous handler below reads it.
		final int finalType = type;
		final ProgressDialog dlg = ProgressDialog
				.show(ClueInfoActivity05.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					final JSONObject obj = new JSONObject(new String(
							responseBody));
					JsonUtil.toastWrongMsg(ClueInfoActivity05.this, obj);
					if (JsonUtil.isSuccess(obj)) {

						// 1个人 2公司
						// 2表示的公司、要跳转到公司详情
						toast("转化成功");
						// Only a company conversion opens the detail screen, passing result as
						// customer_id with type "2"; a personal conversion just finishes.
						if (2 == finalType) {
							Intent intent = new Intent();
							intent.setClass(ClueInfoActivity05.this,
									ComCustomerDetailActivity.class);
							// A missing result key throws here after the success toast, so the
							// catch leaves this activity open.
							intent.putExtra("customer_id",
									obj.getString("result"));
							intent.putExtra("type", "2");
							startActivity(intent);
						}

						// The activity finishes even after starting the detail screen, so leaving
						// that screen returns to this activity's caller.
						setResult(RESULT_OK);
						ActivityUtil.finish(ClueInfoActivity05.this);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				dlg.dismiss();
				toast("请检查网络");
			}

		});
	}

	// 释放线索
	private void releaseClue() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/leads/release-leads";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("leads_id", clueID);

		final ProgressDialog dlg = ProgressDialog
				.show(ClueInfoActivity05.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					JsonUtil.toastWrongMsg(ClueInfoActivity05.this, obj);
					if (JsonUtil.isSuccess(obj)) {

						// On success the caller gets RESULT_OK and this screen closes; any other
						// reply leaves it open.
						setResult(RESULT_OK);
						ActivityUtil.finish(ClueInfoActivity05.this);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {
				dlg.dismiss();
				toast("请检查网络");
			}

		});
	}

	// 添加到沟通名单
	private void clueAddCustomerList() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/leads/add-leads-communication";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("leads_id", clueID);

		final ProgressDialog dlg = ProgressDialog
				.show(ClueInfoActivity05.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {

				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					JsonUtil.toastWrongMsg(ClueInfoActivity05.this, obj);
					JsonUtil.isSuccess(obj);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable throwable) {

				dlg.dismiss();
				toast("请检查网络");
			}

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK from the edit screen reloads; a cancelled edit leaves both fragments as
		// they were.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				fragment02.load();
				fragment01.loadInfo();
				break;

			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			// The title-bar back always returns RESULT_OK, so the caller sees it even when nothing
			// changed.
			setResult(RESULT_OK);
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_title04:
			vp.setCurrentItem(1);
			tv_titleFollow.setVisibility(View.VISIBLE);
			tv_titleData.setVisibility(View.GONE);
			break;
		case R.id.titlebar_title03:
			vp.setCurrentItem(0);
			tv_titleData.setVisibility(View.VISIBLE);
			tv_titleFollow.setVisibility(View.GONE);

			break;
		case R.id.btn_contract:
			// Checks the duty user at tap time instead of relying on button visibility; userID
			// stays at its empty default until load succeeds.
			if (userID.equals(SharedPrefUtil.getUserID()) == true) {
				todayAlreadyContact();
			} else {
				toast("只有主负责人才能跟进");
			}

			break;
		case R.id.btn_createSchedule:
			toast("创建日程");
			break;
		case R.id.btn_call:
			// 联系电话点击事件
			Uri uri = Uri.parse("tel:" + phone);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(intent);
			break;
		}

	}

	@Override
	public void onBackPressed() {

		// Replaces the default back handling so the result is set before the activity finishes.
		setResult(RESULT_OK);
		ActivityUtil.finish(ClueInfoActivity05.this);

	}

}
