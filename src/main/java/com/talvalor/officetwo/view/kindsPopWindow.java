/*
 * A full-width popup built from the pop_kinds layout with four choices. All four report to the one
 * click listener the caller passes, which has to tell them apart by view ID.
 */
package com.talvalor.officetwo.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talvalor.officetwo.R;

public class kindsPopWindow extends PopupWindow {
	public kindsPopWindow(FragmentActivity context, View.OnClickListener mClickListener) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// 加载popupWindow的布局文件
		View view = inflater.inflate(R.layout.pop_kinds, null);
		
		// None of these clicks dismisses the window, so the caller's listener must call dismiss if
		// the popup should close after a choice.
		view.findViewById(R.id.popkinds_tv_all).setOnClickListener(mClickListener);
		view.findViewById(R.id.popkinds_tv_department).setOnClickListener(mClickListener);
		view.findViewById(R.id.popkinds_tv_worker).setOnClickListener(mClickListener);
		view.findViewById(R.id.popkinds_tv_own).setOnClickListener(mClickListener);
		
		// 设置弹出窗体的View
		this.setContentView(view);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可获取焦点
		this.setFocusable(true);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
	}
}
