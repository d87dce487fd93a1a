/*
 * Shows the current user's activity applications as a paged, filterable list and opens the add and
 * detail screens from it. load() fetches page 1 for the current type and replaces the list, while
 * loadMore() fetches the page already advanced by onLoadMore() and appends it through paintMore().
 * The fields page, type, mList and adapter are shared by all of these, so a filter change or a
 * returned result must reset page to 1 before calling load(). Both the detail and add screens are
 * started with request code 200, and an OK result from either one reloads the first page.
 */
package com.talvalor.officetwo.activity.work.admini_apply;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ActivityApplyBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three title-bar areas and as the XListView listener for
 * pull-to-refresh and load-more.
 */
public class ActivityApplyActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener{


	private TextView tv_title;
	private ImageView img_titleDown;
	private LinearLayout ll_title,ll_goback,ll_right;
	XListView listview;
	/**
	 * Backing list shown by the adapter; load() replaces the reference outright, while paintMore()
	 * appends to it in place.
	 */
	List<ActivityApplyBean> mList=new ArrayList<ActivityApplyBean>();
	private Handler mHandler=new Handler();
	/**
	 * One-based page number sent with every request; onLoadMore() increments it before loadMore(),
	 * and loadMore()'s failure path decrements it so the next pull asks for the same page.
	 */
	int page=1;
	/**
	 * Filter code sent as the type parameter; the popup sets "0" for all and "1", "2" or "3" for
	 * the other three choices, and the value persists across refreshes and paging.
	 */
	String type="0";
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_money_reimbur);
		initView();
		initEvent();
		// The first fetch uses the default page 1 and type "0".
		load();
	}

	private void initView() {
		doTitle();
		listview=(XListView) findViewById(R.id.lv);
	}

	private void initEvent() {
		listview.setPullLoadEnable(true);
		listview.setXListViewListener(this);
		ll_title.setOnClickListener(this);
		ll_goback.setOnClickListener(this);
		ll_right.setOnClickListener(this);
	}

	private void doTitle() {
		ll_title=(LinearLayout) findViewById(R.id.titlebar_ll);
		tv_title=(TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("活动申请");
		img_titleDown=(ImageView) findViewById(R.id.titlebar_Imgdown);
		img_titleDown.setVisibility(View.VISIBLE);
		ll_goback=(LinearLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_right=(LinearLayout)findViewById(R.id.titlebar_right_ll);
		ll_right.setVisibility(View.VISIBLE);
	}
	/**
	 * Requests the page and type currently held in the fields and rebuilds the list from the
	 * result, so callers reset page to 1 first; a blocking progress dialog stays up until either
	 * callback dismisses it.
	 */
	private void load() {
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		String url="http://api.worknet.example/apis/active/active-list";
		params.put("user_id",SharedPrefUtil.getUserID());
		params.put("company_id",SharedPrefUtil.getCompID());
		params.put("page",page);
		params.put("type",type);
		@SuppressWarnings("deprecation")
		final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
		client.get(url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						mList.clear();
						// fastjson builds a new list from the result array, so paint() recreates
						// the adapter instead of updating the old one.
						mList=JSON.parseArray(obj.getString("result"),ActivityApplyBean.class);
						// An empty result array hides the list and shows the no-data view instead.
						if (0==mList.size()) {
							listview.setVisibility(View.GONE);
							findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
						}else {
							paint(mList);
							listview.setVisibility(View.VISIBLE);
							findViewById(R.id.ll_noData).setVisibility(View.GONE);
						}
					}else {
						if (!"没有数据记录".equals(obj.getString("message"))) {
						}
						// Every unsuccessful response, whatever its message, ends in the same
						// no-data state with the list emptied.
						mList.clear();
						listview.setVisibility(View.GONE);
						findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
					}
				} catch (Exception e) {
					// Parsing errors are only logged, and the list keeps whatever it showed
					// before.
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dlg.dismiss();
				// A network failure leaves the list and page unchanged and only shows a toast.
				Toast.makeText(ActivityApplyActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Always builds the adapter over the mList field rather than the argument; both are the same
	 * list at every call site.
	 */
	private void paint(List<ActivityApplyBean> list) {
		adapter=new MyAdapter(ActivityApplyActivity.this,mList);
		listview.setAdapter(adapter);
	}

	/**
	 * Fetches the page already incremented by onLoadMore() and appends its items; only a network
	 * failure rolls page back.
	 */
	private void loadMore() {
		AsyncHttpClient client=new AsyncHttpClient();
		RequestParams params=new RequestParams();
		String url="http://api.worknet.example/apis/active/active-list";
		params.put("user_id",SharedPrefUtil.getUserID());
		params.put("company_id",SharedPrefUtil.getCompID());
		params.put("page",page);
		params.put("type",type);
		@SuppressWarnings("deprecation")
		final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
		client.get(url, params,new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						List<ActivityApplyBean> list=JSON.parseArray(obj.getString("result"),ActivityApplyBean.class);
						paintMore(list);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dlg.dismiss();
				// Undoes the increment from onLoadMore(); for example, if page 3 fails, page
				// returns to 2 and the next pull asks for 3 again.
				page--;
				Toast.makeText(ActivityApplyActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Appends the new page to mList in place; if there is no adapter yet, as after load() found no
	 * data, one is built, otherwise the existing adapter is pointed at mList and refreshed.
	 */
	private void paintMore(List<ActivityApplyBean> list) {
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		// On later pages the selection jumps to the current item count, before the adapter is told
		// about the appended rows.
		if (1!=page) {
			listview.setSelection(listview.getCount());
		}
		if (adapter == null) {
			paint(mList);
		} else {
			adapter.update(mList);
		}
	}

	/**
	 * Adapter over the bean list; it keeps the reference it is given, so appends to mList appear
	 * once notifyDataSetChanged() runs.
	 */
	public class MyAdapter extends BaseAdapter{
		Context mContext;
		List<ActivityApplyBean> data;
		MyAdapter(Context context, List<ActivityApplyBean> list) {
			mContext=context;
			data=list;
		}
		public void update(List<ActivityApplyBean> uplist){
			data=uplist;
			notifyDataSetChanged();
		}
		/**
		 * Empties the shared list itself and notifies through the activity's adapter field, which
		 * is this instance when onRefresh() calls it.
		 */
		public void clear(){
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
			final ActivityApplyBean item=(ActivityApplyBean) getItem(position);
			vh hold;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_activity_apply, null);
				hold = new vh();
				hold.ll=(LinearLayout) convertView.findViewById(R.id.item_ll);
				hold.tv_theme=(TextView) convertView.findViewById(R.id.item_tvTheme);
				hold.tv_money=(TextView) convertView.findViewById(R.id.item_tvMoney);
				hold.tv_date=(TextView) convertView.findViewById(R.id.item_tvApplyDate);
				hold.tv_state=(TextView) convertView.findViewById(R.id.item_tvState);
				convertView.setTag(hold);
			}else{
				hold=(vh) convertView.getTag();
			}
			hold.tv_theme.setText(item.getTheme());
			hold.tv_money.setText(item.getBudget()+"元");
			hold.tv_date.setText(item.getApply_time());
			// Statuses "0" and "1" get their own label and colour; every other value, including
			// null, falls into the third label in red.
			if ("0".equals(item.getStatus())) {
				hold.tv_state.setText("待审批");
				hold.tv_state.setTextColor(getResources().getColor(R.color.tv_color_blue));
			}else if ("1".equals(item.getStatus())) {
				hold.tv_state.setText("已同意");
				hold.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
			} else {
				hold.tv_state.setText("不同意");
				hold.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			}
			// Opening a row passes its id to the detail screen with request code 200, and an OK
			// result from that screen reloads the first page here.
			hold.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent();
					intent.putExtra("ID",item.getId());
					intent.setClass(ActivityApplyActivity.this, ActivityApplyInfoActivity.class);
					startActivityForResult(intent, 200);
				}
			});
			return convertView;
		}
	}
	/**
	 * Keeps a row's views in the tag of a recycled convertView, so findViewById runs only when a
	 * row is first inflated.
	 */
	private static class vh{
		LinearLayout ll;
		TextView tv_theme,tv_money,tv_date,tv_state;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only an OK result with code 200 triggers a reload, whether it comes from the add screen
		// or the detail screen.
		if (resultCode==RESULT_OK) {
			switch (requestCode) {
			case 200:
				page=1;
				load();
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Builds a focusable drop-down of four filters under the title; each choice stores its type
	 * code, restarts at page 1, reloads and closes the popup.
	 */
	private void showPopupWindow(View parent) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.pop_apply_type, null);
		Intent intent=new Intent();
		final PopupWindow popupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,true);
		final TextView tv_all=(TextView) contentView.findViewById(R.id.tv_all);
		final TextView tv_wait=(TextView) contentView.findViewById(R.id.tv_wait_sign);
		final TextView tv_agree=(TextView) contentView.findViewById(R.id.tv_agreed);
		final TextView tv_disagree=(TextView) contentView.findViewById(R.id.tv_dont_agree);
		tv_wait.setText(R.string.wait_approval);
		tv_agree.setText(R.string.agree);
		tv_disagree.setText(R.string.disagree);
		
		tv_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type="0";
				page=1;
				load();
				popupWindow.dismiss();
			}
		});
		tv_wait.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type="1";
				page=1;
				load();
				popupWindow.dismiss();
			}
		});
		tv_agree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type="2";
				page=1;
				load();
				popupWindow.dismiss();
			}
		});
		tv_disagree.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				type="3";
				page=1;
				load();
				popupWindow.dismiss();
			}
		});
		
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false passes every touch on to the popup's own handling.
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		// Shown with a vertical offset of 15 pixels below the title bar.
		popupWindow.showAsDropDown(parent, 0, 15);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent=new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(ActivityApplyActivity.this);
			break;
		case R.id.titlebar_right_ll:
			intent.setClass(ActivityApplyActivity.this, AddActivityApplyActivity.class);
			// Uses the same request code 200 as the detail screen, so a successful add also
			// reloads page 1.
			startActivityForResult(intent,200);
			break;
		case R.id.titlebar_ll:
			showPopupWindow(ll_title);
			break;
		default:
			break;
			
		}
	}
	/**
	 * Stops both pull indicators; callers run it right after starting a request, so the indicators
	 * end before the response arrives and the progress dialog covers the wait.
	 */
	private void onLoad() {
		listview.stopRefresh();
		listview.stopLoadMore();
	}
	@Override
	public void onRefresh() {
		// Runs after 500 ms on the main thread; the list and adapter are emptied before load() so
		// stale rows vanish at once.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				page=1;
				if (adapter!=null) {
					adapter.clear();
				}
				load();
				onLoad();
			}
		}, 500);
	}
	@Override
	public void onLoadMore() {
		// Also delayed 500 ms; page is advanced before loadMore() reads it, for example from 1 to
		// 2 on the first pull.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				loadMore();
				onLoad();
			}
		}, 500);
	}

}
