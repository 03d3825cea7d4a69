/*
 * Feeds fixed page views to a ViewPager. instantiateItem adds the list's view to the container and
 * returns that view itself as the page key, which is why isViewFromObject compares identity and
 * destroyItem only removes the view.
 */
package com.zs.player.customview;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 以一组现成的页面 View 为内容的 PagerAdapter。持有调用方的列表，列表变了再 notifyDataSetChanged。
 */
public class MyPagerAdapter extends PagerAdapter {

	private List<View> viewList;

	public MyPagerAdapter(List<View> viewList) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
