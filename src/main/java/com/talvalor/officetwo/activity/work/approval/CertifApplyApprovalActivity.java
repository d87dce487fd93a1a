/*
 * Shows the detail of one certificate application and lets the current user agree or disagree with
 * it. onCreate reads the record ids from the launching Intent, binds the views, wires the buttons,
 * and then load fetches the detail with an asynchronous GET. setData fills the header fields and
 * the approver list from the JSON result, and it stores the overall status in a field that
 * MyAdapter also reads for each row. Either button opens ApprovalOpinionActivity01 with request
 * code 200. A successful result from that screen finishes this one with RESULT_OK.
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
 * @ClassName: CertifApplyApprovalActivity
 * @Description: 证件申请审批详情
 */
public class CertifApplyApprovalActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView img_state;
	private TextView tv_type;// 类型
	private TextView tv_date;// 申请日期
	private TextView tv_state;// 审批结果

	private TextView tv_applyPerson;// 申请人
	private TextView tv_approvalPerson;// 审批人
	private TextView tv_sDate;// 开始时间
	private TextView tv_eDate;// 结束时间
	private TextView tv_note;// 备注

	private mListView listView;
	MyAdapter adapter;

	/**
	 * getStringExtra returns null for a missing extra, so these empty defaults are replaced by
	 * null when the launcher omits a key.
	 */
	String id = "";
	String work_id = "";
	String work_name = ""; // 工作名
	String work_user_id = ""; // 工作用户id

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		id = getIntent().getStringExtra("id");
		work_id = getIntent().getStringExtra("work_id");
		work_name = getIntent().getStringExtra("work_name");
		work_user_id = getIntent().getStringExtra("work_user_id");
		// The layout must be set before initView, because every findViewById there depends on it.
		setContentView(R.layout.activity_akiko_apply_info);
		initView();
		initEvent();
		load();
	}

	private void initView() {
		// doTitle has to run here, before initEvent, because it assigns ll_goback, which initEvent
		// then uses as a listener target.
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

	/**
	 * @Title:doTitle
	 * @Description: 初始化头部
	 */
	private LinearLayout ll_goback;
	private TextView tv_title;

	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("证件申请详情");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	/**
	 * Both buttons start the same opinion screen with request code 200, and they differ only in
	 * the flag extra: "1" from tv_agree and "0" from tv_disagree.
	 */
	private void initEvent() {
		ll_goback.setOnClickListener(CertifApplyApprovalActivity.this);
		findViewById(R.id.tv_agree).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(CertifApplyApprovalActivity.this,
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
						intent.setClass(CertifApplyApprovalActivity.this,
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
	 * @Title:load
	 * @Description: 加载信息
	 */
	private void load() {
		// The query sends the logged-in user and company from SharedPrefUtil together with the
		// paper id and work_user_id taken from the Intent.
		final AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		String url = "http://app.workplace.example/apis/paper/paper-detail";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("paper_id", id);
		params.put("work_user_id", work_user_id);
		// The dialog blocks the screen until either callback dismisses it, and each path dismisses
		// it first.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// Any parse error here, or thrown inside setData, is caught below and only
					// printed. The views that setData already filled stay filled, and the rest
					// keep their layout defaults.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						setData(obj);
					} else {
						JsonUtil.toastWrongMsg(CertifApplyApprovalActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Only transport failures arrive here. A reply that the server marks as an error
				// is handled in onSuccess through JsonUtil.toastWrongMsg.
				toast("请检查网络");
			}
		});
	}

	/**
	 * This holds the overall status from the last setData call. MyAdapter.getView reads it to
	 * colour every row, so it must be set before the adapter is attached.
	 */
	String status = "";

	/**
	 * @param obj
	 * @throws Exception
	 * @Title:setData
	 * @Description: 加载数据，设置显示
	 */
	private void setData(JSONObject obj) throws Exception {
		// The payload sits under the "result" key as a nested JSON object string.
		JSONObject o = new JSONObject(obj.getString("result"));

		tv_date.setText(o.getString("created_at"));
		status = o.getString("status");
		// Only the values "0", "1" and "2" change the label, colour and icon. Any other status
		// leaves the views as the layout defined them.
		if ("0".equals(o.getString("status"))) {
			tv_state.setText("待审批");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_03));
			img_state.setImageResource(R.drawable.normal_blue);
		} else if ("1".equals(o.getString("status"))) {
			tv_state.setText("已同意");
			tv_state.setTextColor(getResources()
					.getColor(R.color.tv_color_green));
			img_state.setImageResource(R.drawable.smile_green);
		} else if ("2".equals(o.getString("status"))) {
			tv_state.setText("不同意");
			tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
			img_state.setImageResource(R.drawable.smile_red);
		}

		tv_applyPerson.setText(o.getString("name"));
		tv_type.setText(o.getString("paper_type_name"));
		tv_sDate.setText(o.getString("user_time"));
		tv_eDate.setText(o.getString("return_time"));
		tv_note.setText(o.getString("remark"));

		// mList is replaced here, and the new adapter shares this same list. getView compares
		// positions against mList.size(), so the two must stay the same list.
		mList = JSON.parseArray(o.getString("users"), Item.class);
		adapter = new MyAdapter(this, mList);
		listView.setAdapter(adapter);

		// The agree and disagree panel is shown only while the record is pending ("0"). In every
		// other state, view v is shown instead and the panel keeps its layout visibility.
		if ("0".equals(status)) {
			findViewById(R.id.ll_approval).setVisibility(View.VISIBLE);
			findViewById(R.id.v).setVisibility(View.GONE);
		} else {
			findViewById(R.id.v).setVisibility(View.VISIBLE);
		}
		// The names are joined with commas, for example A, B, C becomes "A,B,C". This step needs
		// at least one entry, because an empty users array makes get(0) throw, and load's catch
		// swallows it.
		String approvalStr = mList.get(0).name;
		if (mList.size() > 1) {
			for (int i = 1; i < mList.size(); i++) {
				approvalStr += "," + mList.get(i).name;
			}
		}
		tv_approvalPerson.setText(approvalStr);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK from the opinion screen (request 200) matters. In that case the result
		// is passed up and this screen closes so the caller can refresh, and a cancel leaves the
		// detail open.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200:
				setResult(RESULT_OK);
				ActivityUtil.finish(CertifApplyApprovalActivity.this);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * The title-bar back area finishes with RESULT_OK and an empty Intent, so the caller treats it
	 * the same as a completed approval.
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			setResult(RESULT_OK, intent);
			ActivityUtil.finish(CertifApplyApprovalActivity.this);
			break;

		default:
			break;
		}
	}

	/**
	 * The hardware back button finishes without calling setResult, so the caller receives the
	 * default RESULT_CANCELED instead of the RESULT_OK that the title-bar path sends.
	 */
	@Override
	public void onBackPressed() {
		ActivityUtil.finish(CertifApplyApprovalActivity.this);
	}

	/** ---------------------------------------listview的adapter----------------------------------*/
	private List<Item> mList = new ArrayList<Item>();

	/**
	 * This is one approver entry parsed by fastjson from the "users" array. The public field names
	 * must match the JSON keys for them to be filled.
	 */
	public static class Item {
		public String name;
		public String is_executor;
		public String time;
		public String message;
	}

	/**
	 * The holder caches a row's child views in the row's tag, so recycled rows skip findViewById.
	 */
	public static class ViewHolder {
		View v_01;
		View v_02;
		TextView tv_name;
		TextView tv_state;
		TextView tv_time;
		TextView tv_content;
		ImageView img_state;
	}

	/**
	 * The adapter is an inner (non-static) class so it can read the activity's status and mList
	 * fields as well as its resources.
	 */
	public class MyAdapter extends BaseAdapter {

		Context mContext;
		List<Item> data = new ArrayList<Item>();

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
		public View getView(final int position, View convertView,
				ViewGroup parent) {

			final Item item = (Item) getItem(position);
			final int pos = position;
			ViewHolder vh;
			// A null convertView means a new row is inflated and a holder is attached. Otherwise
			// the recycled row's holder is reused, and every field below is reset so no stale
			// values remain.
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
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.tv_desc);
				vh.img_state = (ImageView) convertView
						.findViewById(R.id.item_img_state);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			vh.tv_name.setText(item.name);

			// A row shows the pending look when the whole record is pending or when this
			// approver's is_executor is "0". Otherwise the row takes the overall agree or disagree
			// colour, not a per-person decision.
			if ("0".equals(status) || "0".equals(item.is_executor)) {
				vh.tv_state.setText(R.string.wait_approval);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_03));
				vh.img_state.setImageResource(R.drawable.circle_gary);
			} else if ("1".equals(status)) {
				vh.tv_state.setText(R.string.agree);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			} else if ("2".equals(status)) {
				vh.tv_state.setText(R.string.disagree);
				vh.tv_state.setTextColor(getResources().getColor(
						R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			vh.tv_time.setText(item.time);
			vh.tv_content.setText(item.message);
			// v_02 is hidden on the last row and shown on the others. For example, with 3 rows,
			// positions 0 and 1 give 3-0 and 3-1, both at least 2, so they show it, and position 2
			// hides it.
			if (pos == mList.size() - 1) {
				vh.v_02.setVisibility(View.INVISIBLE);
			} else {
				if (mList.size() - pos >= 2) {
					vh.v_02.setVisibility(View.VISIBLE);
				} else {
					vh.v_02.setVisibility(View.INVISIBLE);
				}
			}

			// The row gets an empty click listener, so taps on the row do nothing visible.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});

			return convertView;
		}

	}

}
