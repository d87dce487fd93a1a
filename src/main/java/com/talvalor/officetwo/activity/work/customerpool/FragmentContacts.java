/*
 * Shows one customer's contact people in a list that is loaded from the server, using the customer
 * id and type taken from the host activity's intent. Every resume, and every RESULT_OK return from
 * the edit screen under request code 600, empties the shared list and fetches it again. Each row
 * has three actions. Edit opens EditCantactsActivity with the row's fields as extras. Delete and
 * add-to-address-book first store the row's id in the shared itemId field, then show a confirm
 * dialog whose right button sends a request for that id.
 */
package com.talvalor.officetwo.activity.work.customerpool;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.customer.EditCantactsActivity;
import com.talvalor.officetwo.beans.ContactsBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**客户联系人
 * FragmentContacts
 *
 */
public class FragmentContacts extends Fragment {

	/**
	 * Found in initView; LoadData's callback attaches the adapter to it, so the view must exist
	 * before any load returns.
	 */
	private mListView listView;


	/**
	 * Stays null until a load returns at least one contact, because only setAdapter assigns it.
	 */
	MyAdapter adapter;
	Context mContext;
	View view;
	/**
	 * Read from the intent extra "customer_id" and sent as custorm_id by both LoadData and
	 * AddComCantacts.
	 */
	String custoemr_id = "";
	/**
	 * Id of the contact the open confirm dialog acts on. Row drawing and the row click handlers
	 * write it, and the dialogs' right buttons read it at the moment they are tapped.
	 */
	String itemId="";
	/**
	 * Read from the intent extra "type" and passed unchanged to the add request.
	 */
	String type="";
	/**
	 * MyAdapter keeps this same list object, so clearing or filling it here changes the rows shown
	 * once notifyDataSetChanged runs.
	 */
	List<ContactsBean> mlist = new ArrayList<ContactsBean>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_contact, null);
		// Both extras come from the hosting activity's intent, so that activity must be started
		// with "customer_id" and "type".
		custoemr_id =getActivity().getIntent().getStringExtra("customer_id");
		type =getActivity().getIntent().getStringExtra("type");
		mContext = getActivity();
		initView(view);

		return view;
	}

	private void initView(View view) {
		listView = (mListView) view.findViewById(R.id.lv);

	}

	@Override
	public void onResume() {
		super.onResume();
        // Emptying first keeps old rows off screen during the reload. A non-empty list also means
        // a load has already built the adapter, so it is not null here.
        if (mlist.size()!=0) {
            mlist.clear();
            adapter.notifyDataSetChanged();
        }

		// Also runs on first display, since onResume follows onCreateView.
		LoadData();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK) {
		    switch (requestCode) {
			// 600 is the request code the row edit button uses when it opens EditCantactsActivity.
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
	 * Sends a GET with custorm_id and company_id and shows a modal progress dialog that either
	 * callback dismisses. On success, each element of the JSON "result" array is copied into a
	 * ContactsBean through nine string fields and added to mlist.
	 */
	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		final String url = "https://crm.example/apis/crm/customer/company-contanct";
		params.put("custorm_id", custoemr_id);
		params.put("company_id", SharedPrefUtil.getCompID());
		final Dialog dlg=ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                dlg.dismiss();
                try {
                    // new String(byte[]) decodes the reply with the platform default charset.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    // This is read before the success check, so a reply without a "result" array
                    // throws here and the catch below only prints it.
                    JSONArray result=obj.getJSONArray("result");

                    if (JsonUtil.isSuccess(obj)) {
                    	// Clearing again here makes this reply replace the list instead of adding
                    	// to it, for example when onResume and onActivityResult both start a load.
                    	mlist.clear();
                    	// The adapter is still null before the first load that returned rows.
                    	if (adapter != null) adapter.notifyDataSetChanged();

                    	for(int i=0;i<result.length();i++){
                    		JSONObject itemObj = result.getJSONObject(i);
                    		ContactsBean cuslist=new ContactsBean();
                    		cuslist.setContact_rate(itemObj.getString("contact_rate"));
                    		cuslist.setEmail(itemObj.getString("email"));
                    		cuslist.setId(itemObj.getString("id"));
                    		// getString throws when a key is missing, which ends the loop; the
                    		// rows added before that stay in the list.
                    		cuslist.setMobile(itemObj.getString("mobile"));
                    		cuslist.setPosition(itemObj.getString("position"));
                    		cuslist.setQq(itemObj.getString("qq"));
                    		cuslist.setSex(itemObj.getString("sex"));
                    		cuslist.setUsername(itemObj.getString("username"));
                    		cuslist.setWeixin(itemObj.getString("weixin"));
                    		mlist.add(cuslist);
                    		// Builds a fresh adapter on mlist for every row, so after the loop the
                    		// view shows all rows. An empty result creates no adapter and leaves
                    		// the earlier one, already notified as empty.
                    		setAdapter();
                    		adapter.notifyDataSetChanged();
                    	}

                    }else {
                        // Shows the server's error message as a toast.
                        JsonUtil.toastWrongMsg(getActivity(),obj);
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
                    String message=obj.getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

	}



	/**
	 * Delete confirmation: the left button only closes the dialog, and the right button deletes
	 * the contact whose id is in itemId.
	 */
	private void dialogGetOut() {
		View view = View.inflate(getActivity(), R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText(getResources().getString(R.string.confrim_delete));
		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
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
			public void onClick(View v) {
				// itemId is read when the button is tapped, not when the dialog was built.
				deleteComCantacts(itemId);
				dialog.cancel();
			}
		});
	}
	/**
	 * Uses the same layout and style as the delete dialog, with its own title; the right button
	 * sends the add request for itemId.
	 */
	private void dialogAdd() {
		View view = View.inflate(getActivity(), R.layout.dialog_del, null);
		TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
		Button tv_left = (Button) view.findViewById(R.id.tv_left);
		Button tv_right = (Button) view.findViewById(R.id.tv_right);
		tv_title.setText("是否加入通讯录");
		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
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
			public void onClick(View v) {
				AddComCantacts(itemId);
				dialog.cancel();
			}
		});
	}
	/**
	 * Sends a GET with contanct_id and company_id. On success it empties the list and reloads it
	 * from the server.
	 */
	private void deleteComCantacts(String itemId) {
		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		final String url = "https://crm.example/apis/crm/customer/delete-company-contanct";
		params.put("contanct_id", itemId);
		params.put("company_id", SharedPrefUtil.getCompID());
		final Dialog dlg=ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                    	mlist.clear();
                		// The adapter is not null here, because the dialog can only be opened from
                		// a row the adapter drew.
                		adapter.notifyDataSetChanged();
                		// LoadData opens its own progress dialog after this one has been
                		// dismissed.
                		LoadData();

                    }else {
                        JsonUtil.toastWrongMsg(getActivity(),obj);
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
                    String message=obj.getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

	}

	/**
	 * Sends the contact, company, customer, user and type values to the transform endpoint. The
	 * contact list is not reloaded afterwards.
	 */
	private void AddComCantacts(String itemId) {
		AsyncHttpClient client = new AsyncHttpClient();
		final RequestParams params = new RequestParams();
		final String url = "https://crm.example/apis/crm/customer/transform-custorm";
		params.put("contanct_id", itemId);
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("custorm_id", custoemr_id);
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("type", type);
		final Dialog dlg=ProgressDialog.show(getActivity(), "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                    	// The server's message is shown whether or not the request succeeded.
                    	JsonUtil.toastWrongMsg(getActivity(),obj);
                    }else {
                        JsonUtil.toastWrongMsg(getActivity(),obj);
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
                    String message=obj.getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

	}

	/**
	 * The adapter stores the mlist reference itself, so later clear and add calls on mlist reach
	 * it.
	 */
	private void setAdapter() {
		adapter=new MyAdapter(getActivity(), mlist);
		listView.setAdapter(adapter);

	}

	class MyAdapter extends BaseAdapter{
		Context mContext;
		List<ContactsBean> mlist;
		public MyAdapter(Context mContext, List<ContactsBean> mlist) {
			super();
			this.mContext = mContext;
			this.mlist = mlist;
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
			// Uses the position as the id, so ids change when rows are reloaded or removed.
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ContactsBean item=mlist.get(position);

			// The click listeners capture this final copy so they act on the row they were bound
			// to.
			final int pos=position;

            vh_schedule vh;
			// The holder pattern: the views are looked up once per inflated row and kept in its
			// tag. A recycled row reuses them, so each value must be set again on every call.
			if(convertView==null){//如果为null，重新初始化
				convertView=LayoutInflater.from(mContext).inflate(R.layout.item_comtacts, null);
				vh=new vh_schedule();
				vh.tv_cusname = (TextView) convertView.findViewById(R.id.user_name);
				vh.tv_cus_sex = (TextView) convertView.findViewById(R.id.tv_sex);
				vh.tv_cus_postion = (TextView) convertView.findViewById(R.id.tv_postion);
				vh.tv_phone_number = (TextView) convertView.findViewById(R.id.phone_number);
				vh.tv_qq = (TextView) convertView.findViewById(R.id.tv_qq);
				vh.tv_weichat = (TextView) convertView.findViewById(R.id.tv_weichat);
				vh.tv_e_mail = (TextView) convertView.findViewById(R.id.tv_email);
				vh.tv_phuas = (TextView) convertView.findViewById(R.id.tv_phuas);
				vh.tv_add_cantacts=(TextView)convertView.findViewById(R.id.add_cantacts);
				vh.tv_edit = (TextView) convertView.findViewById(R.id.tv_edit);
				vh.tv_delete = (TextView) convertView.findViewById(R.id.tv_delete);
				convertView.setTag(vh);
			}else {
				vh=(vh_schedule) convertView.getTag();//取出holder
			}
			if (mlist.size()!=0) {
				vh.tv_cusname.setText(item.getUsername());
				vh.tv_cus_postion.setText(item.getPosition());
				vh.tv_phone_number.setText(item.getMobile());
				vh.tv_qq.setText(item.getQq());
				vh.tv_weichat.setText(item.getWeixin());
				vh.tv_e_mail.setText(item.getEmail());
				// Shows the contact rate followed by a "once every ... days" suffix; for example,
				// a rate of "7" becomes "7天一次".
				vh.tv_phuas.setText(item.getContact_rate()+"天一次");
				// Sex code "1" maps to male and "2" to female. The equals call on the literal
				// copes with a null code, and any other value leaves the sex text unchanged.
				if ("1".equals(item.getSex())) {
					vh.tv_cus_sex.setText("男");
				} else if ("2".equals(item.getSex())) {
					vh.tv_cus_sex.setText("女");
				}

			}
			// Points itemId at the row being drawn; the click handlers below set it again from pos
			// before opening a dialog.
			itemId=mlist.get(position).getId();

			vh.tv_add_cantacts.setOnClickListener(new OnClickListener() {
				@SuppressLint("ShowToast")
				@Override
				public void onClick(View v) {
					// act on the contact of the tapped row, not the last one rendered
					itemId=mlist.get(pos).getId();
					dialogAdd();
				}
			});
			// Passes the row's nine fields as extras. Request code 600 makes onActivityResult
			// reload the list after a RESULT_OK return.
			vh.tv_edit.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String username = mlist.get(pos).getUsername();
                    String sex = mlist.get(pos).getSex();
                    String mobile = mlist.get(pos).getMobile();
                    String id = mlist.get(pos).getId();
                    String mail = mlist.get(pos).getEmail();
                    String pinc = mlist.get(pos).getContact_rate();
                    String postion = mlist.get(pos).getPosition();
                    String qq = mlist.get(pos).getQq();
                    String weichat = mlist.get(pos).getWeixin();
                    Intent intent = new Intent();
                    intent.putExtra("username", username);
                    intent.putExtra("sex", sex);
                    intent.putExtra("mobile", mobile);
                    intent.putExtra("mail", mail);
                    intent.putExtra("pinc", pinc);
                    intent.putExtra("postion", postion);
                    intent.putExtra("qq", qq);
                    intent.putExtra("weichat", weichat);
                    intent.putExtra("id", id);
                    intent.setClass(getActivity(), EditCantactsActivity.class);
                    // Called on the fragment, so the result comes back to this fragment's
                    // onActivityResult.
                    startActivityForResult(intent, 600);
                }
            });
			vh.tv_delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					itemId=mlist.get(pos).getId();
					dialogGetOut();
				}
			});
			return convertView;
		}

	}

	/**
	 * Keeps a row's looked-up views, one per displayed contact field plus the add, edit and delete
	 * buttons.
	 */
	private static class vh_schedule {
		TextView tv_cusname;//客户姓名
		TextView tv_cus_sex;//客户性别
		TextView tv_cus_postion;//客户联系人职位
		TextView tv_phone_number;// 联系人电话
		TextView tv_qq;// 联系人qq
		TextView tv_weichat;// 联系人微信
		TextView tv_e_mail;// 联系人邮箱
		TextView tv_phuas;// 联系人联系频率
		TextView tv_add_cantacts;
        TextView tv_edit;
        TextView tv_delete;
	}
}
