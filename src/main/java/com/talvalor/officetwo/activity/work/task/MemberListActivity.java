/*
 * Shows the company's members fetched from the server, lets the user filter them by name and tick
 * any number of them, then hands the ticked ids and names back to the calling screen. onCreate
 * reads the caller's flag, starts the request, then builds an adapter over mList, which the
 * response later fills through paint. Typing in the search box swaps in an adapter over the
 * matching subset. Row clicks in the adapter add to or remove from the shared cueIds and name
 * lists, and the title bar's right text returns both lists with result code 500.
 */
package com.talvalor.officetwo.activity.work.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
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

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AdminNewBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class MemberListActivity extends BaseActivity implements android.view.View.OnClickListener{

	private ListView listView;
	/**
	 * Full member list from the server; paint appends to it and the search filter reads it but
	 * never changes it.
	 */
	private List<AdminNewBean> mList=new ArrayList<AdminNewBean>();
	
	/**
	 * Selected user ids and, in name, their display names, kept as parallel lists in click order;
	 * both are returned to the caller as "idlist" and "name".
	 */
	private ArrayList<String> cueIds = new ArrayList<>();
	private ArrayList<String> name = new ArrayList<>();

	// 标题栏布局
	private EditText et;
	private LinearLayout ll_goback;
	private TextView tv_right_txt;
	private MyBaseAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_person);
		flag=getIntent().getStringExtra("flag");
		// getData only starts the request, so the list view is set up in initView right after,
		// before paint can use it.
		initData();
		initView();
		initEvent();
	}

	/**
	 * 初始化基本数据
	 */
	private void initData() {
		getData();
	}

	/**
	 * 初始化view，如findviewById、特殊变量
	 */
	private void initView() {
		// 标题栏view
		doTitle();
		et = (EditText) findViewById(R.id.et);
		listView=(ListView) findViewById(R.id.lv);
		adapter = new MyBaseAdapter(this, mList);
		listView.setAdapter(adapter);
	}

	/**
	 * 标题栏view
	 */
	private void doTitle() {
		((TextView) findViewById(R.id.titlebar_title)).setText(R.string.add_person);
		ll_goback = ((LinearLayout) findViewById(R.id.titlebar_left_ll));
		ll_goback.setVisibility(View.VISIBLE);
		findViewById(R.id.titlebar_right_Txt).setVisibility(View.VISIBLE);
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setOnClickListener(this);
	}

	/** 初始化事件监听 */
	private void initEvent() {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String temp = s.toString();
				if (temp.length() != 0) {
					temp = temp.replaceFirst(Pattern.quote(temp.substring(0, 1)),
							Matcher.quoteReplacement(temp.substring(0, 1)));
				}

				// Pattern.quote makes the typed text match literally, so characters such as "." or
				// "(" are not regex operators; an empty box matches every member.
				Pattern p = Pattern.compile(Pattern.quote(temp));

				List<AdminNewBean> data = new ArrayList<AdminNewBean>();// 用来存储与搜索结果相匹配的数据资源

				for (int i = 0; i < mList.size(); i++) {
					AdminNewBean comDepartBean = mList.get(i);
					// find() is a case-sensitive substring test, so "an" keeps a member named
					// "Zhang San" but not "ANNA".
					Matcher m = p.matcher(comDepartBean.getName());
					// 匹配成功则将其保存到data中
					if (m.find())
						data.add(comDepartBean);
					adapter = new MyBaseAdapter(MemberListActivity.this,data);
					listView.setAdapter(adapter);

				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_left_ll:
				finish();
				overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
				break;
			case R.id.titlebar_right_Txt:
				Intent intent=new Intent();
				// Both lists are sent as they stand, so an empty selection returns two empty
				// lists.
				intent.putStringArrayListExtra("idlist",cueIds);
				intent.putStringArrayListExtra("name",name);
				// The flag from the launching intent picks the target class: "1" for
				// SendTaskActivity, "2" for EditTaskActivity, otherwise none is set.
				if("1".equals(flag))
				intent.setClass(this, SendTaskActivity.class);
				else if("2".equals(flag))
				intent.setClass(this, EditTaskActivity.class);
				// Result code 500 is what the caller receives together with this intent.
				setResult(500,intent);
				finish();
			default:
				break;
		}
	}
	
	private String flag="";

	/**
	 * 通过网络得到数据
	 */
	private void getData() {
		 AsyncHttpClient client=new AsyncHttpClient();
		 RequestParams params=new RequestParams();
		 String url=  "http://api.company.example/apis/department/depart-teams";
		 // The current user and company ids from shared preferences scope which members the server
		 // returns.
		 params.put("userid", SharedPrefUtil.getUserID());
		 params.put("companyid", SharedPrefUtil.getCompID());
		 final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		 client.get(url, params, new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(responseBody));
					// Only a reply that JsonUtil accepts as successful is parsed; otherwise its
					// message is shown as a toast, and a parse exception is only logged, leaving
					// the list empty.
					if(JsonUtil.isSuccess(obj)){
						initListnew=JsonUtil.parse(obj.getString("result"));
						paint(initListnew);						
					}else{
						JsonUtil.toastWrongMsg(MemberListActivity.this, obj);						
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			@Override
			public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}			 
		 });
	}
	
	
	
	
	/**
	 * Maps a row position in the adapter then shown (full or filtered) to true while that row is
	 * ticked; entries are dropped on untick.
	 */
	HashMap<Integer, Boolean> state = new HashMap<>();
	List<JsonUtil.Item> initListnew=new ArrayList<JsonUtil.Item>();
	/**
	 * Each item's val holds a JSON array of members; all arrays are flattened into mList in order,
	 * and because mList is never cleared, each call adds to what is already there.
	 */
	private void paint(List<JsonUtil.Item> list) {
		List<AdminNewBean> mmlist=new ArrayList<AdminNewBean>();
		for (int i = 0; i < list.size(); i++) {
			mmlist.clear();
			mmlist =JSONArray.parseArray(list.get(i).val, AdminNewBean.class);
			for(int j=0;j<mmlist.size();j++){
				mList.add(mmlist.get(j));
			}
		}
		adapter = new MyBaseAdapter(MemberListActivity.this, mList);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
}
	
	/**
	 * Caches a row's child views in the row's tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder{
		TextView tv_dept;
		TextView tv_name;
		TextView tv_pos;
		ImageView img;
		CheckBox cb;
	}
	
	public class MyBaseAdapter extends BaseAdapter{
		
		Context mContext;
		List<AdminNewBean> data;
		
		/**
		 * Keeps the given list itself, so the adapter shows whatever that list holds.
		 */
		MyBaseAdapter(Context con,List<AdminNewBean> l)
		{
			mContext=con;
			data=l;		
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
			final AdminNewBean item = (AdminNewBean) getItem(position);
			final ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_admini,null);
				vh = new ViewHolder();
				vh.tv_dept = (TextView) convertView.findViewById(R.id.item_tv_dept);
				vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
				vh.tv_pos = (TextView) convertView.findViewById(R.id.item_tv_pos);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.cb=(CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			// The department label is removed from the layout and the position label is hidden
			// while still taking space, though its text is still set below.
			vh.tv_dept.setVisibility(View.GONE);
			
			vh.tv_pos.setVisibility(View.INVISIBLE);
			
			if(position==0){
			 convertView.setVisibility(View.VISIBLE);
			}
			vh.tv_name.setText(item.getName());
			vh.tv_pos.setText("(" + item.getJobname() + ")");
			// Rows are recycled, so the check state must be set on every bind. A row is checked
			// only when its member's id is among the selected ids.
			vh.cb.setChecked(cueIds.contains(item.getUser_id()));
			
			// Clicking anywhere on the row toggles the check box and keeps cueIds, name and state
			// in step; List.remove by value drops only the first equal entry. Example: ticking A
			// then B gives ids [A, B]; unticking A leaves [B].
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (vh.cb.isChecked()) {
						vh.cb.setChecked(false);
						cueIds.remove(item.getUser_id());
						name.remove(item.getName());
						state.remove(position);
					} else {
						vh.cb.setChecked(true);
						state.put(position, true);
						cueIds.add(item.getUser_id());
						name.add(item.getName());
					}
				}
			});
			
			return convertView;
		}
		
	}
	
}
