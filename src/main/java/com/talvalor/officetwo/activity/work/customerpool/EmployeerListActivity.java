/*
 * Lets a user pick one staff member and assign to them the customers whose ids arrive in the
 * "customerIds" intent extra. onCreate starts the staff download, builds the list and then hooks
 * up the search box. The downloaded groups are flattened into mList, which backs the list until
 * search text narrows it to a filtered copy. Tapping rows adds or removes user ids in cueIds,
 * which is capped at one entry. The title bar's right text then sends the joined customer ids with
 * that user id, and on success the screen sends an "asSign" broadcast and closes.
 */
package com.talvalor.officetwo.activity.work.customerpool;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AdminNewBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays") public class EmployeerListActivity extends BaseActivity implements View.OnClickListener {

    private EditText et;
    private ListView listView;
    private MyBaseAdapter adapter;
    /**
     * Every downloaded staff member; filtering builds new lists from it and never changes it.
     */
    private List<AdminNewBean> mList = new ArrayList<>();
    private LinearLayout ll_goback;
    private TextView tv_right_txt;
    /**
     * User ids of the chosen staff. The row click handler keeps this at zero or one entry, and
     * asSignCustomer reads only the first.
     */
    private ArrayList<String> cueIds = new ArrayList<>();
    /**
     * Replaced in onCreate by the intent extra; its entries are joined with commas for the assign
     * request.
     */
    private ArrayList<String> customerIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_person);
        customerIds = getIntent().getStringArrayListExtra("customerIds");
        // getData only starts an asynchronous request. loopj posts its callbacks to the main
        // thread after onCreate returns, so initView has already created listView before paint
        // uses it.
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        getData();
    }

    private void initView() {
        doTitle();
        et = (EditText) findViewById(R.id.et);
        listView = (ListView) findViewById(R.id.lv);
        adapter = new MyBaseAdapter(this, mList);
        listView.setAdapter(adapter);
    }

    private void doTitle() {
        ((TextView) findViewById(R.id.titlebar_title)).setText(R.string.add_person);
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        findViewById(R.id.titlebar_right_Txt).setVisibility(View.VISIBLE);
        tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right_txt.setVisibility(View.VISIBLE);
        tv_right_txt.setOnClickListener(this);

    }

    private void initEvent() {
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The typed text may occur anywhere in a name, so "李" keeps every name that
                // contains 李. Empty text gives a pattern that matches every name, so the full list
                // comes back.
                String aa = s.toString();
                if (aa.length() != 0) {
                    aa = aa.replaceFirst(Pattern.quote(aa.substring(0, 1)), Matcher.quoteReplacement(aa.substring(0, 1)));
                }
                // 用输入的文字匹配姓名（按字面匹配）
                Pattern p = Pattern.compile(Pattern.quote(aa));
                List<AdminNewBean> lista = new ArrayList<>();
                for (int i = 0; i < mList.size(); i++) {
                    // 得到每个positionce
                    AdminNewBean cc = mList.get(i);
                    // 初始化matcher
                    Matcher matcher = p.matcher(cc.getName());
                    if (matcher.find()) {
                        lista.add(cc);
                    }
                    // The adapter is rebuilt from lista on each pass, so after the loop the list
                    // shows every match. Check marks still come from cueIds, so selections survive
                    // a new filter.
                    adapter = new MyBaseAdapter(EmployeerListActivity.this, lista);
                    listView.setAdapter(adapter);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    HashMap<Integer, Boolean> state = new HashMap<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_ll:
                finish();
                overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
                break;
            case R.id.titlebar_right_Txt:
                // Nothing is sent until a person is chosen; the toast asks the user to select one.
                if (cueIds.size() == 0) {
                    toast("请选择分配对象");
                } else {
                    asSignCustomer();  //分配客户
                }
                break;
        }
    }

    List<JsonUtil.Item> initListnew = new ArrayList<>();
    String flag = "";

    private void getData() {

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://api.example/apis/common/get-staff";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        // result is parsed into items whose val fields each hold a JSON array of
                        // staff.
                        initListnew = JsonUtil.parse(obj.getString("result"));
                        paint(initListnew);
                    } else {
                        JsonUtil.toastWrongMsg(EmployeerListActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                toast("请检查网络");
            }
        });
    }

    /**
     * Flattens the groups into mList: with two items holding 3 and 2 staff, mList gains 5 entries.
     * It appends rather than replaces, and getData, its only caller, runs once from onCreate.
     */
    private void paint(List<JsonUtil.Item> list) {
        List<AdminNewBean> mmlist = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            mmlist.clear();
            mmlist = JSONArray.parseArray(list.get(i).val,
                    AdminNewBean.class);
            for (int j = 0; j < mmlist.size(); j++) {
                mList.add(mmlist.get(j));
            }
        }
        // A new adapter over mList replaces any earlier one, so the full list shows.
        adapter = new MyBaseAdapter(this, mList);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }
    //分配客户的请求

    private void asSignCustomer() {
        // Joins the ids with commas, so ["11","12","13"] becomes "11,12,13". get(0) needs at least
        // one id in customerIds, and onClick calls this only when cueIds is non-empty.
        String customer_id = customerIds.get(0);
        if (customerIds.size() > 1) {
            for (int i = 1; i < customerIds.size(); i++) {
                customer_id=customer_id+","+customerIds.get(i);
            }
        }
        String apply_user_id = cueIds.get(0);
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://api.example/apis/crm/customer/leader-assign-custorm";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("custorm_id", customer_id);
        params.put("apply_user_id", apply_user_id);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // On success the response goes to toastWrongMsg, an "asSign" broadcast is
                    // sent, and the activity closes through ActivityUtil.
                    if (JsonUtil.isSuccess(obj)) {
                        JsonUtil.toastWrongMsg(EmployeerListActivity.this, obj);
                        Intent intent = new Intent();
                        intent.setAction("asSign");
                        EmployeerListActivity.this.sendBroadcast(intent);
                        ActivityUtil.finish(EmployeerListActivity.this);
                    } else {
                        JsonUtil.toastWrongMsg(EmployeerListActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();

                // The error body is read for a message. A missing or non-JSON body throws, which
                // is caught and only logged, so no toast appears.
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
     * Caches one row's views in its tag so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        CheckBox cb;
        ImageView img;
        TextView tv_name, tv_pos, tv_dept;
    }

    /**
     * Shows whatever list it is given, either mList or a filtered copy, without copying it;
     * getItemId returns the position.
     */
    public class MyBaseAdapter extends BaseAdapter {
        List<AdminNewBean> data;
        Context mContext;

        MyBaseAdapter(Context context, List<AdminNewBean> list) {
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
        public long getItemId(int id) {
            return id;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder vh;
            final AdminNewBean item = (AdminNewBean) getItem(position);
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_admini, null);
                vh = new ViewHolder();
                vh.tv_dept = (TextView) convertView.findViewById(R.id.item_tv_dept);
                vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
                vh.tv_pos = (TextView) convertView.findViewById(R.id.item_tv_pos);
                vh.img = (ImageView) convertView.findViewById(R.id.item_img);
                vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            // The department view is removed from the layout. The position view stays invisible
            // but keeps its space, so its text is set but never shown.
            vh.tv_dept.setVisibility(View.GONE);
            vh.tv_pos.setVisibility(View.INVISIBLE);

            if (position == 0) {
                convertView.setVisibility(View.VISIBLE);
            }
            vh.tv_name.setText(item.getName());
            vh.tv_pos.setText("(" + item.getJobname() + ")");
            // The avatar URL is the server root plus the bean's head_pic path.
            Picasso.with(EmployeerListActivity.this)
                    .load("http://api.example/" + item.getHead_pic())
                    .into(vh.img);

            // The check mark comes from cueIds, not the recycled view, so a reused row shows its
            // own person's selection.
            vh.cb.setChecked(cueIds.contains(item.getUser_id()));

            // Toggles the person. A checked row is unchecked and dropped from cueIds; an unchecked
            // row is added only when nobody is chosen yet. Otherwise a toast says only one can be
            // chosen, so selecting A and then tapping B leaves A selected.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (vh.cb.isChecked()) {
                        vh.cb.setChecked(false);
                        cueIds.remove(item.getUser_id());
                        state.remove(position);
                    } else {
                        if (cueIds.size() == 1) {
                            toast("只能选择一个负责人");
                        } else {
                            vh.cb.setChecked(true);
                            state.put(position, true);
                            cueIds.add(item.getUser_id());
                        }
                    }
                }
            });
            return convertView;
        }
    }
}
