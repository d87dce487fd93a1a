/*
 * Shows the details of one sales lead fetched from the server. onCreateView inflates the layout,
 * reads the lead id from the host activity's intent and caches the TextViews. load() sends a GET
 * request with the user, company and lead ids, then hands a successful JSON reply to setData,
 * which fills the views. load() runs the first time the page becomes visible and again on every
 * onResume.
 */
package com.talvalor.officetwo.activity.work.clue;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_ClueData extends Fragment implements View.OnClickListener {


    /**
     * Set from the intent extra "clueID" in onCreateView and sent as leads_id; it is null when the
     * extra is absent.
     */
    String clueID = "";
    private TextView tv_name, tv_sex, tv_phone01, tv_phone02, tv_follow,
            tv_compName, tv_pos, tv_city, tv_addr, tv_qq, tv_wechat, tv_email,
            tv_source, tv_createPerson, tv_desc;
    View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view = inflater.inflate(R.layout.fragment_clue_data, null);
        clueID = getActivity().getIntent().getStringExtra("clueID");
        initView(view);

        return view;
    }


    /**
     * Lets setUserVisibleHint call load() only on the first time the page is shown; it is flipped
     * to false right after that call.
     */
    Boolean IsFirst = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) { // 进入页面才会触发
            if (IsFirst) {
                load();
                IsFirst = !IsFirst;
            }
        }
    }

    /**
     * Caches the views from the inflated layout; this must run before setData, which writes into
     * these fields.
     */
    private void initView(View view) {
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_sex = (TextView) view.findViewById(R.id.tv_sex);
        tv_phone01 = (TextView) view.findViewById(R.id.tv_phone01);
        tv_phone02 = (TextView) view.findViewById(R.id.tv_phone02);
        tv_follow = (TextView) view.findViewById(R.id.tv_follow);

        tv_compName = (TextView) view.findViewById(R.id.tv_compName);
        tv_pos = (TextView) view.findViewById(R.id.tv_pos);
        tv_city = (TextView) view.findViewById(R.id.tv_city);
        tv_addr = (TextView) view.findViewById(R.id.tv_addr);

        tv_qq = (TextView) view.findViewById(R.id.tv_qq);
        tv_wechat = (TextView) view.findViewById(R.id.tv_wechat);
        tv_email = (TextView) view.findViewById(R.id.tv_email);

        tv_source = (TextView) view.findViewById(R.id.tv_source);
        tv_createPerson = (TextView) view.findViewById(R.id.tv_createPerson);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
    }

    public void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is in milliseconds, so 5 seconds.
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        String url = "https://api.crm.example/apis/crm/leads/get-leads-detail";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("leads_id", clueID);

        // The dialog is shown before the request starts and dismissed in both the success and the
        // failure callback.
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                dlg.dismiss();
                try {
                    // The body is decoded with the platform default charset; a parse error, or any
                    // exception thrown by setData, is only printed and no message is shown.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // When JsonUtil.isSuccess rejects the reply, the whole object goes to
                    // JsonUtil.toastWrongMsg and the views are left untouched.
                    if (JsonUtil.isSuccess(obj)) {
                        setData(obj);
                    } else {
                        JsonUtil.toastWrongMsg(getActivity(), obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                dlg.dismiss();
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    private void setData(JSONObject obj) throws Exception {
        // "result" is read as text and parsed a second time; org.json getString throws when a key
        // is missing, which stops filling every field after it.
        JSONObject o = new JSONObject(obj.getString("result"));
        // Each field is written only when its value is non-empty, so an empty value keeps the
        // layout's default text.
        if (!TextUtils.isEmpty(o.getString("contacts_name"))) {
            tv_name.setText(o.getString("contacts_name"));
        }
        // A sex code of "1" shows 女 (female) and "2" shows 男 (male); any other value leaves the
        // view unchanged.
        if (!TextUtils.isEmpty(o.getString("sex"))) {
            if ("1".equals(o.getString("sex"))) {
                tv_sex.setText("女");
            } else if ("2".equals(o.getString("sex"))) {
                tv_sex.setText("男");
            }
        }
        if (!TextUtils.isEmpty(o.getString("mobile"))) {
            tv_phone01.setText(o.getString("mobile"));
        }
        if (!TextUtils.isEmpty(o.getString("mobile2"))) {
            tv_phone02.setText(o.getString("mobile2"));
        }
        if (!TextUtils.isEmpty(o.getString("frequency"))) {
            tv_follow.setText(o.getString("frequency"));
        }
        if (!TextUtils.isEmpty(o.getString("name"))) {
            tv_compName.setText(o.getString("name"));
        }
        if (!TextUtils.isEmpty(o.getString("position"))) {
            tv_pos.setText(o.getString("position"));
        }
        // City also skips the literal text "null", which is what getString returns for a JSON null
        // value.
        if (!TextUtils.isEmpty(o.getString("city"))
                && !"null".equals(o.getString("city"))) {
            tv_city.setText(o.getString("city"));
        }
        if (!TextUtils.isEmpty(o.getString("address"))) {
            tv_addr.setText(o.getString("address"));
        }
        if (!TextUtils.isEmpty(o.getString("qq"))) {
            tv_qq.setText(o.getString("qq"));
        }
        if (!TextUtils.isEmpty(o.getString("weixin"))) {
            tv_wechat.setText(o.getString("weixin"));
        }
        if (!TextUtils.isEmpty(o.getString("email"))) {
            tv_email.setText(o.getString("email"));
        }
        if (!TextUtils.isEmpty(o.getString("orign"))) {
            tv_source.setText(o.getString("orign"));
        }
        if (!TextUtils.isEmpty(o.getString("createUserName"))) {
            tv_createPerson.setText(o.getString("createUserName"));
        }
        if (!TextUtils.isEmpty(o.getString("description"))) {
            tv_desc.setText(o.getString("description"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads each time the fragment resumes, in addition to the first-visibility load, so the
        // details are fetched again after returning to the screen.
        load();
    }
}
