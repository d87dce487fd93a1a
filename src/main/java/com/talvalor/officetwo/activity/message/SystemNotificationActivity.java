/*
 * Shows a paged list of notifications for the stored user and company, fetched from the news-list
 * endpoint, with pull-to-refresh and load-more through XListView. load fetches the current page
 * and builds a new adapter over mList. loadMore appends the next page to that same mList and asks
 * the adapter to redraw. Refresh sets page back to 1 before loading, and load-more increments it
 * first, so page always names the page last requested. Rows of type "1" show agree and disagree
 * buttons that post a decision through dealJoinTeam, which updates the row's status and closes the
 * screen on success.
 */
package com.talvalor.officetwo.activity.message;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.CompMainDeptActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.SystemNotificationBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class SystemNotificationActivity extends BaseActivity implements XListView.IXListViewListener {

	private TextView tv_title;
	private LinearLayout ll_goback;
	private XListView lv;
	/**
	 * 1-based page number sent as the "page" parameter. onRefresh resets it to 1 and onLoadMore
	 * increments it before calling loadMore.
	 */
	int page = 1; // 加载第几页
	/**
	 * Holds the most recently parsed page; paint and paintMore copy its items into mList.
	 */
	private List<SystemNotificationBean> initListnew = new ArrayList<SystemNotificationBean>();;// 中间变量
	/**
	 * Backing list for the adapter. The adapter keeps this same reference, so clearing or
	 * appending here changes what it renders on the next notifyDataSetChanged.
	 */
	private List<SystemNotificationBean> mList = new ArrayList<SystemNotificationBean>();
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice);
		initView();
		initEvent();
		// The first request goes out with page 1.
		load();
	}

	private void initView() {
		doTitle();

		lv = (XListView) findViewById(R.id.xlv);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("团队申请");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://server.example/apis/common/news-list";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("page", page);
		// The dialog is shown before the request and dismissed at the start of both callbacks.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// "result" is parsed as a JSON array of SystemNotificationBean objects.
						initListnew = JSON.parseArray(obj.getString("result"), SystemNotificationBean.class);
						paint(initListnew);
					} else {
						JsonUtil.toastWrongMsg(SystemNotificationActivity.this, obj);
						// When the server reports an error, the shown list is emptied.
						mList.clear();
						adapter.update(mList);
					}
				} catch (Exception e) {
					// Parse errors are only logged; the dialog has already been dismissed by this
					// point.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	/**
	 * Replaces the contents of mList with list and attaches a fresh adapter over it.
	 */
	private void paint(List<SystemNotificationBean> list) {
		mList.clear();// 清空原容器的数据
		for (int j = 0; j < list.size(); j++) {
			mList.add(list.get(j));
		}
		adapter = new MyAdapter(this, mList);
		lv.setAdapter(adapter);
	}

	/**
	 * 加载更多数据
	 */
	private void loadMore() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://server.example/apis/common/news-list";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("page", page);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						initListnew = JSON.parseArray(obj.getString("result"), SystemNotificationBean.class);
						// The new page is appended to the existing rows rather than replacing
						// them.
						paintMore(initListnew);
					} else {
						// Unlike load, an error here leaves the rows already shown in place.
						JsonUtil.toastWrongMsg(SystemNotificationActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	private void paintMore(List<SystemNotificationBean> list) {
		for (int j = 0; j < list.size(); j++) {
			mList.add(list.get(j));
		}
		// After page 1, jumping to the last row brings the newly appended items into view.
		if (1 != page) {// 如果不是第一页,则加载更多的需要往下调
			lv.setSelection(lv.getCount());
		}
		adapter.update(mList);
	}
	
	/**
	 * type "1" accepts and "0" rejects; it is sent as is_cross together with the row's user_id and
	 * item_id. pos indexes mList, so it must still point at the same row when the response
	 * arrives. On success manage_status becomes "1" or "2", matching the labels in getView. An
	 * accept also opens CompMainDeptActivity with the applicant's user id, and in both cases this
	 * screen finishes.
	 */
	private void dealJoinTeam(final String type, final int pos) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://server.example/apis/common/examine-join-team";
		params.put("userid", mList.get(pos).getUser_id());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("item_id", mList.get(pos).getItem_id());
		params.put("is_cross", type);
		params.put("type", "2");
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// The server message is shown before the success flag is checked.
					JsonUtil.toastWrongMsg(SystemNotificationActivity.this, obj);
					if (JsonUtil.isSuccess(obj)) {
						if ("0".equals(type)) {
							mList.get(pos).setManage_status("2");//1同意2拒绝3超时
						} else if ("1".equals(type)) {
							mList.get(pos).setManage_status("1");//1同意2拒绝3超时
							Intent intent = new Intent();
							intent.putExtra("userID", mList.get(pos).getUser_id());
							intent.setClass(SystemNotificationActivity.this, CompMainDeptActivity.class);
							startActivity(intent);
						}
						adapter.update(mList);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	/**
	 * Stops both the header refresh and footer load-more indicators.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// The work runs 500 ms later through mHandler. onLoad is called right after the request
		// starts, so the indicators stop before the response arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				page = 1;// 改为第一页
				if (adapter != null) {
					// adapter.clear empties the adapter's list, which after paint is this same
					// mList.
					adapter.clear();
				}
				load();
				onLoad(); // 必须执行
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				loadMore();
				onLoad(); // 必须执行
			}
		}, 500);
	}

	/**
	 * Renders the data list, which is held by reference, not copied.
	 */
	public class MyAdapter extends BaseAdapter {

		Context mContext;
		List<SystemNotificationBean> data;

		MyAdapter(Context context, List<SystemNotificationBean> list) {
			mContext = context;
			data = list;
		}

		/**
		 * Replaces the list reference and redraws.
		 */
		public void update(List<SystemNotificationBean> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}

		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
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
			// A row's id is simply its position.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			SystemNotificationBean item = (SystemNotificationBean) getItem(position);
			final int pos = position;
			ViewHolder holder;
			// Views are inflated only when there is no recycled view; the looked-up children are
			// cached in the view's tag.
			if (convertView == null) {
				holder = new ViewHolder();
				// Only rows of type "1" inflate the join-team layout.
				if ("1".equals(item.getType())) {
					convertView = LayoutInflater.from(mContext).inflate(R.layout.item_notice_join_team, null);
					holder.tv_time = (TextView) convertView.findViewById(R.id.item_tv_time);
					holder.tv_title = (TextView) convertView.findViewById(R.id.item_tv_title);
					holder.tv_content = (TextView) convertView.findViewById(R.id.item_tv_content);
					holder.tv_agree = (TextView) convertView.findViewById(R.id.item_tv_agree);
					holder.tv_disagree = (TextView) convertView.findViewById(R.id.item_tv_disagree);
					holder.tv_dealed = (TextView) convertView.findViewById(R.id.item_tv_dealed);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.tv_time.setText(item.getTime());
			holder.tv_title.setText(item.getTitle());
			holder.tv_content.setText(item.getMessage());
			if ("1".equals(item.getType())) {
				holder.tv_time.setText(item.getTime());
				holder.tv_content.setText(item.getMessage());
				// "0" (pending) shows both buttons. "1", "2" and "3" hide the buttons and show the
				// agreed, refused or expired label.
				if ("0".equals(item.getManage_status())) {// 0未处理,1同意2拒绝3超时
					holder.tv_agree.setVisibility(View.VISIBLE);
					holder.tv_disagree.setVisibility(View.VISIBLE);
					holder.tv_dealed.setVisibility(View.GONE);
				} else if ("1".equals(item.getManage_status())) {
					holder.tv_agree.setVisibility(View.GONE);
					holder.tv_disagree.setVisibility(View.GONE);
					holder.tv_dealed.setVisibility(View.VISIBLE);
					holder.tv_dealed.setText("已同意");
				} else if ("2".equals(item.getManage_status())) {
					holder.tv_agree.setVisibility(View.GONE);
					holder.tv_disagree.setVisibility(View.GONE);
					holder.tv_dealed.setVisibility(View.VISIBLE);
					holder.tv_dealed.setText("不同意");
				}else if ("3".equals(item.getManage_status())) {
					holder.tv_agree.setVisibility(View.GONE);
					holder.tv_disagree.setVisibility(View.GONE);
					holder.tv_dealed.setVisibility(View.VISIBLE);
					holder.tv_dealed.setText("已过期");
				}
			}

			// Listeners are reattached on every bind so that pos matches the row now shown, even
			// in a recycled view.
			holder.tv_agree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dealJoinTeam("1", pos);
				}
			});
			holder.tv_disagree.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dealJoinTeam("0", pos);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches child views of one row so getView does not repeat findViewById.
	 */
	private static class ViewHolder {
		TextView tv_time;
		TextView tv_title;
		TextView tv_content;
		TextView tv_agree;
		TextView tv_disagree;
		TextView tv_dealed;
	}

	/**
	 * The title-bar back area closes the screen through ActivityUtil.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}

}
