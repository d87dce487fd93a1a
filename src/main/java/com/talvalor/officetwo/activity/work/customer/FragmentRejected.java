/*
 * Shows a paged list of customer records fetched from a server in an XListView, with
 * pull-to-refresh and load-more. Every resume and every pull-to-refresh clears the shared mList
 * and requests page 1 through LoadData. Each load-more increments page and appends the next page
 * through LoadMoreData. Both loaders parse the response's "result" array into RejectedBean
 * objects, append them to mList, and rebuild the adapter, which holds mList itself rather than a
 * copy. Tapping a row opens one of two detail activities, chosen by the record's type.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.customerpool.CustomerInfoDetailActivity;
import com.talvalor.officetwo.activity.work.customerpool.CustomerInfoDetailActivity02;
import com.talvalor.officetwo.beans.RejectedBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentRejected extends Fragment implements XListView.IXListViewListener,
		View.OnClickListener {

	/**
	 * Empty-state container, shown in place of the list when a load leaves mList empty.
	 */
	private LinearLayout ll_schedule;
	XListView lv;
	View view;
	/**
	 * Flipped to false the first time the fragment becomes visible to the user.
	 */
	Boolean IsFirst = true;

	/**
	 * Shared by the fragment and MyAdapter, since the adapter keeps this same reference. Clearing
	 * it through either side empties both.
	 */
	ArrayList<RejectedBean> mList = new ArrayList<RejectedBean>();
	MyAdapter adapter;
	/**
	 * One-based page number sent to the server. LoadData resets it to 1, and onLoadMore increments
	 * it before calling LoadMoreData.
	 */
	int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_dismiss_customer, null);
		initView(view);
		return view;

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && IsFirst) {
			IsFirst = !IsFirst;

		}
	}

	/**
	 * Builds a new adapter around mList and attaches it. The loaders call this once per parsed
	 * item, so the list view ends up holding the adapter created last.
	 */
	private void setAdapter() {

		adapter = new MyAdapter(getActivity(), mList);
		lv.setAdapter(adapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 on every resume, so returning from a detail screen shows current data.
		refreshData();
	}

	private void initView(View view) {

		lv = (XListView) view.findViewById(R.id.lv);
		// Enables the footer, which drives onLoadMore; the header drives onRefresh.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		ll_schedule = (LinearLayout) view.findViewById(R.id.ll_schedule);

	}

	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-host.example/apis/crm/customer/callback-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// first page
		page = 1;
		// Always asks for page 1, so the next load-more requests page 2.
		params.put("page", 1);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					String json = new String(responseBody);
					JSONObject obj = new JSONObject(json);
					// The array is read before the success check, so a response without "result"
					// throws into the catch block and shows no toast.
					JSONArray result = obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							// getString throws when a key is missing; items parsed before that
							// point stay in mList.
							JSONObject itemObj = result.getJSONObject(i);
							RejectedBean cuslist = new RejectedBean();
							
							cuslist.setCompany_name(itemObj
									.getString("company_name"));
							cuslist.setCustorm_id(itemObj
									.getString("custorm_id"));
							cuslist.setHead_pic(itemObj.getString("head_pic"));
							cuslist.setId(itemObj.getString("id"));
							cuslist.setType(itemObj.getString("type"));
							cuslist.setUsername(itemObj.getString("username"));
							cuslist.setApply_user_id(itemObj.getString("apply_user_id"));
							cuslist.setExecute_userid(itemObj.getString("execute_userid"));
							cuslist.setReason(itemObj.getString("reason"));
							mList.add(cuslist);
						
							setAdapter();
							adapter.notifyDataSetChanged();
						}
						
								// LoadData only appends to mList, so this emptiness check relies
								// on callers having cleared the list first.
								if(0==mList.size()){
									ll_schedule.setVisibility(View.VISIBLE);
									lv.setVisibility(View.GONE);
								}else{
									ll_schedule.setVisibility(View.GONE);
									lv.setVisibility(View.VISIBLE);
								}
									

					} else {
						JsonUtil.toastWrongMsg(getActivity(), obj);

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
					String json = new String(responseBody);
					JSONObject obj = new JSONObject(json);
					String message = obj.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void LoadMoreData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-host.example/apis/crm/customer/callback-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// Carries the value onLoadMore just incremented; for example, after the first load this
		// sends 2.
		params.put("page", page);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					String json = new String(responseBody);
					JSONObject obj = new JSONObject(json);
					JSONArray result = obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObj = result.getJSONObject(i);
							RejectedBean cuslist = new RejectedBean();
							
							cuslist.setCompany_name(itemObj
									.getString("company_name"));
							cuslist.setCustorm_id(itemObj
									.getString("custorm_id"));
							cuslist.setHead_pic(itemObj.getString("head_pic"));
							cuslist.setId(itemObj.getString("id"));
							cuslist.setType(itemObj.getString("type"));
							cuslist.setUsername(itemObj.getString("username"));
							cuslist.setApply_user_id(itemObj.getString("apply_user_id"));
							cuslist.setExecute_userid(itemObj.getString("execute_userid"));
							cuslist.setReason(itemObj.getString("reason"));
							mList.add(cuslist);
							setAdapter();
							adapter.notifyDataSetChanged();
						}
						// Jumps to the last row so the newly appended items come into view.
						if (1 != page) {
							lv.setSelection(lv.getCount());
						}
						// Passes the same mList reference the adapter already holds, which
						// triggers one more redraw.
						adapter.update(mList);

					} else {
						JsonUtil.toastWrongMsg(getActivity(), obj);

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
					String json = new String(responseBody);
					JSONObject obj = new JSONObject(json);
					String message = obj.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void refreshData() {
		// The adapter is null until the first successful load builds one, and mList can only be
		// non-empty after that, so this check protects the notify call.
		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		LoadData();
	}

	/**
	 * Runs on the main thread. It schedules the delayed refresh and load-more runnables, and for
	 * messages with what 998 it expects obj to be a list holding an ImageView at index 0 and a
	 * Bitmap at index 1.
	 */
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 998:
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) msg.obj;
				if (list != null) {
					// A list with fewer than two elements throws IndexOutOfBoundsException here.
					if (list.get(0) != null && list.get(1) != null) {
						ImageView im = (ImageView) list.get(0);
						im.setScaleType(ImageView.ScaleType.FIT_XY);
						Bitmap bit = (Bitmap) list.get(1);
						im.setImageBitmap(bit);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	private void onLoad() {
		// Called right after a request is issued, so the header and footer indicators stop before
		// the response arrives.
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// The 500 ms delay lets the pull animation play before the reload starts.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The list is cleared first because LoadData appends to whatever mList already
				// holds.
				mList.clear();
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
				page++;
				LoadMoreData();
				onLoad();
			}
		}, 500);

	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		CheckBox cb;
		ImageView img;
		TextView tv_content;
		ImageView img_header_pic;
	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<RejectedBean> data;

		MyAdapter(Context context, List<RejectedBean> list) {
			mContext = context;
			data = list;
		}

		public void update(List<RejectedBean> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}

		/**
		 * data is mList, so this empties the fragment's list too, then notifies through the
		 * fragment's adapter field.
		 */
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			RejectedBean item = (RejectedBean) getItem(position);
			ViewHolder vh;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_select, null);
				vh = new ViewHolder();
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.item_tv_content);
				vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.img_header_pic = (ImageView) convertView
						.findViewById(R.id.item_img_header);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// Row views are recycled, so the visibility calls below reset state that an earlier
			// item may have left on this view.
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}
			vh.img_header_pic.setVisibility(View.VISIBLE);
			vh.cb.setVisibility(View.GONE);
			vh.img.setVisibility(View.VISIBLE);
			// Type "1" shows the username and type "2" shows the company name. Any other type
			// keeps the text the recycled view already had.
			if ("1".equals(item.getType())) {
				vh.tv_content.setText(item.getUsername());
			} else if ("2".equals(item.getType())) {
				vh.tv_content.setText(item.getCompany_name());
			}
			// head_pic is a relative path appended to the server base. Picasso loads it
			// asynchronously into the header image.
			Picasso.with(getActivity())
					.load("http://app.crm-host.example/" + item.getHead_pic())
					.into(vh.img_header_pic);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener reads mList at the captured position, which is the same list
					// the adapter draws from.
					String customer_id = mList.get(position).getCustorm_id();
					String type = mList.get(position).getType();
					Intent intent = new Intent();
					intent.putExtra("customer_id", customer_id);
					intent.putExtra("flag", "3");
					// Both targets receive customer_id and flag "3". Type "1" opens
					// CustomerInfoDetailActivity02 and type "2" opens CustomerInfoDetailActivity.
					if ("1".equals(type)) {
						intent.setClass(getActivity(),
								CustomerInfoDetailActivity02.class);
					} else if ("2".equals(type)) {
						intent.setClass(getActivity(),
								CustomerInfoDetailActivity.class);
					}
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Required by the View.OnClickListener interface; the body is empty.
	 */
	@Override
	public void onClick(View arg0) {

	}

}
