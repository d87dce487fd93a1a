/*
 * Edits or deletes one document, prefilled from the Intent extras that DocDetailActivity sends.
 * onCreate reads those extras before initView and initData, so the fields and the permission label
 * can be filled from them. The user can pick a category through AddDocTypeActivity (request code
 * 200) and a visibility through a three-option dialog; both update fields that editDocInfo later
 * sends. Completing runs checkParam and then the edit request, while deleting and cancelling each
 * go through a confirmation dialog first. A successful request finishes the screen, and deletion
 * also reopens DocMainActivity.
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

/**编辑文档*/
public class EditDocmentActivity extends BaseActivity implements View.OnClickListener {
	

	/**
	 * Only quanxId gets the "" initializer, and onCreate overwrites it and the others with the
	 * extras, which are null when absent. docType is the category name passed in, and doctype is
	 * the one returned by the picker. quanxId holds the visibility code "1", "2" or "3".
	 */
	private String docType, docContent, doctype, titleName, typeId, id,auth_type, quanxId ="";//doctype:类别名
	private TextView tv_title;

	private TextView tv_doc_name, tv_left_back,tv_right_complete;
	private EditText et_title, et_doc_content;
	private Button btn_delete;
	private Intent intent;
	private ImageView img_open;
	private TextView tv_type,tv_qx;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_docment);
		intent = getIntent();
		id = intent.getStringExtra("id");
		titleName = intent.getStringExtra("title");
		docType = intent.getStringExtra("docType");
		docContent = intent.getStringExtra("content");//内容
		// typeId is sent as catalog_id on save. It stays the passed category id unless the picker
		// returns a new one.
		typeId = intent.getStringExtra("category_id");
		quanxId = intent.getStringExtra("auth_type");//权限

		initView();
		initData();
		setListener();
	}

	private void initView() {
		tv_title= (TextView)findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.et_doc);
		tv_left_back= (TextView)findViewById(R.id.titlebar_left_Txt);
		tv_left_back.setVisibility(View.VISIBLE);
		tv_left_back.setText(R.string.cancel);
		tv_right_complete= (TextView)findViewById(R.id.titlebar_right_Txt);
		tv_right_complete.setVisibility(View.VISIBLE);
		tv_right_complete.setText(R.string.complete);
		
		tv_type=(TextView)findViewById(R.id.tv_type);
		img_open=(ImageView)findViewById(R.id.img_open_type);//打开类型
		btn_delete=(Button)findViewById(R.id.btn_delete);
		tv_qx=(TextView)findViewById(R.id.tv_quanxian);
		
		et_title=(EditText)findViewById(R.id.et_doc_name);//文档名
		et_title.setVisibility(View.VISIBLE);
		et_doc_content=(EditText)findViewById(R.id.et_doc_content);//编辑内容
		
		btn_delete.setVisibility(View.VISIBLE);
		
		et_title.setText(titleName);
		tv_type.setText(docType);//类别
		et_doc_content.setText(docContent);
		
	}

	/**
	 * Maps the visibility code to its label. Any other value, including null, leaves tv_qx at its
	 * layout text.
	 */
	private void initData() {
		//获得权限
		if ("1".equals(quanxId)) {
			tv_qx.setText("自己可见");
		}else if ("2".equals(quanxId)) {
			tv_qx.setText("部门可见");
		}else if ("3".equals(quanxId)) {
			tv_qx.setText("公司可见");
		}
	}

	private void setListener() {
		tv_left_back.setOnClickListener(this);
		tv_right_complete.setOnClickListener(this);
		tv_left_back.setOnClickListener(this);
		img_open.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		tv_qx.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_delete:
			dialogDetele();
			break;
		case R.id.titlebar_left_Txt:
			dialog();
			break;
		case R.id.titlebar_right_Txt:
			// The edit request is sent only when checkParam passes, so an empty title, category
			// label or content never reaches the server.
			if (checkParam()) {
				editDocInfo();
			}

			break;
		case R.id.img_open_type:
			// 打开类型
			Intent intent = new Intent();//选择类型后传回数据
			// The "2" tag is passed to AddDocTypeActivity, and 200 is the request code that
			// onActivityResult matches.
			intent.putExtra("tag", "2");
			intent.setClass(this, AddDocTypeActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_quanxian:
			dialogXingz();		
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		//得到文档类型
		case 200:
			// data is null when the picker closes without setting a result, and the current
			// category is then kept.
			if (data != null) {
				// typeId is replaced whenever data arrives, but the label changes only for a
				// non-empty name.
				typeId = data.getExtras().getString("typeId");// 得到类型的ID
				doctype = data.getExtras().getString("name");//类型名称
				if (!"".equals(doctype) && doctype != null) {
					tv_type.setText(doctype);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * These hold the trimmed title and content of the latest save attempt. Only editDocInfo writes
	 * them.
	 */
	private String title, content;

	/**编辑文档*/
	private void editDocInfo() {
		title = et_title.getText().toString().trim();// 文档名
		content=et_doc_content.getText().toString().trim();//文档内容
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.workhub.example/apis/user/edit-document";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id);//文档id
		params.put("title", title);// 标题
		// The category goes out under catalog_id, while the detail response delivers it as
		// category_id.
		params.put("catalog_id", typeId);// 类型id
		params.put("content", content);//内容
		params.put("auth_type", quanxId);//权限
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		// The request is a GET, so every field, including the content, travels as a query
		// parameter.
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					String str = new String(responseBody);
					JSONObject obj = new JSONObject(str);
					// On a non-success body nothing is shown and the screen stays open.
					if (JsonUtil.isSuccess(obj)) {
						toast(obj.getString("message"));//返回成功
						ActivityUtil.finish(EditDocmentActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					String str = new String(responseBody);
					JSONObject obj = new JSONObject(str);
					String msg =obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**删除文档*/
	private void deleteDocInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.workhub.example/apis/user/delete-document";
		params.put("id", id);// 文档id
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					String str = new String(responseBody);
					JSONObject obj = new JSONObject(str);
					if (JsonUtil.isSuccess(obj)) {
						toast(obj.getString("message"));
						// The detail screen finished itself when it opened this editor. After
						// deletion, the main document screen is therefore started explicitly
						// before this one finishes.
						ActivityUtil.startActivity(EditDocmentActivity.this, DocMainActivity.class);
						ActivityUtil.finish(EditDocmentActivity.this);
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
					String str = new String(responseBody);
					JSONObject obj = new JSONObject(str);
					String msg =obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**取消编辑*/
	private void dialog() {
		// 封装成对话框
		View view = View.inflate(this, R.layout.dialog_del, null);
		// Both confirmation dialogs reuse the dialog_del layout: tv_left only dismisses, and
		// tv_right carries out the action.
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定退出编辑吗");
		final Dialog dialog = new Dialog(this,
				R.style.friend_dialog);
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
				// Leaving here discards the edits without sending anything.
				EditDocmentActivity.this.finish();
				dialog.cancel();
			}
		});

	}

	/**提交前的数据非空验证*/
	private boolean checkParam() {
		// The checks run in the order title, category, content, and only the first empty one is
		// reported.
		boolean flag = true;// 判断是否属于非nll
		String edit_title = et_title.getText().toString().trim();
		// The category is validated by its displayed label, which comes from the passed docType or
		// from the picker.
		String edit_type = tv_type.getText().toString().trim();
		String edit_content = et_doc_content.getText().toString().trim();
		if (TextUtils.isEmpty(edit_title)) {
			toast("文档标题为空");
			flag = false;
		}  else if (TextUtils.isEmpty(edit_type)) {
			toast("请选择文档类别");
			flag = false;
		}else if (TextUtils.isEmpty(edit_content)) {
			toast("文档内容不能为空！");
			flag = false;
		} 
		return flag;
	}
	
	private void dialogDetele() {
		// 封装成对话框
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定删除吗");
		final Dialog dialog = new Dialog(this,
				R.style.friend_dialog);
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
				// The delete request starts before this dialog closes, and its own progress dialog
				// then covers the screen.
				deleteDocInfo();
				dialog.cancel();
			}
		});
	}

	/**
	 * Picking an option sets quanxId to "1", "2" or "3" and copies that option's text into tv_qx.
	 * These are the same labels initData shows for those codes.
	 */
	private void dialogXingz() {
		// 封装成对话框
		View view = View.inflate(this, R.layout.dialog_select_edu_dia, null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		tv_01.setText("自己可见");
		tv_02.setText("部门可见");
		tv_03.setText("公司可见");
		final Dialog dialog = new Dialog(this,
				R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quanxId="1";//权限
				tv_qx.setText(tv_01.getText().toString().trim());
				dialog.cancel();
			}
		});
		
		tv_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quanxId="2";//权限
				tv_qx.setText(tv_02.getText().toString().trim());
				dialog.cancel();
			}
		});
		
		tv_03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				quanxId="3";//权限
				tv_qx.setText(tv_03.getText().toString().trim());
				dialog.cancel();
			}
		});
		
	}

}
