/*
 * Loads a customer's business opportunities into a list and opens BusiOppoInfoActivity for the
 * tapped row. onCreateView reads the customer id from the host intent and wires an adapter to an
 * empty list. Each onResume clears that list and requests fresh data, and on success a parsed list
 * plus a new adapter replace the old pair. A tap forwards the customer id, the opportunity id, the
 * row's name and its user id.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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
import com.talvalor.officetwo.activity.work.business_opportunity.BusiOppoInfoActivity;
import com.talvalor.officetwo.beans.BusinessOpeationBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public  class Fragment_Com_Business extends Fragment {

	View view;
	mListView listView;
	MyAdapter adapter;
	Context mContext;
	/**
	 * Replaced in onCreateView by the "customer_id" extra, or by null if the host intent has no
	 * such key; it is sent as custorm_id and forwarded on clicks.
	 */
	String custoemr_id = "";
	TextView tv_dec_nonumber;
	RelativeLayout ly_cry;
	/**
	 * Shared by the fragment and the adapter; after each successful load it holds the parsed
	 * result and the current adapter wraps the same object.
	 */
	List<BusinessOpeationBean> list = new ArrayList<BusinessOpeationBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.fragment_business_oprieation, null);

		// getActivity() is dereferenced directly, so this needs an attached fragment.
		custoemr_id = getActivity().getIntent().getStringExtra("customer_id");

		mContext = getActivity();

		initView(view);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Empties stale rows before reloading; adapter already exists because initView ran in
		// onCreateView.
		if (list.size() != 0) {
			list.clear();
			adapter.notifyDataSetChanged();
		}

		// Runs on every resume, including the return from the detail activity, so edits made there
		// show up.
		loadData();
	}

	/**
	 * 初始化界面
	 * 
	 * @param view
	 */
	private void initView(View view) {

		tv_dec_nonumber = (TextView) view.findViewById(R.id.tv_dec_nonumber);
		ly_cry = (RelativeLayout) view.findViewById(R.id.rl_cry);

		listView=(mListView) view.findViewById(R.id.listview);
		// Starts on the empty list; loadData swaps in a new adapter after each successful reply.
		adapter=new MyAdapter(mContext, list);
		listView.setAdapter(adapter);
	}

	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Five-second timeout, since the value is in milliseconds.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "https://app.office.example/apis/crm/customer/custorm-of-business";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", custoemr_id);

		// Both callbacks dismiss this dialog before doing anything else, so it also closes when
		// the JSON cannot be parsed.
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "","请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						list.clear();
						// Reassigns the field rather than copying into it, so the adapter below
						// must be rebuilt to see the new data.
						list = JSON.parseArray(obj.getString("result"), BusinessOpeationBean.class);
						adapter=new MyAdapter(getActivity(), list);
						listView.setAdapter(adapter);

						// Zero results show the empty-state layout and its text; otherwise that
						// layout is hidden.
						if (list.size() == 0) {
							ly_cry.setVisibility(View.VISIBLE);
							tv_dec_nonumber.setText("暂无商机");
						} else {
							ly_cry.setVisibility(View.GONE);
						}
					} else {
						// Error replies are shown as a toast by JsonUtil; the list stays empty
						// from onResume.
						JsonUtil.toastWrongMsg(getActivity(), obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Avoids building a toast after the fragment has detached.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public class MyAdapter  extends BaseAdapter {

		Context mContext;
		List<BusinessOpeationBean> mList;

		MyAdapter(Context context, List<BusinessOpeationBean> list) {
			mList = list;
			mContext = context;
		}

		/**
		 * Calls notifyDataSetChanged on the fragment's adapter field, not on this instance
		 * directly; after a load these are the same.
		 */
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
			// Uses the position as the row id.
			return id;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final int pos=position;

			vh_schedule vh;
			// A null convertView means a new row, so the holder is created and tagged; reused rows
			// read it back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_business_opreation, null);
				vh = new vh_schedule();
				vh.img_state=  (ImageView) convertView.findViewById(R.id.img_state);
				vh.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_jd=(TextView) convertView.findViewById(R.id.tv_sale_jieduan);
				vh.tv_amount=(TextView) convertView.findViewById(R.id.tv_account);
				vh.tv_date=(TextView) convertView.findViewById(R.id.tv_date);
				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}

			// Binding is skipped when the list is empty.
			if (mList.size() != 0) {
				BusinessOpeationBean item = mList.get(position);
				if (item != null) {

					vh.tv_name.setText(item.getName());
					vh.tv_amount.setText(item.getEstimate_price());
					vh.tv_date.setText(item.getEstimate_date());

					// Maps status ids "1" to "6" to stage text; only won ("5") and lost ("6") set
					// the state image, which is cleared first for other ids; unknown ids show no
					// stage text.
					vh.tv_jd.setText("");
					vh.img_state.setImageDrawable(null);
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

			// A new listener on every bind keeps reused rows tied to their current position.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String busId=mList.get(pos).getId();
					// Taken from the opportunity bean's name and sent under the key customerName.
					String customerName = mList.get(pos).getName();
					Intent intent=new Intent();
					intent.putExtra("customerId",custoemr_id);
					intent.putExtra("customerName", customerName);
					// Read from the fragment's list rather than mList; both refer to the same
					// object once a load has succeeded.
					intent.putExtra("userID",list.get(position).getUser_id());
					intent.putExtra("busId",busId);
					intent.setClass(getActivity(), BusiOppoInfoActivity.class);
					startActivity(intent);
				}
			});

			return convertView;
		}
	}

	/**
	 * Holds the row's views so lookups happen only when the row is inflated.
	 */
	private static class vh_schedule{
		TextView tv_name;
		TextView tv_amount;
		TextView tv_jd;
		TextView tv_date;
		ImageView img_state;
	}
}
