/*
 * Shows business-trip applications for the ids stored in SharedPrefUtil as a paged,
 * pull-to-refresh list, filtered by approval status. Every resume and every filter choice goes
 * through refreshData, which empties the shared list, resets page to 1 and fetches the first page.
 * A pull-up raises page and fetches the next page, appending to the same list. The field mlist is
 * the very list object the adapter reads, and the adapter is rebuilt around it whenever rows
 * arrive, so clearing either one clears both. The title opens a popup that sets the filter type,
 * the right title button opens the new-application screen, and tapping a row opens its details by
 * id.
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
import com.talvalor.officetwo.beans.BusinessApplyBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class BusinessApplyActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

    /**
     * Holds every loaded row across pages; the adapter reads this same list object, so adds and
     * clears here reach the list view after a notify.
     */
    private List<BusinessApplyBean> mlist = new ArrayList<BusinessApplyBean>();
    /**
     * Null until a response with at least one row arrives, since it is only created inside the
     * load callbacks.
     */
    private MyAdapter adapter;
    private XListView mlistView;
    private LinearLayout ly_left_img;
    private LinearLayout ly_right_img;
    private TextView tv_title;
    private ImageView img_choose;
    /**
     * Empty-state layout, shown in place of the list when a first-page load returns no rows.
     */
    private LinearLayout ll_schedule;
    /**
     * Status filter sent as the type request parameter, starting at "0"; the popup sets "0" for
     * all, "1" for waiting, "2" for agreed and "3" for disagreed.
     */
    String type = "0";
    /**
     * Page asked for by load-more; reset to 1 by every refresh, raised before each load-more
     * request and stepped back when one fails.
     */
    int page = 1;

    /**
     * 页面加载第一步
     */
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
        // Reloads on every return to this screen, which also performs the first load, since
        // onCreate fetches nothing.
        refreshData();
    }

    /**
     * 页面加载第二步：初始化，寻找控件
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("出差申请");
        img_choose = (ImageView) findViewById(R.id.titlebar_Imgdown);
        img_choose.setVisibility(View.VISIBLE);
        img_choose.setImageResource(R.drawable.down_white);
        ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_left_img.setVisibility(View.VISIBLE);
        ly_right_img = (LinearLayout) findViewById(R.id.titlebar_right_ll);
        ly_right_img.setVisibility(View.VISIBLE);
        mlistView = (XListView) findViewById(R.id.my_listview);
        ll_schedule = (LinearLayout) findViewById(R.id.ll_schedule);
    }

    /**
     * 适配器
     */
    private void Adapter() {
        // Each call replaces the list view's adapter with a new one over the same mlist object,
        // not a copy.
        adapter = new MyAdapter(BusinessApplyActivity.this, mlist);
        mlistView.setAdapter(adapter);
    }

    /**
     * 页面加载第三步：设置监听事件
     */
    private void setListener() {
        tv_title.setOnClickListener(this);
        ly_left_img.setOnClickListener(this);
        ly_right_img.setOnClickListener(this);
        //上下拉条
        mlistView.setPullLoadEnable(true);
        mlistView.setXListViewListener(this);
    }

    /**
     * 页面加载第四步：实现监听事件方法
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
            case R.id.titlebar_right_ll:
                ActivityUtil.startActivity(BusinessApplyActivity.this, BusinessApplyNewActivity.class);
                break;
            case R.id.titlebar_title:
                showPopupWindow(arg0);
                break;
            default:
                break;
        }
    }

    /**
     * 弹出框
     *
     * @param view
     */
    private void showPopupWindow(View view) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(BusinessApplyActivity.this)
                .inflate(R.layout.pop_apply_type, null);
        Intent intent = new Intent();
        // The last argument makes the popup focusable, so it takes the touches while it is shown.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
        TextView tv_wait = (TextView) contentView.findViewById(R.id.tv_wait_sign);
        TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
        TextView tv_disagree = (TextView) contentView.findViewById(R.id.tv_dont_agree);
        tv_wait.setText(R.string.wait_approval);
        tv_agree.setText(R.string.agree);
        tv_disagree.setText(R.string.disagree);
        // Each choice stores its filter code in type, reloads from page 1 with it and closes the
        // popup; for example, tapping the agreed entry sets type to "2" before refreshData runs.
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                type = "0";
                refreshData();
                popupWindow.dismiss();
            }
        });
        tv_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                type = "1";
                refreshData();
                popupWindow.dismiss();
            }
        });
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                type = "2";
                refreshData();
                popupWindow.dismiss();
            }
        });
        tv_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                type = "3";
                refreshData();
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.pop_bg));
        // Anchors the popup below the tapped title, shifted 15 pixels left and 15 pixels down.
        popupWindow.showAsDropDown(view, -15, 15);
    }

    /**
     * 获取数据-第一次进入
     */
    private void LoadData() {
        // Fetches the first page for the current type and appends its rows to mlist; it never
        // clears mlist, so callers empty it first, as refreshData and onRefresh do.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.worknet.example/apis/on-business/bus-list";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type", type);
        // Always page 1 here, whatever the page field holds.
        params.put("page", 1);
        // A modal wait dialog covers the request, and each callback dismisses it before anything
        // else.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // When JsonUtil.isSuccess rejects the body, no rows are added and the
                    // empty-state and list visibility are left as they were.
                    if (JsonUtil.isSuccess(obj)) {
                        JSONArray result = obj.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject itemObj = result.getJSONObject(i);
                            BusinessApplyBean paidlist = new BusinessApplyBean();
                            paidlist.setOn_bus_id(itemObj.getString("on_bus_id"));
                            paidlist.setApply_time(itemObj.getString("apply_time"));
                            paidlist.setBegin_date(itemObj.getString("begin_date"));
                            paidlist.setEnd_date(itemObj.getString("end_date"));
                            paidlist.setStatus(itemObj.getString("status"));
                            paidlist.setTypename(itemObj.getString("typename"));
                            mlist.add(paidlist);
                            // The adapter is rebuilt for each row, so a response of three rows
                            // creates three adapters in turn, the last one showing all of them.
                            Adapter();
                            adapter.notifyDataSetChanged();
                        }
                        // Reached only for a successful body: zero rows shows the empty-state
                        // layout and hides the list, otherwise the list is shown.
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
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // Error bodies are read as JSON with a message field, which is toasted; a missing
                // or non-JSON body only prints a stack trace.
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 获取数据-加载更多
     */
    private void LoadDataMore() {
        // Fetches the page held in page and appends its rows after those already in mlist; unlike
        // LoadData it never touches the empty-state view.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.worknet.example/apis/on-business/bus-list";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type", type);
        params.put("page", page);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        JSONArray result = obj.getJSONArray("result");
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject itemObj = result.getJSONObject(i);
                            BusinessApplyBean paidlist = new BusinessApplyBean();
                            paidlist.setOn_bus_id(itemObj.getString("on_bus_id"));
                            paidlist.setApply_time(itemObj.getString("apply_time"));
                            paidlist.setBegin_date(itemObj.getString("begin_date"));
                            paidlist.setEnd_date(itemObj.getString("end_date"));
                            paidlist.setStatus(itemObj.getString("status"));
                            paidlist.setTypename(itemObj.getString("typename"));
                            mlist.add(paidlist);
                            Adapter();
                            // Moves the selection to the end so appended rows come into view; page
                            // 1 is left at the top.
                            if (1 != page) {
                                mlistView.setSelection(mlistView.getCount());
                            }
                            // update hands the adapter mlist, which is already its list, and
                            // notifies the view.
                            adapter.update(mlist);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                // Undoes the increment made in onLoadMore while keeping page at 1 or more; for
                // example, a failed request for page 3 leaves page at 2.
                if (page > 1) {
                    page = page - 1;
                }
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 刷新页面
     */
    private void refreshData() {
        // Notifies only when there was something to clear; a non-empty mlist means a load callback
        // has already created the adapter.
        if (mlist.size() != 0) {
            mlist.clear();
            adapter.notifyDataSetChanged();
        }
        // 重新从第一页开始
        page = 1;
        LoadData();
    }

    /**
     * 停止刷新和加载
     */
    private void onLoad() {
        // Stops both the pull-down header and the pull-up footer indicators.
        mlistView.stopRefresh();
        mlistView.stopLoadMore();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // Runs 500 ms later through mHandler; the indicators are stopped right after the request
        // is sent rather than when it returns, and the progress dialog covers the wait.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mlist.clear();
                page = 1;
                if (adapter != null) {
                    // The adapter's data is mlist itself, so this clears the already empty list
                    // again and notifies the view; the null check covers a refresh before any rows
                    // have loaded.
                    adapter.clear();
                }
                LoadData();
                onLoad();
            }
        }, 500);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        // Same 500 ms deferral and early stop of the indicators as onRefresh.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The page goes up before the request is sent. If that page fails to load, it is
                // stepped back, and the next load-more asks for it again.
                page = page + 1;
                LoadDataMore();
                onLoad();
            }
        }, 500);
    }

    /**
     * 适配器
     */
    class MyAdapter extends BaseAdapter {
        Context mContext;
        List<BusinessApplyBean> data;


        /**
         * Keeps the given list by reference, so later adds and clears on mlist change what this
         * adapter shows once it is notified.
         */
        public MyAdapter(Context context, List<BusinessApplyBean> mlist) {
            this.mContext = context;
            this.data = mlist;
        }


        public void clear() {
            data.clear();
            // Notifies through the activity's adapter field, which is this instance when it is the
            // adapter currently set on the list view.
            adapter.notifyDataSetChanged();
        }


        /**
         * Swaps the backing list for uplist and redraws the rows.
         */
        public void update(List<BusinessApplyBean> uplist) {
            this.data = uplist;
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
            // The row position serves as the item id.
            return position;
        }


        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final BusinessApplyBean item = (BusinessApplyBean) this.getItem(position);
            final int pos = position;
            viewHolder vh;
            // Inflates the row and caches its views only when no recycled row is passed in;
            // recycled rows reuse the viewHolder stored in their tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_businessapply, null);
                vh = new viewHolder();
                vh.tv_reason = (TextView) convertView.findViewById(R.id.tv_reason);
                vh.tv_start_time = (TextView) convertView.findViewById(R.id.tv_start_time);
                vh.tv_end_time = (TextView) convertView.findViewById(R.id.tv_end_time);
                vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
                vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                vh.img_state = (ImageView) convertView.findViewById(R.id.img_02);
                convertView.setTag(vh);
            } else {
                vh = (viewHolder) convertView.getTag();
            }
            if (item != null) {
                vh.tv_reason.setText(item.getTypename());
                vh.tv_start_time.setText(item.getBegin_date());
                vh.tv_end_time.setText(item.getEnd_date());
                vh.tv_date.setText(item.getApply_time());
                // Shows the raw status first; the three known status strings below replace it with
                // a string resource and a matching icon, and any other status keeps the raw text.
                vh.tv_state.setText(item.getStatus());
                if ("待审批".equals(item.getStatus())) {
                    vh.img_state.setImageResource(R.drawable.normal2x);
                    vh.tv_state.setText(R.string.wait_pending);
                } else if ("已同意".equals(item.getStatus())) {
                    vh.img_state.setImageResource(R.drawable.smile2x);
                    vh.tv_state.setText(R.string.has_agreed);
                } else if ("不同意".equals(item.getStatus())) {
                    vh.img_state.setImageResource(R.drawable.cry2x);
                    vh.tv_state.setText("不同意");
                }

            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Reads the row from mlist by the captured position and passes its on_bus_id
                    // to the detail screen as the "id" extra.
                    String itemId = mlist.get(pos).getOn_bus_id();
                    Intent intent = new Intent();
                    intent.putExtra("id", itemId);
                    intent.setClass(mContext, BusinessApplyDetailActivity.class);
                    startActivity(intent);

                }
            });
            return convertView;
        }
    }

    /**
     * Caches one row's text and image views so getView skips findViewById on recycled rows.
     */
    private class viewHolder {

        TextView tv_reason;
        TextView tv_start_time;
        TextView tv_end_time;
        TextView tv_state;
        TextView tv_date;
        ImageView img_state;

    }


}
