/*
 * Lets the user edit or delete one existing leave request whose id, start, end, hours and reason
 * come in through the launching Intent. onCreate also sends two requests, one for the hours
 * balance and one for the approver names, and each callback writes its result straight into a
 * label. Start and end are each chosen by a date picker that opens a time picker. The date is
 * passed to the time step through the date or datEnd field, and the label ends up as "date
 * H:mm:00". The Complete button runs checkParam, which fills begindate and enddate, and then
 * LoadData sends them. Both a successful edit and a successful delete close the screen.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.report.AddDayReportActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.TimePickerDialogView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 编辑调休申请
 *
 */
public class PaidLeaveEditActivity extends BaseActivity implements OnClickListener {
    private TextView tv_title;
    private TextView tv_left_txt;
    private TextView tv_right_txt;
    private EditText et_hours, et_reason;
    private Button btn_delete;
    private TextView tv_start_time, tv_end_time, tv_paidtime_01, tv_paidtime_02;
    /**
     * Holds the parsed approver list. getLeaderName replaces it with each successful response.
     */
    List<AddDayReportActivity.Item> reportObjeceList = new ArrayList<AddDayReportActivity.Item>();
    private TextView time_name;
    /**
     * Shared by the start and end date pickers. Each pick overwrites year, month and day, so it
     * keeps only the most recent selection.
     */
    protected Calendar mDate = Calendar.getInstance();
    String dateStr = "";
    String dateEnd = "";
    /**
     * Captured once when the activity is created. Both date pickers open on this day.
     */
    Calendar today = Calendar.getInstance();
    /**
     * The strings start empty rather than null. The ones taken from the Intent become null if that
     * extra is absent.
     */
    String id = "", startTiem = "", endTime = "", approver_per = "", time = "", reason = "", begindate = "", enddate = "", allPaidtime = "",
            systime = "";
    int alltime = 0, paidtime = 0, sytime = 0;


    /**
     * Starts the balance request before the views exist. This is only possible because its
     * callback runs after onCreate has finished and tv_paidtime_01 has been assigned.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_paidleave_edit);
        LoadPaidleaveTime();//调休时间
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        startTiem = intent.getStringExtra("begin_date");
        endTime = intent.getStringExtra("end_time");
        time = intent.getStringExtra("time");
        reason = intent.getStringExtra("reason");
        // initView also calls initData, so the form is filled from the extras read just above.
        // Reading them after initView would show empty fields.
        initView();
        setListener();
        getLeaderName();
    }


    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("编辑调休申请");
        tv_left_txt = (TextView) findViewById(R.id.titlebar_left_Txt);
        tv_left_txt.setVisibility(View.VISIBLE);

        tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right_txt.setVisibility(View.VISIBLE);
        tv_right_txt.setText(R.string.complete);

        time_name = (TextView) findViewById(R.id.tv_reportObject);
        btn_delete = (Button) findViewById(R.id.btn_del);
        btn_delete.setVisibility(View.VISIBLE);
        tv_start_time = (TextView) findViewById(R.id.tv_sdate);
        tv_end_time = (TextView) findViewById(R.id.tv_edate);


        et_hours = (EditText) findViewById(R.id.et_hours);
        // The input type only changes the keyboard. The hours text is checked for emptiness alone
        // and is sent as typed.
        et_hours.setInputType(InputType.TYPE_CLASS_PHONE);//电话键盘
        et_reason = (EditText) findViewById(R.id.et_01);
        et_reason.setVisibility(View.VISIBLE);
        tv_paidtime_01 = (TextView) findViewById(R.id.tv_paidtime);
        tv_paidtime_02 = (TextView) findViewById(R.id.tv_paid_time_01);
        // Must run after all findViewById calls, because initData writes to every one of these
        // views.
        initData();
    }

    /**
     * Copies the Intent values into the form. allPaidtime and approver_per are still empty at this
     * point. The balance label is filled later by LoadPaidleaveTime's callback, and the approver
     * label by getLeaderName's callback.
     */
    private void initData() {
        // The requested hours fill both this label and the editable hours field below it.
        tv_paidtime_02.setText(time);//申请天数
        tv_paidtime_01.setText(allPaidtime);//总天数
        time_name.setText(approver_per);//审批人
        tv_start_time.setText(startTiem);
        tv_end_time.setText(endTime);
        et_hours.setText(time);
        et_reason.setText(reason);
    }


    private void setListener() {
        tv_left_txt.setOnClickListener(this);
        tv_right_txt.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        btn_delete.setOnClickListener(this);
    }

    /**
     * Sends each registered view to its action. The back text and the delete button only open a
     * confirmation dialog. Complete sends the form only if checkParam passes.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                dialogDetele();
                break;
            case R.id.tv_sdate:
                showStartDate();
                break;
            case R.id.tv_edate:
                showeNDDate();
                break;
            case R.id.titlebar_left_Txt:
                dialog();
                break;
            case R.id.titlebar_right_Txt:
                // checkParam must run first, because it assigns the begindate and enddate fields
                // that LoadData sends.
                if (checkParam()) {
                    LoadData();
                }

                break;
        }
    }

    /**
     * Returns false after toasting the first problem found, in this order: empty start, empty end,
     * empty hours, unparsable date, end day before start day.
     */
    private boolean checkParam() {
        // Stores the full label text, time included. This is what the server receives as
        // begin_date and end_date.
        begindate = tv_start_time.getText().toString().trim();
        enddate = tv_end_time.getText().toString().trim();
        if (TextUtils.isEmpty(tv_start_time.getText().toString().trim())) {
            toast("请选择开始时间");
            return false;
        } else if (TextUtils.isEmpty(tv_end_time.getText().toString().trim())) {
            toast("请选择结束时间时间");
            return false;
        } else if (TextUtils.isEmpty(et_hours.getText().toString().trim())) {
            toast("请输入调休时间！！！");
            return false;
        } else {
            // parse reads only the leading yyyy-MM-dd and ignores the rest, so "date 9:05:00"
            // compares by day alone. A start and end on the same day compare equal whatever their
            // times, and the check passes.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date d1 = sdf.parse(begindate);
                Date d2 = sdf.parse(enddate);
                // compareTo is greater than zero only when the end day is strictly earlier. Equal
                // days are accepted.
                if (d1.compareTo(d2) > 0) {
                    toast("结束日期小于开始日期");
                    return false;
                }
            } catch (Exception e) {
                toast("时间格式不正确，请重新选择");
                return false;
            }
        }
        return true;
    }

    /**
     * 保存
     */
    private void LoadData() {
        // Depends on checkParam having just refreshed begindate and enddate. The reason and hours
        // are read again here, so edits made after validation are still sent.
        reason = et_reason.getText().toString().trim();
        String hours = et_hours.getText().toString().trim();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.attendance.example/apis/days-off/edit-reset";
        params.put("id", id);
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("begin_date", begindate);
        params.put("end_date", enddate);
        params.put("time", hours);
        params.put("reason", reason);
        // Blocks the screen until either callback dismisses it. Both callbacks dismiss it before
        // parsing, so a bad body cannot leave it showing.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // On success the activity closes. Any other result shows the server's message
                    // through JsonUtil, and the form stays open for another try.
                    if (JsonUtil.isSuccess(obj)) {
                        ActivityUtil.finish(PaidLeaveEditActivity.this);
                    } else {
                        JsonUtil.toastWrongMsg(PaidLeaveEditActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    // A null body makes new String throw, as does a missing "message" key. Both
                    // cases are caught and printed, and no toast appears.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    String msg = obj.getString("message");
                    PaidLeaveEditActivity.this.toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 删除
     */
    private void deleteData() {
        // Sent only from the confirmation dialog. Unlike the edit request, it also sends user_id,
        // and it has the same success and failure handling as LoadData.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.attendance.example/apis/days-off/delete-reset";
        params.put("id", id);
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("user_id", SharedPrefUtil.getUserID());
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        ActivityUtil.finish(PaidLeaveEditActivity.this);
                    } else {
                        JsonUtil.toastWrongMsg(PaidLeaveEditActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    String msg = obj.getString("message");
                    PaidLeaveEditActivity.this.toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Carries the chosen start day from the date callback to showStartTimeDialog's time callback.
     */
    private String date = "";

    private void showStartDate() {
        // The year, month and day locals are always zero. The ternaries therefore always pick
        // today's values, so the picker opens on the current date.
        int year = 0;
        int month = 0;
        int day = 0;
        DatePickerDialog dlg = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        mDate.set(Calendar.YEAR, year);
                        mDate.set(Calendar.MONTH, monthOfYear);
                        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        // Locale.US keeps the digits ASCII, so the yyyy-MM-dd prefix always parses
                        // in checkParam.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        date = sdf.format(mDate.getTime());
                        dateStr = DateUtil
                                .DateToLong(date, "yyyy-MM-dd");
                        // The time dialog opens only after a date is set. Cancelling the date
                        // picker leaves the start label unchanged.
                        showStartTimeDialog();
                    }
                }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today.get(Calendar.MONTH)
                : -1, day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    String startTimeStr = "";

    /**
     * Opens a time picker preset to the current hour and minute. The label is written only when a
     * time is confirmed.
     */
    public void showStartTimeDialog() {
        Calendar time = Calendar.getInstance();
        Dialog timeDialog = new TimePickerDialogView(this, new
                TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int
                            minute) {
                        // Pads the minute but not the hour. For example, 9 and 5 give "date
                        // 9:05:00", and 14 and 30 give "date 14:30:00".
                        startTimeStr = date + " " + hourOfDay + ":"
                                + ((minute < 10) ? "0" + minute : minute) + ":00";//开始时间
                        tv_start_time.setText(startTimeStr);

                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
        timeDialog.setTitle("请选择时间");
        timeDialog.show();
        // show() does not wait for the user, so this clear runs before onTimeSet. The listener
        // assigns the field again when a time is picked.
        startTimeStr = "";
    }

    /**
     * The end picker's counterpart to date. It is read by the end time callback.
     */
    private String datEnd = "";

    /**
     * Works like showStartDate but stores the day in datEnd and continues to showEndTimeDialog.
     * Because it shares mDate, it replaces whatever the start pick left there.
     */
    private void showeNDDate() {
        int year = 0;
        int month = 0;
        int day = 0;
        DatePickerDialog dlg = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year,
                                          int monthOfYear, int dayOfMonth) {
                        mDate.set(Calendar.YEAR, year);
                        mDate.set(Calendar.MONTH, monthOfYear);
                        mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        datEnd = sdf.format(mDate.getTime());
                        dateStr = DateUtil
                                .DateToLong(date, "yyyy-MM-dd");
                        showEndTimeDialog();
                    }
                }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today.get(Calendar.MONTH)
                : -1, day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    String strEnd = "";

    /**
     * Builds the end label in the same "day H:mm:00" form as the start label, using datEnd as the
     * day.
     */
    public void showEndTimeDialog() {
        Calendar time = Calendar.getInstance();
        Dialog timeDialog = new TimePickerDialogView(this, new
                TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int
                            minute) {
                        strEnd = datEnd + " " + hourOfDay + ":"
                                + ((minute < 10) ? "0" + minute : minute) + ":00";//结束时间
                        tv_end_time.setText(strEnd);

                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
        timeDialog.setTitle("请选择时间");
        timeDialog.show();
        // Runs right after show(), before any time is chosen. strEnd is assigned again in
        // onTimeSet.
        strEnd = "";
    }

    /**
     * Confirms leaving without saving. The right button finishes the activity and the left button
     * only closes the dialog.
     */
    private void dialog() {
        View view = View.inflate(PaidLeaveEditActivity.this, R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        tv_title.setText("确定退出编辑吗");
        final Dialog dialog = new Dialog(PaidLeaveEditActivity.this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();
        tv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.cancel();

            }
        });
    }

    /**
     * 获取上级
     */
    private void getLeaderName() {
        // Shows no progress dialog. The approver label stays empty until the reply arrives, and a
        // failure produces only a network toast.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.attendance.example/apis/common/leader";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        String json = obj.getString("result");
                        // The result is expected to be a JSON array of Items. A different shape
                        // throws, and the exception is caught below.
                        reportObjeceList = JSON.parseArray(json, AddDayReportActivity.Item.class);
                        // Joins every name with commas, so three approvers named A, B and C become
                        // "A,B,C". An empty array makes get(0) throw, which leaves the label
                        // unchanged.
                        String reportObject = reportObjeceList.get(0).name;
                        if (reportObjeceList.size() > 1) {
                            for (int i = 1; i < reportObjeceList.size(); i++) {
                                reportObject += ("," + reportObjeceList.get(i).name);
                            }
                        }
                        time_name.setText(reportObject);
                    } else {
                        JsonUtil.toastWrongMsg(PaidLeaveEditActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                toast("请检查网络");
            }
        });
    }

    /**
     * Confirms deletion. Only the right button calls deleteData, and the dialog closes at once
     * while the request runs.
     */
    private void dialogDetele() {
        View view = View.inflate(PaidLeaveEditActivity.this, R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        tv_title.setText("确定删除吗");
        final Dialog dialog = new Dialog(PaidLeaveEditActivity.this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();
        tv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        tv_right.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity closes only when deleteData's server response reports success.
                deleteData();
                dialog.cancel();

            }
        });
    }

    /**
     * 获取调休时间
     */
    private void LoadPaidleaveTime() {
        // Fetches the balance shown in tv_paidtime_01. Its progress dialog opens during onCreate,
        // before the layout is filled.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.attendance.example/apis/days-off/reset";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        // The balance text is stored and shown before the integer parse. A
                        // non-integer result such as "7.5" still appears in the label, even though
                        // alltime stays 0.
                        allPaidtime = obj.getString("result");
                        tv_paidtime_01.setText(obj.getString("result"));
                        // Integer.valueOf throws NumberFormatException for non-integer text. It is
                        // caught and printed below.
                        alltime = Integer.valueOf(allPaidtime);
                    } else {
                        JsonUtil.toastWrongMsg(PaidLeaveEditActivity.this, obj);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    // Like the other failure handlers, this relies on the error body carrying a
                    // "message" key. Without one, nothing is shown.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    String msg = obj.getString("message");
                    PaidLeaveEditActivity.this.toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
