/*
 * Lists clues awaiting approval as a paged pull-to-refresh list and adds an edit mode for
 * cancelling several clues at once. With isCheckBox true, tapping a row opens ClueInfoActivity03
 * for result 200, and an OK result reloads page 1. edit() switches rows to checkboxes, and each
 * tap records the row in both state (by position) and cueIds (by clue id). tv_all toggles between
 * select-all and clear, and tv_cancelReceive joins the chosen ids with commas and posts them. A
 * successful post leaves edit mode and reloads the first page.
 */
package com.talvalor.officetwo.activity.work.clue;

import android.app.Activity;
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
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talvalor.officetwo.R;
import com.talvalor.officetwo.beans.ClueBean;
import com.talvalor.officetwo.util.JsonUtil;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.util.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用途：待审批线索
 */
public class Fragment_WaitApprovalClue extends Fragment implements View.OnClickListener,XListView.IXListViewListener {
    View view;
    private TextView tv_edit,tv_all,tv_cancelReceive;
    private LinearLayout ll_deal;
    private XListView lv;
    private MyAdapter adapter;
    private Handler mHandler = new Handler();
    /**
     * isAll means the next tv_all press selects everything. isCheckBox true means browse mode,
     * where rows show the image, and false means rows show checkboxes.
     */
    Boolean IsFirst=true,isAll=true,isCheckBox=true;
    private List<ClueBean> mList=new ArrayList<ClueBean>();
    /**
     * Maps a row position to true when that row is checked; a missing key means unchecked. getView
     * reads it to restore checkbox state on recycled rows.
     */
    HashMap<Integer,Boolean> state = new HashMap<>();
    /**
     * Ids of the checked clues in the order they were chosen, joined with commas for the cancel
     * request.
     */
    ArrayList<String> cueIds=new ArrayList<>();
    /**
     * 1-based page number; onLoadMore raises it before a type-2 load and a failed type-2 load
     * lowers it again.
     */
    int page=1;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        view=inflater.inflate(R.layout.fragment_wait_approval_clue, null);
        initView(view);
        initEvent();
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible call loads data; the toggle then sets IsFirst to false.
        if (isVisibleToUser&&IsFirst){
            load(1);
            IsFirst=IsFirst?false:true;
        }
    }

    /**
     * 初始化
     * @param view
     */
    private void initView(View view){
        lv=(XListView)view.findViewById(R.id.lv);
        ll_deal=(LinearLayout)view.findViewById(R.id.ll_deal);
        tv_edit=(TextView)view.findViewById(R.id.tv_edit);
        tv_all=(TextView)view.findViewById(R.id.tv_all);
        tv_cancelReceive=(TextView)view.findViewById(R.id.tv_cancelReceive);
    }
    /**
     * Must run after initView, because it attaches listeners to the views found there.
     */
    private void initEvent(){
        tv_edit.setOnClickListener(this);
        tv_all.setOnClickListener(this);
        tv_cancelReceive.setOnClickListener(this);
        lv.setPullLoadEnable(true);
        lv.setXListViewListener(this);
    }

    /**
     * 获取待审批线索
     * @param type
     */
    private void load(final int type){
        // Type 1 replaces the list and toggles the no-data panel; type 2 appends a page. Both
        // dismiss the progress dialog first.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(5000);
        final RequestParams params = new RequestParams();
        final String url = "http://server.example/apis/crm/leadslist/leads-examine-list";
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        // A type-1 load always requests the first page, whichever path called it.
        if (1 == type) {
            page = 1;
        }
        params.put("page", page);
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    if (JsonUtil.isSuccess(obj)){

                        if (1 == type) {

                            mList.clear();
                            List<ClueBean> list = JSON.parseArray(obj.getString("result"), ClueBean.class);
                            if (list.size()==0){
                            }
                            // An empty first page hides the list and shows ll_noData.
                            if (list.size()==0){
                                lv.setVisibility(View.GONE);
                                view.findViewById(R.id.ll_noData).setVisibility(View.VISIBLE);
                            }else {
                                paint(list);
                                lv.setVisibility(View.VISIBLE);
                                view.findViewById(R.id.ll_noData).setVisibility(View.GONE);
                            }


                        } else if (2 == type) {
                            List<ClueBean> list = JSON.parseArray(obj.getString("result"), ClueBean.class);
                            // An empty extra page only shows a toast and leaves the current rows
                            // as they are.
                            if (list.size()==0){
                                Toast.makeText(getActivity(),"没有数据",Toast.LENGTH_SHORT).show();
                            }else {
                                paintMore(list);
                            }
                        }
                    }

                } catch (Exception e) {
                    // Parse errors are only logged; the dialog is already dismissed.
                    e.printStackTrace();
                }
            }
            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                dlg.dismiss();
                // Rolls back onLoadMore's increment so the next pull-up retries the same page.
                if (2 == type) page = page - 1;
                // Shows the toast only while the fragment is attached, since getActivity is null
                // once it is detached.
                if (getActivity() != null) Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 绘制页面
     * @param list
     */
    private void paint(List<ClueBean> list) {
        mList.clear();
        for (int i=0;i<list.size();i++){
            mList.add(list.get(i));
        }
        // The adapter shares mList, so appends in paintMore show after notifyDataSetChanged.
        adapter = new MyAdapter(getActivity(), mList);
        lv.setAdapter(adapter);
    }

    /**
     * 绘制更多页面
     * @param list
     */
    private void paintMore(List<ClueBean> list) {
        for (int i=0;i<list.size();i++){
            mList.add(list.get(i));
        }
        // After appending to any page beyond the first, scrolls to the last row so the new items
        // come into view.
        if (1 != page) lv.setSelection(lv.getCount());
        adapter.update(mList);

    }
    /**
     * 取消领取
     * @param cludIDs
     */
    private void cancelReceiver(String cludIDs) {
        // Posts the comma-separated clue ids built in onClick together with the user and company
        // ids.
        AsyncHttpClient client = new AsyncHttpClient();
        final RequestParams params = new RequestParams();
        final String url = "http://server.example/apis/crm/leads/cancel-leads";
        params.put("id", cludIDs);
        params.put("user_id", SharedPrefUtil.getUserID());
        params.put("company_id", SharedPrefUtil.getCompID());
        final ProgressDialog dlg = ProgressDialog.show(getActivity(), "", "请稍等");
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers,
                                  byte[] responseBody) {
                dlg.dismiss();
                try {
                    JSONObject obj = new JSONObject(new String(responseBody));
                    JsonUtil.toastWrongMsg(getActivity(),obj);
                    if (JsonUtil.isSuccess(obj)) {
                        // Leaves edit mode before reloading, since the position-keyed selections
                        // would not match the rows of the reloaded list.
                        cancelEdit();
                        load(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                                  byte[] responseBody, Throwable error) {
                dlg.dismiss();
                Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });

    }

    /**
     * Marks every currently loaded row by position and appends each id to cueIds. Rows that arrive
     * later through paging start unchecked.
     */
    private void selectAll(){
        state.clear();
        for(int i=0;i<mList.size();i++)
        {
            state.put(i, true);
            cueIds.add(mList.get(i).getId());
        }
        // Redraws so each row's checkbox picks up the new state map.
        if(adapter!=null)adapter.update(mList);

    }
    /**
     * Empties both selection records together and redraws, so every checkbox shows unchecked.
     */
    private void clearAll(){
        state.clear();
        cueIds.clear();
        if(adapter!=null)adapter.update(mList);
    }

    /**
     * adapter
     */
    public class MyAdapter extends BaseAdapter {
        Context mContext;
        List<ClueBean> data;

        MyAdapter(Context context, List<ClueBean> list) {
            this.mContext = context;
            this.data = list;

        }

        public void clear() {
            data.clear();
            notifyDataSetChanged();
        }

        /**
         * Swaps in the given list reference and redraws; callers pass mList itself.
         */
        public void update(List<ClueBean> uplist) {
            this.data = uplist;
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

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ClueBean item = (ClueBean) getItem(position);
            ViewHolder vh;
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.item_select, null);
                vh = new ViewHolder();
                vh.tv_content = (TextView) convertView.findViewById(R.id.item_tv_content);
                vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
                vh.img = (ImageView) convertView.findViewById(R.id.item_img);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }
            // A recycled row is shown again whenever it is reused for the first position.
            if (position == 0) {
                convertView.setVisibility(View.VISIBLE);
            }

            vh.tv_content.setText(item.getContacts_name());

            /*判断选择图片*/
            if(isCheckBox) {
                // Browse mode: the image is shown and the checkbox is hidden.
                vh.cb.setVisibility(View.GONE);
                vh.img.setVisibility(View.VISIBLE);

            }else {
                vh.cb.setVisibility(View.VISIBLE);
                vh.img.setVisibility(View.GONE);
            }
            // Set on every bind so a recycled row does not keep the checked state of the row it
            // showed before.
            vh.cb.setChecked(state.get(position)!=null);

            // Final copy so the click listener can reach this row's checkbox.
            final ViewHolder holder =vh;
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In browse mode a tap opens the clue details with request code 200, which
                    // onActivityResult handles.
                    if(isCheckBox) {
                        Intent intent = new Intent();
                        intent.putExtra("clueID", item.getId());
                        intent.setClass(getActivity(), ClueInfoActivity03.class);
                        startActivityForResult(intent, 200);

                    }else{
                        // Toggles based on the checkbox's current state and updates cueIds and
                        // state together, so the id list and the drawn checkboxes stay in step.
                        if(holder.cb.isChecked()){
                            holder.cb.setChecked(false);
                            cueIds.remove(item.getId());
                            state.remove(position);
                        }else{
                            holder.cb.setChecked(true);
                            cueIds.add(item.getId());
                            state.put(position, true);
                        }
                    }
                }
            });
            return convertView;
        }
    }

    private static class ViewHolder {
        TextView tv_content;
        CheckBox cb;
        ImageView img;
    }

    /**
     * 编辑状态
     */
    public void edit(){
        // Enters select mode with an empty selection, swaps tv_edit for the ll_deal action bar,
        // and changes the host activity's title bar. The host layout must contain titlebar_left_ll
        // and titlebar_left_Txt.
        isCheckBox=false;
        state.clear();
        cueIds.clear();
        if(adapter!=null)adapter.update(mList);
        tv_edit.setVisibility(View.GONE);
        ll_deal.setVisibility(View.VISIBLE);
        getActivity().findViewById(R.id.titlebar_left_ll).setVisibility(View.GONE);
        getActivity().findViewById(R.id.titlebar_left_Txt).setVisibility(View.VISIBLE);

    }

    /**
     * 取消编辑
     */
    public void cancelEdit(){
        // Returns to browse mode with no selection and resets isAll, so the next tv_all press
        // selects all again.
        isCheckBox=true;
        state.clear();
        cueIds.clear();
        if(adapter!=null)adapter.update(mList);
        tv_edit.setVisibility(View.VISIBLE);
        ll_deal.setVisibility(View.GONE);
        isAll = true;
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads page 1 only for an OK result from the details screen opened with request code
        // 200.
        if (resultCode==Activity.RESULT_OK){
            switch (requestCode) {
                case 200:
                    load(1);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            /*取消编辑*/
            case R.id.titlebar_left_Txt:
                cancelEdit();
                break;
            /*编辑*/
            case R.id.tv_edit:
                edit();
                break;
            /*全选*/
            case R.id.tv_all:
                // Alternates between selecting all and clearing; the label shows the action the
                // next press will take.
                if (isAll){
                    selectAll();
                    tv_all.setText("全不选");
                }else {
                    clearAll();
                    tv_all.setText("全选");
                }
                isAll=isAll?false:true;
                break;
            /*取消领取*/
            case R.id.tv_cancelReceive:
                // With no clue chosen, shows a toast and sends no request.
                if (cueIds.size()==0){
                    Toast.makeText(getActivity(),"请选择线索",Toast.LENGTH_SHORT).show();
                    break;
                }
                // Joins the ids with commas; for example, ["a","b","c"] becomes "a,b,c", and a
                // single id is sent as it is.
                String clueIDs=cueIds.get(0);
                if(cueIds.size()>1) {
                    for (int i=1;i<cueIds.size();i++){
                        clueIDs=clueIDs+","+cueIds.get(i);
                    }
                }

                cancelReceiver(clueIDs);
                break;
        }

    }

    /**
     * Ends the pull animations right after the request is issued.
     */
    private void onLoad(){
        lv.stopRefresh();
        lv.stopLoadMore();
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        // The 500 ms delay lets the pull gesture finish before the list is reset.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mList.clear();
                page = 1;
                // Selections are cleared too, because they are keyed by positions that the reload
                // will reassign.
                state.clear();
                cueIds.clear();
                if (adapter != null) adapter.clear();
                load(1);
                onLoad();
            }
        }, 500);
    }

    /**
     * 上拉加载更多
     */
    @Override
    public void onLoadMore() {
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // Increment first, because load sends the current page value.
                page = page + 1;
                load(2);
                onLoad();
            }
        }, 500);
    }
}
