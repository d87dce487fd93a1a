/*
 * Loads one application's details from the backend and shows them: its date, status, applicant,
 * company, guest fields, amount, remark and the list of approvers. onCreate reads the "ID" extra,
 * binds the views and click handlers, then starts load(). load() passes a successful response to
 * setData(). setData() stores the overall status in a field before it builds MyAdapter, because
 * each row's state depends on that status. The edit button opens UpdataEntertainApplyActivity
 * under request code 200, and an OK result from that screen closes this one with RESULT_OK as
 * well.
 */
package com.talvalor.officetwo.activity.work.admini_apply;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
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

public class EntertainApplyInfoActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Filled from the "ID" extra in onCreate. It is sent as entertain_id in load() and passed on
	 * to the edit screen. It is null if the extra is absent.
	 */
	String ID="";
	private LinearLayout ll_goback;
	private TextView tv_right;
	private TextView tv_title;

	private TextView tv_applyPerson;
	private TextView tv_approvalPerson;
	private TextView tv_comp;
	private TextView tv_name;
	private TextView tv_pos;
	private TextView tv_phone;
	private TextView tv_money;
	private TextView tv_note;
	private TextView tv_date;
	private TextView tv_state;
	private ImageView img_state;
	private mListView listView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before load() runs, since the request parameters use it.
		ID=getIntent().getStringExtra("ID");
		setContentView(R.layout.activity_entertain_apply_info);
		initView();
		initEvent();
		load();	
	}
	 
	private void initView() {
		doTitle();
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_state=(TextView) findViewById(R.id.tv_state);
		tv_applyPerson=(TextView) findViewById(R.id.tv_applyPerson);
		tv_approvalPerson=(TextView) findViewById(R.id.tv_approvalPerson);
		tv_comp=(TextView) findViewById(R.id.tv_comp);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_pos=(TextView) findViewById(R.id.tv_pos);
		tv_phone=(TextView) findViewById(R.id.tv_phone);
		tv_money=(TextView) findViewById(R.id.tv_money);
		tv_note=(TextView) findViewById(R.id.tv_note);
		img_state=(ImageView) findViewById(R.id.img_state);
		
		listView=(mListView) findViewById(R.id.lv);
		listView.setFocusable(false);
	}
	
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("招待申请详情");
		ll_goback=(LinearLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		// setData makes this edit button visible only when the status is "0"; every other status
		// leaves its visibility unchanged.
		tv_right=(TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right.setText("编辑");
	}
   
	private void initEvent() {
		ll_goback.setOnClickListener(this);
		tv_right.setOnClickListener(this);
	}

	/**
	 * Sends a GET with the stored user and company ids plus ID, behind a progress dialog that both
	 * callbacks dismiss. A body that JsonUtil.isSuccess accepts goes to setData; any other body
	 * goes to JsonUtil.toastWrongMsg. Any exception from parsing or setData is only printed, so
	 * the screen stays filled only up to the step that threw.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url="http://app.backend.example/apis/entertain/entertain-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("entertain_id",ID);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(EntertainApplyInfoActivity.this, obj);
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
	
	/**
	 * The "result" value is itself parsed as a JSON object. getString throws for any missing key,
	 * and that ends the rest of the filling.
	 */
	private void setData(JSONObject obj) throws Exception {
		JSONObject o=new JSONObject(obj.getString("result"));
		tv_date.setText(o.getString("created_at"));
		// Kept in a field because the adapter colours each approver row that has acted by this
		// overall status.
		status=o.getString("status");
		// Statuses other than "0", "1" and "2" leave the state text, colour and image as they
		// were.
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
		tv_applyPerson.setText(o.getString("name"));//创建人就是申请人
		tv_comp.setText(o.getString("company_name"));
		tv_name.setText(o.getString("guest_name"));
		tv_pos.setText(o.getString("guest_job"));
		tv_phone.setText(o.getString("guest_phone"));
		tv_money.setText(o.getString("expect_money"));
		tv_note.setText(o.getString("remark"));
		// fastjson fills Item objects by matching the JSON keys to Item's public field names.
		mList=JSON.parseArray(o.getString("users"), Item.class);
		adapter=new MyAdapter(this, mList);
		listView.setAdapter(adapter);
		// Joins the approver names with commas, so names A, B and C give "A,B,C". An empty users
		// array makes get(0) throw after the adapter is already set, and load's catch then stops
		// setData there.
		String approvalStr=mList.get(0).name;
		if(mList.size()>1){
			for(int i=1;i<mList.size();i++){
				approvalStr=approvalStr+","+mList.get(i).name;
			}
		}
		tv_approvalPerson.setText(approvalStr);
	}
	MyAdapter adapter;
	/**
	 * Its data is the same list object as mList. getView also reads the outer status and
	 * mList.size(), so setData must assign status and mList before it sets this adapter.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		MyAdapter(Context context, List<Item> list) {
			mContext = context;
			data = list;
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
			final Item item = (Item) getItem(position);
			ViewHolder holder;
			// Inflates a row and caches its child views in a ViewHolder only when no recycled view
			// is given; recycled rows reuse the holder stored in their tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_overtime_detail, null);
				holder = new ViewHolder();
				holder.v_01=convertView.findViewById(R.id.item_v_01);
				holder.v_02=convertView.findViewById(R.id.item_v_02);
				holder.tv_name=(TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
				holder.tv_time=(TextView) convertView.findViewById(R.id.tv_time);
				holder.tv_content=(TextView) convertView.findViewById(R.id.tv_desc);
				holder.img_state=(ImageView) convertView.findViewById(R.id.item_img_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(item.name);
			// An approver who has not acted yet shows as waiting; the others show the application's status.
			if("0".equals(status) || "0".equals(item.is_executor)){
				holder.tv_state.setText(R.string.wait_approval);
				holder.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
				holder.img_state.setImageResource(R.drawable.circle_gary);
			}else if("1".equals(status)){
				holder.tv_state.setText(R.string.agree);
				holder.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
				holder.img_state.setImageResource(R.drawable.circle_green);
			}else if("2".equals(status)){
				holder.tv_state.setText(R.string.disagree);
				holder.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
				holder.img_state.setImageResource(R.drawable.circle_red);
			}
			holder.tv_time.setText(item.time);
			holder.tv_content.setText(item.message);
			// v_02 is visible on every row except the last. With 3 approvers, positions 0 and 1
			// show it and position 2 hides it. The final else branch is reached only when position
			// exceeds size-1.
			if(position==mList.size()-1){
				holder.v_02.setVisibility(View.INVISIBLE);
			}else if(mList.size()-position>=2){
				holder.v_02.setVisibility(View.VISIBLE);
			}else{
				holder.v_02.setVisibility(View.INVISIBLE);
			}
			convertView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					
				}});
			return convertView;
		}
	}
	
	public static class ViewHolder {
		TextView tv_name;
		TextView tv_state;
		TextView tv_time;
		TextView tv_content;
		ImageView img_state;
		View v_01;
		View v_02;
	}
	
	/**
	 * Starts empty and is replaced by the parsed users list in setData.
	 */
	private List<Item> mList=new ArrayList<EntertainApplyInfoActivity.Item>();
	public static class Item{
		public String is_executor;
		public String message;
		public String name;
		public String time;
	}
	
	/**
	 * Holds the overall status from setData; it stays "" until a response arrives.
	 */
	String status="";
	
	/**
	 * Request code 200 matches the edit launch in onClick. An OK result from the edit screen is
	 * passed on as RESULT_OK to this screen's caller, and then this screen closes.
	 */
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
		Intent intent=new Intent();
		switch(v.getId()){
		case R.id.titlebar_left_ll:
			setResult(RESULT_OK, intent);
			ActivityUtil.finish(this);
			break;
        case R.id.titlebar_right_Txt:
        	intent.setClass(this, UpdataEntertainApplyActivity.class);
            intent.putExtra("ID", ID);
            startActivityForResult(intent, 200);
		    break;
		}
	}
	
	@Override 
	public void onBackPressed() {
		ActivityUtil.finish(this);
	}

}
