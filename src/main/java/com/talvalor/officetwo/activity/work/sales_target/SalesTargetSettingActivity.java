/*
 * Lets a user set a monthly sales target for each user of the company and submit them all
 * together. On start it fetches the users and their current targets into mList, which MyAdapter
 * shows. Tapping a row stores its index in pos and opens SalesTargertAmountActivity;
 * onActivityResult writes the returned amount back into that row and recomputes the total shown in
 * tv_allNum. The 完成 button joins all user ids and all targets, in list order, into two
 * comma-separated strings and sends them with the month shown in tv_date, which the month picker
 * sets. mList is the one list shared by the adapter, the total and the save step.
 */
package com.talvalor.officetwo.activity.work.sales_target;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.UserBeans;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MonPickerDialog;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 销售目标设置
 */
public class SalesTargetSettingActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_right_txt;
	private LinearLayout ly_goback;
	private TextView tv_title;
	private LinearLayout ll_noData;
	ListView lv;
	MyAdapter adapter;
	/**
	 * Backing list for the adapter. The adapter holds this same instance, so edits to its items
	 * show on screen after notifyDataSetChanged.
	 */
	List<UserBeans> mList = new ArrayList<UserBeans>();
	private TextView tv_allNum;
	String targert_num = "";
	Long targert_money_all;
	DecimalFormat f = new DecimalFormat(",###");
	private TextView tv_date;
	private RelativeLayout rl_date;
	String date = "";
	/**
	 * Comma-separated user ids and targets, filled by onClick just before saveData reads them.
	 * Both follow mList order, so the two strings line up entry by entry.
	 */
	String users = "";
	String money = "";
	/**
	 * Holds the last month picked, so the picker reopens on it; it starts at the current time.
	 */
	Calendar calendar = Calendar.getInstance();
	private Date datestr = new Date();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_salestarget_settting);
		// load runs before initView, but its response is handled asynchronously after onCreate
		// returns, so lv is already bound when the handler uses it.
		load();
		initView();
	}

	private void initView() {

		doTitle();
		tv_allNum = (TextView) findViewById(R.id.tv_allNum_02);
		tv_date = (TextView) findViewById(R.id.tv_date);
		rl_date = (RelativeLayout) findViewById(R.id.rl_date);
		ll_noData = (LinearLayout) findViewById(R.id.ll_noData);
		rl_date.setOnClickListener(this);
		// Starts at the current month as yyyy-MM; saveData sends this text as the mouth parameter.
		tv_date.setText(DateUtil.formatDateToString(datestr, "yyyy-MM"));
		lv = (ListView) findViewById(R.id.lv);

	}

	private void doTitle() {

		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		ly_goback.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("销售目标设置");

		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setText("完成");
		tv_right_txt.setVisibility(View.VISIBLE);
		tv_right_txt.setOnClickListener(this);

	}

	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.crm-host.example/apis/crm/sale-target/add-target";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// The result array is read before the success check, so a response without
					// that array throws here and the catch swallows it, leaving the list empty.
					JSONObject obj = new JSONObject(new String(responseBody));
					JSONArray result = obj.getJSONArray("result");

					if (JsonUtil.isSuccess(obj)) {
						// getString throws on any missing key, which ends the loop at that
						// element; rows added before it stay, because the adapter is set after
						// each add.
						for (int i = 0; i < result.length(); i++) {
							JSONObject itmObj = result.getJSONObject(i);
							UserBeans stb = new UserBeans();
							stb.setName(itmObj.getString("name"));
							stb.setUser_id(itmObj.getString("user_id"));
							stb.setTargert_money(itmObj.getString("targert_money"));
							stb.setHead_pic(itmObj.getString("head_pic"));
							mList.add(stb);
							adapter = new MyAdapter(mList, SalesTargetSettingActivity.this);
							lv.setAdapter(adapter);
						}
					} else {
						JsonUtil.toastWrongMsg(SalesTargetSettingActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(SalesTargetSettingActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * Shows one row per user with name, target and avatar, reading the list it was given by
	 * reference.
	 */
	public class MyAdapter extends BaseAdapter {
		private List<UserBeans> mItemList;
		private Context mContext;

		public MyAdapter(List<UserBeans> list, Context context) {
			this.mItemList = list;
			this.mContext = context;

		}

		public void update(List<UserBeans> list) {
			this.mItemList = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final UserBeans item = mItemList.get(position);
			ViewHolder holder = null;
			// A new row inflates the layout and caches its views in a ViewHolder tag; a recycled
			// row reuses that holder.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_sales_target_list, null);
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.tv_num = (TextView) convertView
						.findViewById(R.id.tv_num);
				holder.img_header = (ImageCircleView) convertView
						.findViewById(R.id.img_header);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tv_name.setText(item.getName());
			// 元 is appended only to a non-empty target, so "5000" shows as 5000元 and "" shows
			// blank.
			if (!"".equals(item.getTargert_money())) {
				holder.tv_num.setText(item.getTargert_money() + "元");
			}else{
				holder.tv_num.setText(item.getTargert_money());
			}
			
			// 加载头像
			Picasso.with(SalesTargetSettingActivity.this).load("http://app.crm-host.example/" + item.getHead_pic())
					.into(holder.img_header);
			// The listener is set again on every bind, so a recycled row always carries its
			// current position. pos records that row for onActivityResult, and 1001 is the request
			// code.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					pos = position;
					String user_id = item.getUser_id();
					Intent intent = new Intent();
					intent.putExtra("user_id", user_id);
					intent.setClass(SalesTargetSettingActivity.this, SalesTargertAmountActivity.class);
					startActivityForResult(intent, 1001);

				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_num;
		ImageCircleView img_header;
	}

	/**
	 * Index of the last tapped row; onActivityResult writes the returned target into this row.
	 */
	int pos;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Returns at once for RESULT_OK; the update below runs only when the result code itself is
		// 1001 and data is present.
		if (resultCode == RESULT_OK) {
			return;
		}
		switch (resultCode) {

		case 1001:
			if (data != null) {
				targert_num = data.getStringExtra("money");
				targert_money_all = Long.parseLong(targert_num);
				mList.get(pos).setTargert_money(targert_num);
				adapter.notifyDataSetChanged();
				// An empty first target becomes "0" so the BigDecimal sum has a start value; later
				// empty targets are skipped. For example, "500", "" and "300" give 800元, and
				// toPlainString keeps the total out of exponent notation.
				if ("".equals(mList.get(0).getTargert_money())) {
					mList.get(0).setTargert_money("0");
				}
				String targert_all = mList.get(0).getTargert_money();
				BigDecimal aaa = new BigDecimal(targert_all.trim());
				for (int i = 1; i < mList.size(); i++) {
					String money = mList.get(i).getTargert_money().trim();
					if (!"".equals(money)) {
						BigDecimal b = new BigDecimal(money);
						aaa = aaa.add(b);
					}
				}
				tv_allNum.setText(aaa.toPlainString() + "元");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;
		case R.id.titlebar_right_Txt:
			// With no users there is nothing to join or send.
			if (mList.isEmpty()) {
				break;
			}
			// Builds the id list, for example u1,u2,u3.
			users = mList.get(0).getUser_id();
			for (int a = 1; a < mList.size(); a++) {
				users = users + "," + mList.get(a).getUser_id();
			}
			// Empty targets after the first are replaced with a single space, so every user keeps
			// a slot: "500", "" and "300" become 500, ,300. This also changes the items in mList;
			// the first entry is not replaced.
			money = mList.get(0).getTargert_money();
			for (int b = 1; b < mList.size(); b++) {
				if ("".equals(mList.get(b).getTargert_money())) {
					mList.get(b).setTargert_money(" ");
				}
				money = money + "," + mList.get(b).getTargert_money();
			}
			// saveData reads users and money, so it must run after both are built.
			saveData();
			break;
		case R.id.rl_date:
			// 选择日期
			getDate();
			break;
		}

	}

	private void saveData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String mouth = tv_date.getText().toString().trim();
		String url = "http://app.crm-host.example/apis/crm/sale-target/save-target";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("mouth", mouth);
		params.put("users", users);
		params.put("targert_money", money);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// On success the screen closes; otherwise the server's message is shown.
					if (JsonUtil.isSuccess(obj)) {
						ActivityUtil.finish(SalesTargetSettingActivity.this);
					} else {
						JsonUtil.toastWrongMsg(SalesTargetSettingActivity.this,
								obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				Toast.makeText(SalesTargetSettingActivity.this, "请检查网络",
						Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void getDate() {

		// Opens on the year, month and day held in calendar.
		new MonPickerDialog(this, new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Storing the choice in calendar makes the next opening start on that month. Only
				// year and month reach the text through yyyy-MM, and Locale.US keeps the digits
				// ASCII.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM",
						Locale.US);
				String date = sdf.format(calendar.getTime());
				tv_date.setText(date);
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH)).show();
	}
}
