/*
 * Lets the user pick people from the company address book and hands their ids and names back to
 * the caller as comma-joined strings. onCreate wires the views, then load posts to the
 * address-list endpoint. On success the members go into mList, an adapter is built, and initData
 * restores the preselection passed in through the "IDs" and "names" extras. Selection is shared
 * state: IDs and names are parallel lists, state marks checked members by their index in mList,
 * stateDept marks fully checked departments, and isAll mirrors the select-all checkbox; the row
 * clicks and onClick keep these in step.
 */
package com.talvalor.officetwo.activity.work.task;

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

public class SelectMemberActivity02 extends BaseActivity {

	private ListView	listView;
	private CheckBox	cb;
	private EditText	et;
	private MyAdapter	adapter;
	/**
	 * Full member list; rows always look up their selection by their index in this list, even when
	 * a filtered list is shown.
	 */
	private List<AddAdminiBean>	mList	= new ArrayList<AddAdminiBean>();
	// 判断是否选中
	HashMap<Integer, Boolean>	state		= new HashMap<Integer, Boolean>();
	/**
	 * Keyed by the department string parsed as an int, so every member's department must be
	 * numeric or parseInt throws.
	 */
	HashMap<Integer, Boolean>	stateDept	= new HashMap<Integer, Boolean>();
	/**
	 * Parallel to names: the same index describes the same person, and every add or remove touches
	 * both lists.
	 */
	List<String>				IDs			= new ArrayList<String>();
	List<String>				names		= new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_select_person);
		initView();
		initEvent();
		// Must run after initView, because the success callback reaches initData, which uses cb
		// and listView.
		load();

	}

	/**
	 * Both extras must be non-null, since split runs before the empty check; the check matters
	 * because "".split(",") yields one empty element. Example: IDs "7,9" and names "A,B" give IDs
	 * [7,9] and names [A,B].
	 */
	private void initData() {
		String id = getIntent().getStringExtra("IDs");
		String name = getIntent().getStringExtra("names");
		String[] idStr = id.split(",");
		String[] nameStr = name.split(",");
		if (!"".equals(id)) {
			for (int i = 0; i < idStr.length; i++) {
				IDs.add(idStr[i]);
				// names is read at the same index, so the names extra needs at least as many
				// entries as the ids extra.
				names.add(nameStr[i]);
			}
			for (int i = 0; i < mList.size(); i++) {
				for (int j = 0; j < idStr.length; j++) {
					if (idStr[j].equals(mList.get(i).getUser_id())) {
						state.put(i, true);
					}
				}
				// Every department is marked here, then the next loop unmarks any department with
				// an unchecked member. Example: department 3 has members at 0 and 1 and only 0 was
				// preselected, so 3 is put, then removed.
				stateDept.put(Integer.parseInt(mList.get(i).getDepartment()), true);
			}
			for (int i = 0; i < mList.size(); i++) {
				if (state.get(i) == null) {
					stateDept.remove(Integer.parseInt(mList.get(i).getDepartment()));
				}
			}
			// Compares counts only, so select-all turns on when the preselection is as long as the
			// member list.
			if (IDs.size() == mList.size()) {
				isAll = true;
				cb.setChecked(true);
			}
		}
		// The list stays empty until this runs after a successful load.
		listView.setAdapter(adapter);
	}

	private void initView() {
		doTitle();
		cb = (CheckBox) findViewById(R.id.cb);
		et = (EditText) findViewById(R.id.et);
		listView = (ListView) findViewById(R.id.lv);
		findViewById(R.id.titlebar_right_Txt).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Joins in list order; for IDs [7,9] and names [A,B] this submits "7,9" and "A,B".
				if (IDs.size()>0) {
					String keys = IDs.get(0);
					String vals = names.get(0);
					for (int i = 1; i < IDs.size(); i++) {
						keys = keys+","+IDs.get(i);
						vals = vals+","+names.get(i);
					}
					submit(keys, vals);
				}else {
					toast("请添加人员");
				}
				
			}
		});
	}
	
	private LinearLayout ll_goback;

	private void doTitle() {// 标题栏
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.add_person);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		findViewById(R.id.titlebar_right_Txt).setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		// Narrows the list to members whose name contains the typed text literally; empty text
		// matches every name. The new adapter replaces the field, so select-all and row clicks
		// then refresh the filtered view.
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String aa = s.toString();
			if(0!=aa.length()){
			aa = aa.replaceFirst(Pattern.quote(aa.substring(0,1)), Matcher.quoteReplacement(aa.substring(0,1)));
			}
			// 按字面匹配输入的文字
			Pattern p = Pattern.compile(Pattern.quote(aa));
			List<AddAdminiBean> lista = new ArrayList<AddAdminiBean>();
			  for (int i = 0; i < mList.size(); i++) {
					AddAdminiBean cc = mList.get(i);
					Matcher matcher = p.matcher(cc.getName());
					if (matcher.find()) {
						lista.add(cc);
					}
					
					adapter = new MyAdapter(SelectMemberActivity02.this, lista);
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

	/***
	 * 去除集合中重复元素
	 */
	public void getNewList() {
		// Keeps the first occurrence of each id together with the name at the same index. Example:
		// IDs [7,9,7] and names [A,B,A] become [7,9] and [A,B].
		List<String> newList = new ArrayList<String>();
		List<String> newList2 = new ArrayList<String>();
		for (int i = 0; i < IDs.size(); i++) {
			String str = IDs.get(i);
			if (!newList.contains(str)) {
				newList.add(str);
				newList2.add(names.get(i));
			}
		}
		IDs.clear();
		IDs.addAll(newList);
		names.clear();
		names.addAll(newList2);
	}

	private void load() {
		// 声明httpclient对象
		AsyncHttpClient client = new AsyncHttpClient();
		// 请求参数
		RequestParams params = new RequestParams();
		// 访问的网址
		String url = "http://app.office.example/apis/address-book/address-list01";
		// 添加参数
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		// The progress dialog is dismissed in both callbacks, so it never outlives the request.
		client.post(url, params, new AsyncHttpResponseHandler() {
			// 请求成功
			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						String str = "[";
						// All square brackets are stripped from the result, then one pair is put
						// back, so nested arrays become one flat member array. Example:
						// "[[a,b],[c]]" becomes "[a,b,c]".
						str += obj.getString("result").replace("[", "").replace("]", "");
						str += "]";
						mList = JSON.parseArray(str, AddAdminiBean.class);
						adapter = new MyAdapter(SelectMemberActivity02.this, mList);
						// Runs after the adapter exists, because initData attaches it to the list
						// view.
						initData();
					} else {
						JsonUtil.toastWrongMsg(SelectMemberActivity02.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// 请求失败
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(SelectMemberActivity02.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}

		});
	}

	/**
	 * The caller reads the joined ids from "key" and the joined names from "val".
	 */
	private void submit(String key, String val) {
		Intent inPos = new Intent();
		inPos.putExtra("key", key);
		inPos.putExtra("val", val);
		setResult(RESULT_OK, inPos);
		finish();
	}

	private boolean	isAll	= false;
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_left_ll:
				finish();
				overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
				break;
			case R.id.ll_allPerson:
				// When select-all is on, everything is cleared. Otherwise IDs and names are
				// rebuilt in mList order and every member and department is marked.
				if (isAll) {
					names.clear();
					IDs.clear();
					state.clear();
					stateDept.clear();
					cb.setChecked(false);
					
				} else {
					IDs.clear();
					names.clear();
					for (int i = 0; i < mList.size(); i++) {
						names.add(mList.get(i).getName());
						IDs.add(mList.get(i).getUser_id());
						state.put(i, true);
						stateDept.put(Integer.parseInt(mList.get(i).getDepartment()), true);
					}
					cb.setChecked(true);
				}
				// Rows read their checkbox state from state and stateDept, so a refresh is enough
				// to redraw the current list.
				adapter.notifyDataSetChanged();
				isAll=!isAll;
				break;

			default:
				break;
		}

	}

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById calls.
	 */
	private static class ViewHolder {
		CheckBox		cb;
		CheckBox		cb_dept;
		LinearLayout	llDept, ll;
		TextView		tv_dept, tv_name, tv_pos, tv_mood;
		ImageCircleView	img;
		ImageView		img_admin;
	}

	/**
	 * Shows either the full or a filtered member list; each row's clicks change the activity's
	 * shared selection rather than anything held here.
	 */
	public class MyAdapter extends BaseAdapter {
		Context	mContext;
		List<AddAdminiBean>	data;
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
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final AddAdminiBean item = (AddAdminiBean) getItem(position);// 获取数据
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_public_select_person,null);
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
			// 设置数据
			holder.tv_name.setText(item.getName());// 姓名
			holder.tv_dept.setText(item.getDepartmentame());// 部门
			if (TextUtils.isEmpty(item.getJobname()) || "null".equals(item.getJobname())) {
				holder.tv_pos.setText("");
			} else {
				holder.tv_pos.setText("(" + item.getJobname() + ")");// 职位
			}
			holder.tv_mood.setText(item.getWork_status());// 心情
			holder.img_admin.setVisibility(View.GONE);
			final String dept = item.getDepartmentame();
			// A department header is shown on the first row and wherever the department name
			// differs from the previous row, which assumes members arrive grouped by department.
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
			// 图片
			Picasso.with(SelectMemberActivity02.this).load(item.getHead_pic()).into(holder.img);

			// Uses the member's index in mList rather than the row position, so a filtered row and
			// the full list agree on one state key.
			final int index = mList.indexOf(item);
			holder.cb.setChecked(state.get(index) != null);
			// 条目点击事件
			holder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unchecking removes the first matching id and name by value. It also drops
					// the department mark and turns select-all off.
					if (holder.cb.isChecked()) {
						holder.cb.setChecked(false);
						IDs.remove(item.getUser_id());
						names.remove(item.getName());
						state.remove(index);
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
						state.put(index, true);
						IDs.add(item.getUser_id());
						names.add(item.getName());
						// Counts the members of this department and how many are checked. Example:
						// department 3 has three members and two were checked, so checking the
						// third gives num 3 and numOk 3 and marks the department.
						int num = 0, numOk = 0;
						for (int i = 0; i < mList.size(); i++) {
							if (item.getDepartment().equals(mList.get(i).getDepartment())) {
								num++;
							}
							if (item.getDepartment().equals(mList.get(i).getDepartment())
									&& state.get(i) != null) {
								numOk++;
							}
						}
						// Equal counts mean every member is selected, so select-all is turned on.
						if (mList.size() == IDs.size()) {
							cb.setChecked(true);
							isAll=!isAll?true:false;
						}
						if (num == numOk) {
							stateDept.put(Integer.parseInt(item.getDepartment()), true);
							// Only the department header needs a redraw here; the row's own
							// checkbox was already set directly.
							MyAdapter.this.notifyDataSetChanged();
						}
					}
				}
			});
			// 部门选中状态
			holder.cb_dept.setChecked(stateDept.get(Integer.parseInt(item.getDepartment())) != null
					? true : false);
			holder.llDept.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unchecking a department unchecks all of its members and removes their ids
					// and names.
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
						// Each member is appended and then deduplicated by getNewList, so members
						// who were already checked appear once.
						for (int i = 0; i < mList.size(); i++) {
							if (item.getDepartment().equals(mList.get(i).getDepartment())) {
								state.put(i, true);
								IDs.add(mList.get(i).getUser_id());
								names.add(mList.get(i).getName());
								getNewList();
							}
						}
						// Select-all turns on only when the department completes the whole list,
						// by the same count comparison as a row click.
						if (mList.size() == IDs.size()) {
							cb.setChecked(true);
							isAll=!isAll?true:false;
						}
						MyAdapter.this.notifyDataSetChanged();
					}
				}
			});
			return convertView;
		}


	}

}
