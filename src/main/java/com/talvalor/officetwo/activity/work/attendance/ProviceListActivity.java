/*
 * Shows a province list fetched from the server and hands a city choice back to the caller.
 * LoadData fills initListnew and the adapter when the view is set up. Tapping a row records its
 * ADM_code and opens CityListAcivity with that code and the caller's flag. When that activity
 * returns result code 200, the city name and code and the stored province code go into a result
 * intent, which is returned with code 200 before this activity finishes.
 */
package com.talvalor.officetwo.activity.work.attendance;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.customer.ComCustomerActivity;
import com.talvalor.officetwo.activity.work.customer.PerCustomerActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ProviceListActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private TextView tv_title;
	private LinearLayout ly_left_img;
	MyAdapter adapter;
	ListView mlistView;
	Context mContext;
	//初始化数据
	List<Item> initListnew = new ArrayList<Item>();
	private String id = "";
	/**
	 * Taken from the starting intent; it is passed on to the city list and decides the component
	 * set on the result intent.
	 */
	private String flag = "";
	String cityCode = "";
	String cityName = "";
	/**
	 * Set on each row tap and read when the city result comes back, so it always holds the code of
	 * the last tapped province.
	 */
	String proviceCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		mContext = this;
		id = getIntent().getStringExtra("id");
		flag = getIntent().getStringExtra("flag");
		initView();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("省份列表");
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		mlistView = (ListView) findViewById(R.id.mlist_view);
		mlistView.setOnItemClickListener(this);
		LoadData();
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}

	//选择省份后打开城市列表
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long rowId) {
		// This local id shadows the field read from the intent; only the tapped row's code is sent
		// on.
		String id = initListnew.get(position).ADM_code;
		proviceCode = id;
		Intent intent = new Intent();
		intent.putExtra("id", id);
		intent.putExtra("flag", flag);
		intent.setClass(mContext, CityListAcivity.class);
		startActivityForResult(intent, 200);
	}
	//接受城市
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode, not requestCode, so any child returning 200 is handled as a city
		// pick. Other codes, including a cancel, leave this activity open.
		switch (resultCode) {
		case 200:
			cityName = data.getExtras().getString("cityname");
			cityCode = data.getExtras().getString("citycode");
			Intent intent = new Intent();
			intent.putExtra("cityname", cityName);
			intent.putExtra("citycode", cityCode);
			intent.putExtra("proviceCode", proviceCode);
			// Flags "1" to "4" each set a target class on the result intent, and any other flag
			// leaves it without one. The intent is only returned here and never started.
			if ("1".equals(flag)) {
				intent.setClass(mContext, BusinessApplyEditActivity.class);
			} else if ("2".equals(flag)) {
				intent.setClass(mContext, BusinessApplyNewActivity.class);
			} else if ("3".equals(flag)) {
				intent.setClass(mContext, PerCustomerActivity.class);
			} else if ("4".equals(flag)) {
				intent.setClass(mContext, ComCustomerActivity.class);
			}
			setResult(200, intent);
			finish();
			break;
		default:
			break;
		}
	}
	//加载数据
	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		// Called once from initView; the request carries no parameters.
		final String url = "http://app.worksuite.example/apis/on-business/pro-list01";
		final ProgressDialog dlg = ProgressDialog.show(ProviceListActivity.this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// The field is replaced by the parsed array, and onItemClick reads this
						// same list, so tapped positions line up with the adapter's rows.
						initListnew = JSON
								.parseArray(obj.getString("result"), Item.class);
						adapter = new MyAdapter(ProviceListActivity.this,
								initListnew);
						mlistView.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(ProviceListActivity.this, obj);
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
	 * Row holder kept in the view tag; getView fills only tv_date.
	 */
	private static class vh_schedule {
		TextView tv_date;
		ImageView img_state;
		TextView tv_doc_name;
		TextView tv_doc_type;
		TextView tv_time;

	}

	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<Item> mList;

		MyAdapter(Context context, List<Item> list) {
			this.mList = list;
			this.mContext = context;
		}

		public void clear() {// 自定义清空数据的
			mList.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			vh_schedule vh;
			// Reads the activity's list, which is the same instance handed to this adapter in
			// LoadData.
			final Item item = initListnew.get(position);
			// Rows are inflated once and then reused, and the holder saves the findViewById lookup
			// on reuse.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_add_type, null);
				vh = new vh_schedule();
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_type_name);
				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}
			vh.tv_date.setText(item.zone);
			return convertView;
		}

	}

	/**
	 * fastjson fills these fields by name from each element of result. zone is the text shown and
	 * ADM_code the code sent to the city list.
	 */
	public static class Item{
		public String zone;
		public String prefix_name;
		public String ADM_code;
	}

}
