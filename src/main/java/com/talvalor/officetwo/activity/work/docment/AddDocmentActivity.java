/*
 * Form for creating a document from a title, content, category and visibility level. The category
 * comes from AddDocTypeActivity, opened with tag "1" and request code 200; onActivityResult stores
 * the returned typeId and shows the name. The visibility dialog sets quanxId to "1", "2" or "3"
 * and shows the matching label, starting at "1". The complete button runs checkParam and, only if
 * it passes, editNewDocInfo, which sends everything as query parameters and closes the screen on
 * success. Cancel asks for confirmation before closing without saving.
 */
package com.talvalor.officetwo.activity.work.docment;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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

public class AddDocmentActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_doc_name,et_doc_content;
	private TextView tv_title,tv_left_back,tv_right_complete,tv_doc_name,tv_type,tv_qx;
	private ImageView img_open;
	/**
	 * Stays empty until a category is picked; checkParam checks the tv_type label, not this value.
	 */
	private String typeId="";
	private String name="";
	/**
	 * Only quanxId gets the "" initializer; initView then sets it to "1".
	 */
	private String title,content,quanxId="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_docment);
		initView();
		setListener();
	}
	private void setListener() {
		tv_left_back.setOnClickListener(this);
		tv_right_complete.setOnClickListener(this);
		tv_left_back.setOnClickListener(this);
		tv_type.setOnClickListener(this);
		tv_qx.setOnClickListener(this);
	}
	private void initView() {
		tv_title=(TextView)findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.create_doc);
		tv_left_back=(TextView)findViewById(R.id.titlebar_left_Txt);
		tv_left_back.setVisibility(View.VISIBLE);
		tv_left_back.setText(R.string.cancel);
		tv_right_complete=(TextView)findViewById(R.id.titlebar_right_Txt);
		tv_right_complete.setVisibility(View.VISIBLE);
		tv_right_complete.setText(R.string.complete);
		et_doc_name=(EditText)findViewById(R.id.et_doc_name);
		et_doc_name.setVisibility(View.VISIBLE);
		tv_type=(TextView)findViewById(R.id.tv_type);
		tv_qx=(TextView)findViewById(R.id.tv_quanxian);
		img_open=(ImageView)findViewById(R.id.img_open_type);
		et_doc_content=(EditText)findViewById(R.id.et_doc_content);
		// Label and quanxId are set together so the shown level matches the sent code before the
		// dialog is ever opened.
		tv_qx.setText("自己可见");
		quanxId="1";
		initData();
	}
	/**
	 * Runs while both fields are still empty; editNewDocInfo reads them again just before sending,
	 * so these values are never sent.
	 */
	private void initData(){
		title=et_doc_name.getText().toString().trim();
		content=et_doc_content.getText().toString().trim();
	}
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		    case R.id.tv_type:
		    	Intent intent=new Intent();
		    	intent.putExtra("tag", "1");
		    	intent.setClass(this,AddDocTypeActivity.class);
		    	// Request code 200 is the value onActivityResult switches on; tag "1" makes the
		    	// picker name this class in its result Intent.
		    	startActivityForResult(intent,200);
				break;
		    case R.id.titlebar_left_Txt:
		    	dialog();
		    	break;
		    case R.id.titlebar_right_Txt:
		      // The request is sent only when all three checks pass; otherwise checkParam has
		      // already shown a toast.
		      if (checkParam()) {
		    	  editNewDocInfo();
			}
				break;
			case R.id.tv_quanxian:
				dialogXingz();
				break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Switches on the request code only: leaving the picker with back gives null data, so the
		// earlier choice stays.
		case 200:
			  if (data!=null) {
				// typeId is stored before the name is checked, so a reply with an empty name still
				// replaces the id while the old label stays.
				typeId=data.getExtras().getString("typeId");
				name=data.getExtras().getString("name");
				// An empty or null name leaves tv_type as it was, so checkParam keeps judging by
				// the earlier label or an empty one.
				if ("".equals(name)||name==null) {
					break;
				}
				tv_type.setText(name);
			}
			break;

		}
	}
	
	
	
	/**
	 * 新建文档
	 */
	private void editNewDocInfo() {
		// Read at send time so the request carries what the user typed, trimmed of surrounding
		// whitespace.
		title=et_doc_name.getText().toString().trim();
		content=et_doc_content.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://server.example/apis/user/add-document";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// Visibility code from dialogXingz: "1" self, "2" department, "3" company.
		params.put("auth_type", quanxId);
		params.put("title", title);
		params.put("catalog_id", typeId);
		params.put("content", content);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						toast(obj.getString("message"));
						// The screen closes only on a success reply; on an error reply it stays
						// open with the input kept for another try.
						ActivityUtil.finish(AddDocmentActivity.this);
					}else {
						JsonUtil.toastWrongMsg(AddDocmentActivity.this,obj);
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
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	/**
	 * Checks run in order title, category, content; the first empty one shows its toast and the
	 * rest are skipped, so only one message appears.
	 */
	private boolean checkParam() {
		boolean isOk = false;
		if (TextUtils.isEmpty(et_doc_name.getText().toString().trim())) {
			toast("文档标题为空");
		} else if (TextUtils.isEmpty(tv_type.getText().toString().trim())) {
			toast("请选择文档类别");
		} else if (TextUtils.isEmpty(et_doc_content.getText().toString().trim())) {
			toast("文档内容不能为空！");
		} else {
			isOk = true;
		}
		return isOk;
	}
	/**
	 * dialog提示框
	 */
	private void dialog() {
		View view=View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title=(TextView)view.findViewById(R.id.tv_title);
		Button tv_left=(Button)view.findViewById(R.id.tv_left);
		Button tv_right=(Button)view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");
		final Dialog dialog=new Dialog(this, R.style.friend_dialog);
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
			public void onClick(View v) {
				// Closes without sending anything; the typed title and content are dropped.
				finish();
				dialog.cancel();
			}
		});
	}
	/**
	 * 选择权限
	 */
	private void dialogXingz() {
		View view=View.inflate(this, R.layout.dialog_select_edu_dia, null);
		final TextView tv_01=(TextView)view.findViewById(R.id.tv_01);
		final TextView tv_02=(TextView)view.findViewById(R.id.tv_02);
		final TextView tv_03=(TextView)view.findViewById(R.id.tv_03);
		tv_01.setText("自己可见"); 
		tv_02.setText("部门可见"); 
		tv_03.setText("公司可见"); 
		final Dialog dialog=new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		// Each option sets quanxId and copies its own label into tv_qx, keeping code and text in
		// step.
		tv_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quanxId="1";
				tv_qx.setText(tv_01.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quanxId="2";
				tv_qx.setText(tv_02.getText().toString().trim());
				dialog.cancel();
			}
		});
		tv_03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quanxId="3";
				tv_qx.setText(tv_03.getText().toString().trim());
				dialog.cancel();
			}
		});
	}		
}
