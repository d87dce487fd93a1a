/*
 * Shows a month calendar with marks on the days that have schedules, and lists the selected day's
 * schedules below it. Each onResume rebuilds the view references and listeners, jumps back to
 * today, and asks the server both for the month's dated entries (getDayofMonthData) and for the
 * selected day's entries (getScheduleData). Both requests post the user and company ids from
 * SharedPrefUtil and fill shared lists when they succeed. The field date holds the selected day as
 * yyyy-MM-dd and is the only input to the day query, so it must be set before getScheduleData
 * runs.
 */
package com.talvalor.officetwo.activity.work.schedule;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.CalendarBean;
import com.talvalor.officetwo.calendar.KCalendar;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 日历主页面
 */
public class CalendarShowActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Assigned only in setAdapter, which runs right after an entry is added to mlist; so whenever
     * mlist is non-empty this is non-null, which is why every notify call is guarded by a size
     * check.
     */
    CalendarAdapter adapter;
    private ImageView img_back, img_now, img_add;
    private KCalendar calendar;// 自定义控件
    //	日程列表
    private mListView mListView;
    //	没有日程时显示的空日程
    private LinearLayout ly_schedule;

    private TextView tv_title;// 标题
    private Context mContext;
    /**
     * Null until backtoday first sets it; on a later resume initView reads the previous value to
     * reopen that month, before backtoday overwrites it with today.
     */
    private String date = null;// 当前选中的日期，格式为 yyyy-MM-dd
    SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * The same list object is handed to CalendarAdapter, so clearing or filling it here changes
     * the rows once notifyDataSetChanged is called; day results are appended, never replaced.
     */
    private List<CalendarBean> mlist = new ArrayList<CalendarBean>();
    /**
     * Days of the shown month that have schedules, taken from apply_date in the month reply and
     * passed to calendar.addMarks.
     */
    private List<String> list = new ArrayList<String>();//有日程的日期列表

    /**
     * Only sets the layout and context; views are looked up in onResume, so they are fetched again
     * every time the activity returns, for example from AddCalendarActivity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_calendar);
        mContext = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // initView must come first because backtoday and both queries use calendar and tv_title;
        // backtoday then sets date and shows today's month, which getDayofMonthData reads to build
        // its month parameter.
        initView();
        //	清空旧的日程
        if (mlist.size() != 0) {
            mlist.clear();
            adapter.notifyDataSetChanged();
        }
        //	回到当前日期
        backtoday();
        getDayofMonthData();
        addMakerToDate();
    }

    private void initView() {
        // 返回按钮
        img_back = (ImageView) findViewById(R.id.img_back);
        //定位到当前日期
        img_now = (ImageView) findViewById(R.id.today_calendar_button);
        //添加日程
        img_add = (ImageView) findViewById(R.id.img_add_calendar);
        //标题上的日期
        tv_title = (TextView) findViewById(R.id.tv_date);
        //	日程列表
        mListView = (mListView) findViewById(R.id.my_listview);
        //	空布局
        ly_schedule = (LinearLayout) findViewById(R.id.ll_schedule);
        calendar = (KCalendar) findViewById(R.id.popupwindow_calendar);

        //	设置一进入的日期
        tv_title.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
        // For yyyy-MM-dd the text before the first dash is the year and the text between the first
        // and last dash is the month; parseInt turns a two-digit month such as "03" into 3.
        if (date != null) {
            int years = Integer.parseInt(date.substring(0, date.indexOf("-")));
            int month = Integer.parseInt(date.substring(date.indexOf("-") + 1, date.lastIndexOf("-")));
            tv_title.setText(years + "年" + month + "月");
            calendar.showCalendar(years, month);
            calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
        }
        // 监听所选中的日期
        calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {
            public void onCalendarClick(int row, int col, String dateFormat) {
                // The clicked cell's month is compared with the shown month to tell whether a grey
                // day from a neighbouring month was tapped.
                int month = Integer.parseInt(dateFormat.substring(dateFormat.indexOf("-") + 1, dateFormat.lastIndexOf("-")));
                //	控制上下月份
                if (calendar.getCalendarMonth() - month == 1 // 跨年跳转
                        || calendar.getCalendarMonth() - month == -11) {
                    calendar.lastMonth();
                } else if (month - calendar.getCalendarMonth() == 1 // 跨年跳转
                        || month - calendar.getCalendarMonth() == -11) {
                    calendar.nextMonth();
                } else {
                    // Must be set before getScheduleData, because the request reads the field
                    // rather than taking a parameter.
                    date = dateFormat;//记录点击的日期
                    //	清空旧的日程
                    if (mlist.size() != 0) {
                        mlist.clear();
                        adapter.notifyDataSetChanged();
                    }
                    Log.e("aaaaaaa", "\u8c03\u7528\u4e86~~~~~~~~~~~~~~~~~~~~1111111111111");
                    getScheduleData();
                    // All highlights are removed first so that only the newly clicked day keeps
                    // the focused background.
                    calendar.removeAllBgColor();
                    calendar.setCalendarDayBgColor(dateFormat, R.drawable.calendar_date_focused);

                }

            }
        });

        //	滑动改变日期的监听器
        calendar.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {

            @Override
            public void onCalendarDateChanged(int year, int month) {
                // Swiping only changes the shown month: the title and the month marks are
                // refreshed, while date and the schedule list stay on the previously selected day.
                tv_title.setText(year + "年" + month + "月");
                getDayofMonthData();
            }
        });
        //		设置监听器
        setListener();
    }

    //	设置日程列表的适配器
    private void setAdapter() {
        // A new adapter is built on every call, always wrapping the shared mlist rather than a
        // copy.
        adapter = new CalendarAdapter(mContext, mlist);
        Log.i("ehheheheheheh", "\u563f\u563f\u8bf6\u563f\u563f\u989dhi\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef\u55ef==========================" + mlist.size());
        mListView.setAdapter(adapter);
    }

    /**
     * Marks every day in list with 0, then removes day background colours; with an empty list
     * nothing is marked and the loop body never runs.
     */
    public void addMakerToDate() {
        if (list != null) {
            for (int i = 0; i < list.size(); i++) {
                calendar.addMarks(list, 0);
                calendar.removeAllBgColor();
            }
        }
    }


    private void setListener() {
        // All clicks go to this activity's onClick, and list item taps go to onItemClick.
        img_back.setOnClickListener(this);
        img_now.setOnClickListener(this);
        img_add.setOnClickListener(this);
        tv_title.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
    }

    // 显示标题上的年月
    public void setShowDateViewText(int year, int month) {
        tv_title.setText(year + "年" + month + "月");
    }

    //回到今天
    private void backtoday() {
        // Resets the selection to today: the month marks list and the day schedules are cleared,
        // today's schedules are requested, and today is highlighted.
        calendar.removeAllBgColor();
        list.clear();
        date = sDateFormat.format(new Date());
        if (mlist.size() != 0) {
            mlist.clear();
            adapter.notifyDataSetChanged();
        }
        getScheduleData();
        calendar.setCalendarDayBgColor(date, R.drawable.calendar_date_focused);
        calendar.showCalendar();
        // The title is read back from calendar after showCalendar() so that it matches whatever
        // month the control now shows.
        tv_title.setText(calendar.getCalendarYear() + "年" + calendar.getCalendarMonth() + "月");
    }

    @Override
    public void onClick(View v) {
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.img_back:
                ActivityUtil.finish(this);
                break;
            case R.id.today_calendar_button:
                backtoday();
                break;
            //添加日程
            case R.id.img_add_calendar:
                ActivityUtil.startActivity(this, AddCalendarActivity.class);
                break;
            //月历
            case R.id.tv_date:
                ActivityUtil.startActivity(this, CalendarActivity.class);
                break;
        }
    }

    //监听listview的监听器
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Opens the editor with no extras; the per-row click in CalendarAdapter is the path that
        // passes id, time and content.
        ActivityUtil.startActivity(this, EditScheduleActivity.class);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void getDayofMonthData() {
        // Zero-pads the month so that year Y with month 3 gives "Y-03" and with month 11 gives
        // "Y-11", the form sent as apply_month.
        String month = calendar.getCalendarYear() + (calendar.getCalendarMonth() < 10 ? "-0" : "-") + calendar.getCalendarMonth();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workspace.example/apis/schedule/get-schedule-bymonth";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("apply_month",month);

        // The dialog stays up until one of the two callbacks dismisses it.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // JsonUtil.isSuccess decides whether result is read; otherwise the server
                    // message is shown by toastWrongMsg. Any parse error is printed and swallowed,
                    // leaving the old marks in place.
                    if (JsonUtil.isSuccess(obj)) {
                        JSONArray result = obj.getJSONArray("result");
                        // The old days and marks are cleared before the new ones are added, so
                        // marks from the previous month do not remain; addMarks runs once with the
                        // complete list after the loop.
                        list.clear();
                        calendar.removeAllMarks();
                        for (int i = 0; i < result.length(); i++) {
                            //	有日程的日期
                            JSONObject itemObj = result.getJSONObject(i);
                            list.add(itemObj.getString("apply_date"));

                        }
                        calendar.addMarks(list, 0);
                    } else {
                        JsonUtil.toastWrongMsg(CalendarShowActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    // The error body is parsed for a "message" field; if it is missing or is not
                    // JSON, the exception is caught and only the dialog is dismissed.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    //    以天为单位来查询日程
    private void getScheduleData() {
        // Results are appended to mlist, so every caller clears mlist before calling this.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workspace.example/apis/schedule/get-schedule-bydate";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("apply_date", date);


        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        JSONArray result = obj.getJSONArray("result");
                        // An empty result hides the list and shows the empty-schedule layout
                        // instead.
                        if (result.length() != 0) {
                            for (int i = 0; i < result.length(); i++) {
                                JSONObject itemObj = result.getJSONObject(i);

                                CalendarBean calendarList = new CalendarBean();
                                // getString throws if a key is missing, which ends the loop
                                // through the catch; entries added before that point stay in
                                // mlist.
                                calendarList.setId(itemObj.getString("id"));
                                calendarList.setBegin_time(itemObj.getString("begin_time"));
                                calendarList.setContent(itemObj.getString("content"));
                                calendarList.setUpdated_at(itemObj.getString("updated_at"));
                                mlist.add(calendarList);
                                Log.e("hahhahahahhaha", "\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8\u54c8==============" + mlist.size());
                                //					添加适配器
                                setAdapter();
                                adapter.notifyDataSetChanged();
                                if (mlist.size() != 0) {
                                    mListView.setVisibility(View.VISIBLE);
                                    ly_schedule.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            mListView.setVisibility(View.GONE);
                            ly_schedule.setVisibility(View.VISIBLE);
                        }
                    } else {
                        JsonUtil.toastWrongMsg(CalendarShowActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Holds a row's three TextViews and is stored as the row's tag, so recycled rows skip
     * findViewById.
     */
    private class ViewHelper {
        TextView tv_hours;//小时
        TextView tv_minute;//分钟
        TextView tv_content;//详细内容
    }

    /**
     * 日程列表的适配器
     */
    class CalendarAdapter extends BaseAdapter {
        /**
         * Holds the list it was given by reference; with the activity's mlist, any change there
         * shows here after a notify.
         */
        private List<CalendarBean> mlist;
        private Context mContext;

        public CalendarAdapter(Context context, List<CalendarBean> list) {
            mContext = context;
            mlist = list;
        }

        public void clear() {
            mlist.clear();
            // Notifies the activity's adapter field, not necessarily this instance.
            adapter.notifyDataSetChanged();
        }

        public void update(List<CalendarBean> uplist) {
            // Swaps the reference, so after this call the adapter no longer shares the activity's
            // mlist.
            this.mlist = uplist;
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position doubles as the item id.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final CalendarBean info = (CalendarBean) getItem(position);
            final int pos = position;
            ViewHelper helper = null;
            if (convertView == null) {
                helper = new ViewHelper();
                // Inflated with a null parent, so the row layout's own root layout parameters are
                // not applied.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_schedule, null);
                helper.tv_hours = (TextView) convertView.findViewById(R.id.tv_hours);
                helper.tv_minute = (TextView) convertView.findViewById(R.id.tv_minute);
                helper.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
                convertView.setTag(helper);
                convertView.setTag(helper);
            } else {
                helper = (ViewHelper) convertView.getTag();
            }
            if (mlist.size() != 0) {
                if (info != null) {
                    //设置时
                    helper.tv_hours.setText(info.getBegin_time().split(":")[0]);
                    //设置分
                    helper.tv_minute.setText(":" + info.getBegin_time().split(":")[1]);
                    //设置具体要干嘛
                    helper.tv_content.setText(info.getContent());
                }
            }
            //单击日程的监听器
            convertView.setOnClickListener(new View.OnClickListener() {
                // pos is captured when the row is bound, and the entry is read from mlist at click
                // time; updated_at is sent under the key "time".
                @Override
                public void onClick(View v) {
                    String id = mlist.get(pos).getId();
                    String time = mlist.get(pos).getUpdated_at();
                    String content = mlist.get(pos).getContent();
                    Intent intent = new Intent();
                    intent.putExtra("id", id);
                    intent.putExtra("time", time);
                    intent.putExtra("content",content);
                    intent.setClass(CalendarShowActivity.this, EditScheduleActivity.class);
                    startActivity(intent);

                }
            });
            return convertView;
        }
    }
}
