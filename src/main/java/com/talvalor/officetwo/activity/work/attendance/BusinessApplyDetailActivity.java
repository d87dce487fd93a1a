/*
 * Shows one business-trip application, fetched by the id passed in the launching intent. onCreate
 * binds the views, and that binding immediately starts LoadData. LoadData's callback fills the
 * header fields and tints the status. It also caches the editable values in plain fields and
 * appends one approver record per server entry to mlist, which MyAdapter renders as a timeline.
 * The edit action forwards the cached values to BusinessApplyEditActivity, so it only carries real
 * data after a successful load.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.annotation.SuppressLint;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApplyLeaveDetailBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 出差申请详情
 *
 */
public class BusinessApplyDetailActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Title-bar views; the right-hand text acts as the edit action and the left layout as back.
	 */
	private TextView tv_title;
	private TextView tv_right_txt;
	private LinearLayout ly_left_img;

	private TextView tv_date;
	private TextView tv_state;
	private ImageView img_state;
	private TextView tv_out_date;
	private TextView tv_per_append;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private TextView tv_reason;
	private TextView tv_go_ticket;
	private TextView tv_come_ticket;
	private mListView mlistview;
	/**
	 * Approver records appended by the load callback; MyAdapter keeps this same list instance, not
	 * a copy, so both read one collection.
	 */
	private List<ApplyLeaveDetailBean> mlist = new ArrayList<ApplyLeaveDetailBean>();
	private MyAdapter adapter;
	/**
	 * Application id, sent as a request parameter and forwarded unchanged to the edit screen.
	 */
	private String id = "";
	private String approval_status = "";

	/**
	 * Values cached from the response for the edit intent; they stay null until a successful
	 * response arrives.
	 */
	String address;
	String startTime;
	String endTime;
	String go_ticket;
	String come_ticket;
	String reason;
	String citycode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_businessapply_detail);
		// getStringExtra returns null when the extra is absent, so id is then null rather than the
		// empty default.
		id = getIntent().getStringExtra("id");
		
		// initView ends by calling initData, so the request is issued before setListener runs; the
		// response callback arrives afterwards.
		initView();
		setListener();
	}

	private void initData() {
		LoadData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("出差申请详情");
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setText(R.string.edit);
		tv_right_txt.setVisibility(View.VISIBLE);
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);

		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		img_state = (ImageView) findViewById(R.id.img_02);
		tv_out_date = (TextView) findViewById(R.id.tv_out_date);
		tv_per_append = (TextView) findViewById(R.id.tv_send_pserson);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_reason = (TextView) findViewById(R.id.tv_task_dec);
		
		tv_go_ticket = (TextView) findViewById(R.id.tv_go_ticket);
		tv_come_ticket = (TextView) findViewById(R.id.tv_come_ticket);
		mlistview = (mListView) findViewById(R.id.lv_list);
		initData();
	}

	/**
	 * Builds a fresh adapter over the shared mlist each time it is called.
	 */
	private void setAdapter() {
		adapter = new MyAdapter(BusinessApplyDetailActivity.this, mlist);
		mlistview.setAdapter(adapter);
	}
	
	private void setListener() {
		ly_left_img.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		// Passes the cached fields plus id to the edit screen, then closes this detail screen so
		// only the editor remains on the back stack.
		case R.id.titlebar_right_Txt:
			Intent intent1 = new Intent();
			intent1.putExtra("id", id);
			intent1.putExtra("address", address);
			intent1.putExtra("startTime", startTime);
			intent1.putExtra("endTime", endTime);
			intent1.putExtra("go_ticket", go_ticket);
			intent1.putExtra("come_ticket", come_ticket);
			intent1.putExtra("citycode", citycode);
			intent1.putExtra("reason", reason);
			intent1.setClass(this, BusinessApplyEditActivity.class);
			startActivity(intent1);
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
		
	}
	
	/**
	 * Issues one GET with the stored user and company ids and this application's id, then handles
	 * both outcomes in the anonymous handler.
	 */
	private void LoadData(){

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String url = "http://app.host.example/apis/on-business/view-on-bus";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", this.id);
		
		// The progress dialog stays up until either callback dismisses it, as each one does first.
		final ProgressDialog dlg = ProgressDialog.show(this,"","请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					// "result" is read before the success check, so a reply lacking that object
					// throws into the catch and produces no toast.
					JSONObject obj = new JSONObject(new String(arg2));
					JSONObject result = obj.getJSONObject("result");
					if(JsonUtil.isSuccess(obj)){
						tv_date.setText(result.getString("apply_time"));
						tv_state.setText(result.getString("status"));
						tv_end_time.setText(result.getString("end_date"));
						tv_start_time.setText(result.getString("begin_date"));
						tv_out_date.setText(result.getString("city"));
						tv_reason.setText(result.getString("reason"));
						tv_per_append.setText(result.getString("username"));
						tv_come_ticket.setText(result.getString("end_ticket"));
						tv_go_ticket.setText(result.getString("begin_ticket"));

						// The same keys used for display are stored again, together with
						// city_code, which is only kept for the edit screen.
						address = result.getString("city");
						startTime = result.getString("begin_date");
						endTime = result.getString("end_date");
						go_ticket = result.getString("begin_ticket");
						come_ticket = result.getString("end_ticket");
						reason = result.getString("reason");
						citycode = result.getString("city_code");
						
						
						//判断状态
						approval_status = result.getString("status");
						// Only the three known states (pending, approved, rejected) get a colour
						// and icon; any other value keeps the raw text from above with default
						// styling.
						if ("待审批".equals(approval_status)) {
							tv_state.setTextColor(getResources().getColor(
									R.color.title_bg));
							tv_state.setText(approval_status);
							img_state.setImageResource(R.drawable.normal_blue);
						} else if ("已同意".equals(approval_status)) {
							tv_state.setText(approval_status);
							img_state.setImageResource(R.drawable.smile_green);
							tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
						} else if ("不同意".equals(approval_status)) {
							tv_state.setText(approval_status);
							img_state.setImageResource(R.drawable.smile_red);
							tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
						} 
						
						// Each element of "users" must contain all five keys; a missing key throws
						// and stops the loop, leaving the earlier entries in mlist.
						JSONArray userlist = result.getJSONArray("users");
						for(int i=0;i<userlist.length(); i++){
							JSONObject itemObject = userlist.getJSONObject(i);
							ApplyLeaveDetailBean itemList = new ApplyLeaveDetailBean();
							itemList.setExecutor_time(itemObject.getString("executor_time"));
							itemList.setStatus(itemObject.getString("status"));
							itemList.setMessage(itemObject.getString("message"));
							itemList.setNode_index(itemObject.getString("node_index"));
							itemList.setUsername(itemObject.getString("username"));
							mlist.add(itemList);
							
							// Inside the loop the list already holds at least one entry, so the
							// edit action ends up hidden whenever "users" is non-empty and stays
							// visible only when it is empty.
							if(mlist.size()==0){
								tv_right_txt.setVisibility(View.VISIBLE);
							}else{
								tv_right_txt.setVisibility(View.GONE);
							}
							// The adapter is recreated on every iteration; the one built last
							// covers the full list.
							setAdapter();
						}
					}else{
						JsonUtil.toastWrongMsg(BusinessApplyDetailActivity.this, obj);
					}
					
				} catch (Exception e) {
					// Parse errors are only printed, so the screen may stay partially filled with
					// no message to the user.
					e.printStackTrace();
				}
				
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				try {
					JSONObject object = new JSONObject(new String(arg2));
					String msg = object.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
			}
		});
	}

	/**
	 * Caches the row's child views in the row tag, so a recycled row skips findViewById.
	 */
	private static class ViewHolder {
		View img_view01;
		View img_view02;
		TextView tv_name;
		TextView tv_time;
		TextView tv_dec;
		TextView tv_state;
		ImageView img_state;
	}

	/**
	 * Renders each approver record as a timeline row: name, time, comment, and a status colour and
	 * icon.
	 */
	@SuppressLint("ResourceAsColor")
	class MyAdapter extends BaseAdapter {

		Context mContext;
		List<ApplyLeaveDetailBean> data;

		/**
		 * Stores the caller's list reference, so changes to mlist show up here after a
		 * notifyDataSetChanged.
		 */
		public MyAdapter(Context context, List<ApplyLeaveDetailBean> mlist) {
			mContext = context;
			data = mlist;
		}

		public void clear() {
			data.clear();
			adapter.notifyDataSetChanged();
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
			// Rows have no stable key, so the position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			ApplyLeaveDetailBean item = (ApplyLeaveDetailBean) getItem(position);
			// A new row is inflated only when there is no view to recycle; otherwise the holder is
			// read back from the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
				vh = new ViewHolder();
				vh.img_view01= convertView.findViewById(R.id.item_v_01);
				vh.img_view02= convertView.findViewById(R.id.item_v_02);
				vh.img_state=(ImageView) convertView.findViewById(R.id.item_img_state);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_dec = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				vh.tv_name.setText(item.getUsername());
				vh.tv_time.setText(item.getExecutor_time());
				vh.tv_dec.setText(item.getMessage());
			}
			
			// Colours the status for the three known strings; a recycled row with any other status
			// keeps the text and icon it had before.
			if("待审批".equals(item.getStatus())){
				vh.tv_state.setText(item.getStatus());
				vh.tv_state.setTextColor(getResources()
						.getColor(R.color.gray));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			}else if("已同意".equals(item.getStatus())){
                vh.tv_state.setText(item.getStatus());
                vh.tv_state.setTextColor(getResources().getColor(R.color.green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			}else if("不同意".equals(item.getStatus())){
                vh.tv_state.setText(item.getStatus());
                vh.tv_state.setTextColor(getResources().getColor(R.color.red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}

			// Hides the connector above the first row and the one below the last. For example,
			// with three rows, row 0 hides img_view01 and row 2 hides img_view02. With a single
			// row only the first-row branch runs.
			if (position == 0) {
				vh.img_view01.setVisibility(View.INVISIBLE);
				vh.img_view02.setVisibility(View.VISIBLE);
			}else if(position == data.size()-1){
				vh.img_view02.setVisibility(View.GONE);
				vh.img_view01.setVisibility(View.VISIBLE);
			}

			return convertView;
		}
	}
}
