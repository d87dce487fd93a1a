/*
 * Shows a department sales dashboard with a gauge pointer turned by target versus actual amount,
 * sales-funnel counts, and a bar list of monthly amounts. Each part is filled by its own
 * asynchronous POST that carries the company and user ids, a period and statistics_range "2".
 * onCreateView wires the views, requests the current month with time_type "1", and builds a
 * horizontal strip of period selectors. Tapping a selector marks it and reissues all three
 * requests for its period. Response handlers write shared fields (mList, bigWidth, bigNum) that
 * the bar adapter reads while drawing rows.
 */
package com.talvalor.officetwo.activity.work.dashboard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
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
 * 部门仪表盘
 */

public class Fragment_DeptDashboard extends Fragment implements View.OnClickListener {
	
	int screenWidth;
	/**
	 * bigWidth is the widest bar in pixels and bigNum the largest amount in the last bar response;
	 * a row's bar is bigWidth*price/bigNum wide, so the largest amount fills bigWidth (600px, max
	 * 5000, price 2500 gives 300px).
	 */
	int bigWidth,bigNum;
	mListView lv;
	View view;
	HorizontalScrollView scrollView;

	/**
	 * Gates the one-time scroll to the end of the selector strip in MyGridViewAdapter.getView;
	 * setUserVisibleHint also clears it on first visibility, and whichever runs first wins.
	 */
	Boolean IsFirst = true;
	/**
	 * str holds the period labels newest first, and strReal holds the same labels reversed, which
	 * is the left-to-right grid order.
	 */
	String []str;
	String []strReal;
	List<Item> mList = new ArrayList<Item>();
	List<ItemGridView> mListData = new ArrayList<>();
	MyAdapter adapter;
	MyGridViewAdapter adapterGridView;
	ViewGroup.LayoutParams para;

	
	/**
	 * Shared by onCreateView and doData; doData can move it back one year when it reaches January.
	 */
	Calendar calendar = Calendar.getInstance();
	private Date date = new Date();

	private TextView tv_targertMoney,
					tv_trueMoney,
					tv_saleFunnel_01,
					tv_saleFunnel_02,
					tv_saleFunnel_04,
					tv_saleFunnel_05;
	GridView gv;

	public View onCreateView (LayoutInflater inflater, ViewGroup container,
							  Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
			view = inflater.inflate(R.layout.fragment_my_dashboard, null);
			screenWidth = MathUtil.getPhonePX(getActivity());
			initView(view);

			// initView must already have run, because initData02 reads the grid's layout params
			// through doData.
			date = calendar.getTime();
			loadCompletionRate("1", DateUtil.formatDateToString(date, "yyyy-MM"));
			loadFunnel("1", DateUtil.formatDateToString(date, "yyyy-MM"));
			loadColumn("1", DateUtil.formatDateToString(date, "yyyy-MM"));
			initData02();
		
		return view;
	}
	
	/**
	 * Only the first visible call clears IsFirst; later calls change nothing here.
	 */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if(isVisibleToUser && IsFirst) {
			IsFirst = !IsFirst;
		}
	}
	
	private void initView(View view){
		tv_targertMoney = (TextView)view.findViewById(R.id.tv_targertMoney);
		tv_trueMoney = (TextView)view.findViewById(R.id.tv_trueMoney);
		tv_saleFunnel_01 = (TextView)view.findViewById(R.id.tv_saleFunnel_01);
		tv_saleFunnel_02 = (TextView)view.findViewById(R.id.tv_saleFunnel_02);
		tv_saleFunnel_04 = (TextView)view.findViewById(R.id.tv_saleFunnel_04);
		tv_saleFunnel_05 = (TextView)view.findViewById(R.id.tv_saleFunnel_05);
		lv = (mListView) view.findViewById(R.id.lv);
		lv.setFocusable(false);

		scrollView = (HorizontalScrollView) view.findViewById(R.id.scrollView);
		gv = (GridView) view.findViewById(R.id.gridView);
	}
	

	/**
	 * The pointer pivots at (135,5) px and rotates from 0 over one second. If target/true is below
	 * 1 (actual above target, or target 0 with actual above 0), it turns the full 180 degrees. If
	 * true_money is 0, the angle is 0, including the 0/0 case, where the comparison with NaN is
	 * false.
	 */
	private void initData(Long targert_money, Long true_money){
		ImageView img = (ImageView)view.findViewById(R.id.pointer);
		img.setPivotX(135);
		img.setPivotY(5);
		double l = (double) targert_money / (double) true_money;
		if(1 > l){
            ObjectAnimator.ofFloat(img, "Rotation", 0, 180)
            .setDuration(1000)
            .start();
		}else if(0 == true_money){
            ObjectAnimator.ofFloat(img, "Rotation", 0, (float)(180*true_money/1))
            .setDuration(1000)
            .start();
		}else{
            // Here actual is at most target, so the angle is proportional: target 10000 and actual
            // 2500 give 180*2500/10000 = 45 degrees.
            ObjectAnimator.ofFloat(img, "Rotation", 0, (float)(180.0*true_money/targert_money))
            .setDuration(1000)
            .start();
		}
	}

	/**
	 * Turns each label of strReal into a selector item carrying the time_type and statistics_times
	 * sent when it is tapped, then binds the grid.
	 */
	private void initData02(){

		doData();
		for (int i = 0; i < str.length; i++) {
			ItemGridView item = new ItemGridView();
			// After the reversal, strReal[length-3] equals str[2], this month's label, so the
			// current month starts selected, matching the initial requests.
			if (i == str.length - 3) {
				item.flag = "1";
			} else {
				item.flag = "0";
			}
			item.data = strReal[i];

			// Three-character labels are month labels such as "03月", sent monthly as current year
			// plus "-03". "本季度" is also three characters and enters here, but the branch below
			// overwrites both of its fields.
			if (strReal[i].length()==3 && !"".equals("本季度")) {
				item.time_type = "1";
				item.statistics_times = DateUtil.formatDateToString(new Date(), "yyyy-") + strReal[i].split("月")[0];
			}
			// This month, this quarter and this year all send the current yyyy-MM and differ only
			// by time_type 1, 2 or 3.
			if (strReal[i].equals("本月")) {
				item.time_type = "1";
				item.statistics_times = DateUtil.formatDateToString(new Date(), "yyyy-MM");
			}
			if (strReal[i].equals("本季度")) {
				item.time_type = "2";
				item.statistics_times = DateUtil.formatDateToString(new Date(), "yyyy-MM");
			}
			if (strReal[i].equals("本年")) {
				item.time_type = "3";
				item.statistics_times = DateUtil.formatDateToString(new Date(), "yyyy-MM");
			}
			// Five-character labels are last year's "yyyy年", sent yearly as "yyyy-01".
			if (strReal[i].length()==5) {
				item.time_type = "3";
				item.statistics_times = strReal[i].replace("年","-01");
			}

			mListData.add(item);
		}

		adapterGridView = new MyGridViewAdapter(mListData,getActivity());
		gv.setAdapter(adapterGridView);
	}

	/**
	 * Sizes the labels as current month + 3. For April that is 7: three fixed entries, March,
	 * February, January, and last year's slot. The loop stops at i<3 (i+3<6) and breaks on January
	 * after filling the last slot. In January the size is 4 and the loop never runs, so the check
	 * before it fills the last slot.
	 */
	private void doData(){
		Calendar today = Calendar.getInstance();
		str = new String[Integer.parseInt(DateUtil.formatDateToString(date, "MM"))+3];
		strReal = new String[Integer.parseInt(DateUtil.formatDateToString(date, "MM"))+3];
		para = gv.getLayoutParams();
		int dateNum = str.length;
		// One row with one 50dp column per label, so the grid grows wider than the screen and
		// scrolls horizontally.
		para.width = MathUtil.dip2px(getActivity(), 50) * dateNum;
		gv.setLayoutParams(para);
		gv.setNumColumns(dateNum);
		date = calendar.getTime();
		str[0] = "本年";
		str[1] = "本季度";
		str[2] = "本月";
		// in January there are no earlier months of this year, only last year
		if ("01".equals(DateUtil.formatDateToString(date, "MM"))) {
			str[str.length - 1] = Integer.parseInt(DateUtil.formatDateToString(date, "yyyy")) -1 +"年";
		}
		for (int i = 0; i < 11 && i + 3 < str.length - 1; i++) {
			today.add(Calendar.MONTH,-1);//月份减1
			date = today.getTime();
			/**
			 * 最近的月份显示
			 * */
			str[i+3] = DateUtil.formatDateToString(date, "MM月");
			if ("01".equals(DateUtil.formatDateToString(date, "MM"))) {
				// Changes the shared calendar, not the local one; the year label below comes from
				// the local date.
				calendar.add(Calendar.YEAR,-1);//年份减1
				str[str.length - 1] = Integer.parseInt(DateUtil.formatDateToString(date, "yyyy")) -1 +"年";
				break;
			}
		}
		// Reverses so the oldest period is on the left and this year is at the far right.
		for (int i = 0; i < str.length; i++) {
			strReal[i] = str[str.length-i-1];
		}
	}

	//目标达成率
	private void loadCompletionRate(String time_type,String statistics_times) {
		// Posts the period and, on a success flag, reads result.targert_money and
		// result.true_money as long text, shows both and animates the pointer. Any JSON or number
		// error is only printed, so the views keep their previous values; a failed request does
		// nothing.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://crm.example/apis/crm/statistics/statistics-info";
		/**
		 *            time_type    统计方式： 1-月， 2-季度， 3-年
		 *            statistics_times    时间格式如2016-01(表示2016年01月)
		 */
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("time_type", time_type);
		params.put("statistics_times", statistics_times);
		params.put("statistics_range", "2");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						long targert_money = Long.parseLong(o.getString("targert_money"));
						long true_money = Long.parseLong(o.getString("true_money"));
						tv_targertMoney.setText(targert_money + "");
						tv_trueMoney.setText(true_money + "");

						initData(targert_money, true_money);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	//销售漏斗
	private void loadFunnel(String time_type,String statistics_times) {
		// All five counts must parse as int before any view is set; if one fails, none of the four
		// shown counts change.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://crm.example/apis/crm/statistics/funnel-info";
		/**
		 *            time_type    统计方式： 1-月， 2-季度， 3-年
		 *            statistics_times    时间格式如2016-01(表示2016年01月)
		 */
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("time_type", time_type);
		params.put("statistics_times", statistics_times);
		params.put("statistics_range", "2");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						int leads = Integer.parseInt(o.getString("leads"));
						int custorm = Integer.parseInt(o.getString("custorm"));
						int business = Integer.parseInt(o.getString("business"));
						int contract = Integer.parseInt(o.getString("contract"));
						int winBill = Integer.parseInt(o.getString("winBill"));
						int[] is = { leads, custorm, business, contract, winBill };
						tv_saleFunnel_01.setText(leads + "");
						tv_saleFunnel_02.setText(custorm + "");
						tv_saleFunnel_04.setText(contract + "");
						tv_saleFunnel_05.setText(winBill + "");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	//柱状图
	private void loadColumn(String time_type,String statistics_times) {
		// On success, fastjson replaces mList with the result array. Every price must be integer
		// text, or the exception leaves the old adapter in place.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://crm.example/apis/crm/statistics/column-info";
		/**
		 *            time_type    统计方式： 1-月， 2-季度， 3-年
		 *            statistics_times    时间格式如2016-01(表示2016年01月)
		 */
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("time_type", time_type);
		params.put("statistics_times", statistics_times);
		params.put("statistics_range", "2");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {

						mList = JSON.parseArray(obj.getString("result"), Item.class);

						// Leaves 130dp of each row for the month and amount text.
						bigWidth = screenWidth - MathUtil.dip2px(getActivity(), 130);
						int []str = new int[mList.size()];
						for (int i = 0; i < str.length; i++) {
							str[i] = Integer.parseInt(mList.get(i).prices);
						}
						// getMax reads arr[0], so it is only called for a non-empty result; an
						// empty result leaves bigNum at 0 and shows an empty list.
						bigNum = str.length > 0 ? Fragment_DeptDashboard.getMax(str) : 0;
						// A new adapter is set on each response, so rows are sized by this
						// response's bigNum.
						adapter = new MyAdapter(getActivity(),mList);
						lv.setAdapter(adapter);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * Expects a non-empty array, because arr[0] is read first; returns the largest element.
	 */
	public static int getMax(int [] arr){     
        int max = arr[0];     
        for(int x = 1; x < arr.length; x++) {     
            if(arr[x] > max) {     
                max = arr[x];     
            }     
        }  
        return max;     
    }

	/**
	 * Row of the bar list; prices stays text and is parsed as int for the maximum and as double
	 * for the bar width.
	 */
	public static class Item{
		public String months;
		public String prices;
	}
	private static class ViewHolder{
		LinearLayout ll;
		TextView tv_date,
		tv_num;
		View v;
		ImageView img;
	}
	public class MyAdapter extends BaseAdapter{
		Context mContext;
		List<Item> data = null;
		MyAdapter( Context context,  List<Item> data) {
			mContext = context;
			this.data = data;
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
		/**
		 * Reuses convertView through the ViewHolder stored in its tag and inflates only when none
		 * is given.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Item item = (Item)getItem(position);
			ViewHolder vh = null;
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ranking_list02, null);
				vh = new ViewHolder();
				vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				vh.tv_date = (TextView) convertView.findViewById(R.id.item_tvDate);
				vh.tv_num = (TextView) convertView.findViewById(R.id.item_tvMoney);
				vh.v = convertView.findViewById(R.id.item_v);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(vh);
			}else {
				vh = (ViewHolder)convertView.getTag();
			}
			vh.tv_date.setText(item.months + "月");
			vh.tv_num.setText(getResources().getString(R.string.rmb) + item.prices);
			android.view.ViewGroup.LayoutParams para = vh.v.getLayoutParams();
			// The division is in double, so a non-empty list whose prices are all 0 gives 0/0 =
			// NaN, which the int cast turns into 0.
			para.width = (int) (bigWidth * Double.parseDouble(item.prices) / bigNum);
			vh.v.setLayoutParams(para);
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
			
			return convertView;
		}
		
	}


	/**
	 * flag "1" marks the selected cell; time_type and statistics_times are the values sent when
	 * the cell is tapped.
	 */
	public static class ItemGridView {
		public String data;
		public String flag;//0:未选中，1:选中
		public String statistics_times;
		public String time_type;//统计方式： 1-月， 2-季度， 3-年
	}
	private static class ViewHolderGridView{
		TextView tv;
		LinearLayout ll;
	}
	public class MyGridViewAdapter extends BaseAdapter{
		private List<ItemGridView> mItemList;
		private Context mContext;

		public MyGridViewAdapter(List<ItemGridView> list, Context context){
			mItemList = list;
			mContext = context;
		}

		/**
		 * Replaces only the adapter's list; the click handler and the scroll check still read
		 * mListData.
		 */
		public void update(List<ItemGridView> list){
			mItemList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItemList != null ? mItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) :null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Colors the label by flag and sets a click handler that selects this cell and reloads all
		 * three parts.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ItemGridView item = (ItemGridView)getItem(position);
			final int pos = position;
			ViewHolderGridView holder = null;
			if(convertView == null){
				holder = new ViewHolderGridView();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_data, null);
				holder.tv = (TextView)convertView.findViewById(R.id.item_tvDate);

				convertView.setTag(holder);
			}else{
				holder = (ViewHolderGridView)convertView.getTag();
			}
			holder.tv.setText(item.data);
			if("0".equals(item.flag)){
				holder.tv.setTextColor(getResources().getColor(R.color.tv_color_02));
			}else{
				holder.tv.setTextColor(getResources().getColor(R.color.tv_color_blue));
			}

			// The first time the last cell is drawn, the strip scrolls to strReal.length*80dp.
			// That is past the grid's 50dp-per-cell width, and HorizontalScrollView clamps it to
			// the right end, where the current periods sit.
			if(position == mListData.size() - 1 && IsFirst){
				IsFirst = false;
				scrollView.scrollTo(MathUtil.dip2px(getActivity(),strReal.length * 80), 0);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// str.length equals mListData's size, so every flag is cleared before the
					// tapped one is set; notifyDataSetChanged then recolors the cells.
					for (int i = 0; i < str.length; i++) {
						mListData.get(i).flag = "0";
					}
					mListData.get(pos).flag = "1";

					notifyDataSetChanged();

					// The three requests run independently, so their responses can arrive and
					// update their views in any order.
					loadCompletionRate(item.time_type,item.statistics_times);
					loadFunnel(item.time_type,item.statistics_times);
					loadColumn(item.time_type,item.statistics_times);
				}
			});
			return convertView;
		}
	}



	/**
	 * Only RESULT_OK is examined, and every request code falls to the default branch, so no result
	 * changes the dashboard.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {  
        super.onActivityResult(requestCode, resultCode, data);  
        if (resultCode == getActivity().RESULT_OK) {  
            switch (requestCode) {
			default:
				break;  
            }  
        } 
    }  
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}
}
