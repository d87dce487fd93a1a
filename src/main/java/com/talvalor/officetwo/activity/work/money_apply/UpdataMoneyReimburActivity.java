/*
 * Loads one reimbursement record, chosen by the cashID intent extra, into an edit form, lets the
 * user change its type, amount and note, and then saves or deletes it on the server. onCreate
 * wires the views and starts two independent GET requests: load fills the form and up to three
 * photo thumbnails through setData, and loadReceiverPerson fills the approver names. The typeID
 * and cashID fields are the shared state that the later submit and del requests send back. Leaving
 * and deleting both go through a confirmation dialog, and a successful save or delete ends with
 * RESULT_OK before the activity finishes.
 */
package com.talvalor.officetwo.activity.work.money_apply;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalPerBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class UpdataMoneyReimburActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title; // 标题
	private LinearLayout ll_goback; // 标题的返回按钮
	private TextView tv_right; // 标题的提交按钮
	private LinearLayout ll_type;
	private EditText et_note,et_money;
	private TextView tv_reportObject,tv_type;
	private Button btn_del;
	private RelativeLayout rl_01,rl_02,rl_03;
	private ImageView img_01,img_02,img_03;

	/**
	 * Reimbursement type key, set from the loaded record and replaced by the picker result in
	 * onActivityResult; submit will not send while it is empty.
	 */
	String typeID="";
	/**
	 * Relative image paths of the record, split on '#' from cash_img; each one is appended to the
	 * server base address before Picasso loads it.
	 */
	String[] photoStr;
	/**
	 * Record key from the launching intent, sent with the detail, edit and delete requests.
	 */
	String cashID="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_money_reimbur);
		// Read before load() runs because the detail request sends it as cash_id; getStringExtra
		// gives null when the extra is absent.
		cashID=getIntent().getStringExtra("cashID");
		initView(); // 初始化View
		initEvent(); // 初始化监听
		// Both requests run at once and their callbacks may arrive in either order; they write to
		// different views, so neither depends on the other.
		load();
		loadReceiverPerson();
	}

	/**
	 * 初始化View控件
	 */
	private void initView() { // 初始化控件
		doTitle();
		tv_reportObject = (TextView) findViewById(R.id.tv_reportObject);
		tv_type = (TextView) findViewById(R.id.tv_type);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);
		et_money=(EditText)findViewById(R.id.et_money);
		et_note=(EditText) findViewById(R.id.et_note);
		btn_del = (Button) findViewById(R.id.btn_del);
		// Delete is offered on this screen, so the button is shown here rather than left to the
		// layout's default visibility.
		btn_del.setVisibility(View.VISIBLE);
		rl_01=(RelativeLayout)findViewById(R.id.rl_01);
		rl_02=(RelativeLayout)findViewById(R.id.rl_02);
		rl_03=(RelativeLayout)findViewById(R.id.rl_03);
		img_01=(ImageView)findViewById(R.id.img_01);
		img_02=(ImageView)findViewById(R.id.img_02);
		img_03=(ImageView)findViewById(R.id.img_03);
		
	}

	/**
	 * 初始化监听
	 */
	private void initEvent() {
		// ll_goback and tv_right are assigned in doTitle, which initView calls, so initView must
		// run before this method.
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
		ll_type.setOnClickListener(this);
		btn_del.setOnClickListener(this);
	}

	/**
	 * 设置标题栏
	 */
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("编辑财务报销");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("完成");
		tv_right.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fetches the record with GET and passes the parsed reply to setData only when
	 * JsonUtil.isSuccess accepts it; otherwise the reply goes to JsonUtil.toastWrongMsg.
	 */
	private void load() {
        // 创建客户端
        AsyncHttpClient client = new AsyncHttpClient();
        // 创建请求参数的实体类
        RequestParams params = new RequestParams();
        // 网络请求路径
        String url = "http://app.reimburse-demo.example/apis/cash/cash-detail";
        // 设置请求参数
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("cash_id", cashID);

        // Both callbacks dismiss this modal dialog first, so it closes whether the request
        // succeeds, fails, or the body cannot be parsed.
        final ProgressDialog dlg=ProgressDialog.show(UpdataMoneyReimburActivity.this, "", "请稍等");
        // 执行请求
        client.get(url, params, new AsyncHttpResponseHandler() {



            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
            	dlg.dismiss();
                // 请求成功执行的方法
                try {
                    // The bytes are decoded with the platform default charset.
                    String result = new String(arg2);

                    // 解析字符串
                    JSONObject obj = new JSONObject(result);
                    // 判断是否成功
                    if (JsonUtil.isSuccess(obj)) {
                        // Exceptions from setData, such as a missing key, land in the catch below
                        // and are only printed, so fields set before the failure keep their new
                        // values.
                        setData(obj);
                    } else {
                        JsonUtil.toastWrongMsg(UpdataMoneyReimburActivity.this, obj);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int arg0, Header[] arg1, byte[] arg2,
                                  Throwable arg3) {
            	dlg.dismiss();
                // 请求失败执行的方法
                toast("请检查网络");
            }
        });
    }
	
	private void setData(JSONObject obj) throws Exception{
		
		// The record arrives as a nested JSON string under result, and getString throws if any of
		// the expected keys is missing.
		JSONObject o=new JSONObject(obj.getString("result"));
		typeID=o.getString("type");
		tv_type.setText(o.getString("type_name"));
		et_note.setText(o.getString("message"));
		et_money.setText(o.getString("cash_money"));
		// Photo paths come as one '#'-separated string; for example 'a.jpg#b.jpg' gives two
		// entries, so slots 1 and 2 are shown and filled.
		photoStr=o.getString("cash_img").split("#");
		// Each count shows that many slots and loads each path at 70x70 into its own slot; a count
		// above three matches no branch, so no thumbnail is loaded.
		if (photoStr.length==0) {
		    rl_01.setVisibility(View.GONE);
		    img_01.setVisibility(View.GONE);
        }
		else if (photoStr.length==1) {
	         rl_01.setVisibility(View.VISIBLE);
	         img_01.setVisibility(View.VISIBLE);
	         Picasso.with(this)
	         .load("http://app.reimburse-demo.example/"+photoStr[0])
	         .resize(70, 70)
	         .into(img_01);
        }
        else if (photoStr.length==2) {
	        rl_01.setVisibility(View.VISIBLE);
	        rl_02.setVisibility(View.VISIBLE);
	        img_01.setVisibility(View.VISIBLE);
	        img_02.setVisibility(View.VISIBLE);
	        Picasso.with(this)
	        .load("http://app.reimburse-demo.example/"+photoStr[0])
	        .resize(70, 70)
	        .into(img_01);
	       Picasso.with(this)
	        .load("http://app.reimburse-demo.example/"+photoStr[1])
	        .resize(70, 70)
	        .into(img_02);
        }
		// This check stands outside the chain above, but the counts exclude each other, so at most
		// one branch runs.
		if (photoStr.length==3) {
	         rl_01.setVisibility(View.VISIBLE);
	         rl_02.setVisibility(View.VISIBLE);
	         rl_03.setVisibility(View.VISIBLE);
	         img_01.setVisibility(View.VISIBLE);
	         img_02.setVisibility(View.VISIBLE);
	         img_03.setVisibility(View.VISIBLE);
	         Picasso.with(this)
	         .load("http://app.reimburse-demo.example/"+photoStr[0])
	         .resize(70, 70)
	         .into(img_01);
	         Picasso.with(this)
	         .load("http://app.reimburse-demo.example/"+photoStr[1])
	         .resize(70, 70)
	         .into(img_02);
	         Picasso.with(this)
	         .load("http://app.reimburse-demo.example/"+photoStr[2])
	         .resize(70, 70)
	         .into(img_03);
       }
		
	}

    /**
     * Fetches the approving users with GET and joins their names into tv_reportObject, a field
     * that submit treats as required.
     */
    private void loadReceiverPerson() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.reimburse-demo.example/apis/examine/examine-users";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("type", "1");

        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                try {
                    JSONObject obj = new JSONObject(new String(arg2));
                    // fastjson maps each element of the result array onto ApprovalPerBean; names
                    // are then joined with commas, so approvers A, B and C show as 'A,B,C'.
                    List<ApprovalPerBean> mList = JSON.parseArray(obj.getString("result"), ApprovalPerBean.class);
                    if (mList.size()==0) {
                        // With no approver the reminder view is shown and tv_reportObject stays
                        // empty, which later makes submit stop with a toast.
                        findViewById(R.id.tv_remind).setVisibility(View.VISIBLE);
                    }else {
                        String person=mList.get(0).getName();
                        if (mList.size()>1) {
                            for (int i = 1; i < mList.size(); i++) {
                                person+=","+mList.get(i).getName();
                            }
                        }
                        tv_reportObject.setText(person);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                // No progress dialog is shown for this request, so there is nothing to dismiss
                // here.
                toast("请检查网络");
            }
        });
    }

	/**
	 * Checks the fields in a fixed order and shows only the first failing message: approver text,
	 * then typeID, then amount; the note may be empty.
	 */
	private void submit() throws Exception{
		
		// Approver names come from loadReceiverPerson; if that request has not finished or has
		// failed, this text is empty and submit stops here.
		String receiverPerson = tv_reportObject.getText().toString().trim();
		String money = et_money.getText().toString().trim();
        String note = et_note.getText().toString().trim();

        if (TextUtils.isEmpty(receiverPerson)) {
            toast("请管理员设置财务审批权限");
        } else if (TextUtils.isEmpty(typeID)) {
            toast("请选择报销类型");
        } else if (TextUtils.isEmpty(money)) {
            toast("请填写报销金额");
        }else {
			// 创建客户端
			AsyncHttpClient client = new AsyncHttpClient();

			// 创建请求参数的实体类
			RequestParams params = new RequestParams();

			// 网络请求路径
			String url = "http://app.reimburse-demo.example/apis/cash/edit-cash";
			// 设置请求参数
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("cash_id", cashID);
			// The amount is sent as the trimmed text exactly as typed.
			params.put("cash_money", money);
			params.put("type", typeID);
			params.put("message", note);
			
			final ProgressDialog dlg = ProgressDialog.show(
					UpdataMoneyReimburActivity.this, "", "请稍等");
			// 执行请求
			client.post(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

					dlg.dismiss();
					// 请求成功执行的方法
					try {
						String result = new String(arg2);

						// 解析字符串
						JSONObject json = new JSONObject(result);
						// toastWrongMsg is called on every parsed reply, before the success check,
						// not only on failure.
						JsonUtil.toastWrongMsg(
								UpdataMoneyReimburActivity.this, json);

						// 判断是否请求成功
						if (JsonUtil.isSuccess(json)) {
							// RESULT_OK tells the starting activity that the record changed; the
							// activity closes only on success, so a rejected edit keeps the form
							// open.
							setResult(RESULT_OK);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					dlg.dismiss();
					// 请求失败执行的方法
					toast("请检查网络");
				}
			});
		}
	}
	
	
/**
 * Sends the delete with the same user, company and cash_id values as load; the only caller is the
 * confirm button of dialog(2).
 */
private void del() {
		
			// 创建客户端
			AsyncHttpClient client = new AsyncHttpClient();
			// 创建请求参数的实体类
			RequestParams params = new RequestParams();
			// 网络请求路径
			String url = "http://app.reimburse-demo.example/apis/cash/delete-cash";
			
			// 设置请求参数
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			params.put("cash_id", cashID);
			final ProgressDialog dlg = ProgressDialog.show(
					UpdataMoneyReimburActivity.this, "", "请稍等");
			// 执行请求
			client.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {

					dlg.dismiss();
					// 请求成功执行的方法
					try {
						String result = new String(arg2);

						// 解析字符串
						JSONObject json = new JSONObject(result);
						// Reply handling matches submit: the message goes to toastWrongMsg first,
						// then RESULT_OK and finish follow on success.
						JsonUtil.toastWrongMsg(
								UpdataMoneyReimburActivity.this, json);

						// 判断是否请求成功
						if (JsonUtil.isSuccess(json)) {
							setResult(RESULT_OK);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2,
						Throwable arg3) {
					dlg.dismiss();
					// 请求失败执行的方法
					toast("请检查网络");
				}
			});
		
	}
	// 返回或删除时弹出的确认dialog
		private void dialog(final int type) {
			// Type 1 confirms leaving without saving and type 2 confirms deletion; any other value
			// keeps the layout's title and makes the confirm button do nothing.
			View view = View.inflate(this, R.layout.dialog_del, null);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			Button tv_left = (Button) view.findViewById(R.id.tv_left);
			Button tv_right = (Button) view.findViewById(R.id.tv_right);
			if (1 == type) {
				tv_title.setText(R.string.determine_edit);
			} else if (2 == type) {
				tv_title.setText(R.string.determine_delete);
			}

			// The listeners below capture this final dialog together with type.
			final Dialog dialog = new Dialog(this, R.style.friend_dialog);
			dialog.setContentView(view);
			dialog.show();

			tv_left.setOnClickListener(new View.OnClickListener() {

				public void onClick(View paramView) {
					dialog.cancel();
				}
			});

			tv_right.setOnClickListener(new View.OnClickListener() {

				public void onClick(View arg0) {
					// For type 1 the activity finishes without sending the edits; for type 2 del
					// starts, and the activity finishes only later, when the delete succeeds.
					if (1 == type) {
						finish();
						dialog.cancel();
					} else if (2 == type) {
						del();
						dialog.cancel();
					}
				}
			});
		}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 200 is the one onClick uses to launch SelectReimburTypeActivity; its extras
        // carry the new type key under key and its display name under val.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    if (data != null) {
                        typeID = data.getExtras().getString("key");
                        tv_type.setText(data.getExtras().getString("val"));
                    }
                    break;
            }
        }
    }

	// 点击监听
	@Override
	public void onClick(View v) {
		// A new Intent is made on every click, though only the type picker uses it.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.ll_type:
            intent.setClass(this, SelectReimburTypeActivity.class);
            startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_left_ll: // 返回
			dialog(1);
			break;
		case R.id.titlebar_right_Txt: // 完成
			try {
				submit();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Deletion never happens directly; it always goes through the confirmation dialog first.
		case R.id.btn_del:
			dialog(2);
		default:
			break;
		}
	}
	
	/**
	 * The system back key shows the same leave confirmation as the title back button instead of
	 * finishing at once.
	 */
	public void onBackPressed() {
		dialog(1);
	}
}
