/*
 * Shows the user's shopping cart loaded from the server and lets them tick items, change
 * quantities, delete items and check out with coins. Selection is kept in two places: state maps
 * list positions to true so rows can draw their checkboxes, and IDs holds the same positions as
 * strings in the order they were ticked, which checkout and the total use. Every change to
 * selection or quantity ends in calculationNeedPay, which rebuilds needPayCoin from mList. A
 * delete shifts the stored positions so they still point at the same items. A checkout that
 * returns OK reloads the list and clears the selection.
 */
package com.talvalor.officetwo.activity.setting.shopping;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ShoppingCarBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class ShoppingCarMainActivity extends BaseActivity {
	private LinearLayout ll_goback;//返回按钮
	private TextView tv_title,tv_right,tv_needPay,tv_haveCoin,tv_all,tv_settlement;//title,编辑,底部布局的TextView
	ListView lv;//ListView
	List<ShoppingCarBean> mList = new ArrayList<ShoppingCarBean>();//数据源
	/**
	 * Keys are positions in mList and only true is ever stored, so a missing key means unticked;
	 * getView checks for null rather than false.
	 */
	HashMap<Integer, Boolean> state = new HashMap<Integer, Boolean>();//选中状态
	/**
	 * Holds the same positions as state, written as decimal strings in tick order, so it must
	 * change together with state.
	 */
	List<String> IDs = new ArrayList<String>();//选中项的位置
	/**
	 * True is normal mode, with delete areas hidden and row taps opening goods details; false is
	 * edit mode.
	 */
	private Boolean flag = true;//编辑与完成切换
	/**
	 * True means the next tap on tv_all selects everything. The row checkbox handler also sets it,
	 * depending on whether every row is ticked.
	 */
	private Boolean isAll = true;//全选与全不选切换
	MyAdapter adapter;//适配器
	int screenWidth;
	/**
	 * Sum of score times amount over the ticked rows; calculationNeedPay recomputes it and
	 * checkout passes it to the order screen.
	 */
	int needPayCoin = 0;//需要支付的点币
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart_main);
		initView();
		initEvent();
		loadMyCoinNum();
		// Both calls only start asynchronous requests, so the list appears when load's response
		// arrives and not when onCreate returns.
		load();
	}
	
	/**
	 * 使用的组件的初始化
	 */
	private void initView(){
		doTitle();
		lv = (ListView) findViewById(R.id.lv);//listview的初始化
		tv_all = (TextView) findViewById(R.id.tv_all);//全选
		tv_needPay = (TextView) findViewById(R.id.tv_needPay);//共计多少点币
		tv_haveCoin = (TextView) findViewById(R.id.tv_haveCoin);//可使用多少点币
		tv_settlement = (TextView) findViewById(R.id.tv_settlement);//结算
		// Shows the cached coin count straight away; loadMyCoinNum replaces the text if the server
		// replies with success.
		tv_haveCoin.setText("可用"+SharedPrefUtil.getCoinNum()+"点币");
	}
	
	/**
	 * title栏TextView组件初始化
	 */
	private void doTitle(){
		tv_title = (TextView)findViewById(R.id.titlebar_title);//标题组件初始化
		tv_title.setText("购物车");
		ll_goback = (LinearLayout)findViewById(R.id.titlebar_left_ll);//返回按钮的组件的初始化
		ll_goback.setVisibility(View.VISIBLE);
		tv_right = (TextView) findViewById(R.id.titlebar_right_Txt);//编辑按钮
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("编辑");
	}
	
	/**
	 * 给各个组件注册事件
	 */
	private void initEvent(){
		tv_settlement.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(IDs.size() == 0){
					toast("请选择商品");
				}else{
					// The check uses the cached coin count, not the value loadMyCoinNum showed;
					// parseInt throws if the cached string is not an integer.
					int num = Integer.parseInt(SharedPrefUtil.getCoinNum());
					if(needPayCoin > num){
						// With too few coins the bottom deal bar is hidden and the warning view is
						// shown; this class never makes the bar visible again.
						findViewById(R.id.ll_deal).setVisibility(View.GONE);
						findViewById(R.id.tv_toast).setVisibility(View.VISIBLE);
					}else{
						List<ShoppingCarBean> list = new ArrayList<ShoppingCarBean>();
						// Builds the order in tick order; for example IDs ["2","0"] sends mList
						// items 2 and then 0.
						for(int i = 0;i<IDs.size();i++){
							list.add(mList.get(Integer.parseInt(IDs.get(i))));
						}
						String jsonStr = JSON.toJSONString(list);
						Intent intent = new Intent();
						intent.putExtra("needPayCoin", needPayCoin);
						intent.putExtra("jsonStr", jsonStr);
						intent.putExtra("flag", "1");
						intent.setClass(ShoppingCarMainActivity.this, NextOrderActivity.class);
						// onActivityResult matches request code 200 to reload the cart after an
						// order.
						startActivityForResult(intent, 200);
					}
				}
			}
		});
		tv_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(isAll){
					selectAll();
					tv_all.setText("全不选");
					calculationNeedPay();
				}else{
					clearAll();
					tv_all.setText("全选");
					calculationNeedPay();
				}
				// The flag is toggled after acting, so the label always names what the next tap
				// will do.
				isAll = !isAll;
			}
		});
		
		findViewById(R.id.titlebar_right_Txt).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(flag){
					tv_right.setText("完成");
				}else{
					tv_right.setText("编辑");
				}
				flag = !flag;
				if(adapter != null){
					// Redraws every row so the delete areas show or hide to match the new flag.
					adapter.update(mList);
				}
			}
		});
	}
	
	/**
	 *加载我的点币
	 */
	private void loadMyCoinNum(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.shop-host.example/apis/shop/shop-goods/get-score-by-userid";//请求的接口
		params.put("user_id", SharedPrefUtil.getUserID());
		// On any failure the balance text keeps the cached value.
		client.get(url,params,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						tv_haveCoin.setText("可用"+obj.getString("result")+"点币");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
			}
			
		});
		}
	
	/**
	 * 加载购物车列表
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.shop-host.example/apis/shop/shop-goods/cart-list";//请求的接口
		params.put("user_id", SharedPrefUtil.getUserID());
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url,params,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// The parsed list becomes both mList and the adapter's list, so later
						// edits made through mList reach the adapter.
						mList = JSON.parseArray(obj.getString("result"), ShoppingCarBean.class);
						adapter = new MyAdapter(mList, ShoppingCarMainActivity.this);
						lv.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(ShoppingCarMainActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(ShoppingCarMainActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
			
		});
	}
	
	/**
	 * 绘制ListView
	 * @param list 绘制数需要的数据
	 */
	protected void paint(List<ShoppingCarBean> list) {
		// Builds a new adapter instead of updating the existing one, so every row is rebuilt from
		// list.
		adapter = new MyAdapter(list, this);
		lv.setAdapter(adapter);
	}
	
	/**
	 * 弹出删除对话框
	 * @param id 需要删除的ID
	 * @param pos 需要删除的Position
	 */
	private void dialogDel(final String id,final int pos){
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView view1 = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button)view.findViewById(R.id.tv_left);
		Button tv_right = (Button)view.findViewById(R.id.tv_right);
		// The confirm button runs Del and then closes the dialog; the cancel button only closes
		// it.
		final Dialog dialog = new Dialog(this,R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Del(id,pos);
				dialog.cancel();
			}
		});
	}
	
	/**
	 * 删除
	 * @param id 需要删除的ID
	 * @param position 需要删除的Position
	 */
	private void Del(String id,final int position) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.shop-host.example/apis/shop/shop-goods/del-cart-goods";//请求的接口
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("goods_id", id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url,params,new AsyncHttpResponseHandler(){

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// Shows the reply message first. The local removal below runs for any reply
					// that parses as JSON; a parse error skips it.
					JsonUtil.toastWrongMsg(ShoppingCarMainActivity.this, obj);
					mList.remove(position);
					// Must run after the removal, so positions past the gap move down by one and
					// still match mList.
					shiftSelection(position);
					adapter.update(mList);
					// The broadcast lets other screens that hold cart data refresh.
					Intent intent = new Intent("com.talvalor.office.refreshShoppingCar");
					sendBroadcast(intent);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(ShoppingCarMainActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
			
		});		
	}
	
	/**
	 * 删除后调整选中项的位置
	 * @param position 被删除的Position
	 */
	private void shiftSelection(int position){
		// Example: IDs ["1","3","5"] with position 3 deleted becomes ["1","4"]; the deleted
		// position itself is dropped.
		List<String> newIDs = new ArrayList<String>();
		for(String s : IDs){
			int i = Integer.parseInt(s);
			if(i < position){
				newIDs.add(s);
			}else if(i > position){
				newIDs.add(""+(i-1));
			}
		}
		// Rebuilds state from the shifted positions so the map and the list stay in step.
		state.clear();
		IDs.clear();
		for(String s : newIDs){
			state.put(Integer.parseInt(s), true);
			IDs.add(s);
		}
		calculationNeedPay();
	}
	
	/**
	 * 计算需要多少点币
	 */
	private void calculationNeedPay(){
		// Sums score times amount over every ticked position. For example, rows with score 10 and
		// amount 2 and with score 5 and amount 3 give 35. The first item is handled on its own,
		// but the result matches a loop starting at 0.
		needPayCoin = 0;
		if(IDs.size()>0){
			 int amount = Integer.parseInt(mList.get(Integer.parseInt(IDs.get(0))).getAmount());
			 needPayCoin = Integer.parseInt(mList.get(Integer.parseInt(IDs.get(0))).getScore())*amount;
		 }
		 if(IDs.size()>1){
			 for(int i = 1;i<IDs.size();i++){
				 int amount = Integer.parseInt(mList.get(Integer.parseInt(IDs.get(i))).getAmount());
				 needPayCoin += Integer.parseInt(mList.get(Integer.parseInt(IDs.get(i))).getScore())*amount;
			 }			
		 }
		 tv_needPay.setText("总计"+needPayCoin+"点币");
	}
	
	/**
	 * 全选
	 */
	private void selectAll(){
		// Ticks positions 0 to size minus 1 in order. The caller recalculates the total
		// afterwards.
		state.clear();
		IDs.clear();
		for(int i = 0; i<mList.size(); i++){
			state.put(i, true);
			IDs.add(""+i);
		}
		if(adapter != null){
			adapter.update(mList);
		}
	}
	
	/**
	 * 全不选
	 */
	private void clearAll(){
		state.clear();
		IDs.clear();
		if(adapter != null){
			adapter.update(mList);
		}
	}
	
	/**
	 * Shares mList, state, IDs, flag and tv_all with the activity. Rows read their selection from
	 * state and write changes straight into mList and IDs.
	 */
	public class MyAdapter extends BaseAdapter {

		private List<ShoppingCarBean> mItemList;

		private Context mContext;

		public MyAdapter(List<ShoppingCarBean> list, Context ctx) {
			mItemList = list;
			mContext = ctx;
		}

		/**
		 * Callers pass mList itself, so this call mainly triggers a redraw.
		 */
		public void update(List<ShoppingCarBean> list) {
			mItemList = list;
			notifyDataSetChanged();
		}

		public int getCount() {
			return mItemList != null ? mItemList.size() : 0;
		}

		public Object getItem(int arg0) {
			return mItemList != null ? mItemList.get(arg0) : null;
		}

		public long getItemId(int arg0) {
			return arg0;
		}

		public View getView(final int position, View arg1, ViewGroup arg2) {
			final ShoppingCarBean item = mItemList.get(position);
			final ViewHolder holder;
			// Recycled rows reuse the holder stored as the tag. Listeners are set again on every
			// bind so that they capture the current position and item.
			if (arg1 == null) {
				holder = new ViewHolder();
				arg1 = LayoutInflater.from(mContext).inflate(R.layout.item_shopping_car, null);
				holder.ll = ((LinearLayout)arg1.findViewById(R.id.item_ll));
				holder.ll_cb = ((LinearLayout)arg1.findViewById(R.id.item_ll_cb));	
				holder.ll_del = ((LinearLayout)arg1.findViewById(R.id.item_llDel)); 
				holder.cb = (CheckBox)arg1.findViewById(R.id.item_cb);
				holder.img = (ImageView)arg1.findViewById(R.id.item_img);
				holder.tv_name = (TextView)arg1.findViewById(R.id.item_tvName);
				holder.tv_coin = (TextView)arg1.findViewById(R.id.item_tvNeedCoin);
				holder.tv_reduce = (TextView)arg1.findViewById(R.id.item_tvReduce);
				holder.tv_num = (TextView)arg1.findViewById(R.id.item_tvNum);
				holder.tv_plus = (TextView)arg1.findViewById(R.id.item_tvPlus);
				arg1.setTag(holder);
			} else {
				holder = (ViewHolder) arg1.getTag();
			}
			Picasso.with(ShoppingCarMainActivity.this).load("http://app.shop-host.example/uploads/goods/"+item.getGoods_big_pic()).resize(120, 120).into(holder.img);
			holder.tv_name.setText(item.getGoods_name());
			holder.tv_coin.setText(item.getScore());
			holder.tv_num.setText(item.getAmount());
			if(flag){
				holder.ll_del.setVisibility(View.GONE);
			}else{
				holder.ll_del.setVisibility(View.VISIBLE);
			}
			// A missing key leaves the box unchecked, which also clears a recycled row that was
			// ticked before.
			holder.cb.setChecked(state.get(position)!=null);
			holder.ll_cb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					if(holder.cb.isChecked()){
						holder.cb.setChecked(false);
						IDs.remove(""+position);
						state.remove(position);
						calculationNeedPay();
					}else{
						holder.cb.setChecked(true);
						state.put(position, true);
						IDs.add(""+position);
						calculationNeedPay();
					}
					// Keeps the tv_all label in step: when every row is ticked, its next tap
					// clears the selection.
					if(IDs.size() == mList.size()){
						isAll = false;
						tv_all.setText("全不选");
					}else{
						isAll = true;
						tv_all.setText("全选");
					}
				}
			});
			
			holder.tv_plus.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Reads the shown count, adds one, and writes the result to both the model and
					// the view; the total changes only if this row is ticked.
					mList.get(position).setAmount((Integer.parseInt(holder.tv_num.getText().toString().trim()) + 1)+"");
					holder.tv_num.setText((Integer.parseInt(holder.tv_num.getText().toString().trim()) + 1)+"");
					calculationNeedPay();
				}
			});
			
			holder.tv_reduce.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// The count never drops below 1 through this button.
					if(!"1".equals(holder.tv_num.getText().toString().trim())){
						mList.get(position).setAmount((Integer.parseInt(holder.tv_num.getText().toString().trim()) - 1)+"");
						holder.tv_num.setText((Integer.parseInt(holder.tv_num.getText().toString().trim()) - 1)+"");
						calculationNeedPay();
					}
				}
			});
			
			holder.ll_del.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialogDel(item.getGoods_id(),position);
				}
			});
			holder.ll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					// Only in normal mode does a row tap open goods details.
					if(flag){
						Intent intent = new Intent();
						intent.putExtra("goodsID", item.getId());
						intent.setClass(ShoppingCarMainActivity.this, GoodsInfoActivity.class);
						startActivity(intent);
					}
				}
			});
			
			return arg1;
		}

	}
	
	private static class ViewHolder {
		LinearLayout ll_del,ll,ll_cb;//删除,整条,选择框区域
		CheckBox cb;//选择框
		ImageView img;//商品图片
		TextView tv_num,tv_coin,tv_reduce,tv_plus,tv_name;//数量,点币,减,加,商品名
	}
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == RESULT_OK){
			switch (requestCode) {
			case 200:
				load();
				clearAll();
				calculationNeedPay();
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Only the title bar back area is matched here; any other view id does nothing.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;	
		}
	}
}
