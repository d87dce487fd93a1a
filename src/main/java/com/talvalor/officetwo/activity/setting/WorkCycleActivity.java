/*
 * Lets the user tick working weekdays in a list and returns them as a seven-element array of 0/1
 * flags. initData builds one row per weekday name, Monday first, and the adapter draws each row
 * with a checkbox. A row click toggles both the state map, which sets the checkbox on redraw, and
 * the day array, which the submit button returns under the "work" extra. Every visit starts with
 * all days unticked, since day begins as zeros and nothing is read from the launching intent.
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

/**
 * 工作周期
 */
public class WorkCycleActivity extends BaseActivity {
	private TextView tv_title;
    //listview.
    private ListView listView;
    //listview 数据源.
    public static class Item{
        public String title;
    }
    /**
     * Row models in weekday order; a row's position in this list equals its index into day.
     */
    private ArrayList<Item> ItemListStr=new ArrayList<Item>();
    //星期名称.
    private String[] title;
    //使用自己的适配器.
    private MyBaseAdapter adapter;
    
    //判断list状态.
    HashMap<Integer,Boolean> state=new HashMap<Integer,Boolean>();
    /**
     * Index 0 is Monday; the submit button returns this array as it stands.
     */
    private int[] day = new int[]{0,0,0,0,0,0,0};
    private LinearLayout ll_goback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_cycle);
		// initData runs first so the list is filled before the adapter is created over it.
		initData();
		initView();
	}

	private void initView() {
		//标题.
		doTitle();
		//listview.
		listView = (ListView) findViewById(R.id.lv);
		adapter=new MyBaseAdapter(this, ItemListStr);
		listView.setAdapter(adapter);
	}
	
    /**
     * 加载标题内容.
     */
    private void doTitle() {
    	// 标题.
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText(R.string.work_cycle);
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }	
	
	// 填入数据.
    private void initData(){
       title=new String[]{getResources().getString(R.string.work_monday),getResources().getString(R.string.work_tuesday),getResources().getString(R.string.work_wednesday),
    		   getResources().getString(R.string.work_thurday),getResources().getString(R.string.work_friday),getResources().getString(R.string.work_saturday),getResources().getString(R.string.work_sunday)};

        for(int i=0;i<title.length;++i){
        	Item item = new Item();
            item.title=title[i];      
            ItemListStr.add(item);
       }
    }	
    
	public void onClick(View v) {
		switch (v.getId()) {
		// Leaving through the back area sets no result, so the caller gets RESULT_CANCELED and
		// keeps its days.
		case R.id.titlebar_left_ll:
			ActivityUtil.finish(this);
			break;
		// Returns the current flags with RESULT_OK; SignSettingActivity reads them under "work" in
		// onActivityResult.
		case R.id.btn_submit:
			Intent intent = new Intent();
			intent.putExtra("work", day);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
	
	   //使用自己的适配器.
    public class MyBaseAdapter extends BaseAdapter{

        Context mContext;
        List<Item> data;
        MyBaseAdapter(Context context,List<Item> list){
                mContext=context;
                data=list;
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
        public long getItemId(int id) {
                // The position doubles as the id.
                return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder vh=null;
                final Item item=(Item) getItem(position);
                // Rows are recycled: a new view is inflated only when none is offered, and its
                // child views are cached in a ViewHolder tag.
                if(convertView==null){
                        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shortcut_key, null);
                        vh=new ViewHolder();

                        vh.tv = (TextView) convertView.findViewById(R.id.item_tv);
                        vh.cb = (CheckBox) convertView.findViewById(R.id.item_cb);                                                
                        convertView.setTag(vh);
                }else{
                        //此处必须调用getTag否则点击不刷新或刷新后数据对应问题.
                        vh=(ViewHolder) convertView.getTag();
                }
                
                if (position ==0 ){
                	convertView.setVisibility(View.VISIBLE);
                }
                
        		vh.tv.setText(item.title);
        		// The checkbox is always reset from state, because a recycled view still shows the
        		// previous row's check mark.
        		vh.cb.setChecked(state.get(position) == null ? false : true);
                
        		final ViewHolder holder = vh;
        		// The listener is replaced on every bind so that it captures this row's position
        		// and holder; a tap toggles from what the checkbox currently shows.
        		convertView.setOnClickListener(new View.OnClickListener() {
        			   @Override
        			   public void onClick(View v) {
        				   	if(holder.cb.isChecked())
        				   	{
        					   holder.cb.setChecked(false);
        					   state.remove(position);
        					   day[position] = 0;
        				   	}
        				   	else
        				   	{
        				   		holder.cb.setChecked(true);   
            					state.put(position, true);
            					// state and day change together so that redraws and the returned
            					// array agree.
            					day[position] = 1;
        				   	}
        			   }
        		}); 
                return convertView;
        }       
        
        /**
         * Caches the row's label and checkbox so recycled rows skip repeated findViewById calls.
         */
        private class ViewHolder{
                TextView  tv;
                CheckBox 	cb;
        }       

    }
}
