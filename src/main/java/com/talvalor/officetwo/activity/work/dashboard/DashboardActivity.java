/*
 * Hosts four dashboard fragments in one container and shows exactly one at a time. setTabSelection
 * hides every fragment already created, then shows the chosen one or creates and adds it under a
 * fixed tag. hideFragments uses the same mTab fields to know what exists. The title bar opens a
 * popup of four labels, and each label sets the title and switches to its tab. After recreation,
 * the fragments are looked up again by those tags so they are reused instead of added twice.
 */
package com.talvalor.officetwo.activity.work.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;
import com.talvalor.officetwo.util.MathUtil;

import java.util.ArrayList;

public class DashboardActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Filled by initData in tab order 0 to 3. setTabSelection and hideFragments work on the mTab
     * fields instead of this list.
     */
    private ArrayList<Fragment> mFragmentList = new ArrayList<>();
    /**
     * A null mTab field means that tab's fragment has not been created yet. setTabSelection
     * creates it lazily, and hideFragments skips it.
     */
    Fragment_MyDashboard mTab01;
    Fragment_CompDashboard mTab02;
    Fragment_DeptDashboard mTab03;
    Fragment_StfDashboard mTab04;
    TextView tv_title;
    LinearLayout ll_titlebar;
    LinearLayout ll_goback;
    int screenWidth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenWidth = MathUtil.getPhonePX(this);
        setContentView(R.layout.activity_dashboard);
        initView();
        // On recreation the FragmentManager has already restored the fragments that were added
        // before. Fetching them by tag stops setTabSelection from adding a second copy. Tabs never
        // opened stay null. These tags must match the ones used in setTabSelection.
        if (savedInstanceState != null) {
            FragmentManager fm = getSupportFragmentManager();
            mTab01 = (Fragment_MyDashboard) fm.findFragmentByTag("dashboard_tab0");
            mTab02 = (Fragment_CompDashboard) fm.findFragmentByTag("dashboard_tab1");
            mTab03 = (Fragment_DeptDashboard) fm.findFragmentByTag("dashboard_tab2");
            mTab04 = (Fragment_StfDashboard) fm.findFragmentByTag("dashboard_tab3");
        }
        // The dashboard always opens on tab 0, which matches the title set in doTitle, even when
        // restoring state.
        setTabSelection(0);
        initEvent();
    }

    private void initView() {
        doTitle();
    }

    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        // The starting title is the tab 0 label, so it must change together with the label used in
        // the popup.
        tv_title.setText("我的");
        ll_titlebar = (LinearLayout) findViewById(R.id.titlebar_ll);
        ll_goback = (LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
        findViewById(R.id.titlebar_Imgdown).setVisibility(View.VISIBLE);
    }

    private void initData() {
        mFragmentList.clear();
        mTab01 = new Fragment_MyDashboard();
        mTab02 = new Fragment_CompDashboard();
        mTab03 = new Fragment_DeptDashboard();
        mTab04 = new Fragment_StfDashboard();
        mFragmentList.add(mTab01);
        mFragmentList.add(mTab02);
        mFragmentList.add(mTab03);
        mFragmentList.add(mTab04);
    }


    /**
     * Everything happens in one transaction, so hiding the old tab and showing the new one take
     * effect together. For example, selecting 2 when only tab 0 exists hides tab 0 and adds a new
     * fragment tagged dashboard_tab2. An index outside 0 to 3 hides all tabs and shows none.
     */
    private void setTabSelection(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        hideFragments(transaction);

        switch (index) {
            case 0:
                if (mTab01 == null) {
                    mTab01 = new Fragment_MyDashboard();
                    transaction.add(R.id.main_FL, mTab01, "dashboard_tab0");
                } else {
                    transaction.show(mTab01);
                    // show() by itself does not run onResume on a fragment that is already
                    // resumed. The call is made here so a tab that is shown again can refresh.
                    mTab01.onResume();
                }
                break;
            case 1:
                if (mTab02 == null) {
                    mTab02 = new Fragment_CompDashboard();
                    transaction.add(R.id.main_FL, mTab02, "dashboard_tab1");
                } else {
                    transaction.show(mTab02);
                    mTab02.onResume();
                }
                break;
            case 2:
                if (mTab03 == null) {
                    mTab03 = new Fragment_DeptDashboard();
                    transaction.add(R.id.main_FL, mTab03, "dashboard_tab2");
                } else {
                    transaction.show(mTab03);
                    mTab03.onResume();
                }
                break;
            case 3:
                if (mTab04 == null) {
                    mTab04 = new Fragment_StfDashboard();
                    transaction.add(R.id.main_FL, mTab04, "dashboard_tab3");
                } else {
                    transaction.show(mTab04);
                    mTab04.onResume();
                }
                break;
        }
        // commit() is applied later on the main thread, not right away.
        transaction.commit();
    }

    /**
     * Hides each fragment that exists. Null checks are needed because tabs are created only when
     * first selected.
     */
    private void hideFragments(FragmentTransaction transaction) {
        if (mTab01 != null) {
            transaction.hide(mTab01);
        }
        if (mTab02 != null) {
            transaction.hide(mTab02);
        }
        if (mTab03 != null) {
            transaction.hide(mTab03);
        }
        if (mTab04 != null) {
            transaction.hide(mTab04);
        }
    }

    private void initEvent() {

    }

    private void showPopupWindow(View view) {
        // The popup reuses the view ids of this layout and replaces their text with the four
        // dashboard labels.
        View contentView = LayoutInflater.from(this).inflate(R.layout.pop_apply_type, null);
        Intent intent = new Intent();
        // Passing true makes the popup focusable, so it receives key events such as back while it
        // is open.
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        TextView tv_me = (TextView) contentView.findViewById(R.id.tv_all);
        TextView tv_comp = (TextView) contentView.findViewById(R.id.tv_wait_sign);
        TextView tv_dept = (TextView) contentView.findViewById(R.id.tv_agreed);
        TextView tv_user = (TextView) contentView.findViewById(R.id.tv_dont_agree);
        tv_me.setText("我的");
        tv_comp.setText("全公司");
        tv_dept.setText("本部门");
        tv_user.setText("员工");
        // Each label sets the title first, then switches to the matching tab index, then closes
        // the popup. The label and index pairs here must stay aligned with the tab order in
        // setTabSelection.
        tv_me.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_title.setText("我的");
                setTabSelection(0);
                popupWindow.dismiss();
            }
        });
        tv_comp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_title.setText("全公司");
                setTabSelection(1);
                popupWindow.dismiss();
            }
        });
        tv_dept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_title.setText("本部门");
                setTabSelection(2);
                popupWindow.dismiss();
            }
        });
        tv_user.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_title.setText("员工");
                setTabSelection(3);
                popupWindow.dismiss();
            }
        });
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //这里如果返回true的话，touch事件将被拦截
                //拦截后 PoppWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
                return false;
            }
        });
        // The popup gets a background so that touches outside it reach the PopupWindow and dismiss
        // it.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
        // Anchors the popup just below the clicked view, with zero offsets.
        popupWindow.showAsDropDown(view, 0, 0);
    }

    /**
     * Routes clicks by view id. The back area closes the activity through ActivityUtil, the title
     * bar opens the tab chooser, and any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_left_ll:
                ActivityUtil.finish(DashboardActivity.this);
                break;
            case R.id.titlebar_ll:
                showPopupWindow(view);
                break;
            default:
                break;
        }
    }
}
