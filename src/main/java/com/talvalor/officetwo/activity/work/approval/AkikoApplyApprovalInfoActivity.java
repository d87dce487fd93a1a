/*
 * Shows the approval details of one seal-use (用章) request, whose id comes from the launching
 * Intent, and lets the current user agree or disagree while the request is pending. onCreate reads
 * the extras, builds the views, wires the buttons and then calls load. The success callback of
 * load passes the parsed JSON to setData. setData fills the header fields and stores the request
 * status in a field that the inner adapter also reads for each row. It also fills the approver
 * list and the joined approver names. Agree and disagree open an opinion screen with request code
 * 200, and an OK result from it closes this screen with RESULT_OK too.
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

/**
 * 用章申请审批详情
 */
public class AkikoApplyApprovalInfoActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title, tv_date, tv_state, tv_applyPerson,
			tv_approvalPerson, tv_type, tv_sDate, tv_eDate, tv_note;
	private LinearLayout ll_goback;
	private mListView listView;
	private ImageView img_state;

	/**
	 * onCreate fills these from Intent extras, and any extra that is absent becomes null. load
	 * sends id and work_user_id as request parameters exactly as they are.
	 */
	String id = "", work_id = "", work_name = "", work_user_id = "";
	private List<Item> mList = new ArrayList<Item>();
	/**
	 * Holds the last loaded status string ("0" pending, "1" agreed, "2" disagreed, going by the
	 * labels in setData). MyAdapter.getView reads it for every row, so it must be set before the
	 * adapter is attached.
	 */
	String status = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		work_id = getIntent().getStringExtra("work_id");
		work_name = getIntent().getStringExtra("work_name");
		work_user_id = getIntent().getStringExtra("work_user_id");
		// The extras are read first, but views are looked up only after setContentView. initView
		// must run before initEvent and load, because both use the fields it assigns.
		setContentView(R.layout.activity_akiko_apply_info);
		initView();
		initEvent();
		load();
	};

	/**
	 * 初始化控件
	 */
	private void initView() {
		doTitle();
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		tv_applyPerson = (TextView) findViewById(R.id.tv_applyPerson);
		tv_approvalPerson = (TextView) findViewById(R.id.tv_approvalPerson);
		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_sDate = (TextView) findViewById(R.id.tv_sDate);
		tv_eDate = (TextView) findViewById(R.id.tv_eDate);
		tv_note = (TextView) findViewById(R.id.tv_note);
		img_state = (ImageView) findViewById(R.id.img_state);
		listView = (mListView) findViewById(R.id.lv);
		listView.setFocusable(false);
	}

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("用章申请详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化事件
	 */
	private void initEvent() {
		ll_goback.setOnClickListener(this);
		// Agree and disagree open the same opinion screen and differ only in flag ("1" agree, "0"
		// disagree). Both use request code 200, which onActivityResult turns into closing this
		// screen.
		findViewById(R.id.tv_agree).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(AkikoApplyApprovalInfoActivity.this,
								ApprovalOpinionActivity01.class);
						intent.putExtra("flag", "1");
						intent.putExtra("type", "1");
						intent.putExtra("work_id", work_id);
						intent.putExtra("work_name", work_name);
						startActivityForResult(intent, 200);
					}
				});
		findViewById(R.id.tv_disagree).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(AkikoApplyApprovalInfoActivity.this,
								ApprovalOpinionActivity01.class);
						intent.putExtra("flag", "0");
						intent.putExtra("type", "1");
						intent.putExtra("work_id", work_id);
						intent.putExtra("work_name", work_name);
						startActivityForResult(intent, 200);
					}
				});
	}

	/**
	 * 服务器读取数据
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "https://api.workflow.example/apis/chapter/chapter-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("chapter_id", id);
		params.put("work_user_id", work_user_id);
		// Both callbacks dismiss the dialog first, so it closes whether the request succeeds or
		// fails.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// When the envelope is not a success, JsonUtil shows the server message
					// instead. Any parse or missing-key exception, including one thrown inside
					// setData, is only printed, which can leave the views partly filled.
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(
								AkikoApplyApprovalInfoActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}

	/**
	 * The "result" member is read as a string and then parsed again before each view is set.
	 * getString throws if a key is missing, which stops the rest of the fill.
	 */
	private void setData(JSONObject obj) throws Exception {
		JSONObject o = new JSONObject(obj.getString("result"));
		tv_date.setText(o.getString("created_at"));
		status = o.getString("status");
		// A status other than "0", "1" or "2" leaves the state text and icon as the layout defines
		// them.
		if ("0".equals(o.getString("status"))) {
			tv_state.setText("待审批");
			tv_state.setTextColor(getResources()
					.getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
		} else if ("1".equals(o.getString("status"))) {
			tv_state.setText("已同意");
			tv_state.setTextColor(getResources().getColor(
					R.color.tv_color_green));
			img_state.setImageResource(R.drawable.smile_green);
		} else if ("2".equals(o.getString("status"))) {
			tv_state.setText("不同意");
			tv_state.setTextColor(getResources().getColor(
					R.color.tv_color_red));
			img_state.setImageResource(R.drawable.smile_red);
		}
		tv_applyPerson.setText(o.getString("name"));
		tv_type.setText(o.getString("chapter_type_name"));
		tv_sDate.setText(o.getString("user_time"));
		tv_eDate.setText(o.getString("return_time"));
		tv_note.setText(o.getString("reason"));
		// The list parsed by fastjson replaces mList and becomes the adapter's data, so mList and
		// adapter.data are the same list.
		mList = JSON.parseArray(o.getString("users"), Item.class);
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);
		// The agree/disagree bar is shown only while the request is pending. For decided requests,
		// the view with id v is shown instead.
		if ("0".equals(status)) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}
		
		// Joins the approver names with commas, so A, B, C becomes "A,B,C". An empty users array
		// makes get(0) throw, and the caller's catch prints the exception.
		String approvalStr = mList.get(0).name;
		if(mList.size()>1){
			for (int i = 1; i < mList.size(); i++) {
				approvalStr += "," + mList.get(i).name;
			}
		}
		tv_approvalPerson.setText(approvalStr);
		
	}

	
	MyAdapter adapter;
	/**
	 * Renders one approver row per Item and reuses inflated rows through a ViewHolder stored as
	 * each row's tag.
	 */
	public class MyAdapter extends BaseAdapter {
		MyAdapter(Context context, List<Item> list) {
			mContext = context;
			data = list;
		}

		// ListView Item设置
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			final Item item = (Item) getItem(position);
			final int pos = position;
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_overtime_detail, null);
				vh = new ViewHolder();
				vh.v_01 = convertView.findViewById(R.id.item_v_01);
				vh.v_02 = convertView.findViewById(R.id.item_v_02);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_content = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView) convertView
						.findViewById(R.id.item_img_state);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_name.setText(item.name);
			// An approver who has not acted yet (is_executor "0") shows as waiting; the others show
			// the overall request status held in the activity field.
			if ("0".equals(status) || "0".equals(item.is_executor)) {// 待审批
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("1".equals(status)) {// 已同意
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("2".equals(status)) {// 不同意
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			vh.tv_time.setText(item.time);
			vh.tv_content.setText(item.message);
			// The connector below a row is hidden on the last row and shown on every earlier one.
			// With 3 rows, positions 0 and 1 show it and position 2 hides it.
			if (pos == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else if (mList.size() - pos >= 2) {
				vh.v_02.setVisibility(View.VISIBLE);
			} else {
				vh.v_02.setVisibility(View.INVISIBLE);
			}

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
				}
			});
			return convertView;
		}

		List<Item> data;
		Context mContext;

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
	}

	public static class ViewHolder {
		View v_01, v_02;
		TextView tv_name, tv_state, tv_time, tv_content;
		ImageView img_state;
	}

	public static class Item {
		public String name, is_executor, message, time;
	}

	/**
	 * Only request code 200 with RESULT_OK is handled. It means an opinion was submitted, so this
	 * screen reports RESULT_OK to its own caller and closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
		// The title-bar back button sets RESULT_OK before finishing, while onBackPressed finishes
		// without setting a result.
		case R.id.titlebar_left_ll:
			setResult(RESULT_OK, intent);
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		ActivityUtil.finish(this);
	}

}
