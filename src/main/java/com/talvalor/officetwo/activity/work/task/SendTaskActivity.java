/*
 * Screen for publishing a task: the user picks participants on a member-selection screen, picks an
 * end time through a date dialog followed by a time dialog, and types a description. The title
 * bar's complete button then validates these and posts them to the server. Participant ids come
 * back through onActivityResult into IDs. The date picker writes date, which the time picker uses
 * to build the end-time text. checkParam copies that text into choosedate, so checkParam must run
 * before LoadData. The cancel button asks for confirmation before closing.
 */
package com.talvalor.officetwo.activity.work.task;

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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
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
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 发布任务页面
 */
public class SendTaskActivity extends BaseActivity implements
        View.OnClickListener {

    private TextView tv_title, tv_left_cancle, tv_right_complete, tv_doing_man,
            tv_time;
    private EditText et_task_dec;
    private LinearLayout ly_left_txt, ly_rifht_txt;
    private ArrayList<String> id= new ArrayList<String>();
    private ArrayList<String> name=new ArrayList<String>();
    String pernameid = "";
    String diong_manname = "";
    /**
     * Participant ids returned by the selection screen under "key"; handed back to that screen
     * when it is reopened and posted as users.
     */
    String IDs = "";
    protected Calendar mDate = Calendar.getInstance();
    String dateStr = "";
    private int mYear;
    private int mMonth;
    private int mDay;
    private int mHour;
    private int mMinute;
    Calendar today = Calendar.getInstance();
    /**
     * Moment the screen was created, as yyyy-MM-dd HH:mm:ss; checkParam compares the chosen end
     * time against this value, not against the time of submitting.
     */
    String thisdate = "";
    /**
     * End-time text captured by checkParam and sent as end_time by LoadData.
     */
    String choosedate = "";
    private Calendar calendar;
    /**
     * Chosen day as yyyy-MM-dd, set by the date dialog and used by the time dialog as the start of
     * the end-time text.
     */
    private String date = "";
    String timeStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_send_task);
        initView();
        thisdate = DateUtil.getDateNow("yyyy-MM-dd HH:mm:ss");
        calendar = Calendar.getInstance();
        setListener();
    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.send_task);
        ly_left_txt = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ly_rifht_txt = (LinearLayout) findViewById(R.id.titlebar_right_ll);
        tv_left_cancle = (TextView) findViewById(R.id.titlebar_left_Txt);
        tv_left_cancle.setVisibility(View.VISIBLE);
        tv_left_cancle.setText(R.string.cancel);
        tv_right_complete = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right_complete.setVisibility(View.VISIBLE);
        tv_right_complete.setText(R.string.complete);
        tv_doing_man = (TextView) findViewById(R.id.tv_doing_man);
        tv_time = (TextView) findViewById(R.id.tv_end_time);
        et_task_dec = (EditText) findViewById(R.id.et_task_dec);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // Only the participant picker's request code is handled and resultCode is not checked, so
        // any returned Intent replaces the selection, while a null Intent keeps the previous one.
        case 500:
            if (data != null) {
                IDs = data.getExtras().getString("key");
                String val = data.getExtras().getString("val");

                // Only the names reach the label; the matching ids stay in IDs for the request.
                tv_doing_man.setText(val);
            }
            break;

        default:
            break;
        }
    }

    private void setListener() {
        tv_left_cancle.setOnClickListener(this);
        tv_right_complete.setOnClickListener(this);
        tv_time.setOnClickListener(this);
        tv_doing_man.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.tv_end_time:
            showStartDate();
            break;

        case R.id.titlebar_left_Txt:
            dialog();
            break;
        case R.id.titlebar_right_Txt:
            // Posts only when every check passes; checkParam also stores the end time that
            // LoadData sends.
            if (checkParam()) {
                LoadData();
            }
            break;
            
        case R.id.tv_doing_man:// 跳到选择参与人页面
            intent.setClass(SendTaskActivity.this,
                    SelectMemberActivity02.class);
            // Hands the current selection to the picker; its result arrives in onActivityResult
            // under request code 500.
            intent.putExtra("IDs", IDs);
            intent.putExtra("names", tv_doing_man.getText().toString().trim());
            startActivityForResult(intent, 500);
            break;

        }
    }

    /**
     * Choosing a day stores it in date and chains straight into the time picker, so the end time
     * is always picked as day, then time. While mYear, mMonth and mDay are 0, the dialog opens on
     * today's date.
     */
    private void showStartDate() {
        DatePickerDialog dlg = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {

                    public void onDateSet(DatePicker view, int year,
                            int monthOfYear, int dayOfMonth) {
                        mDate.set(Calendar.YEAR, year);
                        mDate.set(Calendar.MONTH, monthOfYear);
                        mDate.set(Calendar.DATE, dayOfMonth);
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                        // 这个格式化的时间
                        date = sdf.format(mDate
                                .getTime());
                        dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                        showStartTimeDialog();
                    }
                }, mYear == 0 ? today.get(Calendar.YEAR) : mYear,
                mMonth == 0 ? today.get(Calendar.MONTH) : -1, mDay == 0 ? today
                        .get(Calendar.DAY_OF_MONTH) : mDay);
        dlg.show();
    }
    
    public void showStartTimeDialog() {
        Calendar time = Calendar.getInstance();
        Dialog timeDialog = new TimePickerDialogView(this,
                new TimePickerDialog.OnTimeSetListener() {

                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay,
                            int minute) {
                        // Builds the end time from the stored day plus the picked hour and minute;
                        // only minutes are zero-padded, so 9 h 5 min gives date + " 9:05:00".
                        timeStr = date + " " + hourOfDay + ":"
                                + (minute < 10 ? ("0" + minute) : minute) + ":"
                                + "00";
                        tv_time.setText(timeStr);
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE),
                true);
        timeDialog.setTitle("请选择时间");
        timeDialog.show();
        // show() does not wait for a choice, so this clears timeStr before the listener sets it
        // later.
        timeStr = "";
    }

    /**
     * Posts the task as form parameters, with user and company taken from shared preferences and
     * the end time from choosedate. A progress dialog covers the request and is dismissed first in
     * both callbacks.
     */
    private void LoadData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/user-task/create-task";
        params.put("userid", SharedPrefUtil.getUserID());
        params.put("companyid", SharedPrefUtil.getCompID());
        params.put("content", et_task_dec.getText().toString().trim());
        params.put("users",IDs);
        params.put("end_time", choosedate);

        final ProgressDialog dlg = ProgressDialog.show(SendTaskActivity.this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    // A success flag in the JSON closes the screen; otherwise the server's error
                    // message is toasted. A body that cannot be parsed only prints a stack trace.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        ActivityUtil.finish(SendTaskActivity.this);
                    } else {
                        JsonUtil.toastWrongMsg(SendTaskActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    // The error body is read for its message field; a null or non-JSON body throws
                    // inside the try, and no toast appears.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // 参数的匹配
    private boolean checkParam() {
        boolean flag = false;

        // Checks run in a fixed order and only the first failure is toasted: the end time must not
        // be before the screen's creation time, then participants, end time and description must
        // each be non-empty. An equal time passes, since only compareTo > 0 rejects.
        choosedate = tv_time.getText().toString().trim();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startDate = sdf.parse(thisdate);
            Date endDate = sdf.parse(choosedate);
            if (startDate.compareTo(endDate) > 0) {// 已过期
                toast("截止时间小于当前时间");
                return flag;
            }
        } catch (Exception e) {
        }

        // If either string fails to parse, for instance while no end time has been chosen, the
        // exception is dropped and the emptiness checks below report the missing field.
        if (TextUtils.isEmpty(tv_doing_man.getText().toString().trim())) {
            toast("参与人不能为空");
        } else if (TextUtils.isEmpty(tv_time.getText().toString().trim())) {
            toast("截止时间为空");
        } else if (TextUtils.isEmpty(et_task_dec.getText().toString().trim())) {
            toast("输入任务详情");
        } else {
            flag = true;
        }
        return flag;

    }

    // 返回时提示退出编辑
    private void dialog() {
        // Confirm-exit dialog built from a shared layout: the left button only dismisses it, and
        // the right button finishes the activity and then dismisses the dialog.
        View view = View.inflate(this, R.layout.dialog_del, null);

        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);

        tv_title.setText("确定退出编辑吗");

        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);

        dialog.show();
        // 左边按钮
        tv_left.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.cancel();
            }
        });

        // 右边按钮
        tv_right.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                dialog.cancel();
            }

        });

    }
}
