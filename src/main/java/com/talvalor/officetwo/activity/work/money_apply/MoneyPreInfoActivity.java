/*
 * Shows one cash advance request, fetched by the id that the starting intent passes as the "ID"
 * extra. onCreate binds the views, wires the title bar clicks and then calls load, which sends an
 * HTTP GET with the user, company and record id. On success, setData fills the header fields,
 * stores the request status and builds the approver list. MyAdapter reads that stored status and
 * the outer mList when it draws rows, so the list is only right after setData has run. The edit
 * button opens the edit screen with request code 200, and an OK result from it closes this screen
 * with OK as well.
 */
package com.talvalor.officetwo.activity.work.money_apply;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MoneyPreInfoActivity extends BaseActivity implements
        View.OnClickListener {

    private mListView listView;
    private LinearLayout ll_goback;
    private TextView tv_title;
    private TextView tv_date, tv_state, tv_applyPerson, tv_type, tv_dec,
            tv_approvalPerson, tv_money, tv_BackDate, tv_right;
    private ImageView img_state, img_photo01, img_photo02, img_photo03;

    /**
     * Replaced in onCreate by the intent extra, which is null if the caller sent none; it goes to
     * the server as "id" and to the edit screen as "ID".
     */
    String ID = "";
    /**
     * Replaced as a whole in setData; the adapter gets the same list, and getView also reads this
     * field directly for row positions.
     */
    private List<Item> mList = new ArrayList<Item>();
    MyAdapter adapter;
    /**
     * Stays empty until the first successful load, so rows drawn before then match none of the
     * status branches.
     */
    String status="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Read before load runs, because the request parameters need it.
        ID = getIntent().getStringExtra("ID");
        setContentView(R.layout.activity_money_pre_info);
        initView();
        initEvent();
        // Runs after initView because the response callback writes into the views found there.
        load();
    }

    private void initView() {
        doTitle();
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_applyPerson = (TextView) findViewById(R.id.tv_applyPerson);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_dec = (TextView) findViewById(R.id.tv_dec);
        tv_approvalPerson = (TextView) findViewById(R.id.tv_approvalPerson);
        tv_money = (TextView) findViewById(R.id.tv_money);
        tv_BackDate = (TextView) findViewById(R.id.tv_BackDate);
        img_state = (ImageView) findViewById(R.id.img_state);
        listView = (mListView) findViewById(R.id.lv);
        listView.setFocusable(false);
        img_photo01 = (ImageView) findViewById(R.id.img_photo01);
        img_photo02 = (ImageView) findViewById(R.id.img_photo02);
        img_photo03 = (ImageView) findViewById(R.id.img_photo03);
    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("现金预支详情");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
        // The label is set here, but setData makes it visible only when the status is "0".
        tv_right.setText("编辑");
    }

    private void initEvent() {
        ll_goback.setOnClickListener(this);
        tv_right.setOnClickListener(this);
    }

    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://api.example/apis/cash-advance/cash-advance-detail";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("id", ID);
        // Shown before the request starts and dismissed in both callbacks, so it closes whether
        // the call succeeds or fails.
        final ProgressDialog dlg = ProgressDialog
                .show(MoneyPreInfoActivity.this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] response) {
                dlg.dismiss();
                try {
                    // Any parse or missing-key error, including those thrown inside setData, lands
                    // in the catch below and is only logged, so the screen can stay partly filled.
                    JSONObject obj = new JSONObject(new String(response));
                    // Whether a reply counts as success is decided by JsonUtil; otherwise the
                    // reply is handed to JsonUtil.toastWrongMsg to show the user.
                    if (JsonUtil.isSuccess(obj))
                        setData(obj);
                    else
                        JsonUtil.toastWrongMsg(MoneyPreInfoActivity.this, obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                dlg.dismiss();
                // Only transport failures reach here; a reply that arrives but reports an error is
                // handled in onSuccess.
                toast("请检查网络");
            }
        });

    }

    private void setData(JSONObject obj) throws Exception {
        // The "result" value is read as a string and parsed again as its own object before any
        // field is taken from it.
        JSONObject o = new JSONObject(obj.getString("result"));
        tv_date.setText(o.getString("apply_time"));
        // Kept in a field because MyAdapter.getView reads it for the approvers who have acted.
        status=o.getString("status");
        // Only "0", "1" and "2" change the state text and icon; any other value leaves the layout
        // defaults in place.
        if ("0".equals(o.getString("status"))) {
            tv_right.setVisibility(View.VISIBLE);
            tv_state.setText("待审批");
            tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
            img_state.setImageResource(R.drawable.normal_blue);
        } else if ("1".equals(o.getString("status"))) {
            tv_state.setText("已同意");
            tv_state.setTextColor(getResources()
                    .getColor(R.color.tv_color_green));
            img_state.setImageResource(R.drawable.smile_green);
        } else if ("2".equals(o.getString("status"))) {
            tv_state.setText("不同意");
            tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
            img_state.setImageResource(R.drawable.smile_red);
        }

        tv_applyPerson.setText(o.getString("name"));
        tv_type.setText(o.getString("type_name"));
        tv_dec.setText(o.getString("description"));
        tv_money.setText(o.getString("need_money"));
        tv_BackDate.setText(o.getString("repay_date"));
        // fastjson builds Item objects from the "users" array by matching keys to field names, and
        // a new adapter is set on each load.
        mList = JSON.parseArray(o.getString("users"), Item.class);
        adapter = new MyAdapter(this, mList);
        listView.setAdapter(adapter);
        // With no approvers, the ll_approval block is shown and the divider view v is hidden;
        // otherwise v is shown.
        if (mList.size() == 0) {
            findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
            findViewById(R.id.v).setVisibility(View.GONE);
        } else {
            findViewById(R.id.v).setVisibility(View.VISIBLE);
        }
        // Joins approver names with commas: names A, B and C give "A,B,C", one name gives just
        // that name, and an empty list gives "".
        String approvalStr = mList.isEmpty() ? "" : mList.get(0).name;
        if (mList.size() > 1) {
            for (int i = 1; i < mList.size(); i++) {
                approvalStr = approvalStr + "," + mList.get(i).name;
            }
        }
        tv_approvalPerson.setText(approvalStr);
    }

    /**
     * One approver row, filled by fastjson from the "users" array; is_executor equal to "0" marks
     * an approver who is shown as waiting.
     */
    public static class Item {
        public String name;
        public String time;
        public String message;
        public String is_executor;
    }

    /**
     * Inner (non-static) class, so getView can read the activity's status and mList fields.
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
        public View getView(int position, View convertView, ViewGroup parent) {
            final Item item = (Item) getItem(position);
            final int pos = position;
            final ViewHolder vh;
            // Recycles row views, keeping their looked-up children in a ViewHolder tag so
            // findViewById runs once per inflated row.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_overtime_detail, null);
                vh = new ViewHolder();
                vh.v_01 = convertView.findViewById(R.id.item_v_01);
                vh.v_02 = convertView.findViewById(R.id.item_v_02);
                vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
                vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                vh.tv_content = (TextView) convertView
                        .findViewById(R.id.tv_desc);
                vh.img_state = (ImageView) convertView
                        .findViewById(R.id.item_img_state);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            vh.tv_name.setText(item.name);

            // An approver who has not acted yet shows as waiting; the others the activity-wide status
            // from setData.
            if ("0".equals(status) || "0".equals(item.is_executor)) {
                vh.tv_state.setText(R.string.wait_approval);
                vh.tv_state.setTextColor(getResources().getColor(
                        R.color.tv_color_03));
                vh.img_state.setImageResource(R.drawable.circle_gary);
            } else if ("1".equals(status)) {
                vh.tv_state.setText(R.string.agree);
                vh.tv_state.setTextColor(getResources().getColor(
                        R.color.tv_color_green));
                vh.img_state.setImageResource(R.drawable.circle_green);
            } else if ("2".equals(status)) {
                vh.tv_state.setText(R.string.disagree);
                vh.tv_state.setTextColor(getResources().getColor(
                        R.color.tv_color_red));
                vh.img_state.setImageResource(R.drawable.circle_red);
            }
            vh.tv_time.setText(item.time);
            vh.tv_content.setText(item.message);
            // v_02 is the connector below a row: it is visible on every row but the last. With
            // three rows, positions 0 and 1 give 3 and 2, both at least 2, so it is visible, and
            // position 2 is the last, so it is hidden. The size comes from mList, not data.
            if (pos == mList.size() - 1) {
                vh.v_02.setVisibility(View.INVISIBLE);
            } else if (mList.size() - pos >= 2) {
                vh.v_02.setVisibility(View.VISIBLE);
            } else {
                vh.v_02.setVisibility(View.INVISIBLE);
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
     * Static holder of a row's child views, stored as the row's tag.
     */
    public static class ViewHolder {
        View v_01, v_02;
        TextView tv_name, tv_state, tv_time, tv_content;
        ImageView img_state;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    setResult(RESULT_OK);
                    ActivityUtil.finish(this);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            // The title bar back arrow always reports RESULT_OK, with an empty intent.
            case R.id.titlebar_left_ll:
                setResult(RESULT_OK, intent);
                ActivityUtil.finish(this);
                break;
            case R.id.titlebar_right_Txt:
                intent.setClass(this, UpdataMoneyPreActivity.class);
                intent.putExtra("ID", ID);
                // The code 200 must match the case in onActivityResult, or an edit would not close
                // this screen.
                startActivityForResult(intent, 200);
                break;
            default:
                break;
        }

    }

    @Override
    public void onBackPressed() {
        // Unlike the title bar arrow, the system back key closes the screen without calling
        // setResult.
        ActivityUtil.finish(this);
    }

}
