/*
 * Shows one department transfer request and lets the user agree to it or refuse it. onCreate reads
 * the request ids from the launching Intent, binds the views, then sends one GET request whose
 * callback fills the detail fields, the status badge and the approver list. The status string is
 * kept in examine_status, which MyAdapter reads for every row, so the list must be bound after
 * that field is set. The agree and refuse buttons open ApprovalOpinionActivity01 with request code
 * 200, and a RESULT_OK from it makes this screen also return RESULT_OK and close.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.approval.ApprovalOpinionActivity01;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 调整权限
 */
public class AuthoritiesApprovalActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ly_goback;
    /**
     * The approve and refuse buttons sit in this container, which is shown only while the status
     * is "0".
     */
    private LinearLayout ly_approval;
    private TextView title;
    TextView tv_date;
    TextView tv_state;
    TextView tv_apply;
    TextView tv_old_depart;
    TextView tv_old_pos;
    TextView tv_new_depart;
    TextView tv_new_pos;
    TextView tv_salary;
    TextView tv_reason;
    TextView tv_approval_list;
    private TextView tv_agree;
    private TextView tv_unagree;
    MyAdapter adapter;
    ImageView img_02;
    View v;
    private mListView lv_list;//审批列表
    /**
     * getStringExtra returns null when the extra is absent, so this "" default is replaced by null
     * in that case, and null is then sent as the id parameter.
     */
    String id = "";//申请id
    /**
     * Written in the response callback and read by MyAdapter.getView, so every approver row shows
     * this one overall status.
     */
    String examine_status = "";//审批状态
    /**
     * Replaced by the parsed "users" list on success; the adapter receives this same list and also
     * reads mList directly for its row count.
     */
    private List<Item> mList = new ArrayList<Item>();
    String work_id = "";
    String work_user_id = "";
    String work_name = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorities_approval);
        // The extras must be read before loadData, because the request parameters and the later
        // Intents use them.
        id = getIntent().getStringExtra("id");
        work_id = getIntent().getStringExtra("work_id");
        work_user_id = getIntent().getStringExtra("work_user_id");
        initView();
        // loadData runs after initView because the response callback writes into the views that
        // initView looks up.
        loadData();
    }

    /**
     * 初始化视图
     */
    private void initView() {
        ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_approval = (LinearLayout) findViewById(R.id.ly_approval);
        ly_goback.setVisibility(View.VISIBLE);
        title = ((TextView) findViewById(R.id.titlebar_title));
        title.setText("审批部门调整申请");
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_apply = (TextView) findViewById(R.id.tv_apply);
        tv_old_depart = (TextView) findViewById(R.id.tv_old_depart);
        tv_old_pos = (TextView) findViewById(R.id.tv_old_pos);
        tv_new_depart = (TextView) findViewById(R.id.tv_new_depart);
        tv_new_pos = (TextView) findViewById(R.id.tv_new_pos);
        tv_salary = (TextView) findViewById(R.id.tv_salary);
        tv_reason = (TextView) findViewById(R.id.tv_reason);
        tv_approval_list = (TextView) findViewById(R.id.tv_approval_list);
        tv_agree = (TextView) findViewById(R.id.tv_agree);
        tv_unagree = (TextView) findViewById(R.id.tv_unagree);
        img_02 = (ImageView)findViewById(R.id.img_02);
        v = findViewById(R.id.v);
        lv_list = (mListView) findViewById(R.id.lv_list);
        ly_goback.setOnClickListener(this);
        tv_agree.setOnClickListener(this);
        tv_unagree.setOnClickListener(this);
    }
    /**
     * 请求数据
     */
    private void loadData() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Connection timeout in milliseconds, so a slow network reaches onFailure after about five
        // seconds.
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        String url = "https://app.office.example/apis/move-job-apply/apply-detail";//审批部门调整申请-详情
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("work_user_id",work_user_id);
        params.put("id",id);
        // The modal dialog blocks input until the request ends; onSuccess and onFailure each
        // dismiss it first.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    // Any exception thrown while parsing or reading fields is caught below, so a
                    // bad response leaves some fields filled and the rest at their layout
                    // defaults, with no message to the user.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // When the success check fails, nothing is filled in and no message is shown.
                    if (JsonUtil.isSuccess(obj)) {
                        JSONObject result = obj.getJSONObject("result");
                        // JSONObject.getString throws if a key is missing, which ends the whole
                        // fill-in at that point; an empty value is skipped so the layout's default
                        // text stays.
                        if(!"".equals(result.getString("name"))){
                            tv_apply.setText(result.getString("name"));//申请人
                        }
                        if(!"".equals(result.getString("apply_time"))){
                            tv_date.setText(result.getString("apply_time"));//申请日期
                        }
                        if(!"".equals(result.getString("d_name"))){
                            tv_old_depart.setText(result.getString("d_name"));//原部门
                        }
                        if(!"".equals(result.getString("p_name"))){
                            tv_old_pos.setText(result.getString("p_name"));//原职位
                        }
                        if(!"".equals(result.getString("a_dname"))){
                            tv_new_depart.setText(result.getString("a_dname"));//新部门
                        }
                        if(!"".equals(result.getString("a_pname"))){
                            tv_new_pos.setText(result.getString("a_pname"));//新职位
                        }
                        if(!"".equals(result.getString("request_salary"))){
                            tv_salary.setText(result.getString("request_salary"));//薪资
                        }
                        if(!"".equals(result.getString("description"))){
                            tv_reason.setText(result.getString("description"));//转岗原因
                        }
                        //0-待审批 1-审批通过 2-拒绝
                        examine_status = result.getString("status");
                        // Only "0" shows the decision buttons and hides the approver list; "1" and
                        // "2" do the reverse. Any other value leaves the label, icon and
                        // visibility unchanged.
                        if("0".equals(result.getString("status"))){
                            tv_state.setText("待审批");
                            tv_state.setTextColor(getResources().getColor(R.color.tv_color_blue));
                            img_02.setImageResource(R.drawable.normal_blue);
                            ly_approval.setVisibility(View.VISIBLE);
                            lv_list.setVisibility(View.GONE);
                        }else if("1".equals(result.getString("status"))){
                            tv_state.setText("已同意");
                            tv_state.setTextColor(getResources().getColor(R.color.green));
                            img_02.setImageResource(R.drawable.smile_green);
                            ly_approval.setVisibility(View.GONE);
                            lv_list.setVisibility(View.VISIBLE);
                        }else if("2".equals(result.getString("status"))){
                            tv_state.setText("不同意");
                            tv_state.setTextColor(getResources().getColor(R.color.red));
                            img_02.setImageResource(R.drawable.smile_red);
                            ly_approval.setVisibility(View.GONE);
                            lv_list.setVisibility(View.VISIBLE);
                        }
                        // fastjson maps each element of the "users" array onto Item by its name,
                        // message and time keys.
                        mList = JSON.parseArray(result.getString("users"), Item.class);
                        adapter = new MyAdapter(AuthoritiesApprovalActivity.this,mList);
                        lv_list.setAdapter(adapter);
                        // Joins the approver names with commas. For example, names A, B and C give
                        // "A,B,C". An empty list leaves the label unchanged.
                        if(mList.size() != 0){
                            String approvalStr = mList.get(0).name;
                            if(mList.size() > 1){
                                for (int j =1;j<mList.size();j++){
                                    approvalStr += "," +  mList.get(j).name;
                                }
                            }
                            tv_approval_list.setText(approvalStr);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                dlg.dismiss();
                Toast.makeText(AuthoritiesApprovalActivity.this, "请检查网络", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // One Intent serves both decision buttons; the back button case does not use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
            // Agree sends flag "1" and refuse sends flag "0". Both send type "1" and use request
            // code 200, which onActivityResult checks.
            case R.id.tv_agree://同意
                intent.setClass(this, ApprovalOpinionActivity01.class);
                intent.putExtra("flag","1");
                intent.putExtra("type","1");
                intent.putExtra("work_id",work_id);
                // The opinion screen receives work_user_id under the "work_name" key.
                intent.putExtra("work_name",work_user_id);
                startActivityForResult(intent, 200);
                break;
            case R.id.tv_unagree://不同意
                intent.setClass(this, ApprovalOpinionActivity01.class);
                intent.putExtra("flag","0");
                intent.putExtra("type","1");
                intent.putExtra("work_id",work_id);
                intent.putExtra("work_name",work_user_id);
                startActivityForResult(intent, 200);
                break;
        }
    }
    /**
     * Returns RESULT_OK to the caller on every back press, whether or not a decision was made.
     */
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }
    /**
     * Only request 200 returning RESULT_OK closes this screen; a cancelled opinion screen leaves
     * it open so the user can choose again.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    setResult(RESULT_OK);
                    ActivityUtil.finish(this);
                    break;
            }
        }
    }
    /**
     * Builds one row per approver from the list given to the constructor.
     */
    public class MyAdapter extends BaseAdapter{
        Context mContext;
        List<Item> data;
        MyAdapter(Context context,List<Item> list){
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
        public View getView(final int position, View view, ViewGroup viewGroup) {
            final int pos = position;
            ViewHolder vh;
            final Item item = (Item) getItem(position);
            // A row view is inflated only when the list has none to recycle; a recycled row brings
            // its ViewHolder back through the view tag.
            if (view == null) {
                view = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
                vh = new ViewHolder();
                vh.v_01 = view.findViewById(R.id.item_v_01);
                vh.v_02 = view.findViewById(R.id.item_v_02);
                vh.tv_name = (TextView) view.findViewById(R.id.tv_name);
                vh.tv_state = (TextView) view.findViewById(R.id.tv_state);
                vh.tv_time = (TextView) view.findViewById(R.id.tv_time);
                vh.tv_content = (TextView) view.findViewById(R.id.tv_desc);
                vh.img_state = (ImageView)view.findViewById(R.id.item_img_state);
                view.setTag(vh);
            } else {
                vh = (ViewHolder) view.getTag();
            }
            vh.tv_name.setText(item.name);//审批人名字
            // The text and icon come from the request's status, not from the approver. With an
            // unknown status, a recycled row keeps whatever state it showed before.
            if("0".equals(examine_status)){
                vh.tv_state.setText("待审批");
                vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
                vh.img_state.setImageResource(R.drawable.circle_gary);
            }else if("1".equals(examine_status)){
                vh.tv_state.setText("已同意");
                vh.tv_state.setTextColor(getResources().getColor(R.color.green));
                vh.img_state.setImageResource(R.drawable.circle_green);
            }else if("2".equals(examine_status)){
                vh.tv_state.setText("不同意");
                vh.tv_state.setTextColor(getResources().getColor(R.color.red));
                vh.img_state.setImageResource(R.drawable.circle_red);
            }
            vh.tv_time.setText(item.time);
            vh.tv_content.setText(item.message);
            // TextUtils.isEmpty treats null and "" alike, so an approver with no message gets no
            // empty line.
            if(TextUtils.isEmpty(item.message)){
                vh.tv_content.setVisibility(View.GONE);
            }else{
                vh.tv_content.setVisibility(View.VISIBLE);
            }
            // Hides the lower connector on the last row so the line does not run past it. With 3
            // rows, positions 0 and 1 give 3 and 2 (both ≥ 2, visible) and position 2 is the last
            // (hidden).
            if (pos == (mList.size() - 1)) {
                vh.v_02.setVisibility(View.INVISIBLE);
            } else if (mList.size() - pos >= 2) {
                vh.v_02.setVisibility(View.VISIBLE);
            } else {
                vh.v_02.setVisibility(View.INVISIBLE);
            }
            // Each tap on a row is taken by this listener, which does nothing.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });
            return view;
        }
    }
    /**
     * Holds one row's child views so getView can skip findViewById on recycled rows.
     */
    public static class ViewHolder {
        View v_01,v_02;
        TextView tv_name;
        TextView tv_state;
        TextView tv_time;
        TextView tv_content;
        ImageView img_state;
    }
    /**
     * Filled by fastjson through the public fields; a key missing from an element leaves its field
     * null.
     */
    public static class Item {
        public String name,message,time;
    }
}
