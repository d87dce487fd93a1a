/*
 * Lets the user pick people from the company address list and assign them as admins. onCreate
 * binds views, attaches a live name filter, then load() fetches the list. Each row tap toggles
 * that person's user_id in IDs, the shared selection that outlives filtering and row recycling.
 * The title bar's right text joins IDs with commas and passes them to submit(), which on success
 * returns RESULT_OK and closes. The list arrives asynchronously, so typing before load finishes
 * searches an empty mList.
 */
package com.talvalor.officetwo.activity.setting;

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

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.AddAdminiBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 分级管理员
 */
public class AddAdminiActivity extends BaseActivity {

	private EditText et;
	private ListView listView;
	private LinearLayout ll_goback;
	private MyAdapter adapter;
	private List<AddAdminiBean> mList = new ArrayList<AddAdminiBean>();
	/**
	 * Records checked rows by position, but rows here take their check mark from IDs, not from
	 * this map.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	/**
	 * User ids of the selected people, in the order they were tapped.
	 */
	List<String> IDs = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_person);

		initData();
		initView();
		initEvent();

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
						// Joins the ids with commas, so selecting "12" then "7" sends "12,7". With
						// nothing selected, only a toast appears and no request is made.
						if (IDs.size() > 0) {
							String ids = IDs.get(0);
							for (int i = 1; i < IDs.size(); i++)
								ids = ids + "," + IDs.get(i);
							submit(ids);
						} else
							toast("请添加人员");
					}
				});
	}

	private void doTitle() {
		((TextView) findViewById(R.id.titlebar_title))
				.setText(R.string.add_person);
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
				if (aa.length() != 0) {
					aa = aa.replaceFirst(Pattern.quote(aa.substring(0, 1)),
							Matcher.quoteReplacement(aa.substring(0, 1)));
				}
				// match the typed text literally, not as a regex
				Pattern p = Pattern.compile(Pattern.quote(aa));
				// Each keystroke rebuilds the matches from the full mList in its original order
				// and installs a fresh adapter over them. An empty query matches every name.
				List<AddAdminiBean> lista = new ArrayList<>();
				for (int i = 0; i < mList.size(); i++) {
					AddAdminiBean cc = mList.get(i);
					Matcher matcher = p.matcher(cc.getName());
					if (matcher.find()) {
						lista.add(cc);
					}
					adapter = new MyAdapter(AddAdminiActivity.this, lista);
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
		String url = "http://api.backend.example/apis/address-book/address-list01";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// The dialog is dismissed first in both callbacks, so it never outlives the
				// request whatever the reply.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)){
						// Every bracket in the result is stripped and one outer pair added, so
						// nested arrays merge into one flat list: "[[a,b],[c]]" becomes "[a,b,c]".
						String str = "["
								+ obj.getString("result").replace("[", "")
										.replace("]", "") + "]";
						// mList is replaced rather than appended to. The text filter reads this
						// field, so it sees the new list.
						mList = JSON.parseArray(str, AddAdminiBean.class);
						adapter = new MyAdapter(AddAdminiActivity.this, mList);
						listView.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(AddAdminiActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(AddAdminiActivity.this, "请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	private void submit(String idsStr) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.backend.example/apis/common/assign-admin";
		params.put("userid", idsStr);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Called for every parsed reply. Only a success sets RESULT_OK for the caller
					// and closes the screen, so on failure the user stays and can submit again.
					JsonUtil.toastWrongMsg(AddAdminiActivity.this, obj);
					if (JsonUtil.isSuccess(obj)){
						setResult(RESULT_OK);
						ActivityUtil.finish(AddAdminiActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(AddAdminiActivity.this, "请检查网络", Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	public class MyAdapter extends BaseAdapter {

		Context mContext;
		List<AddAdminiBean> data;

		/**
		 * Holds the given list without copying it. The filter swaps in a new adapter instead of
		 * changing this one.
		 */
		MyAdapter(Context context, List<AddAdminiBean> list) {
			mContext = context;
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final AddAdminiBean item = (AddAdminiBean) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_add_admini, null);
				vh = new ViewHolder();
				vh.tv_dept = (TextView) convertView
						.findViewById(R.id.item_tv_dept);
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.item_tv_name);
				vh.tv_pos = (TextView) convertView.findViewById(R.id.item_tv_pos);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (position == 0) {
				convertView.setVisibility(View.VISIBLE);
			}
			Picasso.with(AddAdminiActivity.this).load(item.getHead_pic())
					.into(vh.img);
			vh.tv_name.setText(item.getName());
			vh.tv_dept.setText(item.getDepartmentame());
			vh.tv_pos.setText("(" + item.getJobname() + ")");
			String dept;
			if (TextUtils.isEmpty(item.getDepartment()))
				dept = " ";
			else
				dept = item.getDepartment();
			// A department header shows on the first row and wherever the department differs from
			// the row above. For departments A, A, B, headers appear on rows 0 and 2. A blank
			// department becomes a single space, so it never equals an empty department above.
			if (position == 0) {
				vh.tv_dept.setVisibility(View.VISIBLE);
			} else {
				if (!TextUtils.isEmpty(data.get(position - 1)
						.getDepartmentame())) {
					if (dept.equals(data.get(position - 1).getDepartment())) {
						vh.tv_dept.setVisibility(View.GONE);
					} else {
						vh.tv_dept.setVisibility(View.VISIBLE);
					}
				}
			}
			// The check mark comes from IDs rather than the row position, so recycled views and
			// filtered lists still show the right selection.
			vh.cb.setChecked(IDs.contains(item.getUser_id()));
			final ViewHolder holder = vh;
			// The listener is replaced on every bind, so it always acts on this row's current item
			// and holder.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (holder.cb.isChecked()) {
						holder.cb.setChecked(false);
						IDs.remove(item.getUser_id());
						state.remove(position);
					} else {
						holder.cb.setChecked(true);
						state.put(position, true);
						IDs.add(item.getUser_id());
					}
				}
			});
			return convertView;
		}

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			// The back tap finishes and then plays the finish_enter/finish_exit transition; the
			// transition call must come right after finish().
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
			break;
		}
	}

	private static class ViewHolder {
		TextView tv_dept, tv_pos, tv_name;
		ImageView img;
		CheckBox cb;
	}
}
