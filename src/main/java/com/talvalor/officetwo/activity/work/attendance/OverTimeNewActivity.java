/*
 * Screen for filing an overtime request. On creation it fetches the user's superiors and shows
 * their names. The user then picks an overtime category from a dialog, picks a start and an end
 * through chained date-then-time pickers, and types the hours and a reason. The picked date-times
 * are written into the start and end labels, and checkParam copies those labels into starttime and
 * endtime before LoadData posts them with the category code and the user and company ids. A
 * successful response closes the screen; otherwise the server's message is shown as a toast.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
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
import com.talvalor.officetwo.activity.work.report.AddDayReportActivity.Item;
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

public class OverTimeNewActivity extends BaseActivity implements OnClickListener {
    private TextView tv_title, tv_left_txt, tv_right_txt, tv_start_time,
            tv_end_time,tv_overtype;
    private TextView time_name;
    private EditText et_hours;//加班小时数
    private EditText et_reason;//原因
    /**
     * Overtime category code sent as overtime_type. dialogOverType sets it to 1, 2 or 3, and it
     * stays 0 until a category is picked.
     */
    private String type="0";
    /**
     * checkParam overwrites this from the start label right before submitting, so its initial
     * single space is never sent.
     */
    String starttime=" ";
    /**
     * Superiors parsed by getLeaderName; each successful response replaces the whole list.
     */
    List<Item> reportObjeceList = new ArrayList<AddDayReportActivity.Item>();
    String endtime="";
    /**
     * Shared by both date pickers, and each pick overwrites only its year, month and day. Only the
     * date part is formatted, so its time of day does not matter.
     */
    protected Calendar mDate = Calendar.getInstance();
    String dateStr = "";
    Calendar today = Calendar.getInstance();
    /**
     * Start date as yyyy-MM-dd; showStartTimeDialog prefixes it to the chosen time.
     */
    private String date = "";// 具体日期，控件获取到的数据
    String startDateTime = "";
    /**
     * End date as yyyy-MM-dd; showEndTimeDialog prefixes it to the chosen time.
     */
    private String datEnd = "";
    String strEnd = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_overtime_new);
        // The leader request starts before the views are bound. Its callback runs later on the
        // main thread, by which time time_name has been assigned.
        getLeaderName();
        initView();
        setListener();

    }

    private void initView() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.new_request_overtime);
        tv_left_txt = (TextView) findViewById(R.id.titlebar_left_Txt);
        tv_left_txt.setVisibility(View.VISIBLE);
        tv_left_txt.setText(R.string.cancel);
        tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_right_txt.setVisibility(View.VISIBLE);
        tv_right_txt.setText(R.string.complete);

        time_name = (TextView) findViewById(R.id.tv_reportObject);
        tv_start_time=(TextView) findViewById(R.id.tv_sdate);
        tv_end_time=(TextView) findViewById(R.id.tv_edate);
        et_reason=(EditText) findViewById(R.id.et_01);
        et_hours=(EditText) findViewById(R.id.et_overtime_hours);
        // The phone input type brings up a numeric keypad but still allows symbols such as '+' or
        // '*', and the hours text is sent exactly as typed.
        et_hours.setInputType(InputType.TYPE_CLASS_PHONE);
        tv_overtype=(TextView) findViewById(R.id.tv_overtype);

    }

    private void setListener() {
        tv_left_txt.setOnClickListener(this);
        tv_right_txt.setOnClickListener(this);
        tv_start_time.setOnClickListener(this);
        tv_end_time.setOnClickListener(this);
        tv_overtype.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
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
            // Nothing is posted unless every field passes. checkParam also refreshes starttime and
            // endtime, which LoadData reads.
            if(checkParam()){
                LoadData();
            }
            break;
        case R.id.tv_overtype:
                dialogOverType();
            break;

        }

    }

    /**
     * Posts the request asynchronously. The hours and reason are read from the inputs at call
     * time, while the times and category come from fields already set by checkParam and
     * dialogOverType.
     */
    private void LoadData() {

        String hours=et_hours.getText().toString().trim();
        String reason=et_reason.getText().toString().trim();
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.office.example/apis/overtime/overtime-create";
        params.put("userid", SharedPrefUtil.getUserID());
        params.put("companyid", SharedPrefUtil.getCompID());
        //overtime_type　加班类别　1 工作日加班 2 周末加班　3 节假日加班　
        params.put("overtime_type", type);
        params.put("begin_time", starttime);
        params.put("end_time",endtime);
        params.put("overtime_hour", hours);
        params.put("reason", reason);

        // The modal progress dialog is dismissed first in both callbacks, so a parse error below
        // cannot leave it showing.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(final int statusCode, final Header[] headers,byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // On a success flag the screen closes through ActivityUtil; any other reply
                    // has its error shown by JsonUtil.
                    if (JsonUtil.isSuccess(obj)) {
                        ActivityUtil.finish(OverTimeNewActivity.this);
                    }else {
                        JsonUtil.toastWrongMsg(OverTimeNewActivity.this, obj);

                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,final byte[] responseBody, final Throwable error) {
                dlg.dismiss();
                try {
                    // The error body is expected to be JSON with a message field. If it cannot be
                    // parsed, the exception is printed and no toast appears.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    String msg  = obj.getString("message");
                    toast(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Checks the fields in a fixed order and toasts only the first problem found. As a side effect
     * it copies both labels into starttime and endtime, so it must run before LoadData.
     */
    private boolean checkParam() {
        starttime=tv_start_time.getText().toString().trim();
        endtime=tv_end_time.getText().toString().trim();

        if (TextUtils.isEmpty(tv_overtype.getText().toString().trim())){
            toast("请选择加班日期类型");
            return  false;
        }
        if (TextUtils.isEmpty(tv_start_time.getText().toString().trim())){
            toast("请选择加班开始时间");
            return  false;
        }
        if (TextUtils.isEmpty(tv_end_time.getText().toString().trim())){
            toast("请选择加班结束时间");
            return  false;
        }
        if (TextUtils.isEmpty(et_hours.getText().toString().trim())){
            toast("加班小时数不能为空");
            return  false;
        }

        // 开始时间晚于结束时间或解析失败则拦截
        SimpleDateFormat sdf=new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        try {
            // The pattern matches what the time dialogs write, and parsing accepts their unpadded
            // hour, e.g. ' 9:05:00'. Equal start and end pass; only a start strictly after the end
            // is rejected.
            Date p1=sdf.parse(starttime);
            Date p2=sdf.parse(endtime);
            int d= p1.compareTo(p2);
            if (d>0){
                toast("结束日期需大于开始日期");
                return false;

            }
        } catch (Exception e) {
            toast("时间格式不正确，请重新选择");
            return false;
        }
        return true;
    }

    /**
     * Fetches the user's superiors and shows their names in the report-object label. A failed
     * request only shows a network toast.
     */
    private void getLeaderName() {
        // 获取上级领导
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.office.example/apis/common/leader";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());

        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(final int statusCode, final Header[] headers,final byte[] responseBody) {
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        String json = obj.getString("result");
                        reportObjeceList = JSON.parseArray(json, Item.class);

                        // Names are joined with commas, so names A, B and C become "A,B,C". An
                        // empty result makes get(0) throw, the catch prints it, and the label
                        // stays unchanged.
                        String reportObject =reportObjeceList.get(0).name;
                        if (reportObjeceList.size()>1){
                            for (int i=1;i<reportObjeceList.size();i++){
                                reportObject=reportObject+","+reportObjeceList.get(i).name;
                            }

                        }
                        time_name.setText(reportObject);// 汇报对象

                    }else {
                        JsonUtil.toastWrongMsg(OverTimeNewActivity.this,
                                obj);
                    }
                } catch (final Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(final int statusCode, final Header[] headers,final byte[] responseBody, final Throwable error) {
                toast("请检查网络");
            }
        });
    }

    /**
     * Opens a date picker. Choosing a date stores it in date and immediately opens the start time
     * picker, so the start label changes only after both steps are done.
     */
    private void showStartDate() {
        // 开始时间
        int year = 0, month = 0, day = 0;
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, monthOfYear);
                mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Locale.US keeps the formatted digits ASCII whatever the device language.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                date = sdf.format(mDate.getTime());
                dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                showStartTimeDialog();
            }
        }, year == 0 ? today.get(Calendar.YEAR) : year,
                month == 0 ? today.get(Calendar.MONTH) : --month,
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /**
     * 24-hour picker opened at the current time. The result is date, a space, the unpadded hour,
     * the zero-padded minute and ':00'; for example, hour 9 and minute 5 give date + " 9:05:00".
     */
    public void showStartTimeDialog() {
        Calendar time = Calendar.getInstance();
        Dialog timeDialog = new TimePickerDialogView(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                startDateTime = date + " " + hourOfDay + ":"
                        + (minute < 10 ? "0" + minute : minute) + ":" + "00";
                tv_start_time.setText(startDateTime);
            }
        }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
        timeDialog.setTitle("请选择时间");
        timeDialog.show();
        startDateTime = "";
    }


    /**
     * Mirrors showStartDate for the end, storing the chosen date in datEnd before opening the end
     * time picker.
     */
    private void showeNDDate() {
        // 结束时间
        int year = 0, month = 0, day = 0;
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year,int monthOfYear, int dayOfMonth) {
                mDate.set(Calendar.YEAR, year);
                mDate.set(Calendar.MONTH, monthOfYear);
                mDate.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.US);
                datEnd = sdf.format(mDate.getTime());
                dateStr = DateUtil.DateToLong(date, "yyyy-MM-dd");
                showEndTimeDialog();
            }
        }, year == 0 ? today.get(Calendar.YEAR) : year,
                month == 0 ? today.get(Calendar.MONTH) : --month,
                day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }

    /**
     * Builds the end value in the same format as the start, so checkParam can parse both with one
     * pattern.
     */
    public void showEndTimeDialog() {
        Calendar time = Calendar.getInstance();
        Dialog timeDialog = new TimePickerDialogView(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                strEnd = datEnd + " " + hourOfDay + ":"
                        + (minute < 10 ? "0" + minute : minute) + ":" + "00";
                tv_end_time.setText(strEnd);
            }
        }, time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
        timeDialog.setTitle("请选择时间");
        timeDialog.show();
        strEnd = "";
    }

    /**
     * Confirmation shown before leaving. The left button only closes the dialog; the right button
     * finishes the activity and discards the entered data.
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
        tv_left.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View paramView) {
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
     * Each option copies its visible text into tv_overtype and sets type: work day 1, weekend 2,
     * holiday 3. These are the codes listed where overtime_type is posted.
     */
    private void dialogOverType() {
        View view = View.inflate(this, R.layout.do_select_overtime_ytpe, null);
        final TextView tv_workday = (TextView) view.findViewById(R.id.tv_work_day);
        final TextView  tv_weekday= (TextView) view.findViewById(R.id.tv_weekend);
        final TextView tv_holiday=(TextView) view.findViewById(R.id.tv_holiday);


        final Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();

        tv_workday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_overtype.setText(tv_workday.getText().toString().trim());
                type="1";
                dialog.cancel();
            }
        });
        tv_weekday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_overtype.setText(tv_weekday.getText().toString().trim());
                type="2";
                dialog.cancel();
            }
        });
        tv_holiday.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                type="3";
                tv_overtype.setText(tv_holiday.getText().toString().trim());
                dialog.cancel();
            }
        });
    }
}
