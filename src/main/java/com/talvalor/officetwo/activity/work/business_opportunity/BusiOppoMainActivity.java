/*
 * Shows a paged list of business-opportunity records fetched from a server and filtered by five
 * drop-down selectors: sort order, responsibility, follow-up window, stage and level. A filter
 * change, a pull-down refresh, or a RESULT_OK return from a started screen each calls load(1),
 * which asks for page 1 and rebuilds the list. A load-more raises page and calls load(2), which
 * appends rows. The five selectors share one popup, ll_select with lv_select, whose adapter is
 * swapped for each filter; the is* flags and arrow icons track which one is open, and clearDate
 * resets them all before another opens. The filter keys held in sort, manager, follow, status_id
 * and level go out with every request.
 */
package com.talvalor.officetwo.activity.work.business_opportunity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.squareup.picasso.Picasso;
import com.tarena.utils.ImageCircleView;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.work.customer.ComCustomerDetailActivity;
import com.talvalor.officetwo.activity.work.customer.PerCustomerDetailActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.beans.BusiOppoBean;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.MathUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Acts as the XListView listener so pull-down and pull-up gestures reach onRefresh and onLoadMore;
 * initEvent registers it.
 */
public class BusiOppoMainActivity extends BaseActivity implements XListView.IXListViewListener {
    /**
     * Main result list; it is hidden and ll_noData shown instead when a first-page load returns no
     * rows or the server reports failure.
     */
    XListView lv;
    /**
     * Popup list inside ll_select, shared by all five filters; its height is set from the chosen
     * filter's item count each time it opens.
     */
    ListView lv_select;
    /**
     * Adapter over mList; paint and the failure branch of load build a new one, while paintMore
     * updates the existing one in place.
     */
    MyAdapter adapter;
    /**
     * Adapter currently attached to lv_select; each time a filter popup opens, a new one is made
     * with that filter's type code.
     */
    MyAdapterSelect adaptereSelect;
    private LinearLayout ll_goback;
    private LinearLayout ll_addBusiOppo;
    private LinearLayout ll_select;
    private ImageView img_level;
    private ImageView img_follow;
    private ImageView img_stage;
    private ImageView img_responsible;
    private ImageView img_sort;
    private TextView tv_title;
    private TextView tv_sort;
    private TextView tv_responsible;
    private TextView tv_level;
    private TextView tv_follow;
    private TextView tv_stage;


    /**
     * keySort and valSort are parallel arrays: the entry at index i of the key array is sent to
     * the server, and the entry at the same index of the val array is the label shown. Both must
     * keep the same order, and the same pairing holds for the manager, follow, status and level
     * arrays below.
     */
    String[] keySort = {"1", "2"};
    String[] valSort = {"按需联系时间", "按创建或转化时间"};
    /**
     * Named copies of the sort keys and labels in the arrays above; they are separate literals, so
     * editing one set leaves the other as it was.
     */
    public static final String SORT_KEY_01 = "1", SORT_KEY_02 = "2",
            SORT_VAL_01 = "按需联系时间", SORT_VAL_02 = "按创建或转化时间";

    /**
     * Key "0" is the first entry and matches the default value of the manager field, so the list
     * opens with that choice.
     */
    String[] keyManager = {"0", "1", "2", "3"};
    String[] valManager = {"全部", "我负责的", "我创建的", "我管理的"};
    public static final String MANAGER_KEY_01 = "0", MANAGER_KEY_02 = "1",
            MANAGER_KEY_03 = "2", MANAGER_KEY_04 = "3",
            MANAGER_VAL_01 = "全部", MANAGER_VAL_02 = "我负责的",
            MANAGER_VAL_03 = "我创建的", MANAGER_VAL_04 = "我管理的";

    /**
     * Nine follow-up choices, more than seven, so the popup height is capped at seven rows and the
     * rest are reached by scrolling.
     */
    String[] keyFollow = {"0", "1", "2", "3", "4", "5", "6", "7", "8"};
    String[] valFollow = {"全部", "今日需联系", "本周需联系", "本月需联系", "1天未联系", "3天未联系",
            "7天未联系", "15天未联系", "30天未联系"};
    public static final String FOLLOW_KEY_01 = "0", FOLLOW_KEY_02 = "1",
            FOLLOW_KEY_03 = "2", FOLLOW_KEY_04 = "3", FOLLOW_KEY_05 = "4",
            FOLLOW_KEY_06 = "5", FOLLOW_KEY_07 = "6", FOLLOW_KEY_08 = "7",
            FOLLOW_KEY_09 = "8",
            FOLLOW_VAL_01 = "全部", FOLLOW_VAL_02 = "今日需联系",
            FOLLOW_VAL_03 = "本周需联系", FOLLOW_VAL_04 = "本月需联系",
            FOLLOW_VAL_05 = "1天未联系", FOLLOW_VAL_06 = "3天未联系",
            FOLLOW_VAL_07 = "7天未联系", FOLLOW_VAL_08 = "15天未联系",
            FOLLOW_VAL_09 = "30天未联系";

    /**
     * Seven stage choices, exactly the cap, so the popup is seven rows tall whichever branch of
     * the height check runs.
     */
    String[] keyStatus = {"0", "1", "2", "3", "4", "5", "6"};
    String[] valStatus = {"全部", "初步接洽", "立项跟踪", "拟定方案报价", "签约谈判", "赢单",
            "输单"};
    public static final String STATUS_KEY_01 = "0", STATUS_KEY_02 = "1",
            STATUS_KEY_03 = "2", STATUS_KEY_04 = "3", STATUS_KEY_05 = "4",
            STATUS_KEY_06 = "5", STATUS_KEY_07 = "6",
            STATUS_VAL_01 = "全部", STATUS_VAL_02 = "初步接洽",
            STATUS_VAL_03 = "立项跟踪", STATUS_VAL_04 = "拟定方案报价",
            STATUS_VAL_05 = "签约谈判", STATUS_VAL_06 = "赢单",
            STATUS_VAL_07 = "输单";

    /**
     * Six level choices; key "0" matches the default value of the level field.
     */
    String[] keyLevel = {"0", "1", "2", "3", "4", "5"};
    String[] valLevel = {"全部", "A级", "B级", "C级", "D级", "E级"};
    public static final String LEVEL_KEY_01 = "0", LEVEL_KEY_02 = "1",
            LEVEL_KEY_03 = "2", LEVEL_KEY_04 = "3", LEVEL_KEY_05 = "4",
            LEVEL_KEY_06 = "5",
            LEVEL_VAL_01 = "全部", LEVEL_VAL_02 = "A级",
            LEVEL_VAL_03 = "B级", LEVEL_VAL_04 = "C级", LEVEL_VAL_05 = "D级",
            LEVEL_VAL_06 = "E级";

    /**
     * initData builds these Item lists once from the parallel arrays; MyAdapterSelect shows them,
     * and its click handler reads the chosen key and label back from them by position.
     */
    private List<Item> mListSort = new ArrayList<Item>();
    private List<Item> mListManager = new ArrayList<Item>();
    private List<Item> mListFollow = new ArrayList<Item>();
    private List<Item> mListStatus = new ArrayList<Item>();
    private List<Item> mListLevel = new ArrayList<Item>();

    /**
     * True means that filter's popup is closed, so the next tap on its bar opens it. At most one
     * flag is false at a time, because clearDate resets all five before any one is cleared.
     */
    private boolean isSort = true;
    private boolean isManager = true;
    private boolean isFollow = true;
    private boolean isStatus = true;
    private boolean isLevel = true;

    /**
     * Rows behind the main list; MyAdapter holds this same list object, so clearing or appending
     * here changes what the adapter shows once it is notified.
     */
    private List<BusiOppoBean> mList = new ArrayList<BusiOppoBean>();
    /**
     * Current filter keys, sent with every request; each default is the first key of its array and
     * is replaced by the key of the row tapped in the popup.
     */
    String sort = "1";
    String manager = "0";
    String follow = "0";
    String status_id = "0";
    String level = "0";
    /**
     * Page number sent to the server: first-page loads reset it to 1, onLoadMore raises it, and
     * onFailure lowers it again, so after a failed request for page 3 it is back at 2.
     */
    int page = 1;

    /**
     * Layout params of lv_select, read once in initView; each popup opening writes a new height
     * into this same object and sets it back on the list.
     */
    ViewGroup.LayoutParams para;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_busi_oppo_main);

        // initView must run first because initEvent and load use lv and the views it looks up;
        // load(1) then fetches the first page with the default filters.
        initView();
        initData();
        initEvent();

        load(1);

    }

    /**
     * Looks up the title bar, both lists, and the arrow icons and label texts of the five filter
     * bars; the layout params are read only after lv_select has been found.
     */
    private void initView() {
        doTitle();

        lv = (XListView) findViewById(R.id.lv);
        lv_select = (ListView) findViewById(R.id.lv_select);
        ll_select = (LinearLayout) findViewById(R.id.ll_select);

        img_sort = (ImageView) findViewById(R.id.img_sort);
        img_responsible = (ImageView) findViewById(R.id.img_responsible);
        img_follow = (ImageView) findViewById(R.id.img_follow);
        img_stage = (ImageView) findViewById(R.id.img_stage);
        img_level = (ImageView) findViewById(R.id.img_level);

        tv_sort = (TextView) findViewById(R.id.tv_sort);// 排序方式
        tv_responsible = (TextView) findViewById(R.id.tv_responsible);// 负责人
        tv_follow = (TextView) findViewById(R.id.tv_follow);// 跟踪
        tv_stage = (TextView) findViewById(R.id.tv_stage);// 阶段
        tv_level = (TextView) findViewById(R.id.tv_level);// 级别

        para = lv_select.getLayoutParams();
    }

    /**
     * Sets the title and shows the left and right title-bar areas; onClick handles their ids,
     * closing the screen for the left one and opening the add screen for the right one.
     */
    private void doTitle() {
        //修改titlebar
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("商机");
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        ll_addBusiOppo = (LinearLayout) findViewById(R.id.titlebar_right_ll);
        ll_addBusiOppo.setVisibility(View.VISIBLE);
    }

    /**
     * Pairs each key with the label at the same index into an Item; the loops run over the key
     * arrays, so each val array must be at least as long as its key array.
     */
    private void initData() {
        for (int i = 0; i < keySort.length; i++) {
            Item item = new Item();
            item.key = keySort[i];
            item.val = valSort[i];
            mListSort.add(item);
        }

        for (int i = 0; i < keyManager.length; i++) {
            Item item = new Item();
            item.key = keyManager[i];
            item.val = valManager[i];
            mListManager.add(item);
        }

        for (int i = 0; i < keyFollow.length; i++) {
            Item item = new Item();
            item.key = keyFollow[i];
            item.val = valFollow[i];
            mListFollow.add(item);
        }

        for (int i = 0; i < keyStatus.length; i++) {
            Item item = new Item();
            item.key = keyStatus[i];
            item.val = valStatus[i];
            mListStatus.add(item);
        }

        for (int i = 0; i < keyLevel.length; i++) {
            Item item = new Item();
            item.key = keyLevel[i];
            item.val = valLevel[i];
            mListLevel.add(item);
        }

        // This adapter is not attached here; each popup opening in onClick makes a new one before
        // setting it on lv_select.
        adaptereSelect = new MyAdapterSelect(this, mListSort, 2);

    }

    /**
     * Enables pull-up loading and routes both pull gestures to this activity's onRefresh and
     * onLoadMore.
     */
    private void initEvent() {
        lv.setPullLoadEnable(true);
        lv.setXListViewListener(this);
    }

    /**
     * Requests one page with the current filters and page number. A type of 1 means a fresh first
     * page that replaces the list; any other value means a following page that is appended.
     */
    public void load(final int type) {

        AsyncHttpClient client = new AsyncHttpClient();
        // Five-second timeout; a slower reply ends in onFailure.
        client.setTimeout(5000);

        String url = "http://app.crm-host.example/apis/crm/business/business-list-detail";
        RequestParams params = new RequestParams();
        // The user and company ids come from SharedPrefUtil and are sent with every request,
        // together with the five filter keys.
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        params.put("sort", sort);
        params.put("manager", manager);
        params.put("follow", follow);
        params.put("status_id", status_id);
        params.put("level", level);
        // A first-page load starts the paging again, as the pull-down refresh does.
        if (1 == type) {
            page = 1;
        }
        params.put("page", page);
        // Shown before the request starts; the handler captures it so that both callbacks can
        // dismiss it before doing anything else.
        final ProgressDialog dlg = ProgressDialog.show(this, "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                dlg.dismiss();

                try {
                    // The body is parsed as JSON, and JsonUtil.isSuccess picks the branch; the
                    // rows are read from the result field as a JSON array of BusiOppoBean through
                    // fastjson.
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)) {
                        if (1 == type) {
                            // The old rows are dropped before parsing, so an empty result leaves
                            // the list empty and shows ll_noData in place of lv.
                            mList.clear();
                            List<BusiOppoBean> list = new ArrayList<BusiOppoBean>();
                            list = JSON.parseArray(obj.getString("result"),
                                    BusiOppoBean.class);
                            if (list.size() == 0) {
                                lv.setVisibility(View.GONE);
                                findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
                            } else {
                                paint(list);
                                lv.setVisibility(View.VISIBLE);
                                findViewById(R.id.ll_noData).setVisibility(View.GONE);
                            }
                        } else {
                            // Later page: rows are appended through paintMore; an empty page only
                            // shows a toast and leaves the rows already shown in place.
                            List<BusiOppoBean> list = new ArrayList<BusiOppoBean>();
                            list = JSON.parseArray(obj.getString("result"),
                                    BusiOppoBean.class);
                            if (list.size() == 0) {
                                Toast.makeText(BusiOppoMainActivity.this,
                                        "没有数据", Toast.LENGTH_SHORT).show();
                            } else {
                                paintMore(list);
                            }
                        }

                    } else {
                        // Server-reported failure: the message is shown, the rows are cleared, an
                        // empty adapter is attached and the empty view replaces the list, whatever
                        // page was asked for.
                        JsonUtil.toastWrongMsg(BusiOppoMainActivity.this, obj);
                        mList.clear();
                        adapter = new MyAdapter(BusiOppoMainActivity.this, mList);
                        lv.setAdapter(adapter);
                        lv.setVisibility(View.GONE);
                        findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    // Parse errors, including a missing result field, are printed and swallowed;
                    // the dialog was already dismissed at the top of onSuccess.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                dlg.dismiss();
                // A later page that never arrived is asked for again on the next load-more.
                if (1 != type) {
                    page--;
                }
                // The same toast covers timeouts, non-success HTTP codes and lost connections.
                Toast.makeText(BusiOppoMainActivity.this, "请检查网络",
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Replaces the contents of mList with the fresh page and attaches a new MyAdapter over it.
     */
    private void paint(List<BusiOppoBean> list) {
        mList.clear();
        for (int i = 0; i < list.size(); i++) {
            mList.add(list.get(i));
        }
        adapter = new MyAdapter(this, mList);
        lv.setAdapter(adapter);
    }

    /**
     * Appends a later page to mList and notifies the existing adapter; it relies on the adapter
     * made by an earlier paint or by the failure branch of load.
     */
    private void paintMore(List<BusiOppoBean> list) {
        for (int i = 0; i < list.size(); i++) {
            mList.add(list.get(i));
        }
        // Moves the selection to the last row so the newly appended rows come into view.
        if (1 != page) {
            lv.setSelection(lv.getCount());
        }
        adapter.update(mList);
    }

    /**
     * Returns all five filter bars to the closed state, with down arrows and flags set to true.
     * Every open, close and selection path calls it, which is how opening one filter closes any
     * other.
     */
    private void clearDate() {
        img_sort.setImageResource(R.drawable.down2x);
        img_responsible.setImageResource(R.drawable.down2x);
        img_follow.setImageResource(R.drawable.down2x);
        img_stage.setImageResource(R.drawable.down2x);
        img_level.setImageResource(R.drawable.down2x);

        isSort = true;
        isManager = true;
        isFollow = true;
        isStatus = true;
        isLevel = true;
    }

    /**
     * Request code 200 is used both for adding a record and for opening a customer detail; a
     * RESULT_OK from either reloads the first page with the current filters, and other results
     * leave the list as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200:
                    load(1);
                    break;
            }
        }
    }

    /**
     * 布局点击事件监听
     */
    public void onClick(View v) {
        // Each filter bar toggles the shared popup. Opening a bar resets every bar, sizes
        // lv_select, shows ll_select, turns this bar's arrow up, attaches a new MyAdapterSelect
        // with this filter's type code (1 sort, 2 responsibility, 3 follow, 4 stage, 5 level) and
        // marks the bar open. Tapping the open bar again hides the popup and resets all bars.
        switch (v.getId()) {
            case R.id.ll_stage:
                if (isStatus) {
                    // 点击之前是隐藏状态
                    clearDate();
                    // Each row is 45 dp and the popup holds at most seven rows. The stage list has
                    // 7 items, which is not over 7, so it gets 7 rows; if dip2px(45) returns 90
                    // px, the height is 630 px.
                    if (mListStatus.size() > 7) {
                        para.height = MathUtil.dip2px(this, 45) * 7;
                    } else {
                        para.height = MathUtil.dip2px(this, 45)
                                * mListStatus.size();
                    }
                    lv_select.setLayoutParams(para);
                    ll_select.setVisibility(View.VISIBLE);
                    img_stage.setImageResource(R.drawable.up_gray);
                    adaptereSelect = new MyAdapterSelect(this, mListStatus, 4);
                    lv_select.setAdapter(adaptereSelect);
                    // Only this bar is marked open, so the next tap on it closes the popup, while
                    // a tap on another bar finds that bar's flag true and opens its list instead.
                    isStatus = false;

                } else {
                    ll_select.setVisibility(View.GONE);
                    clearDate();
                }

                break;
            case R.id.ll_sort:
                if (isSort) {
                    // 点击之前是隐藏状态
                    clearDate();
                    // The sort list has 2 items, so the popup is two rows tall: 180 px if 45 dp
                    // maps to 90 px.
                    if (mListSort.size() > 7) {
                        para.height = MathUtil.dip2px(this, 45) * 7;
                    } else {
                        para.height = MathUtil.dip2px(this, 45)
                                * mListSort.size();
                    }
                    lv_select.setLayoutParams(para);
                    ll_select.setVisibility(View.VISIBLE);
                    img_sort.setImageResource(R.drawable.up_gray);
                    adaptereSelect = new MyAdapterSelect(this, mListSort, 1);
                    lv_select.setAdapter(adaptereSelect);
                    isSort = false;
                } else {
                    ll_select.setVisibility(View.GONE);
                    clearDate();
                }

                break;
            case R.id.ll_responsib:
                if (isManager) {
                    // 点击之前是隐藏状态
                    clearDate();
                    if (mListManager.size() > 7) {
                        para.height = MathUtil.dip2px(this, 45) * 7;
                    } else {
                        para.height = MathUtil.dip2px(this, 45)
                                * mListManager.size();
                    }
                    lv_select.setLayoutParams(para);
                    ll_select.setVisibility(View.VISIBLE);
                    img_responsible.setImageResource(R.drawable.up_gray);
                    // Type code 2 makes a row tap set manager and the responsibility label.
                    adaptereSelect = new MyAdapterSelect(this, mListManager, 2);
                    lv_select.setAdapter(adaptereSelect);
                    isManager = false;
                } else {
                    ll_select.setVisibility(View.GONE);
                    clearDate();
                }

                break;
            case R.id.ll_follow:
                if (isFollow) {
                    // 点击之前是隐藏状态
                    clearDate();
                    // The follow list has 9 items, more than 7, so the height is capped at seven
                    // rows and the last two are reached by scrolling inside lv_select.
                    if (mListFollow.size() > 7) {
                        para.height = MathUtil.dip2px(this, 45) * 7;
                    } else {
                        para.height = MathUtil.dip2px(this, 45)
                                * mListFollow.size();
                    }

                    lv_select.setLayoutParams(para);
                    ll_select.setVisibility(View.VISIBLE);
                    img_follow.setImageResource(R.drawable.up_gray);
                    adaptereSelect = new MyAdapterSelect(this, mListFollow, 3);
                    lv_select.setAdapter(adaptereSelect);
                    isFollow = false;
                } else {
                    ll_select.setVisibility(View.GONE);
                    clearDate();
                }

                break;
            case R.id.ll_level:
                if (isLevel) {
                    // 点击之前是隐藏状态
                    clearDate();
                    if (mListLevel.size() > 7) {
                        para.height = MathUtil.dip2px(this, 45) * 7;
                    } else {
                        para.height = MathUtil.dip2px(this, 45)
                                * mListLevel.size();
                    }
                    lv_select.setLayoutParams(para);
                    ll_select.setVisibility(View.VISIBLE);
                    img_level.setImageResource(R.drawable.up_gray);
                    // Type code 5 routes a row tap to the level field and label.
                    adaptereSelect = new MyAdapterSelect(this, mListLevel, 5);
                    lv_select.setAdapter(adaptereSelect);
                    isLevel = false;
                } else {
                    ll_select.setVisibility(View.GONE);
                    clearDate();
                }

                break;
            case R.id.v:// 用于收起弹窗
                // Same close path as a second tap on an open bar: hides the popup and resets every
                // bar, keeping the current filters.
                ll_select.setVisibility(View.GONE);
                clearDate();
                break;
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
            case R.id.titlebar_right_ll:
                Intent intent = new Intent();
                intent.setClass(this, AddBusiOppoActivity.class);
                // Request code 200 makes a RESULT_OK return from the add screen reload the list in
                // onActivityResult.
                startActivityForResult(intent, 200);
                break;

            default:
                break;
        }
    }

    /**
     * Ends the list's refresh and load-more indicators; the callbacks below call it right after
     * starting a load, not when the reply arrives.
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
    }

    @Override
    public void onRefresh() {
        // After a 500 ms delay on mHandler, clears the rows and the adapter, resets the page and
        // requests page 1.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                mList.clear();
                page = 1;
                // adapter stays null until paint or the failure branch of load first creates it,
                // hence the check.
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
        // After 500 ms, raises page and asks for it with type 2 so the rows are appended; starting
        // from page 1, this requests page 2.
        mHandler.postDelayed(new Runnable() {
            public void run() {
                page++;
                load(2);
                onLoad();
            }
        }, 500);
    }

    /**
     * Adapter for the shared filter popup. The type code fixed at construction picks which filter
     * a row tap sets, and the tap reads the key and label from the matching activity list by
     * position, so data must be that same list.
     */
    public class MyAdapterSelect extends BaseAdapter {

        int type;
        Context mContext;
        List<Item> data;

        /**
         * Keeps the given list by reference; the type code must match the list passed in.
         */
        MyAdapterSelect(Context context, List<Item> list, int type) {
            this.type = type;
            mContext = context;
            data = list;
        }

        public void update(List<Item> uplist) {
            data = uplist;
            notifyDataSetChanged();
        }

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

        /**
         * Rows are inflated once and reused through the ViewHolderSelect kept in the view's tag;
         * only the label text changes per position.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolderSelect vh = null;
            final Item item = (Item) getItem(position);
            if (null == convertView) {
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

            // A new listener is set on each bind, so the captured position matches the row now
            // shown in a reused view.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each case hides the popup, resets every bar, writes the chosen label into
                    // that bar's text and stores its key in the matching filter field before
                    // reloading page 1; for example, tapping row 2 of the follow list sets follow
                    // to "2".
                    switch (type) {
                        case 1:
                            ll_select.setVisibility(View.GONE);
                            clearDate();
                            tv_sort.setText(mListSort.get(position).val);
                            sort = mListSort.get(position).key;
                            load(1);
                            break;
                        case 2:
                            ll_select.setVisibility(View.GONE);
                            clearDate();
                            tv_responsible.setText(mListManager.get(position).val);
                            manager = mListManager.get(position).key;
                            load(1);
                            break;
                        case 3:
                            ll_select.setVisibility(View.GONE);
                            clearDate();
                            tv_follow.setText(mListFollow.get(position).val);
                            follow = mListFollow.get(position).key;
                            load(1);
                            break;
                        case 4:
                            ll_select.setVisibility(View.GONE);
                            clearDate();
                            tv_stage.setText(mListStatus.get(position).val);
                            status_id = mListStatus.get(position).key;
                            load(1);
                            break;
                        case 5:
                            ll_select.setVisibility(View.GONE);
                            clearDate();
                            tv_level.setText(mListLevel.get(position).val);
                            level = mListLevel.get(position).key;
                            load(1);
                            break;
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * Holds the views of one popup row so that getView skips findViewById when a row view is
     * reused.
     */
    private static class ViewHolderSelect {
        CheckBox cb;
        TextView tv_content;
    }


    /**
     * Adapter for the main list over mList; each row shows a head image, name and last time, and
     * opens a customer detail when tapped.
     */
    public class MyAdapter extends BaseAdapter {
        Context mContext;
        List<BusiOppoBean> data;

        MyAdapter(Context context, List<BusiOppoBean> list) {
            mContext = context;
            data = list;
        }

        /**
         * Swaps in the given list and notifies; paintMore passes mList itself, so the call mainly
         * triggers the redraw.
         */
        public void update(List<BusiOppoBean> uplist) {
            data = uplist;
            notifyDataSetChanged();
        }

        public void clear() {
            data.clear();
            notifyDataSetChanged();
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

        /**
         * Same reuse pattern as the popup adapter, with the name, date and head-image views held
         * in ViewHolder.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            final BusiOppoBean item = (BusiOppoBean) getItem(position);
            if (null == convertView) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_busi_oppo, null);
                vh = new ViewHolder();
                vh.ll = (LinearLayout) convertView.findViewById(R.id.item_ll);
                vh.tv_name = (TextView) convertView.findViewById(R.id.item_tv_name);
                vh.tv_date = (TextView) convertView.findViewById(R.id.item_tv_date);
                vh.img_head = (ImageCircleView) convertView.findViewById(R.id.item_imgHead);

                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            if (position == 0) {
                convertView.setVisibility(View.VISIBLE);
            }

            // Picasso loads the head image from the server base address joined with the record's
            // head_pic path and puts it into vh.img_head.
            Picasso.with(BusiOppoMainActivity.this)
                    .load("http://app.crm-host.example/" + item.getHead_pic()).into(vh.img_head);

            vh.tv_name.setText(item.getUsername());
            vh.tv_date.setText(item.getLast_time());

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent();
                    // Records whose type is "1" open PerCustomerDetailActivity and any other type
                    // opens ComCustomerDetailActivity. Both get flag "1", the customer id and the
                    // type, and both use request code 200, so a RESULT_OK return reloads the list.
                    if("1".equals(item.getType())){
                        intent.setClass(BusiOppoMainActivity.this, PerCustomerDetailActivity.class);
                        intent.putExtra("flag", "1");
                        intent.putExtra("customer_id", item.getCustorm_id());
                        intent.putExtra("type", item.getType());
                        startActivityForResult(intent, 200);
                    }else{
                        intent.setClass(BusiOppoMainActivity.this, ComCustomerDetailActivity.class);
                        intent.putExtra("flag", "1");
                        intent.putExtra("customer_id", item.getCustorm_id());
                        intent.putExtra("type", item.getType());
                        startActivityForResult(intent, 200);
                    }
                }
            });
            return convertView;
        }
    }

    /**
     * Views of one main-list row, kept in the row's tag.
     */
    private static class ViewHolder {
        ImageCircleView img_head;
        TextView tv_name;
        TextView tv_date;
        LinearLayout ll;
    }

    /**
     * One selectable filter option: key is sent to the server, and val is the label shown in the
     * popup and on the bar.
     */
    public static class Item {
        public String key;
        public String val;
    }
}
