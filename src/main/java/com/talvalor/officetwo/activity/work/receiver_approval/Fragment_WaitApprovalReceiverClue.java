/*
 * Shows a paged list of clues awaiting the user's approval and lets the user approve or reject
 * several at once. load fetches a page: paint replaces the rows and builds a new MyAdapter over
 * mList, and paintMore appends to them. Pull-to-refresh and load-more go through load(1) and
 * load(2). In selection mode, row taps fill state by position and cueIds by leads id, and the pass
 * and dismiss buttons send the joined ids through approval, which then leaves selection mode and
 * reloads page one. Otherwise a row tap opens ClueInfoActivity02.
 */
package com.talvalor.officetwo.activity.work.receiver_approval;

import android.app.Activity;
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
import com.talvalor.officetwo.beans.ClueBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_WaitApprovalReceiverClue extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {

	
	View view;
	private XListView lv;
	private LinearLayout ll_deal;
	private TextView tv_edit,tv_all,tv_pass,tv_dismiss;
	/**
	 * onRefresh and onLoadMore post their work through this handler with a 500 ms delay.
	 */
	private Handler mHandler = new Handler();
	/**
	 * Makes the first page load only the first time the fragment becomes visible.
	 */
	Boolean IsFirst = true;
	/**
	 * Toggle for the select-all button: true means the next tap selects every row, false means it
	 * clears them. cancelEdit sets it back to true.
	 */
	Boolean isAll = true;
	/**
	 * True while checkboxes are hidden and a row tap opens the detail screen. False in selection
	 * mode, where a row tap toggles its checkbox.
	 */
	Boolean isCheckBox = true;
	/**
	 * MyAdapter holds this same list reference, so changes here show once the adapter is notified.
	 */
	private List<ClueBean> mList = new ArrayList<ClueBean>();
	private MyAdapter adapter;
	/**
	 * Checked rows keyed by list position. Only the presence of a key matters, since getView tests
	 * for non-null.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	/**
	 * Leads ids of the checked rows in selection order, joined with commas when approving or
	 * rejecting.
	 */
	ArrayList<String> cueIds = new ArrayList<String>();
	
	/**
	 * Page number sent to the server. load(1) resets it to 1, and onLoadMore increments it before
	 * calling load(2).
	 */
	int page = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_wait_approval_receiver_clue, null);
		initView(view);
		initEvent();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// 如果页面为可见状态且第一次（第一次则加载，然后设置第一次为false）
		if (isVisibleToUser && IsFirst) {
			// 加载数据
			load(1);
			// 改变布尔变量值
			IsFirst = IsFirst ? false : true;
		}
	}

	private void initView(View view) {
		lv = (XListView) view.findViewById(R.id.lv);
		ll_deal = (LinearLayout)view.findViewById(R.id.ll_deal);
		tv_edit = (TextView)view.findViewById(R.id.tv_edit);
		tv_all = (TextView)view.findViewById(R.id.tv_all);
		tv_pass = (TextView)view.findViewById(R.id.tv_pass);
		tv_dismiss = (TextView)view.findViewById(R.id.tv_dismiss);
	}

	private void initEvent() {
		tv_edit.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		tv_pass.setOnClickListener(this);
		tv_dismiss.setOnClickListener(this);
		
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(Fragment_WaitApprovalReceiverClue.this);
	}

	// 请求数据
	private void load(final int type) {

		// Type 1 asks for page one and replaces the list. Any other type (2 from onLoadMore) asks
		// for the current page and appends it.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.crm-backend.example/apis/crm/leads/approve-leads-list";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// After scrolling to page 3, a refresh asks for page 1 again, and the next load-more asks
		// for page 2.
		if (1 == type) {
			page = 1;
		}
		params.put("page", page);
		
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The dialog closes before parsing, so it is gone even when parsing throws and the
				// exception is only printed.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {

						if (1 == type) {
							mList.clear();
							List<ClueBean> list = JSON.parseArray(
									obj.getString("result"), ClueBean.class);

							if (list.size() == 0) {
								lv.setVisibility(View.GONE);
								view.findViewById(R.id.ll_noData)
										.setVisibility(View.VISIBLE);
								
							} else {
								// Show data
								paint(list);
								lv.setVisibility(View.VISIBLE);
								view.findViewById(R.id.ll_noData)
										.setVisibility(View.GONE);							
							
							}
							
						} else if (2 == type) {
							List<ClueBean> list = JSON.parseArray(
									obj.getString("result"), ClueBean.class);


							// An empty later page only shows a toast. mList and page keep their
							// current values.
							if (list.size() == 0) {
								
								Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();

								
							} else {
								// Show data
								paintMore(list);
							
							}
						}

					} else {
						// Any reply that JsonUtil.isSuccess rejects hides the list and shows the
						// no-data view, whatever the type.
						lv.setVisibility(View.GONE);
						view.findViewById(R.id.ll_noData).setVisibility(
								View.VISIBLE);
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
				// On a failed first-page load, painting an empty list clears the rows. On a failed
				// later page, page steps back so the same page is asked for next time, e.g. 3 back
				// to 2.
				if (1 == type) {
					mList.clear();
					List<ClueBean> list = new ArrayList<ClueBean>();
					paint(list);
				} else {
					page = page - 1;
				}
			}
		});
	}

	/**
	 * Copies the rows into mList and attaches a fresh adapter that shares that list.
	 */
	private void paint(List<ClueBean> list) {

		mList.clear();
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		adapter = new MyAdapter(mList, getActivity());
		lv.setAdapter(adapter);
	}

	private void paintMore(List<ClueBean> list) {

		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		// When appending beyond page one, jumps to the end of the list.
		if (1 != page) {
			lv.setSelection(lv.getCount());
		}
		adapter.update(mList);
	}

	/**
	 * type is the status sent to the server: onClick passes "1" for pass and "2" for dismiss.
	 * clueIDs is a comma-separated list of leads ids.
	 */
	private void approval(String type,String clueIDs){
		AsyncHttpClient client = new AsyncHttpClient();		
		RequestParams params = new RequestParams();
		String url = "http://app.crm-backend.example/apis/crm/leads/approve-leads";

		params.put("user_id",SharedPrefUtil.getUserID());
		params.put("company_id",SharedPrefUtil.getCompID());
		params.put("leads_id", clueIDs);
		params.put("status",type);
		
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// toastWrongMsg runs on every parsed reply, before the success check.
					JsonUtil.toastWrongMsg(getActivity(), obj);
					if (JsonUtil.isSuccess(obj)) {
						
						// cancelEdit clears state and cueIds first, so the reloaded list starts
						// with nothing checked.
						cancelEdit();
						load(1);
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
	 * Clearing first means a second call rebuilds the selection rather than adding duplicate ids
	 * to cueIds.
	 */
	private void selectAll() {
		state.clear();
		cueIds.clear();
		for (int i = 0; i < mList.size(); i++) {
			state.put(i, true);
			cueIds.add(mList.get(i).getLeads_id());
		}
		if (null != adapter) {
			adapter.update(mList);
		}
	}

	// 全不选
	private void clearAll() {
		cueIds.clear();
		state.clear();
		if (null != adapter) {
			adapter.update(mList);
		}
	}
	
	/**
	 * Enters selection mode: drops any previous selection, redraws rows with checkboxes, swaps the
	 * edit button for the pass/dismiss bar and swaps the activity's title-bar left items.
	 */
	public void edit(){
		isCheckBox = false;
		state.clear();
		cueIds.clear();
		if(null != adapter){
			adapter.update(mList);
		}
		
		tv_edit.setVisibility(View.GONE);
		ll_deal.setVisibility(View.VISIBLE);
		
		getActivity().
		findViewById(R.id.titlebar_left_ll).setVisibility(View.GONE);
		getActivity().
		findViewById(R.id.titlebar_left_Txt).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Returns rows to detail-opening mode with nothing selected, and resets isAll so the next
	 * select-all tap selects.
	 */
	public void cancelEdit(){
		isCheckBox = true;
		state.clear();
		cueIds.clear();
		if(null != adapter){
			adapter.update(mList);
		}
		
		tv_edit.setVisibility(View.VISIBLE);
		ll_deal.setVisibility(View.GONE);
		
		isAll = true;
	}
	
	/**
	 * Kept in each row's tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
		ImageCircleView imgHead;
		TextView tv_userName, tv_clueName;
		CheckBox cb;
		ImageView img;

	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ClueBean> data;
	

		MyAdapter(List<ClueBean> list, Context context) {
			mContext = context;
			data = list;
		}

		public void clear() {
			data.clear();
			this.notifyDataSetChanged();
		}

		/**
		 * Callers pass mList itself, so this mainly triggers a redraw.
		 */
		public void update(List<ClueBean> uplist) {
			data = uplist;
			this.notifyDataSetChanged();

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
		public View getView(final int position, View convertView, ViewGroup parent) {

			final ClueBean item = (ClueBean) getItem(position);
			final ViewHolder vh;
		
			// Inflates only when no recycled row is offered. Reused rows get their holder back
			// from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_clue_wait_approval, null);
				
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
			
			// The bean's head picture path is appended to the server's base address.
			Picasso.with(getActivity())
			.load("http://app.crm-backend.example/" + item.getHead_pic())
			.into(vh.imgHead);
			
			vh.tv_userName.setText(item.getApply_user_name());
			vh.tv_clueName.setText(item.getContacts_name());
			
			if(isCheckBox){
				vh.cb.setVisibility(View.GONE);
				vh.img.setVisibility(View.VISIBLE);
			}else{
				vh.cb.setVisibility(View.VISIBLE);
				vh.img.setVisibility(View.GONE);
			}
			// The check is restored from state on every bind, because a recycled row still shows
			// the previous row's check.
			if (state.get(position) != null) {
				vh.cb.setChecked(true);
			} else {
				vh.cb.setChecked(false);
			}

			// Final copy so the click listener can reach this row's views.
			final ViewHolder holder = vh;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isCheckBox){
						Intent intent = new Intent();
						intent.putExtra("itemID", item.getId());
						intent.putExtra("clueID", item.getLeads_id());
						intent.putExtra("userID", item.getApply_user_id());
						intent.setClass(getActivity(), ClueInfoActivity02.class);
						// Request code 200 is matched in onActivityResult, which reloads page one
						// when the detail screen returns RESULT_OK.
						Fragment_WaitApprovalReceiverClue.this.startActivityForResult(intent,200);
					}else{
						// Toggling follows the checkbox's own state, keeping state and cueIds in
						// step with the screen. Tapping one row twice adds, then removes, its
						// leads id.
						if (holder.cb.isChecked()) {
							holder.cb.setChecked(false);
							cueIds.remove(item.getLeads_id());
							state.remove(position);
						} else {
							holder.cb.setChecked(true);
							cueIds.add(item.getLeads_id());
							state.put(position, true);
						}
					}
				}
			});

			return convertView;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 200 triggers a reload. Other results are ignored.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case 200:
				load(1);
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
		case R.id.tv_all:
			// Each tap flips both the label and isAll, alternating between selecting and clearing
			// every row.
			if(isAll){
				selectAll();
				tv_all.setText("全不选");
			}else{
				clearAll();
				tv_all.setText("全选");
			}
			isAll = isAll ? false : true;
			break;
		case R.id.tv_pass:
			if(cueIds.size()==0){
				Toast.makeText(getActivity(), "请选择线索", Toast.LENGTH_SHORT).show();
			}else{
				// Joins the selected ids with commas, so a, b, c become "a,b,c". An empty
				// selection only shows a toast.
				String clueIDs = cueIds.get(0);
				if(cueIds.size()>1){
					for(int i=1;i<cueIds.size();i++){
						clueIDs+=","+cueIds.get(i);
					}
				}
				
				approval("1",clueIDs);
			}
			break;
		case R.id.tv_dismiss:
			if(cueIds.size()==0){
				Toast.makeText(getActivity(), "请选择线索", Toast.LENGTH_SHORT).show();
			}else{
				String clueIDs = cueIds.get(0);
				if(cueIds.size()>1){
					for(int i=1;i<cueIds.size();i++){
						clueIDs+=","+cueIds.get(i);
					}
				}
				
				approval("2",clueIDs);
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Stops both the pull-to-refresh and load-more indicators of the list.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// After 500 ms, resets paging and selection, empties the adapter and requests page one.
		// onLoad stops the indicator as soon as the request is sent, not when the reply arrives.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				mList.clear();
				page = 1;
				state.clear();
				cueIds.clear();
				adapter.clear();
				load(1);
				onLoad();				
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// After 500 ms, advances page and appends it. If that request fails, load steps page back.
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				page++;
				load(2);
				onLoad();
			}
		}, 500);
	}

}
