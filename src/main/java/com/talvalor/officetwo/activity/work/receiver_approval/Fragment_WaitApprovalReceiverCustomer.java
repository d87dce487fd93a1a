/*
 * Lists customers waiting for the current user's approval in a paged, pull-to-refresh list, where
 * a row opens that customer's details or is picked for one shared approve or reject request.
 * loadData fetches a page and either replaces mList and the adapter (type 1) or appends to mList
 * (type 2); onRefresh and onLoadMore set the page counter before calling it. Edit mode, entered by
 * edit() and left by cancelEdit(), shows a checkbox on each row and records picks in two
 * collections kept in step: state by row position and cueIds by customer id. approval sends the
 * joined ids and, on success, leaves edit mode and reloads page one. The first load waits until
 * the fragment is first visible.
 */
package com.talvalor.officetwo.activity.work.receiver_approval;

import android.annotation.SuppressLint;
import android.app.Activity;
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

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.customerpool.CustomerInfoDetailActivity;
import com.talvalor.officetwo.activity.work.customerpool.CustomerInfoDetailActivity02;
import com.talvalor.officetwo.beans.RejectedBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_WaitApprovalReceiverCustomer extends Fragment implements
		View.OnClickListener ,XListView.IXListViewListener{

	private LinearLayout ll_deal,ll_schedule;
	private XListView lv;
	private TextView tv_edit, tv_all,tv_go,tv_dismiss;
	/**
	 * Stays true until the fragment is first shown, so setUserVisibleHint loads page one only
	 * once.
	 */
	Boolean IsFirst = true;
	/**
	 * isAll decides what the next tv_all press does: true selects every row, false clears them.
	 * isCheckBox true is browse mode, where a row opens details; false is edit mode, where a row
	 * toggles its checkbox.
	 */
	Boolean isAll = true,isCheckBox = true;	
	List<RejectedBean> mList = new ArrayList<RejectedBean>();
	/**
	 * Row positions currently checked. getView treats any key that is present as checked, so
	 * unchecking removes the entry instead of storing false.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	/**
	 * Customer ids of the checked rows, in the order they were picked; they are joined with commas
	 * for the approval request.
	 */
	ArrayList<String> cueIds = new ArrayList<String>();
	MyAdapter adapter;
	/**
	 * Page the next loadData request asks for. Type 1 resets it to 1, onLoadMore increments it
	 * before loading, and a failed load-more steps it back.
	 */
	int page = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_wait_approval_receiver_customer, null);
		initView(view);
		initEvent();
		return view;
	}

	/**
	 * The first load runs here rather than in onCreateView, so the request is sent only when the
	 * page is first shown.
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser&&IsFirst) {
			loadData(1);
			IsFirst=!IsFirst;
		}
	}

	View view;

	private void initView(View view) {
		lv = (XListView) view.findViewById(R.id.lv);
		ll_deal = (LinearLayout) view.findViewById(R.id.ll_deal);
		tv_edit = (TextView) view.findViewById(R.id.tv_edit);
		tv_all = (TextView) view.findViewById(R.id.tv_all);
		tv_go = (TextView) view.findViewById(R.id.tv_pass_txt);
		tv_dismiss = (TextView) view.findViewById(R.id.tv_dismiss);
		ll_schedule = (LinearLayout) view.findViewById(R.id.ll_schedule);
	}

	private void initEvent() {
		tv_edit.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		tv_go.setOnClickListener(this);
		tv_dismiss.setOnClickListener(this);
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
	}
		
	
	//加载数据
	
	private void loadData(final int type) {
		// Both callbacks dismiss the blocking progress dialog shown below before handling the
		// response.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		
		String url = "http://api.sample-host.example/apis/crm/customer/custorm-pending";
		params.put("user_id",  SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// Only a full reload resets the page; for type 2, onLoadMore has already advanced it.
		if (1 == type) {
			page = 1;
		}
		params.put("page", page);
		
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Appending keeps the current adapter and the checked positions, so a
						// redraw through update is enough.
						if (2 == type) {
							mList.addAll(JSON.parseArray(obj.getString("result"),RejectedBean.class));
							adapter.update(mList);
							return;
						}
						mList.clear();
						// A full reload swaps in the parsed list and binds a new adapter to it, so
						// selectAll and the row click handlers index into this list.
						mList = JSON.parseArray(obj.getString("result"),RejectedBean.class);
						adapter = new MyAdapter(getActivity(),mList);
						lv.setAdapter(adapter);
						
						// An empty first page shows ll_schedule instead of the list and hides the
						// edit button, since there is nothing to select.
						if(mList.size() == 0){
							ll_schedule.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
							tv_edit.setVisibility(View.GONE);
							}else{
							ll_schedule.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
							tv_edit.setVisibility(View.VISIBLE);
						}
						
						
					}else{
						
						JsonUtil.toastWrongMsg(getActivity(), obj);
						// When the server reports a failure, a load-more keeps the rows already
						// shown, while a full reload empties the list.
						if (2 == type) {
							return;
						}
						mList.clear();
						adapter = new MyAdapter(getActivity(),mList);
						lv.setAdapter(adapter);
						
						
						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Undoes the increment from onLoadMore so the next pull retries the same page; for
				// example, if loading page 3 fails, page goes back to 2 and the next load-more
				// asks for 3 again.
				if (2 == type) {
					page = page - 1;
				}
				Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//通过与驳回
		private void approval(String type,String clueIDs) {
			// type is sent as is_cross: the tv_pass_txt handler passes "1" and tv_dismiss passes
			// "0". clueIDs is a comma-joined list of customer ids.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://api.sample-host.example/apis/crm/customer/finish-examine";
			params.put("user_id",  SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("custorm_id", clueIDs);
			params.put("is_cross", type);
			
			final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						// The server message is shown whatever the outcome; only on success does
						// the list leave edit mode and reload from page one.
						JsonUtil.toastWrongMsg(getActivity(), obj);
						if (JsonUtil.isSuccess(obj)) {
							cancelEdit();
							refreshData();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dlg.dismiss();
					Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
				}
			});
		}
	
	/**
	 * Binds RejectedBean rows. It reads isCheckBox, state, cueIds and mList from the fragment, so
	 * a notify after changing any of them redraws the mode and the checks.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext; // 上下文
		List<RejectedBean> data; // 数据队列

		MyAdapter(Context context, List<RejectedBean> list) {
			this.mContext = context;
			this.data = list; // 传入存储实体类的list队列
		}      

		//删除操作，删除后要需要删除记录，同时更新UI
		public void clear(){
			data.clear();
			adapter.notifyDataSetChanged();
			
		}
		/**
		 * Replaces the backing list reference and redraws. Callers pass mList, so the adapter and
		 * the fragment share one list.
		 */
		public void update(List<RejectedBean> uplist){
			this.data=uplist;
			this.notifyDataSetChanged();
		}
		

			

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * The row position also serves as the item id.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			final RejectedBean item = (RejectedBean) getItem(position);
			ViewHolder vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_cus_wait_approval, null);
				vh = new ViewHolder();

				vh.imgHead = (ImageCircleView) convertView.findViewById(R.id.item_imgHead);
				vh.tv_userName = (TextView) convertView.findViewById(R.id.item_tv_userName);
				vh.tv_clueName = (TextView) convertView.findViewById(R.id.item_tv_clueName);

				vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}

			// The avatar path from the bean is appended to the fixed host prefix, and Picasso
			// loads the image into the round image view.
			Picasso.with(getActivity()).load("http://api.sample-host.example/"+item.getHead_pic()).into(vh.imgHead);
			vh.tv_userName.setText(item.getApply_user_name());
			// The second line shows the customer's username for type "1" and the company name for
			// type "2".
			if("1".equals(item.getType())){
				vh.tv_clueName.setText(item.getUsername());
			}else if("2".equals(item.getType())){
				vh.tv_clueName.setText(item.getCompany_name());
			}
			
			
			if (isCheckBox) {
				vh.cb.setVisibility(View.GONE);
				vh.img.setVisibility(View.VISIBLE);
			} else {
				vh.cb.setVisibility(View.VISIBLE);
				vh.img.setVisibility(View.GONE);
			}
			// The checkbox is reset first because convertView may be recycled from another row; it
			// is then checked only if this position is in state.
			vh.cb.setChecked(false);
			if (state.get(position) != null) {
				vh.cb.setChecked(true);
			}
			final ViewHolder holder = vh;
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					String type = mList.get(position).getType();
					String customer_id = mList.get(position).getCustorm_id();
					
					// In browse mode, type "1" opens CustomerInfoDetailActivity02 and type "2"
					// opens CustomerInfoDetailActivity. Request code 200 lets onActivityResult
					// reload the list when that screen returns RESULT_OK.
					if (isCheckBox) {
						Intent intent = new Intent();
						intent.putExtra("customer_id", customer_id);
						intent.putExtra("flag", "2");
						if("1".equals(type)){
							intent.setClass(getActivity(), CustomerInfoDetailActivity02.class);
						}else if("2".equals(type)){
							intent.setClass(getActivity(), CustomerInfoDetailActivity.class);
						}
						Fragment_WaitApprovalReceiverCustomer.this.startActivityForResult(intent, 200);
					} else {
						// Toggling keeps state and cueIds in step: unchecking removes both the id
						// and the position, and checking adds both.
						if (holder.cb.isChecked()) {
							holder.cb.setChecked(false);
							cueIds.remove(item.getCustorm_id());
							state.remove(position);
						} else {// 没有被选中的
							holder.cb.setChecked(true);
							cueIds.add(item.getCustorm_id());
							state.put(position, true);
						}
					}
				}
			});
			return convertView;
		}
		 class ViewHolder {			
			ImageCircleView imgHead;
			TextView tv_userName,tv_clueName;
			CheckBox cb;
			ImageView img;
		}
	}

	

	/**
	 * Both selections are rebuilt from scratch, so no id is added twice; with 3 rows, state gets
	 * keys 0, 1 and 2, and cueIds gets the three customer ids in list order.
	 */
	private void selectAll() {
		state.clear();
		cueIds.clear();
		for (int i = 0; i < mList.size(); i++) {
			state.put(i, true);
			cueIds.add(mList.get(i).getCustorm_id());
		}		
		adapter.update(mList);
	}

	private void clearAll() {
		state.clear();
		cueIds.clear();
		adapter.update(mList);
	}

	/**
	 * Enters selection mode with nothing checked. The title bar's back area is replaced by
	 * titlebar_left_Txt, and a click on it comes to this fragment's onClick, which cancels edit
	 * mode.
	 */
	public void edit() {
		isCheckBox = false;
		state.clear();
		cueIds.clear();
		adapter.update(mList);
		tv_edit.setVisibility(View.GONE);
		ll_deal.setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.titlebar_left_ll).setVisibility(View.GONE);
		getActivity().findViewById(R.id.titlebar_left_Txt).setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.titlebar_left_Txt).setOnClickListener(this);
	}

	/**
	 * Returns to browse mode and drops every check. isAll is reset so the next tv_all press
	 * selects all again. The hosting activity also calls this when the other tab is shown.
	 */
	public void cancelEdit() {		
		isCheckBox = true;
		state.clear();
		cueIds.clear();
		adapter.update(mList);
		tv_edit.setVisibility(View.VISIBLE);
		getActivity().findViewById(R.id.titlebar_left_Txt).setVisibility(View.GONE);
		getActivity().findViewById(R.id.titlebar_left_ll).setVisibility(View.VISIBLE);
		ll_deal.setVisibility(View.GONE); 
		isAll = true;
	}

		
		/**
		 * Request code 200 belongs to the detail screen opened from a row; a RESULT_OK return
		 * reloads page one.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			
			super.onActivityResult(requestCode, resultCode, data);
			if (resultCode == Activity.RESULT_OK) {
				switch (requestCode) {
				case 200:
					loadData(1);
					break;
				default:
					break;
				}
			}
		}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_edit:
			edit();
			break;
		case R.id.titlebar_left_Txt:
			cancelEdit();
			break;
		// tv_all alternates: the first press selects every row and relabels the button, and the
		// second press clears them and restores the label.
		case R.id.tv_all:
			if (isAll) {
				selectAll();
				tv_all.setText("全不选");
			} else {
				clearAll();
				tv_all.setText("全选");
			}
			isAll = !isAll;
			break;
			
		// Rejecting needs at least one pick. The ids are joined with commas, so ["a","b","c"]
		// becomes "a,b,c", and the request is sent with is_cross "0".
		case R.id.tv_dismiss:
			if(cueIds.size()==0){
				Toast.makeText(getActivity(), "请选择客户", Toast.LENGTH_SHORT).show();
				return;
			}else{
				String clueIDs02 = cueIds.get(0);
				if(cueIds.size()>1){
					for (int i = 1; i < cueIds.size(); i++) {
						clueIDs02 = clueIDs02+","+cueIds.get(i) ;
					}
				}
				approval("0", clueIDs02);
			}
			
			break;
			
		// Approving joins the ids the same way and sends is_cross "1".
		case R.id.tv_pass_txt:
			if(cueIds.size()==0){
				Toast.makeText(getActivity(), "请选择客户", Toast.LENGTH_SHORT).show();
				return;
			}else{
				String clueIDs = cueIds.get(0);
				if(cueIds.size()>1){
					for (int i = 1; i < cueIds.size(); i++) {
						clueIDs = clueIDs+","+cueIds.get(i) ;
					}
				}
				approval("1", clueIDs);
			}
			
			break;
		
		}
	}
	//审批之后更新UI
	private void refreshData() {
			// The list is emptied before reloading so the old rows disappear while the request
			// runs.
			if (mList.size() != 0) {
				mList.clear();
				adapter.notifyDataSetChanged();
			}
			loadData(1);
	}

	/**
	 * Stops both the header and footer loading indicators. It is called right after loadData
	 * starts, so the indicators stop without waiting for the response.
	 */
	private void onLoad() {//上啦加载后刷新状态
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	/**
	 * After a 500 ms delay, drops all rows and selections and reloads page one.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				page = 1;
				state.clear();
				cueIds.clear();
				if (adapter != null) {
					adapter.clear();
				}
				loadData(1);//刷新获取数据第一页
				onLoad();
			}
		}, 500);
	}
	/**
	 * After a 500 ms delay, advances page and appends that page; onFailure in loadData steps page
	 * back if the request fails.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {

				page++;
				loadData(2);
				onLoad();
			}
		}, 500);
	}
	/**
	 * Runs the delayed refresh and load-more runnables. A message with what 998 carries a list
	 * holding an ImageView at index 0 and a Bitmap at index 1, and the bitmap is set on the view
	 * stretched to fit.
	 */
	public Handler mHandler = new Handler() {
		@Override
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
			}
		}

	};
}
