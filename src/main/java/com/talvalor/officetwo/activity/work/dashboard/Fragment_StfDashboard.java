/*
 * Shows a list of staff sales results for the signed-in user's company. It posts the user and
 * company IDs from SharedPrefUtil to the department-customer statistics endpoint, parses the
 * "result" array into StfDashboardBean rows and binds them through MyAdapter. Each row shows a
 * name, department, completed amount and avatar. A department header appears only where the
 * department changes from the row above. Tapping a header link opens DeptDashboardActivity and
 * tapping a row opens StfDashboardActivity, each given the row's user_id.
 */
package com.talvalor.officetwo.activity.work.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.StfDashboardBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_StfDashboard extends Fragment {

    /**
     * The inflated root; initView and load both rely on it being set first.
     */
    View view;
    /**
     * Replaced wholesale by the parsed response; getView reads it to compare a row's department
     * with the one before it.
     */
    List<StfDashboardBean> mList = new ArrayList<StfDashboardBean>();
    MyAdapter adapter ;

    ListView lv ;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);
        view=inflater.inflate(R.layout.fragment_stf_dashboard,null);

        // initView must run before load, because the success callback writes straight into lv.
        initView();
        load();
        return view ;
    }

    private void initView() {
        lv = (ListView) view.findViewById(R.id.lv);
    }



    /**
     * 加载员工仪表盘数据
     */
    public void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.dashboard.example/apis/crm/statistics/department-customer";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        // The response arrives asynchronously, and until then the list has no adapter and shows
        // nothing. A failed request is ignored. Any parse error, such as a missing "result" key,
        // is only printed, and the list stays as it was.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        mList = JSON.parseArray(obj.getString("result"), StfDashboardBean.class);
                        // A new adapter is built on every success instead of calling update on the
                        // existing one.
                        adapter = new MyAdapter(mList, getActivity());
                        lv.setAdapter(adapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }





    public class MyAdapter extends BaseAdapter {
        private List<StfDashboardBean> mItemList;
        private Context mContext;
        public MyAdapter(List<StfDashboardBean> list, Context c) {
            mItemList = list;
            mContext = c;
        }
        /**
         * Swaps in a new list and redraws; a null list makes getCount report zero.
         */
        public void update(List<StfDashboardBean> list) {
            mItemList = list;
            notifyDataSetChanged();
        }
        @Override
        public int getCount() {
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Rows are recycled: the holder is built once per inflated view and stored as its tag.
            // Every text, visibility and listener below is set again on each bind, so a reused row
            // never keeps the previous item's data.
            final StfDashboardBean item = mItemList.get(position);
            ViewHolder vh;
            if (convertView == null) {
                vh = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_stf_dashboard, null);
                vh.ll_top = (LinearLayout) convertView.findViewById(R.id.item_ll_dept);
                vh.tv_dept = (TextView) convertView.findViewById(R.id.item_tv_dept);
                vh.tv_lookDept=(TextView)convertView.findViewById(R.id.item_tv_lookDept);

                vh.ll_item = (LinearLayout) convertView.findViewById(R.id.item_ll);
                vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
                vh.tv_money = (TextView) convertView.findViewById(R.id.item_tv_money);
                vh.imgHead = (ImageCircleView) convertView.findViewById(R.id.item_img);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            vh.tv_name.setText(item.getName());
            vh.tv_dept.setText(item.getDepartment());
            vh.tv_money.setText("完成金额" + getResources().getString(R.string.rmb) + item.getAmount());
            Picasso.with(getActivity()).load("http://app.dashboard.example/" + item.getHead_pic()).into(vh.imgHead);
            // Row 0 always shows its department header. A later row hides the header only when the
            // previous entry has a non-empty department equal to its own. Example: departments A,
            // A, B, "", "" give headers on rows 0, 2, 3 and 4, because an empty previous
            // department always forces the header.
            String dept = item.getDepartment();
            if (position == 0) {
                vh.ll_top.setVisibility(View.VISIBLE);
            } else {
                if (!TextUtils.isEmpty(mList.get(position - 1).getDepartment())) {
                    if (TextUtils.equals(dept, mList.get(position - 1).getDepartment())) {
                        vh.ll_top.setVisibility(View.GONE);
                    } else {
                        vh.ll_top.setVisibility(View.VISIBLE);
                    }
                } else {
                    vh.ll_top.setVisibility(View.VISIBLE);
                }
            }
            //点击部门下仪表盘
            vh.tv_lookDept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(getActivity(), DeptDashboardActivity.class);
                    // The department screen gets the row's user_id, the same value the staff
                    // screen receives.
                    intent.putExtra("userID",item.getUser_id());
                    startActivity(intent);
                }
            });
            //点击某个员工进入员工仪表盘
            vh.ll_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent=new Intent();
                    intent.setClass(getActivity(),StfDashboardActivity.class);
                    intent.putExtra("userID",item.getUser_id());
                    intent.putExtra("name",item.getName());
                    startActivity(intent);
                }
            });


            return convertView;
        }
    }
    /**
     * Caches a row's views so findViewById runs only when the row is first inflated.
     */
    private static class ViewHolder {
        LinearLayout ll_top;
        TextView tv_dept;
        TextView tv_lookDept;
        LinearLayout ll_item;
        TextView tv_name;
        TextView tv_money;
        ImageCircleView imgHead;


    }
}
