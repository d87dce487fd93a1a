/*
 * Lets the user pick meeting participants from the company address list and returns them to the
 * caller. The caller's already-chosen user ids arrive in the IDs extra. load fetches the list,
 * drops those ids and shows the rest through MyAdapter, where typing in et narrows the rows by
 * name. Tapping a row toggles its checkbox and adds the person to, or removes them from, three
 * index-aligned lists (IDs, names, headImgs). The title-bar submit text turns those lists into
 * AddAdminiBean objects and returns them as JSON in the jsonStr extra with RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.metting;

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

public class AddMettingUserActivity extends BaseActivity {
	private LinearLayout ll_goback;

	private EditText et;
	private ListView listView;
	private MyAdapter adapter;

	/**
	 * Full list after load; filtering builds new lists from it, so it stays unfiltered.
	 */
	private List<AddAdminiBean> mList = new ArrayList<AddAdminiBean>();

	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	List<String> ids = new ArrayList<String>();

	/**
	 * Parallel lists: index i in each describes the same selected person, and every add or remove
	 * touches all three at once.
	 */
	ArrayList<String> IDs = new ArrayList<String>();
	ArrayList<String> names = new ArrayList<String>();
	ArrayList<String> headImgs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_person);

		// The ids the caller has already chosen; load iterates over this list, so the caller is
		// expected to pass the extra, even if it is empty.
		ids = getIntent().getStringArrayListExtra("IDs");

		initData();
		initView();
		initEvent();

		// load runs after initView because its callback sets the adapter on listView.
		load();
	}

	private void initData() {

	}

	private void initView() {
		doTitle();

		et = (EditText) findViewById(R.id.et);
		listView = (ListView) findViewById(R.id.lv);

		findViewById(R.id.titlebar_right_Txt).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// At least one person must be selected; otherwise a toast is shown and the
						// screen stays open.
						if (IDs.size() > 0) {
							List<AddAdminiBean> list = new ArrayList<AddAdminiBean>();
							// One bean per selected index; the bean's id field carries the user id
							// collected from the row.
							for (int i = 0; i < IDs.size(); i++) {
								AddAdminiBean item = new AddAdminiBean();
								item.setId(IDs.get(i));
								item.setHead_pic(headImgs.get(i));
								item.setName(names.get(i));
								list.add(item);
							}
							String jsonStr = JSON.toJSONString(list);

							Intent inPos = new Intent();
							inPos.putExtra("jsonStr", jsonStr);

							setResult(RESULT_OK, inPos);
							finish();
						} else {
							toast("请选择人员");
						}
					}
				});
	}

	private void doTitle() {
		((TextView) findViewById(R.id.titlebar_title)).setText("添加参与人");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		findViewById(R.id.titlebar_right_Txt).setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String aa = s.toString();
				if (aa.length() == 0) {

				} else {
					aa = aa.replaceFirst(Pattern.quote(aa.substring(0, 1)),
							Matcher.quoteReplacement(aa.substring(0, 1)));
				}
				// 按输入文字过滤姓名
				Pattern p = Pattern.compile(Pattern.quote(aa));
				List<AddAdminiBean> lista = new ArrayList<AddAdminiBean>();
				for (int i = 0; i < mList.size(); i++) {
					AddAdminiBean cc = mList.get(i);
					Matcher matcher = p.matcher(cc.getName());
					if (matcher.find()) {
						lista.add(cc);
					}
					// The adapter is rebuilt on each pass, so the one set last shows all matches;
					// if mList is empty the loop never runs and listView keeps its current
					// adapter.
					adapter = new MyAdapter(AddMettingUserActivity.this, lista);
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
		RequestParams params = new RequestParams();
		String url = "http://api.example/apis/address-book/address-list01";

		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Removes every bracket and wraps the result in one pair, which flattens
						// nested arrays; for example, "[[{a},{b}],[{c}]]" becomes "[{a},{b},{c}]".
						String str = obj.getString("result");
						str = str.replace("[", "");
						str = str.replace("]", "");
						str = "[" + str + "]";

						mList = JSON.parseArray(str, AddAdminiBean.class);

						// 去掉已选的人员
						for (int j = 0; j < ids.size(); j++) {
							for (int i = 0; i < mList.size(); i++) {
								if (ids.get(j)
										.equals(mList.get(i).getUser_id())) {
									mList.remove(mList.get(i));
								}
							}
						}

						adapter = new MyAdapter(AddMettingUserActivity.this,
								mList);
						listView.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(AddMettingUserActivity.this,
								obj);
					}
				} catch (Exception e) {
					// A parse failure is only logged, and no adapter is set.
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(AddMettingUserActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Closes the screen with the finish_enter and finish_exit transitions when the title-bar back
	 * area is clicked.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
			break;
		default:
			break;
		}
	}

	/**
	 * Caches a row's child views in its tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		private TextView tv_name, tv_pos, tv_dept;
		private ImageView img;
		private CheckBox cb;
	}

	/**
	 * Shows whatever list it was constructed with; data refers to that list, so both the filter
	 * and load create a new adapter rather than changing data.
	 */
	public class MyAdapter extends BaseAdapter {

		Context mContext = null;
		List<AddAdminiBean> data = null;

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
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			final AddAdminiBean item = (AddAdminiBean) getItem(position);
			ViewHolder vh = null;

			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_add_admini, null);

				vh = new ViewHolder();
				vh.tv_dept = (TextView) convertView
						.findViewById(R.id.item_tv_dept);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.item_tv_name);
				vh.tv_pos = (TextView) convertView
						.findViewById(R.id.item_tv_pos);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// The head image is loaded again on every bind, including for recycled rows.
			Picasso.with(AddMettingUserActivity.this).load(item.getHead_pic()).into(vh.img);
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}

			vh.tv_name.setText(item.getName());
			vh.tv_dept.setText(item.getDepartmentame());
			vh.tv_pos.setText("(" + item.getJobname() + ")");
			// Department heading rule: row 0 always shows it, and later rows hide it when their
			// department equals the previous row's. For example, departments A, A, B show headings
			// on rows 0 and 2; an empty department is compared as " ".
			String dept;
			if (TextUtils.isEmpty(item.getDepartment())) {
				dept = " ";
			} else {
				dept = item.getDepartment();
			}

			if (position == 0) {
				vh.tv_dept.setVisibility(View.VISIBLE);
			} else {
				if (TextUtils.isEmpty(data.get(position - 1)
						.getDepartmentame())) {

				} else {
					if (dept.equals(data.get(position - 1).getDepartment())) {
						vh.tv_dept.setVisibility(View.GONE);
					} else {
						vh.tv_dept.setVisibility(View.VISIBLE);
					}
				}
			}
			// Checked state follows the selected user ids, so it stays with the person when
			// filtering shifts positions.
			vh.cb.setChecked(IDs.contains(item.getUser_id()));

			final ViewHolder holder = vh;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The toggle reads the checkbox, which matches IDs because of the bind above.
					if (holder.cb.isChecked()) {
						holder.cb.setChecked(false);
						// Removal is by the index of the user id, keeping the parallel lists
						// aligned.
						int idx = IDs.indexOf(item.getUser_id());
						IDs.remove(idx);
						names.remove(idx);
						headImgs.remove(idx);
						state.remove(position);
					} else {
						holder.cb.setChecked(true);
						state.put(position, true);
						// Appending keeps selections in tap order, which is the order they are
						// returned in.
						IDs.add(item.getUser_id());
						names.add(item.getName());
						headImgs.add(item.getHead_pic());
					}
				}
			});
			return convertView;
		}

	}

}
