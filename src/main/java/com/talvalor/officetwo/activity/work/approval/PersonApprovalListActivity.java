/*
 * Shows a paged list of personnel approval records from a remote endpoint, filtered by a status
 * picked from a popup under the title. Each onResume clears the list and loads page 1, and
 * pull-to-refresh and pull-up call load(1) or load(2) after a 500 ms delay. load sends the stored
 * user and company ids, a fixed type of "2", the current status and page, then replaces the rows
 * through paint or appends them through paintMore. The fields mlist, page and status are shared by
 * all these paths, and MyAdapter displays mlist itself, not a copy. Tapping a row opens a detail
 * activity chosen by the record's work_name.
 */
package com.talvalor.officetwo.activity.work.approval;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.approval.personal.AuthoritiesApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.personal.PositiveAndPeparturApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.personal.RecureApprovalActivity;
import com.talvalor.officetwo.activity.work.approval.personal.SalaryApprovalActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ApprovalContractBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 人事审批列表界面
 */
public class PersonApprovalListActivity extends BaseActivity implements View.OnClickListener, XListView.IXListViewListener {

	/** 返回控件 */
	private LinearLayout ly_left_img;
	/** 标题控件 */
	private TextView tv_title;
	/** 筛选控件 */
	private ImageView img_choose;
	/** 列表控件 */
	private XListView mlistView;
	/** Adapter */
	private MyAdapter adapter;
	/** 审批列表加载结果集 */
	private List<ApprovalContractBean> mlist = new ArrayList<ApprovalContractBean>();
	/** 页数 */
	int page = 1; 
	/** 审核类型 */
	String type="0";
	/** 审核状态（0全部，1待审核，2通过，3不通过） */
	String status="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_approval_contract);
		initView();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// mlist only gains rows in paint or paintMore, and both create the adapter first, so
		// adapter is non-null whenever this branch runs.
		if(mlist.size()!=0){
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		// The first load also happens here, because onResume follows onCreate. Returning from a
		// detail screen therefore reloads page 1 with the current status filter.
		load(1);
	}
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("人事审批");
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		img_choose = (ImageView) findViewById(R.id.titlebar_Imgdown);
		img_choose.setVisibility(View.VISIBLE);
		img_choose.setImageResource(R.drawable.down_white);
		mlistView = (XListView) findViewById(R.id.my_listview);
		// The filter popup opens from the title text. img_choose is only shown as an indicator and
		// has no listener.
		tv_title.setOnClickListener(this);
		ly_left_img.setOnClickListener(this);
		mlistView.setPullLoadEnable(true);
		mlistView.setXListViewListener(this);
		
	}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_title:
			showPopupWindow(view);
			break;
		default:
			break;
		}
	}
	/**
	 * 设置PopupWindow
	 */
	private void showPopupWindow(View view) {
		// 加载Layout
		final View contentView = LayoutInflater.from(this).inflate(R.layout.pop_apply_type, null);
		Intent newIntent=new Intent();
		// The final true makes the popup focusable, so it receives the Back key and taps outside
		// it.
		final PopupWindow popupWindow = new PopupWindow(contentView,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

		TextView tv_all=(TextView) contentView.findViewById(R.id.tv_all);
		TextView tv_wait=(TextView) contentView.findViewById(R.id.tv_wait_sign);
		TextView tv_agree=(TextView) contentView.findViewById(R.id.tv_agreed);
		TextView tv_disagree=(TextView) contentView.findViewById(R.id.tv_dont_agree);
		
		tv_wait.setText(R.string.wait_approval);
		tv_agree.setText(R.string.agree);
		tv_disagree.setText(R.string.disagree);
		// Each option stores its status code and calls load(1), which resets page to 1. The codes
		// are all "0", waiting "1", agreed "2", rejected "3".
		tv_all.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				status="0";
				load(1);
				popupWindow.dismiss();
			}
		});
		tv_wait.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				status="1";
				load(1);
				popupWindow.dismiss();
			}
		});
		tv_agree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				status="2";
				load(1);
				popupWindow.dismiss();
			}
		});
		tv_disagree.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				status="3";
				load(1);
				popupWindow.dismiss();
			}
		});
		
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
				return false;
			}
		});

		// 如果不设置PopupWindow的背景，无论是点击外部区域还是Back键都无法dismiss弹框
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));
		// 设置好参数之后再show
		popupWindow.showAsDropDown(view,-15,15);
	}
	/**
	 * 描述：列表加载数据
	 * @param loadType 1 刷新第一页，2 加载后续页
	 */
	public void load(final int loadType) {
		// Only a refresh resets page. For load type 2 the caller must already have advanced page,
		// as onLoadMore does.
		if (1 == loadType) {
			page = 1;
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// The request times out after 5000 ms, which ends in onFailure.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/examine/examine-record";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());		
		params.put("type","2");
		params.put("status",status); 
		params.put("page",page);

		// A blocking dialog is shown for every request. Both callbacks dismiss it before doing
		// anything else.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// A body that is not valid JSON, or that lacks "result", throws here. The
					// catch below only prints the exception, so the rows stay as they were.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						if (1 == loadType) {
							//清空当前数据
							mlist.clear();
							// paint clears mlist again and rebuilds the adapter, so a refresh
							// fully replaces the rows even if the new page is empty.
							List<ApprovalContractBean> list = JSON.parseArray(obj.getString("result"), ApprovalContractBean.class);
							paint(list);
						} else if (2 == loadType) {
							List<ApprovalContractBean> list = JSON.parseArray(obj.getString("result"), ApprovalContractBean.class);
							// An empty later page is not appended, and the user sees no message.
							if (list.size() != 0) {
								paintMore(list);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				if (2 == loadType) {
					// Example: page is 2 after a pull-up. If the request fails it goes back to 1,
					// so the next pull-up asks for page 2 again.
					page = page - 1;
				}
				Toast.makeText(PersonApprovalListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * @param list
	 * 描述：刷新加载第一页
	 */
	private void paint(List<ApprovalContractBean> list) {
		mlist.clear();
		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i));
		}

		// A new adapter is created on every refresh. This drops the scroll position, and the
		// adapter keeps a reference to mlist.
		adapter = new MyAdapter(this, mlist);
		mlistView.setAdapter(adapter);
	}

	/**
	 * @param list
	 *        
	 * 描述：加载后续页
	 */
	private void paintMore(List<ApprovalContractBean> list) {
		for (int i = 0; i < list.size(); i++) {
			mlist.add(list.get(i));
		}
		// After a later page is appended, the list jumps to its last position.
		if (1 != page) {
			mlistView.setSelection(mlistView.getCount());
		}
		// This covers a later page that arrives before any first page has created an adapter.
		if (adapter == null) {
			adapter = new MyAdapter(this, mlist);
			mlistView.setAdapter(adapter);
		} else {
			// update receives mlist, which is already the adapter's list, so this mainly triggers
			// a redraw.
			adapter.update(mlist);
		}
	}

	/**
	 * 停止加载或刷新
	 */
	private void onLoad() {
		// onLoad runs right after load starts, not when the response arrives, so the pull
		// indicators stop before the data is shown.
		mlistView.stopRefresh();
		mlistView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mlist.clear();
				page = 1;
				// adapter is only created in paint(), so before a first page has loaded it is
				// null and is skipped here.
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
		// page is advanced before the request. A failed load-more rolls it back, but an empty
		// one still skips that page number on the next pull-up.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Example: from page 1 this sends page=2 with load type 2, and the rows are
				// appended rather than replaced.
				page = page + 1;
				load(2);
				onLoad();
			}
		}, 500);
		
	}
	/**
	 * MyAdapter 内部类 用来显示列表
	 */
	class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ApprovalContractBean> data = new ArrayList<ApprovalContractBean>();
		/**
		 * data is the caller's list object. Clearing or filling mlist changes what this adapter
		 * shows.
		 */
		public MyAdapter(Context context, List<ApprovalContractBean> mlist) {
			mContext = context;
			data = mlist;
		}
		public void clear() {
			data.clear();
			// This notifies through the activity's adapter field. When called from onRefresh, that
			// field is this same instance.
			adapter.notifyDataSetChanged();
		}
		public void update(List<ApprovalContractBean> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}
		public int getCount() {
			return data.size();
		}
			
		public Object getItem(int position) {
			return data.get(position);
		}

		public long getItemId(int position) {
			// Positions double as ids, so ids change whenever rows are added or removed before
			// them.
			return position;
		}
		
		public View getView(int position, View convertView, ViewGroup parent) {
			final ApprovalContractBean item = (ApprovalContractBean) getItem(position);
			viewHolder vh;
			// A new row view is inflated only when no recycled view is offered. Its child views
			// are cached in a viewHolder stored as the tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_approval_contract, null);
				vh = new viewHolder();
				vh.item_imgHead = (ImageCircleView) convertView.findViewById(R.id.item_imgHead);
				vh.item_name = (TextView) convertView.findViewById(R.id.item_name);
				vh.item_time = (TextView) convertView.findViewById(R.id.item_time);
				vh.item_status = (TextView) convertView.findViewById(R.id.item_status);
				vh.item_img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.item_typeName = (TextView) convertView.findViewById(R.id.item_typeName);
				convertView.setTag(vh);
			} else {
				vh = (viewHolder) convertView.getTag();
			}
			// A null item leaves the recycled row's old texts and image in place.
			if (item != null) {
				vh.item_name.setText(item.getName());//申请人
				vh.item_typeName.setText(item.getWork_name());//申请类型
				vh.item_time.setText(item.getApply_time());//申请时间
				// 查看状态（0.未查看，1.已查看）
				if ("0".equals(item.getView_status())) {
					vh.item_img.setVisibility(View.VISIBLE);
				} else if ("1".equals(item.getView_status())) {
					vh.item_img.setVisibility(View.GONE);
				}
				// 状态0，待审核，1审核通过 2不通过
				if ("0".equals(item.getStatus())) {
					vh.item_status.setText(R.string.wait_pending);
					vh.item_status.setTextColor(getResources().getColor(R.color.tv_color_blue));
				} else if ("1".equals(item.getStatus())) {
					vh.item_status.setText(R.string.has_agreed);
					vh.item_status.setTextColor(getResources().getColor(R.color.green));
				} else if ("2".equals(item.getStatus())) {
					vh.item_status.setText("不同意");
					vh.item_status.setTextColor(getResources().getColor(R.color.red));
				}
				// 申请人头像
				Picasso.with(PersonApprovalListActivity.this)
				.load("http://app.example/" + item.getHead_pic())
				.into(vh.item_imgHead);
			}
			//点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				
				// The listener is replaced on every getView, so it always refers to the row's
				// current item.
				@Override
				public void onClick(View v) {
					Intent intent =new Intent();
					// Each detail screen receives the approval id, work_id, work_user_id and
					// work_name.
					intent.putExtra("id", item.getItem_id());//审批id
					intent.putExtra("work_id", item.getWork_id());
					intent.putExtra("work_user_id", item.getWork_user_id());
					intent.putExtra("work_name", item.getWork_name());//类型
					// The target screen depends only on work_name. Resignation and regularisation
					// share one activity, and transfer, recruitment and salary each have their
					// own.
					if ("离职申请".equals(item.getWork_name())) {
						intent.setClass(mContext, PositiveAndPeparturApprovalActivity.class);
					}else if ("转正申请".equals(item.getWork_name())) {
						intent.setClass(mContext, PositiveAndPeparturApprovalActivity.class);
					}else if ("岗位调动申请".equals(item.getWork_name())) {
						intent.setClass(mContext, AuthoritiesApprovalActivity.class);
					}else if ("招聘申请".equals(item.getWork_name())) {
						intent.setClass(mContext, RecureApprovalActivity.class);
					}else if ("薪资调整申请".equals(item.getWork_name())) {
						intent.setClass(mContext, SalaryApprovalActivity.class);
					}
					startActivity(intent);
				}
			});
			return convertView;
		}

	}

	/**
	 * Holds one row's child views so that recycled rows skip findViewById.
	 */
	private class viewHolder {
		ImageView item_img;//未查看的红点
		TextView item_typeName;//申请类型
		ImageCircleView item_imgHead;//申请人头像
		TextView item_name;//申请人
		TextView item_time;//申请时间
		TextView item_status;//审批状态
	}
	
}
