/*
 * Loads one existing cash advance by its ID into an edit form, lets the user change its purpose,
 * amount, repayment date and note, and then saves or deletes it on the server. onCreate reads the
 * ID, wires the views and fires two independent requests: the advance detail (load, then setData)
 * and the approver list (loadReceiverPerson). submit and del reuse the same ID and the stored user
 * and company IDs, and finish with RESULT_OK only when the server reports success. Leaving by the
 * title bar or the back key always goes through a confirmation dialog.
 */
package com.talvalor.officetwo.activity.work.money_apply;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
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

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdataMoneyPreActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_goback, ll_type, ll_date;
    private TextView tv_title, tv_right, tv_reportObject, tv_type, tv_date;
    private EditText et_money, et_note;
    private Button btn_del;
    /**
     * Record ID taken from the launching Intent and sent as "id" in the detail, edit and delete
     * requests; getStringExtra replaces the empty default, with null if the extra is absent.
     */
    String ID = "";
    /**
     * Server-side purpose code, which is not the visible text; it is filled by setData and by the
     * picker result in onActivityResult, and submit refuses to send while it is empty.
     */
    String typeID = "";

    /**
     * Reused across picks in showDate: only year, month and day are overwritten, so the other
     * fields keep their values before formatting.
     */
    protected Calendar dateCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_money_pre);

        // Read before load() and del() run, because both send this value.
        ID = getIntent().getStringExtra("ID");
        // initView must run before initEvent: doTitle, called from here, is what assigns ll_goback
        // and tv_right, and initEvent would hit null views without it.
        initView();
        initEvent();
        // The two requests run in parallel with no order between them; each fills its own views
        // when it returns.
        load();
        loadReceiverPerson();
    }


    private void initView() {
        doTitle();
        tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_date = (TextView) findViewById(R.id.tv_date);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        ll_date = (LinearLayout) findViewById(R.id.ll_date);
        et_money = (EditText) findViewById(R.id.et_money);
        et_note = (EditText) findViewById(R.id.et_note);
        btn_del = (Button) findViewById(R.id.btn_del);
        // The layout is shared with an add form, so the delete button is made visible here for
        // editing only.
        btn_del.setVisibility(View.VISIBLE);

    }

    private void initEvent() {
        ll_goback.setOnClickListener(this);
        tv_right.setOnClickListener(this);
        ll_type.setOnClickListener(this);
        ll_date.setOnClickListener(this);
        btn_del.setOnClickListener(this);
    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("编辑现金预支");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right.setText("完成");
        tv_right.setVisibility(View.VISIBLE);
    }

    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.example/apis/cash-advance/cash-advance-detail";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("id", ID);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // JsonUtil decides success from the response body, so a 200 reply can still
                    // end in the error toast here.
                    if (JsonUtil.isSuccess(obj)) {
                        // Any JSONException from setData lands in the catch below, leaving the
                        // form partly filled.
                        setData(obj);
                    } else {
                        JsonUtil.toastWrongMsg(UpdataMoneyPreActivity.this, obj);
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

    private void setData(JSONObject obj) throws Exception {
        // "result" holds the advance as a nested JSON string. Each getString throws if its key is
        // missing, which stops the fields that follow it.
        JSONObject o = new JSONObject(obj.getString("result"));
        // Seeding typeID from the loaded record lets submit pass its purpose check without the
        // user picking again.
        typeID = o.getString("type");
        tv_type.setText(o.getString("type_name"));
        et_money.setText(o.getString("need_money"));
        tv_date.setText(o.getString("repay_date"));
        et_note.setText(o.getString("description"));
    }

    private void loadReceiverPerson() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.example/apis/examine/examine-users";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type", "1");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    List<ApprovalPerBean> mList = JSON.parseArray(new JSONObject(new String(responseBody)).getString("result"), ApprovalPerBean.class);
                    // An empty approver list shows the reminder view and leaves tv_reportObject
                    // blank, which later makes submit stop at its first check.
                    if (mList.size() == 0) {
                        findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
                    } else {
                        String person = mList.get(0).getName();
                        if (mList.size() > 1) {
                            // Names are joined with commas from the second entry on; approvers A,
                            // B and C become "A,B,C".
                            for (int i = 1; i < mList.size(); i++) {
                                person = person + "," + mList.get(i).getName();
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
                // Unlike the other requests, no progress dialog is shown here, so there is none to
                // dismiss.
                toast("请检查网络");
            }
        });
    }

    private void showDate() {
        Calendar today = Calendar.getInstance();
        String exsits_time = tv_date.getText().toString().trim();
        int year = 0;
        int month = 0;
        int day = 0;
        // The shown text is expected as year-month-day split on "-". Anything of four characters
        // or fewer leaves all three parts at 0, which selects today below.
        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                dateCalendar.set(Calendar.YEAR, year);
                dateCalendar.set(Calendar.MONTH, monthOfYear);
                dateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Locale.US keeps the digits ASCII, so the text is in the same year-month-day form
                // that the parse above and the server expect.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(dateCalendar.getTime());
                tv_date.setText(date);
            }
        }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today.get(Calendar.MONTH) : month - 1, day == 0 ? today
                .get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    private void submit() throws Exception {
        String receiverPerson = tv_reportObject.getText().toString().trim();
        String money = et_money.getText().toString().trim();
        String date = tv_date.getText().toString().trim();
        String note = et_note.getText().toString().trim();
        // Checks run in this order and only the first failure is toasted; nothing is sent until
        // all four pass. The note may be empty.
        if (TextUtils.isEmpty(receiverPerson)) {
            toast("请管理员设置财务审批权限");
        } else if (TextUtils.isEmpty(typeID)) {
            toast("请选择现金用途");
        } else if (TextUtils.isEmpty(money)) {
            toast("请填写所需金额");
        } else if (TextUtils.isEmpty(date)) {
            toast("请选择还款日期");
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            // Sent as a POST that carries the same id, so the server updates the existing record.
            String url = "http://app.example/apis/cash-advance/edit-cash-addvance";
            params.put("id", ID);
            params.put("user_id", SharedPrefUtil.getUserID());
            params.put("company_id", SharedPrefUtil.getCompID());
            params.put("type", typeID);
            params.put("need_money", money);
            params.put("repay_date", date);
            params.put("description", note);
            final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    dlg.dismiss();
                    try {
                        JSONObject obj = new JSONObject(new String(responseBody));
                        // The server's message is toasted on success as well as on failure; only a
                        // success result closes the screen.
                        JsonUtil.toastWrongMsg(UpdataMoneyPreActivity.this, obj);
                        if (JsonUtil.isSuccess(obj)) {
                            // RESULT_OK tells the caller that the record changed, so it can
                            // reload.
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


    private void del() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.example/apis/cash-advance/delete-cash-advance";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("id", ID);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        // Deletion is sent as a GET with only the record ID and the session IDs.
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JsonUtil.toastWrongMsg(UpdataMoneyPreActivity.this, obj);
                    if (JsonUtil.isSuccess(obj)) {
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

    // type 1: confirm leaving without saving; type 2: confirm deletion
    private void dialog(final int type) {
        View view = View.inflate(this, R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        if (1 == type) {
            tv_title.setText(R.string.determine_edit);
        } else if (2 == type) {
            tv_title.setText(R.string.determine_delete);
        }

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
                if (1 == type) {
                    // Type 1 drops any unsaved edits and closes without asking the server.
                    finish();
                    dialog.cancel();
                } else if (2 == type) {
                    // del() only starts the request; the screen closes in its success handler, not
                    // here.
                    del();
                    dialog.cancel();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 matches the purpose picker started from onClick. The picker returns the
        // code under "key" and the label under "val".
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case 200:
                    if (data != null) {
                        typeID = data.getExtras().getString("key");
                        tv_type.setText(data.getExtras().getString("val"));
                    }
                    break;
            }
    }

    @Override
    public void onClick(View v) {
        // A new Intent is built on every click, but only the purpose-picker case uses it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_del:
                dialog(2);
                break;
            case R.id.ll_type:
                intent.setClass(this, SelectMoneyPreTypeActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.ll_date:
                showDate();
                break;
            case R.id.titlebar_left_ll:
                dialog(1);
                break;
            case R.id.titlebar_right_Txt:
                // submit declares Exception, so any error while reading the fields or building the
                // request is caught and logged here.
                try {
                    submit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the back key never closes the screen directly; it only closes
        // when the user confirms in the type 1 dialog.
        dialog(1);
    }

}
