/*
 * BaseActivity subclass registered as a click listener whose onClick takes no action for any view.
 */
package com.talvalor.officetwo.activity.work.product;

import android.view.View;

import com.talvalor.officetwo.application.BaseActivity;

/**
 * 新建商品
 * 
 */

public class CreateProductActivity extends BaseActivity implements View.OnClickListener {

	@Override
	public void onClick(View v) {
	}
	

}
