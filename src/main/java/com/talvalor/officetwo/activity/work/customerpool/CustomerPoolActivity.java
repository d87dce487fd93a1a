/*
 * Shows a paged, filterable list of customers fetched from a remote service, and lets the user
 * open one or switch to an edit mode with checkboxes to claim, delete or hand on several at once.
 * onCreate starts the leader query and binds the views, and onResume then calls refreshData, which
 * resets page to 1 and calls LoadData. Pull-to-refresh and load-more arrive through the XListView
 * listener and run after a 500 ms delay. Every list request reads the shared fields sort, level,
 * custorm_type and page, so a filter change sets one field and then refreshes. The selection lives
 * in two parallel structures, state and customerIds, which are cleared whenever edit mode is
 * entered or left.
 */
package com.talvalor.officetwo.activity.work.customerpool;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.customer.ComCustomerActivity;
import com.talvalor.officetwo.activity.work.customer.PerCustomerActivity;
import com.talvalor.officetwo.activity.work.customer.SearchCustomerActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.CustomerPooBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;
import com.talvalor.officetwo.util.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Suppresses the lint hint for the Integer-keyed HashMap held in state.
 */
@SuppressLint("UseSparseArrays")
public class CustomerPoolActivity extends BaseActivity implements OnClickListener,IXListViewListener{

	private LinearLayout ll_goback,ly_add,ll_level,ly_search,ly_edit_search;
	/**
	 * tv_goback is the title bar's left text, shown only in edit mode, where clicking it cancels
	 * editing; tv_fenpei opens the employee list for the selected customers.
	 */
	private TextView tv_goback,tv_title,tv_edit,tv_del,tv_get,tv_fenpei,tv_all,
	 					tv_createDate,tv_screen,tv_source;
	private LinearLayout ll_select,ll_schedule,ll_deal,ll_screen;
	MyAdapter adapter;
	MyAdapterSelect adaptereSelect;
	private ImageView img_up_icon,img_down_icon,img_screen,img_source;;
	/**
	 * isLevel and isResponsible are true while their dropdown is closed, so the next click opens
	 * it. isAll true means the next tv_all click selects every row. isCheckBox true means browse
	 * mode: checkboxes are hidden and a row click opens the detail screen.
	 */
	private boolean isLevel=true,isAll=true,isCheckBox=true,
							isResponsible=true;
	/**
	 * Flips on each click of the date header; while true the next click switches sort from "1" to
	 * "2".
	 */
	Boolean isChecked = true;
	XListView lv;
	ListView lv_select;
	/**
	 * Despite the label, these are the customer-type options of the tv_screen dropdown, and
	 * picking one sets custorm_type. The next list holds the grade options of tv_source, and
	 * picking one sets level.
	 */
	private List<Item> mListResponsible = new ArrayList<Item>();	//责任人
	private List<Item> mListLevel = new ArrayList<Item>();			//来源
	/**
	 * The rows on screen; every MyAdapter is built over this same list instance, so clearing or
	 * appending here changes what the adapter shows.
	 */
	private List<CustomerPooBean> mList = new ArrayList<CustomerPooBean>();
	/**
	 * 1-based page number sent with every list request; refreshes reset it to 1 and load-more adds
	 * 1.
	 */
	int page = 1;
	/**
	 * Filter defaults are "0", meaning all. isLeader stays empty until getIsLeader answers, and
	 * edit() shows the action bar only for "0" or "1".
	 */
	String sort="1",level="0",custorm_type="0",isLeader="";
	/**
	 * Maps a row position to true when that row is checked; a missing key means unchecked. Because
	 * keys are positions, cancelEdit clears it after each page-1 load.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	/**
	 * Ids of the checked customers in click order; delete and claim join them with commas, and the
	 * assign action passes the whole list on.
	 */
	ArrayList<String>customerIds =new ArrayList<String>();
	
	/**
	 * The layout params of lv_select, captured once and mutated to resize the dropdown each time
	 * it opens.
	 */
	LayoutParams para;
	
	//data
	public final static String LEVEL_KEY_01	= "0";
	/**
	 * Grade keys are the values sent as level; key "0" stands for all grades.
	 */
	public final static String LEVEL_KEY_02	= "A";
	public final static String LEVEL_KEY_03	= "B";
	public final static String LEVEL_KEY_04	= "C";
	public final static String LEVEL_KEY_05	= "D";
	public final static String LEVEL_KEY_06	= "E";
	
	public final static String LEVEL_VAL_01	= "全部";
	public final static String LEVEL_VAL_02	= "A级";
	public final static String LEVEL_VAL_03	= "B级";
	public final static String LEVEL_VAL_04	= "C级";
	public final static String LEVEL_VAL_05	= "D级";
	public final static String LEVEL_VAL_06	= "E级";
	
	public final static String RESPONSIBLE_KEY_01	="0";		// 0:全部
	public final static String RESPONSIBLE_KEY_02	="1";		// 1:非释放客户
	public final static String RESPONSIBLE_KEY_03	="2";		// 2:释放客户
	public final static String RESPONSIBLE_KEY_04	="3";		// 3:我创建的
	
	public final static String RESPONSIBLE_VAL_01	= "全部";
	public final static String RESPONSIBLE_VAL_02	= "非释放客户";
	public final static String RESPONSIBLE_VAL_03	= "释放客户";
	public final static String RESPONSIBLE_VAL_04	= "我创建的";
	
	/**
	 * The key and value arrays are paired by index, and initData zips them into Item objects, so
	 * each pair must keep the same length and order.
	 */
	String[] keyResponsible	={RESPONSIBLE_KEY_01,RESPONSIBLE_KEY_02,RESPONSIBLE_KEY_03,RESPONSIBLE_KEY_04};
	String[] valResponsible	={RESPONSIBLE_VAL_01,RESPONSIBLE_VAL_02,RESPONSIBLE_VAL_03,RESPONSIBLE_VAL_04};
	
	/**
	 * Six grade entries, so the grade dropdown is six rows tall.
	 */
	String[] keyLevel	={LEVEL_KEY_01,LEVEL_KEY_02,LEVEL_KEY_03,LEVEL_KEY_04,LEVEL_KEY_05,LEVEL_KEY_06};
	String[] valLevel	={LEVEL_VAL_01,LEVEL_VAL_02,LEVEL_VAL_03,LEVEL_VAL_04,LEVEL_VAL_05,LEVEL_VAL_06};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customerpool);
		// Only starts the request; the reply arrives later, and until then isLeader is still
		// empty.
		getIsLeader();
		initView();
		initData();
	}
	
	/*
	 * 初始化数据
	 */
	private void initData(){
		// Runs once from onCreate, so the option lists are built a single time and not duplicated
		// on resume.
		for(int i=0;i<keyResponsible.length;i++){
			Item item = new Item();
			item.key = keyResponsible[i];
			item.val = valResponsible[i];
			mListResponsible.add(item);
		}
		for(int i=0;i<keyLevel.length;i++){
			Item item = new Item();
			item.key = keyLevel[i];
			item.val = valLevel[i];
			mListLevel.add(item);
		}
		// Initial dropdown adapter; the dropdown handlers replace it each time one opens.
		adaptereSelect = new MyAdapterSelect(this, mListResponsible, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from page 1 every time the screen returns to the foreground, so changes made in
		// detail, search or employee screens show up here.
		refreshData();
	}
	
	private void initView() {
		// Must run first: it binds tv_goback, ly_add and ly_edit_search, which get click listeners
		// below.
		doTitle();//标题功能
		
		tv_createDate = (TextView) findViewById(R.id.tv_createDate);
		tv_screen = (TextView) findViewById(R.id.tv_screen);
		tv_source = (TextView) findViewById(R.id.tv_source);
		ll_screen =(LinearLayout)findViewById(R.id.ll_screen);
		// The grade trigger is bound to the view with id ll_source.
		ll_level = (LinearLayout) findViewById(R.id.ll_source);
		// The same view as ly_edit_search in doTitle, so it gets this listener twice; the second
		// call sets the same listener again.
		ly_search = (LinearLayout) findViewById(R.id.titlebar_search_ll);
		img_up_icon = (ImageView) findViewById(R.id.img_up_sned);
		img_down_icon = (ImageView) findViewById(R.id.img_down_send);
		img_screen = (ImageView) findViewById(R.id.img_screen);
		img_source = (ImageView) findViewById(R.id.img_source);
		lv = (XListView) findViewById(R.id.lv);
		lv_select = (ListView) findViewById(R.id.lv_select);
		ll_select = (LinearLayout) findViewById(R.id.ll_select);
		ll_deal = (LinearLayout) findViewById(R.id.ll_deal);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_get = (TextView) findViewById(R.id.tv_get);
		tv_fenpei = (TextView) findViewById(R.id.tv_fenpei);
		tv_del = (TextView) findViewById(R.id.tv_del);
		// Captured before any dropdown opens; the later height changes write into this object and
		// reapply it.
		para=lv_select.getLayoutParams();
		ll_schedule = (LinearLayout) findViewById(R.id.ll_schedule);
		
		tv_createDate.setOnClickListener(this);
		tv_screen.setOnClickListener(this);
		tv_source.setOnClickListener(this);
		ll_select.setOnClickListener(this);
		ll_screen.setOnClickListener(this);
		ll_level.setOnClickListener(this);
		ly_search.setOnClickListener(this);
		ll_deal.setOnClickListener(this);
		tv_goback.setOnClickListener(this);
		tv_edit.setOnClickListener(this);
		ly_add.setOnClickListener(this);
		tv_all.setOnClickListener(this);
		ly_edit_search.setOnClickListener(this);
		tv_get.setOnClickListener(this);
		tv_del.setOnClickListener(this);
		tv_fenpei.setOnClickListener(this);
		
		// Enables the footer that calls onLoadMore; this activity receives both refresh and
		// load-more callbacks.
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
	}

	private void doTitle() {
		// Binds the title bar views; initView attaches their click listeners after this returns.
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("客户池");
		
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_goback = (TextView) findViewById(R.id.titlebar_left_Txt);
		ly_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ly_edit_search = (LinearLayout) findViewById(R.id.titlebar_search_ll);
	}
	
	/*
	 * 恢复默认UI
	 */
	private void clearDate(){
		// Resets both dropdown arrows and marks both dropdowns closed, so opening one also resets
		// the other's state. It leaves ll_select visibility to the caller.
		img_screen.setImageResource(R.drawable.down_blue);
		img_source.setImageResource(R.drawable.down_blue);
		isResponsible = true;
		isLevel = true;
	}
	
	
	/*
	 * 全选
	 */
	private void selectAll(){
		// Rebuilds both structures from scratch, so rows checked one by one earlier are not added
		// twice. With 3 rows, state becomes {0,1,2} and customerIds holds 3 ids.
		state.clear();
		customerIds.clear();
		for (int i = 0; i < mList.size(); i++) {
			state.put(i, true);
			customerIds.add(mList.get(i).getId());
		}
		// Passes the same list back, which only triggers a redraw so every checkbox rereads state.
		adapter.update(mList);
	}
	
	/*
	 * 全不选
	 */
	private void clearAll(){
		state.clear();
		customerIds.clear();
		adapter.update(mList);
	}
	
	/*
	 * 编辑
	 */
	public void edit(){
		// Entering edit mode shows the checkboxes and clears any earlier selection.
		isCheckBox = false;
		state.clear();
		customerIds.clear();
		adapter.update(mList);
		tv_edit.setVisibility(View.GONE);
		// A non-leader ("0") gets only the action bar in its layout state, while a leader ("1")
		// also gets delete and assign and loses claim. The back layout is hidden so the screen
		// cannot be left mid-selection.
		if("0".equals(isLeader)){
			ll_deal.setVisibility(View.VISIBLE);
			tv_goback.setVisibility(View.VISIBLE);
			ll_goback.setVisibility(View.GONE);
		}else if("1".equals(isLeader)){
			ll_deal.setVisibility(View.VISIBLE);
			tv_goback.setVisibility(View.VISIBLE);
			ll_goback.setVisibility(View.GONE);
			tv_del.setVisibility(View.VISIBLE);
			tv_fenpei.setVisibility(View.VISIBLE);
			tv_get.setVisibility(View.GONE);
		}
	}
	
	/*
	 * 取消
	 */
	public void cancelEdit(){
		// Restores browse mode. LoadData calls this after every page-1 load, so a reload always
		// drops the selection along with the old positions.
		isCheckBox = true;
		state.clear();
		customerIds.clear();
		adapter.update(mList);
		tv_edit.setVisibility(View.VISIBLE);
		ll_deal.setVisibility(View.GONE);
		tv_goback.setVisibility(View.GONE);
		ll_goback.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		// Shared by the branches that launch another screen.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.tv_createDate:
			// Alternates the request sort: the first click sends "2" and highlights the up arrow,
			// and the next click sends "1" and highlights the down arrow. Each click reloads page
			// 1.
			if (isChecked) {
				img_up_icon.setImageResource(R.drawable.up2x);
				img_down_icon.setImageResource(R.drawable.down2x);
				sort = "2";
				refreshData();
				isChecked = false;
			} else {
				img_up_icon.setImageResource(R.drawable.up_gray);
				img_down_icon.setImageResource(R.drawable.down_blue);
				sort = "1";
				refreshData();
				isChecked = true;
			}
			break;
		case R.id.tv_screen:
			if (isResponsible) {
				clearDate();
				// The height is MathUtil.dip2px(this,45) per option times the option count, capped
				// at 7 options. The 4 customer types give 4 rows, so the cap is not reached here.
				if (mListResponsible.size() > 7) {
					para.height = MathUtil.dip2px(this,45)*7;
				} else {
					para.height=MathUtil.dip2px(this,45)*mListResponsible.size();
				}
				lv_select.setLayoutParams(para);
				ll_select.setVisibility(View.VISIBLE);
				img_screen.setImageResource(R.drawable.up2x);
				// Type 0 makes a row click set custorm_type.
				adaptereSelect = new MyAdapterSelect(this, mListResponsible, 0);
				lv_select.setAdapter(adaptereSelect);
				isResponsible = false;
			} else {
				// A second click on the same header closes the dropdown.
				ll_select.setVisibility(View.GONE);
				clearDate();
			}
			break;
		case R.id.v:
			// Hides the dropdown and resets both arrows and flags.
			ll_select.setVisibility(View.GONE);
			clearDate();
			break;
		case R.id.tv_source:
			if (isLevel) {
				clearDate();
				if (mListLevel.size() > 7) {
					para.height = MathUtil.dip2px(this,45)*7;
				} else {
					para.height=MathUtil.dip2px(this,45)*mListLevel.size();
				}
				lv_select.setLayoutParams(para);
				ll_select.setVisibility(View.VISIBLE);
				img_source.setImageResource(R.drawable.up2x);
				// Type 1 makes a row click set level.
				adaptereSelect = new MyAdapterSelect(this, mListLevel, 1);
				lv_select.setAdapter(adaptereSelect);
				isLevel = false;
			} else {
				ll_select.setVisibility(View.GONE);
				clearDate();
			}
			break;
		case R.id.tv_del:
			// All three bulk actions need at least one selection; with none, only a toast appears.
			// The guard also keeps the customerIds.get(0) calls in delete and claim in range.
			if(customerIds.size()==0){
				toast("请至少选择一个客户");
			}else{
				leaderDeleteCus();
			}
			
			break;
		case R.id.tv_get:
			if(customerIds.size()==0){
				toast("请至少选择一个客户");
			}else{
				getCustomer();
			}
			
			break;
		case R.id.tv_fenpei:
			if(customerIds.size()==0){
				toast("请至少选择一个客户");
			}else{
				// Passes the selected ids to the assign screen without sending a request here; the
				// list reloads through onResume on return.
				intent.putStringArrayListExtra("customerIds", customerIds);
				intent.setClass(this, EmployeerListActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.tv_all:
			// The label shows the action the next click performs, and isAll flips after each
			// click.
			if (isAll) {
				selectAll();
				tv_all.setText("全不选");
			} else {
				clearAll();
				tv_all.setText("全选");
			}
			isAll = isAll ? false : true;
			break;
		case R.id.tv_edit:
			edit();
			break;
		case R.id.titlebar_search_ll:
			
			// Opens the search screen with flag "2" and request code 200.
			intent.putExtra("flag", "2");
			intent.setClass(this, SearchCustomerActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_left_Txt:
			cancelEdit();
			break;
		case R.id.titlebar_right_ll:
			// Anchors the add-customer popup under the right title bar item.
			showPopupWindow(v);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 获取是否是管理者
	 */
	private void getIsLeader() {
		// Fetches whether the current user is a leader. Its parameter keys are userid and
		// companyid, unlike the user_id and company_id keys of the other calls.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-pool.example/apis/common/is-leader";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		// A modal progress dialog that both callbacks dismiss before parsing.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(responseBody));
							// The result object is read before the success check, so a reply
							// without one throws into the catch, leaving isLeader unchanged and
							// showing no message.
							JSONObject result = obj.getJSONObject("result");
							if (JsonUtil.isSuccess(obj)) {
								isLeader = result.getString("is_leader");
								SharedPrefUtil.setIsLeader(isLeader);
							} else {
								JsonUtil.toastWrongMsg(CustomerPoolActivity.this, obj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
						dlg.dismiss();
						try {
							// Failure bodies are parsed as JSON for a message; if the body is null
							// or not JSON, the exception is caught and printed and no toast
							// appears.
							JSONObject obj = new JSONObject(new String(arg2));
							String msg = obj.getString("message");
							CustomerPoolActivity.this.toast(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 加载数据
	 */
	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Requests one page using the current sort, level, custorm_type and page fields, and
		// appends the rows to mList.
		String url = "http://app.crm-pool.example/apis/crm/customer/customer-pool";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("sort", sort);
		params.put("level", level);
		params.put("custorm_type", custorm_type);
		params.put("page", page);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(responseBody));
							// Read as an array before the success check, so a reply whose result
							// is not an array falls into the catch.
							JSONArray result = obj.getJSONArray("result");
							if (JsonUtil.isSuccess(obj)) {
								// Every row is appended to mList, then setAdapter binds a fresh
								// adapter over the same list; the one made for the last row stays
								// bound. A missing key makes getString throw, which stops the loop
								// and skips the visibility update below, but rows already added
								// stay.
								for (int i = 0; i < result.length(); i++) {
									JSONObject itemObj = result.getJSONObject(i);
									CustomerPooBean applelist = new CustomerPooBean();
									applelist.setCompany_id(itemObj.getString("company_id"));
									applelist.setCompany_name(itemObj.getString("company_name"));
									applelist.setHead_pic(itemObj.getString("head_pic"));
									applelist.setId(itemObj.getString("id"));
									applelist.setLevel(itemObj.getString("level"));
									applelist.setLock_status(itemObj.getString("lock_status"));
									applelist.setStatus(itemObj.getString("status"));
									applelist.setUser_id(itemObj.getString("user_id"));
									applelist.setUsername(itemObj.getString("username"));
									applelist.setView_status(itemObj.getString("view_status"));
									applelist.setType(itemObj.getString("type"));
									
									mList.add(applelist);
									setAdapter();
									adapter.notifyDataSetChanged();;
								}
								
								// An empty page 1 shows the ll_schedule placeholder and hides both
								// the list and the edit button.
								if (mList.size() == 0) {
									ll_schedule.setVisibility(View.VISIBLE);
									tv_edit.setVisibility(View.GONE);
									lv.setVisibility(View.GONE);
								} else {
									ll_schedule.setVisibility(View.GONE);
									tv_edit.setVisibility(View.VISIBLE);
									lv.setVisibility(View.VISIBLE);
								}
								// Positions have changed, so edit mode and any selection are
								// reset.
								cancelEdit();
							} else {
								JsonUtil.toastWrongMsg(CustomerPoolActivity.this,obj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
						dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(arg2));
							String msg = obj.getString("message");
							CustomerPoolActivity.this.toast(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/*
	 * 管理者删除客户池的客户
	 */
	private void leaderDeleteCus() {
		// Joins the selected ids with commas: ["12","15","20"] becomes "12,15,20". It expects a
		// non-empty list, which onClick ensures.
		String customer_id=customerIds.get(0);
		
		if(customerIds.size()>1){
			for (int i = 1; i < customerIds.size(); i++) {
				customer_id+=","+customerIds.get(i);
			}
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-pool.example/apis/crm/customer/delete-custorm";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);
		
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(responseBody));
							if (JsonUtil.isSuccess(obj)) {
								// The same JsonUtil.toastWrongMsg call runs on both outcomes. On
								// success, refreshData reloads page 1, and that load's cancelEdit
								// leaves edit mode.
								JsonUtil.toastWrongMsg(CustomerPoolActivity.this,obj);
								refreshData();
							}else{
								JsonUtil.toastWrongMsg(CustomerPoolActivity.this,obj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
						dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(arg2));
							String msg = obj.getString("message");
							CustomerPoolActivity.this.toast(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	
	/**
	 * 设置适配器
	 */
	protected void setAdapter() {
		// Replaces the bound adapter, so the adapter field always refers to the one the list
		// shows; both wrap the same mList.
		adapter = new MyAdapter(this, mList);
		lv.setAdapter(adapter);
	}
	
	/**
	 * 加载更多
	 */
	private void LoadMoreData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Same request as LoadData but with the already incremented page. It only appends, and it
		// leaves the placeholder and edit mode untouched.
		String url = "http://app.crm-pool.example/apis/crm/customer/customer-pool";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("sort", sort);
		params.put("level", level);
		params.put("custorm_type", custorm_type);
		params.put("page", page);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(responseBody));
							JSONArray result = obj.getJSONArray("result");
							if (JsonUtil.isSuccess(obj)) {
								// Rows are appended after the earlier pages; as in LoadData, a new
								// adapter is bound for each row.
								for (int i = 0; i < result.length(); i++) {
									JSONObject itemObj = result.getJSONObject(i);
									CustomerPooBean applelist = new CustomerPooBean();
									applelist.setCompany_id(itemObj.getString("company_id"));
									applelist.setCompany_name(itemObj.getString("company_name"));
									applelist.setHead_pic(itemObj.getString("head_pic"));
									applelist.setId(itemObj.getString("id"));
									applelist.setLevel(itemObj.getString("level"));
									applelist.setLock_status(itemObj.getString("lock_status"));
									applelist.setStatus(itemObj.getString("status"));
									applelist.setUser_id(itemObj.getString("user_id"));
									applelist.setUsername(itemObj.getString("username"));
									applelist.setView_status(itemObj.getString("view_status"));
									applelist.setType(itemObj.getString("type"));
									
									mList.add(applelist);
									setAdapter();
									adapter.notifyDataSetChanged();
								}
								// Rebinding the adapter returns the list to the top, so for pages
								// after the first the selection jumps to the last row; with 20
								// earlier rows and 10 new ones it lands at the end of 30.
								if (1!=page) {
									lv.setSelection(lv.getCount());
								}
								adapter.update(mList);
							} else {
								JsonUtil.toastWrongMsg(CustomerPoolActivity.this, obj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
						dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(arg2));
							String msg = obj.getString("message");
							CustomerPoolActivity.this.toast(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 刷新数据
	 */
	private void refreshData() {
		// On the first call nothing is loaded yet and adapter may still be null, so the adapter is
		// notified only when there are rows to clear.
		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		page = 1;
		LoadData();		// 加载数据
	}
	
	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Stops both the header and footer indicators. The callers call it right after starting a
		// request, so the progress dialog, not the list, shows the pending load.
		lv.stopRefresh();
		lv.stopLoadMore();
	}
	
	@Override
	public void onRefresh() {
		// mHandler runs the reload after 500 ms; mList is cleared and page reset before LoadData
		// reads them.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				mList.clear();
				page = 1;
				// adapter is null until the first row arrives; its data is the same list as mList,
				// so clearing it again only notifies the view.
				if (adapter != null) {
					adapter.clear();
				}
				// 加载新数据
				LoadData();

				onLoad();// 停止刷新
			}
		}, 500);
	}
	
	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			public void run() {
				// Advances the page before the request, and LoadMoreData sends the new value.
				page = page + 1;
				LoadMoreData();
				onLoad();
			}
		}, 500);
	}
	
	/*
	 * 领取客户
	 */
	private void getCustomer() {
		
		// Same comma join as leaderDeleteCus: one id stays as is, and more are joined as "a,b,c".
		String customer_id=customerIds.get(0);
		
		if(customerIds.size()>1){
			for (int i = 1; i < customerIds.size(); i++) {
				customer_id+=","+customerIds.get(i);
			}
		}
		
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-pool.example/apis/crm/customer/get-custorm";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);
		
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(responseBody));
							if (JsonUtil.isSuccess(obj)) {
								JsonUtil.toastWrongMsg(CustomerPoolActivity.this,obj);
								// refreshData starts an asynchronous reload, and cancelEdit then
								// leaves edit mode at once without waiting for it.
								refreshData();
								cancelEdit();
							}else{
								JsonUtil.toastWrongMsg(CustomerPoolActivity.this,obj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,byte[] arg2, Throwable arg3) {
						dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(arg2));
							String msg = obj.getString("message");
							CustomerPoolActivity.this.toast(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * 显示PopupWindow
	 * @param view
	 */
	private void showPopupWindow(View view){

		// 一个自定义的布局，作为显示的内容
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_chattype, null);
		// One intent shared by both options; each click sets its target class and flag "1" before
		// starting it.
		final Intent intent = new Intent();
		// Made focusable so the popup takes input focus while open.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		
		TextView Txt01 = (TextView) contentView.findViewById(R.id.tv_add_depart);
		TextView Txt02 = (TextView) contentView.findViewById(R.id.tv_add_pos);
		Txt01.setText("个人客户");
		Txt02.setText("公司客户");
		
		// 设置按钮的点击事件
		Txt01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 个人
				intent.setClass(CustomerPoolActivity.this, PerCustomerActivity.class);
				intent.putExtra("flag", "1");
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		Txt02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 公司
				intent.setClass(CustomerPoolActivity.this, ComCustomerActivity.class);
				intent.putExtra("flag", "1");
				startActivity(intent);
				popupWindow.dismiss();
			}
		});

		popupWindow.setTouchable(true);
		// Returning false lets every touch through to the popup's normal handling.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}

		});
		// 设置好参数之后再show
		popupWindow.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.pop_bg));
		// Drops the popup below the anchor, shifted 120 px left and 10 px down.
		popupWindow.showAsDropDown(view, -120, 10);
	}
	
	//责任人、来源、标准,适配器
	public class MyAdapterSelect extends BaseAdapter {
		Context mContext;
		List<Item> data;
		int type;
		
		MyAdapterSelect(Context context, List<Item> list,int type) {
			this.type = type;
			mContext = context;
			// Keeps the caller's list itself, so clear() empties the shared option list and not a
			// copy.
			data = list;
		}

		public void update(List<Item> uplist) {
			data = uplist;
			this.notifyDataSetChanged();
		}
		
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

			Item item = (Item) this.getItem(position);

			ViewHolderSelect vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_select, null);
				vh = new ViewHolderSelect();

				vh.tv_content = (TextView) convertView.findViewById(R.id.item_tv_content);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolderSelect) convertView.getTag();
			}

			// Recycled rows are reused as is, and the first row is set visible on every bind.
			if(position==0){
				convertView.setVisibility(View.VISIBLE);
			}
			
			vh.tv_content.setText(item.val);
			
			// A new listener is attached on each bind so it captures this row's position.
			convertView.setOnClickListener(new OnClickListener() {
				
				
				@Override
				public void onClick(View view) {
					// Reads the option from the activity list that matches type, not from data.
					// Picking position 2 with type 0 sets custorm_type "2", shows its label on
					// tv_screen and reloads page 1.
					switch (type) {
					case 0:
						// 按客户类型筛选
						ll_select.setVisibility(View.GONE);
						clearDate();
						tv_screen.setText(mListResponsible.get(position).val);
						custorm_type = mListResponsible.get(position).key;
						refreshData();
						break;
					case 1:
						// 按等级筛选
						ll_select.setVisibility(View.GONE);
						clearDate();
						tv_source.setText(mListLevel.get(position).val);
						level = mListLevel.get(position).key;
						refreshData();
						break;
					default:
						break;
					}
				}
			});
			
			return convertView;

		}
	}
	
	private static class ViewHolderSelect {
		TextView tv_content;
	}
	
	/**
	 * Renders customer rows over mList and, in edit mode, keeps the checkboxes, state and
	 * customerIds in step.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<CustomerPooBean> data;

		MyAdapter(Context context, List<CustomerPooBean> list) {
			mContext = context;
			data = list;
		}

		public void update(List<CustomerPooBean> uplist) {
			data = uplist;
			this.notifyDataSetChanged();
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			final CustomerPooBean item = (CustomerPooBean) this.getItem(position);

			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_business_pool, null);
				vh = new ViewHolder();

				vh.tv_content = (TextView) convertView.findViewById(R.id.item_tv_name);
				vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				vh.img_header =(ImageView) convertView.findViewById(R.id.item_img);
				vh.img_open =(ImageView) convertView.findViewById(R.id.item_open);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			if(position==0){
				convertView.setVisibility(View.VISIBLE);
			}
			
			// Type "1" shows the person's username and type "2" the company name; any other type
			// keeps whatever text the recycled row had.
			if ("1".equals(item.getType())) {
				vh.tv_content.setText(item.getUsername());
			}else if("2".equals(item.getType())){
				vh.tv_content.setText(item.getCompany_name());
			}
			
			// head_pic is appended to the server root to form the avatar address.
			Picasso.with(CustomerPoolActivity.this).load("http://app.crm-pool.example/"+item.getHead_pic()).into(vh.img_header);
			
			if(isCheckBox){
				vh.cb.setVisibility(View.GONE);
			}else{
				vh.cb.setVisibility(View.VISIBLE);
			}
			final ViewHolder holder = vh;
			// Recycled views carry old check marks, so each bind reapplies the mark from state for
			// this position.
			vh.cb.setChecked(state.get(position) != null);
			
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					
					// These three values come from mList at the bound position and go to the
					// detail screen as extras.
					String customer_id=mList.get(position).getId();
					String userId = mList.get(position).getUser_id();
					String type = mList.get(position).getType();
					
					if(isCheckBox){
						Intent intent = new Intent();
						intent.putExtra("customer_id", customer_id);
						intent.putExtra("userId",userId);
						intent.putExtra("type", type);
						
						// Type "1" opens CustomerInfoDetailActivity02 with cus_type "1", and type
						// "2" opens CustomerInfoDetailActivity with cus_flag "1".
						if ("1".equals(item.getType())) {
							intent.putExtra("cus_type", "1");
							intent.setClass(CustomerPoolActivity.this,CustomerInfoDetailActivity02.class);
						}else if("2".equals(item.getType())){
							intent.putExtra("cus_flag", "1");
							intent.setClass(CustomerPoolActivity.this,CustomerInfoDetailActivity.class);
						}
						
						startActivity(intent);
					}else{
						// Toggling updates the checkbox, customerIds and state together, so the
						// count checks in onClick match the marks on screen. remove on customerIds
						// drops the first equal id string.
						if (holder.cb.isChecked()) {
							holder.cb.setChecked(false);
							customerIds.remove(item.getId());
							state.remove(position);
						} else {
							holder.cb.setChecked(true);	
							customerIds.add(item.getId());
							state.put(position, true);
						}
					}
					
				}
			});
			
			return convertView;

		}
	}
	
	/**
	 * Caches the row's subviews in the view tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView tv_content;
		CheckBox cb;
		ImageView img_header,img_open;;
	}
	
	/**
	 * A dropdown option: key is the value sent to the server, and val is the label shown in the
	 * row and the header.
	 */
	public static class Item {
		public String key;
		public String val;
	}
}
