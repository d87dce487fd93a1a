/*
 * Shows, for one customer whose id comes from the hosting activity's intent, a month calendar, a
 * grid of the people assigned to follow that customer, and the follow-up records for the selected
 * day. onCreateView inflates the layout and asks the server whether the current user leads this
 * customer, which decides whether the edit toggle is shown. onResume rebinds the views and jumps
 * to today, which calls FollowScheduleList. Every successful FollowScheduleList response goes
 * through dealFZR, which rebuilds listFZR and mList and installs fresh adapters. The edit toggle
 * flips flag, which the grid adapter reads to show delete badges; a badge tap confirms through
 * dialogDel and del, and tapping the trailing blank cell opens a picker whose OK result reloads
 * the data.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.FollowBean;
import com.talvalor.officetwo.beans.FzrFollowBean;
import com.talvalor.officetwo.calendar.KCalendar;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mGridView;
import com.talvalor.officetwo.view.mListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 负责人跟进计划
 *
 */
public class Fragment_Com_Follow2 extends Fragment implements View.OnClickListener{

    /**
     * Root view, inflated once in onCreateView and searched again by initView on every resume.
     */
    View view;
    /**
     * User id of the last grid cell whose delete badge was tapped; it is handed to dialogDel.
     */
    String userID = "";
    private TextView tv_edit;
    private LinearLayout ll_dismiss;
    private LinearLayout ll_calendar;

    /**
     * 日历
     */
    private ImageView img_today;
    private TextView tv_date;
    private KCalendar calendar;
    /**
     * Stays null until the first resume; after that backtoday sets it to today and calendar clicks
     * overwrite it. FollowScheduleList sends it as contanct_time.
     */
    private String date = null; //设置默认选中的日期  格式为 “2014-04-05” 标准DATE格式



    /**
     * listView数据源
     */
    private mListView listView;
    private Context mContext;
    private List<String> list = new ArrayList<String>();
    /**
     * Follow-up records for the selected day; only dealFZR fills it, and it is the list the row
     * adapter reads.
     */
    List<FollowBean> mList = new ArrayList<>();
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    MyAdapter adapter;
    mGridView gv;
    MyGridAdapter mAdapter;
    /**
     * Edit mode: "0" is normal and "1" is editing. onClick toggles it, and MyGridAdapter reads it
     * for every cell it draws.
     */
    String flag = "0";
    /**
     * Grid data in a fixed order: index 0 is the main follower, then the other followers, then one
     * blank placeholder. getView keys its badges and images on index 0 and size() - 1.
     */
    ArrayList<FzrFollowBean> listFZR = new ArrayList<FzrFollowBean>();
    /**
     * Screen width in pixels; each grid cell is sized to one fifth of it.
     */
    int screenWidth;
    ViewGroup.LayoutParams para; // 控制GV的宽高
    ViewGroup.LayoutParams para02;// 控制HEAD的宽高
    /**
     * Sent as custorm_id with every request this fragment makes.
     */
    String customer_id = "";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_follow2, null);

        screenWidth = MathUtil.getPhonePX(getActivity());

        // Must be read before idFzr, because that request carries customer_id.
        customer_id = getActivity().getIntent().getStringExtra("customer_id");

        idFzr();
        mContext = getActivity();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Views are looked up and listeners attached again on each resume, so the fields always
        // point at the current view hierarchy.
        initView(view);
        // A non-empty mList means dealFZR has already run, and dealFZR also creates adapter, so
        // adapter is not null here.
        if (mList.size() != 0) {
            mList.clear();
            adapter.notifyDataSetChanged();
        }
        // Selects today and requests its records, so a resume always lands on the current day.
        backtoday();
    }

    private void initView(View view) {

        img_today = (ImageView) view.findViewById(R.id.today_calendar_button);
        tv_date = (TextView) view.findViewById(R.id.tv_date_cal);

        ll_calendar = (LinearLayout) view.findViewById(R.id.ll_calendar);

        listView = (mListView) view.findViewById(R.id.lv_list);

        gv = (mGridView)view.findViewById(R.id.GV);
        gv.setFocusable(false); //防止此控件获取焦点覆盖其他控件

        tv_edit = (TextView)view.findViewById(R.id.tv_edit);

        calendar = (KCalendar) view.findViewById(R.id.popupwindow_calendar);


        ll_calendar.setOnClickListener(this);
        tv_edit.setOnClickListener(this);


        // Header text comes from whatever month the calendar currently shows.
        tv_date.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");

        // Restores the month and highlight of an earlier selection; onResume then calls backtoday,
        // which moves the selection to today.
        if (date != null){

            // Splits the yyyy-MM-dd string at its first and last dash: "2014-04-05" gives years
            // 2014 and month 4, because parseInt reads "04" as 4.
            int years  = Integer.parseInt(date.substring(0, date.indexOf("-")));
            int month = Integer.parseInt(date.substring(date.indexOf("-")+1, date.lastIndexOf("-")));
            tv_date.setText(years + "年" + month + "月");

            calendar.showCalendar(years, month);

            calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
        }


        //监听所选中的日期
        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

            @Override
            public void onCalendarClick(int row, int col, String dateFormat) {

                // The calendar also shows some days of the neighbouring months, so the clicked
                // day's month may differ from the month on display.
                int month = Integer.parseInt(dateFormat.substring(
                        dateFormat.indexOf("-") + 1,
                        dateFormat.lastIndexOf("-")));

                // A day from the month before the shown one pages back instead of selecting it.
                // The -11 covers the year edge: January shown and December clicked gives 1 - 12 =
                // -11.
                if (calendar.getCalendarMonth() - month == 1//跨年跳转法
                        || calendar.getCalendarMonth() - month == -11) {
                    calendar.lastMonth();

                } else if (month - calendar.getCalendarMonth() == 1 //跨年跳转法
                        || month - calendar.getCalendarMonth() == -11) {
                    calendar.nextMonth();

                } else {
                    // Only days inside the shown month become the selection and trigger a fetch.
                    date = dateFormat;//最后返回给全局 date

                    // Empties the old rows at once, so the list stays blank while the new request
                    // runs.
                    if(mList.size()!= 0) {
                        mList.clear();
                        adapter.notifyDataSetChanged();
                    }

                    FollowScheduleList();
                    // All highlights are cleared first so that only the clicked day stays marked.
                    calendar.removeAllBgColor();
                    calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);

                }

            }
        });

        //监听当前月份
        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

            @Override
            public void onCalendarDateChanged(int year, int month) {
                // Keeps the header in step when the user pages between months.
                tv_date.setText(year + "年" + month + "月");
            }
        });
    }

    /**
     * 检查当前用户是否是负责人
     */
    private void idFzr() {
        // A result of "1" shows the edit toggle and "0" hides it; any other value leaves its
        // visibility as it is.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/crm/business/is-leader";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("custorm_id",customer_id);
        // Blocking progress dialog, dismissed first thing in both callbacks.
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
        client.get(url,params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    // The body is decoded with the platform default charset before JSON parsing.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        String isfzr = obj.getString("result");
                        if("1".equals(isfzr)){
                            tv_edit.setVisibility(View.VISIBLE);
                        }else if("0".equals(isfzr)){
                            tv_edit.setVisibility(View.GONE);
                        }
                    } else {
                        JsonUtil.toastWrongMsg(getActivity(), obj);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    private void backtoday() {
        // Today in the same yyyy-MM-dd form that the calendar highlight and the server request
        // both use.
        date = sDateFormat.format(new Date());
        calendar.removeAllBgColor();
        list.clear();

        if(mList.size() != 0) {
            mList.clear();
            adapter.notifyDataSetChanged();
        }
        Log.e("aaaaaaa", "调用了~~~~~~~~~~~~~~~~~~~~2222222222222222222222");

        // The request runs asynchronously, so the calendar is repainted below before the response
        // arrives.
        FollowScheduleList();
        calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);//设置当天

        // The no-argument showCalendar call is followed by reading the year and month back from
        // the calendar for the header.
        calendar.showCalendar();
        tv_date.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_edit:
                // Flips the label between 取消 and 操作 together with flag.
                if("0".equals(flag)){
                    tv_edit.setText("取消");
                    flag = "1";
                }else if("1".equals(flag)){
                    tv_edit.setText("操作");
                    flag = "0";
                }
                // mAdapter is null until the first list response arrives. Passing the same listFZR
                // only forces a redraw, so the badges follow the new flag.
                if (mAdapter != null) {
                    mAdapter.update(listFZR);
                }
                break;
            case R.id.ll_calendar://点击跳转到今天
                backtoday();
                break;
        }
    }

    //获取跟进计划列表
    public void FollowScheduleList(){
        AsyncHttpClient client=new AsyncHttpClient();
        // Five-second timeout for this request.
        client.setTimeout(5 * 1000);
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/crm/customer/custorm-follows";

        params.put("custorm_id", customer_id);
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("contanct_time", date);//yyyy-mm-dd
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");

        client.get(url,params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissed before parsing, so the dialog closes even when parsing throws.
                // Exceptions from dealFZR are caught and printed.
                dlg.dismiss();
                try {
                    JSONObject obj=new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        //解析业务员的数据
                        dealFZR(obj);

                    }else {
                        JsonUtil.toastWrongMsg(getActivity(),obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    JSONObject obj=new JSONObject(new String(responseBody));
                    String msg=obj.getString("message");

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //解析添加的负责人信息
    private void dealFZR(JSONObject obj) throws Exception {
        // Both lists are cleared before parsing. A missing key throws part way through and leaves
        // whatever was added up to that point.
        listFZR.clear();
        mList.clear();

        JSONObject result = new JSONObject(obj.getString("result"));
        JSONArray record=result.getJSONArray("record");//跟进计划列表

        JSONObject follows = new JSONObject(result.getString("follows"));
        // The main follower is always added first; the grid depends on it being at index 0.
        JSONObject main = new JSONObject(follows.getString("main"));//跟进人
        FzrFollowBean item = new FzrFollowBean();
        item.setHead_pic(main.getString("head_pic"));
        item.setUsername(main.getString("username"));
        item.setUser_id(main.getString("user_id"));
        listFZR.add(item);
        List<FzrFollowBean> other = new ArrayList<>(); //其他负责人信息
        // optString gives an empty string when "other" is absent, and the loop below also
        // tolerates a null list.
        other = JSON.parseArray(follows.optString("other"), FzrFollowBean.class);
        for (int i = 0; other != null && i < other.size(); i++) {
            listFZR.add(other.get(i));
        }

        // Trailing placeholder with no name; the grid draws it as the add-person cell.
        FzrFollowBean item01 = new FzrFollowBean();
        item01.setHead_pic("");
        item01.setUser_id("");
        item01.setUser_id("");
        listFZR.add(item01); //GV中最后一个空白
        // A new grid adapter per response, so later update calls in onClick act on the latest one.
        mAdapter = new MyGridAdapter(listFZR, getActivity());
        gv.setAdapter(mAdapter);

        // Each record supplies only contanct_time and content for its row.
        for (int i = 0; i < record.length(); i++) {
            FollowBean mlist = new FollowBean();
            JSONObject itemtObj=record.getJSONObject(i);
            mlist.setContanct_time(itemtObj.getString("contanct_time"));
            mlist.setContent(itemtObj.getString("content"));

            mList.add(mlist);

        }

        // A new row adapter bound to the freshly filled mList.
        adapter = new MyAdapter(mContext,mList);
        listView.setAdapter(adapter);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 200 is the request code used when the placeholder cell opens
                // DepartmentEmployeeActivity; an OK result reloads followers and records.
                case 200:

                    FollowScheduleList();
                    break;
            }
        }
    }

    /**
     * Confirmation dialog: the left button only closes it, and the right one calls del with the
     * chosen id and then closes it.
     */
    private void dialogDel(final String userID) {
        View v = View.inflate(getActivity(), R.layout.dialog_del, null);
        TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
        Button tv_left = (Button) v.findViewById(R.id.tv_left);
        Button tv_right = (Button) v.findViewById(R.id.tv_right);
        tv_title.setText("确认删除吗");

        final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
        dialog.setContentView(v);

        dialog.show();

        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialog.cancel();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                del(userID);
                dialog.cancel();
            }
        });
    }

    /**
     * 删除负责人
     */
    private void del(String userID) {
        AsyncHttpClient client=new AsyncHttpClient();
        client.setTimeout(5 * 1000);
        RequestParams params = new RequestParams();
        // follow_user_id names the follower to remove, while user_id is the current user.
        String url = "http://app.workhub.example/apis/crm/customer/delete-assign-custorm";
        params.put("custorm_id", customer_id);
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("follow_user_id", userID);
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");

        client.get(url,params,new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj=new JSONObject(new String(responseBody));
                    JsonUtil.toastWrongMsg(getActivity(),obj);
                    // On success the whole follower grid and record list are fetched again rather
                    // than edited in place.
                    if (JsonUtil.isSuccess(obj)) {
                        FollowScheduleList();

                    }else {
                        JsonUtil.toastWrongMsg(getActivity(),obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                // getActivity returns null once the fragment is detached, so the toast is skipped
                // in that case.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    /**
     * View holder for one follow-up row: content text, time text and a state image.
     */
    private static class vh_schedule{
        TextView tv_content;
        TextView tv_time;
        ImageView img_state;
    }

    /**
     * Row adapter over the list given to its constructor; dealFZR passes the fragment's mList.
     */
    public class MyAdapter extends BaseAdapter {
        List<FollowBean> mList;
        Context mContext;

        MyAdapter(Context mContext, List<FollowBean> mlist){
            this.mList = mlist;
            this.mContext = mContext;
        }

        /**
         * Empties the backing list and notifies the fragment's current row adapter.
         */
        public void clear() {
            mList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int arg0) {
            return mList.get(arg0);
        }

        @Override
        public long getItemId(int arg0) {
            // Uses the position as the id, because records carry no id of their own.
            return arg0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            vh_schedule vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_follow_listview, null);
                vh = new vh_schedule();
                vh.img_state = (ImageView)convertView.findViewById(R.id.img_state);
                vh.tv_content = (TextView)convertView.findViewById(R.id.tv_content);
                vh.tv_time = (TextView)convertView.findViewById(R.id.tv_time);

                convertView.setTag(vh);
            } else {
                vh = (vh_schedule) convertView.getTag();
            }
            // Guards against drawing a row while the list is empty.
            if( mList.size() != 0) {
                final FollowBean item = mList.get(position);
                if(item != null ) {
                    vh.tv_content.setText(item.getContent());
                    vh.tv_time.setText(item.getContanct_time());
                }
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            return convertView;
        }
    }

    /**
     * View holder for one grid cell: name, delete badge, round head picture and the outer layout
     * that sets the cell width.
     */
    private static class ViewHolder {
        TextView tv;// 负责人名字
        ImageView imgDel;
        ImageCircleView imgHead;
        LinearLayout ll;// 总布局
    }

    /**
     * Grid adapter over listFZR, whose first and last entries it treats specially.
     */
    public class MyGridAdapter extends BaseAdapter {
        private List<FzrFollowBean> mItemList;
        private Context mContext;

        public MyGridAdapter(List<FzrFollowBean> mlist, Context mContext) {
            mItemList = mlist;
            this.mContext = mContext;
        }

        /**
         * Swaps in the list and redraws; onClick uses it to repaint the badges after flag changes.
         */
        public void update(List<FzrFollowBean> mlist) {
            mItemList = mlist;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list gives zero cells instead of throwing.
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
            final FzrFollowBean item = mItemList.get(position);
            final int pos = position;
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_fzr, null);
                holder.tv = (TextView) convertView
                        .findViewById(R.id.item_tvTitle);
                holder.imgHead = (ImageCircleView) convertView
                        .findViewById(R.id.item_imgHead);
                holder.imgDel = (ImageView) convertView
                        .findViewById(R.id.item_imgDel);
                holder.ll = (LinearLayout) convertView
                        .findViewById(R.id.item_ll);

                // Sizing runs only when a cell view is first inflated. Width is one fifth of the
                // screen, for example 1080 px gives 216 px.
                para = holder.ll.getLayoutParams();
                para.width = screenWidth / 5;
                holder.ll.setLayoutParams(para);

                para02 = holder.imgHead.getLayoutParams();
                // The head picture is a square of the cell width minus 20 dp: at density 3, 216 -
                // 60 = 156 px on each side.
                para02.height = screenWidth / 5 - MathUtil.dip2px(getActivity(),20);
                para02.width = screenWidth / 5 - MathUtil.dip2px(getActivity(),20);
                holder.imgHead.setLayoutParams(para02);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            /*设置图片是否显示*/
            if("0".equals(flag)){//删除标记
                if(position == 0){
                    holder.imgDel.setVisibility(View.VISIBLE);
                }else{
                    holder.imgDel.setVisibility(View.GONE);
                }
            }else if("1".equals(flag)){
                // In edit mode every cell except the placeholder shows its badge.
                if(position == listFZR.size() - 1){
                    holder.imgDel.setVisibility(View.GONE);
                }else{
                    holder.imgDel.setVisibility(View.VISIBLE);
                }
            }

            // First cell gets the crown and its head picture, the last gets the add-person image,
            // and the rest get the delete icon and their picture, loaded through Picasso from the
            // server host plus head_pic.
            if(position == 0){//第一个人不可删除
                holder.imgDel.setImageResource(R.drawable.king);
                Picasso.with(getActivity()).load("http://app.workhub.example/" + item.getHead_pic()).into(holder.imgHead);
            }else if(position == listFZR.size() - 1){// 当是最后一个item时,没有头像和负责人
                holder.imgDel.setImageResource(R.drawable.del_red);
                holder.imgHead.setImageResource(R.drawable.add_perosn);
            }else{
                holder.imgDel.setImageResource(R.drawable.del_red);
                Picasso.with(getActivity()).load("http://app.workhub.example/" + item.getHead_pic()).into(holder.imgHead);
            }

            /*设置头像是否显示*/
            if("0".equals(flag)){//删除标记
                // Outside edit mode the placeholder's head is hidden, so the add button appears
                // only while editing.
                if(position == listFZR.size() - 1){
                    holder.imgHead.setVisibility(View.GONE);
                }else{
                    holder.imgHead.setVisibility(View.VISIBLE);
                }
            }else if("1".equals(flag)){
                holder.imgHead.setVisibility(View.VISIBLE);

            }

            holder.tv.setText(item.getUsername());
            holder.imgDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Index 0 is never deletable; for any other cell the id is stored in userID
                    // and confirmed through dialogDel.
                    if(position != 0) {
                        userID = item.getUser_id();
                        dialogDel(userID);
                    }
                }
            });
            holder.imgHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 添加负责人
                    if (position == listFZR.size() - 1) {
                        Intent intent = new Intent();
                        intent.putExtra("customer_id",customer_id);
                        intent.setClass(getActivity(), DepartmentEmployeeActivity.class);
                        startActivityForResult(intent,200);

                    }
                }
            });
            return convertView;
        }
    }



}
