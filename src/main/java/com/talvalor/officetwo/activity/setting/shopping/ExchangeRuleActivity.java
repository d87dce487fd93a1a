/*
 * Shows the exchange-rules layout under a titled bar with a back arrow. Its only logic is that a
 * click on the back row closes the screen through ActivityUtil.finish, dispatched by view id in
 * onClick.
 */
package com.talvalor.officetwo.activity.setting.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvalor.officetwo.R;
import com.talvalor.officetwo.application.BaseActivity;
import com.talvalor.officetwo.util.ActivityUtil;

public class ExchangeRuleActivity extends BaseActivity{

    private LinearLayout              ll_goback;
    private TextView                  tv_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchange_coin_rule);
        initView();
    }

    private void initView() {
        doTitle();
    }

    private void doTitle() {
        tv_title        =(TextView)findViewById(R.id.titlebar_title);
        tv_title.setText("兑换规则");
        ll_goback       =(LinearLayout)findViewById(R.id.titlebar_left_ll);
        ll_goback.setVisibility(View.VISIBLE);
    }

    /**
     * Only the back row's id is acted on; clicks from any other view id are ignored.
     */
    public void onClick(View v) {

        switch (v.getId()){
            case    R.id.titlebar_left_ll:
                ActivityUtil.finish(this);
                break;
        }
    }
}
