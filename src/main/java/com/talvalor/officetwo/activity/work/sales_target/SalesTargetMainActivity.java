/*
 * Shows one month's sales targets per person together with the month's total, fetched from the
 * server for the current user and company. The month lives in calendar and is shown in tv_date as
 * yyyy-MM. load reads that text back as its query, so every month change writes tv_date before it
 * reloads. isLeader runs once at start and decides whether the settings entry stays visible.
 * onResume reloads the list on every return, which picks up edits made in
 * EditSalesTargertActivity, opened by tapping a row.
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
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.SalesTargetBeans;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MonPickerDialog;
import com.talvalor.officetwo.util.SharedPrefUtil;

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
 * 销售目标界面
 * 
 */
public class SalesTargetMainActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout ll_goback;
	private LinearLayout ll_right;
	private TextView tv_title;
	private LinearLayout ll_noData;
	private TextView tv_date;
	private TextView tv_allNum;
	ListView lv;
	/**
	 * The same list object is handed to MyAdapter, so clearing it here and calling
	 * notifyDataSetChanged empties the visible rows.
	 */
	List<SalesTargetBeans> mList = new ArrayList<SalesTargetBeans>();
	/**
	 * Holds the selected month; the arrow cases shift it by one month and the picker sets it
	 * directly.
	 */
	Calendar calendar = Calendar.getInstance();
	private Date date = new Date();
	String dateStr = "";
	/**
	 * Stays null until a load adds at least one item. Items are only added inside the loop that
	 * also creates the adapter, so a non-empty mList means adapter is set.
	 */
	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sales_target);

		initView();
		// Must follow initView because it writes tv_date, and it runs before onResume's first
		// load, which reads tv_date as the month.
		doDate();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The size check keeps notifyDataSetChanged from running while adapter may still be null.
		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		load();
	}

	/***
	 * 初始化控件
	 */
	private void initView() {
		doTitle();
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_allNum = (TextView) findViewById(R.id.tv_allNum);
		ll_noData = (LinearLayout) findViewById(R.id.ll_noData);

		tv_date.setOnClickListener(this);

		lv = (ListView) findViewById(R.id.lv);

		// doTitle has already made the settings entry visible, so it shows until the leader reply
		// hides it.
		isLeader();
	}

	/**
	 * 标题
	 */
	private void doTitle() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("销售目标");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_right = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ll_right.setVisibility(View.VISIBLE);
	}

	/**
	 * 初始化时间
	 */
	private void doDate() {
		tv_date.setText(DateUtil.formatDateToString(date, "yyyy-MM"));
		dateStr = DateUtil.formatDateToString(date, "yyyy-MM-dd");

	}

	/**
	 * 加载数据
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// The month sent is whatever tv_date shows, in yyyy-MM form from doDate or from the
		// picker.
		String date = tv_date.getText().toString().trim();
		String url = "http://api.sample-host.example/apis/crm/sale-target/sale-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		// The server expects the key spelled "mouth".
		params.put("mouth", date);
		final ProgressDialog dlg = ProgressDialog.show(SalesTargetMainActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(arg2));
					JSONObject result = obj.getJSONObject("result");
					JSONArray list = result.getJSONArray("list");

					if (JsonUtil.isSuccess(obj)) {
						tv_allNum.setText(result.getString("total_money")+"元");
						// Rows are appended, so callers clear mList first to keep only one month's
						// targets.
						for (int i = 0; i < list.length(); i++) {
							JSONObject itmObj = list.getJSONObject(i);
							SalesTargetBeans stb = new SalesTargetBeans();
							stb.setHead_pic(itmObj.getString("head_pic"));
							stb.setId(itmObj.getString("id"));
							stb.setMouth(itmObj.getString("mouth"));
							stb.setName(itmObj.getString("name"));
							stb.setTargert_money(itmObj.getString("targert_money"));
							stb.setUser_id(itmObj.getString("user_id"));
							mList.add(stb);

							adapter = new MyAdapter(mList, SalesTargetMainActivity.this);
							lv.setAdapter(adapter);
						}

						// An empty list swaps the ListView for the ll_noData placeholder; a
						// non-empty one swaps them back.
						if (mList.size() == 0) {
							ll_noData.setVisibility(View.VISIBLE);
							lv.setVisibility(View.GONE);
						} else {
							ll_noData.setVisibility(View.GONE);
							lv.setVisibility(View.VISIBLE);
						}

					} else {
						JsonUtil.toastWrongMsg(SalesTargetMainActivity.this, obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(SalesTargetMainActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});

	}

	/**
	 * 是否是领导
	 */
	private void isLeader() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://api.sample-host.example/apis/common/is-leader";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(SalesTargetMainActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();

				try {
					JSONObject obj = new JSONObject(new String(arg2));
					JSONObject result = obj.getJSONObject("result");
					if (JsonUtil.isSuccess(obj)) {
						// 是否是主管（0：不是；1：是）
						String isleader = result.getString("is_leader");
						// Any value other than "0" or "1" leaves the entry as doTitle set it,
						// which is visible.
						if ("0".equals(isleader)) {
							ll_right.setVisibility(View.GONE);
						} else if ("1".equals(isleader)) {
							ll_right.setVisibility(View.VISIBLE);
						}
					} else {
						JsonUtil.toastWrongMsg(SalesTargetMainActivity.this, obj);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(SalesTargetMainActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_date://日期
			getDate();
			break;
		case R.id.titlebar_left_ll://返回
			ActivityUtil.finish(SalesTargetMainActivity.this);
			break;
		case R.id.titlebar_right_ll://设置
			Intent intent = new Intent();
			intent.setClass(SalesTargetMainActivity.this, SalesTargetSettingActivity.class);
			// Nothing is read back from this result here; the list refreshes through onResume on
			// return.
			startActivityForResult(intent, 200);// 200是requestcode
			break;
		case R.id.ll_left://向左
			// Calendar carries the year over, so stepping back from month index 0 gives index 11
			// of the previous year.
			calendar.add(calendar.MONTH, -1);
			// date is copied from calendar so that doDate shows the new month before upData reads
			// tv_date.
			date = calendar.getTime();
			doDate();
			upData();
			break;
		case R.id.ll_right://向右
			calendar.add(calendar.MONTH, 1);
			date = calendar.getTime();
			doDate();
			upData();
			break;
		}
	}

	/**
	 * 更新数据
	 */
	private void upData() {
		// Same guard as onResume: clearing is only needed, and adapter is only known to exist,
		// when rows are present.
		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		load();
	}

	/**
	 * 日期选择器
	 */
	private void getDate() {

		new MonPickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			// 点确定后分别给年月日赋值
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

				// monthOfYear is zero-based like Calendar.MONTH, so it is stored without
				// adjustment.
				calendar.set(Calendar.YEAR, year);
				calendar.set(Calendar.MONTH, monthOfYear);
				calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
				// Locale.US keeps the digits ASCII, so the month text the server receives matches
				// the yyyy-MM form from doDate.
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM", Locale.US);
				String date = sdf.format(calendar.getTime());
				// tv_date must be written before upData because load takes the month from it; the
				// date field is not touched on this path.
				tv_date.setText(date);
				upData();
			}

		}, calendar.get(Calendar.YEAR), // 传入年份
				calendar.get(Calendar.MONTH), // 传入月份
				calendar.get(Calendar.DAY_OF_MONTH) // 传入天数
		).show();
	}

	/**
	 * Works on the activity's own mList by reference, so changes to that list show after
	 * notifyDataSetChanged; update swaps in a different list instead.
	 */
	public class MyAdapter extends BaseAdapter {
		private Context mContext;

		private List<SalesTargetBeans> mItemList;

		public MyAdapter(List<SalesTargetBeans> list, Context context) {
			this.mItemList = list;
			mContext = context;
		}

		public void update(List<SalesTargetBeans> list) {
			mItemList = list;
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
			// Rows have no stable id, so the position is used.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final SalesTargetBeans item = mItemList.get(position);
			ViewHolder holder;
			// A new row is inflated only when no recycled view is offered; otherwise its cached
			// ViewHolder is reused from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_sales_target_list, null);
				holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				holder.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				holder.img_header = (ImageCircleView) convertView.findViewById(R.id.img_header);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();

			}
			holder.tv_name.setText(item.getName());
			holder.tv_num.setText(item.getTargert_money()+"元");
			// head_pic is a relative path added to the server base; Picasso fills the circle view
			// asynchronously.
			Picasso.with(SalesTargetMainActivity.this).load("http://api.sample-host.example/" + item.getHead_pic()).into(holder.img_header);
			// A fresh listener is set on each bind so that a recycled row opens the item now shown
			// in it, not the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String id = item.getId();
					Intent intent = new Intent();
					// EditSalesTargertActivity reads this extra and sends it as target_id.
					intent.putExtra("id", id);
					intent.setClass(SalesTargetMainActivity.this, EditSalesTargertActivity.class);
					startActivity(intent);
				}
			});
			return convertView;
		}
	}

	/**
	 * Caches a row's three child views on its tag so that rebinding skips findViewById.
	 */
	private static class ViewHolder {
		TextView tv_name;
		TextView tv_num;
		ImageCircleView img_header;
	}
}
