/*
 * Lets the user enter a contact name, phone, city and detailed address, and sends them to the
 * server as a new shipping address. The city is picked in MyAddrSelectProvinceActivity, started
 * with request code 200. onActivityResult writes the picked city into cityCode and the city label.
 * The title bar's right text runs submit(), which checks the fields in order and sends a GET with
 * the stored user id. On a success reply it sets RESULT_OK and finishes, and both back paths go
 * through a confirm dialog.
 */
package com.talvalor.officetwo.activity.setting.shopping;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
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
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity{

    private TextView                  tv_title;
    private LinearLayout              ll_goback;

    private EditText                  et_name;
    private EditText                  et_phone;
    private TextView                  tv_city;
    private EditText                  et_addr;

    private TextView                  tv_submit;

    String flag = "";
    /**
     * Stays empty until a city result arrives, and submit refuses to send while it is empty, so a
     * city must be picked before the form can go out.
     */
    String cityCode = ""; //选择的城市的id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        initView();
        initData();
    }

    private void initData() {

    }

    /**
     * Only binds the views; the back arrow and the city row are handled by view id in
     * onClick(View) further down.
     */
    private void initView() {
        doTitle();

        tv_city = (TextView) findViewById(R.id.tv_city);
        et_name = (EditText) findViewById(R.id.et_name);
        et_phone = (EditText) findViewById(R.id.et_phone);
        et_addr = (EditText) findViewById(R.id.et_addr);
    }

    private void doTitle() {

        tv_title        = (TextView)findViewById(R.id.titlebar_title);
        tv_title.setText("新建地址");
        ll_goback       = (LinearLayout)findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        tv_submit       = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_submit.setVisibility(View.VISIBLE);

        // The submit listener goes on the same view as tv_submit, found again by its id.
        findViewById(R.id.titlebar_right_Txt).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     *  如果退出编辑 弹出dialog
     */
    private void dialog() {
        // Builds the leave-confirm dialog from the dialog_del layout and reuses its title text for
        // the question. The left button only closes the dialog, and the right button finishes the
        // screen, so typed input is dropped only after the user confirms.
        View        view            = View.inflate(this, R.layout.dialog_del, null);
        TextView    tv_title        = (TextView)view.findViewById(R.id.tv_title);
        Button      tv_left         = (Button)view.findViewById(R.id.tv_left);
        Button      tv_right        = (Button)view.findViewById(R.id.tv_right);

        tv_title.setText("确定退出编辑吗");

        final Dialog    dialog = new Dialog(this, R.style.friend_dialog);

        dialog.setContentView(view);
        dialog.show();

        tv_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });

        tv_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // cancel still runs after finish() so the dialog closes together with the screen.
                finish();
                dialog.cancel();
            }
        });
    }

    /**
     * The fields are checked in the order name, phone, city, address, and only the first missing
     * one is toasted. For example, an empty name and an empty phone show only the name prompt.
     * Input of only spaces counts as empty because of trim().
     */
    private void submit() {
        String name = et_name.getText().toString().trim();
        String phone = et_phone.getText().toString().trim();
        String address = et_addr.getText().toString().trim();

        if (TextUtils.isEmpty(name)) {
            toast("请填写联系人");
        } else if (TextUtils.isEmpty(phone)) {
            toast("请填写联系方式");
        } else if (TextUtils.isEmpty(cityCode)) {
            toast("请选择所在城市");
        } else if (TextUtils.isEmpty(address)) {
            toast("请填写详细地址");
        } else {
            // A new client is built for each submit with a 5000 ms timeout; a timeout or network
            // error ends in onFailure.
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(5000);
            RequestParams params = new RequestParams();
            String url = "http://app.workhub.example/apis/shop/shop-goods/create-address";
            params.put("user_id", SharedPrefUtil.getUserID());
            params.put("address", et_addr.getText().toString().trim());
            params.put("city",cityCode);
            params.put("username", name);
            params.put("mobile", phone);

            // Shown before the request and dismissed first thing in both callbacks, so it never
            // outlives the call.
            final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

            client.get(url, params, new AsyncHttpResponseHandler() {

                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    dlg.dismiss();
                    try {
                        JSONObject obj = new JSONObject(new String(responseBody));
                        // Runs on every reply that parses, success or not, before the success
                        // check.
                        JsonUtil.toastWrongMsg(AddAddressActivity.this, obj);

                        if (JsonUtil.isSuccess(obj)) {
                            // Set before finishing so the launching screen receives RESULT_OK and
                            // knows an address was created.
                            setResult(RESULT_OK);
                            ActivityUtil.finish(AddAddressActivity.this);
                        }
                    } catch (Exception e) {
                        // A body that is not JSON lands here: the progress dialog is already gone,
                        // nothing is shown and the screen stays open.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results from request code 200, the city picker, are used; a cancelled
        // pick leaves cityCode as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {


                case 200:
                    if (data != null) {
                        // "key" carries the city id that submit sends as the city parameter;
                        // "address" is the text shown in tv_city.
                        cityCode = data.getExtras().getString("key");
                        tv_city.setText(data.getExtras().getString("address"));
                    }
                    break;
            }
        }
    }

    public void onClick(View v){

        Intent  intent      = new Intent();

        switch (v.getId()){
            case    R.id.titlebar_left_ll:
                dialog();
                break;
            case R.id.ll_city:
                intent.setClass(this, MyAddrSelectProvinceActivity.class);
                startActivityForResult(intent, 200);
                break;
        }
    }

    /**
     * The back key shows the same confirm dialog as the title-bar back arrow instead of finishing
     * at once.
     */
    @Override
    public void onBackPressed() {
        dialog();
    }
}
