/*
 * Lets the user pick one or more employees from a server-supplied list and assigns the customer
 * named by the "customer_id" extra to them. onCreate starts the employee request before the views
 * exist; its response is handled after onCreate returns, so listView is already set when the
 * callback fills mList and rebinds it. Typing in the search box swaps in an adapter over the
 * matching subset of mList, while row taps record chosen user ids in cueIds, which is keyed by
 * user id rather than row position and so survives filtering. The title-bar action joins cueIds
 * into one comma-separated value and sends the assign request, finishing with RESULT_OK when the
 * server reports success.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AdminNewBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class DepartmentEmployeeActivity extends BaseActivity implements View.OnClickListener{

	private TextView tv_right_txt;
	private ListView listView;
	private EditText et;
	private MyBaseAdapter adapter;
	/**
	 * Full, unfiltered employee list filled by getData; the search filter always reads from here
	 * even when the adapter shows a smaller list.
	 */
	private List<AdminNewBean> mList = new ArrayList<>();
	/**
	 * Selected user ids in tap order, which is also the order they appear in apply_user_id; an id
	 * is added only when its checkbox goes from unchecked to checked, so it holds no duplicates.
	 */
	private ArrayList<String> cueIds = new ArrayList<String>();
	private LinearLayout ll_goback;
	String customer_id = "";
    @SuppressLint("UseSparseArrays")
	HashMap<Integer, Boolean> state=new HashMap<Integer, Boolean>();
    List<JsonUtil.Item> initListnew = new ArrayList<>();
	String flag ="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_person);
		// May be null if the caller omits the extra; it is passed unchanged as custorm_id in
		// asSignCustomer.
		customer_id = getIntent().getStringExtra("customer_id");
		
		// Safe to run before initView because the request's response is handled only after
		// onCreate has finished.
		initData();
		initView();
		initEvent();
	}

	private void initData() {
		getData();
	}

	private void initView() {
		doTitle();
		et = (EditText) findViewById(R.id.et);
		listView = (ListView) findViewById(R.id.lv);
		adapter = new MyBaseAdapter(this, mList);
		listView.setAdapter(adapter);
	}

	private void doTitle() {
		TextView title = (TextView) findViewById(R.id.titlebar_title);
		title.setText("添加负责人");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		findViewById(R.id.titlebar_right_Txt).setVisibility(View.VISIBLE);
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setOnClickListener(this);
	}

	private void initEvent() {
		et.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The typed text is quoted before compiling, so characters such as '.' or '('
				// match literally; an empty box gives a pattern that matches every name, restoring
				// all of mList.
				String aa = s.toString();
				String tempFilter = aa;
				if (tempFilter.length() != 0) {
					aa = tempFilter.replaceFirst(Pattern.quote(tempFilter.substring(0, 1)), Matcher.quoteReplacement(tempFilter.substring(0, 1)));
				}
				Pattern p = Pattern.compile(Pattern.quote(aa));

				List<AdminNewBean> lista = new ArrayList<>();
				for (int i = 0; i < mList.size(); i++) {
					AdminNewBean cc = mList.get(i);
					Matcher matcher = p.matcher(cc.getName());
					if (matcher.find()) {
						lista.add(cc);
					}
					// Rebuilt on each pass, so after the loop the adapter holds every match; if
					// mList is empty the loop never runs and the previous adapter stays bound.
					adapter = new MyBaseAdapter(DepartmentEmployeeActivity.this,lista);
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
	 * Caches a row's child views in its tag so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolder {
    	TextView tv_dept;
		TextView tv_name;
		TextView tv_pos;
		ImageView img;
		CheckBox cb;
	}

	/**
	 * Binds the list it is given without copying it, so adding to mList shows up once
	 * notifyDataSetChanged is called; item ids are just positions.
	 */
	public class MyBaseAdapter extends BaseAdapter {
		Context mContext;
		List<AdminNewBean> data;

		MyBaseAdapter(Context c, List<AdminNewBean> list) {
			mContext = c;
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
			return (long) position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final AdminNewBean item = (AdminNewBean) getItem(position);

			final ViewHolder vh;

			// Recycled rows keep their old text and checkbox state, so every field below must be
			// set again on each call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_admini, null);
				vh = new ViewHolder();

				vh.tv_dept = (TextView) convertView.findViewById(R.id.item_tv_dept);
				vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
				vh.tv_pos = (TextView) convertView.findViewById(R.id.item_tv_pos);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.cb =  (CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// The department label is removed from layout and the position label is hidden but
			// keeps its space, so the job name set below never shows.
			vh.tv_dept.setVisibility(View.GONE);
			vh.tv_pos.setVisibility(View.INVISIBLE);
			if (position == 0)
				convertView.setVisibility(View.VISIBLE);


			vh.tv_name.setText(item.getName());
			vh.tv_pos.setText("(" + item.getJobname() +")");
			Picasso.with(DepartmentEmployeeActivity.this).load("http://app.crm-host.example/" + item.getHead_pic()).into(vh.img);
			// Checkbox state comes from cueIds rather than the view, so recycled rows and filtered
			// lists show the correct selection.
			vh.cb.setChecked(cueIds.contains(item.getUser_id()));
			
			// Toggle selection of this employee on row tap
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// Keeps the checkbox and cueIds in step; remove takes the id string, dropping
					// that id wherever it sits in the list.
					if (vh.cb.isChecked()) {
						vh.cb.setChecked(false);
						cueIds.remove(item.getUser_id());
						state.remove(position);
						
					} else {
						vh.cb.setChecked(true);
						state.put(position, true);
						cueIds.add(item.getUser_id());
					}
				}
			});

			return convertView;

		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
			break;
		case R.id.titlebar_right_Txt:
			// With nothing selected only a prompt is shown and no request is sent, which
			// guarantees asSignCustomer a non-empty cueIds.
			if(cueIds.size() ==0){
				toast("请选择负责人");
			}else{
				asSignCustomer();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Loads the employee list for the current user and company; the progress dialog is dismissed
	 * in both callbacks so it never stays open.
	 */
	private void getData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.crm-host.example/apis/common/get-department-list";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg= ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						JSONArray result = obj
								.getJSONArray("result");
						// Each record needs user_id, name and head_pic; a missing key throws,
						// jumps to the catch below, and keeps only the beans added before it.
						for (int i = 0; i < result.length(); i++) {
							AdminNewBean  list = new AdminNewBean();
							JSONObject itemObj = result.getJSONObject(i);
							list.setUser_id(itemObj.getString("user_id"));
							list.setName(itemObj.getString("name"));
							list.setHead_pic(itemObj.getString("head_pic"));
							mList.add(list);
							// Rebound after every record; once the loop ends the adapter shows all
							// of mList.
							adapter = new MyBaseAdapter(DepartmentEmployeeActivity.this,
									mList);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					} else {
						JsonUtil.toastWrongMsg(DepartmentEmployeeActivity.this, obj);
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
	
	/**
	 * Joins the selection into one value, e.g. cueIds ["12","7","30"] gives "12,7,30"; get(0)
	 * needs at least one id, which onClick ensures.
	 */
	private void asSignCustomer() {
		String apply_user_id = cueIds.get(0);
		if(cueIds.size()>1){
			for (int i = 1; i < cueIds.size(); i++) {
				apply_user_id += ","+cueIds.get(i);
			}
		}
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.crm-host.example/apis/crm/customer/assign-custorm";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", customer_id);
		params.put("apply_user_id", apply_user_id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Tells the calling activity the assignment went through before this
						// screen closes.
						setResult(RESULT_OK);
						ActivityUtil.finish(DepartmentEmployeeActivity.this);
					} else {
						JsonUtil.toastWrongMsg(DepartmentEmployeeActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Reads "message" from the error body; a null or non-JSON body throws into the
				// catch, so no toast appears.
				try {
					JSONObject object = new JSONObject(new String(responseBody));
					String msg = object.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
}
