/*
 * Shows the current user's own documents through the same flow as the company list, but it calls a
 * per-user endpoint and uses the shared MyAdapter. initView attaches an adapter over mList, so the
 * list view has one before any data arrives. Each resume clears mList and refetches; paint then
 * appends the parsed DocMainBean rows and attaches a fresh adapter over the same list. Tapping a
 * row opens DocDetailActivity with the document id and flag "2".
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.adapter.MyAdapter;
import com.talvalor.officetwo.beans.DocMainBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("ShowToast")
public class FragmentPersonDoc extends Fragment implements
        View.OnClickListener, AdapterView.OnItemClickListener {

    View view;
    ListView lv;
    private EditText et_search;
    MyAdapter adapter;
    public Context mContext;
    /**
     * Backing list for both the adapter and item clicks; paint appends to it and onResume empties
     * it.
     */
    ArrayList<DocMainBean> mList = new ArrayList<DocMainBean>();
    List<JsonUtil.Item> initListnew = new ArrayList<JsonUtil.Item>();//解析后的jsonarray


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_doc_main, null);
        //上下文对象
        mContext = getActivity();

        initView(view);//初始化相关空间
        initEvent();//初始化各种功能


        return view;

    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists from initView on, so this clear always has a live adapter to notify;
        // without it, each resume would append duplicates.
        if (mList.size() != 0) {

            mList.clear();
            adapter.notifyDataSetChanged();
        }
        personDocList();

    }

    private void initView(View view) {
        lv = (ListView) view.findViewById(R.id.lv);
        et_search = (EditText) view.findViewById(R.id.et_search);

        // An empty adapter is attached up front; paint later replaces it with a new one over the
        // same list.
        adapter = new MyAdapter(mContext, mList);
        lv.setAdapter(adapter);

    }

    private void initEvent() {
        et_search.setOnClickListener(this);
        lv.setOnItemClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.et_search:
                // Taps on the search field are received but change nothing here.
                break;

            default:
                break;
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // position matches mList because every adapter in this fragment is built over this list.
        String ids = mList.get(position).getId();

        Intent intent = new Intent();
        intent.putExtra("id", ids);
        // "2" separates personal documents from the company list's "1" when DocDetailActivity
        // reads the extras.
        intent.putExtra("flag", "2");
        intent.setClass(mContext, DocDetailActivity.class);
        startActivity(intent);

    }

    @SuppressLint("ShowToast")
    private void personDocList() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://portal.example/apis/user/my-document-list";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        // The dialog is shown before the request and dismissed in both the success and failure
        // callbacks.
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");

        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // Responses that isSuccess rejects, or that fail to parse, leave mList
                    // unchanged; exceptions are only printed.
                    if (JsonUtil.isSuccess(obj)) {
                        initListnew = JsonUtil.parse(obj.getString("result"));
                        paint(initListnew);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                  Throwable error) {
                dlg.dismiss();
                try {
                    // A null or non-JSON failure body ends in the catch, so no message is shown to
                    // the user.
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
     * Each Item's val is a JSON array of documents, all appended in order; for example, items with
     * 2 and 4 documents add 6 rows.
     */
    private void paint(List<JsonUtil.Item> list) {
        List<DocMainBean> mmlist = new ArrayList<DocMainBean>();
        for (int i = 0; i < list.size(); i++) {
            mmlist.clear();
            mmlist = JSONArray.parseArray(list.get(i).val, DocMainBean.class);
            for (int j = 0; j < mmlist.size(); j++) {
                mList.add(mmlist.get(j));

            }
        }
        adapter = new MyAdapter(mContext, mList);
        lv.setAdapter(adapter);
        adapter.notifyDataSetChanged();

    }
}
