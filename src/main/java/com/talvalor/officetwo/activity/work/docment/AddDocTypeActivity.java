/*
 * Shows the company's document categories, fetched from the server, and hands the tapped category
 * back to the screen that opened it. Every onResume empties mlist and requests the list again, so
 * a category added in AddTypeActivity shows up on return. DoctypeListt appends each parsed entry
 * to mlist, which the inner adapter reads for its count and rows. A tap puts the category's name
 * and id into an Intent, sets result code 200 and finishes. The "tag" extra read in onCreate
 * decides which form class that Intent names: "1" for creating and "2" for editing.
 */
package com.talvalor.officetwo.activity.work.docment;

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
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.DocTypeBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AddDocTypeActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private Context mContext;
	/**
	 * Single backing list for the adapter; only DoctypeListt adds to it and only onResume clears
	 * it.
	 */
	private List<DocTypeBean> mlist=new ArrayList<DocTypeBean>();
	private mListView mlistview;
	DocTypeAdapter adapter;
	/**
	 * Caller's "tag" extra; AddDocmentActivity passes "1", and onItemClick compares against "1"
	 * and "2".
	 */
	private String tag;
	private TextView tv_title;
	private LinearLayout ly_left_back,ly_rigt_add;
	private ImageView img_right_add;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_type_list);
		mContext=this;
		tag=getIntent().getStringExtra("tag");
		initView();
		setListner();
	}
	private void initView() {
		tv_title=(TextView)findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.type_doc);
		ly_left_back=(LinearLayout)findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(View.VISIBLE);
		ly_rigt_add=(LinearLayout)findViewById(R.id.titlebar_right_ll);
		ly_rigt_add.setVisibility(View.VISIBLE);
		img_right_add=(ImageView)findViewById(R.id.titlebar_right_Img);
		img_right_add.setVisibility(View.VISIBLE);
		img_right_add.setBackground(getResources().getDrawable(R.drawable.add_calendar));
		mlistview = (mListView) findViewById(R.id.my_listview);
		adapter=new DocTypeAdapter(mlist);
		mlistview.setAdapter(adapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clearing first keeps entries from piling up, because DoctypeListt only appends: with 3
		// categories loaded, coming back from AddTypeActivity would otherwise show 6.
		if (mlist.size()!=0&&mlist!=null) {
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		DoctypeListt();
	}


	private void setListner() {
		ly_left_back.setOnClickListener(this);
		ly_rigt_add.setOnClickListener(this);
		mlistview.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.titlebar_left_ll:
			finish();
			break;
		case R.id.titlebar_right_ll:
			// No result is expected from here; the list is refreshed by onResume when this screen
			// returns.
			ActivityUtil.startActivity(this, AddTypeActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes mlist directly, which matches the adapter because getItem reads the
		// same list.
		String doctypename=mlist.get(position).getName();
		String typeId=mlist.get(position).getId();
		Intent intent=new Intent();
		intent.putExtra("name", doctypename);
		intent.putExtra("typeId", typeId);
		// The extras are what the caller reads: AddDocmentActivity takes "typeId" and "name" from
		// them in onActivityResult.
		if ("1".equals(tag)) {
			intent.setClass(mContext, AddDocmentActivity.class);
		}else if ("2".equals(tag)) {
			intent.setClass(mContext, EditDocmentActivity.class);
		}
		// AddDocmentActivity branches on its request code 200 and on data being non-null, not on
		// this result code.
		setResult(200,intent);
		ActivityUtil.finish(this);
	}

	
	/**
	 * 文档类别列表
	 */
	private void DoctypeListt() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://server.example/apis/user/category-list";
		// The company id from shared preferences limits the list to the current company.
		params.put("company_id", SharedPrefUtil.getCompID());	
		// Shown before the request starts and dismissed first thing in both callbacks, so it
		// closes whatever the outcome.
		final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(responseBody));
					// Read before the success check, so a reply without a "result" array throws
					// into the catch below and no error toast appears.
					JSONArray result=obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						JSONObject itemObject;
						DocTypeBean typeList = null;
						for (int i = 0; i < result.length(); i++) {
							itemObject=result.getJSONObject(i);
							typeList = new DocTypeBean();
							typeList.setCompany_id(itemObject.getString("company_id"));
							typeList.setId(itemObject.getString("id"));
							typeList.setName(itemObject.getString("name"));
							mlist.add(typeList);
							// Called once per added item; the list view redraws with each row as
							// it is appended.
							adapter.notifyDataSetChanged();
						}
					}else {
						JsonUtil.toastWrongMsg(AddDocTypeActivity.this,obj);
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
					// If the body is not JSON with a "message" key, the exception is printed and
					// the user sees nothing.
					JSONObject obj = new JSONObject(new String(responseBody));
					String msg = obj.getString("message");
					toast(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
	}
	  /**
	   * Inner class, so it reaches the activity's mContext and mlist directly.
	   */
	  class DocTypeAdapter extends BaseAdapter {
			LayoutInflater mInfalter = LayoutInflater.from(mContext);

			public DocTypeAdapter(List<DocTypeBean> mlist) {
			}

			@Override
			public int getCount() {
				return mlist.size();
			}

			@Override
			public Object getItem(int position) {
				return mlist.get(position);
			}

			@Override
			public long getItemId(int position) {
				// Row position doubles as the item id; categories have no numeric id of their own
				// here.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				ViewHelper helper;
				// Each row view is inflated once; its TextView is cached in a ViewHelper stored as
				// the view's tag and reused when the list recycles the view.
				if (convertView == null) {
					helper = new ViewHelper();
					convertView = mInfalter.inflate(R.layout.item_add_type, null);
					helper.typeName=(TextView)convertView.findViewById(R.id.tv_type_name);
					convertView.setTag(helper);
				} else {
					helper = (ViewHelper) convertView.getTag();
				}
				// With an empty list no row is drawn, so the check only guards the get call below.
				if (mlist.size() != 0) {
					final DocTypeBean info = mlist.get(position);
					if (info != null) {
						helper.typeName.setText(info.getName());
					}
				}
				return convertView;
			}

			
			private class ViewHelper {
				TextView typeName;
			}
		}	
}
