/*
 * Builds a form for a new activity request: on creation it fetches the approvers and shows their
 * names, and it lets the user pick start and end date-times through a date dialog that chains into
 * a time dialog. Each chosen value is formatted into a "yyyy-MM-dd H:mm:ss" string, kept in a
 * field and shown in a text view. Submitting reads everything back from the views, checks required
 * fields and time order, posts the form, and on server success returns RESULT_OK and closes. The
 * title back button and the system back key both go through a confirmation dialog before
 * finishing.
 */
package com.talvalor.officetwo.activity.work.admini_apply;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.TimePickerDialogView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/***
 * 新建活动申请
 * ****/
public class AddActivityApplyActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_goback;// 返回键
    private TextView tv_title;//标题栏
    private TextView tv_right;//确定
    private TextView tv_reportObject;// 报批对象
    private LinearLayout ll_sDate, ll_eDate;//开始时间，结束时间
    private TextView tv_sDate, tv_eDate;//开始时间，结束时间
    private EditText et_theme;//活动主题
    private EditText et_money;//活动预算
    private EditText et_objective;//活动目的
    private EditText et_programme;//活动方案

    // 开始时间，结束时间
    Calendar today = Calendar.getInstance();
    /**
     * Hold the picked start and end dates; only year, month and day are set here, and the time of
     * day is kept in the separate strings below.
     */
    protected Calendar startCalendar = Calendar.getInstance();
    protected Calendar endCalendar = Calendar.getInstance();
    /**
     * Set by the start date listener in yyyy-MM-dd form and read by the start time listener, so
     * the time dialog must follow the date dialog.
     */
    private String date = "";//当前日期或开始日期
    /**
     * startDateTime and strEnd hold the full date-time text that the time listeners write; datEnd
     * plays the role of date for the end pickers.
     */
    String startDateTime = "";//开始时间
    String datEnd = "";
    String strEnd = "";//结束时间

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_activity_apply);

        // initView must run before initEvent, because initEvent attaches listeners to views found
        // there, including the title bar views looked up in doTitle.
        initView();
        initEvent();
        // Fills the approver view asynchronously; submit refuses to send while that view is still
        // empty.
        loadReceiverPerson();//加载审批人
    }

    // 控件初始化
    private void initView() {
        doTitle();
        tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);
        ll_sDate = (LinearLayout) findViewById(R.id.ll_sDate);
        ll_eDate = (LinearLayout) findViewById(R.id.ll_eDate);
        tv_sDate = (TextView) findViewById(R.id.tv_sDate);
        tv_eDate = (TextView) findViewById(R.id.tv_eDate);
        et_theme = (EditText) findViewById(R.id.et_theme);
        et_money = (EditText) findViewById(R.id.et_money);
        et_objective = (EditText) findViewById(R.id.et_objective);
        et_programme = (EditText) findViewById(R.id.et_programme);
    }

    // 控件监听事件初始化
    private void initEvent() {
        ll_goback.setOnClickListener(this); // 返回键
        tv_right.setOnClickListener(this);
        ll_sDate.setOnClickListener(this);
        ll_eDate.setOnClickListener(this);
    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("新建活动申请");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right.setText("完成");
        tv_right.setVisibility(View.VISIBLE);
    }

    /***
     * 加载审批人
     */
    private void loadReceiverPerson() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.worksuite.example/apis/examine/examine-users";


        // The request is scoped by the stored user and company ids.
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type", "3");

        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    // Expects a JSON object whose "result" field holds an array of approvers; bad
                    // JSON or a missing field throws, is caught below, and leaves the approver
                    // view empty.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    List<ApprovalPerBean> mList = JSON.parseArray(obj.getString("result"), ApprovalPerBean.class);
                    // With no approvers the hint view is shown and the approver text stays empty,
                    // so submit will stop with the permission toast.
                    if (mList.size() == 0) {
                        findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
                    } else {
                        // Names are joined with commas, e.g. approvers A, B and C give "A,B,C"; a
                        // single approver gives just its name.
                        String person = mList.get(0).getName();
                        if (mList.size() > 1) {
                            for (int i = 1; i < mList.size(); i++) {
                                person += ("," + mList.get(i).getName());
                            }
                        }
                        tv_reportObject.setText(person);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                // Only a toast is shown; the approver view stays empty, which blocks submission.
                toast("请检查网络");
            }
        });
    }

    // 显示开始日期对话框
    private void showStartDate() {
        // These locals are always 0, so the ternaries below always pick today's year, month and
        // day; the month - 1 branch would turn a 1-based month into Calendar's 0-based one.
        int year = 0;
        int month = 0;
        int day = 0;
        DatePickerDialog dlg = new DatePickerDialog(
                AddActivityApplyActivity.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        startCalendar.set(Calendar.YEAR, year);
                        startCalendar.set(Calendar.MONTH, monthOfYear);
                        startCalendar.set(Calendar.DAY_OF_MONTH,
                                dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd", Locale.US);
                        date = sdf.format(startCalendar.getTime());
                        // Opening the time dialog from inside the date listener chains the two
                        // pickers, so a start time is only set after a date was chosen.
                        showStartTimeDialog();
                    }
                }, year == 0 ? today.get(Calendar.YEAR) : year,
                month == 0 ? today.get(Calendar.MONTH) : month - 1,
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    public void showStartTimeDialog() {
        Calendar time = Calendar.getInstance();
        Dialog timeDialog = new TimePickerDialogView(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Minutes are padded to two digits but the hour is not: picking 9 and 5
                        // gives "<date> 9:05:00", which the HH pattern in submit still parses.
                        startDateTime = date + " " + hourOfDay
                                + ":"
                                + (((minute < 10) ? "0" + minute : minute))
                                + ":00";

                        // The text view, not the field, is what submit reads.
                        tv_sDate.setText(startDateTime);
                    }
                }, time.get(Calendar.HOUR_OF_DAY),
                time.get(Calendar.MINUTE), true);
        timeDialog.setTitle("请选择时间");
        timeDialog.show();
        // show() does not block, so this reset runs at once, before the user picks; the listener
        // later writes the new value, and cancelling leaves the field empty while the text view
        // keeps its previous text.
        startDateTime = "";
    }

    // 显示结束日期对话框
    private void showEndDate() {
        // As in showStartDate, these zeros make the dialog open on today's date.
        int year = 0;
        int month = 0;
        int day = 0;
        DatePickerDialog dlg = new DatePickerDialog(
                AddActivityApplyActivity.this,
                new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        endCalendar.set(Calendar.YEAR, year);
                        endCalendar.set(Calendar.MONTH, monthOfYear);
                        endCalendar.set(Calendar.DAY_OF_MONTH,
                                dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat(
                                "yyyy-MM-dd", Locale.US);
                        datEnd = sdf.format(endCalendar.getTime());
                        // Chains into the end time dialog, which builds the final end string from
                        // datEnd.
                        showEndTimeDialog();
                    }
                }, year == 0 ? today.get(Calendar.YEAR) : year,
                month == 0 ? today.get(Calendar.MONTH) : month - 1,
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    // 显示结束时间的小时分钟对话框
    public void showEndTimeDialog() {
        Calendar time = Calendar.getInstance();
        Dialog timeDialog = new TimePickerDialogView(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Same format as the start string, e.g. 14 and 30 give "<datEnd>
                        // 14:30:00".
                        strEnd = datEnd + " " + hourOfDay + ":" + (((minute < 10) ? "0" + minute : minute)) + ":00";
                        tv_eDate.setText(strEnd);
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
        timeDialog.setTitle("请选择时间");
        timeDialog.show();
        strEnd = "";
    }

    /**
     * 提交
     *
     * @throws Exception
     */
    private void submit() throws Exception {
        // All values come from the views, so a start or end only counts once its time dialog was
        // confirmed.
        String receiverPerson = tv_reportObject.getText().toString().trim();
        String theme = et_theme.getText().toString().trim();
        String money = et_money.getText().toString().trim();
        String sDate = tv_sDate.getText().toString().trim();
        String eDate = tv_eDate.getText().toString().trim();
        String objective = et_objective.getText().toString().trim();
        String programme = et_programme.getText().toString().trim();

        // Checks run in this order and stop at the first empty field with its own toast; the plan
        // field is not checked and is sent even when empty.
        if (TextUtils.isEmpty(receiverPerson)) {
            toast("请管理员设置财务审批权限");
        } else if (TextUtils.isEmpty(theme)) {
            toast("请填写活动主题");
        } else if (TextUtils.isEmpty(money)) {
            toast("请填写活动预算");
        } else if (TextUtils.isEmpty(sDate)) {
            toast("请选择活动开始时间");
        } else if (TextUtils.isEmpty(eDate)) {
            toast("请选择活动结束时间");
        } else if (TextUtils.isEmpty(objective)) {
            toast("请填写活动目的");
        } else {
            // 判断结束时间是否大于开始时间
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date startDate = sdf.parse(sDate);
            Date endDate = sdf.parse(eDate);
            // Only a start strictly after the end is rejected; equal start and end times pass.
            if (startDate.compareTo(endDate) > 0) {
                toast("结束时间需大于开始时间");
                return;
            }

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams params = new RequestParams();
            String url = "http://app.worksuite.example/apis/active/add-active";

            params.put("user_id", SharedPrefUtil.getUserID());
            params.put("company_id", SharedPrefUtil.getCompID());
            params.put("theme", theme);
            params.put("budget", money);
            params.put("begin_time", sDate);
            params.put("end_time", eDate);
            params.put("target", objective);
            params.put("plan", programme);

            // Dismissed in both callbacks, so the progress dialog closes however the request ends.
            final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
            client.post(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers,
                                      byte[] responseBody) {
                    dlg.dismiss();
                    try {
                        JSONObject obj = new JSONObject(new String(responseBody));
                        // Any error message is toasted before the success check; on success the
                        // starting activity receives RESULT_OK and the form closes, otherwise it
                        // stays open for correction.
                        JsonUtil.toastWrongMsg(AddActivityApplyActivity.this, obj);
                        if (JsonUtil.isSuccess(obj)) {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (Exception e) {
                        // An unparsable response is only printed and the form stays open.
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers,
                                      byte[] responseBody, Throwable error) {
                    dlg.dismiss();
                    toast("请检查网络");
                }
            });


        }
    }

    // 确认对话框
    private void dialog(final int type) {
        // The dialog_del layout serves as a confirmation box; type 1 shows the edit prompt, type 2
        // the delete prompt.
        View view = View.inflate(this, R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        if (1 == type) {
            tv_title.setText(R.string.determine_edit);
        } else if (2 == type) {
            tv_title.setText(R.string.determine_delete);
        }

        Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();

        // 给取消按钮添加点击事件
        tv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View paramView) {
                dialog.cancel();
            }
        });

        final Dialog finalDialog = dialog;
        tv_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // For type 1, confirming closes the whole form and discards what was entered; type
                // 2 only closes the dialog.
                if (1 == type) {
                    finish();
                    finalDialog.cancel();
                } else if (2 == type) {
                    finalDialog.cancel();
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
        Intent intent = new Intent();

        // Dispatches on view id; the two title bar ids come from the views set up in doTitle.
        switch (v.getId()) {
            case R.id.ll_sDate://开始时间
                showStartDate();
                break;
            case R.id.ll_eDate://结束时间
                showEndDate();
                break;
            case R.id.titlebar_left_ll: // 返回键
                dialog(1);
                break;
            case R.id.titlebar_right_Txt: // 确定

                // Exceptions from submit, such as a date parse failure, are printed and the click
                // has no further effect.
                try {
                    submit();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour so leaving also needs confirmation, the same path as
        // the title back button.
        dialog(1);
    }


}
