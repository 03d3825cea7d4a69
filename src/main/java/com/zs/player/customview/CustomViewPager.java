/*
 * A ViewPager whose finger paging can be switched off. While scrollable is false both touch hooks
 * return false, so touches pass through to the pages and the pager neither intercepts nor consumes
 * a swipe.
 */
package com.zs.player.customview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以锁住翻页的 ViewPager（图片放大时不翻页）。
 */
public class CustomViewPager extends ViewPager {

	private boolean scrollable = true;

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable && super.onTouchEvent(ev);
	}
}
