/*
 * Lets the user pick one area from a list under a parent, given by the "id" extra, and hands the
 * choice back to the caller. load fetches the list, drops its first entry and binds it to
 * MyAdapter. Tapping a row calls goBace, which returns the row's key and val plus a combined
 * address through setResult(RESULT_OK) and closes the screen. The "title" extra sets the title bar
 * and the "address" extra is the prefix for the returned address.
 */
package com.talvalor.officetwo.activity.setting.shopping;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyAddrSelectAreaActivity extends BaseActivity {

    private LinearLayout ll_goback;
    private TextView tv_title;
    private ListView lv;

    private MyAdapter adapter;
    private ArrayList<JsonUtil.Item> list = new ArrayList<JsonUtil.Item>();
    String id = "";
    String title = "";
    /**
     * Prefix passed in by the caller; the tapped area's val is appended to it when returning.
     */
    String address="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_clue_source);
        id = getIntent().getStringExtra("id");
        title = getIntent().getStringExtra("title");
        address = getIntent().getStringExtra("address");
        initView();
        load();
    }

    private void initView() {
        doTitle();
        lv = (ListView) findViewById(R.id.lv);
    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(title);
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }

    /**
     * The request uses a 5000 ms timeout and a progress dialog that both callbacks dismiss. A
     * server error is shown through toastWrongMsg and a network failure as a toast.
     */
    private void load() {// 加载地区数据

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        params.put("id", id);
        String url = "http://app.shop-server.example/apis/shop/shop-goods/area-list";
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(bytes));
                    if (JsonUtil.isSuccess(obj)) {
                        list = (ArrayList<JsonUtil.Item>) JsonUtil.parse(obj.getString("result"));
                        // The first parsed entry is always dropped before display. An empty result
                        // makes remove(0) throw; the catch only prints it, and no adapter is set.
                        list.remove(0);
                        adapter = new MyAdapter(list, MyAddrSelectAreaActivity.this);
                        lv.setAdapter(adapter);
                    } else {
                        JsonUtil.toastWrongMsg(MyAddrSelectAreaActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                dlg.dismiss();
                toast("请检查网络");
            }
        });
    }

    /**
     * Result extras: "key" and "val" of the chosen row and the combined address. With an address
     * extra "X" and a tapped row "Y" the caller receives "XY". finish() runs right after
     * setResult, so the caller gets RESULT_OK.
     */
    private void goBace(String key, String val,String address) {
        Intent inPos = new Intent();
        inPos.putExtra("key", key);
        inPos.putExtra("val", val);
        inPos.putExtra("address", address);
        setResult(RESULT_OK, inPos);
        this.finish();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_ll:
                // 直接结束
                ActivityUtil.finish(this);
                break;

        }
    }

    private static class ViewHolder {
        TextView tv;
        LinearLayout ll;
    }

    public class MyAdapter extends BaseAdapter {

        private ArrayList<JsonUtil.Item> mItemList;
        private Context mContext;

        public MyAdapter(ArrayList<JsonUtil.Item> list, Context context) {
            this.mItemList = list;
            this.mContext = context;
        }

        /**
         * Swaps in a new list and asks the ListView to redraw. It does not touch the activity's
         * list field.
         */
        public void update(ArrayList<JsonUtil.Item> list) {
            this.mItemList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as empty instead of throwing.
            return mItemList != null ? mItemList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {
            return mItemList != null ? mItemList.get(arg0) : null;
        }

        @Override
        public long getItemId(int arg0) {
            return arg0;
        }

        @Override
        public View getView(int arg0, View convertView, ViewGroup arg2) {
            final JsonUtil.Item item = mItemList.get(arg0);

            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_data, null);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
                holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(item.val);
            // The listener is set again on every bind, so a recycled row always returns the item
            // it currently shows.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBace(item.key, item.val,address+ item.val);
                }
            });
            return convertView;
        }

    }


}
