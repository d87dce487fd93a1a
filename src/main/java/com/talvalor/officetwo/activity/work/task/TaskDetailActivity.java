/*
 * Shows one task's detail and progress timeline, loaded once from the task-detail endpoint while
 * the page is built. The intent's id, flag and userid decide the request and which title-bar
 * actions appear: flag "1" offers Edit, other flags offer the mark-finished text, and that text is
 * hidden when userid matches the signed-in user. A successful response fills the header texts,
 * keeps users, end time, content and user_ids for the Edit hand-off, and replaces mlist before a
 * new MyAdapter is built for the timeline. Marking the task finished calls task-finish and closes
 * the page on success.
 */
package com.talvalor.officetwo.activity.work.task;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.TaskDetailBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 任务详情页面
 */
@SuppressLint({ "ShowToast", "ResourceAsColor" })
public class TaskDetailActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_title, tv_task_state, tv_task_flag, tv_send_person,
			tv_end_time, tv_doing_man, tv_task_dec, tv_right_txt;// titile；已完成，未完成；完成任务
																	// 发起人
																	// 截止时间；
																	// 参与人;
																	// 任务描述；
	private mListView mlistview;
	private LinearLayout ly_left_back, ll_doing_man;
	private MyAdapter adapter;

	String id = "";// 任务ID
	String flag = "";// 判断的标记
	// Owner id passed in by the caller. It may be null or empty, in which case the signed-in
	// user's id goes into the request.
	private String userId = "";
	// user_ids from the detail response, forwarded to the editor.
	private String IDs = "";

	// Replaced wholesale by the parsed list on each successful load; the adapter is then rebuilt
	// over the new list instead of being notified.
	private List<TaskDetailBean> mlist = new ArrayList<TaskDetailBean>();
	
	// Filled only after the detail request succeeds; until then these are null and reach the
	// editor as null.
	private String do_man;
	private String endTime;
	private String content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_detail);
		id = getIntent().getStringExtra("id");
		// flag also goes to the server as type in the detail request.
		flag = getIntent().getStringExtra("flag");
		userId = getIntent().getStringExtra("userid");
		initView();
		setListener();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.task_detail);
		tv_task_state = (TextView) findViewById(R.id.tv_task_state);
		tv_send_person = (TextView) findViewById(R.id.tv_send_pserson);
		tv_doing_man = (TextView) findViewById(R.id.tv_doing_man);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_task_dec = (TextView) findViewById(R.id.tv_task_dec);
		tv_task_flag = (TextView) findViewById(R.id.tv_task_flag);
		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		ll_doing_man = (LinearLayout) findViewById(R.id.ll_doing_man);
		// For flag "2" the Edit text keeps the visibility declared in the layout.
		if ("1".equals(flag)) {
			tv_right_txt.setVisibility(View.VISIBLE);
			tv_right_txt.setText("编辑");
			tv_task_flag.setVisibility(View.GONE);
		} else if ("2".equals(flag)) {
			tv_task_flag.setVisibility(View.VISIBLE);
		} else {
			tv_right_txt.setVisibility(View.GONE);
			tv_task_flag.setVisibility(View.VISIBLE);
		}

		// userid与本地存储的id一致时不显示标记完成按钮
		if (!"".equals(userId) && userId != null) {
			// This runs after the flag branch, so it overrides the mark-finished text's visibility
			// whenever a non-empty userid came in.
			if (userId.equals(SharedPrefUtil.getUserID())) {
				tv_task_flag.setVisibility(View.GONE);
			} else {
				tv_task_flag.setVisibility(View.VISIBLE);
			}
		}

		mlistview = (mListView) findViewById(R.id.lv_list);
		mlistview.setFocusable(false);

		// The request starts before setListener runs. AsyncHttpClient delivers its callbacks later
		// on the main looper, so the listeners are in place by then.
		getTaskDetail();
	}

	private void setListener() {
		ly_left_back.setOnClickListener(this);
		tv_task_flag.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
		ll_doing_man.setOnClickListener(this);

	}

	/**
	 * listview的适配
	 */
	public void setAdapter() {
		// Called right after mlist is replaced, so the adapter always wraps the latest list.
		adapter = new MyAdapter(this, mlist);
		mlistview.setAdapter(adapter);

	}

	/**
	 * 任务进度列表的适配器
	 *
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<TaskDetailBean> data;

		MyAdapter(Context context, List<TaskDetailBean> list) {
			mContext = context;
			data = list;
		}

		public void clear() {

			// Empties the shared list and refreshes through the outer adapter field, which is this
			// same instance once setAdapter has run.
			data.clear();
			adapter.notifyDataSetChanged();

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
			// The row position doubles as the item id; the list has no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			vh_schedule vh;

			TaskDetailBean item = (TaskDetailBean) getItem(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_task_detail, null);
				vh = new vh_schedule();

				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);
				vh.tv_task_dec = (TextView) convertView
						.findViewById(R.id.item_tv_dec);
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.item_tv_time);
				vh.img_state = (ImageView) convertView
						.findViewById(R.id.item_img_state);
				convertView.setTag(vh);
			} else {
				// A recycled row reuses its holder, so only the fields set below change.
				vh = (vh_schedule) convertView.getTag();
			}

			vh.tv_task_dec.setText(item.getTitle());
			vh.tv_time.setText(item.getTime());
			// Status "2" draws a grey dot and "1" a green one. Any other status leaves the image
			// the inflated or recycled row already had.
			if ("2".equals(item.getStatus())) {
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("1".equals(item.getStatus())) {
				vh.img_state.setImageResource(R.drawable.circle_green);
			}

			// Connector lines: a single row shows neither; the first row hides the upper line v_01
			// and the last hides the lower v_02, so the timeline begins and ends at a dot.
			// mlist.size() equals data.size() because the adapter wraps mlist.
			if (mlist.size() == 1) {// 只有一个数据时
				vh.v_01.setVisibility(View.INVISIBLE);
				vh.v_02.setVisibility(View.INVISIBLE);
			} else if (position == 0) {
				vh.v_01.setVisibility(View.INVISIBLE);
				vh.v_02.setVisibility(View.VISIBLE);
			} else if (position == data.size() - 1) {
				vh.v_01.setVisibility(View.VISIBLE);
				vh.v_02.setVisibility(View.INVISIBLE);
			} 

			return convertView;
		}

	}

	/**
	 * viewholder布局
	 *
	 */
	private static class vh_schedule {

		View v_01, v_02;
		TextView tv_task_dec, tv_time;
		TextView tv_type;

		ImageView img_state;

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();

		switch (v.getId()) {
		case R.id.titlebar_left_ll:// 返回
			ActivityUtil.finish(TaskDetailActivity.this);
			break;
		case R.id.titlebar_right_Txt:// 编辑
			// Passes the values saved from the detail response; before that response arrives, all
			// except id and IDs are null.
			intent.putExtra("taskid", id);
			intent.putExtra("doman", do_man);
			intent.putExtra("endTime", endTime);
			intent.putExtra("content", content);
			intent.putExtra("IDs", IDs);
			intent.setClass(TaskDetailActivity.this, EditTaskActivity.class);
			startActivity(intent);
			// The detail page closes right after the editor starts, so leaving the editor does not
			// return here.
			ActivityUtil.finish(TaskDetailActivity.this);
			break;

		case R.id.tv_task_flag:// 标记为已完成
			getFinishTask();
			break;

		case R.id.ll_doing_man:// 参与人。
			intent.putExtra("taskID", id);
			intent.setClass(TaskDetailActivity.this,
					TaskDoingPersonActivity.class);
			startActivity(intent);
			break;

		}

	}

	/**
	 * 任务详情，及里面信息
	 */
	private void getTaskDetail() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workhub.example/apis/user-task/task-detail";
		// An empty or null userid falls back to the signed-in user's id; task_user below is always
		// the signed-in user.
		if ("".equals(userId) || userId == null) { // 未传userid时使用自己的id
			params.put("userid", SharedPrefUtil.getUserID());
		} else {
			params.put("userid", userId);
		}
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("type", flag);// 判断哪个页面发出的
		params.put("task_user", SharedPrefUtil.getUserID());
		params.put("task_id", id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {

						JSONObject result = obj.getJSONObject("result");

						// 0未完成，1已完成
						if ("0".equals(result.getString("status"))) {
							tv_task_state.setText("未完成");
							tv_task_state.setTextColor(Color.GRAY);
						} else if ("1".equals(result.getString("status"))) {
							tv_task_state.setText("已完成");
							tv_task_state
									.setTextColor(getResources().getColor(
											R.color.tv_color_green));
						}

						// btn_status "1" makes the mark-finished text unclickable and greys it;
						// other values leave it as initView set it.
						if ("1".equals(result.getString("btn_status"))) {// 1表示按钮不可操作
							tv_task_flag.setClickable(false);
							tv_task_flag.setTextColor(getResources().getColor(
									R.color.tv_color_03));
						}
						if ("1".equals(result.get("status"))) {
							tv_right_txt
									.setVisibility(View.GONE);
						}
						// getString throws if a key is missing. That skips the remaining updates
						// and the list, and the exception is only logged.
						tv_doing_man.setText(result.getString("users"));
						tv_send_person.setText(result.getString("username"));
						tv_end_time.setText(result.getString("end_time"));
						tv_task_dec.setText(result.getString("content"));
						do_man = result.getString("users");
						endTime = result.getString("end_time");
						content = result.getString("content");
						IDs = result.getString("user_ids");
						
						// list holds the progress entries as a JSON array string, which fastjson
						// parses into TaskDetailBean objects.
						mlist = JSON.parseArray(result.getString("list"),
								TaskDetailBean.class);

						setAdapter();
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
					// If the failure body is null or not JSON, the exception is caught and no
					// toast appears.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					Toast.makeText(TaskDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * 标记为已完成任务，成功后关闭页面。
	 */
	private void getFinishTask() {

		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.workhub.example/apis/user-task/task-finish";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("task_id", id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Only a success flag closes the page; an unsuccessful response just dismisses
					// the progress dialog and shows no message.
					if (JsonUtil.isSuccess(obj)) {

						ActivityUtil.finish(TaskDetailActivity.this);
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
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					Toast.makeText(TaskDetailActivity.this, msg, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}
}
