/*
 * Shows the company's departments, fetched from the server, in a list, and lets the user add,
 * rename, move or delete them, then finish setup by logging in again. Every onResume calls
 * refreshDate, which empties mlist and calls orginChite to fetch it again; successful renames and
 * deletes also call refreshDate. Tapping a row's action icon stores that row's id and reName in
 * activity fields before the action dialog opens, and the rename, move and delete paths all read
 * those fields. The "flag" and "register_rag" intent extras choose which title-bar and completion
 * controls are shown. Two SharedPrefUtil flags decide whether guide overlays appear.
 */
package com.talvalor.officetwo.activity.start;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.MainActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.application.BaseApplication;
import com.talvalor.officetwo.beans.OrgarchiteBean;
import com.talvalor.officetwo.hx.applib.controller.DemoHXSDKHelper;
import com.talvalor.officetwo.hx.applib.controller.HXSDKHelper;
import com.talvalor.officetwo.hx.chatuidemo.db.UserDao;
import com.talvalor.officetwo.hx.chatuidemo.domain.User;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles clicks for the title bar, the complete button and both guide-overlay buttons, and row
 * clicks for the department list.
 */
public class OrganizationalStructureActivity extends BaseActivity implements
		OnClickListener, OnItemClickListener {

	private LinearLayout ly_left_back,ly_rigt_add;
	private ListView lv_org_list;
	private TextView tv_title;
	private ImageView btn_img_right;
	private Context mContext;
	private Button btn_complete;
	private MyOrgAdapter madapter;
	private boolean showAssert = false;
	int count = 0;
	/**
	 * The adapter keeps this same list reference, so clearing or appending here changes the rows
	 * shown once notifyDataSetChanged is called.
	 */
	private List<OrgarchiteBean> mlist = new ArrayList<OrgarchiteBean>();
	private String departName;
	/**
	 * id and reName hold the row whose action icon was tapped last, set in getView's listener.
	 * They start empty, so dialogRename leaves its field blank until a row is chosen. register_rag
	 * and flag are null when the extras are absent, and every check compares them as
	 * "x".equals(...), so null matches nothing.
	 */
	String id = "", reName = "",register_rag="",flag="";
	int screenWidth;// 获取屏幕宽度
	/**
	 * Borrowed from Txt01 in dialog() and reused for Txt03, so both views hold the same
	 * LayoutParams object.
	 */
	ViewGroup.LayoutParams para;
	/**
	 * Guide overlays, each closed by its matching img_zy_know button.
	 */
	RelativeLayout rl_zy,rl_zy_02;
	ImageView img_zy_know,img_zy_know_01;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organiztional_new_02);
		mContext = this;
		screenWidth=MathUtil.getPhonePX(this);
		register_rag=getIntent().getStringExtra("register_rag");
		flag=getIntent().getStringExtra("flag");

		// initView has to run first because setListeners attaches listeners to the views it finds.
		initView();
		setListeners();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, so changes made in AddTeamActivity,
		// DepartAndPostionDetailActivity or MoveOrgActivity show up on return.
		refreshDate();
	}

	private void refreshDate() {
		// madapter is null until orginChite adds its first item, and mlist only becomes non-empty
		// at that same point. The size check therefore keeps notifyDataSetChanged from running
		// before an adapter exists.
		if (mlist.size()!=0) {
			mlist.clear();
			madapter.notifyDataSetChanged();
		}
		orginChite();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("部门设置");
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		ly_rigt_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ly_rigt_add.setVisibility(View.VISIBLE);
		btn_complete = (Button) findViewById(R.id.btn_complete);
		lv_org_list = (ListView) findViewById(R.id.lv_orglist);
		lv_org_list.setOnItemClickListener(this);
		rl_zy = (RelativeLayout)findViewById(R.id.rl_zy);
		rl_zy_02 = (RelativeLayout)findViewById(R.id.rl_zy_02);
		img_zy_know = (ImageView)findViewById(R.id.img_zy_know);
		img_zy_know_01 = (ImageView)findViewById(R.id.img_zy_know_01);
		// A flag of "5" shows the back arrow and hides the complete button. Any other value, null
		// included, does the reverse.
		if ("5".equals(flag)) {
			btn_complete.setVisibility(View.GONE);
			ly_left_back.setVisibility(View.VISIBLE);
		}else {
			btn_complete.setVisibility(View.VISIBLE);
			ly_left_back.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		ly_left_back.setOnClickListener(this);
		ly_rigt_add.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		img_zy_know.setOnClickListener(this);
		img_zy_know_01.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete:
			// Finishes setup by logging in again with the phone and password stored in
			// SharedPrefUtil.
			login();

			break;
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_ll:
			Intent intent = new Intent();
			intent.setClass(mContext, AddTeamActivity.class);
			// Neither request code 500 nor 501 is checked on return; the reload in onResume picks
			// up any change.
			startActivityForResult(intent, 500);
			break;
		case R.id.img_zy_know:
			rl_zy.setVisibility(View.GONE);
			ly_rigt_add.setVisibility(View.VISIBLE);
			// Clears the stored flag so that orginChite stops showing the first guide on later
			// loads.
			SharedPrefUtil.setOrg_01(false);
			break;
		case R.id.img_zy_know_01:
			rl_zy_02.setVisibility(View.GONE);
			ly_rigt_add.setVisibility(View.VISIBLE);
			SharedPrefUtil.setOrg_02(false);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent();
		// The position indexes mlist directly, since no header views are added to the list.
		intent.putExtra("departId", mlist.get(position).getId());
		intent.putExtra("departmentName", mlist.get(position).getName());
		intent.setClass(OrganizationalStructureActivity.this,
				DepartAndPostionDetailActivity.class);
		startActivityForResult(intent, 501);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result code falls through to default, so nothing is done with the returned data.
		switch (resultCode) {
		default:
			break;
		}
	}

	private void dialog() {
		View view = View.inflate(this, R.layout.org_popwindow_dialog, null);
		TextView Txt01 = (TextView) view.findViewById(R.id.tv_setleader);
		TextView Txt02 = (TextView) view.findViewById(R.id.tv_cancel_leader);
		TextView Txt03 = (TextView) view.findViewById(R.id.tv_rename);
		TextView Txt04 = (TextView) view.findViewById(R.id.tv_move);
		TextView Txt05 = (TextView) view.findViewById(R.id.tv_delete);
		TextView Txt06 = (TextView) view.findViewById(R.id.tv_cancel);
		View v = view.findViewById(R.id.select_Gender_V);
		// The params are widened to the screen width and applied to the rename option. Txt01 is
		// then hidden, so only Txt03 visibly takes that width.
		para=Txt01.getLayoutParams();
		para.width=screenWidth;
		Txt01.setVisibility(View.GONE);
		Txt03.setLayoutParams(para);
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		Txt01.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();

			}
		});
		Txt02.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		Txt03.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The rename dialog opens before this menu is cancelled, and it is prefilled from
				// reName.
				dialogRename();
				dialog.cancel();
			}
		});
		Txt04.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("tag", "1");
				intent.putExtra("type", "1");
				// Sends the id of the selected department to MoveOrgActivity; the list refreshes
				// through onResume.
				intent.putExtra("departId", id);
				intent.setClass(mContext, MoveOrgActivity.class);
				startActivityForResult(intent, 501);
				dialog.cancel();
			}
		});
		Txt05.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Deletion goes through a confirmation dialog; only its right button calls
				// deleteData.
				dialogDetele();
				dialog.cancel();
			}
		});
		Txt06.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// Tapping the dialog's backdrop view also closes it.
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});
	}

	/**
	 * Builds a new adapter around the same mlist each time, so the ListView always shows the
	 * activity's live list.
	 */
	private void renewalManageSetadapter() {
		madapter = new MyOrgAdapter(mContext, mlist);
		lv_org_list.setAdapter(madapter);
	}

	/**
	 * A plain adapter over the shared list that reports the row position as the item id.
	 */
	class MyOrgAdapter extends BaseAdapter {
		Context mContext;
		List<OrgarchiteBean> mlist;

		public MyOrgAdapter(Context mContext, List<OrgarchiteBean> mlist) {
			this.mContext = mContext;
			this.mlist = mlist;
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
			ViewHelper helper = null;
			// Reuses recycled rows through the ViewHelper stored in the view's tag, which avoids
			// repeating findViewById calls.
			if (convertView == null) {
				helper = new ViewHelper();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_organiztional_new_02, null);
				helper.departmentName = (TextView) convertView.findViewById(R.id.tv_dept_name);
				helper.img_do_thing = (ImageView) convertView.findViewById(R.id.img_do_thing);
				convertView.setTag(helper);
			} else {
				helper = (ViewHelper) convertView.getTag();
			}
			OrgarchiteBean info = mlist.get(position);
			if (mlist.size()!=0 && info != null) {
				helper.departmentName.setText(info.getName());
			}

			// The listener is set again on every bind, so a recycled row acts on its current
			// position and not the one it was built for.
			helper.img_do_thing.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stores the selection in activity fields first, because the dialogs and
					// requests read id and reName and take no arguments.
					id = mlist.get(pos).getId();
					reName = mlist.get(pos).getName();
					dialog();
				}
			});

			return convertView;
		}

		private class ViewHelper {
			TextView departmentName;
			ImageView img_do_thing;
		}
	}

	/**
	 * Loads the department list for the stored user and company. A progress dialog stays up until
	 * either callback dismisses it.
	 */
	private void orginChite() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.orgdesk.example/apis/department/organize-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "加载中...");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					// Expects {"result":[{"name":...,"id":...}, ...]}. A missing key throws
					// JSONException, which is caught below; any items added before the failure
					// stay in the list, and the guide and button updates that follow are skipped.
					JSONObject obj = new JSONObject(new String(responseBody));
					JSONArray result = obj.getJSONArray("result");
					for (int i = 0; i < result.length(); i++) {
						JSONObject itemObject = result.getJSONObject(i);
						String name = itemObject.getString("name");
						String id = itemObject.getString("id");
						OrgarchiteBean depList = new OrgarchiteBean();
						depList.setName(name);
						depList.setId(id);
						mlist.add(depList);
						// The adapter is set after each appended item. With an empty result array
						// this never runs, so madapter keeps its previous value, which is null on
						// the first load.
						renewalManageSetadapter();
						madapter.notifyDataSetChanged();
					}
					
					// The first guide shows only while its flag is set. For example, 0 departments
					// makes the overlay visible and hides the add button; 3 departments hides the
					// overlay.
					if (SharedPrefUtil.getOrg_01()) {
						if(mlist.size()==0){
							rl_zy.setVisibility(View.VISIBLE);
							ly_rigt_add.setVisibility(View.GONE);
						}else {
							rl_zy.setVisibility(View.GONE);
							ly_rigt_add.setVisibility(View.VISIBLE);
						}
					}

					// The second guide is only considered once a department exists and its flag is
					// still set. loadBaseSetting then decides whether to show it.
					if (mlist.size()!=0 && SharedPrefUtil.getOrg_02()) {
						loadBaseSetting();
					}
					
					// In the registration flow the back arrow is hidden. The button's label
					// depends on whether departments exist, but both labels call login().
					if("1".equals(register_rag)){
						ly_left_back.setVisibility(View.GONE);
						if(mlist.size()!=0){
							btn_complete.setText("完成部门设置");
						}else {
							btn_complete.setText("跳过此步骤");
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				dlg.dismiss();

				// If the body is null or lacks "message", the exception is caught and only logged,
				// so no toast appears.
				try {
					String message = new JSONObject(new String(responseBody))
							.getString("message");
					toast(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Confirms before deleting; the left button only closes the dialog.
	 */
	private void dialogDetele() {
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
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteData();
				dialog.cancel();
			}
		});
	}

	/**
	 * Prefills the field with the selected name. The trimmed text is passed to changeName without
	 * any empty check here.
	 */
	private void dialogRename() {
		View view = View.inflate(this, R.layout.dialog_rename, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		final EditText et_name = (EditText) view.findViewById(R.id.et_name);
		if (!"".equals(reName)) {
			et_name.setText(reName);
		}
		tv_title.setText("重命名");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String name = et_name.getText().toString().trim();
				changeName(name);
				dialog.cancel();
			}
		});
	}

	/**
	 * Deletes the last-selected department by id. On success it shows the server's message and
	 * reloads the list.
	 */
	private void deleteData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.orgdesk.example/apis/department/delete-depart";
		params.put("id", id);
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Both branches call toastWrongMsg, so the server's message is shown
						// whether or not the delete succeeded.
						JsonUtil.toastWrongMsg(OrganizationalStructureActivity.this, obj);
						refreshDate();
					} else {
						JsonUtil.toastWrongMsg(OrganizationalStructureActivity.this, obj);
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
					String message = new JSONObject(new String(responseBody))
							.getString("message");
					toast(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	/**
	 * Renames the last-selected department. The list reloads only when JsonUtil.isSuccess passes;
	 * a reply that is not a success shows nothing.
	 */
	private void changeName(String name) {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.orgdesk.example/apis/department/rename-department";
		params.put("id", id);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("rename", name);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						refreshDate();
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
					String message = new JSONObject(new String(responseBody))
							.getString("message");
					toast(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * Runs without a progress dialog. If result.position is "0", the second guide is shown and the
	 * add button hidden; any other value hides the guide. Failures are ignored.
	 */
	private void loadBaseSetting() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.orgdesk.example/apis/common/base-set";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					JSONObject result = obj.getJSONObject("result");
					String resultStauts=result.getString("position");
					if("0".equals(resultStauts)){
						rl_zy_02.setVisibility(View.VISIBLE);
						ly_rigt_add.setVisibility(View.GONE);
					}else {
						rl_zy_02.setVisibility(View.GONE);
						ly_rigt_add.setVisibility(View.VISIBLE);
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
			}
		});
	}
	
	/**
	 * Unlike the other requests, login keeps its progress dialog in a field, and the response
	 * handler dismisses it through that field.
	 */
	ProgressDialog dlg;
	/**
	 * Logs in again with the stored credentials and routes by the returned status. "1" opens
	 * WaitJoinTeamActivity, "5" opens MainActivity02, and any other status logs into chat, caches
	 * the user and opens MainActivity.
	 */
	private void login() {
		String phone = SharedPrefUtil.getPhone();
		String pwd = SharedPrefUtil.getPwd();

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.orgdesk.example/apis/user/login";

		params.put("username", phone);
		params.put("password", pwd);
		dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// The result is read in its string form and parsed again into its own
						// object.
						JSONObject o = new JSONObject(obj.getString("result"));
						final String status = o.getString("status");
						if ("1".equals(status) ) {
							dlg.dismiss();
							Intent intent = new Intent();
							String compName = o.getString("companyname");
							String name = o.getString("name");
							intent.putExtra("compName", compName);
							intent.putExtra("name", name);
							intent.setClass(OrganizationalStructureActivity.this,
									WaitJoinTeamActivity.class);
							// This activity stays on the back stack here; only the last branch
							// finishes it.
							startActivity(intent);
						}else if("5".equals(status)){
							dlg.dismiss();
							// Only id, name and head picture are cached on this path; the full
							// doShared caching is not done.
							SharedPrefUtil.setUserID(o.getString("id"));
							SharedPrefUtil.setUserName(o.getString("name"));
							// Every "null" substring is removed from head_pic, so a value of
							// "null" leaves just the base address.
							SharedPrefUtil.setHeadPic("http://app.orgdesk.example/"+o.getString("head_pic").replace("null", ""));
							Intent intent = new Intent();
							intent.putExtra("userID", o.getString("id"));
							intent.putExtra("userName", o.getString("name"));
							intent.putExtra("phone", phone);
							intent.setClass(OrganizationalStructureActivity.this,
									MainActivity02.class);
							startActivity(intent);
						}else {
							// 登录成功后，登陆环信聊天服务器
							EMChatManager.getInstance().login(phone, "<CHAT_PASSWORD>",
									new EMCallBack() {
										@Override
										public void onSuccess() {
											BaseApplication.getInstance()
													.setUserName(phone);
											BaseApplication.getInstance()
													.setPassword("<CHAT_PASSWORD>");
											Log.d("main", "---------登陆聊天服务器成功！");

											// If loading groups, conversations or contacts throws,
											// the chat helper logs out on the UI thread and the
											// method returns early, so the nickname update is
											// skipped.
											try {
												// 加载所有本地群和会话
												EMGroupManager.getInstance()
														.loadAllGroups();
												EMChatManager.getInstance()
														.loadAllConversations();

												initializeContacts();
											} catch (Exception e) {
												e.printStackTrace();

												Log.d("main",
														"---------登陆聊天服务器失败！");
												runOnUiThread(new Runnable() {

													@Override
													public void run() {
														DemoHXSDKHelper
																.getInstance()
																.logout(true,
																		null);
													}
												});

												return;
											}
											// 更新当前用户的nickname
											boolean updatenick = EMChatManager
													.getInstance()
													.updateCurrentUserNick(
															BaseApplication.currentUserNick
																	.trim());
											// A failed nickname update is only logged and does not
											// undo the login.
											if (!updatenick) {
												Log.e("LoginActivity",
														"update current user nick fail");
											}
										}

										@Override
										public void onProgress(int progress,
												String status) {

										}

										@Override
										public void onError(int code,
												String message) {

											runOnUiThread(new Runnable() {
												@Override
												public void run() {

												}
											});
										}
									});
							// The chat login is asynchronous, so these steps run at once without
							// waiting for its callback. doShared caches the user and company
							// first, and the app is then switched to MainActivity.
							doShared(obj);
								
							// Clears the activities the application tracks, then finish() closes
							// this one, so back does not return to setup.
							BaseApplication.getInstance()
							.clearActivities();
							ActivityUtil.startActivity(OrganizationalStructureActivity.this, MainActivity.class);
							finish();
						}
					} else {
						dlg.dismiss();
						JsonUtil.toastWrongMsg(OrganizationalStructureActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	
	//初始化联系人列表
	private void initializeContacts() {
		// Registers a new, empty contact map with the helper and saves its values, an empty list,
		// through UserDao.
		Map<String, User> userlist = new HashMap<String, User>();
		((DemoHXSDKHelper) HXSDKHelper.getInstance())
				.setContactList(userlist);
		UserDao dao = new UserDao(this);
		List<User> users = new ArrayList<User>(userlist.values());
		dao.saveContactList(users);
		
	}

	/**
	 * Caches the login result in SharedPrefUtil. Each getString throws if its key is missing, and
	 * the values are written in order, so a missing "invitecode" leaves the logged-in flag, user
	 * and company values already saved while skipping the company status.
	 */
	private void doShared(JSONObject obj) throws Exception {	
		JSONObject o = new JSONObject(obj.getString("result"));
		// 缓存用户信息
		SharedPrefUtil.setLogined(true);
		SharedPrefUtil.setHeadPic("http://app.orgdesk.example/"+o.getString("head_pic").replace("null", ""));
		SharedPrefUtil.setUserID(o.getString("id"));
		SharedPrefUtil.setUserName(o.getString("name"));
		SharedPrefUtil.setAdmin(o.getString("is_admin"));
		SharedPrefUtil.setCompID(o.getString("company_id"));
		SharedPrefUtil.setCompName(o.getString("companyname"));
		SharedPrefUtil.setMood(o.getString("work_status"));
		SharedPrefUtil.setInviteCode(o.getString("invitecode"));
		SharedPrefUtil.setCompStatus(o.getString("company_status"));
	}
}
