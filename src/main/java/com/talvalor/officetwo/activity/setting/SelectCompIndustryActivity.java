/*
 * Lets the user pick a company industry from a fixed list of seventeen string resources and hands
 * the choice back to the caller. initData pairs each title with its index as a code, and initView
 * binds the pairs to a plain adapter. A tap on a row calls goBace, which sets RESULT_OK with the
 * title and code extras and finishes. Nothing is fetched or saved here, so the caller must start
 * this screen for a result to receive the pick.
 */
package com.talvalor.officetwo.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectCompIndustryActivity extends BaseActivity {

    private ListView listView;
    private MyBaseAdapter adapter;
    private LinearLayout ll_goback;

    /**
     * title and Pos are index-aligned: the industry at index i gets the code Pos[i].
     */
    private String[] title;
    private String[] Pos;
    private ArrayList<Item> ItemListStr = new ArrayList<>();
    HashMap<Integer, Boolean> state = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_comp_industry);
        initData();
        initView();
        initEvent();
    }

    private void initData() {
        title=new String[]{getResources().getString(R.string.comp_industry_str_01),
                getResources().getString(R.string.comp_industry_str_02),
                getResources().getString(R.string.comp_industry_str_03),
                getResources().getString(R.string.comp_industry_str_04),
                getResources().getString(R.string.comp_industry_str_05),
                getResources().getString(R.string.comp_industry_str_06),
                getResources().getString(R.string.comp_industry_str_07),
                getResources().getString(R.string.comp_industry_str_08),
                getResources().getString(R.string.comp_industry_str_09),
                getResources().getString(R.string.comp_industry_str_10),
                getResources().getString(R.string.comp_industry_str_11),
                getResources().getString(R.string.comp_industry_str_12),
                getResources().getString(R.string.comp_industry_str_13),
                getResources().getString(R.string.comp_industry_str_14),
                getResources().getString(R.string.comp_industry_str_15),
                getResources().getString(R.string.comp_industry_str_16),
                getResources().getString(R.string.comp_industry_str_17)
        };

        // Codes are the indexes as strings, so the first industry returns code "0" and the last
        // returns "16". Adding a title needs a matching entry here, because the loop runs over
        // title.length and reads Pos[i] at each step.
        Pos = new String[] {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15","16" };

        for (int i = 0; i < title.length; i++) {
            Item item = new Item();
            item.title=title[i];
            item.id=Pos[i];
            ItemListStr.add(item);
        }
    }

    private void initView() {
        doTitle();

        listView = (ListView) findViewById(R.id.lv);

        adapter = new MyBaseAdapter(this, ItemListStr);
        listView.setAdapter(adapter);

    }

    private void doTitle() {
        TextView tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.comp_industry);
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }


    private void initEvent() {

    }

    /**
     * Returns the tapped row's title under "title" and its index code under "code" with RESULT_OK,
     * then closes. For example, tapping the third row sends code "2".
     */
    private void goBace(String title,String code) {
        Intent inPos = new Intent();
        inPos.putExtra("title", title);
        inPos.putExtra("code", code);
        setResult(RESULT_OK, inPos);
        finish();
    }

    /**
     * Adapter over the Item list. Each row shows only the title, with the layout's check box
     * hidden.
     */
    public class MyBaseAdapter extends BaseAdapter {
        Context mContext;
        List<Item> data;

        MyBaseAdapter(Context context, List<Item> list) {
            mContext = context;
            data = list;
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

            final ViewHolder vh;
            if (convertView == null) {
                // Rows are inflated once and reused through the holder tag. The check box is
                // hidden when a row is created, and reused rows keep it hidden.
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shortcut_key, null);
                vh = new ViewHolder();
                vh.tv = (TextView) convertView.findViewById(R.id.item_tv);
                vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
                vh.cb.setVisibility(View.GONE);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            if (position == 0) {
                convertView.setVisibility(View.VISIBLE);
            }

            vh.tv.setText(item.title);


            // The click listener is set on each bind, so a recycled row returns the item it
            // currently shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBace(item.title,item.id);
                }
            });

            return convertView;
        }
    }

    private static class ViewHolder {
        TextView tv;
        CheckBox cb;
    }

    /**
     * One choice: id is the code sent back and title is the text shown in the row.
     */
    public static class Item {
        public String id;
        public String title;
    }

    /**
     * Handles only the title bar back id. It closes the screen through ActivityUtil without
     * calling setResult, so the caller receives the default canceled result.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
        }
    }

}
