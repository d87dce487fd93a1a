/*
 * Lets the user pick, add and delete the company's product categories. Every change leads back to
 * load, which fetches the whole category list again and replaces both the list and the adapter. A
 * tap on a row returns that row's id and name as the activity result. A long press opens a
 * confirmation dialog, and only its confirm button calls del, which reloads the list after the
 * server reports success. A RESULT_OK from the add screen (request 200) also triggers a reload, so
 * the screen never patches rows locally.
 */
package com.talvalor.officetwo.activity.work.product;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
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
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 产品类别：选择类别（返回 key=类别id, val=类别名），可添加，长按删除
 */
public class ProductTypeListActivity extends BaseActivity implements OnClickListener {
    private TextView tv_title;
    private LinearLayout ly_left_back;
    private LinearLayout ly_right_add;
    private ListView lv;
    private MyAdapter adapter;
    /**
     * Replaced by every successful load; the adapter is rebuilt around the new list instead of
     * being notified.
     */
    List<Item> mList = new ArrayList<Item>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protype_list);
        initView();
        load();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("产品类别");
        ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_left_back.setVisibility(View.VISIBLE);
        ly_right_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
        // Shown to everyone here, unlike the product list, where only an admin reply reveals the
        // add item.
        ly_right_add.setVisibility(View.VISIBLE);
        lv = (ListView) findViewById(R.id.lv);

        ly_left_back.setOnClickListener(this);
        ly_right_add.setOnClickListener(this);
    }

    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.office-backend.example/apis/crm/product/category-list";
        params.put("company_id", SharedPrefUtil.getCompID());
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        // fastjson fills Item by field name, so each category needs id and
                        // category_name keys; any other keys are ignored.
                        mList = JSON.parseArray(obj.getString("result"), Item.class);
                        adapter = new MyAdapter(mList, ProductTypeListActivity.this);
                        lv.setAdapter(adapter);
                    } else {
                        JsonUtil.toastWrongMsg(ProductTypeListActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                Toast.makeText(ProductTypeListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The result is set before finish so that the caller receives key = category id and val =
     * category name.
     */
    private void goBace(String key, String val) {
        Intent inPos = new Intent();
        inPos.putExtra("key", key);
        inPos.putExtra("val", val);
        setResult(RESULT_OK, inPos);
        finish();
    }

    /**
     * Builds the confirmation from dialog_del in the friend_dialog style; id is captured here, so
     * the confirm button deletes the row that was long-pressed, even if the list reloads
     * meanwhile.
     */
    private void dialoDel(final String id) {
        View view = View.inflate(this, R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        tv_title.setText("确定删除吗");
        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();
        tv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the dialog; no request is sent.
                dialog.cancel();
            }
        });
        tv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // del shows its own progress dialog first, and then this confirmation dialog is
                // closed.
                del(id);
                dialog.cancel();
            }
        });
    }

    private void del(String id) {
        AsyncHttpClient client = new AsyncHttpClient();
        // A five-second timeout applies to delete only; load keeps the client's default timeout.
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        String url = "http://app.office-backend.example/apis/crm/product/delete-product-category";
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("id", id);

        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        // Sends the company and category ids; the server's success flag decides between a reload
        // and showing its message.
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        toast("删除成功");
                        // Reloads the whole list instead of removing the row locally, so the
                        // screen matches what the server now holds.
                        load();
                    } else {
                        JsonUtil.toastWrongMsg(ProductTypeListActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                toast("请检查网络");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Request 200 is the add screen; any RESULT_OK from it fetches the list again.
                case 200:
                    load();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.titlebar_left_ll:
                // Plain finish with no result set, so the caller gets RESULT_CANCELED and no "key"
                // or "val" extras.
                finish();
                break;
            case R.id.titlebar_right_ll:
                intent.setClass(this, AddProductTypeActivity.class);
                startActivityForResult(intent, 200);
                break;
        }
    }

    public class MyAdapter extends BaseAdapter {
        private Context mContext;
        private List<Item> mItemList;

        public MyAdapter(List<Item> list, Context mContext) {
            this.mItemList = list;
            this.mContext = mContext;
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return mItemList != null ? mItemList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return mItemList != null ? mItemList.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Item item = mItemList.get(position);
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_data, null);
                holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
                holder.tv = (TextView) convertView.findViewById(R.id.item_tv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.tv.setText(item.category_name);
            // Both listeners are set again on every bind, so a recycled row acts on its current
            // item and not on the one it showed before.
            holder.ll.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    goBace(item.id, item.category_name);
                }
            });
            holder.ll.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    dialoDel(item.id);
                    // Returning true consumes the long press, so the tap that would pick and
                    // return this category does not also fire.
                    return true;
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        LinearLayout ll;
        TextView tv;
    }

    /**
     * One category as fastjson fills it; id is both the key returned to the caller and the id that
     * del sends.
     */
    public static class Item {
        public String id;
        public String category_name;
    }
}
