/*
 * Collects a new clue form and posts it to a CRM endpoint. onCreate reads the "flag" extra,
 * initView binds the fields, and initData then maps the flag onto joinCuepool. Choices that are
 * not typed in (sex, source, city, pool membership) live in string fields. dialogSelect or
 * onActivityResult fills them from picker screens with request codes 200 and 201. submit validates
 * in a fixed order, sends everything with AsyncHttpClient and closes with RESULT_OK when JsonUtil
 * reports success. Back presses and the left title bar both go through a confirm-exit dialog.
 */
package com.talvalor.officetwo.activity.work.clue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.StringUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddClueActivity extends BaseActivity {
    private TextView tv_title;
    private LinearLayout ll_goback;
    private TextView tv_submit;

    private TextView tv_sex, tv_city, tv_source;
    private EditText et_name, et_phone, et_phone02,
            et_compName, et_pos, et_qq, et_wechat,
            et_email, et_desc, et_addr;

    /**
     * Layout params of the first option in dialogSelect, widened to screenWidth there and reused
     * on each call.
     */
    ViewGroup.LayoutParams para;
    /**
     * Pixel width from MathUtil.getPhonePX, read in onCreate before any dialog can be built.
     */
    int screenWidth;


    /**
     * Value of the "flag" intent extra; it is null when the caller passed none.
     */
    String flag = "";

    /**
     * Sex code sent as the "sex" parameter; it starts at "1", the same value the second option
     * sets, so a form left untouched submits "1".
     */
    String sex = "1";
    /**
     * Sent as is_owned; it stays empty until initData or a dialog sets "0" or "1", and submit
     * refuses to post while it is empty.
     */
    String joinCuepool = "";
    /**
     * Key returned by the city picker (request 201); submit does not require it, so an empty
     * string is posted when nothing was picked.
     */
    String cityCode = "";
    /**
     * Key returned by the source picker (request 200); submit refuses to post while it is empty.
     */
    String source = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_clue);
        screenWidth = MathUtil.getPhonePX(this);

        flag = getIntent().getStringExtra("flag");
        initView();
        initData();
    }

    private void initData() {
        // The constant-first equals handles a null flag; any flag other than "0" or "1" leaves
        // joinCuepool empty, so the user must choose it before submit passes.
        if ("0".equals(flag)) {
            joinCuepool = "0";
        } else if ("1".equals(flag)) {
            joinCuepool = "1";
        }
    }


    private void initView() {
        doTitle();
        tv_sex = (TextView) findViewById(R.id.tv_sex);
        tv_city = (TextView) findViewById(R.id.tv_city);
        tv_source = (TextView) findViewById(R.id.tv_source);

        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_phone02 = (EditText) findViewById(R.id.et_phone02);
        et_compName = (EditText) findViewById(R.id.et_compName);
        et_pos = (EditText) findViewById(R.id.et_pos);
        et_qq = (EditText) findViewById(R.id.et_qq);
        et_wechat = (EditText) findViewById(R.id.et_wechat);
        et_email = (EditText) findViewById(R.id.et_email);
        et_desc = (EditText) findViewById(R.id.et_desc);
        et_addr = (EditText) findViewById(R.id.et_addr);

    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("新建线索");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_submit.setVisibility(View.VISIBLE);
        // The right title-bar text acts as the submit button. The fields submit reads are bound
        // later in initView, but no click can arrive before onCreate returns.
        findViewById(R.id.titlebar_right_Txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * Two-option sex dialog: the first option stores "2" and the second "1", and the chosen label
     * is copied into tv_sex before the dialog closes.
     */
    private void dialogSex() {
        View view = View.inflate(this, R.layout.dialog_select_sex, null);
        TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
        TextView tv_women = (TextView) view.findViewById(R.id.tv_women);

        Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();

        tv_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "2";
                tv_sex.setText(tv_man.getText().toString().trim());
                dialog.cancel();
            }
        });
        tv_women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sex = "1";
                tv_sex.setText(tv_women.getText().toString().trim());
                dialog.cancel();
            }
        });

    }

    /**
     * Reuses the sex-dialog layout with relabelled options: the first stores joinCuepool "0", the
     * second "1", matching the is_owned note in submit. No label on the form is updated.
     */
    private void dialogJoinCuePool() {
        View view = View.inflate(this, R.layout.dialog_select_sex, null);
        TextView tv_man = (TextView) view.findViewById(R.id.tv_man);
        TextView tv_women = (TextView) view.findViewById(R.id.tv_women);

        Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);
        dialog.show();

        tv_man.setText("是");
        tv_women.setText("否");


        tv_man.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinCuepool = "0";
                dialog.cancel();
            }
        });
        tv_women.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinCuepool = "1";
                dialog.cancel();
            }
        });

    }

    /**
     * Confirm-exit dialog: the left button only closes the dialog, while the right one finishes
     * the activity and drops whatever was typed.
     */
    private void dialog() {
        View view = View.inflate(this, R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        tv_title.setText("确定退出编辑吗");
        Dialog dialog = new Dialog(this, R.style.friend_dialog);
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
                finish();
                dialog.cancel();
            }
        });
    }

    /**
     * Validation stops at the first failure and shows one toast. It checks name, phone presence,
     * source, pool choice and phone format, then email format only if an email was typed. For
     * example, an empty name together with a bad phone reports only the name.
     */
    private void submit() {
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String phone02 = et_phone02.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            toast("请填写姓名");
        } else if (TextUtils.isEmpty(phone)) {
            toast("请填写手机号");
        } else if (TextUtils.isEmpty(source)) {
            toast("请选择来源");
        } else if (TextUtils.isEmpty(joinCuepool)) {
            toast("请选择是否放入线索池");
        } else if (!StringUtil.isPhone(phone)) {
            toast("请输入正确的手机号");
        } else if (!TextUtils.isEmpty(et_email.getText().toString().trim()) && !StringUtil.isEmail(et_email.getText().toString().trim())) {
            toast("请输入正确的邮箱");
        } else {
            AsyncHttpClient client = new AsyncHttpClient();
            // setTimeout takes milliseconds, so requests wait up to five seconds.
            client.setTimeout(5000);
            RequestParams params = new RequestParams();

            String url = "http://app.crm-service.example/apis/crm/leads/add-leads";

            // User and company ids are read from SharedPrefUtil when submit runs, not when the
            // screen opens.
            params.put("user_id", SharedPrefUtil.getUserID());
            params.put("company_id", SharedPrefUtil.getCompID());

            params.put("contacts_name", name);
            // Re-reads the field, which gives the same trimmed phone already validated above.
            params.put("mobile", et_phone.getText().toString().trim());
            params.put("mobile2", et_phone02.getText().toString().trim());
            params.put("sex", sex);
            params.put("name", et_compName.getText().toString().trim());

            params.put("position", et_pos.getText().toString().trim());
            params.put("qq", et_qq.getText().toString().trim());
            params.put("email", et_email.getText().toString().trim());
            params.put("weixin", et_wechat.getText().toString().trim());

            params.put("city_code", cityCode);
            params.put("address", et_addr.getText().toString().trim());
            params.put("orign", source);
            //            is_owned: 0 放入线索池 ；1 不放入
            params.put("is_owned", joinCuepool);
            params.put("description", et_desc.getText().toString().trim());

            // The progress dialog is dismissed first in both callbacks, so it closes even when the
            // body fails to parse.
            final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
            client.post(url, params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[]
                        responseBody) {
                    dlg.dismiss();
                    JSONObject obj;
                    try {
                        // The body is parsed as JSON. toastWrongMsg runs before the success check,
                        // and only a success result sets RESULT_OK for the caller's
                        // onActivityResult.
                        obj

                                = new JSONObject(new String(responseBody));
                        JsonUtil.toastWrongMsg(AddClueActivity.this, obj);
                        if (JsonUtil.isSuccess(obj)) {
                            setResult(RESULT_OK);
                            ActivityUtil.finish(AddClueActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    dlg.dismiss();
                    JSONObject obj;
                    // A null responseBody makes new String throw inside this try, so it is only
                    // logged, and the network toast below still shows.
                    try {
                        obj

                                = new JSONObject(new String(responseBody));
                        JsonUtil.toastWrongMsg(AddClueActivity.this, obj);
                        if (JsonUtil.isSuccess(obj)) {
                            setResult(RESULT_OK);
                            ActivityUtil.finish(AddClueActivity.this);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    toast("请检查网络");
                }
            });


        }

    }

    /**
     * Bottom sheet with six option slots, of which only the first two stay visible. Type 1 labels
     * them as sex choices and any other type as yes/no for the pool. The first option maps to sex
     * "2" or joinCuepool "0", the second to "1" in either case, and tapping select_Gender_V closes
     * the sheet without changing anything.
     */
    private void dialogSelect(int type) {
        View view = View.inflate(this, R.layout.dialog_select_bottom, null);
        TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
        TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
        TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
        TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
        TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
        TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);

        View v = view.findViewById(R.id.select_Gender_V);

        if (1 == type) {
            tv_01.setText("男");
            tv_02.setText("女");
        } else {
            tv_01.setText("是");
            tv_02.setText("否");

        }

        // Only tv_01 is widened to the screen width measured in onCreate; tv_02 keeps its layout
        // width.
        para = tv_01.getLayoutParams();
        para.width = screenWidth;
        tv_01.setLayoutParams(para);

        tv_03.setVisibility(View.GONE);
        tv_04.setVisibility(View.GONE);
        tv_05.setVisibility(View.GONE);
        tv_06.setVisibility(View.GONE);
        Dialog dialog = new Dialog(this, R.style.friend_dialog);
        dialog.setContentView(view);

        dialog.show();

        tv_01.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (1 == type) {
                    sex = "2";
                    tv_sex.setText(tv_01.getText().toString().trim());
                } else {
                    // The pool choice updates no visible label, only the value submit sends.
                    joinCuepool = "0";
                }

                dialog.cancel();
            }
        });
        tv_02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (1 == type) {
                    sex = "1";
                    tv_sex.setText(tv_02.getText().toString().trim());
                } else {
                    joinCuepool = "1";
                }
                dialog.cancel();
            }
        });
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();

            }
        });

    }

    /**
     * Both pickers return "key" as the code to send and "val" as the text to show. A cancelled
     * picker or a null intent leaves the earlier choice in place.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    if (null != data) {
                        source = data.getExtras().getString("key");
                        tv_source.setText(data.getExtras().getString("val"));
                    }
                    break;
                case 201:
                    if (null != data) {
                        cityCode = data.getExtras().getString("key");
                        tv_city.setText(data.getExtras().getString("val"));
                    }
                    break;

                default:
                    break;
            }

        }
    }

    /**
     * Dispatches by view id. The request codes must match the cases in onActivityResult: 200 for
     * source and 201 for city.
     */
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.ll_sex:
                dialogSelect(1);
                break;
            case R.id.ll_source:
                intent.setClass(this, SelectClueSourceActivity.class);
                startActivityForResult(intent, 200);
                break;
            case R.id.ll_city:
                intent.setClass(this, SelectProvinceActivity.class);
                startActivityForResult(intent, 201);
                break;
            case R.id.titlebar_left_ll:
                dialog();
                break;

            default:
                break;
        }

    }

    /**
     * super is not called, so back alone never closes the screen; only the dialog's right button
     * or a successful submit does.
     */
    @Override
    public void onBackPressed() {
        dialog();
    }


}
