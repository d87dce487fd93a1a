/*
 * Shows the signed-in user's attendance-exception requests in a pull-to-refresh XListView, fetched
 * page by page from a remote endpoint and filtered by approval status. onResume and the status
 * popup both go through listRefresh, which empties the list and loads page 1 via LoadData.
 * Pull-down does the same through onRefresh, while pull-up advances page and appends results
 * through LoadDataMore. The activity's mlist and the adapter's data are the same list object, so
 * adding to or clearing either one changes what MyAdapter displays. Tapping a row opens the detail
 * screen with that row's id, and the title-bar right button opens the new-entry screen.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.SignAbortBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click handler for the title bar and as the XListView refresh/load-more
 * listener.
 */
public class SignAbortActivity extends BaseActivity implements View.OnClickListener,
        XListView.IXListViewListener {
    private LinearLayout ly_left_img;
    private LinearLayout ly_right_img;

    private TextView tv_title;
    private MyAdapter adapter;
    /**
     * Backing list shared by reference with MyAdapter.data; every fetched row is appended here,
     * and every reload clears it first.
     */
    private List<SignAbortBean> mlist = new ArrayList<SignAbortBean>();
    private XListView mlistView;
    private ImageView img_choose;
    private LinearLayout ll_schedule;
    /**
     * Last page requested: LoadData resets it to 1, onLoadMore increments it before LoadDataMore
     * sends it, and a failed load-more rolls it back.
     */
    int page = 1;
    String type = "0";//0全部1待审批2已同意3不同意
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overtime);
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The first load also happens here, because onCreate only builds views, and returning from
        // the new-entry or detail screen reloads page 1 with the current filter.
        listRefresh();
    }
    private void initView(){
        tv_title= (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("考勤异常");
        img_choose= (ImageView) findViewById(R.id.titlebar_Imgdown);
        img_choose.setVisibility(View.VISIBLE);
        img_choose.setImageResource(R.drawable.down_white);

        ly_left_img= (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_left_img.setVisibility(View.VISIBLE);
        ly_right_img= (LinearLayout) findViewById(R.id.titlebar_right_ll);
        ly_right_img.setVisibility(View.VISIBLE);

        mlistView= (XListView) findViewById(R.id.my_listview);
        ll_schedule= (LinearLayout) findViewById(R.id.ll_schedule);
    }
    private void setListener() {
        tv_title.setOnClickListener(this);
        ly_left_img.setOnClickListener(this);
        ly_right_img.setOnClickListener(this);
        // Enables the pull-up footer; without it onLoadMore is never called and only page 1 can be
        // shown.
        mlistView.setPullLoadEnable(true);
        mlistView.setXListViewListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
            case R.id.titlebar_right_ll:
                ActivityUtil.startActivity(this, SignObortNewActivity.class);
                break;
            case R.id.titlebar_title:
                // The title text is the filter trigger, and the popup is anchored below it.
                showPopupWindow(v);
                break;
        }
    }
    /**
     * Fetches page 1 for the current type filter and appends every returned row to mlist. Callers
     * clear mlist beforehand, so the result replaces the list.
     */
    private void LoadData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.example/apis/attendance-error/index"; // 请求路径
        params.put("userid", SharedPrefUtil.getUserID());
        params.put("companyid", SharedPrefUtil.getCompID());
        params.put("type",type);
        // Resetting page here means the next pull-up requests page 2, even if earlier load-mores
        // had moved it further.
        page = 1;
        params.put("page", 1);
        // The dialog is dismissed first thing in both callbacks, so it closes even when parsing
        // later throws.
        final ProgressDialog dlg = ProgressDialog.show(this,"","请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(response));
                    // The array is read before the success check, so a response without "result"
                    // throws into the catch below and leaves the list and empty-state views
                    // untouched.
                    JSONArray result = obj.getJSONArray("result");

                    if (JsonUtil.isSuccess(obj)) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject itemObject = result.getJSONObject(i);
                            SignAbortBean itemList = new SignAbortBean();
                            itemList.setId(itemObject.getString("id"));
                            itemList.setApply_date(itemObject.getString("apply_date"));
                            itemList.setError_date(itemObject.getString("error_date"));
                            itemList.setReason(itemObject.getString("reason"));
                            itemList.setStr_error_cause(itemObject.getString("str_error_cause"));
                            itemList.setStr_status(itemObject.getString("str_status"));
                            itemList.setStr_error_type(itemObject.getString("str_error_type"));

                            // Each row builds a new MyAdapter over the same mlist and reattaches
                            // it, so the list view reflects every appended item.
                            mlist.add(itemList);
                            adapter();
                            adapter.notifyDataSetChanged();
                        }
                        // ll_schedule is the empty-state view; it swaps with the list depending on
                        // whether any rows exist.
                        if(mlist.size()==0){
                            ll_schedule.setVisibility(View.VISIBLE);
                            mlistView.setVisibility(View.GONE);
                        }else{
                            ll_schedule.setVisibility(View.GONE);
                            mlistView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        // Because callers clear mlist before loading, a non-success reply normally
                        // leaves it empty and shows the placeholder.
                        if (mlist.size() == 0) {
                            ll_schedule.setVisibility(View.VISIBLE);
                            mlistView.setVisibility(View.GONE);
                        } else {
                            ll_schedule.setVisibility(View.GONE);
                            mlistView.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                dlg.dismiss();
                try{
                    // The server's "message" field is shown as a toast. If errorResponse is null,
                    // building the String throws, the catch swallows it, and no toast appears.
                    JSONObject obj = new JSONObject(new String(errorResponse));
                    String msg = obj.getString("message");
                    toast(msg);
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        });
    }
    /**
     * Appends the page held in page to mlist without clearing it. Unlike LoadData, it does not
     * toggle the empty-state view.
     */
    private void LoadDataMore() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.example/apis/attendance-error/index"; // 请求路径
        params.put("userid", SharedPrefUtil.getUserID());
        params.put("companyid", SharedPrefUtil.getCompID());
        params.put("type", type);
        // The page value was already incremented by onLoadMore, so this requests the next page.
        params.put("page", page);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(response));
                    JSONArray result = obj.getJSONArray("result");

                    if (JsonUtil.isSuccess(obj)) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject itemObject = result.getJSONObject(i);
                            SignAbortBean itemList = new SignAbortBean();
                            itemList.setId(itemObject.getString("id"));
                            itemList.setApply_date(itemObject.getString("apply_date"));
                            itemList.setError_date(itemObject.getString("error_date"));
                            itemList.setReason(itemObject.getString("reason"));
                            itemList.setStr_error_cause(itemObject.getString("str_error_cause"));
                            itemList.setStr_status(itemObject.getString("str_status"));
                            itemList.setStr_error_type(itemObject.getString("str_error_type"));

                            mlist.add(itemList);
                            adapter();
                            adapter.notifyDataSetChanged();
                        }

                        // Jumps to the bottom after appending so the new rows come into view; page
                        // 1 stays at the top.
                        if (1 != page) {
                            mlistView.setSelection(mlistView.getCount());
                        }
                        // mlist is already the adapter's list, so this only reassigns the same
                        // reference and triggers a redraw.
                        adapter.update(mlist);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
                dlg.dismiss();
                // Undoes the increment from onLoadMore. For example, if page goes 1→2 and the
                // request fails, it returns to 1, and the next pull-up requests page 2 again.
                if (page > 1) {
                    page = page - 1;
                }
                try {
                    JSONObject obj = new JSONObject(new String(errorResponse));
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    /**
     * Binds a fresh MyAdapter over mlist and stores it in the adapter field, which listRefresh,
     * onRefresh and MyAdapter.clear use later.
     */
    private void adapter(){
        adapter=new MyAdapter(this,mlist);
        mlistView.setAdapter(adapter);
    }

    private void showPopupWindow(View view) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_apply_type, null);
        final Intent intent = new Intent();
        // The last argument makes the popup focusable, so it takes input while it is shown.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
        TextView tv_wait = (TextView) contentView.findViewById(R.id.tv_wait_sign);
        TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
        TextView tv_disagree = (TextView) contentView.findViewById(R.id.tv_dont_agree);
        tv_wait.setText(R.string.wait_approval);
        tv_agree.setText(R.string.agree);
        tv_disagree.setText(R.string.disagree);
        // Each option sets type to one of the codes listed on the field, reloads page 1 under that
        // filter through listRefresh, and closes the popup.
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type="0";
                listRefresh();
                popupWindow.dismiss();
            }
        });
        tv_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type="1";
                listRefresh();
                popupWindow.dismiss();
            }
        });
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type="2";
                listRefresh();
                popupWindow.dismiss();
            }
        });
        tv_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                type="3";
                listRefresh();
                popupWindow.dismiss();
            }
        });

        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves touch handling to the popup's normal behaviour, so option
                // clicks still arrive.
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
        // Drops the popup below the title, shifted 15 px left and 15 px down.
        popupWindow.showAsDropDown(view, -15, 15);

    }
    private void listRefresh(){
        // mlist gains rows only in code that also calls adapter(), so adapter is always non-null
        // when the list is non-empty. When the list is empty, the clear step is skipped.
        if(mlist.size()!=0){
            mlist.clear();
            adapter.notifyDataSetChanged();
        }
        LoadData();
    }
    /**
     * Inner, non-static adapter over a list it receives by reference; its row clicks use the
     * activity's mlist and startActivity.
     */
    class MyAdapter extends BaseAdapter{
        Context mContext;
        List<SignAbortBean>  data;
        public MyAdapter(Context context,List<SignAbortBean> mlist){
            mContext=context;
            data=mlist;
        }
        public void update(List<SignAbortBean> uplist){
            // Replaces the list reference; a different list passed here would stop sharing with
            // mlist.
            data=uplist;
            notifyDataSetChanged();
        }
        public void clear(){
            data.clear();
            // Notifies through the activity's adapter field, which is this instance whenever it
            // was created by adapter().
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
            // The position doubles as the id; the record's own id is read from the bean when a row
            // is clicked.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final    SignAbortBean item = (SignAbortBean) getItem(position);
            final int pos=position;
            viewHolder vh;
            // Inflates the row and caches its views in a viewHolder tag only for a new view;
            // recycled views reuse the cached lookups.
            if(convertView==null){
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_signabort,null);
                vh=new viewHolder();
                vh.tv_reason= (TextView) convertView.findViewById(R.id.tv_reason);
                vh.tv_start_time= (TextView) convertView.findViewById(R.id.tv_start_time);
                vh.tv_end_time= (TextView) convertView.findViewById(R.id.tv_end_time);
                vh.tv_state= (TextView) convertView.findViewById(R.id.tv_state);
                vh.tv_date= (TextView) convertView.findViewById(R.id.tv_date);
                vh.img_state= (ImageView) convertView.findViewById(R.id.img_02);
                convertView.setTag(vh);
            }else{
                vh = (viewHolder) convertView.getTag();
            }
            if (item!=null){
                vh.tv_reason.setText(item.getStr_error_cause());
                vh.tv_start_time.setText(item.getError_date());
                vh.tv_end_time.setText(item.getStr_error_type());
                vh.tv_date.setText(item.getApply_date());
                // Raw status text is set first. The three recognised statuses then replace it with
                // a string resource and a matching icon, and any other status keeps the raw text.
                vh.tv_state.setText(item.getStr_status());

                if ("待审批".equals(item.getStr_status())) {
                    vh.img_state.setImageResource(R.drawable.normal2x);
                    vh.tv_state.setText(R.string.wait_pending);
                } else if ("已同意".equals(item.getStr_status())) {
                    vh.img_state.setImageResource(R.drawable.smile2x);
                    vh.tv_state.setText(R.string.has_agreed);
                } else if ("不同意".equals(item.getStr_status())) {
                    vh.img_state.setImageResource(R.drawable.cry2x);
                    vh.tv_state.setText("不同意");
                }
            }
            // The listener is re-set on every bind so a recycled view opens the row now at pos. It
            // reads mlist, which is the same list as data.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String id=mlist.get(pos).getId();

                    Intent intent=new Intent();
                    intent.putExtra("id",id);
                    intent.setClass(mContext,SignObortDetailActivity.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }
    }
    private class viewHolder{
        TextView tv_reason;
        TextView tv_start_time;
        TextView tv_end_time;
        TextView tv_state;
        ImageView img_state;
        TextView tv_date;
    }
    /**
     * Hides both XListView progress indicators (header and footer).
     */
    private void onLoad() {
        mlistView.stopRefresh();
        mlistView.stopLoadMore();
    }


    /**
     * 下拉刷新
     */

    @Override
    public void onRefresh() {
        // Runs after a 500 ms delay; onLoad is called right after the request is sent, so the
        // indicator stops before the response arrives.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mlist.clear();
                page = 1;
                if (adapter != null) {
                    // adapter stays null until the first row has ever been loaded, hence the
                    // check.
                    adapter.clear();
                }
                LoadData();
                onLoad();
            }
        }, 500);
    }
    /**
     * 上拉载入数据
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Advances to the next page before the request; LoadDataMore's failure handler
                // steps it back.
                page = page + 1;
                LoadDataMore();
                onLoad();
            }
        }, 500);
    }
}
