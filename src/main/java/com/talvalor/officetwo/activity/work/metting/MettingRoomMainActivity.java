/*
 * Lists the company's meeting rooms, each with an image, name, address and a busy/free label. load
 * fetches the list and paint binds it to a new adapter. Tapping a row opens
 * MettingRoomInfoActivity with that room's id, image, name and address. The add action opens
 * AddMettingRoomActivity. Either screen returning RESULT_OK for request 200 triggers a reload, so
 * bookings, edits and additions show up in the list.
 */
package com.talvalor.officetwo.activity.work.metting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.MettingRoomMainBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MettingRoomMainActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout ll_goback, ll_add;
	private TextView tv_title;
	private MyAdapter adapter;
	private ListView lv;
	/**
	 * Initial empty list; paint does not fill it but binds the downloaded list directly.
	 */
	List<MettingRoomMainBean> mList = new ArrayList<MettingRoomMainBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metting_room_main);
		initView();
		// Requests rooms for the user and company stored in SharedPrefUtil. No progress dialog is
		// shown here.
		load();
	}

	private void initView() {
		doTitle();
		lv = (ListView) findViewById(R.id.lv);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("会议室");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ll_add.setVisibility(View.VISIBLE);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.company.example/apis/meet-room/room-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// A reply that parses but is not marked successful shows the server's message
					// through JsonUtil; a parse error is only logged.
					if (JsonUtil.isSuccess(obj)) {
						List<MettingRoomMainBean> list = JSON.parseArray(
								obj.getString("result"),
								MettingRoomMainBean.class);
						paint(list);
					} else {
						JsonUtil.toastWrongMsg(MettingRoomMainActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				Toast.makeText(MettingRoomMainActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();

			}
		});
	}

	/**
	 * Makes a fresh adapter on every load, so each reload replaces the whole list view content.
	 */
	protected void paint(List<MettingRoomMainBean> list) {
		adapter = new MyAdapter(this, list);
		lv.setAdapter(adapter);
	}

	private static class ViewHolder {
		ImageView img;
		TextView tv_name, tv_pos, tv_status;
		LinearLayout ll;
	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<MettingRoomMainBean> data;

		MyAdapter(Context context, List<MettingRoomMainBean> list) {
			this.mContext = context;
			this.data = list;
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
			final MettingRoomMainBean item = data.get(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_metting_room_main, null);
				vh = new ViewHolder();
				vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.item_tv_name);
				vh.tv_pos = (TextView) convertView.findViewById(R.id.item_tv_pos);
				vh.tv_status = (TextView) convertView.findViewById(R.id.item_tv_status);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The image URL is the host prefix plus the room_image path from the server, matching
			// how MettingRoomInfoActivity builds its header image.
			Picasso.with(MettingRoomMainActivity.this).load("http://app.company.example/" + item.getRoom_image()).into(vh.img);
			vh.tv_name.setText(item.getRoom_name());
			vh.tv_pos.setText(item.getRoom_address());
			// Only status "1" counts as occupied (red). Every other value, including null, is
			// shown as free in green.
			if ("1".equals(item.getStatus())) {
				vh.tv_status.setText("占用");
				vh.tv_status.setTextColor(getResources().getColor(R.color.tv_color_red));
			}else {
				vh.tv_status.setText("空闲");
				vh.tv_status.setTextColor(getResources().getColor(R.color.tv_color_green));
			}
			vh.ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// These extras are exactly the keys MettingRoomInfoActivity reads in onCreate.
					intent.putExtra("roomID", item.getId());
					intent.putExtra("roomImg", item.getRoom_image());
					intent.putExtra("roomName", item.getRoom_name());
					intent.putExtra("roomAddr", item.getRoom_address());
					intent.setClass(MettingRoomMainActivity.this, MettingRoomInfoActivity.class);
					// Request 200 is shared with the add screen, so both lead to the same reload
					// in onActivityResult.
					startActivityForResult(intent, 200);
				}
			});
			return convertView;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Any RESULT_OK from a room screen or the add screen reloads the list.
			case 200:
				load();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(MettingRoomMainActivity.this);
			break;
		case R.id.titlebar_right_ll:
			Intent intent = new Intent();
			// Uses request 200 as well, so a room added there appears after load runs again.
			intent.setClass(MettingRoomMainActivity.this, AddMettingRoomActivity.class);
			startActivityForResult(intent, 200);
			break;
		}
	}
}
