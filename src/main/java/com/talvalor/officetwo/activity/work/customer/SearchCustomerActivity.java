/*
 * Searches the user's customers by phone number or name and lists the matches. The "flag" intent
 * extra selects personal ("1") or company ("2") search. The search button copies that flag into
 * type, reads the text box and calls load(). load() sends user id, company id, key and type in a
 * GET request, parses the JSON "result" array into CusBeans and shows it through a new MyAdapter.
 * Tapping a row opens the personal or company detail screen chosen by that row's own type.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.CusBeans;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/** 
 *  客户搜索Activity
 */
public class SearchCustomerActivity extends BaseActivity{


	private EditText et;							//搜索等
	private TextView tv_search,tv_title;
	private ListView lv;
	List<CusBeans> mList=new ArrayList<CusBeans>();
	private LinearLayout ll_goback;
	/**
	 * Read from the intent in onCreate and may be null when the extra is missing; in that case
	 * type keeps whatever value it already had.
	 */
	String flag="";   //1:个人  2：企业
	String type="";
	String searchStr="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_clue);
		flag=getIntent().getStringExtra("flag");
		initView();
	}

	private void initView() {
		doTitle();
		et=(EditText) findViewById(R.id.et);
		et.setHint("请输入客户手机号或者名称");
		tv_search=(TextView) findViewById(R.id.tv_search);
		lv=(ListView) findViewById(R.id.lv);
		tv_search.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				//判断是个人还是企业：
				if("1".equals(flag)){
					// Any flag other than "1" or "2" leaves type unchanged, which is empty on the
					// first search.
					type="1";
				}else if("2".equals(flag)){
					type="2";
				}
				searchStr=et.getText().toString();
				// Only non-empty text sends a request; text of spaces alone still counts as
				// non-empty and is sent as the key.
				if(!"".equals(searchStr)&&searchStr!=null){
					load();
				}else{
					toast("搜索内容为空！");
				}
			}
		});
	}

	private void doTitle() {
		tv_title=(TextView) findViewById(R.id.titlebar_title);
		tv_title.setText("搜索客户");
		
		ll_goback=(LinearLayout) findViewById(R.id.titlebar_left_ll);
		ll_goback.setVisibility(View.VISIBLE);			
	}

	private void load() {
		AsyncHttpClient client=new AsyncHttpClient();
		// Timeout in milliseconds; a timed-out request ends in onFailure, which also dismisses the
		// dialog.
		client.setTimeout(5000);
		RequestParams params=new RequestParams();
		String url="http://app.office.example/apis/crm/customer/search-custorm";
		
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("key", searchStr);
		params.put("type", type);
		// Dismissed first in both callbacks, so the dialog closes even when parsing later throws.
		final ProgressDialog dlg=ProgressDialog.show(this, "", "请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj=new JSONObject(new String(arg2));
					
					if(JsonUtil.isSuccess(obj)){
						// The old adapter holds this same list object, so clearing it empties the
						// shown rows before mList is pointed at the newly parsed list and a fresh
						// adapter is built around it.
						if(mList.size()!=0){
							mList.clear();
							adapter.notifyDataSetChanged();
						}
						mList=JSON.parseArray(obj.getString("result"), CusBeans.class);
						adapter=new MyAdapter(SearchCustomerActivity.this, mList);
						lv.setAdapter(adapter);
					}else{
						// After a success, mList is the adapter's list, so clearing it empties the
						// visible results.
						mList.clear();
						// adapter stays null until the first successful search, so a server error
						// on the first search must not notify it.
						if(adapter!=null){
							adapter.notifyDataSetChanged();
						}
						
						JsonUtil.toastWrongMsg(SearchCustomerActivity.this, obj);
					}
					
				} catch (Exception e) {
					// A malformed body or missing "result" key is only logged, and the previous
					// list stays on screen.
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
	 * Replaced on every successful search; getView's click handler and clear() both depend on it.
	 */
	MyAdapter adapter;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode==Activity.RESULT_OK){
			switch (requestCode) {
			// Request code 200 repeats the last search using the stored searchStr and type.
			case 200:
				load();
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * The tv_search case calls load() with the stored searchStr and type, skipping the empty-text
	 * check and the flag-to-type copy done by the listener in initView.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(SearchCustomerActivity.this);
			break;
		case R.id.tv_search:
			load();
			break;
			
		default:
			break;
		}
	}

	private static class ViewHolder{
        TextView tv_name,tv_time;
        ImageView img_header_pic;
    }

	
	/**
	 * Keeps the list reference it is given rather than a copy, so in-place edits to that list
	 * appear after a notify.
	 */
	public class MyAdapter extends BaseAdapter{	
	    Context mContext;
		List<CusBeans> data;	
		
	    MyAdapter(Context context,List<CusBeans> list) {
			mContext=context;
			data=list;
		}
	    
	    public void update(List<CusBeans> uplist) {
	        // Swaps in a different list; mList in the activity still points to the old one.
	        data = uplist;
	        notifyDataSetChanged();
	    }

	    public void clear() {
	        data.clear();
	        adapter.notifyDataSetChanged();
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
	    public long getItemId(int arg0) {

	        return arg0;
	    }

	    @Override
	    public View getView(int position, View convertView, ViewGroup arg2) {
	        ViewHolder dv;
	        final CusBeans item=(CusBeans) getItem(position);
	        // A new row inflates item_cus and caches its views in a ViewHolder tag; a recycled row
	        // reuses that holder.
	        if (convertView == null) {
	            LayoutInflater inflater;
	            inflater = LayoutInflater.from(mContext);		
	            convertView = inflater.inflate(R.layout.item_cus, null);
	            dv = new ViewHolder();
	            dv.tv_name = (TextView) convertView.findViewById(R.id.tv_cus_name);
	            dv.tv_time = (TextView) convertView.findViewById(R.id.tv_cus_content);
	            dv.img_header_pic=(ImageView)convertView.findViewById(R.id.item_head_pic);
	            convertView.setTag(dv);

	        } else {
	            dv = (ViewHolder) convertView.getTag();
	        	
	        }
	        // When the type is neither "1" nor "2" the name is not set, so a recycled row keeps
	        // the name from its earlier item.
	        if("1".equals(item.getType())){
	        	dv.tv_name.setText(item.getUsername());
	        }
	        else if("2".equals(item.getType())){
	        	dv.tv_name.setText(item.getCompany_name());
	        }
	        dv.tv_time.setText("明天截止，啦啦啦");
			// head_pic is appended to the site base address to form the image URL.
			Picasso.with(SearchCustomerActivity.this).load("http://app.office.example/"+item.getHead_pic()).into(dv.img_header_pic);
	        final Intent intent=new Intent();
	        // The listener is replaced on every bind, so a click always uses the item most
	        // recently bound to this row view.
	        convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					String customer_id=item.getId();
					if("1".equals(item.getType())){
						intent.setClass(mContext, PerCustomerDetailActivity.class);
						intent.putExtra("customer_id", customer_id);
					}else if("2".equals(item.getType())){
						intent.setClass(mContext, ComCustomerDetailActivity.class);
						intent.putExtra("customer_id", customer_id);
					}
					startActivity(intent);
				}
			});
	        return convertView;
	    }
	}  

}
