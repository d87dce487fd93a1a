/*
 * Lets the user tick people from the company address book and returns the picks as comma-joined
 * IDs and names. onCreate builds the views and the search filter, then load posts a request; its
 * success callback flattens the reply into mList, builds the adapter and calls initData to restore
 * the choices passed in the launching intent. Selection lives in shared fields that every click
 * handler updates together: parallel IDs/names lists, state keyed by index in mList, stateDept
 * keyed by department number, and the isAll flag. initData has to run after mList is filled,
 * because it maps preselected IDs to list indices.
 */
package com.talvalor.officetwo.activity.work.comp_announcement;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AddAdminiBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class SelectCompAnnounPersonActivity extends BaseActivity {

	private LinearLayout ll_goback;
	private MyAdapter adapter;
	/**
	 * Full roster; keys in state always refer to positions in this list, even while the adapter
	 * shows a filtered copy.
	 */
	private List<AddAdminiBean> mList = new ArrayList<AddAdminiBean>();
	private EditText et;
	private ListView listView;
	/**
	 * A key that is present means the member at that mList index is ticked; the value is always
	 * true, and unticking removes the key.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	/**
	 * Keyed by the department parsed as an int; a key is present only while every member of that
	 * department is ticked.
	 */
	HashMap<Integer, Boolean> stateDept = new HashMap<Integer, Boolean>();
	/**
	 * IDs and names are added and removed together, so submit can join them position by position.
	 */
	List<String> IDs = new ArrayList<String>();
	List<String> names = new ArrayList<String>();
	private CheckBox cb;
	/**
	 * Mirrors the select-all checkbox; onClick uses it to decide whether the next tap selects
	 * everyone or clears everyone.
	 */
	private Boolean isAll=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_select_person);
		initView();
		initEvent();
		// The request is asynchronous, so the list and the preselection appear only after the
		// reply arrives.
		load();
	}


	/**
	 * Both "IDs" and "names" extras must be present and hold the same number of comma-separated
	 * parts; an empty "IDs" string skips the restore.
	 */
	private void initData() {
		String id=getIntent().getStringExtra("IDs");
		String name=getIntent().getStringExtra("names");
		String idStr[]=id.split(",");
		String nameStr[]=name.split(",");
		if (!"".equals(id)) {
			for (int i = 0; i < idStr.length; i++) {
				IDs.add(idStr[i]);
				names.add(nameStr[i]);
			}
			for (int i = 0; i < mList.size(); i++) {
				for (int j = 0; j < idStr.length; j++) {
					if (idStr[j].equals(mList.get(i).getUser_id())) {
						state.put(i, true);
					}
				}
				// Every member's department is marked here, and the next loop unmarks the
				// department of any unticked member. For example, in department 3 with members at
				// indices 0 and 1, with only 0 preselected, index 1 removes key 3.
				stateDept.put(Integer.parseInt(mList.get(i).getDepartment()),true);
			}
			for (int i = 0; i < mList.size(); i++) {
				if (state.get(i)==null) {
					stateDept.remove(Integer.parseInt(mList.get(i).getDepartment()));
				}
			}
			// When the preselection covers the whole roster, the select-all box starts ticked.
			if (IDs.size()==mList.size()) {
				isAll=true;
				cb.setChecked(true);
			}

		}

		listView.setAdapter(adapter);


	}


	private void initView() {
		doTitle();
		cb = (CheckBox) findViewById(R.id.cb);
		et = (EditText) findViewById(R.id.et);
		listView = (ListView) findViewById(R.id.lv);
		// Joins the selection in order, e.g. IDs [7, 9] and names [A, B] give "7,9" and "A,B".
		findViewById(R.id.titlebar_right_Txt).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IDs.size() > 0) {
					String keys = IDs.get(0);
					String vals = names.get(0);
					for (int i = 1; i < IDs.size(); i++) {
						keys += ("," + IDs.get(i));
						vals += ("," + names.get(i));
					}
					submit(keys, vals);
				} else {
					toast("请添加人员");
				}
			}
		});

	}


	private void doTitle() {
		TextView titlebar_title = (TextView) findViewById(R.id.titlebar_title);
		titlebar_title.setText(R.string.add_person);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		findViewById(R.id.titlebar_right_Txt).setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String txt = s.toString();
				String noPattenTxt;
				noPattenTxt = txt;
				// The first character is replaced with itself, so noPattenTxt equals txt. Because
				// the pattern is quoted, the filter is a literal, case-sensitive substring match
				// on the name, and empty text matches everyone.
				if (txt.length() != 0) {
					noPattenTxt = txt.replaceFirst(Pattern.quote(txt.substring(0, 1)), Matcher.quoteReplacement(txt.substring(0, 1)));
				}
				Pattern p;
				p = Pattern.compile(Pattern.quote(noPattenTxt));
				List<AddAdminiBean> list = new ArrayList<AddAdminiBean>();

				for (int i = 0; i < mList.size(); i++) {
					AddAdminiBean bean = mList.get(i);
					Matcher matcher = p.matcher(bean.getName());
					if (matcher.find()) {
						list.add(bean);
					}
					// The filtered adapter still reads and writes state through mList.indexOf, so
					// ticks made while filtering land on the right roster entries.
					adapter = new MyAdapter(SelectCompAnnounPersonActivity.this, list);
					listView.setAdapter(adapter);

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
	 * Removes duplicate IDs and keeps the first occurrence with its name at the same position,
	 * e.g. IDs [4, 5, 4] with names [A, B, A] become [4, 5] and [A, B].
	 */
	public void getNewList() {
		List<String> list = new ArrayList<String>();
		List<String> listName = new ArrayList<String>();
		for (int i = 0; i < IDs.size(); i++) {
			String a = IDs.get(i);
			if (!list.contains(a)) {
				list.add(a);
				listName.add(names.get(i));
			}
		}
		IDs.clear();
		IDs.addAll(list);

		names.clear();
		names.addAll(listName);

	}


	/**
	 * Renders either the full roster or a filtered subset, and writes every tick back into the
	 * activity's shared selection fields.
	 */
	public class MyAdapter extends BaseAdapter {

		Context mContext;
		List<AddAdminiBean> data;

		MyAdapter(Context context, List<AddAdminiBean> list) {
			mContext = context;
			data = list;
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
			final ViewHolder holder;
			final AddAdminiBean item = (AddAdminiBean) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_public_select_person, null);
				holder = new ViewHolder();
				holder.llDept = (LinearLayout) convertView.findViewById(R.id.item_llDept);
				holder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				holder.tv_dept = (TextView) convertView.findViewById(R.id.item_tv_dept);
				holder.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
				holder.tv_pos = (TextView) convertView.findViewById(R.id.item_tv_pos);
				holder.tv_mood = (TextView) convertView.findViewById(R.id.item_tv_mood);
				holder.img = (ImageCircleView) convertView.findViewById(R.id.item_img);
				holder.img_admin = (ImageView) convertView.findViewById(R.id.item_img_admin);
				holder.cb_dept = (CheckBox) convertView.findViewById(R.id.item_cbDept);
				holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}
			holder.tv_name.setText(item.getName());
			holder.tv_dept.setText(item.getDepartmentame());
			// An empty job name or the literal text "null" shows nothing; otherwise the name is
			// wrapped in parentheses.
			if (TextUtils.isEmpty(item.getJobname()) || "null".equals(item.getJobname())) {
				holder.tv_pos.setText("");
			} else {
				holder.tv_pos.setText("(" + item.getJobname() + ")");
			}
			holder.tv_mood.setText(item.getWork_status());
			holder.img_admin.setVisibility(View.GONE);

			// Show the department header only where the department changes
			String dept = item.getDepartmentame();
			// Assumes rows are grouped by department name. When the previous row's name is empty,
			// the header keeps whatever visibility the recycled view had.
			if (position == 0) {
				holder.llDept.setVisibility(View.VISIBLE);
			} else {
				if (!TextUtils.isEmpty(data.get(position - 1).getDepartmentame())) {
					if (dept.equals(data.get(position - 1).getDepartmentame())) {
						holder.llDept.setVisibility(View.GONE);
					} else {
						holder.llDept.setVisibility(View.VISIBLE);
					}
				}
			}

			Picasso.with(SelectCompAnnounPersonActivity.this).load(item.getHead_pic()).into(holder.img);
			// Looks the item up by its index in mList rather than by its position in data, so the
			// state is correct in filtered views.
			holder.cb.setChecked(state.get(mList.indexOf(item)) != null);
			holder.ll.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unticking removes this member by value and clears the department and
					// select-all flags, because neither can be complete any longer.
					if (holder.cb.isChecked()) {
						holder.cb.setChecked(false);
						IDs.remove(item.getUser_id());
						names.remove(item.getName());
						state.remove(mList.indexOf(item));

						for (int i = 0; i < mList.size(); i++) {
							if (item.getDepartment().equals(mList.get(i).getDepartment())) {
								stateDept.remove(Integer.parseInt(item.getDepartment()));
							}
						}
						cb.setChecked(false);
						isAll=false;
						MyAdapter.this.notifyDataSetChanged();

					} else {
						holder.cb.setChecked(true);
						state.put(mList.indexOf(item), true);
						IDs.add(item.getUser_id());
						names.add(item.getName());

						// num counts the members of this department and numOk counts how many are
						// ticked. With 3 members, 2 already ticked and this tap adding the third,
						// 3 == 3 marks the department.
						int num = 0;
						int numOk = 0;
						for (int i = 0; i < mList.size(); i++) {
							if (item.getDepartment().equals(mList.get(i).getDepartment())) {
								num++;
							}

							if (item.getDepartment().equals(mList.get(i).getDepartment())) {
								if (state.get(i) != null) {
									numOk++;
								}

							}

						}
						// Once IDs covers the whole roster, the select-all box is ticked and isAll
						// is flipped.
						if (mList.size() == IDs.size()) {
							cb.setChecked(true);
							isAll=isAll?false:true;
						}

						if (num == numOk) {
							stateDept.put(Integer.parseInt(item.getDepartment()),true);
							MyAdapter.this.notifyDataSetChanged();
						}
					}
				}
			});


			// getDepartment must parse as an integer, otherwise Integer.parseInt throws here and
			// in the handlers.
			holder.cb_dept.setChecked(stateDept.get(Integer.parseInt(item.getDepartment())) != null);
			holder.llDept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unticking a department unticks every member of it in the roster, including
					// members hidden by the current filter.
					if (holder.cb_dept.isChecked()) {
						holder.cb_dept.setChecked(false);
						stateDept.remove(Integer.parseInt(item.getDepartment()));
						for (int i = 0; i < mList.size(); i++) {
							if (item.getDepartment().equals(mList.get(i).getDepartment())) {
								state.remove(i);
								IDs.remove(mList.get(i).getUser_id());
								names.remove(mList.get(i).getName());
							}
						}
						cb.setChecked(false);
						isAll=false;
						MyAdapter.this.notifyDataSetChanged();
					} else {
						holder.cb_dept.setChecked(true);
						stateDept.put(Integer.parseInt(item.getDepartment()), true);
						for (int i = 0; i < mList.size(); i++) {
							if (item.getDepartment().equals(mList.get(i).getDepartment())) {
								state.put(i, true);
								IDs.add(mList.get(i).getUser_id());
								names.add(mList.get(i).getName());
								// The list is deduplicated after each add, so members who were
								// already ticked are not listed twice.
								getNewList();
							}
						}
						if (mList.size() == IDs.size()) {
							cb.setChecked(true);
							isAll=isAll?false:true;
						}
						MyAdapter.this.notifyDataSetChanged();
					}
				}
			});

			return convertView;
		}

	}


	private static class ViewHolder {
		LinearLayout llDept;
		LinearLayout ll;
		TextView tv_dept;
		TextView tv_name;
		TextView tv_pos;
		TextView tv_mood;
		ImageCircleView img;
		ImageView img_admin;
		CheckBox cb_dept;
		CheckBox cb;
	}

	/**
	 * Posts the stored user and company IDs; the progress dialog is dismissed in both the success
	 * and failure callbacks.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.sample-host.example/apis/address-book/address-list01";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int code, Header[] head, byte[] body) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(body));
					if (JsonUtil.isSuccess(obj)) {
						// Flatten the nested per-department arrays into one list
						String result = obj.getString("result");
						// The result holds one array per department; stripping every bracket and
						// wrapping the rest once gives a single flat array, e.g. [[{a}],[{b}]]
						// becomes [{a},{b}]. Brackets inside string values are stripped too.
						result = result.replace("[", "");
						result = result.replace("]", "");
						String reusltStr = "[" + result + "]";
						mList = JSON.parseArray(reusltStr, AddAdminiBean.class);
						adapter = new MyAdapter(SelectCompAnnounPersonActivity.this, mList);
						// Must follow the assignment of mList, since initData resolves preselected
						// IDs to indices in it.
						initData();
					} else {
						JsonUtil.toastWrongMsg(SelectCompAnnounPersonActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int code, Header[] head, byte[] body, Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(SelectCompAnnounPersonActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Hands the joined IDs back under "key" and the names under "val" with RESULT_OK, then closes.
	 */
	private void submit(String key, String val) {
		Intent intent = new Intent();
		intent.putExtra("key", key);
		intent.putExtra("val", val);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Handles the back area and the select-all row.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_left_ll:
				finish();
				overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
				break;
			case R.id.ll_allPerson:
				// When everyone is already selected, all selection state is cleared; otherwise
				// every roster member and department is marked. isAll is flipped afterwards in
				// both cases.
				if (isAll) {
					names.clear();
					IDs.clear();
					state.clear();
					stateDept.clear();
					cb.setChecked(false);
				}else{
					IDs.clear();
					names.clear();
					for (int i=0; i<mList.size(); i++) {
						names.add(mList.get(i).getName());
						IDs.add(mList.get(i).getUser_id());
						state.put(i, true);
						stateDept.put(Integer .parseInt(mList.get(i).getDepartment()), true);
					}
					cb.setChecked(true);
				}
				adapter.notifyDataSetChanged();
				isAll=!isAll;
				break;
			default:
				break;
		}
	}
}
