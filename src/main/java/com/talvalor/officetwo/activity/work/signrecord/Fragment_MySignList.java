/*
 * Shows the current user's punch records as a paged, pull-to-refresh timeline, with two attendance
 * summary rows above it and a dialog for starting a new sign or punch. Records load once, the
 * first time the fragment becomes visible, through load, which replaces mList and builds a new
 * MyAdapter over it; loadMore appends later pages into that same mList and redraws. The summary
 * counts are fetched again on every onResume. Screens opened from the dialog use request code 200,
 * and a RESULT_OK result from them reloads page 1.
 */
package com.talvalor.officetwo.activity.work.signrecord;

import android.app.Activity;
import android.app.Dialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.home.SignActivity;
import com.talvalor.officetwo.activity.home.SignOutActivity;
import com.talvalor.officetwo.beans.AttendanceStatusBean;
import com.talvalor.officetwo.beans.SignBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_MySignList extends Fragment implements View.OnClickListener, XListView.IXListViewListener {
	
	/**
	 * para sets the width of the chooser dialog's content; para_01 sets the width of the list
	 * header.
	 */
	ViewGroup.LayoutParams para,para_01;
	/**
	 * Screen width in pixels. It is read before initView because both the header width and the
	 * dialog width are derived from it.
	 */
	int screenWidth;
	
	/**
	 * Summary cells: tv_01 to tv_05 show the first entry of the attendance result, and tv_06 to
	 * tv_10 show the second.
	 */
	TextView tv_01,tv_02,tv_03,tv_04,tv_05,tv_06,tv_07,tv_08,tv_09,tv_10;
	
	private ImageView img_select;
	XListView listview;
	RelativeLayout rl_head;
	
	View view;
	/**
	 * Sent as the type parameter of every punch-record request; no code in this class changes it
	 * from "0".
	 */
	String type ="0";
	/**
	 * Flipped to false after the first visible load, so later visibility changes keep the list
	 * already shown.
	 */
	Boolean IsFirst = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		screenWidth=MathUtil.getPhonePX(getActivity());
		// Inflated with a null parent, so the container's layout params are not applied to the
		// root.
		view = inflater.inflate(R.layout.fragment_my_sign_list, null);
		initView(view);
		initEvent();
		
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser && IsFirst) {
			load();
			IsFirst=!IsFirst;
		}
	}
	
	private void initView(View view){
		
		listview = (XListView) view.findViewById(R.id.lv);
		
		img_select=(ImageView) view.findViewById(R.id.img_select);
		
		rl_head=(RelativeLayout) view.findViewById(R.id.xlistview_header_content);
		// Stretches the pull header row to the full screen width.
		para_01=rl_head.getLayoutParams();
		para_01.width=screenWidth;
		rl_head.setLayoutParams(para_01);
		tv_01=(TextView) view.findViewById(R.id.tv_01);
		tv_02=(TextView) view.findViewById(R.id.tv_02);
		tv_03=(TextView) view.findViewById(R.id.tv_03);
		tv_04=(TextView) view.findViewById(R.id.tv_04);
		tv_05=(TextView) view.findViewById(R.id.tv_05);
		tv_06=(TextView) view.findViewById(R.id.tv_06);
		tv_07=(TextView) view.findViewById(R.id.tv_07);
		tv_08=(TextView) view.findViewById(R.id.tv_08);
		tv_09=(TextView) view.findViewById(R.id.tv_09);
		tv_10=(TextView) view.findViewById(R.id.tv_10);
		
	}
	
	private void initEvent() {
		
		img_select.setOnClickListener(this);
		// Turns on the footer, so scrolling to the bottom calls onLoadMore.
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		
	}
	
	/**
	 * Fills the two summary rows from the attendance-record reply. Each row needs its own entry in
	 * the result array. With fewer than two entries, list.get throws inside the try. The first row
	 * may already be updated while the second keeps its earlier text, and the exception is only
	 * printed.
	 */
	private void loadNum() {
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		String url = "http://app.example/apis/user/attendance-record";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		client.get(url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				try {
					JSONObject obj=new JSONObject(new String(bytes));
					if (JsonUtil.isSuccess(obj)) {
						List<AttendanceStatusBean> list=new ArrayList<AttendanceStatusBean>();
						list=JSON.parseArray(obj.getString("result"), AttendanceStatusBean.class);
						tv_01.setText(list.get(0).getTime());
						tv_02.setText("迟到"+list.get(0).getLate()+"次");
						tv_03.setText("早退"+list.get(0).getLeave()+"次");
						tv_04.setText("缺勤"+list.get(0).getAbsence()+"次");
						tv_05.setText("请假"+list.get(0).getVacate()+"次");
						
						tv_06.setText(list.get(1).getTime());
						tv_07.setText("迟到"+list.get(1).getLate()+"次");
						tv_08.setText("早退"+list.get(1).getLeave()+"次");
						tv_09.setText("缺勤"+list.get(1).getAbsence()+"次");
						tv_10.setText("请假"+list.get(1).getVacate()+"次");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// The request can finish after the fragment is detached, so the toast is skipped
				// when there is no activity.
				if (getActivity() == null) {
					return;
				}
				Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	List<SignBean> mList=new ArrayList<SignBean>();
	/**
	 * Loads the current page and replaces the list. A blocking progress dialog covers the request
	 * and is dismissed in both callbacks.
	 */
	private void load(){
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		String url = "http://app.example/apis/user/punch-record01";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("page", page);
		params.put("type", type);
		final ProgressDialog dlg=ProgressDialog.show(getActivity(), "", "请稍等");

		client.get(url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(bytes));
					if (JsonUtil.isSuccess(obj)) {
						mList.clear();
						// parseArray returns a new list object, and paint then builds a new
						// adapter over it.
						mList=JSON.parseArray(obj.getString("result"), SignBean.class);
						// An empty array shows the ll_noData view instead of the list.
						if (mList.size()==0) {
							listview.setVisibility(View.GONE);
							view.findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
						}else {
							paint(mList);
							listview.setVisibility(View.VISIBLE);
							view.findViewById(R.id.ll_noData).setVisibility(View.GONE);
						}
					}else {
						if(!"没有数据记录".equals(obj.getString("message"))){
						}
						// Any non-success reply empties the records and shows the ll_noData view.
						mList.clear();
						listview.setVisibility(View.GONE);
						view.findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				dlg.dismiss();
				Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	MyAdapter adapter;
	/**
	 * Binds the field mList, which is the same list load just stored. The new adapter and the
	 * fragment therefore share one list, and paintMore appends to it.
	 */
	private void paint(List<SignBean> list){
		adapter = new MyAdapter(getActivity(), mList);
		listview.setAdapter(adapter);
	}
	
	/**
	 * Sends the same request as load, using the page already advanced by onLoadMore. On success
	 * the page's records are appended through paintMore. A non-success reply leaves the list
	 * unchanged.
	 */
	private void loadMore(){
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		String url = "http://app.example/apis/user/punch-record01";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("page", page);
		params.put("type", type);
		final ProgressDialog dlg=ProgressDialog.show(getActivity(), "", "请稍等");

		client.get(url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(bytes));
					if (JsonUtil.isSuccess(obj)) {
						List<SignBean> list=JSON.parseArray(obj.getString("result"), SignBean.class);
						paintMore(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				dlg.dismiss();
				Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	private void paintMore(List<SignBean> list){
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		// After the first page, the list jumps to its last position so the appended rows come into
		// view.
		if (1!=page) {
			listview.setSelection(listview.getCount());
		}
		// Passes the same mList back in, so the main effect is notifyDataSetChanged.
		adapter.update(mList);
	}
	
	/**
	 * Shows the chooser dialog at three quarters of the screen width. Integer division runs first:
	 * 1080 px gives 270 * 3 = 810, and 1078 gives 269 * 3 = 807. Each option starts its screen
	 * with flag "1", "2" or "3" and request code 200, then cancels the dialog.
	 */
	private void dialog(){
        View view=View.inflate(getActivity(), R.layout.dialog_select_sign_type, null);
        LinearLayout ll=(LinearLayout) view.findViewById(R.id.ll_01);
        final LinearLayout ll_sign=(LinearLayout) view.findViewById(R.id.ll_sign);
        final LinearLayout ll_sign_out=(LinearLayout) view.findViewById(R.id.ll_sign_out);
        final LinearLayout ll_punch_out=(LinearLayout) view.findViewById(R.id.ll_punch_out);
        para = ll.getLayoutParams();
        para.width = screenWidth / 4 * 3;
        ll.setLayoutParams(para);
        final Dialog dialog = new Dialog(getActivity(),R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();

        ll_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), SignActivity.class);
                intent.putExtra("flag", "1");
                startActivityForResult(intent,200);
                dialog.cancel();
            }
        });
        
        ll_sign_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), SignActivity.class);
                intent.putExtra("flag", "2");
                startActivityForResult(intent,200);
                dialog.cancel();
            }
        });
        
        ll_punch_out.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent();
                intent.setClass(getActivity(), SignOutActivity.class);
                intent.putExtra("flag", "3");
                startActivityForResult(intent,200);
                dialog.cancel();
            }
        });
    }
	
	private Handler mHandler = new Handler();
	/**
	 * Stops both the header and footer indicators. It runs right after a request starts, not when
	 * the reply arrives, so the progress dialog covers the wait.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}
	
	/**
	 * One-based page number: reset to 1 by refresh and by a returned sign, and incremented by load
	 * more.
	 */
	int page = 1; 
	@Override
	public void onRefresh() {
		// After 500 ms, empties the list and the adapter, then reloads page 1.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				page = 1;
				// adapter is null until the first non-empty load has called paint.
				if (adapter != null) {
					adapter.clear();
				}
				load();
				onLoad();
			}
		}, 500);
	}
	
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page advances before the request and is not rolled back when the request fails.
				page = page + 1;
				loadMore();
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, including the return from screens opened by the dialog, so the
		// counts follow new punches.
		loadNum();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_select:
			dialog();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from request 200 reloads. load replaces mList, which rebuilds the
		// adapter.
		if (resultCode==Activity.RESULT_OK) {
			switch (requestCode) {
			
			case 200:
				page=1;
				load();
				break;
				
			default:
				break;
			}
		}
	}
	
	/**
	 * Renders the records as a timeline grouped by day. Each row shows a time, a type and a green
	 * or red state. Connector views v_01 and v_02 join rows that fall on the same day.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<SignBean> data;
	
		/**
		 * Keeps the passed list itself, not a copy, so clear also empties the fragment's mList
		 * when paint created this adapter.
		 */
		MyAdapter(Context context, List<SignBean> list) {
			this.mContext = context;
			this.data = list;
		}
	
		public void update(List<SignBean> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}
		
		public void clear(){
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
			// The row position doubles as its id.
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SignBean item=(SignBean) getItem(position);
			final int pos=position;

			vh_schedule vh;
			// Views are inflated and looked up only for new rows. Recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sign_record, null);

				vh = new vh_schedule();
				
				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);
				vh.tv_date = (TextView) convertView.findViewById(R.id.item_tv_date);
				vh.tv_time = (TextView) convertView.findViewById(R.id.item_tv_time);
				vh.tv_type = (TextView) convertView.findViewById(R.id.item_tv_type);
				vh.img_state = (ImageView) convertView.findViewById(R.id.item_img_state);
				vh.img_type = (ImageView) convertView.findViewById(R.id.item_img_type);
				vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);

				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}
			
			vh.tv_date.setText(item.getDay());
			vh.tv_time.setText(item.getTime());
			// Types "1" and "2" use the sign icon and type "3" the picture icon. For any other
			// type, a recycled row keeps its previous text and icon.
			if ("1".equals(item.getType())) {
				vh.tv_type.setText(item.getTypename());
				vh.img_type.setImageResource(R.drawable.sign);
			}else if ("2".equals(item.getType())) {
				vh.tv_type.setText(item.getTypename());
				vh.img_type.setImageResource(R.drawable.sign);
			}else if ("3".equals(item.getType())) {
				vh.tv_type.setText(item.getTypename());
				vh.img_type.setImageResource(R.drawable.sign_picture);
			}
			
			String status=item.getStatus();
			String place_error=item.getPlace_error();
            // Green only when both status and place_error are "1". Any other value, including
            // null, shows red.
            if ("1".equals(status) && "1".equals(place_error)) {
            	vh.tv_time.setTextColor(getResources().getColor(R.color.tv_color_green));
            	vh.tv_type.setTextColor(getResources().getColor(R.color.tv_color_green));
            	vh.img_state.setImageResource(R.drawable.circle_green);
    		}else{
    			vh.tv_time.setTextColor(getResources().getColor(R.color.tv_color_red));
    			vh.tv_type.setTextColor(getResources().getColor(R.color.tv_color_red));
    			vh.img_state.setImageResource(R.drawable.circle_red);
    		}
			
			// Show the date header only on the first record of each day
			String date =item.getDay();
			// Example with days [A, A, B]: row 0 shows its date and hides v_01. Row 1 hides the
			// date and shows v_01. Row 2 shows its date. For a null or "null" day, the
			// visibilities a recycled row already had are left as they are.
			if (!"null".equals(date)&& date!=null) {
				if (position == 0) {
					vh.tv_date.setVisibility(View.VISIBLE);
					vh.v_01.setVisibility(View.INVISIBLE);
				} else {
					if (!"null".equals(data.get(position - 1))) {
						if (date.equals(data.get(position - 1).getDay())){
							vh.tv_date.setVisibility(View.GONE);
							vh.v_01.setVisibility(View.VISIBLE);
						} else {
							vh.tv_date.setVisibility(View.VISIBLE);
							vh.v_01.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
			
			// v_02 links a row to the one below it. Using [A, A, B]: row 0 shows v_02, row 1 hides
			// it because the next day differs, and row 2 hides it because it is last. mList and
			// data are the same list when paint bound this adapter.
			if (pos==mList.size()-1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			}else {
				if (mList.size()-pos>=2) {
					if (date != null && date.equals(data.get(pos+1).getDay())) {
						vh.v_02.setVisibility(View.VISIBLE);
					}else {
						vh.v_02.setVisibility(View.INVISIBLE);
					}
				}else {
					vh.v_02.setVisibility(View.INVISIBLE);
				}
			}
			
			// Tapping a row opens PunchInfoActivity with the record's type, the user id and the
			// record id.
			vh.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("flag", item.getType());
					intent.putExtra("userID", SharedPrefUtil.getUserID());
					intent.putExtra("punchID", item.getId());
					intent.setClass(getActivity(), PunchInfoActivity.class);
					startActivity(intent);
				}
			});
			
			return convertView;
		}
	}
	
	/**
	 * Holds the row's views, so getView looks each one up only once per inflated row.
	 */
	private static class vh_schedule{
		TextView tv_date;
		TextView tv_time;
		TextView tv_type;
		LinearLayout ll;
		View v_01,v_02;
		ImageView img_state;
		ImageView img_type;
	}
}
