/*
 * Shows the details of one time-off request, identified by the "id" intent extra, and the list of
 * approvers who have acted on it. onCreate binds the views, starts a single GET request and wires
 * the title-bar clicks. The response callback fills the header fields, colours the status, and
 * stores the begin date, end date, hours and reason. It also adds one bean per approver to mlist
 * and hands that list to MyAdapter. The edit button passes the stored fields to
 * PaidLeaveEditActivity, so before a successful load it passes nulls.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.PaidLeaveDetailBean;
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
 * 调休申请详情界面
 */
public class PaidLeaveDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView tv_title;// 标题
    private TextView tv_right_txt;// 右侧文字
    private LinearLayout ly_left_img; // 左侧返回按钮
    private TextView 	   tv_date    ;// 时间
    private TextView 		 tv_hours;//调休时间
    private TextView		  tv_state;//状态
    private TextView	    tv_start_time;//开始时间
    private TextView			tv_end_time;//结束时间
    private TextView		   tv_hoursType;//时间标签
    private TextView		   tv_reason;//原因
    private TextView			tv_per_append;//申请人
    private TextView            tv_per_approver;//审批人
    private ImageView           img_state;//状态图标 
    private RelativeLayout	   ly_list;

    private mListView mlistview;// 列表
    private MyAdapter  adapter;
  /**
   * Shared by the load callback, which appends to it, and by MyAdapter, which holds this same list
   * as data and also reads it directly for the approver label. Nothing clears it before a load.
   */
  private List<PaidLeaveDetailBean> mlist = new ArrayList<PaidLeaveDetailBean>();	

  /**
   * The four fields from here down to reason are assigned only in the success callback and are
   * forwarded by the edit click.
   */
  private String start_time;//开始时间
  private String end_time;//结束时间
  private String time;//调休时间
  private String reason;//原因
  /**
   * The empty default is replaced in onCreate by the intent extra, which is null when the caller
   * sent no "id".
   */
  private String id="";//申请id
  private String approval_per;//审批人员
  private String approval_status;//审批状态


  Context mContext;

@Override
protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_overtime_detail);
    mContext=this;
    id=this.getIntent().getStringExtra("id");
    // initView must run before initData because the response callback writes into the views it
    // finds. setListener also depends on the title-bar views it looks up.
    initView();
    initData();//加载数据
    setListener();
}


// 初始化数据
private void initData() {
	LoadData();
}

// 初始化View
private void initView() {
	tv_title = (TextView) findViewById(R.id.titlebar_title);
	tv_title.setText("调休申请详情");
	tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
	tv_right_txt.setText(R.string.edit);
	// Shown by default. The load callback hides it as soon as one approver record has been added.
	tv_right_txt.setVisibility(View.VISIBLE);
	ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
	ly_left_img.setVisibility(View.VISIBLE);
	
	tv_date=(TextView) findViewById(R.id.tv_date);
	tv_hoursType=(TextView) findViewById(R.id.hours_type);
	// The shared detail layout's hours label is overwritten so it reads as time-off hours.
	tv_hoursType.setText("调休时间");
	tv_hours =(TextView) findViewById(R.id.tv_overtime_hours); 
	tv_state=(TextView) findViewById(R.id.tv_state);
	img_state = (ImageView) findViewById(R.id.img_02);
	tv_per_append=(TextView) findViewById(R.id.tv_send_pserson);
	tv_start_time=(TextView) findViewById(R.id.tv_start_time);
	tv_end_time=(TextView) findViewById(R.id.tv_end_time);
	tv_reason=(TextView) findViewById(R.id.tv_task_dec);
	tv_per_approver=(TextView) findViewById(R.id.tv_per_approver);
	
	mlistview=  (mListView) findViewById(R.id.lv_list);
	
}

// 设置监听器
private void setListener() {
	ly_left_img.setOnClickListener(this);
	tv_right_txt.setOnClickListener(this);
}

@Override
public void onClick(View v) {
	switch (v.getId()) {
	case R.id.titlebar_left_ll:// 返回
		ActivityUtil.finish(PaidLeaveDetailActivity.this);
		break;
	
	case R.id.titlebar_right_Txt: //编辑点击事件
		Intent intent=new Intent();
		intent.putExtra("id", id);
		// The begin date goes under the key "begin_date" although the field is start_time. These
		// keys are what the edit screen receives.
		intent.putExtra("begin_date",start_time);
		intent.putExtra("end_time", end_time);
		intent.putExtra("time", time);
		intent.putExtra("reason", reason);
		intent.setClass(PaidLeaveDetailActivity.this, PaidLeaveEditActivity.class);
		startActivity(intent);
		// Closing this screen means backing out of the editor does not return to the stale detail
		// view.
		finish();
		break;

	default:
		break;
	}
}
	
	
	/**
	 * Sends a GET with the request id and the stored company id, then fills the screen from the
	 * "result" object of the JSON reply.
	 */
	private void LoadData(){
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://app.office-host.example/apis/days-off/detail-reset";
		params.put("id", id);
		params.put("company_id", SharedPrefUtil.getCompID());
		// The dialog is dismissed in both the success and the failure callback, so each finished
		// request closes it.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
		
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// The response bytes are decoded with the platform default charset.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						 JSONObject result=obj.getJSONObject("result");
						 // getString throws a JSONException when a key is absent. The catch below
						 // only prints it, so any fields after the missing key stay unset.
						 tv_date.setText(result.getString("apply_time"));
						 tv_per_append.setText(result.getString("apply_name"));
						 tv_reason.setText(result.getString("reason"));
						 tv_start_time.setText(result.getString("begin_date"));
						 tv_end_time.setText(result.getString("end_date"));
						 tv_state.setText(result.getString("status"));
						 tv_hours.setText(result.getString("time"));
						 start_time=result.getString("begin_date");
						 end_time=result.getString("end_date");
						 time=result.getString("time");
						 Log.e("36666666666666666","aaaaaaaaaaaaaaaaaaaaaaa=================="+result.getString("status"));
						 approval_status=result.getString("status");
						 reason=result.getString("reason");
						 // Only these three literal status strings get a colour and icon. Any
						 // other value keeps the text set above, with the layout's default colour
						 // and image.
						 if("待审批".equals(approval_status)){
							 tv_state.setTextColor(getResources().getColor(R.color.title_bg));
							 tv_state.setText(approval_status);
							 img_state.setImageResource(R.drawable.normal_blue);
						 }else if("已同意".equals(approval_status)){
			        		tv_state.setText(approval_status);
			        		tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
			        		img_state.setImageResource(R.drawable.smile_green);
			        		
			        	}else if("不同意".equals(approval_status)){
			        		tv_state.setText(approval_status);
			        		tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			        		img_state.setImageResource(R.drawable.smile_red);
			        	}
						 
						 // Each element of "users" becomes one PaidLeaveDetailBean holding
						 // username, message, executor_time and status.
						 JSONArray list = result.getJSONArray("users");
						 for (int i = 0; i < list.length(); i++) {
								JSONObject itemObject = list.getJSONObject(i);
								PaidLeaveDetailBean paidlist = new PaidLeaveDetailBean();
								
								paidlist.setUsername(itemObject.getString("username"));
								paidlist.setMessage(itemObject.getString("message"));
								paidlist.setExecutor_time(itemObject.getString("executor_time"));
								paidlist.setStatus(itemObject.getString("status"));
								
								mlist.add(paidlist);
								// After the add the size is at least 1, so this check always hides
								// the edit button once any user exists.
								if(mlist.size()!=0){
									tv_right_txt.setVisibility(View.GONE);
								}else{
									tv_right_txt.setVisibility(View.VISIBLE);
								}
								// The adapter is rebuilt on every iteration over the same list.
								// With two users it is set twice, and the second adapter sees both
								// entries.
								adapter=new MyAdapter(mContext, mlist);
								mlistview.setAdapter(adapter);
								
							}
						 
						 
					} else {
						JsonUtil.toastWrongMsg(PaidLeaveDetailActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
		@Override
		public void onFailure(int statusCode, Header[] headers,
				byte[] responseBody, Throwable error) {
			// When the failure carries no body, building the String throws. The catch then prints
			// the trace and no toast appears.
			dlg.dismiss();
			try {
				JSONObject jsonObject = new JSONObject(new String(responseBody));
				
				String msg = jsonObject.getString("message");
				toast(msg);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
		}

	});
}


	//列表项视图缓存
	  private static class ViewHolder{
		/**
		 * This view is hidden on the first row, and the next one is removed on the last row, so
		 * the two views frame each row's icon within the list.
		 */
		View img_view01;//第一个view 
		View img_view02;//第二个view
		ImageView img_state;//状态图标
		TextView tv_name;//名字
		TextView tv_time;//时间
		TextView tv_dec;//描述
		TextView tv_state;//状态
	}
	//审批人列表适配器
	  @SuppressLint("ResourceAsColor")
	class MyAdapter extends BaseAdapter{
		Context  mContext;
		List<PaidLeaveDetailBean> data;
		   public MyAdapter(Context context,List<PaidLeaveDetailBean> mlist) {
			   this.mContext=context;
			   this.data=mlist;
		}
		   /**
		    * Empties the shared list and notifies through the activity's adapter field rather than
		    * this instance.
		    */
		   public void clear() {
			   data.clear();
			   adapter.notifyDataSetChanged();
		}
		/**
		 * Builds the label from the activity's mlist, separating names with "、". For example,
		 * usernames A and B produce "A、B".
		 */
		private String joinApprovers() {
			StringBuilder sb = new StringBuilder();
			for (PaidLeaveDetailBean b : mlist) {
				if (sb.length() > 0) sb.append("、");
				sb.append(b.getUsername());
			}
			return sb.toString();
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
			// Rows have no stable key, so the position itself serves as the id.
			return position;
		}
		
		

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PaidLeaveDetailBean item = (PaidLeaveDetailBean) getItem(position);
			ViewHolder vh;
			int pos=position;
			// A new row is inflated only when there is no recycled view. Otherwise the holder
			// stored in the tag is reused, which avoids repeated findViewById calls.
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
				vh =new ViewHolder();
				vh.img_view01= convertView.findViewById(R.id.item_v_01);
				vh.img_view02=convertView.findViewById(R.id.item_v_02);
				vh.img_state=(ImageView) convertView.findViewById(R.id.item_img_state);
				vh.tv_name =(TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_time =(TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_dec =(TextView) convertView.findViewById(R.id.tv_desc);
				vh.tv_state=(TextView) convertView.findViewById(R.id.tv_state);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			if(item !=null){
				vh.tv_name.setText(item.getUsername());
				vh.tv_time.setText(item.getExecutor_time());
				vh.tv_dec.setText(item.getMessage());
			}
			 // Recycled rows may arrive with this view GONE from being the last row, so it is made
			 // visible again first.
			 vh.img_view02.setVisibility(View.VISIBLE);
		        // Row icons use circle images, which differ from the header's smile icons, while
		        // reusing the same status strings and colours.
		        if("待审批".equals(item.getStatus())){
		        	vh.tv_state.setText(item.getStatus());
		        	vh.tv_state.setTextColor(mContext.getResources().getColor(R.color.gray));
		        	vh.img_state.setImageResource(R.drawable.circle_gary);
		        }else if("已同意".equals(item.getStatus())){
		        	vh.tv_state.setText(item.getStatus());
		        	vh.img_state.setImageResource(R.drawable.circle_green);
		        	vh.tv_state.setTextColor(mContext.getResources().getColor(R.color.tv_color_green));
		        	
		        }else if("不同意".equals(item.getStatus())){
		        	vh.tv_state.setText(item.getStatus());
		        	vh.tv_state.setTextColor(mContext.getResources().getColor(R.color.tv_color_red));
		        	vh.img_state.setImageResource(R.drawable.circle_red);
		        }
		        
		        //给审批人赋值
		        if(mlist.size()==1){
					tv_per_approver.setText(mlist.get(position).getUsername());
				}else if(mlist.size() >1){
					   String per_appover = joinApprovers();
				    tv_per_approver.setText(per_appover);
				}
		        
		        // Row 0 hides only the top view and the last row removes only the bottom one. When
		        // there is a single row, the first branch wins and its bottom view stays visible.
		        // With three rows, row 1 matches neither branch.
		        if(position ==0){
					vh.img_view01.setVisibility(View.INVISIBLE);
					vh.img_view02.setVisibility(View.VISIBLE);
				}else if(position==data.size() -1 ){
					vh.img_view02.setVisibility(View.GONE);
					vh.img_view01.setVisibility(View.VISIBLE);
				}
				
			
			// This runs after the branch above and sets the approver label to all approver names
			// joined together.
			tv_per_approver.setText(joinApprovers());
			
			// The row view is returned, whether it was freshly inflated or recycled, now filled
			// with this position's data.
			return convertView;
		}
		
	}


}
