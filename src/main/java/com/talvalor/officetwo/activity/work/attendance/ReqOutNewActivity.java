/*
 * Builds a form for requesting time out of the office. A date picker fills the out date, two time
 * pickers fill the start and end times, and an edit field holds the reason. On creation it asks
 * the server for the user's leaders and shows their names joined by commas. Tapping the title
 * bar's right text runs checkParam, which copies both times into begindate and enddate and
 * validates the form; only then does LoadData send every field with the stored user and company
 * ids and close the screen on success. The left text asks for confirmation before leaving without
 * sending.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the click listener for its own title bar texts and picker fields, so every tap is routed
 * through onClick by view id.
 */
public class ReqOutNewActivity extends BaseActivity implements View.OnClickListener{

    /*
     *
     * 新建
     *
     *
     * */

    private TextView tv_title;
    private TextView tv_left_txt,tv_right_txt;

    /**
     * Replaced as a whole by the leader response; it starts empty so it is never null before that
     * request returns.
     */
    List<AddDayReportActivity.Item> reportObjeceList = new ArrayList<AddDayReportActivity.Item>();

    private TextView time_name;
    private TextView tv_out_date, tv_start_time, tv_end_time;
    private EditText et_reason;

    /**
     * Set from the chosen out date through DateUtil.DateToLong; LoadData sends the displayed date
     * text, not this value.
     */
    String dateStr = "";
    String dateEnd = "";
    /**
     * Captured when the activity object is constructed, so the date picker's default day stays
     * fixed at that moment while the screen remains open.
     */
    Calendar today = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // getLeaderName starts before initView, but its response handler runs later, after
        // time_name has already been looked up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reqout_new);
        getLeaderName();
        initView();
        setListener();
    }

    private void initView() {
        tv_title = (TextView)findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.new_out_request);
        tv_left_txt = (TextView)findViewById(R.id.titlebar_left_Txt);
        tv_left_txt.setVisibility(View.VISIBLE);
        tv_left_txt.setText(R.string.cancel);
        tv_right_txt = (TextView)findViewById(R.id.titlebar_right_Txt);
        tv_right_txt.setVisibility(View.VISIBLE);
        tv_right_txt.setText(R.string.complete);

        tv_out_date = (TextView) findViewById(R.id.tv_outdate);
        time_name = (TextView) findViewById(R.id.tv_reportObject);
        tv_start_time = (TextView) findViewById(R.id.tv_sdate);
        tv_end_time = (TextView) findViewById(R.id.tv_edate);
        et_reason = (EditText) findViewById(R.id.et_01);
    }

    private void setListener() {
        tv_left_txt.setOnClickListener(this);
        tv_right_txt.setOnClickListener(this);
        tv_out_date.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_sdate:
                showStartTimeDialog();
                break;
            case R.id.tv_edate:
                showEndTimeDialog();
                break;
            case R.id.tv_outdate:
                showOutDate();
                break;
            case R.id.titlebar_left_Txt:
                dialog();
                break;
            case R.id.titlebar_right_Txt:
                // Validation has to come first, because checkParam is what copies the time texts
                // into begindate and enddate, which LoadData then sends.
                if (checkParam()) {
                    LoadData();
                }
                break;
            default:
                break;
        }

    }


    /**
     * Sends the request as GET with query parameters and keeps a progress dialog up until one of
     * the callbacks dismisses it. A success flag closes the activity through ActivityUtil; any
     * other reply shows the server's message through JsonUtil. Parse errors are only printed.
     */
    private void LoadData() {
        String out_date = tv_out_date.getText().toString().trim();
        String reason = et_reason.getText().toString().trim();

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://service.example/apis/work-out/create";
        params.put("user_id", SharedPrefUtil.getUserID() );
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("reason", reason);
        params.put("begin_date", begindate);
        params.put("out_date", out_date);
        params.put("end_date", enddate);

        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, org.apache.http.Header[] headers, byte[] bytes) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(bytes));
                    if (JsonUtil.isSuccess(obj)) {
                        ActivityUtil.finish(ReqOutNewActivity.this);
                    } else {
                        JsonUtil.toastWrongMsg(ReqOutNewActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                dlg.dismiss();
                try {
                    // Even a failed request has its body parsed as JSON, and the "message" field
                    // is shown as a toast. If parsing fails the error is printed and nothing is
                    // shown.
                    JSONObject obj = new JSONObject(new String(bytes));
                    String msg = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    /**
     * Returns true only when the out date and both times are non-empty and the start is not later
     * than the end. Each missing field shows its own toast, and the first missing one in the order
     * date, start, end wins. Equal times pass. begindate and enddate are overwritten even when
     * this returns false.
     */
    private boolean checkParam() {
        begindate = tv_start_time.getText().toString().trim();
        enddate = tv_end_time.getText().toString().trim();
        if (TextUtils.isEmpty(tv_out_date.getText().toString().trim())) {
            toast("外出日期不能为空！");
        } else if (TextUtils.isEmpty(tv_start_time.getText().toString().trim())) {
            toast("外出开始时间为空！");
        } else if (TextUtils.isEmpty(tv_end_time.getText().toString().trim())) {
            toast("外出结束时间为空！");
        } else {

            // Both times are parsed as clock values on the same day. Start "9:05" and end "14:30"
            // become 09:05 and 14:30, compareTo is negative, and the pair passes. Start "14:30"
            // with end "9:05" gives a positive result and is rejected. A parse exception is
            // swallowed, and the method then returns true.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
            try {
                Date startDate = sdf.parse(begindate);
                Date endDate = sdf.parse(enddate);
                if (startDate.compareTo(endDate) > 0) {
                    toast("结束时间小于开始时间");
                    return false;
                }
            } catch (Exception e) {
            }

            return true;
        }
        return false;
    }

    /**
     * Fetches the leaders for the stored user and company. The result array is mapped to
     * AddDayReportActivity.Item, and each item's name goes into the report object label.
     */
    private void getLeaderName() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://service.example/apis/common/leader";
        params.put("user_id", SharedPrefUtil.getUserID() );
        params.put("company_id", SharedPrefUtil.getCompID());


        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, org.apache.http.Header[] headers, byte[] bytes) {
                try {
                    JSONObject obj = new JSONObject(new String(bytes));
                    if (JsonUtil.isSuccess(obj)) {
                        String json = obj.getString("result");
                        reportObjeceList = JSON.parseArray(json, AddDayReportActivity.Item.class);
                        // An empty result array makes get(0) throw. The catch below prints the
                        // error, and the label keeps the text it already had.
                        String reportObject = reportObjeceList.get(0).name;
                        if (reportObjeceList.size() > 1) {
                            // Joins the names in response order, so the names A, B and C become
                            // "A,B,C".
                            for (int j = 1; j < reportObjeceList.size(); j++) {
                                reportObject = reportObject + "," + reportObjeceList.get(j).name;
                            }
                        }
                        time_name.setText(reportObject);
                    } else {
                        JsonUtil.toastWrongMsg(ReqOutNewActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, org.apache.http.Header[] headers, byte[] bytes, Throwable throwable) {
                // Every failed request, whatever its status or body, shows the same network hint.
                toast("请检查网络");
            }
        });
    }

    /**
     * Holds the last picked out date. Only year, month and day are set, so the time of day keeps
     * its value from when the field was created, which does not change the yyyy-MM-dd text.
     */
    protected Calendar mDate = Calendar.getInstance();

    private void showOutDate() {
        String exsits_time = tv_out_date.getText().toString().trim();
        int year = 0;
        int month = 0;
        int day = 0;
        // Text longer than four characters is read as yyyy-MM-dd split on "-". A month part "03"
        // becomes 3 and is passed to the picker as 2, because DatePickerDialog months are
        // zero-based. A zero in any part means there is no earlier choice, and that part falls
        // back to today.
        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, monthOfYear);
                mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // Formatting with Locale.US keeps the digits ASCII, so the split and parseInt in
                // showOutDate can read the text back.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US); // 格式化时间
                String date = sdf.format(mDate.getTime());
                dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                tv_out_date.setText(date);

            }
        }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today.get(Calendar.MONTH) : month - 1, day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /**
     * Filled by checkParam from the time texts just before LoadData sends them as begin_date and
     * end_date.
     */
    String begindate = "";
    String enddate = "";
    /**
     * Hold the last formatted start and end times picked in the time dialogs.
     */
    String startStr = "";
    String endStr = "";

    public void showStartTimeDialog() {
        final Calendar time = Calendar.getInstance();
        // The picker opens on the current time in 24-hour mode, whatever time was picked before.
        Dialog timeDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker arg0, int arg1, int arg2) {
                        // The hour is not padded but the minutes are. Hour 9 with minute 5 gives
                        // "9:05", and 14 with 30 gives "14:30". checkParam's HH:mm parse accepts
                        // both forms.
                        startStr = arg1 + ":" + (arg2 < 10 ? "0" + arg2 : arg2);
                        tv_start_time.setText(startStr);
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
        timeDialog.setTitle("请选择时间");
        timeDialog.show();
        // show returns at once, so this clears startStr before the user picks anything; the
        // listener sets it again when a time is chosen.
        startStr = "";
    }

    public void showEndTimeDialog() {
        final Calendar time = Calendar.getInstance();
        Dialog timeDialog = new TimePickerDialog(this,
                new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker arg0, int arg1, int arg2) {
                        // Uses the same formatting as the start time, so both texts compare
                        // consistently in checkParam.
                        endStr = arg1 + ":" + (arg2 < 10 ? "0" + arg2 : arg2);
                        tv_end_time.setText(endStr);
                    }
                }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
        timeDialog.setTitle("请选择时间");
        timeDialog.show();
        endStr = "";
    }

    /**
     * Shows a custom confirmation built from the dialog_del layout. The left button only closes
     * it, and the right button finishes the activity and then closes the dialog. The button
     * listeners capture the dialog, which is why it is declared final.
     */
    private void dialog() {
        View view = View.inflate(this, R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        tv_title.setText("确定退出编辑吗");
        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();
        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View paramView) {
                dialog.cancel();
            }
        });
        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
                dialog.cancel();
            }
        });
    }
}
