/*
 * Shows the details of one placed order. onCreate takes orderID from the intent, and load requests
 * order-detail for the stored user id and that order id under a progress dialog. On success the
 * result array becomes the goods list rendered by MyAdapter and also the source of the header
 * fields, which setData copies from its first entry. A failure code shows the server message; a
 * network failure shows a toast.
 */
package com.talvalor.officetwo.activity.setting.shopping;

import android.app.ProgressDialog;
import android.content.Context;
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
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.start.OrgArchiteTwoActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ShoppingCarBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class OrderInfoActivity extends BaseActivity {
    private TextView tv_orderID,tv_name,tv_phone,tv_addr,tv_desc,tv_allCoin,tv_data;
    private mListView lv;
    private LinearLayout ll_goback;
    private TextView tv_title;
    /**
     * Read from the intent in onCreate and sent as order_id; all page content comes from the
     * server response for it.
     */
    String orderID="";
    String needPayCoin="";
    List<ShoppingCarBean> mList=new ArrayList<>();
    MyAdapter adapter;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_info);
        orderID=getIntent().getStringExtra("orderID");
        initView();
        // Only load fills the page; until its response arrives the text views keep their layout
        // defaults.
        load();
    }
    private void initData() {
        tv_data.setText(DateUtil.getDateNow("yyyy.MM.dd HH:mm"));
        tv_orderID.setText("NO"+DateUtil.getDateNow("yyyyMMddHHmmss")+SharedPrefUtil.getUserID());
        String jsonStr=getIntent().getStringExtra("jsonStr");
        mList= JSON.parseArray(jsonStr, ShoppingCarBean.class);
        adapter=new MyAdapter(mList,this);
        lv.setAdapter(adapter);
        int needCoin=0;//需付总点币
        for(int i=0;i<mList.size();i++){
            needCoin=needCoin+Integer.parseInt(mList.get(i).getScore())*Integer.parseInt(mList.get(i).getAmount());
        }
        tv_allCoin.setText(""+needCoin);
    }
    private void initView() {
        doTitle();
        tv_data=(TextView) findViewById(R.id.tv_data);
        tv_allCoin=(TextView) findViewById(R.id.tv_allCoin);
        tv_orderID=(TextView) findViewById(R.id.tv_orderID);
        tv_name=(TextView) findViewById(R.id.tv_name);
        tv_phone=(TextView) findViewById(R.id.tv_phone);
        tv_addr=(TextView) findViewById(R.id.tv_addr);
        tv_desc=(TextView) findViewById(R.id.tv_desc);
        lv=(mListView) findViewById(R.id.lv);
    }
    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("订单详情");
        ll_goback=(LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }
    private void load() {
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        String url="http://shop.backend.example/apis/shop/shop-goods/order-detail";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("order_id",orderID);
        // The dialog is dismissed in onSuccess before parsing and in onFailure, so every completed
        // request closes it.
        final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                dlg.dismiss();
                try{
                    JSONObject obj=new JSONObject(new String(arg2));
                    // On a failure code the server's message is shown through JsonUtil and the
                    // page stays unfilled.
                    if(JsonUtil.isSuccess(obj)){
                        // Replaces the list and builds a fresh adapter instead of updating the old
                        // one, so lv always shows the latest response.
                        mList= JSON.parseArray(obj.getString("result"), ShoppingCarBean.class);
                        adapter=new MyAdapter(mList,OrderInfoActivity.this);
                        lv.setAdapter(adapter);
                        // Runs after the adapter is set; if the result array is empty, get(0) in
                        // setData throws, the catch logs it, and the list shows no rows.
                        setData(obj);
                    }else{
                        JsonUtil.toastWrongMsg(OrderInfoActivity.this, obj);
                    }
                }catch(Exception e){
                    dlg.dismiss();
                    e.printStackTrace();
                }
            }
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                dlg.dismiss();
                toast("请检查网络");
            }
        });
    }
    /**
     * Takes the date, total, order code, receiver name, phone, address and comment from the first
     * result entry only; the other entries supply just their goods rows.
     */
    private void setData(JSONObject obj) throws Exception {
        tv_data.setText(mList.get(0).getCreated_at());
        // Shows the server's total with the 点币 suffix, e.g. "35点币"; it is not recomputed from the
        // rows.
        tv_allCoin.setText(mList.get(0).getTotal()+"点币");
        tv_orderID.setText(mList.get(0).getOrder_code());
        tv_name.setText(mList.get(0).getUsername());
        tv_phone.setText(mList.get(0).getMobile());
        tv_addr.setText(mList.get(0).getAddress());
        tv_desc.setText(mList.get(0).getComment());
    }
    /**
     * Routes clicks by view id: back finishes, and ll_framework opens OrgArchiteTwoActivity.
     */
    @SuppressWarnings("unused")
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlebar_left_ll:
            ActivityUtil.finish(this);
            break;
        case R.id.ll_framework:
            ActivityUtil.startActivity(this, OrgArchiteTwoActivity.class);
            break;
        }
    }

    /**
     * Uses the item_next_order row layout with ViewHolder recycling, as NextOrderActivity's
     * adapter does, but reads goods_score and goods_num from the order-detail entries instead of
     * score and amount.
     */
    public class MyAdapter extends BaseAdapter {
        private List<ShoppingCarBean> mItemList;//要显示的对象集合  
        private Context mContext;//上下文  

        public MyAdapter(List<ShoppingCarBean> list, Context context) {//构造函数  
            this.mItemList = list;
            this.mContext = context;
        }

        public void update(List<ShoppingCarBean> list){
            this.mItemList = list;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {//得到数量  
            // A null list shows as zero rows instead of throwing.
            return mItemList != null ? mItemList.size() : 0;
        }

        @Override
        public Object getItem(int arg0) {//得到某一位置的对象 
            return mItemList != null ? mItemList.get(arg0) : null;
        }

        @Override
        public long getItemId(int position) {//得到某一位置的ID  
            return position;
        }

        /**
         * New rows are inflated and their views cached in a ViewHolder tag, and recycled rows
         * reuse it. The image URL is the uploads path plus goods_big_pic, loaded by Picasso at 120
         * by 120.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ShoppingCarBean item = mItemList.get(position);
            ViewHolder holder = null;
            if (convertView==null) {
                holder=new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_next_order, null);
                holder.ll=(LinearLayout) convertView.findViewById(R.id.item_ll);
                holder.img = (ImageView) convertView.findViewById(R.id.item_img);
                holder.tv_name= (TextView) convertView.findViewById(R.id.item_tvName);
                holder.tv_coin= (TextView) convertView.findViewById(R.id.item_tvNeedCoin);
                holder.tv_num= (TextView) convertView.findViewById(R.id.item_tvNum);
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }
            //加载网络图片
            Picasso.with(OrderInfoActivity.this)
                    .load("http://shop.backend.example/uploads/goods/"+item.getGoods_big_pic())
                    .resize(120, 120).into(holder.img);
            holder.tv_name.setText(item.getGoods_name());
            holder.tv_coin.setText(item.getGoods_score()+"点币");
            // Shows e.g. "×3" for goods_num "3", taken straight from the server with no parsing.
            holder.tv_num.setText("×"+item.getGoods_num());
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the row's views so that getView looks them up only when inflating.
     */
    private static class ViewHolder{
        LinearLayout ll;
        ImageView img;
        TextView tv_name,tv_coin,tv_num;
    }
}
