/*
 * Shows a paged list of work reports for the user whose id and display name arrive in the
 * launching Intent. load() fetches page 1 and paint() builds a fresh MyAdapter over mList.
 * loadMore() appends later pages to that same list and asks the adapter to redraw. The XListView
 * pull-to-refresh and load-more callbacks drive these two requests through a 500 ms Handler delay.
 * Tapping a row opens ReportInfoActivity for a result, and an OK result reloads the first page.
 */
package com.talvalor.officetwo.activity.work.report;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ReportBean;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;
import com.talvalor.officetwo.util.XListView.IXListViewListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *  用户提交的汇报
 */
public class UserSubmitReportActivtiy extends BaseActivity implements OnClickListener,IXListViewListener{
	
	
	/**
	 * Created anew by every successful paint(); stays null until the first page arrives, so the
	 * refresh path checks for null before clearing it.
	 */
	MyAdapter adapter;
	String name = "";
	String userID = "";
	XListView listview;
	/**
	 * After paint() this is the very list object the adapter holds. Changes made here, such as
	 * appending in loadMore() or clearing in onRefresh(), are what the adapter displays.
	 */
	List<ReportBean> mList = new ArrayList<ReportBean>();
	
	private Handler mHandler = new Handler();
	/**
	 * Page number last requested; load() resets it to 1, onLoadMore() raises it before loadMore()
	 * runs, and a failed loadMore() lowers it again.
	 */
	int page = 1;
	ViewGroup.LayoutParams para;
	int screenWidth;
	/**
	 * Position of the row last tapped; paint() scrolls back to it after the list is rebuilt, so
	 * returning from the detail screen keeps the place.
	 */
	int listPosttion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activtiy_user_report);
		// Row containers are forced to this pixel width in getView().
		screenWidth = MathUtil.getPhonePX(this);
		
		name = getIntent().getStringExtra("name");
		userID = getIntent().getStringExtra("userID");
		initView();
		
		load();
	}
	
	private void initView() {
		doTitle();
		
		listview = (XListView) findViewById(R.id.lv);
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
	}
	
	private void doTitle(){
		TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(name);
		
		LinearLayout ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_goback.setOnClickListener(this);
	}
	
	/**
	 * Fetches the first page for userID within the stored company and replaces the whole list with
	 * it.
	 */
	private void load(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.worksuite.example/apis/work-report/my-work-report-list02";
		params.put("user_id", userID);
		params.put("company_id", SharedPrefUtil.getCompID());
		// Resetting here means any caller, whether the refresh, the activity result or refresh(),
		// always restarts paging from the first page.
		page = 1;
		params.put("page", page);
		// Modal dialog held until either callback dismisses it.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// Decodes the whole body as one JSON object; a parse failure or a missing
					// "result" lands in the catch and leaves the screen as it was.
					JSONObject obj = new JSONObject(new String(responseBody));
					if(JsonUtil.isSuccess(obj)){
						mList.clear();
						// The list is replaced by a new object instead of being filled, so paint()
						// must build a new adapter around it.
						mList = JSONArray.parseArray(obj.getString("result"), ReportBean.class);
						paint();
					}else{
						if("我收到的汇报列表为空!".equals(obj.getString("message"))){
						}
						// Any unsuccessful reply, whatever its message, hides the list and shows
						// the empty-data view.
						listview.setVisibility(View.GONE);
						findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
						
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(UserSubmitReportActivtiy.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Binds mList to a new adapter; with zero items it still sets the adapter but swaps the list
	 * for the no-data view.
	 */
	private void paint(){
		if(mList.size() == 0)
		{
			adapter = new MyAdapter(UserSubmitReportActivtiy.this, mList);
			listview.setAdapter(adapter);
			listview.setVisibility(View.GONE);
			findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
		}
		else
		{
			adapter = new MyAdapter(UserSubmitReportActivtiy.this, mList);
			listview.setAdapter(adapter);
			// Restores the row the user last tapped; at 0 this is the top.
			listview.setSelection(listPosttion);
			listview.setVisibility(View.VISIBLE);
			findViewById(R.id.ll_noData).setVisibility(View.GONE);
		}
	}
	
	
	/**
	 * Requests the page already set in page and appends its items to mList, keeping earlier pages.
	 */
	private void loadMore(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.worksuite.example/apis/work-report/my-work-report-list02";
		params.put("user_id", userID);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("page", page);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if(JsonUtil.isSuccess(obj)){
						List<ReportBean> list = JSONArray.parseArray(obj.getString("result"), ReportBean.class);
						for(int i = 0; i<list.size(); i++){
							mList.add(list.get(i));
						}
						// On page 1 the list stays where it is; on later pages it jumps to the end
						// so the newly added rows come into view.
						if(1 != page){
							listview.setSelection(listview.getCount());
						}
						// Passes the same mList the adapter already shares, so this mainly
						// triggers notifyDataSetChanged.
						adapter.update(mList);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Undoes the increment from onLoadMore(), so the next pull retries the same page,
				// e.g. page 3 fails and the counter returns to 2.
				page--;
				Toast.makeText(UserSubmitReportActivtiy.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode != RESULT_OK)
			return;

		switch (requestCode) {

		// Matches the request code used when a row opens ReportInfoActivity; reloading refreshes
		// the list after the detail screen returns OK.
		case 200:
			try {
				load();
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;

		}
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;
		}
	}
	
	
	/**
	 * Public entry that reruns load(); it declares Exception but passes on whatever load() throws
	 * unchecked.
	 */
	public void refresh() throws Exception {
		load();
	}
	
	/**
	 * Ends both the refresh and load-more indicators of the XListView; it runs right after a
	 * request is sent, not when it answers.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}
	
	/**
	 * Pull-to-refresh: after 500 ms empties the shown data, resets paging and reloads page 1.
	 */
	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// mList and the adapter's data are normally one list, so this clear already
				// empties the adapter; adapter.clear() then notifies the view.
				mList.clear();
				page = 1;
				if(adapter != null){
					adapter.clear();
				}
				load();
				onLoad();
			}
		}, 500);
	}
	
	
	/**
	 * Load-more: after 500 ms advances the page counter and appends that page.
	 */
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				loadMore();
				onLoad();
			}
		}, 500);
	}

	
	/**
	 * Adapter over a list it shares with the activity rather than a copy. clear() and update()
	 * notify through the activity's adapter field, which after paint() is this instance.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ReportBean> data;

		MyAdapter(Context context, List<ReportBean> list){
			mContext = context;
			data = list;
		}
		
		//清空数据
		public void clear(){
			// Empties the shared list itself, so mList in the activity is emptied too.
			data.clear();
			adapter.notifyDataSetChanged();
		}
		
		//更新数据
		public void update(List<ReportBean> uplist){
			// Swaps in the given list; loadMore() passes mList, the same object already held.
			data = uplist;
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
		
		/**
		 * Inflates or reuses a row, fills it from the report at this position and wires its tap to
		 * open the detail screen.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ReportItemViewHolder holder;
			
			final ReportBean item = (ReportBean) getItem(position);
			final int pos = position;
			
			// Views are looked up once per inflated row and cached in the holder tag, so recycled
			// rows skip findViewById.
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_report, null);
				holder = new ReportItemViewHolder();
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				holder.tv_date = (TextView) convertView.findViewById(R.id.item_tv_date);
				holder.img = (ImageCircleView) convertView.findViewById(R.id.item_img);
				holder.tv_type = (TextView) convertView.findViewById(R.id.item_tv_type);
				holder.tv_dept = (TextView) convertView.findViewById(R.id.item_tv_dept);
				holder.tv_time = (TextView) convertView.findViewById(R.id.item_tv_time);
				holder.tv_time02 = (TextView) convertView.findViewById(R.id.item_tv_time_02);
				holder.tv_comment = (TextView) convertView.findViewById(R.id.item_tv_comment);
				convertView.setTag(holder);
			} else {
				holder = (ReportItemViewHolder) convertView.getTag();
			}

			//设置列表宽度
			para = holder.ll.getLayoutParams();
			// Row width is set on every bind, since a recycled row may come from a layout pass
			// with other parameters.
			para.width = screenWidth;
			holder.ll.setLayoutParams(para);
			
			//设置年月标题
			String date = item.getCreated_at().split("-")[0] + "-" + item.getCreated_at().split("-")[1];
			// The year-month header shows only on the first row or when the previous row's
			// created_at has a different first two "-" parts. For created_at of the form
			// yyyy-MM-dd HH:mm:ss the key is yyyy-MM, so only the first report of each month gets
			// a header.
			if(!"null".equals(date) && date != null){
				if(position == 0){
					holder.tv_date.setVisibility(View.VISIBLE);
				}else{
					if("null".equals(data.get(position - 1))){
					}else{
						String date02 = data.get(position - 1).getCreated_at().split("-")[0] + "-" + data.get(position - 1).getCreated_at().split("-")[1];
						if(date.equals(date02)){
							holder.tv_date.setVisibility(View.GONE);
						}else{
							holder.tv_date.setVisibility(View.VISIBLE);
						}
					}
				}
			}
			
			// The header text is set on every row, whether or not it is visible.
			holder.tv_date.setText(item.getCreated_at().split("-")[0] + "-" + item.getCreated_at().split("-")[1]);
			// Report type "1", "2" and "3" choose the daily, weekly and monthly labels. Weekly
			// shows the begin to end date range, while daily and monthly use begin_date alone.
			// Both department branches build the same text. A date parse failure only leaves the
			// previous text in place.
			if("1".equals(item.getReport_type())){
				holder.tv_type.setText("[日报]");
				if(TextUtils.isEmpty(item.getDepartmentname()) || "null".equals(item.getDepartmentname())){
					try {
						holder.tv_dept.setText(item.getDepartmentname() + "-" + item.getUsername() + " " + DateUtil.changeDateStr(item.getBegin_date(), "yyyy-MM-dd", "MM月dd日工作汇报"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else{
					try {
						holder.tv_dept.setText(item.getDepartmentname() + "-" + item.getUsername() + " " + DateUtil.changeDateStr(item.getBegin_date(), "yyyy-MM-dd", "MM月dd日工作汇报"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}else if("2".equals(item.getReport_type())){
				holder.tv_type.setText("[周报]");
				if(TextUtils.isEmpty(item.getDepartmentname()) || "null".equals(item.getDepartmentname())){
					try {
						holder.tv_dept.setText(item.getDepartmentname() + "-" + item.getUsername() + " " 
								+ DateUtil.changeDateStr(item.getBegin_date(), "yyyy-MM-dd", "MM月dd日") + "-" 
								+ DateUtil.changeDateStr(item.getEnd_date(), "yyyy-MM-dd", "MM月dd日工作汇报"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}else{
					try {
						holder.tv_dept.setText(item.getDepartmentname() + "-" + item.getUsername() + " " 
								+ DateUtil.changeDateStr(item.getBegin_date(), "yyyy-MM-dd", "MM月dd日") + "-" 
								+ DateUtil.changeDateStr(item.getEnd_date(), "yyyy-MM-dd", "MM月dd日工作汇报"));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}else if("3".equals(item.getReport_type())){
				try {
					if(TextUtils.isEmpty(item.getDepartmentname()) || "null".equals(item.getDepartmentname())){
						holder.tv_type.setText("[月报]");
						holder.tv_dept.setText(item.getDepartmentname() + "-" + item.getUsername() + " " 
								+ DateUtil.changeDateStr(item.getBegin_date(), "yyyy-MM-dd", "MM月工作汇报"));
					}else{
						holder.tv_type.setText("[月报]");
						holder.tv_dept.setText(item.getDepartmentname() + "-" + item.getUsername() + " " 
								+ DateUtil.changeDateStr(item.getBegin_date(), "yyyy-MM-dd", "MM月工作汇报"));
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}
			
			try {
				// Reformats the creation time to yyyy.MM.dd HH:mm; on a ParseException the
				// recycled row keeps its old time.
				holder.tv_time.setText(DateUtil.changeDateStr(item.getCreated_at(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd HH:mm"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			holder.tv_comment.setText(item.getCommentnum());
			// Avatar URL is head_pic appended to the server root. Picasso requests are tagged with
			// the report's user id.
			holder.img.setTag("http://app.worksuite.example/" + item.getHead_pic());
			if(holder.img.getTag().equals("http://app.worksuite.example/" + item.getHead_pic())){
				Picasso.with(UserSubmitReportActivtiy.this).load((String)holder.img.getTag()).tag(item.getUser_id()).into(holder.img);
			}
			
			holder.ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Remembered so paint() can scroll back here after the OK result triggers a
					// reload.
					listPosttion = pos;
					Intent intent = new Intent();
					intent.setClass(UserSubmitReportActivtiy.this, ReportInfoActivity.class);
					intent.putExtra("flag", "2");
					intent.putExtra("type", "1");
					intent.putExtra("tag", "2");
					intent.putExtra("userID", SharedPrefUtil.getUserID());
					intent.putExtra("reportID", item.getId());
					intent.putExtra("reportType", item.getReport_type());
					// Code 200 is the value onActivityResult() reacts to.
					startActivityForResult(intent, 200);
				}
			});
			return convertView;
		}
		
	}

	
	
	/**
	 * Caches the row's child views in the row's tag; tv_time02 is looked up but never filled.
	 */
	private static class ReportItemViewHolder {
	    LinearLayout ll;
	    TextView tv_date;
	    TextView tv_type;
	    TextView tv_dept;
	    ImageCircleView img;
	    TextView tv_time;
	    TextView tv_time02;
	    TextView tv_comment;
	}


}
