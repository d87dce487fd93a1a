/*
 * Shows one reimbursement request to an approver and lets them agree or disagree. onCreate reads
 * the request ids from the launching intent, binds the views, and calls load, which fetches the
 * detail over HTTP and hands the result to setData. setData fills the header, up to three receipt
 * thumbnails and the approver list, and stores the overall status. MyAdapter reads that status for
 * every row. Choosing agree or disagree opens an opinion screen, and a successful return from it
 * closes this screen with RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.approval;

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
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.BigImageActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 *财务报销-审批人
 */
public class MoneyReimburApprovalInfoActivity extends BaseActivity{

	private TextView tv_title;
	private LinearLayout ll_goback;
	
	private TextView tv_date;
	private TextView tv_state;
	private TextView tv_applyPerson;
	private TextView tv_type;
	private TextView tv_money;
	private TextView tv_dec;
	private TextView tv_approvalPerson;
	private ImageView img_state;
	
	private ImageView img_photo01;
	private ImageView img_photo02;
	private ImageView img_photo03;
	
	private mListView listView;
	MyAdapter adapter;
	/**
	 * Pieces of the cash_img value split on '#'. This stays null until setData runs, and the
	 * thumbnail cases in onClick index into it.
	 */
	String[] photoStr;
	
	/**
	 * id is sent as cash_id. work_id and work_name are only passed on to the opinion screen.
	 * work_user_id goes into the detail request.
	 */
	String id="";
	String work_id="";
	String work_name="";
	String work_user_id="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The extras are read before any view or request exists, because initView's listeners and
		// load both read these fields.
		id=getIntent().getStringExtra("id");
		work_id=getIntent().getStringExtra("work_id");
		work_name=getIntent().getStringExtra("work_name");
		work_user_id=getIntent().getStringExtra("work_user_id");
		
		setContentView(R.layout.activity_money_reimbur_info);
		
		initView();
		// load runs after initView because its callback writes into the views that initView binds.
		load();
	}
	
	private void initView(){
		
		doTitle();
		
		tv_date=(TextView)findViewById(R.id.tv_date);
		tv_state=(TextView)findViewById(R.id.tv_state);
		tv_applyPerson=(TextView)findViewById(R.id.tv_applyPerson);
		tv_type=(TextView)findViewById(R.id.tv_type);
		tv_dec=(TextView)findViewById(R.id.tv_dec);
		tv_approvalPerson=(TextView)findViewById(R.id.tv_approvalPerson);
		tv_money=(TextView)findViewById(R.id.tv_money);
		img_state=(ImageView)findViewById(R.id.img_state);
		listView=(mListView)findViewById(R.id.lv);
		listView.setFocusable(false);
		
		img_photo01=(ImageView)findViewById(R.id.img_photo01);
		img_photo02=(ImageView)findViewById(R.id.img_photo02);
		img_photo03=(ImageView)findViewById(R.id.img_photo03);
		
		// Agree and disagree open the same opinion screen under request code 200 and differ only
		// in flag, "1" for agree and "0" for disagree. onActivityResult handles the answer.
		findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent();
				intent.setClass(MoneyReimburApprovalInfoActivity.this, ApprovalOpinionActivity01.class);
				intent.putExtra("flag", "1");
				intent.putExtra("type", "1");
				intent.putExtra("work_id", work_id);
				intent.putExtra("work_name", work_name);
				startActivityForResult(intent, 200);
			}
		});
		findViewById(R.id.tv_disagree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				Intent intent=new Intent();
				intent.setClass(MoneyReimburApprovalInfoActivity.this, ApprovalOpinionActivity01.class);
				intent.putExtra("flag", "0");
				intent.putExtra("type", "1");
				intent.putExtra("work_id", work_id);
				intent.putExtra("work_name", work_name);
				startActivityForResult(intent,200);
			}
		});
	}
	private void doTitle(){
		tv_title=(TextView)findViewById(R.id.titlebar_title);
		tv_title.setText("财务报销详情");
		
		ll_goback=(LinearLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}
	/**
	 * Sends a GET with the stored user and company ids plus the request ids. A progress dialog is
	 * shown until either callback dismisses it.
	 */
	private void load(){
		
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		final String url="http://app.example/apis/cash/cash-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("cash_id", id);
		params.put("work_user_id", work_user_id);
		
		final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				// Any parse error or exception thrown inside setData is printed and swallowed, so
				// the screen keeps whatever it had already filled.
				try {
					JSONObject obj=new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj)){
						setData(obj);
					}else{
						JsonUtil.toastWrongMsg(MoneyReimburApprovalInfoActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				dlg.dismiss();
				// On a network failure the user sees a toast, and no data is loaded.
				toast("请检查网络");
			}
		});
	}
	/**
	 * Reads the nested "result" object. Its status drives the header text, colour and icon: "0"
	 * pending, "1" agreed, "2" disagreed. Any other value leaves the header as laid out.
	 */
	private void setData(JSONObject obj)throws Exception{
		
		JSONObject o=new JSONObject(obj.getString("result"));
		
		tv_date.setText(o.getString("apply_time"));
		// The status is saved in a field before the adapter is created, because MyAdapter.getView
		// reads it for each row.
		status=o.getString("status");
		if("0".equals(o.getString("status"))){
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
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
		tv_type.setText(o.getString("type_name"));
		tv_dec.setText(o.getString("message"));
		tv_money.setText(o.getString("cash_money"));
		
		// Only 1, 2 or 3 pieces show thumbnails. For example, "a.jpg#b.jpg" splits into 2, so
		// photo01 and photo02 are shown and loaded at 70x70. Four or more pieces show none.
		photoStr=o.getString("cash_img").split("#");
		if(photoStr.length==1){
			img_photo01.setVisibility(View.VISIBLE);
			Picasso.with(this).load("http://app.example/"+photoStr[0]).resize(70, 70).into(img_photo01);
		}else if(photoStr.length==2){
			img_photo01.setVisibility(View.VISIBLE);
			img_photo02.setVisibility(View.VISIBLE);
			Picasso.with(this).load("http://app.example/"+photoStr[0]).resize(70, 70).into(img_photo01);
			Picasso.with(this).load("http://app.example/"+photoStr[1]).resize(70, 70).into(img_photo02);
		}
		if(photoStr.length==3){
			img_photo01.setVisibility(View.VISIBLE);
			img_photo02.setVisibility(View.VISIBLE);
			img_photo03.setVisibility(View.VISIBLE);
			Picasso.with(this).load("http://app.example/"+photoStr[0]).resize(70, 70).into(img_photo01);
			Picasso.with(this).load("http://app.example/"+photoStr[1]).resize(70, 70).into(img_photo02);
			Picasso.with(this).load("http://app.example/"+photoStr[2]).resize(70, 70).into(img_photo03);
		}
		
		// fastjson maps each element of "users" onto Item by field name.
		mList=JSON.parseArray(o.getString("users"),Item.class);
		adapter=new MyAdapter(this,mList);
		listView.setAdapter(adapter);
		
		// The approval bar is shown only for a pending request. Otherwise the view with id v is
		// shown instead.
		if("0".equals(status)){
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		}else{
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}
		
		// Joins the approver names with commas. For example, ["Li","Wang"] gives "Li,Wang". An
		// empty users list makes get(0) throw, and onSuccess catches it, so this label is left
		// unset.
		String approvalStr=mList.get(0).name;
		if(mList.size()>1){
			for(int i=1;i<mList.size();i++){
				approvalStr=approvalStr+","+mList.get(i).name;
			}
		}
		tv_approvalPerson.setText(approvalStr);
	}
	/**
	 * One approver entry from the "users" array. is_executor "0" forces that row to show as
	 * waiting.
	 */
	public static class Item{
		public String name;
		public String time;
		public String message;
		public String is_executor;
	}
	/**
	 * The same list instance is handed to MyAdapter, and getView also checks its size directly.
	 */
	private List<Item> mList=new ArrayList<MoneyReimburApprovalInfoActivity.Item>();
	String status="";
	
	/**
	 * Caches the row's child views in the row's tag, so that recycled rows skip repeated
	 * findViewById calls.
	 */
	public static class ViewHolder{
		
		TextView tv_name;
		TextView tv_state;
		TextView tv_time;
		TextView tv_content;
		
		View v_01;
		View v_02;
		
		ImageView img_state;
	}
	/**
	 * Lists the approvers in the order the server returned them.
	 */
	public class MyAdapter extends BaseAdapter{

		Context mContext;
		List<Item> data;
		
		MyAdapter(Context context,List<Item> list){
			mContext=context;
			data=list;
		}
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int pos) {
			return data.get(pos);
		}

		@Override
		public long getItemId(int pos) {
			return pos;
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Item item=(Item)getItem(position);
			
			final int pos=position;
			
			final ViewHolder vh;
			if(convertView==null){
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
				vh=new ViewHolder();
				vh.v_01=convertView.findViewById(R.id.item_v_01);
				vh.v_02=convertView.findViewById(R.id.item_v_02);
				
				vh.tv_name=(TextView)convertView.findViewById(R.id.tv_name);
				vh.tv_state=(TextView)convertView.findViewById(R.id.tv_state);
				vh.tv_time=(TextView)convertView.findViewById(R.id.tv_time);
				vh.tv_content=(TextView)convertView.findViewById(R.id.tv_desc);
				
				vh.img_state=(ImageView)convertView.findViewById(R.id.item_img_state);
				
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			
			vh.tv_name.setText(item.name);
			// A row shows as waiting when the whole request is pending or this approver has not
			// acted. Otherwise it takes the overall status. With overall "1" and is_executor "0",
			// the row still reads as waiting.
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
			
			// Hides the connector line on the last row. For size 3, pos 1 gives 3-1=2, so it is
			// visible, and pos 2 is the last row, so it is invisible.
			if(position==mList.size()-1){
				vh.v_02.setVisibility(View.INVISIBLE);
			}else{
				if((mList.size()-pos)>=2){
					vh.v_02.setVisibility(View.VISIBLE);
				}else {
					vh.v_02.setVisibility(View.INVISIBLE);
				}
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}
	/**
	 * Only a RESULT_OK from request 200 does anything. This screen then reports RESULT_OK to its
	 * own caller and closes. A cancelled opinion screen leaves this one open.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode != RESULT_OK){
	       	 return ;
	    }
		
		switch(requestCode){
			case 200:
				setResult(RESULT_OK);
				ActivityUtil.finish(this);
			break;
			default:
		}
	}
	/**
	 * Public and taking a View, so it can serve as a layout click handler. Each thumbnail case
	 * opens the large-image screen with that piece's path and flag "1".
	 */
	public void onClick(View v){
		Intent intent=new Intent();
		switch(v.getId()){
			case R.id.img_photo01://查看大图
				intent.setClass(MoneyReimburApprovalInfoActivity.this, BigImageActivity.class);
				intent.putExtra("url", photoStr[0]);
				intent.putExtra("flag", "1");
				startActivity(intent);
			break;
			case R.id.img_photo02://查看大图
				intent.setClass(MoneyReimburApprovalInfoActivity.this, BigImageActivity.class);
				intent.putExtra("url", photoStr[1]);
				intent.putExtra("flag", "1");
				startActivity(intent);	
			break;
			case R.id.img_photo03://查看大图
				intent.setClass(MoneyReimburApprovalInfoActivity.this, BigImageActivity.class);
				intent.putExtra("url", photoStr[2]);
				intent.putExtra("flag", "1");
				startActivity(intent);
			break;
			// The title-bar back button reports RESULT_OK with an empty intent before closing.
			case R.id.titlebar_left_ll//返回
				:
				setResult(RESULT_OK,intent);
				ActivityUtil.finish(this);
				break;
		}
	}
	
	@Override
	public void onBackPressed() {
		ActivityUtil.finish(this);
	}
}
