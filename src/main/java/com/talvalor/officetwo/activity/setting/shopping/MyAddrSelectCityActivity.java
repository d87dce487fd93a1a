/*
 * Second step of choosing a delivery address: it lists the cities of the province whose code
 * arrives as extra "id", and tapping a city opens MyAddrSelectAreaActivity with that city's code,
 * name and the address so far. When the area list returns RESULT_OK under request code 200, its
 * intent goes back unchanged to this screen's caller and this screen closes. The chosen key, val
 * and address therefore reach the province list through both levels without this screen reading
 * them.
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
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 收货地址选择城市：extra "id" 省份编码、"title" 标题、"address" 已选的省份名；
 * 选城市后进入区县列表，返回 key、val、address（省市区名称）
 */
public class MyAddrSelectCityActivity extends BaseActivity {

    private LinearLayout ll_goback;
    private TextView tv_title;
    private ListView lv;

    private MyAdapter adapter;
    /**
     * Replaced by the parsed result on each successful load, not filled in place.
     */
    private List<JsonUtil.Item> list = new ArrayList<JsonUtil.Item>();
    String id = "";
    String title = "";
    /**
     * Province name carried in from the previous step. Each city name is appended to it to build
     * the address passed on.
     */
    String address = "";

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
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(title);
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        lv = (ListView) findViewById(R.id.lv);
    }

    private void load() {// 加载城市数据
        AsyncHttpClient client = new AsyncHttpClient();
        // A 5-second timeout, so a stalled request reaches onFailure and the progress dialog
        // closes.
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        params.put("id", id);
        String url = "http://app.shop.example/apis/on-business/city-list";
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(bytes));
                    if (JsonUtil.isSuccess(obj)) {
                        list = JsonUtil.parse(obj.getString("result"));
                        // 第一项不是城市（同城市列表、区县列表）
                        list.remove(0);
                        // The adapter is built only after loading because list is replaced by a
                        // new object. Until the first success the ListView has no adapter.
                        adapter = new MyAdapter(list, MyAddrSelectCityActivity.this);
                        lv.setAdapter(adapter);
                    } else {
                        JsonUtil.toastWrongMsg(MyAddrSelectCityActivity.this, obj);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed returns from the area list leave this screen open, so another city
        // can be chosen.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // 200 is the request code used when a city row opens the area list.
            case 200:
                if (data != null) {
                    // 区县列表选中的结果原样交给省份列表
                    setResult(RESULT_OK, data);
                    this.finish();
                }
                break;
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
        }
    }

    /**
     * Holds the row views found once per inflated row, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        TextView tv;
        LinearLayout ll;
    }

    public class MyAdapter extends BaseAdapter {

        private List<JsonUtil.Item> mItemList;
        private Context mContext;

        public MyAdapter(List<JsonUtil.Item> list, Context context) {
            this.mItemList = list;
            this.mContext = context;
        }

        @Override
        public int getCount() {
            // With no list, the count is 0 and the ListView shows no rows.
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
            // The listener is set again on every bind because a recycled row may now show a
            // different city.
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", item.key);
                    intent.putExtra("title", item.val);
                    // The address grows one level per step, e.g. "广东省" + "广州市" gives "广东省广州市". The
                    // area list then adds the district.
                    intent.putExtra("address", address + item.val);
                    intent.setClass(MyAddrSelectCityActivity.this, MyAddrSelectAreaActivity.class);
                    startActivityForResult(intent, 200);
                }
            });
            return convertView;
        }
    }
}
