/*
 * Shows the detail of one leave request, chosen by the "id" Intent extra, and offers an edit
 * action. onCreate reads the id and calls initView, which binds every view and then, through
 * initData, starts LoadData. LoadData sends a GET to the leave-detail service with user, company
 * and leave ids. On success it fills the header views, caches the request's values in fields, and
 * builds mlist from the users array for the list adapter. That adapter also fills the approver
 * header from mlist. The edit action passes the cached fields to ApplyLeaveEditActivity and
 * finishes this screen.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
 * 请假详情的页面
 */
public class ApplyLeaveDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;
    private TextView tv_right_txt;
    private LinearLayout ly_left_img;
    /**
     * The fields from applyleaveType to leave_config_id cache server values only so the edit
     * action can forward them. They stay null until a successful load sets them.
     */
    private String applyleaveType;
    private String startTime;
    private String endTime;
    private String reason;
    private String hours;
    private String leave_config_id;
    private TextView tv_date;
    private TextView tv_state;
    private ImageView img_state;
    private TextView tv_per_append;
    private TextView tv_start_time;
    private TextView tv_end_time;
    private TextView tv_reason;
    private TextView tv_per_approver;
    private TextView tv_out_date;
    private RelativeLayout rl_tv_show;
    private TextView tv_apply_hours;
    private mListView mlistview;
    /**
     * Leave id from the launching Intent. It is sent as leaveid and forwarded to the edit screen.
     */
    String id;
    private MyAdapter adapter;
    /**
     * Approval entries parsed from the response's users array. The adapter is given this same list
     * object, and getView reads it again to build the approver header.
     */
    private List<ApplyLeaveDetailBean> mlist = new ArrayList<>();
    /**
     * Overall status from the last successful load. It starts empty, so none of the status styling
     * branches match before a load.
     */
    private String approval_status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyleave_detail);
        // The id must be read before initView, because initView ends by calling LoadData, which
        // sends this id.
        id = getIntent().getStringExtra("id");
        initView();
        setListener();
    }


    private void initData() {
        LoadData();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.ask_leave_request_detail);
        tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right_txt.setText(R.string.edit);
        tv_right_txt.setVisibility(View.VISIBLE);
        ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_left_img.setVisibility(View.VISIBLE);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_state = (TextView) findViewById(R.id.tv_state);
        img_state = (ImageView) findViewById(R.id.img_02);
        tv_out_date = (TextView) findViewById(R.id.tv_out_date);
        tv_per_append = (TextView) findViewById(R.id.tv_send_pserson);
        tv_start_time = (TextView) findViewById(R.id.tv_start_time);
        tv_end_time = (TextView) findViewById(R.id.tv_end_time);
        tv_reason = (TextView) findViewById(R.id.tv_task_dec);
        tv_per_approver = (TextView) findViewById(R.id.tv_per_approver);
        rl_tv_show = (RelativeLayout) findViewById(R.id.rl_gogn);
        tv_apply_hours = (TextView) findViewById(R.id.tv_apply_time);
        mlistview = (mListView) findViewById(R.id.lv_list);
        // The request starts only after every view is bound, because the response handler writes
        // into these views.
        initData();
    }

    private void setListener() {
        ly_left_img.setOnClickListener(this);
        tv_right_txt.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
            // The extras come from the fields cached by LoadData, so before a successful load
            // every value except id is null. ActivityUtil.finish closes this screen after the
            // editor is started.
            case R.id.titlebar_right_Txt:
                Intent intent = new Intent();
                intent.putExtra("id", id);
                intent.putExtra("applyleaveType", applyleaveType);
                intent.putExtra("startTime", startTime);
                intent.putExtra("endTime", endTime);
                intent.putExtra("reason", reason);
                intent.putExtra("hours", hours);
                intent.putExtra("leave_config_id", leave_config_id);
                intent.setClass(this, ApplyLeaveEditActivity.class);
                startActivity(intent);
                ActivityUtil.finish(this);
                break;
            default:
                break;
        }
    }

    private void LoadData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://service.example/apis/user-leave/leave-detail";
        params.put("userid", SharedPrefUtil.getUserID());
        params.put("companyid", SharedPrefUtil.getCompID());
        params.put("leaveid", id);
        // The dialog stays up until a callback returns. Both onSuccess and onFailure dismiss it
        // before doing anything else.
        final ProgressDialog dlg = ProgressDialog.show(ApplyLeaveDetailActivity.this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(bytes));
                    JSONObject result = obj.getJSONObject("result");
                    // users is read before the success check. A body without result or users
                    // therefore throws here and lands in the catch, which leaves the page unfilled
                    // with only a stack trace.
                    JSONArray userlist = result.getJSONArray("users");
                    if (JsonUtil.isSuccess(obj)) {
                        applyleaveType = result.getString("typename");
                        startTime = result.getString("begin_date");
                        endTime = result.getString("end_date");
                        reason = result.getString("reason");
                        hours = result.getString("hours");
                        leave_config_id = result.getString("leave_config_id");
                        tv_date.setText(result.getString("apply_time"));
                        tv_state.setText(result.getString("status"));
                        tv_end_time.setText(result.getString("end_date"));
                        tv_start_time.setText(result.getString("begin_date"));
                        tv_out_date.setText(result.getString("typename"));
                        tv_reason.setText(result.getString("reason"));
                        tv_apply_hours.setText(result.getString("hours"));
                        tv_per_append.setText(result.getString("username"));
                        approval_status = result.getString("status");
                        // Each of the three known status strings picks a text color and an icon.
                        // Any other value keeps the text set above with the layout's default color
                        // and icon.
                        if ("待审批".equals(approval_status)) {
                            tv_state.setTextColor(getResources().getColor(R.color.title_bg));
                            tv_state.setText(approval_status);
                            img_state.setImageResource(R.drawable.normal_blue);
                        } else if ("已同意".equals(approval_status)) {
                            tv_state.setText(approval_status);
                            tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
                            img_state.setImageResource(R.drawable.smile_green);
                        } else if ("不同意".equals(approval_status)) {
                            tv_state.setText(approval_status);
                            tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
                            img_state.setImageResource(R.drawable.smile_red);
                        }
                        // One bean is built per approval node and appended in server order. The
                        // list shows the rows in that order.
                        for (int j = 0; j < userlist.length(); j++) {
                            JSONObject itemObject = userlist.getJSONObject(j);
                            ApplyLeaveDetailBean itemList = new ApplyLeaveDetailBean();
                            itemList.setExecutor_time(itemObject.getString("executor_time"));
                            itemList.setStatus(itemObject.getString("status"));
                            itemList.setMessage(itemObject.getString("message"));
                            itemList.setNode_index(itemObject.getString("node_index"));
                            itemList.setUsername(itemObject.getString("username"));
                            mlist.add(itemList);
                            // This runs right after an add, so the list is never empty here and
                            // the edit action is hidden. The action stays visible only when users
                            // is empty.
                            if (mlist.size() != 0) {
                                tv_right_txt.setVisibility(View.GONE);
                            } else {
                                tv_right_txt.setVisibility(View.VISIBLE);
                            }
                            // The adapter wraps mlist itself rather than a copy of it. The adapter
                            // attached last therefore covers every entry added.
                            adapter = new MyAdapter(ApplyLeaveDetailActivity.this, mlist);
                            mlistview.setAdapter(adapter);
                        }
                    } else {
                        // A body that parses but fails JsonUtil.isSuccess is handed whole to
                        // JsonUtil.toastWrongMsg.
                        JsonUtil.toastWrongMsg(ApplyLeaveDetailActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // The error body is read as JSON with a message field. If bytes is null, is not
                // JSON, or has no message, the exception is caught and no toast is shown.
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(bytes));
                    String msg = obj.getString("message");
                    ApplyLeaveDetailActivity.this.toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    @SuppressLint("ResourceAsColor")
    class MyAdapter extends BaseAdapter {
        Context mContext;
        List<ApplyLeaveDetailBean> data;

        public MyAdapter(Context context, List<ApplyLeaveDetailBean> data) {
            this.mContext = context;
            this.data = data;
        }

        /**
         * Clear list.
         */
        public void clear() {
            // When the adapter is built by LoadData, data is the same object as mlist.
            // Notification goes through the activity's adapter field, not through this instance.
            data.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int i) {
            return data.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row id is simply the position, because the beans carry no id.
            return i;
        }


        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            ViewHolder vh = null;
            ApplyLeaveDetailBean item = (ApplyLeaveDetailBean) getItem(position);
            // Child views are looked up only when a row is first inflated and are kept in a
            // ViewHolder stored as the tag. Recycled rows take the holder back from the tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
                vh = new ViewHolder();
                vh.img_view01 = view.findViewById(R.id.item_v_01);
                vh.img_view02 = view.findViewById(R.id.item_v_02);
                vh.img_state = (ImageView) view.findViewById(R.id.item_img_state);
                vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
                vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
                vh.tv_dec = (TextView) view.findViewById(R.id.tv_desc);
                vh.tv_state = (TextView) view.findViewById(R.id.tv_state);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            if (item != null) {
                vh.tv_name.setText(item.getUsername());
                vh.tv_time.setText(item.getExecutor_time());
                String note = item.getMessage();
                vh.tv_dec.setText(note);
            }

            // The row status uses the same three strings as the header. The first one is shown in
            // gray with a gray circle, and the other two reuse the header's green and red colors.
            if ("待审批".equals(item.getStatus())) {
                vh.tv_state.setText(item.getStatus());
                vh.tv_state.setTextColor(Color.GRAY);
                vh.img_state.setImageResource(R.drawable.circle_gary);
            } else if ("已同意".equals(item.getStatus())) {
                vh.tv_state.setText(item.getStatus());
                vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
                vh.img_state.setImageResource(R.drawable.circle_green);
            } else if ("不同意".equals(item.getStatus())) {
                vh.tv_state.setText(item.getStatus());
                vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
                vh.img_state.setImageResource(R.drawable.circle_red);
            }
            // The approver header is rewritten on every getView call. With several entries it
            // lists every entry's name, joined by "、".
            if (mlist.size() == 1) {
                // With a single entry, position can only be 0, so mlist.get(position) is that
                // entry.
                tv_per_approver.setText(mlist.get(position).getUsername());
            } else if (mlist.size() > 1) {
                String per_appover = mlist.get(0).getUsername();
                for (int k = 1; k < mlist.size(); k++) {
                    per_appover += "、" + mlist.get(k).getUsername();
                }
                tv_per_approver.setText(per_appover);
            }

            // The first row hides img_view01 and the last row hides img_view02. For example, with
            // three entries, row 0 hides img_view01, row 2 hides img_view02, and row 1 changes
            // neither.
            if (position == 0) {
                vh.img_view01.setVisibility(View.INVISIBLE);
                vh.img_view02.setVisibility(View.VISIBLE);
            } else if (position == data.size() - 1) {
                vh.img_view02.setVisibility(View.INVISIBLE);
                vh.img_view01.setVisibility(View.VISIBLE);
            }
            // A single entry is both first and last, so both views are hidden. This check runs
            // after the position branches, so its result is the one that stays.
            if (mlist.size() == 1) {
                vh.img_view01.setVisibility(View.INVISIBLE);
                vh.img_view02.setVisibility(View.INVISIBLE);
            }
            return view;
        }
    }

    /**
     * Static holder for the child views of one inflated row, kept as the row's tag so getView
     * skips repeated findViewById calls.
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
}
