/*
 * Hosts two follow-up record pages in a ViewPager with tab-like title-bar labels. onCreate builds
 * the fragment list first, then finds the views, then wires the pager. That order matters because
 * the pager adapter takes the list and vp is only assigned in initView. Page 0 is
 * FragmentClueFollow and page 1 is FragmentCusFollow. Swiping, or tapping title03 or title04,
 * switches the page and swaps which of title01 and title02 is visible; the back image closes the
 * activity through ActivityUtil.
 */
package com.talvalor.officetwo.activity.work.followrecord;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.adapter.MyFragmentPagerAdapter;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

import java.util.ArrayList;

public class FollowRecordActivity extends BaseActivity implements
        View.OnClickListener {
    private ImageView img_left_back;
    private ImageView img_right_add;
    private TextView tv_titleSubmit;
    private TextView tv_titleReceived;
    private TextView tv_titleSubmit02;
    private TextView tv_titleReceived02;
    public ViewPager vp;
    private ArrayList<Fragment> mFragmentList = new ArrayList<Fragment>();
    /**
     * Replaced by the "type" intent extra in onCreate, so it becomes null when the extra is
     * absent.
     */
    String type = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_followrecord);
        type = this.getIntent().getStringExtra("type");
        initData();
        initView();
        initEvent();

    }

    private void initView() {
        doTitle();//标题栏显示的设置
        tv_titleSubmit = (TextView) findViewById(R.id.titlebar_title01);
        tv_titleReceived = (TextView) findViewById(R.id.titlebar_title02);
        tv_titleSubmit02 = (TextView) findViewById(R.id.titlebar_title03);
        tv_titleReceived02 = (TextView) findViewById(R.id.titlebar_title04);
        vp = (ViewPager) findViewById(R.id.vp);
        tv_titleSubmit.setOnClickListener(this);
        tv_titleReceived.setOnClickListener(this);
        tv_titleSubmit02.setOnClickListener(this);
        tv_titleReceived02.setOnClickListener(this);


    }

    private void doTitle() {
        img_left_back = (ImageView) findViewById(R.id.titlebar_left_Img);
        img_left_back.setVisibility(View.VISIBLE);
        img_left_back.setOnClickListener(this);
    }

    private void initData() {
        // Cleared first so the list holds exactly these two fragments; insertion order sets the
        // page index, clue follow at 0 and customer follow at 1.
        mFragmentList.clear();
        FragmentCusFollow fragment02 = new FragmentCusFollow();//客户跟进
        FragmentClueFollow fragment01 = new FragmentClueFollow();//线索跟进
        mFragmentList.add(fragment01);
        mFragmentList.add(fragment02);

    }

    private void initEvent() {
        PagerAdapter adapter = new MyFragmentPagerAdapter(getSupportFragmentManager(), mFragmentList);
        vp.setAdapter(adapter);
        // The limit equals the page count of 2, so both fragments stay loaded while either one is
        // shown.
        vp.setOffscreenPageLimit(mFragmentList.size()); // 设置viewpager关联管理的fragment 页数 预加载页面
        vp.setCurrentItem(0); // 设置默认
        vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                // Shows title01 for page 0 and title02 for page 1; any other index changes
                // nothing.
                switch (arg0) {
                    case 0:
                        tv_titleSubmit.setVisibility(View.VISIBLE);
                        tv_titleReceived.setVisibility(View.GONE);
                        break;
                    case 1:
                        tv_titleReceived.setVisibility(View.VISIBLE);
                        tv_titleSubmit.setVisibility(View.GONE);
                        break;

                    default:
                        break;
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_left_Img:

                ActivityUtil.finish(this);
                break;
            // title04 and title03 act as tabs: they set the page and the title visibility
            // directly, and the page listener sets the same visibility again when the page
            // actually changes.
            case R.id.titlebar_title04:
                vp.setCurrentItem(1);
                tv_titleReceived.setVisibility(View.VISIBLE);
                tv_titleSubmit.setVisibility(View.GONE);
                break;
            case R.id.titlebar_title03:
                vp.setCurrentItem(0);
                tv_titleSubmit.setVisibility(View.VISIBLE);
                tv_titleReceived.setVisibility(View.GONE);

                break;

            default:
                break;

        }

    }

}
