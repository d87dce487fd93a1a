/*
 * Shows the details of one business card application. onCreate reads the application ID from the
 * launching intent and binds the title bar and detail views. load() then fetches the record over
 * HTTP, and setData fills the labels and the approver list. The title-bar edit action opens
 * UpdataBusinessCardApplyActivity with request code 200, and an OK result from it closes this
 * screen with OK as well. The inner adapter reads the activity's status and mList fields, which
 * setData writes, so rows drawn before the response arrives have no data to show.
 */
package com.talvalor.officetwo.activity.work.admini_apply;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class BusinessCardApplyInfoActivity extends BaseActivity implements OnClickListener{
	/**
	 * Card ID sent as card_id and handed on to the edit screen; getStringExtra replaces the empty
	 * default with null when the extra is absent.
	 */
	String ID = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must be read before load() runs, since load sends it in the request.
		ID = getIntent().getStringExtra("ID");
		setContentView(R.layout.activity_business_card_apply_info);
		initView();
		initEvent();
		load();
	}
	
	private TextView tv_date;
	private TextView tv_state;
	private TextView tv_applyPerson;
	private TextView tv_approvalPerson;
	private TextView tv_name;
	private TextView tv_dept;
	private TextView tv_pos;
	private TextView tv_email;
	private TextView tv_phone;
	private TextView tv_tel;
	private TextView tv_qq;
	private TextView tv_wechat;
	private TextView tv_note;
	private ImageView img_state;
	private mListView listView;
	
	private void initView() {
		// Runs before initEvent in onCreate, which attaches listeners to ll_goback and tv_right;
		// calling initEvent first would hit null fields.
		doTitle();
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_applyPerson = (TextView) findViewById(R.id.tv_applyPerson);
		tv_approvalPerson = (TextView) findViewById(R.id.tv_approvalPerson);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_dept = (TextView) findViewById(R.id.tv_dept);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		tv_email = (TextView) findViewById(R.id.tv_email);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_qq = (TextView) findViewById(R.id.tv_qq);
		tv_wechat = (TextView) findViewById(R.id.tv_wechat);
		tv_note = (TextView) findViewById(R.id.tv_note);
		img_state = (ImageView) findViewById(R.id.img_state);
		listView = (mListView) findViewById(R.id.lv);
		listView.setFocusable(false);
	}

	private TextView tv_title;
	private LinearLayout ll_goback;
	private TextView tv_right;
	
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("名片申请详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);
		// Only the text is set here; setData makes the action visible when the status is "0", and
		// other statuses leave its visibility as the layout defines it.
		tv_right.setText("编辑");
	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}
	
	/**
	 * Sends a GET with the stored user and company IDs and the card ID. The modal dialog stays up
	 * until one of the two callbacks dismisses it. On a success response the body is parsed as
	 * JSON, and JsonUtil.isSuccess decides between filling the views and toasting the server's
	 * message. Any exception thrown inside setData is caught and only printed, so views set before
	 * the failing key keep their new text.
	 */
	private void load() {
		AsyncHttpClient client=new AsyncHttpClient();
        RequestParams params=new RequestParams();
        String url="https://api.cardapp.example/apis/card/card-detail";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("card_id", ID);

        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
	                public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) 
	                {
	                	dlg.dismiss();
	                	try {
	                		JSONObject obj=new JSONObject(new String(responseBody));
	                		if(JsonUtil.isSuccess(obj)){
	                			setData(obj);
	                    	}else{
	                    		JsonUtil.toastWrongMsg(BusinessCardApplyInfoActivity.this, obj);
	                    	}
	                	} catch (Exception e) {
	                		e.printStackTrace();
	                	}
	                }

                public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) 
                {
                	dlg.dismiss();
                	// Shown for any transport failure; the server's own error messages go through
                	// the toastWrongMsg branch instead.
                	toast("请检查网络");
                }
            });
	}
	
	MyAdapter adapter;
	/**
	 * Replaced wholesale in setData. MyAdapter reads this field for its last-row check rather than
	 * its own data list; the two are the same object once setData has run.
	 */
	private List<Item> mList = new ArrayList<Item>();
	String status="";
	/**
	 * JSONObject.getString throws when a key is missing, which aborts the rest of the method.
	 * Status "0" means pending and reveals the edit action, "1" means agreed and "2" means
	 * rejected. Any other value leaves tv_state and img_state as laid out.
	 */
	private void setData(JSONObject obj) throws Exception {
		JSONObject o = new JSONObject(obj.getString("result"));
		tv_date.setText(o.getString("created_at"));
		// Cached for MyAdapter, which colours each approver row that has acted by this request-level
		// status. It must be set before setAdapter below so the first rows
		// drawn see it.
		status = o.getString("status");
		if("0".equals(o.getString("status"))){
			tv_right.setVisibility(View.VISIBLE);
			tv_state.setText("待审批");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
			
		}else if("1".equals(o.getString("status"))){
			tv_state.setText("已同意");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
			img_state.setImageResource(R.drawable.smile_green);
			
		}else if("2".equals(o.getString("status"))){
			tv_state.setText("不同意");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_state.setImageResource(R.drawable.smile_red);
		}
		tv_applyPerson.setText(o.getString("name"));
		tv_name.setText(o.getString("user_name"));
		tv_dept.setText(o.getString("depart_name"));
		tv_pos.setText(o.getString("position_name"));
		tv_email.setText(o.getString("email"));
		tv_phone.setText(o.getString("mobile"));
		tv_tel.setText(o.getString("tel"));
		tv_qq.setText(o.getString("qq"));
		tv_wechat.setText(o.getString("weixin"));
		tv_note.setText(o.getString("remark"));
		// fastjson maps each element of the users array onto Item by matching its public field
		// names.
		mList = JSON.parseArray(o.getString("users"), Item.class);
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
		
		// Joins approver names with commas, so users named A, B and C give "A,B,C". An empty users
		// array makes get(0) throw, and that exception is caught in load, leaving this label
		// unset.
		String approvalStr = mList.get(0).name;
		if(mList.size()>1){
			for(int i = 1; i < mList.size(); i++){
				approvalStr += ","+mList.get(i).name;
			}
		}
		tv_approvalPerson.setText(approvalStr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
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
		// Back returns this empty intent with RESULT_OK. The edit branch reuses the same intent to
		// carry the ID.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			setResult(RESULT_OK, intent);
			ActivityUtil.finish(BusinessCardApplyInfoActivity.this);
			break;
		case R.id.titlebar_right_Txt:
			intent.setClass(this, UpdataBusinessCardApplyActivity.class);
			intent.putExtra("ID", ID);
			startActivityForResult(intent, 200);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Lists the approvers from the "users" array, one row per entry, and marks the state of each
	 * row that has acted using the activity-level status field.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;
		MyAdapter(Context context, List<Item> list) {
			this.mContext = context;
			this.data = list;
		}
		@Override
		public int getCount() {
			return data.size();
		}
		@Override
		public Object getItem(int position) {
			return data.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Item item = (Item) getItem(position);
			final int pos = position;
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
				vh = new ViewHolder();
				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView) convertView.findViewById(R.id.item_img_state);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_name.setText(item.name);
			if("0".equals(status) || "0".equals(item.is_executor)){
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			}else if("1".equals(status)){
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			}else if("2".equals(status)){
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			vh.tv_time.setText(item.time);
			vh.tv_content.setText(item.message);
			
			// The connector v_02 is hidden on the last row only. With three rows, positions 0 and
			// 1 show it and position 2 hides it.
			if (pos == mList.size()-1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			}else if(mList.size()-pos >= 2){
				vh.v_02.setVisibility(View.VISIBLE);
			}else{
				vh.v_02.setVisibility(View.INVISIBLE);
			}
			
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v1) {
					
				}
			});
			return convertView;
		}
	}
	
	/**
	 * Holds a row's child views so that a recycled convertView skips its findViewById lookups.
	 */
	public static class ViewHolder {
		View v_01;
		View v_02;
		TextView tv_name;
		TextView tv_state;
		TextView tv_time;
		TextView tv_content;
		ImageView img_state;
	}
	
	/**
	 * Deserialization target for one entry of the users array; is_executor is compared only
	 * against "0".
	 */
	public static class Item {
		public String time;
		public String name;
		public String message;
		public String is_executor;
	}
	
	/**
	 * Closes without calling setResult, unlike the title-bar back button, which returns RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		ActivityUtil.finish(this);
	}
}
