/*
 * Lets the user hand one or more clues to a colleague. The clue IDs passed in the intent are
 * joined into one comma-separated string. The company's staff list is then fetched and flattened
 * into mList, and tapping a person posts the assignment. Typing in the search box filters mList by
 * name and attaches an adapter over the matches. The screen reports RESULT_OK and closes only
 * after the server accepts the assignment, so the caller knows to refresh.
 */
package com.talvalor.officetwo.activity.work.cuepool;

import android.app.ProgressDialog;
import android.content.Context;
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

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.SubordinateBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**分配线索
 * 
 *
 */
public class DistributionClueActivity extends BaseActivity {
	private ListView listView;
	private MyAdapter adapter;// 最终listview的adapter
	private LinearLayout ll_goback;
	/**
	 * Grouped staff entries from the staff response; each entry's val holds a JSON array of
	 * people.
	 */
	private List<JsonUtil.Item> initListnew = new ArrayList<>();
	/**
	 * Flattened staff list across all groups, and the unfiltered source for both the first display
	 * and every search filter.
	 */
	private List<SubordinateBean> mList = new ArrayList<>();
	private EditText et;

	/**
	 * Clue IDs received from the caller under the key clueID.
	 */
	ArrayList<String> cueIds = new ArrayList<>();
	/**
	 * Comma-joined form of cueIds, sent as the id parameter when assigning.
	 */
	String clueIDs="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_person);
		// The extra must be present and non-empty, since initData reads its first element.
		cueIds = getIntent().getStringArrayListExtra("clueID");
		// Runs before load, so clueIDs is ready before any row can be tapped and submit called.
		initData();
		initView();// 初始化UI
		initEvent();// 初始化监听
		load();		
	}

	/**
	 * Joins cueIds with commas: [12, 15, 20] gives 12,15,20, and a single ID gives just that ID
	 * with no comma.
	 */
	private void initData() {
		clueIDs =  cueIds.get(0);	
		if (cueIds.size()>1) {
			for (int i = 1; i < cueIds.size(); i++) {
				clueIDs = clueIDs+","+cueIds.get(i);
			}
		}
	}

	private void initView() {
		doTitle();
		et = findViewById(R.id.et);
		listView = findViewById(R.id.lv);
	}

	private void doTitle() {
		TextView title = findViewById(R.id.titlebar_title);
		title.setText("分配线索");

		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);

	}

	private void initEvent() {
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String regex;
				if (s.toString().length() == 0) {
					regex = s.toString();
				} else {
					// Replaces the first character with itself, so regex ends up equal to the
					// typed text.
					regex = s.toString().replaceFirst(Pattern.quote(s.toString().substring(0, 1)),
							Matcher.quoteReplacement(s.toString().substring(0, 1)));
				}

				// Quoting makes the text match literally, so characters such as . or ( are not
				// read as regex syntax, and find then does a plain substring match on each name.
				Pattern pattern = Pattern.compile(Pattern.quote(regex));

				// Matches go into a fresh list, so mList stays whole for the next keystroke.
				List<SubordinateBean> lista = new ArrayList<SubordinateBean>();

				for (int i = 0; i < mList.size(); i++) {
					SubordinateBean person = mList.get(i);
					java.util.regex.Matcher matcher = pattern.matcher(person.getName());
					if (matcher.find()) {
						lista.add(person);
					}

					adapter = new MyAdapter(DistributionClueActivity.this, lista);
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

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Five-second timeout for the staff request.
		client.setTimeout(5000);
		final RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/common/get-staff";

		// The staff list is scoped to the logged-in user and company kept in shared preferences.
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());

		// Progress dialog shown while the request runs; both callbacks dismiss it before doing
		// anything else.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// The result field is parsed into grouped items, which paint flattens into
						// mList.
						initListnew = JsonUtil.parse(obj.getString("result"));
						paint(initListnew);
					} else {
						JsonUtil.toastWrongMsg(DistributionClueActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(DistributionClueActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Parses each group's val as a SubordinateBean array and appends every person to mList in
	 * order, so people from the same group stay next to each other. A department of null, or the
	 * literal text null, becomes the unassigned-department label, so getView has a name to
	 * compare.
	 */
	private void paint(List<JsonUtil.Item> list) {
		// Cleared first so that a repeated load does not duplicate people.
		mList.clear();
		List<SubordinateBean> mmlist = new ArrayList<SubordinateBean>();
		for (int i = 0; i < list.size(); i++) {
			mmlist.clear();
			mmlist = com.alibaba.fastjson.JSONArray.parseArray(list.get(i).val,
					SubordinateBean.class);
			for (int j = 0; j < mmlist.size(); j++) {
				if ("null".equals(mmlist.get(j).getDepartname())
						|| mmlist.get(j).getDepartname() == null) {
					mmlist.get(j).setDepartname("未分配部门");
				}
				mList.add(mmlist.get(j));
			}
		}
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
	}
	/**
	 * Posts the assignment of every clue in clueIDs to the chosen user, scoped to the stored
	 * company and user.
	 */
	private void submit(String user_id) {
		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		String url = "http://app.workspace.example/apis/crm/leads/distribution-leads";

		params.put("id", clueIDs);
		params.put("duty_user_id", user_id);
		
		params.put("company_id",SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");

		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
								  byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// toastWrongMsg is called for every parsed response, before the success check.
					JsonUtil.toastWrongMsg(DistributionClueActivity.this, obj);
					if (JsonUtil.isSuccess(obj)) {
						// Sets RESULT_OK before finishing so the caller receives it and knows the
						// clues were reassigned.
						setResult(RESULT_OK);
						ActivityUtil.finish(DistributionClueActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
								  byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(DistributionClueActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Back handler for the title bar area; closes the screen with a custom exit animation.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_left_ll:
				finish();
				overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
				break;
		}
	}

	/**
	 * Adapter over the list it is given, either the full mList or a filtered copy. Each row shows
	 * an avatar, the name, the job in parentheses and a department header.
	 */
	public class MyAdapter extends BaseAdapter {


		Context mContext;
		List<SubordinateBean> data;


		MyAdapter(Context mContext,List<SubordinateBean> data) {

			this.mContext = mContext;
			this.data = data;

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
			final ViewHolder vh ;
			final SubordinateBean item = (SubordinateBean) getItem(position);
			if(convertView==null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_admini, null);
				vh = new ViewHolder();
				vh.tv_dept = convertView.findViewById(R.id.item_tv_dept);
				vh.tv_name = convertView.findViewById(R.id.item_tv_name);
				vh.tv_pos = convertView.findViewById(R.id.item_tv_pos);
				vh.img = convertView.findViewById(R.id.item_img);
				vh.cb = convertView.findViewById(R.id.item_cb);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			if(position == 0){
				convertView.setVisibility(View.VISIBLE);
			}
			// The avatar path from the bean is appended to the server base address.
			Picasso.with(DistributionClueActivity.this)
					.load("http://app.workspace.example/" + item.getHead_pic())
					.into(vh.img);
			// The shared row layout's checkbox is hidden, because tapping the row itself picks the
			// person.
			vh.cb.setVisibility(View.GONE);
			vh.tv_name.setText(item.getName());
			vh.tv_dept.setText(item.getDepartname());
			vh.tv_pos.setText("("+item.getJobname()+")");
			String dept;
			// An empty department becomes a single space, so it compares unequal to any real
			// department name in the row above.
			if (TextUtils.isEmpty(item.getDepartname())) {
				dept = " ";
			} else {
				dept = item.getDepartname();
			}
			// The department header appears only where the department changes from the row above,
			// which relies on the list being grouped by department. For departments A, A, B, rows
			// 0 and 2 show a header and row 1 hides it.
			if (position == 0) {
				vh.tv_dept.setVisibility(View.VISIBLE);
			} else {
				if(!TextUtils.isEmpty(data.get(position - 1).getDepartname())){
					if (dept.equals(data.get(position - 1).getDepartname())) {
						vh.tv_dept.setVisibility(View.GONE);
					} else {
						vh.tv_dept.setVisibility(View.VISIBLE);
					}
				}

			}
			// A tap assigns the clues to this row's person at once, with no confirmation step.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					submit(item.getUser_id());
				}
			});

			return convertView;
		}

	}

	/**
	 * Caches row views so that recycled rows skip findViewById.
	 */
	private static class ViewHolder{
		CheckBox cb;
		TextView tv_dept;
		TextView tv_name;
		TextView tv_pos;
		ImageView img;
	}
}
