/*
 * Shows a list of provinces fetched from a remote endpoint, then chains to a city picker and hands
 * that picker's choice back to whoever started this screen. load() runs once from onCreate, parses
 * the response into Item objects and binds them through MyAdapter. Tapping a row starts
 * MyAddrSelectCityActivity with request code 200, passing the row's ADM_code and zone. When that
 * screen returns RESULT_OK, onActivityResult relays its key, val and address extras unchanged
 * through goBace, and this screen finishes.
 */
package com.talvalor.officetwo.activity.setting.shopping;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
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

public class MyAddrSelectProvinceActivity extends BaseActivity{
	private TextView tv_title;
	private LinearLayout ll_goback;
	
	private ListView lv;
	
	/**
	 * Starts empty and is replaced as a whole by the parsed array on success; the adapter is then
	 * built over that same list reference.
	 */
	private List<Item>  list=new ArrayList<MyAddrSelectProvinceActivity.Item>();
	private MyAdapter adapter;
	
	String type="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_clue_source);
		
		type=getIntent().getStringExtra("type");
		
		initView();
		load();
	}
	
	private void initView() {
		doTitle();
		
		lv=(ListView)findViewById(R.id.lv);
		
	}

	private void doTitle() {
		tv_title=(TextView)findViewById(R.id.titlebar_title);
		tv_title.setText("省份");
		ll_goback=(LinearLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取省份
	 */
	private void load() {
		
		AsyncHttpClient client = new AsyncHttpClient();
		// The 5000 ms timeout means a stalled request ends in onFailure, which also dismisses the
		// dialog.
		client.setTimeout(5000);// 设置超时时间
		RequestParams params = new RequestParams();//参数
		String url="http://app.shop.example/apis/on-business/pro-list01";//地址
		
		// The dialog is dismissed as the first step of both callbacks, so it never outlives a
		// response or a failure.
		final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
		
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// Decodes the body with the platform default charset. Any parse error,
					// including a missing "result" field, is only printed, which leaves the list
					// empty with the dialog already gone.
					JSONObject obj=new JSONObject(new String(responseBody));	
					if(JsonUtil.isSuccess(obj)){	
						// fastjson fills each Item by matching the JSON keys prefix_name, ADM_code
						// and zone to the public fields of the same names.
						list=JSON.parseArray(obj.getString("result"), Item.class);
						
						adapter=new MyAdapter(list,MyAddrSelectProvinceActivity.this);
						lv.setAdapter(adapter);
					}else {
						JsonUtil.toastWrongMsg(MyAddrSelectProvinceActivity.this,obj);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				toast("请检查网络");
			}

		});
		
	}

	/**
	 * Plain holder for one row: zone is the displayed text and ADM_code is the code sent on to the
	 * city picker.
	 */
	public static class Item {
		/**
			"prefix_name": "lady",
			"ADM_code": "440307",//编码
			"zone": "深圳市"
		 */
		public String prefix_name;
		public String ADM_code;
		public String zone;
	}

		/**
		 * Packs the three strings into the result Intent under key, val and address and finishes,
		 * so the caller receives RESULT_OK with them.
		 */
		private void goBace(String key,String val,String address){
			
			
			
			Intent inPos=new Intent();
			inPos.putExtra("key", key);
			inPos.putExtra("val", val);
			inPos.putExtra("address", address);
			
			this.setResult(RESULT_OK, inPos);
			
			this.finish();
			
			
			
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			// A cancelled city pick returns early and leaves this screen open, so another province
			// can be chosen.
			if (resultCode != RESULT_OK) {
				return;
			}
			switch (requestCode) {
			// 200 matches the request code used by the row click, so only results from the city
			// picker are relayed.
			case 200:
				if (data != null) {
					String cityCode = data.getExtras().getString("key");// 省份代码
					String cityName = data.getExtras().getString("val");// 省份|urban_id
					String address=data.getExtras().getString("address");//省份|市中文名称
					
					goBace(cityCode,cityName,address);
					
				}
				break;
			}

		}
	
	
	public class MyAdapter extends BaseAdapter {
		private List<Item> mItemList;
		private Context mContext;

		public MyAdapter(List<Item> mItemList,Context context) {
			this.mItemList = mItemList;
			this.mContext = context;
		}

		/**
		 * 更新数据
		 * 
		 * @param mItemList
		 */
		public void update(ArrayList<Item> mItemList) {
			this.mItemList = mItemList;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mItemList != null ? mItemList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mItemList != null ? mItemList.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			
			final Item item= mItemList.get(position);

			ViewHolder viewHolder;
			// Inflates and looks up child views only for a new row and caches them in the tag;
			// recycled rows reuse the cached holder.
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_data, null);

				viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				viewHolder.tv = (TextView) convertView.findViewById(R.id.item_tv);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.tv.setText(item.zone);
			
			// The listener is replaced on every bind, so a recycled row always opens the picker
			// for the item it currently shows.
			viewHolder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent=new Intent();
					intent.putExtra("id", item.ADM_code);
					// Both title and address carry the zone name; id carries the code.
					intent.putExtra("title", item.zone);
					
					// 传递选择市名
					intent.putExtra("address", item.zone);
					intent.setClass(MyAddrSelectProvinceActivity.this, MyAddrSelectCityActivity.class);
					MyAddrSelectProvinceActivity.this.startActivityForResult(intent, 200);
				
					
				}
			});
			return convertView;
		}
	}

	private static class ViewHolder {
		LinearLayout ll;
		TextView tv;
	}
	
	
	
	
	
	/**
	 * Handles only the title-bar back view, closing the screen through ActivityUtil.
	 */
	public void onClick(View v){
		switch(v.getId()){
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		}
	}
	
	

}
