/*
 * Lets the user build the list of products ordered for a contract, then hands their comma-joined
 * ids and total quantity back to the caller. On start it posts the ids from the "product_ids"
 * extra to the contract product list service and shows the rows. Adding opens
 * AddOrderProductActivity with request code 1001; each id it returns goes into order_ids, and the
 * whole list is fetched again with those ids plus product_ids. A long press stores the row's id in
 * item_id and opens a confirm dialog, whose confirm posts a delete and then fetches again. The
 * done button sums order_number over the rows, joins their ids and returns both through setResult.
 */
package com.talvalor.officetwo.activity.work.contract;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.OrderProductBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class OrderProductActivity extends BaseActivity implements View.OnClickListener{
	private Context mContext;
	private LinearLayout ly_goback;
	private LinearLayout ly_add_order;
	private TextView tv_title;
	private TextView tv_right_txt;
	private mListView listview;
	private List<OrderProductBean> mList = new ArrayList<OrderProductBean>();
	/**
	 * Comma-joined form of order_ids, rebuilt on every load() call.
	 */
	private String id = "";
	String amount;
	MyAdapter adapter;
	String item_id;
	int pos;
	/**
	 * Ids returned by each add, in arrival order; load() puts them ahead of product_ids in the
	 * request.
	 */
	private ArrayList<String> order_ids = new ArrayList<String>();
	/**
	 * Running total of order_number, restarted from the first row each time done is pressed.
	 */
	int account = 0;
	String product_ids = "";
	String flag = ""; 
	/**
	 * Shared by two steps: load() stores the id string it posts here, and the done handler
	 * overwrites it with the ids of the rows shown.
	 */
	String all_id = " ";
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_product_list);
		mContext = this;
		initView();
		// Both extras are read after initView and before loadData, because loadData posts
		// product_ids. getExtras() must be non-null, so callers always have to pass a bundle.
		product_ids = this.getIntent().getExtras().getString("product_ids");
		flag = this.getIntent().getExtras().getString("flag");
		loadData();
	}
	private void initView(){
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("订购产品");
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		tv_right_txt = (TextView) findViewById(R.id.titlebar_right_Txt);
		tv_right_txt.setText("完成");
		ly_add_order = (LinearLayout) findViewById(R.id.ly_add_order);
		listview = (mListView) findViewById(R.id.listview);
		ly_goback.setOnClickListener(this);
		tv_right_txt.setOnClickListener(this);
		ly_add_order.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			// Back returns RESULT_OK without an intent, so the caller receives no id or amount.
			setResult(RESULT_OK);
			finish();
			break;
		case R.id.titlebar_right_Txt:
			// With no rows nothing is returned and the screen stays open; a load that yields no
			// rows also hides this button.
			if(mList.size()!=0&&mList!=null){
					// Every order_number must parse as an int. For example, rows with 2 and 3 give
					// account 5 and amount "5". A non-numeric value throws NumberFormatException
					// out of the click handler.
					account = Integer.parseInt(mList.get(0).getOrder_number());
					if(mList.size()>1){
						for(int i=1;i<mList.size();i++){
							account+=Integer.parseInt(mList.get(i).getOrder_number());
						}
					}
					// Ids are joined with commas in list order, so rows a and b give "a,b".
					all_id = mList.get(0).getId();
					if(mList.size()>1){
						for(int i =1;i<mList.size();i++){
							all_id +=","+mList.get(i).getId();
						}
					}
					amount = String.valueOf(account);
					intent.putExtra("id", all_id);
					intent.putExtra("amount", amount);
					// flag only picks the class set on the returned intent: "1" sets
					// CreateContractActivity, "2" sets EditContaractActivity, and any other value
					// sets no class.
					if("1".equals(flag)){
						intent.setClass(mContext, CreateContractActivity.class);
					}else if("2".equals(flag)){
						intent.setClass(mContext, EditContaractActivity.class);
					}
					setResult(RESULT_OK, intent);
					finish();
			}
			break;
		case R.id.ly_add_order:
			intent.setClass(mContext, AddOrderProductActivity.class);
			startActivityForResult(intent,1001);
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 1001:
				// A null data intent leaves the list untouched. The result code is not checked.
				if(data!=null){
					id = data.getExtras().getString("id");
					order_ids.add(id);
					// The rows are cleared before fetching again because load() appends every
					// returned row to mList; without this, existing rows would show twice. adapter
					// is set once a load has added a row, which is always true while mList is
					// non-empty.
					if(mList.size()!=0){
						mList.clear();
						adapter.notifyDataSetChanged();
					}
					load();
				}
				break;
			default:
				break;
	}
}
	private void load(){
		// Rebuilds the joined id string. For example, order_ids [x, y] with product_ids "p" posts
		// "x,y,p". With no added ids, only product_ids is posted.
		id = order_ids.isEmpty() ? "" : order_ids.get(0);
		if(order_ids.size()>1){
			for(int i =1;i<order_ids.size();i++){
				id+=","+order_ids.get(i);
			}
		}
		all_id = order_ids.isEmpty() ? product_ids : id +","+ product_ids;
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/contract/contract-product-list";
		params.put("company_id",SharedPrefUtil.getCompID());
		params.put("id", all_id);
		// The modal progress dialog is dismissed in both the success and the failure callback.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj)){
						JSONArray result = obj.getJSONArray("result");
						// For each row, a fresh adapter over the same mList is set on the list
						// view, so the view ends up showing every row.
						for(int i =0;i<result.length();i++){
							OrderProductBean opb = new OrderProductBean();
							JSONObject itemobj = result.getJSONObject(i);
							opb.setId(itemobj.getString("id"));
							opb.setOrder_number(itemobj.getString("order_number"));
							opb.setProduct_name(itemobj.getString("product_name"));
							mList.add(opb);
							adapter = new MyAdapter(mContext,mList);
							listview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						// Done is shown only when the service returned at least one row.
						if(result.length()==0){
							tv_right_txt.setVisibility(View.GONE);
						}else{
							tv_right_txt.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					// A parse error or a missing field stops adding rows at that point and only
					// prints the trace.
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	
	/**
	 * Holds the activity's mList by reference, so rows change only by editing that list and then
	 * calling notifyDataSetChanged.
	 */
	public class MyAdapter extends BaseAdapter {
		List<OrderProductBean> data;
		Context mContext;
		MyAdapter(Context context,List<OrderProductBean> list)
		{
			mContext = context;
			data = list;
		}
		
		@Override
		public int getCount()
		{
			return data.size();
		}
		
		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}
		
		@Override
		public long getItemId(int position)
		{
			return position;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			ViewHolder vh;
			final OrderProductBean item = (OrderProductBean) getItem(position);
			pos = position;
			if(convertView==null)
			{
				// A new row view is inflated only when none is recycled; its TextViews are cached
				// in a ViewHolder tag for reuse.
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_product, null);
				vh = new ViewHolder();
                vh.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
                vh.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
			
			vh.tv_product_name.setText(item.getProduct_name());
			vh.tv_num.setText(item.getOrder_number());
			
        	/**
        	 * 长按删除
        	 */
        	convertView.setOnLongClickListener(new View.OnLongClickListener() {
				
				@Override
				public boolean onLongClick(View v) {
					// The row's id is kept for deletedata(), which runs only after the dialog is
					// confirmed. Returning false leaves the long press unconsumed.
					item_id = item.getId();
					dialog();
					return false;
				}
			});
			return convertView;
		}
		
		
	}
	/**
	 * Posts item_id to the delete service. Only a success response changes local state; a failure
	 * just shows the network toast.
	 */
	private void deletedata(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/contract/delete-contract-product";
		params.put("company_id",SharedPrefUtil.getCompID());
		params.put("id", item_id);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj)){	
						// ArrayList.remove(Object) drops the first matching id and does nothing if
						// the id is absent. load() then still posts product_ids, so the remaining
						// rows come back from the server.
						order_ids.remove(item_id);
						if(mList.size()!=0){
							mList.clear();
							adapter.notifyDataSetChanged();
						}
						load();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	/**
	 * First fetch, posting only product_ids; rows are parsed and the done button toggled as in
	 * load().
	 */
	private void loadData(){
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/contract/contract-product-list";
		params.put("company_id",SharedPrefUtil.getCompID());
		params.put("id", product_ids);
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if(JsonUtil.isSuccess(obj)){
						JSONArray result = obj.getJSONArray("result");
						for(int i =0;i<result.length();i++){
							OrderProductBean opb = new OrderProductBean();
							JSONObject itemobj = result.getJSONObject(i);
							opb.setId(itemobj.getString("id"));
							opb.setOrder_number(itemobj.getString("order_number"));
							opb.setProduct_name(itemobj.getString("product_name"));
							mList.add(opb);
							adapter = new MyAdapter(mContext,mList);
							listview.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						}
						if(result.length()==0){
							tv_right_txt.setVisibility(View.GONE);
						}else{
							tv_right_txt.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				toast("请检查网络");
			}
		});
	}
	private static class ViewHolder {
        TextView tv_product_name,tv_num;
    }
	/**
	 * Confirm calls deletedata() before closing the dialog; cancel only closes it.
	 */
	private void dialog() {
		
		View view = View.inflate(this, R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("确定删除吗");
		final Dialog dialog = new Dialog(this, R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View paramView) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				deletedata();
				dialog.cancel();
			}
		});
	}
}
