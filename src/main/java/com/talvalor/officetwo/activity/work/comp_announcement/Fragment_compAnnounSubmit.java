/*
 * Lists the announcements the current user has published. It follows the same flow as the incoming
 * list: a one-time load on first visibility, a GET with the stored user and company ids, and
 * parsing of "result" into mList. paint() then puts mList into a new MyAdapter or shows ll_noData.
 * Rows open CompAnnounInfoActivity with request code 200, and a RESULT_OK return reloads. Rows
 * hide the publisher name, because every item comes from the current user.
 */
package com.talvalor.officetwo.activity.work.comp_announcement;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.CompAnnounBean;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_compAnnounSubmit extends Fragment implements OnClickListener{

	/**
	 * Inflated root, kept so the callbacks and paint() can find ll_noData after onCreateView has
	 * returned.
	 */
	View view;
	
	/**
	 * Replaced on every paint(). The old adapter is dropped rather than notified.
	 */
	MyAdapter adapter;
	
	//ListView
	ListView listview;
	//第一次可见时加载数据
	Boolean IsFirst = true;
	ViewGroup.LayoutParams para;
	//获取屏幕的宽度
	int screenWidth;
	//公告集合
	List<CompAnnounBean> mList = new ArrayList<CompAnnounBean>();
	/**
	 * Passed to setSelection in paint(). Nothing shown changes it from 0, so each repaint starts
	 * at the top.
	 */
	int listPosttion;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		//获取屏幕的宽度
		screenWidth = MathUtil.getPhonePX(getActivity());
		
		// Must be assigned before initView and before any response arrives, because both depend on
		// this view.
		view = inflater.inflate(R.layout.public_lv, null);
		
		initView(view);
		
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Only the first visible call loads. Further tab switches reuse the painted list.
		if (isVisibleToUser) {
			//第一次加载时显示数据
			if (IsFirst) {
				try {
					load();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Set even when load() throws, so this path never retries. Reloads come from
				// onActivityResult or refresh().
				IsFirst = !IsFirst;
			}
		}
	}

	private void initView(View view) {
		listview = (ListView) view.findViewById(R.id.lv);
	}
	/**
	 * Queues the request and returns at once. Both callbacks dismiss the progress dialog opened
	 * just before the call.
	 */
	private void load() throws Exception {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		//接口地址
		String url = "http://app.noticeboard.example/apis/admin-notice/my-notice";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));

					if (JsonUtil.isSuccess(obj)) {
						// Clears the list the current adapter holds. mList is then pointed at the
						// new parsed list for paint().
						mList.clear();
						String s = obj.getString("result");
						List<CompAnnounBean> tem = JSONArray.parseArray(s, CompAnnounBean.class);
						mList = tem;
						paint();
					} else {
						if ("我发布的公告为空".equals(obj.getString("message"))) {
						}else {
						}
						// Any non-success reply, including the empty "my announcements" message,
						// hides the list and shows the no-data layout.
						listview.setVisibility(View.GONE);
						view.findViewById(R.id.ll_noData).setVisibility(
								View.VISIBLE);
					}

				} catch (Exception e) {
					// Parse errors or a missing "result" key land here. The dialog is gone, but
					// the views stay as they were.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Skips the toast when the fragment is no longer attached, because getActivity()
				// would then be null.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
				}

			}
		});
	}

	private void paint() {
		
		// An empty result still sets an adapter, so the hidden ListView holds zero rows rather
		// than stale ones.
		if (mList.size() == 0) {
			adapter = new MyAdapter(getActivity(), mList);
			listview.setAdapter(adapter);
			listview.setVisibility(View.GONE);
			view.findViewById(R.id.ll_noData).setVisibility(
					View.VISIBLE);
		}else {
			adapter = new MyAdapter(getActivity(), mList);
			listview.setAdapter(adapter);
			listview.setSelection(listPosttion);
			listview.setVisibility(View.VISIBLE);
			view.findViewById(R.id.ll_noData).setVisibility(
					View.GONE);
		}
		
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for RESULT_OK with code 200, the code the row click passes to
		// startActivityForResult.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 200:	// 从公告详情返回后刷新列表
				try {
					load();
				} catch (Exception e) {
				e.printStackTrace();
				}
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Wraps the given list by reference, so getCount and getView follow whatever that list holds.
	 */
	public class MyAdapter extends BaseAdapter{

		Context mContext;
		List<CompAnnounBean> data;

		MyAdapter(Context mContext , List<CompAnnounBean> data){
			this.mContext = mContext;
			this.data = data;
		}

		/**
		 * Empties the shared list and notifies through the fragment-level adapter field.
		 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			final CompAnnounBean item = (CompAnnounBean) getItem(position);
			vh holder = null;
			// Inflates once per new row and caches the children in a vh tag. Recycled rows fetch
			// that holder back.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comp_announ, null);
				holder = new vh();
				holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
				holder.tv_date = (TextView)convertView.findViewById(R.id.item_tv_date);
				holder.img = (ImageCircleView) convertView.findViewById(R.id.item_img);
				holder.img_red = (ImageView)convertView.findViewById(R.id.item_img_red);
				holder.tv_title = (TextView)convertView.findViewById(R.id.item_tv_title);
				holder.tv_person = (TextView)convertView.findViewById(R.id.item_tv_person);
				holder.tv_time = (TextView)convertView.findViewById(R.id.item_tv_time);

				convertView.setTag(holder);
			}else {
				holder = (vh) convertView.getTag();
			}
			// The header shows on row 0 and whenever the time differs from the row above. For t1,
			// t1, t2, rows 0 and 2 show it. A null or "null" time leaves the recycled visibility
			// untouched.
			String date=item.getTime();
			if (!"null".equals(date)&&date!=null) {
				if (position==0) {
					holder.tv_date.setVisibility(View.VISIBLE);
				}else {

					if (!"null".equals(data.get(position-1))) {
							if (date.equals(data.get(position-1).getTime())) {
								holder.tv_date.setVisibility(View.GONE);
							}else{
								holder.tv_date.setVisibility(View.VISIBLE);
							}
					}
				}
			}
			// The publisher field is hidden for every row. img_red is never set here, so the red
			// marker keeps its layout or recycled state.
			holder.tv_person.setVisibility(View.GONE);
			holder.tv_date.setText(item.getTime());  //公告日期
			holder.tv_title.setText(item.getTitle());  //公告标题
			//公告发布时间
			try {
				// Turns "yyyy-MM-dd HH:mm:ss" into "yyyy.MM.dd". A ParseException leaves the
				// previous text in the recycled view.
				holder.tv_time.setText(DateUtil.changeDateStr(item.getCreated_at(), "yyyy-MM-dd HH:mm:ss", "yyyy.MM.dd"));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			//用户头像
			Picasso.with(getActivity()).load("http://app.noticeboard.example/"+item.getHead_pic()).into(holder.img);
			//点击事件
			holder.ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), CompAnnounInfoActivity.class);
					// Opens the detail with "flag" set to "0", where the incoming list sends "1".
					// Request code 200 routes the result back here.
					intent.putExtra("flag", "0");
					intent.putExtra("ID", item.getId());
					startActivityForResult(intent, 200);
				}
			});
			return convertView;
		}

	}
	
	/**
	 * Per-row cache of child views, stored as the row view's tag.
	 */
	private static class vh{
		ImageCircleView img;
		ImageView img_red;
		TextView tv_date;
		TextView tv_title;
		TextView tv_person;
		TextView tv_time;
		LinearLayout ll;
	}

	@Override
	public void onClick(View v) {
		
		// Matches no ids, so every click goes to default.
		switch (v.getId()) {

		default:
			break;
		}
	}

	public void refresh() throws Exception {
		// Public reload entry with the same asynchronous behaviour and exceptions as load().
		load();
		
	}


}
