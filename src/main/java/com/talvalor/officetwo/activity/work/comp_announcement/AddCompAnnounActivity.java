/*
 * Lets the user write a company announcement, choose its recipients on a separate selection
 * screen, and send it to the server. onCreate binds the title bar and form views, then routes
 * clicks through onClick to recipient selection, the exit confirmation or submit. The chosen
 * recipient ids are kept in IDs from a selection result until a later submit. A successful submit
 * returns RESULT_OK to the caller and closes the screen; leaving through the confirmation closes
 * it without setting a result.
 */
package com.talvalor.officetwo.activity.work.comp_announcement;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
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

/**
 * 新增公告页面
 *
 */
public class AddCompAnnounActivity extends BaseActivity implements
		OnClickListener {

	private LinearLayout ll_person;
	private TextView tv_person, tv_title, tv_goback, tv_submit;
	private EditText et_title, et_content;
    /**
     * Recipient ids as returned under "key" by the selection screen; they go back to that screen
     * when it is reopened, and out as sub_user_id on submit. The field changes only in
     * onActivityResult.
     */
    String IDs="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comp_announ);

		// initView must run first, because initEvent attaches listeners to views that initView and
		// doTitle look up.
		initView();// 初始化控件
		initEvent();// 初始化事件
	}

	private void initView() {
		doTitle();
		
		ll_person = (LinearLayout) findViewById(R.id.ll_person);

		tv_person = (TextView) findViewById(R.id.tv_person);

		et_title = (EditText) findViewById(R.id.et_title);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("新增通告");
		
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
	}

	/**
	 * Checks the trimmed title, then the trimmed content, and toasts only the first that is empty,
	 * so a blank title and blank content show just the title prompt. Nothing is sent until both
	 * are filled; the form then goes out as parameters of an asynchronous GET with the stored user
	 * and company ids.
	 */
	private void submit() {
		String title = et_title.getText().toString().trim();
		String content = et_content.getText().toString().trim();

		if (TextUtils.isEmpty(title)) {
			toast("请输入公告标题");
		} else if (TextUtils.isEmpty(content)) {
			toast("请输入公告内容");
		} else {
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();

			String url = "http://app.workhub.example/apis/admin-notice/admin-notice";

			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("sub_user_id", IDs);
			params.put("title", title);
			params.put("content", content);

			// Shown before the request and dismissed first in both callbacks, so any reply or
			// network failure closes it.
			final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
			client.get(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(responseBody));
						JsonUtil.toastWrongMsg(AddCompAnnounActivity.this, obj);
						// The message helper above runs whatever the outcome; only a success reply
						// sets RESULT_OK and closes the screen. A body that is not valid JSON is
						// caught below and the form stays open.
						if (JsonUtil.isSuccess(obj)) {
							setResult(RESULT_OK);
							ActivityUtil.finish(AddCompAnnounActivity.this);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					dlg.dismiss();
					toast("请检查网络");
				}
			});
		}
	}

	/**
	 * The left button only closes the dialog; the right one finishes without calling setResult, so
	 * the caller receives RESULT_CANCELED.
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
			public void onClick(View v) {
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

	@Override
	public void onBackPressed() {
		dialog();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				if (data!=null) {
					// Request 200 is the picker started from onClick; "key" replaces the stored
					// ids and "val" is shown as the chosen names. A null intent keeps the earlier
					// selection.
					IDs=data.getExtras().getString("key");
					String val=data.getExtras().getString("val");    			
					tv_person.setText(val);
				}
				break;

			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
	

		case R.id.ll_person:
			intent.setClass(this, SelectCompAnnounPersonActivity.class);  
			// The picker is given the current ids and shown names; its answer arrives in
			// onActivityResult under request 200.
			intent.putExtra("IDs", IDs);  
			intent.putExtra("names", tv_person.getText().toString().trim());  
			startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_left_Txt:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			submit();
			break;
		}
	}
}
