/*
 * Shows one department's sub-departments and positions in two lists. They are loaded from the
 * server for the department id passed in the launching intent and reloaded by refresh every time
 * the screen resumes. Tapping a row's action icon copies that row's id, name and leader flag into
 * shared fields and opens an action dialog. Its choices (rename, move, delete, set or cancel
 * leader) send requests built from those fields and refresh on success. Tapping a sub-department
 * row opens another instance of this screen for it. The title-bar plus button opens a popup for
 * adding a department or position under this one.
 */
package com.talvalor.officetwo.activity.start;

import android.app.Dialog;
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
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
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**组织架构中部门点击后的页面*/
public class DepartAndPostionDetailActivity extends BaseActivity implements OnClickListener{
	/**
	 * my_list shows the sub-departments through MyOrgAdapter; mList shows the positions through
	 * SlideAdapter.
	 */
	private mListView my_list, mList;
	private Button btn_move;
	/**
	 * Hold the row most recently picked by an action icon: its leader flag ("0" or "1"), its id
	 * and its name, plus type "1" for a department or "2" for a position. dialog and the request
	 * methods read these, so an adapter must set them before calling dialog.
	 */
	private String isLeader = "", id = "",type="",reName="";
	/**
	 * Value sent as is_leader by setIslead; dialog(2) sets it to the opposite of the picked
	 * position's flag.
	 */
	private int leader_num;

	private SlideAdapter mAdapter;
	private MyOrgAdapter myAdapter;
	private LinearLayout ly_left_back, ly_rigt_add;
	private TextView mTitle;
	private ImageView img_add;
	ImageView img_zy_know, img_zy_know_01;
	RelativeLayout rl_zy, rl_zy_02;

	/**
	 * Layout params of the first dialog row, widened to the screen width and reused for whichever
	 * row dialog makes visible.
	 */
	ViewGroup.LayoutParams para;
	int screenWidth;
	int count = 0;

	/**
	 * Both lists are shared by reference with the adapters, so adding to or clearing them here is
	 * what the lists display once notified.
	 */
	private List<MessageItem> mlist_side = new ArrayList<MessageItem>();
	private List<OrgarchiteBean> mlist = new ArrayList<OrgarchiteBean>();
	private Context mContext;
	/**
	 * Department name and id received from the launching screen or from a tapped sub-department
	 * row.
	 */
	private String tv_title;
	private String departId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_postion_depart);
		mContext = DepartAndPostionDetailActivity.this;
		
		// The name is saved through SharedPrefUtil before initView runs, because initView reads
		// the title back from there. No data is loaded here; the first load happens in onResume.
		Intent intent = getIntent();
		tv_title = intent.getStringExtra("departmentName");
		departId = intent.getStringExtra("departId");
		SharedPrefUtil.setDepartName(tv_title);
		screenWidth = MathUtil.getPhonePX(this);
		initView();
		setOnlistenter();
	}
	
	@Override
	protected void onResume() {
		// Reloading on every resume makes items created in AddTeamTwoActivity or AddPosActivity
		// appear on return, and it is also the first load after onCreate.
		super.onResume();
		refresh();
	}

	/**
	 * Shows the back and plus areas in the title bar and finds the two lists, the two rl_zy layers
	 * and their buttons.
	 */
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
		mList = (mListView) findViewById(R.id.list);
		rl_zy = (RelativeLayout) findViewById(R.id.rl_zy);
		rl_zy_02 = (RelativeLayout) findViewById(R.id.rl_zy_02);
		img_zy_know_01 = (ImageView) findViewById(R.id.img_zy_know_01);
		img_zy_know = (ImageView) findViewById(R.id.img_zy_know);
		btn_move = (Button) findViewById(R.id.btn_delete);
	}

	private void setOnlistenter() {
		ly_left_back.setOnClickListener(this);
		btn_move.setOnClickListener(this);
		ly_rigt_add.setOnClickListener(this);
		img_zy_know_01.setOnClickListener(this);
		img_zy_know.setOnClickListener(this);
	}
	
	/**
	 * Builds new adapters around the shared lists and attaches them. myAdapter and mAdapter stay
	 * null until this first runs inside loadData.
	 */
	private void renewalManageSetadapter() {
		 mAdapter = new SlideAdapter(mContext, mlist_side);
		mList.setAdapter(mAdapter);
		 myAdapter = new MyOrgAdapter(mContext, mlist);
		my_list.setAdapter(myAdapter);
	}
	
	/**
	 * Asks the server for this department's children by company id and departId, keeping a
	 * progress dialog up until either callback runs. Items are appended, so callers must clear
	 * both lists first, as refresh does.
	 */
	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/department/sub-department-list";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", departId);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "加载中...");
		client.get(url, params,new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(responseBody));
							if (JsonUtil.isSuccess(obj)) {
								JSONObject result = obj.getJSONObject("result");
								// Each subDepart entry becomes an OrgarchiteBean holding its name
								// and id.
								JSONArray departList = result.getJSONArray("subDepart");
								for (int i = 0; i < departList.length(); i++) {
									JSONObject itemObject = departList.getJSONObject(i);
									OrgarchiteBean depList = new OrgarchiteBean();
									depList.setName(itemObject.getString("name"));
									depList.setId(itemObject.getString("id"));
									mlist.add(depList);
									
									renewalManageSetadapter();
									myAdapter.notifyDataSetChanged();
								}
								
								// Each comPosition entry becomes a MessageItem holding id, name
								// and the is_leader flag that SlideAdapter and dialog compare with
								// "0" and "1".
								JSONArray postionList = result.getJSONArray("comPosition");
								for (int i = 0; i < postionList.length(); i++) {
									JSONObject itemObject = postionList.getJSONObject(i);
			                         MessageItem posList = new MessageItem();
			                         posList.setId(itemObject.getString("id"));
			                         posList.setName(itemObject.getString("name"));
			                         posList.setIs_leader(itemObject.getString("is_leader"));
			                         mlist_side.add(posList);
			                         
								renewalManageSetadapter();
                                 mAdapter.notifyDataSetChanged();
								}
								
		                // While the org_03 flag is set, rl_zy is shown in place of the plus button
		                // only when both lists came back empty. Otherwise it is hidden and the
		                // plus button stays available.
		                if (SharedPrefUtil.getOrg_03()) {
							if (mlist.size() == 0 && mlist_side.size() == 0) {
								rl_zy.setVisibility(View.VISIBLE);
								ly_rigt_add.setVisibility(View.GONE);
							}else {
								rl_zy.setVisibility(View.GONE);
								ly_rigt_add.setVisibility(View.VISIBLE);
							}
						}
							} else {
								// A reply the server marks as unsuccessful has its message shown
								// by JsonUtil.
								JsonUtil.toastWrongMsg(DepartAndPostionDetailActivity.this,obj);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						// The error body is parsed for a "message" field. A body that is not JSON
						// ends in the catch, so no toast is shown.
						dlg.dismiss();
						try {
							String msg = (new JSONObject(new String(responseBody)))
									.getString("message");
							toast(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	/**
	 * Clears both lists and notifies the adapters before reloading. A list can only be non-empty
	 * after loadData has created the adapters, so the notify calls never reach a null adapter.
	 */
	private void refresh() {
		if ((mlist.size() != 0) && (mlist != null)) {
			mlist.clear();
			myAdapter.notifyDataSetChanged();
		}
		
		if ((mlist_side.size() != 0) && (mlist_side != null)) {
			mlist_side.clear();
			mAdapter.notifyDataSetChanged();
		}
		
		if (mlist_side.size() == 0 && mlist.size() == 0) {
		}
		loadData();
	}
	/**
	 * Builds the action sheet for the picked row. dialogType 1 (department) hides the leader row
	 * and widens the rename row. dialogType 2 (position) shows either the set or the cancel leader
	 * row. Example: isLeader "0" shows Txt01 and sets leader_num to 1, so choosing it sends
	 * is_leader=1.
	 */
	private void dialog(final int dialogType) {
		// 填充弹窗布局
		View view = View.inflate(this, R.layout.org_popwindow_dialog, null);
		// 找到各个文本项
		TextView Txt01 = (TextView) view.findViewById(R.id.tv_setleader);
		TextView Txt02 = (TextView) view.findViewById(R.id.tv_cancel_leader);
		TextView Txt03 = (TextView) view.findViewById(R.id.tv_rename);
		TextView Txt04 = (TextView) view.findViewById(R.id.tv_move);
		TextView Txt05 = (TextView) view.findViewById(R.id.tv_delete);
		TextView Txt06 = (TextView) view.findViewById(R.id.tv_cancel);
		View v = view.findViewById(R.id.select_Gender_V);
		// Only the width is changed; the same params object is then given to the row that stays
		// visible.
		para = Txt01.getLayoutParams();
		para.width = screenWidth;

		if (dialogType == 1) {// 部门
			type = "1";
			Txt01.setVisibility(View.GONE);
			Txt03.setLayoutParams(para);
		} else if (dialogType == 2) {// 岗位
			type = "2";
			if ("0".equals(isLeader)) {
				Txt01.setVisibility(View.VISIBLE);
				Txt01.setLayoutParams(para);
				leader_num = 1;
			} else if ("1".equals(isLeader)) {
				Txt01.setVisibility(View.GONE);
				Txt02.setVisibility(View.VISIBLE);
				Txt02.setLayoutParams(para);
				leader_num = 0;
			}
		}
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		//设为/取消部门负责人
		Txt01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setIslead();
				dialog.cancel();
			}
		});
		
		Txt02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setIslead();
			   dialog.cancel();
			}
		});
		//重命名
		Txt03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogRename(dialogType);
				dialog.cancel();
			}
		});
		//移动至
		Txt04.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Passes the picked item's id under "departId" with tag "1" and type, so
				// MoveOrgActivity can tell a department from a position.
				Intent intent = new Intent();
				intent.setClass(mContext, MoveOrgActivity.class);
				intent.putExtra("departId", id);
				intent.putExtra("tag", "1");
				intent.putExtra("type", type);
				startActivityForResult(intent, 501);
				dialog.cancel();
			}
		});
		//删除
		Txt05.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogDetele();
				dialog.cancel();
			}
	   });
		//取消
		Txt06.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
		//取消
		v.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on the result code, so any started activity returning 501 closes this
		// screen.
		switch (resultCode) {
		case 501:
			finish();
			break;
		}
	}
	
	/**
	 * Text entry prefilled with the picked row's name when reName is not empty. Confirming trims
	 * the text and hands it to changeName together with renameType, which selects the endpoint.
	 */
	private void dialogRename(final int renameType) {
		View view = View.inflate(this, R.layout.dialog_rename, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		final EditText et_name = (EditText) view.findViewById(R.id.et_name);
		if(!"".equals(reName)){
			et_name.setText(reName);
		}
		tv_title.setText("重命名");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				String name = et_name.getText().toString().trim();
				changeName(name, renameType);
				dialog.cancel();
			}
		});
	}

	/**
	 * Sends the picked id with the company id. A successful reply shows the server's message and
	 * reloads both lists.
	 */
	private void deleteData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/department/delete-depart";
		params.put("id", id);
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JsonUtil.toastWrongMsg(DepartAndPostionDetailActivity.this,obj);
						refresh();
					} else {
						JsonUtil.toastWrongMsg(DepartAndPostionDetailActivity.this, obj);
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
					String msg = (new JSONObject(new String(responseBody)))
							.getString("message");
							toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * type 1 selects the department rename endpoint and type 2 the position one. The picked id,
	 * company id, user id and the new name are sent, and the lists are refreshed only when the
	 * reply reports success.
	 */
	private void changeName(String str,int type) {
		String url = "";
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		if (type == 1) {
			url = "http://api.example/apis/department/rename-department";
		} else if (type == 2) {
			url = "http://api.example/apis/department/rename-department-position";
		}
		params.put("id", id);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("rename", str);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,	byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						refresh();
					} 
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					String msg = (new JSONObject(new String(responseBody))).getString("message");
							toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Back closes the screen and the plus area opens the add popup. The two img_zy buttons step
	 * through the rl_zy and rl_zy_02 layers.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_ll:
			showPopupWindow(view);
			break;
		// First step: rl_zy is replaced by rl_zy_02.
		case R.id.img_zy_know:
			rl_zy.setVisibility(View.GONE);
			rl_zy_02.setVisibility(View.VISIBLE);
			break;
		// Last step: both layers are hidden, the plus button returns, and the org_03 flag is
		// cleared so loadData never shows rl_zy again.
		case R.id.img_zy_know_01:
			rl_zy.setVisibility(View.GONE);
			rl_zy_02.setVisibility(View.GONE);
			ly_rigt_add.setVisibility(View.VISIBLE);
			SharedPrefUtil.setOrg_03(false);
			break;
	 }
	}
	
	/**
	 * Confirmation before deleting; only the right button calls deleteData, for whatever id was
	 * last picked.
	 */
	private void dialogDetele(){
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定删除吗");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		
		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteData();
				dialog.cancel();
			}
		});
	}
	
	/**
	 * Popup with two entries that open AddTeamTwoActivity or AddPosActivity, passing this screen's
	 * departId rather than a picked row's id. The two listeners share one Intent, and each sets
	 * its own target class just before starting it.
	 */
	private void showPopupWindow(View view) {
		View contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_chattype, null);
		final Intent intent = new Intent();
		final PopupWindow popupWindow = new PopupWindow(contentView,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
		TextView Txt01 = (TextView) contentView.findViewById(R.id.tv_add_depart);
		TextView Txt02 = (TextView) contentView.findViewById(R.id.tv_add_pos);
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
		
		popupWindow.setTouchable(true);
		// Returning false lets every touch reach the popup's normal handling.
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		// Drops the popup below the plus area, shifted 110 px left and 10 px down.
		popupWindow.showAsDropDown(view, -110, 10);
	}
	
//设为/取消岗位负责人
	private void setIslead() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/department/leader-position";
		params.put("id", id);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("is_leader", leader_num);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						dlg.dismiss();
						try {
							JSONObject obj = new JSONObject(new String(
									responseBody));
							if (JsonUtil.isSuccess(obj)) {
								refresh();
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
							String msg = (new JSONObject(new String(
									responseBody))).getString("message");
							toast(msg);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * Cached views of one position row, kept in the row's tag so recycled rows skip the lookups.
	 */
	private static class ViewHolder {
		ImageView img_isLeader,img_do_thing;
		TextView position;
		
	}
	/**
	 * Adapter for the position list, reading the activity's mlist_side through its own reference
	 * to the same list.
	 */
	class SlideAdapter extends BaseAdapter {
		Context mContext;
		List<MessageItem> mlist_side;

		public SlideAdapter(Context context, List<MessageItem> mlist) {
			mContext = context;
			mlist_side = mlist;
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
			final int pos = position;
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_postion, null);
				holder.img_isLeader = (ImageView) convertView.findViewById(R.id.img_lead_post);
				holder.img_do_thing = (ImageView) convertView.findViewById(R.id.img_do_thing);
				holder.position = (TextView) convertView
						.findViewById(R.id.item_postion);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (mlist_side.size() != 0) {
				MessageItem item = mlist_side.get(position);
				if (item != null) {
					holder.position.setText(item.getName());
					// Visibility is set on every bind for flags "0" and "1" because recycled rows
					// keep the previous item's state.
					if ("0".equals(item.getIs_leader())) {
						holder.img_isLeader.setVisibility(View.GONE);
					} else if("1".equals(item.getIs_leader())){
						holder.img_isLeader.setVisibility(View.VISIBLE);
					}
				}

				// The listener is replaced on each bind so it captures this row's index. It copies
				// the position's flag, id and name into the activity fields before opening
				// dialog(2).
				holder.img_do_thing
						.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View arg0) {
								isLeader = mlist_side.get(pos).getIs_leader();
								id = mlist_side.get(pos).getId();
								reName=mlist_side.get(pos).getName();
								dialog(2);
							}
						});
			}
			return convertView;
		}
	}
	
	/**
	 * Adapter for the sub-department list, sharing the activity's mlist.
	 */
	class MyOrgAdapter extends BaseAdapter {
		Context mContext;
		List<OrgarchiteBean> mlist;
		public MyOrgAdapter(Context context, List<OrgarchiteBean> list) {
			mContext = context;
			mlist = list;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			final int pos = position;
			ViewHelper helper;
			if (convertView == null) {
				helper = new ViewHelper();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_organiztional_new_02,null);
				helper.departmentName = (TextView) convertView.findViewById(R.id.tv_dept_name);
				helper.img_do_thing = (ImageView) convertView.findViewById(R.id.img_do_thing);
				convertView.setTag(helper);
			} else {
				helper = (ViewHelper) convertView.getTag();
			}
			OrgarchiteBean info = mlist.get(position);
			if ((mlist.size() != 0) && (info != null)) {
				helper.departmentName.setText(info.getName());
			}
			
			//点击进入子部门的子部门
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("departId", mlist.get(pos).getId());
					intent.putExtra("departmentName", mlist.get(pos).getName());
					intent.setClass(DepartAndPostionDetailActivity.this, DepartAndPostionDetailActivity.class);
					startActivity(intent);
				}
			});
			
			//点击图片弹窗
			helper.img_do_thing.setOnClickListener(new OnClickListener() {
				// Only id and reName are updated here; dialog(1) never reads isLeader.
				@Override
				public void onClick(View arg0) {
					id = mlist.get(pos).getId();
					reName=mlist.get(pos).getName();
					dialog(1);
				}
			});
			return convertView;
		}

		/**
		 * Cached views of one sub-department row.
		 */
		private class ViewHelper {
			TextView departmentName;
			ImageView img_do_thing;
		}
	}
}
