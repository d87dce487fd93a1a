/*
 * Builds a work tab with two tile grids, one for office features and one for CRM features. Each
 * tile either opens another screen or shows an in-page application panel, and red badges show
 * pending counts fetched from the server. The Item lists are shared between the network callbacks
 * and the adapters: callbacks write counts into item flags at fixed indexes, then ask the adapter
 * to redraw. Counts are refreshed on every resume, once by a timer one second after the view is
 * built, and whenever a screen started with request code 200 returns OK. Four panels (attendance,
 * finance, admin, HR) open by hiding the scroll view and a host view with id ll, and the matching
 * close method restores both.
 */
package com.talvalor.officetwo.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.home.SignOutActivity;
import com.talvalor.officetwo.activity.work.admini_apply.ActivityApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.AkikoApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.BusinessCardApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.CertifApplyActivity;
import com.talvalor.officetwo.activity.work.admini_apply.EntertainApplyActivity;
import com.talvalor.officetwo.activity.work.approval.ApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.personal.AuthoritiesAdjustActivity;
import com.talvalor.officetwo.activity.work.approval.personal.DepartureApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.PositiveApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.RecruitmentApplyActivity;
import com.talvalor.officetwo.activity.work.approval.personal.SalaryAdjustApplyActivity;
import com.talvalor.officetwo.activity.work.attendance.ApplyLeaveActivity;
import com.talvalor.officetwo.activity.work.attendance.BusinessApplyActivity;
import com.talvalor.officetwo.activity.work.attendance.OverTimeReqActivity;
import com.talvalor.officetwo.activity.work.attendance.PaidLeaveActivity;
import com.talvalor.officetwo.activity.work.attendance.ReqOutActivity;
import com.talvalor.officetwo.activity.work.attendance.SignAbortActivity;
import com.talvalor.officetwo.activity.work.business_opportunity.BusiOppoMainActivity;
import com.talvalor.officetwo.activity.work.clue.ClueActivity;
import com.talvalor.officetwo.activity.work.cuepool.CuePoolMainActivity;
import com.talvalor.officetwo.activity.work.receiver_approval.ReceiveApprovalActivity;
import com.talvalor.officetwo.activity.work.comp_announcement.CompAnnouncementActivity;
import com.talvalor.officetwo.activity.work.contract.ContractMainActivity;
import com.talvalor.officetwo.activity.work.customer.CustomerActivity;
import com.talvalor.officetwo.activity.work.customerpool.CustomerPoolActivity;
import com.talvalor.officetwo.activity.work.dashboard.DashboardActivity;
import com.talvalor.officetwo.activity.work.docment.DocMainActivity;
import com.talvalor.officetwo.activity.work.followrecord.FollowRecordActivity;
import com.talvalor.officetwo.activity.work.metting.MettingRoomMainActivity;
import com.talvalor.officetwo.activity.work.money_apply.BillingApplyActivity;
import com.talvalor.officetwo.activity.work.money_apply.MoneyPreActivity;
import com.talvalor.officetwo.activity.work.money_apply.MoneyReimburActivity;
import com.talvalor.officetwo.activity.work.money_apply.PayApplyActivity;
import com.talvalor.officetwo.activity.work.product.ProductMainListActivity;
import com.talvalor.officetwo.activity.work.ranking_list.RankingListMainActivity;
import com.talvalor.officetwo.activity.work.report.ReportActivity;
import com.talvalor.officetwo.activity.work.sales_target.SalesTargetMainActivity;
import com.talvalor.officetwo.activity.work.schedule.CalendarShowActivity;
import com.talvalor.officetwo.activity.work.signrecord.SignRecordActivity;
import com.talvalor.officetwo.activity.work.task.MainTaskActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mGridView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the single click listener for every panel row, panel background and bottom close icon
 * registered in initEvent.
 */
public class Fragment_Work extends Fragment implements OnClickListener{
	View view;
	/**
	 * mGV01 shows the office tiles and mGV02 the CRM tiles.
	 */
	private mGridView mGV01,mGV02;
	private MyAdapter adapter01 ;
	private MyAdapterCRM adapter02;
	private TextView mTxtTitle;
	private LinearLayout ll_signApply,ll_01,ll_02,ll_03,ll_04,ll_05,ll_06;
	private ImageView img_close;
	
	private LinearLayout ll_moneyApply,ll_money01,ll_money02,ll_money03,ll_money04;
	private ImageView img_closeMoney;
	
	private LinearLayout ll_adminiApply,ll_admini01,ll_admini02,ll_admini03,ll_admini04,ll_admini05;
	private ImageView img_closeAdmini;
	
	private LinearLayout ll_HRApply,ll_HR01,ll_HR02,ll_HR03,ll_HR04,ll_HR06;
	private ImageView img_closeHR;
	
	private ScrollView sv;
	/**
	 * Parallel arrays where index i of mPhoto01, mFlag01 and mTitle01 all describe the same tile;
	 * initData reads all three up to mTitle01.length, so none may be shorter than mTitle01.
	 */
	private int[] mPhoto01,mFlag01;
	private String[] mTitle01;
	private int[] mPhoto02;
	private String[] mTitle02;
	/**
	 * Screen width in pixels, set in initData before the adapters draw; every tile is sized to a
	 * quarter of it.
	 */
	int screenWidth;
	/**
	 * Scratch reference to the layout params of the most recently inflated tile, written by both
	 * adapters.
	 */
	ViewGroup.LayoutParams para;
	/**
	 * Backing lists passed by reference to the adapters, so writing an Item's flag here changes
	 * what the grid shows at its next redraw.
	 */
	private ArrayList<Item> ItemList01 = new ArrayList<Item>();
	private ArrayList<Item> ItemList02 = new ArrayList<Item>();
	
	/**
	 * Built with no looper argument, so it is bound to the looper of the thread that constructs
	 * the fragment; message 1 starts both badge requests from that thread instead of from the
	 * timer thread.
	 */
	Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// Any other what value goes straight to the default handling with no refresh.
			if(msg.what == 1 ){
				loadRedNum();
				loadRedNum02();
			}
			super.handleMessage(msg);
		}
		
	};
	Timer timer = new Timer();
	/**
	 * Runs on the Timer's own background thread and only posts message 1, handing the real work
	 * over to the handler.
	 */
	TimerTask task = new TimerTask() {
		
		@Override
		public void run() {
			
			Message message = new Message();
			message.what =1;
			handler.sendMessage(message);
		}
	};
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_work, null);
		// Order matters: initEvent attaches listeners to views that initView looked up, and
		// initData reads the display metrics that the adapters need for tile sizing.
		initView(view);
		initEvent();
		initData();
		
		// A one-argument delay runs the task a single time, 1000 ms after the view is built, not
		// repeatedly.
		timer.schedule(task, 1000);
		
		return view;
	}
	private void initView(View view) {
		doTitle(view);
		mGV01 = (mGridView) view.findViewById(R.id.GV01);
		mGV02 = (mGridView) view.findViewById(R.id.GV02);
		//考勤申请弹出框
		ll_signApply = (LinearLayout) view.findViewById(R.id.ll_signApply);
		sv = (ScrollView) view.findViewById(R.id.sv);
		ll_01 = (LinearLayout) view.findViewById(R.id.ll_signApply_01);
		ll_02 = (LinearLayout) view.findViewById(R.id.ll_signApply_02);
		ll_03 = (LinearLayout) view.findViewById(R.id.ll_signApply_03);
		ll_04 = (LinearLayout) view.findViewById(R.id.ll_signApply_04);
		ll_05 = (LinearLayout) view.findViewById(R.id.ll_signApply_05);
		ll_06 = (LinearLayout) view.findViewById(R.id.ll_signApply_06);
		img_close = (ImageView) view.findViewById(R.id.img_bottom_clost);
		
		//财务申请弹出框
		ll_moneyApply = (LinearLayout) view.findViewById(R.id.ll_moneyApply);
		ll_money01 = (LinearLayout) view.findViewById(R.id.ll_moneyApply_01);
		ll_money02 = (LinearLayout) view.findViewById(R.id.ll_moneyApply_02);
		ll_money03 = (LinearLayout) view.findViewById(R.id.ll_moneyApply_03);
		ll_money04 = (LinearLayout) view.findViewById(R.id.ll_moneyApply_04);
		img_closeMoney = (ImageView) view.findViewById(R.id.img_bottom_clost_money);
		
		//行政申请弹出框
		ll_adminiApply = (LinearLayout) view.findViewById(R.id.ll_adminiApply);
		ll_admini01 = (LinearLayout) view.findViewById(R.id.ll_adminiApply_01);
		ll_admini02 = (LinearLayout) view.findViewById(R.id.ll_adminiApply_02);
		ll_admini03 = (LinearLayout) view.findViewById(R.id.ll_adminiApply_03);
		ll_admini04 = (LinearLayout) view.findViewById(R.id.ll_adminiApply_04);
		ll_admini05 = (LinearLayout) view.findViewById(R.id.ll_adminiApply_05);
		img_closeAdmini = (ImageView) view.findViewById(R.id.img_bottom_clost_admini);
		
		//人事申请弹出框
		ll_HRApply = (LinearLayout) view.findViewById(R.id.ll_HRApply);
		ll_HR01 = (LinearLayout) view.findViewById(R.id.ll_HRApply_01);
		ll_HR02 = (LinearLayout) view.findViewById(R.id.ll_HRApply_02);
		ll_HR03 = (LinearLayout) view.findViewById(R.id.ll_HRApply_03);
		ll_HR04 = (LinearLayout) view.findViewById(R.id.ll_HRApply_04);
		ll_HR06 = (LinearLayout) view.findViewById(R.id.ll_HRApply_06);
		img_closeHR = (ImageView) view.findViewById(R.id.img_bottom_clost_HR);
	} 
	private void doTitle(View view) {
		mTxtTitle = (TextView) view.findViewById(R.id.titlebar_title);
		mTxtTitle.setText("工作");
	}
	private void initEvent() {
	    ll_01.setOnClickListener(this);
	    ll_02.setOnClickListener(this);
	    ll_03.setOnClickListener(this);
	    ll_04.setOnClickListener(this);
	    ll_05.setOnClickListener(this);
	    ll_06.setOnClickListener(this);
		ll_signApply.setOnClickListener(this);
		img_close.setOnClickListener(this);

	    ll_money01.setOnClickListener(this);
	    ll_money02.setOnClickListener(this);
	    ll_money03.setOnClickListener(this);
	    ll_money04.setOnClickListener(this);
		ll_moneyApply.setOnClickListener(this);
		img_closeMoney.setOnClickListener(this);

	    ll_admini01.setOnClickListener(this);
	    ll_admini02.setOnClickListener(this);
	    ll_admini03.setOnClickListener(this);
	    ll_admini04.setOnClickListener(this);
	    ll_admini05.setOnClickListener(this);
		ll_adminiApply.setOnClickListener(this);
		img_closeAdmini.setOnClickListener(this);

	    ll_HR01.setOnClickListener(this);
	    ll_HR02.setOnClickListener(this);
	    ll_HR03.setOnClickListener(this);
	    ll_HR04.setOnClickListener(this);
	    ll_HR06.setOnClickListener(this);
		ll_HRApply.setOnClickListener(this);
		img_closeHR.setOnClickListener(this);
		
		// The host activity must be a MainActivity, or this cast throws ClassCastException;
		// tapping the left title text calls its showMenu.
		view.findViewById(R.id.titlebar_left_Txt).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				MainActivity activity = (MainActivity) getActivity();
				activity.showMenu();
			}
		});
	}

	private void initData() {
		DisplayMetrics dm = new DisplayMetrics();
        // Width comes from the default display; for example 1080 px gives 270 px square tiles in
        // the adapters.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels; 
        
		// Every office badge starts at 0 and so stays hidden until loadRedNum writes a count.
		mFlag01 = new int[]{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0};
		mPhoto01 = new int[]{R.drawable.work_new_01,R.drawable.work_new_02,
				R.drawable.work_new_03,R.drawable.work_new_04,R.drawable.work_new_05,
				R.drawable.work_new_06,R.drawable.work_new_07,R.drawable.work_new_08,
				R.drawable.work_new_09,R.drawable.work_new_10,R.drawable.work_new_11,
				R.drawable.work_new_12,R.drawable.work_new_13,
				R.drawable.work_new_13,R.drawable.work_new_13,R.drawable.work_new_13};
		// The last three titles are empty and reuse work_new_13 as filler; MyAdapter hides their
		// text and image, and their clicks fall to the default case. This order fixes the indexes
		// used by loadRedNum (1, 2, 6, 12) and by the click switch.
		mTitle01 = new String[]{"日程","任务","审批","外出打卡","考勤记录","考勤申请",
				"工作汇报","财务申请","行政申请","人事申请","文档","会议室","公司通告","","",""};
		for(int i=0;i<mTitle01.length;i++){
			Item item = new Item();
			item.title = mTitle01[i];
			item.photo = mPhoto01[i];
			item.flag = mFlag01[i];
			ItemList01.add(item);
		}
		adapter01 = new MyAdapter(ItemList01, getActivity());
		mGV01.setAdapter(adapter01);
		
		// Twelve photos are paired with the twelve titles below; this order fixes index 11, the
		// only CRM badge that loadRedNum02 sets.
		mPhoto02 = new int[]{R.drawable.work_21,R.drawable.work_23,R.drawable.work_27,
				R.drawable.work_28,R.drawable.work_29,R.drawable.work_30,R.drawable.work_31,R.drawable.work_32,
				R.drawable.work_23,R.drawable.work_21,R.drawable.work_27,R.drawable.work_30};
		mTitle02 = new String[]{getResources().getString(R.string.work_21),
				getResources().getString(R.string.work_23),getResources().getString(R.string.work_27),
				getResources().getString(R.string.work_28),getResources().getString(R.string.work_29),
				getResources().getString(R.string.work_30),getResources().getString(R.string.work_31),
				getResources().getString(R.string.work_32),"客户池","线索池","商机","领取审批"};
		// CRM items keep the default flag of 0, so no badge shows until a count is written.
		for(int i=0;i<mTitle02.length;i++){
			Item item = new Item();
			item.title = mTitle02[i];
			item.photo = mPhoto02[i];
			ItemList02.add(item);
		}
		
		adapter02 = new MyAdapterCRM(ItemList02,getActivity());
		mGV02.setAdapter(adapter02);
	}
	//获得工作-待审批数量
	public void loadRedNum(){
		// The request is asynchronous, so badges change only later, when onSuccess runs on the
		// callback.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workhub.example/apis/common/count";
		// The user and company ids come from stored preferences and are sent as query parameters
		// of the GET request.
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				
				try {
					// The body is decoded with the platform default charset; result holds a JSON
					// object stored as a string, which is reparsed for each key below.
					JSONObject json = new JSONObject(new String(arg2));
					String ReportNum = json.getString("result");
					
					// Each key maps to a fixed tile: n1 to index 1, n2 to 2, n3 to 6, and n4 to
					// 12. A value of "0" clears the badge, and any other value must parse as an
					// integer, so n1 "5" gives flag 5.
					if(!"0".equals(new JSONObject(ReportNum).getString("n1"))){
						ItemList01.get(1).flag = Integer.parseInt(new JSONObject(ReportNum).getString("n1"));
					}else
						ItemList01.get(1).flag =0;
					if(!"0".equals(new JSONObject(ReportNum).getString("n2"))){
						ItemList01.get(2).flag = Integer.parseInt(new JSONObject(ReportNum).getString("n2"));
					}else
						ItemList01.get(2).flag =0;
					if(!"0".equals(new JSONObject(ReportNum).getString("n3"))){
						ItemList01.get(6).flag = Integer.parseInt(new JSONObject(ReportNum).getString("n3"));
					}else
						ItemList01.get(6).flag =0;
					if(!"0".equals(new JSONObject(ReportNum).getString("n4"))){
						ItemList01.get(12).flag = Integer.parseInt(new JSONObject(ReportNum).getString("n4"));
					}else
						ItemList01.get(12).flag =0;
					// If a key is missing or not numeric, the exception jumps past this call, so
					// flags already written stay set but the grid is not told to redraw.
					adapter01.update(ItemList01);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
			
			// Failures are ignored, so the badges keep their previous counts.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				
			}
		});
		
	}
	
	//获得crm-待审批数量
		public void loadRedNum02(){
			// Same request pattern as loadRedNum, but aimed at the CRM grid, and it writes only
			// index 11.
			AsyncHttpClient client = new AsyncHttpClient();
			RequestParams params = new RequestParams();
			String url = "http://app.workhub.example/apis/crm/leads/approve-red-circle";
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("company_id", SharedPrefUtil.getCompID());
			client.get(url, params, new AsyncHttpResponseHandler() {
				
				@Override
				public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
					
					try {
						JSONObject json = new JSONObject(new String(arg2));
						String redNum = json.getString("result");
						
						// The 领取审批 (claims approval) badge at position 11 is the sum of r1 and r2. When r1 is
						// "0", the badge is 0 no matter what r2 holds, so r1 "0" with r2 "3" shows
						// nothing. When r1 is not "0", both keys must parse as integers, or the
						// update is skipped.
						if(!"0".equals(new JSONObject(redNum).getString("r1"))){
							ItemList02.get(11).flag = Integer.parseInt(new JSONObject(redNum).getString("r1"))+
									Integer.parseInt(new JSONObject(redNum).getString("r2"));
						}else
							ItemList02.get(11).flag =0;
						// On any exception the flag assignment above never completes, because the
						// sum is computed first, and this redraw is skipped.
						adapter02.update(ItemList02);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				// Failures are ignored here too, so the CRM badge keeps its last value.
				@Override
				public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
					
				}
			});
		}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK with request code 200, which the task, approval and report tiles use,
		// reloads both badge sets; cancelled returns leave the counts unchanged.
		if(resultCode == Activity.RESULT_OK){
			switch (requestCode) {
			case 200:
				loadRedNum();
				loadRedNum02();
				break;

			default:
				break;
			}
		}
	}
	/**
	 * Caches one tile's child views as the tile's tag, so recycled tiles skip findViewById; both
	 * adapters use it because they inflate the same layout.
	 */
	private static class ViewHolder{
		TextView tv,tv_redNum;
		ImageView Img;
		LinearLayout ll;
	}
	/**
	 * One tile: flag is the badge count (0 hides it), photo is a drawable resource id, and title
	 * is the label.
	 */
	public static class Item{
		public int flag;
		public int photo;
		public String title;
	}
	public class MyAdapter extends BaseAdapter{
		private ArrayList<Item> mItemList;
		private Context mContext;
		public MyAdapter(ArrayList<Item> list, Context context){
			this.mItemList = list;
			this.mContext = context;
		}
		/**
		 * Callers pass the same list the adapter already holds, so in practice this call only
		 * triggers a redraw.
		 */
		public void update(ArrayList<Item> list){
			this.mItemList = list;
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mItemList!=null?mItemList.size():0;
		}
		@Override
		public Object getItem(int arg0) {
			return mItemList!=null?mItemList.get(arg0):null;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(final int arg0, View arg1, ViewGroup arg2) {
			// The item is read before any view work, so the position must lie inside the list.
			Item item = mItemList.get(arg0);
			ViewHolder holder = null;
			// Only freshly inflated tiles are sized, to screenWidth/4 square (1080 px gives 270
			// px); recycled views keep that size along with their tag.
			if(null==arg1){
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(mContext).inflate(R.layout.work_gridview_item, null);
				holder.tv = (TextView) arg1.findViewById(R.id.work_gridview_item_TxtTitle);
				holder.Img = (ImageView) arg1.findViewById(R.id.work_gridview_item_Img);
				holder.ll = (LinearLayout) arg1.findViewById(R.id.work_gridview_item_LL);
				holder.tv_redNum = (TextView) arg1.findViewById(R.id.item_tv_num);
				para = holder.ll.getLayoutParams();
				para.width = screenWidth/4;
		        para.height = screenWidth/4;
		        holder.ll.setLayoutParams(para);
		        arg1.setTag(holder);
			}else{
				holder = (ViewHolder) arg1.getTag();
			}
			// Badge text is always set and then hidden when the count is 0, so a recycled tile
			// never shows a stale count.
			holder.tv_redNum.setText(""+item.flag);
			if(item.flag == 0){
				holder.tv_redNum.setVisibility(View.GONE);
			}else{
				holder.tv_redNum.setVisibility(View.VISIBLE);
			}
			// Positions 13 to 15 are filler cells that still take up grid space; the else branch
			// restores visibility when a recycled view lands on a real tile.
			if(arg0==13||arg0==14||arg0==15){
				holder.tv.setVisibility(View.GONE);
				holder.Img.setVisibility(View.GONE);
			}else{
				holder.tv.setVisibility(View.VISIBLE);
				holder.Img.setVisibility(View.VISIBLE);
			}
			holder.tv.setText(item.title);
			holder.Img.setImageResource(item.photo);
			// A new listener is attached on every bind, so the position it captures follows the
			// cell even when the view is reused.
			arg1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					// pos is a field of this listener, set from the bound position when the
					// listener is created, so it is in place before any click.
					switch (pos) {
					case 0:
						ActivityUtil.startActivity(getActivity(), CalendarShowActivity.class);
						break;
						//任务
					case 1:
						intent.setClass(getActivity(), MainTaskActivity.class);
						// Request code 200 makes onActivityResult reload the badges when this
						// screen returns OK.
						startActivityForResult(intent,200);
						break;
						//审批
					case 2:
						intent.setClass(getActivity(), ApprovalActivity.class);
						startActivityForResult(intent,200);
						break;
						//外出打卡
					case 3:
						intent.setClass(getActivity(), SignOutActivity.class);
						startActivity(intent);
						break;
						//考勤记录
					case 4:
						ActivityUtil.startActivity(getActivity(), SignRecordActivity.class);
						break;
						//考勤申请
					case 5:
						// Opening a panel hides the tile scroll view and the host activity's view
						// with id ll; closeSignApply reverses both steps.
						sv.setVisibility(View.GONE);
						ll_signApply.setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.ll).setVisibility(View.GONE);
						break;
						//工作汇报
					case 6:
						intent.setClass(getActivity(), ReportActivity.class);
						startActivityForResult(intent,200);
						break;
						//财务申请
					case 7:
						// Same open pattern for the finance panel, undone by closeMoneyApply.
						sv.setVisibility(View.GONE);
						ll_moneyApply.setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.ll).setVisibility(View.GONE);
						break;
						//行政申请
					case 8:
						sv.setVisibility(View.GONE);
						ll_adminiApply.setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.ll).setVisibility(View.GONE);
						break;
						//人事申请
					case 9:
						sv.setVisibility(View.GONE);
						ll_HRApply.setVisibility(View.VISIBLE);
						getActivity().findViewById(R.id.ll).setVisibility(View.GONE);
						break;
						//文档
					case 10:
						ActivityUtil.startActivity(getActivity(), DocMainActivity.class);
						break;
						//会议室
					case 11:
						ActivityUtil.startActivity(getActivity(), MettingRoomMainActivity.class);
						break;
						//公司通告
					case 12:
						ActivityUtil.startActivity(getActivity(), CompAnnouncementActivity.class);
						break;
					default:
						break;
					}
				}
				int pos = arg0;
			});
			return arg1;
		}
	}
	//CRM
	public class MyAdapterCRM extends BaseAdapter{
		private ArrayList<Item> mItemList;
		private Context mContext;
		public MyAdapterCRM(ArrayList<Item> list, Context context){
			this.mItemList = list;
			this.mContext = context;
		}
		public void update(ArrayList<Item> list){
			this.mItemList = list;
			this.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mItemList!=null?mItemList.size():0;
		}
		@Override
		public Object getItem(int arg0) {
			return mItemList!=null?mItemList.get(arg0):null;
		}
		@Override
		public long getItemId(int arg0) {
			return arg0;
		}
		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			// Unlike MyAdapter, no positions are hidden here; every one of the twelve CRM items is
			// a live tile with text and image.
			Item item = mItemList.get(arg0);
			ViewHolder holder = null;
			if(null==arg1){
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(mContext).inflate(R.layout.work_gridview_item, null);
				holder.tv = (TextView) arg1.findViewById(R.id.work_gridview_item_TxtTitle);
				holder.Img = (ImageView) arg1.findViewById(R.id.work_gridview_item_Img);
				holder.ll = (LinearLayout) arg1.findViewById(R.id.work_gridview_item_LL);
				holder.tv_redNum = (TextView) arg1.findViewById(R.id.item_tv_num);
				para = holder.ll.getLayoutParams();
				para.width = screenWidth/4;
		        para.height = screenWidth/4;
		        holder.ll.setLayoutParams(para);
		        arg1.setTag(holder);
			}else{
				holder = (ViewHolder) arg1.getTag();
			}
			holder.tv_redNum.setText(""+item.flag);
			if(item.flag == 0){
				holder.tv_redNum.setVisibility(View.GONE);
			}else{
				holder.tv_redNum.setVisibility(View.VISIBLE);
			}
			holder.tv.setText(item.title);
			holder.Img.setImageResource(item.photo);
			arg1.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					switch (pos) {
					//线索
					case 0:
						ActivityUtil.startActivity(getActivity(), ClueActivity.class);
						break;
					//客户
					case 1:
						ActivityUtil.startActivity(getActivity(), CustomerActivity.class);
						break;
					//合同
					case 2:
						// This is the only CRM tile that passes an extra: flag set to the string
						// "1" for the screen it opens.
						intent.putExtra("flag", "1");
						intent.setClass(getActivity(), ContractMainActivity.class);
						startActivity(intent);
						break;
					//产品
					case 3:
						ActivityUtil.startActivity(getActivity(), ProductMainListActivity.class);
						break;
					//排行榜
					case 4:
						ActivityUtil.startActivity(getActivity(), RankingListMainActivity.class);
						break;	
					//仪表盘
					case 5:
						ActivityUtil.startActivity(getActivity(), DashboardActivity.class);
						break;
					//销售目标
					case 6:
						ActivityUtil.startActivity(getActivity(), SalesTargetMainActivity.class);
						break;
					//跟进记录	
					case 7:
						ActivityUtil.startActivity(getActivity(), FollowRecordActivity.class);
						break;
					//客户池
					case 8:
						ActivityUtil.startActivity(getActivity(), CustomerPoolActivity.class);
						break;
					//线索池
					case 9:
						ActivityUtil.startActivity(getActivity(), CuePoolMainActivity.class);
						break;
					//商机
					case 10:
						ActivityUtil.startActivity(getActivity(), BusiOppoMainActivity.class);
						break;
					//领取审批
					case 11:
						ActivityUtil.startActivity(getActivity(), ReceiveApprovalActivity.class);
						break;
					default:
						break;
					}
				}
				int pos = arg0;
			});
			return arg1;
		}
		
	}
	@Override
	public void onClick(View v) {
		// A tap on a panel background or its close icon only closes that panel. A tap on a row
		// starts the matching screen and then closes the panel, so the tile grid is visible again
		// on return.
		switch (v.getId()) {
		
		//考勤申请
		case R.id.ll_signApply:
			closeSignApply();
			break;
		case R.id.ll_signApply_01:
			ActivityUtil.startActivity(getActivity(), ApplyLeaveActivity.class);
			closeSignApply();
			break;
		case R.id.ll_signApply_02:
			ActivityUtil.startActivity(getActivity(), SignAbortActivity.class);
			closeSignApply();
			break;
		case R.id.ll_signApply_03:
			ActivityUtil.startActivity(getActivity(), ReqOutActivity.class);
			closeSignApply();
			break;
		case R.id.ll_signApply_04:
			ActivityUtil.startActivity(getActivity(), BusinessApplyActivity.class);
			closeSignApply();
			break;
		case R.id.ll_signApply_05:
			ActivityUtil.startActivity(getActivity(), OverTimeReqActivity.class);
			closeSignApply();
			break;
		case R.id.ll_signApply_06:
			ActivityUtil.startActivity(getActivity(), PaidLeaveActivity.class);
			closeSignApply();
			break;
		case R.id.img_bottom_clost:
			closeSignApply();
			break;
			//财务申请
		case R.id.ll_moneyApply:
			closeMoneyApply();
			break;
		case R.id.ll_moneyApply_01:
			ActivityUtil.startActivity(getActivity(), MoneyReimburActivity.class);
			closeMoneyApply();
			break;
		case R.id.ll_moneyApply_02:
			ActivityUtil.startActivity(getActivity(), MoneyPreActivity.class);
			closeMoneyApply();
			break;
		case R.id.ll_moneyApply_03:
			ActivityUtil.startActivity(getActivity(), PayApplyActivity.class);
			closeMoneyApply();
			break;
		case R.id.ll_moneyApply_04:
			ActivityUtil.startActivity(getActivity(), BillingApplyActivity.class);
			closeMoneyApply();
			break;
		case R.id.img_bottom_clost_money:
			closeMoneyApply();
			break;
			//行政申请
		case R.id.ll_adminiApply:
			closeAdminiApply();
			break;
		case R.id.ll_adminiApply_01:
			ActivityUtil.startActivity(getActivity(), AkikoApplyActivity.class);
			closeAdminiApply();
			break;
		case R.id.ll_adminiApply_02:
			ActivityUtil.startActivity(getActivity(), EntertainApplyActivity.class);
			closeAdminiApply();
			break;
		case R.id.ll_adminiApply_03:
			ActivityUtil.startActivity(getActivity(), BusinessCardApplyActivity.class);
			closeAdminiApply();
			break;
		case R.id.ll_adminiApply_04:
			ActivityUtil.startActivity(getActivity(), ActivityApplyActivity.class);
			closeAdminiApply();
			break;
		case R.id.ll_adminiApply_05:
			ActivityUtil.startActivity(getActivity(),CertifApplyActivity.class);
			closeAdminiApply();
			break;
		case R.id.img_bottom_clost_admini:
			closeAdminiApply();
			break;
			//人事申请
		case R.id.ll_HRApply:
			closeHRApply();
			break;
		case R.id.ll_HRApply_01:
			ActivityUtil.startActivity(getActivity(), RecruitmentApplyActivity.class);
			closeHRApply();
			break;
		case R.id.ll_HRApply_02:
			ActivityUtil.startActivity(getActivity(), PositiveApplyActivity.class);
			closeHRApply();
			break;
		case R.id.ll_HRApply_03:
			ActivityUtil.startActivity(getActivity(), AuthoritiesAdjustActivity.class);
			closeHRApply();
			break;
		case R.id.ll_HRApply_04:
			ActivityUtil.startActivity(getActivity(), SalaryAdjustApplyActivity.class);
			closeHRApply();
			break;
		case R.id.ll_HRApply_06:
			ActivityUtil.startActivity(getActivity(), DepartureApplyActivity.class);
			closeHRApply();
			break;
		case R.id.img_bottom_clost_HR:
			closeHRApply();
			break;
		}
	}
	private void toast(String str){
		Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT).show();
	}
	//关闭考勤申请
	private void closeSignApply(){
		// Restores the scroll view and host view that MyAdapter case 5 hid.
		sv.setVisibility(View.VISIBLE);
		ll_signApply.setVisibility(View.GONE);
		getActivity().findViewById(R.id.ll).setVisibility(View.VISIBLE);
	}
	private void closeMoneyApply(){
		// Same restore for the finance panel opened by case 7.
		sv.setVisibility(View.VISIBLE);
		ll_moneyApply.setVisibility(View.GONE);
		getActivity().findViewById(R.id.ll).setVisibility(View.VISIBLE);
	}
	private void closeAdminiApply(){
		sv.setVisibility(View.VISIBLE);
		ll_adminiApply.setVisibility(View.GONE);
		getActivity().findViewById(R.id.ll).setVisibility(View.VISIBLE);
	}
	private void closeHRApply(){
		sv.setVisibility(View.VISIBLE);
		ll_HRApply.setVisibility(View.GONE);
		getActivity().findViewById(R.id.ll).setVisibility(View.VISIBLE);
	}
	@Override
	public void onResume() {
		super.onResume();
		loadRedNum();
		loadRedNum02();
		MainActivity activity = (MainActivity) getActivity();
		activity.loadRedNum();
	}
}
