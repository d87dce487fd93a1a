/*
 * Lists the user's customer follow-up records with month headers and pull-to-refresh paging, and
 * opens the matching customer detail screen on tap. onResume and pull-down go through LoadData,
 * which fixes page at 1 and fetches the first page of the follow-up-customer endpoint. A pull-up
 * increments page, and LoadMoreData fetches that page. Each response's result array becomes
 * CusAndClueFollowBeans, including the customer's type and custorm_id, appended to the fragment's
 * list, which MyAdapter renders directly. Loading runs asynchronously behind a progress dialog, so
 * the list fills after the triggering call has returned.
 */
package com.talvalor.officetwo.activity.work.followrecord;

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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.customer.ComCustomerDetailActivity;
import com.talvalor.officetwo.activity.work.customer.PerCustomerDetailActivity;
import com.talvalor.officetwo.beans.CusAndClueFollowBeans;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户跟进
 * **/
public class FragmentCusFollow extends Fragment implements XListView.IXListViewListener {
    private View view;
    private Context mContext;
	private XListView listview;
	private MyAdapter adapter;
	/**
	 * Overwritten with the bound row's month on each getView call and only read within that call.
	 */
	String date = "";
	/**
	 * Page last requested: 1 after LoadData, then raised by one per pull-up before LoadMoreData
	 * reads it.
	 */
	int page = 1;
	/**
	 * Shared row store; every adapter created by the load callbacks wraps this list, so its
	 * contents are exactly the rows shown.
	 */
	List<CusAndClueFollowBeans> list = new ArrayList<CusAndClueFollowBeans>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_follow_cus_clue, null);
		mContext = this.getActivity();
		initView(view);
		return view;
	}

	private void initView(View view) {
		listview = (XListView) view.findViewById(R.id.lv);
		listview.setPullLoadEnable(true);  //设置true为可以上拉
		listview.setXListViewListener(this);  //将实现类注册到该类中
	}

	public void onResume() {
		super.onResume();
		// Each resume throws away the rows and refetches page 1, so returning from a customer
		// detail screen reloads the list.
		refreshData();
	}
	
	/**
	 * Loads the first page and appends it to list; refreshData and onRefresh empty list beforehand
	 * so rows are not duplicated.
	 */
	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm.example/apis/crm/leads/follow-up-customer";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// Matches the literal page value sent, so the next pull-up requests page 2.
		page = 1;
		params.put("page", "1");
		final ProgressDialog dlg = ProgressDialog.show(this.getActivity(),
				"", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Closed first, so a parse failure still removes the dialog.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					JSONArray result = obj.getJSONArray("result");
					// Rows are added only when JsonUtil accepts the response; otherwise its error
					// message is shown. A missing result array throws before this check, and the
					// exception is printed.
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObj = result.getJSONObject(i);
							CusAndClueFollowBeans ccflb = new CusAndClueFollowBeans();
							ccflb.setId(itemObj.getString("id"));
							ccflb.setMonth(itemObj.getString("month"));
							ccflb.setTime(itemObj.getString("time"));
							ccflb.setHead_pic(itemObj.getString("head_pic"));
							ccflb.setWeek_time(itemObj.getString("week_time"));
							// type and custorm_id are kept for the tap handler, which picks the
							// detail screen by type.
							ccflb.setType(itemObj.getString("type"));
							ccflb.setCustorm_id(itemObj.getString("custorm_id"));
							ccflb.setName(itemObj.getString("name"));
							// A new adapter is installed after every appended row, each over the
							// same list, so the final one covers all rows; an empty result leaves
							// adapter unchanged.
							list.add(ccflb);
							adapter = new MyAdapter(getActivity(),list);
							listview.setAdapter(adapter);
		                    adapter.notifyDataSetChanged();
						}
					} else {
						JsonUtil.toastWrongMsg(getActivity(),obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			
			// Parses the error body without reading from it; a null or non-JSON body throws and
			// the exception is printed.
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
	}
	
	/**
	 * Fetches the page in page and appends it after the rows already loaded; onLoadMore increments
	 * page before calling this.
	 */
	private void LoadMoreData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm.example/apis/crm/leads/follow-up-customer";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("page", page);
		final ProgressDialog dlg = ProgressDialog.show(this.getActivity(),
				"", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					JSONArray result = obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObj = result.getJSONObject(i);
							CusAndClueFollowBeans ccflb = new CusAndClueFollowBeans();
							ccflb.setId(itemObj.getString("id"));
							ccflb.setTime(itemObj.getString("time"));
							ccflb.setHead_pic(itemObj.getString("head_pic"));
							ccflb.setMonth(itemObj.getString("month"));
							ccflb.setWeek_time(itemObj.getString("week_time"));
							ccflb.setName(itemObj.getString("name"));
							ccflb.setType(itemObj.getString("type"));
							ccflb.setCustorm_id(itemObj.getString("custorm_id"));
							list.add(ccflb);
							adapter = new MyAdapter(getActivity(),list);
							listview.setAdapter(adapter);
		                    adapter.notifyDataSetChanged();
						}
						// For pages after the first, selects the last row so the newly added
						// records are visible.
						if (1 != page) {
							listview.setSelection(listview.getCount());
						}
						// Reassigns the same list to the adapter and redraws.
						adapter.update(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					obj.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Adapter whose data is the fragment's list field, so a change through either reference is
	 * seen by both.
	 */
	class MyAdapter extends BaseAdapter {
		Context mContext;
		List<CusAndClueFollowBeans> data;

		public MyAdapter(Context context, List<CusAndClueFollowBeans> mlist) {
			mContext = context;
			data = mlist;
		}

		/**
		 * Clears the shared list, then notifies through the fragment's adapter field, which is
		 * normally this instance.
		 */
		public void clear() {
			data.clear();
			FragmentCusFollow.this.adapter.notifyDataSetChanged();
		}

		public void update(List<CusAndClueFollowBeans> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one record: reuses the row's cached viewHolder, fills text and avatar, toggles the
		 * month header and sets the tap target.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final CusAndClueFollowBeans item = (CusAndClueFollowBeans) getItem(position);
			viewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_followrecord, null);
				vh = new viewHolder();

				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_thetime = (TextView) convertView.findViewById(R.id.tv_thetime);
				vh.tv_week = (TextView) convertView.findViewById(R.id.tv_week);
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh.img_header = (ImageCircleView) convertView.findViewById(R.id.img_header);
				vh.rl_01 = (RelativeLayout) convertView.findViewById(R.id.rl_01);
				
				convertView.setTag(vh);
			} else {
				vh = (viewHolder) convertView.getTag();
			}
			if (item != null) {
				vh.tv_name.setText(item.getName());
				vh.tv_thetime.setText(item.getTime());
				vh.tv_week.setText(item.getWeek_time());
				// The avatar path is joined to the server host before Picasso loads it into the
				// round image view.
				Picasso.with(getActivity()).load("http://app.crm.example/"+item.getHead_pic()).into(vh.img_header);
			}
			// The header appears on row 0 and wherever the month changes from the previous row.
			// Months 5, 6, 6 give 5月 on row 0, 6月 on row 1 and no header on row 2. A JSON null
			// arrives from getString as the text "null", so such rows skip this logic and keep the
			// reused view's header state.
			date = item.getMonth();
			if(!"null".equals(date)){
				if (date != null) {
					if (position == 0) {
						vh.rl_01.setVisibility(View.VISIBLE);
						vh.tv_date.setText(item.getMonth() + "月");
					} else if (position > 0) {
						// Looks up the previous row in the fragment's list, which is the same
						// object as data.
						if (date.equals(list.get(position - 1).getMonth())) {
							vh.rl_01.setVisibility(View.GONE);
						} else {
							vh.rl_01.setVisibility(View.VISIBLE);
							vh.tv_date.setText(item.getMonth() + "月");
						}
					}
				}
			}
			// type "1": personal customer, "2": company customer
			convertView.setOnClickListener(new View.OnClickListener() {
				// Both branches pass the same customer_id and type extras; only the target screen
				// differs.
				public void onClick(View v) {
					Intent intent = new Intent();
					String customer_id = item.getCustorm_id();
					String type = item.getType();
					if("1".equals(item.getType())){
						intent.setClass(mContext, PerCustomerDetailActivity.class); 
						intent.putExtra("customer_id", customer_id);
						intent.putExtra("type", type);
					}else if("2".equals(item.getType())){
						intent.setClass(mContext, ComCustomerDetailActivity.class);
						intent.putExtra("customer_id", customer_id);
						intent.putExtra("type", type);
					}
					
					startActivity(intent);
				}
			});
			
			return convertView;
		}

	}

	/**
	 * Holds a row's child views in its tag, so they are looked up once per inflated row.
	 */
	private class viewHolder {
		TextView tv_name,tv_thetime,tv_week,tv_date;
		ImageCircleView img_header;
		RelativeLayout rl_01;
	}
	
	private void refreshData() {

		// The size check also avoids touching adapter before any load has created it.
		if(list.size() != 0){
		list.clear();
		adapter.notifyDataSetChanged();
		}
		LoadData();
	}

	/**
	 * Runs the delayed pull callbacks. Message 998 carries a list whose first item is an ImageView
	 * and whose second is a Bitmap, which is shown stretched to fit the view.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 998:
				List<Object> list = (List<Object>) msg.obj;
				if (list != null && list.get(0) != null && list.get(1) != null) {
					ImageView im = (ImageView) list.get(0);
					im.setScaleType(ImageView.ScaleType.FIT_XY);
					Bitmap bit = (Bitmap) list.get(1);
					im.setImageBitmap(bit);
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Waits 500 ms, empties the rows, resets page to 1 and reloads. onLoad is called as soon as
	 * the request is sent, not when it completes.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				list.clear();
				page = 1;
				if (adapter != null) {
					adapter.clear();
				}
				LoadData();
				onLoad();
			}
		}, 500);
	}

	/**
	 * Waits 500 ms, then requests the next page, for example moving from page 2 to 3. onLoad runs
	 * right after the request is sent.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = page + 1;
				LoadMoreData();
				onLoad();
			}
		}, 500);
	}
	
	/**
	 * Stops both the refresh and load-more indicators of the XListView.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}
	
}
