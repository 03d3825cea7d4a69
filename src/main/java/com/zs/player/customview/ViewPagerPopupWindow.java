/*
 * A PopupWindow whose content is a CustomViewPager paging through the given views with
 * MyPagerAdapter; setScrollable forwards to the pager so finger paging can be locked.
 */
package com.zs.player.customview;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

import java.util.List;

/**
 * 一页页翻看的弹出窗口（首次进入时的引导）。内容是一个 CustomViewPager。
 */
public class ViewPagerPopupWindow extends PopupWindow {

	private CustomViewPager viewPager;

	public ViewPagerPopupWindow(Context context, List<View> viewList) {
		super(context);
		viewPager = new CustomViewPager(context);
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		setContentView(viewPager);
	}

	/** 是否允许手指左右翻页 */
	public void setScrollable(boolean scrollable) {
		viewPager.setScrollable(scrollable);
	}
}
