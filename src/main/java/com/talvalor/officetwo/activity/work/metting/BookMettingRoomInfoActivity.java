/*
 * Shows one existing room booking, looked up by the room_time_id extra, in the same layout the
 * booking screen uses, with a read-only grid of attendees. load runs once from onCreate and fills
 * the text fields and grid from the server's result object. The cancel button is only made visible
 * when the current user created the booking. Tapping it opens a confirmation dialog, which calls
 * cancelMettingRoom, and a successful reply closes the screen with RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.metting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AddAdminiBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 会议室预订信息
 */
public class BookMettingRoomInfoActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout ll_goback;
	private TextView tv_title;
	private TextView tv_name;
	private TextView tv_date;
	private TextView tv_sTime;
	private TextView tv_eTime;
	private TextView tv_cancel;
	private mGridView gv;

	/**
	 * The booking key from the launching Intent; it is sent to both the detail and cancel
	 * requests.
	 */
	String roomTimeID = "";
	List<AddAdminiBean> mList = new ArrayList<AddAdminiBean>();
	ArrayList<String> IDs = new ArrayList<String>();
	int screenWidth;
	LayoutParams para;
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the booking screen's layout, so tv_cancel and the grid ids must exist in it.
		setContentView(R.layout.activity_book_metting_room);

		roomTimeID = getIntent().getStringExtra("room_time_id");

		screenWidth = MathUtil.getPhonePX(this);

		// initView must run before load, because the response handler writes into the views it
		// looks up.
		initView();
		load();
	};

	private void initView() {
		doTitle();
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_sTime = (TextView) findViewById(R.id.tv_sTime);
		tv_eTime = (TextView) findViewById(R.id.tv_eTime);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);

		gv = (mGridView) findViewById(R.id.GV);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("会议室预订");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setOnClickListener(this);
		ll_goback.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches the booking with a GET. The "result" field holds a JSON string that is parsed a
	 * second time to get room_name, date, begin_time, end_time, create_user_id and users.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.meetings.example/apis/meet-room/order-room-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("room_time_id", roomTimeID);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						// Compares the stored user id with the booking's creator; when they differ
						// the cancel button keeps whatever visibility the layout gives it.
						if (SharedPrefUtil.getUserID().equals(
								o.getString("create_user_id"))) {
							tv_cancel.setVisibility(View.VISIBLE);
						}
						tv_name.setText(o.getString("room_name"));
						tv_date.setText(o.getString("date"));
						tv_sTime.setText(o.getString("begin_time"));
						tv_eTime.setText(o.getString("end_time"));

						List<AddAdminiBean> list = new ArrayList<AddAdminiBean>();
						// A new adapter is built from the server's users array on each successful
						// load, instead of filling mList.
						list = JSON.parseArray(o.getString("users"), AddAdminiBean.class);
						adapter = new MyAdapter(list, BookMettingRoomInfoActivity.this);
						gv.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(BookMettingRoomInfoActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(BookMettingRoomInfoActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Confirmation before cancelling; only the right button calls cancelMettingRoom, and both
	 * buttons close the dialog.
	 */
	private void dialog() {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		tv_title.setText("确定预订吗");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelMettingRoom();
				dialog.cancel();
			}
		});
	}

	/**
	 * Sends the cancel request for roomTimeID with a five-second timeout.
	 */
	private void cancelMettingRoom() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.meetings.example/apis/meet-room/cancel-room";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("room_time_id", roomTimeID);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// The server's message is toasted before the success check, so the user sees
					// it whether or not the cancel succeeded.
					JsonUtil.toastWrongMsg(BookMettingRoomInfoActivity.this, obj);
					if (JsonUtil.isSuccess(obj)) {
						// RESULT_OK tells the caller the booking is gone, so it can reload its
						// list.
						setResult(RESULT_OK);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	@Override
	public void onClick(View v) {
		// Back press is not overridden here, so the system back key leaves without a dialog.
		switch (v.getId()) {
		case R.id.tv_cancel:
			dialog();
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}
	/**
	 * Caches a cell's child views so recycled cells skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView tv;
		ImageCircleView imgHead;
		ImageView imgDel;
		LinearLayout ll;
	}

	/**
	 * Read-only grid adapter: it shows each attendee's name and photo, and the delete icon is
	 * always hidden.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<AddAdminiBean> mItemList;
		private Context mContext;

		public MyAdapter(List<AddAdminiBean> list, Context context) {
			this.mItemList = list;
			mContext = context;
		}

		public void update(List<AddAdminiBean> list) {
			mItemList = list;
			notifyDataSetChanged();// 更新视图
		}

		@Override
		public int getCount() {
			return mItemList != null ? mItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AddAdminiBean item = mItemList.get(position);
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fzr,
						null);
				holder.tv = (TextView) convertView.findViewById(R.id.item_tvTitle);
				holder.imgHead = (ImageCircleView) convertView
						.findViewById(R.id.item_imgHead);
				holder.imgDel = (ImageView) convertView.findViewById(R.id.item_imgDel);// 写在item的删除
				holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				// Same sizing as the booking screen: each cell is a fifth of the getPhonePX value,
				// and the head image is that width less dip2px(20) on both sides.
				para = holder.ll.getLayoutParams();
				para.width = screenWidth / 5;// 5列屏幕平分
				holder.ll.setLayoutParams(para);

				para = holder.imgHead.getLayoutParams();
				para.height = screenWidth / 5
						- MathUtil.dip2px(BookMettingRoomInfoActivity.this, 20);
				para.width = screenWidth / 5
						- MathUtil.dip2px(BookMettingRoomInfoActivity.this, 20);
				holder.imgHead.setLayoutParams(para);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(item.getName());
			// head_pic is treated as a path relative to the server root and joined onto the base
			// address before loading.
			Picasso.with(BookMettingRoomInfoActivity.this)
					.load("http://app.meetings.example/" + item.getHead_pic()).into(holder.imgHead);
			// Hidden on every bind, so attendees cannot be removed from this view.
			holder.imgDel.setVisibility(View.GONE);

			return convertView;
		}
	}
}
