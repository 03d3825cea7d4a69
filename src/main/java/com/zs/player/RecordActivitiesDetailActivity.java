/*
 * Shows the detail screen of one activity, whose id, status, name, picture and intro arrive as
 * intent extras. The status string decides the layout: "2" shows a record button, a clickable
 * picture and two tabs (newest and rank), while any other value shows a finished marker and a
 * single rank tab. A ViewPager with TabAdapter holds the fragments, and PageChangeListener
 * together with the tab clicks keep the tab images in step with the current page. The activity
 * stores itself in a static field and exposes setBottomLayout and pageTwo as public members. The
 * header picture is loaded through the application's image loader and fades in the first time each
 * URI is shown.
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
import com.zs.player.mircobo.RecordActivitiesNewestFragment;
import com.zs.player.mircobo.RecordActivitiesRankFragment;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 跟随制定活动详情
 */
public class RecordActivitiesDetailActivity extends BaseActivity {

	/**
	 * Animates while the player reports playing and stops otherwise, driven by the receiver set in
	 * initView.
	 */
	private PlayingImageView btn_music;

	/**
	 * Set in initView and returned by getInstance; it refers to the most recently created instance
	 * of this activity.
	 */
	public static RecordActivitiesDetailActivity instance;

	/**
	 * Status "2" is the only value that enables the record button, the clickable picture and the
	 * two-tab pager; any other value, including the default "", gives the single-tab layout.
	 */
	public String activitiesID = "";
	public String activitiesStatus = "";
	private String activitiesName = "";
	private String activitiesPic = "";
	private String activitiesIntro = "";

	private TextView titleTextView;
	private RelativeLayout introMarkFinishLayout;
	private RelativeLayout introMarkLayout;
	private RelativeLayout picLayout;
	private ImageView picImageView;
	private ViewPager mPager;
	private ImageView tabOne;
	private ImageView tabTwo;
	private RecordActivitiesNewestFragment pageOne;
	/**
	 * Public so code outside this class can reach the rank fragment.
	 */
	public RecordActivitiesRankFragment pageTwo;
	private RelativeLayout toRecordLayout;
	private RelativeLayout haveJoinLayout;
	private Button backBtn;

	private DisplayImageOptions options;
	/**
	 * One listener is shared by every image this activity loads.
	 */
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_activities_detail);

		// Each extra is copied only when present, so absent keys leave the "" defaults. This must
		// happen before initView, which reads activitiesStatus to build the tabs.
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("Activities_ID") != null) {
				activitiesID = getIntent().getExtras().getString("Activities_ID");
			}
			if (getIntent().getExtras().getString("Activities_Status") != null) {
				activitiesStatus = getIntent().getExtras().getString("Activities_Status");
			}
			if (getIntent().getExtras().getString("Activities_Name") != null) {
				activitiesName = getIntent().getExtras().getString("Activities_Name");
			}
			if (getIntent().getExtras().getString("Activities_Pic") != null) {
				activitiesPic = getIntent().getExtras().getString("Activities_Pic");
			}
			if (getIntent().getExtras().getString("Activities_Intro") != null) {
				activitiesIntro = getIntent().getExtras().getString("Activities_Intro");
			}
		}

		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initView() {
		// Set before anything else so that getInstance returns this activity while the fragments
		// are being created.
		instance = this;
		initImageOptions();
		initTabPager();

		btn_music = (PlayingImageView) findViewById(R.id.btn_music);

		setOnPlayerReceiver(new OnPlayerReceiver() {

			@Override
			public void onReceiver(boolean isPlaying) {
				if (isPlaying) {
					btn_music.startRandomAnim();
				} else {
					btn_music.stopAnim();
				}
			}
		});

		backBtn = (Button) findViewById(R.id.btn_back);
		toRecordLayout = (RelativeLayout) findViewById(R.id.to_recordLayout);
		haveJoinLayout = (RelativeLayout) findViewById(R.id.haveJoinLayout);
		picLayout = (RelativeLayout) findViewById(R.id.picLayout);
		introMarkLayout = (RelativeLayout) findViewById(R.id.introLayout);
		introMarkFinishLayout = (RelativeLayout) findViewById(R.id.introFinishLayout);
		titleTextView = (TextView) findViewById(R.id.title);
		picImageView = (ImageView) findViewById(R.id.pic);

		// Status "2" shows the record button and the intro marker; every other status hides both
		// and shows the finished marker.
		if (activitiesStatus != null) {
			if (activitiesStatus.equals("2")) {
				toRecordLayout.setVisibility(View.VISIBLE);
				introMarkLayout.setVisibility(View.VISIBLE);
				introMarkFinishLayout.setVisibility(View.GONE);
			} else {
				toRecordLayout.setVisibility(View.GONE);
				introMarkLayout.setVisibility(View.GONE);
				introMarkFinishLayout.setVisibility(View.VISIBLE);
			}
		}

		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		picLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Only status "2" opens the info screen; each extra is forwarded only when it is
				// non-null.
				if (activitiesStatus != null) {
					if (activitiesStatus.equals("2")) {
						Intent intent = new Intent(RecordActivitiesDetailActivity.this, RecordActivitiesDetailInfoActivity.class);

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
			}
		});

		toRecordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reads the join flag from the newest fragment's static infoMap: an absent flag or
				// "0" opens the record list, and any other value shows a toast saying the user has
				// already joined this activity.
				if (RecordActivitiesNewestFragment.infoMap.get("isjoinactivity") != null) {
					if (RecordActivitiesNewestFragment.infoMap.get("isjoinactivity").toString().equals("0")) {
						Intent intent = new Intent(RecordActivitiesDetailActivity.this, RecordCheckRecordListActivity.class);
						intent.putExtra("Activities_ID", activitiesID);
						startActivity(intent);
						overridePendingTransition(R.anim.push_start_bottom_in, R.anim.push_start_buttom_out);
					} else {
						showToast(RecordActivitiesDetailActivity.this, "已经参加过此项活动");
					}
				} else {
					Intent intent = new Intent(RecordActivitiesDetailActivity.this, RecordCheckRecordListActivity.class);
					intent.putExtra("Activities_ID", activitiesID);
					startActivity(intent);
					overridePendingTransition(R.anim.push_start_bottom_in, R.anim.push_start_buttom_out);
				}
			}
		});

		setInfo();
	}

	public static RecordActivitiesDetailActivity getInstance() {
		return instance;
	}

	private void setInfo() {
		titleTextView.setText(activitiesName);

		// The picture is skipped when the URL is null, empty or the literal text "null", so the
		// placeholder image stays.
		if (activitiesPic != null && !activitiesPic.equals("") && !activitiesPic.equals("null")) {
			MyApplication.getInstance().imageLoader.displayImage(activitiesPic, picImageView, options, animateFirstDisplayListener);
		}
	}

	/**
	 * null or "0" shows the record button; any other value hides it and shows the joined layout
	 * instead.
	 */
	public void setBottomLayout(String isJoinactivity) {
		if (isJoinactivity != null) {
			if (!isJoinactivity.equals("0")) {
				toRecordLayout.setVisibility(View.GONE);
				haveJoinLayout.setVisibility(View.VISIBLE);
			} else {
				toRecordLayout.setVisibility(View.VISIBLE);
				haveJoinLayout.setVisibility(View.GONE);
			}
		} else {
			toRecordLayout.setVisibility(View.VISIBLE);
			haveJoinLayout.setVisibility(View.GONE);
		}
	}

	/***************************************
	 * 初始化选项卡
	 **************************************/
	private void initTabPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);

		tabOne = (ImageView) findViewById(R.id.tag_one);
		tabTwo = (ImageView) findViewById(R.id.tag_two);

		// With status "2" both fragments are built and the adapter has two pages; otherwise only
		// pageTwo exists, sits at position 0, tabOne is hidden and pageOne stays null.
		if (activitiesStatus != null) {
			if (activitiesStatus.equals("2")) {
				tabOne.setVisibility(View.VISIBLE);
				pageOne = new RecordActivitiesNewestFragment();
				pageTwo = new RecordActivitiesRankFragment();
				mPager.setAdapter(new TabAdapter(getSupportFragmentManager(), 2));
			} else {
				tabOne.setVisibility(View.GONE);
				pageTwo = new RecordActivitiesRankFragment();
				mPager.setAdapter(new TabAdapter(getSupportFragmentManager(), 1));
			}
		}

		// Swipes reach switchTab through onPageSelected, so tab images follow the page however it
		// changes.
		mPager.setOnPageChangeListener(new PageChangeListener());

		// The tab image is switched first and the pager is moved after; onPageSelected then calls
		// switchTab again with the same id.
		tabOne.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(0);
				mPager.setCurrentItem(0);
			}
		});
		tabTwo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switchTab(1);
				mPager.setCurrentItem(1);
			}
		});
	}

	/**
	 * 选项卡图片切换
	 * 
	 * @param tabId
	 */
	private void switchTab(int tabId) {
		// Ids other than 0 and 1 leave both tab images unchanged.
		switch (tabId) {
		case 0:
			tabOne.setImageResource(R.drawable.mirco_activities_newest_selected);
			tabTwo.setImageResource(R.drawable.mirco_activities_rank_nomal);
			break;
		case 1:
			tabOne.setImageResource(R.drawable.mirco_activities_newest_nomal);
			tabTwo.setImageResource(R.drawable.mirco_activities_rank_selected);
			break;
		}
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// The selected position is the tab id, since tab 0 and tab 1 map to pages 0 and 1 when
			// two pages exist.
			switchTab(position);
		}
	}

	// 选项卡页面适配器
	private class TabAdapter extends FragmentStatePagerAdapter {
		/**
		 * Page count fixed at construction: 2 for status "2", otherwise 1.
		 */
		private int size;

		public TabAdapter(FragmentManager fm, int size) {
			super(fm);
			this.size = size;
		}

		/**
		 * Position-to-fragment mapping must agree with initTabPager: status "2" gives pageOne at 0
		 * and pageTwo at 1, any other status gives pageTwo at 0.
		 */
		@Override
		public Fragment getItem(int pos) {
			if (activitiesStatus != null) {
				if (activitiesStatus.equals("2")) {
					switch (pos) {
					case 0:
						return pageOne;
					case 1:
						return pageTwo;
					default:
						break;
					}
				} else {
					switch (pos) {
					case 0:
						return pageTwo;
					default:
						break;
					}
				}
			}
			return null;
		}

		@Override
		public int getCount() {
			return size;
		}
	}

	private void initImageOptions() {
		// The same drawable serves as the loading, empty-URI and failure image; loaded images are
		// cached in memory and on disk, and EXIF data is taken into account.
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.user_head_m).showImageForEmptyUri(R.drawable.user_head_m)
				.showImageOnFail(R.drawable.user_head_m).cacheInMemory(true).cacheOnDisc(true).considerExifParams(true).build();
	}

	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
		/**
		 * Static and synchronized, so it is shared by every listener instance and by any loader
		 * thread; a URI stays recorded for as long as the class is loaded.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// A URI fades in only on its first successful display; later displays of the same
				// URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// Fades the image in over 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
