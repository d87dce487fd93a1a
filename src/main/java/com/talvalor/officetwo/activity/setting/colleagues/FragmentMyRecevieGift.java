/*
 * Shows the gifts the signed-in user received in one year: a header with the year's total score
 * and gift count, then a list of gifts grouped under month headings. The year starts as the
 * current calendar year. It can be changed through a dialog offering the current year and the two
 * before it. LoadData fills the header from the field year, while sendCoinList fills the list
 * using the year text shown in tv_date, so both must be updated before either request is sent.
 * Both requests are asynchronous, and their callbacks write into the views and the shared mList.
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

/**
 * 
 * 收到的礼物
 *
 */
public class FragmentMyRecevieGift extends Fragment implements View.OnClickListener {
	
	
	// 页面头部
	private TextView tv_coin_num;
	private TextView tv_date;
	private TextView tv_excep;
	private TextView tv_gift_num;
	// 积分数量，年份，标题，收到礼物数量

	/** 中间部分 **/
	// 获取ListView控件
	mListView lv;
	/**
	 * Backing data for the list. The same instance is handed to every MyAdapter, so clearing it
	 * here also empties the adapter.
	 */
	List<CoinExceptionalBeans> mList = new ArrayList<CoinExceptionalBeans>();
	public Context mContext;
	MyAdapter adapter;
	View view;

	/**
	 * Year used by LoadData. sendCoinList reads the year from tv_date instead, so the two are kept
	 * in step by the dialog handlers.
	 */
	int year;
	Calendar c = Calendar.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The year is set before LoadData and initView because both read it; initView writes it
		// into tv_date, which sendCoinList later reads in onResume.
		view = inflater.inflate(R.layout.fragment_myexceptionnal, null);
		mContext = getActivity();
		 year = c.get(Calendar.YEAR);
		LoadData();
		initView(view);
		initEvent();
		return view;
	}

	// 加载所选年份收到礼物的总积分和次数
	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.company.example/apis/shop/gift/receive-gift-score";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("years", year);
		params.put("sort", "1");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					String result = obj.getString("result");
					// Removing the opening brackets lets the array text returned under result be
					// parsed as the single object it holds. Empty strings leave the existing
					// header text unchanged.
					JSONObject JObj = new JSONObject(result.replace("[", ""));
					String totalScore = JObj.getString("totalScore");
					String times = JObj.getString("times");
					if (!"".equals(totalScore)) {
						tv_coin_num.setText("+" + totalScore);
					}
					if (!"".equals(times)) {
						tv_gift_num.setText(times + "份");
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

	@Override
	public void onResume() {
		super.onResume();
		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		sendCoinList();
	}

	private void initView(View view1) {
		// 初始化mListView控件
		lv = (mListView) view1.findViewById(R.id.lv);
		// 页面顶部
		tv_coin_num = (TextView) view1.findViewById(R.id.tv_coin_num);
		tv_date = (TextView) view1.findViewById(R.id.tv_date);
		tv_date.setText(String.valueOf(year));
		tv_excep = (TextView) view1.findViewById(R.id.tv_excep);
		tv_excep.setText("收到礼物");
		tv_gift_num = (TextView) view1.findViewById(R.id.tv_gift_num);
		tv_gift_num.setVisibility(View.VISIBLE);

	}

	// 点击事件
	private void initEvent() {
		// 选择日期选择器
		tv_date.setOnClickListener(this);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date:
			dialogDate();
			break;

		default:
			break;
		}

	}

	@SuppressLint("ShowToast")
	private void sendCoinList() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.company.example/apis/shop/gift/receive-gift-list";
		String year = tv_date.getText().toString().trim();
		params.put("user_id", SharedPrefUtil.getUserID());
		// This request sends the parameter year, while LoadData sends years.
		params.put("year", year);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					JSONArray result = obj.getJSONArray("result");
					// The result array is read before the success check, so a response without it
					// is handled by the catch and adds no rows.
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
					// A new adapter is built on every success, even when no rows were added, so
					// the list is always bound to the current mList.
					adapter = new MyAdapter(mContext, mList);
					lv.setAdapter(adapter);
					adapter.notifyDataSetChanged();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// On failure, the server's message field is shown as a toast; if the body is
				// missing or is not JSON, the exception is only printed.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					String msg = obj.getString("message");
					Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	/**
	 * Reuses a six-slot selection layout and shows only the first three slots: if the current year
	 * is Y, they read Y, Y-1 and Y-2.
	 */
	private void dialogDate() {
		// 弹出Dialog
		View view = View.inflate(getActivity(), R.layout.dialog_select_edu,
				null);

		TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);

		// 只提供今年及前两年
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

		tv_01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The order matters: tv_date is set before sendCoinList, which reads it, and year
				// is parsed before LoadData, which reads the field. The rows are cleared so the
				// new year's rows replace the old ones instead of being added after them.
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

	/**
	 * 自定义适配器
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<CoinExceptionalBeans> mList;

		/**
		 * Holds the caller's list by reference, so changes the fragment makes to mList show up
		 * here once notifyDataSetChanged is called.
		 */
		MyAdapter(Context context,
				List<CoinExceptionalBeans> list) {
			this.mList = list;
			this.mContext = context;
		}

		public void clear() {
			mList.clear();
			// Notifies through the fragment's adapter field rather than this instance, so it acts
			// on whichever adapter is currently bound.
			FragmentMyRecevieGift.this.adapter.notifyDataSetChanged();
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
			// The row position doubles as the id, since the rows carry no numeric key.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final CoinExceptionalBeans item = mList.get(position);
			vh_schedule vh = null;
			// New rows get their views looked up once and cached in a vh_schedule tag; recycled
			// rows reuse the cached views.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_gift_list, null);
				vh = new vh_schedule();
				// 获取月份
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				// 本月积分总数
				vh.tv_coin_amount = (TextView) convertView
						.findViewById(R.id.tv_coin_amount);
				// 收到的礼物
				vh.tv_con = (TextView) convertView.findViewById(R.id.tv_con);
				// 周几
				vh.tv_theweek = (TextView) convertView
						.findViewById(R.id.tv_theweek);
				// 获取时间
				vh.tv_thetime = (TextView) convertView
						.findViewById(R.id.tv_thetime);
				// 收到
				vh.tv_re_se = (TextView) convertView.findViewById(R.id.tv_re_se);

				// 月份标题栏
				vh.rl_01 = (RelativeLayout) convertView
						.findViewById(R.id.rl_01);
				// 本条获得的积分
				vh.tv_coin_num = (TextView) convertView
						.findViewById(R.id.tv_coin_num);
				vh.img_01 = (ImageView) convertView.findViewById(R.id.img_01);

				vh.img_header = (ImageCircleView) convertView
						.findViewById(R.id.img_header);
				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}

			vh.tv_re_se.setText("收到");

			if (mList.size() != 0) {
				if (item != null) {

					vh.tv_theweek.setText(item.getWeekday());
					// For created_at text shaped like YYYY-MM-DD..., characters 5 to 9 give MM-DD.
					// Shorter text throws.
					vh.tv_thetime.setText(item.getCreated_at().substring(5, 10));
					vh.tv_coin_num.setText("+" + item.getScore());
					vh.tv_con.setText("收到" + item.getGift_name());

					// 头像
					Picasso.with(getActivity())
							.load("http://api.company.example/" + item.getHeadpic())
							.into(vh.img_header);

					Picasso.with(getActivity())
							.load("http://api.company.example/uploads/gift/"
									+ item.getGift_pic()).into(vh.img_01);

					String date = item.getMonths();

					// 同一月份只在第一条上显示月份标题栏
					if (!"null".equals(date) && date != null) {

						if (position == 0) {
							vh.rl_01.setVisibility(View.VISIBLE);
							vh.tv_date.setText(item.getMonths() + "月");
							vh.tv_coin_amount.setText("+"
									+ item.getMonthscore());
						} else if (position > 0) {
							if (date.equals(mList.get(position - 1).getMonths())) {
								vh.rl_01.setVisibility(View.GONE);
							} else {
								vh.rl_01.setVisibility(View.VISIBLE);
								vh.tv_date.setText(item.getMonths() + "月");
								vh.tv_coin_amount.setText("+"
										+ item.getMonthscore());
							}
						}
					}

					// The listener captures this row's item and opens the gift detail screen with
					// the row's id and a type extra of "2".
					convertView.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							String id = item.getId();
							Intent intent = new Intent();
							intent.putExtra("id", id);
							intent.putExtra("type", "2");
							intent.setClass(mContext, SendGiftDeteilActivity.class);
							startActivity(intent);

						}
					});
				}
			}

			return convertView;

		}

	}

	/**
	 * View holder stored as each row's tag, so getView avoids repeated findViewById calls on
	 * recycled rows.
	 */
	private static class vh_schedule {
		TextView tv_con;
		TextView tv_date;
		TextView tv_theweek;
		TextView tv_thetime;
		TextView tv_coin_amount;
		TextView tv_coin_num;
		TextView tv_re_se;
		RelativeLayout rl_01;
		ImageView img_01;
		ImageCircleView img_header;

	}
}
