/*
 * Adds a department, sending along the id received in the "id" intent extra and reusing the
 * add-department layout. onClick rejects a blank name, then addDepartment sends the name with that
 * id and the user and company ids from shared preferences. A success reply finishes without
 * setting a result; an error reply shows the server's message and keeps the form open.
 */
package com.talvalor.officetwo.activity.start;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class AddTeamTwoActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView img_back_left;
	private LinearLayout ly_left_back;
	private EditText et_department_name;
	private Button btn_commit;
	private TextView tv_title;
	/**
	 * departId is replaced in onCreate by the "id" extra before any request can use it; it is sent
	 * where the top-level screen sends 0.
	 */
	String departId = "";

	private String depart_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_team);
		departId = getIntent().getStringExtra("id");
		initView();
		setListeners();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.add_depart);
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		et_department_name = (EditText) findViewById(R.id.et_depart_name);
		btn_commit = (Button) findViewById(R.id.btn_complete);
	}

	private void setListeners() {
		ly_left_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_complete:
			// A name that is blank after trimming shows a prompt and sends nothing.
			if (TextUtils.isEmpty(et_department_name.getText().toString()
					.trim())) {
				toast("部门名称不能为空");
			} else {
				addDepartment();
			}
			break;
		case R.id.titlebar_left_ll:
			// Back closes through ActivityUtil without a result, while a success reply calls
			// finish directly.
			ActivityUtil.finish(this);
			break;
		}
	}

	private void addDepartment() {
		depart_name = et_department_name.getText().toString().trim();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://server.example/apis/department/add-organize";
		params.put("id", departId);
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("name", depart_name);
		params.put("company_id", SharedPrefUtil.getCompID());

		final ProgressDialog dlg = ProgressDialog.show(this, "", "加载中...");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// The dialog is dismissed before parsing, so a reply that is not JSON is only
				// logged and the form stays open.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(bytes));
					if (JsonUtil.isSuccess(obj)) {
						AddTeamTwoActivity.this.finish();
					} else {
						JsonUtil.toastWrongMsg(AddTeamTwoActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes,
					Throwable throwable) {
				// A network failure only closes the progress dialog; no message is shown.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(bytes));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
