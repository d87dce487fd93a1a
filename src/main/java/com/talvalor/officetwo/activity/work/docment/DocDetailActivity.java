/*
 * Shows one document's details fetched from the server and hands them on to the editing screen.
 * onCreate reads the document id and a flag from the launching Intent and builds the views.
 * onResume then requests the details each time the screen comes to the front. setData fills the
 * views and caches the title, category name, content, category id and permission type in fields,
 * and onClick later copies these into the Intent for EditDocmentActivity. A flag of "2" shows the
 * edit button and "1" hides it.
 */
package com.talvalor.officetwo.activity.work.docment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class DocDetailActivity extends BaseActivity implements View.OnClickListener{

	Context mContext;

	private Intent intent;

	private ImageView titlebar_right_Img;

	private ImageView img_doc_icon;

	private TextView tv_title, tv_right_edit, tv_docname, tv_doctime,	tv_createman, tv_doc_content, tv_doc_type;

	private LinearLayout ly_left_back,ly_right_edit;

	/**
	 * The "" initializer is overwritten in onCreate by the Intent extra. That extra is null when
	 * absent, and then neither branch in initView matches, so the edit text keeps its layout
	 * visibility.
	 */
	private String id, flag = "";//flag为"2"时显示编辑按钮

	/**
	 * These are filled only by setData after a successful fetch. Until then they are null, and
	 * onClick passes those nulls to the editor.
	 */
	private String title, docType, content, category_id,auth_type;//docType文档类型名

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_docdetail);

		mContext = this;
		intent = getIntent();
		id = intent.getStringExtra("id");
		flag = intent.getStringExtra("flag");

		initView();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the details every time the activity
		// resumes, not just on first creation.
		getDocDetail();
	}
	@SuppressLint("CutPasteId")
	private void initView() {
		tv_title= (TextView)findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.doc_detail);
		ly_left_back=(LinearLayout)findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);

		titlebar_right_Img=(ImageView)findViewById(R.id.titlebar_right_Img);
		titlebar_right_Img.setVisibility(View.GONE);
		tv_right_edit=(TextView)findViewById(R.id.titlebar_right_Txt);
		// Calling equals on the literal keeps this check null-safe when no flag extra was sent.
		if("2".equals(flag)){
			tv_right_edit.setVisibility(View.VISIBLE);
			tv_right_edit.setText(R.string.edit);
		}else if("1".equals(flag)){
			tv_right_edit.setVisibility(View.GONE);
			tv_right_edit.setText(R.string.edit);
		}
		tv_docname=(TextView)findViewById(R.id.tv_docname);
		tv_doc_type=(TextView)findViewById(R.id.tv_doctype);
		tv_doctime=(TextView)findViewById(R.id.tv_doctime);
		tv_createman=(TextView)findViewById(R.id.tv_create_man);
		img_doc_icon=(ImageView)findViewById(R.id.img_icon);//头像
		tv_doc_content=(TextView)findViewById(R.id.tv_content);

	}
	private void setListener() {
		ly_left_back.setOnClickListener(this);
		tv_right_edit.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_Txt://点击转跳到编辑文档界面
			// The cached values from setData are sent so the editor opens prefilled. This screen
			// then finishes, so closing the editor does not come back here.
			Intent intent=new Intent();
			intent.putExtra("id", id);
			intent.putExtra("title", title);
			intent.putExtra("docType", docType);
			intent.putExtra("content", content);
			intent.putExtra("category_id", category_id);
			intent.putExtra("auth_type", auth_type);
			intent.setClass(mContext, EditDocmentActivity.class);
			startActivity(intent);
			ActivityUtil.finish(this);
			break;

		default:
			break;
		}
	}
	/**获取文档的详情*/
	@SuppressLint("ShowToast")
	private void getDocDetail() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.workhub.example/apis/user/detail-document";
		params.put("id", id);//文档id
		params.put("company_id", SharedPrefUtil.getCompID());
		// The dialog is dismissed as the first step of both callbacks, so it closes even when the
		// body fails to parse.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
				String str = new String(responseBody);
				JSONObject obj = new JSONObject(str);
				// JsonUtil.isSuccess judges the parsed body. On a non-success body, JsonUtil shows
				// the server's message instead of filling the views.
				if (JsonUtil.isSuccess(obj)) {
					setData(obj);
				}else {
					JsonUtil.toastWrongMsg(mContext, obj);
				}
				} catch (Exception e) {
					// Parse errors end here, including a missing key in setData, since getString
					// throws JSONException. The views are left as they were.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// For network failures responseBody can be null. new String then throws, the
					// catch swallows it, and no toast appears.
					String str = new String(responseBody);
					JSONObject obj = new JSONObject(str);
					String msg =obj.getString("message");
					Toast.makeText(DocDetailActivity.this,msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		});
	}

	private void setData(JSONObject obj)throws Exception {
		// The result value is text. Removing every '[' lets a one-element array such as [{...}]
		// start at its object's '{', so it parses as a JSONObject.
		JSONObject o = new JSONObject(obj.getString("result").replace("[", ""));
		// Each of these fields overwrites its view and cache only when non-empty, so an empty
		// value keeps the previous text. getString still throws if the key is absent.
		if (!TextUtils.isEmpty(o.getString("title"))) {
			tv_docname.setText(o.getString("title"));
			title = o.getString("title");//标题
		}
		if (!TextUtils.isEmpty(o.getString("created_at"))) {
			tv_doctime.setText(o.getString("created_at"));
		}
		if (!TextUtils.isEmpty(o.getString("category_name"))) {
			tv_doc_type.setText(o.getString("category_name"));
			docType = o.getString("category_name");//文档类别名
		}
		if (!TextUtils.isEmpty(o.getString("username"))) {
			tv_createman.setText(o.getString("username"));
		}
		if (!TextUtils.isEmpty(o.getString("content"))) {
			tv_doc_content.setText(o.getString("content"));
			content = o.getString("content");//内容
		}
			// These two are stored even when empty. The editor receives them as the category_id
			// and auth_type extras.
			category_id = o.getString("category_id");//类别
			auth_type = o.getString("auth_type");//权限
		if (!TextUtils.isEmpty(o.getString("head_pic"))) {
			// head_pic is a relative path appended to the server root before Picasso loads it into
			// the icon view.
			Picasso.with(this).load("http://api.workhub.example/"+ o.getString("head_pic")).into(img_doc_icon);
		}
	}


}
