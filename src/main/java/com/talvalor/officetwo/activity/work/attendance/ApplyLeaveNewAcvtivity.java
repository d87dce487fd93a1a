/*
 * Builds a leave request form: the user picks a leave type on another screen, sets a start and an
 * end moment through a date picker followed by a time picker, and types hours and a reason. When
 * the form opens it fetches the user's leaders from the server and shows their names joined by
 * commas. Pressing complete checks the fields with checkParam and posts them with LoadData only
 * when that check passes. LoadData sends the start and end strings that checkParam has just read
 * into fields, so it must run right after that check. Cancel asks for confirmation before closing
 * the screen.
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
 * 请假申请
 */

public class ApplyLeaveNewAcvtivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_left_txt, tv_right_txt, tv_title;
    private TextView tv_start_time, tv_end_time, time_name, tv_out_date;
    private EditText et_reason, et_hours;
    private Calendar calendar;
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;

    /**
     * Filled from the leader request; its entries supply the names shown in the report-object
     * label.
     */
    List<AddDayReportActivity.Item> reportObjeceList = new ArrayList<>();
    /**
     * Empty until the leave type screen returns a result; it is sent as leave_config_id, and the
     * request goes out even if no type was picked.
     */
    private String leaveTypeId = "";
    private String name = "";
    /**
     * Overwritten by checkParam from the label texts before each submit, so the initial values are
     * never sent.
     */
    String starttime = " ", endtime = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applyleave_new);

        calendar = Calendar.getInstance();

        // The leader request is started before the views are looked up; its handler writes to
        // time_name only when the reply arrives.
        getLeaderName();
        initView();
        setListener();
    }


    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.new_ask_leave_request);
        tv_left_txt = (TextView) findViewById(R.id.titlebar_left_Txt);
        tv_left_txt.setVisibility(View.VISIBLE);
        tv_left_txt.setText(R.string.cancel);
        tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right_txt.setVisibility(View.VISIBLE);
        tv_right_txt.setText(R.string.complete);
        tv_out_date = (TextView) findViewById(R.id.tv_outdate);
        et_hours = (EditText) findViewById(R.id.et_hours);
        // The phone input class brings up a numeric keypad for the hours field, though the text is
        // sent as typed without number parsing.
        et_hours.setInputType(InputType.TYPE_CLASS_PHONE);
        time_name = (TextView) findViewById(R.id.tv_reportObject);
        tv_start_time = (TextView) findViewById(R.id.tv_sdate);
        tv_end_time = (TextView) findViewById(R.id.tv_edate);

        et_reason = (EditText) findViewById(R.id.et_01);

        //设置选择的名字
        time_name.setText("");
    }

    private void setListener() {
        tv_left_txt.setOnClickListener(this);
        tv_right_txt.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        tv_out_date.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sdate://选择开始时间
                showStartDate();
                break;
            case R.id.tv_edate://选择结束时间
                showeNDDate();
                break;
            case R.id.tv_outdate://选择请假类别名称
                Intent i = new Intent();
                i.setClass(ApplyLeaveNewAcvtivity.this, ApplyLeaveTypeActivity.class);
                i.putExtra("flag", "1");
                // Request code 200 with flag "1"; the result branch in onActivityResult switches
                // on the result code 200, not on this request code.
                startActivityForResult(i, 200);
                break;
            case R.id.titlebar_left_Txt://取消
                dialog();
                break;
            case R.id.titlebar_right_Txt://完成
                // Submission goes ahead only when every check passes, and LoadData reads the start
                // and end fields that checkParam has just refreshed.
                if (checkParam()) {
                    LoadData();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (resultCode) {
            case 200:
                // The selected type's id is kept for the submit request, while its name is only
                // shown on the label.
                leaveTypeId = data.getStringExtra("leaveTypeId");
                name = data.getStringExtra("name");
                tv_out_date.setText(name);
                // The name is cleared once displayed, so the label is the only place the chosen
                // name remains.
                name = "";
                break;
        }
    }

    /**
     * Checks run in a fixed order (hours, start, end, then order of the two moments) and stop at
     * the first failure with a toast. An equal start and end passes, because only compareTo
     * greater than zero is rejected.
     */
    private boolean checkParam() {
        starttime = tv_start_time.getText().toString().trim();
        endtime = tv_end_time.getText().toString().trim();
        if (TextUtils.isEmpty(et_hours.getText().toString().trim())) {
            toast("请填写请假小时！！！");
            return false;
        }
        if (TextUtils.isEmpty(starttime)) {
            toast("请选择开始时间");
            return false;
        }
        if (TextUtils.isEmpty(endtime)) {
            toast("请选择结束时间");
            return false;
        }
        // The pattern matches the text built by the time pickers, date plus hour:minute:00; text
        // that cannot be parsed falls into the catch and shows the format message.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = sdf.parse(starttime);
            Date date2 = sdf.parse(endtime);
            if (date1.compareTo(date2) > 0) {
                toast("结束时间需大于开始时间");
                return false;
            }
        } catch (Exception e) {

            toast("时间格式不正确，请重新选择");
            return false;
        }

        return true;
    }

    /**
     * Sends the form as POST parameters, with user and company ids taken from shared preferences.
     * A progress dialog covers the request and is dismissed in both callbacks before the body is
     * read.
     */
    private void LoadData() {
        String reason = et_reason.getText().toString().trim();
        String hours = et_hours.getText().toString().trim();
        final AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        final String url = "http://portal.example/apis/user-leave/leave-create";
        params.put("userid", SharedPrefUtil.getUserID());
        params.put("companyid", SharedPrefUtil.getCompID());
        params.put("leave_config_id", leaveTypeId);
        params.put("begin_date", starttime);
        params.put("end_date", endtime);
        params.put("reason", reason);
        params.put("hours", hours);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                dlg.dismiss();

                try {
                    // A success result closes the screen; any other result shows the server's
                    // message. A body that is not JSON is caught and only printed, leaving the
                    // screen open with no message.
                    JSONObject obj = new JSONObject(new String(response));
                    if (JsonUtil.isSuccess(obj)) {
                        ActivityUtil.finish(ApplyLeaveNewAcvtivity.this);

                    } else {
                        JsonUtil.toastWrongMsg(ApplyLeaveNewAcvtivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable throwable) {
                dlg.dismiss();
                try {
                    // If the error body is null or lacks a message field, the exception is caught
                    // and printed, so no toast appears.
                    JSONObject obj = new JSONObject(new String(errorResponse));
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getLeaderName() {
        final AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        final String url = "http://portal.example/apis/common/leader";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] response) {
                try {
                    JSONObject obj = new JSONObject(new String(response));
                    if (JsonUtil.isSuccess(obj)) {
                        String json = obj.getString("result");

                        // The result string is parsed as an array of items, and their names are
                        // joined with commas, e.g. three leaders A, B and C give "A,B,C". An empty
                        // array makes get(0) throw; the catch swallows it and the label stays
                        // empty.
                        reportObjeceList = JSON.parseArray(json, AddDayReportActivity.Item.class);
                        String reportObject = reportObjeceList.get(0).name;
                        if (reportObjeceList.size() > 1) {
                            for (int j = 1; j < reportObjeceList.size(); j++) {
                                reportObject = reportObject + "," + reportObjeceList.get(j).name;
                            }
                        }
                        time_name.setText(reportObject);

                    } else {
                        JsonUtil.toastWrongMsg(ApplyLeaveNewAcvtivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] errorResponse, Throwable throwable) {

                toast("请检查网络");
            }
        });
    }

    /*显示日期选项*/
    protected Calendar mDate = Calendar.getInstance();
    /**
     * Holds the value computed from the chosen date by DateUtil.DateToLong; it is written in both
     * date callbacks but not read anywhere here.
     */
    String dateStr = "";
    Calendar today = Calendar.getInstance();
    private String date = "";
    String str = "";

    /**
     * y, m and d stay 0, so each ternary picks today's year, month and day as the picker's
     * starting date.
     */
    private void showStartDate() {
        int y = 0;
        int m = 0;
        int d = 0;

        /*显示日期选择框*/
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, monthOfYear);
                mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // 更新日期
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // Keeps the date part as yyyy-MM-dd; the time callback appends the hour and minute
                // to this field to form the full start string.
                date = sdf.format(mDate.getTime());
                dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                // The time picker opens only after a date is chosen, so the start label is set
                // only when both steps complete.
                showStartTimeDialog();

            }

        }, y == 0 ? today.get(Calendar.YEAR) : y, m == 0 ? today.get(Calendar.MONTH) : m - 1, d == 0 ? today.get(Calendar.DAY_OF_MONTH) : d);
        dlg.show();
    }

    public void showStartTimeDialog() {
        Calendar time = Calendar.getInstance();
        Dialog timeDialog = new TimePickerDialogView(
                this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                        // Only the minute is zero-padded, e.g. hour 9 and minute 5 give date + "
                        // 9:05:00", while the seconds are always ":00".
                        str = date + " " + hourOfDay + ":" +
                                (minute < 10 ? ("0" + minute) : minute) + ":00";
                        tv_start_time.setText(str);
                    }

                },
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);

        timeDialog.setTitle("请选择时间");
        timeDialog.show();
        // show returns before the user picks a time, so this clears str right away; the callback
        // fills it later.
        str = "";
    }

    /**
     * End-side counterparts of date and str, so picking an end moment does not overwrite the start
     * values.
     */
    String datEnd = "";
    String strEnd = "";

    private void showeNDDate() {
        int y = 0;
        int m = 0;
        int d = 0;

        /*显示日期选择框*/
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, monthOfYear);
                mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // 更新日期
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                // The end date goes into datEnd, which the end time callback combines with the
                // chosen time.
                datEnd = sdf.format(mDate.getTime());
                dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                showEndTimeDialog();

            }

        }, y == 0 ? today.get(Calendar.YEAR) : y, m == 0 ? today.get(Calendar.MONTH) : m - 1, d == 0 ? today.get(Calendar.DAY_OF_MONTH) : d);
        dlg.show();
    }

    public void showEndTimeDialog() {
        Calendar time = Calendar.getInstance();
        Dialog timeDialog = new TimePickerDialogView(
                this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                                          int minute) {

                        // Same format as the start string, so checkParam can parse both with one
                        // pattern.
                        strEnd = datEnd + " " + hourOfDay + ":" +
                                (minute < 10 ? ("0" + minute) : minute) + ":00";
                        tv_end_time.setText(strEnd);
                    }

                },
                time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);

        timeDialog.setTitle("请选择时间");
        timeDialog.show();
        // Cleared as soon as the dialog is shown; onTimeSet reassigns it when a time is chosen.
        strEnd = "";
    }

    /**
     * Confirmation before leaving: the left button only closes the dialog, and the right one
     * finishes the activity and then closes the dialog.
     */
    private void dialog() {
        View dialogView = View.inflate(this, R.layout.dialog_del, null);// 获取自定义布局
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        Button tv_left = (Button) dialogView.findViewById(R.id.tv_left);
        Button tv_right = (Button) dialogView.findViewById(R.id.tv_right);
        tv_title.setText("确定退出编辑吗");
        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(dialogView);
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
                finish();
                dialog.cancel();

            }
        });
    }


}
