/*
 * Loads one existing monthly work report by its id, shows it for editing, and sends the edited
 * report back or deletes it. onCreate reads the report id, binds the views, attaches listeners,
 * then starts two independent requests: the report detail, and a chain that fetches the user's
 * department and then that department's leader names for the recipient label. The month label,
 * dateStr and the today Calendar are shared between load, the date picker and submit. Three
 * TextWatchers keep live character counters under the three text fields. A successful edit or
 * delete finishes with RESULT_OK and a "flag" extra of "1" or "2".
 */
package com.talvalor.officetwo.activity.work.report;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Reuses the add-month-report layout and only switches it to edit mode: the delete button and
 * counters become visible and the title changes.
 */
public class UpdataMonthReportActivity extends BaseActivity {
    private TextView tv_title, tv_goback, tv_edit, tv_reportObject;
    private TextView tv_date;
    private EditText et_01, et_02, et_03;
    private TextView tv_num01, tv_num02, tv_num03;

    /**
     * Id of the report being edited. Every request sends it, so it must be set before load() runs.
     */
    String reportID = "";
    /**
     * Full yyyy-MM-dd date from the server or the picker. The label shows only year and month, but
     * submit sends this full string as begin_date.
     */
    String dateStr = "";
    /**
     * Starts as the current time. setData and the date picker overwrite it, and getNextDay derives
     * end_date from it.
     */
    Calendar today = Calendar.getInstance();
    /**
     * Never filled or read in the code shown here.
     */
    List<AddDayReportActivity.Item> reportObjeceList = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_month_report);
        // Null if the caller passed no "reportID" extra. The requests then send a null id.
        reportID = getIntent().getStringExtra("reportID");
        initView();
        initEvent();
        // load and loadUserInfo run in parallel with no ordering between them. One fills the form
        // and the other fills the recipient label, so they share no state.
        load();
        loadUserInfo();
    }

    private void initView() {
        doTitle();
        tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);
        tv_date = (TextView) findViewById(R.id.tv_month);
        et_01 = (EditText) findViewById(R.id.et_01);
        et_02 = (EditText) findViewById(R.id.et_02);
        et_03 = (EditText) findViewById(R.id.et_03);

        // The add layout hides the delete button. Edit mode shows it, and onClick routes it to
        // dialog(2).
        findViewById(R.id.btn_del).setVisibility(View.VISIBLE);

        tv_num01 = (TextView) findViewById(R.id.tv_num01);
        tv_num01.setVisibility(View.VISIBLE);
        // The counters start at "0". setData replaces them once the report arrives.
        tv_num01.setText("0");

        tv_num02 = (TextView) findViewById(R.id.tv_num02);
        tv_num02.setVisibility(View.VISIBLE);
        tv_num02.setText("0");

        tv_num03 = (TextView) findViewById(R.id.tv_num03);
        tv_num03.setVisibility(View.VISIBLE);
        tv_num03.setText("0");
    }


    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("编辑月报");
        tv_goback = (TextView) findViewById(R.id.titlebar_left_Txt);
        tv_goback.setVisibility(View.VISIBLE);
        tv_edit = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_edit.setVisibility(View.VISIBLE);
        tv_edit.setText(R.string.submit);
    }

    private void initEvent() {
        tv_goback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the title bar asks for confirmation the same way the hardware back key
                // does.
                dialog(1);
            }
        });

        tv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // The watchers are fields, which are initialised before onCreate, so they already exist
        // here. Attaching them after initView guarantees the EditTexts are bound.
        et_01.addTextChangedListener(mTextwatcher01);
        et_02.addTextChangedListener(mTextwatcher02);
        et_03.addTextChangedListener(mTextwatcher03);
    }

    private void loadUserInfo() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Only this request sets a 5 second timeout. The other clients keep the library default.
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/common/get-my-info";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        JSONObject o = new JSONObject(obj.getString("result"));
                        // The department id from the profile is the only input loadLeader needs,
                        // so the leader lookup always waits for this response. If it fails, no
                        // error is shown and the recipient label stays as the layout left it.
                        loadLeader(o.getString("department"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            }
        });
    }

    private void loadLeader(String deptID) {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/common/get-my-leader";
        params.put("department_id", deptID);
        params.put("company_id", SharedPrefUtil.getCompID());
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        String json = obj.getString("result");
                        // Flattens a JSON array string for display by removing brackets and
                        // quotes. For example, ["A","B"] becomes A,B.
                        tv_reportObject.setText(json.replace("[", "").replace("]", "").replace("\"", ""));
                    } else {
                        JsonUtil.toastWrongMsg(UpdataMonthReportActivity.this,obj);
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

    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/work-report/detail-report";
        params.put("id", reportID);
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        // The blocking progress dialog is dismissed in both callbacks, so it closes whether the
        // request succeeds or fails at the network level.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        // setData may throw on a missing key or a malformed date. The catch below
                        // only logs the error, leaving the form partly filled.
                        setData(obj);
                    } else {
                        JsonUtil.toastWrongMsg(UpdataMonthReportActivity.this,obj);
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
        JSONObject o = new JSONObject(obj.getString("result"));
        dateStr = o.getString("begin_date");
        // Shows only the first two dash-separated parts. A begin_date of the form Y-M-D is
        // displayed as Y-M.
        tv_date.setText(dateStr.split("-")[0] + "-" + dateStr.split("-")[1]);
        et_01.setText(o.getString("summary"));
        et_02.setText(o.getString("plain"));
        et_03.setText(o.getString("advice"));
        // Splits dateStr into year, month and day and stores all three in today. getNextDay reads
        // this value later.
        today.set(Integer.parseInt(dateStr.split("-")[0]), Integer.parseInt(dateStr.split("-")[1]), Integer.parseInt(dateStr.split("-")[2]));

        // Setting the EditText text above already fired the watchers. These lines set the same
        // lengths again straight from the server strings.
        tv_num01.setText("" + o.getString("summary").length());
        tv_num02.setText("" + o.getString("plain").length());
        tv_num03.setText("" + o.getString("advice").length());
    }

    /**
     * Only the label and the summary are required. plain and advice may be sent empty.
     */
    private void submit() {
        String date = tv_date.getText().toString().trim();
        String summary = et_01.getText().toString().trim();
        String plain = et_02.getText().toString().trim();
        String advice = et_03.getText().toString().trim();

        // The label is empty only if neither setData nor the picker has filled it.
        if (TextUtils.isEmpty(date)) {
            toast("请选择日期");
            return;
        }
        if (TextUtils.isEmpty(summary)) {
            toast("请输入本月工作总结");
            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/work-report/edit-report";
        params.put("id", reportID );
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        // Sends the full stored date, not the year-month text shown in the label.
        params.put("begin_date", dateStr);
        // end_date is the date exactly one year after today, computed by getNextDay.
        params.put("end_date", getNextDay());
        params.put("summary", summary);
        params.put("plain", plain);
        params.put("advice", advice);
        // This screen has no general content field, so it always sends an empty string.
        params.put("content", "");
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // Called on every parsed response, before the success check, not only on
                    // failures.
                    JsonUtil.toastWrongMsg(UpdataMonthReportActivity.this,obj);
                    if(JsonUtil.isSuccess(obj )){
                        // Flag "1" tells the caller the report was edited. del uses "2" for a
                        // deletion.
                        setResult(RESULT_OK, new Intent().putExtra("flag", "1"));
                        ActivityUtil.finish(UpdataMonthReportActivity.this);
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
     * Works on a clone so that repeated submits never move today itself. The result is today
     * advanced by one calendar year and formatted as yyyy-MM-dd.
     */
    private String getNextDay() {
        Calendar next = (Calendar) today.clone();
        next.add(Calendar.YEAR, 1);
        return DateUtil.formatDateToString(next.getTime(), "yyyy-MM-dd");
    }


    private void showDate() {
        String exsits_time = dateStr;
        int year = 0, month = 0, day = 0;
        // Any string longer than four characters is treated as yyyy-MM-dd and split. An empty
        // dateStr leaves all three values at 0, so the picker falls back to today's fields.
        if (exsits_time.length() > 4) {
            year = Integer.parseInt(exsits_time.split("-")[0]);
            month = Integer.parseInt(exsits_time.split("-")[1]);
            day = Integer.parseInt(exsits_time.split("-")[2]);
        }
        DatePickerDialog dlg = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's monthOfYear is already 0-based, so it goes straight into
                // Calendar.MONTH without adjustment.
                today.set(Calendar.YEAR, year);
                today.set(Calendar.MONTH, monthOfYear);
                today.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // Locale.US keeps the formatted digits ASCII, so the later split on "-" and the
                // server receive yyyy-MM-dd.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
                dateStr = sdf.format(today.getTime());
                tv_date.setText(dateStr.split("-")[0] + "-" + dateStr.split("-")[1]);
            }
        }, year == 0 ? today.get(Calendar.YEAR) : year, month == 0 ? today.get(Calendar.MONTH) : month - 1, day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
        dlg.show();
    }


    /**
     * Sends only the report id and company id, unlike edit, which also sends user_id.
     */
    private void del() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/work-report/delete-report";
        params.put("id", reportID);
        params.put("company_id", SharedPrefUtil.getCompID());
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JsonUtil.toastWrongMsg(UpdataMonthReportActivity.this, obj);
                    if (JsonUtil.isSuccess(obj)) {
                        Intent intent = new Intent();
                        intent.putExtra("flag", "2");
                        setResult(RESULT_OK, intent);
                        // Uses the plain finish(), whereas submit closes through
                        // ActivityUtil.finish.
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


    // type 1: confirm leaving the editor, type 2: confirm deleting the report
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

        // Both buttons close the dialog. Only the right button acts, choosing between leaving and
        // deleting by the captured type.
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
                    // Leaving discards any unsent edits and sets no result.
                    finish();
                    dialog.cancel();
                } else if (2 == type) {
                    // Deletion is asynchronous. The dialog closes right away, and the activity
                    // finishes only when the server reports success.
                    del();
                    dialog.cancel();
                }
            }
        });


    }


    /**
     * The first field's watcher. onTextChanged keeps the current text in temp, and
     * afterTextChanged reads it to check the length limit.
     */
    TextWatcher mTextwatcher01 = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // The counter is mixNumber plus the current length. With mixNumber at 0, typing "abc"
            // shows 3.
            int number = mixNumber;
            number += s.length();
            tv_num01.setText("" + number);
            editStart = et_01.getSelectionStart();
            editEnd = et_01.getSelectionEnd();
            // Above the limit, the character before the cursor is removed and the text is set
            // again. That setText fires this watcher once more.
            if (temp.length() > 100000000) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                et_01.setText(s);
                et_01.setSelection(tempSelection);
            }
        }
    };

    /**
     * Same logic as the first watcher, applied to et_02 and tv_num02.
     */
    TextWatcher mTextwatcher02 = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int number = mixNumber;
            number += s.length();
            tv_num02.setText("" + number);
            editStart = et_02.getSelectionStart();
            editEnd = et_02.getSelectionEnd();
            if (temp.length() > 100000000) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                et_02.setText(s);
                et_02.setSelection(tempSelection);
            }
        }
    };

    /**
     * Same logic again, applied to et_03 and tv_num03.
     */
    TextWatcher mTextwatcher03 = new TextWatcher() {
        private CharSequence temp;
        private int editStart;
        private int editEnd;

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            temp = s;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            int number = mixNumber;
            number += s.length();
            tv_num03.setText("" + number);
            editStart = et_03.getSelectionStart();
            editEnd = et_03.getSelectionEnd();
            if (temp.length() > 100000000) {
                s.delete(editStart - 1, editEnd);
                int tempSelection = editStart;
                et_03.setText(s);
                et_03.setSelection(tempSelection);
            }
        }
    };

    /**
     * Base offset added to every counter. Nothing shown here changes it from 0.
     */
    private int mixNumber = 0;

    /**
     * The back key asks for confirmation and never finishes directly.
     */
    @Override
    public void onBackPressed() {
        dialog(1);
    }


    /**
     * Dispatches by view id. The delete button opens the delete confirmation, and the month row
     * opens the date picker.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_del:
                dialog(2);
                break;
            case R.id.ll_month:
                showDate();
                break;
        }
    }
}
