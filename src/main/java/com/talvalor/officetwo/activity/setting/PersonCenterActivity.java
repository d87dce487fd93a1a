package com.talvalor.officetwo.activity.setting;

import com.talvalor.officetwo.application.BaseActivity;

/**
 * 
 * @Description : 个人中心界面
 * 
 */
public class PersonCenterActivity extends BaseActivity {
}
