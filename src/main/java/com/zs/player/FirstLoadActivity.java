/*
 * Shows a full-screen guide of five swipeable pages in a ViewPager. The last page has a button
 * that records the launch as done and opens MainActivity. onCreate builds all five page views up
 * front into viewList, creates one indicator dot per page, then attaches GuidePageAdapter and a
 * page listener. The adapter and the listener both read viewList, and the listener shares pageid
 * with the dot row, so the dots' ids must match page positions.
 */
package com.zs.player;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.http.opensourcesdk.SharedPreferencesUtil;
import com.brariren.BaseActivity;

import java.util.ArrayList;

public class FirstLoadActivity extends BaseActivity {

	private ViewPager viewPager;
	private ArrayList<View> viewList;
	private ViewGroup mainViewGroup;
	public boolean isToNextActivity;
	private LayoutInflater mInflater;
	/**
	 * Raw screen X of the last ACTION_DOWN, recorded in dispatchTouchEvent.
	 */
	private int initX;
	/**
	 * Position of the page whose dot is currently highlighted; starts at 0 to match the dot
	 * highlighted in InitFocusIndicatorContainer.
	 */
	private int pageid;
	private LinearLayout firstload_pointlayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		setbooleanSharedPreferences(this, "isfirstlogin", true);
		if(!getbooleanSharedPreferences(this, "isfirstlogin", true)){
			finish();
		}
		//隐藏顶部图标
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,  
				WindowManager.LayoutParams.FLAG_FULLSCREEN);  
        
		//初始化数据
		mainViewGroup = (ViewGroup)getLayoutInflater().inflate(R.layout.activity_firstload, null);
		viewPager = (ViewPager)mainViewGroup.findViewById(R.id.firstload_viewpager);
		
		//填充view
		LayoutParams param = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		RelativeLayout layout1 = new RelativeLayout(this);
		layout1.setBackground(getResources().getDrawable(R.drawable.firstpage1));
		RelativeLayout layout2 = new RelativeLayout(this);
		layout2.setBackground(getResources().getDrawable(R.drawable.firstpage2));
		RelativeLayout layout3 = new RelativeLayout(this);
		layout3.setBackground(getResources().getDrawable(R.drawable.firstpage3));
		RelativeLayout layout4 = new RelativeLayout(this);
		layout4.setBackground(getResources().getDrawable(R.drawable.firstpage4));
		
		// The fifth page is inflated from a layout rather than built in code because it carries
		// the go button.
		View item = mInflater.inflate(R.layout.activity_firstload_viewitem, null);
		RelativeLayout layout_bg = (RelativeLayout)item.findViewById(R.id.bglayout);
		layout_bg.setLayoutParams(param);
		layout_bg.setBackground(getResources().getDrawable(R.drawable.firstpage5));
		Button gobtn = (Button)item.findViewById(R.id.gobtn);
		gobtn.setBackground(getResources().getDrawable(R.drawable.firstpage5_btn));
		gobtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Saves the activity's versionCode and clears isfirstlogin before leaving;
				// finish() then closes this guide so Back does not return to it.
				SharedPreferencesUtil.setSPInt(FirstLoadActivity.this, "versionCode", FirstLoadActivity.this.versionCode);
				setbooleanSharedPreferences(FirstLoadActivity.this, "isfirstlogin", false);
				Intent intent = new Intent(FirstLoadActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		//加入到list里
		viewList = new ArrayList<View>();
		viewList.add(layout1);
		viewList.add(layout2);
		viewList.add(layout3);
		viewList.add(layout4);
		viewList.add(item);
		
		// Runs after viewList is filled, since it creates one dot per entry.
		InitFocusIndicatorContainer();
		
		viewPager.setAdapter(new GuidePageAdapter());
		viewPager.setOnPageChangeListener(new OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int index) {
				// With five pages, positions are 0 to 4, so the modulo leaves them unchanged.
				index = index % viewList.size();
				// Dot ids equal page positions; e.g. swiping from page 0 to 1 resets dot 0 to
				// ic_focus, highlights dot 1, and stores 1 in pageid.
				ImageView iv = (ImageView) firstload_pointlayout.findViewById(pageid);
				iv.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus));
				ImageView preIV = (ImageView) firstload_pointlayout.findViewById(index);
				preIV.setImageDrawable(getResources().getDrawable(R.drawable.ic_focus_select));
				pageid = index;
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
		
		// The tree was inflated with no parent, so it is attached to the window only here, after
		// all pages and dots are in place.
		setContentView(mainViewGroup);
		
	}
	/**
	 * Fills the dot row with one 20 by 20 pixel ImageView per page, each with an id equal to its
	 * page index so onPageSelected can find it; removeAllViews first clears any dots already in
	 * the layout.
	 */
	private void InitFocusIndicatorContainer(){
        this.firstload_pointlayout=((LinearLayout)this.mainViewGroup.findViewById(R.id.firstload_pointlayout));
        this.firstload_pointlayout.removeAllViews();
        for (int i=0;i<viewList.size();i++)
        {
            ImageView dot = new ImageView(this);
            dot.setId(i);
            dot.setScaleType(ScaleType.FIT_XY);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20,20);
            params.setMargins(15, 0, 15, 0);
            dot.setLayoutParams(params);
            dot.setImageResource(R.drawable.ic_focus);
            if (i == 0)
            {
                dot.setImageResource(R.drawable.ic_focus_select);
            }
            this.firstload_pointlayout.addView(dot);
        }
    }
	
	/**
	 * Serves the prebuilt views from viewList instead of creating new ones; each view is itself
	 * the key returned from instantiateItem, which is why isViewFromObject compares by identity
	 * and destroyItem removes that same view.
	 */
	private class GuidePageAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return viewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager)container).removeView(viewList.get(position));
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			((ViewPager)container).addView(viewList.get(position));
			return viewList.get(position);
		}
		
		/**
		 * Before each update, flags whether the pager is showing the last page, index
		 * viewList.size()-1, which is 4 here.
		 */
		@Override
		public void startUpdate(ViewGroup container) {
			if(viewPager.getCurrentItem()== viewList.size()-1){
				isToNextActivity = true;
			}else{
				isToNextActivity = false;
			}
			super.startUpdate(container);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent evt) {
		if(evt.getAction() == MotionEvent.ACTION_DOWN){
			// getRawX is in screen coordinates, so the value does not depend on which child view
			// is touched.
			initX = (int) evt.getRawX();
		}
		if(evt.getAction() == MotionEvent.ACTION_MOVE){
			if((initX-evt.getRawX())>50){
				
			}
		}
		
		// Every event is passed on unchanged, so the pager still receives the swipes.
		return super.dispatchTouchEvent(evt);
	}
}
