/*
 * Shows one entertain-application record so the current user can approve or reject it. onCreate
 * reads the record and workflow ids from the launching Intent, binds the views, wires the buttons,
 * then calls load, which fetches the detail with an asynchronous GET. On success, setData fills
 * the text fields and status badge, and fills the approver list through MyAdapter. The agree and
 * disagree buttons open ApprovalOpinionActivity01 with request code 200; when that screen returns
 * RESULT_OK, this activity reports RESULT_OK to its own caller and finishes. The field status, set
 * in setData, is shared with MyAdapter to color each approver row.
 */
package com.talvalor.officetwo.activity.work.approval;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class EntertainApplyApprovalActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_title; 
	private LinearLayout ll_goback;
	
	private TextView tv_date;
	private TextView tv_state;
	private TextView tv_applyPerson;
	private TextView tv_approvalPerson;
	private TextView tv_comp;
	private TextView tv_name;
	
	private TextView tv_pos;
	private TextView tv_phone;
	private TextView tv_money;
	private TextView tv_note;
	private ImageView img_state;
	
	private mListView listView;
	MyAdapter adapter;
	
	/**
	 * These empty defaults are overwritten in onCreate by Intent extras, so a missing extra leaves
	 * null rather than the empty string.
	 */
	String id = "";
	String work_id = "";
	String work_name = "";
	String work_user_id = "";

	/**
	 * setData replaces this list with the parsed approvers and hands the same list to MyAdapter,
	 * so the adapter's data and mList stay one object.
	 */
	private List<Item> mList = new ArrayList<Item>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// id is sent as entertain_id and work_user_id goes to the server; work_id and work_name
		// are only forwarded to the opinion screen.
		id = getIntent().getStringExtra("id");
		work_id = getIntent().getStringExtra("work_id");
		work_name = getIntent().getStringExtra("work_name");
		work_user_id = getIntent().getStringExtra("work_user_id");
		
		setContentView(R.layout.activity_entertain_apply_info);
		
		// Order matters: doTitle inside initView assigns ll_goback before initEvent uses it, and
		// load runs last because its callback writes into these views.
		initView();
		initEvent();
		load();
	}
	/**
	 * 控件初始化
	 */
	private void initView() {
		doTitle();
		
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_applyPerson = (TextView) findViewById(R.id.tv_applyPerson);
		tv_approvalPerson = (TextView) findViewById(R.id.tv_approvalPerson);
		tv_comp = (TextView) findViewById(R.id.tv_comp);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_pos = (TextView) findViewById(R.id.tv_pos);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_money = (TextView) findViewById(R.id.tv_money);
		tv_note = (TextView) findViewById(R.id.tv_note);
		img_state = (ImageView) findViewById(R.id.img_state);
		
		listView = (mListView) findViewById(R.id.lv);
		listView.setFocusable(false);
	}
	/**
	 * 头部导航条
	 */
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("招待申请详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}
	/**
	 * 事件监听初始化
	 */
	private void initEvent() {
		ll_goback.setOnClickListener(this);
		// Agree and disagree differ only in flag, "1" versus "0"; both use request code 200, which
		// onActivityResult matches.
		findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EntertainApplyApprovalActivity.this, ApprovalOpinionActivity01.class);
				intent.putExtra("flag", "1");
				intent.putExtra("type", "1");
				intent.putExtra("work_id", work_id);
				intent.putExtra("work_name", work_name);
				startActivityForResult(intent, 200);
			}
		});
		findViewById(R.id.tv_disagree).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(EntertainApplyApprovalActivity.this, ApprovalOpinionActivity01.class);
				intent.putExtra("flag", "0");
				intent.putExtra("type", "1");
				intent.putExtra("work_id", work_id);
				intent.putExtra("work_name", work_name);
				startActivityForResult(intent, 200);
			}
		});
	}
	/**
	 * 页面数据load
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.office.example/apis/entertain/entertain-detail";
		
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("entertain_id", id);
		params.put("work_user_id", work_user_id);
		// The dialog is dismissed in both the success and failure callbacks, so it never outlives
		// the request.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params,  new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				// A body that is not JSON, or any missing key thrown from setData, is caught here
				// and only printed, leaving the screen partly filled.
				try {
					JSONObject obj = new JSONObject(new String(responseBody));

					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(EntertainApplyApprovalActivity.this, obj);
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
	 * 设置数据
	 * @param obj
	 * @throws Exception
	 */
	private void setData(JSONObject obj) throws Exception {
		// The result value is read as text and parsed into its own object before its fields are
		// read.
		JSONObject o = new JSONObject(obj.getString("result"));
		tv_date.setText(o.getString("created_at"));
		// Kept in a field for the button area below and for MyAdapter; a value other than "0", "1"
		// or "2" leaves the state text and icon as the layout set them.
		status = o.getString("status");
		if ("0".equals(o.getString("status"))) {
			tv_state.setText("待审批");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
		} else if ("1".equals(o.getString("status"))) {
			tv_state.setText("已同意");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
			img_state.setImageResource(R.drawable.smile_green);
		} else if ("2".equals(o.getString("status"))) {
			tv_state.setText("不同意");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_state.setImageResource(R.drawable.smile_red);
		}
		tv_applyPerson.setText(o.getString("name"));
		tv_comp.setText(o.getString("company_name"));
		tv_name.setText(o.getString("guest_name"));
		tv_pos.setText(o.getString("guest_job"));
		tv_phone.setText(o.getString("guest_phone"));
		tv_money.setText(o.getString("expect_money"));
		tv_note.setText(o.getString("remark"));
		
		// fastjson maps each element of the users array onto Item by matching keys to its public
		// field names.
		mList = JSON.parseArray(o.getString("users"), Item.class);
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
		
		// Only a pending record shows the approve/reject bar; otherwise the view v is shown and
		// the bar keeps its layout visibility.
		if ("0".equals(status)) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}
		//审批人姓名
		String approvalStr = mList.get(0).name;
		if (mList.size()>1) {
			for (int i = 1; i < mList.size(); i++) {
				approvalStr = approvalStr + "," +mList.get(i).name; 
			}
		}
		tv_approvalPerson.setText(approvalStr);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled opinion screen returns no RESULT_OK, so this screen stays open for another
		// decision.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				setResult(RESULT_OK);
				ActivityUtil.finish(this);
				break;

			default:
				break;
			}
		}
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			// The title back arrow reports RESULT_OK with an empty Intent, while the back key
			// below finishes without setting a result.
			setResult(RESULT_OK, intent);
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}
	/**
	 * Declared here but written in setData and read by the inner MyAdapter when rows are drawn.
	 */
	String status = "";
	/**
	 * Non-static inner class so getView can read status, mList and getResources of the enclosing
	 * activity.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<Item> data;
		MyAdapter(Context context, List<Item> list) {//context上下文对象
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
			final Item item = (Item) getItem(position);
			final int pos = position;
			ViewHolder vh = null;
			// Inflates and caches child views only for new rows; recycled rows reuse the
			// ViewHolder stored as the view's tag.
			if (null == convertView) {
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
			vh.tv_name.setText(item.name);
			// A pending record or an approver whose is_executor is "0" shows waiting; otherwise
			// the overall status colors the row. For example, with status "1", an approver with
			// is_executor "0" shows waiting and one with "1" shows agreed.
			if ("0".equals(status) || "0".equals(item.is_executor)) {
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("1".equals(status)) {
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("2".equals(status)) {
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			vh.tv_time.setText(item.time);
			vh.tv_content.setText(item.message);
			
			// Hides the connector v_02 under the last row; for size 3, rows 0 and 1 get it visible
			// and row 2 invisible, since any earlier position has size minus pos of at least 2.
			if (pos==mList.size()-1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else {
				if (mList.size()-pos>=2) {
					vh.v_02.setVisibility(View.VISIBLE);
				} else {
					vh.v_02.setVisibility(View.INVISIBLE);
				}
			}
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
				}
			});
			return convertView;
		}
	}
	/**
	 * Holds one row's child views so recycled rows skip repeated findViewById calls.
	 */
	public static class ViewHolder {
		TextView tv_name;
		TextView tv_state;
		TextView tv_time;
		TextView tv_content;
		ImageView img_state;
		View v_01;
		View v_02;
	}
	/**
	 * backkey事件
	 */
	@Override
	public void onBackPressed() {
		// Finishes through ActivityUtil without calling setResult.
		ActivityUtil.finish(this);
	}
	
	/**
	 * Filled by fastjson from the users array, so field names must match the JSON keys exactly.
	 */
	public static class Item {
		public String name;
		public String is_executor;
		public String time;
		public String message;
	}
}
