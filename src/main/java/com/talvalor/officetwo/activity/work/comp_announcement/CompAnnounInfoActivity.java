/*
 * Shows one announcement fetched by the ID from the starting intent, and offers an edit button
 * when the "flag" extra is "0". onCreate reads both extras before initView, because doTitle
 * decides on the edit button from flag; load then requests the detail and setData fills the views.
 * If the edit screen returns RESULT_OK, this screen also returns RESULT_OK and closes. Leaving by
 * back or the title back button always reports RESULT_OK to the opener.
 */
package com.talvalor.officetwo.activity.work.comp_announcement;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 公司公告详情页面
 *
 */
public class CompAnnounInfoActivity extends BaseActivity implements
		OnClickListener {

	String ID = "",flag="";
	private TextView tv_title,tv_name,tv_dept,tv_title01,tv_time,tv_updata,tv_content;

	private ImageCircleView imgHead;

	private LinearLayout ll_goback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comp_announ_info);
		// Must be read before initView, since doTitle tests it; a missing extra gives null, which
		// the "0".equals test treats as no edit button.
		flag=getIntent().getStringExtra("flag");
		ID = getIntent().getStringExtra("ID");
		initView();
		initEvent();
		load();
	}

	private void initView() {
		doTitle();

		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setTextColor(getResources().getColor(R.color.tv_color_01));

		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_title01 = (TextView) findViewById(R.id.tv_title01);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_content = (TextView) findViewById(R.id.tv_content);

		imgHead = (ImageCircleView) findViewById(R.id.imgHead);
	}

	private void doTitle() {
		tv_title=(TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("通告详情");

		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);

		tv_updata = (TextView) findViewById(R.id.titlebar_right_Txt);
		// Only for flag "0" is the edit view made visible and given a listener; for any other
		// value it keeps its layout visibility and does not react to clicks.
		if ("0".equals(flag)) {
			tv_updata.setVisibility(View.VISIBLE);
			tv_updata.setText("编辑");
			tv_updata.setOnClickListener(this);
		}
	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
	}

	/**
	 * 加载
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String url = "http://app.workhub.example/apis/admin-notice/detail-notice";


		params.put("id", ID);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("flag", "1");
		
		final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// A failure reply shows the server message instead of filling the views. Parse
					// or missing-key errors thrown by setData are caught and printed.
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(CompAnnounInfoActivity.this, obj);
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

	// 设置信息
	private void setData(JSONObject obj) throws Exception {
		// The result value is read as a string and parsed again. A missing key throws before the
		// later fields are set; for example, without department_name the title, time, content and
		// picture stay unset.
		JSONObject o = new JSONObject(obj.getString("result"));
		tv_name.setText(o.getString("user_name"));  
		tv_dept.setText("(" + o.getString("department_name") + ")");
		tv_title01.setText(o.getString("title"));
		tv_time.setText(o.getString("created_at"));
		tv_content.setText(o.getString("content"));
		
		// The head picture path is appended to the server root, and NO_CACHE makes Picasso skip
		// its disk cache, so the picture is downloaded each time.
		Picasso.with(this).load("http://app.workhub.example/" +o.getString("head_pic")).networkPolicy(NetworkPolicy.NO_CACHE)
		.into(imgHead);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				// A successful edit also closes this detail screen and passes RESULT_OK on to
				// whichever screen opened it.
				setResult(RESULT_OK);
				ActivityUtil.finish(this);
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
		case R.id.titlebar_left_ll:
			// Matches onBackPressed: the opener sees RESULT_OK whether or not anything changed.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.titlebar_right_Txt:
			intent.putExtra("ID", ID);
			intent.setClass(this, UpdataCompAnnounActivity.class);
			startActivityForResult(intent, 200);
			break;

		}

	}
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		finish();
	}
	
}
