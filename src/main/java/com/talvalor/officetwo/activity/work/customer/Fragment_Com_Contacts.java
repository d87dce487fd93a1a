/*
 * Shows the contacts of one customer company in a list, fetched from the backend, and lets the
 * user edit, delete or add a contact to the address book from buttons on each row. The customer id
 * and type come from the host activity's intent and go into every request. The list `mlist` is
 * shared by the fragment and `MyAdapter`, so clearing or filling it and then notifying the adapter
 * is how the screen refreshes. A row button stores its contact id in `itemId` before opening a
 * confirm dialog, and the dialog's confirm button sends that id to the server. Editing opens
 * another activity with request code 600, and a successful return reloads the list.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.ContactsBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Com_Contacts extends Fragment{
	MyAdapter adapter;
	private mListView listView;
	View view;
	Context mContext;
	String custoemr_id="";
	String itemId="";
	String type="";
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_contact, null);
		// Both extras are read from the host activity's intent, so this fragment depends on the
		// activity that holds it passing `customer_id` and `type`.
		custoemr_id=getActivity().getIntent().getStringExtra("customer_id");
		type=getActivity().getIntent().getStringExtra("type");
		mContext=getActivity();
		initView(view);
        return view;
	}
	private void initView(View view) {
		listView=(mListView) view.findViewById(R.id.lv);
	}
	@Override
	public void onResume() {
		super.onResume();
		// `adapter` is only assigned in `setAdapter`, which runs before any row is added, so a
		// non-empty list means the adapter exists and notifying it cannot hit null.
		if(mlist.size()!=0){
			mlist.clear();
			adapter.notifyDataSetChanged();
		}
		// Runs on every resume, including the first, so the list is fetched again each time the
		// fragment comes back to the front.
		LoadData();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// 600 is the request code used when the edit activity is started from a row, so only a
			// confirmed edit triggers a reload.
			case 600:
				mlist.clear();
				adapter.notifyDataSetChanged();
				LoadData();
				break;

			default:
				break;
			}
		}
	}
	/**
	 * One list instance lives for the fragment's lifetime and is handed to every adapter built by
	 * `setAdapter`, so changes here show up in the adapter without copying.
	 */
	List<ContactsBean> mlist = new ArrayList<ContactsBean>();

	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.backend.example/apis/crm/customer/company-contanct";
		
		params.put("custorm_id",custoemr_id);
		params.put("company_id",SharedPrefUtil.getCompID());
		// The progress dialog is shown before the request and dismissed in both the success and
		// failure callbacks, so every reply closes it.
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");

		
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// The `result` array is read before the success check, so a reply without it
					// throws, lands in the catch, and leaves the list as it was.
					JSONArray result = obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						mlist.clear();
						// Installing an adapter over the just-cleared list before the loop means
						// an empty result still shows an empty list.
						setAdapter();
						for (int i = 0; i < result.length(); i++) {
							JSONObject itemObj = result.getJSONObject(i);
							com.talvalor.officetwo.beans.ContactsBean cuslist = new com.talvalor.officetwo.beans.ContactsBean();
							// `getString` throws if a key is missing, which ends the loop in the
							// catch and keeps only the rows added so far.
							cuslist.setContact_rate(itemObj.getString("contact_rate"));
							cuslist.setEmail(itemObj.getString("email"));
							cuslist.setId(itemObj.getString("id"));
							cuslist.setMobile(itemObj.getString("mobile"));
							cuslist.setPosition(itemObj.getString("position"));
							cuslist.setQq(itemObj.getString("qq"));
							cuslist.setSex(itemObj.getString("sex"));
							cuslist.setUsername(itemObj.getString("username"));
							cuslist.setWeixin(itemObj.getString("weixin"));
							
							mlist.add(cuslist);
							
							// Each pass installs a fresh adapter over the same shared list, so the
							// view is rebuilt after every row added.
							setAdapter();
							adapter.notifyDataSetChanged();
						}
					} else {
						JsonUtil.toastWrongMsg(getActivity(), obj);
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
					// A null body makes `new String` throw, and that lands in the same catch as a
					// parse error, so a failure never reaches the user beyond the dismissed
					// dialog.
					JSONObject obj = new JSONObject(new String(responseBody));
					obj.getString("message");// 获取出错信息
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Asks before deleting the contact whose id a row's delete button stored in `itemId`; the left
	 * button only closes the dialog.
	 */
	private void dialogGetOut() {

		final View view = View.inflate(getActivity(), R.layout.dialog_del,
				null);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		tv_title.setText(getResources().getString(R.string.confrim_delete));

		final Dialog dialog = new Dialog(getActivity(),
				R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The delete is sent before the dialog closes, and the id is whatever `itemId`
				// holds at click time.
				deleteComCantacts(itemId);
				dialog.cancel();
			}
		});
	}
	private void deleteComCantacts(String itemId) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.backend.example/apis/crm/customer/delete-company-contanct";
		// Only the contact id and company id are sent; the server is not told the customer id for
		// a delete.
		params.put("contanct_id",itemId);
		params.put("company_id",SharedPrefUtil.getCompID());
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");

		
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						// After a successful delete the list is emptied at once and then
						// refetched, so the removed row disappears even before the reload returns.
						mlist.clear();
						adapter.notifyDataSetChanged();
						LoadData();
					} else {
						JsonUtil.toastWrongMsg(getActivity(), obj);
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
					JSONObject obj = new JSONObject(new String(responseBody));
					obj.getString("message");// 获取出错信息
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Shares the delete dialog's layout and only changes the title, asking whether to add the
	 * contact to the address book.
	 */
	private void dialogAdd() {
		final View view = View.inflate(getActivity(), R.layout.dialog_del,
				null);

		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);

		tv_title.setText("是否加入通讯录");

		final Dialog dialog = new Dialog(getActivity(),
				R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				dialog.cancel();
			}
		});
		tv_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				AddComCantacts(itemId);
				dialog.cancel();
			}
		});
	}
	/**
	 * Sends the stored contact id together with the company, customer, current user and `type`, so
	 * the server can convert the contact for this user.
	 */
	private void AddComCantacts(String itemId) {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.backend.example/apis/crm/customer/transform-custorm";
		params.put("contanct_id",itemId);
		params.put("company_id",SharedPrefUtil.getCompID());
		params.put("custorm_id",custoemr_id);
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("type", type);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");

		
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(responseBody));
					// Both outcomes show the server's message as a toast, and the list is not
					// reloaded, because adding to the address book does not change the contacts
					// shown here.
					if (JsonUtil.isSuccess(obj)) {
						
						JsonUtil.toastWrongMsg(getActivity(), obj);
					} else {
						JsonUtil.toastWrongMsg(getActivity(), obj);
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
					JSONObject obj = new JSONObject(new String(responseBody));
					obj.getString("message");// 获取出错信息
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	
	/**
	 * The new adapter keeps a reference to `mlist` rather than a copy, which the fragment's
	 * clear-and-notify refresh relies on.
	 */
	private void setAdapter() {
		adapter = new MyAdapter(getActivity(), mlist);
		listView.setAdapter(adapter);
		
	}

	/**
	 * View holder stored as a row view's tag, so a recycled row skips the `findViewById` lookups.
	 */
	private static class vh_schedule {
		TextView tv_cusname,tv_cus_sex,tv_cus_postion,tv_phone_number,tv_qq
		,tv_weichat,tv_e_mail,tv_phuas,tv_add_cantacts,tv_edit,tv_delete;
	}

	/**
	 * Reads the same list object as the fragment, so its count and items follow every change the
	 * fragment makes to `mlist`.
	 */
	class MyAdapter extends BaseAdapter
	{
		public MyAdapter(Context context,List<ContactsBean> list) {
			mContext=context;
			mlist=list;
		}
		Context mContext;
		List<ContactsBean> mlist;
		@Override public int getCount() { return mlist.size(); }
		@Override public Object getItem(int arg0) { return mlist.get(arg0); }
		/**
		 * The id is just the position, so ids change when rows are removed or reordered.
		 */
		@Override public long getItemId(int arg0) { return arg0; }
		/**
		 * The holder is a field reassigned on each `getView` call, so it only refers to the row
		 * being bound in that call.
		 */
		vh_schedule vh;
		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			ContactsBean item = mlist.get(position);
			if(convertView==null)
			{
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_comtacts, null);
				vh=new vh_schedule();
				vh.tv_cusname=(TextView) convertView.findViewById(R.id.user_name);
				vh.tv_cus_sex=(TextView) convertView.findViewById(R.id.tv_sex);
				vh.tv_cus_postion=(TextView) convertView.findViewById(R.id.tv_postion);
				vh.tv_phone_number=(TextView) convertView.findViewById(R.id.phone_number);
				vh.tv_qq=(TextView) convertView.findViewById(R.id.tv_qq);
				vh.tv_weichat=(TextView) convertView.findViewById(R.id.tv_weichat);
				vh.tv_e_mail=(TextView) convertView.findViewById(R.id.tv_email);
				vh.tv_phuas=(TextView) convertView.findViewById(R.id.tv_phuas);
				vh.tv_add_cantacts=(TextView) convertView.findViewById(R.id.add_cantacts);
				vh.tv_edit=(TextView) convertView.findViewById(R.id.tv_edit);
				vh.tv_delete=(TextView) convertView.findViewById(R.id.tv_delete);
				convertView.setTag(vh);
			}
			else vh=(vh_schedule) convertView.getTag();
			if(mlist.size()!=0){
				vh.tv_cusname.setText(item.getUsername());
				vh.tv_cus_postion.setText(item.getPosition());
				vh.tv_phone_number.setText(item.getMobile());
				vh.tv_qq.setText(item.getQq());
				vh.tv_weichat.setText(item.getWeixin());
				vh.tv_e_mail.setText(item.getEmail());
				// The rate is shown as a day count, for example a `contact_rate` of "7" is shown
				// as "7天一次".
				vh.tv_phuas.setText(item.getContact_rate()+"天一次");
				// Sex is coded as a string: "1" shows 男, "2" shows 女, and any other value, null
				// included, clears the text so a recycled row shows no stale value.
				if("1".equals(item.getSex()))vh.tv_cus_sex.setText("男");
				else if ("2".equals(item.getSex()))vh.tv_cus_sex.setText("女");
				else vh.tv_cus_sex.setText("");
			}
			
			// Set on every bind, so between clicks `itemId` holds the id of the row rendered last;
			// the button handlers below reset it before use.
			itemId=mlist.get(position).getId();
			// Listeners are attached again on each bind and capture the final `position`, so a
			// recycled row's buttons act on the row it now shows.
			vh.tv_add_cantacts.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// act on the clicked row, not the last one rendered
					itemId=mlist.get(position).getId();
					dialogAdd();
				}
			});
			
			vh.tv_edit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fields are read from the list at click time, so the edit screen gets the
					// row's current values even if the list changed since it was drawn.
					String username=mlist.get(position).getUsername();
					String sex=mlist.get(position).getSex();
					String mobile=mlist.get(position).getMobile();
					String id=mlist.get(position).getId();
					String mail=mlist.get(position).getEmail();
					String pinc=mlist.get(position).getContact_rate();
					String postion=mlist.get(position).getPosition();
					String qq=mlist.get(position).getQq();
					String weichat=mlist.get(position).getWeixin();
					Intent intent=new Intent();
					intent.putExtra("username", username);
					intent.putExtra("customer_id", custoemr_id);
					intent.putExtra("sex", sex);
					intent.putExtra("mobile", mobile);
					intent.putExtra("mail", mail);
					intent.putExtra("pinc", pinc);
					intent.putExtra("postion", postion);
					intent.putExtra("qq", qq);
					intent.putExtra("weichat", weichat);
					intent.putExtra("id", id);
					intent.setClass(getActivity(), EditCantactsActivity.class);
					// Started from the fragment with code 600, so the result comes back to this
					// fragment's `onActivityResult` and reloads the list.
					startActivityForResult(intent, 600);
				}
			});
			vh.tv_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// act on the clicked row, not the last one rendered
					itemId=mlist.get(position).getId();
					dialogGetOut();
				}
			});
			
			return convertView;
		}
	}
}
