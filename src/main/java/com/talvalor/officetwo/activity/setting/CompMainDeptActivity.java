// 选择部门岗位: puts a team member (extra "userID") in a department and position of the company. Opened
// by UserInfoActivity (编辑岗位, which reloads the profile on RESULT_OK) and by SystemNotificationActivity
// right after a join request was approved. Starts at the company's top departments; a department opens its
// sub-departments and positions; choosing a position saves it (address-book/update-position).
package com.talvalor.officetwo.activity.setting;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择员工的部门和岗位
 */
public class CompMainDeptActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Base address for all three endpoints used here: organize-list, sub-department-list and
	 * update-position.
	 */
	private static final String URL = "http://app.sample.example/apis/";

	private TextView tv_title;
	private LinearLayout ll_goback;
	private ListView lv;
	/** 要设置岗位的员工ID */
	String userID = "";
	/** 当前打开的部门，由外到内 (empty: the company's top departments) */
	private List<Item> path = new ArrayList<Item>();
	/**
	 * Backing list of the adapter, holding the rows of the level shown now. Departments come
	 * first, then positions.
	 */
	private List<Item> mList = new ArrayList<Item>();
	private ArrayAdapter<Item> adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comp_main_dept);
		userID = getIntent().getStringExtra("userID");
		initView();
		load();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		lv = (ListView) findViewById(R.id.lv);
		// ArrayAdapter shows each row through Item.toString, which marks departments and positions
		// differently.
		adapter = new ArrayAdapter<Item>(this, android.R.layout.simple_list_item_1, mList);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
	}

	/** 加载当前层级：顶级部门，或某部门的子部门和岗位 */
	private void load() {
		tv_title.setText(path.isEmpty() ? "选择部门" : path.get(path.size() - 1).name);
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url;
		params.put("company_id", SharedPrefUtil.getCompID());
		// With an empty path it asks for the top departments of the company and user. Otherwise it
		// asks for the children of the last department in path.
		if (path.isEmpty()) {
			url = URL + "department/organize-list";
			params.put("user_id", SharedPrefUtil.getUserID());
		} else {
			url = URL + "department/sub-department-list";
			params.put("id", path.get(path.size() - 1).id);
		}
		// The level is captured at request time, so the answer is parsed in the shape that was
		// asked for: a plain array at the top, an object with subDepart and comPosition below.
		final boolean top = path.isEmpty();
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// The old rows are cleared only on a successful answer, so a failed load
						// leaves the previous level's rows on screen while the title already shows
						// the new level.
						mList.clear();
						if (top) {
							addItems(obj.getJSONArray("result"), false);
						} else {
							JSONObject result = obj.getJSONObject("result");
							addItems(result.getJSONArray("subDepart"), false);
							// Positions are added after the sub-departments, so they list below
							// them.
							addItems(result.getJSONArray("comPosition"), true);
						}
						adapter.notifyDataSetChanged();
					} else {
						JsonUtil.toastWrongMsg(CompMainDeptActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	/**
	 * Every object must have id and name. A missing key throws, and the caller's catch then leaves
	 * the list partly filled and not redrawn.
	 */
	private void addItems(JSONArray array, boolean position) throws Exception {
		for (int i = 0; i < array.length(); i++) {
			JSONObject o = array.getJSONObject(i);
			mList.add(new Item(o.getString("id"), o.getString("name"), position));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Item item = mList.get(position);
		// A position saves at once. A department is pushed onto path and its level loaded, so each
		// tap goes one level deeper.
		if (item.position) {
			submit(item);
		} else {
			path.add(item);
			load();
		}
	}

	/** 保存员工的部门和岗位 */
	private void submit(Item pos) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = URL + "address-book/update-position";
		params.put("user_id", userID);
		params.put("company_id", SharedPrefUtil.getCompID());
		// Positions appear only in levels loaded from sub-department-list, which needs a non-empty
		// path. The department saved is therefore the innermost one opened.
		params.put("department_id", path.get(path.size() - 1).id);
		params.put("position_id", pos.id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						toast("设置成功");
						// RESULT_OK tells the opener the position was saved, e.g. so
						// UserInfoActivity reloads the profile.
						setResult(RESULT_OK);
						ActivityUtil.finish(CompMainDeptActivity.this);
					} else {
						JsonUtil.toastWrongMsg(CompMainDeptActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	/** 返回上一级部门，已在顶级时关闭 */
	private void back() {
		// At the top level Back closes the screen. Otherwise it pops one department and reloads
		// its parent, or the top list when path becomes empty.
		if (path.isEmpty()) {
			ActivityUtil.finish(this);
		} else {
			path.remove(path.size() - 1);
			load();
		}
	}

	/**
	 * Only the title bar's back area is handled. It goes up one level in the same way as the
	 * system Back key.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			back();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/** 部门或岗位 */
	static class Item {
		String id, name;
		/** true: 岗位, false: 部门 */
		boolean position;

		Item(String id, String name, boolean position) {
			this.id = id;
			this.name = name;
			this.position = position;
		}

		@Override
		public String toString() {
			// The row text marks the kind, e.g. a department shows as "销售部 >" and a position as
			// "经理（岗位）".
			return position ? name + "（岗位）" : name + " >";
		}
	}
}
