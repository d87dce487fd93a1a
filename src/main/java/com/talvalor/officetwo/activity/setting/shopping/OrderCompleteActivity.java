/*
 * Confirmation screen opened after an order is submitted: it sets the title, shows the back area,
 * and its onClick routes by view id to go back, open MyCoinActivity or open OrderListActivity.
 */
package com.talvalor.officetwo.activity.setting.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.activity.setting.MyCoinActivity;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

public class OrderCompleteActivity extends BaseActivity {
    private LinearLayout ll_goback;
    private TextView tv_title;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_complete);
        initView();
    }
    private void initView() {
        doTitle();
    }
    private void doTitle() {
        tv_title = (TextView) findViewById(R.id.titlebar_title);
        tv_title.setText("提交订单");
        ll_goback=(LinearLayout) findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }
    /**
     * The ll_myCoin and ll_coinInfo cases start new screens without finishing this one, so
     * pressing back returns here.
     */
    @SuppressWarnings("unused")
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.titlebar_left_ll:
            ActivityUtil.finish(this);
            break;
        case R.id.ll_myCoin:
            ActivityUtil.startActivity(this, MyCoinActivity.class);
            break;
        case R.id.ll_coinInfo:
            ActivityUtil.startActivity(this, OrderListActivity.class);
            break;
        }
    }

}
