/*
 * Lists the current user's saved delivery addresses and lets the user add, edit, set a default or,
 * when started with type "2", pick one and return it. load() fetches the list for the stored user
 * id and either binds MyAdapter or shows the ll_noData placeholder. The add screen (title-bar
 * right) and the edit screen (row edit button) both use request code 200, and an OK result from
 * either reloads the whole list from the server. Setting a default calls a separate endpoint and,
 * on success, rewrites the default_addr flags in mList locally instead of reloading.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.MyAddressBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class MyAddressActivity extends BaseActivity{
	private TextView tv_title;
	private LinearLayout ll_goback;
	private LinearLayout ll_right;
	
	ListView lv;
	
	
	/**
	 * Chooses what a row tap does; only "2" returns the tapped address to the caller.
	 */
	String type = "";
	
	/**
	 * Replaced by each successful load; setDefaultAddress and the edit button both index into
	 * whichever list is current.
	 */
	List<MyAddressBean> mList = new ArrayList<MyAddressBean>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_address);
		
		type = getIntent().getStringExtra("type");
		
		initView();
		load();
	}
	
	private void initView() {
		doTitle();
		
		lv=(ListView)findViewById(R.id.lv);
		
	}

	private void doTitle() {
		tv_title=(TextView)findViewById(R.id.titlebar_title);
		tv_title.setText("我的地址");
		ll_goback=(LinearLayout)findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_right=(LinearLayout)findViewById(R.id.titlebar_right_ll);
		ll_right.setVisibility(View.VISIBLE);
	}

	/**
	 * 获取地址
	 */
	private void load() {
		
		// Uses the client's default timeout, whereas setDefaultAddress sets 5000 ms.
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();//参数
		String url="http://app.shop.example/apis/shop/shop-goods/address-list";//地址
		
		// The user id from SharedPrefUtil limits the list to the logged-in user's addresses.
		params.put("user_id", SharedPrefUtil.getUserID());
		
		
		final ProgressDialog dlg =  ProgressDialog.show(this, "", "请稍等");
		
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(responseBody));	
					if(JsonUtil.isSuccess(obj)){	
						mList=JSON.parseArray(obj.getString("result"), MyAddressBean.class);
						// An empty result hides the list and shows ll_noData. A non-empty one does
						// the reverse, so reloading after the first address is added switches back
						// to the list.
						if(mList.size()==0){
							lv.setVisibility(View.GONE);
							findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
						}else{
							adapter=new MyAdapter(mList,MyAddressActivity.this);
							lv.setAdapter(adapter);
							
							lv.setVisibility(View.VISIBLE);
							findViewById(R.id.ll_noData).setVisibility(View.GONE);
						}
					}else {
						JsonUtil.toastWrongMsg(MyAddressActivity.this,obj);
					}			
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				
				Toast.makeText(MyAddressActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
				
			}

		});
		
	}
	
	
	MyAdapter adapter;
	
	/**
	 * Builds a fresh adapter over the given list and binds it, replacing any earlier adapter.
	 */
	protected void paint(List<MyAddressBean> list){
		adapter=new MyAdapter(list,this);
		lv.setAdapter(adapter);
	}

	
		/**
		 * Sends the user id and the address id. On success it clears every default_addr flag to
		 * "0" and sets the tapped position to "1", so exactly one row shows as checked without
		 * another fetch.
		 */
		private void setDefaultAddress(String addressID , final int position){
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(5000);// 设置超时时间
			RequestParams params = new RequestParams();//参数
			String url="http://app.shop.example/apis/shop/shop-goods/set-default-addr";//地址
			
			params.put("user_id", SharedPrefUtil.getUserID());
			params.put("addr_id", addressID);
			
			final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
			
			client.get(url, params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					dlg.dismiss();
					try {
						JSONObject obj=new JSONObject(new String(responseBody));	
						
						// Runs for every parsed response, before the success check.
						JsonUtil.toastWrongMsg(MyAddressActivity.this,obj);
						if(JsonUtil.isSuccess(obj)){	
							
							// Example: with three addresses where the second is default, tapping
							// the third gives flags 0, 0, 1.
							for(int i=0;i<mList.size();i++){
								mList.get(i).setDefault_addr("0");
							}
							
							mList.get(position).setDefault_addr("1");
						}
						
						// Runs whether or not the call succeeded; on failure it just redraws the
						// unchanged flags.
						adapter.update(mList);
						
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
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled add or edit returns here and leaves the list as it was.
		if (resultCode != RESULT_OK) {
			return;
		}
		switch (requestCode) {
		case 200:
			
			// Re-fetches everything rather than patching one row, so server-side changes from the
			// add or edit screen appear.
			load();
			break;
		}

	}
	
	public void onClick(View v){
		switch(v.getId()){
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		// Opens the add screen with request code 200, so a successful save triggers load() in
		// onActivityResult.
		case R.id.titlebar_right_ll:
			Intent intent = new Intent();
			intent.setClass(MyAddressActivity.this, AddAddressActivity.class);
			startActivityForResult(intent, 200);
			break;
		}
	}
	
	
	
	
	public class MyAdapter extends BaseAdapter {
		private List<MyAddressBean> mItemList;
		private Context mContext;

		public MyAdapter(List<MyAddressBean> mItemList,Context context) {
			this.mItemList = mItemList;
			this.mContext = context;
		}

		/**
		 * 更新数据
		 * 
		 * @param mItemList
		 */
		public void update(List<MyAddressBean> mItemList) {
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

			
			final MyAddressBean item= mItemList.get(position);

			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();

				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_address, null);

				viewHolder.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
				viewHolder.tv_phone = (TextView) convertView.findViewById(R.id.item_tv_phone);
				viewHolder.tv_addr  = (TextView) convertView.findViewById(R.id.item_tv_addr);
				
				viewHolder.ll_default = (LinearLayout) convertView.findViewById(R.id.item_ll_default);
				viewHolder.img = (ImageView) convertView.findViewById(R.id.item_img_default);
				
				viewHolder.ll_edit = (LinearLayout) convertView.findViewById(R.id.item_ll_edit);
				
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.tv_name.setText(item.getUsername());
			viewHolder.tv_phone.setText(item.getMobile());
			viewHolder.tv_addr.setText(item.getAddress());
			
			// Only the exact string "0" shows the unchecked image. Any other value, including "1"
			// or null, shows cb_true.
			if("0".equals(item.getDefault_addr())){//未选中
				viewHolder.img.setImageResource(R.drawable.cb_false);
			}else{
				viewHolder.img.setImageResource(R.drawable.cb_true);
			}
			
			viewHolder.ll_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					
					// Serializes the entry at this position in the activity's current mList and
					// passes it as jsonStr for the edit screen to prefill from.
					String jsonStr=JSON.toJSONString(mList.get(position));
					
					Intent intent = new Intent();
					intent.putExtra("jsonStr", jsonStr);
					intent.setClass(MyAddressActivity.this, UpdataAddressActivity.class);
					startActivityForResult(intent, 200);
				}
			});
			
			viewHolder.ll_default.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Passes the bound item's id with its position so the success handler can flag
					// the matching entry.
					setDefaultAddress(item.getId(),position);
				}
			});
			
			viewHolder.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {

					if("1".equals(type)){
						
						
						
					}else if("2".equals(type)){//选择地址
						
						// Returns both the id and the full address as JSON with RESULT_OK, then
						// finishes, so the caller gets the whole record without another request.
						String jsonStr = JSON.toJSONString(item);
						
						Intent inPos=new Intent();
						inPos.putExtra("addressID", item.getId());
						inPos.putExtra("jsonStr", jsonStr);
						
						MyAddressActivity.this.setResult(RESULT_OK, inPos);
						MyAddressActivity.this.finish();
					}
					
					
					
					
				}
			});
			
			return convertView;
		}
	}

	/**
	 * Caches the row's child views in the convertView tag so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		LinearLayout ll;
		TextView tv_name;//收货人
		TextView tv_phone;//手机号
		TextView tv_addr;//地址
		LinearLayout ll_default;//是否默认
		ImageView img;
		LinearLayout ll_edit;
		
	}

	
}
