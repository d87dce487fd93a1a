/*
 * Shows one shop item and lets the user add it to the cart or exchange it for coins. onCreate
 * reads the goodsID extra, sizes the header, then starts two independent requests: load fills the
 * detail views and the image list, and loadNum refreshes the cart badge. The detail response's
 * result string is kept in json and forwarded to NextOrderActivity when the user exchanges. A
 * broadcast receiver registered in onCreate and removed in onDestroy calls loadNum again whenever
 * the refreshShoppingCar action is sent.
 */
package com.talvalor.officetwo.activity.setting.shopping;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.InviteColleaguesActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ShoppingCarBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

//商品详情
public class GoodsInfoActivity extends BaseActivity {

    private ImageView img_topPic;

    private TextView tv_name;
    private TextView tv_coinNum;
    private TextView tv_money;
    private TextView tv_surplusNum;
    /**
     * Cart badge; loadNum sets it to the cart entry count and hides it when the count is zero.
     */
    private TextView tv_shoppingCarNum;

    private TextView tv_joinCar;
    private TextView tv_exchange;
    private TextView tv_toast;

    mListView lv;
    MyAdapter adapter;


    private ScrollView scrollView;
    private LinearLayout ll_exchangeRules;

    /**
     * Set from the "goodsID" extra in onCreate and sent as goods_id by both load and
     * addShoppingCar.
     */
    String goodsID="";

    ViewGroup.LayoutParams para;
    int screenWidth;//屏幕宽像素
    private RelativeLayout rl;
    IntentFilter intentFilter;
    MyBoradcastRecriver myBoradcastRecriver;
    /**
     * Raw "result" object of the detail response, saved by setData; stays empty until load
     * succeeds.
     */
    String json="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_info);
        System.gc();
        // Must be read before initView, which uses screenWidth to size the header.
        screenWidth= MathUtil.getPhonePX(this);
        goodsID=getIntent().getStringExtra("goodsID");
        initView();
        loadNum();
        load();

        // Paired with unregisterReceiver in onDestroy; the receiver lives exactly as long as the
        // activity.
        intentFilter=new IntentFilter();
        intentFilter.addAction("com.talvalor.office.refreshShoppingCar");
        myBoradcastRecriver=new MyBoradcastRecriver();
        registerReceiver(myBoradcastRecriver,intentFilter);
    }

    private void initView() {
        lv=(mListView)findViewById(R.id.lv);
        lv.setFocusable(false);
        RelativeLayout rl=(RelativeLayout)findViewById(R.id.rl);
        // Sets the header container's width and height both to the screen width, so the top
        // picture area is square.
        para=rl.getLayoutParams();
        para.width=screenWidth;
        para.height=screenWidth;
        rl.setLayoutParams(para);
        tv_name=(TextView)findViewById(R.id.tv_name);
        tv_coinNum=(TextView)findViewById(R.id.tv_coinNum);
        tv_money=(TextView)findViewById(R.id.tv_money);
        tv_surplusNum=(TextView)findViewById(R.id.tv_surplusNum);
        // Hidden from the start even though setData later writes the remaining stock text into it.
        tv_surplusNum.setVisibility(View.GONE);
        tv_shoppingCarNum=(TextView)findViewById(R.id.tv_shoppingCarNum);
        tv_joinCar=(TextView)findViewById(R.id.tv_joinCar);
        tv_exchange=(TextView)findViewById(R.id.tv_exchange);
        tv_toast=(TextView)findViewById(R.id.tv_toast);
        img_topPic=(ImageView)findViewById(R.id.img_topPic);
        ll_exchangeRules=(LinearLayout)findViewById(R.id.ll_exchangeRules);
        scrollView=(ScrollView)findViewById(R.id.scrollView);
        // Returning false does not consume the touch, so the ScrollView still scrolls normally.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        //加入购物车
        tv_joinCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addShoppingCar();
            }
        });
        tv_exchange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //兑换按钮
                if(Integer.parseInt(tv_coinNum.getText().toString().trim().replace("点币",""))> Integer.parseInt(SharedPrefUtil.getCoinNum())){
                    //点币大于积分
                    findViewById(R.id.tv_toast).setVisibility(View.VISIBLE);
                    findViewById(R.id.ll_bottom).setVisibility(View.GONE);
                }else {
                    //点币没有大于积分
                    Intent intent=new Intent();
                    intent.putExtra("needPayCoin",tv_coinNum.getText().toString().trim().replace("点币",""));
                    // Brackets turn the single saved detail object into a one-element JSON array
                    // for NextOrderActivity; flag "2" and request code 200 mark this as a direct
                    // exchange.
                    intent.putExtra("jsonStr","["+json+"]");
                    intent.putExtra("flag","2");
                    intent.setClass(GoodsInfoActivity.this,NextOrderActivity.class);
                    startActivityForResult(intent,200);
                }
            }
        });
        tv_toast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.startActivity(GoodsInfoActivity.this,InviteColleaguesActivity.class);
            }
        });
    }

    /**
     * Fetches the item detail for the current user and goodsID behind a blocking progress dialog.
     * Both callbacks dismiss the dialog first, so it never stays open. A parse error is only
     * printed, which leaves the views empty.
     */
    private void load(){
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        String url= "http://app.shop-server.example/apis/shop/shop-goods/show-goods-detail";
        params.put("user_id",SharedPrefUtil.getUserID());
        params.put("goods_id", goodsID);
        final ProgressDialog dlg=ProgressDialog.show(this,"","请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                dlg.dismiss();
                try{
                    JSONObject obj=new JSONObject(new String(bytes));
                    if(JsonUtil.isSuccess(obj)){
                        setData(obj);
                    }else{
                        JsonUtil.toastWrongMsg(GoodsInfoActivity.this,obj);
                    }
                }catch (Exception e){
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
     * Reads the nested "result" object and fills the views. The introduct_new, width and height
     * fields are comma-separated lists matched by index, so width and height must hold at least as
     * many entries as there are images. Items are appended to mList, so each call adds to the list
     * rather than replacing it.
     */
    private void setData(JSONObject obj)throws Exception{
        JSONObject o=new JSONObject(obj.getString("result"));
        Picasso.with(this).load("http://app.shop-server.example/uploads/goods/"+o.getString("goods_big_pic")).resize(200,200).into(img_topPic);
        tv_name.setText(o.getString("goods_name"));
        tv_coinNum.setText(o.getString("score")+"点币");
        tv_money.setText(getResources().getString(R.string.rmb)+o.getString("market_price"));
        // Adding the strike-through flag draws the market price as crossed out beside the coin
        // price.
        tv_money.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        tv_surplusNum.setText("剩余"+o.getString("store")+"个");
        String[] imgStr=o.getString("introduct_new").split(",");
        String[] widthStr=o.getString("width").split(",");
        String[] heightStr=o.getString("height").split(",");
        for(int i=0;i<imgStr.length;i++){
            Item item=new Item();
            item.imgUrl=imgStr[i];
            item.width=widthStr[i];
            item.height=heightStr[i];
            mList.add(item);
        }
        adapter=new MyAdapter(this,mList);
        lv.setAdapter(adapter);
        // Saved last, so json is only set once every field above has parsed without throwing.
        json=obj.getString("result");
    }

    /**
     * Counts the user's cart entries and updates the badge. It runs at startup, after each
     * successful add, and on every refresh broadcast. Failures are ignored, so the badge keeps its
     * previous value.
     */
    private void loadNum(){
        AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        String url= "http://app.shop-server.example/apis/shop/shop-goods/cart-list";
        params.put("user_id",SharedPrefUtil.getUserID());
        client.get(url,params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try{
                    JSONObject obj=new JSONObject(new String(bytes));
                    if(JsonUtil.isSuccess(obj)){
                        List<ShoppingCarBean> list=JSON.parseArray(obj.getString("result"),ShoppingCarBean.class);
                        tv_shoppingCarNum.setText(""+list.size());
                        if(list.size()==0){
                            tv_shoppingCarNum.setVisibility(View.GONE);
                        }else{
                            tv_shoppingCarNum.setVisibility(View.VISIBLE);
                        }
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

            }
        });
    }

    //加入购物车
    private void addShoppingCar(){
        AsyncHttpClient client=new AsyncHttpClient();
        // Timeout is 5000 ms; a timeout reaches onFailure and shows the network toast.
        client.setTimeout(5000);//设置5s超时
        RequestParams params=new RequestParams();
        String url= "http://app.shop-server.example/apis/shop/shop-goods/add-cart";
        params.put("user_id",SharedPrefUtil.getUserID());
        params.put("goods_id", goodsID);
        // Each tap adds one unit.
        params.put("number",1);
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                try{
                    JSONObject obj=new JSONObject(new String(bytes));
                    // The response goes to toastWrongMsg whatever the outcome; the badge is
                    // reloaded only when isSuccess holds.
                    JsonUtil.toastWrongMsg(GoodsInfoActivity.this,obj);
                    if(JsonUtil.isSuccess(obj)){
                        loadNum();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                toast("请检查网络");
            }
        });
    }

    /**
     * Opens a plain URLConnection and decodes the whole stream into a Bitmap on the calling
     * thread; any I/O error propagates to the caller.
     */
    public Bitmap getBitmap01(String path) throws Exception {
        //图片的下载地址
        URL imageURl=new URL(path);
        //打开一个Url的链接
        URLConnection con=imageURl.openConnection();
        //连接到服务器
        con.connect();
        // 获取连接的流
        InputStream in=con.getInputStream();
        // 把这个流转换图一个Bitmap
        Bitmap bitmap= BitmapFactory.decodeStream(in);
        return bitmap;
    }

    /**
     * Handles clicks by view id: back, showing or hiding the exchange-rules panel, opening the
     * cart, and scrolling back to the top.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_ll:
                // 直接结束
                ActivityUtil.finish(this);
                break;
            case R.id.titlebar_right_ll:
                ll_exchangeRules.setVisibility(View.VISIBLE);
                break;
            case R.id.rl_shoppingCar:
                //打开购物车
                ActivityUtil.startActivity(this,ShoppingCarMainActivity.class);
                break;
            case R.id.img_dismiss:
                ll_exchangeRules.setVisibility(View.GONE);
                break;
            case R.id.img_goTop:
                scrollView.scrollTo(0,0);
                break;
        }
    }

    /**
     * Scales any image to a fixed 720 px width and keeps its aspect ratio. A 1000×500 source gives
     * a ratio of 0.5 and a 720×360 result. A very wide source such as 2000×1 truncates to height
     * 0, so the source is returned unchanged. The source is recycled only when a new bitmap was
     * created. key() returns a constant that Picasso uses to tell this transformation apart in its
     * cache.
     */
    public static class CropSquareTransformation implements Transformation {
        @Override
        public Bitmap transform(Bitmap source) {
            int targetWidth=720;
            double aspectRatio = (double) source.getHeight() / (double) source.getWidth();
            int targetHeight=(int)(targetWidth*aspectRatio);

            Bitmap result;
            if (targetHeight != 0 && targetWidth != 0) {
                result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, false);
                if (result != source) {
                    source.recycle();
                }
            } else {
                result = source;
            }
            return result;
        }

        @Override
        public String key() {
            return "square()";
        }
    }

    List<Item> mList=new ArrayList<Item>();

    /**
     * Shows one description image per row.
     */
    public class MyAdapter extends BaseAdapter {
        Context mContext;
        List<Item> data;

        MyAdapter(Context context, List<Item> list){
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
            ImageViewHolder holder;
            if(convertView == null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_good_info, null);
                holder = new ImageViewHolder();
                holder.img = (ImageView) convertView.findViewById(R.id.item_img);

                convertView.setTag(holder);
            }else {
                holder = (ImageViewHolder)convertView.getTag();
            }
            // Dimensions come from mList, which is the same list instance passed in as data by
            // setData.
            int imgWidth=Integer.parseInt(mList.get(position).width);
            int imgHeight=Integer.parseInt(mList.get(position).height);
            // Both sides are scaled by 0.55 before Picasso resizes the image; a 1000×600 entry
            // loads at 550×330. The int cast truncates, so an entry of 1 becomes 0.
            imgWidth=(int)(imgWidth*0.55);
            imgHeight=(int)(imgHeight*0.55);
            // Entries hold paths relative to the server root, so the host prefix is added here.
            // The placeholder shows while each image loads.
            String imageUrl= "http://app.shop-server.example/"+data.get(position).imgUrl;
            Picasso.with(GoodsInfoActivity.this).load(imageUrl).resize(imgWidth, imgHeight).placeholder(R.drawable.default_image).into(holder.img);
            return convertView;
        }
    }


    private static class ImageViewHolder {
        ImageView img;
    }

    public static class Item {
        public String imgUrl;
        public String width;
        public String height;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(myBoradcastRecriver);
    }

    /**
     * Calls loadNum on the refreshShoppingCar action, so other screens can update this badge after
     * changing the cart.
     */
    class MyBoradcastRecriver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            loadNum();
        }
    }

}
