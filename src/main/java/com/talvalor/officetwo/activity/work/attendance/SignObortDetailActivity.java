/*
 * Shows one attendance-exception request fetched from the server and lets the user open an edit
 * screen for it. onCreate reads the record id from the launching Intent, starts the asynchronous
 * fetch, then binds views and click handlers; the response callback is posted back to the main
 * thread after onCreate returns, so the views are bound by the time it fills them. The response
 * fills the header fields, caches five values that onClick forwards to SignObortEditActivity, and
 * builds the approval list that MyAdapter draws as a timeline.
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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.SignDetailBean;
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
 * 异常打卡审批详情
 */
public class SignObortDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Copied from the fetched record and null until the response is parsed; onClick passes
     * whatever they hold at tap time to the edit screen.
     */
    String abortDate;
    String errorType;
    String str_error_cause;
    String reason;
    String error_cause;

    private TextView tv_title;
    private LinearLayout ly_left_img;
    private TextView tv_right_txt;
    private TextView tv_date, tv_state;
    private ImageView img_state;
    private TextView tv_out_date;
    private TextView tv_per_append;
    private TextView tv_start_time, tv_end_time;
    private TextView tv_reason;
    private TextView tv_per_approver;
    private mListView mlistview;
    private MyAdapter adapter;
    /**
     * Approval entries in server order; MyAdapter is given this same list object, so entries
     * appended here are what the list view draws.
     */
    private List<SignDetailBean> mlist = new ArrayList<>();
    /**
     * Record id from the Intent extra "id". It is sent as the request parameter and forwarded to
     * the edit screen as "itemId", and it is null if the extra is absent.
     */
    String id = "";
    /**
     * Holds the record's status text, which is compared with three fixed status strings to choose
     * the header colour and icon.
     */
    String approve_status = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signabort_detail);
        // Read before LoadData because the request needs it.
        id = getIntent().getStringExtra("id");
        // Shows a progress dialog that stays up until either response callback dismisses it.
        LoadData();
        initView();
        setListener();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("考勤异常详情");
        tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
        // The edit link starts visible; the response handler hides it once any approval entry
        // arrives.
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

        mlistview = (mListView) findViewById(R.id.lv_list);

    }

    private void setListener() {
        ly_left_img.setOnClickListener(this);
        tv_right_txt.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;

            // Forwards the cached record fields to the edit screen and finishes this activity, so
            // Back from editing does not return here. If tapped before the response arrives, the
            // extras are null.
            case R.id.titlebar_right_Txt:
                Intent intent = new Intent();
                intent.putExtra("itemId",id);
                intent.putExtra("abortDate",abortDate);
                intent.putExtra("errorType",errorType);
                intent.putExtra("str_error_cause",str_error_cause);
                intent.putExtra("reason",reason);
                intent.putExtra("error_cause",error_cause);
                intent.setClass(this, SignObortEditActivity.class);
                startActivity(intent);
                ActivityUtil.finish(this);
                break;
            default:
                break;
        }
    }

    /**
     * GET request keyed by the stored user id, company id and this record's id.
     */
    private void LoadData(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.sample-host.example/apis/attendance-error/view";
        params.put("userid", SharedPrefUtil.getUserID());
        params.put("companyid", SharedPrefUtil.getCompID());
        params.put("id", id);
        final ProgressDialog dlg = ProgressDialog.show(SignObortDetailActivity.this,"","请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int s,Header[] h, byte[] rs) {

                dlg.dismiss();
                try {
                    // Any parse error or missing key jumps to the catch below, leaving already-set
                    // fields in place.
                    JSONObject obj = new JSONObject(new String(rs));
                    // Read before the success check, so a response without a result object goes to
                    // the catch instead of the error toast.
                    JSONObject result = obj.getJSONObject("result");
                    if (JsonUtil.isSuccess(obj)) {
                        tv_date.setText(result.getString("apply_date"));
                        tv_state.setText(result.getString("str_status"));
                        approve_status = result.getString("str_status");
                        // The end-time view shows the cause text and the start-time view shows the
                        // error type, reusing those labels for this record.
                        tv_end_time.setText(result.getString("str_error_cause"));
                        tv_start_time.setText(result.getString("error_type"));
                        tv_out_date.setText(result.getString("error_date"));
                        tv_reason.setText(result.getString("reason"));
                        tv_per_append.setText(result.getString("apply_user_name"));
                        // Status strings must match exactly; any other value keeps the layout's
                        // default colour and icon.
                        if ("待审批".equals(approve_status)){
                            tv_state.setTextColor(getResources().getColor(R.color.title_bg));
                            img_state.setImageResource(R.drawable.normal_blue);
                        }else if ("已同意".equals(approve_status)){
                            img_state.setImageResource(R.drawable.smile_green);
                            tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
                        }else if ("不同意".equals(approve_status)){
                            img_state.setImageResource(R.drawable.smile_red);
                            tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
                        }
                        abortDate = result.getString("error_date");
                        errorType = result.getString("error_type");
                        str_error_cause = result.getString("str_error_cause");
                        reason = result.getString("reason");
                        error_cause = result.getString("error_cause");

                        // Each array element becomes a SignDetailBean appended to mlist; getString
                        // throws if any key is missing, stopping the loop there.
                        JSONArray userlist = result.getJSONArray("approval");

                        for (int i = 0; i < userlist.length(); i++) {
                            JSONObject e = userlist.getJSONObject(i);
                            SignDetailBean itemList = new SignDetailBean();
                            itemList.setId(e.getString("id"));
                            itemList.setUser_name(e.getString("user_name"));
                            itemList.setMessage(e.getString("message"));
                            itemList.setNode_index(e.getString("node_index"));
                            itemList.setUser_status(e.getString("user_status"));
                            itemList.setUpdated_at(e.getString("updated_at"));
                            mlist.add(itemList);
                            // The list cannot be empty right after an append, so the edit link is
                            // hidden as soon as one approval entry exists; with an empty array the
                            // loop body never runs and the link stays visible.
                            if (mlist.size() !=0){
                                tv_right_txt.setVisibility(View.GONE);
                            }else {
                                tv_right_txt.setVisibility(View.VISIBLE);
                            }
                            // Sets a fresh adapter on each pass, so after the last entry the view
                            // shows the whole list.
                            setAdapter();
                        }
                    } else {
                        // Server reported failure; JsonUtil shows the message from the response.
                        JsonUtil.toastWrongMsg(SignObortDetailActivity.this, obj);
                    }
                } catch (Exception emp) {
                    emp.printStackTrace();
                }
            }
            @Override
            public void onFailure(int s,Header[] h, byte[] rs, Throwable e) {
                dlg.dismiss();
                try {
                    // Expects a JSON body with a message field; any exception here, including a
                    // missing body, is only printed and no toast appears.
                    JSONObject obj = new JSONObject(new String(rs));
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception emp) {
                    emp.printStackTrace();
                }
            }
        });
    }

    /**
     * Wraps mlist itself rather than a copy.
     */
    private void setAdapter() {
        adapter = new MyAdapter(this,mlist);
        mlistview.setAdapter(adapter);
    }

    /**
     * Holds a row's child views in the row's tag so recycled rows skip the findViewById lookups.
     */
    private static class ViewHolder {
        View img_view01,img_view02;
        ImageView img_state;
        TextView tv_name,tv_time;
        TextView tv_dec;
        TextView tv_state;
    }

    /**
     * Draws each approval entry as a timeline row: name, update time, message, a status label and
     * icon, and two connector views that are hidden at the ends of the list.
     */
    @SuppressLint("ResourceAsColor") class MyAdapter extends BaseAdapter {

        Context mContext;
        List<SignDetailBean> data;

        public MyAdapter(Context mContext, List<SignDetailBean> data) {
            this.mContext = mContext;
            this.data = data;
        }

        public void clear() {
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
            // Position doubles as the id.
            return i;
        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            SignDetailBean item = ((SignDetailBean) getItem(i));

            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
                vh = new ViewHolder();
                vh.img_view01 =  convertView.findViewById(R.id.item_v_01);
                vh.img_view02 =  convertView.findViewById(R.id.item_v_02);
                vh.img_state = (ImageView) convertView.findViewById(R.id.item_img_state);
                vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                vh.tv_dec = (TextView)convertView.findViewById(R.id.tv_desc);
                vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            if (item != null) {
                vh.tv_name.setText(item.getUser_name());
                vh.tv_time.setText(item.getUpdated_at());
                vh.tv_dec.setText(item.getMessage());
            }
            // A status outside the three known strings leaves the label text, colour and icon as
            // the recycled row last had them.
            if ("待审批".equals(item.getUser_status())){
                vh.tv_state.setText(item.getUser_status());
                vh.tv_state.setTextColor(Color.GRAY);
                vh.img_state.setImageResource(R.drawable.circle_gary);
            }else if ("已同意".equals(item.getUser_status())){
                vh.tv_state.setText(item.getUser_status());
                vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
                vh.img_state.setImageResource(R.drawable.circle_green);
            }else if ("不同意".equals(item.getUser_status())){
                vh.tv_state.setText(item.getUser_status());
                vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
                vh.img_state.setImageResource(R.drawable.circle_red);
            }
            // First row hides img_view01, last row hides img_view02, and middle rows keep whatever
            // the recycled view had. With two entries, row 0 shows 02 and hides 01, and row 1
            // shows 01 and hides 02.
            if (i ==0){
                vh.img_view01.setVisibility(View.INVISIBLE);
                vh.img_view02.setVisibility(View.VISIBLE);
            }else if(i == data.size() -1){
                vh.img_view02.setVisibility(View.INVISIBLE);
                vh.img_view01.setVisibility(View.VISIBLE);
            }
            // A single entry is both first and last, so both connectors are hidden; this check
            // reads mlist, the list the adapter is built on.
            if (mlist.size() == 1){
                vh.img_view01.setVisibility(View.INVISIBLE);
                vh.img_view02.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

}
