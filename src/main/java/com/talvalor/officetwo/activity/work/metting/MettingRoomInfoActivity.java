/*
 * Shows one meeting room's bookings for a single day as a grid of 24 half-hour slots from 08:00 to
 * 20:00 and lets the user pick slots to book. mList holds one bean per slot, and its index is the
 * slot number used everywhere. load fetches the server's bookings for dateStr, and paint rebuilds
 * mList from them. Taps in the adapter toggle free slots into roomIDs. The book button then checks
 * with judge that the picks are consecutive before opening the booking screen. Results from the
 * screens it starts either reload the day or close this screen with RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.metting;

import android.app.ProgressDialog;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.MettingRoomTimeBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mGridView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Also acts as the click listener for the title bar and book button, and dispatches on view id in
 * onClick.
 */
public class MettingRoomInfoActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout ll_goback;
	private TextView tv_title;
	private TextView tv_right;
	private MyAdapter adapter;
	private mGridView gv;
	private ImageView img_photo;
	private TextView tv_name, tv_date, tv_book;
	/**
	 * Filled from the launching Intent's extras in onCreate; roomID and dateStr are the keys sent
	 * to the detail request.
	 */
	String roomID = "";
	String roomImg = "";
	String roomName = "";
	String roomAddr = "";
	String dateStr = "";
	/**
	 * Parallel to endTimes: index i is slot i, running from beginTimes[i] to endTimes[i]. For
	 * example, slot 4 is 10:00–10:30.
	 */
	public String[] beginTimes = { "08:00", "08:30", "09:00", "09:30", "10:00",
			"10:30", "11:00", "11:30", "12:00", "12:30", "13:00", "13:30",
			"14:00", "14:30", "15:00", "15:30", "16:00", "16:30", "17:00",
			"17:30", "18:00", "18:30", "19:00", "19:30" };
	public String[] endTimes = { "08:30", "09:00", "09:30", "10:00", "10:30",
			"11:00", "11:30", "12:00", "12:30", "13:00", "13:30", "14:00",
			"14:30", "15:00", "15:30", "16:00", "16:30", "17:00", "17:30",
			"18:00", "18:30", "19:00", "19:30", "20:00" };
	/**
	 * Index always equals slot number, because initData and paint append slots 0..23 in order. The
	 * adapter holds this same list object.
	 */
	List<MettingRoomTimeBean> mList = new ArrayList<MettingRoomTimeBean>();
	/**
	 * Moved by day steps in onClick; date is then copied from it so doDate formats the new day.
	 */
	Calendar calendar = Calendar.getInstance();
	private Date date = new Date();
	/**
	 * Selected slot indexes as decimal strings, kept in tap order until judge sorts them
	 * numerically.
	 */
	ArrayList<String> roomIDs = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_metting_room_info);
		roomID = getIntent().getStringExtra("roomID");
		roomImg = getIntent().getStringExtra("roomImg");
		roomName = getIntent().getStringExtra("roomName");
		roomAddr = getIntent().getStringExtra("roomAddr");
		initView();
		initEvent();
		// Must run before initData, because load sends dateStr, which doDate sets.
		doDate();
		initData();
	}

	private void initData() {
		// Seeds all 24 slots with status "3", which the adapter draws as white, so the grid has
		// cells before the server answers.
		for (int i = 0; i < beginTimes.length; i++) {
			MettingRoomTimeBean item = new MettingRoomTimeBean();
			item.setItem(i + "");
			item.setBegin_time(beginTimes[i]);
			item.setEnd_time(endTimes[i]);
			item.setStatus("3");
			mList.add(item);
		}
		adapter = new MyAdapter(this, mList);
		gv.setAdapter(adapter);
		load();
	}

	/**
	 * dateStr (yyyy-MM-dd) is the form sent to the server; the label uses a separate display
	 * pattern.
	 */
	private void doDate() {
		tv_date.setText(DateUtil.formatDateToString(date, "MM月dd日 "
				+ DateUtil.StringData(calendar)));
		dateStr = DateUtil.formatDateToString(date, "yyyy-MM-dd");
	}

	private void initView() {
		doTitle();
		img_photo = (ImageView) findViewById(R.id.img_photo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_book = (TextView) findViewById(R.id.tv_book);
		gv = (mGridView) findViewById(R.id.gv);
		Picasso.with(this).load("http://app.company.example/" + roomImg)
				.into(img_photo);
		tv_name.setText(roomName);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("会议室详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("编辑");
		// The edit action is shown only when SharedPrefUtil reports admin as "1".
		if ("1".equals(SharedPrefUtil.getAdmin())) {
			tv_right.setVisibility(View.VISIBLE);
		}
	}

	private void initEvent() {
		tv_book.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.company.example/apis/meet-room/room-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("room_id", roomID);
		params.put("date", dateStr);
		// Dismissed first in both callbacks, so a parse error still closes the dialog.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// On success, the "result" array lists bookings. An empty array resets every
					// slot to "3", including any local "4" selections.
					if (JsonUtil.isSuccess(obj)) {
						List<MettingRoomTimeBean> list = JSON.parseArray(
								obj.getString("result"),
								MettingRoomTimeBean.class);
						if (list.size() == 0) {
							for (int i = 0; i < beginTimes.length; i++) {
								mList.get(i).setStatus("3");
							}
							adapter.updata(mList);
						} else {
							paint(list);
						}
					} else {
						JsonUtil.toastWrongMsg(MettingRoomInfoActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(MettingRoomInfoActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Rebuilds all 24 slots as "3" and then overlays each booking. A booking's item field is a
	 * comma list of slot indexes. For example, "2,3" gives slots 09:00 and 09:30 that booking's
	 * status and room_time_id. A non-numeric or out-of-range index throws, which load's catch
	 * logs, so updata is then skipped.
	 */
	protected void paint(List<MettingRoomTimeBean> list) {
		mList.clear();
		for (int i = 0; i < beginTimes.length; i++) {
			MettingRoomTimeBean item = new MettingRoomTimeBean();
			item.setItem(i + "");
			item.setBegin_time(beginTimes[i]);
			item.setEnd_time(endTimes[i]);
			item.setStatus("3");
			mList.add(item);
		}
		for (int i = 0; i < list.size(); i++) {
			String[] items = list.get(i).getItem().split(",");
			for (int j = 0; j < items.length; j++) {
				mList.get(Integer.parseInt(items[j])).setStatus(
						list.get(i).getStatus());
				mList.get(Integer.parseInt(items[j])).setRoom_time_id(
						list.get(i).getRoom_time_id());
			}
		}
		adapter.updata(mList);
	}

	private static class ViewHolder {
		TextView tv_title;
	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<MettingRoomTimeBean> data;

		MyAdapter(Context context, List<MettingRoomTimeBean> list) {
			this.mContext = context;
			this.data = list;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		/**
		 * Replaces the list reference and redraws. The callers pass mList itself.
		 */
		public void updata(List<MettingRoomTimeBean> list) {
			this.data = list;
			notifyDataSetChanged();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// The listener below is set again on every bind, so a recycled view always captures
			// the current item and position.
			final MettingRoomTimeBean item = data.get(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_metting_room_time, null);
				vh = new ViewHolder();
				vh.tv_title = (TextView) convertView
						.findViewById(R.id.item_tv_title);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_title.setText(item.getBegin_time());
			// Status "1" draws red, "2" green, "3" white with grey text, and "4" blue. Any other
			// value leaves the recycled view's previous colours.
			if ("1".equals(item.getStatus())) {
				vh.tv_title.setTextColor(getResources()
						.getColor(R.color.white));
				vh.tv_title.setBackgroundColor(getResources().getColor(
						R.color.tv_color_red));
			} else if ("2".equals(item.getStatus())) {
				vh.tv_title.setTextColor(getResources()
						.getColor(R.color.white));
				vh.tv_title.setBackgroundColor(getResources().getColor(
						R.color.tv_color_green));
			} else if ("3".equals(item.getStatus())) {
				vh.tv_title.setTextColor(getResources().getColor(
						R.color.tv_color_02));
				vh.tv_title.setBackgroundColor(getResources().getColor(
						R.color.white));
			} else if ("4".equals(item.getStatus())) {
				vh.tv_title.setTextColor(getResources()
						.getColor(R.color.white));
				vh.tv_title.setBackgroundColor(getResources().getColor(
						R.color.tv_color_blue));
			}
			vh.tv_title.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent();
					// Status "1" and "2" slots open their booking detail by room_time_id; result
					// code 200 reloads the day.
					if ("1".equals(item.getStatus())) {
						intent.putExtra("room_time_id", item.getRoom_time_id());
						intent.setClass(MettingRoomInfoActivity.this,
								BookMettingRoomInfoActivity.class);
						startActivityForResult(intent, 200);
					} else if ("2".equals(item.getStatus())) {
						intent.putExtra("room_time_id", item.getRoom_time_id());
						intent.setClass(MettingRoomInfoActivity.this,
								BookMettingRoomInfoActivity.class);
						startActivityForResult(intent, 200);
					} else if ("3".equals(item.getStatus())) {
						// A free slot becomes "4", and its index is recorded as a selection.
						roomIDs.add("" + position);
						mList.get(position).setStatus("4");
						adapter.updata(mList);
					}else if ("4".equals(item.getStatus())) {
						// Removes by String value rather than by index, so the entry for this slot
						// is dropped wherever it sits in the list.
						roomIDs.remove(position+"");
						mList.get(position).setStatus("3");
						adapter.updata(mList);
					}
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
			// After a booking change, load refreshes the grid and the selection is cleared.
			case 200:
				load();
				roomIDs.clear();
				break;
			// The edit screen finished with OK, so this screen closes and passes RESULT_OK back to
			// its caller.
			case 201:
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	}

	/**
	 * Compares by parsed integer value, so "10" sorts after "9". String order would put it first.
	 */
	Comparator<String> comparator = new Comparator<String>() {
		public int compare(String s1, String s2) {
			if (s1.toString() != s2.toString()) {
				return Integer.parseInt(s1.toString())
						- Integer.parseInt(s2.toString());
			} else {
				return Integer.parseInt(s1.toString())
						- Integer.parseInt(s2.toString());
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(MettingRoomInfoActivity.this);
			break;
		case R.id.titlebar_right_Txt:
			Intent intent = new Intent();
			intent.putExtra("roomID", roomID);
			intent.putExtra("roomName", roomName);
			intent.putExtra("roomAddr", roomAddr);
			intent.putExtra("roomImg", roomImg);
			intent.setClass(MettingRoomInfoActivity.this,
					UpdataMettingRoomActivity.class);
			startActivityForResult(intent, 201);
			break;
		case R.id.ll_left:
			// Moving the day re-fetches bookings, drops selections and marks every slot "3"; the
			// redraw comes from load's response.
			calendar.add(Calendar.DATE, -1);
			date = calendar.getTime();
			doDate();
			load();
			roomIDs.clear();
			for (int i = 0; i < beginTimes.length; i++) {
				mList.get(i).setStatus("3");
			}
			break;
		case R.id.ll_right:
			calendar.add(Calendar.DATE, 1);
			date = calendar.getTime();
			doDate();
			load();
			roomIDs.clear();
			for (int i = 0; i < beginTimes.length; i++) {
				mList.get(i).setStatus("3");
			}
			break;
		case R.id.tv_book:
			
			if (roomIDs.size()==0) {
				toast("请选择预订时段");
			}else {
				// judge sorts roomIDs in place, so from here get(0) is the earliest slot and the
				// last entry is the latest.
				if (judge()) {
					// Joins the sorted indexes. For example, ["4","5","6"] gives "4,5,6", sTime
					// "10:00" (beginTimes[4]) and eTime "11:30" (endTimes[6]).
					String items = roomIDs.get(0);
					if (roomIDs.size()>1) {
						for (int i = 1; i < roomIDs.size(); i++) {
							items+=","+roomIDs.get(i);
						}
					}
					Intent intent2 = new Intent();
					intent2.putExtra("roomID", roomID);
					intent2.putExtra("roomName", roomName);
					intent2.putExtra("date", dateStr);
					intent2.putExtra("sTime",mList.get(Integer.parseInt(roomIDs.get(0))).getBegin_time());
					intent2.putExtra("eTime",mList.get(Integer.parseInt(roomIDs.get(roomIDs.size()-1))).getEnd_time());
					intent2.putExtra("items", items);
					intent2.setClass(MettingRoomInfoActivity.this,
							BookMettingRoomActivity.class);
					startActivityForResult(intent2, 200);
				}else {
					toast("请选择连续的时段");
				}
			}
			break;
		}
	}

	// Sorts the selected slot indexes and checks that they are consecutive.
	private boolean judge() {
		Collections.sort(roomIDs, comparator);
		// For example, ["5","3","4"] sorts to 3,4,5 and passes, while ["2","4"] fails because 2+1
		// is not 4.
		if (roomIDs.size() == 1) {
			return true;
		} else if (roomIDs.size() == 2) {
			if (Integer.parseInt(roomIDs.get(0)) + 1 == Integer.parseInt(roomIDs.get(1))) {
				return true;
			} else {
				return false;
			}
		} else {
			// Any adjacent pair that differs by more than 1 means there is a gap.
			for (int i = 0; i < roomIDs.size() - 1; i++) {
				if (Integer.parseInt(roomIDs.get(i))+1 != Integer.parseInt((roomIDs.get(i+1)))) {
					return false;
				}
			}
			return true;
		}
	}
}
