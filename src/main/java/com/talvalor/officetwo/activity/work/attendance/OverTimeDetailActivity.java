/*
 * Shows one overtime request and its approval chain. onCreate reads the request id from the
 * launching intent, starts an asynchronous POST for the details, and then binds the views that the
 * reply will fill. The success callback writes the request into the header views and into the
 * cached reason/startTime/endTime/overTimeType/hours fields, colours the overall status, and
 * appends one bean per approver to mlist. mlist is shared with MyAdapter, whose getView draws each
 * approver as a timeline row and also writes the joined approver names into the header. The title
 * bar's edit text passes the cached fields to OverTimeEditActivity and closes this screen.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApplyLeaveDetailBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 加班详情页面
 */
public class OverTimeDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private TextView tv_right_txt;
    private LinearLayout ly_left_img;
    private TextView tv_date;
    private TextView tv_state;
    private ImageView img_state;
    private TextView tv_hoursType;

    private TextView tv_per_append;
    private TextView tv_reason;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_hours;

    /* 审批人 */
    private TextView tv_per_approver;
    /**
     * List that shows one row per approver through MyAdapter, fed from mlist.
     */
    private mListView mlistview;

    /**
     * The same list instance is handed to every MyAdapter, so beans added here are what the
     * adapter counts and draws.
     */
    private List<ApplyLeaveDetailBean> mlist = new ArrayList<ApplyLeaveDetailBean>();
    private MyAdapter adapter;

    Context mContext;

    /**
     * Overwritten in onCreate by the "id" intent extra, which is null when the launcher sent none;
     * it is posted as examineid and passed on to the edit page.
     */
    String id = "";

    // 加班详情数据，传给编辑页面
    String reason;
    String startTime;
    String endTime;
    String overTimeType;
    String hours;

    /**
     * Holds the request's overall status string from the server; it stays empty until a successful
     * reply arrives.
     */
    private String approval_status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overtime_detail);
        this.id = getIntent().getStringExtra("id");
        mContext = this;

        // loadData can run before initView because the loopj handler delivers its callbacks
        // through the main thread's message queue, which cannot run them until onCreate returns,
        // so the views are bound by then.
        loadData();
        initView();
        setListener();

    }

    /**
     * Looks up every view the reply will fill, and makes the left close area and the right edit
     * text visible in the title bar.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.request_overtime_detail);
        tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right_txt.setText(R.string.edit);
        tv_right_txt.setVisibility(View.VISIBLE);

        ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_left_img.setVisibility(View.VISIBLE);

        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_state = (TextView) findViewById(R.id.tv_state);
        img_state = (ImageView) findViewById(R.id.img_02);

        tv_hoursType = (TextView) findViewById(R.id.hours_type);
        tv_hoursType.setText("加班小时数");

        tv_hours = (TextView) findViewById(R.id.tv_overtime_hours);

        tv_per_append = (TextView) findViewById(R.id.tv_send_pserson);

        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_reason = (TextView) findViewById(R.id.tv_task_dec);

        tv_per_approver = (TextView) findViewById(R.id.tv_per_approver);
        mlistview = (mListView) findViewById(R.id.lv_list);

        // Starts with an empty list, so the approver list shows no rows until the reply fills
        // mlist.
        adapter = new MyAdapter(this, mlist);
        mlistview.setAdapter(adapter);
    }

    private void setListener() {
        ly_left_img.setOnClickListener(this);
        tv_right_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both cases close this screen: the left area only closes, while the edit text first opens
        // the edit page.
        switch (v.getId()) {
            case R.id.titlebar_left_ll:// 关闭本Activity
                ActivityUtil.finish(OverTimeDetailActivity.this);
                break;
            case R.id.titlebar_right_Txt:// 编辑
                // The extras are the values cached by the last successful reply; if the reply has
                // not arrived or failed, every extra except id is null.
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("reason", reason);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("overTimeType", overTimeType);
                intent.putExtra("hours", hours);
                intent.setClass(mContext, OverTimeEditActivity.class);
                startActivity(intent);
                // Finishing here takes the detail page off the back stack, so going back from the
                // edit page does not return to this now-outdated view.
                finish();
                break;
            default:
                break;
        }

    }

    /**
     * 加载数据
     */
    private void loadData() {
        // Posts user id, company id and the request id, shows a modal wait dialog, and fills the
        // page in the callbacks below; nothing else reloads the data.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();

        String url = "http://backend.example/apis/overtime/examine-detail";
        // 用户ID
        params.put("userid", SharedPrefUtil.getUserID());
        // 企业ID
        params.put("companyid", SharedPrefUtil.getCompID());
        // 审批ID
        params.put("examineid", id);

        // Dismissed by both onSuccess and onFailure, so the dialog lasts exactly as long as the
        // request.
        final ProgressDialog dlg = ProgressDialog.show(OverTimeDetailActivity.this, "", "请稍等");

        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    // 获取服务器发送的数据
                    String data = new String(responseBody);

                    // The result object is read before the success check, so a reply without one
                    // throws here and only reaches the stack trace in the catch, with no toast.
                    JSONObject obj = new JSONObject(data);
                    JSONObject result = obj.getJSONObject("result");
                    if (JsonUtil.isSuccess(obj)) {
                        // 员工审批状态
                        approval_status = result.getString("status");

                        Log.e("aaaaaaaaaaaaaaa", "777777777777777+======" + approval_status);
                        tv_date.setText(result.getString("apply_time"));// 申请时间
                        tv_per_append.setText(result.getString("username"));// 申请人
                        tv_reason.setText(result.getString("reason"));// 理由
                        tv_start_time.setText(result.getString("begin_date"));// 开始时间
                        tv_end_time.setText(result.getString("end_date"));// 结束时间
                        tv_hours.setText(result.getString("overtime_hour"));// 小时数

                        // 传给编辑页面的数据
                        reason = result.getString("reason");
                        startTime = result.getString("begin_date");
                        endTime = result.getString("end_date");
                        overTimeType = result.getString("overtime_type");
                        hours = result.getString("overtime_hour");

                        // The text is set for every status; only the three known strings below
                        // also change the colour and icon, e.g. "已同意" gives green text and the
                        // green smile.
                        tv_state.setText(approval_status);

                        if ("待审批".equals(approval_status)) {
                            tv_state.setTextColor(getResources().getColor(R.color.title_bg));// 设置颜色
                            tv_state.setText(approval_status);
                            img_state.setImageResource(R.drawable.normal_blue);
                        } else if ("已同意".equals(approval_status)) {
                            tv_state.setText(approval_status);
                            img_state.setImageResource(R.drawable.smile_green);
                            tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));// 设置颜色
                        } else if ("不同意".equals(approval_status)) {
                            tv_state.setText(approval_status);
                            img_state.setImageResource(R.drawable.smile_red);
                            tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));// 设置颜色
                        }

                        // 审批人
                        JSONArray list = result.getJSONArray("users");

                        // Each entry in users becomes one bean in the shared list; every field is
                        // read with getString, so an entry missing any key throws and stops the
                        // loop, leaving earlier beans in place.
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject itemObject = list.getJSONObject(i);
                            ApplyLeaveDetailBean paidlist = new ApplyLeaveDetailBean();
                            paidlist.setExecutor_time(itemObject.getString("executor_time"));
                            paidlist.setStatus(itemObject.getString("status"));// 状态
                            paidlist.setMessage(itemObject.getString("message"));
                            paidlist.setNode_index(itemObject.getString("node_index"));
                            paidlist.setUsername(itemObject.getString("username"));// 审批人
                            mlist.add(paidlist);

                            // Once an approver is added the edit text is hidden; when users is
                            // empty the loop body never runs and the text keeps the visibility
                            // initView gave it.
                            if (mlist.size() != 0) {
                                tv_right_txt.setVisibility(View.GONE);
                            } else {
                                // 编辑显示
                                tv_right_txt.setVisibility(View.VISIBLE);
                            }
                            adapter = new MyAdapter(mContext, mlist);
                            mlistview.setAdapter(adapter);
                        }

                    } else {
                        // A reply that parses but is not marked successful shows the server's
                        // message instead of filling the page.
                        JsonUtil.toastWrongMsg(OverTimeDetailActivity.this, obj);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    // 获取服务器发送的数据
                    String data = new String(responseBody);
                    // The error body is expected to be JSON with a message field; a null body
                    // makes the String constructor throw, and like bad JSON it only prints a stack
                    // trace.
                    JSONObject obj = new JSONObject(data);
                    // 服务器错误信息
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Caches one row's child views on the row's tag, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        View img_view01;
        View img_view02;
        ImageView img_state;
        TextView tv_name;
        TextView tv_time;
        TextView tv_dec;
        TextView tv_state;
    }

    /**
     * Inner (non-static) class because getView writes the activity's tv_per_approver and reads its
     * mlist as well as its own data reference, which is the same list here.
     */
    @SuppressLint("ResourceAsColor")
    class MyAdapter extends BaseAdapter {
        Context mContext;
        List<ApplyLeaveDetailBean> data;

        public MyAdapter(Context context, List<ApplyLeaveDetailBean> mlist) {
            this.mContext = context;
            this.data = mlist;
        }

        /**
         * Empties the shared list and notifies through the activity's current adapter field rather
         * than through this instance.
         */
        public void clear() {
            this.data.clear();
            adapter.notifyDataSetChanged();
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
            // Rows have no ids of their own, so the position is used.
            return position;
        }

        /**
         * Builds or reuses a row, fills name, time and message from the bean, colours the status
         * text and dot, and sets the timeline connectors by position.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh;
            final ApplyLeaveDetailBean item = (ApplyLeaveDetailBean) getItem(position);

            // A fresh row is inflated only when the list offers no view to recycle; the holder is
            // then stored as its tag for later reuse.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
                vh = new ViewHolder();

                vh.img_view01 = convertView.findViewById(R.id.item_v_01);
                vh.img_view02 = convertView.findViewById(R.id.item_v_02);

                vh.img_state = (ImageView) convertView.findViewById(R.id.item_img_state);
                vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                vh.tv_dec = (TextView) convertView.findViewById(R.id.tv_desc);
                vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // Rewrites the header approver text on every row bind; with names A, B, C it joins
            // them as "A、B、C", and with one entry it shows that single name.
            if (mlist.size() == 1) {
                // 审批人
                tv_per_approver.setText(mlist.get(position).getUsername());
            } else if (mlist.size() > 1) {
                String per_appover = mlist.get(0).getUsername();
                for (int i = 1; i < mlist.size(); i++) {
                    per_appover = per_appover + "、" + mlist.get(i).getUsername();
                }
                tv_per_approver.setText(per_appover);
            }

            // Statuses other than the three known strings keep whatever text, colour and icon the
            // row last had.
            if (item != null) {
                vh.tv_name.setText(item.getUsername());
                vh.tv_time.setText(item.getExecutor_time());
                vh.tv_dec.setText(item.getMessage());
            }

            // Pending rows are gray with a gray dot, agreed rows green, and disagreed rows red,
            // each with a matching circle drawable.
            if ("待审批".equals(item.getStatus())) {
                vh.tv_state.setText(item.getStatus());
                vh.tv_state.setTextColor(mContext.getResources().getColor(R.color.gray));// 设置颜色
                vh.img_state.setImageResource(R.drawable.circle_gary);
            } else if ("已同意".equals(item.getStatus())) {
                vh.tv_state.setText(item.getStatus());
                vh.tv_state.setTextColor(mContext.getResources().getColor(R.color.tv_color_green));// 设置颜色
                vh.img_state.setImageResource(R.drawable.circle_green);
            } else if ("不同意".equals(item.getStatus())) {
                vh.tv_state.setText(item.getStatus());
                vh.tv_state.setTextColor(mContext.getResources().getColor(R.color.tv_color_red));// 设置颜色
                vh.img_state.setImageResource(R.drawable.circle_red);
            }

            if (mlist.size() == 1) {
                // 审批人
                tv_per_approver.setText(mlist.get(position).getUsername());
            } else if (mlist.size() > 1) {
                String per_appover = mlist.get(0).getUsername();
                for (int i = 1; i < mlist.size(); i++) {
                    per_appover = per_appover + "、" + mlist.get(i).getUsername();
                }
                tv_per_approver.setText(per_appover);
            }

            // The first row hides the connector above its dot and keeps the one below; the last
            // row removes the one below, so the line runs only between entries. A single row takes
            // only the first branch.
            if (position == 0) {
                vh.img_view01.setVisibility(View.INVISIBLE);
                vh.img_view02.setVisibility(View.VISIBLE);
            } else if (position == data.size() - 1) {
                vh.img_view02.setVisibility(View.GONE);
                vh.img_view01.setVisibility(View.VISIBLE);
            }

            return convertView;
        }
    }
}
