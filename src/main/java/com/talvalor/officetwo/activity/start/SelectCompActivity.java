/*
 * Shows the name of a team looked up by id and lets the user go on to join it. onCreate reads
 * compID, userID and userName from the intent and loads the team at once; its short name fills
 * tv_comp and is kept in compName. Tapping the team sends a join request directly when a user id
 * was passed in. Otherwise it hands compID and compName to JoinTeamUserInfoActivity. A successful
 * join request moves on to WaitJoinTeamActivity with the user and team names.
 */
package com.talvalor.officetwo.activity.start;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * @说明:选择加入的团队
 */
public class SelectCompActivity extends BaseActivity {

	/**显示公司名称*/
	private TextView tv_comp;
	private TextView tv_title;
	private LinearLayout ll_goback;
	/**团队ID，名称*/
	String compID="",compName="";
	/**用户ID，名称*/
	String userID="",userName="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_comp);
		// These empty defaults are overwritten here, and become null when an extra is missing.
		compID=getIntent().getStringExtra("compID");
		userID=getIntent().getStringExtra("userID");
		userName=getIntent().getStringExtra("userName");
		initView();
		load();
	}
	
	private void initView() {
		doTitle();
		tv_comp=(TextView)findViewById(R.id.tv_comp);
	}

//	标题
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.choose_team);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	/**
	 * Looks up the team record by compID; compName stays empty until this succeeds.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamwork.example/apis/user/search";
		params.put("id", compID);
		
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int i, Header[] headers, byte[] response) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(response));
					if (JsonUtil.isSuccess(obj)) {
						// The result value is read as a string and parsed again as its own JSON
						// object before shot_name is taken.
						JSONObject o = new JSONObject(obj.getString("result"));
						compName=o.getString("shot_name");
						tv_comp.setText(compName);
					} else {
						JsonUtil.toastWrongMsg(SelectCompActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int i, Header[] headers, byte[] response,
					Throwable throwable) {
				dlg.dismiss();
				// Every transport failure gets the same network toast; the response body is not
				// looked at.
				toast("请检查网络");
			}
		});
	}
	
	/**
	 * Posts userid and companyid with an empty reason to request membership in the loaded team.
	 */
	private void submit() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamwork.example/apis/common/join-team";
		params.put("userid", userID);
		params.put("companyid", compID);
		params.put("reason", "");
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url,params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int i, Header[] headers, byte[] response) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(response));
					if (JsonUtil.isSuccess(obj)) {
						JsonUtil.toastWrongMsg(SelectCompActivity.this, obj);
						//到审核加入团队界面
						Intent intent=new Intent();
						// Only the names are passed to the waiting screen; the ids are not.
						intent.putExtra("name", userName);
						intent.putExtra("compName", compName);
						intent.setClass(SelectCompActivity.this, WaitJoinTeamActivity.class);
						startActivity(intent);
						finish();
					} else {
						JsonUtil.toastWrongMsg(SelectCompActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int i, Header[] headers, byte[] response,
					Throwable throwable) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll: // 回退图标
			ActivityUtil.finish(this);
			break;
		case R.id.ll:// 选择加入的团队
			// When a user id is present, the join request is sent directly and the rest is
			// skipped. TextUtils.isEmpty also treats a null extra as missing.
			if(!TextUtils.isEmpty(userID)){
				submit();
				return;
			}
			// Without a user id, continuing needs tv_comp to show a name, which happens only after
			// load succeeded. Otherwise the tap does nothing.
			if (!"".equals(tv_comp.getText().toString().trim())) {
				intent.putExtra("compID", compID);
				intent.putExtra("compName", compName);
				intent.setClass(this, JoinTeamUserInfoActivity.class);
				startActivity(intent);
				finish();
			}
			break;

		default:
			break;
		}	 	
	}
}
