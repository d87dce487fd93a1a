/*
 * Shows the positions that hold personnel approval rights for the stored company. A swiped row can
 * be deleted, and the title bar opens AddPostionPermissionsActivity to add one. onCreate binds an
 * empty adapter and then calls load, which posts to the examine-position endpoint and binds a
 * fresh SlideAdapter over the parsed result. A delete goes through dialogDel and then Del. Both a
 * finished delete and any return from the add screen clear mList and call load again, so after a
 * change the screen shows the list the server returns.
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

public class PersonalPermissionsActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_title;
    private LinearLayout ll_goback;
    private LinearLayout ll_add;

    private SilderListView mListView;
    private SlideAdapter adapter;
    /**
     * Backing list for the adapter. load replaces this reference with the parsed array, while Del
     * and onActivityResult clear it in place before reloading.
     */
    private List<PostionBeans> mList = new ArrayList<PostionBeans>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions_personnel);

        // initView runs first so that mListView and the adapter exist when the load callback binds
        // to them.
        initView();
        load();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("人事审批权限");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        ll_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
        ll_add.setVisibility(View.VISIBLE);
        ll_goback.setOnClickListener(this);
        ll_add.setOnClickListener(this);

        mListView = (SilderListView) findViewById(R.id.lv);

        // An empty adapter is bound at once so the list has something to draw until the first
        // response arrives.
        adapter = new SlideAdapter(mList);
        mListView.setAdapter(adapter);
    }

    private void load() {
        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.sample-host.example/apis/examine/examine-position";

        // User and company come from stored prefs. The "2" type value is the same one Del sends
        // and the add screen receives.
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type", "2");

        // Both callbacks dismiss this blocking dialog as their first step, so it closes even when
        // parsing later throws.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));

                    // Only a success reply replaces the list. Any other reply hides the list view,
                    // and no message is shown from this branch.
                    if (JsonUtil.isSuccess(obj)) {
                        // The result field is parsed as a JSON array of PostionBeans, and a new
                        // adapter is bound over it rather than notifying the old one.
                        mList = JSON.parseArray(obj.getString("result"), PostionBeans.class);

                        adapter = new SlideAdapter(mList);
                        mListView.setAdapter(adapter);
                        mListView.setVisibility(View.VISIBLE);

                    } else {
                        mListView.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    // Parse errors are only printed, and the list keeps whatever it showed before.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                // Any transport failure gets the same short toast, and the list is left unchanged.
                Toast.makeText(PersonalPermissionsActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Adapter that wraps each row's content in a SliderView, whose view with id holder carries the
     * delete click.
     */
    class SlideAdapter extends BaseAdapter {

        LayoutInflater mInfalter;
        List<PostionBeans> data;

        public SlideAdapter(List<PostionBeans> mlist_side) {
            mInfalter = LayoutInflater.from(PersonalPermissionsActivity.this);
            this.data = mlist_side;
        }

        @Override
        public int getCount() {
            // Count and items are read from the activity's mList rather than the data field, so
            // the adapter follows whichever list load last assigned.
            return mList.size();
        }

        public void update(List<PostionBeans> uplist) {
            this.data = uplist;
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

            // Rows handed back for reuse are SliderViews created in the branch below, so this cast
            // matches what getView itself returns.
            SliderView slideView = (SliderView) convertView;

            final ViewHolder holder;

            // A new row inflates item_postion_per, wraps it in a SliderView and stores the holder
            // as the slider's tag, so recycled rows skip the view lookups.
            if (slideView == null) {
                final View itemView = mInfalter.inflate(R.layout.item_postion_per, null);
                slideView = new SliderView(PersonalPermissionsActivity.this);
                slideView.setContentView(itemView);
                holder = new ViewHolder(slideView);
                slideView.setTag(holder);
            } else {
                holder = (ViewHolder) slideView.getTag();
            }

            holder.item_tv_name.setText(item.getPosition_name());
            // The listener is set again on every bind, so a recycled row deletes the item it now
            // shows, not the one it was first built for.
            holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogDel(item.getItem_id(), position);

                }
            });

            return slideView;
        }
    }

    /**
     * Caches a row's views. The second text view is hidden because only the position name is
     * shown.
     */
    private static class ViewHolder {

        public TextView item_tv_name, item_tv_pos;
        public ViewGroup deleteHolder;

        ViewHolder(View view) {
            item_tv_name = (TextView) view.findViewById(R.id.item_tv_name);
            item_tv_pos = (TextView) view.findViewById(R.id.item_tv_pos);
            item_tv_pos.setVisibility(View.GONE);

            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    /**
     * Shows a confirm dialog built from dialog_del. The left button only cancels. The right one
     * starts Del with the item id and closes the dialog at once, without waiting for the request.
     */
    private void dialogDel(final String id, final int pos) {
        View view = View.inflate(PersonalPermissionsActivity.this, R.layout.dialog_del, null);
        TextView view1 = (TextView) view.findViewById(R.id.tv_title);

        final Button tv_left = (Button) view.findViewById(R.id.tv_left);
        final Button tv_right = (Button) view.findViewById(R.id.tv_right);

        final Dialog dialog = new Dialog(PersonalPermissionsActivity.this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Del(id);
                dialog.cancel();

            }
        });
    }

    /**
     * Posts the item id, with the same user, company and type values that load uses, to the delete
     * endpoint.
     */
    private void Del(String id) {
        final AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.sample-host.example/apis/examine/delete-examine-position";

        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("item_id", id);
        params.put("type", "2");

        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));

                    // The reply is handed to JsonUtil.toastWrongMsg. Whatever the server answered,
                    // the list is then cleared, redrawn empty and fetched again.
                    JsonUtil.toastWrongMsg(PersonalPermissionsActivity.this, obj);
                    mList.clear();
                    adapter.notifyDataSetChanged();
                    load();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                Toast.makeText(PersonalPermissionsActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 500:
                mList.clear();
                adapter.notifyDataSetChanged();
                load();
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // The left title bar area closes the screen. The right one opens the add screen with
            // type "2" and waits for its result under code 500.
            case R.id.titlebar_left_ll:
                finish();
                break;
            case R.id.titlebar_right_ll:
                Intent intent = new Intent();
                intent.putExtra("type", "2");
                intent.setClass(PersonalPermissionsActivity.this, AddPostionPermissionsActivity.class);
                startActivityForResult(intent, 500);
                break;
        }

    }

}
