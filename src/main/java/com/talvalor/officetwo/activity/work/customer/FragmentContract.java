/*
 * Shows one customer's contracts as a list fetched from the server, and each row opens that
 * contract's detail screen. onCreateView inflates the layout, reads the customer id from the host
 * activity's intent and connects the adapter to the list view. Every onResume empties the rows and
 * calls loadData, so the list is fetched again each time the fragment becomes visible. A
 * successful response replaces both the list and the adapter and shows or hides the empty
 * placeholder. The progress dialog from the latest load is kept in a field so onDestroy can close
 * it.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.contract.ContaractDetailActivity;
import com.talvalor.officetwo.beans.ContractMainListBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 客户合同列表Fragment
 */
public class FragmentContract extends Fragment {
    Context mContext;
    View view;
    TextView tv_dec_nonumber;
    /**
     * Written by getView with the status of the row being bound, so it only holds the value for
     * the most recent row.
     */
    String type = "";
    RelativeLayout ly_cry;
    mListView listView;
    MyAdapter adapter;

    /**
     * The adapter keeps its own reference to this list, so assigning a new list object later needs
     * a new adapter or a call to update.
     */
    List<ContractMainListBean> list = new ArrayList<>();
    String custoemr_id = "";
    /**
     * Only the dialog from the most recent loadData call is kept here.
     */
    ProgressDialog mDlg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_business_oprieation, null);
        mContext = getActivity();
        // The host activity's intent must carry an extras bundle; if it has none, getExtras
        // returns null and this line throws.
        custoemr_id = getActivity().getIntent().getExtras().getString("customer_id");
        initView(view);
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Removes the rows already shown before the new request starts, so old data is not on
        // screen while the reload runs.
        if (list.size() != 0) {
            list.clear();
            adapter.notifyDataSetChanged();
        }
        // Runs on the first resume and on every later one, so coming back from the detail screen
        // fetches the list again.
        loadData();

    }

    @Override
    public void onDestroy() {
        if (mDlg != null && mDlg.isShowing()) {
            mDlg.dismiss();
        }
        super.onDestroy();
    }

    private void initView(View view) {

        tv_dec_nonumber = (TextView) view.findViewById(R.id.tv_dec_nonumber);
        ly_cry = (RelativeLayout) view.findViewById(R.id.rl_cry);
        listView = (mListView) view.findViewById(R.id.listview);
        adapter = new MyAdapter(mContext, list);
        listView.setAdapter(adapter);
    }

    private void loadData() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout in milliseconds; a request that takes longer ends in onFailure.
        client.setTimeout(5000);
        final RequestParams params = new RequestParams();
        String url = "http://api.example/apis/crm/contract/custorm-contract-list";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("custorm_id", custoemr_id);
        // A new dialog is shown for every load and is closed in both the success and the failure
        // callback.
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
        mDlg = dlg;
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Dismissed before parsing, so the dialog also closes when the body cannot be
                // parsed.
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        list.clear();
                        // parseArray builds a new list from the "result" array; the old adapter
                        // still holds the previous list, which is why a new adapter is created
                        // next.
                        list = JSON.parseArray(obj.getString("result"), ContractMainListBean.class);
                        adapter = new MyAdapter(getActivity(), list);
                        listView.setAdapter(adapter);
                        // An empty result array shows the placeholder with the no-contracts text;
                        // any rows hide it.
                        if(list.size()==0){
                            ly_cry.setVisibility(View.VISIBLE);
                            tv_dec_nonumber.setText("暂无合同");
                        }else{
                            ly_cry.setVisibility(View.GONE);
                        }

                    } else {
                        JsonUtil.toastWrongMsg(getActivity(), obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                // getActivity returns null once the fragment is detached; the check avoids
                // building a toast without a context.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Keeps each row's subviews so that findViewById runs only when a row is first inflated; it is
     * attached to the row with setTag.
     */
    private class viewHolder {
        TextView tv_contract_num;
        TextView tv_date;
        TextView tv_account;
        ImageView img_state;

    }

    class MyAdapter extends BaseAdapter {

        Context mContext;
        List<ContractMainListBean> data;

        public MyAdapter(Context context, List<ContractMainListBean> mlist) {
            this.mContext = context;
            this.data = mlist;
        }
        /**
         * 清空列表数据
         */
        public void clear() {
            data.clear();
            adapter.notifyDataSetChanged();
        }

        /**
         * 更新列表数据
         */
        public void update(List<ContractMainListBean> uplist) {
            // Replaces the reference, not the contents, then redraws with the new rows.
            this.data = uplist;
            this.notifyDataSetChanged();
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

            // The position is used as the id, so ids are not stable from one load to the next.
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ContractMainListBean item = (ContractMainListBean) getItem(position);
            viewHolder vh = null;
            // A null convertView means no recycled row is available; otherwise the holder stored
            // in its tag is reused.
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_contract_list1, null);
                vh = new viewHolder();
                vh.tv_contract_num = (TextView) convertView.findViewById(R.id.tv_contract_num);
                vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
                vh.tv_account = (TextView) convertView.findViewById(R.id.tv_account);
                vh.img_state = (ImageView) convertView.findViewById(R.id.img_state);
                convertView.setTag(vh);
            } else {
                vh = (viewHolder) convertView.getTag();
            }

            //添加内容
            if (item != null) {
                vh.tv_contract_num.setText(item.getContract_code());
                vh.tv_date.setText(item.getDue_time());
                vh.tv_account.setText(item.getPrice());
                type = item.getStatus();
                // Status "3" and "4" show a badge image, and "1" and "2" hide it; any other value
                // leaves the badge as the recycled row last had it.
                if ("3".equals(type)) {
                    vh.img_state.setVisibility(View.VISIBLE);
                    vh.img_state.setImageResource(R.drawable.re);
                } else if ("4".equals(type)) {
                    vh.img_state.setVisibility(View.VISIBLE);
                    vh.img_state.setImageResource(R.drawable.valid);
                } else if ("1".equals(type)) {
                    vh.img_state.setVisibility(View.GONE);
                } else if ("2".equals(type)) {
                    vh.img_state.setVisibility(View.GONE);
                }
            }


            //合同详情
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();

                    String user_id = item.getUser_id();
                    String customer_id = item.getCustorm_id();
                    String contract_id = item.getId();
                    intent.putExtra("user_id", user_id);
                    intent.putExtra("contract_id", contract_id);
                    intent.putExtra("custorm_id", customer_id);
                    intent.setClass(mContext, ContaractDetailActivity.class);
                    getActivity().startActivity(intent);
                }
            });

            return convertView;

        }
    }
}
