/*
 * Edits or deletes one existing entertainment application whose ID arrives in the starting Intent.
 * On creation it fetches the list of approvers and the application's current details in two
 * independent asynchronous requests and fills the form from them. The title-bar "done" button
 * validates the form and posts the edit; the delete button and any attempt to leave go through a
 * confirmation dialog first. A successful edit or delete reports RESULT_OK to the caller and
 * closes the screen. Every request sends the stored user and company IDs along with this ID.
 */
package com.talvalor.officetwo.activity.work.admini_apply;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.StringUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdataEntertainApplyActivity extends BaseActivity implements View.OnClickListener{

    private LinearLayout ll_goback;
    private TextView tv_title,tv_right;
    private TextView tv_reportObject;
    private EditText et_comp,et_name,et_pos,et_phone,et_money,et_note;
    private Button btn_del;

    /**
     * Holds the application ID for the load, edit and delete requests. The "" default is replaced
     * in onCreate, and getStringExtra gives null when the extra is absent.
     */
    String ID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_entertain_apply);
        // The ID must be read before load() runs, because load() sends it as entertain_id.
        ID = getIntent().getStringExtra("ID");
        // initView must run before initEvent: doTitle inside it assigns ll_goback and tv_right,
        // which initEvent then uses.
        initView();
        initEvent();
        // These two requests run in parallel with no ordering between them, and each callback
        // writes only its own views.
        loadReceiverPerson();
        load();
    }

    private void initView() {
        doTitle();
        tv_reportObject= (TextView) findViewById(R.id.tv_reportObject);

        et_comp = (EditText) findViewById(R.id.et_comp);
        et_name = (EditText) findViewById(R.id.et_name);
        et_pos = (EditText) findViewById(R.id.et_pos);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_money= (EditText) findViewById(R.id.et_money);
        et_note = (EditText) findViewById(R.id.et_note);

        btn_del = (Button) findViewById(R.id.btn_del);
        // The shared add/edit layout is reused, so the delete button is made visible only on this
        // screen.
        btn_del.setVisibility(View.VISIBLE);
    }

    private void initEvent() {
        ll_goback.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        btn_del.setOnClickListener(this);
    }

    //标题栏设置
    private void doTitle(){
        tv_title= (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("编辑招待申请");
        ll_goback= (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        tv_right= (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right.setText("完成");
        tv_right.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the approvers for type "3" and shows their names in tv_reportObject. submit()
     * checks only whether that text is empty, so it works as a precondition for saving.
     */
    private void loadReceiverPerson(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/examine/examine-users";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type","3");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    List<ApprovalPerBean> mList = JSON.parseArray(new JSONObject(new String(responseBody)).getString("result"), ApprovalPerBean.class);
                    // With no approvers, a reminder is shown and tv_reportObject stays empty.
                    // Every later submit() then stops at its first check.
                    if(mList.size()==0){
                        findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
                    }else {
                        // Joins the names with commas and no spaces. For example, names A, B and C
                        // give "A,B,C", and a single name A gives "A".
                        String person = mList.get(0).getName();
                        if(mList.size()>1) {
                            for (int i = 1; i < mList.size(); i++) {
                                person += "," + mList.get(i).getName();
                            }
                        }
                        tv_reportObject.setText(person);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                toast("请检查网络");
            }
        });
    }

    private void load(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/entertain/entertain-detail";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("entertain_id", ID);
        // The blocking dialog stays up until one of the two callbacks dismisses it. Both callbacks
        // dismiss it first, so a later parse error cannot leave it showing.
        final ProgressDialog dlg= ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if(JsonUtil.isSuccess(obj)){
                        setData(obj);
                    }else{
                        JsonUtil.toastWrongMsg(UpdataEntertainApplyActivity.this, obj);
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

    /**
     * Copies fields from the nested "result" object into the form in order. getString throws when
     * a key is missing, so the fields before that key are filled and the rest keep the layout's
     * defaults. load()'s catch absorbs the exception.
     */
    private void setData(JSONObject obj) throws Exception{
        JSONObject o = new JSONObject(obj.getString("result"));
        et_comp.setText(o.getString("company_name"));
        et_name.setText(o.getString("guest_name"));
        et_pos.setText(o.getString("guest_job"));
        et_phone.setText(o.getString("guest_phone"));
        et_money.setText(o.getString("expect_money"));
        et_note.setText(o.getString("remark"));
    }

    /**
     * Checks run in a fixed order, and only the first failure is toasted. Position and phone are
     * optional, while company, guest name, expected cost and reason are required.
     */
    private void submit() throws Exception {
        String receiverPerson = tv_reportObject.getText().toString().trim();
        String comp = et_comp.getText().toString().trim();
        String name = et_name.getText().toString().trim();
        String pos = et_pos.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String money = et_money.getText().toString().trim();
        String note = et_note.getText().toString().trim();
        if (TextUtils.isEmpty(receiverPerson)){
            toast("请管理员设置财务审批权限");
        } else if (TextUtils.isEmpty(comp)){
            toast("请填写招待公司");
        } else if (TextUtils.isEmpty(name)){
            toast("请填写主宾姓名");
        } else if (TextUtils.isEmpty(money)){
            toast("请填写预计费用");
        } else if (TextUtils.isEmpty(note)){
            toast("请填写招待理由");
        } else if (!TextUtils.isEmpty(phone) && !StringUtil.isPhone(phone)) {
            toast("请输入正确的主宾电话");
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // The edit is sent as a POST with the same entertain_id that was loaded, overwriting
            // every field, including empty optional ones.
            String url = "http://app.workhub.example/apis/entertain/edit-entertain";
            params.put("user_id", SharedPrefUtil.getUserID());
            params.put("company_id", SharedPrefUtil.getCompID());
            params.put("entertain_id", ID);
            params.put("company_name", comp);
            params.put("guest_name", name);
            params.put("guest_job", pos);
            params.put("guest_phone", phone);
            params.put("expect_money", money);
            params.put("remark", note);
            final ProgressDialog dlg= ProgressDialog.show(this, "", "请稍等");
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    dlg.dismiss();
                    try {
                        JSONObject obj = new JSONObject(new String(responseBody));
                        // toastWrongMsg is called before the success check whatever the outcome.
                        // Only on success does the activity set RESULT_OK and close.
                        JsonUtil.toastWrongMsg(UpdataEntertainApplyActivity.this, obj);
                        if(JsonUtil.isSuccess(obj)){
                            setResult(RESULT_OK);
                            finish();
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
    }

    /**
     * Runs only after the delete confirmation. Its success handling matches submit(): the result
     * message is toasted, then RESULT_OK is set and the activity finishes.
     */
    private void del(){
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/entertain/delete-entertain";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("entertain_id", ID);
        final ProgressDialog dlg= ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JsonUtil.toastWrongMsg(UpdataEntertainApplyActivity.this, obj);
                    if(JsonUtil.isSuccess(obj)){
                        setResult(RESULT_OK);
                        finish();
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

    /**
     * Builds one confirmation dialog for two cases. Type 1 is leaving the screen, and confirming
     * closes it without saving any edits. Type 2 is deleting, and confirming calls del(). Any
     * other type keeps the layout's default title, and its confirm button does nothing.
     */
    private void dialog(final int type){
        View view = View.inflate(this,R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left= (Button) view.findViewById(R.id.tv_left);
        Button tv_right= (Button) view.findViewById(R.id.tv_right);
        if(1 == type)
            tv_title.setText(R.string.determine_edit);
        else if(2 == type)
            tv_title.setText(R.string.determine_delete);

        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();

        // The left button only dismisses the dialog and leaves the form as it is.
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(1 == type){
                    finish();
                    dialog.cancel();
                }else if(2 == type){
                    // del() is asynchronous, so the dialog closes right away while del() shows its
                    // own progress dialog.
                    del();
                    dialog.cancel();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {

                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Routes title-bar and delete clicks by view ID: the back area asks to leave, "done"
        // submits and delete asks for confirmation.
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.titlebar_left_ll:
                dialog(1);
                break;
            case R.id.titlebar_right_Txt:
                // Exceptions escaping submit() are only printed, so a failure there leaves the
                // user on the form.
                try {
                    submit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.btn_del:
                dialog(2);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly. The user must
        // confirm in the type-1 dialog.
        dialog(1);
    }
}
