/*
 * Books a meeting room: it takes the room, date, start and end times and an items value from the
 * launching Intent, shows them, and lets the user build a list of attendees before posting the
 * booking. The attendee grid and the IDs list are kept in step. Both start with the current user,
 * and mList also ends with a blank placeholder cell that opens the attendee picker. Results from
 * that picker come back through onActivityResult with request code 200. Submitting joins IDs into
 * one comma-separated string, and a successful reply closes the screen with RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.metting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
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

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AddAdminiBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mGridView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 预订会议室
 */
public class BookMettingRoomActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout ll_goback;
	private TextView tv_title;
	private TextView tv_submit;
	private TextView tv_name;
	private TextView tv_date;
	private TextView tv_sTime;
	private TextView tv_eTime;
	private mGridView gv;

	/**
	 * Filled from Intent extras in onCreate; an extra that is absent leaves the field null rather
	 * than empty.
	 */
	String roomID = "";
	String roomName = "";
	String items = "";
	String date = "";
	String sTime = "";
	String eTime = "";
	/**
	 * Cells shown in the grid: the real attendees in order, then always one placeholder whose id
	 * is the empty string.
	 */
	List<AddAdminiBean> mList = new ArrayList<AddAdminiBean>();
	/**
	 * Attendee ids sent on submit; entry i matches mList entry i, which is what lets dialogDel
	 * remove the same index from both lists.
	 */
	ArrayList<String> IDs = new ArrayList<String>();
	int screenWidth;
	LayoutParams para;
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book_metting_room);

		// The extras must be read before initView, because initView copies roomName, date and the
		// times into the TextViews.
		items = getIntent().getStringExtra("items");
		roomID = getIntent().getStringExtra("roomID");
		roomName = getIntent().getStringExtra("roomName");
		date = getIntent().getStringExtra("date");
		sTime = getIntent().getStringExtra("sTime");
		eTime = getIntent().getStringExtra("eTime");

		// Read once here and reused by the adapter to size every grid cell.
		screenWidth = MathUtil.getPhonePX(this);

		initView();
		initData();
	};

	/**
	 * Seeds the grid with the current user plus the placeholder, and seeds IDs with the user
	 * alone, so IDs is always one shorter than mList.
	 */
	private void initData() {
		AddAdminiBean item = new AddAdminiBean();
		item.setId(SharedPrefUtil.getUserID());
		item.setHead_pic(SharedPrefUtil.getHeadPic());
		item.setName(SharedPrefUtil.getUserName());
		mList.add(item);

		// 预添加
		AddAdminiBean item01 = new AddAdminiBean();
		// The empty id marks this cell as the placeholder; getView and the head click both test
		// for "" to give it the add icon and picker behaviour.
		item01.setId("");
		item01.setHead_pic("");
		item01.setName("");
		mList.add(item01);

		IDs.add(SharedPrefUtil.getUserID());

		adapter = new MyAdapter(mList, this);
		gv.setAdapter(adapter);
	}

	private void initView() {
		doTitle();
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_sTime = (TextView) findViewById(R.id.tv_sTime);
		tv_eTime = (TextView) findViewById(R.id.tv_eTime);

		tv_name.setText(roomName);
		tv_date.setText(date);
		tv_sTime.setText(sTime);
		tv_eTime.setText(eTime);

		gv = (mGridView) findViewById(R.id.GV);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("会议室预订");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setOnClickListener(this);
		ll_goback.setVisibility(View.VISIBLE);

		tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_submit.setOnClickListener(this);
		tv_submit.setVisibility(View.VISIBLE);
	}

	/**
	 * The booking is posted from the displayed date and time text rather than the raw extras,
	 * trimmed of surrounding whitespace.
	 */
	private void submit() {
		if (IDs.size() == 0) {
			toast("请添加参与人");
		} else {
			// Builds the join_users value, e.g. IDs ["7","12","30"] gives "7,12,30"; a single id
			// is sent without a comma.
			String users = IDs.get(0);
			if (IDs.size() > 1) {
				for (int i = 1; i < IDs.size(); i++) {
					users = users + "," + IDs.get(i);
				}
			}
			AsyncHttpClient client = new AsyncHttpClient();
			// Request timeout in milliseconds.
			client.setTimeout(5000);
			RequestParams params = new RequestParams();
			String url = "http://app.meetings.example/apis/meet-room/order-meet";
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("room_id", roomID);
			params.put("date", tv_date.getText().toString().trim());
			params.put("begin_time", tv_sTime.getText().toString().trim());
			params.put("end_time", tv_eTime.getText().toString().trim());
			params.put("join_users", users);
			params.put("item", items);

			// The progress dialog is dismissed in both callbacks, so it stays up until the request
			// ends either way.
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						// The server message is toasted in both branches; only a successful reply
						// sets RESULT_OK and closes the screen, so the caller can refresh.
						if (JsonUtil.isSuccess(obj)) {
							JsonUtil.toastWrongMsg(BookMettingRoomActivity.this, obj);
							setResult(RESULT_OK);
							finish();
						} else {
							JsonUtil.toastWrongMsg(BookMettingRoomActivity.this, obj);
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
	}

	/**
	 * Confirmation shown before leaving; the left button only closes the dialog, and the right
	 * button finishes the activity.
	 */
	private void dialog() {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		tv_title.setText("确定退出预订吗");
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
				finish();
				dialog.cancel();
			}
		});
	}

	/**
	 * Confirms removal of the attendee at grid position pos; the userID argument is not read
	 * inside this method.
	 */
	private void dialogDel(final String userID, final int pos) {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		tv_title.setText("确认删除吗");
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
				// Removing the same index from both lists keeps them aligned. This works because
				// the placeholder is last and can never be deleted, since its delete icon is
				// hidden.
				mList.remove(pos);
				IDs.remove(pos);
				adapter.update(mList);
				dialog.cancel();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to request code 200, started from the placeholder cell, changes
		// the attendee list.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				if (data != null) {
					// The placeholder is taken off first so the new attendees are appended after
					// the existing ones, then it is added back at the end.
					mList.remove(mList.size() - 1);
					String jsonStr = data.getExtras().getString("jsonStr");
					List<AddAdminiBean> list = new ArrayList<AddAdminiBean>();
					list = JSONArray.parseArray(jsonStr, AddAdminiBean.class);
					for (int i = 0; i < list.size(); i++) {
						mList.add(list.get(i));
						IDs.add(list.get(i).getId());
					}
					// 预添加
					AddAdminiBean item01 = new AddAdminiBean();
					item01.setId("");
					item01.setHead_pic("");
					item01.setName("");
					mList.add(item01);

					// The same list object is passed back, so update only triggers a redraw.
					adapter.update(mList);
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent in = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			submit();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Routes the back key to the same exit confirmation as the title-bar back button.
		dialog();
	}

	/**
	 * Holds a cell's child views so recycled cells skip the findViewById lookups.
	 */
	private static class ViewHolder {
		TextView tv;
		ImageCircleView imgHead;
		ImageView imgDel;
		LinearLayout ll;
	}

	/**
	 * Grid adapter over mList. Real attendees get their photo and a delete icon. The placeholder
	 * gets the add icon, and tapping it opens the picker.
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AddAdminiBean item = mItemList.get(position);
			// The position is captured here so the delete listener removes the cell this view is
			// showing now.
			final int pos = position;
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
				// Sizes are set only when a cell is first inflated; recycled cells keep them. The
				// shared para field is just scratch space. For example, a getPhonePX value of 1080
				// gives cells 216 wide, and if dip2px(20) returns 60 the head image is 156 by 156.
				para = holder.ll.getLayoutParams();
				para.width = screenWidth / 5;// 5列屏幕平分
				holder.ll.setLayoutParams(para);

				para = holder.imgHead.getLayoutParams();
				para.height = screenWidth / 5 - MathUtil.dip2px(BookMettingRoomActivity.this, 20);
				para.width = screenWidth / 5 - MathUtil.dip2px(BookMettingRoomActivity.this, 20);
				holder.imgHead.setLayoutParams(para);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv.setText(item.getName());
			// Every branch sets both the icon visibility and the image, so a recycled cell never
			// keeps the look of a placeholder or an attendee it showed earlier.
			if ("".equals(item.getId())) {
				holder.imgDel.setVisibility(View.GONE);
				holder.imgHead.setImageResource(R.drawable.add_perosn);
			} else {
				holder.imgDel.setVisibility(View.VISIBLE);
				Picasso.with(BookMettingRoomActivity.this).load(item.getHead_pic())
						.into(holder.imgHead);
			}
			holder.imgDel.setImageResource(R.drawable.del_red);

			// A new listener is attached on every bind, replacing the one from the cell's previous
			// position.
			holder.imgDel.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogDel(item.getUser_id(), pos);
				}
			});

			// Taps on real attendees' heads do nothing; only the placeholder launches
			// AddMettingUserActivity. It passes the current IDs with the same request code that
			// onActivityResult checks.
			holder.imgHead.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if ("".equals(item.getId())) {
						Intent intent = new Intent();
						intent.putStringArrayListExtra("IDs", IDs);
						intent.setClass(BookMettingRoomActivity.this,
								AddMettingUserActivity.class);
						startActivityForResult(intent, 200);
					}
				}
			});
			return convertView;
		}
	}
}
