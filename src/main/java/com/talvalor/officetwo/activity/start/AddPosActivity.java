/*
 * Adds a position for the department whose id arrives in the "id" intent extra. The complete
 * button sends the trimmed name with the user and company ids from shared preferences, and the
 * back area closes without sending. A success reply closes the screen; an error reply shows the
 * server's message and keeps it open.
 */
package com.talvalor.officetwo.activity.start;

import android.app.ProgressDialog;
import android.os.Bundle;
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

public class AddPosActivity extends BaseActivity implements View.OnClickListener{
	private ImageView img_left_back;
	private LinearLayout ly_left_back;
	private Button btn_complete;
	private TextView tv_title;
	private EditText et_posname;
	private String posname;
	String id = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_pos);
		// The id is read before any click can reach addDepartment, which sends it as the id
		// parameter.
		id = getIntent().getStringExtra("id");
		initView();
		setOnlistner();
	}

	/**
	 * Both clickable views share this activity's onClick, which dispatches by view id.
	 */
	private void setOnlistner() {
		btn_complete.setOnClickListener(this);
		ly_left_back.setOnClickListener(this);
	}

	private void initView() {
		tv_title = ((TextView) findViewById(R.id.titlebar_title));
		tv_title.setText(R.string.add);
		ly_left_back = ((LinearLayout) findViewById(R.id.titlebar_left_ll));
		ly_left_back.setVisibility(View.VISIBLE);
		et_posname = (EditText) findViewById(R.id.et_pos_name);
		btn_complete = (Button) findViewById(R.id.btn_complete);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.btn_complete:
				addDepartment();
				break;
			case R.id.titlebar_left_ll:
				ActivityUtil.finish(this);
				break;
		}
	}

	private void addDepartment() {
		posname = et_posname.getText().toString().trim();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://server.example/apis/department/add-position";
		params.put("id", id);
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("name", posname);
		// Every position added here is sent with is_leader fixed to 0.
		params.put("is_leader", "0");
		params.put("company_id", SharedPrefUtil.getCompID());

		final ProgressDialog dlg = ProgressDialog.show(this, "", "加载中...");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int i, Header[] headers, byte[] bytes) {
				// The progress dialog is dismissed before parsing, so a reply that is not JSON is
				// only logged and the screen stays open.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(bytes));
					if (JsonUtil.isSuccess(obj)) {
						// Success closes without setting a result.
						ActivityUtil.finish(AddPosActivity.this);
					} else {
						JsonUtil.toastWrongMsg(AddPosActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				// On a network failure only the progress dialog is closed; no message is shown.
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
