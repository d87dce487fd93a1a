/*
 * Shows and edits one company's profile. On create it fetches the record for the stored company id
 * and fills the form through setData, keeping the coded choices (nature, member privacy, the two
 * verification states) in string fields that the pickers and child screens later update. The
 * title-bar submit posts the form back and closes the screen on success. Clicks routed to onClick
 * open pickers or child screens, whose results return through onActivityResult under request codes
 * 200 to 203. A confirmed dissolve request clears the login prefs and sends the user to the login
 * screen.
 */
package com.talvalor.officetwo.activity.setting;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.start.LoginActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.application.BaseApplication;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import org.apache.http.Header;
import org.json.JSONObject;

public class CompInfoActivity extends BaseActivity{

	private LinearLayout ll_goback;
	private TextView tv_title;
	private TextView tv_submit;
	
	private EditText et_abbName;//公司简称
	private TextView tv_industry;//所属行业 
	private EditText et_contacts;//联系人
	private EditText et_phone;
	private EditText et_tel;
	private TextView tv_nature;//公司性质
	private EditText et_name;//公司全称
	private EditText et_stfNum;//公司人数
	private TextView tv_addr;
	private TextView tv_stfPrivacy;//公司人员隐私
	private TextView tv_legal;//法人身份
	private ImageView img_business_license;
	private ImageView img_legal_person;
	private ImageView img_qr;
	private TextView tv_busiLice;//营业执照
	
	private TextView tv_compID;
	private TextView tv_dissolution;
	
	/**
	 * Filled in onCreate from MathUtil.getPhonePX; dialogSelect uses it as the width of the first
	 * option row.
	 */
	int screenWidth;
    /**
     * Scratch holder for dialogSelect's layout params, reassigned each time the picker opens.
     */
    ViewGroup.LayoutParams para;
	
	/*公司位置*/
    String     latitude    = "";
    String     longitude   = "";
    String     addr        = "";
    
	/**
	 * Set from a request-200 result; submit sends the displayed industry text, not this id.
	 */
	String     compInduId    = "";//所属行业Id
	String     compIndu      = "";//所属行业 用于显示
	
	/**
	 * Stays empty until setData or the picker stores "1" to "3"; submit sends whatever is here,
	 * empty included.
	 */
	String     compNature  = "";//公司性质  1:民营  2:国企  3:合资
	
	String 		compPrivacy = "";//公司成员隐私  1: 完全公开 2: 本部门可见 3: 不公开
	
	/**
	 * Passed as the "state" extra to BusinessLicenseActivity, so it must hold the latest known
	 * code.
	 */
	String 		businessLlicenseState = "";//0:未认证  1:审核中  2:认证通过
	
	String 		legalPersonState = "";//0:未认证  1:审核中  2:认证通过
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comp_info);
		screenWidth = MathUtil.getPhonePX(this);
		initView();
		load();
	}
	
	private void initView(){
		doTitle();
		
		tv_industry = (TextView) findViewById(R.id.tv_industry);//所属行业 
		
		tv_nature = (TextView) findViewById(R.id.tv_nature);
		tv_addr = (TextView) findViewById(R.id.tv_addr);
		tv_stfPrivacy = (TextView) findViewById(R.id.tv_stf_privacy);
		tv_compID = (TextView) findViewById(R.id.tv_compID);
		// Shows the company id as stored in prefs when the screen is created.
		tv_compID.setText(SharedPrefUtil.getCompID());
		tv_busiLice = (TextView) findViewById(R.id.tv_business_license);
		tv_legal = (TextView) findViewById(R.id.tv_legal_person);
		
		//认证状态  0:还没提交认证    1:审核中   2:审核成功
		img_business_license = (ImageView) findViewById(R.id.img_business_license);
		img_legal_person = (ImageView) findViewById(R.id.img_legal_person);
		
		et_abbName = (EditText) findViewById(R.id.et_abbName);//公司简称
		et_contacts = (EditText) findViewById(R.id.et_contacts);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_tel = (EditText) findViewById(R.id.et_tel);
		et_name = (EditText) findViewById(R.id.et_name);//公司全称
		et_stfNum = (EditText) findViewById(R.id.et_stfNum);//公司人数
		
		img_qr = (ImageView) findViewById(R.id.img_qr);
		// Picasso fetches the code image for this company id in the background and puts it into
		// img_qr when it arrives.
		Picasso.with(this).load("http://app.teamdesk.example/apis/user/code?id=" + SharedPrefUtil.getCompID()).into(img_qr);
		
		tv_dissolution = (TextView) findViewById(R.id.tv_dissolution);
		// Tapping only opens the confirmation dialog; no request is sent until the user confirms.
		tv_dissolution.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dialog();
			}
		});
	}
	
	/**
	 * Confirmation for dissolving the team: the left button just closes, the right one starts
	 * dissolutionTeam and closes at once while the request carries on in the background.
	 */
	private void dialog(){
    	View view = View.inflate(CompInfoActivity.this, R.layout.dialog_del, null);
    	final TextView 	tv_title 	= (TextView) view.findViewById(R.id.tv_title);
		final Button   	tv_left 	= (Button) view.findViewById(R.id.tv_left);
		final Button    tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定解散团队吗");
		
		final Dialog dialog = new Dialog(CompInfoActivity.this, R.style.friend_dialog);
		
		dialog.setContentView(view);
		dialog.show();
		
		
		tv_left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
		
		tv_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				dissolutionTeam();
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Sends a GET with the user and company ids and blocks with a progress dialog until either
	 * callback dismisses it. Only a reply that JsonUtil.isSuccess accepts leads to the toast and
	 * logout; a rejected reply or a parse error just prints, and a network failure closes the
	 * dialog silently.
	 */
	private void dissolutionTeam(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final 	String 	url = "http://app.teamdesk.example/apis/common/distory-team";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final    ProgressDialog dlg = ProgressDialog.show(CompInfoActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						toast("解散团队成功");
						OutLogin();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
			}
		});
	}
	
	/**
	 * Closes every activity tracked by BaseApplication, starts the login screen, then wipes the
	 * stored session.
	 */
	private void OutLogin(){
		BaseApplication.getInstance().clearActivities();
		ActivityUtil.startActivity(this, LoginActivity.class);
		
		cleanSharedPref();
	}
	
	/**
	 * Resets the admin flag to "0", the user and company ids and names to empty, and the logged-in
	 * flag to false.
	 */
	private void cleanSharedPref() {
		// 清空登录相关配置文件
		SharedPrefUtil.setAdmin("0");
		SharedPrefUtil.setUserID("");
		SharedPrefUtil.setUserName("");
		SharedPrefUtil.setLogined(false);
		SharedPrefUtil.setCompID("");
		SharedPrefUtil.setCompName("");
	}
	
	/**
	 * Sets up the title bar: the right text becomes the submit button, and the back area is made
	 * visible, with its click handled in onClick under titlebar_left_ll.
	 */
	private void doTitle(){
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.comp_info);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_submit = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_submit.setVisibility(View.VISIBLE);
		tv_submit.setText(R.string.submit);
		tv_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				submit();
			}
		});
	}
	
	/**
	 * Loads the company record by id. On an accepted reply setData fills the form; otherwise the
	 * server's message is toasted, and a network failure shows a check-network toast. An exception
	 * thrown by setData is caught here, which leaves the form only partly filled.
	 */
	private void load(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final 	String 	url = "http://app.teamdesk.example/apis/company-info/index";
		params.put("id", SharedPrefUtil.getCompID());
		final    ProgressDialog dlg = ProgressDialog.show(CompInfoActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					}else{
						JsonUtil.toastWrongMsg(CompInfoActivity.this, obj);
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
	 * The "result" value is itself a JSON string and is parsed a second time. Each text field is
	 * copied only when non-empty, so an empty value keeps the layout default. getString throws on
	 * a missing key, and that stops the rest of the fill.
	 */
	private void setData(JSONObject obj) throws Exception{
		JSONObject o = new JSONObject(obj.getString("result"));
		if(!TextUtils.isEmpty(o.getString("shot_name"))){
			et_abbName.setText(o.getString("shot_name"));
		}
		// Industry also skips the literal text "null", so the label keeps its default in that
		// case.
		if(!TextUtils.isEmpty(o.getString("industry")) && !"null".equals(o.getString("industry"))){
			tv_industry.setText(o.getString("industry"));
		}
		if(!TextUtils.isEmpty(o.getString("contacts"))){
			et_contacts.setText(o.getString("contacts"));
		}
		if(!TextUtils.isEmpty(o.getString("cell_phone"))){
			et_phone.setText(o.getString("cell_phone"));
		}
		if(!TextUtils.isEmpty(o.getString("fixed_phone"))){
			et_tel.setText(o.getString("fixed_phone"));
		}
		// Maps the code to its label and keeps the code for submit. For example, type "2" shows
		// the state-owned label and sets compNature to "2"; a type of "4" matches no branch and
		// leaves both unchanged.
		if(!TextUtils.isEmpty(o.getString("type")) && !"null".equals(o.getString("type"))){
			if("1".equals(o.getString("type"))){
				tv_nature.setText("民营");
				compNature = o.getString("type");
			}else if("2".equals(o.getString("type"))){
				tv_nature.setText("国企");
				compNature = o.getString("type");
			}else if("3".equals(o.getString("type"))){
				tv_nature.setText("合资");
				compNature = o.getString("type");
			}
		}
		if(!TextUtils.isEmpty(o.getString("workforce"))){
			et_stfNum.setText(o.getString("workforce"));
		}
		if(!TextUtils.isEmpty(o.getString("address"))){
			tv_addr.setText(o.getString("address"));
		}
		if(!TextUtils.isEmpty(o.getString("name"))){
			et_name.setText(o.getString("name"));
		}
		// Privacy has no literal "null" check, but "null" matches none of the three codes, so
		// nothing changes.
		if(!TextUtils.isEmpty(o.getString("user_info_auth"))){
			if("1".equals(o.getString("user_info_auth"))){
				tv_stfPrivacy.setText("完全公开");
				compPrivacy = o.getString("user_info_auth");
			}else if("2".equals(o.getString("user_info_auth"))){
				tv_stfPrivacy.setText("本部门可见");
				compPrivacy = o.getString("user_info_auth");
			}else if("3".equals(o.getString("user_info_auth"))){
				tv_stfPrivacy.setText("不公开");
				compPrivacy = o.getString("user_info_auth");
			}
		}
		
		
		//营业执照
		businessLlicenseState = o.getString("is_verify_buslicence");
		if("0".equals(o.getString("is_verify_buslicence"))){
			tv_busiLice.setText("未验证");
			tv_busiLice.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_business_license.setImageResource(R.drawable.circle_red);
		}else if("1".equals(o.getString("is_verify_buslicence"))){
			tv_busiLice.setText("审核中");
			tv_busiLice.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_business_license.setImageResource(R.drawable.circle_red);
		}else if("2".equals(o.getString("is_verify_buslicence"))){
			tv_busiLice.setText("已验证");
			tv_busiLice.setTextColor(getResources().getColor(R.color.tv_color_green));
			img_business_license.setImageResource(R.drawable.circle_green);
		}
		
		//法人身份
		legalPersonState = o.getString("is_verify_cardid");
		if("0".equals(o.getString("is_verify_cardid"))){
			tv_legal.setText("未验证");
			tv_legal.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_legal_person.setImageResource(R.drawable.circle_red);
		}else if("1".equals(o.getString("is_verify_cardid"))){
			tv_legal.setText("审核中");
			tv_legal.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_legal_person.setImageResource(R.drawable.circle_red);
		}else if("2".equals(o.getString("is_verify_cardid"))){
			tv_legal.setText("已验证");
			tv_legal.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_legal_person.setImageResource(R.drawable.circle_green);
		}
	}
	
	/**
	 * A type of 1 fills the company-nature labels; any other value fills the member-privacy
	 * labels. Only three rows are shown. The row picked is stored as code "1" to "3", the same
	 * codes setData maps, and its label is copied to the form.
	 */
	private void dialogSelect(final int type){
		
		View layout = View.inflate(CompInfoActivity.this,R.layout.dialog_select_bottom, null);
		final TextView tv_01 = (TextView) layout.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) layout.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) layout.findViewById(R.id.tv_03);
		final TextView tv_04 = (TextView) layout.findViewById(R.id.tv_04);
		final TextView tv_05 = (TextView) layout.findViewById(R.id.tv_05);
		final TextView tv_06 = (TextView) layout.findViewById(R.id.tv_06);
		View v = layout.findViewById(R.id.select_Gender_V);
    	
		if(1 == type){
			tv_01.setText("民营");
	        tv_02.setText("国企");
	        tv_03.setText("合资");
		}else{
			tv_01.setText("完全公开");
	        tv_02.setText("本部门可见");
	        tv_03.setText("不公开");
		}
		
		
		// Only the first row is stretched to the width found in onCreate.
		para = tv_01.getLayoutParams();
	    para.width = screenWidth;
	    tv_01.setLayoutParams(para);
	        
        tv_04.setVisibility(View.GONE);
        tv_05.setVisibility(View.GONE);
        tv_06.setVisibility(View.GONE);
        
		
		final Dialog dialog = new Dialog(CompInfoActivity.this, R.style.friend_dialog);
		dialog.setContentView(layout);
		dialog.show();
		
		tv_01.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(1 == type){
					tv_nature.setText(tv_01.getText().toString().trim());
					compNature = "1";
				}else{
					tv_stfPrivacy.setText(tv_01.getText().toString().trim());
					compPrivacy = "1";
				}
				dialog.cancel();
			}
		});
		
		tv_02.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(1 == type){
					tv_nature.setText(tv_02.getText().toString().trim());
					compNature = "2";
				}else{
					tv_stfPrivacy.setText(tv_02.getText().toString().trim());
					compPrivacy = "2";
				}
				dialog.cancel();
			}
		});
		
		tv_03.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if(1 == type){
					tv_nature.setText(tv_03.getText().toString().trim());
					compNature = "3";
				}else{
					tv_stfPrivacy.setText(tv_03.getText().toString().trim());
					compPrivacy = "3";
				}
				dialog.cancel();
			}
		});
		
		
		// Tapping this area closes the picker without changing any value.
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		
	}
	
	/**
	 * The short name is checked before the full name, so when both are empty only the short-name
	 * toast appears. The POST carries every form field along with the coded nature and privacy
	 * values, which may be empty if never set.
	 */
	private void submit(){
		final    String   name           = et_name.getText().toString().trim();
		final    String   shortName     = et_abbName.getText().toString().trim();
		if(TextUtils.isEmpty(shortName)){
			toast("请填写公司简称");
		}else if(TextUtils.isEmpty(name)){
			toast("请填写公司全称");
		}else{
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			final 	String 	url = "http://app.teamdesk.example/apis/company-info/update-company-info";
			params.put("id", SharedPrefUtil.getCompID());
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("name", name);
			// Re-reads the same field already trimmed into shortName, so the value sent is the
			// same.
			params.put("shot_name", et_abbName.getText().toString().trim());
			params.put("industry", tv_industry.getText().toString().trim());
			params.put("contacts", et_contacts.getText().toString().trim());
			params.put("fixed_phone", et_tel.getText().toString().trim());
			params.put("cell_phone", et_phone.getText().toString().trim());
			params.put("type", compNature);
			params.put("workforce", et_stfNum.getText().toString().trim());
			params.put("address", tv_addr.getText().toString().trim());
			params.put("user_info_auth", compPrivacy);
			final    ProgressDialog dlg = ProgressDialog.show(CompInfoActivity.this, "", "请稍等");
			client.post(url, params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					dlg.dismiss();
					try {
						JSONObject obj = new JSONObject(new String(arg2));
						// The server message is toasted whether or not the update is accepted. On
						// success the company status pref is set to "1" and the screen closes.
						JsonUtil.toastWrongMsg(CompInfoActivity.this, obj);
						if (JsonUtil.isSuccess(obj)) {
							SharedPrefUtil.setCompStatus("1");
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
					toast("请检查网络");
				}
			});
		}
	}
	
	@Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 200:
                    if (data != null) {
                    	// Industry comes back in the "code" and "title" extras; only the title is
                    	// displayed.
                    	compInduId = data.getExtras().getString("code");
                    	compIndu = data.getExtras().getString("title");
                        tv_industry.setText(compIndu);
                    }
                    break;

                case 201:
                    if (data != null) {
                        latitude    = data.getExtras().getString("latitude");
                        longitude   = data.getExtras().getString("longitude");
                        addr        =  data.getExtras().getString("addr");
                        tv_addr.setText(addr);
                    }
                    break;

                case 202:
                	businessLlicenseState = "1";
                	tv_busiLice.setText("审核中");
        			tv_busiLice.setTextColor(getResources().getColor(R.color.tv_color_red));
        			img_business_license.setImageResource(R.drawable.circle_red);
                    break;
                case 203:
                	legalPersonState = "1";
                	tv_legal.setText("审核中");
        			tv_legal.setTextColor(getResources().getColor(R.color.tv_color_red));
        			img_legal_person.setImageResource(R.drawable.circle_red);
                    break;
                default:
                    break;
            }
        }
    }
	
	/**
	 * Shared click handler that dispatches on view id. The Intent is created up front but used
	 * only by the branches that start a child screen for a result, and their request codes must
	 * match the cases in onActivityResult.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.ll_industry:
		    intent.setClass(CompInfoActivity.this, SelectCompIndustryActivity.class);
		    startActivityForResult(intent, 200);
			break;

		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
			
		case R.id.ll_qrCode:
			ActivityUtil.startActivity(this, QRCodeActivity.class);
			break;
			
		case R.id.ll_nature:
			dialogSelect(1);
			break;
			
		case R.id.ll_addr:
			intent.setClass(CompInfoActivity.this, CompAddressActivity.class);
			startActivityForResult(intent, 201);
			break;

		case R.id.ll_stf_privacy:
			dialogSelect(2);
			break;
		case R.id.ll_business_license:
			intent.setClass(CompInfoActivity.this, BusinessLicenseActivity.class);
			// Hands over the current verification code so the child screen can reflect it.
			intent.putExtra("state", businessLlicenseState);
			startActivityForResult(intent, 202);
			break;
		case R.id.ll_legal_person:
			intent.setClass(CompInfoActivity.this, LegalPersonActivity.class);
			intent.putExtra("state", legalPersonState);
			startActivityForResult(intent, 203);
			break;

		default:
			break;
		}
	}

}
