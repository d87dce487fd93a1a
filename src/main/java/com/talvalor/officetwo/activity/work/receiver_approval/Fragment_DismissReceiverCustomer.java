/*
 * Shows a paged list of customers fetched from the under-callback-list endpoint for the stored
 * user and company, and opens a customer detail screen when a row is tapped. onResume and
 * pull-to-refresh reset page to 1 and call loadData, while pull-up advances page and calls
 * loadMoreData. Both loaders append parsed RejectedBean items to the shared mList, which MyAdapter
 * renders and the row click handler reads back. XListView delivers the refresh and load-more
 * callbacks once initView registers this fragment as its listener.
 */
package com.talvalor.officetwo.activity.work.receiver_approval;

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
import android.widget.TextView;
import android.widget.Toast;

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

public class Fragment_DismissReceiverCustomer extends Fragment implements XListView.IXListViewListener{

	View view ;
	XListView lv;
	MyAdapter adapter;
	/**
	 * Starts true and is set to false the first time setUserVisibleHint reports the fragment as
	 * visible.
	 */
	Boolean IsFirst=true;
	/**
	 * Backing list shared by both loaders, refreshData, onRefresh and the row click handler;
	 * MyAdapter holds this same instance, so clearing or appending here changes what the list
	 * shows once the adapter is notified.
	 */
	List<RejectedBean> mList = new ArrayList<RejectedBean>();
	/**
	 * 1-based page number sent with every request; onLoadMore increments it before calling
	 * loadMoreData, and refresh paths reset it to 1.
	 */
	int page = 1 ;

	public Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				// Expects msg.obj to be a two-element list of an ImageView followed by a Bitmap;
				// the bitmap is stretched to fill the view only when both entries are non-null.
				case 998:
					@SuppressWarnings("unchecked")
					List<Object> list = (List<Object>) msg.obj;
					if(list != null && list.get(0) != null && list.get(1) != null){
						ImageView im = (ImageView) list.get(0);
						im.setScaleType(ImageView.ScaleType.FIT_XY);
						Bitmap bit = (Bitmap) list.get(1);
						im.setImageBitmap(bit);
					}
					break;
				default:break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_dismiss_customer, null);
		initView(view);
	    return view;
    }

		@Override
	    public void onResume() {
	    	super.onResume();
	    	// Runs on every resume, so returning to this fragment always discards any loaded pages
	    	// and reloads from page 1.
	    	refreshData();
	    }
		@Override
		public void setUserVisibleHint(boolean isVisibleToUser) {
		    super.setUserVisibleHint(isVisibleToUser);
		    if (isVisibleToUser) {
		        if (IsFirst) {	//首次从后台到前台
		        	// Turns the flag from true to false; because it sits inside the IsFirst check,
		        	// this happens only on the first visible call.
		        	IsFirst=IsFirst==true?false:true;
		        }
		    }
		}
	private void initView(View view) {
		lv = (XListView) view.findViewById(R.id.lv);
		// Enables the pull-up footer so onLoadMore fires, in addition to the pull-down refresh
		// handled by onRefresh.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
	}

	/**
	 * Caches the row's views in the convertView tag so recycled rows skip the findViewById
	 * lookups.
	 */
	private static class ViewHolder{
			 ImageView img_header_pic;
	    	TextView tv_content;
	    	CheckBox cb;
	    	ImageView img;
	    }

		/**读取数据**/

		// 加载数据
		private void loadData() {
			AsyncHttpClient client = new AsyncHttpClient();
			// Timeout of 5000 ms; a timeout goes to onFailure, which dismisses the dialog and
			// shows the network toast.
			client.setTimeout(5000);

			RequestParams params = new RequestParams();
			String url = "http://app.workspace.example/apis/crm/customer/under-callback-list" ;

			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("page",page);

			// Progress dialog stays up until one of the callbacks dismisses it, which each does as
			// its first step.
			final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						// The result array is read before the success check, so a response without
						// it throws, is caught below and shows no toast.
						JSONArray result = obj.getJSONArray("result");

						if (JsonUtil.isSuccess(obj)) {
							for (int i = 0; i < result.length(); i++) {

								JSONObject itemObj = result.getJSONObject(i);
								RejectedBean cuslist = new RejectedBean();
								cuslist.setCompany_name(itemObj.getString("company_name"));
								cuslist.setHead_pic(itemObj.getString("head_pic"));
								cuslist.setId(itemObj.getString("id"));
								cuslist.setType(itemObj.getString("type"));
								cuslist.setUsername(itemObj.getString("username"));
								// Rows are appended in server order after any rows already in
								// mList.
								mList.add(cuslist);
								adapter = new MyAdapter(getActivity(), mList);
								lv.setAdapter(adapter);
							}
						} else {
							JsonUtil.toastWrongMsg(getActivity(), obj);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					dlg.dismiss();
					Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		}
		
		//LoadMore
		private void loadMoreData() {
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(5000);

			RequestParams params = new RequestParams();
			String url = "http://app.workspace.example/apis/crm/customer/under-callback-list" ;

			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("page",page);

			final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						JSONArray result = null;
						result = obj.getJSONArray("result");

						if (JsonUtil.isSuccess(obj)) {
							for (int i = 0; i < result.length(); i++) {

								JSONObject itemObj = result.getJSONObject(i);
								RejectedBean cuslist = new RejectedBean();
								cuslist.setCompany_name(itemObj.getString("company_name"));
								cuslist.setHead_pic(itemObj.getString("head_pic"));
								cuslist.setId(itemObj.getString("id"));
								cuslist.setType(itemObj.getString("type"));
								cuslist.setUsername(itemObj.getString("username"));
								mList.add(cuslist);
								adapter = new MyAdapter(getActivity(), mList);
								lv.setAdapter(adapter);

							}
							// From page 2 on, scrolls to the end so the newly appended rows come
							// into view; page 1 stays at the top.
							if (1!=page) {
								lv.setSelection(lv.getCount());
							}

							adapter.update(mList);

						} else {
							JsonUtil.toastWrongMsg(getActivity(), obj);
							// When the server reports an error for page 1, the list is emptied and
							// an empty adapter attached so stale rows disappear.
							if (1 == page) {
								mList.clear();
								adapter = new MyAdapter(getActivity(), mList);
								lv.setAdapter(adapter);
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
					// Rolls back the increment made in onLoadMore: a failed request for page 3
					// leaves page at 2, so the next pull asks for page 3 again.
					page--;
					Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		}

	public class MyAdapter extends BaseAdapter{
		Context mContext ;
		List<RejectedBean> data ;

		/**
		 * Keeps a reference to the given list; the fragment always passes mList, so adapter and
		 * fragment see the same rows.
		 */
		MyAdapter(Context m , List<RejectedBean> list){
			mContext = m;
			data = list;
		}
		public void clear(){
	    	data.clear();
	    	adapter.notifyDataSetChanged();
	    }
		public void update(List<RejectedBean> uplist){
	    	// Replaces the held list and redraws; loadMoreData passes mList, the instance already
	    	// held, so this acts as a refresh.
	    	data = uplist;
	    	notifyDataSetChanged();
	    }
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int postion) {
			return data.get(postion);
		}

		@Override
		public long getItemId(int postion) {
			return postion;
		}

	    @Override
		public View getView(final int position, View convertView, ViewGroup parent) {
	    	ViewHolder vh = null ;
	    	RejectedBean item = (RejectedBean) getItem(position);
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select, null);
				vh = new ViewHolder();
				vh.tv_content = (TextView) convertView.findViewById(R.id.item_tv_content);
				vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.img_header_pic = (ImageView) convertView.findViewById(R.id.item_img_header);

				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			if (position==0) {
				convertView.setVisibility(View.VISIBLE);
			}
			
			vh.img_header_pic.setVisibility(View.VISIBLE);
			vh.cb.setVisibility(View.GONE);
			vh.img.setVisibility(View.VISIBLE);
			// 判断客户对象
			if ("1".equals(item.getType())) {
				vh.tv_content.setText(item.getUsername());

			}else if("2".equals(item.getType())) {
				vh.tv_content.setText(item.getCompany_name());

			}

			// head_pic is a relative path appended to the same host the list request uses; Picasso
			// loads it asynchronously into the header image.
			Picasso.with(getActivity()).load("http://app.workspace.example/" + item.getHead_pic()).into(vh.img_header_pic);
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Reads from the fragment's mList at the captured position rather than from
					// the adapter's data, which here is the same list.
					String customer_id = mList.get(position).getId();
					String type = mList.get(position).getType();
					Intent intent = new Intent();
					intent.putExtra("customer_id",customer_id);
					// Flag "3" travels with the customer id; type "1" opens
					// CustomerInfoDetailActivity02 and type "2" opens CustomerInfoDetailActivity.
					intent.putExtra("flag","3");
					if ("1".equals(type)) {
						intent.setClass(getActivity(),CustomerInfoDetailActivity02.class);
					}else if ("2".equals(type)) {
						intent.setClass(getActivity(),CustomerInfoDetailActivity.class);
					}
					startActivity(intent);
				}
			});
			return convertView;
	    }
	}

	private void refreshData(){
		// A non-empty mList means a loader has already assigned adapter, so the notify call only
		// runs when there are rows to remove.
		if(mList.size() != 0){
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		page = 1;
		loadData();
	}

	
	private void onLoad() {
        // Called right after a request starts, so the pull indicators stop without waiting for the
        // response; the progress dialog covers the wait.
        lv.stopRefresh();
        lv.stopLoadMore();
    }

	@Override
	public void onRefresh() {
		// Waits 500 ms through mHandler, then resets the list and page before reloading from the
		// first page.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	mList.clear();
                page = 1;
                // the adapter is only created once data has arrived
                if (adapter != null) {
                    adapter.clear();
                }
                loadData();
                onLoad();
            }
        }, 500);
	}

	@Override
	public void onLoadMore() {
		// After a 500 ms delay, advances to the next page and asks loadMoreData to append it to
		// mList.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	page ++;
            	loadMoreData();
                onLoad();
            }
        }, 500);
	
	}
	
}
