/*
 * Shows one overtime request to an approver and hands the agree or disagree choice to
 * ApprovalOpinionActivity. onCreate takes the applicant id, request id and workflow ids from the
 * Intent, binds views from activity_overtime_info, and starts asynchronous GETs. The success
 * callback of load parses the reply and calls setData, which fills the date, status, applicant,
 * period, reason and hours fields and the approver list. A decision returns with request code 200.
 * That result, the title-bar back button and the back key each close the screen with RESULT_OK.
 */
package com.talvalor.officetwo.activity.work.approval;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 加班审批
 */
public class OvertimeApprovalActivity extends BaseActivity {
	/**
	 * Set from Intent extras in onCreate; a missing extra becomes null. applyUserID and applyID
	 * are both sent by load and both forwarded to the opinion screen.
	 */
	String applyUserID = "", applyID = "", workflow_node_userid = "", workflow_id = "";
	private TextView tv_title, tv_date, tv_state, tv_applyPerson, tv_sTime, tv_eTime, tv_dec, tv_approvalPerson,
			tv_hours;
	private ImageView img_state;
	private LinearLayout ll_goback;
	private mListView listView;
	/**
	 * Reassigned by setData. MyAdapter.getView reads its size directly, so it has to stay the same
	 * list the adapter was built with.
	 */
	private List<Item> mList = new ArrayList<>();
	MyAdapter adapter;

	/**
	 * Row model filled by fastjson from the "users" JSON array by matching the public field names
	 * to keys.
	 */
	public static class Item {
		public String username, executor_time, status, message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		applyUserID = getIntent().getStringExtra("applyUserID");
		applyID = getIntent().getStringExtra("applyID");
		workflow_id = getIntent().getStringExtra("workflow_id");
		workflow_node_userid = getIntent().getStringExtra("workflow_node_userid");
		setContentView(R.layout.activity_overtime_info);
		initView();
		// Called after initView because setData, reached from the load callback, writes into those
		// views.
		load();

		dealRed();
	}

	private void initView() {
		doTitle();
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_applyPerson = (TextView) findViewById(R.id.tv_applyPerson);
		tv_sTime = (TextView) findViewById(R.id.tv_sTime);
		tv_eTime = (TextView) findViewById(R.id.tv_eTime);
		tv_dec = (TextView) findViewById(R.id.tv_dec);
		tv_approvalPerson = (TextView) findViewById(R.id.tv_approvalPerson);
		tv_hours = (TextView) findViewById(R.id.tv_hours);
		img_state = (ImageView) findViewById(R.id.img_state);
		listView = (mListView) findViewById(R.id.lv);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.attendance_approval_05);
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	private void dealRed() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://oa-server.example/apis/user-leave/view-examine";
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("workflow_node_userid", workflow_node_userid);
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			}
		});
	}

	/**
	 * Unlike the leave screen, this request sends the applicant's userid along with companyid and
	 * examineid. A progress dialog covers the wait and is dismissed in both callbacks. A
	 * server-side failure is toasted by JsonUtil and a network failure shows a hint. Exceptions
	 * thrown from parsing or setData are printed only.
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://oa-server.example/apis/overtime/examine-detail";
		params.put("userid", applyUserID);
		params.put("companyid", SharedPrefUtil.getCompID());
		params.put("examineid", applyID);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					// Decoded with the platform default charset, UTF-8 on Android.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(OvertimeApprovalActivity.this, obj);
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
	 * The nested "result" is taken as text and parsed into its own JSONObject. Any absent key
	 * makes getString throw, which ends the fill at that field.
	 */
	private void setData(JSONObject obj) throws Exception {
		JSONObject o = new JSONObject(obj.getString("result"));
		tv_date.setText(DateUtil.changeDateStr(o.getString("apply_time"), "yyyy-MM-dd", "yyyy年MM月dd日"));
		// The header changes only for the pending, agreed or disagreed status. Other values leave
		// the layout defaults.
		if ("待审批".equals(o.getString("status"))) {
			tv_state.setText(o.getString("status"));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
		} else if ("已同意".equals(o.getString("status"))) {
			tv_state.setText(o.getString("status"));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
			img_state.setImageResource(R.drawable.smile_green);
		} else if ("不同意".equals(o.getString("status"))) {
			tv_state.setText(o.getString("status"));
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_state.setImageResource(R.drawable.smile_red);
		}
		// The keys differ from the leave screen: the applicant name is "username" and the hours
		// are "overtime_hour".
		tv_applyPerson.setText(o.getString("username"));
		// Shows the text before the first space, for example the date in "date time". Without a
		// space the whole value is shown.
		tv_sTime.setText(o.getString("begin_date").split(" ")[0]);
		tv_eTime.setText(o.getString("end_date").split(" ")[0]);
		tv_dec.setText(o.getString("reason"));
		tv_hours.setText(o.getString("overtime_hour"));
		mList = JSON.parseArray(o.getString("users"), Item.class);

		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
		// An empty approver list reveals ll_approval and removes v. A non-empty one shows v only.
		if (mList.size() == 0) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		// Builds "A,B" for two approvers A and B. A single approver is shown alone, and an empty
		// list leaves the field untouched.
		if (mList.size() > 0) {
			String approvalStr = mList.get(0).username;
			if (mList.size() > 1)
				for (int i = 1; i < mList.size(); i++)
					approvalStr = approvalStr + "," + mList.get(i).username;
			tv_approvalPerson.setText(approvalStr);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK)
			switch (requestCode) {
			// 200 is the request code both decision launches use. On OK, the result is passed
			// upward and the screen closes.
			case 200:
				setResult(RESULT_OK);
				ActivityUtil.finish(this);
				break;
			default:
				break;
			}
	}

	/**
	 * Has the signature android:onClick needs, and no listener is set in this class. Agree sends
	 * flag "1" and disagree flag "0", both with type "5" for overtime, alongside the same
	 * applicant, request and workflow ids.
	 */
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			setResult(RESULT_OK);
			ActivityUtil.finish(this);
			break;
		case R.id.tv_agree:
			intent.setClass(this, ApprovalOpinionActivity.class);
			intent.putExtra("flag", "1");
			intent.putExtra("type", "5");
			intent.putExtra("applicant_user_id", applyUserID);
			intent.putExtra("applyID", applyID);
			intent.putExtra("workflow_id", workflow_id);
			intent.putExtra("workflow_node_userid", workflow_node_userid);
			startActivityForResult(intent, 200);
			break;
		case R.id.tv_disagree:
			intent.setClass(this, ApprovalOpinionActivity.class);
			intent.putExtra("flag", "0");
			intent.putExtra("type", "5");
			intent.putExtra("applicant_user_id", applyUserID);
			intent.putExtra("applyID", applyID);
			intent.putExtra("workflow_id", workflow_id);
			intent.putExtra("workflow_node_userid", workflow_node_userid);
			startActivityForResult(intent, 200);
			break;
		default:
			break;
		}
	}

	/**
	 * Inner class so that getView can use the activity's resources and mList.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;

		MyAdapter(Context context, List<Item> list) {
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
			Item item = (Item) getItem(position);
			ViewHolder vh;
			final int pos = position;
			// Inflates item_overtime_detail and stores a ViewHolder as the tag only on the first
			// use of a row view. Recycled views reuse that tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_overtime_detail, null);
				vh = new ViewHolder();
				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView) convertView.findViewById(R.id.item_img_state);

				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_name.setText(item.username);

			// Each known status picks a label resource, a colour and a circle icon.
			if ("待审批".equals(item.status)) {
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("已同意".equals(item.status)) {
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("不同意".equals(item.status)) {
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}

			vh.tv_time.setText(item.executor_time);
			vh.tv_content.setText(item.message);

			// An empty or null message hides tv_content. Setting visibility on both paths keeps
			// recycled rows correct.
			if (TextUtils.isEmpty(item.message))
				vh.tv_content.setVisibility(View.GONE);
			else
				vh.tv_content.setVisibility(View.VISIBLE);

			// Only the last row hides v_02. For 2 items, position 0 gives 2-0=2, which is ≥2, so
			// VISIBLE. Position 1 is the last and is INVISIBLE, still taking space.
			if (pos == mList.size() - 1)
				vh.v_02.setVisibility(View.INVISIBLE);
			else if (mList.size() - pos >= 2)
				vh.v_02.setVisibility(View.VISIBLE);
			else
				vh.v_02.setVisibility(View.INVISIBLE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's child views to avoid repeated lookups on recycled rows.
	 */
	public static class ViewHolder {
		View v_01, v_02;
		TextView tv_name, tv_state, tv_time, tv_content;
		ImageView img_state;
	}

	/**
	 * Mirrors the title-bar back button by finishing with RESULT_OK.
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		ActivityUtil.finish(this);
	}
}
