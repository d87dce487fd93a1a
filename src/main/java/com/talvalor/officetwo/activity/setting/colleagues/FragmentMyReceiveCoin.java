/*
 * Shows the gift coins the signed-in user received in one year: a total score at the top and a
 * list of gifts grouped by month. onCreateView takes the current year, asks the server for the
 * yearly total (LoadData) and binds the views. onResume clears the list and fetches the items
 * (sendCoinList) for the year shown in tv_date. Picking a year in the dialog updates tv_date and
 * the year field, then fetches both again. The fragment and MyAdapter share one mList instance, so
 * clearing it here also empties the rows on screen.
 */
package com.talvalor.officetwo.activity.setting.colleagues;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.CoinExceptionalBeans;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMyReceiveCoin extends Fragment implements OnClickListener {

	View view;
	MyAdapter adapter;
	/**
	 * Items are only appended here, never replaced, so every caller clears the list before asking
	 * for a fresh page.
	 */
	List<CoinExceptionalBeans> mList = new ArrayList<CoinExceptionalBeans>();
	public Context mContext;
	/**
	 * Captured once when the fragment is created, so each later read of the year gives the year at
	 * that moment, not the year when the read happens.
	 */
	Calendar c = Calendar.getInstance();

	/**
	 * Year sent by LoadData; sendCoinList reads tv_date instead, so the two must be updated
	 * together.
	 */
	int year;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_myexceptionnal, null);
		mContext = getActivity();

		year = c.get(Calendar.YEAR);
		// The request runs asynchronously, so its handler runs after initView has assigned
		// tv_coin_num, even though the call comes first.
		LoadData();

		initView(view);
		initEvent();
		return view;
	}

	private void LoadData() {
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.company.example/apis/shop/gift/receive-gift-score";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("years", year);
		params.put("sort", "2");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// Removes every '[' so a result wrapped in an array begins with '{' and can be
					// read as an object; any '[' inside the values is removed as well.
					JSONObject result = new JSONObject(obj.getString("result")
							.replace("[", ""));

					String str = result.getString("totalScore");

					// The value is discarded, but getString throws when "times" is absent, which
					// skips straight to the catch before the total is shown.
					result.getString("times");

					// An empty total leaves the previous text in place; a value of "30" is shown
					// as "+30".
					if (!"".equals(str)) {
						tv_coin_num.setText("+" + str);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}
		});
	}

	public void onResume() {
		super.onResume();
		// A non-empty list means a response already created the adapter, so adapter is non-null
		// here. Without the clear, coming back to this screen would append duplicate rows.
		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		sendCoinList();
	};

	mListView lv;
	private TextView tv_coin_num, tv_date, tv_excep, tv_gift_num;

	private void initView(View v) {
		lv = (mListView) v.findViewById(R.id.lv);
		tv_coin_num = (TextView) v.findViewById(R.id.tv_coin_num);
		tv_date = (TextView) v.findViewById(R.id.tv_date);
		tv_date.setText(String.valueOf(year)); // 取得当天年份
		tv_excep = (TextView) v.findViewById(R.id.tv_excep);
		tv_excep.setText("收到打赏");
		tv_gift_num = (TextView) v.findViewById(R.id.tv_gift_num);
		tv_gift_num.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		tv_date.setOnClickListener(this);
	}

	public void onClick(View arg0) {

		switch (arg0.getId()) {
		case R.id.tv_date:
			dialogDate();
			break;
		}
	}

	@SuppressLint("ShowToast")
	private void sendCoinList() {
		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.company.example/apis/shop/gift/receive-score-list";
		// The year is taken from the label rather than the year field, so tv_date must hold the
		// wanted year before this is called.
		String year = tv_date.getText().toString().trim();
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("year", year);
		// Both callbacks dismiss the dialog before parsing, so a parse error cannot leave it open.
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					JSONArray result = obj.getJSONArray("result");
					// Items are added only when the response reports success; the adapter below is
					// rebuilt either way, so a failed response shows the list as it stands (empty
					// after a clear).
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {

							JSONObject itemObj = result.getJSONObject(i);
							CoinExceptionalBeans ceb = new CoinExceptionalBeans();

							ceb.setAmount(itemObj.getString("amount"));
							ceb.setCreated_at(itemObj.getString("created_at"));
							ceb.setGift_id(itemObj.getString("gift_id"));
							ceb.setGift_pic(itemObj.getString("gift_pic"));
							ceb.setHeadpic(itemObj.getString("headpic"));
							ceb.setId(itemObj.getString("id"));
							ceb.setMonths(itemObj.getString("months"));
							ceb.setMonthscore(itemObj.getString("monthscore"));
							ceb.setReceive_id(itemObj.getString("receive_id"));
							ceb.setRemark(itemObj.getString("remark"));
							ceb.setScore(itemObj.getString("score"));
							ceb.setType(itemObj.getString("type"));
							ceb.setUsername(itemObj.getString("username"));
							ceb.setGift_name(itemObj.getString("gift_name"));
							ceb.setWeekday(itemObj.getString("weekday"));
							ceb.setYears(itemObj.getString("years"));
							mList.add(ceb);
						}
					}
					// Each response builds a new adapter around the same mList, so later clears of
					// the field also empty the adapter.
					adapter = new MyAdapter(mContext, mList);
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				try {
					// If the body is null or not JSON, an exception is thrown inside the try and
					// no toast appears.
					JSONObject obj = new JSONObject(new String(arg2));
					String msg = obj.getString("message");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 日期选择dialog **/
	private void dialogDate() {
		// The dialog offers only the current year and the two before it; for current year Y the
		// rows read Y, Y-1 and Y-2, and the other three rows are hidden.
		View view = View.inflate(getActivity(), R.layout.dialog_select_edu,
				null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);

		// Resets the year field to the Calendar's year each time the dialog opens, before any
		// choice is made.
		year = c.get(Calendar.YEAR);

		tv_01.setText(String.valueOf(year));
		tv_02.setText(String.valueOf(year - 1));
		tv_03.setText(String.valueOf(year - 2));
		tv_04.setVisibility(View.GONE);
		tv_05.setVisibility(View.GONE);
		tv_06.setVisibility(View.GONE);

		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The steps run in this order for a reason: tv_date is set first because
				// sendCoinList reads it, the list is cleared so the new year's rows are not
				// appended to the old ones, and year is set before LoadData, which sends that
				// field.
				tv_date.setText(tv_01.getText().toString().trim());
				if (mList.size() != 0) {
					mList.clear();
					adapter.notifyDataSetChanged();
				}
				year = Integer.parseInt(tv_01.getText().toString().trim());
				sendCoinList();
				LoadData();
				dialog.cancel();
			}
		});

		tv_02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tv_date.setText(tv_02.getText().toString().trim());
				if (mList.size() != 0) {
					mList.clear();
					adapter.notifyDataSetChanged();
				}
				year = Integer.parseInt(tv_02.getText().toString().trim());
				sendCoinList();
				LoadData();
				dialog.cancel();
			}
		});

		tv_03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				tv_date.setText(tv_03.getText().toString().trim());
				if (mList.size() != 0) {
					mList.clear();
					adapter.notifyDataSetChanged();
				}
				year = Integer.parseInt(tv_03.getText().toString().trim());
				sendCoinList();
				LoadData();
				dialog.cancel();
			}
		});
	}

	/**
	 * Holds a row's child views so that a recycled row skips the findViewById lookups; it is
	 * stored on the row with setTag.
	 */
	private static class vh_schedule {
		TextView tv_date, tv_theweek, tv_thetime, tv_con_01, tv_con_02,
				tv_coin_num, tv_get, tv_send, tv_coin_amount;
		RelativeLayout rl_01;
		ImageCircleView img_header;
	}

	/**
	 * Binds the gift items to rows and shows a month header only on the first item of each month.
	 */
	public class MyAdapter extends BaseAdapter {
		List<CoinExceptionalBeans> mList;
		Context mContext;

		MyAdapter(Context ctx, List<CoinExceptionalBeans> list) {
			mList = list;
			mContext = ctx;
		}

		/**
		 * Notifies through the fragment's adapter field, which refers to this instance once
		 * sendCoinList has assigned it.
		 */
		public void clear() {
			mList.clear();
			adapter.notifyDataSetChanged();
		}

		public int getCount() {
			return mList.size();
		}

		public Object getItem(int position) {
			return mList.get(position);
		}

		public long getItemId(int position) {
			// The position doubles as the row id, so ids are not stable across reloads.
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			final CoinExceptionalBeans item = mList.get(position);
			vh_schedule vh = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_exceptional_list, null);
				vh = new vh_schedule();
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh.tv_coin_amount = (TextView) convertView
						.findViewById(R.id.tv_coin_amount);
				vh.tv_theweek = (TextView) convertView
						.findViewById(R.id.tv_theweek);
				vh.tv_thetime = (TextView) convertView
						.findViewById(R.id.tv_thetime);
				vh.tv_con_01 = (TextView) convertView
						.findViewById(R.id.tv_con_01);
				vh.tv_con_02 = (TextView) convertView
						.findViewById(R.id.tv_con_02);
				vh.tv_get = (TextView) convertView.findViewById(R.id.tv_get);
				vh.tv_send = (TextView) convertView.findViewById(R.id.tv_send);
				vh.rl_01 = (RelativeLayout) convertView
						.findViewById(R.id.rl_01);
				vh.tv_coin_num = (TextView) convertView
						.findViewById(R.id.tv_coin_num);
				vh.img_header = (ImageCircleView) convertView
						.findViewById(R.id.img_header);
				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}

			// Visibility is set on every bind because a recycled row keeps whatever state it had
			// for its earlier item.
			vh.tv_con_01.setVisibility(View.GONE);
			vh.tv_con_02.setVisibility(View.VISIBLE);
			vh.tv_send.setVisibility(View.GONE);
			vh.tv_get.setVisibility(View.VISIBLE);

			if (mList.size() != 0 && item != null) {
				vh.tv_theweek.setText(item.getWeekday());
				// For a value shaped "YYYY-MM-DD hh:mm" this yields "MM-DD"; a value shorter than
				// 10 characters throws.
				vh.tv_thetime.setText(item.getCreated_at().substring(5, 10));
				vh.tv_coin_num.setText("+" + item.getScore());
				// headpic is a relative path that is appended to the server host.
				Picasso.with(getActivity())
						.load("http://app.company.example/" + item.getHeadpic())
						.into(vh.img_header);
				String date = item.getMonths();
				// A header appears when the month differs from the previous item's month, so the
				// list is expected to arrive grouped by month; for months 5, 5, 4 the headers show
				// at positions 0 and 2.
				if (!"null".equals(date) && date != null) {
					if (position == 0) {
						vh.rl_01.setVisibility(View.VISIBLE);
						vh.tv_date.setText(item.getMonths() + "月");
						vh.tv_coin_amount.setText("+" + item.getMonthscore());
					} else if (position > 0) {
						if (date
								.equals(mList.get(position - 1).getMonths())) {
							vh.rl_01.setVisibility(View.GONE);
						} else {
							vh.rl_01.setVisibility(View.VISIBLE);
							vh.tv_date.setText(item.getMonths() + "月");
							vh.tv_coin_amount.setText("+" + item.getMonthscore());
						}
					}
				}
				// The listener is replaced on every bind, so a recycled row always opens the
				// detail screen for the item it currently shows, with type "2" sent alongside the
				// id.
				convertView.setOnClickListener(new OnClickListener() {

					public void onClick(View arg0) {
						String id = item.getId();
						Intent intent = new Intent();
						intent.putExtra("id", id);
						intent.putExtra("type", "2");
						intent.setClass(mContext, ExceptionalDetailActicity.class);
						startActivity(intent);
					}
				});
			}
			return convertView;
		}
	}
}
