/*
 * Shows the shared pool of sales leads as a paged list, with header controls for sort order, a
 * lead-type filter and a source filter, and an edit mode for acting on several leads at once.
 * Every filter or sort change stores a query value in a field and calls load(1), which fetches
 * page one and rebuilds the list; scrolling to the end calls load(2), which appends the next page.
 * In edit mode, row taps fill the shared state map and cueIds list, which the receive, distribute
 * and delete buttons read. A separate is-leader request decides which of those three buttons the
 * user sees.
 */
package com.talvalor.officetwo.activity.work.cuepool;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.clue.AddClueActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ClueBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 线索池
 */
public class CuePoolMainActivity extends BaseActivity implements XListView.IXListViewListener
{	
	
	private LinearLayout ll_goback,ll_addClue,ll_select,ll_deal;
	private TextView tv_goback,tv_createDate,tv_screen,tv_source,tv_title,tv_edit,tv_all;
	
	private ImageView img_createDateTop,img_createDateBottom,img_screen,img_source;

	/**
	 * Main lead list with pull-to-refresh and load-more; this activity is its listener and
	 * receives onRefresh and onLoadMore.
	 */
	XListView lv ;
	ListView lv_select;
	MyAdapter adapter;
	MyAdapterSelect adaptereSelect;
	
	ViewGroup.LayoutParams para;

	/**
	 * Each key is the leads_type value sent to the server, and the matching VAL is its visible
	 * label. The keys are not in display order: the second row shows SCREEN_VAL_02 but sends "2",
	 * and the third sends "1".
	 */
	public static final String SCREEN_KEY_01 = "0";
	public static final String SCREEN_VAL_01 = "全部";
	
	public static final String SCREEN_KEY_02 = "2";
	public static final String SCREEN_VAL_02 = "非释放线索";
	
	public static final String SCREEN_KEY_03 = "1";
	public static final String SCREEN_VAL_03 = "释放线索";
	
	public static final String SCREEN_KEY_04 = "3";
	public static final String SCREEN_VAL_04 = "我创建的";
	
	public static final String SCREEN_KEY_05 = "4";
	public static final String SCREEN_VAL_05 = "他人创建的";
	
	/**
	 * keyScreen and valScreen are parallel arrays and must keep the same length and order, because
	 * initDate pairs them by index.
	 */
	String keyScreen[] =
		{
		SCREEN_KEY_01,SCREEN_KEY_02,SCREEN_KEY_03,
		SCREEN_KEY_04,SCREEN_KEY_05
		};
	
	String valScreen[] =
		{
		SCREEN_VAL_01,SCREEN_VAL_02,SCREEN_VAL_03,
		SCREEN_VAL_04,SCREEN_VAL_05
		};
	
	/**
	 * Parallel arrays for the source filter, paired by index in initDate; the key at index i is
	 * sent as the source parameter when row i is picked.
	 */
	String keySource[] = new String[]{"0","1","2","3","4","5","6","7","8","9","10"};
	String valSource[] = new String[]{"全部","网络营销","促销活动",
			"会议销售","搜索引擎","互联网广告","平面媒体广告",
			"电视媒体广告","合作伙伴","员工介绍","其他"};
	
	/**
	 * Header toggle flags: true means the next tap opens the popup (or, for the date header,
	 * switches sort to "2"); clearDate resets the two popup flags.
	 */
	private boolean isCreateDate = true;
	private boolean isScreen = true;
	private boolean isSource = true;
	
	/**
	 * Tracks the select-all button: true means the next tap selects every row, false means it
	 * clears them.
	 */
	private boolean isAll = true;
	/**
	 * True means browse mode, where checkboxes are hidden and a row tap opens its detail; false
	 * means edit mode, where a row tap toggles its checkbox.
	 */
	private boolean isCheckBox = true;
	
	/**
	 * Popup option lists built once in initDate; the popup adapter reads from these by position
	 * when an option is tapped.
	 */
	private List<Item> mListScreen = new ArrayList<Item>();
	private List<Item> mListSource = new ArrayList<Item>();
	private List<ClueBean> mList = new ArrayList<ClueBean>();
	
	/**
	 * Checked rows keyed by list position; a row is checked when its key is present, and the value
	 * is never read. The action buttons test its size to decide whether anything is selected.
	 */
	HashMap<Integer,Boolean> state=new HashMap<Integer,Boolean>();
	/**
	 * Lead ids of the checked rows in the order they were ticked; this is what the receive,
	 * distribute and delete actions send.
	 */
	ArrayList<String> cueIds = new ArrayList<String>();
	
	/**
	 * Current query values reused by every load call; they change only through the header controls
	 * and the popup.
	 */
	String sort = "1";
	String leads_type = "0";
	String source = "0";
	/**
	 * Page number sent with the next request; load(1) forces it back to 1, and onLoadMore advances
	 * it before load(2).
	 */
	int page = 1;

	/**
	 * Views must be bound before initEvent attaches listeners and before load(1) is started, since
	 * the response handler touches lv and the no-data view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cuepool);
		initView();
		initDate();
		initEvent();
		load(1);
		loadIsLeader();
	}

	/**
	 * Looks up every view the later methods use; nothing here sets listeners or data.
	 */
	private void initView() 
	{
		
		doTitle();
		
		tv_createDate = (TextView) findViewById(R.id.tv_createDate);
		tv_screen = (TextView) findViewById(R.id.tv_screen);
		tv_source = (TextView) findViewById(R.id.tv_source);

		img_createDateTop = (ImageView) findViewById(R.id.img_createDateTop);
		img_createDateBottom = (ImageView) findViewById(R.id.img_createDateBottom);
		img_screen = (ImageView) findViewById(R.id.img_screen);
		img_source = (ImageView) findViewById(R.id.img_source);

		lv = (XListView) findViewById(R.id.lv);
		lv_select = (ListView) findViewById(R.id.lv_select);
		
		ll_select = (LinearLayout) findViewById(R.id.ll_select);
		ll_deal = (LinearLayout) findViewById(R.id.ll_deal);
		tv_edit = (TextView) findViewById(R.id.tv_edit);
		tv_all = (TextView) findViewById(R.id.tv_all);
		
		// Keeps the popup list's layout params so the screen and source handlers can change the
		// height and reapply them.
		para = lv_select.getLayoutParams();
		
	}

	/**
	 * Sets the title bar text and shows its left (back) and right (add lead) areas.
	 */
	private void doTitle()
	{
		
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("线索池");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		tv_goback = (TextView) findViewById(R.id.titlebar_left_Txt);
		ll_addClue = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ll_addClue.setVisibility(View.VISIBLE);
	}

	/**
	 * Turns the key/value arrays into Item lists, one per popup, in array order.
	 */
	private void initDate() 
	{
		
		for (int i=0;i<keyScreen.length;i++) 
		{
			Item item = new Item();
			item.key = keyScreen[i];
			item.val = valScreen[i];
			mListScreen.add(item);
		}
		
		for (int i=0;i<keySource.length;i++) 
		{
			Item item = new Item();
			item.key = keySource[i];
			item.val = valSource[i];
			mListSource.add(item);
		}

		// This popup adapter is replaced each time a popup opens, so the one built here only keeps
		// the field non-null.
		adaptereSelect = new MyAdapterSelect(this, mListScreen,2);
		adapter = new MyAdapter(this, mList);
	}
	
	/**
	 * type 1 replaces the list with page one; type 2 appends the page held in the page field. The
	 * request is asynchronous, so this returns at once and all list changes happen in the handler.
	 */
	public void load(final int type)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/crm/leadslist/leads-pool-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("sort", sort);
		params.put("leads_type", leads_type);
		params.put("source", source);
		// Any reload from the top resets paging, so a later load-more continues from page 2.
		if (1 == type) {
			page = 1;
		}
		params.put("page", page);
		
		// A blocking progress dialog is shown for every load, including pull-to-refresh and
		// load-more, and is dismissed in both success and failure.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				dlg.dismiss();
				JSONObject obj;
				try 
				{
					obj = new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj))
					{
						// The response must hold a "result" array that fastjson maps onto
						// ClueBean; an empty first page swaps the list for the no-data view.
						if(1 == type)
						{
							mList.clear();
							List<ClueBean> list = JSON.parseArray(obj.getString("result"), ClueBean.class);
							if(list.size() == 0)
							{
								lv.setVisibility(View.GONE);
								findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
							}else 
							{
								paint(list);
								lv.setVisibility(View.VISIBLE);
								findViewById(R.id.ll_noData).setVisibility(View.GONE);
							}
						}
						else if(2 == type)
						{
							// An empty extra page leaves the list unchanged, but page stays
							// advanced, so the next load-more asks for the page after it.
							List<ClueBean> list = JSON.parseArray(obj.getString("result"), ClueBean.class);
							if(list.size() != 0)
							{
								paintMore(list);
							}
						}
					}
					else
					{
						lv.setVisibility(View.GONE);
						findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
					}
				} catch (Exception e)
				{
					// A parse error during load-more rolls page back, so the next attempt asks
					// again for the same page; for example page 3 moves to 4 in onLoadMore and
					// returns to 3 here.
					if (2 == type) {
						page = page - 1;
					}
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				dlg.dismiss();
				// Same rollback as the parse-error path, so a failed load-more can be retried
				// without skipping a page.
				if (2 == type) {
					page = page - 1;
				}
				Toast.makeText(CuePoolMainActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
		
	}
	
	/**
	 * Copies the first page into mList and installs a fresh adapter over it, which also drops any
	 * scroll position.
	 */
	private void paint(List<ClueBean> list)
	{
		mList.clear();
		for (int i = 0; i < list.size(); i++)
		{
			mList.add(list.get(i));
		}
		adapter = new MyAdapter(this, mList);
		lv.setAdapter(adapter);
	}
	
	/**
	 * Appends to the existing mList and refreshes the current adapter instead of replacing it, so
	 * rows already shown stay in place.
	 */
	private void paintMore(List<ClueBean> list)
	{
		for (int i = 0; i < list.size(); i++)
		{
			mList.add(list.get(i));
		}
		// After a later page arrives, this jumps the list to its end so the new rows come into
		// view.
		if(1 != page )
		{
			lv.setSelection(lv.getCount());
		}
		adapter.update(mList);
	}
	
	/**
	 * Asks the server whether the user is a leader and switches the action bar: leaders get
	 * distribute and delete, others get only receive. Failures toast and leave the buttons as the
	 * layout defines them.
	 */
	private void loadIsLeader()
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/common/is-leader";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		client.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				JSONObject obj;
				try
				{
					obj = new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj))
					{
						JSONObject result = new JSONObject(obj.getString("result"));
						String is_leader = result.getString("is_leader");
						// Only the exact string "1" counts as leader; any other value, including a
						// missing one, falls to the non-leader branch.
						if("1".equals(is_leader))
						{
							findViewById(R.id.tv_receive).setVisibility(View.GONE);
							findViewById(R.id.tv_distribution).setVisibility(View.VISIBLE);
							findViewById(R.id.tv_del).setVisibility(View.VISIBLE);
						}
						else
						{
							findViewById(R.id.tv_receive).setVisibility(View.VISIBLE);
							findViewById(R.id.tv_distribution).setVisibility(View.GONE);
							findViewById(R.id.tv_del).setVisibility(View.GONE);
						}
					}
					else
					{
						JsonUtil.toastWrongMsg(CuePoolMainActivity.this, obj);
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				Toast.makeText(CuePoolMainActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
		
	}

	/**
	 * Resets both popup header arrows and flags so the next tap on either header opens its popup.
	 * For example, with the screen popup open (isScreen false), a tap on the source header calls
	 * this, making isScreen true again before the source popup opens.
	 */
	private void clearDate() 
	{
		
		img_screen.setImageResource(R.drawable.down2x);
		img_source.setImageResource(R.drawable.down2x);
		
		isScreen = true;
		isSource = true;

	}
	
	/**
	 * Rebuilds state and cueIds from scratch, so ids that were already ticked are not added twice;
	 * every position 0..size-1 is marked.
	 */
	private void selectAll()
	{
		
		state.clear();
		cueIds.clear();
		for (int m = 0; m < mList.size(); m++)
		{
			state.put(m, true);
			cueIds.add(mList.get(m).getId());
		}
		adapter.update(mList);
	}
	
	/**
	 * Empties both selection stores and redraws, so every checkbox shows unchecked.
	 */
	private void clearAll()
	{
		
		state.clear();
		cueIds.clear();
		adapter.update(mList);
		
	}
	
	/**
	 * Enters edit mode with an empty selection, swaps the edit button for the action bar and swaps
	 * the back area for the text cancel button.
	 */
	public void edit()
	{
		
		isCheckBox = false;
		state.clear();
		cueIds.clear();
		adapter.update(mList);
		tv_edit.setVisibility(View.GONE);
		ll_deal.setVisibility(View.VISIBLE);
		
		tv_goback.setVisibility(View.VISIBLE);
		ll_goback.setVisibility(View.GONE);

	}
	
	/**
	 * Leaves edit mode and clears the selection. Every action that reloads the list calls this
	 * first, so stored positions never refer to rows from an older list.
	 */
	public void cancelEdit()
	{
		
		isCheckBox = true;
		state.clear();
		cueIds.clear();
		adapter.update(mList);
		tv_edit.setVisibility(View.VISIBLE);
		ll_deal.setVisibility(View.GONE);

		tv_goback.setVisibility(View.GONE);
		ll_goback.setVisibility(View.VISIBLE);
		
	}
	
	/**
	 * Posts the comma-joined ids as a claim by the current user. On success it leaves edit mode
	 * and reloads page one; the server message is toasted in either case by toastWrongMsg.
	 */
	private void receiverClue(String clueIDs)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/crm/leads/application-leads";
		
		params.put("id", clueIDs);
		params.put("apply_user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				dlg.dismiss();
				JSONObject obj;
				try
				{
					obj = new JSONObject(new String(arg2));
					// Called before the success check, so the server's message is shown on both
					// outcomes.
					JsonUtil.toastWrongMsg(CuePoolMainActivity.this, obj);
					if(JsonUtil.isSuccess(obj))
					{
						cancelEdit();
						load(1);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	
	/**
	 * Asks for confirmation before deletion; only the right button calls delClue, and both buttons
	 * close the dialog.
	 */
	private void dialog(final String clueIDs) 
	{

		View view = View.inflate(this, R.layout.dialog_del, null);
		final TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		
		tv_title.setText("确定删除线索");

		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View paramView)
			{
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				delClue(clueIDs);
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Same flow as receiverClue but sends the ids as leads_id to the delete endpoint; success
	 * leaves edit mode and reloads page one.
	 */
	private void delClue(String clueIDs)
	{
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/crm/leads/delete-leads";
		
		params.put("leads_id", clueIDs);
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler()
		{
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
			{
				dlg.dismiss();
				JSONObject obj;
				try
				{
					obj = new JSONObject(new String(arg2));
					JsonUtil.toastWrongMsg(CuePoolMainActivity.this, obj);
					if(JsonUtil.isSuccess(obj))
					{
						cancelEdit();
						load(1);
					}
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3)
			{
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	
	/**
	 * Request code 200 is shared by search, add, detail and distribution; any of them returning
	 * RESULT_OK resets edit mode and reloads page one, and other results change nothing.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case 200:
				cancelEdit();
				load(1);
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Handles clicks for the view ids in the switch; one Intent is made per click and used only by
	 * the branches that start an activity.
	 */
	public void onClick(View v)
	{
		
		Intent intent = new Intent();
		
		switch (v.getId()) 
		{

		case R.id.titlebar_left_ll://返回按钮
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_ll_search://搜索
			intent.setClass(this, SearchCuepoolActivity.class);
			startActivityForResult(intent, 200);
			break;
		case R.id.titlebar_right_ll://添加线索
			intent.setClass(this, AddClueActivity.class);
			intent.putExtra("flag", "0");
			startActivityForResult(intent, 200);
			break;

			/**新建日期**/
		case R.id.ll_createDate:

			// The date header flips sort between "2" and "1" on each tap, updates the arrow pair,
			// closes any popup and reloads page one. It starts with sort "1", so the first tap
			// sends "2".
			if (isCreateDate) 
			{
				img_createDateTop.setImageResource(R.drawable.up2x);
				img_createDateBottom.setImageResource(R.drawable.down2x);
				ll_select.setVisibility(View.GONE);
				clearDate();
				sort = "2";
				load(1);
				isCreateDate = false;
			}
			else
			{
				img_createDateTop.setImageResource(R.drawable.up_gray);
				img_createDateBottom.setImageResource(R.drawable.down_blue);
				clearDate();
				ll_select.setVisibility(View.GONE);
				sort = "1";
				load(1);
				isCreateDate = true;
			}

			break;

			/**筛选**/
		case R.id.ll_screen:

			if (isScreen) 
			{
				clearDate();
				
				// Popup height is 45 dp per option, capped at 7 options: the 5 screen options give
				// 5 × 45 dp, converted by MathUtil.dip2px.
				if (mListScreen.size()>7) 
				{
					para.height = MathUtil.dip2px(this, 45)*7;
				}else 
				{
					para.height = MathUtil.dip2px(this, 45)*mListScreen.size();
				}
				lv_select.setLayoutParams(para);

				ll_select.setVisibility(View.VISIBLE);
				img_screen.setImageResource(R.drawable.up_gray);

				adaptereSelect = new MyAdapterSelect(this,mListScreen,1);
				lv_select.setAdapter(adaptereSelect);

				isScreen = false;
			}
			else
			{
				ll_select.setVisibility(View.GONE);
				clearDate();
			}

			break;

			/**来源**/
		case R.id.ll_source:

			// Same as the screen branch for the source list; its 11 options exceed the cap, so the
			// popup is 7 × 45 dp tall and scrolls.
			if (isSource) 
			{
				clearDate();

				if (mListSource.size()>7) 
				{
					para.height = MathUtil.dip2px(this, 45)*7;
				}else 
				{
					para.height = MathUtil.dip2px(this, 45)*mListSource.size();
				}
				lv_select.setLayoutParams(para);

				ll_select.setVisibility(View.VISIBLE);
				img_source.setImageResource(R.drawable.up_gray);

				adaptereSelect = new MyAdapterSelect(this,mListSource,2);
				lv_select.setAdapter(adaptereSelect);

				isSource = false;
			}else
			{
				ll_select.setVisibility(View.GONE);
				clearDate();
			}

			break;

		// A tap on v closes whichever popup is open and resets both header flags.
		case R.id.v://透明

			ll_select.setVisibility(View.GONE);
			clearDate();
			break;

		default:
			break;
		}

	}

	/**
	 * Adapter for the filter popup; type 1 writes leads_type and the screen label, type 2 writes
	 * source and the source label.
	 */
	public class MyAdapterSelect extends BaseAdapter
	{
		int type;
		Context mContext;
		List<Item> data;
		MyAdapterSelect(Context context,List<Item> list,int type)
		{
			this.type=type;
			mContext=context;
			data=list;
		}
		public void update(List<Item> uplist)
		{
			data=uplist; 
			notifyDataSetChanged();
		}
		/**
		 * Empties the list it was given, which for this adapter is one of the activity's option
		 * lists.
		 */
		public void clear()
		{
			data.clear();
			adaptereSelect.notifyDataSetChanged();
		}
		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		/**
		 * Rows reuse the shared ViewHolder, filling only tv_content; cb stays null here because
		 * the popup never uses it.
		 */
		@Override
		public View getView( final int position, View convertView, ViewGroup arg2)
		{
			final Item item = (Item) getItem(position);
			ViewHolder vh;
			if(convertView==null)
			{
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_select, null);
				vh=new ViewHolder();
				vh.tv_content = (TextView) convertView.findViewById(R.id.item_tv_content);
				convertView.setTag(vh);
			}
			else
			{
				vh=(ViewHolder) convertView.getTag();
			}
			int p=position;
			if (p == 0)
			{
				convertView.setVisibility(View.VISIBLE);
			}
			vh.tv_content.setText(item.val);
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// Picking an option leaves edit mode first, so the selection is cleared before
					// the reload replaces the rows. The option is read from the activity's list by
					// position, matching the list this adapter was built with.
					cancelEdit();
					switch (type)
					{
					case 1:
						ll_select.setVisibility(View.GONE);
						clearDate();
						tv_screen.setText(mListScreen.get(position).val);
						leads_type = mListScreen.get(position).key;
						
						load(1);
						break;
					case 2:
						ll_select.setVisibility(View.GONE);
						clearDate();
						tv_source.setText(mListSource.get(position).val);
						source = mListSource.get(position).key;
						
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
	 * Key/value pair for one popup option: key is the value sent to the server, val is the label
	 * shown.
	 */
	public static class Item
	{
		public String key;
		public String val;
	}
	/**
	 * Shared row holder for both adapters; cb is set only by the main list adapter.
	 */
	private static class ViewHolder
	{
		TextView tv_content;
		CheckBox cb;
	}
	
	/**
	 * Adapter for the lead list; it shows each lead's contact name and a checkbox whose state
	 * comes from the activity's state map.
	 */
	public class MyAdapter extends BaseAdapter
	{
		Context mContext;
		List<ClueBean> data;
		MyAdapter(Context context,List<ClueBean> list)
		{
			mContext=context;
			data=list;
		}
		public void clear()
		{
			data.clear();
			notifyDataSetChanged();
		}
		public void update(List<ClueBean> uplist)
		{
			data=uplist; 
			notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int arg0)
		{
			return arg0;
		}

		/**
		 * Checkbox visibility follows isCheckBox and its tick follows state on every bind, so a
		 * recycled row always shows its own position's selection.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2)
		{
			final ClueBean item = (ClueBean) getItem(position);
			ViewHolder vh;
			if(convertView==null)
			{
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_select, null);
				vh=new ViewHolder();
				vh.tv_content = (TextView) convertView.findViewById(R.id.item_tv_content);
				vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(vh);
			}
			else
			{
				vh=(ViewHolder) convertView.getTag();
			}
			int p=position;
			if (p == 0)
			{
				convertView.setVisibility(View.VISIBLE);
			}
			vh.tv_content.setText(item.getContacts_name());
			if(isCheckBox)
			{
				vh.cb.setVisibility(View.GONE);
			}
			else
			{
				vh.cb.setVisibility(View.VISIBLE);
			}
			// Any entry present for this position counts as checked; the stored Boolean itself is
			// ignored.
			vh.cb.setChecked((state.get(position)==null?false:true));
			
			final ViewHolder holder = vh;
			convertView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0)
				{
					// In browse mode a tap opens the lead detail with its id and creator id under
					// request code 200, so a RESULT_OK there reloads this list.
					if(isCheckBox)
					{
						Intent intent = new Intent();
						intent.setClass(CuePoolMainActivity.this, ClueInfoActivity01.class);
						intent.putExtra("clueID",  item.getId());
						intent.putExtra("createPersonID", item.getUser_id());
						startActivityForResult(intent, 200);
					}
					else
					{
						// The view's checkbox decides the direction of the toggle, and state and
						// cueIds are updated with it. The Integer key is boxed explicitly so the
						// map entry is removed by key.
						if (holder.cb.isChecked())
						{
							holder.cb.setChecked(false);
							cueIds.remove(item.getId());
							state.remove(Integer.valueOf(position));
						}
						else
						{
							holder.cb.setChecked(true);
							cueIds.add(item.getId());
							state.put(position, true);
						}
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Enables load-more, registers this activity as the list listener, and wires the edit, cancel,
	 * action and select-all buttons.
	 */
	private void initEvent()
	{
		
		lv.setPullLoadEnable(true);
		lv.setXListViewListener(this);
		
		findViewById(R.id.tv_edit).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				edit();
			}
		});
		
		findViewById(R.id.titlebar_left_Txt).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				cancelEdit();
			}
		});
		
		findViewById(R.id.tv_receive).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The state map decides whether anything is selected; with nothing ticked a toast
				// is shown and no request is made.
				if(state.size() == 0)
				{
					toast("请选择线索");
				}
				else
				{
					// Joins the ids with commas in tick order; for ids 12 and 15 the request
					// carries "12,15", and a single id is sent with no comma.
					String clueIDs = cueIds.get(0);
					if(cueIds.size() > 1)
					{
						for (int i = 1; i < cueIds.size(); i++)
						{
							clueIDs = clueIDs + "," + cueIds.get(i);
						}
					}
					receiverClue(clueIDs);
				}
			}
		});
		
		findViewById(R.id.tv_distribution).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				if(state.size() == 0)
				{
					toast("请选择线索");
				}
				else
				{
					Intent intent = new Intent();
					// Distribution runs in another screen: the id list is passed whole, and that
					// screen's RESULT_OK under code 200 triggers the reload.
					intent.putStringArrayListExtra("clueID", cueIds);
					intent.setClass(CuePoolMainActivity.this, DistributionClueActivity.class);
					startActivityForResult(intent, 200);
				}
			}
		});
		
		findViewById(R.id.tv_del).setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View arg0)
			{
				if(state.size() == 0)
				{
					toast("请选择线索");
				}
				else
				{
					String clueIDs = cueIds.get(0);
					if(cueIds.size() > 1)
					{
						for (int i = 1; i < cueIds.size(); i++)
						{
							clueIDs = clueIDs + "," + cueIds.get(i);
						}
					}
					dialog(clueIDs);
				}
			}
		});
		
		findViewById(R.id.tv_all).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0)
			{
				// The flag flips after each tap, so taps alternate select-all and clear-all and
				// the button label alternates with them.
				if(isAll)
				{
					selectAll();
					tv_all.setText("全不选");
				}
				else
				{
					clearAll();
					tv_all.setText("全选");
				}
				isAll = !isAll;
			}
		});
	}

	/**
	 * Created in the constructor so the delayed refresh and load-more runnables are posted to the
	 * thread that built the activity.
	 */
	private Handler mHandler;
	
	public CuePoolMainActivity()
	{
		mHandler = new Handler();
	}
	/**
	 * Stops both list indicators; it runs right after load starts, so the indicators stop before
	 * the response arrives and the progress dialog takes over.
	 */
	private void onLoad()
	{
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	/**
	 * After a 500 ms delay, clears the rows and selection and reloads page one. The adapter is
	 * cleared as well, so the list is empty until the response repaints it.
	 */
	@Override
	public void onRefresh()
	{
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mList.clear();
				page = 1;
				state.clear();
				cueIds.clear();
				adapter.clear();
				load(1);
				onLoad();
			}
		}, 500);
	}

	/**
	 * After a 500 ms delay, advances page and appends it with load(2); a failure there rolls page
	 * back, so the next load-more retries the same page.
	 */
	@Override
	public void onLoadMore()
	{
		mHandler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				page = page + 1;
				load(2);
				onLoad();
			}
		}, 500);
	}

}
