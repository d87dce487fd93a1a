/*
 * Lets the user choose a destination department when moving a department or a position. Started
 * with tag "1", it lists first-level departments from organize-list. Tapping a row opens another
 * instance with tag "2" and the tapped id as id_01, which lists that department's sub-departments,
 * so the back stack follows the path drilled into. The button sends the move request, with type
 * choosing the department or position endpoint and the target being 0 on the first level or id_01
 * deeper down. Every instance returns result 501 on success or title-bar back, and each parent
 * finishes on that request code, so the whole chain closes together.
 */
package com.talvalor.officetwo.activity.start;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.OrgarchiteBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 移动节点的界面
 * 
 */
public class MoveOrgActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_title;// 标题
	private Button btn_move;// 移动
	private LinearLayout ly_left_back;// 返回

	private ListView mList;// 菜单列表
	private MyOrgAdapter madapter;// 菜单列表的适配器
	Context mContext;
	private List<OrgarchiteBean> mlist = new ArrayList<OrgarchiteBean>();

	/**
	 * Any value other than "1" or "2" leaves the title and list empty and loads nothing.
	 */
	String tag = "";// 判断从哪个页面跳转过来的，1,第一次进入该页面的标示; 2,第二次进入该页面的标示
	/**
	 * departId is the id of the item being moved and is passed unchanged to every deeper level.
	 */
	String departId = "";// 部门的id
	String title = ""; // 部门的名字
	String type = "";// 判断是部门还是职位(1标示部门，2标示职位)
	/**
	 * id_01 is the department this level shows, and it is used as the move target when tag is "2".
	 */
	String id_01;// 点击部门的id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_organiztional_new);
		mContext = this;
		tag = getIntent().getStringExtra("tag");
		departId = getIntent().getStringExtra("departId");
		id_01 = getIntent().getStringExtra("id_01");
		type = getIntent().getStringExtra("type");
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		btn_move = (Button) findViewById(R.id.btn_complete);
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		mList = (ListView) findViewById(R.id.lv_orglist);

		if ("1".equals(tag)) {
			tv_title.setText(R.string.org_architecture);
			orginChite();
		} else if ("2".equals(tag)) {
			title = getIntent().getStringExtra("departmentName");
			tv_title.setText(title);
			btn_move.setText("移动到当前部门");
			loadData();
		}

		btn_move.setOnClickListener(this);
		ly_left_back.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_complete:
			// A type other than "1" or "2" makes the button do nothing.
			if ("1".equals(type)) {
				moveDepart();
			} else if ("2".equals(type)) {
				movePostion();
			}
			break;
		case R.id.titlebar_left_ll:
			// Result 501 makes the parent instance finish as well, so title-bar back leaves the
			// whole chain.
			setResult(501);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// The request code is checked, not the result code, so a parent closes whenever a child it
		// started returns, even through the system back key.
		case 501:
			setResult(501);
			finish();
			break;

		}
	}

	/** 组织架构-列表 第一次调用接口 **/
	private void orginChite() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamwork.example/apis/department/organize-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());

		final ProgressDialog dlg = ProgressDialog.show(this, "", "加载中...");

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					JSONArray result = obj.getJSONArray("result");
					// Each parsed item is appended to mlist and the adapter is created again over
					// that same list, so rows show as they are parsed. An empty array leaves the
					// list blank.
					for (int i = 0; i < result.length(); i++) {
						OrgarchiteBean depList = new OrgarchiteBean();
						JSONObject itemObject = result.getJSONObject(i);
						depList.setName(itemObject.getString("name"));
						depList.setId(itemObject.getString("id"));
						mlist.add(depList);
						renewalManageSetadapter();
						madapter.notifyDataSetChanged();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void renewalManageSetadapter() {
		madapter = new MyOrgAdapter(mContext, mlist);
		mList.setAdapter(madapter);
	}

	/** 加载第二次进来的数据，获取部门 **/
	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamwork.example/apis/department/sub-department-list";

		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", id_01);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "加载中...");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Unlike the first-level load, this call checks JsonUtil.isSuccess, and it
					// reads sub-departments from result.subDepart rather than from a top-level
					// array.
					if (JsonUtil.isSuccess(obj)) {
						JSONObject result = obj.getJSONObject("result");

						JSONArray departList = result.getJSONArray("subDepart");
						for (int i = 0; i < departList.length(); i++) {
							JSONObject itemObject = departList.getJSONObject(i);
							OrgarchiteBean depList = new OrgarchiteBean();
							depList.setName(itemObject.getString("name"));
							depList.setId(itemObject.getString("id"));
							mlist.add(depList);
							renewalManageSetadapter();
							madapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 移动部门 **/
	private void moveDepart() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamwork.example/apis/department/move-department-parents";

		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", departId); // 被移动的部门ID
		params.put("user_id", SharedPrefUtil.getUserID());
		// On the first-level screen the target sent is 0. On deeper screens it is the department
		// currently shown.
		if ("1".equals(tag)) {
			params.put("move_to_id", 0); // 移动至部门ID
		} else {
			params.put("move_to_id", id_01); // 移动至部门ID
		}

		final ProgressDialog dlg = ProgressDialog.show(this, "", "加载中...");

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// Returning 501 lets every parent's onActivityResult finish it in turn,
						// back to the screen that started the first level.
						setResult(501);
						finish();
						toast(obj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/** 移动职位 **/
	private void movePostion() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.teamwork.example/apis/department/move-department-position";

		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("user_id", SharedPrefUtil.getUserID());
		if ("1".equals(tag)) {
			params.put("move_to_department_id", 0); // 移动至部门ID
		} else {
			params.put("move_to_department_id", id_01); // 移动至部门ID
		}
		// The same departId carries the id of the position being moved, even though the extra is
		// named for a department.
		params.put("id", departId); // 被移动的部门ID

		final ProgressDialog dlg = ProgressDialog.show(this, "", "加载中...");

		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setResult(501);
						finish();
						toast(obj.getString("message"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * The adapter holds the activity's own mlist reference, so items appended to it show after
	 * notifyDataSetChanged without copying.
	 */
	class MyOrgAdapter extends BaseAdapter {
		Context mContext;
		List<OrgarchiteBean> mlist;

		public MyOrgAdapter(Context context, List<OrgarchiteBean> list) {
			mContext = context;
			mlist = list;
		}

		@Override
		public int getCount() {
			return mlist.size();
		}

		@Override
		public Object getItem(int position) {
			return mlist.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The list position doubles as the row id, because the beans are not used for ids
			// here.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final OrgarchiteBean info = mlist.get(position);

			ViewHelper helper = null;
			final int pos = position;
			// Recycled rows reuse the ViewHelper stored in the view's tag, so inflation and
			// findViewById happen only for new rows.
			if (convertView == null) {
				helper = new ViewHelper();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_organiztional_new_02, null);
				helper.departmentName = (TextView) convertView.findViewById(R.id.tv_dept_name);
				helper.img_do_thing = (ImageView) convertView.findViewById(R.id.img_do_thing);

				convertView.setTag(helper);
			} else {
				helper = (ViewHelper) convertView.getTag();
			}

			// The action icon is hidden on every row because this screen only picks a destination.
			helper.img_do_thing.setVisibility(View.GONE);

			if (mlist.size() != 0 && info != null) {
				helper.departmentName.setText(info.getName());
			}

			// The listener is set on each bind and captures pos, so a recycled row always opens
			// the department at its current position.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.putExtra("id_01", mlist.get(pos).getId());
					intent.putExtra("departmentName", mlist.get(pos).getName());
					intent.putExtra("departId", departId);
					intent.putExtra("tag", "2");// 第二次进入该界面的标示
					// type is passed along so the deepest level still knows whether to call the
					// department or position endpoint.
					intent.putExtra("type", type);
					intent.setClass(MoveOrgActivity.this, MoveOrgActivity.class);
					// Request code 501 matches the case in onActivityResult that closes this
					// instance when the child returns.
					startActivityForResult(intent, 501);
				}
			});

			return convertView;
		}

		private class ViewHelper {
			TextView departmentName;
			ImageView img_do_thing;
		}
	}
}
