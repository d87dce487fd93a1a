/*
 * Fetches the current user's orders from the shop server and shows them in a list in which each
 * order row holds a nested list of its goods. load() sends an async GET with the user id and shows
 * a progress dialog that both callbacks dismiss. On a success response it replaces mList and
 * installs a new MyAdapter. MyAdapter.getView parses each order's goods JSON string into
 * ShoppingCarBean items and passes them to MyAdapter02, so goods are parsed again every time a row
 * is bound. Tapping an order row or a goods row opens OrderInfoActivity with the order id, and a
 * RESULT_OK return for request 200 triggers a fresh load().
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.OrderListBean;
import com.talvalor.officetwo.beans.ShoppingCarBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * mList and adapter are replaced wholesale on each successful load rather than refreshed in place,
 * so lv has no adapter until the first response arrives.
 */
public class OrderListActivity extends BaseActivity {
    private LinearLayout ll_goback;
    private TextView tv_title;
    mListView lv;
    List<OrderListBean> mList = new ArrayList<>();
    MyAdapter adapter;
    /**
     * Caches the subviews of an inflated order row and is stored as the row's tag, so recycled
     * rows skip findViewById.
     */
    private static class ViewHolder {
        LinearLayout ll;
        TextView tv_orderCode;
        TextView tv_time;
        mListView lv;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_address);
        initView();
        // initView must run first because the load callback sets the adapter on lv.
        load();
    }

    private void initView() {
        doTitle();
        lv = (mListView) findViewById(R.id.lv);
    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("点币订单");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }
    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.shop.example/apis/shop/shop-goods/order-list";
        params.put("user_id", SharedPrefUtil.getUserID());
        // The dialog is created before the request starts, and each callback dismisses it as its
        // first step.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess (int statusCode, Header[] headers, byte[] responseBody){
                // Dismissing before the try block means a parse failure below still closes the
                // dialog.
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        // The "result" field must be a JSON array of orders; the parsed list
                        // replaces mList by reference.
                        mList = JSON.parseArray(obj.getString("result"), OrderListBean.class);
                        adapter = new MyAdapter(mList, OrderListActivity.this);
                        lv.setAdapter(adapter);
                    } else {
                        JsonUtil.toastWrongMsg(OrderListActivity.this, obj);
                    }
                } catch (Exception e) {
                    // Parsing errors are only printed, so the screen keeps whatever list it showed
                    // before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure (int statusCode, Header[] headers,byte[] responseBody, Throwable error){
                dlg.dismiss();
                // AsyncHttpResponseHandler routes both connection errors and non-2xx statuses
                // here, and both get the same toast.
                Toast.makeText(OrderListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }




    /**
     * Installs a caller-supplied list the same way the success path of load() does.
     */
    protected void paint(List<OrderListBean> list) {
        adapter = new MyAdapter(list, this);
        lv.setAdapter(adapter);
    }

    public class MyAdapter extends BaseAdapter{
        private Context mContext;
        private List<OrderListBean> mItemList;

        public MyAdapter(List<OrderListBean> list, Context c) {
            this.mItemList = list;
            this.mContext = c;
        }

        //数据更新函数
        public void update(List<OrderListBean> list_date) {
            mItemList = list_date;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            // A null list shows as zero rows instead of throwing.
            return mItemList != null ? mItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Only the null list is guarded; an out-of-range position is passed straight to
            // List.get.
            return mItemList != null ? mItemList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // Uses the position as the id, so ids follow the row's place and not the order it
            // shows.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final OrderListBean item = mItemList.get(position);
            ViewHolder viewHolder = null;
            // A null convertView means no row is available for reuse, so one is inflated and
            // tagged; otherwise the cached holder is taken from the tag.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order, null);
                viewHolder.ll = (LinearLayout)convertView.findViewById(R.id.item_ll);
                viewHolder.tv_orderCode = (TextView)convertView.findViewById(R.id.item_tv_orderCode);
                viewHolder.tv_time = (TextView)convertView.findViewById(R.id.item_tv_time);
                viewHolder.lv = (mListView)convertView.findViewById(R.id.item_lv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tv_orderCode.setText("订单编号："+item.getOrder_code());
            try {
                // Drops the seconds from created_at, so a value in yyyy-MM-dd HH:mm:ss form is
                // shown as yyyy-MM-dd HH:mm; on ParseException tv_time keeps its previous text.
                viewHolder.tv_time.setText(DateUtil.changeDateStr(item.getCreated_at(), "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm"));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Keeps the nested goods list from taking focus away from the order row that contains
            // it.
            viewHolder.lv.setFocusable(false);
            List<ShoppingCarBean> mList = new ArrayList<ShoppingCarBean>();
            // goods is held on the order as a JSON string, parsed here on every bind; the empty
            // ArrayList above is discarded.
            mList = JSON.parseArray(item.getGoods(), ShoppingCarBean.class);
            MyAdapter02 adapter = new MyAdapter02(mList, OrderListActivity.this);
            viewHolder.lv.setAdapter(adapter);
            // The listener is set again on each bind, so a recycled row opens the order it
            // currently shows (the captured final item).
            viewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(OrderListActivity.this, OrderInfoActivity.class);
                    intent.putExtra("orderID", item.getId());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }

    /**
     * Holder for one goods row inside an order, cached as the row's tag like ViewHolder.
     */
    private static class ViewHolder02 {
        LinearLayout ll;
        ImageView img;
        TextView tv_name;
        TextView tv_coin;
        TextView tv_num;
    }

    public class MyAdapter02 extends BaseAdapter{
        private Context mContext;
        private List<ShoppingCarBean> mItemList;

        public MyAdapter02(List<ShoppingCarBean> list, Context c) {
            this.mItemList = list;
            this.mContext = c;
        }

        //数据更新函数
        public void update(List<ShoppingCarBean> list_date) {
            mItemList = list_date;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
            return mItemList != null ? mItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItemList != null ? mItemList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Binds one goods entry: its picture, name, point price and quantity.
            final ShoppingCarBean item = mItemList.get(position);
            ViewHolder02 viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder02();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_next_order, null);
                viewHolder.ll = (LinearLayout)convertView.findViewById(R.id.item_ll);
                viewHolder.img = (ImageView)convertView.findViewById(R.id.item_img);
                viewHolder.tv_name = (TextView)convertView.findViewById(R.id.item_tvName);
                viewHolder.tv_coin = (TextView)convertView.findViewById(R.id.item_tvNeedCoin);
                viewHolder.tv_num = (TextView)convertView.findViewById(R.id.item_tvNum);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder02) convertView.getTag();
            }
            // Builds the image address by appending goods_big_pic to the uploads base path and
            // scales the image to 120 by 120 pixels.
            Picasso.with(OrderListActivity.this).load("http://app.shop.example/uploads/goods/"+item.getGoods_big_pic()).resize(120, 120).into(viewHolder.img);
            viewHolder.tv_name.setText(item.getGoods_name());
            // For example, a goods_score of 5 is shown as "5点币" and a goods_num of 3 is shown as
            // "×3".
            viewHolder.tv_coin.setText(item.getGoods_score()+"点币");
            viewHolder.tv_num.setText("×"+item.getGoods_num());
            viewHolder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.setClass(OrderListActivity.this, OrderInfoActivity.class);
                    // Goods rows pass their own order_id, so tapping any goods row opens the same
                    // order detail as tapping its parent order row.
                    intent.putExtra("orderID", item.getOrder_id());
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return acts, and only for request code 200, which is the code onClick
        // uses; any other request is ignored.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    load();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Dispatches on the clicked view's id: the left title bar item finishes the screen through
     * ActivityUtil, and the right one starts AddAddressActivity for request 200, whose RESULT_OK
     * return reloads the list.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
            case R.id.titlebar_right_ll:
                Intent intent = new Intent();
                intent.setClass(this, AddAddressActivity.class);
                startActivityForResult(intent, 200);
                break;

            default:
                break;
        }
    }
}
