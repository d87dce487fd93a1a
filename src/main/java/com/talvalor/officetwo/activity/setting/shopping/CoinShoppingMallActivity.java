/*
 * The points mall screen. At creation it starts two independent requests: load() fetches the goods
 * for the grid and loadNum() fetches the cart to fill the count badge. The coin balance line comes
 * from the value stored in SharedPrefUtil, not from either request. onClick routes title and panel
 * clicks by view id to the cart, my-coins, coin-log and exchange-rule screens, and shows or hides
 * the exchange-rules panel. Each grid cell is sized to half the screen width, loads its picture
 * with Picasso, and opens GoodsInfoActivity with that item's id when tapped.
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
import android.widget.GridView;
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
import com.talvalor.officetwo.activity.setting.MyCoinActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.CoinShoppingMallBean;
import com.talvalor.officetwo.beans.ShoppingCarBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CoinShoppingMallActivity extends BaseActivity {

    private LinearLayout              ll_goback;
    private LinearLayout              ll_exchangeRules;
    private TextView                  tv_title;

    private TextView                  tv_coinNum;

    /** 购物车数量 */
    private TextView                  tv_shoppingCarNum;

    MyAdapter                         adapter;
    /**
     * Shared scratch field, reused for each newly inflated cell to set its width.
     */
    ViewGroup.LayoutParams            para;

    GridView                          gv;
    /**
     * Screen width in pixels from MathUtil.getPhonePX; getView halves it for each cell.
     */
    int                               screenWidth;
    List<CoinShoppingMallBean>        mList         = new ArrayList<CoinShoppingMallBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_shopping_mall);
        screenWidth = MathUtil.getPhonePX(this);
        initView();
        // Both requests are asynchronous and may finish in either order; they update different
        // views, so their order does not matter.
        load();
        loadNum();
    }

    private void initView() {
        doTitle();
        gv = (GridView) findViewById(R.id.gv);
        ll_exchangeRules = (LinearLayout) findViewById(R.id.ll_exchangeRules);
        tv_coinNum = (TextView) findViewById(R.id.tv_coinNum);
        tv_coinNum.setText("我有" + SharedPrefUtil.getCoinNum() + "点币");

    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("点币商城");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);

        tv_shoppingCarNum = (TextView) findViewById(R.id.tv_shoppingCarNum);
    }

    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/shop/shop-goods/goods-list";
        params.put("user_id", SharedPrefUtil.getUserID());

        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

        // The goods list is fetched with POST, while the cart count below uses GET.
        client.post(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {

                        // The "result" field holds the goods array; a new adapter is built on it
                        // each time load succeeds.
                        mList = JSON.parseArray(obj.getString("result"),
                                CoinShoppingMallBean.class);

                        adapter = new MyAdapter(mList, CoinShoppingMallActivity.this);
                        gv.setAdapter(adapter);

                    } else {
                        // On a non-success reply only the error toast appears and the grid keeps
                        // whatever adapter it had.
                        JsonUtil.toastWrongMsg(CoinShoppingMallActivity.this,
                                obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                dlg.dismiss();
                Toast.makeText(CoinShoppingMallActivity.this, "请检查网络",
                        Toast.LENGTH_SHORT).show();
            }

        });

    }

    /** 获取购物车数量 */
    private void loadNum() {
        // Runs without a progress dialog, so only the goods request blocks the screen. Its failure
        // still toasts the network message, so if both requests fail the toast appears twice.
        AsyncHttpClient client = new AsyncHttpClient();

        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/shop/shop-goods/cart-list";
        params.put("user_id", SharedPrefUtil.getUserID());

        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {

                        List<ShoppingCarBean> list = JSON.parseArray(
                                obj.getString("result"), ShoppingCarBean.class);
                        // The badge shows the number of cart entries, not the sum of quantities.
                        // Three entries show "3" and the badge is visible; zero entries hide it. A
                        // non-success reply leaves the badge untouched.
                        tv_shoppingCarNum.setText("" + list.size());
                        if (list.size() == 0) {
                            tv_shoppingCarNum.setVisibility(View.GONE);
                        } else {
                            tv_shoppingCarNum.setVisibility(View.VISIBLE);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                Toast.makeText(CoinShoppingMallActivity.this, "请检查网络",
                        Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Does the same as load's success branch: builds a new adapter on the given list and puts it
     * on the grid in place of the old one.
     */
    protected  void  paint(List<CoinShoppingMallBean> list){
        adapter=new MyAdapter(list, this);
        gv.setAdapter(adapter);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
            case R.id.titlebar_right_ll:
                // The right title row shows the exchange-rules panel; img_dismiss hides it again.
                ll_exchangeRules.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_shoppingCar:
                ActivityUtil.startActivity(this,
                        ShoppingCarMainActivity.class);
                break;
            case R.id.ll_myCoin:
                ActivityUtil.startActivity(this, MyCoinActivity.class);
                break;
            case R.id.ll_coinInfo:
                ActivityUtil.startActivity(this, CoinInfoActivity.class);
                break;
            case R.id.ll_exchangeRule:
                ActivityUtil.startActivity(this, ExchangeRuleActivity.class);
                break;
            case R.id.img_dismiss:
                ll_exchangeRules.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Caches the views of one grid cell, including the outer LinearLayout whose width is set when
     * the cell is inflated.
     */
    private static class ViewHolder {
        ImageView Img;
        TextView tv_name;
        TextView tv_coinNum;

        LinearLayout ll;
    }

    public class MyAdapter extends BaseAdapter {
        private List<CoinShoppingMallBean>     mItemList;
        private Context           mContext;

        public MyAdapter(List<CoinShoppingMallBean> list, Context context) {
            super();
            this.mItemList = list;
            this.mContext = context;
        }

        public void update(List<CoinShoppingMallBean> list) {
            this.mItemList = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list counts as zero cells.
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
        public View getView(int position, View convertView, ViewGroup parent){
            final CoinShoppingMallBean item = mItemList.get(position);
            ViewHolder holder;
            if(convertView==null){

                holder          = new ViewHolder();

                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_coin_shopping_mall, null);

                holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
                holder.Img = (ImageView) convertView.findViewById(R.id.item_img);
                holder.tv_name = (TextView) convertView.findViewById(R.id.item_tvName);
                holder.tv_coinNum = (TextView) convertView.findViewById(R.id.item_tvCoinNum);

                // The width is set only when a cell is inflated; recycled cells keep it. For
                // example, a 1080 px wide screen gives 540 px cells.
                para = holder.ll.getLayoutParams();
                para.width = screenWidth / 2;
                holder.ll.setLayoutParams(para);

                convertView.setTag(holder);
            }else{
                holder          = (ViewHolder)convertView.getTag();
            }

            holder.tv_name.setText(item.getGoods_name());
            holder.tv_coinNum.setText(item.getScore() + "点币");
            // The image address is the uploads path plus goods_big_pic. Picasso replaces any
            // earlier request aimed at the same ImageView, so a recycled cell ends up showing the
            // current item's picture.
            Picasso.with(CoinShoppingMallActivity.this).load("http://app.workhub.example/uploads/goods/"
                    + item.getGoods_big_pic())
                    .into(holder.Img);

            // Set again on every bind, so a recycled cell opens the item now at this position,
            // captured through the final item.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The goods id is passed under the key "goodsID".
                    intent.putExtra("goodsID", item.getId());
                    intent.setClass(CoinShoppingMallActivity.this,
                            GoodsInfoActivity.class);

                    startActivity(intent);

                }
            });

            return convertView;
        }

    }

}
