/*
 * Shows the company's administrators in a swipeable list, lets the user remove one, and opens the
 * add screen from the title bar. load posts the company id from SharedPrefUtil to the admin-list
 * endpoint, parses the "result" array into AdminiBean objects and swaps in a fresh SlideAdapter. A
 * delete goes through dialogDel, which on confirm calls Del to post the user id to the
 * cancel-admin endpoint and then reloads. The adapter reads the activity's mList field directly,
 * so clearing that list and notifying the adapter empties the screen before each reload. A
 * RESULT_OK return from the add screen, opened with request code 200, triggers the same
 * clear-and-reload.
 */
package com.talvalor.officetwo.activity.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.talvalor.officetwo.beans.AdminiBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.SilderListView;
import com.talvalor.officetwo.view.SliderView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AdminiActivity extends BaseActivity {
    private TextView tv_title;
    private LinearLayout ll_goback,ll_add;
    private SilderListView mListView;
    private SlideAdapter adapter;
    /**
     * Starts empty so the adapter built in initView shows no rows until load answers; load later
     * replaces this reference instead of filling the existing list.
     */
    private List<AdminiBean> mList = new ArrayList<AdminiBean>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_admini);
        // initView has to run before load, because the response handler uses mListView and
        // replaces adapter.
        initView();
        load();
    }

    /**
     * Binds an adapter over the still-empty mList so the list view already has an adapter before
     * any data arrives.
     */
    private void initView() {
        doTitle();
        mListView = (SilderListView) findViewById(R.id.lv);
        adapter = new SlideAdapter(mList);
        mListView.setAdapter(adapter);
    }

    /**
     * Makes both the back area and the add area of the title bar visible; onClick switches on
     * these two ids.
     */
    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("管理员设置");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        ll_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
        ll_add.setVisibility(View.VISIBLE);
    }

    /**
     * A blocking progress dialog covers the request, and both callbacks dismiss it before anything
     * else, so a failed or unparseable response never leaves it on screen.
     */
    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://service.example/apis/common/admin-list";
        params.put("companyid", SharedPrefUtil.getCompID());
        final ProgressDialog dlg = ProgressDialog.show(AdminiActivity.this, "",
                "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // When JsonUtil.isSuccess rejects the response, the list view is hidden and
                    // mList is left as it was.
                    if (JsonUtil.isSuccess(obj)) {
                        // A new adapter is built because mList now points at a different list
                        // object, while the old adapter's data field still holds the previous one.
                        mList = JSON.parseArray(obj.getString("result"), AdminiBean.class);
                        adapter = new SlideAdapter(mList);
                        mListView.setAdapter(adapter);
                        mListView.setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode , Header[] headers, byte[] responseBody,
                    Throwable error) {
                dlg.dismiss();
                Toast.makeText(AdminiActivity.this, "请检查网络" , Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    /**
     * Builds a two-button confirmation dialog from dialog_del. The left button only closes it, and
     * the right one sends the delete for id and then closes it.
     */
    private void dialogDel(final String id, final int pos) {
        View view = View.inflate(this, R.layout.dialog_del, null);
        TextView view1 = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);

        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);

        dialog.show();
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Del(id);
                dialog.cancel();
            }
        });
    }

    /**
     * Posts the chosen user id to the cancel-admin endpoint. For any parsed response, success or
     * not, the JSON is passed to JsonUtil.toastWrongMsg. The list is then cleared, redrawn empty
     * and fetched again with load, so rows come from the server rather than being removed locally.
     */
    private void Del(String id) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://service.example/apis/common/cancel-admin";
        params.put("userid", id);
        final ProgressDialog dlg = ProgressDialog.show(AdminiActivity.this, "",
                "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JsonUtil.toastWrongMsg(AdminiActivity.this, obj);
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode , Header[] headers, byte[] responseBody,
                    Throwable error) {
                dlg.dismiss();
                Toast.makeText(AdminiActivity.this, "请检查网络" , Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode , int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return is handled, and request code 200 is the one onClick uses to open
        // AddAdminiActivity.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
            case 200:
                mList.clear();
                adapter.notifyDataSetChanged();
                load();
                break;

            default:
                break;
            }
        }
    }

   
    /**
     * Dispatches on the clicked view's id: the left title area finishes through ActivityUtil, and
     * the right one opens AddAdminiActivity for a result with request code 200.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.titlebar_left_ll:
            ActivityUtil.finish(this);
            break;
        case R.id.titlebar_right_ll:
            intent.setClass(this, AddAdminiActivity.class);
            startActivityForResult(intent, 200);
            break;

        default:
            break;
        }
    }

    /**
     * Wraps each row in a SliderView so it can be slid to reveal a delete area. Count and items
     * come from the activity's mList, not from the data field set by the constructor or update.
     */
    class SlideAdapter extends BaseAdapter {
        LayoutInflater mInfalter = LayoutInflater.from(AdminiActivity.this);
        List<AdminiBean> data;

        public SlideAdapter(List<AdminiBean> mlist_side) {
            data = mlist_side;
        }

        @Override
        public int getCount() {
            // Because this reads mList, clearing it and calling notifyDataSetChanged shows an
            // empty list straight away.
            return mList.size();
        }

        public void update(List<AdminiBean> uplist) {
            data = uplist;
            notifyDataSetChanged();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final AdminiBean item = (AdminiBean) getItem(position);
            ViewHolder holder;
            // Recycled rows are SliderView instances that keep their ViewHolder in the tag. A null
            // convertView builds a new slider around an inflated item_admini layout.
            SliderView slideView = (SliderView) convertView;
            if (slideView == null) {
                View itemView = mInfalter.inflate(R.layout.item_admini, null);
                slideView = new SliderView(AdminiActivity.this);
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            holder.item_tv_name.setText(item.getName());
            // An empty job name, or the literal text "null", leaves the position text blank. Any
            // other value is wrapped in parentheses, so "Manager" is shown as "(Manager)".
            if(TextUtils.isEmpty(item.getJobname())||"null".equals(item.getJobname())){
                holder.item_tv_pos.setText("");
            }else{
                holder.item_tv_pos.setText("("+item.getJobname()+")");
            }
            // head_pic is appended to the service root with no separator added, and Picasso loads
            // the result into the avatar view.
            Picasso.with(AdminiActivity.this)
            .load("http://service.example/" + item.getHead_pic())
            .into(holder.item_img);
            // The listener is set again on every bind, so a recycled row deletes the item now at
            // this position, using that item's user id.
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogDel(item.getUser_id(), position);
                }
            });
            return slideView;
        }
    }

    /**
     * Caches one row's views, looked up once when the row is created. The lookup runs on the whole
     * slider, which is how the delete area with id holder is found.
     */
    private static class ViewHolder {
        public TextView item_tv_name,item_tv_pos;
        public ImageView item_img;
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            item_img = (ImageView) view.findViewById(R.id.item_img);
            item_tv_name = (TextView) view.findViewById(R.id.item_tv_name);
            item_tv_pos = (TextView) view.findViewById(R.id.item_tv_pos);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }
}
