/*
 * Shows the coins the signed-in user sent as rewards in a chosen year: a yearly total in the
 * header and a list grouped by month. onCreateView stores the current year, asks for the total
 * (LoadData), binds the views and wires the year picker. onResume empties the shared list and
 * fetches the rows (sendCoinList). Picking a year in the dialog updates both the year field and
 * the tv_date text, then repeats both requests. The two requests read the year from different
 * places: LoadData uses the field and sendCoinList uses tv_date.
 */
package com.talvalor.officetwo.activity.setting.colleagues;

import android.annotation.SuppressLint;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.CoinExceptionalBeans;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.mListView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentMySendCoin extends Fragment implements OnClickListener {
	View view;
	mListView lv;
	/**
	 * The same list object is passed to every MyAdapter, so clearing or filling it here changes
	 * what the list view shows.
	 */
	List<CoinExceptionalBeans> mList = new ArrayList<CoinExceptionalBeans>();
	MyAdapter adapter;
	public Context mContext;
	private TextView tv_coin_num;
	private TextView tv_date;
	private TextView tv_excep,tv_gift_num;
	/**
	 * The year LoadData sends; it is set at creation and on each pick in the dialog.
	 */
	int year;

	Calendar c = Calendar.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		view = inflater.inflate(R.layout.fragment_myexceptionnal, null);
		mContext = getActivity();
		year = c.get(Calendar.YEAR);
		// LoadData runs before initView, but its response arrives after onCreateView returns, so
		// tv_coin_num is already bound when the callback writes it.
		LoadData();
		initView(view);
		initEvent();
		return view;
	}
	
	/*
	 * 获取所选年份送出的总积分
	 */
	private void LoadData() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		String url = "http://app.company.example/apis/shop/gift/send-gift-score";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("years",year);
		params.put("sort", "2");

		client.get(url,params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					if (JsonUtil.isSuccess(obj)) {

						// Removes every '[' so the text now starts at the first object's brace and
						// can be read as a JSONObject. Only totalScore from that object is used.
						String mJsonObj = obj.getString("result").replace("[", "");
						JSONObject jsonobj = new JSONObject(mJsonObj);

						String str = jsonobj.getString("totalScore");
						// An empty totalScore leaves the previous total on screen. Any non-empty
						// value gets a leading minus, so "120" shows as "-120".
						if(!"".equals(str)){
						tv_coin_num.setText("-" +str);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {

			}

		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// sendCoinList only appends to mList, so old rows must be cleared first or they would
		// repeat. The adapter cannot be null here, because the list is only filled in a callback
		// that sets the adapter right after.
		if (mList.size() != 0) {
			mList.clear();
			adapter.notifyDataSetChanged();
		}

		sendCoinList();
	}

	private void initView(View view) {
		lv = (mListView) view.findViewById(R.id.lv);
		tv_coin_num = (TextView) view.findViewById(R.id.tv_coin_num);
		tv_date = (TextView) view.findViewById(R.id.tv_date);
		tv_date.setText(String.valueOf(year));
		
		tv_excep = (TextView) view.findViewById(R.id.tv_excep);
		tv_excep.setText("送出打赏");
		tv_gift_num = (TextView) view.findViewById(R.id.tv_gift_num);
		tv_gift_num.setVisibility(View.VISIBLE);
	}

	private void initEvent() {
		tv_date.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.tv_date:
			dialogDate();
			break;

		default:
			break;
		}
	}

	/*
	 * 请求网络，获取送出打赏列表
	 */
	@SuppressLint("ShowToast")
	private void sendCoinList() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams params = new RequestParams();
		final String url = "http://app.company.example/apis/shop/gift/send-score-list";
		// This local year is the tv_date text, not the field. initView fills tv_date with the
		// current year, so the first request has a value.
		String year = tv_date.getText().toString().trim();
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("year", year);
		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");

		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				dlg.dismiss();
				try {
					JSONObject obj = new JSONObject(new String(arg2));
					// The array is read before the success check. If "result" is missing or not an
					// array, the exception skips the adapter rebuild below.
					JSONArray result = obj.getJSONArray("result");
					if (JsonUtil.isSuccess(obj)) {
						for(int i=0;i<result.length();i++){
							JSONObject itemObj = result.getJSONObject(i);
							CoinExceptionalBeans ceb = new CoinExceptionalBeans();
							ceb.setAmount(itemObj.getString("amount"));
							ceb.setCreated_at(itemObj.getString("created_at"));
							ceb.setGift_id(itemObj.getString("gift_id"));
							ceb.setGift_pic(itemObj.getString("gift_pic"));
							ceb.setHeadpic(itemObj.getString("headpic"));
							ceb.setId(itemObj.getString("id"));
							ceb.setMonths(itemObj.getString("months"));
							ceb.setMonthscore(itemObj.getString("monthscore"));
							ceb.setReceive_id(itemObj.getString("receive_id"));
							ceb.setRemark(itemObj.getString("remark"));
							ceb.setScore(itemObj.getString("score"));
							ceb.setType(itemObj.getString("type"));
							ceb.setUsername(itemObj.getString("username"));
							ceb.setGift_name(itemObj.getString("gift_name"));
							ceb.setWeekday(itemObj.getString("weekday"));
							ceb.setYears(itemObj.getString("years"));
							
							mList.add(ceb);
						}
					} 
						// A new adapter is built over the same mList after every response,
						// including one whose success check failed. In that case the list stays as
						// onResume or the picker left it.
						adapter = new MyAdapter(mContext,mList);
						lv.setAdapter(adapter);
						adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				dlg.dismiss();
				try {
					// Shows the server's "message" field from the error body. If the body is not
					// JSON with that field, the exception is caught and no toast appears.
					JSONObject obj = new JSONObject(new String(arg2));
					String msg = obj.getString("message");
					Toast.makeText(getActivity(), msg, 2000).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/*
	 * 选择年份的弹出框
	 */
	private void dialogDate() {
		View view = View.inflate(getActivity(), R.layout.dialog_select_edu, null);
		final TextView tv_01 = (TextView) view.findViewById(R.id.tv_01);
		final TextView tv_02 = (TextView) view.findViewById(R.id.tv_02);
		final TextView tv_03 = (TextView) view.findViewById(R.id.tv_03);
		TextView tv_04 = (TextView) view.findViewById(R.id.tv_04);
		TextView tv_05 = (TextView) view.findViewById(R.id.tv_05);
		TextView tv_06 = (TextView) view.findViewById(R.id.tv_06);

		// The options are always the current year and the two years before it: if the current year
		// is Y, they are Y, Y-1 and Y-2. The other three rows of the shared layout are hidden.
		year = c.get(Calendar.YEAR);

		tv_01.setText(String.valueOf(year));
		tv_02.setText(String.valueOf(year - 1));
		tv_03.setText(String.valueOf(year - 2));
		tv_04.setVisibility(View.GONE);
		tv_05.setVisibility(View.GONE);
		tv_06.setVisibility(View.GONE);

		final Dialog dialog = new Dialog(getActivity(), R.style.friend_dialog);
		dialog.setContentView(view);
		dialog.show();
		tv_01.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// tv_date must be set before sendCoinList, which reads the year from it. The year
				// field below must be set before LoadData, which reads the field.
				tv_date.setText(tv_01.getText().toString().trim());
				// As in onResume, rows from the old year are removed so the new results are not
				// appended to them.
				if (mList.size() != 0) {
					mList.clear();
					adapter.notifyDataSetChanged();
				}
				
				year = Integer.parseInt(tv_01.getText().toString().trim());
				sendCoinList();
				LoadData();
				dialog.cancel();
			}
		});
		tv_02.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the first option, for the previous year.
				tv_date.setText(tv_02.getText().toString().trim());
				if (mList.size() != 0) {
					mList.clear();
					adapter.notifyDataSetChanged();
				}
				year = Integer.parseInt(tv_02.getText().toString().trim());
				sendCoinList();
				LoadData();
				dialog.cancel();
			}
		});

		tv_03.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same steps as the first option, for two years back.
				tv_date.setText(tv_03.getText().toString().trim());
				if (mList.size() != 0) {
					mList.clear();
					adapter.notifyDataSetChanged();
				}
				
				year = Integer.parseInt(tv_03.getText().toString().trim());
				sendCoinList();
				LoadData();
				dialog.cancel();
			}
		});
	}

	/*
	 * ViewHolder
	 */
	private static class vh_schedule {
		/**
		 * Holds the row views found once per inflated row; the holder is stored as the view's tag
		 * so recycled rows skip findViewById.
		 */
		TextView tv_con_01, tv_con_02, tv_get, tv_send, tv_date, tv_coin_amount, tv_theweek, tv_thetime;
		RelativeLayout rl_01;
		TextView tv_coin_num;
		
		ImageCircleView img_header;
	}

	/**
	 * Reads rows from the fragment's shared mList. Each row shows the weekday, time, score and
	 * avatar, with a month header above the first row of each month.
	 */
	public class MyAdapter extends BaseAdapter {

		List<CoinExceptionalBeans> mList;
		Context mContext;

		MyAdapter(Context context, List<CoinExceptionalBeans> mList) {
			this.mList = mList;
			this.mContext = context;
		}

		/**
		 * Clears the shared list and notifies through the fragment's adapter field, not through
		 * this instance.
		 */
		public void clear(){
			mList.clear();
			adapter.notifyDataSetChanged();
		}
		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final vh_schedule vh;
			final CoinExceptionalBeans item = mList.get(position);
			if (null == convertView) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_exceptional_list, null);
				vh = new vh_schedule();

				vh.tv_date = (TextView) convertView.findViewById(R.id.tv_date);
				vh.tv_coin_amount = (TextView) convertView.findViewById(R.id.tv_coin_amount);
				vh.tv_theweek = (TextView) convertView.findViewById(R.id.tv_theweek);
				vh.tv_thetime = (TextView) convertView.findViewById(R.id.tv_thetime);
				vh.tv_con_01 = (TextView) convertView.findViewById(R.id.tv_con_01);
				vh.tv_con_02 = (TextView) convertView.findViewById(R.id.tv_con_02);
				vh.tv_get = (TextView) convertView.findViewById(R.id.tv_get);
				vh.tv_send = (TextView) convertView.findViewById(R.id.tv_send);
				vh.rl_01 = (RelativeLayout) convertView.findViewById(R.id.rl_01);
				vh.tv_coin_num = (TextView) convertView.findViewById(R.id.tv_coin_num);
				vh.img_header = (ImageCircleView)convertView.findViewById(R.id.img_header);
				convertView.setTag(vh);
			} else {
				vh = (vh_schedule) convertView.getTag();
			}
			
			// These visibilities are reset on every bind, so a recycled row always shows the
			// sent-coin variant of the item layout.
			vh.tv_con_01.setVisibility(View.VISIBLE);
			vh.tv_con_02.setVisibility(View.GONE);
			vh.tv_get.setVisibility(View.GONE);
			vh.tv_send.setVisibility(View.VISIBLE);
			if(mList.size()==0||item==null){
				//没有数据，也就不用进行下面的操作了
			}else{
			vh.tv_theweek.setText(item.getWeekday());
			// Needs created_at to be at least 10 characters long. The row shows characters 5
			// through 9.
			vh.tv_thetime.setText(item.getCreated_at().substring(5, 10));
			vh.tv_coin_num.setText("-"+item.getScore());
			//加载图片
			Picasso.with(FragmentMySendCoin.this.getActivity()).load("http://app.company.example/"+item.getHeadpic()).into(vh.img_header);
			String date = item.getMonths();
			// The server may send the month as the text "null", so that string is rejected as well
			// as a real null.
			if(!"null".equals(date)&&date!=null){
				// The first row always opens a header with its month and that month's score. For
				// months 3, 3 and 4, rows 0 and 2 show headers and row 1 hides its header.
				if(position == 0){
					vh.rl_01.setVisibility(View.VISIBLE);
					vh.tv_date.setText(item.getMonths()+"月");
					vh.tv_coin_amount.setText("-"+item.getMonthscore());
				}else if(position > 0){
					if(date.equals(mList.get(position-1).getMonths())){
						vh.rl_01.setVisibility(View.GONE);
					}else{
						vh.rl_01.setVisibility(View.VISIBLE);
						vh.tv_date.setText(item.getMonths()+"月");
						vh.tv_coin_amount.setText("-"+item.getMonthscore());
					}
					
				}
			}
			
			//跳到详情
			convertView.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens the detail screen for this record, passing its id with flag and type
					// both set to "1".
					String id = item.getId();
					Intent intent = new Intent();
					intent.putExtra("id", id);
					intent.putExtra("flag", "1");
					intent.putExtra("type", "1");
					intent.setClass(mContext, ExceptionalDetailActicity.class);
					startActivity(intent);
				}
			});
			}
			return convertView;
		}
	}
}
