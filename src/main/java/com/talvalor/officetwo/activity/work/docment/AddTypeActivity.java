/*
 * Single-field form that creates a document category for the current company. The complete button
 * rejects an empty name, otherwise addDoctype sends company_id and the trimmed name as query
 * parameters. A success reply shows the server's message and closes the screen, returning to
 * AddDocTypeActivity, whose onResume reloads the category list. An error reply or a failed request
 * shows the server's message and leaves the form open.
 */
package com.talvalor.officetwo.activity.work.docment;

import android.app.ProgressDialog;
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

public class AddTypeActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ly_left_back;
	private TextView tv_title;
	private Button btn_commit;
	private EditText et_type_name;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_type);
		initView();
		setListener();
	}

	private void initView() {
		tv_title=(TextView)findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.add_doc_type);
		ly_left_back=(LinearLayout)findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		et_type_name=(EditText)findViewById(R.id.et_doc_type);
		btn_commit=(Button)findViewById(R.id.btn_complete);
		
	}
	private void setListener() {
		ly_left_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
        case R.id.btn_complete:
        	// Whitespace-only input counts as empty: "  " trims to "" and no request is made.
        	if (TextUtils.isEmpty(et_type_name.getText().toString().trim())) {
				toast("文档种类不能为空");
			}else{
				addDoctype();
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 新建文档类别
	 */
	private void addDoctype() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://server.example/apis/user/add-category";
		params.put("company_id", SharedPrefUtil.getCompID());
		// The same trimmed value that passed the check in onClick is sent.
		params.put("name", et_type_name.getText().toString().trim());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Only a success reply closes the screen; an error reply keeps the name in the
					// field so it can be changed and sent again.
					if (JsonUtil.isSuccess(obj)) {
						toast(obj.getString("message"));
						ActivityUtil.finish(AddTypeActivity.this);
					}else {
						JsonUtil.toastWrongMsg(AddTypeActivity.this, obj);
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
					// If the failure body is not JSON with a "message" key, the exception is
					// printed and no toast appears.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

}
