/*
 * Shows the company's colleague list, filters it by name as the user types, opens a colleague's
 * profile on tap and removes a colleague from the team on long press. onResume calls load, which
 * posts the current user and company IDs and replaces mList and the list adapter with the parsed
 * reply. The search watcher filters that same mList into a new adapter on each keystroke.
 * onCreateView also calls loadIsAdmin, whose reply is stored in shared preferences and shows or
 * hides the create-team row. Removal goes through editDialog, then the confirm dialog, then
 * removeTeam, which calls load again on success.
 */
package com.talvalor.officetwo.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.contacts.UserInfoActivity;
import com.talvalor.officetwo.activity.setting.InviteColleaguesActivity;
import com.talvalor.officetwo.activity.start.OrgArchiteTwoActivity;
import com.talvalor.officetwo.beans.AddAdminiBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_Colleague extends Fragment implements View.OnClickListener {
	private mListView lv;
	private EditText et;
	MyAdapter adapter;
	/**
	 * Holds the full, unfiltered list from the last successful load. It starts empty, so typing
	 * before the first reply leaves the list view untouched.
	 */
	private List<AddAdminiBean> mList = new ArrayList<>();
	private RelativeLayout rl_top;
	private LinearLayout ll_del;// 删除布局

	/**
	 * Caches a row's sub-views in the row's tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView tv_mood, tv_dept, tv_pos, tv_name;
		ImageCircleView img;
		ImageView img_admin;
	}

	private LinearLayout ll_createTeam;// 创建团队的布局
	View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_colleague, null);
		initView(view);
		initEvent();
		// The admin check runs once per created view, while the list itself loads in onResume.
		loadIsAdmin();
		return view;
	}

	private void initView(View view) {
		et = (EditText) view.findViewById(R.id.et);
		lv = (mListView) view.findViewById(R.id.lv);
		rl_top = (RelativeLayout) view.findViewById(R.id.rl_top);
		ll_del = (LinearLayout) view.findViewById(R.id.ll_del);
		ll_createTeam = (LinearLayout) view.findViewById(R.id.ll_createTeam);
	}

	private void initEvent() {
		ll_del.setOnClickListener(this);
		rl_top.setOnClickListener(this);
		ll_createTeam.setOnClickListener(this);

		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String aa = s.toString();
				if (!(aa.length() == 0)) {
					aa = aa.replaceFirst(Pattern.quote(aa.substring(0, 1)), Matcher.quoteReplacement(aa.substring(0, 1)));
				}
				// 按输入文字过滤同事姓名
				Pattern p = Pattern.compile(Pattern.quote(aa));
				// The typed text is quoted, so characters such as "." or "(" match literally.
				// find() is a substring test, so "an" keeps any name containing "an" anywhere.
				// Empty text matches every name and restores the full list.
				List<AddAdminiBean> lista = new ArrayList<>();
				for (int i = 0; i < mList.size(); i++) {
					AddAdminiBean cc = mList.get(i);
					Matcher matcher = p.matcher(cc.getName());
					if (matcher.find()) {
						lista.add(cc);
					}
					// The adapter is rebuilt on every pass of the loop, so after the last pass the
					// list shows every match collected in lista.
					adapter = new MyAdapter(getActivity(), lista);
					lv.setAdapter(adapter);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Sends user and company IDs. On a success reply it reads is_admin from the result object,
	 * saves it, and shows the create-team row only when the value is "1".
	 */
	private void loadIsAdmin() {// 判定该用户是否是管理员方法
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/common/is-admin";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// result arrives as JSON text, so it is read as a string and parsed a
						// second time.
						JSONObject o = new JSONObject(obj.getString("result"));
						SharedPrefUtil.setAdmin(o.getString("is_admin"));
						// If is_admin is missing, getString throws and the catch below swallows
						// it. The preference and the row's visibility then stay as they were.
						if ("1".equals(o.getString("is_admin"))) {
							ll_createTeam.setVisibility(View.VISIBLE);
						} else {
							ll_createTeam.setVisibility(View.GONE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Failures are ignored, so the create-team row keeps its current visibility.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * Public because Fragment_Contacts.refrech and removeTeam also call it.
	 */
	public void load() {// 请求通讯录列表
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/address-book/address-list01";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Every square bracket is removed and the text is wrapped in one pair,
						// which flattens nested arrays. For example [[{a},{b}],[{c}]] becomes
						// [{a},{b},{c}], one flat list in server order.
						String str = "[" + obj.getString("result").replace("[", "").replace("]", "") + "]";
						// mList is replaced, not appended. Text already in the search box is not
						// applied again until it changes, so the full list shows.
						mList = JSON.parseArray(str, AddAdminiBean.class);
						adapter = new MyAdapter(getActivity(), mList);
						lv.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// On failure the list keeps showing its previous contents.
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * Wraps the given list without copying it. Row order matters, because getView compares each
	 * row with the one above it.
	 */
	public class MyAdapter extends BaseAdapter {
		List<AddAdminiBean> data;
		Context mContext;

		MyAdapter(Context context, List<AddAdminiBean> list) {
			this.mContext = context;
			this.data = list;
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
			// The position doubles as the row ID, so IDs are not stable across reloads or
			// filtering.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AddAdminiBean item = (AddAdminiBean) getItem(position);
			ViewHolder vh = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_colleague, null);
				vh = new ViewHolder();
				vh.tv_dept = (TextView) convertView.findViewById(R.id.item_tv_dept);
				vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
				vh.tv_pos = (TextView) convertView.findViewById(R.id.item_tv_pos);
				vh.tv_mood = (TextView) convertView.findViewById(R.id.item_tv_mood);
				vh.img = (ImageCircleView) convertView.findViewById(R.id.item_img);
				vh.img_admin = (ImageView) convertView.findViewById(R.id.item_img_admin);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}

			vh.tv_name.setText(item.getName());
			vh.tv_dept.setText(item.getDepartmentame());
			// The literal text "null" is treated like an empty job name. A job name such as
			// "Engineer" is shown as "(Engineer)".
			if (TextUtils.isEmpty(item.getJobname()) || "null".equals(item.getJobname())) {
				vh.tv_pos.setText("");
			} else {
				vh.tv_pos.setText("(" + item.getJobname() + ")");
			}
			vh.tv_mood.setText(item.getWork_status());

			if ("1".equals(item.getIs_admin())) {// 是否是团队管理员
				vh.img_admin.setVisibility(View.VISIBLE);
			} else {
				vh.img_admin.setVisibility(View.GONE);
			}

			// The department label works as a group header. It shows on the first row and on any
			// row whose department differs from the row above, so departments A, A, B show the
			// label on rows 0 and 2. When the row above has an empty department, the label keeps
			// whatever visibility the recycled view already had.
			String dept = item.getDepartmentame();
			if (position == 0) {
				vh.tv_dept.setVisibility(View.VISIBLE);
			} else if (!TextUtils.isEmpty(data.get(position - 1).getDepartmentame())) {
				if (dept.equals(data.get(position - 1).getDepartmentame())) {
					vh.tv_dept.setVisibility(View.GONE);
				} else {
					vh.tv_dept.setVisibility(View.VISIBLE);
				}
			}
			// The avatar request is tagged with the user ID, so Picasso can group requests by that
			// tag.
			Picasso.with(getActivity()).load(item.getHead_pic()).tag(item.getUser_id()).into(vh.img);
			vh.img.setTag(item.getHead_pic());
			if (vh.img.getTag().equals(item.getHead_pic())) {
				Picasso.with(getActivity()).load((String) vh.img.getTag()).tag(item.getUser_id()).into(vh.img);
			}

			//普通点击事件
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Opens the profile screen with the user ID under the "id" key and request
					// code 200.
					Intent intent = new Intent();
					intent.setClass(getActivity(), UserInfoActivity.class);
					intent.putExtra("id", item.getUser_id());
					startActivityForResult(intent, 200);
				}
			});

			//长按点击事件
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press, so the click listener does not also
					// open the profile.
					editDialog(item.getUser_id(), item.getName());
					return true;
				}
			});
			return convertView;
		}
	}

	/**
	 * First step of removal: a sheet with remove and cancel actions. The view with id v also
	 * cancels, so tapping it closes the sheet.
	 */
	private void editDialog(final String userID, final String name) {
		View view = View.inflate(getActivity(), R.layout.colleague_dialog, null);
		View v = view.findViewById(R.id.v);
		TextView tv_remove = (TextView) view.findViewById(R.id.tv_remove);
		TextView tv_canle = (TextView) view.findViewById(R.id.tv_canle);
		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_remove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The confirm dialog opens before this sheet is cancelled. Only the user ID and
				// name are passed on.
				dialog(userID, name);
				dialog.cancel();
			}
		});

		tv_canle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});

		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
	}

	/**
	 * The title shows the colleague's name. The left button only closes the dialog; the right one
	 * calls removeTeam and then closes.
	 */
	private void dialog(final String userID, String name) {// 提示踢人的dailog
		View view = View.inflate(getActivity(), R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定将" + name + "移除团队嘛");
		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();

		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				removeTeam(userID);
				dialog.cancel();
			}
		});
	}

	/**
	 * Sent as a GET with the target user, the current user as admin_id, and the company. A modal
	 * progress dialog stays up until either callback dismisses it.
	 */
	private void removeTeam(String userID) {// 踢被选中的人的网络请求
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/common/ti-ren";
		params.put("user_id", userID);
		params.put("admin_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Every parsed reply goes to JsonUtil.toastWrongMsg before the success check.
					// Only on success is the list reloaded, so the removed colleague drops out.
					JsonUtil.toastWrongMsg(getActivity(), obj);
					if (JsonUtil.isSuccess(obj)) {
						load();
					}
				} catch (Exception e) {
					// A reply that cannot be parsed is only logged; the list is not reloaded.
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_createTeam:// 通讯录创建团队
			ActivityUtil.startActivity(getActivity(), OrgArchiteTwoActivity.class);
			break;
		case R.id.rl_top:// 添加同事
			ActivityUtil.startActivity(getActivity(), InviteColleaguesActivity.class);
			break;
		case R.id.ll_del:// 隐藏邀请同事布局
			// Hides the invite banner only on this view. Nothing here saves that choice, so a
			// newly created view shows the banner again.
			rl_top.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		// Reloading in onResume refreshes the list each time the fragment comes back, for example
		// after the profile or invite screens.
		load();
		super.onResume();
	}
}
