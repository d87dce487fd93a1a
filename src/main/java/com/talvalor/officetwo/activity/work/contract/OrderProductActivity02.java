/*
 * Shows a read-only list of the products ordered under one contract. onCreate keeps the
 * comma-separated product ids from the "type" extra, initView binds an adapter to the still-empty
 * mList, and loadData posts the ids with the company id. loadData then refills that same list in
 * place and notifies the adapter. Each row shows only the product name and the order number, and
 * tapping a row does nothing.
 */
package com.talvalor.officetwo.activity.work.contract;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.OrderProductBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 合同的订购产品（只读）：合同详情与合同审批详情中查看。
 * extra "type" 为合同的 contract_product_id（逗号分隔的订购产品id）
 */
public class OrderProductActivity02 extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private LinearLayout ly_goback;
	private TextView tv_title;
	private ListView listview;
	/**
	 * Backing list shared with MyAdapter, which keeps the reference it gets in initView; loadData
	 * must clear and refill this same instance rather than assign a new list, or the adapter would
	 * keep showing the old rows.
	 */
	private List<OrderProductBean> mList = new ArrayList<OrderProductBean>();
	MyAdapter adapter;
	/**
	 * Sent unchanged as the "id" parameter; for example "3,7" asks the server for two ordered
	 * products in one request.
	 */
	String product_ids = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_product_list02);
		mContext = this;
		product_ids = getIntent().getStringExtra("type");
		initView();
		// initView must run before loadData, because the response handler calls
		// notifyDataSetChanged on the adapter that initView creates.
		loadData();
	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("订购产品");
		ly_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_goback.setVisibility(View.VISIBLE);
		listview = (ListView) findViewById(R.id.listview);
		ly_goback.setOnClickListener(this);
		adapter = new MyAdapter(mContext, mList);
		listview.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			// Leaves without setting a result, since this screen only displays data and changes
			// nothing.
			ActivityUtil.finish(this);
			break;
		default:
			break;
		}
	}

	private void loadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		// A request slower than five seconds ends in onFailure, which shows the network hint
		// instead of the list.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/contract/contract-product-list";
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("id", product_ids);
		// The dialog is dismissed at the start of both onSuccess and onFailure, so it closes
		// whichever way the request ends.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						JSONArray result = obj.getJSONArray("result");
						// Cleared only after "result" was read successfully, so a reply that is
						// not JSON or lacks "result" goes to the catch below and the earlier rows
						// stay on screen.
						mList.clear();
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemobj = result.getJSONObject(i);
							OrderProductBean opb = new OrderProductBean();
							// Each element must carry id, order_number and product_name; getString
							// throws on a missing key and the catch only logs it.
							opb.setId(itemobj.getString("id"));
							opb.setOrder_number(itemobj.getString("order_number"));
							opb.setProduct_name(itemobj.getString("product_name"));
							mList.add(opb);
						}
						// Required because the rows were changed inside the shared list and not
						// through the adapter itself.
						adapter.notifyDataSetChanged();
					} else {
						// A reply the server marks as failed goes to JsonUtil.toastWrongMsg, and
						// the list is left untouched.
						JsonUtil.toastWrongMsg(OrderProductActivity02.this, obj);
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
	 * Binds OrderProductBean rows to item_order_product; its data is the activity's own mList, so
	 * the activity's refills show up here.
	 */
	public class MyAdapter extends BaseAdapter {
		List<OrderProductBean> data;
		Context mContext;

		MyAdapter(Context context, List<OrderProductBean> list) {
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
			// The position serves as the row id; nothing here uses the bean's id for that.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			final OrderProductBean item = (OrderProductBean) getItem(position);
			// A row is inflated only when the ListView has none to recycle, and its two TextViews
			// are cached in a ViewHolder stored as the row's tag.
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_order_product, null);
				vh = new ViewHolder();
				vh.tv_product_name = (TextView) convertView.findViewById(R.id.tv_product_name);
				vh.tv_num = (TextView) convertView.findViewById(R.id.tv_num);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_product_name.setText(item.getProduct_name());
			// order_number is shown in tv_num as the text received, with no formatting.
			vh.tv_num.setText(item.getOrder_number());
			return convertView;
		}
	}

	private static class ViewHolder {
		TextView tv_product_name, tv_num;
	}
}
