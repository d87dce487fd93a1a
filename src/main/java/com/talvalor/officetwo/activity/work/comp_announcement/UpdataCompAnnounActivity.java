/*
 * Edits an existing company announcement, identified by the "ID" intent extra. On creation it
 * fetches the announcement's details and fills the title, content and recipient fields. The user
 * can then submit changes, pick recipients in another screen, or delete the announcement. All
 * three network calls work the same way: show a progress dialog, send a GET with the announcement
 * id and company id, and check the JSON reply with JsonUtil.isSuccess. The recipient id string IDs
 * is shared state: set by the detail reply, replaced when the selector returns with request code
 * 200, and sent on submit.
 */
package com.talvalor.officetwo.activity.work.comp_announcement;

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

public class UpdataCompAnnounActivity extends BaseActivity implements View.OnClickListener {
    private TextView tv_title;//title
    private TextView tv_goback;//返回
    private TextView tv_submit;//提交
    private EditText et_title;//通告标题
    private EditText et_content;//通告内容
    private TextView tv_person;//选择发布人员
    private LinearLayout ll_person;//选择发布人员
    private Button btn_del;//删除
    /**
     * Id of the announcement being edited, read from the launching intent and sent with every
     * request. If the extra is absent, getStringExtra yields null, which replaces the empty
     * default.
     */
    String ID = "";
    /**
     * Recipient ids in the server's sub_user_id form. They are kept as one opaque string, passed
     * to the selector and sent back unchanged in the edit request.
     */
    String IDs = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The add-announcement layout is reused for editing; initView adapts it with its own title
        // and a visible delete button.
        setContentView(R.layout.activity_add_comp_announ);
        // Must be read before load(), which sends it as the "id" parameter. Views are bound before
        // listeners are attached, and the fetch runs last so setData has fields to fill.
        ID = getIntent().getStringExtra("ID");
        initView();
        initEvent();
        load();
    }

    private void initView() {
        doTitle();
        ll_person = (LinearLayout) findViewById(R.id.ll_person);
        tv_person = (TextView) findViewById(R.id.tv_person);
        et_title = (EditText) findViewById(R.id.et_title);
        et_content = (EditText) findViewById(R.id.et_content);
        btn_del = (Button) findViewById(R.id.btn_del);
        // Shown because this screen works on an existing announcement, which the user can delete.
        btn_del.setVisibility(View.VISIBLE);
    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("编辑通告");
        tv_goback = (TextView) findViewById(R.id.titlebar_left_Txt);
        tv_goback.setVisibility(View.VISIBLE);
        tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
        tv_submit.setVisibility(View.VISIBLE);
        tv_submit.setText(R.string.submit);
    }

    private void initEvent() {
        tv_goback.setOnClickListener(this);
        tv_submit.setOnClickListener(this);
        ll_person.setOnClickListener(this);
        btn_del.setOnClickListener(this);
    }

    /**
     * On a success reply, setData fills the fields; otherwise JsonUtil shows the server's message.
     * A reply that fails to parse is only logged, and the fields stay empty.
     */
    private void load() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://api.service.example/apis/admin-notice/detail-notice";
        params.put("id", ID);
        params.put("company_id", SharedPrefUtil.getCompID());
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The dialog is dismissed first on both paths so a bad reply never leaves it on
                // screen.
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        setData(obj);
                    } else {
                        JsonUtil.toastWrongMsg(UpdataCompAnnounActivity.this, obj);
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
     * Throws on a missing key; load's handler catches this. Fields set before the failing key keep
     * their values, and later ones stay empty.
     */
    private void setData(JSONObject obj) throws Exception {
        // "result" is read as a string and parsed again, so the server may send the nested object
        // as text.
        JSONObject o = new JSONObject(obj.getString("result"));
        // The ids are kept but not shown; the visible field gets receiver_name instead.
        IDs = o.getString("sub_user_id");
        tv_person.setText(o.getString("receiver_name"));
        et_title.setText(o.getString("title"));
        et_content.setText(o.getString("content"));
    }


    /**
     * Both inputs are trimmed, so whitespace-only text counts as empty. The title is checked
     * first, so only one toast appears per attempt.
     */
    private void submit() {
        final String title = et_title.getText().toString().trim();
        String content = et_content.getText().toString().trim();
        if (TextUtils.isEmpty(title)) {
            toast("请输入公告标题");
            return;
        }
        if (TextUtils.isEmpty(content)) {
            toast("请输入公告内容");
            return;
        }
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://api.service.example/apis/admin-notice/edit-notice";
        params.put("id", ID);
        params.put("company_id", SharedPrefUtil.getCompID());
        // Sends whatever IDs holds: the loaded recipients, or the selector's latest choice.
        params.put("sub_user_id", IDs);
        params.put("title", title);
        params.put("content", content);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // Called on every reply, not only failed ones, so whatever JsonUtil chooses to
                    // show appears even after a successful edit.
                    JsonUtil.toastWrongMsg(UpdataCompAnnounActivity.this, obj);
                    if (JsonUtil.isSuccess(obj)) {
                        // RESULT_OK is set before finishing so the caller sees it in its
                        // onActivityResult.
                        setResult(RESULT_OK);
                        ActivityUtil.finish(UpdataCompAnnounActivity.this);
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
     * Type 0 asks to confirm leaving and type 1 asks to confirm deletion. With any other value the
     * layout's own title stays, and the right button only closes the dialog.
     */
    private void dialog(final int type) {
        View view = View.inflate(this, R.layout.dialog_del, null);
        TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
        Button tv_left = (Button) view.findViewById(R.id.tv_left);
        Button tv_right = (Button) view.findViewById(R.id.tv_right);
        if (type == 0) {
            tv_title.setText("确定退出编辑吗");
        } else if (1 == type) {
            tv_title.setText("确定删除吗");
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
            public void onClick(View view) {
                if (type == 0) {
                    // Leaving also reports RESULT_OK, even when nothing was saved.
                    dialog.cancel();
                    setResult(RESULT_OK);
                    finish();
                } else if (1 == type) {
                    // Deletion runs asynchronously and the dialog closes at once; the screen
                    // finishes only when the server reports success.
                    del();
                }
                dialog.cancel();
            }
        });
    }

    /**
     * Same request shape as load, but only id and company_id are sent.
     */
    private void del() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://api.service.example/apis/admin-notice/delete-notice";
        params.put("id", ID);
        params.put("company_id", SharedPrefUtil.getCompID());
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JsonUtil.toastWrongMsg(UpdataCompAnnounActivity.this, obj);
                    if (JsonUtil.isSuccess(obj)) {
                        setResult(RESULT_OK);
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

    @Override
    public void onBackPressed() {
        // Back never closes the screen directly; it always goes through the leave confirmation.
        dialog(0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled selection is ignored, so IDs and the shown names stay as they were.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    if (data != null) {
                        // The selector returns ids under "key" and display names under "val". Both
                        // are replaced together so the label matches what submit sends.
                        IDs = data.getExtras().getString("key");
                        String val = data.getExtras().getString("val");
                        tv_person.setText(val);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onClick(View arg0) {
        // Built on every click but used only by the recipient branch.
        Intent intent = new Intent();
        switch (arg0.getId()) {
            case R.id.titlebar_left_Txt:
                dialog(0);
                break;
            case R.id.titlebar_right_Txt:
                submit();
                break;
            case R.id.ll_person:
                intent.setClass(this, SelectCompAnnounPersonActivity.class);
                // The current ids and names go to the selector. Request code 200 must match the
                // case in onActivityResult.
                intent.putExtra("IDs", IDs);
                intent.putExtra("names", tv_person.getText().toString().trim());
                startActivityForResult(intent, 200);
                break;
            case R.id.btn_del:
                dialog(1);
                break;
        }
    }
}
