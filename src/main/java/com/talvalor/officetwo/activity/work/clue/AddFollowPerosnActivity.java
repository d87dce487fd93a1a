/*
 * Shows a list of people fetched from the server, narrows it as the user types, and assigns the
 * tapped person to a clue. onCreate reads the userID and clueID extras, finds the views, adds the
 * text filter, then calls load(). load() fills mList from the server and shows it. The text
 * watcher builds a filtered list from mList. Tapping a row calls submit() with that person's user
 * id. On server success, submit() sets RESULT_OK and finishes so the caller can react.
 */
package com.talvalor.officetwo.activity.work.clue;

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

public class AddFollowPerosnActivity extends BaseActivity {

	private LinearLayout ll_goback;
	private EditText et;
	private ListView listView;

	private MyAdapter adapter;

	/**
	 * Both come from the launching Intent and are sent by submit(); either is null if its extra
	 * was not passed.
	 */
	String userID = "";
	String clueID = "";

	/* 接收联系人的初始list */
	private List<JsonUtil.Item> initListnew = new ArrayList<>();

	/**
	 * Full list from the last successful load(). The text filter always reads this list and never
	 * changes it, so clearing the text shows every person again.
	 */
	private List<SubordinateBean> mList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_person);
		userID = getIntent().getStringExtra("userID");
		clueID = getIntent().getStringExtra("clueID");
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
	}

	private void doTitle() {
		((TextView) findViewById(R.id.titlebar_title)).setText("添加负责人");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	/**
	 * Runs after initView(), because `et` and `listView` must already be found.
	 */
	private void initEvent() {
		// 按输入的文字过滤人员列表
		et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String aa = s.toString();
				if (aa.length() != 0) {
					aa = aa.replaceFirst(Pattern.quote(aa.substring(0, 1)), Matcher.quoteReplacement(aa.substring(0, 1)));
				}

				// Pattern.quote makes the typed text match literally, so characters such as "." or
				// "(" are not regex syntax. find() keeps any name that contains the text anywhere,
				// case-sensitively. For example, typing "an" keeps "Zhang" and "Anan" but not
				// "AN".
				Pattern p = Pattern.compile(Pattern.quote(aa));
				List<SubordinateBean> lista = new ArrayList<SubordinateBean>();
				for (int i = 0; i < mList.size(); i++) {
					SubordinateBean cc = mList.get(i);
					Matcher matcher = p.matcher(cc.getName());
					if (matcher.find())
						lista.add(cc);
					adapter = new MyAdapter(AddFollowPerosnActivity.this, lista);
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
	 * Fetches the department list for the stored user and company ids. On success it replaces
	 * mList with the parsed "result" array and shows it.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout in milliseconds, so the wait dialog closes within about five seconds through
		// onFailure if the server does not answer.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.portal.example/apis/common/get-department-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// Dismissed first in both callbacks, so a parse error below still closes the
				// dialog.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Replaces the list object itself, not its contents. Adapters built
						// earlier keep pointing at the old list.
						mList = JSONArray.parseArray(obj.getString("result"), SubordinateBean.class);
						adapter = new MyAdapter(AddFollowPerosnActivity.this, mList);
						listView.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(AddFollowPerosnActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				dlg.dismiss();
				Toast.makeText(AddFollowPerosnActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void paint(List<JsonUtil.Item> list) {
		mList.clear();
		List<SubordinateBean> mmlist = new ArrayList<>();
		for (int i = 0; i < list.size(); i++) {
			mmlist.clear();
			mmlist = JSONArray.parseArray(list.get(i).val, SubordinateBean.class);
			for (int j = 0; j < mmlist.size(); j++) {
				mList.add(mmlist.get(j));
			}
		}
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
	}

	/**
	 * `id` is the chosen person's user id and is sent as follow_user_id. The clue and the acting
	 * user come from the intent extras.
	 */
	private void submit(String id) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.portal.example/apis/crm/leads/add-charge";
		params.put("id", clueID);
		params.put("user_id", userID);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("follow_user_id", id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Called before the success check, so it runs for every parsed response,
					// whatever the result.
					JsonUtil.toastWrongMsg(AddFollowPerosnActivity.this, obj);

					if (JsonUtil.isSuccess(obj)) {
						// Set before finishing, so the caller's onActivityResult sees RESULT_OK.
						// Failed responses leave the screen open.
						setResult(RESULT_OK);
						ActivityUtil.finish(AddFollowPerosnActivity.this);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
				dlg.dismiss();
				Toast.makeText(AddFollowPerosnActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Only the title-bar back area is handled. It closes the screen with the
	 * finish_enter/finish_exit animations.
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
	 * Shows the given list without copying it. getItemId returns the row position, not a person
	 * id.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<SubordinateBean> data;

		MyAdapter(Context context, List<SubordinateBean> list) {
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
			// The row view is inflated once and its child views are cached in a ViewHolder kept in
			// the view's tag. Recycled rows skip findViewById.
			ViewHolder vh = null;
			final SubordinateBean item = (SubordinateBean) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_admini, null);
				vh = new ViewHolder();
				vh.tv_dept = (TextView) convertView.findViewById(R.id.item_tv_dept);
				vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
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

			// Hidden on every bind, because a recycled row may come from any earlier bind.
			vh.tv_dept.setVisibility(View.GONE);
			vh.cb.setVisibility(View.GONE);

			vh.tv_name.setText(item.getName());
			// The stored head_pic value is appended to the fixed host to form the image URL.
			Picasso.with(AddFollowPerosnActivity.this).load("http://app.portal.example/" + item.getHead_pic()).into(vh.img);

			// Rebound on every bind. A recycled row then submits the person now shown, not the one
			// it first showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					submit(item.getUser_id());
				}
			});
			return convertView;
		}
	}

	/**
	 * Static, so it holds no reference to the activity.
	 */
	private static class ViewHolder {
		TextView tv_dept;
		TextView tv_name;
		TextView tv_pos;
		ImageView img;
		CheckBox cb;
	}

}
