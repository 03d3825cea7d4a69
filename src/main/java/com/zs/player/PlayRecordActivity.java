/*
 * Shows play records on two swipeable pages, page 0 for audio and page 1 for video, with two tab
 * images that show which page is selected. Tapping a tab moves the ViewPager, and
 * PageChangeListener swaps the tab images when the page changes. A player receiver registered
 * through BaseActivity animates the music button while playback is on. When the URL of the track
 * PlayerService is playing differs from playerCurrentUrl, the receiver calls pageOne.changedate to
 * re-bind its list. Both pages are single fragment instances created in initTabPager and handed
 * out by TabAdapter.
 */
package com.zs.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zs.player.customview.PlayingImageView;
import com.zs.player.musicplayer.service.PlayerService;
import com.brariren.BaseActivity;

public class PlayRecordActivity extends BaseActivity{
	//用于播放记录显示
	private ViewPager mPager;
	//布局
	PlayRecordFragment_One pageOne;
	/**
	 * pageOne and pageTwo are assigned only in initTabPager, which runs at the end of initview.
	 */
	PlayRecordFragment_Two pageTwo;
	/**
	 * Stays null until the first playing broadcast that arrives while PlayerService.mp3Infos is
	 * non-null, and then holds the URL of the last track seen.
	 */
	protected String playerCurrentUrl;

	private Button  btn_back;
	private ImageView tabOne, tabTwo;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_playrecord);
		initview();
		
	}
	
	/**
	 * Its animation is started or stopped by the player receiver set up in initview.
	 */
	private PlayingImageView btn_music;
	//初始化元素并监听播放状态
	private void initview(){
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);//监听播放
		//接收广播
		setOnPlayerReceiver(new OnPlayerReceiver() {
			
			@Override
			public void onReceiver(boolean isplaying) {
				// While playing, the URL of the current entry in mp3Infos is compared with the
				// stored one. pageOne is refreshed only on the first sighting or when the track
				// changes, not on every broadcast.
				if (isplaying) {
					btn_music.startRandomAnim();
					if (PlayerService.mp3Infos !=null) 
					{
						//当前播放链接变化时刷新音频记录列表
						if (playerCurrentUrl ==null)
						{
							//获取当前链接
							playerCurrentUrl = PlayerService.mp3Infos.get(
									PlayerService.getCurrent(PlayRecordActivity.this)).getAudiourl();
							pageOne.changedate();
							
						}else if (!playerCurrentUrl.equals(PlayerService.mp3Infos.get(
										PlayerService.getCurrent(PlayRecordActivity.this)).getAudiourl()
										)) 
								{
										//获取当前链接
										playerCurrentUrl = PlayerService.mp3Infos.get(
												PlayerService.getCurrent(PlayRecordActivity.this)).getAudiourl();
										pageOne.changedate();
						}
					}
				}else {
					// When playback stops, only the animation stops and playerCurrentUrl is kept.
					btn_music.stopAnim();
				}
			}
		});
		
		//绑定id ,实现监听
				btn_back = (Button) findViewById(R.id.btn_back);
				btn_back.setOnClickListener(this);

				tabOne = (ImageView) findViewById(R.id.tag_one);
				tabOne.setOnClickListener(this);
				tabTwo = (ImageView) findViewById(R.id.tag_two);
				tabTwo.setOnClickListener(this);
				//初始化tab
				initTabPager();
	}
//初始化
	private void initTabPager() {
		mPager = (ViewPager) findViewById(R.id.vPager);
		pageOne = new PlayRecordFragment_One();
		pageTwo = new PlayRecordFragment_Two();
		
		//pagerAdapter
		TabAdapter pagerAdapter = new TabAdapter(this.getSupportFragmentManager(), 2);
		//切换fragment页面，要监听当前选中的页面
		mPager.setAdapter(pagerAdapter);
		// onPageSelected keeps the tab images in step with swipes as well as with taps.
		mPager.setOnPageChangeListener(new PageChangeListener());
	}
	
	@Override
	public void onClick(View v){
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
			// Tab one sets its images directly as well as changing the page. ViewPager does not
			// report a page selection when the item is already current.
			case R.id.tag_one:
				switchTab(0);
				mPager.setCurrentItem(0);//切换到第0页
				break;
			case R.id.tag_two:
				mPager.setCurrentItem(1);//切换到第1页，标签由页面监听切换
				break;
		default:
			break;
		}
		super.onClick(v);
	}
	//实现切换tabOne不同
	private void switchTab(int tabId) {
		switch (tabId) {
		case 0:
			tabOne.setImageResource(R.drawable.playrecord_tag1_1);
			tabTwo.setImageResource(R.drawable.playrecord_tag2_2);
			break;

		case 1:
			tabOne.setImageResource(R.drawable.playrecord_tag1_2);
			tabTwo.setImageResource(R.drawable.playrecord_tag2_1);
			break;
		}
	}
	
	private class PageChangeListener implements ViewPager.OnPageChangeListener {
		//监听当前
		@Override
		public void onPageScrollStateChanged(int arg0) {}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {}

		@Override
		public void onPageSelected(int arg0) {
			switchTab(arg0);
		}
	}
	
	/**
	 * Even though this is a state adapter, getItem returns the same two fields every time instead
	 * of building new fragments.
	 */
	private class TabAdapter extends FragmentStatePagerAdapter {
		private int size;
		public TabAdapter(FragmentManager fm, int size) {
			super(fm);
			this.size = size;
		}
 
		@Override
		public Fragment getItem(int pos) {
			Fragment fragment = null; 
			switch(pos){
			case 0:
				fragment = pageOne;
				break;
			case 1:
				fragment = pageTwo;
				break;
			}	
			return fragment;
		}

		@Override
		public int getCount() {
			return size;
		}
	}
}
