/*
 * Shows the first-run guide: three guide fragments are paged in a ViewPager, and a custom
 * indicator follows the selected page. onCreate stores a short-key setting, then finds views,
 * fills the pager and wires the indicator, in that order because each step uses fields set by the
 * one before.
 */
package com.talvalor.officetwo.activity.start;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.adapter.FirstGuideAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.listener.SimpleOnPageChangeListener;
import com.talvalor.officetwo.util.SharedPrefUtil;
import com.talvalor.officetwo.view.ViewPagerIndicatorView;

import java.util.ArrayList;
import java.util.List;

public class FirstGuideActivity extends BaseActivity {
	private ViewPager vp;
	private ViewPagerIndicatorView indicator;
	private List<Fragment> data = new ArrayList<Fragment>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_first_guide);
		// Writes a fixed short-key string to preferences each time this screen is created.
		SharedPrefUtil.setShortKey("0#1#2#3#4#5");
		findViews();
		setViews();
		setIndicators();
	}
	
	private void findViews(){
		vp = (ViewPager) findViewById(R.id.vp_guides);
		indicator = (ViewPagerIndicatorView) findViewById(R.id.viewPagerIndicatorView1);
		indicator.setActivity(this);
	}

	private void setViews(){
		Guide01Fragment guide01 = new Guide01Fragment();
		Guide02Fragment guide02 = new Guide02Fragment();
		Guide03Fragment guide03 = new Guide03Fragment();
		
		data.add(guide01);
		data.add(guide02);
		data.add(guide03);
		
		// Page order follows list order: guide 1, then 2, then 3.
		vp.setAdapter(new FirstGuideAdapter(getSupportFragmentManager(),data));
	}
	
	private void setIndicators(){
		vp.setOnPageChangeListener(new SimpleOnPageChangeListener(){
            @Override  
            public void onPageSelected(int position) {  
            	// setJ records the selected index, and invalidate makes the indicator redraw with
            	// it.
            	indicator.setJ(position);  
            	indicator.invalidate(); 
            } 
		});
	}
	
}
