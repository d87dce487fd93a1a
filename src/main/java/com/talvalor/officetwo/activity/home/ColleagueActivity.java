/*
 * Shows the company's colleagues as one list and lets the user pick one, handing the pick back to
 * the caller. onCreate builds the title bar and list, then load posts the current user and company
 * IDs to the address-book endpoint. On success the nested result is flattened into AddAdminiBean
 * objects and bound through MyAdapter. Tapping a row sets result code 1000 with the colleague's
 * ID, name and picture and finishes, which SendGift_HomeActivity reads in onActivityResult.
 */
package com.talvalor.officetwo.activity.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AddAdminiBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ColleagueActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title;
	private LinearLayout ll_goback;
	ListView lv;
	private List<AddAdminiBean> mList = new ArrayList<AddAdminiBean>();
	MyAdapter adapter;
	Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		mContext = ColleagueActivity.this;
		initView();
		load();
	}

	/**
	 * 
	 * 初始化控件
	 * 
	 */

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("同事列表");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);

		lv = (ListView) findViewById(R.id.lv);

	}

	/**
	 * Runs asynchronously, and the callbacks update the ListView on the thread that started the
	 * request. A failed request leaves the list empty and shows no message.
	 */
	public void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.service.example/apis/address-book/address-list01";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// flatten the nested department arrays into one list
						String result = obj.getString("result");
						// Removes every bracket and wraps the remainder in one pair. For example,
						// [[{a},{b}],[{c}]] becomes [{a},{b},{c}]. The comma between the inner
						// arrays survives, so the joined text stays a valid array.
						result = "[" + result.replace("[", "").replace("]", "") + "]";
						mList = JSON.parseArray(result, AddAdminiBean.class);
						adapter = new MyAdapter(mContext, mList);
						lv.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}

		});

	}

	/**
	 * Only the back layout's ID is handled. It returns RESULT_OK with no data, so the caller
	 * receives no colleague.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			setResult(RESULT_OK);
			this.finish();

			break;
		}
	}

	/**
	 * 
	 * 列表适配器
	 * 
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<AddAdminiBean> data;

		/**
		 * Keeps the caller's list by reference, so getCount and getView follow whatever that list
		 * holds.
		 */
		MyAdapter(Context context, List<AddAdminiBean> list) {

			mContext = context;
			data = list;

		}

		public int getCount() {
			return data.size();
		}

		public Object getItem(int position) {
			return data.get(position);
		}

		/**
		 * The row position doubles as the ID; rows carry no stable identity.
		 */
		public long getItemId(int position) {
			return position;
		}


		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			final AddAdminiBean item = (AddAdminiBean) getItem(position);
			// Only new rows inflate the layout and cache their child views in a ViewHolder;
			// recycled rows reuse the holder from their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_colleague, null);
				vh = new ViewHolder();
				vh.tv_dept = (TextView) convertView.findViewById(R.id.item_tv_dept);
				vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
				vh.tv_pos = (TextView) convertView.findViewById(R.id.item_tv_pos);
				vh.tv_mood = (TextView) convertView.findViewById(R.id.item_tv_mood);
				vh.img = (ImageCircleView) convertView.findViewById(R.id.item_img);
				vh.img_admin = (ImageView) convertView.findViewById(R.id.item_img_admin);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}
			vh.tv_name.setText(item.getName());
			vh.tv_dept.setText(item.getDepartmentame());
			// Job names that are empty or the literal text null show as blank. Any other name
			// appears in brackets, so Manager becomes (Manager).
			if (!TextUtils.isEmpty(item.getJobname()) && !"null".equals(item.getJobname())) {
				vh.tv_pos.setText("(" + item.getJobname() + ")");
			} else {
				vh.tv_pos.setText("");
			}

			vh.tv_mood.setText(item.getWork_status());

			// The admin badge appears only when is_admin is exactly the string 1.
			if ("1".equals(item.getIs_admin())) {
				vh.img_admin.setVisibility(View.VISIBLE);
			} else {
				vh.img_admin.setVisibility(View.GONE);
			}
			// show the department header only when it differs from the previous row
			String dept = item.getDepartmentame();
			// This grouping assumes rows of one department sit next to each other. For rows A, A,
			// B the header shows on rows 0 and 2 and is hidden on row 1.
			if (position == 0) {
				vh.tv_dept.setVisibility(View.VISIBLE);

			} else if (!TextUtils.isEmpty(data.get(position - 1).getDepartmentame())) {
				if (dept.equals(data.get(position - 1).getDepartmentame())) {
					vh.tv_dept.setVisibility(View.GONE);
				} else {
					vh.tv_dept.setVisibility(View.VISIBLE);

				}

			}

			// NO_CACHE makes Picasso skip its disk cache, so the avatar is fetched again on each
			// bind.
			Picasso.with(mContext).load(item.getHead_pic()).networkPolicy(NetworkPolicy.NO_CACHE).into(vh.img);
			// The listener captures this row's item. SendGift_HomeActivity's onActivityResult
			// switches on the result code 1000 set here, not on RESULT_OK.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("receive_id", item.getUser_id());
					intent.putExtra("receive_name", item.getName());
					intent.putExtra("head_pic", item.getHead_pic());
					intent.setClass(mContext, WaywardActivity.class);
					setResult(1000, intent);
					finish();
					
				}
			});
			return convertView;
		}

	}

	/**
	 * Static, so it holds no reference to the activity; one instance lives in each row view's tag.
	 */
	private static class ViewHolder {
		ImageCircleView img;
		ImageView img_admin;
		TextView tv_dept;
		TextView tv_name;
		TextView tv_pos;
		TextView tv_mood;
	}

}
