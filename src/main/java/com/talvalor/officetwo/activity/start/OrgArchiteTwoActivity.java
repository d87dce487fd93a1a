/*
 * Shows the same department list as OrgArchiteActivity, without the prompt overlay or the complete
 * button. Every onResume clears the loaded rows and calls orginChite, which fetches departments by
 * user and company id and rebuilds the adapter over mlist. Tapping a row opens
 * DepartDetailActivity with flag "2", and the title bar's right item opens AddTeamActivity.
 */
package com.talvalor.officetwo.activity.start;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.OrgarchiteBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrgArchiteTwoActivity extends BaseActivity  implements View.OnClickListener,  AdapterView.OnItemClickListener{
	  
	private Context mContext;
	private TextView tv_title;
	private LinearLayout ly_left_back;
	private LinearLayout ly_rigt_add;
	private Button btn_complete;
	private ImageView btn_img_right;
	private String departName;
	private ListView lv_org_list;
	/**
	 * Passed by reference to MyOrgAdapter, so clearing or filling it here changes what the list
	 * shows once the adapter is notified.
	 */
	private List<OrgarchiteBean> mlist = new ArrayList<OrgarchiteBean>();
	private MyOrgAdapter madapter;
	private View my_view;
   
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Unlike OrgArchiteActivity, this screen passes the saved state through, since it adds no
		// fragment of its own.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_org_two);
		mContext = this;
	
		my_view = findViewById(R.id.my_view);
		initView();
		setListeners();
		
	}
	
	
	private void initView() {
		tv_title = (TextView) findViewById(R.id.titlebar_title);
		tv_title.setText(R.string.org_architecture);

		ly_left_back = (LinearLayout) findViewById(R.id.titlebar_left_ll);
		ly_left_back.setVisibility(LinearLayout.VISIBLE);
		ly_rigt_add = (LinearLayout) findViewById(R.id.titlebar_right_ll);
		ly_rigt_add.setVisibility(LinearLayout.VISIBLE);

		
		lv_org_list = (ListView) findViewById(R.id.lv_orglist);
		lv_org_list.setOnItemClickListener(this);
		

	}
	private void setListeners() {
		ly_left_back.setOnClickListener(this);
		ly_rigt_add.setOnClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		departName = mlist.get(position).getName();
		Intent intent = new Intent();
		intent.setClass(this, DepartDetailActivity.class);
		intent.putExtra("departName", departName);
		intent.putExtra("departId", mlist.get(position).getId());
		// Flag "2" sets these launches apart from OrgArchiteActivity's "1" for the same detail
		// screen.
		intent.putExtra("flag", "2");
		startActivityForResult(intent, 200);
		
	}
	  @Override
	protected void onResume() {
		super.onResume();
		// madapter is non-null whenever mlist has rows, because rows are added only in the fetch
		// callback, which sets the adapter after each add. Clearing first keeps a refetch from
		// duplicating rows.
		if (mlist.size() != 0) {
			 mlist.clear();
			 madapter.notifyDataSetChanged();
		}	
		// Runs on every resume, including the return from DepartDetailActivity or AddTeamActivity,
		// so changes made there appear on return.
		orginChite();
		
	
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
	
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(OrgArchiteTwoActivity.this);
			break;
			
		case R.id.titlebar_right_ll:
			Intent intent = new Intent();
			intent.setClass(mContext, AddTeamActivity.class);
			startActivityForResult(intent, 500);
			
			break;
			
			
		}
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);	
		// Switches on the result code; 500 and every other code fall through with no action here,
		// since onResume already refetches.
		switch (resultCode) {
		case 500:
			
			break;

		default:
			break;
		}
	}
	/**
	 * A new adapter over the same mlist, so the list shows exactly mlist's current contents.
	 */
	private void renewalManageSetadapter() {
		madapter = new MyOrgAdapter(mContext, mlist);
	    lv_org_list.setAdapter(madapter);
	}
	private void orginChite() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String url = "http://app.orgapp.example/apis/department/organize-list";
		// The user id is sent under the key "user_id", as in OrgArchiteActivity.
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());

		 // Dismissed in both callbacks, so the dialog closes whether the request succeeds or
		 // fails.
		 final ProgressDialog dlg = ProgressDialog.show(OrgArchiteTwoActivity.this, "",
		"\u52a0\u8f7d\u4e2d...");
		client.get(url,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] respons) {
			dlg.dismiss();
				try {
					// Expects an object whose "result" array holds items with "name" and "id". A
					// missing key throws JSONException, which stops the loop but keeps the rows
					// already added.
					JSONObject res = new JSONObject(new String(respons));
					JSONArray itemArray = res.getJSONArray("result");
					for(int i=0;i<itemArray.length();i++){
						JSONObject itemObj = itemArray.getJSONObject(i);
						OrgarchiteBean depList = new OrgarchiteBean();
						depList.setName(itemObj.getString("name"));
						depList.setId(itemObj.getString("id"));
						mlist.add(depList);
						Log.e("aaaaaaaaaaaaaaaaaaaaaa", "mlist ====" + mlist.size());
						// Rebuilt once per item; a 4-item result sets the adapter 4 times and ends
						// up showing all 4 rows.
						renewalManageSetadapter();
						madapter.notifyDataSetChanged();

					}  

				} catch (JSONException e) {
				 e.printStackTrace();
				}

			
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				dlg.dismiss();
			try {
					// Any failure to read the error body, including an absent or non-JSON body, is
					// caught, so only the dialog is dismissed and no message is shown.
					JSONObject res = new JSONObject(new String(errorResponse));
					String msg = res.getString("message");
					toast(msg);
				} catch (Exception e1) {
					e1.printStackTrace();
				}

			}
		});

	}
	
	 /**
	  * Uses the view-holder pattern: the row's TextView is found once at inflation and later read
	  * back from the recycled view's tag.
	  */
	 class MyOrgAdapter extends BaseAdapter{
         Context mContext;
         List<OrgarchiteBean> mlist;
         
         public MyOrgAdapter(Context context, List<OrgarchiteBean> list){
        	 mContext = context;
        	 mlist = list;
        	 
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
		public long getItemId(int id) {
			// The row id is the position itself.
			return id;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHelper holder = null;
			 if (convertView == null) {
				 holder = new ViewHelper();
					convertView = LayoutInflater.from(mContext).inflate(R.layout.org_list_item, null);

					holder.departmentName = (TextView) convertView .findViewById(R.id.tv_department);
					

					convertView.setTag(holder);

				} else {
					holder = (ViewHelper) convertView.getTag();

				}

				// Keeps an empty list from ever reaching mlist.get.
				if (mlist.size() != 0) {

					OrgarchiteBean info = mlist.get(position);

					if (info != null) {

						holder.departmentName.setText(info.getName());
						

					}
				}

				return convertView;
			}

			private class ViewHelper {        

				TextView departmentName;
				
			}

		}
	
}
