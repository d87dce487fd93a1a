/*
 * Shows the current user's paid-leave applications in a pull-to-refresh list, filtered by an
 * approval status picked from a dropdown under the title. Each request goes through
 * AsyncHttpClient with the user and company ids from SharedPrefUtil, the filter in type and a page
 * number. Parsed rows are appended to the shared mlist, which MyAdapter renders. onResume, the
 * filter popup and pull-down all restart at page 1 through LoadData, while pull-up increments page
 * and calls LoadDataMore. The right title-bar button opens PaidLeaveNewActivity, and tapping a row
 * opens PaidLeaveDetailActivity with that row's id.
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
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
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
import com.talvalor.officetwo.beans.PaidLeaveBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles clicks on the title bar itself and receives the IXListViewListener callbacks for
 * pull-down refresh and pull-up loading.
 */
public class PaidLeaveActivity extends BaseActivity implements
		OnClickListener,XListView.IXListViewListener  {
	private TextView tv_title;
	private ImageView img_choose;
	private LinearLayout ly_left_img;
	private LinearLayout ly_right_img;
	private MyAdapter adapter;
	private XListView mlistView;
	//无记录时显示
	private LinearLayout ll_schedule;
	/**
	 * One list shared by reference with MyAdapter. Both loaders append to it, so callers must
	 * clear it before a first-page load or the old rows stay.
	 */
	private List<PaidLeaveBean> mlist = new ArrayList<PaidLeaveBean>();
	/**
	 * Sent as the "type" request parameter. The popup sets "0" for all, and "1", "2" and "3" for
	 * the entries labelled with the wait_approval, agree and disagree strings.
	 */
	String type="0";//默认所有
	//页码
	int page=1;
	Context mContext;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overtime);
		mContext=this;
		 initView();
		 setListener();
	}
	@Override
	protected void onResume() {
		// Reloads on every resume, so coming back from the new-application or detail screen shows
		// the first page again with the current filter.
		super.onResume();
		refreshData();
	}
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.sign_apply_str_06);
		img_choose = (ImageView) findViewById(R.id.titlebar_Imgdown);
		img_choose.setVisibility(View.VISIBLE);
		img_choose.setImageResource(R.drawable.down_white);
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		ly_right_img = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ly_right_img.setVisibility(View.VISIBLE);
		mlistView = (XListView) findViewById(R.id.my_listview);
		ll_schedule=(LinearLayout)findViewById(R.id.ll_schedule);
	}
	
	private void setListener() {
		tv_title.setOnClickListener(this);
		ly_left_img.setOnClickListener(this);
		ly_right_img.setOnClickListener(this);
		// Turns on the footer that triggers onLoadMore when the list is pulled past its end.
		mlistView.setPullLoadEnable(true);
		mlistView.setXListViewListener(this);

	}
	
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_ll:
			ActivityUtil.startActivity(this, PaidLeaveNewActivity.class);
			break;
		case R.id.titlebar_title:
			// 弹出选择窗体
			showPopupWindow(v);
			break;

		}

	}
	/**
	 * Builds a fresh MyAdapter over mlist and attaches it. Both loaders call this for every parsed
	 * row, so adapter is non-null whenever mlist holds items.
	 */
	void Adapter(){
		Log.e("进来了么", "啦啦啦啦啦啦~~~~~~~");
		adapter = new MyAdapter(mContext,mlist);
		mlistView.setAdapter(adapter);

	}
	private void showPopupWindow(View v) {
		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_apply_type, null);

			Intent intent = new Intent();
		// The final true makes the popup focusable, so it receives touches and the back key until
		// it is dismissed.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
		TextView tv_wait = (TextView) contentView.findViewById(R.id.tv_wait_sign);
		TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
		TextView tv_disagree = (TextView) contentView
				.findViewById(R.id.tv_dont_agree);
		tv_wait.setText(R.string.wait_approval);
		tv_agree.setText(R.string.agree);
		tv_disagree.setText(R.string.disagree);

		// 设置按钮的点击事件
		tv_all.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "0";
				refreshData();
				popupWindow.dismiss();
			}
		});
		tv_wait.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "1";
				refreshData();
				popupWindow.dismiss();
			}
		});
		tv_agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "2";
				refreshData();
				popupWindow.dismiss();
			}
		});
		tv_disagree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				type = "3";
				refreshData();
				popupWindow.dismiss();

			}
		});

		// 设置好参数之后再show
		popupWindow.setTouchable(true);
		// Returning false leaves every touch to the popup's normal handling.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		// Anchored under the title view, shifted 15 pixels left and 15 pixels down.
		popupWindow.showAsDropDown(v, -15, 15);
	}
	
	
	
	
	/**
	 * First-page load. page is reset to 1 so that a later onLoadMore asks for page 2. Rows are
	 * appended rather than replaced, which is why refreshData and onRefresh empty mlist first.
	 */
	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/days-off/reset-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type",type);
		page = 1;
		params.put("page",1);
		
		// 进入界面前显示提示框
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		// The callbacks run after the request completes, so the dialog stays up until onSuccess or
		// onFailure dismisses it.
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// When JsonUtil.isSuccess rejects the body, no rows are added and only the
					// empty-state toggle runs.
					if (JsonUtil.isSuccess(obj)) {
						JSONArray result = obj.getJSONArray("result");
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObj = result.getJSONObject(i);
							PaidLeaveBean paidlist =new PaidLeaveBean();
							paidlist.setId(itemObj.getString("id"));
							paidlist.setApply_time(itemObj.getString("apply_time"));
							paidlist.setBegin_date(itemObj.getString("begin_date"));
							paidlist.setEnd_date(itemObj.getString("end_date"));
							paidlist.setStatus(itemObj.getString("status"));
							mlist.add(paidlist);
							Adapter();
							adapter.notifyDataSetChanged();
						}
						// An empty list shows ll_schedule and hides the list view; any rows show
						// the list view instead.
						if (mlist.size() == 0) {
							ll_schedule.setVisibility(View.VISIBLE);
							mlistView.setVisibility(View.GONE);
						} else {
							ll_schedule.setVisibility(View.GONE);
							mlistView.setVisibility(View.VISIBLE);
						}
					}else{
						if (mlist.size() == 0) {
							ll_schedule.setVisibility(View.VISIBLE);
							mlistView.setVisibility(View.GONE);
						} else {
							ll_schedule.setVisibility(View.GONE);
							mlistView.setVisibility(View.VISIBLE);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// A null response body makes new String throw, and the catch absorbs it, so a
					// failure without a body shows no toast.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/**
	 * Holds a row's child views in the convertView tag, so recycled rows skip findViewById.
	 */
	private class viewHolder {
		TextView tv_start_time;
		TextView tv_end_time;
		TextView tv_state;
		TextView tv_date;
		ImageView img_state;
	}
	
	
	/**
	 * Holds the same list object as the activity, so clearing mlist in the activity also empties
	 * this adapter until update swaps in another reference.
	 */
	class MyAdapter extends BaseAdapter {
		Context mContext;
		List<PaidLeaveBean> mlist;

		public MyAdapter(Context context, List<PaidLeaveBean> list) {
			super();
			mContext = context;
			mlist = list;
		}

		public void clear() {
			mlist.clear();
			// Notifies through the activity's adapter field, which is this same instance when
			// onRefresh calls it.
			adapter.notifyDataSetChanged();
		}

		public void update(List<PaidLeaveBean> uplist) {
			mlist = uplist;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			viewHolder vh = null;
			final int pos=position;
			// A null convertView means a new row is inflated and its holder stored. Otherwise the
			// holder is read back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_paidleave, null);
				vh = new viewHolder();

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
			if (mlist.size() != 0) {
				PaidLeaveBean item = mlist.get(position);
				if (item != null) {
					vh.tv_start_time.setText(item.getBegin_date());
					vh.tv_end_time.setText(item.getEnd_date());
					vh.tv_date.setText(item.getApply_time());
					vh.tv_state.setText(item.getStatus());
					// Only these three exact status strings pick an icon. Any other status leaves
					// the image that the recycled row already showed.
					if ("待审批".equals(item.getStatus())) {
						vh.img_state.setImageResource(R.drawable.normal2x);
					} else if ("已同意".equals(item.getStatus())) {
						vh.img_state.setImageResource(R.drawable.smile2x);
					} else if ("不同意".equals(item.getStatus())) {
						vh.img_state.setImageResource(R.drawable.cry2x);
					}
				}
				// pos is captured at each bind, so a recycled row opens the detail for the item it
				// currently shows, passing that item's id as the "id" extra.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String id = mlist.get(pos).getId();
						Intent intent = new Intent();
						intent.putExtra("id", id);
						intent.setClass(PaidLeaveActivity.this,
								PaidLeaveDetailActivity.class);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}

	/**
	 * Requests the current page, which onLoadMore has already incremented. For example, after the
	 * first load page is 1, a pull-up makes it 2, and this call requests page 2.
	 */
	private void LoadDataMore() {
		AsyncHttpClient client = new AsyncHttpClient();

		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/days-off/reset-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("type",type);
		params.put("page",page);
		
		// 进入界面前显示提示框
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONArray result = obj.getJSONArray("result");
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObj = result.getJSONObject(i);
							PaidLeaveBean paidlist =new PaidLeaveBean();
							paidlist.setId(itemObj.getString("id"));
							paidlist.setApply_time(itemObj.getString("apply_time"));
							paidlist.setBegin_date(itemObj.getString("begin_date"));
							paidlist.setEnd_date(itemObj.getString("end_date"));
							paidlist.setStatus(itemObj.getString("status"));
							mlist.add(paidlist);
							Adapter();
							// Past page 1, jumps to the last row so the newly appended items come
							// into view.
							if (1 != page)
								mlistView.setSelection(mlistView.getCount());
							adapter.update(mlist);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Undoing the increment lets the next pull-up ask for the same page again, and
				// page never drops below 1.
				if (page > 1) {
					page = page - 1;
				}
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	private void refreshData() {
		// adapter is non-null here because mlist only gains items after Adapter() has run.
		if (mlist.size() != 0) {
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		LoadData();
	}
	/* 停止刷新 */
	private void onLoad() {
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}
	/*松开刷新*/
	@Override
	public void onRefresh() {
		// mHandler is inherited from BaseActivity. The reset and reload are posted to run 500 ms
		// later.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mlist.clear();
				page=1;
				if (adapter != null) {
					adapter.clear();
				}
				LoadData();
				// Stops the refresh header at once. LoadData is asynchronous, so this runs before
				// its response arrives.
				onLoad();
			}
		}, 500);
	}
	/*到底加载*/
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Incremented before the request is sent; the failure handler in LoadDataMore
				// rolls it back.
				page = page + 1;
				LoadDataMore();
				onLoad();
			}
		}, 500);
	}
}
