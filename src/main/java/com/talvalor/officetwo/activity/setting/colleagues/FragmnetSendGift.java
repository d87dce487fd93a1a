/*
 * Shows the gifts the signed-in user has sent in one chosen year: a header with the total score
 * spent and the gift count, and below it a month-grouped list of each gift. LoadData fetches the
 * totals and sendCoinList fetches the list; both read the year, the first from the year field and
 * the second from the tv_date text, so the two must be kept in step. mList is the shared store for
 * the list and is only ever appended to by sendCoinList, so every caller clears it before asking
 * for a new page. A tap on the year label opens dialogDate, which offers the current year and the
 * two before it and reloads both requests.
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
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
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

// 送出礼物
public class FragmnetSendGift extends Fragment implements View.OnClickListener {
	/**
	 * Taken from getActivity in onCreateView and passed to MyAdapter for inflating rows and
	 * starting the detail screen.
	 */
	public Context mContext;
	View view;
	mListView lv;
	/**
	 * Year whose totals LoadData asks for; starts at the current calendar year and is reset by
	 * dialogDate.
	 */
	int year;
	private TextView tv_coin_num, tv_date, tv_excep, tv_gift_num;
	List<JsonUtil.Item> initListnew = new ArrayList<JsonUtil.Item>();
	MyAdapter adapter;
	/**
	 * Rows behind the list; MyAdapter holds this same list object, so clearing it here also
	 * empties the adapter.
	 */
	List<CoinExceptionalBeans> mList = new ArrayList<CoinExceptionalBeans>();
	Calendar c = Calendar.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_myexceptionnal, null);
		mContext = getActivity();
		year = c.get(Calendar.YEAR);
		// The request is started before initView, but its callback arrives later on the main
		// thread, by which time the header views have been looked up.
		LoadData();
		initView(view);
		initEvent();
		return view;
	}

	// 网络设置总分 总送礼数
	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/shop/gift/send-gift-score";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("years", year);
		params.put("sort", "1");
		// Sends the year under "years", while sendCoinList sends it under "year"; sort is fixed at
		// "1".
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Every '[' is removed so the text from the first object onward parses as
						// a JSONObject; only that first object's totalScore and times are read.
						JSONObject obj1 = new JSONObject(obj.getString("result").replace("[",""));
						String str = obj1.getString("totalScore");
						String times = obj1.getString("times");
						// An empty string leaves the label unchanged; it is not cleared, so a
						// previous year's total stays shown.
						if (!"".equals(str)) {
							tv_coin_num.setText("-" + str);
						}
						if (!"".equals(times)) {
							tv_gift_num.setText(times + "份");
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {

			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// sendCoinList appends to mList, so without this clear each return to the screen would add
		// the same rows again. A non-empty list means an earlier load already created the adapter.
		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		sendCoinList();
	}

	private void initView(View view) {
		lv = (mListView) view.findViewById(R.id.lv);
		tv_coin_num = (TextView) view.findViewById(R.id.tv_coin_num);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_date.setText(String.valueOf(year));
		tv_excep = (TextView) view.findViewById(R.id.tv_excep);
		tv_excep.setText("赠送礼物");
		tv_gift_num = (TextView) view.findViewById(R.id.tv_gift_num);
		tv_gift_num.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		tv_date.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date:
			dialogDate();
			break;

		default:
			break;
		}
	}

	// 网络设置送出列表
	@SuppressLint("ShowToast")
	private void sendCoinList() {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/shop/gift/send-gift-list";
		// Reads the year from the label rather than the year field, so the label must be set
		// before this is called, as dialogDate does.
		String year = tv_date.getText().toString().trim();
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("year", year);
		// 开启进度条
		final ProgressDialog dlg = ProgressDialog.show(this.getActivity(), "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// 销毁进度条
				dlg.dismiss();
				try {
				JSONObject obj = new JSONObject(new String(responseBody));
				// The result array is read before the success check, so a reply without "result"
				// throws and skips the adapter setup below.
				JSONArray result = obj.getJSONArray("result");
				if (JsonUtil.isSuccess(obj)) {
					// Each row copies every field as a string; a missing key throws, ending the
					// loop and leaving only the rows added so far.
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
				// 设置适配器
				adapter = new MyAdapter(mContext, mList);
				lv.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// 销毁进度条
				dlg.dismiss();
				try {
					// Shows the server's "message" text if the failure body is JSON; otherwise
					// nothing is shown.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					Toast.makeText(FragmnetSendGift.this.getActivity(), msg,
							2000).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// 实现列表
	public class MyAdapter extends BaseAdapter {
		List<CoinExceptionalBeans> mList;
		Context mContext;

		MyAdapter(Context context, List<CoinExceptionalBeans> list) {
			this.mList = list;
			this.mContext = context;
		}

		public void clear() {
			mList.clear();
			// Notifies the fragment's current adapter field, not necessarily this instance.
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
		public long getItemId(int position) {
			// The position doubles as the id; rows carry no stable numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final CoinExceptionalBeans item = mList.get(position);
			vh_schedule vh = null;
			// Rows are recycled: a new view is inflated and its child views cached in a
			// vh_schedule tag only once, then reused.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_gift_list, null);
				vh = new vh_schedule();
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh.tv_coin_amount = (TextView) convertView
						.findViewById(R.id.tv_coin_amount);
				vh.tv_con = (TextView) convertView.findViewById(R.id.tv_con);
				vh.tv_theweek = (TextView) convertView
						.findViewById(R.id.tv_theweek);
				vh.tv_thetime = (TextView) convertView
						.findViewById(R.id.tv_thetime);
				vh.tv_re_se = (TextView) convertView
						.findViewById(R.id.tv_re_se);
				vh.rl_01 = (RelativeLayout) convertView
						.findViewById(R.id.rl_01);
				vh.tv_coin_num = (TextView) convertView
						.findViewById(R.id.tv_coin_num);
				vh.img_01 = (ImageView) convertView.findViewById(R.id.img_01);
				vh.img_header = (ImageCircleView) convertView
						.findViewById(R.id.img_header);

				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}
			vh.tv_re_se.setText("送给");
			if (mList.size() != 0) {
				if (item != null) {
					vh.tv_theweek.setText(item.getWeekday());
					// Shows the characters at index 5 through 9 of created_at; a value shorter
					// than ten characters throws here.
					vh.tv_thetime.setText(item.getCreated_at().substring(5, 10));
					vh.tv_coin_num.setText("-" + item.getScore());
					vh.tv_con.setText("送出" + item.getGift_name());
					Picasso.with(FragmnetSendGift.this.getActivity())
							.load("http://app.example/" + item.getHeadpic())
							.into(vh.img_header);
					Picasso.with(FragmnetSendGift.this.getActivity())
							.load("http://app.example/uploads/gift/"
									+ item.getGift_pic()).into(vh.img_01);

					// 同月的记录只在第一条显示月份标题
					String date = item.getMonths();
					// Checks for the literal text "null" as well, since getString turns a JSON
					// null into that string.
					if (!"null".equals(date) && date != null) {
						if (position == 0) {
							vh.rl_01.setVisibility(View.VISIBLE);
							vh.tv_date.setText(item.getMonths() + "月");
							vh.tv_coin_amount.setText("-" + item.getMonthscore());
						} else if (position > 0) {
							// A header appears only when the month changes from the row above. For
							// months "3", "3", "2", rows 0 and 2 show "3月" and "2月" with their
							// monthscore, and row 1 hides the header. This needs the server to
							// return rows grouped by month.
							if (date.equals(mList.get(position - 1).getMonths())) {
								vh.rl_01.setVisibility(View.GONE);
							} else {
								vh.rl_01.setVisibility(View.VISIBLE);
								vh.tv_date.setText(item.getMonths() + "月");
								vh.tv_coin_amount.setText("-" + item.getMonthscore());
							}
						}
					}
					// The listener is set again on every bind so a recycled row opens the item it
					// now shows; the detail screen gets the row id with flag and type both "1".
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String id = item.getId();
							Intent intent = new Intent();
							intent.putExtra("id", id);
							intent.putExtra("flag", "1");
							intent.putExtra("type", "1");
							intent.setClass(mContext,
									SendGiftDeteilActivity.class);
							startActivity(intent);

						}
					});
				}

			}
			return convertView;
		}
	}

	/**
	 * Holds the child views of one list row so getView does not look them up again on reuse.
	 */
	private static class vh_schedule {
		TextView tv_date;
		TextView tv_coin_amount;
		RelativeLayout rl_01;
		TextView tv_con;
		ImageView img_01;
		TextView tv_theweek;
		ImageCircleView img_header;
		TextView tv_thetime;
		TextView tv_re_se;
		TextView tv_coin_num;
	}

	/**
	 * Reuses a six-slot selection layout, filling three slots with the current year and the two
	 * years before it and hiding the others.
	 */
	private void dialogDate() {
		View view = View.inflate(this.getActivity(),
				R.layout.dialog_select_edu, null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		final TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		final TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		final TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);
		// Always counts from the current calendar year, not from the year now selected.
		year = c.get(Calendar.YEAR);

		tv_01.setText(String.valueOf(year));
		tv_02.setText(String.valueOf(year - 1));
		tv_03.setText(String.valueOf(year - 2));
		tv_04.setVisibility(View.GONE);
		tv_05.setVisibility(View.GONE);
		tv_06.setVisibility(View.GONE);
		// 新建dialog
		final Dialog dialog = new Dialog(this.getActivity(),
				R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each slot runs the same steps: set the label, empty the list, set the year
				// field, then reload both requests. The label is set first because sendCoinList
				// reads it.
				tv_date.setText(tv_01.getText().toString().trim());
				if (mList.size() != 0) {
					mList.clear();
					adapter.notifyDataSetChanged();
				}
				// The year field must change before LoadData so the totals match the list.
				year = Integer.parseInt(tv_01.getText().toString().trim());
				sendCoinList();
				LoadData();
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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
		tv_03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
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

}
