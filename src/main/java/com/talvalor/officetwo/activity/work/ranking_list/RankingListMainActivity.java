/*
 * Hosts the two ranking fragments in a ViewPager and keeps the header labels in step with the page
 * shown. onCreate runs initData, initView and initEvent in that order. The fragment list has to be
 * filled and vp found before initEvent hands both to the pager adapter. Taps on titlebar_title03
 * and titlebar_title04 select page 0 or 1, and swipes reach onPageSelected. Both paths show
 * titlebar_title01 on page 0 and titlebar_title02 on page 1, hiding the other.
 */
package com.talvalor.officetwo.activity.work.ranking_list;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

import java.util.ArrayList;

public class RankingListMainActivity extends BaseActivity{
    private TextView tv_title;  //标题
    private TextView tv_me;  //本人
    private TextView tv_dept; //部门
    private TextView tv_me02;
    private TextView tv_dept02;
    private LinearLayout ll_goback;  //返回
    public ViewPager vp;
    /**
     * Index 0 holds Fragment_CompRankingList and index 1 holds Fragment_DeptRankingList; the page
     * numbers used in the click handlers and onPageSelected depend on this order.
     */
    private ArrayList<Fragment> mFragmentList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking_list);
        initData(); //数据方法
        initView(); //视图控件
        initEvent();//事件方法
    }

    /**
     * 视图控件
     */
    private void initView() {
        doTitle();
        vp = (ViewPager) findViewById(R.id.vp);
        // Clicking these two title views selects a page and sets the label visibility directly,
        // the same way onPageSelected does on a swipe.
        findViewById(R.id.titlebar_title03).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(0);
                tv_me.setVisibility(View.VISIBLE);
                tv_dept.setVisibility(View.GONE);
            }
        });
        findViewById(R.id.titlebar_title04).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                vp.setCurrentItem(1);
                tv_dept.setVisibility(View.VISIBLE);
                tv_me.setVisibility(View.GONE);
            }
        });


    }

    /**
     * 标题栏控件
     */
    private void doTitle() {
        tv_me= (TextView) findViewById(R.id.titlebar_title01);
        tv_dept= (TextView) findViewById(R.id.titlebar_title02);
        tv_me02= (TextView) findViewById(R.id.titlebar_title03);
        tv_dept02= (TextView) findViewById(R.id.titlebar_title04);
        ll_goback= (LinearLayout) findViewById(R.id.titlebar_left_ll);
    }

    /**
     * 数据方法
     */
    private void initData() {
        // Cleared first so that a second call cannot add duplicate pages.
        mFragmentList.clear();
        Fragment_CompRankingList fragment01=new Fragment_CompRankingList();
        Fragment_DeptRankingList fragment02=new Fragment_DeptRankingList();
        mFragmentList.add(fragment01);
        mFragmentList.add(fragment02);
    }

    /**
     * 事件方法
     */
    private void initEvent() {
        PagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        vp.setAdapter(adapter);
        // With the limit equal to the page count (2), neither fragment is destroyed when the user
        // switches pages, so each keeps its list and its chosen month.
        vp.setOffscreenPageLimit(mFragmentList.size());
        vp.setCurrentItem(0);
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Only pages 0 and 1 exist; any other position leaves the labels as they are.
                switch (position) {
                    case 0:
                        tv_me.setVisibility(View.VISIBLE);
                        tv_dept.setVisibility(View.GONE);
                        break;
                    case 1:
                        tv_dept.setVisibility(View.VISIBLE);
                        tv_me.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int position) {

            }
        });
    }

    /**
     * Finishes the activity through ActivityUtil when the view with id titlebar_left_ll is passed
     * in; other ids are ignored.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_ll: //返回
                ActivityUtil.finish(RankingListMainActivity.this);
                break;
            default:
                break;
        }
    }

}
