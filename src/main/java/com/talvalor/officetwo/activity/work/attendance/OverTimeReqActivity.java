/*
 * Shows the user's overtime applications in a pull-to-refresh, load-more list, filtered by a
 * status picked from a popup under the title. onResume and each filter choice go through
 * refreshData, which empties the shared mlist and calls LoadData for page 1. onLoadMore raises
 * page and calls LoadMoreData, which appends to the list. Both requests send the user and company
 * ids from SharedPrefUtil and the status code held in type. Their handlers turn the "result" array
 * into OverTimeBean rows added to mlist, which MyAdapter reads directly, and tapping a row opens
 * the detail screen with that row's id.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.OverTimeBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;
import com.talvalor.officetwo.util.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OverTimeReqActivity extends BaseActivity implements OnClickListener,IXListViewListener{
	private MyAdapter adapter;
	private XListView mlistView;
	private TextView tv_title;
	private ImageView img_choose;
	private LinearLayout  ly_right_img,ly_left_img,ll_schedule;
    /**
     * Shared backing list: setAdapter hands this same object to MyAdapter, so clearing or adding
     * here changes what the list shows once notifyDataSetChanged runs.
     */
    private List<OverTimeBean> mlist = new ArrayList<OverTimeBean>();
    /**
     * This page counter is only sent by LoadMoreData. LoadData always asks for page 1 and sets it
     * back to 1.
     */
    int page = 1;
    /**
     * Sent as "status" in both requests; the popup's all, wait, agreed and not-agreed entries set
     * "3", "0", "1" and "2", and the default "3" matches the all entry.
     */
    String type = "3";
    
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_overtime);
		initView();
		setListener();
	}
	
	/**
	 * Runs after onCreate and again each time the screen returns to the front, for example after
	 * OverTimeNewActivity closes, so the list is reloaded from page 1 with the current filter.
	 */
	protected void onResume(){
		super.onResume();
		refreshData();
	}
	
	private void initView(){
	    tv_title = (TextView) findViewById(R.id.titlebar_title);
	    tv_title.setText(R.string.sign_apply_str_05);
	    img_choose = (ImageView) findViewById(R.id.titlebar_Imgdown);
	    img_choose.setVisibility(View.VISIBLE);
        img_choose.setImageResource(R.drawable.down_white);
	    ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
	    ly_left_img.setVisibility(View.VISIBLE);
	    ly_right_img = (LinearLayout) findViewById(R.id.titlebar_right_ll);
	    ly_right_img.setVisibility(View.VISIBLE);
		mlistView = (XListView) findViewById(R.id.my_listview);
		// ll_schedule is the empty-state view that LoadData swaps with the list when mlist has no
		// rows.
		ll_schedule = (LinearLayout) findViewById(R.id.ll_schedule);
	}
	
	private void setListener(){
		tv_title.setOnClickListener(this);
		ly_left_img.setOnClickListener(this);
		ly_right_img.setOnClickListener(this);
		
		// Turns on the footer that triggers onLoadMore; pull and load-more events reach onRefresh
		// and onLoadMore through IXListViewListener.
		mlistView.setPullLoadEnable(true);
		mlistView.setXListViewListener(this);
	}
	
	/**
	 * The left button closes the screen, the right one opens the new-application screen, and the
	 * title opens the filter popup anchored under itself.
	 */
	public void onClick(View v){
		switch (v.getId())
		{
			case R.id.titlebar_left_ll: //返回
				ActivityUtil.finish(this);
			break;
			case R.id.titlebar_right_ll:  //新建申请
				ActivityUtil.startActivity(this, OverTimeNewActivity.class);
			break;
			case R.id.titlebar_title:
				showPopupWindow(v);
			break;
		}
	}
	
	/**
	 * Each call builds a new adapter over mlist and installs it; the response handlers call this
	 * once per parsed row, so the field ends up pointing at the adapter the list shows.
	 */
	public void setAdapter(){
		adapter = new MyAdapter(this,mlist);
		mlistView.setAdapter(adapter);
	}
	
	/**
	 *   加载数据
	 */
	private void LoadData(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
	    String url = "https://app.worktime.example/apis/overtime/overtime-list";
	    params.put("userid",  SharedPrefUtil.getUserID());
        params.put("companyid",SharedPrefUtil.getCompID());
        // Page 1 is requested here, and the page field goes back to it.
        page = 1;
        params.put("page", 1);
        params.put("status", type);
        // The modal dialog is dismissed first thing in both the success and failure callbacks.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url,params,new AsyncHttpResponseHandler(){
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody){
            	dlg.dismiss();
            	try{
            		JSONObject obj = new JSONObject(new String(responseBody));
            		// getJSONArray throws when "result" is missing, which jumps to the catch
            		// before the isSuccess check, leaving the list and empty-state views as they
            		// were.
            		JSONArray result = obj.getJSONArray("result");
            		if (JsonUtil.isSuccess(obj))
                    {
            			// getString throws on a missing key, which stops the loop; rows added
            			// before that stay in mlist.
            			for(int i=0;i<result.length();i++){
            				JSONObject itemObj = result.getJSONObject(i);
            				OverTimeBean applelist = new OverTimeBean();
            				applelist.setId(itemObj.getString("id"));
            				applelist.setReason(itemObj.getString("reason"));
            				applelist.setBegin_date(itemObj.getString("begin_date"));
            				applelist.setEnd_date(itemObj.getString("end_date"));
            				applelist.setWfstatus(itemObj.getString("wfstatus"));
            				applelist.setApply_time(itemObj.getString("apply_time"));
            				mlist.add(applelist);
            				setAdapter();
            			    adapter.notifyDataSetChanged();
            			}
            			// The check is on the whole mlist, so zero rows shows ll_schedule and
            			// hides the list, and one or more does the reverse.
            			if(mlist.size() == 0)
            			{
            				ll_schedule.setVisibility(View.VISIBLE);
            				mlistView.setVisibility(View.GONE);
            			}
            			else
            			{
            				ll_schedule.setVisibility(View.GONE);
            				mlistView.setVisibility(View.VISIBLE);
            			}
                    }
            		else
            		{
            			// The same visibility rule applies when the server reports failure, so an
            			// empty list still shows the empty-state view.
            			if(mlist.size() == 0)
            			{
            				ll_schedule.setVisibility(View.VISIBLE);
            				mlistView.setVisibility(View.GONE);
            			}
            			else
            			{
            				ll_schedule.setVisibility(View.GONE);
            				mlistView.setVisibility(View.VISIBLE);
            			}
            		}
            		
            	}catch (Exception e){
            		e.printStackTrace();
            	}
            }

			// The server's "message" is shown as a toast; a null or non-JSON body throws inside
			// the try and is only logged.
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try{
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				}catch(Exception e){
					e.printStackTrace();
				}
		    }
        });
	}
	
	/**
	 *   加载更多数据
	 */
	private void  LoadMoreData(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
	    String url = "https://app.worktime.example/apis/overtime/overtime-list";
	    params.put("userid",  SharedPrefUtil.getUserID());
        params.put("companyid",SharedPrefUtil.getCompID());
        params.put("status", type);
        // After one load-more from a fresh list, page is 2 here.
        params.put("page", page);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url,params,new AsyncHttpResponseHandler(){
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
            	dlg.dismiss();
            	try{
            		JSONObject obj = new JSONObject(new String(responseBody));
            		JSONArray result = obj.getJSONArray("result");
            		if (JsonUtil.isSuccess(obj))
                    {
            			for(int i=0;i<result.length();i++){
            				JSONObject itemObj = result.getJSONObject(i);
            				OverTimeBean applelist = new OverTimeBean();
            				applelist.setId(itemObj.getString("id"));
            				applelist.setReason(itemObj.getString("reason"));
            				applelist.setBegin_date(itemObj.getString("begin_date"));
            				applelist.setEnd_date(itemObj.getString("end_date"));
            				applelist.setWfstatus(itemObj.getString("wfstatus"));
            				applelist.setApply_time(itemObj.getString("apply_time"));
            				mlist.add(applelist);
            				setAdapter();
            				adapter.notifyDataSetChanged();
            			}
            			// From page 2 on, the selection moves to the end of the list so the
            			// appended rows come into view.
            			if (1 != page) {
							mlistView.setSelection(mlistView.getCount());
						}
            			// mlist is the list the adapter already holds, so this mostly triggers one
            			// more notify.
            			adapter.update(mlist);
                    }
            		
            	}catch (Exception e)
            	{
            		e.printStackTrace();
            	}
            }

			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Undoes the increment from onLoadMore so the next load-more asks for the same
				// page again; the check keeps page at 1 or more.
				if (page > 1) {
					page--;
				}
				try{
					JSONObject obj = new JSONObject(new String(responseBody));
				}catch(Exception e){
					e.printStackTrace();
				}
		    }
        });
	}
	
	/**
	 *    显示类型选择弹窗
	 */
	private void showPopupWindow(View view) {
	    View contentView = LayoutInflater.from(this).inflate(R.layout.pop_apply_type, null);
	    Intent intent  = new Intent();
	    final  PopupWindow popupWindow = new PopupWindow(contentView,
	                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
	    TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
	    TextView tv_wait = (TextView) contentView.findViewById(R.id.tv_wait_sign);
	    TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
	    TextView tv_disagree = (TextView) contentView.findViewById(R.id.tv_dont_agree);
	    tv_wait.setText(R.string.wait_approval);
	    tv_agree.setText(R.string.agree);
	    tv_disagree.setText(R.string.disagree);
	    
	    tv_all.setOnClickListener(new OnClickListener() {
	        public void onClick(View v)
	        {
	        	type = "3";
	        	refreshData();
	            popupWindow.dismiss();
	        }
	    });
	    tv_wait.setOnClickListener(new OnClickListener() {
	        public void onClick(View v)
	        {
	        	type = "0";
	        	refreshData();
	            popupWindow.dismiss();
	        }
	    });
	    tv_agree.setOnClickListener(new OnClickListener() {
	        public void onClick(View v)
	        {
	        	type = "1";
	        	refreshData();
	            popupWindow.dismiss();
	        }
	    });
	    tv_disagree.setOnClickListener(new OnClickListener() {
	        public void onClick(View v)
	        {
	        	type = "2";
	        	refreshData();
	            popupWindow.dismiss();	
	        }
	    });
	    
	    popupWindow.setTouchable(true);
	    popupWindow.setTouchInterceptor(new OnTouchListener() {
	        public boolean onTouch(View view, MotionEvent event) {
	         return false;
	         // 这里如果返回true的话，touch事件将被拦截
	         // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
	        }
	    });
	    popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
	    // Shown below the title, shifted 15 pixels left and 15 pixels down.
	    popupWindow.showAsDropDown(view,-15,15);
	}
	
	/**
	 *  刷新数据
	 */
	private void refreshData(){
		if (mlist.size() != 0 && mlist !=null) {
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		LoadData();
	}
	
	/**
	 * Stops the header and footer loading indicators; onRefresh and onLoadMore call it right after
	 * starting the request, not when the response arrives.
	 */
	private void onLoad()
	{
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}
	

	
	/**
	 * Runs after 500 ms on mHandler; clears the rows and resets page to 1, and the null check
	 * covers a pull before any response has created an adapter.
	 */
	public void onRefresh() {
		mHandler.postDelayed(new Runnable(){
			public void run(){
				mlist.clear();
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
	 * Runs after 500 ms and raises page before the request so LoadMoreData asks for the next page;
	 * its failure handler takes it back down.
	 */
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
	 * Holds a row's views so a recycled convertView skips the findViewById lookups.
	 */
	private class viewHolder {
		TextView tv_reason,tv_start_time,tv_end_time,tv_state,tv_date;
		ImageView img_state;
	}
	
	class MyAdapter extends BaseAdapter {
		Context mContext;
		List<OverTimeBean> data;
		
		public MyAdapter(Context context, List<OverTimeBean> mlist) {
			mContext = context;
			data = mlist;
		}

		/**
		 * data is the activity's mlist, so this empties that list too; it notifies through the
		 * activity's adapter field.
		 */
		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
		}

		/**
		 * Replaces the reference held by data; passing mlist leaves the same list in place.
		 */
		public void update(List<OverTimeBean> uplist) {
			data = uplist;
			this.notifyDataSetChanged();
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
		 * convertView is inflated once per new row and later reused with its viewHolder from the
		 * tag, so every field must be set again on each call.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			final OverTimeBean item = (OverTimeBean) getItem(position);
			final int pos = position;
			viewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_overtime,null);
				vh = new viewHolder();
				vh.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
				vh.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
				vh.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh.img_state = (ImageView) convertView.findViewById(R.id.img_02);
				convertView.setTag(vh);
			}
			else
			{
				vh = (viewHolder) convertView.getTag();
			}
			
			if(item !=null){
				vh.tv_reason.setText(item.getReason());
				vh.tv_start_time.setText(item.getBegin_date());
				vh.tv_end_time.setText(item.getEnd_date());
				vh.tv_date.setText(item.getApply_time());
				vh.tv_state.setText(item.getWfstatus());
				// The icon comes from comparing wfstatus with three fixed labels; any other value
				// keeps whatever icon the reused row view last had.
				if("待审批".equals(item.getWfstatus())){
					vh.img_state.setImageResource(R.drawable.normal2x);
				}else if("已同意".equals(item.getWfstatus())){
					vh.img_state.setImageResource(R.drawable.smile2x);
				}else if("不同意".equals(item.getWfstatus())){
					vh.img_state.setImageResource(R.drawable.cry2x);
				}
			}
			convertView.setOnClickListener(new OnClickListener() {
				
				public void onClick(View v) {
					// Reads the id from mlist at the captured position, which is the list the
					// adapter shows, and passes it as the "id" extra.
					String id = mlist.get(pos).getId();
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.setClass(OverTimeReqActivity.this, OverTimeDetailActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}

	}
	
}
