/*
 * Confirms an order for the goods passed in the intent and submits it. onCreate reads a flag and a
 * JSON array of ShoppingCarBean from the intent. initData fills the goods list, totals the points
 * and serializes id/amount pairs into jsonStr, and loadAddr fetches the user's addresses to
 * preselect a default one. MyAddressActivity can replace the address, and its result arrives in
 * onActivityResult. Submitting is refused until addressID is set; a successful post opens
 * OrderCompleteActivity, sends two broadcasts, returns RESULT_OK and finishes.
 */
package com.talvalor.officetwo.activity.setting.shopping;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.MyAddressBean;
import com.talvalor.officetwo.beans.ShoppingCarBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class NextOrderActivity extends BaseActivity {
    private TextView tv_name,tv_phone,tv_addr,tv_allCoin,tv_submit;
    private EditText et_desc;
    private mListView lv;
    private LinearLayout ll_goback;
    private TextView tv_title;
    private LinearLayout ll_selectAddr,ll_addr;
    String needPayCoin="";
    /**
     * Id of the chosen delivery address. Empty means none is chosen, and the submit click checks
     * exactly this, so it must stay empty until loadAddr or the address picker fills it.
     */
    String addressID="";
    /**
     * When "1", each row keeps its own amount from the intent; any other value, including a
     * missing extra, treats every row as quantity 1.
     */
    String flag="";
    List<ShoppingCarBean> mList=new ArrayList<>();
    MyAdapter adapter;
    /**
     * Id/amount JSON built once in initData and posted as cartInfo by submit.
     */
    String jsonStr="";
    /**
     * Set by initData and posted as "total" by submit.
     */
    int num=0;//总积分
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_next_order);
        flag=getIntent().getStringExtra("flag");
        // initView must run before initData, because initData writes into lv and tv_allCoin, which
        // stay null until findViewById has run.
        initView();
        initData();
        initEvent();
        // The address request is asynchronous, so the submit button can be tapped before addressID
        // is filled; that tap only shows the select-address toast.
        loadAddr();
    }
    private void initData() {
        String json=getIntent().getStringExtra("jsonStr");
        mList= JSON.parseArray(json, ShoppingCarBean.class);
        adapter=new MyAdapter(mList,this);
        lv.setAdapter(adapter);
        num=0;
        List<Item> list=new ArrayList<>();
        for(int i=0;i<mList.size();i++){
            Item item=new Item();
            item.id=mList.get(i).getId();
            // With flag "1" the total is the sum of score times amount: scores "10" and "5" with
            // amounts "2" and "3" give 10*2 + 5*3 = 35. Integer.parseInt throws
            // NumberFormatException on a non-numeric score or amount.
            if("1".equals(flag)){
                item.amount=mList.get(i).getAmount();
                num=num+Integer.parseInt(mList.get(i).getScore())*Integer.parseInt(mList.get(i).getAmount());
            }else{
                // Otherwise each row is sent with amount "1", and num is set to the first row's
                // score on every pass, so one row scored "50" totals 50.
                item.amount="1";
                num=Integer.parseInt(mList.get(0).getScore());
            }
            list.add(item);
        }
        tv_allCoin.setText("总计"+num+"点币");
        // fastjson writes the public id and amount fields of each Item, giving an array of objects
        // with those two keys.
        jsonStr=JSON.toJSONString(list);
    }
    private void initView() {
        doTitle();
        tv_allCoin=(TextView) findViewById(R.id.tv_allCoin);
        tv_name=(TextView) findViewById(R.id.tv_name);
        tv_phone=(TextView) findViewById(R.id.tv_phone);
        tv_addr=(TextView) findViewById(R.id.tv_addr);
        tv_submit=(TextView) findViewById(R.id.tv_submit);
        ll_selectAddr=(LinearLayout) findViewById(R.id.ll_selectAddr);
        ll_addr=(LinearLayout) findViewById(R.id.ll_addr);
        et_desc=(EditText) findViewById(R.id.et_desc);
        lv=(mListView) findViewById(R.id.lv);
    }
    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("提交订单");
        ll_goback=(LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }
    private void initEvent() {
        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(TextUtils.isEmpty(addressID)){
                    toast("请选择收货地址");
                }else{
                    submit();
                }
            }
        });
    }
    private void loadAddr() {
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        String url="http://shop.backend.example/apis/shop/shop-goods/address-list";
        params.put("user_id", SharedPrefUtil.getUserID());
        client.get(url, params, new AsyncHttpResponseHandler() {
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try{
                    JSONObject obj=new JSONObject(new String(arg2));
                    if(JsonUtil.isSuccess(obj)){
                        List<MyAddressBean> list2=new ArrayList<>();
                        // This local list shadows the cart field mList, so the cart rows stay
                        // untouched.
                        List<MyAddressBean> mList=JSON.parseArray(obj.getString("result"), MyAddressBean.class);
                        // Keeps only entries whose default_addr is "1"; if several qualify, the
                        // first in server order is used below.
                        for(int i=0;i<mList.size();i++){//抽取出默认地址
                            if("1".equals(mList.get(i).getDefault_addr())){
                                list2.add(mList.get(i));
                            }
                        }
                        // With no default address, the select prompt replaces the address card and
                        // addressID stays empty, so submit stays blocked until the user picks one.
                        if(list2.size()==0){//没有默认地址，选择地址
                            ll_selectAddr.setVisibility(View.VISIBLE);
                            ll_addr.setVisibility(View.GONE);
                        }else{//有默认地址
                            ll_addr.setVisibility(View.VISIBLE);
                            ll_selectAddr.setVisibility(View.GONE);
                            addressID=list2.get(0).getId();
                            tv_name.setText(list2.get(0).getUsername());
                            tv_phone.setText(list2.get(0).getMobile());
                            tv_addr.setText(list2.get(0).getAddress());
                        }
                    }
                }catch(Exception e){e.printStackTrace();}
            }
            public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {}
        });
    }
    private void submit() {
        AsyncHttpClient client=new AsyncHttpClient();
        // 5000 ms timeout; a timeout ends in onFailure, which dismisses the dialog and shows the
        // network toast.
        client.setTimeout(5000);
        RequestParams params=new RequestParams();
        String url="http://shop.backend.example/apis/shop/shop-goods/cart-submit";
        params.put("user_id",SharedPrefUtil.getUserID());
        // cartInfo is the JSON built in initData, not rebuilt from the list at submit time.
        params.put("cartInfo",jsonStr);
        params.put("addr_id", addressID);
        params.put("total", num);
        params.put("comment", et_desc.getText().toString().trim());
        // The dialog covers the screen while the post runs and is dismissed in both callbacks.
        final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                dlg.dismiss();
                try{
                    JSONObject obj=new JSONObject(new String(bytes));
                    JsonUtil.toastWrongMsg(NextOrderActivity.this, obj);
                    // Only a success response leaves the page; otherwise the activity stays open
                    // for another try.
                    if(JsonUtil.isSuccess(obj)){
                        ActivityUtil.startActivity(NextOrderActivity.this, OrderCompleteActivity.class);
                        Intent intent = new Intent("com.talvalor.office.refreshShoppingCar");
                        sendBroadcast(intent);

                        Intent intent02 = new Intent("com.example.broadcasttext.My_BROADCAST");
                        sendBroadcast(intent02);
                        // RESULT_OK tells the caller of this activity that the order went through.
                        setResult(RESULT_OK);
                        finish();
                    }
                }catch(Exception e){e.printStackTrace();}
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
                dlg.dismiss();
                toast("请检查网络");
            }
        });
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled; a cancelled pick leaves the shown address and addressID
        // unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                // Request 200 is the address picker started in onClick, which returns the address
                // id and the full address as JSON.
                case 200://选择了收货地址
                    if(data!=null){
                        addressID=data.getExtras().getString("addressID");
                        // This local jsonStr shadows the cartInfo field, so picking an address
                        // does not alter the goods payload.
                        String jsonStr=data.getExtras().getString("jsonStr");
                        MyAddressBean item=JSON.parseObject(jsonStr, MyAddressBean.class);
                        tv_name.setText(item.getUsername());
                        tv_phone.setText(item.getMobile());
                        tv_addr.setText(item.getAddress());
                        ll_addr.setVisibility(View.VISIBLE);
                        ll_selectAddr.setVisibility(View.GONE);
                    }
                    break;
                // Passes RESULT_OK up to this activity's own caller and closes it.
                case 201:
                    setResult(RESULT_OK);
                    ActivityUtil.finish(this);
                    break;
                }
            break;
        }
    }
    /**
     * Routes clicks by view id: the title-bar back area finishes, while both the select prompt and
     * the address card open MyAddressActivity under request code 200.
     */
    @SuppressWarnings("unused")
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlebar_left_ll:
            ActivityUtil.finish(this);
            break;
        case R.id.ll_selectAddr:
        case R.id.ll_addr:
            Intent intent=new Intent();
            intent.putExtra("type", "2");
            intent.setClass(this,MyAddressActivity.class);
            startActivityForResult(intent, 200);
            break;
        }
    }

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
         * A new row is inflated and its views cached in a ViewHolder tag, while a recycled row
         * takes its holder back, so findViewById runs once per row view. Picasso loads the image
         * from the uploads path plus goods_big_pic, resized to 120 by 120.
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
            Picasso.with(NextOrderActivity.this)
                    .load("http://shop.backend.example/uploads/goods/"+item.getGoods_big_pic())
                    .resize(120, 120).into(holder.img);
            holder.tv_name.setText(item.getGoods_name());
            holder.tv_coin.setText(item.getScore()+"点币");

            // Follows the same flag rule as initData, so the shown quantity matches the amount
            // sent in cartInfo: "×2" for amount "2" with flag "1", "×1" otherwise.
            if("1".equals(flag)){
                holder.tv_num.setText("×"+item.getAmount());
            }else{
                holder.tv_num.setText("×"+1);
            }
            holder.ll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder{
        LinearLayout ll;
        ImageView img;
        TextView tv_name,tv_coin,tv_num;
    }
    /**
     * One cartInfo entry; both values stay strings as they came from ShoppingCarBean.
     */
    public static class Item{
        public String id,amount;//选择的商品id、数量
    }
}
