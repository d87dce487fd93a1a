/*
 * Lists the company's leave types fetched from the server and hands the tapped one back to the
 * caller. LoadData fills mlist from the response and binds DocTypeAdapter over that same list.
 * Tapping a row puts its leave_config_id and name into an intent, sets result code 200 and
 * finishes. The caller's flag, read in onCreate, only chooses which class is set on that result
 * intent.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApplyLeaveTypeBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ApplyLeaveTypeActivity extends BaseActivity {
    private LinearLayout ly_left_img;
    private TextView title;
    ListView mlistView;
    private Context mContext;
    private List<ApplyLeaveTypeBean> mlist = new ArrayList<ApplyLeaveTypeBean>();
    DocTypeAdapter adapter;
    private String flag = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acticity_leave_type);

        mContext = this;

        // Null when the caller sends no flag; then neither branch in the row click sets a class.
        flag = getIntent().getStringExtra("flag");
        mlistView = (ListView) findViewById(R.id.listview);
        title = (TextView) findViewById(R.id.titlebar_title);
        title.setText("选择请假类别");
        ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_left_img.setVisibility(View.VISIBLE);
        ly_left_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityUtil.finish(ApplyLeaveTypeActivity.this);
            }
        });
        LoadData();
    }

    private void setadapter() {
        adapter = new DocTypeAdapter(mContext, mlist);
        mlistView.setAdapter(adapter);

    }

    private void LoadData() {
        final AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        final String url = "http://portal.example/apis/user-leave/leave-type";
        params.put("companyid", SharedPrefUtil.getCompID());
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                dlg.dismiss();


                try {
                    JSONObject obj = new JSONObject(new String(response));
                    // The result array is read before the success check, so a reply without it
                    // throws into the catch and no error message is shown.
                    JSONArray result = obj.getJSONArray("result");
                    if (JsonUtil.isSuccess(obj)) {
                        for (int j = 0; j < result.length(); j++) {
                            JSONObject itemObj = result.getJSONObject(j);
                            ApplyLeaveTypeBean list = new ApplyLeaveTypeBean();
                            list.setLeave_config_id(itemObj.getString("leave_config_id"));
                            list.setName(itemObj.getString("name"));
                            // Each append also rebuilds the adapter over the same mlist, so after
                            // the loop the list shows every type in reply order.
                            mlist.add(list);
                            setadapter();
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        JsonUtil.toastWrongMsg(ApplyLeaveTypeActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable throwable) {
                dlg.dismiss();
                try {
                    // A null or non-JSON error body throws into the catch, so nothing is shown to
                    // the user.
                    JSONObject obj = new JSONObject(new String(errorResponse));
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        });
    }

    /**
     * The adapter keeps a reference to the activity's mlist rather than its own list, so rows
     * reflect whatever LoadData has added.
     */
    class DocTypeAdapter extends BaseAdapter {
        List<ApplyLeaveTypeBean> mlist;
        Context mContext;

        public DocTypeAdapter(Context context, List<ApplyLeaveTypeBean> docTypeitem) {
            mlist = docTypeitem;
            mContext = context;
        }

        @Override
        public int getCount() {
            return mlist.size();
        }

        @Override
        public Object getItem(int position) {
            return mlist.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final int pos = position;
            ViewHelper helper;
            // A row view is inflated only when none is recycled. Its TextView is cached in the
            // tag, so reused rows skip findViewById.
            if (convertView == null) {
                helper = new ViewHelper();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_type, null);
                helper.typeName = (TextView) convertView.findViewById(R.id.tv_type_name);
                convertView.setTag(helper);
            } else {
                helper = (ViewHelper) convertView.getTag();
            }
            if (mlist.size() != 0) {
                ApplyLeaveTypeBean info = mlist.get(position);
                if (info != null) {
                    helper.typeName.setText(info.getName());
                }

            }
            // pos is captured per row, so the listener returns the type that this row currently
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String leaveTypeId = mlist.get(pos).getLeave_config_id();
                    String name = mlist.get(pos).getName();
                    Intent i = new Intent();
                    i.putExtra("leaveTypeId", leaveTypeId);
                    i.putExtra("name", name);
                    // "1" comes from the new-leave screen; "2" names ApplyLeaveEditActivity.
                    if ("1".equals(flag)) {
                        i.setClass(ApplyLeaveTypeActivity.this, ApplyLeaveNewAcvtivity.class);
                    } else if ("2".equals(flag)) {
                        i.setClass(ApplyLeaveTypeActivity.this, ApplyLeaveEditActivity.class);
                    }
                    // Result code 200 is the value ApplyLeaveNewAcvtivity.onActivityResult
                    // switches on to read leaveTypeId and name.
                    setResult(200, i);
                    finish();
                }
            });

            return convertView;
        }

        private class ViewHelper {
            TextView typeName;
        }
    }
}
