/*
 * Fragment that lists the business opportunities of one customer, whose id it reads from the host
 * activity's "customer_id" intent extra. Every onResume empties the shown list and requests it
 * again, so returning to the screen refreshes it. A successful reply replaces both list and the
 * adapter, and an empty result shows the empty-state layout with its text instead. Each row shows
 * name, estimated price and date, plus a stage label chosen from status_id.
 */
package com.talvalor.officetwo.activity.work.customerpool;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.BusinessOpeationBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

//商机操作的Fragment
public class FragmentBusinness extends Fragment {

	View view;
	mListView listView;
	MyAdapter adapter;
	Context mContext;
	RelativeLayout ly_cry;
	TextView tv_dec_nonumber;

	String custoemr_id = "";
	/**
	 * Backs the adapter. After each load it points to the newly parsed list, which the new adapter
	 * shares.
	 */
	List<BusinessOpeationBean> list = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_business_oprieation, null);
		custoemr_id = getActivity().getIntent().getStringExtra("customer_id");
		mContext = getActivity();
		initView(view);
		return view;
	}


	@Override
	public void onResume() {
		super.onResume();
		// Clearing the adapter's own list before the request hides stale rows while loading.
		if (list.size() != 0) {
			list.clear();
			adapter.notifyDataSetChanged();
		}
		loadData();
	}


	/**
	 * 初始化控件
	 */
	private void initView(View view) {
		tv_dec_nonumber=(TextView)view.findViewById(R.id.tv_dec_nonumber);
		ly_cry = (RelativeLayout) view.findViewById(R.id.rl_cry);
		listView = (mListView) view.findViewById(R.id.listview);

		adapter = new MyAdapter(mContext, list);
		listView.setAdapter(adapter);
	}

	/**
	 * 加载数据
	 */

	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Requests time out after 5000 ms and then go to onFailure.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/crm/customer/custorm-of-business";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", custoemr_id);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				// The reply can arrive after the fragment has left its activity. getActivity is
				// then null and the result is dropped, since the toast and the adapter need a
				// context.
				if (getActivity() == null) {
					return;
				}
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						list.clear();
						list = JSON.parseArray(obj.getString("result"), BusinessOpeationBean.class);
						adapter = new MyAdapter(getActivity(), list);
						listView.setAdapter(adapter);
						// Zero opportunities shows the rl_cry layout with the no-business text;
						// otherwise that layout is hidden.
						if(list.size()==0){
							ly_cry.setVisibility(View.VISIBLE);
							tv_dec_nonumber.setText("暂无商机");
						}else{
							ly_cry.setVisibility(View.GONE);
						}
					} else {
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Holds one row's views, stored in the row tag for reuse.
	 */
	private static class vh_schedule {
		ImageView img_state;
		TextView tv_name;
		TextView tv_jd;
		TextView tv_amount;
		TextView tv_date;
	}

	public class MyAdapter extends BaseAdapter {
		List<BusinessOpeationBean> mList;
		Context mContext;

		MyAdapter(Context context, List<BusinessOpeationBean> list) {
			mList = list;
			mContext = context;
		}

		public void clear() {
			mList.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			vh_schedule vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_business_opreation, null);
				vh = new vh_schedule();
				vh.img_state = (ImageView) convertView.findViewById(R.id.img_state);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_jd = (TextView) convertView.findViewById(R.id.tv_sale_jieduan);
				vh.tv_amount = (TextView) convertView.findViewById(R.id.tv_account);
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}

			if (mList.size() != 0) {
				BusinessOpeationBean item = mList.get(position);
				if (item != null) {
					vh.tv_name.setText(item.getName());
					vh.tv_amount.setText(item.getEstimate_price());
					vh.tv_date.setText(item.getEstimate_date());
					// status_id "1" to "4" are in-progress stages and set the label only; "5" and
					// "6" also set the win or lose icon.
					if ("1".equals(item.getStatus_id())) {
						vh.tv_jd.setText("初步接洽 ");
					} else if ("2".equals(item.getStatus_id())) {
						vh.tv_jd.setText("立项跟踪");
					} else if ("3".equals(item.getStatus_id())) {
						vh.tv_jd.setText("拟定方案报价 ");
					} else if ("4".equals(item.getStatus_id())) {
						vh.tv_jd.setText("签约谈判 ");
					} else if ("5".equals(item.getStatus_id())) {
						vh.tv_jd.setText("赢单");
						vh.img_state.setImageResource(R.drawable.win3x);
					} else if ("6".equals(item.getStatus_id())) {
						vh.tv_jd.setText("输单");
						vh.img_state.setImageResource(R.drawable.lose3x);
					}
				}
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}
}
