/*
 * Shows the signed-in user's customer list with four dropdown filters: sort order, responsible
 * scope, follow-up window and customer level. Tapping a filter tab opens one shared popup list,
 * and picking an entry stores its key in the matching filter field and reloads the list from the
 * first page. LoadData and LoadMoreData send the current filter fields to the customer-list
 * endpoint and append the parsed CusBeans to mlist, which the list adapter reads directly. The
 * pull-to-refresh and load-more callbacks from XListView run through mHandler after a short delay,
 * and onResume always triggers a fresh reload.
 */
package com.talvalor.officetwo.activity.work.customer;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.CusBeans;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;
import com.talvalor.officetwo.util.XListView.IXListViewListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 客户管理Fragment
 */
public class FragmentCustomer extends Fragment implements OnClickListener, IXListViewListener {
    /**
     * Each filter has a clickable tab layout, a label that shows the chosen value and an arrow
     * image that flips between down and up while its popup is open.
     */
    private LinearLayout ll_sort;
    private LinearLayout ll_responsible;
    private LinearLayout ll_follow;
    private LinearLayout ll_level;
    private TextView tv_sort;
    private TextView tv_responsible;
    private TextView tv_follow;
    private TextView tv_level;
    private ImageView img_sort;
    private ImageView img_responsible;
    private ImageView img_follow;
    private ImageView img_level;
    /**
     * ll_select holds the popup lv_select. It is shown for whichever tab was tapped and hidden
     * again by tapping the backdrop view v, the same tab, or an entry.
     */
    private LinearLayout ll_select;
    /**
     * Made visible instead of the customer list when a load succeeds with no customers.
     */
    private LinearLayout ll_schedule;
    private ListView lv_select;
    private LinearLayout ll_deal;
    private View v;
    /**
     * The FOLLOW keys are sent as the follow request parameter, and the matching FOLLOW values are
     * the labels shown in the popup and on the tab.
     */
    public static final String FOLLOW_KEY_01 = "0";
    public static final String FOLLOW_KEY_02 = "1";
    public static final String FOLLOW_KEY_03 = "2";
    public static final String FOLLOW_KEY_04 = "3";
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
    /**
     * The LEVEL keys are sent as the level parameter. Key "0" goes with the "all" label, and the
     * letters go with the matching grade labels.
     */
    public static final String LEVEL_KEY_01 = "0";
    public static final String LEVEL_KEY_02 = "A";
    public static final String LEVEL_KEY_03 = "B";
    public static final String LEVEL_KEY_04 = "C";
    public static final String LEVEL_KEY_05 = "D";
    public static final String LEVEL_KEY_06 = "E";
    public static final String LEVEL_VAL_01 = "全部";
    public static final String LEVEL_VAL_02 = "A级";
    public static final String LEVEL_VAL_03 = "B级";
    public static final String LEVEL_VAL_04 = "C级";
    public static final String LEVEL_VAL_05 = "D级";
    public static final String LEVEL_VAL_06 = "E级";
    /**
     * The RESPONSIBLE keys are sent under the request parameter named mamager.
     */
    public static final String RESPONSIBLE_KEY_01 = "0";
    public static final String RESPONSIBLE_KEY_02 = "1";
    public static final String RESPONSIBLE_KEY_03 = "2";
    public static final String RESPONSIBLE_KEY_04 = "3";
    public static final String RESPONSIBLE_VAL_01 = "全部";
    public static final String RESPONSIBLE_VAL_02 = "我负责的";
    public static final String RESPONSIBLE_VAL_03 = "我创建的";
    public static final String RESPONSIBLE_VAL_04 = "我管理的";
    /**
     * The SORT keys are sent as the sort parameter, and they start at "1" rather than "0" like the
     * other groups.
     */
    public static final String SORT_KEY_01 = "1";
    public static final String SORT_KEY_02 = "2";
    public static final String SORT_VAL_01 = "按需联系时间";
    public static final String SORT_VAL_02 = "按转化创建时间";
    /**
     * Each key array must have the same length as its value array, because initData reads both
     * with the same index.
     */
    String[] keySort = { SORT_KEY_01, SORT_KEY_02 };
    String[] valSort = { SORT_VAL_01, SORT_VAL_02 };
    String[] keyResponsible = { RESPONSIBLE_KEY_01, RESPONSIBLE_KEY_02,
            RESPONSIBLE_KEY_03, RESPONSIBLE_KEY_04 };
    String[] valResponsible = { RESPONSIBLE_VAL_01, RESPONSIBLE_VAL_02,
            RESPONSIBLE_VAL_03, RESPONSIBLE_VAL_04 };
    String[] keyFollow = { FOLLOW_KEY_01, FOLLOW_KEY_02, FOLLOW_KEY_03,
            FOLLOW_KEY_04, FOLLOW_KEY_05, FOLLOW_KEY_06, FOLLOW_KEY_07,
            FOLLOW_KEY_08, FOLLOW_KEY_09 };
    String[] valFollow = { FOLLOW_VAL_01, FOLLOW_VAL_02, FOLLOW_VAL_03,
            FOLLOW_VAL_04, FOLLOW_VAL_05, FOLLOW_VAL_06, FOLLOW_VAL_07,
            FOLLOW_VAL_08, FOLLOW_VAL_09 };
    String[] keyLevel = { LEVEL_KEY_01, LEVEL_KEY_02, LEVEL_KEY_03,
            LEVEL_KEY_04, LEVEL_KEY_05, LEVEL_KEY_06 };
    String[] valLevel = { LEVEL_VAL_01, LEVEL_VAL_02, LEVEL_VAL_03,
            LEVEL_VAL_04, LEVEL_VAL_05, LEVEL_VAL_06 };
    /**
     * These are the filter values sent with every list request. They keep their initial values
     * until the user picks an entry in the matching popup.
     */
    String sort = "", level =" " ,mamager =" " ,follow = " ";
    /**
     * A true flag means that tab's popup is closed, so the next tap opens it. clearDate sets all
     * four flags back to true.
     */
    private boolean isSort = true;
    private boolean isResponsible = true;
    private boolean isFollow = true;
    private boolean isLevel = true;

    /**
     * One popup entry: key is the value sent to the server and val is the text shown.
     */
    public static class Item {
        public String key;
        public String val;
    }

    private List<Item> mListSort = new ArrayList<Item>();
    private List<Item> mListResponsible = new ArrayList<Item>();
    private List<Item> mListFollow = new ArrayList<Item>();
    private List<Item> mListLevel = new ArrayList<Item>();
    /**
     * This is the single list that backs the customer adapter, because MyAdapter keeps this same
     * reference. Clearing or appending here changes what the list view shows once the adapter is
     * notified.
     */
    private List<CusBeans> mlist = new ArrayList<CusBeans>();
    MyAdapterSelect adaptereSelect;
    XListView lv;
    MyAdapter adapter;
    /**
     * These are the layout params of lv_select, read once in initView. Each tab tap changes their
     * height and applies them again.
     */
    ViewGroup.LayoutParams para;
    View view;
    /**
     * The page number sent by LoadMoreData. It is reset to 1 on refresh and raised by one on each
     * load-more.
     */
    int page=1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // initView must run before initEvent, because initEvent attaches listeners to the views it
        // looks up. initData only builds the popup lists and does no network work.
        view = inflater.inflate(R.layout.fragment_cust, null);
        initView(view);
        initData();
        initEvent();

        return view;
    }

    private void initView(View view) {

        ll_sort = (LinearLayout) view.findViewById(R.id.ll_order);
        ll_responsible = (LinearLayout) view.findViewById(R.id.ll_fz);
        ll_follow = (LinearLayout) view.findViewById(R.id.ll_follow);
        ll_level = (LinearLayout) view.findViewById(R.id.ll_level);
        tv_sort = (TextView) view.findViewById(R.id.tv_order);
        tv_responsible = (TextView) view.findViewById(R.id.tv_fz);
        tv_follow = (TextView) view.findViewById(R.id.tv_follow);
        tv_level = (TextView) view.findViewById(R.id.tv_level);
        img_sort = (ImageView) view.findViewById(R.id.img_orderby);
        img_responsible = (ImageView) view.findViewById(R.id.img_fz);
        img_follow = (ImageView) view.findViewById(R.id.img_follow);
        img_level = (ImageView) view.findViewById(R.id.img_level);

        lv = (XListView) view.findViewById(R.id.lv);

        lv_select = (ListView) view.findViewById(R.id.lv_select);
        ll_select = (LinearLayout) view.findViewById(R.id.ll_select);

        ll_deal = (LinearLayout) view.findViewById(R.id.ll_deal);
        v = view.findViewById(R.id.v);

        ll_schedule = (LinearLayout) view.findViewById(R.id.ll_schedule);

        // The params object is kept so that onClick can resize the popup without looking up the
        // view each time.
        para = lv_select.getLayoutParams();
    }

    private void initEvent() {
        ll_sort.setOnClickListener(this);
        ll_responsible.setOnClickListener(this);
        ll_follow.setOnClickListener(this);
        ll_level.setOnClickListener(this);
        v.setOnClickListener(this);
        // Turns on the load-more footer. The listener set next routes pull and load-more gestures
        // to onRefresh and onLoadMore.
        lv.setPullLoadEnable(true);
        lv.setXListViewListener(this);
    }
    @Override
    public void onResume() {
    	// 我的客户界面
    	super.onResume();
    	// Every time the fragment resumes, the list is reloaded from page 1, so changes made on a
    	// detail screen show up when the user returns.
    	refreshData();

    }

    /**
     * Zips each key array with its value array into Item lists, one list per filter. The popup
     * adapters are built from these lists.
     */
    private void initData() {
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

        for (int i = 0; i < keyLevel.length; i++) {
            Item item = new Item();
            item.key = keyLevel[i];
            item.val = valLevel[i];
            mListLevel.add(item);
        }

        // Starts as a sort-type adapter. It is not attached to lv_select until a tab is tapped,
        // and each tap replaces it.
        adaptereSelect = new MyAdapterSelect(getActivity(), mListSort, 0);

    }

    /**
     * Puts every arrow back to the down image and marks every popup as closed. The open branches
     * call it first so that only the newly opened tab shows the up arrow.
     */
    private void clearDate() {
        img_sort.setImageResource(R.drawable.down2x);
        img_responsible.setImageResource(R.drawable.down2x);
        img_follow.setImageResource(R.drawable.down2x);
        img_level.setImageResource(R.drawable.down2x);
        isSort = true;
        isResponsible = true;
        isFollow = true;
        isLevel = true;
    }

    /**
     * Each tab toggles: when closed, it sizes and shows the popup with its own Item list and type
     * code. When open, it hides the popup and resets all tabs.
     */
    @Override
    public void onClick(View arg0) {
        switch (arg0.getId()) {
        // The backdrop view closes whatever popup is open without changing any filter.
        case R.id.v:
            ll_select.setVisibility(View.GONE);
            clearDate();
            break;

        case R.id.ll_follow:
            if (isFollow) {
                clearDate();
                // The popup height is 45dp per row, capped at seven rows. Follow has 9 entries, so
                // it gets 7 × 45dp = 315dp and scrolls. Level has 6 entries, so it gets 6 × 45dp =
                // 270dp.
                if (mListFollow.size() > 7) {
                    para.height = MathUtil.dip2px(getActivity(), 45) * 7;
                } else {
                    para.height = MathUtil.dip2px(getActivity(), 45)
                            * mListFollow.size();
                }
                lv_select.setLayoutParams(para);
                ll_select.setVisibility(View.VISIBLE);
                img_follow.setImageResource(R.drawable.up_gray);
                adaptereSelect = new MyAdapterSelect(getActivity(),
                        mListFollow, 2);
                lv_select.setAdapter(adaptereSelect);
                isFollow = false;
            } else {
                ll_select.setVisibility(View.GONE);
                clearDate();
            }
            break;

        case R.id.ll_level:
            if (isLevel) {
                clearDate();
                if (mListLevel.size() > 7) {
                    para.height = MathUtil.dip2px(getActivity(), 45) * 7;
                } else {
                    para.height = MathUtil.dip2px(getActivity(), 45)
                            * mListLevel.size();
                }
                lv_select.setLayoutParams(para);
                ll_select.setVisibility(View.VISIBLE);
                img_level.setImageResource(R.drawable.up_gray);
                adaptereSelect = new MyAdapterSelect(getActivity(), mListLevel,
                        3);
                lv_select.setAdapter(adaptereSelect);
                isLevel = false;
            } else {
                ll_select.setVisibility(View.GONE);
                clearDate();
            }
            break;

        // The same open and close logic as the other tabs, using the sort list and type code 0.
        case R.id.ll_order:
            if (isSort) {
                if (mListSort.size() > 7) {
                    para.height = MathUtil.dip2px(getActivity(), 45) * 7;
                } else {
                    para.height = MathUtil.dip2px(getActivity(), 45)
                            * mListSort.size();
                }
                lv_select.setLayoutParams(para);
                ll_select.setVisibility(View.VISIBLE);
                img_sort.setImageResource(R.drawable.up_gray);
                adaptereSelect = new MyAdapterSelect(getActivity(), mListSort, 0);
                lv_select.setAdapter(adaptereSelect);
                isSort = false;
            } else {
                ll_select.setVisibility(View.GONE);
                clearDate();
            }
            break;
        // The "fz" views belong to the responsible filter, which uses type code 1.
        case R.id.ll_fz:
            if (isResponsible) {
                clearDate();
                if (mListResponsible.size() > 7) {
                    para.height = MathUtil.dip2px(getActivity(), 45) * 7;
                } else {
                    para.height = MathUtil.dip2px(getActivity(), 45)
                            * mListResponsible.size();
                }
                lv_select.setLayoutParams(para);
                ll_select.setVisibility(View.VISIBLE);
                img_responsible.setImageResource(R.drawable.up_gray);
                adaptereSelect = new MyAdapterSelect(getActivity(),
                        mListResponsible, 1);
                lv_select.setAdapter(adaptereSelect);
                isResponsible = false;
            } else {
                ll_select.setVisibility(View.GONE);
                clearDate();
            }
            break;
        default:
            break;
        }
    }

    /**
     * Caches the text view of a popup row, so a recycled row skips the findViewById call.
     */
    private static class ViewHolderSelect {
        TextView tv_content;
    }


    /**
     * Popup adapter. type selects which filter a tapped row updates: 0 sort, 1 responsible, 2
     * follow, 3 level, matching the codes passed in onClick.
     */
    public class MyAdapterSelect extends BaseAdapter {
        List<Item> data;
        Context mContext;
        int type;

        MyAdapterSelect(Context context, List<Item> list, int type) {
            this.type = type;
            this.mContext = context;
            this.data = list;
        }

        /**
         * Points the adapter at a new list and redraws it. Nothing in this fragment calls it.
         */
        public void update(List<Item> uplist) {
            data = uplist;
            notifyDataSetChanged();
        }

        /**
         * data is the same list object that was passed in, so this empties that filter's Item list
         * itself. It then notifies the adapter stored in adaptereSelect rather than this one.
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
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final Item item = (Item) getItem(position);
            ViewHolderSelect vh;
            // Inflates a row and its holder only when there is no recycled view to reuse.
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
            if (position == 0) {
                convertView.setVisibility(View.VISIBLE);
            }
            vh.tv_content.setText(item.val);

            // Each bind sets a new listener that captures this row's position. The position
            // indexes the source filter list directly, and it matches data because the adapter was
            // built from that list.
            convertView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    switch (type) {
                    case 0:
                        ll_select.setVisibility(View.GONE);
                        // Closes the popup and resets the tabs, shows the chosen label, stores the
                        // chosen key, then reloads from page 1 with the new filter.
                        clearDate();
                        tv_sort.setText(mListSort.get(position).val);
                        sort = mListSort.get(position).key;
                        refreshData();
                        break;
                    case 1:
                        ll_select.setVisibility(View.GONE);
                        clearDate();
                        tv_responsible.setText(mListResponsible.get(position).val);
                        mamager = mListResponsible.get(position).key;
                        refreshData();
                        break;
                    case 2:
                        ll_select.setVisibility(View.GONE);
                        clearDate();
                        tv_follow.setText(mListFollow.get(position).val);
                        follow = mListFollow.get(position).key;
                        refreshData();
                        break;
                    case 3:
                        ll_select.setVisibility(View.GONE);
                        clearDate();
                        tv_level.setText(mListLevel.get(position).val);
                        level = mListLevel.get(position).key;
                        refreshData();
                        break;

                    default:
                        break;
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Caches the avatar, name and time views of a customer row.
     */
    private static class ViewHolder {
        ImageCircleView img_header_pic;
        TextView tv_name;
        TextView tv_time;
    }

    /**
     * Customer list adapter over mlist. It binds name, avatar and last-contact text, and opens the
     * detail screen that matches each row's type.
     */
    public class MyAdapter extends BaseAdapter {
        List<CusBeans> data;
        Context mContext;

        MyAdapter(Context context, List<CusBeans> list) {
            this.mContext = context;
            this.data = list;
        }

        public void update(List<CusBeans> uplist) {
            data = uplist;
            notifyDataSetChanged();
        }

        /**
         * Empties the shared mlist and notifies the adapter field, which setAdapter always points
         * at this fragment's current MyAdapter.
         */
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

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            final CusBeans item = (CusBeans) getItem(position);
            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_cus, null);
                vh = new ViewHolder();
                vh.tv_name = (TextView) convertView.findViewById(R.id.tv_cus_name);
                vh.tv_time = (TextView) convertView.findViewById(R.id.tv_cus_content);
                vh.img_header_pic = (ImageCircleView) convertView.findViewById(R.id.item_head_pic);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();

            }

            // Type "1" rows show the username and type "2" rows show the company name. Any other
            // type leaves the name text unchanged.
            if ("1".equals(item.getType())) {
                vh.tv_name.setText(item.getUsername());
            } else if ("2".equals(item.getType())) {
                vh.tv_name.setText(item.getCompany_name());
            }
            // The avatar URL is a fixed server base plus head_pic. Picasso fetches it in the
            // background and fills the circle view.
            Picasso.with(getActivity()).load("http://app.crm-host.example/" + item.getHead_pic()).into(vh.img_header_pic);
            vh.tv_time.setText(item.getLast_time());
            // A last_time_status of "1" shows the time in gray and "2" shows it in the red color
            // resource. Other values keep the view's current color.
            if ("1".equals(item.getLast_time_status())) {
                vh.tv_time.setTextColor(Color.GRAY);
            } else if ("2".equals(item.getLast_time_status())) {
                vh.tv_time.setTextColor(getResources().getColor(R.color.tv_color_red));
            }

            // The intent's target is set inside the click handler. Type "1" opens the personal
            // customer detail, type "2" opens the company detail, and both get customer_id and
            // type extras.
            final Intent intent = new Intent();
            convertView.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    String customer_id = item.getId();
                    String type = item.getType();
                    if ("1".equals(item.getType())) {
                        intent.setClass(mContext, PerCustomerDetailActivity.class);
                        intent.putExtra("customer_id", customer_id);
                        intent.putExtra("type", type);

                    } else if ("2".equals(item.getType())) {
                        intent.setClass(mContext, ComCustomerDetailActivity.class);
                        intent.putExtra("customer_id", customer_id);
                        intent.putExtra("type", type);
                    }
                    startActivity(intent);
                }
            });

            return convertView;
        }
    }
    /**
     * Requests the first page with the current filters and appends the results to mlist.
     * refreshData and onRefresh clear mlist before calling it, so the list ends up holding only
     * this response.
     */
    public void LoadData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.crm-host.example/apis/crm/customer/custorm-list";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("sort", sort);
        params.put("level", level);
        params.put("mamager", mamager);
        params.put("follow", follow);
        // The page sent here is fixed at 1. Only LoadMoreData sends the page field.
        params.put("page", 1);
        // The modal dialog is dismissed in both the success and failure callbacks, so each request
        // closes its own dialog.
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");

        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                dlg.dismiss();
                try {
                    // The result array is read before the success check. A body that is not JSON
                    // or has no result array throws, and the catch below only logs it.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JSONArray result = obj.getJSONArray("result");

                    // Rows are parsed only when JsonUtil.isSuccess accepts the response. A
                    // rejected response changes neither the list nor the empty view.
                    if (JsonUtil.isSuccess(obj)) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject itemObj = result.getJSONObject(i);
                            CusBeans cuslist = new CusBeans();
                            cuslist.setId(itemObj.getString("id"));
                            cuslist.setHead_pic(itemObj.getString("head_pic"));
                            cuslist.setCompany_name(itemObj.getString("company_name"));
                            cuslist.setLevel(itemObj.getString("level"));
                            cuslist.setStatus(itemObj.getString("status"));
                            cuslist.setType(itemObj.getString("type"));
                            cuslist.setUsername(itemObj.getString("username"));
                            cuslist.setStatus(itemObj.getString("status"));
                            cuslist.setLast_time(itemObj.getString("last_time"));
                            cuslist.setLast_time_status(itemObj.getString("last_time_status"));
                            mlist.add(cuslist);

                            // This runs once per parsed row. Each pass installs a new MyAdapter
                            // over mlist, so adapter is guaranteed non-null whenever mlist holds
                            // data, which refreshData relies on.
                            setAdapter();
                            adapter.notifyDataSetChanged();
                        }

                        // After a successful parse, the empty-state layout replaces the list when
                        // mlist is still empty. For example, a result array of length 0 on a first
                        // load shows ll_schedule.
                        if (mlist.size() == 0 ) {
                            ll_schedule.setVisibility(View.VISIBLE);
                            lv.setVisibility(View.GONE);
                        } else {
                            ll_schedule.setVisibility(View.GONE);
                            lv.setVisibility(View.VISIBLE);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reads the server message and discards it. Any exception, including one from a
            // missing body, is only logged.
            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                dlg.dismiss();
                try {
                    new JSONObject(new String(responseBody)).getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
    /**
     * Fetches the page number in page with the current filters and appends the rows after the ones
     * already in mlist. Unlike LoadData, it shows a toast when the response is not accepted.
     */
    private void LoadMoreData() {
        AsyncHttpClient client = new AsyncHttpClient();
        RequestParams params = new RequestParams();
        String url = "http://app.crm-host.example/apis/crm/customer/custorm-list";

        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("sort", sort);
        params.put("level", level);
        params.put("mamager", mamager);
        params.put("follow", follow);
        params.put("page", page);

        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");

        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JSONArray result = obj.getJSONArray("result");

                    if (JsonUtil.isSuccess(obj)) {
                        for (int i = 0; i < result.length(); i++) {
                            JSONObject itemObj = result.getJSONObject(i);
                            CusBeans cuslist = new CusBeans();
                            cuslist.setId(itemObj.getString("id"));
                            cuslist.setHead_pic(itemObj.getString("head_pic"));
                            cuslist.setCompany_name(itemObj.getString("company_name"));
                            cuslist.setLevel(itemObj.getString("level"));
                            cuslist.setStatus(itemObj.getString("status"));
                            cuslist.setType(itemObj.getString("type"));
                            cuslist.setUsername(itemObj.getString("username"));
                            cuslist.setStatus(itemObj.getString("status"));
                            cuslist.setLast_time(itemObj.getString("last_time"));
                            cuslist.setLast_time_status(itemObj.getString("last_time_status"));
                            mlist.add(cuslist);
                            setAdapter();
                            adapter.notifyDataSetChanged();
                        }
                        // On pages after the first, the list scrolls to its last position so the
                        // new rows come into view. The update call then redraws with the same
                        // mlist reference.
                        if (1 != page)
                        lv.setSelection (lv.getCount());
                        adapter.update (mlist);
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
                    new JSONObject(new String(responseBody)).getString("message");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Creates the customer adapter over the shared mlist and attaches it to the XListView,
     * replacing any earlier adapter.
     */
    protected void setAdapter() {
        adapter = new MyAdapter (getActivity(), mlist);
        lv.setAdapter(adapter);
    }
    /**
     * Only notifies when mlist has rows, because the adapter exists only after a load has added at
     * least one row. page is reset so that later load-more calls continue from 2.
     */
    private void refreshData() {
        if (mlist.size() != 0) {
        mlist.clear();
        adapter.notifyDataSetChanged();
        }
        page = 1;
        LoadData();
    }

    /**
     * Stops the XListView refresh and load-more indicators. The callers invoke it right after
     * starting a request, not when the response arrives.
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
    }


    /* 刷新 */
    @Override
    public void onRefresh() {
         // The reload runs 500ms later on mHandler's thread, which is the main thread, because the
         // handler is created as a field of the fragment.
         mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // mlist and adapter.data are the same list, so adapter.clear only notifies about a
                // list that is already empty. The null check covers a refresh before any data has
                // loaded.
                mlist.clear();
                page = 1;
                if (adapter != null) {
                    adapter.clear();
                }
                LoadData();
                onLoad();
            }
        }, 500);
    }

    /* 加载数据 */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Advances the page before the request, so the first load-more asks for page 2
                // after a refresh or resume.
                page = page + 1;
                LoadMoreData();
                onLoad();
            }
        }, 500);
    }

    /**
     * Besides running the delayed refresh and load-more tasks, this handler processes what code
     * 998. For that code, msg.obj must be a list with an ImageView at index 0 and a Bitmap at
     * index 1.
     */
    public Handler mHandler = new Handler() {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case 998:
                List<Object> list = (List<Object>) msg.obj;
                // list.get(1) needs at least two elements, so a shorter list throws here instead
                // of being skipped. When both elements are present, the bitmap is stretched to
                // fill the image view.
                if (null != list && null != list.get(0) && null != list.get(1)) {
                    ImageView im = (ImageView) list.get(0);
                    im.setScaleType(ScaleType.FIT_XY);
                    Bitmap bit = (Bitmap) list.get(1);
                    im.setImageBitmap(bit);
                }
                break;
            default:
                break;
            }
        }
    };




}
