/*
 * Shows the detail screen for one activity. The intent's extras fill the title and banner picture,
 * and they choose which intro panel is visible. A two-page pager holds a personal fragment and a
 * ranking fragment. onCreate copies the extras into fields. Then initView builds the image
 * options, the pager and tabs, the views and the click handlers, and finally setInfo draws the
 * title and picture from those fields. The static instance and the public pageTwo, activitiesID
 * and activitiesStatus fields expose the live screen to other classes.
 */
package com.zs.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.mircobo.RecordActivitiesMyFragment;
import com.zs.player.mircobo.RecordActivitiesMyRankFragment;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class RecordActivitiesMyDetailActivity extends BaseActivity {
	/**
	 * Assigned in initView and never reset in this class, so getInstance returns the most recently
	 * created screen.
	 */
	public static RecordActivitiesMyDetailActivity instance;
	private ViewPager mPager;
	private RecordActivitiesMyFragment pageOne;
	public RecordActivitiesMyRankFragment pageTwo;
	private ImageView tabOne, tabTwo;
	private Button backBtn;
	private PlayingImageView btn_music;
	/**
	 * These default to empty strings, and onCreate overwrites each one only with a non-null extra,
	 * so they stay non-null when the click handler checks them.
	 */
	public String activitiesID = "";
	public String activitiesStatus = "";
	private String activitiesName = "";
	private String activitiesPic = "";
	private String activitiesIntro = "";
 	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_activities_my_detail);
		// The bundle itself may be absent, so it is checked before any key is read.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("Activities_ID") != null) {
				activitiesID = getIntent().getExtras().getString(
						"Activities_ID");
			}
			if (getIntent().getExtras().getString("Activities_Status") != null) {
				activitiesStatus = getIntent().getExtras().getString(
						"Activities_Status");
			}
			if (getIntent().getExtras().getString("Activities_Name") != null) {
				activitiesName = getIntent().getExtras().getString(
						"Activities_Name");
			}
			if (getIntent().getExtras().getString("Activities_Pic") != null) {
				activitiesPic = getIntent().getExtras().getString(
						"Activities_Pic");
			}
			if (getIntent().getExtras().getString("Activities_Intro") != null) {
				activitiesIntro = getIntent().getExtras().getString(
						"Activities_Intro");
			}
		}

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	private void initView() {
		instance = this;
		// The options must exist before setInfo runs at the end of initView, because setInfo
		// passes them to the image loader.
		initImageOptions();
		// 初始化barbtn
		initTabPager();
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		// The base class reports playback state here: the music button animates while playing and
		// stops otherwise.
		setOnPlayerReceiver(new OnPlayerReceiver() {

			@Override
			public void onReceiver(boolean isPlay) {
				if (isPlay) {
					btn_music.startRandomAnim();
				} else {
					btn_music.stopAnim();
				}
			}
		});
		backBtn = (Button) findViewById(R.id.btn_back);
		picLayout = (RelativeLayout) findViewById(R.id.picLayout);
		introMarkLayout = (RelativeLayout) findViewById(R.id.introLayout);
		introMarkFinishLayout = (RelativeLayout) findViewById(R.id.introFinishLayout);
		titleTextView = (TextView) findViewById(R.id.title);
		picImageView = (ImageView) findViewById(R.id.pic);
		// Status "2" shows the intro panel and also enables the picture tap below. Any other
		// status, including the empty default, shows the finished panel instead.
		if (activitiesStatus != null) {
			if (activitiesStatus.equals("2")) {
				introMarkLayout.setVisibility(View.VISIBLE);
				introMarkFinishLayout.setVisibility(View.GONE);
			} else {
				introMarkLayout.setVisibility(View.GONE);
				introMarkFinishLayout.setVisibility(View.VISIBLE);
			}
		}
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		picLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Taps do nothing unless the status is "2". Otherwise the detail-info screen
				// receives the ID, picture, name and intro that onCreate collected.
				if (activitiesStatus != null && activitiesStatus.equals("2")) {
					Intent intent = new Intent(RecordActivitiesMyDetailActivity.this,RecordActivitiesDetailInfoActivity.class);
					if (activitiesID != null) {
						intent.putExtra("Activities_ID", activitiesID);
					}
					if (activitiesPic != null) {
						intent.putExtra("Activities_Pic", activitiesPic);
					}
					if (activitiesName != null) {
						intent.putExtra("Activities_Name", activitiesName);
					}
					if (activitiesIntro != null) {
						intent.putExtra("Activities_Intro", activitiesIntro);
					}
					startActivity(intent);
				}
			}
		});
		setInfo();
	}
	public static RecordActivitiesMyDetailActivity getInstance() {
		return instance;
	}

	private TextView titleTextView;
	private ImageView picImageView;
	private DisplayImageOptions options;
	private RelativeLayout picLayout,introMarkLayout,introMarkFinishLayout;
	
	private void setInfo() {
		titleTextView.setText(activitiesName);
		// A blank address or the literal text "null" skips loading, which leaves the picture view
		// as the layout draws it.
		if (activitiesPic!=null&&!activitiesPic.equals("")&&!activitiesPic.equals("null")) {
			 
			MyApplication.getInstance().imageLoader.displayImage(activitiesPic,
					picImageView, options, animateFirstDisplayListener);
		}
	}

	private void initTabPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		tabOne = (ImageView) findViewById(R.id.tag_one);
		tabTwo = (ImageView) findViewById(R.id.tag_two);

		// 添加页
		pageOne = new RecordActivitiesMyFragment();
		// Both fragments are created once here, and TabAdapter.getItem hands back these same
		// objects for positions 0 and 1.
		pageTwo = new RecordActivitiesMyRankFragment();

		// The page count is fixed at 2, matching the two cases in getItem.
		mPager.setAdapter(new TabAdapter(getSupportFragmentManager(), 2));
		// Swiping calls switchTab through onPageSelected, so the tab images track the page without
		// a tap.
		mPager.setOnPageChangeListener(new PageChangeListener());

		tabOne.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The images switch at once. setCurrentItem then moves the pager, and its
				// onPageSelected repeats switchTab with the same index.
				switchTab(0);
				mPager.setCurrentItem(0);
			}
		});
		tabTwo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				switchTab(1);
				mPager.setCurrentItem(1);
			}
		});

	}

	/**
	 * Index 0 highlights the first tab and 1 the second; any other index leaves both images
	 * unchanged.
	 */
	private void switchTab(int item) {
		switch (item) {
		case 0:
			tabOne.setImageResource(R.drawable.mirco_activities_my_selected);
			tabTwo.setImageResource(R.drawable.mirco_activities_rank_nomal);
			break;
		case 1:
			tabOne.setImageResource(R.drawable.mirco_activities_my_nomal);
			tabTwo.setImageResource(R.drawable.mirco_activities_rank_selected);
			break;

		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			switchTab(arg0);
		}

	}

	private class TabAdapter extends FragmentStatePagerAdapter {
		private int size;

		public TabAdapter(FragmentManager fm, int size) {
			super(fm);
			this.size = size;
		}

		@Override
		public Fragment getItem(int pos) {
			// Positions other than 0 and 1 return null, and getCount keeps the pager to 0 and 1.
			Fragment result = null;
			switch (pos) {
			case 0:
				result = pageOne;
				break;
			case 1:
				result = pageTwo;
				break;
			}

			return result;
		}

		@Override
		public int getCount() {
			return size;
		}

	}

	/*
	 * 图片加载第一次显示监听器
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static and synchronized, so every listener instance shares one record of
		 * URIs already faded in. The list is only ever added to.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first successful load of a URI fades in over 500 ms and is
				// recorded. A later load of the same URI, even on a new screen, appears without
				// fading. A null bitmap is never recorded.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * @Description: 初始化ImageLoader参数
	 */
	private void initImageOptions() {
		// One placeholder drawable covers loading, an empty URI and failure. Images are cached in
		// memory and on disc, and they are stretched to fill the view exactly.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.user_head_m)
				.showImageForEmptyUri(R.drawable.user_head_m)
				.showImageOnFail(R.drawable.user_head_m).cacheInMemory(true)
				.cacheOnDisc(true).considerExifParams(true).build();

	}

	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

}
