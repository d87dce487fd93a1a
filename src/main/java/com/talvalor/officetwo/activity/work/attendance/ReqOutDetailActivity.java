/*
 * Shows one outing request: on creation it fetches the request by the id passed in the starting
 * intent, fills the header views, colours the status text and icon, and lists each approval step
 * through the inner adapter. The fetched dates and reason are kept in fields so the title-bar edit
 * action can hand them to ReqOutEditActivity. The adapter holds the activity's own mlist, so rows
 * added in the network callback are the rows the list shows.
 */
package com.talvalor.officetwo.activity.work.attendance;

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

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ReqoutDetailBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReqOutDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_title;
	private TextView tv_right_txt;
	private LinearLayout ly_left_img;
	private TextView tv_date;
	private TextView tv_state;
	private ImageView img_state;
	private TextView tv_out_date;
	private TextView tv_per_append;
	private TextView tv_start_time;
	private TextView tv_end_time;
	private TextView tv_reason;
	private mListView mlistview;
	private MyAdapter adapter;
	/**
	 * Shared by reference with MyAdapter; filled only by LoadData's success callback, in the order
	 * of the response's detail array.
	 */
	private List<ReqoutDetailBean> mlist = new ArrayList<ReqoutDetailBean>();
	private String id;
	String approval_status = "";
	/**
	 * Copied from the last successful response for the edit screen; they are null until a load
	 * succeeds, so tapping edit earlier sends null extras.
	 */
	String  outDate, startTime, endTime, reasong;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reqout_detail);
		// The id must be read before initView, because initView ends by starting the network load,
		// which sends this id.
		id = getIntent().getStringExtra("id");
		initView();
		setListener();
	}

	private void initData() {
		LoadData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.request_out_detail);
		
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setText(R.string.edit);
		tv_right_txt.setVisibility(View.VISIBLE);
		
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_state = (TextView) findViewById(R.id.tv_state);
		img_state = (ImageView) findViewById(R.id.img_02);
		tv_out_date = (TextView) findViewById(R.id.tv_out_date);
		tv_per_append = (TextView) findViewById(R.id.tv_send_pserson);
		tv_start_time = (TextView) findViewById(R.id.tv_start_time);
		tv_end_time = (TextView) findViewById(R.id.tv_end_time);
		tv_reason = (TextView) findViewById(R.id.tv_task_dec);
		mlistview = (mListView) findViewById(R.id.lv_list);

		// Loading starts only after every view is found, because the response callback writes
		// straight into these views.
		initData();
	}

	private void setListener() {
		ly_left_img.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_Txt:
			// The extras carry the values cached by LoadData, so they reflect the last successful
			// response; the key "reasong" is used as it stands.
			Intent intent =new Intent();
			intent.putExtra("id", id);
			intent.putExtra("outDate", outDate);
			intent.putExtra("startTime", startTime);
			intent.putExtra("endTime", endTime);
			intent.putExtra("reasong", reasong);
			intent.setClass(this, ReqOutEditActivity.class);
			startActivity(intent);
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}
	/**
	 * Builds a new adapter over the shared mlist on each call and attaches it, which redraws the
	 * whole list.
	 */
	private void setacapter() {
		adapter = new MyAdapter(this, mlist);
		mlistview.setAdapter(adapter);
	}

	/**
	 * 请求 外出详情
	 */
	private void LoadData() {
		// Sends a GET with the request id plus the stored user and company ids; the progress
		// dialog shown below is dismissed first in both callbacks.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.worktool.example/apis/work-out/view";
		params.put("id", id);
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Dismissed before parsing, so a malformed body, whose exception is only printed,
				// still leaves the screen usable.
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// "result" is read before the success check, so a response without that object
					// throws here and is swallowed by the catch, with no toast shown.
					JSONObject result = obj.getJSONObject("result");
					if (JsonUtil.isSuccess(obj)) {
						tv_date.setText(result.getString("created_at"));
						tv_end_time.setText(result.getString("end_date"));
						tv_start_time.setText(result.getString("begin_date"));
						tv_out_date.setText(result.getString("out_date"));
						tv_reason.setText(result.getString("reason"));
						tv_per_append.setText(result.getString("name"));
						// The raw status is shown first; the branch below recolours it and sets
						// the icon only for the three known values, so any other status keeps the
						// default colour and the layout's image.
						tv_state.setText(result.getString("status"));
						
						approval_status = result.getString("status");
						outDate = result.getString("out_date");
						startTime = result.getString("begin_date");
						endTime = result.getString("end_date");
						reasong = result.getString("reason");
						
						// The comparison is on the exact server string, and each known status gets
						// its own text colour and icon.
						if("待审批".equals(approval_status)){
							tv_state.setTextColor(getResources().getColor(R.color.title_bg));
							tv_state.setText(approval_status);
							img_state.setImageResource(R.drawable.normal_blue);
						}else if("已同意".equals(approval_status)){
							tv_state.setText(approval_status);
							tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
							img_state.setImageResource(R.drawable.smile_green);
						}else if("不同意".equals(approval_status)){
							tv_state.setText(approval_status);
							tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
							img_state.setImageResource(R.drawable.smile_red);
						}
						// Each element of "detail" becomes one approval-step row; a missing key in
						// any element ends the loop through the catch, keeping the rows already
						// added.
						JSONArray reqlist = result.getJSONArray("detail");
						for (int i = 0; i < reqlist.length(); i++) {
							JSONObject itemObject = reqlist.getJSONObject(i);
							ReqoutDetailBean itemList = new ReqoutDetailBean();
							itemList.setName(itemObject.getString("name"));
							itemList.setMessage(itemObject.getString("message"));
							itemList.setStatus(itemObject.getString("status"));
							itemList.setIs_executor(itemObject.getString("is_executor"));
							itemList.setAudittime(itemObject.getString("audittime"));
							mlist.add(itemList);
							// The adapter is rebuilt after every row, so the list shows all rows
							// added so far, and after the loop it holds them all.
							setacapter();
							// A row was just added, so the size is at least one here and the edit
							// action is hidden: a request with any approval steps cannot be edited
							// from this screen, while an empty detail array leaves it visible as
							// set in initView.
							if (mlist.size() != 0 ) {
								tv_right_txt.setVisibility(View.GONE);
							} else {
								tv_right_txt.setVisibility(View.VISIBLE);
							}
						}
					} else {
						// When the response does not pass JsonUtil.isSuccess, it is handed to
						// JsonUtil.toastWrongMsg and no view is filled.
						JsonUtil.toastWrongMsg(ReqOutDetailActivity.this, obj);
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
					// On HTTP failure the body is read as JSON with a "message" field; a null or
					// non-JSON body throws, which is caught and printed, so no toast appears.
					String msg = new JSONObject(new String(responseBody))
							.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Caches one row's views in the row's tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		TextView tv_state;
		ImageView img_state;
		TextView tv_dec;
		View img_view01;
		View img_view02;
	}

	@SuppressLint("ResourceAsColor")
	class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ReqoutDetailBean> data;

		public MyAdapter(Context context, List<ReqoutDetailBean> mlist) {
			mContext = context;
			this.data = mlist;
		}

		public void clear() {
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
			// The position doubles as the id because rows have no stable ids.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ReqoutDetailBean item = (ReqoutDetailBean) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_overtime_detail, null);
				vh = new ViewHolder();
				vh.img_view01 = convertView.findViewById(R.id.item_v_01);
				vh.img_view02 = convertView.findViewById(R.id.item_v_02);
				vh.img_state = (ImageView) convertView
						.findViewById(R.id.item_img_state);
				vh.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				vh.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
				vh.tv_dec = (TextView) convertView.findViewById(R.id.tv_desc);
				vh.tv_state = (TextView) convertView.findViewById(R.id.tv_state);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				vh.tv_name.setText(item.getName());
				vh.tv_time.setText(item.getAudittime());
				vh.tv_dec.setText(item.getMessage());
			}
			// Only the three known status values update the state text, colour and icon; other
			// values leave what the inflated or recycled row already shows.
			if("待审批".equals(item.getStatus())){
				vh.tv_state.setText(item.getStatus());
				vh.tv_state.setTextColor(Color.GRAY);
				vh.img_state.setImageResource(R.drawable.circle_gary);
			}else if("已同意".equals(item.getStatus())){
				vh.tv_state.setText(item.getStatus());
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_green));
				vh.img_state.setImageResource(R.drawable.circle_green);
			}else if("不同意".equals(item.getStatus())){
				vh.tv_state.setText(item.getStatus());
				vh.tv_state.setTextColor(getResources().getColor(R.color.tv_color_red));
				vh.img_state.setImageResource(R.drawable.circle_red);
			}
			// Connector lines: the top one is hidden on the first row and the bottom one on the
			// last, so with three rows row 0 hides img_view01 and row 2 hides img_view02.
			if (position == 0) {
				vh.img_view01.setVisibility(View.INVISIBLE);
				vh.img_view02.setVisibility(View.VISIBLE);
			} else if (position == data.size() - 1) {
				vh.img_view02.setVisibility(View.INVISIBLE);
				vh.img_view01.setVisibility(View.VISIBLE);
			}
			// With one row the first and last positions are both 0, and the first branch leaves
			// img_view02 visible, so this check hides both lines; mlist is the same list as data.
			if (mlist.size() == 1) {
				vh.img_view01.setVisibility(View.INVISIBLE);
				vh.img_view02.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}

	}
}
