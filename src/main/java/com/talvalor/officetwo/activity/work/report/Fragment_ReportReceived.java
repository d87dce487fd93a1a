/*
 * Shows the reports the logged-in user has received, with filters for category, department, time
 * range and read state, plus pull-to-refresh and paging. onCreateView binds the views, builds the
 * filter option lists and wires the click handlers, then starts both the first report request and
 * the department request. The filter choices live in the fields type, department_Id, time and
 * status, together with the start and end date texts. Every filter change writes those fields and
 * calls load, which fetches page 1 again and builds a new adapter; loadMore appends later pages
 * using the page counter. One dropdown panel serves three filters through MyAdapterSelect, and the
 * is* flags track which header has it open.
 */
package com.talvalor.officetwo.activity.work.report;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.ReportBean;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the click listener for every filter header and panel button, and as the XListView
 * listener for pull-to-refresh and pull-up paging.
 */
public class Fragment_ReportReceived extends Fragment implements
        View.OnClickListener, XListView.IXListViewListener {
    /**
     * Root of the inflated layout, kept so that network callbacks can later find the ll_noData
     * panel.
     */
    View view;
    /**
     * Scratch LayoutParams shared by the report rows and the dropdown sizing in onClick; each user
     * reads and writes it back right away, so no value is kept between uses.
     */
    ViewGroup.LayoutParams para;
    private LinearLayout ll_category;
    private LinearLayout ll_dept;
    private LinearLayout ll_time;
    private LinearLayout ll_state;
    private LinearLayout ll_select;
    private LinearLayout ll_selectTime;
    private TextView tv_category;
    private TextView tv_dept;
    private TextView tv_time;
    private TextView tv_state;
    private TextView tv_allTime;
    private TextView tv_today;
    private TextView tv_thisWeek;
    private TextView tv_thisMonth;
    private TextView tv_startTime;
    private TextView tv_endTime;
    private TextView tv_ok;
    /**
     * 全部
     */
    public static final String CATEGORY_KEY_01 = "";
    public static final String CATEGORY_VAL_01 = "全部";
    /**
     * 日报
     */
    public static final String CATEGORY_KEY_02 = "1";
    public static final String CATEGORY_VAL_02 = "日报";
    /**
     * 周报
     */
    public static final String CATEGORY_KEY_03 = "2";
    public static final String CATEGORY_VAL_03 = "周报";
    /**
     * 月报
     */
    public static final String CATEGORY_KEY_04 = "3";
    public static final String CATEGORY_VAL_04 = "月报";
    /**
     * 全部
     */
    public static final String STATE_KEY_01 = "";
    public static final String STATE_VAL_01 = "全部";
    /**
     * 已看
     */
    public static final String STATE_KEY_02 = "1";
    public static final String STATE_VAL_02 = "已查看";
    /**
     * 未看
     */
    public static final String STATE_KEY_03 = "2";
    public static final String STATE_VAL_03 = "未查看";

    /**
     * Arrow icons for the four headers: down2x while a panel is closed and up_gray while its
     * dropdown is open.
     */
    private ImageView img_category;
    private ImageView img_dept;
    private ImageView img_time;
    private ImageView img_state;
    private LinearLayout ll_deal;
    /**
     * Backdrop views behind the dropdown and behind the time panel; tapping either one closes
     * every panel through clearDate.
     */
    View v;
    View v_selectTime;
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && IsFirst) {
            IsFirst = !IsFirst;
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Inflating with a null parent means the root's layout_ attributes are not applied from
        // the container.
        view = inflater.inflate(R.layout.fragment_report_received, null);
        // Screen width in pixels, which getView applies to every report row.
        screenWidth = MathUtil.getPhonePX(getActivity());
        // The order matters: initView must fill the view fields before anything else runs, and
        // initDate must write the default date texts before load reads them as create_time and
        // end_time.
        initView(view);
        initDate();
        initEvent();
        // load and loadDept run at the same time, and each one shows and dismisses its own
        // progress dialog.
        load();
        loadDept();
        return view;
    }

    private void initView(View view) {
        listview = (XListView) view.findViewById(R.id.lv);
        tv_category = (TextView) view.findViewById(R.id.tv_category);
        tv_dept = (TextView) view.findViewById(R.id.tv_dept);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_state = (TextView) view.findViewById(R.id.tv_state);

        ll_category = (LinearLayout) view.findViewById(R.id.ll_category);
        ll_dept = (LinearLayout) view.findViewById(R.id.ll_dept);
        ll_time = (LinearLayout) view.findViewById(R.id.ll_time);
        ll_state = (LinearLayout) view.findViewById(R.id.ll_state);

        img_category = (ImageView) view.findViewById(R.id.img_category);
        img_dept = (ImageView) view.findViewById(R.id.img_dept);
        img_time = (ImageView) view.findViewById(R.id.img_time);
        img_state = (ImageView) view.findViewById(R.id.img_state);

        lv_select = (ListView) view.findViewById(R.id.lv_select);
        ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
        ll_selectTime = (LinearLayout) view.findViewById(R.id.ll_selectTime);
        ll_deal = (LinearLayout) view.findViewById(R.id.ll_deal);

        v = view.findViewById(R.id.v);
        v_selectTime = view.findViewById(R.id.v_selectTime);

        tv_allTime = (TextView) view.findViewById(R.id.tv_allTime);
        tv_today = (TextView) view.findViewById(R.id.tv_today);
        tv_thisWeek = (TextView) view.findViewById(R.id.tv_thisWeek);
        tv_thisMonth = (TextView) view.findViewById(R.id.tv_thisMonth);
        tv_startTime = (TextView) view.findViewById(R.id.tv_startTime);
        tv_endTime = (TextView) view.findViewById(R.id.tv_endTime);
        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
    }

    private void initEvent() {
        ll_category.setOnClickListener(this);
        ll_dept.setOnClickListener(this);
        ll_time.setOnClickListener(this);
        ll_state.setOnClickListener(this);
        v.setOnClickListener(this);
        v_selectTime.setOnClickListener(this);

        tv_allTime.setOnClickListener(this);
        tv_today.setOnClickListener(this);
        tv_thisWeek.setOnClickListener(this);
        tv_thisMonth.setOnClickListener(this);
        tv_startTime.setOnClickListener(this);
        tv_endTime.setOnClickListener(this);
        tv_ok.setOnClickListener(this);

        // Turns on pull-up paging, which makes XListView call onLoadMore.
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);
    }

    /**
     * Only setUserVisibleHint reads or writes this flag.
     */
    Boolean IsFirst = true;
    /**
     * Backing list of report rows. load replaces it and loadMore appends to it, and after paint
     * the adapter's data is this same object.
     */
    List<ReportBean> mList = new ArrayList<>();

    XListView listview;
    private List<Item> initListnew = new ArrayList<Item>();


    /**
     * Holds the child views of one item_report row, cached in the row's tag so recycled rows skip
     * findViewById.
     */
    private static class ReportViewHolder {
        LinearLayout ll;
        TextView tv_date;
        ImageCircleView img;
        TextView tv_type;//类型
        TextView tv_dept;
        TextView tv_time;
        TextView tv_time02;
        TextView tv_comment;
        ImageView img_red;//有无新回复
    }

    /**
     * Builds the category and state option lists from the parallel key and value arrays, so each
     * pair of arrays must have the same length. Entries are appended rather than replaced, so each
     * call adds more items to the lists.
     */
    private void initDate() {
        for (int i = 0; i < keyCartgory.length; i++) {
            Item item = new Item();
            item.key = keyCartgory[i];
            item.val = valCartgory[i];
            mListCaregory.add(item);
        }
        for (int i = 0; i < keyState.length; i++) {
            Item item = new Item();
            item.key = keyState[i];
            item.val = valState[i];
            mListState.add(item);
        }
        // Holds an adapter until a dropdown opens; every header tap builds a fresh MyAdapterSelect
        // with the right list and typeInt.
        adaptereSelect = new MyAdapterSelect(getActivity(), mListCaregory, 1);

        // The default custom range runs from today to tomorrow, so the start text shows the
        // current day.
        Date date = new Date();
        tv_startTime.setText(DateUtil.formatDateToString(date, "yyyy-MM-dd"));
        // Moves the shared end Calendar one day ahead of start. That way the tv_ok check finds
        // start before end unless the user picks dates that change the order.
        end.add(Calendar.DAY_OF_MONTH, 1);
        date = end.getTime();
        tv_endTime.setText(DateUtil.formatDateToString(date, "yyyy-MM-dd"));
    }

    /**
     * Page numbers start at 1. load resets the page to 1, onLoadMore raises it before loadMore
     * runs, and a failed loadMore lowers it again.
     */
    int page = 1;
    /**
     * Filter values sent with every request. An empty string means no filter; time is empty, "1"
     * today, "2" this week, "3" this month or "4" for the custom date range.
     */
    String type = "";
    String department_Id = "";
    String time = "";
    String status = "";
    /**
     * Fetches the first page with every current filter, replaces mList with the result and
     * repaints through paint. A non-success reply shows the no-data panel instead.
     */
    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.example/apis/work-report/my-receive-list03";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type", type);
        params.put("department_Id", department_Id);
        params.put("time", time);
        // The date-range texts are sent with every request, whatever time holds.
        params.put("create_time", tv_startTime.getText().toString().trim());
        params.put("end_time", tv_endTime.getText().toString().trim());
        params.put("status", status);
        // Any fresh load starts again from page 1, so paging after a filter change continues from
        // 2.
        page = 1;
        params.put("page", page);

        // A modal progress dialog stays up until one of the two callbacks dismisses it.
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                dlg.dismiss();
                String str;
                try {
                    // Decodes the body with the platform default charset.
                    str = new String(arg2);
                    JSONObject obj = new JSONObject(str);
                    if (JsonUtil.isSuccess(obj)) {
                        // The old list is cleared before the reference is replaced with the newly
                        // parsed list; paint then wraps that new list in a new adapter.
                        mList.clear();
                        mList = JSONArray.parseArray(obj.getString("result"),
                                ReportBean.class);
                        paint(mList);
                    } else {
                        if (!"该用户无工作汇报!".equals(obj.getString("message"))) {

                        }
                        // Any non-success reply, including the no-report message, hides the list
                        // and shows the ll_noData panel.
                        listview.setVisibility(View.GONE);
                        view.findViewById(R.id.ll_noData).setVisibility(
                                View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                // A failed first-page request leaves the current list and visibility unchanged.
                dlg.dismiss();
            }
        });
    }

    /**
     * Stays null until paint sees a non-empty mList. onRefresh checks it for null, while loadMore
     * relies on it already being set.
     */
    MyAdapter adapter;
    /**
     * Position of the last tapped row, so the list scrolls back to it after the reload that
     * follows ReportInfoActivity.
     */
    int listPosttion;
    int screenWidth;
    /**
     * Decides on the mList field rather than the argument; when called from load the two are the
     * same object.
     */
    private void paint(List<ReportBean> list) {
        if (mList.size() == 0) {
            listview.setVisibility(View.GONE);
            view.findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
        } else {
            // Builds a new adapter on every load instead of updating the old one, so the list
            // jumps to listPosttion afterwards.
            adapter = new MyAdapter(getActivity(), mList);
            listview.setAdapter(adapter);
            listview.setSelection(listPosttion);
            listview.setVisibility(View.VISIBLE);
            view.findViewById(R.id.ll_noData).setVisibility(View.GONE);
        }
    }

    /**
     * Shows ReportBean rows with a month header, a type tag, a title built from department, user
     * and period, the creation time, an avatar and an unread-reply marker.
     */
    public class MyAdapter extends BaseAdapter {
        Context mContext;
        List<ReportBean> data;

        /**
         * Empties the shared list, which after paint is mList itself, then notifies through the
         * fragment's adapter field.
         */
        public void clear() {
            data.clear();
            adapter.notifyDataSetChanged();
        }

        /**
         * Points the adapter at the given list and redraws it; loadMore passes mList, the same
         * object that was grown in place.
         */
        public void update(List<ReportBean> uplist) {
            this.data = uplist;
            adapter.notifyDataSetChanged();
        }

        MyAdapter(Context context, List<ReportBean> list) {
            this.mContext = context;
            this.data = list;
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
            final ReportBean item = (ReportBean) getItem(position);
            ReportViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_report, null);
                holder = new ReportViewHolder();
                holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
                holder.tv_date = (TextView) convertView
                        .findViewById(R.id.item_tv_date);
                holder.img = (ImageCircleView) convertView
                        .findViewById(R.id.item_img);
                holder.tv_type = (TextView) convertView
                        .findViewById(R.id.item_tv_type);
                holder.tv_dept = (TextView) convertView
                        .findViewById(R.id.item_tv_dept);
                holder.tv_time = (TextView) convertView
                        .findViewById(R.id.item_tv_time);
                holder.tv_time02 = (TextView) convertView
                        .findViewById(R.id.item_tv_time_02);
                holder.tv_comment = (TextView) convertView
                        .findViewById(R.id.item_tv_comment);
                holder.img_red = (ImageView) convertView
                        .findViewById(R.id.item_img_red);
                convertView.setTag(holder);
            } else {
                holder = (ReportViewHolder) convertView.getTag();
            }
            // Forces each row to exactly the screen width measured in onCreateView.
            para = holder.ll.getLayoutParams();
            para.width = screenWidth;
            holder.ll.setLayoutParams(para);

            // created_at has the form "yyyy-MM-dd HH:mm:ss". Splitting it on "-" gives year, month
            // and "dd HH:mm:ss", so joining the first two pieces makes the "yyyy-MM" month key. A
            // value with fewer than two dashes throws out of getView.
            String date = item.getCreated_at().split("-")[0]
                    + "-"
                    + item.getCreated_at().split("-")[1];
            // The month header shows on the first row and on any row whose month differs from the
            // row above. For example, rows with months 05, 05 and 04 show headers on rows 0 and 2
            // only.
            if (!"null".equals(date) && date != null) {
                if (position == 0) {
                    holder.tv_date.setVisibility(View.VISIBLE);
                } else if (!"null".equals(data.get(position - 1))) {
                    String date_before = data.get(position - 1).getCreated_at()
                            .split("-")[0]
                            + "-"
                            + data.get(position - 1).getCreated_at()
                            .split("-")[1];
                    if (date.equals(date_before)) {
                        holder.tv_date.setVisibility(View.GONE);
                    } else {
                        holder.tv_date.setVisibility(View.VISIBLE);
                    }
                }
            }

            // The header text is set even when the header is hidden, so a recycled row shows the
            // right month when it becomes visible again.
            holder.tv_date.setText(item.getCreated_at().split("-")[0] + "-"
                    + item.getCreated_at().split("-")[1]);
            holder.tv_comment.setText(item.getCommentnum());
            // report_type uses the same codes as the category filter: "1" daily, "2" weekly, "3"
            // monthly.
            String title = item.getReport_type();
            if ("1".equals(title)) {
                holder.tv_type.setText("[日报]");
                // Both branches build the same title: department, then "-", then user name, a
                // space and the report's period label.
                if (TextUtils.isEmpty(item.getDepartmentname())
                        || "null".equals(item.getDepartmentname())) {
                    try {
                        // A daily title reformats begin_date from "yyyy-MM-dd" to "MM月dd日工作汇报";
                        // for example a begin_date ending in -07-03 gives "07月03日工作汇报".
                        holder.tv_dept.setText(item.getDepartmentname() + "-"
                                + item.getUsername()
                                + " "
                                + DateUtil.changeDateStr(
                                item.getBegin_date(), "yyyy-MM-dd",
                                "MM月dd日工作汇报"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {// 日报
                    try {
                        holder.tv_dept.setText(item.getDepartmentname() + "-"
                                + item.getUsername()
                                + " "
                                + DateUtil.changeDateStr(
                                item.getBegin_date(), "yyyy-MM-dd",
                                "MM月dd日工作汇报"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("2".equals(title)) {
                holder.tv_type.setText("[周报]");
                if (TextUtils.isEmpty(item.getDepartmentname())
                        || "null".equals(item.getDepartmentname())) {
                    try {
                        // A weekly title joins the two ends of the range, for example
                        // "07月01日-07月07日工作汇报", with begin_date on the left and end_date on the
                        // right.
                        holder.tv_dept.setText(item.getDepartmentname() + "-"
                                + item.getUsername()
                                + " "
                                + DateUtil.changeDateStr(
                                item.getBegin_date(), "yyyy-MM-dd",
                                "MM月dd日")
                                + "-"
                                + DateUtil.changeDateStr(
                                item.getEnd_date(), "yyyy-MM-dd",
                                "MM月dd日工作汇报"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } else {// 周报
                    try {
                        holder.tv_dept.setText(item.getDepartmentname() + "-"
                                + item.getUsername()
                                + " "
                                + DateUtil.changeDateStr(
                                item.getBegin_date(), "yyyy-MM-dd",
                                "MM月dd日")
                                + "-"
                                + DateUtil.changeDateStr(
                                item.getEnd_date(), "yyyy-MM-dd",
                                "MM月dd日工作汇报"));
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                }
            } else if ("3".equals(title)) {
                try {
                    if (TextUtils.isEmpty(item.getDepartmentname())
                            || "null".equals(item.getDepartmentname())) {
                        holder.tv_type.setText("[月报]");
                        // A monthly title uses only the month of begin_date, for example
                        // "07月工作汇报".
                        holder.tv_dept.setText(item.getDepartmentname() + "-"
                                + item.getUsername()
                                + " "
                                + DateUtil.changeDateStr(
                                item.getBegin_date(), "yyyy-MM-dd",
                                "MM月工作汇报"));
                    } else {
                        holder.tv_type.setText("[月报]");// 月报
                        holder.tv_dept.setText(item.getDepartmentname() + "-"
                                + item.getUsername()
                                + " "
                                + DateUtil.changeDateStr(
                                item.getBegin_date(), "yyyy-MM-dd",
                                "MM月工作汇报"));
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            try {
                // Creation time is reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy.MM.dd HH:mm",
                // dropping the seconds.
                holder.tv_time.setText(DateUtil.changeDateStr(
                        item.getCreated_at(), "yyyy-MM-dd HH:mm:ss",
                        "yyyy.MM.dd HH:mm"));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // The avatar URL is the server base with head_pic appended. Picasso's request tag is
            // the user id, so every avatar request for one user shares a tag.
            holder.img.setTag("http://app.example/" + item.getHead_pic());
            if (holder.img.getTag().equals("http://app.example/" + item.getHead_pic())) {
                Picasso.with(getActivity())
                        .load((String) holder.img.getTag())
                        .tag(item.getUser_id()).into(holder.img);
            }
            // flag "0" marks a new reply the user has not viewed and shows the red dot; any other
            // value hides it.
            if ("0".equals(item.getFlag())) {// 0代表新回复未查看
                holder.img_red.setVisibility(View.VISIBLE);
            } else {// 1代表已查看
                holder.img_red.setVisibility(View.GONE);
            }
            holder.ll.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Saved so that paint can scroll back here after the result-triggered reload.
                    listPosttion = position;
                    Intent intent = new Intent();
                    intent.setClass(getActivity(), ReportInfoActivity.class);
                    // The fixed extras flag "2", type "1" and tag "1" open the detail screen for a
                    // received report; reportID and reportType identify which report.
                    intent.putExtra("flag", "2");
                    intent.putExtra("userID", SharedPrefUtil.getUserID());
                    intent.putExtra("type", "1");
                    intent.putExtra("tag", "1");
                    intent.putExtra("reportID", item.getId());
                    intent.putExtra("reportType", item.getReport_type());
                    // Request code 200 is matched in onActivityResult, which reloads the list when
                    // the detail screen returns RESULT_OK.
                    startActivityForResult(intent, 200);
                }
            });
            return convertView;
        }
    }

    /**
     * Sends the same filters as load but keeps the current page, which onLoadMore has already
     * raised. The parsed rows are then appended to mList.
     */
    private void loadMore() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.example/apis/work-report/my-receive-list03";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type", type);
        params.put("department_Id", department_Id);
        params.put("time", time);
        params.put("create_time", tv_startTime.getText().toString().trim());
        params.put("end_time", tv_endTime.getText().toString().trim());
        params.put("status", status);
        params.put("page", page);

        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                dlg.dismiss();
                String str;
                try {
                    str = new String(arg2);
                    JSONObject obj = new JSONObject(str);
                    if (JsonUtil.isSuccess(obj)) {
                        List<ReportBean> list = JSONArray.parseArray(
                                obj.getString("result"), ReportBean.class);
                        // Rows are added to mList in place, so the adapter, which already holds
                        // mList, sees them before update is called.
                        for (int i = 0; i < list.size(); i++) {
                            mList.add(list.get(i));
                        }
                        // For pages after the first, the list jumps to its current end so the
                        // newly appended rows follow on screen.
                        if (1 != page) {
                            listview.setSelection(listview.getCount());
                        }
                        // Requires that paint has already created the adapter. A non-success reply
                        // appends nothing, and the page counter stays advanced.
                        adapter.update(mList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                dlg.dismiss();
                // Rolls back the increment from onLoadMore, so the next pull-up asks for the same
                // page again.
                page--;
            }
        });
    }

    /**
     * Adapter of the shared dropdown; onClick replaces it each time a header opens its list.
     */
    MyAdapterSelect adaptereSelect;
    ListView lv_select;

    /**
     * Only tv_content is looked up and filled; cb is never bound.
     */
    private static class ViewHolderSelect {
        CheckBox cb;
        TextView tv_content;
    }

    /**
     * Dropdown adapter for the filter options. typeInt chooses which filter a tap sets: 0 for
     * category, 1 for department and 2 for read state.
     */
    public class MyAdapterSelect extends BaseAdapter {
        Context mContext;
        List<Item> data;
        int typeInt;

        MyAdapterSelect(Context context, List<Item> list, int typeInt) {
            this.typeInt = typeInt;
            this.mContext = context;
            this.data = list;
        }

        public void update(List<Item> uplist) {
            this.data = uplist;
            notifyDataSetChanged();
        }

        public void clear() {
            data.clear();
            adaptereSelect.notifyDataSetChanged();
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
            final Item item = (Item) getItem(position);
            ViewHolderSelect holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_select, null);
                holder = new ViewHolderSelect();
                holder.tv_content = (TextView) convertView
                        .findViewById(R.id.item_tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolderSelect) convertView.getTag();
            }
            if (position == 0) {
                convertView.setVisibility(View.VISIBLE);
            }
            holder.tv_content.setText(item.val);

            // The tap reads the option from the fragment's list for typeInt by position, not from
            // data, so data must be that same list. onClick always pairs them that way.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (typeInt) {
                        case 0:// 类别
                            ll_select.setVisibility(View.GONE);
                            // Closes the panels and resets every arrow and flag before the reload,
                            // so the next header tap opens a panel again.
                            clearDate();
                            tv_category.setText(mListCaregory.get(position).val);
                            type = mListCaregory.get(position).key;

                            // Reloads from page 1 with the newly chosen filter key.
                            load();
                            break;
                        case 1:// 部门
                            ll_select.setVisibility(View.GONE);
                            clearDate();
                            tv_dept.setText(mListDept.get(position).val);
                            department_Id = mListDept.get(position).key;

                            load();
                            break;
                        case 2:// 状态
                            ll_select.setVisibility(View.GONE);
                            clearDate();
                            tv_state.setText(mListState.get(position).val);
                            status = mListState.get(position).key;

                            load();
                            break;
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Parallel key and label arrays that initDate turns into Item lists; the index ties each key
     * to its label.
     */
    String[] keyCartgory = new String[]{CATEGORY_KEY_01, CATEGORY_KEY_02,
            CATEGORY_KEY_03, CATEGORY_KEY_04};
    String[] valCartgory = new String[]{CATEGORY_VAL_01, CATEGORY_VAL_02,
            CATEGORY_VAL_03, CATEGORY_VAL_04};
    String[] keyState = new String[]{STATE_KEY_01, STATE_KEY_02,
            STATE_KEY_03};
    String[] valState = new String[]{STATE_VAL_01, STATE_VAL_02,
            STATE_VAL_03};

    private List<Item> mListCaregory = new ArrayList<Item>();
    private List<Item> mListState = new ArrayList<Item>();
    /**
     * Department options are filled only when loadDept succeeds, so a dropdown opened earlier is
     * empty and zero rows high.
     */
    private List<Item> mListDept = new ArrayList<Item>();

    /**
     * Returns the filter bar to its closed state: both panels hidden, all arrows down and every
     * is* flag true, so the next tap on any header opens its panel.
     */
    private void clearDate() {
        ll_select.setVisibility(View.GONE);
        ll_selectTime.setVisibility(View.GONE);
        img_category.setImageResource(R.drawable.down2x);
        img_dept.setImageResource(R.drawable.down2x);
        img_time.setImageResource(R.drawable.down2x);
        img_state.setImageResource(R.drawable.down2x);
        isCategory = true;
        isDept = true;
        isTime = true;
        isState = true;

    }

    /**
     * One dropdown option: key is the value sent to the server and val is the label shown in the
     * header.
     */
    public static class Item {
        public String key;
        public String val;
    }

    /**
     * A true flag means that header's panel is closed. Opening a panel first runs clearDate, so at
     * most one flag is false at a time.
     */
    private boolean isCategory = true;
    private boolean isDept = true;
    private boolean isTime = true;
    private boolean isState = true;

    @Override
    public void onClick(View v) {
        // Takes the dropdown's LayoutParams once per click; only the list-header branches change
        // its height.
        para = lv_select.getLayoutParams();
        switch (v.getId()) {
            case R.id.v:
                ll_select.setVisibility(View.GONE);
                clearDate();
                break;
            case R.id.v_selectTime:
                clearDate();
                break;
            case R.id.ll_category:
                if (isCategory) {
                    clearDate();
                    // 根据大小变换高度
                    if (mListCaregory.size() > 7) {
                        para.height = MathUtil.dip2px(getActivity(), 45) * 7;
                    } else {
                        para.height = MathUtil.dip2px(getActivity(), 45)
                                * mListCaregory.size();
                    }
                    lv_select.setLayoutParams(para);
                    ll_select.setVisibility(View.VISIBLE);
                    img_category.setImageResource(R.drawable.up_gray);
                    adaptereSelect = new MyAdapterSelect(getActivity(),
                            mListCaregory, 0);
                    lv_select.setAdapter(adaptereSelect);
                    isCategory = false;
                } else {
                    ll_select.setVisibility(View.GONE);
                    clearDate();
                }
                break;
            case R.id.ll_dept:
                if (isDept) {
                    clearDate();
                    // 根据大小变换高度
                    if (mListDept.size() > 7) {
                        para.height = MathUtil.dip2px(getActivity(), 45) * 7;
                    } else {
                        para.height = MathUtil.dip2px(getActivity(), 45)
                                * mListDept.size();
                    }
                    lv_select.setLayoutParams(para);
                    ll_select.setVisibility(View.VISIBLE);
                    img_dept.setImageResource(R.drawable.up_gray);
                    adaptereSelect = new MyAdapterSelect(getActivity(),
                            mListDept, 1);
                    lv_select.setAdapter(adaptereSelect);
                    isDept = false;
                } else {
                    ll_select.setVisibility(View.GONE);
                    clearDate();
                }
                break;
            case R.id.ll_time:
                // The time header opens its own panel, ll_selectTime, instead of the shared list.
                if (isTime) {
                    clearDate();
                    ll_selectTime.setVisibility(View.VISIBLE);
                    isTime = false;
                } else {
                    ll_select.setVisibility(View.GONE);
                    ll_selectTime.setVisibility(View.GONE);
                    clearDate();
                }
                break;
            case R.id.ll_state:
                if (isState) {
                    clearDate();
                    // 根据大小变换高度
                    if (mListState.size() > 7) {
                        para.height = MathUtil.dip2px(getActivity(), 45) * 7;
                    } else {
                        para.height = MathUtil.dip2px(getActivity(), 45)
                                * mListState.size();
                    }
                    lv_select.setLayoutParams(para);
                    ll_select.setVisibility(View.VISIBLE);
                    img_state.setImageResource(R.drawable.up_gray);
                    adaptereSelect = new MyAdapterSelect(getActivity(),
                            mListState, 2);
                    lv_select.setAdapter(adaptereSelect);
                    isState = false;
                } else {
                    ll_select.setVisibility(View.GONE);
                    clearDate();
                }
                break;
            case R.id.tv_allTime:
                // The preset time buttons hide the time panel, show their label and reload with
                // time "", "1", "2" or "3". They do not run clearDate, so isTime stays false until
                // another header or backdrop resets it.
                ll_selectTime.setVisibility(View.GONE);
                tv_time.setText("不限");
                time = "";
                load();
                break;
            case R.id.tv_today:
                ll_selectTime.setVisibility(View.GONE);
                tv_time.setText("今天");
                time = "1";
                load();
                break;
            case R.id.tv_thisWeek:
                ll_selectTime.setVisibility(View.GONE);
                tv_time.setText("本周");
                time = "2";
                load();
                break;
            case R.id.tv_thisMonth:
                ll_selectTime.setVisibility(View.GONE);
                tv_time.setText("本月");
                time = "3";
                load();
                break;
            case R.id.tv_startTime:
                showStartTime();
                break;
            case R.id.tv_endTime:
                showEndTime();
                break;
            case R.id.tv_ok:
                // Compares the full Calendar instants, including the time of day kept from when
                // start and end were created. Only a start strictly before end is accepted.
                if (start.after(end) || start.equals(end)) {
                    Toast.makeText(getActivity(), "结束日期必须大于开始日期",
                            Toast.LENGTH_SHORT).show();
                } else {
                    ll_selectTime.setVisibility(View.GONE);
                    clearDate();
                    // time "4" selects the custom range, sent as create_time and end_time from the
                    // two date texts.
                    time = "4";
                    load();
                }
                break;

        }
    }

    /**
     * Department entry parsed by fastjson from each element of result; id becomes the option key
     * and name its label.
     */
    public static class deptItem {
        public String id;// key;
        public String name;// val;
    }

    /**
     * Fetches the departments the user may filter by and appends them to mList as options after a
     * leading 全部 entry.
     */
    private void loadDept() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.example/apis/common/get-son-department";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());

        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                dlg.dismiss();
                String str;
                try {
                    str = new String(arg2);
                    JSONObject obj = new JSONObject(str);
                    if (JsonUtil.isSuccess(obj)) {
                        List<deptItem> list = new ArrayList<>();
                        list = JSONArray.parseArray(obj.getString("result"),
                                deptItem.class);
                        Item item01 = new Item();
                        // The "all departments" option uses key "0", while department_Id starts as
                        // an empty string until a department is chosen.
                        item01.key = "0";
                        item01.val = "全部";
                        mListDept.add(item01);
                        for (int i = 0; i < list.size(); i++) {
                            Item item = new Item();
                            item.key = list.get(i).id;
                            item.val = list.get(i).name;
                            mListDept.add(item);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                dlg.dismiss();
            }
        });
    }

    /**
     * The chosen range bounds, read by the tv_ok check and updated by the date pickers; each keeps
     * the time of day from when it was created.
     */
    protected Calendar start = Calendar.getInstance();
    protected Calendar end = Calendar.getInstance();

    /**
     * Opens a date picker that starts on the date already shown in tv_startTime, or on today when
     * that text is too short to parse. The picked date is then written to start, strStart and the
     * text.
     */
    private void showStartTime() {
        Calendar today = Calendar.getInstance();
        int year, month, day;
        String exsits_time = tv_startTime.getText().toString().trim();
        year = month = day = 0;
        // Text longer than four characters is taken as "yyyy-MM-dd" and split into its three
        // numbers; anything else non-numeric there would throw NumberFormatException.
        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }
        DatePickerDialog dlg = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        // Only the year, month and day change; the hour and minute stay as they
                        // were.
                        start.set(Calendar.YEAR, year);
                        start.set(Calendar.MONTH, monthOfYear);
                        start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd", Locale.US);
                        String date = sdf.format(start.getTime());
                        strStart = DateUtil.DateToLong(date, "yyyy-MM-dd");
                        tv_startTime.setText(date);
                    }
                }, year == 0 ? today.get(Calendar.YEAR) : year,
                month == 0 ? today.get(Calendar.MONTH) : month - 1,
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /**
     * Hold DateUtil.DateToLong of the last picked start and end dates as strings.
     */
    String strStart = "";
    String strEnd = "";

    /**
     * Mirrors showStartTime for the end bound: it seeds the picker from tv_endTime or today, and
     * writes the result to end, strEnd and the text.
     */
    private void showEndTime() {
        Calendar today = Calendar.getInstance();
        int year, month, day;
        String exsits_time = tv_endTime.getText().toString().trim();
        year = month = day = 0;
        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }
        DatePickerDialog dlg = new DatePickerDialog(getActivity(),
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        end.set(Calendar.YEAR, year);
                        end.set(Calendar.MONTH, monthOfYear);
                        end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd", Locale.US);
                        String date = sdf.format(end.getTime());
                        strEnd = DateUtil.DateToLong(date, "yyyy-MM-dd");
                        tv_endTime.setText(date);
                    }
                }, year == 0 ? today.get(Calendar.YEAR) : year,
                month == 0 ? today.get(Calendar.MONTH) : month - 1,
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /**
     * Public entry point that reloads the first page with the current filters.
     */
    public void refresh() throws Exception {
        load();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the detail screen started for request 200 returns RESULT_OK.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    // 刷新
                    try {
                        load();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }
    // 停止刷新与加载更多
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
    }

    /**
     * Created on the thread that builds the fragment, so the delayed runnables run on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onRefresh() {
        // After half a second, clears the rows, resets the page and reloads the first page.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mList.clear();
                page = 1;
                // adapter is still null if no non-empty page has been painted yet.
                if (adapter != null) {
                    adapter.clear();
                }
                load();
                onLoad();
            }
        }, 500);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Raises the page before loadMore reads it; a failed request lowers it again.
                page = page + 1;
                loadMore();
                onLoad();
            }
        }, 500);
    }
}
