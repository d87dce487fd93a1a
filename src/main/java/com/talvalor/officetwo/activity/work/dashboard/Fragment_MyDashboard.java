/*
 * Shows a sales dashboard for one selected period: a gauge comparing target and actual amounts,
 * four funnel counters, and a list of horizontal bars for monthly amounts. onCreateView binds the
 * views and sends three POST requests for the current month with time_type "1". It then builds a
 * horizontal strip of period labels in the GridView. Each request callback updates only its own
 * views, and tapping a label marks it as the only selected one and repeats all three requests with
 * that label's time_type and statistics_times. The Calendar, date and IsFirst fields are shared
 * and changed by several methods, so the order of calls matters.
 */
package com.talvalor.officetwo.activity.work.dashboard;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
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
 * 我的仪表板
 */
public class Fragment_MyDashboard extends Fragment implements OnClickListener {

	View view;

	/**
	 * Stays true until the fragment first becomes visible or the strip's last cell is first drawn;
	 * while it is true, drawing that last cell scrolls the strip to its end.
	 */
	Boolean IsFirst = true;

	private TextView tv_targertMoney, tv_trueMoney;

	private TextView tv_saleFunnel_01, tv_saleFunnel_02, tv_saleFunnel_04,
			tv_saleFunnel_05;

	mListView lv;
	MyAdapter adapter;
	List<Item> mList = new ArrayList<Item>();

	int screenWidth;
	/**
	 * bigWidth is the pixel length of a bar for the largest amount, and bigNum is the largest
	 * price in the latest column data; loadColumn sets both before creating the adapter that reads
	 * them for every row.
	 */
	int bigWidth;
	int bigNum;

	GridView gv;
	LayoutParams para;
	MyGridViewAdapter adapterGridView;

	/**
	 * str holds the period labels newest first, and strReal holds the same labels reversed so the
	 * strip reads oldest to newest; mListData has one ItemGridView per strReal entry, in the same
	 * order.
	 */
	List<ItemGridView> mListData = new ArrayList<ItemGridView>();
	String[] str;
	String[] strReal;

	HorizontalScrollView scrollView;

	/**
	 * Shared with doData, which moves it back one year when its loop reaches January.
	 */
	Calendar calendar = Calendar.getInstance();
	private Date date = new Date();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.fragment_my_dashboard, null);

		// screenWidth must be set before loadColumn's callback derives bigWidth from it.
		screenWidth = MathUtil.getPhonePX(getActivity());
		// Must run first: doData reads gv's layout params, and the request callbacks write into
		// the TextViews bound here.
		initView(view);

		// 完成进度
		date = calendar.getTime();
		// The first load always uses time_type "1" with the current yyyy-MM, which matches the
		// "本月" label that initData02 marks as selected.
		loadCompletionRate("1", DateUtil.formatDateToString(date, "yyyy-MM"));
		loadFunnel("1", DateUtil.formatDateToString(date, "yyyy-MM"));
		loadColumn("1", DateUtil.formatDateToString(date, "yyyy-MM"));

		initData02();

		return view;
	}

	@SuppressLint("NewApi")
	private void startPointerAnimation() {
		ImageView img = (ImageView) view.findViewById(R.id.pointer);
		Animation myAnimation_Rotate = new RotateAnimation(0, 50,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF,
				0.5f);
		myAnimation_Rotate.setDuration(1000);
		img.setAnimation(myAnimation_Rotate);

		ObjectAnimator anim3 = ObjectAnimator.ofFloat(img, "Rotation",
				new float[] { 180f, 0f });
		anim3.setDuration(1000);

		anim3.start();
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);

		if (isVisibleToUser) {
			if (IsFirst) {

				// The first visible call sets IsFirst to false; if that happens before the grid's
				// last cell is drawn, the auto-scroll in MyGridViewAdapter.getView is skipped.
				IsFirst = !IsFirst;
			}
		}
	}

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

	private void initData(Long targert_money, Long true_money) {

		ImageView img = (ImageView) view.findViewById(R.id.pointer);

		// The pivot is 72dp across the image and on its top edge, so the pointer swings around
		// that point.
		img.setPivotX(MathUtil.dip2px(getActivity(), 72));
		img.setPivotY(0);

		ObjectAnimator anim3;
		// l is target divided by actual; with double division a zero actual gives Infinity, or NaN
		// when both are zero, and either fails 1 > l and falls to the zero branch.
		double l = (double) targert_money / true_money;
		// l below 1 means the actual amount exceeds the target, so the pointer sweeps the full 180
		// degrees.
		if (1 > l) {
			anim3 = ObjectAnimator.ofFloat(img, "Rotation", new float[] { 0f,
					(float) (180.0) });
			anim3.setDuration(1000);

			anim3.start();
		} else if (0 == true_money) {
			anim3 = ObjectAnimator.ofFloat(img, "Rotation", new float[] { 0f,
					(float) (180.0 * true_money / 1.0) });
			anim3.setDuration(1000);

			anim3.start();
		} else {
			// Proportional sweep: a target of 1000 and an actual of 250 give l = 4, so the pointer
			// ends at 180 * 250 / 1000 = 45 degrees.
			anim3 = ObjectAnimator.ofFloat(img, "Rotation", new float[] { 0f,
					(float) (180.0 * true_money / targert_money) });
			anim3.setDuration(1000);

			anim3.start();
		}
	}

	private void initData02() {

		doData();

		for (int i = 0; i < str.length; i++) {

			ItemGridView item = new ItemGridView();

			// Index length - 3 of strReal is always "本月", so the current month starts selected;
			// for example, a length of 8 selects index 5.
			if (i == str.length - 3) {
				item.flag = "1";
			} else {
				item.flag = "0";
			}

			item.data = strReal[i];

			// Month labels such as "04月" are three characters long, so "04月" gets the current year
			// followed by "-04". "本季度" is also three characters and passes this test, so the
			// equals check for it must stay below this one to overwrite time_type with "2".
			if (strReal[i].length() == 3 && !"".equals("本季度")) {
				// 月
				item.time_type = "1";
				item.statistics_times = DateUtil.formatDateToString(new Date(),
						"yyyy-")
						+ strReal[i].split("月")[0];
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

			// Year labels are a four-digit year plus "年", which is five characters; replacing "年"
			// with "-01" gives yyyy-01 with time_type "3".
			if (strReal[i].length() == 5) {
				// 年
				item.time_type = "3";
				item.statistics_times = strReal[i].replace("年", "-01");
			}

			mListData.add(item);
		}

		adapterGridView = new MyGridViewAdapter(mListData, getActivity());
		gv.setAdapter(adapterGridView);
	}

	private void doData() {

		Calendar today = Calendar.getInstance();

		// The array length is the current month number plus three: month 5 gives 8 slots, and
		// month 1 gives 4.
		str = new String[Integer.parseInt(DateUtil
				.formatDateToString(date, "MM")) + 3];
		strReal = new String[Integer.parseInt(DateUtil.formatDateToString(date,
				"MM")) + 3];

		para = gv.getLayoutParams();

		int dateNum = str.length;
		// Each label is 50dp wide and there is one column per label, so the grid forms a single
		// row inside the HorizontalScrollView.
		para.width = MathUtil.dip2px(getActivity(), 50) * dateNum;

		gv.setLayoutParams(para);
		gv.setNumColumns(dateNum);

		date = calendar.getTime();

		str[0] = "本年";
		str[1] = "本季度";
		str[2] = "本月";

		// In January there is no earlier month of the current year, so the fourth slot holds the
		// previous year and the loop below runs zero times.
		if (str.length == 4) {
			str[3] = today.get(Calendar.YEAR) - 1 + "年";
		}
		// Each pass moves today back one month. For month 5, slots 3 to 6 get "04月", "03月", "02月"
		// and "01月"; on "01" the last slot gets the previous year and the loop stops.
		for (int i = 0; i < str.length - 4; i++) {
			String datestr;
			today.add(Calendar.MONTH, -1);
			date = today.getTime();
			datestr = DateUtil.formatDateToString(date, "MM月");
			str[i + 3] = datestr;

			String mouth = DateUtil.formatDateToString(date, "MM");
			if ("01".equals(mouth)) {
				// This moves the shared calendar field back a year, and the change stays for any
				// later read.
				calendar.add(Calendar.YEAR, -1);
				str[str.length - 1] = Integer.parseInt(DateUtil
						.formatDateToString(date, "yyyy")) - 1 + "年";
				break;
			}
		}

		// Reverses the order: for month 5, strReal becomes the previous year, "01月", "02月", "03月",
		// "04月", "本月", "本季度", "本年".
		for (int i = 0; i < str.length; i++) {
			strReal[i] = str[str.length - i - 1];
		}
	}

	/**
	 * data is the label text, and flag "1" marks the one selected cell while "0" marks the others;
	 * time_type and statistics_times become the request parameters when the cell is tapped.
	 */
	public static class ItemGridView {
		public String data;
		public String flag;
		public String time_type;
		public String statistics_times;
	}

	/**
	 * Posts the period together with the stored company and user ids and statistics_range "1". A
	 * success response shows the target and actual amounts and animates the gauge through
	 * initData, while failures and parse errors leave the previous values on screen.
	 */
	private void loadCompletionRate(String time_type, String statistics_times) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-service.example/apis/crm/statistics/statistics-info";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("time_type", time_type);
		params.put("statistics_times", statistics_times);
		params.put("statistics_range", "1");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] headers,
					byte[] responseBody, Throwable arg3) {

			}

			@Override
			public void onSuccess(int arg0, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						// Both amounts are parsed before any view is touched, so one bad value
						// leaves every view unchanged.
						long targert_money = Long.parseLong(o
								.getString("targert_money"));
						long true_money = Long.parseLong(o
								.getString("true_money"));
						tv_targertMoney.setText(targert_money + "");
						tv_trueMoney.setText(true_money + "");
						initData(targert_money, true_money);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Sends the same parameters to the funnel endpoint and fills the four funnel counters when the
	 * response reports success.
	 */
	private void loadFunnel(String time_type, String statistics_times) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-service.example/apis/crm/statistics/funnel-info";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("time_type", time_type);
		params.put("statistics_times", statistics_times);
		params.put("statistics_range", "1");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onFailure(int arg0, Header[] headers,
					byte[] responseBody, Throwable arg3) {

			}

			@Override
			public void onSuccess(int arg0, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						// Every count is parsed first; if any one is not an integer, the catch
						// skips all four setText calls.
						int leads = Integer.parseInt(o.getString("leads"));
						int custorm = Integer.parseInt(o.getString("custorm"));
						int business = Integer.parseInt(o
								.getString("business"));
						int contract = Integer.parseInt(o
								.getString("contract"));
						int winBill = Integer.parseInt(o.getString("winBill"));

						int[] is = { leads, custorm, business, contract,
								winBill };

						tv_saleFunnel_01.setText(leads + "");
						tv_saleFunnel_02.setText(custorm + "");
						tv_saleFunnel_04.setText(contract + "");
						tv_saleFunnel_05.setText(winBill + "");

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadColumn(String time_type, String statistics_times) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-service.example/apis/crm/statistics/column-info";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("time_type", time_type);
		params.put("statistics_times", statistics_times);
		params.put("statistics_range", "1");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int arg0, Header[] headers,
					byte[] responseBody, Throwable arg3) {

			}

			@Override
			public void onSuccess(int arg0, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// mList is replaced before the prices are parsed, so a price that is not
						// an integer leaves the new list in the field while the ListView keeps its
						// old adapter.
						mList = JSON.parseArray(obj.getString("result"),
								Item.class);

						// The bar for the largest price gets this length, which leaves 130dp of
						// the screen width for the date and amount labels.
						bigWidth = screenWidth - MathUtil.dip2px(getActivity(), 130);

						int[] str = new int[mList.size()];
						for (int i = 0; i < str.length; i++) {
							str[i] = Integer.parseInt(mList.get(i).prices);
						}

						// bigNum must be set before the adapter is attached, because
						// MyAdapter.getView divides by it for every row.
						bigNum = getMax(str);

						adapter = new MyAdapter(getActivity(), mList);
						lv.setAdapter(adapter);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Returns the largest element, or 0 for an empty array; starting from the first element keeps
	 * the result correct when all values are negative.
	 */
	public static int getMax(int[] arr) {
		int max = arr.length > 0 ? arr[0] : 0;
		for (int x = 1; x < arr.length; x++) {
			if (arr[x] > max) {
				max = arr[x];
			}
		}
		return max;
	}

	/**
	 * Draws the period strip from the list it is given. Its click handler changes the fragment's
	 * mListData directly, so it relies on that being the same list.
	 */
	public class MyGridViewAdapter extends BaseAdapter {
		private List<ItemGridView> mItemList;
		private Context mContext;

		public MyGridViewAdapter(List<ItemGridView> list, Context context) {
			mItemList = list;
			mContext = context;
		}

		public void update(List<ItemGridView> list) {
			mItemList = list;
			notifyDataSetChanged();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ItemGridView item = (ItemGridView) getItem(position);
			final int pos = position;
			ViewHolderGridView holder;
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

			// flag "0" gets the normal text colour and any other value gets blue, which marks the
			// selected cell.
			if ("0".equals(item.flag)) {
				holder.tv.setTextColor(getResources().getColor(
						R.color.tv_color_02));
			} else {
				holder.tv.setTextColor(getResources().getColor(
						R.color.tv_color_blue));
			}

			// When the last label is first drawn, the strip jumps right; 80dp per label is more
			// than the 50dp cell width, and HorizontalScrollView.scrollTo clamps to the content
			// width, so the strip ends at its right edge.
			if (position == mListData.size() - 1 && IsFirst) {
				IsFirst = false;
				scrollView.scrollTo(MathUtil.dip2px(getActivity(), strReal.length * 80), 0);
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Clears every flag, using str.length, which equals mListData's size, then
					// marks the tapped cell so that exactly one cell is selected.
					for (int i = 0; i < str.length; i++) {
						mListData.get(i).flag = "0";
					}
					mListData.get(pos).flag = "1";

					notifyDataSetChanged();

					// The three requests are independent of each other, so each group of views
					// updates as soon as its own response arrives.
					loadCompletionRate(item.time_type, item.statistics_times);
					loadFunnel(item.time_type, item.statistics_times);
					loadColumn(item.time_type, item.statistics_times);

				}
			});
			return convertView;
		}
	}

	private static class ViewHolderGridView {
		LinearLayout ll;
		TextView tv;
	}

	/**
	 * One row of column data: months is shown with "月" appended, and prices is parsed as an int in
	 * loadColumn and as a double in MyAdapter.
	 */
	public static class Item {
		public String months;
		public String prices;
	}

	/**
	 * Draws one row per Item, with a bar view whose width is proportional to the row's price.
	 */
	public class MyAdapter extends BaseAdapter {
		List<Item> data;
		Context mContext;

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
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item item = (Item) getItem(position);
			ViewHolder vh;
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

			android.view.ViewGroup.LayoutParams para = vh.v.getLayoutParams();
			// The bar width scales the price against the largest price: with bigWidth 600 px,
			// bigNum 2000 and a price of 500, the bar is 600 * 500 / 2000 = 150 px.
			para.width = (int) (bigWidth
					* Double.parseDouble(item.prices) / bigNum);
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
		TextView tv_date, tv_num;
		ImageView img;
		LinearLayout ll;
		View v;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		}
	}

}
