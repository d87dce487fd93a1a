/*
 * Shows a user's top-up history for one chosen year, with the total amount and points at the top
 * and a list of records grouped by month below. onCreate binds the views and calls sendCoinList.
 * sendCoinList sends the user id and the year text currently in tv_date to the recharge-list
 * endpoint. On success it fills the totals, appends parsed records to mList and attaches a fresh
 * MyAdapter. Tapping tv_date opens a three-year picker; each pick writes the year into tv_date,
 * empties mList and requests again, so tv_date's text decides what is fetched.
 */
package com.talvalor.officetwo.activity.setting.colleagues;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.TopUpRecordBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TopUpRecordActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Read once when the activity is constructed, and dialogDate takes its year from this same
	 * instance, so the offered years are those current at creation.
	 */
	Calendar c = Calendar.getInstance();
	int year;
	private LinearLayout titlebar_left_ll;
	private TextView title;
	private TextView tv_money,tv_date,tv_coin_num;
	private mListView listview;
	/**
	 * Shared by reference with MyAdapter. sendCoinList only appends to it, so it must be cleared
	 * before a refetch or records from two years would mix.
	 */
	List<TopUpRecordBean> mList = new ArrayList<TopUpRecordBean>();
	Context mContext;
	MyAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topup_record);
		year = c.get(Calendar.YEAR);
		mContext = this;
		initView();
		sendCoinList();
	}

	private void initView() {
		titlebar_left_ll = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		title = (TextView) findViewById(R.id.titlebar_title);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_coin_num = (TextView) findViewById(R.id.tv_coin_num);
		listview = (mListView) findViewById(R.id.lv);
		titlebar_left_ll.setOnClickListener(this);
		tv_date.setOnClickListener(this);
	}

	@SuppressLint("ShowToast")
	private void sendCoinList() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.host.example/apis/shop/shop-integral/recharge-list";
		// The request year comes from the label text, not from the year field, so whatever tv_date
		// shows is what gets queried: the layout's text at first, a picked year later.
		String year = tv_date.getText().toString().trim();
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("year", year);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// Dismissed first so the progress dialog closes even when parsing below throws.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// result is read before the success check, so a reply without it goes straight
					// to the catch block and leaves the list untouched.
					JSONObject result = obj.getJSONObject("result");
					if (JsonUtil.isSuccess(obj)) {
						JSONObject sum = result.getJSONObject("sum");
						// An empty total leaves the label's previous text in place rather than
						// blanking it.
						if (!TextUtils.isEmpty(sum.getString("summoney"))) {
							tv_money.setText(sum.getString("summoney"));
						}
						if (!TextUtils.isEmpty(sum.getString("sumscore"))) {
							tv_coin_num.setText(sum.getString("sumscore"));
						}
						
						// Each entry becomes one TopUpRecordBean appended in server order;
						// getView's month headers compare each row with the one before it, so that
						// order decides where headers appear.
						JSONArray list = result.getJSONArray("list");
						for (int i = 0; i < list.length(); i++) {
							JSONObject itemObj = list.getJSONObject(i);
							TopUpRecordBean tub = new TopUpRecordBean();
							tub.setDay(itemObj.getString("day"));
							tub.setId(itemObj.getString("id"));
							tub.setMoney(itemObj.getString("money"));
							tub.setMouth(itemObj.getString("mouth"));
							tub.setScore(itemObj.getString("score"));
							tub.setSummoney(itemObj.getString("summoney"));
							tub.setTime(itemObj.getString("time"));
							mList.add(tub);
						}
					}
					// A new adapter is attached after any reply that parses, even when the success
					// check fails, so the list then shows whatever mList already holds.
					adapter = new MyAdapter(mContext, mList);
					listview.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				try {
					// The failure body is read as JSON with a message field; any other body,
					// including an empty one, ends in the catch and no toast is shown.
					String msg = new JSONObject(new String(arg2)).getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date:
			dialogDate();
			break;
			
		case R.id.titlebar_left_ll:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 日期选择框
	 */
	private void dialogDate() {
		// Reuses a six-slot picker layout. The first three slots get the current year and the two
		// before it (year Y gives Y, Y-1, Y-2), and the other three are hidden.
		View view = View.inflate(this, R.layout.dialog_select_edu, null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		final TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		final TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		final TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
		year = c.get(Calendar.YEAR);
		tv_01.setText(String.valueOf(year));
		tv_02.setText(String.valueOf(year - 1));
		tv_03.setText(String.valueOf(year - 2));
		tv_04.setVisibility(View.GONE);
		tv_05.setVisibility(View.GONE);
		tv_06.setVisibility(View.GONE);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tv_date.setText(tv_01.getText().toString().trim());
				// Clearing is needed because sendCoinList appends. The size check also skips
				// notifying when nothing has been loaded, so adapter is not touched before the
				// first successful reply has created it.
				if (mList.size() != 0) {
					mList.clear();
					adapter.notifyDataSetChanged();
				}
				sendCoinList();
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tv_date.setText(tv_02.getText().toString().trim());
				if (mList.size() != 0) {
					mList.clear();
					adapter.notifyDataSetChanged();
				}
				sendCoinList();
				dialog.cancel();
			}
		});
		tv_03.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				tv_date.setText(tv_03.getText().toString().trim());
				if (mList.size() != 0) {
					mList.clear();
					adapter.notifyDataSetChanged();
				}
				sendCoinList();
				dialog.cancel();
			}
		});
	}

	/**
	 * Holds the same list instance as the activity, so clearing mList in the activity also empties
	 * what this adapter reports.
	 */
	public class MyAdapter extends BaseAdapter {
		List<TopUpRecordBean> mList;
		Context mContext;
		
		MyAdapter (Context context, List<TopUpRecordBean> list) {
			this.mList = list;
			this.mContext = context;
		}
		
		public void clear() {//清空listview
			this.mList.clear();
			adapter.notifyDataSetChanged();
		}
		
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			TopUpRecordBean item = mList.get(position);
			vh_schedule vh = null;
			// View holder pattern: each newly inflated row looks up its labels and header row once
			// and stores them in its tag, and recycled rows read them back from the tag.
			if(convertView==null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_topup_record, null);
				vh = new vh_schedule();
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh.tv_coin_amount = (TextView) convertView.findViewById(R.id.tv_coin_amount);
				vh.tv_theweek = (TextView) convertView.findViewById(R.id.tv_theweek);
				vh.tv_thetime = (TextView) convertView.findViewById(R.id.tv_thetime);
				vh.tv_money = (TextView) convertView.findViewById(R.id.tv_money);
				vh.rl_01 = (RelativeLayout) convertView.findViewById(R.id.rl_01);
				vh.tv_coin_num = (TextView) convertView.findViewById(R.id.tv_coin_num);
				convertView.setTag(vh);
			}else{
				vh=(vh_schedule) convertView.getTag();
			}
			if (mList.size() != 0 && item != null) {
				// Default amount text; the first row overwrites it below with a leading plus sign.
				vh.tv_coin_amount.setText(item.getSummoney() + "¥");
				vh.tv_theweek.setText(item.getDay());
				vh.tv_thetime.setText(item.getTime());
				vh.tv_coin_num.setText("充值¥" + item.getMoney());
				vh.tv_money.setText("+" + item.getScore());
				String date = item.getMouth();
				// A row shows its month header rl_01 only when its month differs from the previous
				// row's. For months 3, 3, 2 the header appears at positions 0 and 2 and is hidden
				// at position 1.
				if(!"null".equals(date) && date != null){
					// The first row always gets a header, and unlike later header rows its amount
					// label shows the item's summoney with a plus prefix.
					if (position == 0) {
						vh.rl_01.setVisibility(View.VISIBLE);
						vh.tv_date.setText(item.getMouth() + "月");
						vh.tv_coin_amount.setText("+"+item.getSummoney());
					} else if (position > 0) {
						if(date.equals(mList.get(position - 1).getMouth())){
							vh.rl_01.setVisibility(View.GONE);
						}else{
							vh.rl_01.setVisibility(View.VISIBLE);
							vh.tv_date.setText(item.getMouth() + "月");
						}
					}
				}
			}
			return convertView;
		}
	}
	/**
	 * Carries one row's views between getView calls through the row's tag.
	 */
	private static class vh_schedule {
		TextView tv_date, tv_thetime, tv_money, tv_coin_amount, tv_theweek, tv_coin_num;
		RelativeLayout rl_01;
	}
}
