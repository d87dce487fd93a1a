/*
 * Shows one positive application, fetched by the id passed in the Intent, and lets it be edited
 * while the application is still pending. loadData() fills the header fields and the status. It
 * stores content and examine_status, joins the approver names into a comma list, and binds the
 * "users" array to MyAdapter. The adapter reads examine_status and mList, and the edit button
 * reads content and id, so both depend on a successful response. Editing opens
 * EditPositiveApplyActivity and finishes this screen.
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
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 转正申请详情
 */
public class PositiveApplyDetail extends BaseActivity implements
        View.OnClickListener {

    private LinearLayout ly_goback;

    private TextView title,tv_right;

    private TextView tv_name, tv_time, tv_content,tv_approval_list;

    private TextView tv_postion;

    private TextView tv_status;

    MyAdapter adapter;

    private ImageCircleView img_icon;

    private mListView lv_list;

    private List<Item> mList = new ArrayList<>();

    View v;
    /**
     * Read from the "id" extra; getStringExtra gives null if the extra is absent.
     */
    String id = "";
    /**
     * The status string from the detail response, shared with MyAdapter, which colours every
     * approver row by it.
     */
    String examine_status = "";
    /**
     * The application text, passed to the editor; it stays empty until the response arrives.
     */
    String content = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_positive_detail);
        id = getIntent().getStringExtra("id");
        initView();
    }

    private void initView() {
        ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_goback.setVisibility(View.VISIBLE);
        title = (TextView) findViewById(R.id.titlebar_title);
        title.setText("转正申请详情");
        tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("编辑");
        img_icon = (ImageCircleView) findViewById(R.id.img_icon);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_postion = (TextView) findViewById(R.id.tv_postion);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_content = (TextView) findViewById(R.id.tv_content);
        tv_approval_list = (TextView) findViewById(R.id.tv_approval_list);
        v = findViewById(R.id.v);
        lv_list = (mListView) findViewById(R.id.lv_list);
        tv_right.setOnClickListener(this);
        ly_goback.setOnClickListener(this);
        // Called from initView because the callback writes into the views found above.
        loadData();


    }

    // 获取详情
    private void loadData() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        String url = "http://app.oaservice.example/apis/full-member-apply/apply-detail";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("id", id);
        // The dialog stays up until either callback dismisses it.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                if (dlg != null)
                    dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(arg2));
                    if (JsonUtil.isSuccess(obj)) {
                        JSONObject result = obj.getJSONObject("result");
                        // Each field is written only when it is non-empty, so the layout's
                        // defaults stay otherwise. getString throws if a key is missing, and the
                        // catch below then leaves the rest of the screen unfilled.
                        if (!"".equals(result.getString("head_pic"))) {
                            Picasso.with(PositiveApplyDetail.this).load("http://app.oaservice.example/" + result.getString("head_pic"))
                                    .into(img_icon);
                        }
                        if (!"".equals(result.getString("name"))) {
                            tv_name.setText(result.getString("name"));
                        }
                        if (!"".equals(result.getString("depart_name"))) {
                            tv_postion.setText("(" + result.getString("depart_name") + ")");
                        }
                        if (!"".equals(result.getString("created_at"))) {
                            tv_time.setText(result.getString("created_at"));
                        }
                        if (!"".equals(result.getString("application_form"))) {
                            tv_content.setText(result.getString("application_form"));
                        }
                        // Stored even when empty, so the editor always gets a value once loading
                        // has succeeded.
                        content = result.getString("application_form");
                        examine_status = result.getString("status");
                        // For "0" the approver list is hidden and Edit stays visible. For "1" and
                        // "2" the list is shown and Edit is hidden. Any other value keeps the
                        // visibility that initView set.
                        if ("0".equals(result.getString("status"))) {
                            tv_status.setText("待审批");
                            tv_status.setTextColor(getResources().getColor(R.color.tv_color_blue));
                            lv_list.setVisibility(View.GONE);
                            tv_right.setVisibility(View.VISIBLE);
                        } else if ("1".equals(result.getString("status"))) {
                            tv_status.setText("已同意");
                            tv_status.setTextColor(getResources().getColor(R.color.green));
                            lv_list.setVisibility(View.VISIBLE);
                            tv_right.setVisibility(View.GONE);
                        } else if ("2".equals(result.getString("status"))) {
                            tv_status.setText("不同意");
                            tv_status.setTextColor(getResources().getColor(R.color.red));
                            lv_list.setVisibility(View.VISIBLE);
                            tv_right.setVisibility(View.GONE);
                        }
                        // Replaces mList with the parsed users, and the new adapter holds that
                        // same list, which getView also reads through mList.
                        mList = JSON.parseArray(result.getString("users"), Item.class);
                        adapter = new MyAdapter(PositiveApplyDetail.this, mList);
                        lv_list.setAdapter(adapter);
                        if (mList.size() != 0) {
                            // Joins the names with commas: for example, "A", "B" and "C" give
                            // "A,B,C", and a single name gives just that name.
                            String approval_list = mList.get(0).name;
                            if (mList.size() > 1) {
                                for (int i = 1;i < mList.size();i++) {
                                    approval_list += "," + mList.get(i).name;
                                }
                            }
                            tv_approval_list.setText(approval_list);

                        }

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                if (dlg != null)
                    dlg.dismiss();
                Toast.makeText(PositiveApplyDetail.this, "请检查网络", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_ll:
                finish();
                break;
            case R.id.titlebar_right_Txt:
                Intent i = new Intent();
                // Sends the loaded text and the id to the editor. Finishing here takes this screen
                // off the back stack, so leaving the editor does not return to these details.
                i.putExtra("content", content);
                i.putExtra("id", id);
                i.setClass(PositiveApplyDetail.this, EditPositiveApplyActivity.class);
                startActivity(i);
                finish();
                break;

        }
    }

    /**
     * Filled by fastjson from each entry of "users", matching the public field names.
     */
    public static class Item {
        public String name;
        public String message;
        public String time;
    }

    public static class ViewHolder {
        TextView tv_name, tv_state, tv_time, tv_content;
        ImageView img_state;
        View v_01, v_02;
    }

    /**
     * Holds the list it was given without copying it.
     */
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            final Item item = (Item) getItem(position);
            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_overtime_detail, null);
                vh = new ViewHolder();
                vh.v_01 = convertView.findViewById(R.id.item_v_01);
                vh.v_02 = convertView.findViewById(R.id.item_v_02);
                vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                vh.tv_content = (TextView) convertView.findViewById(R.id.tv_desc);
                vh.img_state = (ImageView) convertView.findViewById(R.id.item_img_state);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_name.setText(item.name);
            // Every row shows the application's overall status, not a state of its own.
            if ("0".equals(examine_status)) {
                vh.tv_state.setText("待审批");
                vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
                vh.img_state.setImageResource(R.drawable.circle_gary);
            } else if ("1".equals(examine_status)) {
                vh.tv_state.setText("已同意");
                vh.tv_state.setTextColor(getResources().getColor(R.color.green));
                vh.img_state.setImageResource(R.drawable.circle_green);
            } else if ("2".equals(examine_status)) {
                vh.tv_state.setText("不同意");
                vh.tv_state.setTextColor(getResources().getColor(R.color.red));
                vh.img_state.setImageResource(R.drawable.circle_red);
            }
            vh.tv_time.setText(item.time);
            vh.tv_content.setText(item.message);
            // The message line is hidden when it is null or empty, and shown again on recycled
            // rows.
            if (TextUtils.isEmpty(item.message)) {
                vh.tv_content.setVisibility(View.GONE);
            } else {
                vh.tv_content.setVisibility(View.VISIBLE);
            }
            // 分割线;
            if (position == mList.size() - 1) {
                vh.v_02.setVisibility(View.INVISIBLE);
            } else {
                if (mList.size() - position >= 2) {
                    vh.v_02.setVisibility(View.VISIBLE);
                } else {
                    vh.v_02.setVisibility(View.INVISIBLE);
                }

            }

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            return convertView;
        }

    }
}
