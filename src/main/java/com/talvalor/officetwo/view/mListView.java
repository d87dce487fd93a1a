/*
 * ListView that asks for the height of all its rows instead of a scrolling window, for use inside
 * a ScrollView.
 */
package com.talvalor.officetwo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 嵌套在ScrollView中的ListView: measured at the full height of all its rows, so the page
 * scrolls instead of the list.
 */
public class mListView extends ListView {

	public mListView(Context context) {
		super(context);
	}

	public mListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public mListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The size is the largest a MeasureSpec can hold, with the mode in its top two bits.
		// AT_MOST lets the list measure every row and report their total height.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
				MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
