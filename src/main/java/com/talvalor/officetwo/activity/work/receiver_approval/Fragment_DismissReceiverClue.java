/*
 * Shows a paged, pull-to-refresh XListView of leads for the current user and company. The first
 * fetch runs when the fragment first becomes visible. load(1) replaces the rows or shows a no-data
 * panel, and load(2) appends the next page. page is shared state: onRefresh resets it to 1,
 * onLoadMore raises it before requesting, and onFailure rolls it back. mList belongs to the
 * fragment and is handed to MyAdapter, so both work on one list. Tapping a row opens
 * ClueInfoActivity04 for that lead.
 */
package com.talvalor.officetwo.activity.work.receiver_approval;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.clue.ClueInfoActivity04;
import com.talvalor.officetwo.beans.ClueBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_DismissReceiverClue extends Fragment implements
		XListView.IXListViewListener {

	XListView lv;
	View view;
	private Handler mHandler = new Handler();
	
	MyAdapter adapter;
	/**
	 * Limits the automatic fetch to the first time the fragment is shown; after that only pull
	 * gestures reload.
	 */
	Boolean IsFirst = true;
	List<ClueBean> mList = new ArrayList<ClueBean>();
	/**
	 * 1-based page number sent with every request; callers set it before calling load.
	 */
	int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_dismiss_clue, null);
		initView(view);
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && IsFirst) {
			load(1);
			// IsFirst is always true inside this branch, so the expression always sets it to
			// false.
			IsFirst = IsFirst ? false : true;
		}
	}

	private void initView(View view) {
		lv = (XListView) view.findViewById(R.id.lv);
		// Enables pull-up loading so onLoadMore is called at the list's end.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
	}

	private void load(final int type) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.crm-service.example/apis/crm/leadslist/my-return-leads";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("page", page);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if ((JsonUtil.isSuccess(obj))) {
						// type 1 is a fresh load that replaces the rows; type 2 appends the next
						// page.
						if (1 == type) {
							mList.clear();
							List<ClueBean> list = JSON.parseArray(
									obj.getString("result"), ClueBean.class);
							// An empty first page hides the list and shows the ll_noData panel
							// instead.
							if (list.size() == 0) {
								lv.setVisibility(View.GONE);
								view.findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
							} else {
								paint(list);
								lv.setVisibility(View.VISIBLE);
								view.findViewById(R.id.ll_noData).setVisibility(View.GONE);
							}
						} else if (2 == type) {
							List<ClueBean> list = JSON.parseArray(
									obj.getString("result"), ClueBean.class);
							// An empty later page only shows a toast and keeps the rows already
							// shown.
							if (list.size() == 0) {
								Toast.makeText(getActivity(), "没有数据",
										Toast.LENGTH_SHORT).show();
							} else {
								paintMore(list);
							}
						}
					} else {
						// A non-success reply hides the list and shows the no-data panel for
						// either type.
						lv.setVisibility(View.GONE);
						view.findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Undoes the increment from onLoadMore so a retry asks for the same page. For
				// example, page 3 fails, page goes back to 2, and the next pull-up requests 3
				// again.
				if (2 == type) {
					page = page - 1;
				}
				Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private void paint(List<ClueBean> list) {
		mList.clear();
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		// The new adapter wraps mList itself, so later changes to mList appear after
		// notifyDataSetChanged.
		adapter = new MyAdapter(getActivity(), mList);
		lv.setAdapter(adapter);
	}

	private void paintMore(List<ClueBean> list) {
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		// After appending a later page, jumps to the end of the list.
		if (1 != page) {
			lv.setSelection(lv.getCount());
		}
		// The adapter already holds mList, so update reassigns the same list and triggers a
		// redraw.
		adapter.update(mList);
	}

	/**
	 * Called right after load is issued, so both indicators stop before the reply arrives.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Waits 500 ms, then resets page and rows and reloads the first page.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				page = 1;
				// adapter stays null until a non-empty first page has been painted.
				if (adapter != null) {
					adapter.clear();
				}
				load(1);
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = page + 1;
				load(2);
				onLoad();
			}
		}, 500);
	}

	private static class ViewHolder {
		TextView tv_content;
		CheckBox cb;
		ImageView img;
	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ClueBean> data;

		MyAdapter(Context context, List<ClueBean> lstt) {
			mContext = context;
			data = lstt;
		}

		/**
		 * data is the fragment's mList, so clearing it here also empties the fragment's list.
		 */
		public void clear() {
			data.clear();
			notifyDataSetChanged();
		}

		public void update(List<ClueBean> uplist) {
			data = uplist;
			notifyDataSetChanged();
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
			// The row position serves as the id; no stable ids are used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ClueBean item = (ClueBean) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_select, null);
				vh = new ViewHolder();
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.item_tv_content);
				vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}
			// The shared item_select row is reused here with its checkbox hidden and its image
			// shown.
			vh.cb.setVisibility(View.GONE);
			vh.img.setVisibility(View.VISIBLE);
			vh.tv_content.setText(item.getContacts_name());
			// A new listener is set on every bind and captures the current item, so a recycled row
			// opens the lead it now shows.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("clueID", item.getId());
					intent.setClass(getActivity(), ClueInfoActivity04.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

}
