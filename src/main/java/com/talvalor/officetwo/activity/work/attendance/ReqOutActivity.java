/*
 * Shows the current user's outing requests as a list loaded from a remote list endpoint and
 * filtered by approval status. Every refresh path clears mlist, resets page to 1 and calls
 * LoadData. Load-more increments page and calls LoadDataMore, which appends to the same list. The
 * title popup sets the shared type filter before refreshing. MyAdapter renders mlist directly.
 * Tapping a row opens ReqOutDetailActivity with that row's id, and the title bar can also open
 * ReqOutNewActivity.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ReqOutBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 *	外出申请
 */
public class ReqOutActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	private TextView tv_title;
	private MyAdapter adapter;
	private ImageView img_choose;
	Context mContext;
	private LinearLayout ll_schedule, ly_left_img, ly_right_img;
	private XListView mlistView;
	/**
	 * Backing list for the whole screen; MyAdapter keeps a reference to this same object, so
	 * clearing or appending here is what the list view shows after notifyDataSetChanged.
	 */
	private List<ReqOutBean> mlist = new ArrayList<ReqOutBean>();
	/**
	 * Page number sent by LoadDataMore; reset to 1 on every refresh and moved back by one when a
	 * load-more request fails.
	 */
	int page = 1;	
	String type = "0";//0 全部,1待审批，2已同意，3不同意

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overtime);
		mContext = this;
		initView();
		
		setListener();
	}
	
	/**
	 * Runs after onCreate and on every return to this screen, so the list is always reloaded from
	 * page 1, including after a new request is added in ReqOutNewActivity.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		listRefresh();
	}

	private void initView() {
		// 标题栏
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.sign_apply_str_03);
		img_choose = (ImageView) findViewById(R.id.titlebar_Imgdown);
		img_choose.setVisibility(View.VISIBLE);
		img_choose.setImageResource(R.drawable.down_white);
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		ly_right_img = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ly_right_img.setVisibility(View.VISIBLE);
		
		mlistView = (XListView) findViewById(R.id.my_listview);

		ll_schedule = (LinearLayout) findViewById(R.id.ll_schedule);
	}

	private void setListener() {
		tv_title.setOnClickListener(this);
		ly_left_img.setOnClickListener(this);
		ly_right_img.setOnClickListener(this);

		mlistView.setPullLoadEnable(true);
		mlistView.setXListViewListener(this);
	}

	/**
	 * Wraps mlist in a new MyAdapter and attaches it; adapter stays null until the first
	 * successful LoadData or LoadDataMore response with at least one item.
	 */
	private void adapter() {
		adapter = new MyAdapter(mContext, mlist);
		mlistView.setAdapter(adapter);

	}

	@Override
	public void onClick(View v) {
		// Left bar closes the screen, right bar opens the form for a new request, and the title
		// opens the status filter popup anchored under the title.
		switch (v.getId()) {
		case R.id.titlebar_left_ll:			
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_ll:// 增加			
			ActivityUtil.startActivity(this, ReqOutNewActivity.class);
			break;
		case R.id.titlebar_title:
			showPopupWindow(v);
			break;

		default:
			break;
		}
	}
	
	// 加载 外出申请列表
	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.worktrack.example/apis/work-out/list";
		params.put("user_id",SharedPrefUtil.getUserID());
		params.put("status", type);
		params.put("company_id", SharedPrefUtil.getCompID());
		// Always asks for page 1 regardless of the page field; only LoadDataMore sends later
		// pages.
		params.put("page", 1);
		// The dialog is dismissed in both onSuccess and onFailure, so every request ends by
		// closing it.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// The "result" array is read before the success check, so a response without
					// it throws into the catch and neither the items nor the empty-state toggle
					// are applied.
					JSONArray result = obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObject = result.getJSONObject(i);
							ReqOutBean itemList = new ReqOutBean();
							itemList.setId(itemObject.getString("id"));
							itemList.setUser_id(itemObject.getString("user_id"));
							itemList.setDepartment_id(itemObject.getString("department_id"));
							itemList.setOut_date(itemObject.getString("out_date"));
							itemList.setReason(itemObject.getString("reason"));
							itemList.setBegin_date(itemObject.getString("begin_date"));
							itemList.setEnd_date(itemObject.getString("end_date"));
							itemList.setApply_time(itemObject.getString("apply_time"));
							itemList.setStatus(itemObject.getString("status"));
							mlist.add(itemList);
							// Reattaches an adapter over mlist for each parsed item, so after the
							// loop the view shows every item appended so far.
							adapter();
							adapter.notifyDataSetChanged();
						}
						// Empty-state panel ll_schedule replaces the list when the filtered result
						// is empty; only this first-page load toggles it.
						if (mlist.size()==0) {
							ll_schedule.setVisibility(View.VISIBLE);
							mlistView.setVisibility(View.GONE);
						}else {
							ll_schedule.setVisibility(View.GONE);
							mlistView.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				try {				
					// The failure body is parsed but not used; a null body or non-JSON text ends
					// in the catch.
					JSONObject obj = new JSONObject(new String(arg2));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
	
	// 加载更多
	private void LoadDataMore() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.worktrack.example/apis/work-out/list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("status", type);
		// Uses the already incremented page, for example 2 on the first load-more after a refresh.
		params.put("page", page);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					JSONArray result = obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObject = result.getJSONObject(i);
							ReqOutBean itemList = new ReqOutBean();
							itemList.setId(itemObject.getString("id"));
							itemList.setUser_id(itemObject.getString("user_id"));
							itemList.setDepartment_id(itemObject.getString("department_id"));
							itemList.setOut_date(itemObject.getString("out_date"));
							itemList.setReason(itemObject.getString("reason"));
							itemList.setBegin_date(itemObject.getString("begin_date"));
							itemList.setEnd_date(itemObject.getString("end_date"));
							itemList.setApply_time(itemObject.getString("apply_time"));
							itemList.setStatus(itemObject.getString("status"));
							mlist.add(itemList);
							adapter();
							adapter.notifyDataSetChanged();
						}
					} else {
						// A non-success response with a "result" array shows the server message;
						// the page counter is not rolled back here.
						JsonUtil.toastWrongMsg(ReqOutActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				// Undoes the increment from onLoadMore so the next pull retries the same page, for
				// example page 2 fails and page returns to 1; never drops below 1.
				if (page > 1) {
					page--;
				}
				try {
					JSONObject obj = new JSONObject(new String(arg2));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Builds a focusable drop-down with four status choices; each choice writes type ("0" all, "1"
	 * pending, "2" agreed, "3" disagreed), reloads from page 1 and closes the popup.
	 */
	private void showPopupWindow(View v) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_apply_type, null);
		Intent inttemp = new Intent();
		// 创建PopupWindow
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
		TextView tv_wait = (TextView) contentView
				.findViewById(R.id.tv_wait_sign);
		TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
		TextView tv_disagree = (TextView) contentView
				.findViewById(R.id.tv_dont_agree);
		// Only the three status labels are set here; tv_all keeps the text from the layout.
		tv_wait.setText(R.string.wait_approval);
		tv_agree.setText(R.string.agree);
		tv_disagree.setText(R.string.disagree);

		tv_all.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "0";
				listRefresh();
				popupWindow.dismiss();
			}
		});

		tv_wait.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "1";
				listRefresh();
				popupWindow.dismiss();
			}
		});

		tv_agree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "2";
				listRefresh();
				popupWindow.dismiss();
			}
		});

		tv_disagree.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				type = "3";
				listRefresh();
				popupWindow.dismiss();
			}
		});

		// The pass-through interceptor plus the background drawable below let outside taps and
		// Back dismiss the popup.
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));

		// Drops the popup 15 px below the title and 15 px to its left.
		popupWindow.showAsDropDown(v, -15, 15);
	}

	private void listRefresh() {
		// adapter is only non-null once mlist has received items, so the notify is skipped while
		// the list is still empty and adapter may be null.
		if (mlist.size() != 0) {
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		// Page counting restarts so a following load-more asks for page 2.
		page = 1;
		LoadData();
	}

	/**
	 * Ends both the pull-to-refresh and load-more indicators of XListView.
	 */
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Runs after a 500 ms delay on mHandler; adapter.clear empties the same list as mlist, and
		// onLoad runs right after the request is sent, not when its response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mlist.clear();
				page = 1;
				if (adapter != null) {
					adapter.clear();
				}
				LoadData();
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Advances the page before the request so LoadDataMore sends the next page;
				// onFailure moves it back.
				page++;
				LoadDataMore();
				onLoad();
			}
		}, 500);
	}

	/**
	 * Adapter over the activity's mlist; positions and ids are list indexes.
	 */
	class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ReqOutBean> data;

		public MyAdapter(Context cont, List<ReqOutBean> mlist) {
			mContext = cont;
			data = mlist;
		}

		/**
		 * Because data is the activity's mlist, this also empties mlist; it notifies through the
		 * outer adapter field, which is this instance once attached.
		 */
		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
		}

		/**
		 * Replaces the backing list; the row click handler still reads mlist, so ids match rows
		 * only while data and mlist are the same list.
		 */
		public void update(List<ReqOutBean> uplist) {
			data = uplist;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder vh;
			ReqOutBean item = (ReqOutBean) getItem(position);
			final int pos = position;
			// Inflates and caches the row's views in a viewHolder tag the first time; recycled
			// rows reuse the cached views.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_reqout, null);
				vh = new viewHolder();
				vh.tv_reason = (TextView) convertView
						.findViewById(R.id.tv_reason);
				vh.tv_start_time = (TextView) convertView
						.findViewById(R.id.tv_start_time);
				vh.tv_end_time = (TextView) convertView
						.findViewById(R.id.tv_end_time);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh.img_state = (ImageView) convertView.findViewById(R.id.img_02);
				convertView.setTag(vh);
			} else {
				vh = (viewHolder) convertView.getTag();
			}

			if (item != null) {
				vh.tv_reason.setText(item.getReason());
				vh.tv_start_time.setText(item.getOut_date());
				vh.tv_end_time.setText(item.getBegin_date() + "~"
						+ item.getEnd_date());
				vh.tv_date.setText(item.getApply_time());
				// The raw status text is shown first, then replaced by a localized label and icon
				// when it equals one of the three known server strings.
				vh.tv_state.setText(item.getStatus());
				Log.e("aaaaaaaabbbbbbb", "cccccccccccccccccccc========================" + item.getStatus());
				if("待审批".equals(item.getStatus())){
					vh.img_state.setImageResource(R.drawable.normal2x);
					vh.tv_state.setText(R.string.wait_pending);
				}else if("已同意".equals(item.getStatus())){
					vh.img_state.setImageResource(R.drawable.smile2x);
					vh.tv_state.setText(R.string.has_agreed);
				}else if("不同意".equals(item.getStatus())){
					vh.img_state.setImageResource(R.drawable.cry2x);
					vh.tv_state.setText("不同意");
				}
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks up the id in mlist at the captured position and passes it to the
					// detail screen as the "id" extra.
					String id = mlist.get(pos).getId();
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.setClass(ReqOutActivity.this,
							ReqOutDetailActivity.class);
					ReqOutActivity.this.startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Holds the row's text and icon views so getView avoids repeated findViewById calls on
	 * recycled rows.
	 */
	private class viewHolder {
		TextView tv_reason, tv_start_time, tv_end_time, tv_state, tv_date;
		ImageView img_state;
	}
}
