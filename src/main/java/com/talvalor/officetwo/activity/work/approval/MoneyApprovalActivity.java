/*
 * Shows a paged, filterable list of finance approval records fetched from a remote endpoint, and
 * opens the detail screen that matches each record's work name. onResume clears the shared list
 * and requests page one. The title's popup sets the status filter and reloads. Pull-to-refresh and
 * load-more also go through load, which merges results into mlist via paint or paintMore. mlist,
 * page and status are shared state read by every request, so a filter change carries into later
 * refreshes and load-more calls, and MyAdapter renders rows from that same list instance.
 */
package com.talvalor.officetwo.activity.work.approval;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalContractBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;
import com.talvalor.officetwo.util.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MoneyApprovalActivity extends BaseActivity implements OnClickListener, IXListViewListener {

    private TextView tv_title;
    private LinearLayout ly_left_img;
    private ImageView img_choose;
    private XListView mlistView;
    /**
     * The one list shared with the adapter; paint and paintMore change it in place, so the adapter
     * sees the new rows once it is notified.
     */
    private List<ApprovalContractBean> mlist = new ArrayList<ApprovalContractBean>();
    private MyAdapter adapter;
    /**
     * Page number sent with each request. load(1) resets it to 1, onLoadMore increments it before
     * load(2), and a failed type-2 load decrements it again.
     */
    int page = 1;
    String type = "0";
    /**
     * Filter code sent as the "status" parameter. The popup entries set it to "0" through "3", and
     * it is kept between requests, so refresh and load-more stay on the chosen filter.
     */
    String status = "0";//默认全部

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_approval_contract);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mlist.size() != 0) {
            mlist.clear();
            adapter.notifyDataSetChanged();
        }

        load(1);
    }

    /**
     * Binds the title bar, shows the back area and the down arrow, and attaches the adapter to the
     * still-empty mlist. Pull-load is enabled so that onLoadMore can fire.
     */
    private void initView() {
        tv_title = ((TextView) findViewById(R.id.titlebar_title));
        tv_title.setText("财务审批");

        ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_left_img.setVisibility(View.VISIBLE);
        img_choose = (ImageView) findViewById(R.id.titlebar_Imgdown);
        img_choose.setVisibility(View.VISIBLE);
        img_choose.setImageResource(R.drawable.down_white);
        mlistView = (XListView) findViewById(R.id.my_listview);
        adapter = new MyAdapter(MoneyApprovalActivity.this, mlist);
        mlistView.setAdapter(adapter);

        tv_title.setOnClickListener(this);
        ly_left_img.setOnClickListener(this);
        mlistView.setPullLoadEnable(true);
        mlistView.setXListViewListener(this);
    }

    /**
     * The back area closes the screen through ActivityUtil. Tapping the title opens the filter
     * popup anchored under it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
            case R.id.titlebar_title:
                showPopupWindow(v);
                break;
            default:
                break;
        }
    }

    /**
     * Inflates a new popup on each call. Each of the four entries sets status, calls load(1) and
     * dismisses the popup. The constructor's true makes the popup focusable, so it receives key
     * events such as Back.
     */
    private void showPopupWindow(View view) {

        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_apply_type, null);
        Intent intent = new Intent();

        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
        TextView tv_wait = (TextView) contentView
                .findViewById(R.id.tv_wait_sign);
        TextView tv_agree = (TextView) contentView
                .findViewById(R.id.tv_agreed);
        TextView tv_disagree = (TextView) contentView
                .findViewById(R.id.tv_dont_agree);

        tv_wait.setText(R.string.wait_approval);
        tv_agree.setText(R.string.agree);
        tv_disagree.setText(R.string.disagree);

        tv_all.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // status must be assigned before load(1), because load reads the field when it
                // builds the request parameters.
                status = "0";
                load(1);
                popupWindow.dismiss();

            }
        });

        tv_wait.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                status = "1";
                load(1);
                popupWindow.dismiss();

            }
        });

        tv_agree.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                status = "2";
                load(1);
                popupWindow.dismiss();

            }
        });

        tv_disagree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "3";
                load(1);
                popupWindow.dismiss();

            }
        });

        popupWindow.setTouchable(true);

        popupWindow.setTouchInterceptor(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });

        // 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.pop_bg));

        // 设置好参数之后再show
        popupWindow.showAsDropDown(view, -15, 15);
    }

    /**
     * loadType 1 replaces the list starting from page 1, and loadType 2 appends the current page.
     * Any other value still sends the request but ignores the result. A modal progress dialog
     * stays up until either callback runs, with a 5000 ms timeout.
     */
    public void load(final int loadType) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        String url = "http://app.approvals.example/apis/examine/examine-record";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type", "1");
        params.put("status", status);// 全部为0,等待审批为1,已同意为2,不同意为3
        // Forcing page to 1 here means that, for example, changing the filter after scrolling to
        // page 3 asks for page 1 of the new filter.
        if (1 == loadType) {
            page = 1;
        }
        params.put("page", page);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                dlg.dismiss();

                try {
                    // The body is decoded with the platform default charset and parsed as JSON.
                    // JsonUtil.isSuccess gates the update, and the "result" array is mapped to
                    // beans. Parse errors are caught and printed, and the list is left as it was.
                    JSONObject obj = new JSONObject(new String(arg2));
                    if (JsonUtil.isSuccess(obj)) {
                        if (1 == loadType) {
                            mlist.clear();
                            List<ApprovalContractBean> list = JSON.parseArray(
                                    obj.getString("result"),
                                    ApprovalContractBean.class);
                            paint(list);
                        } else if (2 == loadType) {
                            List<ApprovalContractBean> list = JSON.parseArray(
                                    obj.getString("result"),
                                    ApprovalContractBean.class);
                            // An empty page leaves the list and the adapter untouched.
                            if (list.size() != 0) {
                                paintMore(list);
                            }
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
                dlg.dismiss();
                // Undoes the increment made in onLoadMore, so the next load-more asks for the same
                // page again. For example, if page 3 fails, page goes back to 2 and the next
                // attempt requests 3.
                if (2 == loadType) {
                    page--;
                }
                Toast.makeText(MoneyApprovalActivity.this, "请检查网络",
                        Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Copies the results into mlist, then builds a new adapter over that same list and sets it on
     * the view.
     */
    private void paint(List<ApprovalContractBean> list) {
        mlist.clear();
        for (int i = 0; i < list.size(); i++) {
            mlist.add(list.get(i));
        }

        adapter = new MyAdapter(MoneyApprovalActivity.this, mlist);
        mlistView.setAdapter(adapter);

    }

    /**
     * Appends the new page to mlist. Past page 1, it moves the selection to the row count so the
     * added rows come into view. update hands back the same list instance and notifies the view.
     */
    private void paintMore(List<ApprovalContractBean> list) {
        for (int i = 0; i < list.size(); i++) {
            mlist.add(list.get(i));
        }

        if (1 != page) {
            mlistView.setSelection(mlistView.getCount());
        }
        adapter.update(mlist);
    }

    /**
     * Holds a row's child views, stored in the row's tag, so recycled rows skip the findViewById
     * lookups.
     */
    private class viewHolder {
        TextView item_time;
        TextView item_name;
        TextView item_status;
        ImageCircleView item_imgHead;
        TextView item_typeName;
        ImageView item_img;
    }

    class MyAdapter extends BaseAdapter {

        /**
         * Refers to the list passed in, which is mlist, so adapter and activity read the same
         * contents.
         */
        List<ApprovalContractBean> data;
        Context mContext;

        public MyAdapter(Context context, List<ApprovalContractBean> mlist) {
            mContext = context;
            data = mlist;
        }

        // 全部删除
        public void clear() {
            data.clear();
            adapter.notifyDataSetChanged();
        }

        public void update(List<ApprovalContractBean> uplist) {
            data = uplist;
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
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ApprovalContractBean item = (ApprovalContractBean) getItem(position);
            viewHolder vh;
            // A recycled row reuses the holder from its tag. A new row is inflated, and its holder
            // is built and stored.
            if (convertView != null) {
                vh = (viewHolder) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_approval_contract, null);
                vh = new viewHolder();
                vh.item_imgHead = (ImageCircleView) convertView
                        .findViewById(R.id.item_imgHead);
                vh.item_name = (TextView) convertView
                        .findViewById(R.id.item_name);
                vh.item_time = (TextView) convertView
                        .findViewById(R.id.item_time);
                vh.item_status = (TextView) convertView
                        .findViewById(R.id.item_status);
                vh.item_img = (ImageView) convertView
                        .findViewById(R.id.item_img);
                vh.item_typeName = (TextView) convertView
                        .findViewById(R.id.item_typeName);
                convertView.setTag(vh);
            }
            if (item != null) {
                vh.item_typeName.setText(item.getWork_name());
                vh.item_name.setText(item.getName());
                vh.item_time.setText(item.getApply_time());
                // view_status "0" shows the marker image and "1" hides it. Any other value keeps
                // whatever visibility the recycled row last had.
                if ("0".equals(item.getView_status())) {
                    vh.item_img.setVisibility(View.VISIBLE);
                } else if ("1".equals(item.getView_status())) {
                    vh.item_img.setVisibility(View.GONE);
                }
                // The row status codes 0, 1 and 2 map to the pending, agreed and disagreed texts
                // and colours. These differ from the 0–3 filter codes sent in requests. An
                // unmatched code keeps the recycled row's previous text and colour.
                if ("0".equals(item.getStatus())) {
                    vh.item_status.setText(R.string.wait_pending);
                    vh.item_status.setTextColor(getResources().getColor(
                            R.color.tv_color_03));
                } else if ("1".equals(item.getStatus())) {
                    vh.item_status.setText(R.string.has_agreed);
                    vh.item_status.setTextColor(getResources().getColor(
                            R.color.green));
                } else if ("2".equals(item.getStatus())) {
                    vh.item_status.setText("不同意");
                    vh.item_status.setTextColor(getResources().getColor(
                            R.color.red));
                }
                // Prefixes the head picture path with the host and loads it asynchronously into
                // the circular image.
                Picasso.with(MoneyApprovalActivity.this)
                        .load("http://app.approvals.example/" + item.getHead_pic())
                        .into(vh.item_imgHead);

            }
            // A new listener is set on every bind, so it captures the item for this position
            // rather than the one the recycled row last showed.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("work_user_id", item.getWork_user_id());
                    intent.putExtra("id", item.getItem_id());
                    intent.putExtra("work_id", item.getWork_id());
                    intent.putExtra("work_name", item.getWork_user_id());

                    // The work name picks which detail screen opens, with the extras set above. A
                    // name matching none of the four opens nothing.
                    if ("财务报销申请".equals(item.getWork_name())) {
                        intent.setClass(mContext,
                                MoneyReimburApprovalInfoActivity.class);
                        startActivity(intent);
                    } else if ("现金预支申请".equals(item.getWork_name())) {
                        intent.setClass(mContext,
                                MoneyPreApprovalInfoActivity.class);
                        startActivity(intent);
                    } else if ("付款申请".equals(item.getWork_name())) {
                        intent.setClass(mContext,
                                PayApplyApprovalInfoActivity.class);
                        startActivity(intent);
                    } else if ("开票申请".equals(item.getWork_name())) {
                        intent.setClass(mContext,
                                BillingApplyApprovalInfoActivity.class);
                        startActivity(intent);
                    }

                }
            });
            return convertView;
        }

    }

    /**
     * Stops both the refresh and the load-more indicators of the XListView.
     */
    private void onLoad() {
        mlistView.stopRefresh();
        mlistView.stopLoadMore();
    }

    /**
     * After a 500 ms delay on mHandler, clears the list and adapter, resets page, and reloads the
     * first page with the current filter.
     */
    @Override
    public void onRefresh() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mlist.clear();
                page = 1;
                adapter.clear();
                load(1);
                onLoad();
            }
        }, 500);

    }

    /**
     * Increments page before load(2), so the request asks for the page after the last one loaded,
     * after the same 500 ms delay.
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                page++;
                load(2);
                onLoad();
            }
        }, 500);

    }
}
