/*
 * Swaps an unlimited height measure spec for a very large AT_MOST one, which makes ListView
 * measure every row and report their total height instead of one row's.
 */
package com.zs.player.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可放进 ScrollView 的 ListView：父视图不限高度时把所有行都量出来。
 */
public class CustomListView extends ListView {

	public CustomListView(Context context) {
		super(context);
	}

	public CustomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// 在 ScrollView 里高度不受限，ListView 默认只量一行
		if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			// MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits;
			// Integer.MAX_VALUE >> 2 is the largest such value.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
