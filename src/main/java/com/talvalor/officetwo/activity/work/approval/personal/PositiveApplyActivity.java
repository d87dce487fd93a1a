/*
 * Shows a paged list of positive (转正) applications fetched from the server, filtered by a status
 * chosen from a popup under the title. load() sends user id, company id, the current status and
 * page, then either replaces the list (type 1) or appends to it (type 2). The fields mlist, page,
 * status and adapter are shared by all of these steps. mlist is also the adapter's backing list,
 * so clearing one clears the other. Pull-to-refresh, onResume and the popup all reload page 1,
 * load-more asks for the next page, and tapping a row opens PositiveApplyDetail with that row's
 * id.
 */
package com.talvalor.officetwo.activity.work.approval.personal;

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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.PositiveBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 转正
 */
public class PositiveApplyActivity extends BaseActivity implements View.OnClickListener ,XListView.IXListViewListener {

    private TextView tv_title;
    private LinearLayout ly_left_img, ly_right_img;
    private ImageView img_choose;

    private MyAdapter adapter;
    private XListView mlistView;
    /**
     * Current page number: reset to 1 by load(1) and onRefresh, raised by onLoadMore, and lowered
     * again when a type-2 request fails.
     */
    int page = 1;
    /**
     * Status filter sent with every request; it stays empty until a popup entry sets "0" to "3",
     * and that choice then holds for later refreshes and load-mores.
     */
    String status = "";

    /**
     * The same list object is handed to MyAdapter, so changes here show in the ListView once the
     * adapter is notified.
     */
    private List<PositiveBean> mlist = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_approval_contract);
        initView();

    }
    @Override
    protected void onResume() {
        super.onResume();
        // Rows only reach mlist through paint(), which also builds the adapter, so the adapter
        // exists whenever the list is non-empty. Clearing first means that coming back from the
        // create or detail screen shows a fresh first page.
        if (mlist.size() != 0) {
            mlist.clear();
            adapter.notifyDataSetChanged();
        }
        load(1);
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("转正申请");
        ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_left_img.setVisibility(View.VISIBLE);
        ly_right_img = (LinearLayout) findViewById(R.id.titlebar_right_ll);
        ly_right_img.setVisibility(View.VISIBLE);
        img_choose = (ImageView) findViewById(R.id.titlebar_Imgdown);
        img_choose.setVisibility(View.VISIBLE);
        img_choose.setImageResource(R.drawable.down_white);
        mlistView = (XListView) findViewById(R.id.my_listview);
        tv_title.setOnClickListener(this);
        ly_left_img.setOnClickListener(this);
        ly_right_img.setOnClickListener(this);
        // Turns on the load-more footer, so onLoadMore is called when the user scrolls past the
        // last row.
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
                ActivityUtil.startActivity(this, CreatePositiveApplyActivity.class);
                break;
            case R.id.titlebar_title:
                showPopupWindow(v);
                break;
        }
    }

    /**
     * Each of the four entries sets its own status value, reloads from page 1 and dismisses the
     * popup. Because the popup is built anew on each title tap, it holds no state of its own.
     */
    private void showPopupWindow(View v) {
        // 填充布局文件
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.pop_apply_type, null);
        Intent i = new Intent();
        // The last argument makes the window focusable, so it takes input while shown.
        final PopupWindow popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tv_all = (TextView) contentView.findViewById(R.id.tv_all);
        TextView tv_wait = (TextView) contentView.findViewById(R.id.tv_wait_sign);
        TextView tv_agree = (TextView) contentView.findViewById(R.id.tv_agreed);
        TextView tv_disagree = (TextView) contentView.findViewById(R.id.tv_dont_agree);
        tv_wait.setText(R.string.wait_approval);
        tv_agree.setText(R.string.agree);
        tv_disagree.setText(R.string.disagree);
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "0";
                load(1);
                popupWindow.dismiss();
            }
        });
        tv_wait.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "1";
                load(1);
                popupWindow.dismiss();
            }
        });
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "2";
                load(1);
                popupWindow.dismiss();
            }
        });
        tv_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                status = "3";
                load(1);
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true); // 设置PopupWindow可触摸
        // Returning false lets every touch go on to the popup's normal handling instead of being
        // consumed here.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;
            }
        });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
        // Anchored below the title view, shifted 15 pixels left and 15 pixels down.
        popupWindow.showAsDropDown(v, -15, 15);
    }

    /**
     * A type of 1 fetches page 1 and replaces the list, and a type of 2 fetches the page that
     * onLoadMore already raised and appends it. With any other type the request is still sent, but
     * the response is ignored.
     */
    public void load(final int type) {
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout of 5000 ms, after which onFailure runs.
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        String url = "http://app.oaservice.example/apis/full-member-apply/apply-list";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("status", status);
        if (1 == type) {
            page = 1;
        }
        params.put("page", page);
        // The dialog blocks the screen until either callback dismisses it.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                if (dlg != null)
                    dlg.dismiss();

                try {
                    // The body is decoded with the default charset. If JsonUtil.isSuccess is
                    // false, or parsing throws, the list is left as it was.
                    JSONObject obj = new JSONObject(new String(arg2));
                    if (JsonUtil.isSuccess(obj)) {
                        if (1 == type) {
                            // This clear is repeated inside paint(), which clears mlist again
                            // before copying.
                            mlist.clear();
                            List<PositiveBean> list = JSON.parseArray(obj.getString("result"), PositiveBean.class);
                            paint(list);
                        } else if (2 == type) {
                            List<PositiveBean> list = JSON.parseArray(obj.getString("result"), PositiveBean.class);
                            // An empty page appends nothing, and page keeps its raised value.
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
                if (dlg != null)
                    dlg.dismiss();
                // Undoes the increment from onLoadMore, so a retry asks for the same page. For
                // example, page 2 is raised to 3, the request fails, page returns to 2, and the
                // next load-more asks for page 3 again.
                if (2 == type && page > 1) {
                    page--;
                }
                Toast.makeText(PositiveApplyActivity.this, "请检查网络", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Builds a new adapter on every first-page load, which also resets the list's scroll position.
     */
    private void paint(List<PositiveBean> list) {
        mlist.clear();
        for (int i = 0; i < list.size(); i++) {
            mlist.add(list.get(i));
        }
        adapter = new MyAdapter(PositiveApplyActivity.this, mlist);
        mlistView.setAdapter(adapter);
    }

    private void paintMore(List<PositiveBean> list) {
        for (int i = 0; i < list.size(); i++) {
            mlist.add(list.get(i));
        }
        // After a later page is appended, jumps to the end of the list so the new rows come into
        // view.
        if (1 != page) {
            mlistView.setSelection(mlistView.getCount());
        }
        // update() reassigns the adapter's data to mlist, the same list it already holds, and then
        // notifies it.
        adapter.update(mlist);
    }

    /**
     * Stops the header and footer indicators. Because this is called straight after load() starts,
     * the indicators stop before the response arrives.
     */
    private void onLoad() {
        mlistView.stopRefresh();
        mlistView.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // Runs 500 ms after the pull is released.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mlist.clear();
                page = 1;
                if (adapter != null) {
                    // Because the adapter shares mlist, this clears the same list again and
                    // notifies the ListView, so the rows disappear before the reload.
                    adapter.clear();
                }
                load(1);
                onLoad();
            }
        }, 500);
    }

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

    /**
     * Caches a row's child views in the row's tag, so each view is found once per inflated row.
     */
    private class viewHolder {
        ImageCircleView item_imgHead;
        TextView item_name, item_time, item_status;
    }

    class MyAdapter extends BaseAdapter {
        Context mContext;
        List<PositiveBean> data;

        public MyAdapter(Context context, List<PositiveBean> mlist) {
            mContext = context;
            data = mlist;
        }

        /**
         * Empties the shared list and notifies through the activity's adapter field, which is this
         * same instance once paint() has run.
         */
        public void clear() {
            data.clear();
            adapter.notifyDataSetChanged();
        }

        public void update(List<PositiveBean> uplist){
            data = uplist;
            notifyDataSetChanged();
        }

        public int getCount() {
            return data.size();
        }

        public Object getItem(int position) {
            return data.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses convertView when one is given, taking its holder from the tag. Otherwise it
         * inflates a row and stores a new holder.
         */
        public View getView(final int position, View convertView, ViewGroup parent) {
            final PositiveBean item = (PositiveBean) getItem(position);
            viewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_positive_list, null);
                vh = new viewHolder();
                vh.item_imgHead = (ImageCircleView) convertView.findViewById(R.id.img_icon);
                vh.item_name = (TextView) convertView.findViewById(R.id.item_title);
                vh.item_time = (TextView) convertView.findViewById(R.id.item_time);
                vh.item_status = (TextView) convertView.findViewById(R.id.item_status);
                convertView.setTag(vh);
            } else {
                vh = (viewHolder) convertView.getTag();
            }
            if (item != null) {
                vh.item_name.setText(item.getName() + "-" + item.getDepart_name() + "-转正申请书");
                vh.item_time.setText(item.getApply_time());
                // Status "0", "1" and "2" each set their own text and colour. Any other value
                // leaves the text and colour that the recycled view last had.
                if ("0".equals(item.getStatus())) {
                    vh.item_status.setText(R.string.wait_pending);
                    vh.item_status.setTextColor(getResources().getColor(R.color.tv_color_blue));
                } else if ("1".equals(item.getStatus())) {
                    vh.item_status.setText(R.string.has_agreed);
                    vh.item_status.setTextColor(getResources().getColor(R.color.green));
                } else if ("2".equals(item.getStatus())) {
                    vh.item_status.setText("不同意");
                    vh.item_status.setTextColor(getResources().getColor(R.color.red));
                }
                // The avatar URL is the server base followed by head_pic, and Picasso loads it
                // into the circular image.
                Picasso.with(PositiveApplyActivity.this).load("http://app.oaservice.example/" + item.getHead_pic()).into(vh.item_imgHead);

            }

            // The detail screen reads this id with getStringExtra("id").
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("id", item.getId());
                    intent.setClass(PositiveApplyActivity.this, PositiveApplyDetail.class);
                    startActivity(intent);
                }
            });
            return convertView;
        }


    }
}
