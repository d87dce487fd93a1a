/*
 * Shows the company's department list for the signed-in user, and lets the user open a department,
 * add a team, or finish to the login screen. Once the container my_view has a nonzero width, an
 * inner fragment is added over it. That fragment inflates a prompt view which, while the list is
 * empty, covers the container and opens AddTeamActivity on tap. Each time the fragment resumes it
 * clears mlist and calls orginChite, which fetches departments by user and company id and rebuilds
 * the adapter. When rows arrive, the prompt is hidden and the complete button is shown. The field
 * view is assigned only by the fragment, so the activity's uses of it rely on the fragment having
 * inflated it first.
 */
package com.talvalor.officetwo.activity.start;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class OrgArchiteActivity extends BaseActivity  implements View.OnClickListener,  AdapterView.OnItemClickListener{
	 /**
	  * Prompt view inflated by MyJobDetailsAssertFragment.onCreateView; it is null until that
	  * fragment has created its view.
	  */
	 View view;
	private Context mContext;
	private TextView tv_title;
	private LinearLayout ly_left_back;
	private LinearLayout ly_rigt_add;
	private Button btn_complete;
	private ImageView btn_img_right;
	private String departName;
	private ListView lv_org_list;
	/**
	 * Passed by reference to MyOrgAdapter, so adds and clears here are what the list shows after
	 * notifyDataSetChanged.
	 */
	private List<OrgarchiteBean> mlist = new ArrayList<OrgarchiteBean>();
	private MyOrgAdapter madapter;
	private View my_view;
	private Fragment detailsAssertFragment;
	private boolean showAssert = false;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The overlay fragment below cannot be recreated by the system; this screen adds it again itself.
		super.onCreate(null);
		setContentView(R.layout.activity_org_archite);
		mContext = this;
		
		my_view = findViewById(R.id.my_view);
		// Created on the UI thread in onCreate, so each posted run executes on the UI thread and
		// may touch views and the fragment manager.
		final Handler mHandler = new android.os.Handler();
		// Poll until the container has been laid out, then add the overlay fragment
		mHandler.postDelayed(new Runnable() {
			@SuppressLint("InlinedApi")
			public void run() {
				// Width stays 0 until the first layout pass. If the check at 100 ms sees 0, it
				// retries at 200 ms, then 300 ms, and so on until a width is measured.
				if (my_view.getWidth() > 0) {
					 detailsAssertFragment = new MyJobDetailsAssertFragment();
					 getFragmentManager().beginTransaction().add(R.id.my_view, detailsAssertFragment).commit();
				} else {
					mHandler.postDelayed(this, 100);
				}
			}
		}, 100);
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

		btn_complete = (Button) findViewById(R.id.btn_complete);
		lv_org_list = (ListView) findViewById(R.id.lv_orglist);
		lv_org_list.setOnItemClickListener(this);
		

	}
	private void setListeners() {
		ly_left_back.setOnClickListener(this);
		ly_rigt_add.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// position indexes mlist directly, which matches the rows because the adapter is backed by
		// this same list.
		departName = mlist.get(position).getName();
		Intent intent = new Intent();
		intent.setClass(this, DepartDetailActivity.class);
		intent.putExtra("departName", departName);
		intent.putExtra("departId", mlist.get(position).getId());
		// Launches from this screen pass flag "1"; OrgArchiteTwoActivity passes "2" to the same
		// detail screen.
		intent.putExtra("flag", "1");
		startActivityForResult(intent, 200);
		
	}
	  @Override
	protected void onResume() {
		super.onResume();
		   // view is non-null here whenever mlist has rows, because mlist is filled only after the
		   // fragment has inflated view and called orginChite.
		   if (mlist.size() != 0) {
				view.setVisibility(View.GONE);
				btn_complete.setVisibility(View.VISIBLE);
			}
	
	}

	@Override
	public void onClick(View clickedView) {
		switch (clickedView.getId()) {
		case R.id.btn_complete:
			ActivityUtil.startActivity(OrgArchiteActivity.this, LoginActivity.class);
			ActivityUtil.finish(OrgArchiteActivity.this);
			break;
		
		
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(OrgArchiteActivity.this);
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
		// Switches on the result code, not the request code, so any child that returns 500 hides
		// the prompt.
		switch (resultCode) {
		case 500:
			view.setVisibility(View.GONE);
			break;

		default:
			break;
		}
	}
	/**
	 * Builds a new adapter over the same mlist each call, so the list always reflects mlist's
	 * current contents.
	 */
	private void renewalManageSetadapter() {
		madapter = new MyOrgAdapter(mContext, mlist);
	    lv_org_list.setAdapter(madapter);
	}
	private void hideTheAssert() {	
		getFragmentManager().beginTransaction().remove(detailsAssertFragment).commit();
		showAssert = false;
		
	}
	private void orginChite() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();

		String url = "http://app.orgapp.example/apis/department/organize-list";
		// The user id is sent under the key "user_id".
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());

		 // Shown before the request starts and dismissed in both callbacks, so it closes on
		 // success and on failure alike.
		 final ProgressDialog dlg = ProgressDialog.show(OrgArchiteActivity.this, "",
		"\u52a0\u8f7d\u4e2d...");
		client.get(url,params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] respons) {
			dlg.dismiss();
				try {
					// Expects an object whose "result" array holds items with "name" and "id". A
					// missing key throws JSONException, which skips the remaining items but keeps
					// those already added.
					JSONObject res = new JSONObject(new String(respons));
					JSONArray itemArray = res.getJSONArray("result");
					for(int i=0;i<itemArray.length();i++){
						JSONObject itemObj = itemArray.getJSONObject(i);
						OrgarchiteBean depList = new OrgarchiteBean();
						depList.setName(itemObj.getString("name"));
						depList.setId(itemObj.getString("id"));
						mlist.add(depList);
						Log.e("aaaaaaaaaaaaaaaaaaaaaa", "mlist ====" + mlist.size());
						// The adapter is rebuilt after each item; for a 3-item result it is set 3
						// times and ends up showing all 3.
						renewalManageSetadapter();
						madapter.notifyDataSetChanged();
						
						
					}  if (mlist.size() != 0) {
						view.setVisibility(View.GONE);
						btn_complete.setVisibility(View.VISIBLE);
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
					// Parsing of the error body is wrapped in a broad catch, so a body that is
					// absent or not JSON leaves only the dialog dismissed, with no message.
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
	  * Inner non-static fragment that reads and writes the activity's fields view, mlist, madapter
	  * and btn_complete directly.
	  */
	 @SuppressLint("ValidFragment")
		public class MyJobDetailsAssertFragment extends Fragment {
		 

				@Override
				public View onCreateView(LayoutInflater inflater, ViewGroup container,
						Bundle savedInstanceState) {

					// Inflated with no parent, so the layout root's XML size is dropped; the else
					// branch sets explicit params instead.
					view = inflater.inflate(
							R.layout.page_dialog, null);
					if (mlist.size() != 0) {
					    Log.e("hahahhahahah", "dasdashjnjs============" + mlist.size());
						view.setVisibility(View.GONE);	
						btn_complete.setVisibility(View.VISIBLE);
						showAssert = false;
						
					} else {
						 Log.e("kakakakakakk", "dasdashjnjs============" + mlist.size());
						// Sized to my_view's measured size, which is nonzero because the fragment
						// is added only after my_view's width is positive.
						ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
								 my_view.getWidth(),my_view.getHeight());
						view.setLayoutParams(params);
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ActivityUtil.startActivity(OrgArchiteActivity.this, AddTeamActivity.class);
							}
						});	
						showAssert = false;
					}
				
					return view;
					
				
				}
				@Override
	            public void onResume() {
	                super.onResume();
	                
	                // Drops the previous rows before refetching, so returning to this screen does
	                // not append a second copy of every department.
	                if (mlist.size() != 0) {
	          	     Log.e("88888888888888888888888", "dasdashjnjs============" + mlist.size());
	          		 view.setVisibility(View.GONE);
	          		 mlist.clear();
	          		 madapter.notifyDataSetChanged();
	          		 btn_complete.setVisibility(View.VISIBLE);
	                }
	                // Every resume of the fragment starts a new fetch, whether or not the list had
	                // rows.
	                orginChite();
	            }
					

			}
	 /**
	  * Uses the view-holder pattern: the TextView is looked up once per inflated row and reused
	  * from the tag when the row is recycled.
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
			// The row id is simply the position.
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

				// Guards the lookup so that an empty list never reaches mlist.get.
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
