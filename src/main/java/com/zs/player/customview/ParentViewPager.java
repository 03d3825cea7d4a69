/*
 * Adds no behaviour of its own; it is a plain ViewPager under a separate type for use in layouts.
 */
package com.zs.player.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 装着其他横向滑动视图（如内层的 ParentViewPager）的 ViewPager。
 * ViewPager 拦截触摸前已用 canScroll 询问子视图，内层还能横向滑动时让给内层，到头后才由外层翻页，
 * 所以这里不需要再改触摸处理。
 */
public class ParentViewPager extends ViewPager {

	public ParentViewPager(Context context) {
		super(context);
	}

	public ParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
