/*
 * Shows a paged list of system notifications fetched from a server, with dropdown panels for
 * category, time range and read status, and opens a detail screen when a row is tapped. onResume
 * and every filter choice call load(1), which resets page to 1 and rebuilds the row adapter
 * through paint. Pull-up in the XListView increments page and calls load(2), and paintMore appends
 * to the same mList the adapter already holds. The three panels share the
 * isCategory/isTime/isState flags, and clearDate closes every panel and resets those flags so at
 * most one panel is open. Tapping a row sends cancleRedPoint for its item id and then starts the
 * matching detail activity; when that activity closes, onResume reloads page 1.
 */
package com.talvalor.officetwo.activity.message;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.admini_apply.ActivityApplyInfoActivity;
import com.talvalor.officetwo.activity.work.admini_apply.AkikoApplyInfoActivity;
import com.talvalor.officetwo.activity.work.admini_apply.BusinessCardApplyInfoActivity;
import com.talvalor.officetwo.activity.work.admini_apply.CertifApplyInfoActivity;
import com.talvalor.officetwo.activity.work.admini_apply.EntertainApplyInfoActivity;
import com.talvalor.officetwo.activity.work.approval.personal.AuthoritiesAdjustDetailActivity;
import com.talvalor.officetwo.activity.work.approval.personal.DepartureApplyDetailActivity;
import com.talvalor.officetwo.activity.work.approval.personal.PositiveApplyDetail;
import com.talvalor.officetwo.activity.work.approval.personal.RecruitementApplyDetailActivity;
import com.talvalor.officetwo.activity.work.approval.personal.SalaryApplyDetailActivity;
import com.talvalor.officetwo.activity.work.attendance.ApplyLeaveDetailActivity;
import com.talvalor.officetwo.activity.work.attendance.BusinessApplyDetailActivity;
import com.talvalor.officetwo.activity.work.attendance.OverTimeDetailActivity;
import com.talvalor.officetwo.activity.work.attendance.PaidLeaveDetailActivity;
import com.talvalor.officetwo.activity.work.attendance.ReqOutDetailActivity;
import com.talvalor.officetwo.activity.work.attendance.SignObortDetailActivity;
import com.talvalor.officetwo.activity.work.comp_announcement.CompAnnounInfoActivity;
import com.talvalor.officetwo.activity.work.contract.ContaractDetailActivity;
import com.talvalor.officetwo.activity.work.metting.MettingRoomMainActivity;
import com.talvalor.officetwo.activity.work.money_apply.BillingApplyInfoActivity;
import com.talvalor.officetwo.activity.work.money_apply.MoneyPreInfoActivity;
import com.talvalor.officetwo.activity.work.money_apply.MoneyReimburInfoActivity;
import com.talvalor.officetwo.activity.work.money_apply.PayApplyInfoActivity;
import com.talvalor.officetwo.activity.work.report.ReportInfoActivity;
import com.talvalor.officetwo.activity.work.task.TaskDetailActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.SystemMessageBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * The activity is the click listener for every filter view and the refresh/load-more listener of
 * the XListView. Both adapters are inner classes so their click handlers can write the filter
 * fields and call load directly.
 */
public class SystemNotificationActivity02 extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {
	/**
	 * Row adapter for the notification list. It stays null until the first successful page-1
	 * response reaches paint, and paint replaces it on every refresh.
	 */
	MyAdapter adapter;
	/**
	 * Adapter of the shared dropdown list lv_select; it is recreated with either the category
	 * items or the status items each time a dropdown opens.
	 */
	MyAdapterSelect adaptereSelect;
	ListView lv_select;
	/**
	 * Layout params of lv_select, kept so the dropdown height can be set to 45dp per row, capped
	 * at 7 rows, before the panel is shown.
	 */
	ViewGroup.LayoutParams para;// 控制listview 的高度
	int listPosttion;
	Context mContext;
	View view,v,v_selectTime;
	private XListView lv;
	/**
	 * Backing list shared by reference with MyAdapter. paint hands it to a new adapter and
	 * paintMore appends to it, so changes show once the adapter is notified.
	 */
	private List<SystemMessageBean> mList = new ArrayList<SystemMessageBean>();	
	int screenWidth;
	private TextView tv_category,tv_time,tv_state;//分类，时间，状态		
	private LinearLayout ll_category,ll_time,ll_state;//下拉框布局
	private ImageView img_category,img_time,img_state;// 箭头图片，显示状态
	private LinearLayout ll_select,ll_selectTime,ll_deal;//下拉框，下拉时间框
	private TextView tv_allTime,tv_today,tv_thisWeek,tv_thisMonth,tv_startTime,tv_endTime,tv_ok;//时间
	private TextView tv_title;//标题titile
	private LinearLayout ll_goback; // 返回键
	
	/**
	 * Category keys and labels are paired by index through keyCartgory and valCartgory, which
	 * initDate zips into Item objects.
	 */
	public static final String TYPE_KEY_01 = "0";
	public static final String TYPE_VAL_01 = "全部";
	public static final String TYPE_KEY_02 = "1";
	public static final String TYPE_VAL_02 = "任务";
	public static final String TYPE_KEY_03 = "2";
	public static final String TYPE_VAL_03 = "工作汇报";
	public static final String TYPE_KEY_04 = "3";
	public static final String TYPE_VAL_04 = "公司通告";
	public static final String TYPE_KEY_05 = "4";
	public static final String TYPE_VAL_05 = "合同";
	public static final String TYPE_KEY_06 = "5";
	public static final String TYPE_VAL_06 = "会议室";
	public static final String TYPE_KEY_07 = "6";
	public static final String TYPE_VAL_07 = "考勤申请";
	public static final String TYPE_KEY_08 = "7";
	public static final String TYPE_VAL_08 = "财务申请";
	public static final String TYPE_KEY_09 = "8";
	public static final String TYPE_VAL_09 = "人事申请";
	public static final String TYPE_KEY_10 = "9";
	public static final String TYPE_VAL_10 = "行政申请";
    /**
     * Category dropdown items built by initDate; the position of a tapped dropdown row indexes
     * this list directly.
     */
    private List<Item> mListType = new ArrayList<Item>();
    
	public static final String STATUS_KEY_01 = "1";
	public static final String STATUS_VAL_01 = "全部";
	public static final String STATUS_KEY_02 = "2";
	public static final String STATUS_VAL_02 = "已查看";
	public static final String STATUS_KEY_03 = "3";
	public static final String STATUS_VAL_03 = "未查看";
    /**
     * Status dropdown items built from keyState/valState, also indexed directly by the tapped row
     * position.
     */
    private List<Item> mListStatus = new ArrayList<Item>();
    
    /**
     * Parallel arrays: keyCartgory[i] pairs with valCartgory[i]. If valCartgory were shorter, the
     * loop in initDate would throw ArrayIndexOutOfBoundsException; extra labels would be ignored.
     */
    String[] keyCartgory = new String[] { TYPE_KEY_01, TYPE_KEY_02, TYPE_KEY_03, TYPE_KEY_04, TYPE_KEY_05,
            TYPE_KEY_06, TYPE_KEY_07, TYPE_KEY_08, TYPE_KEY_09, TYPE_KEY_10 };
    String[] valCartgory = new String[] { TYPE_VAL_01, TYPE_VAL_02, TYPE_VAL_03, TYPE_VAL_04, TYPE_VAL_05,
            TYPE_VAL_06,TYPE_VAL_07,TYPE_VAL_08,TYPE_VAL_09,TYPE_VAL_10 };
    String[] keyState = new String[] { STATUS_KEY_01, STATUS_KEY_02, STATUS_KEY_03};
    String[] valState = new String[] { STATUS_VAL_01, STATUS_VAL_02, STATUS_VAL_03 };
    
	   /**
	    * start and end hold the custom range, and both begin at the moment the activity is built.
	    * initDate moves end forward one day. Date picks set only year, month and day, so each
	    * keeps its original time of day.
	    */
	   protected Calendar start = Calendar.getInstance();
	   protected Calendar end = Calendar.getInstance();
	   String strStart = "";
	   String strEnd = "";
	   /**
	    * Time filter code set in onClick: empty for no limit, "1" today, "2" this week, "3" this
	    * month, "4" a custom range.
	    */
	   String time = "";// 日期
	   /**
	    * status and type hold the key of the last item chosen in the matching dropdown.
	    */
	   String status = "";// 状态
	   String type = "";// 类型
	/**
	 * Each flag is true while its panel is closed, so the next tap on that header opens it;
	 * clearDate sets all three back to true.
	 */
	private boolean isCategory = true,isTime = true,isState = true;
	/**
	 * 1-based page number. load(1) resets it to 1, and onLoadMore increments it before calling
	 * load(2).
	 */
	int page = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_notice_02);
		screenWidth = MathUtil.getPhonePX(this);
		mContext = this;
		// initView must run before initDate, because initDate writes into tv_startTime and
		// tv_endTime, which initView looks up.
		initView();
		initDate();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 显示所有的内容
		if(mList.size() != 0){
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		
		// Runs on every return to the screen, so the list is fetched again after a detail screen
		// opened from a row closes.
		load(1);
	}
	
	private void initView() {
		doTitle();
		lv = (XListView) findViewById(R.id.lv);
		//分类+时间+状态
		tv_category = (TextView) findViewById(R.id.tv_category);
		tv_time = (TextView) findViewById(R.id.tv_time);
		tv_state = (TextView) findViewById(R.id.tv_state);
		ll_category = (LinearLayout) findViewById(R.id.ll_category);
		ll_time = (LinearLayout) findViewById(R.id.ll_time);
		ll_state = (LinearLayout) findViewById(R.id.ll_state);
		img_category = (ImageView) findViewById(R.id.img_category);
		img_time = (ImageView) findViewById(R.id.img_time);
		img_state = (ImageView) findViewById(R.id.img_state);
		lv_select = (ListView) findViewById(R.id.lv_select);
		ll_select = (LinearLayout) findViewById(R.id.ll_select);
		ll_selectTime = (LinearLayout) findViewById(R.id.ll_selectTime);		
		ll_deal = (LinearLayout) findViewById(R.id.ll_deal);		
		v = findViewById(R.id.v);
		v_selectTime = findViewById(R.id.v_selectTime);
		tv_allTime = (TextView) findViewById(R.id.tv_allTime);
		tv_today = (TextView) findViewById(R.id.tv_today);
		tv_thisWeek = (TextView) findViewById(R.id.tv_thisWeek);
		tv_thisMonth = (TextView) findViewById(R.id.tv_thisMonth);
		tv_startTime = (TextView) findViewById(R.id.tv_startTime);
		tv_endTime = (TextView) findViewById(R.id.tv_endTime);
		tv_ok = (TextView) findViewById(R.id.tv_ok);
		ll_category.setOnClickListener(this);
		ll_time.setOnClickListener(this);
		ll_state.setOnClickListener(this);
		v.setOnClickListener(this);
		v_selectTime.setOnClickListener(this);
		tv_allTime.setOnClickListener(this);
		tv_today.setOnClickListener(this);
		tv_thisWeek.setOnClickListener(this);
		tv_thisMonth.setOnClickListener(this);
		tv_startTime.setOnClickListener(this);
		tv_endTime.setOnClickListener(this);
		tv_ok.setOnClickListener(this);
		
		// Enables pull-up loading; the listener set next receives both onRefresh and onLoadMore.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		
		// Captured once. The same params object is resized and reassigned each time a dropdown
		// opens.
		para = lv_select.getLayoutParams();// 获取参数
	}
	
	private void doTitle() {
		// 标题栏设置
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("系统通知");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);	
	}
	
	/**
	 * Builds both dropdown item lists from the parallel arrays and fills the two date labels,
	 * leaving the end label one day after the start label.
	 */
	private void initDate() {
		for (int i = 0; i < keyCartgory.length; i++) {
			Item item = new Item();
			item.key = keyCartgory[i];
			item.val = valCartgory[i];
			mListType.add(item);
        }
		for (int i = 0; i < keyState.length; i++) {
			Item item = new Item();
			item.key = keyState[i];
			item.val = valState[i];
			mListStatus.add(item);
        }
		
		adaptereSelect = new MyAdapterSelect(this,mListType,0);
		//初始化时间
		Date date = new Date();
		tv_startTime.setText(DateUtil.formatDateToString(date, "yyyy-MM-dd"));
		// 计算结束时间
		end.add(Calendar.DAY_OF_MONTH, 1);
		date = end.getTime();
		tv_endTime.setText(DateUtil.formatDateToString(date, "yyyy-MM-dd"));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dimmed area behind the dropdown closes the panel and resets all arrows and flags
		// when tapped.
		case R.id.v:
			ll_select.setVisibility(View.GONE);
			clearDate();
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.ll_category:
			// Toggle: when the panel is closed, clearDate first closes any other open panel, then
			// this panel opens with its arrow pointing up; a second tap closes it.
			if (isCategory) {
				clearDate();
				//控制下拉框的高度
				if(mListType.size()>7){
					para.height = MathUtil.dip2px(this, 45) * 7;
				}else{
					para.height = MathUtil.dip2px(this, 45) * mListType.size();
				}				
				lv_select.setLayoutParams(para);
				ll_select.setVisibility(View.VISIBLE);
				img_category.setImageResource(R.drawable.up_gray);
				// typeInt 0 makes the row click handler write tv_category and type.
				adaptereSelect = new MyAdapterSelect(this,mListType,0);
				lv_select.setAdapter(adaptereSelect);
				isCategory = false;
			} else {
				ll_select.setVisibility(View.GONE);
				clearDate();
			}
			break;
		case R.id.ll_time:
			// The time panel has fixed choices, so no height is computed; opening it only clears
			// the other panels first.
			if (isTime) {
				clearDate();
				ll_selectTime.setVisibility(View.VISIBLE);
				isTime = false;
			} else {
				ll_select.setVisibility(View.GONE);
				ll_selectTime.setVisibility(View.GONE);
				clearDate();
			}
			break;
		case R.id.ll_state:
			if (isState) {
				clearDate();
				if(mListStatus.size()>7){
					para.height = MathUtil.dip2px(this, 45) * 7;
				}else{
					para.height = MathUtil.dip2px(this, 45) * mListStatus.size();
				}				
				lv_select.setLayoutParams(para);
				ll_select.setVisibility(View.VISIBLE);
				img_state.setImageResource(R.drawable.up_gray);
				// typeInt 1 makes the row click handler write tv_state and status.
				adaptereSelect = new MyAdapterSelect(this,mListStatus,1);
				lv_select.setAdapter(adaptereSelect);
				isState = false;
			} else {
				ll_select.setVisibility(View.GONE);
				clearDate();
			}
			break;

		// Each preset hides the time panel, shows its label in the header, sets the time code and
		// reloads page 1.
		case R.id.tv_allTime://全部
			ll_selectTime.setVisibility(View.GONE);
			tv_time.setText("不限");
			time = "";
			load(1);
			break;
		case R.id.tv_today://今天
			ll_selectTime.setVisibility(View.GONE);
			tv_time.setText("今天");
			time = "1";
			load(1);
			break;
		case R.id.tv_thisWeek://本周
			ll_selectTime.setVisibility(View.GONE);
			tv_time.setText("本周");
			time = "2";
			load(1);
			break;
		case R.id.tv_thisMonth://本月
			ll_selectTime.setVisibility(View.GONE);
			tv_time.setText("本月");
			time = "3";
			load(1);
			break;
		case R.id.tv_startTime://开始时间
			showStartTime();
			break;
		case R.id.tv_endTime://结束时间
			showEndTime();
			break;
		case R.id.tv_ok://确定
			// The custom range is accepted only when start is neither after nor equal to end. Both
			// tests compare full Calendar instants, including the time of day kept from
			// construction, not just the picked dates.
			if(start.after(end)||start.equals(end)){
				Toast.makeText(this, "结束日期必须大于开始日期", Toast.LENGTH_SHORT).show();
				break;
			}else {
				ll_selectTime.setVisibility(View.GONE);
				clearDate();
				time = "4";
				load(1);
				break;
			}
		case R.id.v_selectTime:
			clearDate();
			break;
		default:
			break;
		}
	}

	/**
	 * 清空日期选项
	 */
	private void clearDate() {
		ll_select.setVisibility(View.GONE);
		ll_selectTime.setVisibility(View.GONE);
		img_category.setImageResource(R.drawable.down2x);
		img_time.setImageResource(R.drawable.down2x);
		img_state.setImageResource(R.drawable.down2x);
		isCategory = true;
		isTime = true;
		isState = true;
	}

	/**
	 * 选定开始时间
	 */
	private void showStartTime() {
		// Pre-fills the picker from the current label text so reopening it starts on the chosen
		// date.
		Calendar today = Calendar.getInstance();
		String exsits_time = tv_startTime.getText().toString().trim();
		int year = 0;
		int month = 0;
		int day = 0;
		// A label longer than 4 characters is split on "-" into year, month and day. The month
		// text is 1-based, so "03" becomes 3 and is passed as 2 because DatePickerDialog months
		// are 0-based. Otherwise the zeros fall back to today's fields.
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Only the date fields of start change. The label is formatted as yyyy-MM-dd with
				// Locale.US so the digits stay ASCII and parse back in showStartTime. strStart
				// gets DateUtil.DateToLong of that text.
				start.set(Calendar.YEAR, year);
				start.set(Calendar.MONTH, monthOfYear);
				start.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.US);
				String date = sdf.format(start.getTime());
				strStart = DateUtil.DateToLong(date, "yyyy-MM-dd");
				tv_startTime.setText(date);
			}
		};

		DatePickerDialog dlg = new DatePickerDialog(this, listener,
				year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
		dlg.show();
	}

	/**
	 * 选定结束时间
	 */
	private void showEndTime() {
		// Mirrors showStartTime, but reads tv_endTime and writes end and strEnd, using the same
		// 1-based to 0-based month shift.
		Calendar today = Calendar.getInstance();
		String exsits_time = tv_endTime.getText().toString().trim();
		int year = 0;
		int month = 0;
		int day = 0;
		if (exsits_time.length() > 4) {
			year = Integer.parseInt(exsits_time.split("-")[0]);
			month = Integer.parseInt(exsits_time.split("-")[1]);
			day = Integer.parseInt(exsits_time.split("-")[2]);
		}

		DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				end.set(Calendar.YEAR, year);
				end.set(Calendar.MONTH, monthOfYear);
				end.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",
						Locale.US);
				String date = sdf.format(end.getTime());
				strEnd = DateUtil.DateToLong(date, "yyyy-MM-dd");
				tv_endTime.setText(date);
			}
		};

		DatePickerDialog dlg = new DatePickerDialog(this, listener,
				year == 0 ? today.get(Calendar.YEAR) : year,
				month == 0 ? today.get(Calendar.MONTH) : month - 1,
				day == 0 ? today.get(Calendar.DAY_OF_MONTH) : day);
		dlg.show();
	}
	
	/**
	 * 加载数据方法
	 * 
	 * @param loadType
	 *            1刷新，2加载更多
	 */
	public void load(final int loadType) {
		// A new client is made for each call, and requests time out after 5000 ms.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.workhub.example/apis/common/news-list01";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// A refresh restarts at the first page. Load-more keeps the page value that onLoadMore
		// already incremented.
		if (1 == loadType) {
			page = 1;
		}
		params.put("page", page);
		// A progress dialog is shown before the request. Both callbacks dismiss it as their first
		// step, so a later parse error still closes it.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// The body is decoded with the platform default charset. Only a response that
					// JsonUtil.isSuccess accepts changes the list; anything else leaves it as it
					// was.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						if (1 == loadType) {// 刷新
							mList.clear();
							// fastjson parses the "result" array into SystemMessageBean objects,
							// and paint replaces the list contents and the adapter.
							List<SystemMessageBean> list = JSON.parseArray(obj
									.getString("result"),
									SystemMessageBean.class);
							paint(list);

						} else if (2 == loadType) {// 加载更多
							List<SystemMessageBean> list = JSON.parseArray(obj
									.getString("result"),
									SystemMessageBean.class);
							// An empty page leaves the list untouched, so nothing is redrawn when
							// the server has no more rows.
							if (list.size() != 0) {
								paintMore(list);// 加载更多
							}

						}
					}
				} catch (Exception e) {
					// JSON or parse errors are printed and swallowed, and the list keeps its
					// previous rows.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// A network failure only shows a toast asking the user to check the network; the
				// list is not cleared.
				Toast.makeText(SystemNotificationActivity02.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 初始加载数据
	 * 
	 * @param list
	 */
	private void paint(List<SystemMessageBean> list) {
		// Copies the new rows into mList and binds a fresh adapter instance to that same list on
		// every page-1 response.
		mList.clear();
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		adapter = new MyAdapter(SystemNotificationActivity02.this, mList);
		lv.setAdapter(adapter);
	}
	/**
	 * 加载更多数据
	 * 
	 * @param list
	 */
	private void paintMore(List<SystemMessageBean> list) {
		// Appends the new rows, then, when past the first page, selects the last row so the added
		// items scroll into view. adapter.update reassigns the same mList and notifies; this
		// relies on adapter having been created by an earlier paint.
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		if (1 != page) {
			lv.setSelection(lv.getCount());
		}
		adapter.update(mList);
	}
	
	/**
	 * Ends both the pull-down and the pull-up indicators of the XListView.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		// After 500 ms, clears the list and adapter and sends a page-1 request. onLoad runs right
		// after the request is sent, so the pull indicator stops before the response arrives while
		// the progress dialog covers the wait.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				page = 1;
				// 首次加载失败时还没有 adapter
				if (adapter != null) {
					adapter.clear();
				}
				load(1);
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page is incremented before the request so load(2) asks for the next page. For
				// example, after one refresh page is 1 and this asks for page 2.
				page++;
				load(2);
				onLoad();
			}
		}, 500);
	}
	
	/**
     * 阅读后，将未读返回到已读
     * @param record_id
     */
    private void cancleRedPoint(String record_id) {

        // Sends record_id with the same user and company params as load. Neither callback changes
        // the local list, and the isSuccess result is not used.
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.workhub.example/apis/common/cancel-red";

        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("record_id", record_id);
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
            	dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JsonUtil.isSuccess(obj);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
            	dlg.dismiss();
                try {
                    new JSONObject(new String(responseBody));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
	
	/**
	 * 选项选择框的Adapter
	 */
	public class MyAdapterSelect extends BaseAdapter {
		int typeInt; // 0==taskcateory 1==status
		Context mContext;
		List<Item> data;
		/**
		 * Holds the list by reference. For the dropdowns it is mListType or mListStatus itself,
		 * which is why the row click handler can index those lists with position.
		 */
		MyAdapterSelect(Context context,List<Item> list,int typeInt) {
			this.typeInt = typeInt;
			mContext = context;
			data = list;
		}

		public void update(List<Item> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}
		/**
		 * Empties the list it holds, which is the activity's own item list, and notifies through
		 * the outer adaptereSelect field.
		 */
		public void clear() {
			data.clear();		
			adaptereSelect.notifyDataSetChanged();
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

			ViewHolderSelect vh;
			// View-holder pattern: a row is inflated only when no recycled view is given, and its
			// text view is cached in the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_select, null);
				vh = new ViewHolderSelect();
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.item_tv_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolderSelect) convertView.getTag();
			}
			if(position == 0){
				convertView.setVisibility(View.VISIBLE);
			}
			vh.tv_content.setText(item.val);
			// A new listener is set on every bind so it captures the current position. Choosing an
			// item closes the panel, shows its label, stores its key and reloads page 1.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					switch (typeInt) {
					case 0://分类信息筛选
						ll_select.setVisibility(View.GONE);
						clearDate();
						tv_category.setText(mListType.get(position).val);
						type = mListType.get(position).key;
						load(1);
						break;
					case 1://状态信息筛选
						ll_select.setVisibility(View.GONE);
						clearDate();
						tv_state.setText(mListStatus.get(position).val);
						status = mListStatus.get(position).key;
						load(1);
						break;		
					default:
						break;
					}
				}
			});

			return convertView;
		}

	}
	
	/**
	 * Caches the dropdown row's views so recycled rows skip findViewById.
	 */
	private static class ViewHolderSelect {
		TextView tv_content;
		CheckBox cb;
	}
	
	/**
	 * Key/label pair for a dropdown row. The key goes into type or status, and the label into the
	 * header text.
	 */
	public static class Item {
		public String key;
		public String val;
	}

	/**
	 * Notification row adapter. Its data is the activity's mList, so paint and paintMore change
	 * the rows through that shared list.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<SystemMessageBean> data;

		MyAdapter(Context context, List<SystemMessageBean> list) {

			mContext = context;
			data = list;
		}

		public void update(List<SystemMessageBean> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}

		/**
		 * Empties mList itself, since that is the list this adapter holds, then notifies through
		 * the outer adapter field.
		 */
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
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SystemMessageBean item = (SystemMessageBean) getItem(position);
			
			NotifyViewHolder holder;
			// Views are inflated and looked up only for new rows; recycled rows reuse the holder
			// stored in the tag.
			if (convertView == null) {
				holder = new NotifyViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_system_notify, null);
				holder.tv_msg_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
				holder.tv_message = (TextView) convertView.findViewById(R.id.tv_message);
				holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
				holder.img_show_ornot = (ImageView) convertView.findViewById(R.id.img_show_ornot);
				holder.img_banban = (ImageView) convertView.findViewById(R.id.img_banban);
				holder.rl_02 = (RelativeLayout) convertView.findViewById(R.id.rl_02);
				
				convertView.setTag(holder);
			} else {
				holder = (NotifyViewHolder) convertView.getTag();
			}
			// Shows title, time and content. Each "#" in the content becomes a line break, so
			// "a#b" shows on two lines.
			holder.tv_msg_title.setText(item.getMessage());
			holder.tv_message.setText(item.getTime());
			holder.tv_content.setText(item.getContent().replace("#", "\n"));
			// A flag of "0" shows the unread marker and "1" hides it. Any other value leaves the
			// marker visibility the recycled row already had.
			if("0".equals(item.getFlag())){
				holder.img_show_ornot.setVisibility(View.VISIBLE);
			}else if("1".equals(item.getFlag())) {
				holder.img_show_ornot.setVisibility(View.GONE);
			}
			
			// 类型 5 不设置图标
			if("4".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.icona_04);
			}else if("5".equals(item.getType())){
			}else if("6".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.icona_06);
			}else if("7".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a7_8);
			}else if("8".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a7_8);
			}else if("9".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a9_10);
			}else if("10".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a9_10);
			}else if("11".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a11_12);
			}else if("12".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a11_12);
			}else if("13".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a13_14);
			}else if("14".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a13_14);
			}else if("15".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a15_16);
			}else if("16".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a15_16);
			}else if("17".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a17_18);
			}else if("18".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a17_18);
			}else if("19".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a19_20);
			}else if("20".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a19_20);
			}else if("21".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a21_22);
			}else if("22".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a21_22);
			}else if("23".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a23_24);
			}else if("24".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a23_24);
			}else if("25".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a25_26);
			}else if("26".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a25_26);
			}else if("27".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a27_28);
			}else if("28".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a27_28);
			}else if("29".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a29_30);
			}else if("30".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a29_30);
			}else if("31".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a31_32);
			}else if("32".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a31_32);
			}else if("33".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a33_34);
			}else if("34".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a33_34);
			}else if("35".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a35_36);
			}else if("36".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a35_36);
			}else if("37".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a37_38);
			}else if("38".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a37_38);
			}else if("39".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a39_40);
			}else if("40".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a39_40);
			}else if("41".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a41_42);
			}else if("42".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a41_42);
			}else if("43".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a43_44);
			}else if("44".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a43_44);
			}else if("45".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.icona_45);
			}else if("46".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.icona_45);
			}else if("47".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a46_47);
			}else if("48".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.a46_47);
			}else if("49".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.icona_49);
			}else if("50".equals(item.getType())){
				holder.img_banban.setImageResource(R.drawable.icona_50);
			}
			// Only the rl_02 area of the row opens the detail screen.
			holder.rl_02.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The type string is parsed as an int at click time, so a non-numeric type
					// throws NumberFormatException inside this handler.
					int type = Integer.parseInt(item.getType());
					Intent intent = new Intent();
					String id = item.getItem_id();
					// Most types come in pairs that open the same screen. The extra's key differs
					// per screen ("ID", "id", "contract_id", "cashID", "billID", "reportID"), and
					// each screen gets the key name used here.
					switch (type) {
					case 4://公司通告
						intent.putExtra("ID",id);
						intent.setClass(mContext, CompAnnounInfoActivity.class);
						break;
					case 5://任务
						intent.putExtra("id", id);
						intent.setClass(mContext, TaskDetailActivity.class);
						break;
					case 6://考勤（请假）
						intent.putExtra("id", id);
						intent.setClass(mContext, ApplyLeaveDetailActivity.class);
						break;
					case 7://考勤（请假）
						intent.putExtra("id", id);
						intent.setClass(mContext, ApplyLeaveDetailActivity.class);
						break;
					case 8://考勤（请假）
						intent.putExtra("id", id);
						intent.setClass(mContext, ApplyLeaveDetailActivity.class);
						break;
					case 9:
						intent.putExtra("id", id);
						intent.setClass(mContext, ReqOutDetailActivity.class);
						break;
					case 10:
						intent.putExtra("id", id);
						intent.setClass(mContext, ReqOutDetailActivity.class);
						break;
					case 11:
						intent.putExtra("id", id);
						intent.setClass(mContext, BusinessApplyDetailActivity.class);
						break;
					case 12:
						intent.putExtra("id", id);
						intent.setClass(mContext, BusinessApplyDetailActivity.class);
						break;
					case 13://考勤（签到签退）
						// Types 13 to 16 pass no item id: 13 adds no extra, and 14 to 16 put an
						// empty "id".
						intent.setClass(mContext, SignObortDetailActivity.class);
						break;
					case 14://考勤（签到签退）
						intent.putExtra("id", "");
						intent.setClass(mContext, SignObortDetailActivity.class);
						break;
					case 15://考勤（加班申请）
						intent.putExtra("id", "");
						intent.setClass(mContext, OverTimeDetailActivity.class);
						break;
					case 16://考勤（加班申请）
						intent.putExtra("id", "");
						intent.setClass(mContext, OverTimeDetailActivity.class);
						break;
					case 17://考勤（调休申请）
						intent.putExtra("id", id);
						intent.setClass(mContext, PaidLeaveDetailActivity.class);
						break;
					case 18://考勤（调休申请）
						intent.putExtra("id", id);
						intent.setClass(mContext, PaidLeaveDetailActivity.class);
						break;
					case 19://合同
						intent.putExtra("contract_id", id);
						intent.setClass(mContext, ContaractDetailActivity.class);
						break;
					case 20://合同
						intent.putExtra("contract_id", id);
						intent.setClass(mContext, ContaractDetailActivity.class);
						break;
					case 21://财务（报销）
						intent.putExtra("cashID", id);
						intent.setClass(mContext, MoneyReimburInfoActivity.class);
						break;
					case 22://财务（报销）
						intent.putExtra("cashID", id);
						intent.setClass(mContext, MoneyReimburInfoActivity.class);
						break;
					case 23://财务（预借）
						intent.putExtra("ID", id);
						intent.setClass(mContext, MoneyPreInfoActivity.class);
						break;
					case 24://财务（预借）
						intent.putExtra("ID", id);
						intent.setClass(mContext, MoneyPreInfoActivity.class);
						break;
					case 25://财务（开发票）
						intent.putExtra("billID", id);
						intent.setClass(mContext, BillingApplyInfoActivity.class);
						break;
					case 26://财务（开发票）
						intent.putExtra("billID", id);
						intent.setClass(mContext, BillingApplyInfoActivity.class);
						break;
					case 27://财务（付款）
						intent.putExtra("ID", id);
						intent.setClass(mContext, PayApplyInfoActivity.class);
						break;
					case 28://财务（付款）
						intent.putExtra("ID", id);
						intent.setClass(mContext, PayApplyInfoActivity.class);
						break;
					case 29:
						intent.putExtra("id", id);
						intent.setClass(mContext, AuthoritiesAdjustDetailActivity.class);
						break;
					case 30:
						intent.putExtra("id", id);
						intent.setClass(mContext, AuthoritiesAdjustDetailActivity.class);
						break;
					case 31://人事（离职申请）
						intent.putExtra("id", id);
						intent.setClass(mContext, DepartureApplyDetailActivity.class);
						break;
					case 32://人事（离职申请）
						intent.putExtra("id", id);
						intent.setClass(mContext, DepartureApplyDetailActivity.class);
						break;
					case 33://人事（薪资调整申请）
						intent.putExtra("id", id);
						intent.setClass(mContext, SalaryApplyDetailActivity.class);
						break;
					case 34://人事（薪资调整申请）
						intent.putExtra("id", id);
						intent.setClass(mContext, SalaryApplyDetailActivity.class);
						break;
					case 35://人事（补充招聘员工）
						intent.putExtra("id", id);
						intent.setClass(mContext, RecruitementApplyDetailActivity.class); 
						break;
					case 36://人事（补充招聘员工）
						intent.putExtra("id", id);
						intent.setClass(mContext, RecruitementApplyDetailActivity.class); 
						break;
					case 37:
						intent.putExtra("id", id);
						intent.setClass(mContext, PositiveApplyDetail.class);
						break;
					case 38:
						intent.putExtra("id", id);
						intent.setClass(mContext, PositiveApplyDetail.class);
						break;
					case 39://行政（活动申请）
						intent.putExtra("ID", id);
						intent.setClass(mContext, ActivityApplyInfoActivity.class);
						break;	
					case 40://行政（活动申请）
						intent.putExtra("ID", id);
						intent.setClass(mContext, ActivityApplyInfoActivity.class);
						break;
					case 41://行政（名片申请）
						intent.putExtra("ID", id);
						intent.setClass(mContext, BusinessCardApplyInfoActivity.class);
						break;
					case 42://行政（名片申请）
						intent.putExtra("ID", id);
						intent.setClass(mContext, BusinessCardApplyInfoActivity.class);
						break;
					case 43://行政（刻章申请）
						intent.putExtra("ID", id);
						intent.setClass(mContext, AkikoApplyInfoActivity.class);
						break;					
					case 44://行政（刻章申请）
						intent.putExtra("ID", id);
						intent.setClass(mContext, AkikoApplyInfoActivity.class);
						break;						
					case 45://行政（招待申请）
						intent.putExtra("ID", id);
						intent.setClass(mContext, EntertainApplyInfoActivity.class);
						break;	
					case 46://行政（招待申请）
						intent.putExtra("ID", id);
						intent.setClass(mContext, EntertainApplyInfoActivity.class);
						break;	
					case 47:
						intent.putExtra("ID", id);
						intent.setClass(mContext, CertifApplyInfoActivity.class);
						break;	
					case 48:
						intent.putExtra("ID", id);
						intent.setClass(mContext, CertifApplyInfoActivity.class);
						break;	
					case 49://会议预订
						// Type 49 opens the meeting room screen without any extra.
						intent.setClass(mContext, MettingRoomMainActivity.class);
						break;
					case 50://工作汇报
						// The report screen gets the report id, the current user id, and fixed
						// values "2" for flag and "1" for type.
						intent.putExtra("reportID", id);
						intent.putExtra("userID", SharedPrefUtil.getUserID());
						intent.putExtra("flag", "2");
						intent.putExtra("type", "1");
						intent.setClass(mContext, ReportInfoActivity.class);
						break;
						
					default:
						break;
					}
					// 阅读后，将未读返回到已读
					cancleRedPoint(id);
					// The read request runs in the background, so the detail screen starts without
					// waiting for its response.
					startActivity(intent);
				}
			});

			return convertView;
		}

	}
	
	/**
	 * Caches the notification row's views, including rl_02, which carries the click handler that
	 * opens details.
	 */
	private static class NotifyViewHolder {
		TextView tv_msg_title,tv_message,tv_content;
		ImageView img_show_ornot;
		ImageView img_banban;
		RelativeLayout rl_02;
	}
}
