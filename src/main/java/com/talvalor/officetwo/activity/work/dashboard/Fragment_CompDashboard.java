/*
 * Builds a company sales dashboard fragment with three parts: a row of period selectors in a
 * horizontally scrolled GridView, a completion-rate gauge with funnel counts, and a bar list, all
 * fed by three POST requests. onCreateView binds the views, fires all three requests for the
 * current month, then builds the selector row. Tapping a selector highlights it and reruns all
 * three requests with that cell's time_type and statistics_times. Responses arrive asynchronously
 * and overwrite the bound TextViews and the bar state (mList, bigWidth, bigNum) that MyAdapter
 * reads when drawing bars.
 */
package com.talvalor.officetwo.activity.work.dashboard;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 企业销售仪表盘
 */
public class Fragment_CompDashboard extends Fragment implements OnClickListener {
	View view;
	MyAdapter adapter;
	MyGridViewAdapter adapterGridView;
	/**
	 * Screen width in pixels from MathUtil.getPhonePX, set in onCreateView and used by loadColumn
	 * to size the bars.
	 */
	int screenWidth;
	/**
	 * Pixel width of the longest bar; together with bigNum it scales every bar in MyAdapter, so
	 * both are set before that adapter is attached.
	 */
	int bigWidth;
	int bigNum;
	ViewGroup.LayoutParams para;
	/**
	 * True until the fragment first becomes visible or the grid first draws its last cell; the
	 * selector row auto-scrolls only while it is still true.
	 */
	Boolean IsFirst = true;
	HorizontalScrollView scrollView;
	/**
	 * Replaced wholesale by each successful loadColumn response rather than appended to.
	 */
	List<Item> mList = new ArrayList<Item>();
	/**
	 * Selector cells, filled once by initData02 in strReal order; the click handler changes their
	 * flag fields in place.
	 */
	List<ItemGridView> mListData = new ArrayList<ItemGridView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_my_dashboard, null);
		screenWidth = MathUtil.getPhonePX(getActivity());
		// Views must be bound before the loaders and initData02 run, since doData resizes gv and
		// the response handlers write into the bound TextViews.
		initView(view);
		date  = calendar.getTime();
		// The first load uses time_type 1 and the current yyyy-MM, matching the 本月 cell that
		// initData02 highlights, so the initial charts agree with the selection.
		loadCompletionRate("1", DateUtil.formatDateToString(date, "yyyy-MM"));
		loadFunnel("1", DateUtil.formatDateToString(date, "yyyy-MM"));
		loadColumn("1", DateUtil.formatDateToString(date, "yyyy-MM"));
		initData02();
		return view;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Flips only once; after that the grid adapter's auto-scroll no longer runs, so the
			// scroll happens only if the last grid cell is drawn while IsFirst is still true.
			if (IsFirst) {
				IsFirst = !IsFirst;
			}
		}
	}

	private TextView tv_targertMoney, tv_trueMoney, tv_saleFunnel_01,
			tv_saleFunnel_02, tv_saleFunnel_04, tv_saleFunnel_05;
	mListView lv;

	private void initView(View view) {
		tv_targertMoney = (TextView) view.findViewById(R.id.tv_targertMoney);
		tv_trueMoney = (TextView) view.findViewById(R.id.tv_trueMoney);
		tv_saleFunnel_01 = (TextView) view.findViewById(R.id.tv_saleFunnel_01);
		tv_saleFunnel_02 = (TextView) view.findViewById(R.id.tv_saleFunnel_02);
		tv_saleFunnel_04 = (TextView) view.findViewById(R.id.tv_saleFunnel_04);
		tv_saleFunnel_05 = (TextView) view.findViewById(R.id.tv_saleFunnel_05);
		lv = (mListView) view.findViewById(R.id.lv);
		lv.setFocusable(false);
		scrollView = (HorizontalScrollView) view
				.findViewById(R.id.scrollView);
		gv = (GridView) view.findViewById(R.id.gridView);
	}

	// 完成率指针动画
	private void initData(Long targert_money, Long true_money) {
		ImageView img = (ImageView) view.findViewById(R.id.pointer);
		img.setPivotX(135);
		img.setPivotY(5);
		// Target divided by actual; with true_money 0 the double division gives Infinity, or NaN
		// when both are 0, and neither is below 1, so that case reaches the next branch instead of
		// throwing.
		double l = (double) targert_money / true_money;
		// Actual above target pins the needle at the full 180 degrees: target 200 and actual 300
		// give about 0.67 and a 180-degree sweep. A target of 0 with a positive actual also lands
		// here, since the ratio is 0.
		if (1 > l) {
			ObjectAnimator.ofFloat(img, "Rotation", 0, 180).setDuration(1000)
					.start();
		} else if (0 == true_money) {
			// With actual 0 this computes 180 * 0 = 0, so the needle stays at its start.
			ObjectAnimator.ofFloat(img, "Rotation",
					0, (float) (180 * (double) true_money / 1)).setDuration(1000)
					.start();
		} else {
			// Here actual is at most target and the needle turns proportionally: target 200 and
			// actual 50 give 180 * 50 / 200 = 45 degrees.
			ObjectAnimator.ofFloat(
					img,
					"Rotation",
					0, (float) (180 * (double) true_money
							/ (double) targert_money)).setDuration(1000)
					.start();
		}
	}

	/**
	 * Labels built by doData: str runs newest first (本年, 本季度, 本月, past months, then the previous
	 * year), and strReal is the same list reversed, which is the grid's left-to-right order.
	 */
	String[] str;
	String[] strReal;

	// 初始化GridView数据源
	private void initData02() {
		// Fills str and strReal and sizes gv; it must run first because the loop below reads both
		// arrays.
		doData();
		for (int i = 0; i < str.length; i++) {
			ItemGridView item = new ItemGridView();
			// Index length-3 of strReal holds 本月 (str[2] reversed), so the current month starts
			// highlighted.
			if (i == str.length - 3) {
				item.flag = "1";
			} else {
				item.flag = "0";
			}
			item.data = strReal[i];
			// Month labels like 04月 are three characters and become the current year followed by
			// -04. 本季度 is also three characters and matches here, so the 本季度 check below must stay
			// after this one to overwrite its values.
			if (strReal[i].length() == 3 && !"".equals("本季度")) {
				item.time_type = "1";
				item.statistics_times = DateUtil.formatDateToString(new Date(),
						"yyyy-") + strReal[i].split("月")[0];
			}
			if (strReal[i].equals("本月")) {
				item.time_type = "1";
				item.statistics_times = DateUtil.formatDateToString(new Date(),
						"yyyy-MM");
			}
			if (strReal[i].equals("本季度")) {
				item.time_type = "2";
				item.statistics_times = DateUtil.formatDateToString(new Date(),
						"yyyy-MM");
			}
			if (strReal[i].equals("本年")) {
				item.time_type = "3";
				item.statistics_times = DateUtil.formatDateToString(new Date(),
						"yyyy-MM");
			}
			// The previous-year label is four digits plus 年, five characters in all; 年 is replaced
			// so it becomes those digits followed by -01, with time_type 3.
			if (strReal[i].length() == 5) {
				item.time_type = "3";
				item.statistics_times = strReal[i].replace("年", "-01");
			}
			mListData.add(item);
		}
		// Created once; later selection changes only mutate mListData and call
		// notifyDataSetChanged.
		adapterGridView = new MyGridViewAdapter(mListData, getActivity());
		gv.setAdapter(adapterGridView);
	}

	GridView gv;

	// 处理数据
	Calendar calendar = Calendar.getInstance();
	private Date date = new Date();
	private void doData() {
		Calendar today = Calendar.getInstance();
		// One cell per month of the current month number plus three fixed cells: month 05 gives 8
		// cells, month 01 gives 4.
		str = new String[Integer.parseInt(DateUtil.formatDateToString(date, "MM")) + 3];
		strReal = new String[Integer.parseInt(DateUtil.formatDateToString(date, "MM")) + 3];

		para = gv.getLayoutParams();
		int dateNum = str.length;
		// 设置GridView总体宽度
		para.width = MathUtil.dip2px(getActivity(), 50) * dateNum;
		// Each cell is 50dp wide, so 8 cells make a 400dp grid that the HorizontalScrollView can
		// scroll. The column count equals the cell count to keep them in one row.
		gv.setLayoutParams(para);
		gv.setNumColumns(dateNum);

		date  = calendar.getTime();

		str[0] = "本年";
		str[1] = "本季度";
		str[2] = "本月";

		// Default year label for the last slot, rewritten inside the loop when January is reached.
		str[str.length - 1] = (today.get(Calendar.YEAR) - 1 + "年");
		// Steps back one month per slot into str[3..]. In May, i runs 0..3 and gives 04月, 03月,
		// 02月, 01月, and the January check ends the loop. In January the bound is 0, so no month
		// cells are written.
		for (int i = 0; i < str.length - 4; i++) {
			today.add(Calendar.MONTH, -1);
			date = today.getTime();
			str[3 + i] = DateUtil.formatDateToString(date, "MM月");
			if ("01".equals(DateUtil.formatDateToString(date, "MM"))) {
				calendar.add(Calendar.YEAR, -1);
				// Year of the January just reached minus one, the same previous year as the
				// default above.
				str[str.length - 1] = (Integer.parseInt(DateUtil.formatDateToString(date,
						"yyyy")) - 1 + "年");
				break;
			}
		}
		// Reverses into strReal so the grid reads oldest to newest: previous year, 01月 … 04月, 本月,
		// 本季度, 本年.
		for (int i = 0; i < str.length; i++) {
			strReal[i] = str[str.length - i - 1];
		}
	}

	// 完成率
	private void loadCompletionRate(String time_type, String statistics_times) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-portal.example/apis/crm/statistics/statistics-info";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("time_type", time_type);// 1：月，2：季度，3：年
		params.put("statistics_times", statistics_times);
		// All three loaders send statistics_range as the constant 3; the other two values come
		// from the selected cell or, at start, the current month.
		params.put("statistics_range", "3");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Runs later on the response. Any JSON or number-parse error is caught and
				// printed, leaving the previous amounts and needle unchanged; failures are ignored
				// entirely.
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						long targert_money = Long.parseLong(o
								.getString("targert_money"));
						long true_money = Long.parseLong(o
								.getString("true_money"));
						tv_targertMoney.setText("" + targert_money);
						tv_trueMoney.setText("" + true_money);
						initData(targert_money, true_money);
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

	// 销售漏斗
	private void loadFunnel(String time_type, String statistics_times) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-portal.example/apis/crm/statistics/funnel-info";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("time_type", time_type);// 1：月，2：季度，3：年
		params.put("statistics_times", statistics_times);
		params.put("statistics_range", "3");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						// Every count arrives as a string. One non-numeric value throws before any
						// setText, so the funnel texts keep their old values.
						int leads = Integer.parseInt(o.getString("leads"));
						int custorm = Integer.parseInt(o.getString("custorm"));
						int business = Integer.parseInt(o
								.getString("business"));
						int contract = Integer.parseInt(o
								.getString("contract"));
						int winBill = Integer.parseInt(o.getString("winBill"));
						int[] is = new int[] { leads, custorm, business,
								contract, winBill };

						tv_saleFunnel_01.setText("" + leads);
						tv_saleFunnel_02.setText("" + custorm);
						tv_saleFunnel_04.setText("" + contract);
						tv_saleFunnel_05.setText("" + winBill);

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

	// 柱状图
	private void loadColumn(String time_type, String statistics_times) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-portal.example/apis/crm/statistics/column-info";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("time_type", time_type);// 1：月，2：季度，3：年
		params.put("statistics_times", statistics_times);
		params.put("statistics_range", "3");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Prices must be integer strings, because they pass through
						// Integer.parseInt below before the adapter reads them as doubles.
						mList = JSON.parseArray(obj.getString("result"),
								Item.class);

						// The widest bar spans the screen width minus 130dp.
						bigWidth = screenWidth
								- MathUtil.dip2px(getActivity(), 130);

						int[] str = new int[mList.size()];
						for (int i = 0; i < str.length; i++) {
							str[i] = Integer.parseInt(mList.get(i).prices);
						}
						// The largest price becomes the full-width reference: prices 100 and 400
						// with bigWidth 600px give bars of 150px and 600px.
						bigNum = getMax(str);
						// A new adapter is attached on every response, so it always reads the
						// bigWidth and bigNum just computed.
						adapter = new MyAdapter(getActivity(), mList);
						lv.setAdapter(adapter);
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

	// 获取最大值
	public static int getMax(int[] arr) {
		// An empty array returns 0, so an empty result list sets bigNum to 0.
		int max = arr.length > 0 ? arr[0] : 0, x = 1;
		for (x = 1; x < arr.length; x++)
			if (arr[x] > max)
				max = arr[x];
		return max;
	}

	// 柱状图
	public static class Item {
		public String months;// 月份
		public String prices;// 金额
	}

	/**
	 * Binds one row per Item: the month with 月 appended, the amount after the rmb string, and a
	 * bar sized from the fragment's bigWidth and bigNum.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		MyAdapter(Context context, List<Item> list) {
			mContext = context;
			data = list;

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder vh = null;
			final Item item = (Item) getItem(position);
			// Rows are inflated once and their views cached in a ViewHolder tag; recycled rows
			// reuse that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_ranking_list02, null);

				vh = new ViewHolder();
				vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				vh.tv_date = (TextView) convertView
						.findViewById(R.id.item_tvDate);
				vh.tv_num = (TextView) convertView
						.findViewById(R.id.item_tvMoney);
				vh.v = convertView.findViewById(R.id.item_v);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_date.setText(item.months + "月");

			vh.tv_num.setText(getResources().getString(R.string.rmb)
					+ item.prices);

			// 设置矩形的宽度
			ViewGroup.LayoutParams para = vh.v.getLayoutParams();
			// If every price is 0, bigNum is 0 and 0.0 / 0 is NaN, which the int cast turns into
			// 0, so the bars collapse instead of throwing.
			para.width = (int) (bigWidth * Double.parseDouble(item.prices) / bigNum);
			vh.v.setLayoutParams(para);

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		LinearLayout ll;
		TextView tv_date, tv_num;
		View v;
		ImageView img;
	}

	/**
	 * One period selector cell. Flag 1 marks the highlighted cell and 0 the rest, and the click
	 * handler keeps exactly one cell at 1.
	 */
	public static class ItemGridView {
		public String data;
		public String flag;
		// 统计类型：1月,2季,3年
		public String time_type;
		// 本类型的值，格式 yyyy-MM
		public String statistics_times;
	}

	private static class ViewHolderGridView {
		LinearLayout ll;
		TextView tv;
	}

	public class MyGridViewAdapter extends BaseAdapter {
		private List<ItemGridView> mItemList;
		private Context mContext;

		public MyGridViewAdapter(List<ItemGridView> list, Context context) {
			mItemList = list;
			mContext = context;
		}

		/**
		 * Swaps in a new list, but the click handler and scroll check still index mListData and
		 * str, so the lists must stay the same size.
		 */
		public void update(List<ItemGridView> list) {
			mItemList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Counts null as empty, so the adapter can exist before its data is set.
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderGridView holder = null;
			final int pos = position;
			final ItemGridView item = (ItemGridView) getItem(position);
			if (convertView == null) {
				holder = new ViewHolderGridView();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_select_data, null);
				holder.tv = (TextView) convertView
						.findViewById(R.id.item_tvDate);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGridView) convertView.getTag();
			}
			holder.tv.setText(item.data);

			if ("0".equals(item.flag)) {
				holder.tv.setTextColor(getResources().getColor(
						R.color.tv_color_02));
			} else {
				holder.tv.setTextColor(getResources().getColor(
						R.color.tv_color_blue));
			}
			// When the last cell is first drawn, scrolls to strReal.length * 80dp. That is beyond
			// the grid's 50dp-per-cell width, and HorizontalScrollView clamps it to the right end,
			// showing 本月, 本季度 and 本年.
			if (position == mListData.size() - 1 && IsFirst) {
				IsFirst = false;
				scrollView.scrollTo(
						MathUtil.dip2px(getActivity(), strReal.length * 80), 0);// 跳到指定的位置
			}
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears every flag and then sets the tapped cell, so the highlight moves
					// instead of piling up. The bound str.length equals mListData's size as
					// initData02 built it.
					for (int i = 0; i < str.length; i++) {
						mListData.get(i).flag = "0";
					}
					mListData.get(pos).flag = "1";
					notifyDataSetChanged();
					// 刷新图表
					loadCompletionRate(item.time_type, item.statistics_times);
					// 刷新销售漏斗
					loadFunnel(item.time_type, item.statistics_times);
					// 刷新柱状图
					loadColumn(item.time_type, item.statistics_times);
				}
			});
			return convertView;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored, and the switch has no case for any request
		// code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// The switch has no case for any view id, so every click ends at default.
		switch (v.getId()) {
		default:
			break;
		}
	}
}
