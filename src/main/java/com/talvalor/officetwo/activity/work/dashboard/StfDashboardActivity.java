/*
 * Shows one employee's sales dashboard for a chosen period, with the employee ID and title taken
 * from the launching intent's "userID" and "name". Each period fires three independent POSTs.
 * statistics-info fills the target and actual amounts and rotates the pointer, funnel-info fills
 * the funnel counts, and column-info builds a monthly bar list scaled against the largest price. A
 * horizontal GridView of period cells, built by doData and initData02, selects the period. Tapping
 * a cell marks it and reissues all three requests with its time_type and statistics_times. On
 * start, the current month is requested with time_type "1".
 */
package com.talvalor.officetwo.activity.work.dashboard;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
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
 * 员工仪表盘
 */
public class StfDashboardActivity extends BaseActivity {
	TextView tv_title;
	LinearLayout ll_goback;

	//上方转轮
	private TextView tv_targertMoney;//目标销售额
	private TextView tv_trueMoney;//实际销售额
	//销售漏斗
	private TextView tv_saleFunnel_01,tv_saleFunnel_02;
	private TextView tv_saleFunnel_04,tv_saleFunnel_05;

	//销售柱状表
	GridView gv;
	MyGridViewAdapter adapterGridView;
	mListView lv ;
	MyAdapter adapter;
	HorizontalScrollView scrollView;
	/**
	 * Screen width in pixels; loadColumn subtracts a fixed margin from it to get the widest bar.
	 */
	int screenWidth ;
	/**
	 * bigWidth and bigNum are set together in loadColumn before the bar adapter is created. Each
	 * bar's width is bigWidth scaled by its price over bigNum.
	 */
	int bigWidth ;
	int bigNum ;
	/**
	 * Lets the period strip auto-scroll only on the first bind of its last cell, so later redraws
	 * keep the user's scroll position.
	 */
	Boolean IsFirst = true;

	String userID = "";


	/**
	 * Monthly bar rows from column-info, replaced on every successful load.
	 */
	List<Item> mList = new ArrayList<Item>();
	//头部日期控件
	ViewGroup.LayoutParams para;

	/**
	 * Period labels newest first: 本年, 本季度, 本月, then this year's earlier months, then the previous
	 * year. dateLabelsReversed holds the same labels oldest first, and that is the order the strip
	 * shows.
	 */
	String []dateLabels ;
	String []dateLabelsReversed ;


	/**
	 * One cell per label in dateLabelsReversed order; a flag of "1" marks the selected cell.
	 */
	List<ItemGridView> mListData = new ArrayList<ItemGridView>();
	Calendar calendar = Calendar.getInstance();
	private Date date=new Date();

	String name = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initView because doTitle puts name into the title bar.
		userID = getIntent().getStringExtra("userID");
		name = getIntent().getStringExtra("name");
		screenWidth = MathUtil.getPhonePX(this);
		setContentView(R.layout.activity_public_dashboard);
		screenWidth = MathUtil.getPhonePX(this);
		initView();
		// The first load's statistics_times is the current month in yyyy-MM form.
		date = calendar.getTime();
		loadCompletionRate("1",
				DateUtil.formatDateToString(date, "yyyy-MM"));
		loadFunnel("1",
				DateUtil.formatDateToString(date, "yyyy-MM"));
		loadColumn("1",
				DateUtil.formatDateToString(date, "yyyy-MM"));
		// Runs after setContentView and initView because doData resizes gv.
		initData02();
	}



    private void initView() {
		doTitle();
    	tv_targertMoney = (TextView) findViewById(R.id.tv_targertMoney);//目标销售额
    	tv_trueMoney = (TextView) findViewById(R.id.tv_trueMoney);//实际销售额

		tv_saleFunnel_01 = (TextView) findViewById(R.id.tv_saleFunnel_01);//线索总数
		tv_saleFunnel_02 = (TextView) findViewById(R.id.tv_saleFunnel_02);//联系总数
		tv_saleFunnel_04 = (TextView) findViewById(R.id.tv_saleFunnel_04);//合同总数
		tv_saleFunnel_05 = (TextView) findViewById(R.id.tv_saleFunnel_05);//赢单总数
    	lv = (mListView) findViewById(R.id.lv);
		lv.setFocusable(false);
    	scrollView = (HorizontalScrollView)findViewById(R.id.scrollView);//头部滚动条控件
    	gv = (GridView)findViewById(R.id.gridView);//头部日期显示

    }


	private void doTitle() {
		tv_title = (TextView)findViewById(R.id.titlebar_title);
		tv_title.setText(name);
		ll_goback = (LinearLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

    /**
     * 初始化上方转轮
     * @param targert_money 目标销售
     * @param true_money 实际销售
     */
	private void initData(Long targert_money,Long true_money) {
		ImageView img = (ImageView) findViewById(R.id.pointer);
		//转轮
		img.setPivotX(135); //设置支点坐标, x为支点x坐标
		img.setPivotY(5); //设置支点坐标, y为支点y坐标
		ObjectAnimator rotationAnim;
		double rote;
		// The ratio is target over actual, so a value below 1 means actual exceeded target, and
		// the pointer turns the full 180 degrees. Otherwise the angle is 180 × actual / target;
		// for example, target 200 and actual 50 give a ratio of 4 and a 45-degree turn. When
		// actual is 0 the double ratio is infinite or NaN, neither is below 1, and the zero branch
		// gives an angle of 0.
		rote = (double) targert_money / true_money;
		if(1 > rote){
			rotationAnim = ObjectAnimator.ofFloat(img, "Rotation", new float[]{0.0f, 180.0f});//图片旋转,两个数一个是开始的位置，一个是旋转到的位置
			rotationAnim.setDuration(1000);
			rotationAnim.start();
		}else{
			if(0 == true_money){
				rotationAnim = ObjectAnimator.ofFloat(img, "Rotation", new float[]{0.0f, (float) (180.0 * true_money / 1.0)});
				rotationAnim.setDuration(1000);
				rotationAnim.start();
			}else{
				rotationAnim = ObjectAnimator.ofFloat(img, "Rotation", new float[]{0.0f, (float) (180.0 * true_money /targert_money)});
				rotationAnim.setDuration(1000);
				rotationAnim.start();
			}
		}
	}
    /**
     * 初始化头部日期选择
     */
	private void initData02() {
		doData();
		for (int i = 0; i < dateLabels.length; i++) {
			ItemGridView item = new ItemGridView();
			//一开始先选中本月
			if(i==dateLabels.length-3){
				item.flag="1";
			}else{
				item.flag="0";
			}
			item.data=dateLabelsReversed[i];
			// The checks below run in order and later ones overwrite earlier ones. 本季度 is also
			// three characters long, so it first gets a month value and is then reset to time_type
			// "2". A month label such as "04月" gets time_type "1" with the current year prefixed,
			// giving "yyyy-04". 本月, 本季度 and 本年 all send the current yyyy-MM, with types 1, 2 and
			// 3.
			if(dateLabelsReversed[i].length()==3&&!"".equals("本季度")){
				item.time_type="1";
				item.statistics_times=DateUtil.formatDateToString(new Date(),"yyyy-")+dateLabelsReversed[i].split("月")[0];
			}
			if(dateLabelsReversed[i].equals("本月")){
				item.time_type="1";
				item.statistics_times=DateUtil.formatDateToString(new Date(),"yyyy-MM");
			}
			if(dateLabelsReversed[i].equals("本季度")){
				item.time_type="2";
				item.statistics_times=DateUtil.formatDateToString(new Date(),"yyyy-MM");
			}
			if(dateLabelsReversed[i].equals("本年")){
				item.time_type="3";
				item.statistics_times=DateUtil.formatDateToString(new Date(),"yyyy-MM");
			}
			// A five-character label is the previous-year label "YYYY年", sent as time_type "3"
			// with statistics_times "YYYY-01".
			if(dateLabelsReversed[i].length()==5){
				item.time_type="3";
				item.statistics_times=dateLabelsReversed[i].replace("年","-01");
			}
			mListData.add(item);
		}
		adapterGridView = new MyGridViewAdapter(mListData, StfDashboardActivity.this);
		gv.setAdapter(adapterGridView);


	}

	private void doData() {
		Calendar rightNow = Calendar.getInstance();
		// The length is the current month number plus three: 本年, 本季度 and 本月, the earlier months of
		// this year, and one previous-year label. Example: in May the length is 8.
		dateLabels = new String[(Integer.parseInt(DateUtil.formatDateToString(date, "MM"))+3)];
		dateLabelsReversed = new String[(Integer.parseInt(DateUtil.formatDateToString(date, "MM")))+3];
		//调整头部span
		para = gv.getLayoutParams();
		int dateNum = dateLabels.length;
		// The grid is given 50dp and one column per label, so it lays out as a single row inside
		// the horizontal scroll view.
		para.width = MathUtil.dip2px(this, 50) * dateNum;
		gv.setLayoutParams(para);
		gv.setNumColumns(dateNum);

		date = calendar.getTime();

		dateLabels[0]="本年";
		dateLabels[1]="本季度";
		dateLabels[2]="本月";

		// Walks back one month at a time, filling slots from index 3 with "MM月". On reaching
		// January it writes the previous year's label into the last slot and stops. Example for
		// May: 04月, 03月, 02月, 01月, then "YYYY年" for the year before at index 7.
		for (int i = 0; i < dateLabels.length - 4; i++) {
			rightNow.add(Calendar.MONTH, -1);
			date = rightNow.getTime();
			dateLabels[i + 3] = DateUtil.formatDateToString(date, "MM月");

			if("01".equals(DateUtil.formatDateToString(date, "MM"))){
				calendar.add(Calendar.YEAR, -1);
				dateLabels[dateLabels.length-1] = (Integer.parseInt(DateUtil.formatDateToString(date, "yyyy"))-1)+"年";
				break;
			}
		}
		// In January the loop runs zero times, so slot 3 gets the previous year's label directly.
		if (dateLabels.length == 4) {
			dateLabels[3] = (rightNow.get(Calendar.YEAR)-1)+"年";
		}

		// Builds the oldest-first copy that the strip displays.
		for(int i=0;i<dateLabels.length;i++){
			dateLabelsReversed[i]=dateLabels[dateLabels.length-i-1];
		}
	}



	private void loadCompletionRate(String time_type,String statistics_times) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.dashboard.example/apis/crm/statistics/statistics-info";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", userID);
		params.put("time_type", time_type);
		params.put("statistics_times",statistics_times);
		params.put("statistics_range","1");
		// Both amounts must be integer strings. A missing or non-integer field throws into the
		// catch, leaving the text views and pointer as they were; a failed request is ignored.
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						long targert_money = Long.parseLong(o.getString("targert_money"));
						long true_money = Long.parseLong(o.getString("true_money"));

						tv_targertMoney.setText(""+targert_money);
						tv_trueMoney.setText(""+true_money);

						initData(targert_money,true_money);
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

	private void loadFunnel(String time_type,String statistics_times) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.dashboard.example/apis/crm/statistics/funnel-info";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", userID);
		params.put("time_type", time_type);
		params.put("statistics_times",statistics_times);
		params.put("statistics_range","1");
		// All five counts are parsed before any text is set, so one bad field leaves all four
		// funnel views unchanged.
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));

						int leads = Integer.parseInt(o.getString("leads"));//线索总数
						int custorm = Integer.parseInt(o.getString("custorm"));//联系总数
						int business = Integer.parseInt(o.getString("business"));//商机总数
						int contract = Integer.parseInt(o.getString("contract"));//合同总数
						int winBill = Integer.parseInt(o.getString("winBill"));//赢单总数
						int[] funnel = {leads,custorm,business,contract,winBill};

						tv_saleFunnel_01.setText(""+leads);
						tv_saleFunnel_02.setText(""+custorm);
						tv_saleFunnel_04.setText(""+contract);
						tv_saleFunnel_05.setText(""+winBill);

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


	private void loadColumn(String time_type,String statistics_times) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.dashboard.example/apis/crm/statistics/column-info";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", userID);
		params.put("time_type", time_type);
		params.put("statistics_times",statistics_times);
		params.put("statistics_range","1");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {

						mList = JSON.parseArray(obj.getString("result"), Item.class);

						// The bar area is the screen width minus 130dp converted to pixels.
						bigWidth = screenWidth - MathUtil.dip2px(StfDashboardActivity.this, 130);

						//计算最大值
						int[] prices = new int[mList.size()];
						for (int i = 0; i < prices.length; i++) {
							// Prices must be integer strings. A non-integer price throws into the
							// catch after mList is already replaced, and the previous adapter
							// stays on screen.
							prices[i] = Integer.parseInt(mList.get(i).prices);
						}
						// getMax needs at least one element, so an empty result sets bigNum to 0
						// instead of calling it.
						bigNum = prices.length > 0 ? StfDashboardActivity.getMax(prices) : 0;

						adapter = new MyAdapter(StfDashboardActivity.this, mList);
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
	 * Linear scan starting from the first element; the array must be non-empty or arr[0] throws.
	 */
	public static int getMax(int[] arr) {

		int max = arr[0];

		for (int x = 1; x < arr.length; x++) {

			if (arr[x] > max) {
				max = arr[x];
			}
		}
		return max;
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			default:
				break;
			}
		}
	}
	/**
	 * Closes the screen through ActivityUtil when the title bar's back area is the clicked view;
	 * other IDs do nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}

	private static class ViewHolderGridView {
		TextView tv ;
		LinearLayout ll ;
	}
	public class MyGridViewAdapter extends BaseAdapter {
		private List<ItemGridView> mItemList ;
		private Context mContext ;
		public MyGridViewAdapter(List<ItemGridView> list, Context c) {
			mItemList = list ;
			mContext = c ;
		}
		public void update(List<ItemGridView> list) {
			mItemList = list ;
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mItemList != null ? mItemList.size() : 0 ;
		}
		@Override
		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null ;
		}
		@Override
		public long getItemId(int position) {
			return position ;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolderGridView vh = null ;
			final ItemGridView item = (ItemGridView)getItem(position);
			final int pos = position;
			if (convertView == null) {
				vh = new ViewHolderGridView() ;
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_data, null) ;
				vh.tv = (TextView)convertView.findViewById(R.id.item_tvDate) ;
				convertView.setTag(vh);
			} else {
				vh = (ViewHolderGridView)convertView.getTag() ;
			}
			vh.tv.setText(item.data); //设置值
			//判断是否更新颜色
			if("0".equals(item.flag)){
				// The colour is set on every bind because cells are recycled: unselected cells use
				// tv_color_02 and the selected one uses tv_color_blue.
				vh.tv.setTextColor(getResources().getColor(R.color.tv_color_02));
			}else{
				vh.tv.setTextColor(getResources().getColor(R.color.tv_color_blue));
			}


			//首次移动滚动条
			if(position == (mListData.size()-1) && IsFirst) { //判断是否在最后一列
				IsFirst = false;
				// The offset, 80dp per cell, exceeds the grid's 50dp per cell, so the scroll view
				// comes to rest at its right end, where 本月, 本季度 and 本年 sit.
				scrollView.scrollTo(MathUtil.dip2px(StfDashboardActivity.this, dateLabelsReversed.length*80), 0); //动态计算需要自动滚动的位置
			}

			//监听事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clears every flag (dateLabels and mListData have the same length), marks the
					// tapped cell and redraws. It then requests all three sections for that cell's
					// period. The responses may return in any order, and each one updates only its
					// own views.
					for(int i=0;i<dateLabels.length;i++){
						mListData.get(i).flag="0";
					}
					mListData.get(pos).flag="1";
					MyGridViewAdapter.this.notifyDataSetChanged();
					loadCompletionRate(item.time_type, item.statistics_times);
					loadFunnel(item.time_type, item.statistics_times);
					loadColumn(item.time_type,item.statistics_times);

				}
			});
			return convertView ;
		}
	}
	//日期
	public static class ItemGridView {
		/**
		 * statistics_times and time_type are the request parameters for the period, data is the
		 * label shown, and flag is "1" for the selected cell and "0" otherwise.
		 */
		public String statistics_times;
		public String time_type;
		public String data;
		public String flag;
	}

	private static class ViewHolder {
		LinearLayout ll;
		TextView tv_date;
		TextView tv_num;
		View v;
		ImageView img;
	}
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
		public View getView(int position, View convertView, ViewGroup parent) {
			final Item item = (Item) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_ranking_list02, null);
				vh = new ViewHolder();
				vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				vh.tv_date = (TextView) convertView.findViewById(R.id.item_tvDate);
				vh.tv_num = (TextView) convertView.findViewById(R.id.item_tvMoney);
				vh.v = convertView.findViewById(R.id.item_v);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_date.setText(item.months+"月");
			vh.tv_num.setText(getResources().getString(R.string.rmb)+item.prices);

			ViewGroup.LayoutParams para = vh.v.getLayoutParams();
			// Bar width in pixels is bigWidth times the price's share of the largest price.
			// Example: with bigWidth 690 and prices 100 and 50, bigNum is 100 and the bars are 690
			// and 345 pixels wide.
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
	public static class Item {
		/**
		 * months is shown with 月 appended, and prices gives both the amount text and the bar
		 * length. Both are parsed by fastjson as strings.
		 */
		public String months;
		public String prices;
	}


}
