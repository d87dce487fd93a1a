/*
 * Shows a list of contracts loaded over HTTP and lets the user filter it with four drop-down
 * headers: sort order, owner scope, approval state and contract status. Opening a header fills one
 * shared popup list, lv_select, through MyAdapterSelect. The adapter's type code (0 to 3) decides
 * which filter field (sort, manage, choose, status) a tapped row writes; refreshData then reloads
 * page 1. LoadData fetches page 1 and LoadMoreData fetches the page held in page, and both append
 * parsed rows to the shared mList that MyAdapter renders. The "flag" intent extra decides what a
 * contract tap does: "1" opens a detail screen, and "2" returns the contract's id and code to the
 * caller.
 */
package com.talvalor.officetwo.activity.work.contract;

import android.app.Activity;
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
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.customerpool.CustomerPoolActivity.Item;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ContractMainListBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles every click on the title bar, the filter headers and the popup, and receives
 * pull-to-refresh and load-more callbacks from the XListView.
 */
public class ContractMainActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    private LinearLayout ll_goback;
    private TextView tv_title;
    private LinearLayout ll_right_img;
    /**
     * Each filter header has a container, an arrow ImageView and a label TextView; ll_select is
     * the popup container that holds lv_select.
     */
    private LinearLayout ll_order, ll_choose, ll_fz, ll_status, ll_select;
    private ImageView img_order, img_choose, img_fz, img_status, img_right_add;
    private TextView tv_order, tv_fzr, tv_status, tv_choose;
    private LinearLayout ll_schedule;
    /**
     * The popup list shared by all four filters; its height is recomputed each time a header opens
     * it.
     */
    ListView lv_select;
    /**
     * Tapping this view closes the popup and resets every header, as handled in onClick.
     */
    View v;
    /**
     * Decides what a contract row tap does: "1" opens the detail screen, "2" returns the contract
     * to the caller, and any other value (including null when the extra is absent) does nothing.
     */
    String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract_main);
        // getStringExtra gives null when the caller passed no "flag"; every comparison is written
        // as "1".equals(flag), so null is tolerated.
        flag = getIntent().getStringExtra("flag");
        // initView must run before any click, because onClick resizes lv_select through para,
        // which initView captures.
        initView();
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mList.size() != 0) {
            mList.clear();
            adapter.notifyDataSetChanged();
        }
        // Every resume reloads page 1 with the current filter fields, so the list is refetched
        // whenever the user comes back from another screen.
        refreshData();
    }

    /**
     * Pairs each key array with the value array at the same index to build the four Item lists.
     * For example, keyOrder[0] "1" goes with valOrder[0]. The key is later sent as a request
     * parameter and the value is shown as the label. A value array shorter than its key array
     * would throw ArrayIndexOutOfBoundsException here.
     */
    private void initData() {
        for (int i = 0; i < keyOrder.length; i++) {
            Item item = new Item();
            item.key = keyOrder[i];
            item.val = valOrder[i];
            mListOrderby.add(item);
        }
        for (int i = 0; i < keyFzr.length; i++) {
            Item item = new Item();
            item.key = keyFzr[i];
            item.val = valFzr[i];
            mListFzr.add(item);
        }

        for (int i = 0; i < keyChoose.length; i++) {
            Item item = new Item();
            item.key = keyChoose[i];
            item.val = valChoose[i];
            mListChoose.add(item);
        }
        for (int i = 0; i < keyStatus.length; i++) {
            Item item = new Item();
            item.key = keyStatus[i];
            item.val = valStatus[i];
            mListStatus.add(item);
        }


        // Not attached to lv_select here; each header click builds a fresh adapter and attaches
        // it.
        adaptereSelect = new MyAdapterSelect(this, mListOrderby, 0);

    }


    /**
     * Binds the title bar, filter headers, popup and contract list, and registers this activity as
     * the click listener for all of them.
     */
    private void initView() {
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        ll_right_img = (LinearLayout) findViewById(R.id.titlebar_right_ll);
        ll_right_img.setVisibility(View.VISIBLE);
        img_right_add = (ImageView) findViewById(R.id.titlebar_right_Img);
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("合同");

        ll_order = (LinearLayout) findViewById(R.id.ll_order);
        ll_choose = (LinearLayout) findViewById(R.id.ll_choose);
        ll_fz = (LinearLayout) findViewById(R.id.ll_fz);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        ll_select = (LinearLayout) findViewById(R.id.ll_select);
        lv_select = (ListView) findViewById(R.id.lv_select);

        img_order = (ImageView) findViewById(R.id.img_order);
        img_choose = (ImageView) findViewById(R.id.img_choose);
        img_fz = (ImageView) findViewById(R.id.img_fz);
        img_status = (ImageView) findViewById(R.id.img_status);

        tv_order = (TextView) findViewById(R.id.tv_order);
        tv_fzr = (TextView) findViewById(R.id.tv_fz);
        tv_status = (TextView) findViewById(R.id.tv_status);
        tv_choose = (TextView) findViewById(R.id.tv_choose);

        ll_schedule = (LinearLayout) findViewById(R.id.ll_schedule);
        listview = (XListView) findViewById(R.id.lv);
        v = findViewById(R.id.v);

        ll_goback.setOnClickListener(this);
        ll_right_img.setOnClickListener(this);
        ll_order.setOnClickListener(this);
        ll_fz.setOnClickListener(this);
        ll_status.setOnClickListener(this);
        ll_choose.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        v.setOnClickListener(this);
        // Enabling pull-up loading is what makes XListView call onLoadMore.
        listview.setPullLoadEnable(true);
        listview.setXListViewListener(this);

        // Keeps lv_select's own LayoutParams object; onClick changes its height and reapplies it
        // with setLayoutParams.
        para = lv_select.getLayoutParams();
    }

    /**
     * Returns key and val extras with RESULT_OK and closes the screen; a row tap calls it with the
     * contract id and contract code when flag is "2".
     */
    private void goBace(String key, String val) {
        Intent inPos = new Intent();
        inPos.putExtra("key", key);
        inPos.putExtra("val", val);
        setResult(Activity.RESULT_OK, inPos);
        finish();
    }

    /**
     * Points all four arrows down and sets all four open flags back to true, so the next tap on
     * any header opens its popup instead of closing it.
     */
    private void clearDate() {
        img_fz.setImageResource(R.drawable.down2x);
        img_order.setImageResource(R.drawable.down2x);
        img_status.setImageResource(R.drawable.down2x);
        img_choose.setImageResource(R.drawable.down2x);
        isOrderBy = true;
        isFzr = true;
        isStatus = true;
        isChoose = true;
    }

    /**
     * Each header works as a toggle. If the order popup is closed (isOrderBy is true), the first
     * tap calls clearDate, sizes and shows the popup, and sets isOrderBy to false; a second tap
     * hides it and resets. Tapping a different header while one is open finds that header's flag
     * still true, so the popup switches its content directly.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The view with id v dismisses the popup without changing any filter.
            case R.id.v:
                ll_select.setVisibility(View.GONE);
                clearDate();
                break;
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
            case R.id.titlebar_right_ll:
                ActivityUtil.startActivity(this, CreateContractActivity.class);
                break;
            case R.id.ll_order:
                if (isOrderBy) {
                    clearDate();

                    // Sets the popup height to 45dp per row, capped at 7 rows. The order list has
                    // 3 items, so the height becomes 3 × dip2px(45). The shown arrays hold 3 to 5
                    // items, so the cap is never reached with them.
                    if (mListOrderby.size() > 7) {
                        para.height = MathUtil.dip2px(ContractMainActivity.this, 45.0f) * 7;
                    } else {
                        para.height = MathUtil.dip2px(ContractMainActivity.this, 45.0f) * mListOrderby.size();
                    }

                    lv_select.setLayoutParams(para);
                    ll_select.setVisibility(View.VISIBLE);
                    img_order.setImageResource(R.drawable.up_gray);
                    // Type 0 makes a tapped row write the sort field; the fz, choose and status
                    // headers use 1, 2 and 3.
                    adaptereSelect = new MyAdapterSelect(ContractMainActivity.this, mListOrderby, 0);
                    lv_select.setAdapter(adaptereSelect);
                    isOrderBy = false;
                } else {
                    ll_select.setVisibility(View.GONE);
                    clearDate();
                }
                break;
            case R.id.ll_fz:
                if (isFzr) {
                    clearDate();
                    if (mListFzr.size() > 7) {
                        para.height = MathUtil.dip2px(ContractMainActivity.this, 45.0f) * 7;
                    } else {
                        para.height = MathUtil.dip2px(ContractMainActivity.this, 45.0f) * mListFzr.size();
                    }
                    lv_select.setLayoutParams(para);
                    ll_select.setVisibility(View.VISIBLE);
                    img_fz.setImageResource(R.drawable.up_gray);
                    // Type 1 makes a tapped row write manage from mListFzr.
                    adaptereSelect = new MyAdapterSelect(ContractMainActivity.this, mListFzr, 1);
                    lv_select.setAdapter(adaptereSelect);
                    isFzr = false;
                } else {
                    ll_select.setVisibility(View.GONE);
                    clearDate();
                }
                break;
            case R.id.ll_choose:
                if (isChoose) {
                    clearDate();
                    if (mListChoose.size() > 7) {
                        para.height = MathUtil.dip2px(ContractMainActivity.this, 45.0f) * 7;
                    } else {
                        para.height = MathUtil.dip2px(ContractMainActivity.this, 45.0f) * mListChoose.size();
                    }
                    lv_select.setLayoutParams(para);
                    ll_select.setVisibility(View.VISIBLE);
                    img_choose.setImageResource(R.drawable.up_gray);
                    // Type 2 makes a tapped row write choose, which is sent as examine_status.
                    adaptereSelect = new MyAdapterSelect(ContractMainActivity.this, mListChoose, 2);
                    lv_select.setAdapter(adaptereSelect);
                    isChoose = false;
                } else {
                    ll_select.setVisibility(View.GONE);
                    clearDate();
                }
                break;
            case R.id.ll_status:
                if (isStatus) {
                    clearDate();
                    if (mListStatus.size() > 7) {
                        para.height = MathUtil.dip2px(ContractMainActivity.this, 45.0f) * 7;
                    } else {
                        para.height = MathUtil.dip2px(ContractMainActivity.this, 45.0f) * mListStatus.size();
                    }
                    lv_select.setLayoutParams(para);
                    ll_select.setVisibility(View.VISIBLE);
                    img_status.setImageResource(R.drawable.up_gray);
                    // Type 3 makes a tapped row write the status filter.
                    adaptereSelect = new MyAdapterSelect(ContractMainActivity.this, mListStatus, 3);
                    lv_select.setAdapter(adaptereSelect);
                    isStatus = false;
                } else {
                    ll_select.setVisibility(View.GONE);
                    clearDate();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Requests page 1 with the current filters and appends every parsed row to mList; callers
     * clear mList first. On a successful reply it shows the list and hides ll_schedule. On an
     * unsuccessful reply it shows ll_schedule only when mList is empty, then toasts the server's
     * message.
     */
    private void LoadData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "https://api.crm.example/apis/crm/contract/contract-list";

        // The manage field is sent as "manager" and choose as "examine_status"; filters the user
        // has not picked go out as empty strings.
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("manager", manage);
        params.put("sort", sort);
        params.put("status", status);
        params.put("examine_status", choose);
        // Always asks for page 1, whatever the page field holds; LoadMoreData is the one that
        // sends page.
        params.put("page", 1);

        // The blocking dialog stays up until either callback dismisses it.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // getJSONArray throws when "result" is missing or is not an array; control
                    // then jumps to the catch before isSuccess is checked, so neither view is
                    // toggled and no message is shown.
                    JSONArray result = obj.getJSONArray("result");

                    if (JsonUtil.isSuccess(obj)) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject itemObj = result.getJSONObject(i);
                            ContractMainListBean applelist = new ContractMainListBean();
                            // getString throws if a row lacks any of these keys, which stops the
                            // loop; rows added before that one stay in mList.
                            applelist.setContract_code(itemObj.getString("contract_code"));
                            applelist.setDue_time(itemObj.getString("due_time"));
                            applelist.setId(itemObj.getString("id"));
                            applelist.setPrice(itemObj.getString("price"));
                            applelist.setApply_time(itemObj.getString("apply_time"));
                            applelist.setExamine_status(itemObj.getString("examine_status"));
                            applelist.setUsername(itemObj.getString("username"));
                            applelist.setStatus(itemObj.getString("status"));
                            applelist.setUser_id(itemObj.getString("user_id"));
                            applelist.setCustorm_id(itemObj.getString("custorm_id"));


                            mList.add(applelist);

                            // The adapter wraps mList itself rather than a copy of it, so later
                            // clears and appends to mList show once notifyDataSetChanged runs. The
                            // adapter stays null until the first row arrives.
                            adapter = new MyAdapter(ContractMainActivity.this, mList);
                            listview.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        // A successful reply with an empty result array still shows the list,
                        // which is then empty.
                        ll_schedule.setVisibility(View.GONE);
                        listview.setVisibility(View.VISIBLE);

                    } else {
                        if (mList.size() == 0) {
                            ll_schedule.setVisibility(View.VISIBLE);
                            listview.setVisibility(View.GONE);
                        } else {
                            ll_schedule.setVisibility(View.GONE);
                            listview.setVisibility(View.VISIBLE);
                        }
                        JsonUtil.toastWrongMsg(ContractMainActivity.this, obj);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                dlg.dismiss();
                try {
                    JSONObject entity = new JSONObject(new String(responseBody));

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Same request as LoadData, except that it asks for the page held in page and never touches
     * ll_schedule; rows are appended after those already in mList.
     */
    private void LoadMoreData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "https://api.crm.example/apis/crm/contract/contract-list";

        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("manager", manage);
        params.put("sort", sort);
        params.put("status", status);
        params.put("examine_status", choose);
        params.put("page", page);

        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JSONArray result = obj.getJSONArray("result");

                    if (JsonUtil.isSuccess(obj)) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject itemObj = result.getJSONObject(i);
                            ContractMainListBean applelist = new ContractMainListBean();
                            applelist.setContract_code(itemObj.getString("contract_code"));
                            applelist.setDue_time(itemObj.getString("due_time"));
                            applelist.setId(itemObj.getString("id"));
                            applelist.setPrice(itemObj.getString("price"));
                            applelist.setUsername(itemObj.getString("username"));
                            applelist.setApply_time(itemObj.getString("apply_time"));
                            applelist.setExamine_status(itemObj.getString("examine_status"));
                            applelist.setStatus(itemObj.getString("status"));
                            applelist.setUser_id(itemObj.getString("user_id"));
                            applelist.setCustorm_id(itemObj.getString("custorm_id"));

                            mList.add(applelist);

                            adapter = new MyAdapter(ContractMainActivity.this, mList);
                            listview.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                        }
                        // After the first page, jumps to the end of the list so the newly appended
                        // rows come into view.
                        if (1 != page) {
                            listview.setSelection(listview.getCount());
                        }
                        // Passes the same mList reference again, so this only re-notifies the
                        // adapter.
                        adapter.update(mList);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                dlg.dismiss();
                try {
                    JSONObject entity = new JSONObject(new String(responseBody));
                    // If the body is null or has no "message" key, the exception is caught and
                    // only logged.
                    String msg = entity.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Shared LayoutParams of lv_select, set in initView and resized in onClick.
     */
    ViewGroup.LayoutParams para;

    /**
     * Caches a contract row's views in the row's tag so recycled rows skip findViewById.
     */
    private class viewHolder {
        TextView tv_contract_num, tv_customer, tv_date, tv_account, tv_date_01, tv_state;
        ImageView img_state, img_02;
    }

    /**
     * Renders ContractMainListBean rows from whichever list reference it holds, initially mList.
     */
    class MyAdapter extends BaseAdapter {

        Context mContext;
        List<ContractMainListBean> data;

        public MyAdapter(Context context, List<ContractMainListBean> mlist) {
            mContext = context;
            data = mlist;
        }

        public void clear() {
            data.clear();
            adapter.notifyDataSetChanged();
        }

        /**
         * Replaces the held list reference and redraws.
         */
        public void update(List<ContractMainListBean> uplist) {
            data = uplist;
            notifyDataSetChanged();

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
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            final ContractMainListBean item = (ContractMainListBean) getItem(position);
            viewHolder vh = null;
            // A new row is inflated only when no recycled view is offered; otherwise the cached
            // holder is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contract_list, null);
                vh = new viewHolder();
                vh.tv_contract_num = (TextView) convertView.findViewById(R.id.tv_contract_num);//编号
                vh.tv_customer = (TextView) convertView.findViewById(R.id.tv_customer);//客户
                vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);//截止日期
                vh.tv_account = (TextView) convertView.findViewById(R.id.tv_account);//金额
                vh.tv_date_01 = (TextView) convertView.findViewById(R.id.tv_date_01);//日期
                vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);//审批
                vh.img_state = (ImageView) convertView.findViewById(R.id.img_state);
                vh.img_02 = (ImageView) convertView.findViewById(R.id.img_02);
                convertView.setTag(vh);
            } else {
                vh = (viewHolder) convertView.getTag();
            }

            if (item != null) {
                vh.tv_contract_num.setText(item.getContract_code());
                vh.tv_customer.setText(item.getUsername());
                vh.tv_date.setText(item.getDue_time());
                vh.tv_account.setText(item.getPrice());
                // Shows the raw examine_status first; the block below replaces it with a label for
                // "0", "1" and "2". Any other value keeps the raw text plus the color and icon
                // left on a recycled row.
                vh.tv_state.setText(item.getExamine_status());
                vh.tv_date_01.setText(item.getApply_time());

                // Status "3" and "4" set and show a badge image; "1" and "2" hide the badge. Other
                // values leave the recycled view as it was.
                if ("3".equals(item.getStatus())) {
                    vh.img_state.setImageResource(R.drawable.re);
                    vh.img_state.setVisibility(View.VISIBLE);
                } else if ("4".equals(item.getStatus())) {
                    vh.img_state.setImageResource(R.drawable.valid);
                    vh.img_state.setVisibility(View.VISIBLE);
                } else if ("1".equals(item.getStatus())) {
                    vh.img_state.setVisibility(View.GONE);
                } else if ("2".equals(item.getStatus())) {
                    vh.img_state.setVisibility(View.GONE);
                }

                // Maps approval state to label, text color and face icon: "0" gray, "1" green, "2"
                // red.
                if ("0".equals(item.getExamine_status())) {
                    vh.tv_state.setText("待审批");
                    vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
                    vh.img_02.setImageResource(R.drawable.smile_gray);
                } else if ("1".equals(item.getExamine_status())) {
                    vh.tv_state.setText("已同意");
                    vh.tv_state.setTextColor(getResources().getColor(R.color.green));
                    vh.img_02.setImageResource(R.drawable.smile_green);
                } else if ("2".equals(item.getExamine_status())) {
                    vh.tv_state.setText("不同意");
                    vh.tv_state.setTextColor(getResources().getColor(R.color.red));
                    vh.img_02.setImageResource(R.drawable.smile_red);
                }

            }


            // The listener is set again on every bind so that it captures this position's item,
            // not the one the recycled view last showed.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Opens ContaractDetailActivity with the contract_id, user_id and custorm_id
                    // extras taken from the row.
                    if ("1".equals(flag)) {
                        String contract_id = item.getId();
                        String custorm_id = item.getCustorm_id();
                        String user_id = item.getUser_id();
                        Intent intent = new Intent();
                        intent.putExtra("contract_id", contract_id);
                        intent.putExtra("user_id", user_id);
                        intent.putExtra("custorm_id", custorm_id);
                        intent.setClass(mContext, ContaractDetailActivity.class);
                        startActivity(intent);
                    } else if ("2".equals(flag)) {
                        // Sends the contract id as key and contract_code as val back to the
                        // caller.
                        goBace(item.getId(), item.getContract_code());
                    }

                }
            });


            return convertView;
        }
    }

    /**
     * Caches the single label view of a popup row.
     */
    private static class ViewHolderSelect {
        TextView tv_content;
    }

    /**
     * The adapter currently attached to lv_select; onClick replaces it whenever a header opens.
     */
    MyAdapterSelect adaptereSelect;

    /**
     * Lists Item values as popup rows; type (0 to 3) selects which filter field a tap updates.
     */
    public class MyAdapterSelect extends BaseAdapter {

        Context mContext;
        List<Item> data;
        int type;

        MyAdapterSelect(Context context, List<Item> list, int type) {
            this.type = type;
            mContext = context;
            data = list;
        }

        public void update(List<Item> uplist) {
            data = uplist;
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            Item item = (Item) getItem(position);
            ViewHolderSelect vh = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select, null);
                vh = new ViewHolderSelect();
                vh.tv_content = (TextView) convertView.findViewById(R.id.item_tv_content);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolderSelect) convertView.getTag();
            }

            if (position == 0) {
                convertView.setVisibility(View.VISIBLE);
            }

            vh.tv_content.setText(item.val);

            // A tap hides the popup, resets the headers, shows the chosen label on the header,
            // stores the key in the filter field and reloads page 1. For example, type 3 with
            // position 2 sets tv_status to STATUS_VAL_03 and status to "2". It reads from the list
            // named for that type, which is the same list onClick handed to this adapter.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (type) {
                        case 0:
                            ll_select.setVisibility(View.GONE);
                            clearDate();
                            tv_order.setText(mListOrderby.get(position).val);
                            sort = mListOrderby.get(position).key;
                            refreshData();
                            break;
                        case 1:
                            ll_select.setVisibility(View.GONE);
                            clearDate();
                            tv_fzr.setText(mListFzr.get(position).val);
                            manage = mListFzr.get(position).key;
                            refreshData();
                            break;
                        case 2:
                            ll_select.setVisibility(View.GONE);
                            clearDate();
                            tv_choose.setText(mListChoose.get(position).val);
                            choose = mListChoose.get(position).key;
                            refreshData();
                            break;
                        case 3:
                            ll_select.setVisibility(View.GONE);
                            clearDate();
                            tv_status.setText(mListStatus.get(position).val);
                            status = mListStatus.get(position).key;
                            refreshData();
                            break;
                        default:
                            break;
                    }
                }
            });

            return convertView;
        }
    }

    /**
     * Each flag is true while its popup is closed, so the next tap on that header opens it.
     */
    private MyAdapter adapter;
    private boolean isStatus = true;
    private boolean isOrderBy = true;
    private boolean isFzr = true;
    private boolean isChoose = true;

    private XListView listview;
    /**
     * Shared by both loaders, the refresh paths and MyAdapter, which holds this same reference.
     */
    List<ContractMainListBean> mList = new ArrayList<>();
    String type = "";
    /**
     * Filter values sent with every request; they start empty and change only through popup taps.
     */
    String manage = "";
    String sort = "";
    String status = "";
    String choose = "";

    private List<Item> mListOrderby = new ArrayList<>();
    private List<Item> mListFzr = new ArrayList<>();
    private List<Item> mListStatus = new ArrayList<>();
    private List<Item> mListChoose = new ArrayList<>();

    /**
     * Order keys start at "1", while status, approval and owner keys start at "0".
     */
    public static final String ORDERBY_KEY_01 = "1";
    public static final String ORDERBY_KEY_02 = "2";
    public static final String ORDERBY_KEY_03 = "3";

    public static final String CHOOSE_VAL_01 = "全部";
    public static final String CHOOSE_VAL_02 = "待审批";
    public static final String CHOOSE_VAL_03 = "已同意";
    public static final String CHOOSE_VAL_04 = "不同意";

    public static final String FZR_VAL_01 = "全部";
    public static final String FZR_VAL_02 = "我负责的";
    public static final String FZR_VAL_03 = "我管理的";
    public static final String FZR_VAL_04 = "我签约的";

    public static final String ORDERBY_VAL_01 = "按创建时间";
    public static final String ORDERBY_VAL_02 = "按生效时间";
    public static final String ORDERBY_VAL_03 = "按到期时间";


    public static final String STATUS_VAL_01 = "全部";
    public static final String STATUS_VAL_02 = "未开票";
    public static final String STATUS_VAL_03 = "已开票";
    public static final String STATUS_VAL_04 = "已回款";
    public static final String STATUS_VAL_05 = "已作废";

    /**
     * Five status keys pair with the five status labels above.
     */
    public static final String STATUS_KEY_01 = "0";
    public static final String STATUS_KEY_02 = "1";
    public static final String STATUS_KEY_03 = "2";
    public static final String STATUS_KEY_04 = "3";
    public static final String STATUS_KEY_05 = "4";

    public static final String CHOOSE_KEY_01 = "0";
    public static final String CHOOSE_KEY_02 = "1";
    public static final String CHOOSE_KEY_03 = "2";
    public static final String CHOOSE_KEY_04 = "3";

    public static final String FZR_KEY_01 = "0";
    public static final String FZR_KEY_02 = "1";
    public static final String FZR_KEY_03 = "2";
    public static final String FZR_KEY_04 = "3";

    /**
     * Parallel arrays: the key at index i is paired with the label at index i in initData, so both
     * arrays must keep the same length and order.
     */
    String[] keyStatus = new String[]{STATUS_KEY_01, STATUS_KEY_02, STATUS_KEY_03, STATUS_KEY_04, STATUS_KEY_05};
    String[] valStatus = new String[]{STATUS_VAL_01, STATUS_VAL_02, STATUS_VAL_03, STATUS_VAL_04, STATUS_VAL_05};

    String[] keyOrder = new String[]{ORDERBY_KEY_01, ORDERBY_KEY_02, ORDERBY_KEY_03};
    String[] valOrder = new String[]{ORDERBY_VAL_01, ORDERBY_VAL_02, ORDERBY_VAL_03};

    String[] keyFzr = new String[]{FZR_KEY_01, FZR_KEY_02, FZR_KEY_03, FZR_KEY_04};
    String[] valFzr = new String[]{FZR_VAL_01, FZR_VAL_02, FZR_VAL_03, FZR_VAL_04};

    String[] keyChoose = new String[]{CHOOSE_KEY_01, CHOOSE_KEY_02, CHOOSE_KEY_03, CHOOSE_KEY_04};
    String[] valChoose = new String[]{CHOOSE_VAL_01, CHOOSE_VAL_02, CHOOSE_VAL_03, CHOOSE_VAL_04};

    /**
     * Next page to request for load-more. It starts at 1 and goes back to 1 on every page-1
     * load.
     */
    int page = 1;

    /**
     * Used by onResume and the filter taps. It empties mList, sets page to 1 and fetches page 1,
     * so rows from the old filter never mix with rows from the new one. The adapter is only
     * touched when mList has rows, and a row exists only after LoadData has created the adapter.
     */
    private void refreshData() {
        if (mList.size() != 0) {
            mList.clear();
            adapter.notifyDataSetChanged();
        }
        page = 1;
        LoadData();
    }

    /**
     * Ends both the pull-to-refresh and the load-more indicators of the XListView.
     */
    private void onLoad() {
        listview.stopRefresh();
        listview.stopLoadMore();
    }


    /**
     * After a 500 ms delay, empties the list, resets page to 1 and fetches page 1 again.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mList.clear();
                page = 1;
                if (adapter != null) {
                    adapter.clear();
                }
                LoadData();
                onLoad();

            }
        }, 500);
    }

    /**
     * After a 500 ms delay, advances page and fetches it. Following a refresh, page is 1, so the
     * first pull requests page 2 and the next requests page 3.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                //这里的page会改变从1逐次增加
                LoadMoreData();
                onLoad();

            }
        }, 500);
    }
}
