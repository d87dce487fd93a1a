/*
 * Shows a list of cities fetched from the server for the "id" passed in the Intent, and hands the
 * tapped city back to the caller. LoadData runs from initView, drops the first parsed entry, and
 * binds the remaining list to the ListView through MyAdapter. A tap returns the entry's val as
 * "cityname" and its key as "citycode" with result code 200, which is the code the business-trip
 * form checks for.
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

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CityListAcivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private TextView tv_title;
	private LinearLayout ly_left_img;
	ListView mlistView;
	Context mContext;
	private String flag;
	/**
	 * Replaced by LoadData's parse result. The adapter holds this same list object, so list
	 * positions and adapter positions line up.
	 */
	List<JsonUtil.Item> initListnew = new ArrayList<JsonUtil.Item>();
	private String id="";

	MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.address_list);
		mContext = this;
		// The "id" extra is sent unchanged as the request's id parameter, and "flag" is only
		// stored.
		id=getIntent().getStringExtra("id");
		flag=getIntent().getStringExtra("flag");
		initView();

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("城市列表");
		ly_left_img = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_img.setVisibility(View.VISIBLE);
		mlistView = (ListView) findViewById(R.id.mlist_view);
		mlistView.setOnItemClickListener(this);
		LoadData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes the list after its first entry was removed, which is the list the
		// adapter displays.
		String cityname=initListnew.get(position).val;
		String citycode=initListnew.get(position).key;
		Intent intent=new Intent();
		intent.putExtra("cityname", cityname);
		intent.putExtra("citycode", citycode);
		// Result code 200 is what the caller's onActivityResult matches on.
		setResult(200, intent);
		ActivityUtil.finish(this);
		
	}

	// 旅游城市
	private void LoadData() {

		final AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.workhub.example/apis/on-business/city-list";
		params.put("id", id);

		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						initListnew = JsonUtil.parse(obj.getString("result"));
						// The first parsed entry is always removed before display. This throws on
						// an empty result, and the exception is caught and printed.
						initListnew.remove(0);
						adapter = new MyAdapter(mContext, initListnew);
						mlistView.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(CityListAcivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				dlg.dismiss();
				try {
					JSONObject json = new JSONObject(new String(responseBody));
					String msg = json.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

	}

	// ListView适配器
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<JsonUtil.Item> mList;

		/**
		 * The list is kept by reference, not copied, so changes to it show in the activity's
		 * initListnew as well.
		 */
		MyAdapter(Context context, List<JsonUtil.Item> list) {
			mList = list;
			mContext = context;
		}

		/**
		 * This calls notifyDataSetChanged on the activity's adapter field, which refers to this
		 * same instance once LoadData has set it.
		 */
		public void clear() {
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
			// The row is read from initListnew rather than mList, which gives the same object
			// because the adapter was built with that list.
			final JsonUtil.Item item = initListnew.get(position);
			vh_schedule vh = null;
			// A recycled row reuses the view holder stored in its tag, so the layout is inflated
			// only for new rows.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add_type, null);
				vh = new vh_schedule();
				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_type_name);

				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}
			vh.tv_date.setText(item.val);

			return convertView;
		}
	}

	// 列表项视图缓存
	private static class vh_schedule {
		TextView tv_date;
	}
}
