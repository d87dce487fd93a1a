package com.talvalor.officetwo.hx.chatuidemo.activity;

import com.talvalor.officetwo.application.BaseActivity;

public class BaiduMapActivity extends BaseActivity {
}
