/*
 * Shows the company's document list in a fragment. Each time the fragment resumes, it empties its
 * list and requests the documents for the stored company and user ids. It then flattens the
 * response into DocMainBean rows, which an inner adapter displays. The adapter shows a row's
 * year_date only where it differs from the row above, so each run of equal dates gets one visible
 * date. Tapping a row opens DocDetailActivity with the document id and flag "1". The fragment and
 * its adapter share mList, and only paint fills it, after a successful response.
 */
package com.talvalor.officetwo.activity.work.docment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.DocMainBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class FragmentCompanyDoc extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Built by paint around mList, so it stays null until the first successful response.
     */
    MyAdapter adapter;
    ListView lv;
    View view;
    private EditText et_search;
    public Context mContext;
    /**
     * Last parsed result; each Item's val holds a JSON array string of documents.
     */
    List<JsonUtil.Item> initListnew = new ArrayList<JsonUtil.Item>();
    /**
     * Rows backing both the list view and item clicks; the adapter reads this same list object,
     * not a copy.
     */
    List<DocMainBean> mList = new ArrayList<DocMainBean>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_doc_main, null);
        mContext = getActivity();
        initView(view);
        initEvent();


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // paint only appends, so the list is emptied before every refetch or returning to the
        // fragment would repeat each document. mList becomes non-empty only inside paint, which
        // also sets adapter, so adapter is non-null here.
        if (mList.size() != 0) {
            mList.clear();
            adapter.notifyDataSetChanged();

        }
        companyDocList();
    }

    private void initView(View view) {
        lv = (ListView) view.findViewById(R.id.lv);
        et_search = (EditText) view.findViewById(R.id.et_search);
    }

    private void initEvent() {
        et_search.setOnClickListener(this);
        lv.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                getSearch();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes mList directly, which matches the rows shown because the adapter is
        // built over the same list.
        String ids = mList.get(position).getId();
        Intent intent = new Intent();
        intent.putExtra("id", ids);
        // "1" marks a company document for DocDetailActivity; the personal list sends "2" with the
        // same id extra.
        intent.putExtra("flag", "1");
        intent.setClass(mContext, DocDetailActivity.class);
        startActivity(intent);
    }

    @SuppressLint("ShowToast")
    private void companyDocList() {
        // Sends company_id and user_id from SharedPrefUtil as query parameters; the modal dialog
        // stays until one of the two callbacks dismisses it.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://portal.example/apis/user/com-document-list";
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("user_id", SharedPrefUtil.getUserID());
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");

        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // Only a response that JsonUtil.isSuccess accepts is rendered; any parse
                    // exception is caught and printed, leaving the list as it was.
                    if (JsonUtil.isSuccess(obj)) {
                        initListnew = JsonUtil.parse(obj.getString("result"));
                        paint(initListnew);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    // The failure body is read as JSON for its "message"; a null or non-JSON body
                    // ends in the catch, so no toast appears.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    String msg = obj.getString("message");
                    Toast.makeText(getActivity(), msg, 2000).show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Appends the documents of every Item, in order, to mList; for example, items holding 3 and 2
     * documents add 5 rows, the first item's first. A new adapter over mList is attached on each
     * call.
     */
    private void paint(List<JsonUtil.Item> list) {
        List<DocMainBean> mmlist = new ArrayList<DocMainBean>();
        for (int i = 0; i < list.size(); i++) {
            mmlist.clear();
            // The reassignment replaces mmlist with the newly parsed array, so the clear above
            // acts on the previous item's parsed list.
            mmlist = JSONArray.parseArray(list.get(i).val, DocMainBean.class);
            for (int j = 0; j < mmlist.size(); j++) {
                mList.add(mmlist.get(j));

            }
        }
        adapter = new MyAdapter(mContext, mList);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }

    private void getSearch() {

    }

    public class MyAdapter extends BaseAdapter {
        Context mContext;
        List<DocMainBean> mList;


        MyAdapter(Context context, List<DocMainBean> list) {
            mList = list;
            mContext = context;

        }

        public void clear() {
            mList.clear();
            adapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            vh_schedule vh;
            if (convertView == null) {
                // Rows are inflated once and their views cached in a vh_schedule tag, so a
                // recycled row skips the findViewById lookups.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_doc_main, null);
                vh = new vh_schedule();
                vh.img_state = (ImageCircleView) convertView.findViewById(R.id.item_img_state);
                vh.tv_doc_name = (TextView) convertView.findViewById(R.id.item_tv_type_name);//标题
                vh.tv_doc_type = (TextView) convertView.findViewById(R.id.item_tv_type);//所属栏目
                vh.tv_time = (TextView) convertView.findViewById(R.id.item_tv_time);
                vh.tv_date = (TextView) convertView.findViewById(R.id.item_tv_date);//年份日期
                convertView.setTag(vh);
            } else {
                vh = (vh_schedule) convertView.getTag();
            }
            if (mList.size() != 0) {

                DocMainBean item = mList.get(position);
                if (item != null) {

                    vh.tv_date.setText(item.getYear_date());
                    vh.tv_doc_name.setText(item.getTitle());//标题
                    vh.tv_doc_type.setText(item.getCategoryname());//所属栏目
                    vh.tv_time.setText(item.getCreated_at());
                    // head_pic is appended to the server base, so it is expected to be a path
                    // relative to that host.
                    Picasso.with(getActivity()).load("http://portal.example/" + item.getHead_pic()).into(vh.img_state);
                    String date = item.getYear_date();
                    // When year_date is null or the text "null", the date's visibility is left
                    // untouched, so a recycled row keeps whatever it last showed.
                    if ("null".equals(date) || date == null) {

                    } else {
                        // Row 0 always shows its date; later rows hide it when it equals the
                        // previous row's year_date. With dates A, A, B, the rows show visible,
                        // gone, visible.
                        if (position == 0) {
                            vh.tv_date.setVisibility(View.VISIBLE);
                        } else {
                            if ("null".equals(mList.get(position - 1))) {

                            } else {
                                if (date.equals(mList.get(position - 1).getYear_date())) {
                                    vh.tv_date.setVisibility(View.GONE);
                                } else {
                                    vh.tv_date.setVisibility(View.VISIBLE);
                                }
                            }

                        }
                    }
                }
            }
            return convertView;

        }

    }

    /**
     * Holds one row's views and is stored as that row's tag.
     */
    private static class vh_schedule {
        ImageCircleView img_state;//图片
        TextView tv_doc_name;//标题
        TextView tv_doc_type;//所属栏目
        TextView tv_time;
        TextView tv_date;

    }

}
