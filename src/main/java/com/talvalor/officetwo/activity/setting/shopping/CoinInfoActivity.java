/*
 * Shows the current user's points log as a list. onCreate binds the views, then load() fetches the
 * log once with a GET keyed by user id. On success the "result" array is parsed into CoinInfoBean
 * objects, stored in mList and handed to a new MyAdapter. Each row shows a date, a name and a
 * signed score. The adapter hides a row's date when it matches the row above, so entries from the
 * same day sit under one date.
 */
package com.talvalor.officetwo.activity.setting.shopping;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.CoinInfoBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CoinInfoActivity extends BaseActivity {

    private LinearLayout                ll_goback;
    private TextView                    tv_title;
    ListView lv;
    /**
     * Replaced as a whole by load(); the adapter is created only after a successful reply, so this
     * initial empty list never reaches the ListView.
     */
    List<CoinInfoBean>                  mList       = new ArrayList<CoinInfoBean>();
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin_info);
        initView();
        load();
    }

    private void initView() {
        doTitle();
        lv = (ListView) findViewById(R.id.lv);
    }

    private void doTitle() {
        tv_title        =(TextView)findViewById(R.id.titlebar_title);
        tv_title.setText("明细");
        ll_goback       =(LinearLayout)findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }

    private void load(){

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/shop/shop-goods/get-integral-log";
        params.put("user_id", SharedPrefUtil.getUserID());

        // Shown before the request and dismissed first in both callbacks.
        final    ProgressDialog  dlg =ProgressDialog.show(this,"","请稍等");

        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        mList = JSON.parseArray(obj.getString("result"), CoinInfoBean.class);

                        adapter = new MyAdapter(CoinInfoActivity.this, mList);
                        lv.setAdapter(adapter);
                    } else {
                        // On a non-success reply only the error toast appears; no adapter is set
                        // and the list stays blank.
                        JsonUtil.toastWrongMsg(CoinInfoActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                Toast.makeText(CoinInfoActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }

        });
    }

    /**
     * Only the title-bar back row is handled; it closes the screen through ActivityUtil.finish.
     */
    public void onClick(View v) {

        switch (v.getId()){
            case    R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
        }

    }

    private static class ViewHolder{
        TextView                tv_date;
        TextView                tv_type;
        TextView                tv_num;
    }

    /**
     * Keeps the list reference it is given. update swaps in another list, while clear empties the
     * held list in place; when that list is mList from load(), mList is emptied too.
     */
    public class MyAdapter extends BaseAdapter{

        Context mContext;
        List<CoinInfoBean> data;

        MyAdapter(Context context,List<CoinInfoBean> list){
            this.mContext = context;
            this.data = list;
        }

        public void update(List<CoinInfoBean> uplist){
            data=uplist;
            notifyDataSetChanged();
        }

        public void clear(){
            data.clear();
            adapter.notifyDataSetChanged();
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
            CoinInfoBean     item                = (CoinInfoBean) getItem(position);
            ViewHolder          vh;

            // Standard holder reuse: the row views are looked up once when a row is inflated, then
            // read back from the tag when the row is recycled.
            if(convertView==null){
                convertView         = LayoutInflater.from(mContext).inflate(R.layout.item_coin_info, null);
                vh                  = new ViewHolder();
                vh.tv_date          = (TextView) convertView.findViewById(R.id.item_tv_date);
                vh.tv_type          = (TextView) convertView.findViewById(R.id.item_tv_type);
                vh.tv_num           = (TextView) convertView.findViewById(R.id.item_tv_tum);
                convertView.setTag(vh);

            }else{
                vh                  = (ViewHolder)convertView.getTag();
            }

            vh.tv_date.setText(item.getDates());
            vh.tv_type.setText(item.getName());

            // Type "1" marks points added and gets a "+"; any other type, null included, gets a
            // "-". For example, type "1" with score 20 shows "+20", and type "2" with score 5
            // shows "-5".
            if ("1".equals(item.getType())) {
                vh.tv_num.setText("+" + item.getScore());
            } else {
                vh.tv_num.setText("-" + item.getScore());
            }

            // Groups rows by date: row 0 always shows its date, and later rows hide theirs when it
            // equals the date of the row above. For example, dates A, A, B show A on row 0,
            // nothing on row 1 and B on row 2. Visibility is set in each branch because recycled
            // rows keep the value from their last use.
            String date = item.getDates();
            if (!"null".equals(date) && date != null) {
                if (position == 0) {
                    vh.tv_date.setVisibility(View.VISIBLE);
                } else if(!"null".equals(data.get(position - 1))) {
                    if (date.equals(data.get(position - 1).getDates())) {
                        vh.tv_date.setVisibility(View.GONE);
                    } else {
                        vh.tv_date.setVisibility(View.VISIBLE);
                    }
                }
            }

            return convertView;
        }
    }
}
