/*
 * Shows a monthly ranking that it fetches from the server, drawing each entry as a horizontal bar
 * scaled against the first entry. It uses the same layout and view ids as Fragment_CompRankingList
 * and sends the same request, except that range is "1". onCreateView finds the views, sets the
 * widest bar, wires the month arrows, writes the current month into the header and calls load. A
 * successful reply replaces mList, sets bigNum from the first entry and rebuilds the adapter,
 * which sizes bars from bigWidth and bigNum. Arrow taps move calendar one month, then repeat
 * doDate and load.
 */
package com.talvalor.officetwo.activity.work.ranking_list;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_DeptRankingList extends Fragment implements View.OnClickListener {
    Boolean IsFirst = true;
    View view;
    /**
     * Swapped out as a whole on each successful load, and a new adapter is built around the new
     * list.
     */
    List<Item> mList = new ArrayList<Item>();
    ListView listview;
    MyAdapter adapter;  //Adapter适配器
    int screenWidth;
    /**
     * bigWidth is the pixel length for an amount equal to bigNum, which is the first amount in the
     * last non-empty result.
     */
    int bigWidth;  //最大的宽度
    int bigNum;  //最大的数值
    private LinearLayout ll_left; //上一个月
    private LinearLayout ll_right; //下一个月
    private TextView tv_date; //日期
    /**
     * Starts at now and is what the arrows step; date is copied from it after each step.
     */
    Calendar calendar = Calendar.getInstance();
    private Date date = new Date();
    String dateStr = "";  //选择的时间

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflates fragment_comp_ranking_list, so initView below looks up the same ids as the
        // sibling fragment.
        view = inflater.inflate(R.layout.fragment_comp_ranking_list, null);
        initView(view);
        // Needed before initData, which subtracts from it.
        screenWidth = MathUtil.getPhonePX(getActivity()); //获得屏幕宽度
        initData();
        initEvent();
        // Must come before load, because load reads the year and month from tv_date's text.
        doDate();
        load();
        return view;
    }

    /**
     * 计算条形图的最大宽度
     */
    private void initData() {
        // For example, a 1080 px screen and a dip2px result of 399 give 681 px for the longest
        // bar.
        bigWidth = screenWidth - MathUtil.dip2px(getActivity(), 133);
    }

    /**
     * Clears IsFirst the first time the page is shown; it stays false afterwards.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser){ //Fragment是否可见的方法
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(IsFirst){
                IsFirst = !IsFirst;
            }
        }
    }

    /**
     * 找控件
     */
    private void initView(final View view) {
        listview = (ListView) view.findViewById(R.id.lv);
        ll_left = (LinearLayout) view.findViewById(R.id.ll_left);
        ll_right = (LinearLayout) view.findViewById(R.id.ll_right);
        tv_date = (TextView) view.findViewById(R.id.tv_date);
    }
    /**
     * 设置点击事件
     */
    private void initEvent() {
        ll_left.setOnClickListener(this);
        ll_right.setOnClickListener(this);
    }

    /**
     * 显示日期
     */
    private void doDate() {
        // load depends on this "yyyy年MM月" text and splits it on 年.
        tv_date.setText(DateUtil.formatDateToString(date, "yyyy年MM月"));
        dateStr = DateUtil.formatDateToString(date,"yyyy-MM-dd");
    }

    /**
     * 请求数据
     */
    private void load() {
        // The text before 年 is the year; the text after it, without 月, is the two-digit month.
        String year=tv_date.getText().toString().trim().split("年")[0];
        String month=tv_date.getText().toString().trim().split("年")[1].replace("月","");

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "https://app.rankserver.example/apis/crm/statistics/amount-rank";
        params.put("user_id",SharedPrefUtil.getUserID());
        params.put("company_id",SharedPrefUtil.getCompID());
        // range "1" is the one parameter in which this request differs from
        // Fragment_CompRankingList's.
        params.put("range","1");
        params.put("year",year);
        params.put("month",month);

        // Shown before the post and closed in whichever callback runs.
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
        client.post(url, params,new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Closed before the detach check, so a detached fragment does not leave it on
                // screen.
                dlg.dismiss();
                // Skips all UI work if the fragment was detached while waiting.
                if (getActivity() == null) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)){
                        mList= JSON.parseArray(obj.getString("result"),Item.class); //得到数据
                        if(mList.size()>0){
                            // An empty result leaves bigNum as it was, and the empty list is
                            // bound, which clears the rows.
                            bigNum=Integer.parseInt(mList.get(0).amount);
                        }
                        adapter=new MyAdapter(getActivity(),mList);
                        listview.setAdapter(adapter); //在此绑定数据
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                if (getActivity() == null) {
                    return;
                }
                Toast.makeText(getActivity(),"请检查网络",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Filled by fastjson from each element of result; amount is parsed as an int for scaling.
     */
    public static class Item{
        public String amount;
        public String name;
    }
    /**
     * Adapter适配器
     */
    public class MyAdapter extends BaseAdapter {
        Context mContext;
        List<Item> data;  //数据源
        MyAdapter(Context context, List<Item> list){
            mContext=context;
            data=list;
        }
        @Override
        public int getCount(){
            return data.size();
        }

        @Override
        public Object getItem(int position){
            return data.get(position);
        }

        @Override
        public long getItemId(int position){
            // The position doubles as the id.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Item item=(Item)getItem(position);
            ViewHolder vh;
            // Rows are inflated only when none is recycled, and their views are cached in the tag
            // so reuse skips findViewById.
            if(convertView==null){
                convertView= LayoutInflater.from(mContext).inflate(R.layout.item_ranking_list,null);
                vh = new ViewHolder();
                vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
                vh.tv_name = (TextView) convertView.findViewById(R.id.item_tvName);
                vh.tv_num = (TextView) convertView.findViewById(R.id.item_tvNum);
                vh.v = convertView.findViewById(R.id.item_v);
                vh.img = (ImageView)convertView.findViewById(R.id.item_img);
                convertView.setTag(vh);
            }else{
                vh=(ViewHolder)convertView.getTag();
            }
            vh.tv_name.setText(item.name);
            vh.tv_num.setText(getResources().getString(R.string.rmb)+item.amount);
            ViewGroup.LayoutParams para = vh.v.getLayoutParams();
            // Computed as a double and then truncated: 681 × 1200 ÷ 4800 = 170.25, which gives 170
            // px.
            para.width = (int)((double)bigWidth*Integer.parseInt(item.amount)/bigNum);
            vh.v.setLayoutParams(para);

            // Badges go on the first three rows and the image is hidden otherwise; each branch
            // sets visibility so that recycled rows do not keep a stale badge.
            if(position==0){
                vh.img.setImageResource(R.drawable.number1);
                vh.img.setVisibility(View.VISIBLE);
            }else if(1==position){
                vh.img.setImageResource(R.drawable.number2);
                vh.img.setVisibility(View.VISIBLE);
            }else if (2==position){
                vh.img.setImageResource(R.drawable.number3);
                vh.img.setVisibility(View.VISIBLE);
            }else{
                vh.img.setVisibility(View.GONE);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's child views, stored as the row's tag.
     */
    private static class ViewHolder {
        LinearLayout ll;
        TextView tv_name;
        TextView tv_num;
        View v;
        ImageView img;
    }

    /**
     * Month arithmetic carries across years, for example January minus one gives December; doDate
     * must run before load reads the header.
     */
    @Override
    public void onClick(View v) {  //点击事件
        switch (v.getId()) {
            case R.id.ll_left: //上一个月
                calendar.add(Calendar.MONTH, -1);
                date = calendar.getTime();
                doDate();
                load();

                break;
            case R.id.ll_right: //下一个月
                calendar.add(Calendar.MONTH, 1);
                date = calendar.getTime();
                doDate();
                load();

                break;
            default:
                break;
        }
    }
}
