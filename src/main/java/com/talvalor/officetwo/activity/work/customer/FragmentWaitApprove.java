/*
 * Shows the current user's customers that are waiting for approval, fetched page by page from a
 * server, and lets the user select several of them and cancel them in one request. onCreateView
 * builds the views and the adapter, and only then does onResume load page 1, because refreshData
 * needs the adapter. Pull to refresh reloads page 1, and pulling at the bottom appends the next
 * page to mList. The edit button switches rows from opening a detail screen to toggling
 * checkboxes. Selection lives in two shared structures, state and cueIds, which every select,
 * clear and toggle path must keep in step.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.annotation.SuppressLint;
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
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.customerpool.CustomerInfoDetailActivity;
import com.talvalor.officetwo.activity.work.customerpool.CustomerInfoDetailActivity02;
import com.talvalor.officetwo.beans.ApproveBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also serves as the list's pull listener, so XListView calls onRefresh and onLoadMore back into
 * this fragment.
 */
public class FragmentWaitApprove extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {

	View view;
	Boolean IsFirst = true;
	private XListView lv;

	private TextView tv_edit;
	private TextView tv_cancelReceive;
	private LinearLayout ll_deal;
	private LinearLayout ll_schedule;
	private TextView tv_all;
	/**
	 * While true, the next tap on tv_all selects every row. Each tap flips it, and cancelEdit sets
	 * it back to true.
	 */
	Boolean isAll = true;// 全选控制位
	/**
	 * getView reads this flag to choose which control a row shows and what a tap on the row does.
	 */
	Boolean isCheckBox = true;// 为true时为普通浏览状态,false时为多选状态
	private List<ApproveBean> mList = new ArrayList<ApproveBean>();
	private MyAdapter adapter;

	@SuppressLint("UseSparseArrays")
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();// 用于记录复选框时否被勾选
	/**
	 * These ids are joined with commas in cancleCustomerData, so the order here is the order sent
	 * to the server.
	 */
	ArrayList<String> cueIds = new ArrayList<String>();// 用于保存所选的数据ID

	/**
	 * Page number of the most recent request, counted from 1. LoadData resets it to 1, and
	 * onLoadMore increments it before calling LoadMoreData.
	 */
	int page = 1;

	/**
	 * Created on the thread that builds the fragment, so delayed runnables and message 998 run on
	 * that thread. For 998, msg.obj must be a List holding an ImageView at index 0 and a Bitmap at
	 * index 1.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 998:
				@SuppressWarnings("unchecked")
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

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_wait_approval_cutomer, null);
		initView(view);
		initEvent();
		// The adapter must exist before onResume runs, because refreshData calls
		// notifyDataSetChanged on it.
		initDate();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			if (IsFirst) {
				IsFirst = !IsFirst;
			}
		}

	}

	private void initView(View v) {
		lv = (XListView) v.findViewById(R.id.lv);
		ll_deal = (LinearLayout) v.findViewById(R.id.ll_deal);
		tv_edit = (TextView) v.findViewById(R.id.tv_edit);
		tv_all = (TextView) v.findViewById(R.id.tv_all);
		tv_cancelReceive = (TextView) v.findViewById(R.id.tv_cancelReceive);
		ll_schedule = (LinearLayout) v.findViewById(R.id.ll_schedule);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning from a detail screen shows the list as it is now.
		refreshData();
	}

	private void initEvent() {
		tv_edit.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		tv_cancelReceive.setOnClickListener(this);

		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
	}

	private void initDate() {
		adapter = new MyAdapter(getActivity(), mList);
		lv.setAdapter(adapter);
	}

	// 全选
	private void selectAll() {
		// Example with three rows: state ends as {0:true, 1:true, 2:true}, and cueIds holds the
		// three custorm_id values in row order.
		state.clear();
		cueIds.clear();
		for (int i = 0; i < mList.size(); i++) {
			state.put(i, true);
			cueIds.add(mList.get(i).getCustorm_id());
		}
		adapter.update(mList);
	}

	// 全不选
	private void clearAll() {
		state.clear();
		cueIds.clear();
		adapter.update(mList);
	}

	// 编辑状态
	public void edit() {
		// Clears any earlier selection so old checks do not carry over. It also swaps the title
		// bar's left control for a text view that this fragment's onClick routes to cancelEdit.
		isCheckBox = false;
		state.clear();
		cueIds.clear();
		adapter.update(mList);
		tv_edit.setVisibility(View.GONE);
		ll_deal.setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.titlebar_left_ll)
				.setVisibility(View.GONE);
		getActivity().findViewById(R.id.titlebar_left_Txt).setVisibility(
				View.VISIBLE);
		getActivity().findViewById(R.id.titlebar_left_Txt)
				.setOnClickListener(this);
	}

	// 取消编辑
	public void cancelEdit() {
		isCheckBox = true;
		state.clear();
		cueIds.clear();
		adapter.update(mList);
		tv_edit.setVisibility(View.VISIBLE);
		ll_deal.setVisibility(View.GONE);
		getActivity().findViewById(R.id.titlebar_left_Txt).setVisibility(
				View.GONE);
		getActivity().findViewById(R.id.titlebar_left_ll).setVisibility(
				View.VISIBLE);
		isAll = true;
	}

	@SuppressLint("ShowToast")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			edit();
			break;
		case R.id.titlebar_left_Txt:
			cancelEdit();
			break;
		case R.id.tv_all:
			if (isAll) {
				selectAll();
				tv_all.setText("全不选");
			} else {
				clearAll();
				tv_all.setText("全选");
			}
			// Plain negation, so the label and the next action alternate between select all and
			// clear all.
			isAll = !isAll ? true : false;
			break;
		case R.id.tv_cancelReceive:
			// This guard ensures cancleCustomerData never runs with an empty list, because it
			// reads cueIds.get(0) unconditionally.
			if (cueIds.size() == 0) {
				Toast.makeText(getActivity(), "请至少选择一项", Toast.LENGTH_SHORT).show();
				break;
			}

			cancleCustomerData();
			break;
		}
	}

	/**
	 * 打开Activity时加载第一页数据
	 */

	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.sample.example/apis/crm/customer/me-examine";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		page = 1;
		params.put("page", 1);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(new String(responseBody));
					// The result array is read before the success check. A reply with no result
					// array throws here and goes to the catch, so no message toast is shown.
					JSONArray result = obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObj = result.getJSONObject(i);
							// 存储一条数据的客户信息
							ApproveBean cuslist = new ApproveBean();
							cuslist.setCompany_name(itemObj.getString("company_name"));
							cuslist.setCustorm_id(itemObj.getString("custorm_id"));
							cuslist.setHead_pic(itemObj.getString("head_pic"));
							cuslist.setId(itemObj.getString("id"));
							cuslist.setType(itemObj.getString("type"));
							cuslist.setUsername(itemObj.getString("username"));
							mList.add(cuslist);
							// Builds a new adapter over the same mList reference for every row, so
							// the adapter field always shows the shared list.
							setAdapter();
							adapter.notifyDataSetChanged();
						}
						if (mList.size() == 0) {
							ll_schedule.setVisibility(View.VISIBLE);
							ll_deal.setVisibility(View.GONE);
							tv_edit.setVisibility(View.GONE);
							lv.setVisibility(View.GONE);
						} else {
							ll_schedule.setVisibility(View.GONE);
							tv_edit.setVisibility(View.VISIBLE);
							ll_deal.setVisibility(View.GONE);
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
					JSONObject object = new JSONObject(new String(responseBody));
					object.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Requests the page number that onLoadMore has already incremented and appends the rows after
	 * those already in mList.
	 */
	private void LoadMoreData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.sample.example/apis/crm/customer/me-examine";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("page", page);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(new String(responseBody));
					JSONArray result = obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObj = result.getJSONObject(i);
							// 存储一条数据的客户信息
							ApproveBean cuslist = new ApproveBean();
							cuslist.setCompany_name(itemObj.getString("company_name"));
							cuslist.setCustorm_id(itemObj.getString("custorm_id"));
							cuslist.setHead_pic(itemObj.getString("head_pic"));
							cuslist.setId(itemObj.getString("id"));
							cuslist.setType(itemObj.getString("type"));
							cuslist.setUsername(itemObj.getString("username"));
							mList.add(cuslist);
							setAdapter();
							adapter.notifyDataSetChanged();
						}
						if (1 != page) {
							// setAdapter has just rebuilt the adapter, so this moves the view to
							// the end, where the new rows were added.
							lv.setSelection(lv.getCount());
						}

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
					JSONObject object = new JSONObject(new String(responseBody));
					object.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 初始化带入Adapter
	 */
	protected void setAdapter() {
		// Each new adapter wraps the same mList object, so clearing or adding to mList is visible
		// through any of them.
		adapter = new MyAdapter(getActivity(), mList);
		lv.setAdapter(adapter);
	}

	/**
	 * 重新加载数据
	 */
	private void refreshData() {
		// Does not reset page itself, but LoadData sets it back to 1.
		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		LoadData();
	}

	private void onLoad() {
		// Ends both the pull-down header animation and the load-more footer animation.
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// After a 500 ms delay, empties mList and reloads page 1. adapter.clear empties the same
		// list again, because the adapter's data is mList.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				page = 1;
				adapter.clear();
				LoadData();
				onLoad();
			}
		}, 500);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Incremented before the request, so the first load-more asks for page 2.
				page++;
				LoadMoreData();
				onLoad();
			}
		}, 500);
	}

	/**
	 * 释放客户数据
	 */
	private void cancleCustomerData() {
		// Joins the selected ids with commas. For example, ["12","15","20"] becomes "12,15,20",
		// and a single id is sent alone.
		String customer_id;
		customer_id = cueIds.get(0);
		if (cueIds.size() > 1) {
			for (int i = 1; i < cueIds.size(); i++) {
				String Id = cueIds.get(i);
				customer_id = customer_id + "," + Id;
			}

		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.sample.example/apis/crm/customer/cancel-custorm";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);

		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// On success the server's message is shown with the same helper used for
						// errors.
						JsonUtil.toastWrongMsg(getActivity(), obj);
						// Reloads the list and then leaves edit mode, which also clears state and
						// cueIds.
						refreshData();
						cancelEdit();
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
					JSONObject object = new JSONObject(new String(responseBody));
					object.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Cached on each row view through setTag, so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		TextView tv_content;
		CheckBox cb;
		ImageView img;
		ImageView img_header;
	}

	/**
	 * Holds a reference to the caller's list, not a copy. update swaps that reference, and clear
	 * empties the referenced list in place.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ApproveBean> data;

		MyAdapter(Context context, List<ApproveBean> list) {
			this.mContext = context;
			this.data = list;
		}

		public void update(List<ApproveBean> uplist) {
			this.data = uplist;
			this.notifyDataSetChanged();
		}

		public void clear() {
			data.clear();
			// Notifies the fragment's current adapter field, which is this object only while no
			// setAdapter call has replaced it.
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
			// Reuses convertView when ListView supplies one; otherwise it inflates item_select and
			// attaches a new holder.
			final ApproveBean item = (ApproveBean) getItem(position);

			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_select, null);
				vh = new ViewHolder();
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.item_tv_content);
				vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.img_header = (ImageView) convertView
						.findViewById(R.id.item_img_header);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}

			vh.img_header.setVisibility(View.VISIBLE);

			// Type "1" shows the person's name and type "2" the company name. Any other type
			// leaves whatever text the recycled row had.
			if ("1".equals(item.getType())) {
				vh.tv_content.setText(item.getUsername());
			} else if ("2".equals(item.getType())) {
				vh.tv_content.setText(item.getCompany_name());
			}

			// The avatar URL is the fixed host followed by head_pic as sent by the server.
			Picasso.with(getActivity())
					.load("http://app.sample.example/" + item.getHead_pic())
					.into(vh.img_header);

			if (isCheckBox) {
				vh.cb.setVisibility(View.GONE);
				vh.img.setVisibility(View.VISIBLE);
			} else {
				vh.cb.setVisibility(View.VISIBLE);
				vh.img.setVisibility(View.GONE);
			}

			// Reset on every bind, because a recycled row would otherwise keep the check mark of
			// the row it showed before.
			vh.cb.setChecked(state.get(position) == null ? false : true);

			final ViewHolder holder = vh;
			// A new listener is attached on each bind, capturing this position and holder. In
			// browse mode it opens a detail screen with flag "1": type "1" opens
			// CustomerInfoDetailActivity02 and type "2" opens CustomerInfoDetailActivity.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String customer_id = mList.get(position).getCustorm_id();
					String type = mList.get(position).getType();
					if (isCheckBox) {
						Intent intent = new Intent();
						intent.putExtra("customer_id", customer_id);
						intent.putExtra("flag", "1");// 确定为待审批状态

						if ("1".equals(type)) {
							intent.putExtra("cus_type", "1");
							intent.setClass(getActivity(),
									CustomerInfoDetailActivity02.class);
						} else if ("2".equals(type)) {
							intent.putExtra("cus_type", "2");
							intent.setClass(getActivity(),
									CustomerInfoDetailActivity.class);
						}
						startActivity(intent);

					} else {
						// In select mode, updates the checkbox, cueIds and state together.
						// remove(Object) drops the first id string equal to this row's id.
						if (holder.cb.isChecked()) {
							holder.cb.setChecked(false);
							cueIds.remove(item.getCustorm_id());
							state.remove(position);
						} else {
							holder.cb.setChecked(true);
							cueIds.add(item.getCustorm_id());
							state.put(position, true);
						}
					}
				}
			});
			return convertView;
		}

	}

}
