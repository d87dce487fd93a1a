/*
 * Shows a department sales dashboard: a gauge pointer for target against actual amount, sales
 * funnel counts and a per-month bar list. Each part is fetched by POST from its own statistics
 * endpoint with statistics_range "2". onCreate binds the views, loads the current month ("1",
 * yyyy-MM) from all three endpoints and builds a scrollable row of period choices. doData fills
 * str with period labels newest first and strReal with the same labels reversed, and initData02
 * turns each label into an ItemGridView carrying the time_type and statistics_times to send.
 * Tapping a period marks it selected and reruns the three loads, so each reply overwrites the
 * views of the last.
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
 * description : 部门驾驶舱
 */
public class DeptDashboardActivity extends BaseActivity {
    private TextView tv_targertMoney, tv_trueMoney;
    private TextView tv_saleFunnel_01, tv_saleFunnel_02, tv_saleFunnel_04, tv_saleFunnel_05;
    TextView tv_title;
    mListView lv;
    GridView gv;
    //HorizontalScrollView控件
    HorizontalScrollView scrollView;
    MyAdapter adapter;
    MyGridViewAdapter adapterGridView;
    LinearLayout ll_goback;
    /**
     * bigWidth is the pixel width of the longest bar and bigNum the largest monthly price;
     * loadColumn sets both before building the list adapter, and MyAdapter scales each bar by
     * their ratio.
     */
    int  bigWidth, bigNum;
    /**
     * True until the grid first binds its last cell; then cleared so the initial scroll to the
     * right end happens once, not on every rebind after a selection.
     */
    Boolean IsFirst = true;

    String userID="";
    /**
     * Screen width in pixels from MathUtil, used by loadColumn to size the bar area.
     */
    int screenWidth;
    /**
     * 部门subject数据
     */
    List<Item> mList = new ArrayList<Item>();
    /**
     * Period cells in display order, oldest first, one per strReal entry; the grid adapter and its
     * click handler share this list and its flag values.
     */
    List<ItemGridView> mListData = new ArrayList<ItemGridView>();
    /**
     * Shared with doData, which reads its time through date and steps its year back by one when it
     * reaches January.
     */
    Calendar calendar = Calendar.getInstance();//获取当前的日期
    private java.util.Date date = new java.util.Date();


    ViewGroup.LayoutParams para;
    /**
     * str holds period labels newest first (本年, 本季度, 本月, then earlier months back to January, then
     * the previous year); strReal holds the same labels reversed for display.
     */
    String[] str;
    String[] strReal;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // User whose statistics every request asks for, sent as user_id.
        userID = getIntent().getStringExtra("userID");

        screenWidth = MathUtil.getPhonePX(this);
        setContentView(R.layout.activity_public_dashboard);
        screenWidth = MathUtil.getPhonePX(this);


        // initView must come before initData02, because doData resizes the grid that initView
        // finds.
        initView();

        // doData reads the month from date, so date must hold the current time before initData02
        // runs.
        date = calendar.getTime();

        String statistics_time = DateUtil.formatDateToString(date, "yyyy-MM");
        // The first load uses time_type "1" with the current yyyy-MM, matching the 本月 cell that
        // initData02 marks as selected.
        loadCompletionRate("1", statistics_time);
        loadFunnel("1", statistics_time);
        loadColumn("1", statistics_time);
        initData02();
    }


    private void initView() {
        doTitle();
        tv_targertMoney = (TextView) findViewById(R.id.tv_targertMoney);
        tv_trueMoney = (TextView) findViewById(R.id.tv_trueMoney);
        tv_saleFunnel_01 = (TextView) findViewById(R.id.tv_saleFunnel_01);
        tv_saleFunnel_02 = (TextView) findViewById(R.id.tv_saleFunnel_02);
        tv_saleFunnel_04 = (TextView) findViewById(R.id.tv_saleFunnel_04);
        tv_saleFunnel_05 = (TextView) findViewById(R.id.tv_saleFunnel_05);
        lv = (mListView) findViewById(R.id.lv);
        lv.setFocusable(false);
        scrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
        gv = (GridView) findViewById(R.id.gridView);

    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("部门");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }


    //完成率   绘图
    private void initData(Long targert_money, Long true_money) {

        ImageView img = (ImageView) findViewById(R.id.pointer);
        // Pivot in pixels on the pointer image, the point the rotation turns around.
        img.setPivotX(135);
        img.setPivotY(5);

        // Picks the rotation from the ratio target/actual. Example: target 200 and actual 100 give
        // 2.0, so the third branch turns 180*100/200 = 90 degrees; target 100 and actual 150 give
        // about 0.67, under 1.0, so the pointer swings the full 180. With actual 0 the ratio is
        // infinite or NaN, the first test fails, and the second branch turns 0 degrees.
        double l = (double)targert_money / true_money;
        if (1.0> l) {
            ObjectAnimator
                    .ofFloat(img, "Rotation", 0, 180)
                    .setDuration(1000)
                    .start();// 旋转属性

        } else if (0 == true_money) {
            ObjectAnimator
                    .ofFloat(img, "Rotation", 0, (float) (180.0 * true_money / 1.0))
                    .setDuration(1000)
                    .start();// 旋转属性
        } else {
            ObjectAnimator
                    .ofFloat(img, "Rotation", 0, (float) (180.0 * true_money / targert_money))
                    .setDuration(1000)
                    .start();// 旋转属性
        }
    }


    private void initData02() {

        doData();

        for (int i = 0; i < str.length; i++) {

            ItemGridView item = new ItemGridView();
            // In reversed order str.length-3 is the 本月 cell, so the current month starts
            // highlighted. Example for May: strReal is [previous year, 01月, 02月, 03月, 04月, 本月,
            // 本季度, 本年], length 8, so index 5.
            if (i == str.length - 3) {
                item.flag = "1";
            } else {
                item.flag = "0";
            }
            item.data = strReal[i];

            // Month labels like "04月" become time_type 1 with "yyyy-04" in the current year. 本季度
            // is also three characters long and passes this test too, but the 本季度 branch below
            // then overwrites both fields.
            if(strReal[i].length()==3 && ! "".equals("本季度")){
                item.time_type = "1";
                item.statistics_times = DateUtil.formatDateToString(new Date(), "yyyy-")+  strReal[i].split("月")[0];
            }

            if(strReal[i].equals("本月") ){
                item.time_type = "1";
                item.statistics_times = DateUtil.formatDateToString(new Date(), "yyyy-MM");
            }

            // Quarter and year choices both send the current yyyy-MM and differ only in time_type,
            // 2 or 3.
            if(strReal[i].equals("本季度") ){
                item.time_type = "2";
                item.statistics_times = DateUtil.formatDateToString(new Date(), "yyyy-MM");
            }

            if(strReal[i].equals("本年")){
                item.time_type = "3";
                item.statistics_times = DateUtil.formatDateToString(new Date(), "yyyy-MM");
            }if(strReal[i].length()==5){
                item.time_type = "3";
                item.statistics_times = strReal[i].replace("年","-01");
            }

            mListData.add(item);
        }

        // The adapter is built once here; later selections change flags inside mListData and call
        // notifyDataSetChanged.
        adapterGridView = new MyGridViewAdapter(mListData,this);
        gv.setAdapter(adapterGridView);
    }

    private void doData() {
        // A separate calendar, so stepping back through months here leaves the shared calendar's
        // month alone.
        Calendar today = Calendar.getInstance();

        //获取当月月份
        str = new String[Integer.parseInt(DateUtil.formatDateToString(date, "MM")) + 3];
        strReal = new String[Integer.parseInt(DateUtil.formatDateToString(date, "MM"))  + 3];

        // gridview属性修改   （列数固定，因此为了达到滚动的效果，必须调整每行列宽）
        para = gv.getLayoutParams();
        int dateNum = str.length;

        // Each column gets 50dp, so the grid grows wider than the screen and the
        // HorizontalScrollView around it can scroll; the column count equals the label count.
        para.width = MathUtil.dip2px(this,50)*dateNum;

        gv.setLayoutParams(para);
        gv.setNumColumns(dateNum);


        date = calendar.getTime();

        str[0] = "本年";
        str[1] = "本季度";
        str[2] = "本月";


        // Walks back one month per pass, writing "MM月" labels after the three fixed ones, and
        // stops at January of this year, putting the previous year in the last slot. Trace for
        // May: passes write 04月, 03月, 02月 and 01月 into slots 3 to 6, then 01 ends the loop and
        // slot 7 gets last year. The bound of 11 covers December, which has 11 earlier months.
        for (int i = 0; i < 11; i++) {
            // True only in January (length 4): no earlier month of this year exists, so slot 3
            // gets the previous year at once.
            if (i + 3 == str.length - 1) {
                // 一月：本年没有更早的月份，最后一项为上一年
                str[str.length - 1] = Integer.parseInt(DateUtil.formatDateToString(date, "yyyy"))-1+"年";
                break;
            }
            today.add(Calendar.MONTH, -1);//月份减一
            date = today.getTime();
            str[i+3] = DateUtil.formatDateToString(date, "MM月");

            if("01".equals(DateUtil.formatDateToString(date, "MM"))){
                calendar.add(Calendar.YEAR,-1);//年份减一
                // date is January of the current year here, so its year minus one names the
                // previous year.
                str[str.length - 1] = Integer.parseInt(DateUtil.formatDateToString(date, "yyyy"))-1+"年";
                break;
            }

        }

        // Reverses str so the grid reads oldest to newest from left to right, ending with 本月, 本季度
        // and 本年.
        for (int i = 0; i < str.length; i++) {
            strReal[i] = str[str.length-i-1];
        }
    }


    /**
     * 功能：完成率、目标金额
     *
     * @param time_type       时间类型    1月度
     * @param statistics_time 时间   根据 time_type 的值对应，具体：2018-04
     */
    private void loadCompletionRate(String time_type, String statistics_time) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        String url = "http://app.dashboard-api.example/apis/crm/statistics/statistics-info";

        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("user_id", userID);
        params.put("time_type", time_type);
        params.put("statistics_times", statistics_time);
        // All three requests on this screen send statistics_range "2" with the same company, user
        // and period values.
        params.put("statistics_range", "2");


        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // A non-success reply or a failed request leaves the previous figures on
                    // screen; parse errors are only printed.
                    if (JsonUtil.isSuccess(obj)) {

                        JSONObject o = new JSONObject(obj.getString("result"));

                        // Amounts arrive as strings and are parsed to long; a non-numeric value
                        // throws and skips every update below.
                        long targert_money = Long.parseLong(o.getString("targert_money"));
                        long true_money = Long.parseLong(o.getString("true_money"));

                        tv_targertMoney.setText("" + targert_money);
                        tv_trueMoney.setText("" + true_money);

                        // Rotates the gauge pointer from the two amounts just shown.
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

    /**
     * 功能：销售漏斗
     *
     * @param time_type       时间类型    1月度
     * @param statistics_time 时间   根据 time_type 的值对应，具体：2018-04
     */
    private void loadFunnel(String time_type, String statistics_time) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        String url = "http://app.dashboard-api.example/apis/crm/statistics/funnel-info";

        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("user_id", userID);
        params.put("time_type", time_type);
        params.put("statistics_times", statistics_time);
        params.put("statistics_range", "2");


        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {

                        JSONObject o = new JSONObject(obj.getString("result"));

                        // Each funnel stage arrives as a string; if any one fails to parse, none
                        // of the text views change.
                        int leads = Integer.parseInt(o.getString("leads"));
                        int custorm = Integer.parseInt(o.getString("custorm"));
                        int business = Integer.parseInt(o.getString("business"));
                        int contract = Integer.parseInt(o.getString("contract"));
                        int winBill = Integer.parseInt(o.getString("winBill"));

                        int[] is = {leads, custorm, business, contract, winBill};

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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

            }
        });
    }


    /**
     * 功能： 按月统计成交柱状图
     *
     * @param time_type       时间类型    1月度
     * @param statistics_time 时间   根据 time_type 的值对应，具体：2018-04
     */
    private void loadColumn(String time_type, String statistics_time) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        String url = "http://app.dashboard-api.example/apis/crm/statistics/column-info";

        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("user_id", userID);
        params.put("time_type", time_type);
        params.put("statistics_times", statistics_time);
        params.put("statistics_range", "2");


        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {

                        // Replaces mList with the months of the chosen period; a new adapter gets
                        // this list instead of the old one being updated.
                        mList = JSON.parseArray(obj.getString("result"),Item.class);

                        // Example: a 1080px screen at density 3 leaves 1080-390 = 690px for the
                        // longest bar.
                        bigWidth = screenWidth - MathUtil.dip2px(DeptDashboardActivity.this, 130);
                        int[] prices = new int[mList.size()];
                        for (int i = 0; i < prices.length; i++) {
                            prices[i] = Integer.parseInt(mList.get(i).prices);
                        }
                        // getMax reads the first element, so an empty reply sets bigNum to 0
                        // instead of calling it.
                        bigNum = prices.length > 0 ? getMax(prices) : 0;

                        adapter = new MyAdapter(DeptDashboardActivity.this, mList);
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
     * Lists one row per month, each with a bar whose width is proportional to that month's price.
     */
    public class MyAdapter extends BaseAdapter {
        Context mContext;
        List<Item> data;

        MyAdapter(Context context, List<Item> mAppList) {
            this.mContext = context;
            this.data = mAppList;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Item item = (Item) getItem(position);
            ViewHolder vh = null;
            if (convertView == null) {
                // Rows are inflated once and then reused through the ViewHolder stored as the
                // view's tag.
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

            vh.tv_date.setText(item.months + "月");
            vh.tv_num.setText(getResources().getString(R.string.rmb) + item.prices);

            ViewGroup.LayoutParams para = vh.v.getLayoutParams();
            // Bar width is bigWidth * price / bigNum; with bigWidth 690 and a largest price of
            // 100, a price of 50 draws 345px and the largest fills all 690px.
            para.width = (int) (bigWidth * Double.parseDouble(item.prices) / bigNum);
            vh.v.setLayoutParams(para);

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            return convertView;
        }

        private class ViewHolder {
            LinearLayout ll;
            View v;
            TextView tv_date;
            TextView tv_num;
            ImageView img;
        }
    }

    /**
     * Returns the largest value by a linear scan; arr must hold at least one element, since arr[0]
     * is read first.
     */
    public static int getMax(int[] arr) {
        int max = arr[0];

        for (int x=1; x < arr.length; x++){

            if (arr[x] > max) {
                max = arr[x];
            }
        }
        return max;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(RESULT_OK == resultCode) {
            switch (requestCode) {
                default:
                    break;
            }
        }
    }








    /**
     * 时间适配
     */
    public class MyGridViewAdapter extends BaseAdapter {
        /**
         * The activity passes mListData here, so flag changes it makes through mListData show
         * after notifyDataSetChanged.
         */
        private List<ItemGridView> mItemList;
        private Context mContext;

        public MyGridViewAdapter(List<ItemGridView> list, Context context) {
            this.mItemList = list;
            this.mContext = context;
        }

        public void update(List<ItemGridView> list) {
            this.mItemList = list;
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ItemGridView item = (ItemGridView) getItem(position);
            final int pos = position;
            ViewHolderGridView holder = null;
            if (convertView == null) {
                holder = new ViewHolderGridView();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select_data, null);
                holder.tv = (TextView) convertView.findViewById(R.id.item_tvDate);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderGridView) convertView.getTag();
            }

            holder.tv.setText(item.data);
            // Flag "0" draws the normal colour; any other value draws the blue selected colour.
            if ("0".equals(item.flag)) {
                holder.tv.setTextColor(getResources().getColor(R.color.tv_color_02));
            } else {
                holder.tv.setTextColor(getResources().getColor(R.color.tv_color_blue));
            }


            // On the first bind of the last cell, scrolls right by strReal.length*80dp, more than
            // the grid's 50dp per column, so the view ends at its right edge, where 本月, 本季度 and 本年
            // sit.
            if (position == mListData.size()-1 && IsFirst) {
                IsFirst = false;
                scrollView.scrollTo(MathUtil.dip2px(DeptDashboardActivity.this, strReal.length * 80), 0);

            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears every flag, then sets the tapped one, so exactly one cell is
                    // highlighted; str.length equals mListData's size because both come from the
                    // same labels.
                    for (int i = 0; i < str.length; i++) {
                        mListData.get(i).flag = "0";
                    }
                    mListData.get(pos).flag = "1";

                    notifyDataSetChanged();

                    // The three loads run independently, and each updates its own views when its
                    // reply arrives.
                    loadCompletionRate(item.time_type,item.statistics_times);
                    loadFunnel(item.time_type,item.statistics_times);
                    loadColumn(item.time_type,item.statistics_times);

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
     * One period choice: data is the label shown, flag "1" marks it selected, and time_type and
     * statistics_times are sent to the three endpoints.
     */
    public static class ItemGridView {
        public String data;
        public String flag;
        public String time_type;
        public String statistics_times;
    }

    /**
     * 按月成交  实体类
     */
    public static class Item {
        /**
         * months is shown with 月 appended; prices is shown as an amount and sets the bar length.
         * Both are strings and are parsed where needed.
         */
        public String months;
        public String prices;
    }

    /**
     * Finishes the activity through ActivityUtil when the title bar's back area is pressed; other
     * views are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(DeptDashboardActivity.this);
                break;
            default:
                break;
        }
    }
}
