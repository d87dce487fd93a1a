/*
 * Shows the details of one sales lead (clue), identified by the clueID extra, and lets the user
 * dial it, claim it, assign it or delete it. onCreate binds the views and then sends two
 * independent requests. load fetches the lead, and setData copies its fields into the TextViews.
 * loadIsLeader works out the user's role, stores it in flag, and only then shows the title-bar
 * menu. showPopupWindow reads flag to label its two items and route them to receiverClue,
 * DistributionClueActivity, or the delete confirmation in dialog and delClue. Every action that
 * changes the lead ends by returning RESULT_OK and finishing.
 */
package com.talvalor.officetwo.activity.work.cuepool;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Holds no state beyond the bound views and three strings. The result of each network callback is
 * written straight into these fields or the views, so the callbacks rely on initView having
 * already run.
 */
public class ClueInfoActivity01 extends BaseActivity {

	private LinearLayout 	ll_goback;
	private LinearLayout	ll_right;
	private TextView 		tv_title;
	private ImageView		img_right;
	private TextView 		tv_name;
	private TextView 		tv_sex;
	private TextView 		tv_phone01;
	private TextView 		tv_phone02;
	private TextView 		tv_compName;
	private TextView 		tv_pos;
	private TextView 		tv_city;
	private TextView 		tv_addr;
	private TextView 		tv_qq;
	private TextView 		tv_wechat;
	private TextView 		tv_email;
	private TextView 		tv_source;
	private TextView 		tv_createPerson;
	private TextView 		tv_desc;
	
	/**
	 * Starts empty but is replaced by the intent extra in onCreate. It is sent as the lead id to
	 * the detail, claim, delete and assign actions.
	 */
	String					clueID = "";
	/**
	 * Compared with the current user id in loadIsLeader to decide whether a non-leader created
	 * this lead.
	 */
	String					createPersonID = "";
	/**
	 * Role code set only by a successful loadIsLeader: "1" for a leader, "2" for the lead's
	 * creator and "3" for anyone else. While it is still empty, the popup items keep their layout
	 * text and their clicks only dismiss the popup.
	 */
	String					flag = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clue_info01);
		clueID = getIntent().getStringExtra("clueID");
		createPersonID = getIntent().getStringExtra("createPersonID");
		
		// initView must run before both requests, because setData writes into the TextViews it
		// binds and loadIsLeader shows the ll_right view that doTitle binds.
		initView();
		initEvent();
		// load and loadIsLeader run concurrently, and neither waits for the other, so the role may
		// be known before or after the details arrive.
		load();
		loadIsLeader();
	}
	
	private void initEvent() {
		findViewById(R.id.tv_receive).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				receiverClue();
			}
		});
		// Opens the dialer with whatever tv_phone01 shows at click time. Before load fills it in,
		// that is the layout's own text. ACTION_DIAL only pre-fills the number and does not place
		// the call.
		findViewById(R.id.tv_call).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse("tel:"
						+ tv_phone01.getText().toString().trim());
				Intent intent = new Intent(Intent.ACTION_DIAL, uri);
				startActivity(intent);
			}
		});
	}

	private void initView() {
		doTitle();
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_phone01 = (TextView) findViewById(R.id.tv_phone01);
		tv_phone02 = (TextView) findViewById(R.id.tv_phone02);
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
	
	/**
	 * Sets the fixed title, shows the back area and puts the menu icon on the right image.
	 * ll_right is bound here but stays hidden until loadIsLeader succeeds.
	 */
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("线索详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_right = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		img_right = (ImageView) findViewById(R.id.titlebar_right_Img);
		img_right.setImageResource(R.drawable.menu);
	}
	
	private void load(){
		AsyncHttpClient client = new AsyncHttpClient();
        // A 5000 ms timeout is set only on this detail request; the other requests in this class
        // keep the client's default.
        client.setTimeout(5000);
        RequestParams params = new RequestParams();
        String url = "http://app.crm-service.example/apis/crm/leads/get-leads-detail";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("leads_id", clueID);
        // The progress dialog is dismissed in both callbacks, so it closes whether the request
        // succeeds or fails.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					// Parse errors and missing keys thrown by setData are caught below and only
					// printed, so a broken response leaves the fields already set and the rest
					// unchanged.
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(ClueInfoActivity01.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	
	/**
	 * 处理线索信息
	 */
	private void setData(JSONObject obj) throws Exception{
		// The "result" value is read as a string and parsed again as its own object. Each
		// getString below throws if its key is absent, which stops the remaining fields from being
		// filled. An empty value keeps the layout's default text.
		JSONObject o = new JSONObject(obj.getString("result"));
		//姓名
		if (!TextUtils.isEmpty(o.getString("contacts_name"))) {
			tv_name.setText(o.getString("contacts_name"));
		}
		//性别
		if (!TextUtils.isEmpty(o.getString("sex"))) {
			// Only "1" (female) and "2" (male) are mapped. Any other non-empty code leaves tv_sex
			// unchanged.
			if ("1".equals(o.getString("sex"))) {
				tv_sex.setText("女");
			} else if("2".equals(o.getString("sex"))) {
				tv_sex.setText("男");
			}
		}
		//手机1
		if (!TextUtils.isEmpty(o.getString("mobile"))) {
			tv_phone01.setText(o.getString("mobile"));
		}
		//手机2
		if (!TextUtils.isEmpty(o.getString("mobile2"))) {
			tv_phone02.setText(o.getString("mobile2"));
		}
		//公司名
		if (!TextUtils.isEmpty(o.getString("name"))) {
			tv_compName.setText(o.getString("name"));
		}
		//职位
		if (!TextUtils.isEmpty(o.getString("position"))) {
			tv_pos.setText(o.getString("position"));
		}
		//城市
		if (!TextUtils.isEmpty(o.getString("city")) && !"null".equals(o.getString("city"))) {
			tv_city.setText(o.getString("city"));
		}
		//地址
		if (!TextUtils.isEmpty(o.getString("address"))) {
			tv_addr.setText(o.getString("address"));
		}
		//QQ
		if (!TextUtils.isEmpty(o.getString("qq"))) {
			tv_qq.setText(o.getString("qq"));
		}
		//微信
		if (!TextUtils.isEmpty(o.getString("weixin"))) {
			tv_wechat.setText(o.getString("weixin"));
		}
		//Email
		if (!TextUtils.isEmpty(o.getString("email"))) {
			tv_email.setText(o.getString("email"));
		}
		//来源
		if (!TextUtils.isEmpty(o.getString("orign"))) {
			tv_source.setText(o.getString("orign"));
		}
		//创建人
		if (!TextUtils.isEmpty(o.getString("createUserName"))) {
			tv_createPerson.setText(o.getString("createUserName"));
		}
		//备注
		if (!TextUtils.isEmpty(o.getString("description"))) {
			tv_desc.setText(o.getString("description"));
		}
		
	}
	
	/**
	 * 判断该用户是不是公司领导
	 */
	private void loadIsLeader() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
        String url = "http://app.crm-service.example/apis/common/is-leader";
        params.put("userid", SharedPrefUtil.getUserID());
        params.put("companyid", SharedPrefUtil.getCompID());
        client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject o = new JSONObject(obj.getString("result"));
						// A leader gets flag "1", and the bottom claim button is hidden. A
						// non-leader gets "2" when createPersonID equals the current user id,
						// otherwise "3". For example, is_leader "0" with matching ids gives "2".
						if ("1".equals(o.getString("is_leader"))) {
							flag = "1";
							findViewById(R.id.tv_receive).setVisibility(View.GONE);
						} else if (createPersonID.equals(SharedPrefUtil.getUserID())) {
							flag = "2";
						} else {
							flag = "3";
						}
						// The menu is revealed only after a role is assigned, so the popup can't
						// be opened from ll_right with an empty flag.
						ll_right.setVisibility(View.VISIBLE);
					} else {
						JsonUtil.toastWrongMsg(ClueInfoActivity01.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// Unlike the other handlers, this failure handler shows its message with Toast
				// directly instead of the toast helper.
				Toast.makeText(ClueInfoActivity01.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 领取线索
	 */
	private void receiverClue() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
        String url = "http://app.crm-service.example/apis/crm/leads/application-leads";
        params.put("id", clueID);
        params.put("apply_user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// toastWrongMsg is called for every parsed response, before success is
					// checked. On success, RESULT_OK is returned to the caller and the activity
					// closes.
					JsonUtil.toastWrongMsg(ClueInfoActivity01.this, obj);
					if (JsonUtil.isSuccess(obj)) {
						setResult(RESULT_OK);
						ActivityUtil.finish(ClueInfoActivity01.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	
	/**
	 * 弹出PopWindow
	 */
	private  void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pop_chattype, null);
		final Intent intent = new Intent();
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		TextView tv_01 = (TextView) contentView.findViewById(R.id.tv_add_depart);
		TextView tv_02 = (TextView) contentView.findViewById(R.id.tv_add_pos);
		View v = contentView.findViewById(R.id.pop_v);
		if ("1".equals(flag)) {
			tv_01.setText("分配");
			tv_02.setText("删除");
		} else if ("2".equals(flag)) {
			tv_01.setText("领取");
			tv_02.setText("删除");
		} else if("3".equals(flag)) {
			tv_01.setText("领取");
			tv_02.setText("");
			// Role "3" may only claim the lead, so the second item and its divider view pop_v are
			// both hidden.
			tv_02.setVisibility(View.GONE);
			v.setVisibility(View.GONE);
		}
		tv_01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(flag)) {
					ArrayList<String> cueIds = new ArrayList<String>();
					cueIds.add(clueID);
					// The id is sent as a one-element list under "clueID", so
					// DistributionClueActivity receives a list. Request code 200 is matched in
					// onActivityResult.
					intent.putStringArrayListExtra("clueID", cueIds);
					intent.setClass(ClueInfoActivity01.this, DistributionClueActivity.class);
					startActivityForResult(intent, 200);
				} else if ("2".equals(flag)) {
					receiverClue();
				} else if("3".equals(flag)) {
					receiverClue();
				}
				popupWindow.dismiss();
			}
		});
		// Only roles "1" and "2" can delete, and both go through the confirmation dialog first.
		// For role "3" this item is hidden and its branch does nothing.
		tv_02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if ("1".equals(flag)) {
					dialog();
				} else if ("2".equals(flag)) {
					dialog();
				} else if("3".equals(flag)) {
				}
				popupWindow.dismiss();
			}
		});
		popupWindow.setTouchable(true);
		// The interceptor returns false, so touches are never consumed here and reach the popup's
		// views as usual.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		// The offsets are in pixels: the popup shifts 110 px left and 10 px down from the anchor's
		// bottom-left corner.
		popupWindow.showAsDropDown(view, -110, 10);
	}
	
	/**
	 * 删除确认对话框
	 */
	private void dialog () {
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定删除线索");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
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
			public void onClick(View view) {
				// delClue only starts the request, so the dialog closes at once while delClue's
				// own progress dialog shows the request's progress.
				delClue();
				dialog.cancel();
			}
		});
	}
	
	/**
	 * 删除线索
	 */
	private void delClue () {
		AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.crm-service.example/apis/crm/leads/delete-leads";
        params.put("leads_id", clueID);
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// As in receiverClue, the server message is passed to toastWrongMsg before
					// success is checked. A successful delete returns RESULT_OK and closes the
					// activity.
					JsonUtil.toastWrongMsg(ClueInfoActivity01.this, obj);
					if (JsonUtil.isSuccess(obj)) {
						setResult(RESULT_OK);
						ActivityUtil.finish(ClueInfoActivity01.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from request 200, the assignment screen, is acted on. It passes
        // RESULT_OK on to this activity's caller and finishes, the same way a successful claim or
        // delete does.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                	setResult(RESULT_OK);
					ActivityUtil.finish(ClueInfoActivity01.this);
                    break;
            }
        }
    }

	/**
	 * Handles the title bar: the left area closes the activity, and the right area opens the role
	 * menu anchored under the menu icon. Other view ids are ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_ll:
			showPopupWindow(img_right);
			break;
		default:
			break;
		}
	}
}
