/*
 * Lists the positions returned by the examine-position endpoint for type "3" for the current user
 * and company, lets the user delete one, and opens AddPostionPermissionsActivity to add more. load
 * posts user id, company id and type, then replaces mList and the adapter with the parsed
 * PostionBeans. A delete is confirmed through dialogDel, then posts the item id with the same
 * user, company and type to delete-examine-position, and finally clears and reloads. The adapter
 * reads the activity's mList directly, so the clear-then-load order empties the list before the
 * server's current rows are drawn. The activity itself listens for clicks on both title bar areas.
 */
package com.talvalor.officetwo.activity.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.PostionBeans;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.SilderListView;
import com.talvalor.officetwo.view.SliderView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class AdministrativePermissionsActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_title;
    private LinearLayout ll_goback,ll_add;
    private SilderListView mListView;
    private SlideAdapter adapter;
    /**
     * Starts empty so the adapter built in initView shows no rows until load answers; load later
     * replaces the reference instead of filling this list.
     */
    private List<PostionBeans> mList = new ArrayList<PostionBeans>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_administrative);
        initView();
        // initView has to run before load, because the response handler uses mListView and
        // replaces adapter.
        load();
    }

    /**
     * Sets up the title bar, registers this activity as the click listener for both title areas,
     * and binds an adapter over the still-empty mList.
     */
    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("行政审批权限");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        ll_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
        ll_add.setVisibility(View.VISIBLE);
        ll_goback.setOnClickListener(this);
        ll_add.setOnClickListener(this);
        mListView = (SilderListView) findViewById(R.id.lv);
        adapter = new SlideAdapter(mList);
        mListView.setAdapter(adapter);
    }
    /**
     * A blocking progress dialog covers the request, and both callbacks dismiss it first, so a
     * failed or unparseable response never leaves it on screen.
     */
    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://service.example/apis/examine/examine-position";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        // The same type value "3" is sent by Del and passed to the add screen, so all three calls
        // name the same category.
        params.put("type", "3");
        final ProgressDialog dlg = ProgressDialog.show(AdministrativePermissionsActivity.this, "",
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
                        mList = JSON.parseArray(obj.getString("result"), PostionBeans.class);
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
                Toast.makeText(AdministrativePermissionsActivity.this, "请检查网络" , Toast.LENGTH_SHORT).show();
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
     * Posts the position's item id, together with the current user, company and type "3", to
     * delete-examine-position. For any parsed response, the JSON is passed to
     * JsonUtil.toastWrongMsg. The list is then cleared, redrawn empty and fetched again with load,
     * so rows come from the server rather than being removed locally.
     */
    private void Del(String id) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://service.example/apis/examine/delete-examine-position";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("item_id", id);
        params.put("type", "3");
        final ProgressDialog dlg = ProgressDialog.show(AdministrativePermissionsActivity.this, "",
                "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JsonUtil.toastWrongMsg(AdministrativePermissionsActivity.this, obj);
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
                Toast.makeText(AdministrativePermissionsActivity.this, "请检查网络" , Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode , int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads for request code 500 whatever the result code is, so leaving the add screen with
        // back also fetches the list again.
        switch (requestCode) {
            case 500:
                mList.clear();
                adapter.notifyDataSetChanged();
                load();
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlebar_left_ll:
            finish();
            break;
        case R.id.titlebar_right_ll:
            Intent intent = new Intent();
            // Hands the same type "3" to the add screen as an extra named type.
            intent.putExtra("type", "3");
            intent.setClass(AdministrativePermissionsActivity.this, AddPostionPermissionsActivity.class);
            startActivityForResult(intent, 500);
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
        LayoutInflater mInfalter = LayoutInflater.from(AdministrativePermissionsActivity.this);
        List<PostionBeans> data;

        public SlideAdapter(List<PostionBeans> mlist_side) {
            data = mlist_side;
        }

        @Override
        public int getCount() {
            // Because this reads mList, clearing it and calling notifyDataSetChanged shows an
            // empty list straight away.
            return mList.size();
        }

        public void update(List<PostionBeans> uplist) {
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
            final PostionBeans item = (PostionBeans) getItem(position);
            ViewHolder holder;
            // Recycled rows are SliderView instances that keep their ViewHolder in the tag. A null
            // convertView builds a new slider around an inflated item_postion_per layout.
            SliderView slideView = (SliderView) convertView;
            if (slideView == null) {
                View itemView = mInfalter.inflate(R.layout.item_postion_per, null);
                slideView = new SliderView(AdministrativePermissionsActivity.this);
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }
            holder.item_tv_name.setText(item.getPosition_name());
            // The listener is set again on every bind, so a recycled row deletes the position now
            // at this index, using that position's item id.
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogDel(item.getItem_id(), position);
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
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            item_tv_name = (TextView) view.findViewById(R.id.item_tv_name);
            item_tv_pos = (TextView) view.findViewById(R.id.item_tv_pos);
            // The second text view is hidden as each holder is built, so rows show only the
            // position name.
            item_tv_pos.setVisibility(View.GONE);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }
}
