/*
 * Lists the company's colleagues with an avatar and a checkbox. The user can filter them by name,
 * pick exactly one, and transfer the current customer to that person. onCreate reads the
 * "custorm_id" extra and starts the asynchronous getData call. It then builds the list over mList
 * and attaches the name filter. Row clicks keep the single chosen user ID in cueIds. The title
 * bar's right text button passes cueIds.get(0) to transferData. That call returns result code 300
 * and closes the screen when the server reports success.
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
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 同事选择列表
 *
 */
@SuppressLint("UseSparseArrays") 
public class CompanyEmployeeActivity extends BaseActivity implements View.OnClickListener {

	private EditText et;
	private ListView listView;
	private MyBaseAdapter adapter;
	private TextView tv_right_txt;
	/**
	 * Full employee list filled by getData; the name filter builds new lists from it and never
	 * changes it.
	 */
	private List<AddAdminiBean> mList = new ArrayList<AddAdminiBean>();
	/**
	 * Selected user IDs; the row click logic never lets this hold more than one entry, and
	 * transferData uses the first.
	 */
	private ArrayList<String> cueIds = new ArrayList<String>();
	/**
	 * ID of the customer being transferred, sent as custorm_id by transferData.
	 */
	String customer_id="";
	private LinearLayout ll_goback;
	/**
	 * Keys are positions in whichever list is shown when a row is clicked, so after filtering they
	 * refer to the filtered list.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();
	List<JsonUtil.Item> initListnew = new ArrayList<JsonUtil.Item>();
	String flag="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_person);
		customer_id=getIntent().getStringExtra("custorm_id");
		// getData only starts an asynchronous request, so initView still assigns listView before
		// the response handler uses it.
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
		title.setText("同事列表");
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String aa = s.toString();
				if (aa.length() != 0) {
					aa = aa.replaceFirst(Pattern.quote(aa.substring(0, 1)), Matcher.quoteReplacement(aa.substring(0, 1)));
				}
				// 按输入文本逐字匹配姓名
				Pattern pattern = Pattern.compile(Pattern.quote(aa));
				Matcher matcher;
				// A fresh result list is built on every keystroke; empty text matches every name
				// because an empty pattern is found at index 0.
				List<AddAdminiBean> lista = new ArrayList<AddAdminiBean>();
				for (int i = 0; i < mList.size(); i++) {
					AddAdminiBean cc = mList.get(i);
					// Pattern.quote makes the typed text match literally anywhere in the name, so
					// typing "(" is safe from regex errors and "an" matches "Dan" and "Anna"-free
					// names alike only by substring.
					matcher = pattern.matcher(cc.getName());
					if (matcher.find()) {
						lista.add(cc);
					}
					// The adapter field now wraps the filtered list, so later getView calls and
					// positions refer to the filtered rows.
					adapter = new MyBaseAdapter(
							CompanyEmployeeActivity.this, lista);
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
			setResult(RESULT_OK);
			finish();
			overridePendingTransition(R.anim.finish_enter, R.anim.finish_exit);
			break;
		case R.id.titlebar_right_Txt:
			// Transfer needs a selected colleague; with none selected only a toast is shown.
			if (cueIds.size() == 0) {
				toast("请选择转让对象");
			}
			else {
				transferData();//转让给选中的负责人
			}
			break;
		}
	}

	/**
	 * 请求数据
	 */
	private void getData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crmhost.example/apis/common/get-department-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// result must be an array here; any other shape throws into the catch and the
					// list stays empty.
					JSONArray result = obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObject = result.getJSONObject(i);
							AddAdminiBean itemList = new AddAdminiBean();
							itemList.setHead_pic(itemObject.getString("head_pic"));
							itemList.setName(itemObject.getString("name"));
							itemList.setUser_id(itemObject.getString("user_id"));
							// Entries are only appended, so a second successful load would
							// duplicate every colleague.
							mList.add(itemList);
							adapter = new MyBaseAdapter(CompanyEmployeeActivity.this, mList);
							listView.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
					} else {
						JsonUtil.toastWrongMsg(CompanyEmployeeActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// The failure message is fixed and does not depend on the response body.
				toast("请检查网络");
			}
		});
	}

	public class MyBaseAdapter extends BaseAdapter {
		Context mContext;
		List<AddAdminiBean> data;

		MyBaseAdapter(Context context, List<AddAdminiBean> list) {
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final ViewHolder holder;
			// Reads from this adapter's own data, which is mList or a filtered copy, so positions
			// match the visible rows.
			AddAdminiBean item = (AddAdminiBean) getItem(position);
			final AddAdminiBean ds=item;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_add_admini, null);
				holder = new ViewHolder();
				holder.tv_dept = (TextView) convertView
						.findViewById(R.id.item_tv_dept);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.item_tv_name);
				holder.tv_pos = (TextView) convertView
						.findViewById(R.id.item_tv_pos);
				holder.img = (ImageView) convertView.findViewById(R.id.item_img);
				holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The department is removed from the layout, and the job title is set below but kept
			// invisible, so it still takes up space.
			holder.tv_dept.setVisibility(View.GONE);
			holder.tv_pos.setVisibility(View.INVISIBLE);
			if (position == 0)
				convertView.setVisibility(View.VISIBLE);
			holder.tv_name.setText(item.getName());
			holder.tv_pos.setText("(" + item.getJobname() + ")");
			Picasso.with(CompanyEmployeeActivity.this).load("http://app.crmhost.example/"+item.getHead_pic())
					.into(holder.img);

			// The checkbox state comes from cueIds by user ID, not by position, so recycled or
			// filtered rows show the correct selection.
			holder.cb.setChecked(cueIds.contains(ds.getUser_id()));

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// A tap unchecks a selected row; it checks an unselected row only when nothing
					// is selected yet. Example: with A selected, tapping B only toasts and B stays
					// unchecked. Tapping A clears the selection, and then B can be chosen.
					if (holder.cb.isChecked()) {
						holder.cb.setChecked(false);
						cueIds.remove(ds.getUser_id());
						state.remove(position);
					} else {
							if (cueIds.size()==1) {
								toast("只能选择一个负责人");
							} else {
								holder.cb.setChecked(true);
								state.put(position, true);
								cueIds.add(ds.getUser_id());
							}
						}
					}
				});
			return convertView;
		}
	}

	/**
	 * Caches a row's views as its tag; getView reuses it when Android recycles convertView.
	 */
	private static class ViewHolder {
		private TextView tv_dept, tv_name, tv_pos;
		private ImageView img;
		private CheckBox cb;
	}

	/**
	 * 转让数据
	 */
	private void transferData(){
		// Precondition: cueIds is not empty, which onClick checks before calling.
		String transfer_id=cueIds.get(0);
		final AsyncHttpClient client = new AsyncHttpClient();
		// Sets a 5000 ms timeout for this transfer request only.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.crmhost.example/apis/crm/customer/transfer-custorm";
		params.put("custorm_id", customer_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("transfer_id", transfer_id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// On success the server's own message is toasted through the same helper
						// used for errors.
						JsonUtil.toastWrongMsg(CompanyEmployeeActivity.this, obj);
						// Code 300 lets the caller tell a completed transfer apart from the
						// RESULT_OK sent by the back button.
						CompanyEmployeeActivity.this.setResult(300);
						ActivityUtil.finish(CompanyEmployeeActivity.this);
					} else {
						JsonUtil.toastWrongMsg(CompanyEmployeeActivity.this, obj);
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
					// Shows the server's message when the failure body is JSON; otherwise the
					// catch below shows the network toast.
					JSONObject obj = new JSONObject(new String(responseBody));

					toast(obj.getString("message"));
				} catch (Exception e) {
					e.printStackTrace();
					toast("请检查网络");
				}
			}
		});
	}
}
