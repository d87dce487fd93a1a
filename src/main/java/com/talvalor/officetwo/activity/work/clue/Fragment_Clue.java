/*
 * Shows a paged list of leads fetched from a web endpoint, with three dropdown filters for sort
 * order, responsible person and follow-up state. Picking a dropdown entry stores its key in sort,
 * manager or relation, relabels that header and reloads page one through load. Pull-down refresh
 * also reloads page one, while pull-up asks for the next page and appends it. The leads live in
 * mList, which load, paint, paintMore and the refresh handlers all change and MyAdapter renders.
 * Tapping a lead opens its detail screen with request code 200, and an OK result from it reloads
 * the list.
 */
package com.talvalor.officetwo.activity.work.clue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.ClueBean;
import com.talvalor.officetwo.util.DateUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the three dropdown headers and the overlay, and as the list's
 * pull-to-refresh and load-more listener.
 */
public class Fragment_Clue extends Fragment implements View.OnClickListener,
		XListView.IXListViewListener {
	private View v;
	/**
	 * Arrow icons next to each dropdown header; they show the up arrow while that dropdown is open
	 * and are reset by clearDate.
	 */
	private ImageView img_sort, img_responsible, img_follow;
	private LinearLayout ll_goback;
	private LinearLayout ll_sort, ll_responsible, ll_follow, ll_deal;
	private TextView tv_sort, tv_responsible, tv_follow;
	XListView lv;
	ListView lv_select;
	/**
	 * Container of the dropdown list lv_select; it is shown or hidden as a whole when a dropdown
	 * opens or closes.
	 */
	LinearLayout ll_select;
	View view;
	MyAdapter adapter;
	MyAdapterSelect adaptereSelect;
	/**
	 * Layout params of lv_select, taken once in initView; each dropdown opening changes its height
	 * and sets it back on the list.
	 */
	ViewGroup.LayoutParams para;
	/**
	 * Each key array pairs by index with its label array to build the dropdown items; the key is
	 * what load sends to the server and the label is what the header shows.
	 */
	String[] keySort = new String[] { "1", "2", "3", "4" };
	String[] valSort = new String[] { SORT_VAL_01, SORT_VAL_02, SORT_VAL_03,
			SORT_VAL_04 };
	String[] keyResponsible = new String[] { "1", "2", "3", "4" };
	String[] valResponsible = new String[] { RESPONSIBLE_VAL_01,
			RESPONSIBLE_VAL_02, RESPONSIBLE_VAL_03, RESPONSIBLE_VAL_04 };
	/**
	 * The keys are not in numeric order: the fourth follow entry carries key "9", so picking it
	 * sets relation to "9", and entries five to nine carry "4" to "8".
	 */
	String[] keyFollow = new String[] { "1", "2", "3", "9", "4", "5", "6", "7",
			"8" };
	String[] valFollow = new String[] { FOLLOW_VAL_01, FOLLOW_VAL_02,
			FOLLOW_VAL_03, FOLLOW_VAL_04, FOLLOW_VAL_05, FOLLOW_VAL_06,
			FOLLOW_VAL_07, FOLLOW_VAL_08, FOLLOW_VAL_09 };
	// 是否是第一次进入
	Boolean IsFirst = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The views are built in a fixed order: fields first, then the dropdown items, then the
		// listeners, since initDate and initEvent rely on what initView found. The first load then
		// runs with the default filters sort "3", manager "1" and relation "1".
		super.onCreateView(inflater, container, savedInstanceState);

		view = inflater.inflate(R.layout.fragment_clue, null);
		initView(view);
		initDate();
		initEvent();
		load(1);
		return view;
	}

	/**
	 * 通过setUserVisibleHint判断是Fragment否可见
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Sets IsFirst to false the first time the fragment becomes visible; later visible or
		// hidden calls leave it false.
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {// 显示
			if (IsFirst) {
				// 第一次进入
				IsFirst = !IsFirst;
			}
		}
	}

	private void initView(View view) {

		ll_sort = (LinearLayout) view.findViewById(R.id.ll_sort);
		ll_responsible = (LinearLayout) view.findViewById(R.id.ll_responsible);
		ll_follow = (LinearLayout) view.findViewById(R.id.ll_follow);
		tv_sort = (TextView) view.findViewById(R.id.tv_sort);
		tv_responsible = (TextView) view.findViewById(R.id.tv_responsible);
		tv_follow = (TextView) view.findViewById(R.id.tv_follow);
		img_sort = (ImageView) view.findViewById(R.id.img_sort);
		img_responsible = (ImageView) view.findViewById(R.id.img_responsible);
		img_follow = (ImageView) view.findViewById(R.id.img_follow);
		lv = (XListView) view.findViewById(R.id.lv);
		lv_select = (ListView) view.findViewById(R.id.lv_select);
		ll_select = (LinearLayout) view.findViewById(R.id.ll_select);
		ll_deal = (LinearLayout) view.findViewById(R.id.ll_deal);
		v = view.findViewById(R.id.v);
		// Captured here so that onClick can resize the dropdown list without fetching its params
		// again.
		para = lv_select.getLayoutParams();
	}

	private void initEvent() {

		ll_sort.setOnClickListener(this);
		ll_responsible.setOnClickListener(this);
		ll_follow.setOnClickListener(this);
		// v is the overlay shown with the dropdown; tapping it closes the dropdown and resets
		// every arrow and open flag.
		v.setOnClickListener(this);// 隐藏下方页面
		lv.setPullLoadEnable(true); // 如果要上拉加载更多功能，则为true
		lv.setXListViewListener(this);// 执行XListViewListener接口函数
	}

	/**
	 * Builds the three dropdown item lists from the parallel key and label arrays, so each array
	 * pair must have the same length. The adapter made here is replaced whenever a dropdown opens.
	 */
	private void initDate() {
		for (int i = 0; i < keySort.length; i++) {
			Item item = new Item();
			item.key = keySort[i];
			item.val = valSort[i];
			mListSort.add(item);
		}
		for (int i = 0; i < keyResponsible.length; i++) {
			Item item = new Item();
			item.key = keyResponsible[i];
			item.val = valResponsible[i];
			mListResponsible.add(item);
		}
		for (int i = 0; i < keyFollow.length; i++) {
			Item item = new Item();
			item.key = keyFollow[i];
			item.val = valFollow[i];
			mListFollow.add(item);
		}
		adaptereSelect = new MyAdapterSelect(getActivity(), mListSort,1);
	}

	/**
	 * 网络请求
	 */
	String sort = "3";
	/**
	 * Current filter keys and page number, sent with every request and changed by the dropdown
	 * picks and the paging handlers.
	 */
	String manager = "1";
	String relation = "1";
	int page = 1;

	/**
	 * type 1 loads the first page and replaces the list; type 2 loads the current page and appends
	 * it. A blocking progress dialog covers each request, and both callbacks dismiss it before
	 * doing anything else.
	 */
	public void load(final int type) {
		AsyncHttpClient client = new AsyncHttpClient();
		// Timeout of 5000 ms for the request.
		client.setTimeout(5000);
		RequestParams params = new RequestParams();
		String url = "https://app.crm.example/apis/crm/leads/get-leads-list";
		params.put("user_id", SharedPrefUtil.getUserID());
		params.put("company_id", SharedPrefUtil.getCompID());
		params.put("sort", sort);
		params.put("manager", manager);
		params.put("relation", relation);
		// A first-page load starts the paging again, as the pull-down refresh does.
		if (1 == type) {
			page = 1;
		}
		params.put("page", page);

		final ProgressDialog dlg = ProgressDialog.show(getActivity(), "",
				"请稍等");
		client.get(url, params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				dlg.dismiss();
				try {
					// Parse errors and unexpected JSON are printed and ignored, so the list stays
					// as it was. A reply that JsonUtil.isSuccess rejects is ignored without a
					// message.
					JSONObject obj = new JSONObject(new String(responseBody));
					if (JsonUtil.isSuccess(obj)) {
						if (1 == type) {
							// The old leads are dropped before parsing, so a first-page reply with
							// no results leaves mList empty and shows the no-data view instead of
							// the list.
							mList.clear();
							List<ClueBean> list = JSON.parseArray(obj
									.getString("result"),
									ClueBean.class);
							if (list.size() == 0) {
							}
							if (list.size() == 0) {
								lv.setVisibility(View.GONE);
								view.findViewById(R.id.ll_noData).setVisibility(
										View.VISIBLE);
							} else {
								paint(list);
								lv.setVisibility(View.VISIBLE);
								view.findViewById(R.id.ll_noData).setVisibility(
										View.GONE);
							}
						} else if (2 == type) {
							List<ClueBean> list = JSON.parseArray(obj
									.getString("result"),
									ClueBean.class);
							// An empty later page adds nothing and leaves the adapter untouched.
							if (list.size() != 0) {
								paintMore(list);
							}

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				dlg.dismiss();
				// Only a failed load-more is rolled back; with page 3 requested and failed, page
				// returns to 2 so the next pull-up asks for 3 again. A failed first-page load
				// keeps page at 1.
				if (2 == type && page > 1) {
					page = page - 1;
				}
				// The fragment may already be detached when the callback runs, in which case
				// getActivity returns null and no toast is shown.
				if (getActivity() != null) {
					Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

	}

	/**
	 * Copies the results into mList and builds a new adapter on it, so each first-page load
	 * replaces the list's adapter.
	 */
	private void paint(List<ClueBean> list) {
		mList.clear();
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		adapter = new MyAdapter(getActivity(), mList);
		lv.setAdapter(adapter);
	}

	/**
	 * Appends to the same mList the adapter already holds, then tells the adapter to redraw. After
	 * page 2 or later it jumps to the last row so the new items come into view.
	 */
	private void paintMore(List<ClueBean> list) {
		for (int i = 0; i < list.size(); i++) {
			mList.add(list.get(i));
		}
		if (1 != page) {
			lv.setSelection(lv.getCount());
		}
		adapter.update(mList);
	}

	/**
	 * Puts every dropdown back in the closed state: down arrows and all three open flags true, so
	 * the next header tap opens its dropdown.
	 */
	private void clearDate() {
		img_sort.setImageResource(R.drawable.down2x);
		img_responsible.setImageResource(R.drawable.down2x);
		img_follow.setImageResource(R.drawable.down2x);
		isSort = true;
		isResponsible = true;
		isFollow = true;
	}

	/** 下拉框items内容 */
	private List<Item> mListSort = new ArrayList<Item>();
	private List<Item> mListResponsible = new ArrayList<Item>();
	private List<Item> mListFollow = new ArrayList<Item>();
	private List<ClueBean> mList = new ArrayList<ClueBean>();
	/**
	 * 控制下拉框是否打开
	 */
	private boolean isSort = true;
	private boolean isResponsible = true;
	private boolean isFollow = true;
	/**
	 * 排序方式
	 */
	public static final String SORT_KEY_01 = "1";
	public static final String SORT_KEY_02 = "2";
	public static final String SORT_KEY_03 = "3";
	public static final String SORT_KEY_04 = "4";
	public static final String SORT_VAL_01 = "按需联系时间";
	public static final String SORT_VAL_02 = "按分配/领取时间";
	public static final String SORT_VAL_03 = "按创建时间";
	public static final String SORT_VAL_04 = "按到期时间";
	/**
	 * 负责人
	 */
	public static final String RESPONSIBLE_KEY_01 = "1";
	public static final String RESPONSIBLE_KEY_02 = "2";
	public static final String RESPONSIBLE_KEY_03 = "3";
	public static final String RESPONSIBLE_KEY_04 = "4";
	public static final String RESPONSIBLE_VAL_01 = "全部";
	public static final String RESPONSIBLE_VAL_02 = "我负责的";
	public static final String RESPONSIBLE_VAL_03 = "我创建的";
	public static final String RESPONSIBLE_VAL_04 = "我管理的";
	/**
	 * 跟进（联系）
	 */
	public static final String FOLLOW_KEY_01 = "1";
	public static final String FOLLOW_KEY_02 = "2";
	public static final String FOLLOW_KEY_03 = "3";
	public static final String FOLLOW_KEY_04 = "9";
	public static final String FOLLOW_KEY_05 = "4";
	public static final String FOLLOW_KEY_06 = "5";
	public static final String FOLLOW_KEY_07 = "6";
	public static final String FOLLOW_KEY_08 = "7";
	public static final String FOLLOW_KEY_09 = "8";
	public static final String FOLLOW_VAL_01 = "全部";
	public static final String FOLLOW_VAL_02 = "今日需联系";
	public static final String FOLLOW_VAL_03 = "本周需联系";
	public static final String FOLLOW_VAL_04 = "本月需联系";
	public static final String FOLLOW_VAL_05 = "1天未联系";
	public static final String FOLLOW_VAL_06 = "3天未联系";
	public static final String FOLLOW_VAL_07 = "7天未联系";
	public static final String FOLLOW_VAL_08 = "15天未联系";
	public static final String FOLLOW_VAL_09 = "30天未联系";

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 200 is the one used when a lead row opens its detail screen, so an OK
		// result there reloads page one with the current filters.
		if (resultCode == getActivity().RESULT_OK) {
			switch (requestCode) {
			case 200:
				load(1);
				break;
			}
		}
	}

	/**
	 * One dropdown entry: key is the value sent to the server, val is the label shown.
	 */
	public static class Item {
		public String key;
		public String val;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.v:
			ll_select.setVisibility(View.GONE);
			clearDate();
			break;
		// Opening one dropdown first closes any other through clearDate, so only one is marked
		// open at a time. Each item is 45 dp high and the list shows at most 7 items: the 4 sort
		// items give 4 × 45 dp, the 9 follow items are held to 7 × 45 dp and the rest scroll.
		case R.id.ll_sort:
			if (isSort) {
				clearDate();
				if (mListSort.size() > 7) {
					para.height = MathUtil.dip2px(getActivity(), 45.0F) * 7;
				} else {
					para.height = MathUtil.dip2px(getActivity(), 45.0F)
							* mListSort.size();
				}
				lv_select.setLayoutParams(para);
				ll_select.setVisibility(View.VISIBLE);
				img_sort.setImageResource(R.drawable.up_gray);
				// The third argument tells the adapter which filter a tap sets: 0 sort, 1
				// responsible, 2 follow.
				adaptereSelect = new MyAdapterSelect(getActivity(), mListSort,0);
				lv_select.setAdapter(adaptereSelect);
				isSort = false;
			} else {
				ll_select.setVisibility(View.GONE);
				clearDate();
			}
			break;
		case R.id.ll_follow:
			if (isFollow) {
				clearDate();
				if (mListFollow.size() > 7) {
					para.height = MathUtil.dip2px(getActivity(), 45.0F) * 7;
				} else {
					para.height = MathUtil.dip2px(getActivity(), 45.0F)
							* mListFollow.size();
				}
				lv_select.setLayoutParams(para);
				ll_select.setVisibility(View.VISIBLE);
				img_follow.setImageResource(R.drawable.up_gray);
				adaptereSelect = new MyAdapterSelect(getActivity(), mListFollow,2);
				lv_select.setAdapter(adaptereSelect);
				isFollow = false;
			} else {
				ll_select.setVisibility(View.GONE);
				clearDate();
			}
			break;
		case R.id.ll_responsible:
			if (isResponsible) {
				clearDate();
				if (mListResponsible.size() > 7) {
					para.height = MathUtil.dip2px(getActivity(), 45.0F) * 7;
				} else {
					para.height = MathUtil.dip2px(getActivity(), 45.0F)
							* mListResponsible.size();
				}
				lv_select.setLayoutParams(para);
				ll_select.setVisibility(View.VISIBLE);
				img_responsible.setImageResource(R.drawable.up_gray);
				adaptereSelect = new MyAdapterSelect(getActivity(),
						mListResponsible,1);
				lv_select.setAdapter(adaptereSelect);
				isResponsible = false;
			} else {
				ll_select.setVisibility(View.GONE);
				clearDate();
			}
			break;
		}
	}

	private static class ViewHolder {
		TextView tv_name;
		TextView tv_time;
		LinearLayout ll;
	}

	private static class ViewHolderSelect {
		TextView tv_content;
		CheckBox cb;
	}

	/**
	 * Adapter for the dropdown entries; type chooses which filter field and header label an item
	 * tap updates.
	 */
	public class MyAdapterSelect extends BaseAdapter {
		Context mContext;
		List<Item> data;
		int type;

		MyAdapterSelect(Context context, List<Item> list,int type) {
			this.type = type;
			mContext = context;
			data = list;
		}

		public void update(List<Item> uplist) {
			data = uplist;
			notifyDataSetChanged();
		}

		/**
		 * Empties the list the adapter holds, which is the same list object passed in, and redraws
		 * through the fragment's current dropdown adapter.
		 */
		public void clear() {
			data.clear();
			adaptereSelect.notifyDataSetChanged();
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
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final Item item = (Item) getItem(position);
			ViewHolderSelect vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_select, null);
				vh = new ViewHolderSelect();
				vh.tv_content = (TextView) convertView
						.findViewById(R.id.item_tv_content);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolderSelect) convertView.getTag();
			}
			if (0 == position) {
				convertView.setVisibility(View.VISIBLE);
			}
			vh.tv_content.setText(item.val);
			// A new listener is set on each bind so a recycled row always acts for its current
			// position. The tap reads the entry from the filter list named by type, closes the
			// dropdown, stores the key, relabels the header and reloads page one.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					switch (type) {
					case 0:
						ll_select.setVisibility(View.GONE);
						clearDate();
						tv_sort.setText(mListSort.get(position).val);
						sort = mListSort.get(position).key;
						load(1);
						break;
					case 1:
						ll_select.setVisibility(View.GONE);
						clearDate();
						tv_responsible.setText(mListResponsible.get(position).val);
						manager = mListResponsible.get(position).key;
						load(1);
						break;
					case 2:
						ll_select.setVisibility(View.GONE);
						clearDate();
						tv_follow.setText(mListFollow.get(position).val);
						relation = mListFollow.get(position).key;
						load(1);
						break;
					}
				}
			});
			return convertView;
		}
	}

	/**
	 * Adapter for the lead rows; it shares mList with the fragment rather than holding its own
	 * copy.
	 */
	public class MyAdapter extends BaseAdapter {
		Context mContext;
		List<ClueBean> data;

		MyAdapter(Context context, List<ClueBean> list) {
			mContext = context;
			data = list;
		}

		public void update(List<ClueBean> uplist) {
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
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ClueBean item = (ClueBean) getItem(position);
			ViewHolder vh;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_clue, null);
				vh = new ViewHolder();
				vh.tv_name = (TextView) convertView
						.findViewById(R.id.item_tvName);
				vh.tv_time = (TextView) convertView
						.findViewById(R.id.item_tvTime);
				vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.tv_name.setText(item.getContacts_name());
			// next_date is reformatted from year-month-day into the long form with the suffix
			// added; if it can't be parsed, the exception is printed and the time text is left
			// unchanged.
			try {
				vh.tv_time.setText(DateUtil.changeDateStr(item.getNext_date(),
						"yyyy-MM-dd", "yyyy年MM月dd日")
						+ "待联系");
			} catch (ParseException e) {
				e.printStackTrace();
			}

			// The tap opens ClueInfoActivity05 with the lead's id and formatted contact date,
			// using request code 200 so onActivityResult can reload the list.
			vh.ll.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ClueInfoActivity05.class);
					try {

						intent.putExtra("nextDate", DateUtil.changeDateStr(
								item.getNext_date(), "yyyy-MM-dd", "yyyy年MM月dd日")
								+ "待联系");
					} catch (ParseException e) {
						e.printStackTrace();
					}
					intent.putExtra("clueID", item.getId());
					startActivityForResult(intent, 200);
				}
			});

			return convertView;
		}
	}

	/**
	 * Ends the list's refresh and load-more indicators.
	 */
	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
	}

	/**
	 * Created on the thread that builds the fragment, so the delayed refresh and load-more tasks
	 * run on that thread.
	 */
	private Handler mHandler = new Handler();

	@Override
	public void onRefresh() {
		// Runs 500 ms later, then clears the current leads, resets to page one and reloads it.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mList.clear();
				page = 1;
				// adapter is only created once a non-empty list has loaded
				if (adapter != null) {
					adapter.clear();
				}
				load(1);
				onLoad();
			}
		}, 500);
	}

	@Override
	public void onLoadMore() {
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// page goes up before the request and is rolled back on failure, but not on an
				// empty reply.
				page = page + 1;
				load(2);
				onLoad();
			}
		}, 500);
	}
}
