/*
 * Lets the user edit or delete an existing seal-use application, identified by the "ID" intent
 * extra. On creation it starts two independent requests. One fetches the application detail and
 * fills in the type, the use and return dates and the reason. The other fetches the approvers and
 * shows their names joined by commas. The type comes back from SelectAkikoTypeActivity under
 * request code 200, and the dates come from date pickers that write yyyy-MM-dd text, which submit
 * later parses and sends. A successful edit or delete sets RESULT_OK and finishes, and leaving by
 * back or the title bar is confirmed through a shared dialog.
 */
package com.talvalor.officetwo.activity.work.admini_apply;

import android.app.Activity;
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
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑用章申请
 */
public class UpdataAkikoApplyActivity extends BaseActivity implements View.OnClickListener {

    /** 标题 */
    private TextView tv_title;
    /** 返回 */
    private LinearLayout ll_goback;
    /**
     * Holds the reason text; setData fills it from "reason" and submit sends it back under the
     * same key.
     */
    private EditText et_note;
    /** 印章类型 */
    private LinearLayout ll_type;
    /**
     * Clickable rows for the use date and the return date; each opens a picker that writes into
     * tv_sDate or tv_eDate.
     */
    private LinearLayout ll_sDate;
    private LinearLayout ll_eDate;

    /**
     * Title-bar "完成" action, which triggers submit.
     */
    private TextView tv_right;
    /**
     * Shows the approver names; submit refuses to send while it is empty.
     */
    private TextView tv_reportObject;
    private TextView tv_type;
    private TextView tv_sDate;
    private TextView tv_eDate;

    /**
     * The layout is activity_add_akiko_apply, so initView makes this delete button visible for
     * this screen.
     */
    private Button btn_del;
    /**
     * Sent as "chapter_id" by load, submit and del; onCreate overwrites it with getStringExtra,
     * which returns null when the extra is absent.
     */
    String ID = "";
    /**
     * Type key sent as "chapter_type"; set by setData from the detail or by onActivityResult from
     * the picker's "key", and it must be non-empty for submit to proceed.
     */
    String typeID = "";

    /**
     * Calendars the pickers update field by field before formatting the chosen day.
     */
    protected Calendar mSDate = Calendar.getInstance();
    protected Calendar mEDate = Calendar.getInstance();
    /**
     * Receive DateUtil.DateToLong of each picked yyyy-MM-dd string; submit reads the dates from
     * the text views.
     */
    String sDateStr = "";
    String eDateStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initEvent because the listeners are set on views found there.
        // The two requests run concurrently, so their responses may arrive in either order.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_akiko_apply);
        ID = getIntent().getStringExtra("ID");
        initView();
        initEvent();
        load();
        loadReceiverPerson();
    }

    /**
     * Calls doTitle first because doTitle assigns ll_goback and tv_right, which initEvent later
     * needs.
     */
    private void initView() {
        doTitle();
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        ll_sDate= (LinearLayout) findViewById(R.id.ll_sDate);
        ll_eDate= (LinearLayout) findViewById(R.id.ll_eDate);
        tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);
        tv_type = (TextView) findViewById(R.id.tv_type);
        tv_sDate= (TextView) findViewById(R.id.tv_sDate);
        tv_eDate= (TextView) findViewById(R.id.tv_eDate);
        et_note = (EditText) findViewById(R.id.et_note);
        btn_del = (Button) findViewById(R.id.btn_del);
        btn_del.setVisibility(View.VISIBLE);
    }



    /**
     * Every view registered here is dispatched by the single onClick switch on its id.
     */
    private void initEvent() {
        ll_goback.setOnClickListener(this);
        tv_right.setOnClickListener(this);

        ll_type.setOnClickListener(this);
        ll_sDate.setOnClickListener(this);
        ll_eDate.setOnClickListener(this);
        btn_del.setOnClickListener(this);
    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("编辑用章申请");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right.setText("完成");
        tv_right.setVisibility(View.VISIBLE );
    }

    /**
     * Requests the approvers with "type" 3 and parses the "result" array. An empty list shows
     * tv_remind; otherwise names are joined, so A, B and C become "A,B,C". A parse failure is only
     * logged, leaving the text empty, so submit then stops at the approver check.
     */
    private void loadReceiverPerson() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.worksuite.example/apis/examine/examine-users";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type", "3");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    List<ApprovalPerBean> mList = JSON.parseArray(
                            new JSONObject(new String(responseBody)).getString("result"),
                            ApprovalPerBean.class);
                    if (mList.size() == 0) {
                        findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
                    } else {
                        String person = mList.get(0).getName();
                        if (mList.size() > 1){
                            for (int i = 1;i<mList.size();i++){
                                person += ","+mList.get(i).getName();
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

    /**
     * Shows a progress dialog, which both callbacks dismiss. setData runs only when
     * JsonUtil.isSuccess accepts the response; otherwise JsonUtil.toastWrongMsg reports it.
     */
    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.worksuite.example/apis/chapter/chapter-detail";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("chapter_id", ID);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        setData(obj);
                    } else {
                        JsonUtil.toastWrongMsg(UpdataAkikoApplyActivity.this, obj);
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
     * The "result" value is read as a string and parsed again as an object. Each getString throws
     * on a missing key, and load catches and logs that. Fields set before the missing key keep
     * their new values.
     */
    private void setData(JSONObject obj) throws Exception {
        JSONObject o = new JSONObject(obj.getString("result"));
        typeID = o.getString("chapter_type");
        tv_type.setText(o.getString("chapter_type_name"));
        tv_sDate.setText(o.getString("user_time"));
        tv_eDate.setText(o.getString("return_time"));
        et_note.setText(o.getString("reason"));
    }

    /**
     * Checks approvers, type, use date and return date in that order, showing only the first
     * failing message. Equal dates pass because compareTo returns 0; a use date one day after the
     * return date gives a positive result and is rejected. A ParseException propagates to onClick,
     * which only logs it.
     */
    private void submit() throws Exception{
        String receiverPerson = tv_reportObject.getText().toString().trim();
        String sDate = tv_sDate.getText().toString().trim();
        String eDate = tv_eDate.getText().toString().trim();
        String note = et_note.getText().toString().trim();

        if (TextUtils.isEmpty(receiverPerson)) {
            toast("请管理员设置财务审批权限");
        } else if (TextUtils.isEmpty(typeID)) {
            toast("请选择印章类型");
        } else if (TextUtils.isEmpty(sDate)) {
            toast("请选择使用时间");
        } else if (TextUtils.isEmpty(eDate)) {
            toast("请选择归还时间");
        } else {
            // Uses the same yyyy-MM-dd pattern the pickers write, so picked text parses directly.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date startDate = sdf.parse(sDate);
            Date endDate = sdf.parse(eDate);
            if (startDate.compareTo(endDate) > 0) {
                toast("归还时间需大于使用时间");
            } else {
                AsyncHttpClient client = new AsyncHttpClient();
                RequestParams params = new RequestParams();
                String url = "http://app.worksuite.example/apis/chapter/edit-chapter";
                params.put("user_id", SharedPrefUtil.getUserID());
                params.put("company_id", SharedPrefUtil.getCompID());
                params.put("chapter_id", ID);
                params.put("chapter_type", typeID);
                params.put("user_time", sDate);
                params.put("return_time", eDate);
                params.put("reason", note);
                final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
                client.post(url, params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        dlg.dismiss();
                        try {
                            JSONObject obj = new JSONObject(new String(responseBody));
                            // The response message is passed to toastWrongMsg whatever the
                            // outcome; the result is set and the screen closed only on success.
                            JsonUtil.toastWrongMsg(UpdataAkikoApplyActivity.this, obj);
                            if (JsonUtil.isSuccess(obj)) {
                                setResult(Activity.RESULT_OK);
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
    }

    /**
     * Opens the picker on the current use date. Text longer than 4 characters is split on "-".
     * Text with month 03 gives month 3, which is passed as 2 because DatePickerDialog months are
     * 0-based. Empty text, or any part equal to 0, falls back to today's value for that field.
     */
    private void showStartDate() {
        Calendar today = Calendar.getInstance();
        String exsits_time = tv_sDate.getText().toString().trim();
        int year = 0, month = 0, day = 0;
        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }


        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mSDate.set(Calendar.YEAR, year);
                mSDate.set(Calendar.MONTH, monthOfYear);
                mSDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Locale.US keeps the formatted digits ASCII, so submit's parser reads them back.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(mSDate.getTime());
                sDateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                tv_sDate.setText(date);
            }
        }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today
                .get(Calendar.MONTH) : month - 1, day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);


        dlg.show();
    }

    /**
     * Mirrors showStartDate for the return date, writing into mEDate, eDateStr and tv_eDate.
     */
    private void showEndDate() {
        Calendar today = Calendar.getInstance();
        String exsits_time = tv_eDate.getText().toString().trim();
        int year = 0, month = 0, day = 0;
        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }


        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mEDate.set(Calendar.YEAR, year);
                mEDate.set(Calendar.MONTH, monthOfYear);
                mEDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                String date = sdf.format(mEDate.getTime());
                eDateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                tv_eDate.setText(date);
            }
        }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today
                .get(Calendar.MONTH) : month - 1, day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);


        dlg.show();
    }

    /**
     * Deletes by "chapter_id" with a GET request. On success it sets RESULT_OK before finishing so
     * the calling screen receives the result.
     */
    private void del() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.worksuite.example/apis/chapter/delete-chapter";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("chapter_id", ID);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JsonUtil.toastWrongMsg(UpdataAkikoApplyActivity.this, obj);
                    if (JsonUtil.isSuccess(obj)) {
                        setResult(Activity.RESULT_OK);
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
     * Shared confirmation dialog: type 1 confirms leaving without saving, type 2 confirms
     * deletion. The left button only cancels it, and any other type leaves the title text and
     * right button unset.
     */
    private void dialog(final int type) {
        View view = View.inflate(this,
                R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        if (1 == type) {//编辑
            tv_title.setText(R.string.determine_edit);
        } else if (2 == type) {// 删除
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
                    // cancel still runs after finish because finish only schedules the activity's
                    // teardown.
                    finish();
                    dialog.cancel();
                } else if (2 == type) {
                    // del runs asynchronously, so the dialog closes while the progress dialog
                    // shows the request.
                    del();
                    dialog.cancel();
                }
            }
        });
    }

    /**
     * Reacts only to RESULT_OK with request code 200. A null intent leaves the current type
     * unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    case 200:
                        if (data != null) {
                            // "key" becomes the type sent by submit; "val" is only the displayed
                            // name.
                            typeID = data.getExtras().getString("key");
                            tv_type.setText(data.getExtras().getString("val"));
                        }
                        break;
                }
                break;
        }
    }

    @Override
    public void onClick(View v) {
        // The intent is used only for the type picker branch.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_sDate:
                showStartDate();
                break;
            case R.id.ll_eDate:
                showEndDate();
                break;
            case R.id.btn_del:
                dialog(2);
                break;
            case R.id.ll_type:
                intent.setClass(this, SelectAkikoTypeActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.titlebar_left_ll:
                dialog(1);
                break;
            case R.id.titlebar_right_Txt:
                // submit declares Exception for date parsing, so failures here are logged and no
                // message is shown.
                try {
                    submit();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Routes back through the leave confirmation instead of calling super, so the screen closes
     * only when the user confirms.
     */
    @Override
    public void onBackPressed() {
        dialog(1);
    }
}
