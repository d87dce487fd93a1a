/*
 * Shows the company's staff punch records as one list, grouped under department headings and
 * filtered live by name. Data is fetched once, the first time the fragment becomes visible. load
 * calls the department-teams endpoint, JsonUtil.parse splits the result into items, and paint
 * flattens each item's JSON array of SuborStfBean into mList. Typing in the search box builds an
 * adapter over the matching part of mList. MyAdapter draws each row and hides the department label
 * when it repeats the previous row's. Tapping a row opens SignInfoActivity for that user; the send
 * bar opens SendSignListActivity.
 */
package com.talvalor.officetwo.activity.work.signrecord;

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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.SuborStfBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

public class Fragment_DeptSignList extends Fragment implements View.OnClickListener{

	View view ;
	ListView listview;
	MyAdapter adapter;
	LinearLayout ll_sendSignList;
	private EditText et;
	
	/**
	 * Lets load run only on the first visible call of setUserVisibleHint.
	 */
	Boolean IsFirst = true;
	/**
	 * mList is the full data set that every filter starts from. initListnew keeps the raw parsed
	 * groups.
	 */
	ArrayList<SuborStfBean> mList = new ArrayList<SuborStfBean>();
	private List<JsonUtil.Item> initListnew = new ArrayList<JsonUtil.Item>();

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		
		view = inflater.inflate(R.layout.fragment_dept_sign_list, null);
		
		initView(view);
		initEvent();
	
		return view;
	}
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Loading waits until the fragment is shown to the user. Later visibility changes do
		// nothing, because IsFirst has been set to false.
		if(isVisibleToUser && IsFirst){
			load();
			IsFirst = !IsFirst;
		}
		
	}

	private void initView(View view) {
		listview = (ListView) view.findViewById(R.id.lv);
		et = (EditText) view.findViewById(R.id.et);
		ll_sendSignList = (LinearLayout) view.findViewById(R.id.ll_sendSignList);
	}

	private void initEvent() {
		ll_sendSignList.setOnClickListener(this);
		
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Matches the typed text as a literal substring of each name; Pattern.quote turns
				// off regex characters, and the match is case-sensitive. Empty text matches every
				// name, so clearing the box shows the whole list again. If mList is empty the
				// current adapter stays as it is.
				String aa = s.toString();
				if(aa.length() != 0){
					aa=aa.replaceFirst(Pattern.quote(aa.substring(0, 1)), Matcher.quoteReplacement(aa.substring(0, 1)));
				}
				Pattern p = Pattern.compile(Pattern.quote(aa));
				
				List<SuborStfBean> lista = new ArrayList<>();
				for(int i = 0;i < mList.size(); i++){
					SuborStfBean cc = mList.get(i);
					Matcher matcher = p.matcher(cc.getName());
					if (matcher.find())
						lista.add(cc);
					
						adapter = new MyAdapter(getActivity(),lista);
						listview.setAdapter(adapter);
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
	}
	
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamhub.example/apis/department/depart-teams";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params,new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Only a success response replaces the list. Any other response leaves the
					// earlier rows in place and shows nothing.
					if (JsonUtil.isSuccess(obj)) {
						initListnew = JsonUtil.parse(obj.getString("result"));
						paint(initListnew);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}


			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}
	

	/**
	 * Clears mList first so a reload does not duplicate rows. Each group's val is parsed as a JSON
	 * array and its staff appended in order, so the rows of one group stay together, which the
	 * heading logic in getView depends on.
	 */
	private void paint(List<JsonUtil.Item> list) {
		mList.clear();
		List<SuborStfBean> mmlist = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			mmlist.clear();
			mmlist = JSONArray.parseArray(list.get(i).val,SuborStfBean.class);
			for (int j = 0; j < mmlist.size(); j++) {
				// A department that is null or the text "null" gets a fixed label, so every row
				// has a heading value.
				if("null".equals(mmlist.get(j).getDepartname()) || mmlist.get(j).getDepartname() == null){
					mmlist.get(j).setDepartname("未分配部门");
				}
				mList.add(mmlist.get(j));
			}
		}
		adapter = new MyAdapter(getActivity(),mList);
		listview.setAdapter(adapter);
	}
	
	private static class ViewHolder{
		TextView tv_name;
		TextView tv_time;
		TextView tv_type;
		TextView tv_dept;
		ImageCircleView img;
		LinearLayout ll;
	}
	
	public class MyAdapter extends BaseAdapter{

		Context mContext;
		List<SuborStfBean> data;
		MyAdapter(Context context,List<SuborStfBean> list){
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are looked up once per inflated row and kept in its tag for reuse.
			ViewHolder vh = null;
			final SuborStfBean item = (SuborStfBean) getItem(position);
			if(convertView == null){
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_dept_sign_list, null);
				vh = new ViewHolder();
				vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				vh.tv_dept = (TextView) convertView.findViewById(R.id.item_tv_dept);
				vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
				vh.tv_time = (TextView) convertView.findViewById(R.id.item_tv_time);
				vh.tv_type = (TextView) convertView.findViewById(R.id.item_tv_type);
				vh.img = (ImageCircleView) convertView.findViewById(R.id.item_img);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			if(position == 0){
				convertView.setVisibility(View.VISIBLE);
			}
			
			vh.tv_name.setText(item.getName());
			if(!TextUtils.isEmpty(item.getPunch_time())){
				// Shows the first five characters of the punch time, so 08:30:15 becomes 08:30. A
				// non-empty value shorter than five characters would throw.
				vh.tv_time.setText(item.getPunch_time().substring(0,5));
			}else{
				vh.tv_time.setText("");
			}
			vh.tv_type.setText(item.getPunch_type());
			vh.tv_dept.setText(item.getDepartname());
			if(!"null".equals(item.getDepartname()) && item.getDepartname() != null){
				item.getDepartname();
			}
			
			String dept = item.getDepartname();
			// The department label works as a group heading. Row 0 always shows it, and later rows
			// hide it when their department equals the previous row's. For example, departments A,
			// A, B show labels on rows 0 and 2. Rows are recycled, so these branches set
			// visibility each time.
			if(position == 0){
				vh.tv_dept.setVisibility(View.VISIBLE);
			}else{
				if("null".equals(data.get(position-1))){
				}else if(dept.equals(data.get(position-1).getDepartname())){
					vh.tv_dept.setVisibility(View.GONE);
				}else{
					vh.tv_dept.setVisibility(View.VISIBLE);
				}
			}
			
			// The avatar path is added to the end of the fixed server host.
			Picasso.with(getActivity()).load("http://app.teamhub.example/" + item.getHead_pic()).into(vh.img);
			
			// The listener is set again on every bind, so a recycled row opens the user of its
			// current item.
			vh.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), SignInfoActivity.class);
					intent.putExtra("userID", item.getUser_id());
					startActivity(intent);
				}
			});
			return convertView;
		}
	} 

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_sendSignList:
			ActivityUtil.startActivity(getActivity(),SendSignListActivity.class);
			break;

		default:
			break;
		}
		
	}
	
}
