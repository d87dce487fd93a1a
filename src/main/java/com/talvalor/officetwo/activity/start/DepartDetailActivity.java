/*
 * Shows one department of the org structure: its sub-departments in one list and its positions in
 * a swipe list, both reloaded from the server on every onResume. refresh clears the two shared
 * lists and calls loadData, whose success handler fills them and rebuilds both adapters; tapping a
 * sub-department opens this same screen for that child. Position rows toggle the leader flag
 * through isLeader and delete themselves through deletePostion, each reading an id from a field
 * set just before the call. The title-bar button opens a popup to add a department or position,
 * and the delete button removes this department only when both lists are empty.
 */
package com.talvalor.officetwo.activity.start;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.MessageItem;
import com.talvalor.officetwo.beans.OrgarchiteBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.SilderListView;
import com.talvalor.officetwo.view.SliderView;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity that hosts both lists; it is also the click listener for the title bar and delete
 * button and the item listener for the sub-department list, so onClick dispatches by view id and
 * onItemClick by list position.
 */
@SuppressLint("UseSparseArrays")
public class DepartDetailActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private LinearLayout ly_left_back, ly_rigt_add;
	private TextView mTitle;
	private SilderListView mListView;
	private mListView my_list;
	private SlideAdapter mAdapter;
	private Button btn_delete;
	private Context mContext;
	private ImageView img_add;
	private MyOrgAdapter myAdapter;
	private boolean btn_isshow = false;
	/**
	 * departId comes from the launching intent and is the id sent by every request here except the
	 * position calls; postionId is written by a row's delete tap right before deletePostion reads
	 * it.
	 */
	private String tv_title, departId, flag, departId_sub, postionId;
	/**
	 * posId and isleader are set together by a position row's click and then read by isLeader, so
	 * they must be assigned before that call.
	 */
	String posId = "";

	/**
	 * Positions of this department, shared by reference with SlideAdapter; loadData appends to it
	 * and refresh clears it.
	 */
	private List<MessageItem> mlist_side = new ArrayList<MessageItem>();

	/**
	 * Sub-departments, shared by reference with MyOrgAdapter and indexed by onItemClick, so its
	 * order must match the list rows.
	 */
	private List<OrgarchiteBean> mlist = new ArrayList<OrgarchiteBean>();

	private int cur_pos = 0;

	private String itemId = "";
	// --------------( 是否领导 )----------------------------------------------------------
	int isleader = 0;

	/**
	 * Checked state of each position row's switch, keyed by row index: a key mapped to true means
	 * checked and an absent key means unchecked. SlideAdapter.getView syncs it from each item's
	 * is_leader and the row click updates it.
	 */
	@SuppressLint("UseSparseArrays")
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_depart_detail);
		mContext = this;
		Intent intent = getIntent();
		tv_title = intent.getStringExtra("departName");
		departId = intent.getStringExtra("departId");
		
		// The name is stored in SharedPrefUtil and initView reads it back for the title, so this
		// must run before initView.
		SharedPrefUtil.setDepartName(tv_title);
		flag = intent.getStringExtra("flag");

		initView();
		setOnlistenter();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Data is reloaded on every resume, including the first, so returning from the add screens
		// shows the new entries.
		refresh();
	}

	private void initView() {
		mTitle = (TextView) findViewById(R.id.titlebar_title);
		mTitle.setText(SharedPrefUtil.getDepartName());

		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		ly_rigt_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ly_rigt_add.setVisibility(View.VISIBLE);
		img_add = (ImageView) findViewById(R.id.titlebar_right_Img);
		img_add.setVisibility(View.VISIBLE);
		img_add.setBackgroundResource(R.drawable.add);
		my_list = (mListView) findViewById(R.id.my_listview);

		mListView = (SilderListView) findViewById(R.id.list);

		btn_delete = (Button) findViewById(R.id.btn_delete);

	}

	/**
	 * Builds fresh adapters over the two shared lists each time it is called; loadData calls it
	 * after every parsed item, so the adapters exist once at least one item has arrived.
	 */
	private void renewalManageSetadapter() {
		Log.e("进来了么~~~~~~~~~~~",
				"bbbbbbbbbbbbbbbbb==================+" + mlist.size());
		mAdapter = new SlideAdapter(mContext, mlist_side);
		mListView.setAdapter(mAdapter);
		myAdapter = new MyOrgAdapter(mContext, mlist);
		my_list.setAdapter(myAdapter);
	}

	private void setOnlistenter() {
		ly_left_back.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		ly_rigt_add.setOnClickListener(this);
		my_list.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Delete asks for confirmation first; dialogGetOut decides whether the request is actually
		// sent.
		case R.id.btn_delete:
			dialogGetOut();
			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;

		case R.id.titlebar_right_ll:
			showPopupWindow(v);
			break;
		}
	}

	// -------------------------加载数据----------------------------------------------------------
	private void loadData() {

		// Fetches the sub-departments and positions of departId for the company id from
		// SharedPrefUtil; results are appended, so refresh clears the lists before calling this.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.company.example/apis/department/sub-department-list";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", departId);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "加载中...");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The progress dialog is dismissed before parsing, so it also closes when parsing
				// throws.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");
						// 子部门
						JSONArray departList = result
								.getJSONArray("subDepart");
						// Each subDepart entry becomes an OrgarchiteBean with name and id; a
						// missing key throws, which stops the rest of the parsing while items
						// already added stay in the list.
						for (int i = 0; i < departList.length(); i++) {
							JSONObject itemObject = departList
									.getJSONObject(i);
							OrgarchiteBean depList = new OrgarchiteBean();
							depList.setName(itemObject.getString("name"));
							depList.setId(itemObject.getString("id"));
							mlist.add(depList);
							renewalManageSetadapter();
							myAdapter.notifyDataSetChanged();
						}
						// 岗位
						JSONArray postionList = result
								.getJSONArray("comPosition");
						// Each comPosition entry keeps its is_leader string, which SlideAdapter
						// reads as "1" for leader and "0" for not; every position gets the same
						// fixed function label.
						for (int i = 0; i < postionList.length(); i++) {
							JSONObject itemObject = postionList
									.getJSONObject(i);
							MessageItem posList = new MessageItem();
							posList.setId(itemObject.getString("id"));
							posList.setName(itemObject.getString("name"));
							posList.setIs_leader(itemObject
									.getString("is_leader"));

							posList.setFunctions("管理岗");

							mlist_side.add(posList);
							renewalManageSetadapter();
							mAdapter.notifyDataSetChanged();
						}
					} else {
						// A response that fails JsonUtil.isSuccess leaves both lists as refresh
						// left them, empty.
						JsonUtil.toastWrongMsg(DepartDetailActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					// The server's message field is shown; if the body is null or not JSON with
					// that key, the exception is only printed and no toast appears.
					String msg = new JSONObject(new String(responseBody))
							.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	
	// -------------------设置是否为领导--------------------------------------------------------------
	private void isLeader() {
		// Sends the leader flag for one position: id is posId and is_leader is isleader (0 or 1),
		// both set by the row click just before this call.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.company.example/apis/department/leader-position";
		params.put("id", posId);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("is_leader", isleader);

		final ProgressDialog dlg = ProgressDialog
				.show(DepartDetailActivity.this, "", "加载中...");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// On success the response is handed to JsonUtil.toastWrongMsg and nothing
						// is reloaded, because the row's switch, state and the item's is_leader
						// were already changed before the request.
						JsonUtil.toastWrongMsg(mContext, obj);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					String msg = new JSONObject(new String(responseBody))
							.getString("message");
					toast(msg);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// --------------------删除岗位--------------------------------------------------------------
	private void deletePostion() {
		// Deletes the position whose id the row's delete area stored in postionId.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.company.example/apis/department/delete-position";
		params.put("id", postionId);
		params.put("company_id", SharedPrefUtil.getCompID());

		final ProgressDialog dlg = ProgressDialog
				.show(DepartDetailActivity.this, "", "加载中...");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// refresh clears and reloads both lists so the removed position
						// disappears.
						refresh();

					} else {
						JsonUtil.toastWrongMsg(DepartDetailActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					String msg = new JSONObject(new String(responseBody))
							.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// ------------------------------删除此部门--------------------------------------------------------------
	private void deleteThisDepart() {
		// Deletes this department by departId; dialogGetOut calls it only when both lists are
		// empty.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.company.example/apis/department/delete-depart";
		params.put("id", departId);
		params.put("company_id", SharedPrefUtil.getCompID());

		final ProgressDialog dlg = ProgressDialog
				.show(DepartDetailActivity.this, "", "加载中...");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Once the department is deleted there is nothing left to show, so the
						// screen is closed.
						ActivityUtil.finish(DepartDetailActivity.this);
					} else {
						JsonUtil.toastWrongMsg(DepartDetailActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					String msg = new JSONObject(new String(responseBody))
							.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// --------------添加popuwindow-----------------------------------------------
	private void showPopupWindow(View anchor) {
		/* 初始化弹窗 */

		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.pop_chattype, null);

		// One intent is shared by both popup items; each click sets its target class and puts
		// departId as the id extra before starting it.
		final Intent intent = new Intent();

		/* 弹窗框体 */
		final PopupWindow popupWindow = new PopupWindow(contentView,
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true);

		/* 初始化按钮 */

		TextView Txt01 = (TextView) contentView.findViewById(R.id.tv_add_depart);

		TextView Txt02 = (TextView) contentView.findViewById(R.id.tv_add_pos);

		/* 按钮点击实现 */
		Txt01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(mContext, AddTeamTwoActivity.class);
				intent.putExtra("id", departId);
				mContext.startActivity(intent);
				popupWindow.dismiss();
			}
		});

		Txt02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				intent.setClass(mContext, AddPosActivity.class);
				intent.putExtra("id", departId);
				mContext.startActivity(intent);
				popupWindow.dismiss();
			}
		});
		/* 设置可触摸 */
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				return false; // 这里如果返回true的话，touch事件将被拦截
				// 拦截后 PoPouwindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
			}
		});

		/* 设置背景显示 */
		popupWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.pop_bg));

		/* 设置弹窗位置 */
		popupWindow.showAsDropDown(anchor, -110, 10);
	}

	/**
	 * Confirmation dialog for deleting this department; the left button only cancels and the right
	 * one checks the lists.
	 */
	private void dialogGetOut() {
		View view = View.inflate(this, R.layout.dialog_del, null);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		tv_title.setText(getResources().getString(R.string.confrim_delete));
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check uses the lists as last loaded: for example, with one sub-department
				// and no positions, mlist.size() is 1, so a toast asks to remove the
				// sub-departments and positions first and no request is sent.
				if (mlist.size() == 0 && mlist_side.size() == 0) {
					deleteThisDepart();
					dialog.cancel();
				} else {
					toast("请删除本部门的子部门以及岗位！！");
					dialog.cancel();
				}

			}
		});

	}

	// -----------刷新当前页--------------------------------------------------------------
	private void refresh() {
		// On the first resume both lists are empty, so the adapters, still null until data
		// arrives, are not touched here.
		if (mlist.size() != 0 && mlist != null) {
			mlist.clear();
			myAdapter.notifyDataSetChanged();
		}

		if (mlist_side.size() != 0 && mlist_side != null) {
			mlist_side.clear();
			mAdapter.notifyDataSetChanged();
		}
		// Both lists were just cleared, so this branch always runs and the delete button becomes
		// visible on every refresh.
		if (mlist_side.size() == 0 && mlist.size() == 0) {
			btn_delete.setVisibility(View.VISIBLE);
		}
		// loadData appends to the lists, so the clears above keep a resume from duplicating rows.
		loadData();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes mlist directly, which holds because MyOrgAdapter shows mlist in order.
		String departId = mlist.get(position).getId();
		String departname = mlist.get(position).getName();
		Intent intent = new Intent();
		intent.putExtra("departId", departId);
		intent.putExtra("departName", departname);
		// Opens this same activity for the child department; no flag extra is passed, so the
		// child's flag is null.
		intent.setClass(this, DepartDetailActivity.class);
		startActivity(intent);

	}

	// --------------------------------Listview数据加载---------------------------------------------------------
	class MyOrgAdapter extends BaseAdapter {
		Context mContext;
		List<OrgarchiteBean> mlist;

		public MyOrgAdapter(Context context, List<OrgarchiteBean> list) {
			this.mContext = context;
			this.mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHelper helper;

			// A new row is inflated only when no convertView is offered, and its view lookup is
			// cached in the tag for reuse.
			if (convertView == null) {
				helper = new ViewHelper();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.org_list_item, null);

				helper.departmentName = (TextView) convertView
						.findViewById(R.id.tv_department);

				convertView.setTag(helper);
			} else {
				helper = (ViewHelper) convertView.getTag();
			}

			if (mlist.size() != 0) {
				OrgarchiteBean info = mlist.get(position);
				if (info != null) {
					helper.departmentName.setText(info.getName());
				}
			}
			return convertView;
		}

		private class ViewHelper {

			TextView departmentName;// 部门名称
		}
	}

	// --------------------------------侧滑删除功能使用---------------------------------------------------------
	private static class ViewHolder {

		public CheckBox btn_switch;

		public TextView position;

		public TextView functions;

		public ViewGroup deleteHolder;

		public LinearLayout ly_ll;

		/**
		 * Looks up the position row's views: the leader switch, the name, the function label, the
		 * area that triggers deletion and the clickable row body.
		 */
		ViewHolder(View view) {
			btn_switch = (CheckBox) view.findViewById(R.id.img_switch_btn);
			position = (TextView) view.findViewById(R.id.zhiwei_name);
			functions = (TextView) view.findViewById(R.id.zhiwei);
			deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
			ly_ll = (LinearLayout) view.findViewById(R.id.ly_ll);
		}

	}

	class SlideAdapter extends BaseAdapter {
		Context mContext;
		List<MessageItem> mlist_side;

		public SlideAdapter(Context context, List<MessageItem> mlist) {
			this.mContext = context;
			this.mlist_side = mlist;
		}

		@Override
		public int getCount() {
			return mlist_side.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist_side.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			// Recycled rows can be cast to SliderView because this method only ever returns
			// SliderView.
			SliderView slideView = (SliderView) convertView;

			final ViewHolder holder;
			final int pos = position;
			if (slideView == null) {
				View itemView = LayoutInflater.from(mContext).inflate(
						R.layout.silde_item, null);

				slideView = new SliderView(DepartDetailActivity.this);
				slideView.setContentView(itemView);
				holder = new ViewHolder(slideView);
				slideView.setTag(holder);
			} else {
				holder = (ViewHolder) slideView.getTag();
			}

			if (mlist_side.size() != 0) {
				MessageItem item = mlist_side.get(position);
				// shrink runs on every bind, whether the row is new or recycled, before it is
				// filled.
				slideView.shrink();

				if (item != null) {
					holder.position.setText(item.getName());
					holder.functions.setText("管理岗");
				}
				
				// is_leader "0" clears the row's state entry and "1" sets it; any other value
				// leaves whatever state already held for this index.
				if ("0".equals(item.getIs_leader())) {
					holder.btn_switch.setChecked(false);
					state.remove(position);
				} else if ("1".equals(item.getIs_leader())) {
					holder.btn_switch.setChecked(true);
					state.put(position, true);
				}
			}

			// The switch is finally set from state alone, so state decides what the row shows.
			holder.btn_switch.setChecked((state.get(position) == null ? false
					: true));
			holder.ly_ll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Tapping the row body flips the switch. Example: row 2 checked with is_leader
					// "1" becomes unchecked, state drops key 2, isleader becomes 0, posId takes
					// the item's id, the item is set to "0" and isLeader sends is_leader=0.
					if (holder.btn_switch.isChecked()) {
						holder.btn_switch.setChecked(false);
						state.remove(position);

						isleader = 0;
						posId = mlist_side.get(pos).getId();
						mlist_side.get(pos).setIs_leader("0");
						isLeader();

					} else {
						holder.btn_switch.setChecked(true);
						state.put(position, true);

						isleader = 1;
						posId = mlist_side.get(pos).getId();
						mlist_side.get(pos).setIs_leader("1");
						isLeader();
					}

				}
			});

			holder.deleteHolder.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The delete area stores this row's position id and deletes it at once; no
					// confirmation is asked.
					postionId = mlist_side.get(pos).getId();
					deletePostion();
				}
			});

			return slideView;
		}

	}

}
