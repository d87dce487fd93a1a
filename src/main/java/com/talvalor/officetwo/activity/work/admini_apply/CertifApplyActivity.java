/*
 * Shows the current user's certificate borrowing requests as a paged list with pull-to-refresh and
 * load-more. load fetches one page for the current page number and filter type and replaces the
 * list. loadMore fetches the next page and appends it through paintMore, and both share mList,
 * page and type. The title popup changes type and restarts at page 1. Adding a request, or
 * returning from a detail screen with RESULT_OK, reloads page 1 through onActivityResult with
 * request code 200. MyAdapter renders each request and opens its detail screen on tap.
 */
package com.talvalor.officetwo.activity.work.admini_apply;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AkikoApplyBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/*
 *    行政管理--证件借用                      
 */

public class CertifApplyActivity extends BaseActivity
			implements View.OnClickListener,XListView.IXListViewListener {
	private TextView tv_title;
	private LinearLayout ll_title,ll_goback,ll_right;
	private ImageView img_titleDown;
	XListView listview;//通过XListView适配器实现列表，下拉刷新和上拉加载更多
	/**
	 * Shared by load, paintMore and the adapter: load replaces it with the parsed page and
	 * paintMore appends to it.
	 */
	List<AkikoApplyBean> mList = new ArrayList<AkikoApplyBean>();
	MyAdapter adapter;
	/**
	 * Used only to post the refresh and load-more work 500 ms later on the main thread.
	 */
	private Handler mHandler = new Handler();
	
	
	/**
	 * 1-based page number sent to the server. onLoadMore increments it before loadMore, and
	 * loadMore's failure path rolls it back: if page 2 fails it returns to 1, so the next pull
	 * asks for page 2 again.
	 */
	int page = 1;
	/**
	 * Filter sent as type. The popup sets "0" for all, "1" for waiting, "2" for agreed and "3" for
	 * not agreed, and every change restarts at page 1.
	 */
	String type = "0";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_reimbur);
		initView();
		initEvent();
		// Initial fetch of page 1 with type "0". The views must be bound first because the
		// response handler touches listview and ll_noData.
		load();
	}
	
	private void initView(){
		doTitle();
		listview = (XListView) findViewById(R.id.lv);
	}
	
	private void initEvent(){
		// Enables the footer so pulling up past the last row reaches onLoadMore.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		ll_title.setOnClickListener(this);
		ll_goback.setOnClickListener(this);
		ll_right.setOnClickListener(this);
	}
	
	private void doTitle(){
		ll_title = (LinearLayout) findViewById(R.id.titlebar_ll);
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("证件借用");
		img_titleDown =  (ImageView) findViewById(R.id.titlebar_Imgdown);
		img_titleDown.setVisibility(View.VISIBLE);
		
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_right = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ll_right.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Loads the first page for the current filter, replacing whatever was shown.
	 */
	private void  load(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params=new RequestParams();
	    String url="http://app.worktrack.example/apis/paper/paper-list";
	    params.put("user_id",SharedPrefUtil.getUserID());
	    params.put("company_id",SharedPrefUtil.getCompID());
	    params.put("page", page);
	    params.put("type", type);
	    // The modal dialog covers the wait and is dismissed on both success and failure.
	    final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
		client.get(url,params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(responseBody));
					 // Success is decided from the response body by JsonUtil.isSuccess, not from
					 // the HTTP status; a non-success reply is shown as an empty list.
					 if(JsonUtil.isSuccess(obj)){
						mList.clear();
						 // The parsed result array becomes the new mList, and paint then builds a
						 // fresh adapter over it so the rows match this page.
						 mList =JSON.parseArray(obj.getString("result"), AkikoApplyBean.class);
						 
						 // An empty page hides the list and shows the no-data panel instead.
						 if(mList.size() !=0){
							 paint(mList);
							 listview.setVisibility(View.VISIBLE);
							 findViewById(R.id.ll_noData).setVisibility(View.GONE);
						 }else{
							 listview.setVisibility(View.GONE);
							 findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
						 }
					 }else{
						 if("没有数据记录".equals(obj.getString("message"))){
						 }
						 mList.clear();
						 listview.setVisibility(View.GONE);
						 findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
					 }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(CertifApplyActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Binds a new adapter to the shared mList. It is called for first pages, and from paintMore
	 * when no adapter exists yet.
	 */
	private void paint(List<AkikoApplyBean> list){
		adapter = new MyAdapter(CertifApplyActivity.this, mList);
		listview.setAdapter(adapter);
	}

	
	/**
	 * Fetches the page already advanced by onLoadMore and appends it. Unlike load, a non-success
	 * reply leaves the list unchanged.
	 */
	private void loadMore(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params=new RequestParams();
	    String url="http://app.worktrack.example/apis/paper/paper-list";
	    params.put("user_id",SharedPrefUtil.getUserID());
	    params.put("company_id",SharedPrefUtil.getCompID());
	    params.put("page", page);
	    params.put("type", type);
	    final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
		client.get(url,params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(responseBody));
					 if(JsonUtil.isSuccess(obj)){
						List<AkikoApplyBean> list = JSON.parseArray(obj.getString("result"), AkikoApplyBean.class);
						paintMore(list);
					 }
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Undoes the increment from onLoadMore so the next pull requests the same page.
				page--;
				Toast.makeText(CertifApplyActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}
	
	/**
	 * Appends a fetched page to mList and refreshes or creates the adapter.
	 */
	private void paintMore(List<AkikoApplyBean> list){
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		
		// For pages after the first, this jumps to the end of the list; for example, after page 2
		// adds 10 rows to the first 10, the selection moves past row 20.
		if(1 != page){
			listview.setSelection(listview.getCount()); 
		}
		if (adapter == null) {
			paint(mList);
		} else {
			adapter.update(mList);
		}
	}
	
	
	/**
	 * 显示弹出框
	 */
	@SuppressWarnings("deprecation")
    private void showPopupWindow(View view) {
		// Inflates the four filter options. Each click sets type, resets page to 1, reloads and
		// closes the popup.
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_apply_type, null);
		Intent intent ;
		intent = new Intent();
        
        // The last argument makes the popup focusable so it receives key events.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
        TextView tv_wait = (TextView) contentView.findViewById(R.id.tv_wait_sign);
        TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
        TextView tv_disagree =  (TextView) contentView.findViewById(R.id.tv_dont_agree);
        
        tv_wait.setText(R.string.wait_approval);
        tv_agree.setText(R.string.agree);
        tv_disagree.setText(R.string.disagree);
        
        tv_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				type = "0";
				page=1;
				load();
				popupWindow.dismiss();
			}
		});
        
        tv_wait.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "1";
				page=1;
				load();
				popupWindow.dismiss();
			}
		});
        
        tv_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type = "2";
				page=1;
				load();
				popupWindow.dismiss();
			}
		});
        
        tv_disagree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				type ="3";
				page=1;
				load();
				popupWindow.dismiss();
			}
		});
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
 
            @Override
			public boolean onTouch(View v, MotionEvent event) {
 
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        
        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.pop_bg));
        // Shown just under the title bar, 15 pixels down.
        popupWindow.showAsDropDown(view,0, 15);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 200 comes from both the add screen and the detail screen. Either returning
		// OK means the data changed, so page 1 is reloaded.
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 200:
				page=1;
				load();
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(CertifApplyActivity.this);
			break;
		case R.id.titlebar_ll:
			// Anchors the filter popup to the title.
			showPopupWindow(ll_title);
			break;
		case R.id.titlebar_right_ll:
			Intent intent = new Intent();
			intent.setClass(this, AddCertifApplyActivity.class);
			startActivityForResult(intent, 200);
			break;
		}
	}
	
	/**
	 * 说明：加载完毕
	 */
	private void onLoad() {
	    // Stops both the refresh header and the load-more footer. Callers run it right after
	    // issuing the request, so the indicators stop before the response arrives and the progress
	    // dialog covers the wait.
	    listview.stopRefresh();
	    listview.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		// Runs 500 ms later on the main thread. The list is emptied and page reset before load, so
		// the old rows are not shown while the request runs.
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
				mList.clear();
                page=1;
                if (adapter != null) {
                    // Empties the adapter's list and notifies the view; before the first
                    // successful page there is no adapter yet.
                    adapter.clear();
                }
                load();
                onLoad();
            }
        },500);
	}
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
            	// Advance first, because loadMore sends the current page value.
            	page++;
            	loadMore();
            	onLoad();
            }
        }, 500);
	}
	
	
	/**
	 * Caches row views in the convertView tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		LinearLayout ll;
		TextView tv_typeKey;
		TextView tv_type;
		TextView tv_sDate;
		TextView tv_eDate;
		TextView tv_date;
		TextView tv_state;
	}
	
	/**
	 * Binds AkikoApplyBean rows to item_akiko_apply; update swaps the backing list and notifies
	 * the view.
	 */
	public class MyAdapter extends BaseAdapter{
		Context mContext;
		List<AkikoApplyBean> data;
		
		MyAdapter(Context mContext,List<AkikoApplyBean> data){
			this.mContext = mContext;
			this.data =  data;
		}
		public void update(List<AkikoApplyBean> uplist) {
			this.data = uplist;
			this.notifyDataSetChanged();
		}
		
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final AkikoApplyBean item = (AkikoApplyBean) getItem(position);
			final ViewHolder vh;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_akiko_apply, null);
				vh = new ViewHolder();
				vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				vh.tv_typeKey = (TextView) convertView.findViewById(R.id.item_tvTypeKey);
				vh.tv_type = (TextView) convertView.findViewById(R.id.item_tvType);
				vh.tv_sDate = (TextView) convertView.findViewById(R.id.item_tvSdate);
				vh.tv_eDate = (TextView) convertView.findViewById(R.id.item_tvEdate);
				vh.tv_date = (TextView) convertView.findViewById(R.id.item_tvApplyDate);
				vh.tv_state = (TextView) convertView.findViewById(R.id.item_tvState);
				
				
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_typeKey.setText("借用类型");
			vh.tv_type.setText(item.getPaper_type_name());
			vh.tv_sDate.setText(item.getUser_time());
			vh.tv_eDate.setText(item.getReturn_time());
			vh.tv_date.setText(item.getApply_time());
			
			// Status "0" is pending (blue) and "1" is agreed (green); any other value, including
			// null, is shown as not agreed in red.
			if("0".equals(item.getStatus())){
				vh.tv_state.setText("待审批");
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_blue));
			}else if("1".equals(item.getStatus())){
				vh.tv_state.setText("已同意");
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
			}else {
				vh.tv_state.setText("不同意");
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			}
			
			// Opens the detail screen with the request id as the "ID" extra; request code 200
			// makes a RESULT_OK return reload page 1.
			vh.ll.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("ID",item.getId());
					intent.setClass(CertifApplyActivity.this, CertifApplyInfoActivity.class);
					startActivityForResult(intent, 200);
				}
			});
			
			return convertView;
		}
		
	}
}
