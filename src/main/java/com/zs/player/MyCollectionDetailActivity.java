/*
 * Lists collected items of one kind, chosen by the "item" extra: 2 gives stories played through
 * the music player, and 1 gives animations played in VideoPlayerActivity. onStart reads the extra,
 * builds the list view on the first start and calls Refresh. getRefresh and getMore both request
 * favtype "3". For item 1 they drop entries that have no videourl, then replace or append to the
 * shared dataList. onLoad ends each response by updating the item count and stopping the list
 * indicators. A player callback tracks the current track's audio URL and rebinds the adapter when
 * that URL changes.
 */
package com.zs.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.listadapter.FindResourcesDetailAdapter;
import com.zs.player.listadapter.XListView;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.videoplayer.VideoPlayerActivity;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCollectionDetailActivity extends BaseActivity implements XListView.IXListViewListener {

	private PlayingImageView btn_music;
	private Button btn_back;
	private Button btn_playall;
	private LayoutInflater mInflater;
	private XListView mListView;
	FindResourcesDetailAdapter mListAdapter;
	ArrayList<HashMap<String, Object>> dataList;
	private LinearLayout listlayout;
	private final int pagesize = 200;
	private final int webSortFlag = 0;
	private int pageIndex;
	/**
	 * The first Refresh sets this to false, so later onStart calls skip reloading. Pull-to-refresh
	 * goes through onRefresh and is not gated by this flag.
	 */
	private boolean isreload = true;
	/**
	 * Starts at 2 and is replaced in onStart by the intent's value, before the list and adapter
	 * are built.
	 */
	private int item = 2;
	private TextView titleText;
	private TextView sizetext;
	/**
	 * Audio URL of the track last seen playing. The player callback compares against it to detect
	 * a change of track.
	 */
	protected Object playerCurrentUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection_detail);
		mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}
	
	/**
	 * Runs on every start, not just the first. The list view is built on the first start only.
	 * Refresh() runs only once, because isreload stays false after the first call.
	 */
	@Override
	protected void onStart() {
		// This is read before loadView below because the adapter is constructed with item. On the
		// first start, the adapter therefore gets the intent's value and not the default 2.
		item = this.getIntent().getExtras().getInt("item");
		if(item==2){
			titleText.setText("收藏故事");
		}else if(item==1){
			titleText.setText("收藏动画");
		}
		if (mListView == null) {
			listlayout.addView(loadView());
		}
		Refresh();
		super.onStart();
	}
	
	private void initView() {
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		setOnPlayerReceiver(new OnPlayerReceiver() {			
			@Override
			public void onReceiver(boolean isPlaying) {
				if (isPlaying) {
					btn_music.startRandomAnim();
					// The current index from getCurrent picks the playing track out of mp3Infos.
					// The adapter is rebound only when that track's URL differs from the stored
					// one, for example on the first playing event or after a skip to another
					// track, and not on every playing event.
					if(PlayerService.mp3Infos != null){
						if(playerCurrentUrl==null){
							playerCurrentUrl = PlayerService.mp3Infos.get(PlayerService.getCurrent(MyCollectionDetailActivity.this)).getAudiourl();
							mListAdapter.setDataChange(dataList);
						}else if(!playerCurrentUrl.equals(PlayerService.mp3Infos.get(PlayerService.getCurrent(MyCollectionDetailActivity.this)).getAudiourl())){
							playerCurrentUrl = PlayerService.mp3Infos.get(PlayerService.getCurrent(MyCollectionDetailActivity.this)).getAudiourl();
							mListAdapter.setDataChange(dataList);
						}
					}
				} else {
					btn_music.stopAnim();
				}
			}
		});
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MyCollectionDetailActivity.this.finish();
			}
		});
		listlayout = (LinearLayout) findViewById(R.id.listlayout);
		btn_playall = (Button) findViewById(R.id.btn_playall);
		btn_playall.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Does nothing when the list is empty. Otherwise it plays the whole list from
				// position 0, as music for item 2 or as video for item 1.
				if(dataList!=null&&dataList.size()>0){
					if(item==2){
						PlayMusicSetDate.playMusic(MyCollectionDetailActivity.this, 0, dataList);
					}else if(item==1){
						playVideoAll();
					}
				}
			}
		});
		titleText = (TextView)findViewById(R.id.titleText);
		sizetext = (TextView)findViewById(R.id.sizetext);
	}
	private XListView loadView() {
		mListView = (XListView) mInflater.inflate(
				R.layout.findfragment_viewpager1, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(params);
		mListView.setPullLoadEnable(false);
		mListView.setDivider(null);
		mListView.setXListViewListener(this);
		dataList = new ArrayList<HashMap<String, Object>>();
		// Built with the item value read in onStart. Later results reach the adapter through
		// setDataChange.
		mListAdapter = new FindResourcesDetailAdapter(MyCollectionDetailActivity.this, dataList, item,true,true);
		mListView.setAdapter(mListAdapter);
		return mListView;
	}
	
	public void Refresh() {
		if (isreload) {
			mListView.showHeaderHeight(150f);
			isreload = false;
			pageIndex = 0;

			getRefresh(pagesize, webSortFlag);
			mListView.setRefreshTime(MyApplication.getInstance().iQuaberex
					.GetNowTimeString());
			mListView.hideHeaderHeight(0f);
		}
	}
	
	private void getRefresh(int pagesize, int aWebSortFlag) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", 0);
		map.put("pagesize", pagesize);
		int apiId = ApiId.COLLECTIONLIST;
		// The same favtype is sent for both item values. Only the videourl filter below differs by
		// item.
		map.put("favtype", "3");

		MyApplication.getInstance().iQuaberex.GetFindList(apiId, map,
				aWebSortFlag, new HTTPObserver() {

					@SuppressWarnings({ "unchecked" })
					@Override
					public <T> boolean HttpResult(T aId, int apiId) {
						Map<String, Object> retMap = null;
						retMap = (Map<String, Object>) aId;
						if (retMap != null) {
							Map<String, Object> aDictTmp = new HashMap<String, Object>(
									retMap);
							ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
							try {
								// If "data" holds a single map, the cast throws ClassCastException
								// and the catch wraps that map as a one-element list.
								dataList = (ArrayList<HashMap<String, Object>>) aDictTmp
										.get("data");
							} catch (Exception e) {
								Map<String, Object> map = (HashMap<String, Object>) aDictTmp
										.get("data");
								dataList.add((HashMap<String, Object>) map);
							}
							if(item==1){//视频
								// Removing at i shifts the next entry into slot i, so i-- makes
								// the loop examine it. For [a without url, b with url], a is
								// removed at i=0, i drops to -1, and the loop step brings it back
								// to 0 so b is checked.
								for (int i = 0; i < dataList.size(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>(dataList.get(i));
									if(map.get("videourl")==null||map.get("videourl").toString().length()==0){
										dataList.remove(i);
										i--;
									}
								}
							}
							// The size is compared after filtering. A full page of 200 with any
							// entry dropped therefore leaves load-more off.
							if (dataList.size() < pagesize) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
							// On an empty reply the field is cleared and a toast is shown. onLoad
							// then leaves sizetext as it was, because it only updates the count
							// for a non-empty list.
							if (dataList.size() == 0) {
								showToast(MyCollectionDetailActivity.this, "没找到您想要的内容");
								MyCollectionDetailActivity.this.dataList.clear();
								mListAdapter
										.setDataChange(MyCollectionDetailActivity.this.dataList);
								onLoad();
							} else {
								MyCollectionDetailActivity.this.dataList.clear();
								MyCollectionDetailActivity.this.dataList.addAll(dataList);
								mListAdapter
										.setDataChange(MyCollectionDetailActivity.this.dataList);
								onLoad();
							}
						}
						return false;
					}

					@Override
					public boolean HttpEvent(int aResponseErr,
							String aEventDescription) {
						showErrToast(MyCollectionDetailActivity.this,
								aResponseErr, aEventDescription);
						onLoad();
						return false;
					}

				});
	}

	private void getMore(int pageindex, int pagesize, int aWebSortFlag) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", pageindex);
		map.put("pagesize", pagesize);
		int apiId = ApiId.COLLECTIONLIST;
		map.put("favtype", "3");
		MyApplication.getInstance().iQuaberex.GetFindList(apiId, map,
				aWebSortFlag, new HTTPObserver() {

					@SuppressWarnings({ "unchecked" })
					@Override
					public <T> boolean HttpResult(T aId, int apiId) {
						Map<String, Object> retMap = null;
						retMap = (Map<String, Object>) aId;
						if (retMap != null) {
							Map<String, Object> aDictTmp = new HashMap<String, Object>(
									retMap);
							ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
							try {
								dataList = (ArrayList<HashMap<String, Object>>) aDictTmp
										.get("data");
							} catch (Exception e) {
								Map<String, Object> map = (HashMap<String, Object>) aDictTmp
										.get("data");
								dataList.add((HashMap<String, Object>) map);
							}
							if(item==1){//视频
								for (int i = 0; i < dataList.size(); i++) {
									HashMap<String, Object> map = new HashMap<String, Object>(dataList.get(i));
									if(map.get("videourl")==null||map.get("videourl").toString().length()==0){
										dataList.remove(i);
										i--;
									}
								}
							}
							if (dataList.size() < pagesize) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}
							// Advances only on a successful reply. onLoadMore always asks for
							// pageIndex + 1, so a failed request is retried at the same page.
							pageIndex += 1;
							MyCollectionDetailActivity.this.dataList.addAll(dataList);
							mListAdapter
									.setDataChange(MyCollectionDetailActivity.this.dataList);
							onLoad();
						}
						return false;
					}

					@Override
					public boolean HttpEvent(int aResponseErr,
							String aEventDescription) {
						showErrToast(MyCollectionDetailActivity.this,
								aResponseErr, aEventDescription);
						onLoad();
						return false;
					}

				});
	}

	private void onLoad() {
		if(dataList!=null&&dataList.size()>0){
			// Shows the number of rows now in dataList; for example, 12 rows gives 共12首.
			sizetext.setText("共"+dataList.size()+"首");
		}
		mListView.stopRefresh();
		mListView.stopLoadMore();
		onRefreshTime();
	}

	private void onRefreshTime() {
		String lastRefreshTime = MyApplication.getInstance().iQuaberex
				.GetNowTimeString();
		mListView.setRefreshTime(lastRefreshTime);
	}

	@Override
	public void onRefresh() {
		// Clears the rows and calls resetRight_layoutvisibleid on the adapter before reloading
		// page 0. This path runs even though isreload is already false.
		dataList.clear();
		mListAdapter.resetRight_layoutvisibleid();
		pageIndex = 0;
		getRefresh(pagesize, webSortFlag);
		mListView.setRefreshTime(MyApplication.getInstance().iQuaberex
				.GetNowTimeString());
	}

	@Override
	public void onLoadMore() {
		int page = pageIndex + 1;
		getMore(page, pagesize, webSortFlag);
	}
	
	protected void playVideoAll() {
		Bundle mBundle = new Bundle();
		// The whole list is sent as a Serializable extra under "datalist", and playback starts at
		// position 0.
		mBundle.putSerializable("datalist", dataList);
		mBundle.putInt("position", 0);
		Intent intent = new Intent(this, VideoPlayerActivity.class);
		intent.putExtras(mBundle);
		startActivity(intent);
	}
}
