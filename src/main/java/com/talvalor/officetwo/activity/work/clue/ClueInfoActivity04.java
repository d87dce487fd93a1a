/*
 * Shows the details of one clue, fetched by the ID in the "clueID" intent extra, on the
 * activity_clue_info04 layout. The request, parsing and views match those of ClueInfoActivity03.
 * onCreate binds the views before load, whose GET response setData copies into them. Here the
 * cancel button only shows a toast and sends no request, so this screen never sets a result.
 */
package com.talvalor.officetwo.activity.work.clue;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class ClueInfoActivity04 extends BaseActivity{
	private LinearLayout ll_goback;
	private TextView tv_title;
	private TextView tv_name,tv_sex,tv_phone01,tv_phone02,tv_follow,tv_compName,tv_pos,tv_city,tv_addr,tv_qq
		,tv_wechat,tv_createPerson,tv_source,tv_desc,tv_email;
	/**
	 * Set once in onCreate and sent as leads_id. A missing extra leaves it null.
	 */
	String clueID="";	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clue_info04);
		clueID = getIntent().getStringExtra("clueID");
		
		initView();
		initData();
		load();
		
	}

	private void initData() {
		
		
	}

	private void initView() {
		doTitle();
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_phone01 = (TextView) findViewById(R.id.tv_phone01);
		tv_phone02 = (TextView) findViewById(R.id.tv_phone02);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		tv_compName = (TextView) findViewById(R.id.tv_compName);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_wechat = (TextView) findViewById(R.id.tv_wechat);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_source = (TextView) findViewById(R.id.tv_source);
		tv_createPerson = (TextView) findViewById(R.id.tv_createPerson);
		tv_desc = (TextView) findViewById(R.id.tv_desc);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("线索详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	public void load(){
		AsyncHttpClient client = new AsyncHttpClient();
	    // The timeout is 5000 ms, that is 5 s, after which onFailure runs.
	    client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.clues.example/apis/crm/leads/get-leads-detail";
		params.put("user_id",SharedPrefUtil.getUserID());
		params.put("company_id",SharedPrefUtil.getCompID());
		params.put("leads_id", clueID);
		// The dialog covers the screen until one of the two callbacks dismisses it.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params,new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				// The dialog is dismissed first, so it closes even if parsing throws below.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// A response rejected by JsonUtil.isSuccess is passed to toastWrongMsg, and
					// the views keep their layout text.
					if(JsonUtil.isSuccess(obj)){
						setData(obj);
					}else{
						JsonUtil.toastWrongMsg(ClueInfoActivity04.this, obj);
					}
				} catch (Exception e) {
					// Errors are only printed. Views filled before the failing key keep their new
					// text.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(ClueInfoActivity04.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	/**
	 * Copies each non-empty field of "result" into its view. getString throws on an absent key,
	 * which skips every later field.
	 */
	private void setData(JSONObject obj) throws Exception{
		JSONObject o = new JSONObject(obj.getString("result"));
		if(!TextUtils.isEmpty(o.getString("contacts_name"))){
			tv_name.setText(o.getString("contacts_name"));
		}
		if(!TextUtils.isEmpty(o.getString("sex"))){
			// "1" and "2" pick the two labels. Any other code leaves tv_sex unchanged.
			if("1".equals(o.getString("sex"))){
				tv_sex.setText("女");
			}else if("2".equals(o.getString("sex"))){
				tv_sex.setText("男");
			}
		}
		if(!TextUtils.isEmpty(o.getString("mobile"))){
			tv_phone01.setText(o.getString("mobile"));
		}
		if(!TextUtils.isEmpty(o.getString("mobile2"))){
			tv_phone02.setText(o.getString("mobile2"));
		}
		if(!TextUtils.isEmpty(o.getString("frequency"))){
			tv_follow.setText(o.getString("frequency"));
		}
		if(!TextUtils.isEmpty(o.getString("name"))){
			tv_compName.setText(o.getString("name"));
		}
		if(!TextUtils.isEmpty(o.getString("position"))){
			tv_pos.setText(o.getString("position"));
		}
		// A JSON null reads back from getString as the text "null", and this check keeps that text
		// out of the city view.
		if(!TextUtils.isEmpty(o.getString("city")) && !"null".equals(o.getString("city"))){
			tv_city.setText(o.getString("city"));
		}
		if(!TextUtils.isEmpty(o.getString("address"))){
			tv_addr.setText(o.getString("address"));
		}
		if(!TextUtils.isEmpty(o.getString("qq"))){
			tv_qq.setText(o.getString("qq"));
		}
		if(!TextUtils.isEmpty(o.getString("weixin"))){
			tv_wechat.setText(o.getString("weixin"));
		}
		if(!TextUtils.isEmpty(o.getString("email"))){
			tv_email.setText(o.getString("email"));
		}
		if(!TextUtils.isEmpty(o.getString("orign"))){
			tv_source.setText(o.getString("orign"));
		}
		if(!TextUtils.isEmpty(o.getString("createUserName"))){
			tv_createPerson.setText(o.getString("createUserName"));
		}
		if(!TextUtils.isEmpty(o.getString("description"))){
			tv_desc.setText(o.getString("description"));
		}
	}
	
	/**
	 * Dispatches by view ID. The back area finishes through ActivityUtil.
	 */
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.btn_cancelReceiver://取消领取
			// Only the inherited toast is shown. No request is sent and no result is set.
			toast("取消领取");
			break;
		default:
			break;
		}
	}
}
