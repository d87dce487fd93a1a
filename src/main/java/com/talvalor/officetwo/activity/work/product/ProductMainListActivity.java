/*
 * Lists the company's products with picture, name and market price, and opens a product's detail
 * screen on tap. onCreate starts two independent requests: load fills the list, and loadIsAdmin
 * stores the admin flag through SharedPrefUtil and shows the add item only for admins. Coming back
 * from the add screen (request 200) or a detail screen (201) with RESULT_OK calls load again. Each
 * load replaces both the list and the adapter rather than editing rows in place.
 */
package com.talvalor.officetwo.activity.work.product;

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
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.ProductBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 产品列表（工作台入口）：管理员可添加产品，点击产品查看详情
 */
public class ProductMainListActivity extends BaseActivity implements View.OnClickListener {
	private ListView lv;
	private LinearLayout ll_goback;
	private LinearLayout ll_add;
	MyAdapter adapter;
	/**
	 * Replaced together with the adapter by each successful load; nothing edits it in place.
	 */
	List<ProductBean> mList = new ArrayList<ProductBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_protype_list);
		initView();
		initEvent();
		load();
		// The two requests may finish in either order, and the add item stays hidden until the
		// admin reply arrives with "1".
		loadIsAdmin();
	}

	private void initView() {
		doTitle();
		lv = (ListView) findViewById(R.id.lv);
	}

	private void doTitle() {
		TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("产品");
		ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);
		ll_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		// 只有管理员可以添加产品
		ll_add.setVisibility(View.GONE);
	}

	private void initEvent() {
		ll_goback.setOnClickListener(this);
		ll_add.setOnClickListener(this);
	}

	/**
	 * 获取是否管理员（产品详情页也按此显示编辑）
	 */
	private void loadIsAdmin() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/common/is-admin";
		params.put("userid", SharedPrefUtil.getUserID());
		params.put("companyid", SharedPrefUtil.getCompID());
		// Sent without a progress dialog; a failed request or a non-success reply leaves the add
		// item hidden and the stored admin flag unchanged.
		client.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						JSONObject obj2 = new JSONObject(obj.getString("result"));
						// Stored whatever its value, so the saved flag always matches the latest
						// reply; only "1" reveals the add item.
						SharedPrefUtil.setAdmin(obj2.getString("is_admin"));
						if ("1".equals(obj2.getString("is_admin"))) {
							ll_add.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {

			}
		});
	}

	/**
	 * 获取产品列表
	 */
	private void load() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.example/apis/crm/product/product-list";
		params.put("company_id", SharedPrefUtil.getCompID());
		// This dialog covers only the product request, not the admin check.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {
						// fastjson fills ProductBean by field name, and a new adapter around the
						// new list is attached on every successful load.
						mList = JSON.parseArray(obj.getString("result"), ProductBean.class);
						adapter = new MyAdapter(mList, ProductMainListActivity.this);
						lv.setAdapter(adapter);
					} else {
						JsonUtil.toastWrongMsg(ProductMainListActivity.this, obj);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				dlg.dismiss();
				Toast.makeText(ProductMainListActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code, such as a cancelled add, leaves the list as it is.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 200: // 添加产品
			case 201: // 产品详情（可能已编辑或删除）
				load();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		case R.id.titlebar_right_ll:
			intent.setClass(this, AddProductActivity.class);
			// Request code 200 marks the add screen, so onActivityResult reloads the list when it
			// returns RESULT_OK.
			startActivityForResult(intent, 200);
			break;
		}
	}

	public class MyAdapter extends BaseAdapter {
		private List<ProductBean> mItemList;
		private Context mContext;

		public MyAdapter(List<ProductBean> itemList, Context cxt) {
			this.mItemList = itemList;
			this.mContext = cxt;
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			return mItemList == null ? 0 : mItemList.size();
		}

		@Override
		public Object getItem(int position) {
			return mItemList == null ? null : mItemList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, final ViewGroup parent) {
			ViewHolder vh = null;
			final ProductBean item = mItemList.get(position);
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_product, null);
				vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				vh.img = (ImageView) convertView.findViewById(R.id.item_img);
				vh.tv_name = (TextView) convertView.findViewById(R.id.item_tvName);
				vh.tv_marketPrice = (TextView) convertView.findViewById(R.id.item_tvMarketPrice);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			// 图片加载
			Picasso.with(ProductMainListActivity.this)
					.load("http://app.example/" + item.getProduct_pic()).into(vh.img);
			vh.tv_name.setText(item.getProduct_name());
			// The price text is the rmb string resource followed by market_price exactly as
			// received, with no number formatting.
			vh.tv_marketPrice.setText(getResources().getString(R.string.rmb) + item.getMarket_price());
			// 查看产品详情
			vh.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					// The detail screen receives flag "1" and the product id under the "producrID"
					// key.
					intent.putExtra("flag", "1");
					intent.putExtra("producrID", item.getId());
					intent.setClass(mContext, UpdataProductActivity.class);
					// This is called on the enclosing activity, so the result comes back to this
					// screen's onActivityResult under request code 201.
					startActivityForResult(intent, 201);
				}
			});
			return convertView;
		}

		private class ViewHolder {
			LinearLayout ll;
			ImageView img;
			TextView tv_name;
			TextView tv_marketPrice;
		}
	}
}
