/*
 * Shows the signed-in user's received tasks in a pull-to-refresh list, fetched from a remote
 * endpoint with the user and company ids, two sort flags, a filter key and a page number. The sort
 * headers and the filter dropdown change those fields and then call refreshData, which empties the
 * shared mList and requests page 1 again. Load-more increments page and appends the next page to
 * the same mList. MyAdapter is built on that same list instance, so every fetch callback and the
 * row adapter see one shared collection. Tapping a row opens TaskDetailActivity with the task id,
 * the user id and flag "2".
 */
package com.talvalor.officetwo.activity.work.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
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
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.TaskMainBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class MyRecivedFragment extends Fragment implements View.OnClickListener,XListView.IXListViewListener{	
	
	/**
	 * Backing list for the task rows. Both fetch callbacks append to it, and MyAdapter is handed
	 * this same instance, so clearing it here empties the visible list once the adapter is
	 * notified.
	 */
	ArrayList<TaskMainBean> mList =new ArrayList<TaskMainBean>();
	/**
	 * Stays null until a successful response contains at least one item, because setAdapter is
	 * only called inside the parse loop.
	 */
	MyAdapter adapter;
	MyAdapterSelect adaptereSelect;
	XListView lv; 
	View view;
	private View v;
	ListView lv_select;
	//下拉框是否处于收起状态
	Boolean isScreen=true;
	//发布的页数
	int page = 1;	
	// 当前筛选类型
	String type = "1";
	//发布时间排序
	int sendtiem = 1;
	//截止时间排序
	int endtiem = 1;		

	private RelativeLayout rl_send_time,rl_end_time,rl_choose;
	//箭头
	private ImageView img_up_send,img_down_send,img_up_end,img_down_end;
	//筛选
	private TextView tv_chooose;
	//日程没有
	private LinearLayout ll_schedule;
	private LinearLayout ll_select;
	//选择状态
	Boolean isChecked = true;
	/**
	 * Layout params of lv_select, captured once in initView. The rl_choose branch rewrites their
	 * height before each time the dropdown opens.
	 */
	ViewGroup.LayoutParams para;
	// 解析 - 1全部    2今天截止   3两天内截止   4五天内截止  5七天内截止   6进行中  7已延误  8已完成
	public static final String  TASK_KEY_01 = "1";
	public static final String  TASK_KEY_02 = "2";
	public static final String  TASK_KEY_03 = "3";
	public static final String  TASK_KEY_04 = "4";
	public static final String  TASK_KEY_05 = "5";	
	public static final String  TASK_KEY_06 = "6";	
	public static final String  TASK_KEY_07 = "7";	
	public static final String  TASK_KEY_08 = "8";	
	
	public static final String TASK_VAL_01 = "全部";
	public static final String TASK_VAL_02 = "今天截止";
	public static final String TASK_VAL_03 = "2天内截止";
	public static final String TASK_VAL_04 = "5天内截止";
	public static final String TASK_VAL_05 = "7天内截止";
	public static final String TASK_VAL_06 = "进行中";
	public static final String TASK_VAL_07 = "已延误";
	public static final String TASK_VAL_08 = "已完成";
	
	/**
	 * Parallel to valTask: entry i of each array forms one filter option. initData loops over
	 * keyTask.length, so both arrays must keep the same length.
	 */
	String[] keyTask = {TASK_KEY_01,TASK_KEY_02,TASK_KEY_03,TASK_KEY_04,
			TASK_KEY_05,TASK_KEY_06,TASK_KEY_07,TASK_KEY_08};
	String[] valTask = {TASK_VAL_01,TASK_VAL_02,TASK_VAL_03,TASK_VAL_04,
			TASK_VAL_05,TASK_VAL_06,TASK_VAL_07,TASK_VAL_08}; 
	
	/**
	 * Filter options for the dropdown. key is sent as the "filter" parameter and val is the text
	 * shown.
	 */
	private List<Item> mListTask=new ArrayList<Item>();	
	public static class Item {
		public String key;
		public String val;		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Each option list is built before the views are bound, so the dropdown already has its
		// eight entries when first opened.
		view = inflater.inflate(R.layout.fragment_task_main, null);	
		initData();
		initView(view);		
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 with the current sort and filter every time the fragment resumes, for
		// example when returning from the task detail screen.
		refreshData();
	}
	
	private void initData(){
		for(int i=0;i<keyTask.length;i++){
			Item item = new Item();
			item.key = keyTask[i];
			item.val = valTask[i];
			mListTask.add(item);
		}
		adaptereSelect = new MyAdapterSelect(getActivity(),mListTask);
	}
	
	/**
	 * Replaces the list's adapter with a new one over mList. A list that gets a new adapter starts
	 * again from its top row.
	 */
	private void setAdapter(){
		adapter = new MyAdapter(getActivity(),mList);
		lv.setAdapter(adapter);
	}
	
	/**
	 * Main-thread handler. onRefresh and onLoadMore also use it to delay their work by 500 ms.
	 */
	public Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {

			case 998:// 载入图片
				@SuppressWarnings("unchecked")
				List<Object> list = (List<Object>) msg.obj;
				// msg.obj is expected to hold an ImageView at index 0 and a Bitmap at index 1. The
				// message is ignored if either is null.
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
	
	@SuppressLint("ResourceAsColor")
	private void initView(View view){
		lv = (XListView) view.findViewById(R.id.lv);
		img_up_send = (ImageView) view.findViewById(R.id.img_up_sned);
		img_down_send = (ImageView) view.findViewById(R.id.img_down_send);		
		img_up_end = (ImageView) view.findViewById(R.id.img_up_gray_end);
		img_down_end = (ImageView) view.findViewById(R.id.img_down_end);
		rl_send_time = (RelativeLayout) view.findViewById(R.id.rl_send_time);
		rl_end_time = (RelativeLayout) view.findViewById(R.id.rl_end_time);
		rl_choose = (RelativeLayout) view.findViewById(R.id.rl_choose);
		tv_chooose = (TextView) view.findViewById(R.id.tv_chose);
		ll_schedule = (LinearLayout)view.findViewById(R.id.ll_schedule);
		lv_select = (ListView) view.findViewById(R.id.lv_select);
		ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
		v = view.findViewById(R.id.v);
		para = lv_select.getLayoutParams();		
		rl_send_time.setOnClickListener(this);
		rl_end_time.setOnClickListener(this);
		rl_choose.setOnClickListener(this);
		v.setOnClickListener(this);
		ll_select.setOnClickListener(this);
		ll_schedule.setOnClickListener(this);
		// Turns on the load-more footer and routes pull-to-refresh and load-more to onRefresh and
		// onLoadMore below.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		
	}
	
	/**
	 * Requests the first page: it resets page to 1 and always sends "1". Parsed items are
	 * appended, so callers clear mList first, as refreshData and onRefresh do; otherwise page 1
	 * would be added twice. A blocking progress dialog is dismissed in both callbacks.
	 */
	private void getSendTaskList(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params =new RequestParams();
		String url = "http://app.office.example/apis/user-task/receive-task";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid",SharedPrefUtil.getCompID());
		params.put("publishtime", sendtiem);
		params.put("endtime", endtiem);
		params.put("filter", type);  
		page = 1;
		params.put("page","1");
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(new String(responseBody));					
					// Each result element must carry all eight string keys. getString throws on a
					// missing key, the catch below swallows it, and any items parsed before that
					// stay in mList.
					if(JsonUtil.isSuccess(obj)) {
						JSONArray result = obj.getJSONArray("result");
						for (int i = 0; i < result.length(); i++) {
                            JSONObject _obj = result.getJSONObject(i);
                            TaskMainBean taskList = new TaskMainBean();
                            taskList.setContent(_obj.getString("content"));
                            taskList.setEnd_time(_obj.getString("end_time"));
                            taskList.setHead_pic(_obj.getString("head_pic"));
                            taskList.setStatus(_obj.getString("status"));
                            taskList.setTask_id(_obj.getString("task_id"));
                            taskList.setUser_id(_obj.getString("user_id"));	                            
                            taskList.setFinsh_status(_obj.getString("finsh_status"));
                            taskList.setView_status(_obj.getString("view_status"));
                            mList.add(taskList);
                            setAdapter();
                            }

						// Empty state: with no items the clickable placeholder ll_schedule
						// replaces the list.
						if (mList.size() == 0) {
							ll_schedule.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						} else {
							ll_schedule.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
						}  					
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dlg.dismiss();
				JSONObject obj;
				try {
					obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Sends the current page, which onLoadMore has already incremented. For example, after the
	 * first load page is 1, so the first load-more request asks for page 2.
	 */
	private void getSendTaskMoreList(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params =new RequestParams();
		String url = "http://app.office.example/apis/user-task/receive-task";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid",SharedPrefUtil.getCompID());
		params.put("publishtime", sendtiem);
		params.put("endtime", endtiem);
		params.put("filter", type);  
		params.put("page",page);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				JSONObject obj;
				dlg.dismiss();
				try {
					obj = new JSONObject(new String(responseBody));
					
					if(JsonUtil.isSuccess(obj)) {
						JSONArray result = obj.getJSONArray("result");
						for (int i = 0; i < result.length(); i++) {
                            JSONObject _obj = result.getJSONObject(i);                            
                            TaskMainBean taskList = new TaskMainBean();
                            
                            taskList.setContent(_obj.getString("content"));
                            taskList.setEnd_time(_obj.getString("end_time"));
                            taskList.setHead_pic(_obj.getString("head_pic"));
                            taskList.setStatus(_obj.getString("status"));
                            taskList.setTask_id(_obj.getString("task_id"));
                            taskList.setUser_id(_obj.getString("user_id"));	                            
                            taskList.setView_status(_obj.getString("view_status"));
                            taskList.setFinsh_status(_obj.getString("finsh_status"));
                            
                            mList.add(taskList);
                            setAdapter();
                            }
						// setAdapter in the loop rebuilds the adapter, so after a later page the
						// selection is moved to the end of the list, next to the rows just
						// appended.
						if (1 != page) {
							lv.setSelection(lv.getCount());
						}
						// Rebinds to the same mList and notifies, so the adapter reflects every
						// appended row.
						adapter.update(mList);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				JSONObject obj;
				dlg.dismiss();
				try {
					obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					
					
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the area outside the dropdown closes it. It also resets isScreen, so the next
		// tap on rl_choose opens the dropdown again.
		case R.id.v:
			ll_select.setVisibility(View.GONE);
			clearDate();
			break;
		// 没有任务时: 任务详情的示例
		case R.id.ll_schedule:
			startActivity(new Intent(getActivity(), FalseTaskActivity.class));
			break;
		case R.id.rl_send_time:
			// Repeated taps on this header alternate sendtiem between 2 and 1 and swap the arrow
			// images. endtiem is forced to 0 so that only one sort is active.
			if(isChecked){
				img_up_send.setImageResource(R.drawable.up2x);
				img_down_send.setImageResource(R.drawable.down2x);
				img_up_end.setImageResource(R.drawable.up_gray);
				img_down_end.setImageResource(R.drawable.down2x);
				endtiem = 0;
				sendtiem = 2;
				refreshData();								
				isChecked = false;
			}else {
				img_up_send.setImageResource(R.drawable.up_gray);
				img_down_send.setImageResource(R.drawable.down_blue);
				img_up_end.setImageResource(R.drawable.up_gray);
				img_down_end.setImageResource(R.drawable.down2x);
				endtiem = 0;
				sendtiem = 1;
				refreshData();
				isChecked = true;
			}
			
			break;
		case R.id.rl_end_time:
			// Same alternation for end time, starting at 1 and then 2, with sendtiem forced to 0.
			// Because isChecked is shared, the starting branch depends on the previous tap on
			// either header.
			if(isChecked){
				img_up_send.setImageResource(R.drawable.up_gray);
				img_down_send.setImageResource(R.drawable.down2x);
				img_up_end.setImageResource(R.drawable.up_gray);
				img_down_end.setImageResource(R.drawable.down_blue);
				endtiem = 1;
				sendtiem = 0;
				refreshData();
				isChecked = false;
			}else {
				img_up_send.setImageResource(R.drawable.up_gray);
				img_down_send.setImageResource(R.drawable.down2x);
				img_up_end.setImageResource(R.drawable.up2x);
				img_down_end.setImageResource(R.drawable.down2x);
				endtiem = 2;
				sendtiem = 0;
				refreshData();
				isChecked = true;
			}
			break;
		case R.id.rl_choose:
			// isScreen true means the dropdown is closed, so this branch opens it.
			if(isScreen){// 显示				
				clearDate();
				// Each row is 45 dp, converted to pixels by MathUtil.dip2px, and the height is
				// capped at 8 rows. With the eight built-in options the height is 8 × 45 dp, and a
				// ninth option would make the list scroll instead of growing.
				if(mListTask.size()>8){
					para.height = MathUtil.dip2px(getActivity(), 45)*8;
				}else {
					para.height = MathUtil.dip2px(getActivity(), 45)*mListTask.size();
				}
				lv_select.setLayoutParams(para);
				ll_select.setVisibility(View.VISIBLE);			
				adaptereSelect = new MyAdapterSelect(getActivity(),mListTask);
				lv_select.setAdapter(adaptereSelect);
				isScreen = false;
			}else {
				ll_select.setVisibility(View.GONE);
				clearDate();
			}
						
		    break;
			
		default:
			break;
		}		
	}
	/**
	 * Only marks the dropdown as closed; it clears no list data.
	 */
	private void clearDate(){		
		isScreen = true;
	}
	
	/**
	 * Row adapter for task items. data starts as the fragment's mList, so clearing or updating it
	 * affects the same list the fetch callbacks fill.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<TaskMainBean> data;

		MyAdapter(Context context, List<TaskMainBean> list) {
			mContext = context;
			data = list;	 
			
		}	
		/**
		 * Empties the held list, which is mList. It then notifies through the fragment's adapter
		 * field, which is this instance when it is called as adapter.clear().
		 */
		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
			
		}
		
		public void update(List<TaskMainBean> uplist) { 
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

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Recycled rows keep their holder in the view tag. The holder also records the row's
			// original time color and state drawable at inflation, so rows reused after being
			// tinted red or given an icon can be reset.
			vh_schedule vh;
			
			TaskMainBean item =(TaskMainBean) getItem(position);
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_main, null);
				
				vh = new vh_schedule();
				
				vh.tv_task_content = (TextView)convertView.findViewById(R.id.tv_task_content);
				vh.tv_task_time = (TextView)convertView.findViewById(R.id.tv_task_time);
				vh.img_header = (ImageCircleView)convertView.findViewById(R.id.img_task_icon);
				vh.img_state = (ImageView)convertView.findViewById(R.id.img_task_state);
				vh.timeColors = vh.tv_task_time.getTextColors();
				vh.stateIcon = vh.img_state.getDrawable();
				convertView.setTag(vh);				
			}else {

				vh = (vh_schedule)convertView.getTag();
			}	
			
			if(item !=null){
				vh.tv_task_content.setText(item.getContent());
				vh.tv_task_time.setText(item.getEnd_time());
				Picasso.with(getActivity()).load("http://app.office.example/" + item.getHead_pic()).into(vh.img_header);
				// status "1" shows the end time in red. Any other status restores the original
				// colors, so a recycled red row does not carry over.
				if("1".equals(item.getStatus())){
					vh.tv_task_time.setTextColor(getActivity().getResources().getColor(R.color.red));
				}else {
					vh.tv_task_time.setTextColor(vh.timeColors);
				}
				// finsh_status wins over view_status: an item with both set to "1" shows the
				// complete icon. An item with neither set gets back its original drawable.
				if("1".equals(item.getFinsh_status())){
					vh.img_state.setImageResource(R.drawable.complete_icon);
				}
				else if("1".equals(item.getView_status())){
					vh.img_state.setImageResource(R.drawable.new_icon);
				}
				else {
					vh.img_state.setImageDrawable(vh.stateIcon);
				}
			}			
			// Reads from mList rather than data. The two are the same list because the adapter is
			// only ever built or updated with mList.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String task_id = mList.get(position).getTask_id();
					String userid = mList.get(position).getUser_id();
					Intent intent = new Intent();
					intent.putExtra("id", task_id);
					intent.putExtra("userid", userid);
					intent.putExtra("flag", "2");
					intent.setClass(mContext, TaskDetailActivity.class);
					startActivity(intent);
				}
			});
			
			return convertView;
		
		}	

	}
	
	/**
	 * Holder for task rows. timeColors and stateIcon keep the layout defaults so getView can
	 * restore them.
	 */
	private static class vh_schedule {
		TextView tv_task_content,tv_task_time;
		ImageCircleView img_header;
		ImageView img_state;
		ColorStateList timeColors;
		Drawable stateIcon;
	}
	
	/**
	 * Adapter for the filter dropdown over mListTask.
	 */
	public class MyAdapterSelect extends BaseAdapter {
		Context mContext;
		List<Item> data;
		int type_a;
		MyAdapterSelect(Context context, List<Item> list) {
			mContext = context;
			data = list;				
		}
		public void update(List<Item> uplist) { 
			data = uplist;
			this.notifyDataSetChanged();
		}
		
		public void clear() {
			data.clear();
			adaptereSelect.notifyDataSetChanged();
			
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
			ViewHolder vh;
			Item item = (Item) getItem(position);
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select, null);
				vh = new ViewHolder();
				vh.tv_content =(TextView) convertView.findViewById(R.id.item_tv_content);				
				convertView.setTag(vh);				
			}else {				
				vh = (ViewHolder) convertView.getTag();
			}
			
			if(position == 0){
				convertView.setVisibility(View.VISIBLE);
			}
			vh.tv_content.setText(item.val);	
		      convertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ll_select.setVisibility(View.GONE);
						clearDate();
						tv_chooose.setText(mListTask.get(position).val);
						type = mListTask.get(position).key;
						refreshData();
											   
						}
					});
		      
			return convertView;
		
		}
			
	}	
	private static class ViewHolder {
		TextView tv_content;
		CheckBox cb;
	}
	
	private void refreshData(){
		// Rows are cleared and notified before the request, so stale rows disappear at once. When
		// mList is empty this step is skipped, because the adapter may not exist yet.
		if(mList.size()!=0 && mList!=null){
			mList.clear();		
			adapter.notifyDataSetChanged();
		}
		getSendTaskList();		
	}
	
	/**
	 * Stops both the refresh header and the load-more footer.
	 */
	private void onLoad() {
		// stop refresh
		lv.stopRefresh();
		// stop loadMore
		lv.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// After 500 ms it empties the list and adapter, resets page to 1 and fetches again. onLoad
		// runs right after the request is sent, so the pull indicator stops before the response
		// arrives.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				page = 1;
				if (adapter != null) {
					adapter.clear();
				}
				getSendTaskList();
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		// Increments page before the request, so getSendTaskMoreList asks for the next page. The
		// request then appends to the rows already shown.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				getSendTaskMoreList();
				onLoad();
			}
		}, 500);		
	}

}
