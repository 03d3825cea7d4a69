/*
 * Shows the user's collection screen: a pull-to-refresh list of favorites requested with favtype
 * "2", plus two entries that open MyCollectionDetailActivity, one for audio and one for video.
 * Refresh and onRefresh both reset paging and call getRefresh, which replaces the contents of the
 * shared dataList. onLoadMore calls getMore, which appends to dataList and advances pageIndex only
 * when a response arrives. Both HTTP observers end in onLoad, which stops the list's refresh and
 * load-more indicators and stamps the refresh time. The list view and adapter are built in
 * initView through loadView, so they exist before onResume triggers the first Refresh.
 */
package com.zs.player;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.listadapter.FindListAdapter2;
import com.zs.player.listadapter.XListView;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MyCollectionActivity extends BaseActivity implements XListView.IXListViewListener {

	private PlayingImageView btn_music;
	private LinearLayout listlayout;
	private Button btn_back;
	private LayoutInflater mInflater;
	private XListView mListView;
	FindListAdapter2 mListAdapter;
	/**
	 * Backing list handed to the adapter. getRefresh clears and refills it in place and getMore
	 * appends to it, so the field keeps the same list object throughout.
	 */
	ArrayList<HashMap<String, Object>> dataList;
	/**
	 * Page size sent with each request, and also the threshold for pull-to-load. With 200, a reply
	 * of 150 rows turns load-more off, and a reply of exactly 200 turns it on.
	 */
	private final int pagesize =200;
	private final int webSortFlag = 0;
	/**
	 * Index of the last page loaded. Refresh and onRefresh reset it to 0, and only a successful
	 * getMore response advances it.
	 */
	private int pageIndex;
	private RelativeLayout mycollection_audio_layout;
	private RelativeLayout mycollection_video_layout;
	private RelativeLayout mycollection_resources_layout;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mycollection);
		mInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
	}

	private void initView() {
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		// Animates the music button while the player reports that it is playing, and stops the
		// animation otherwise.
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
		listlayout = (LinearLayout) findViewById(R.id.listlayout);
		// loadView sets mListView and mListAdapter, which Refresh and both HTTP callbacks use, so
		// this step must run before any refresh.
		listlayout.addView(loadView());
		
		btn_back = (Button) findViewById(R.id.btn_back);
		// The activity itself is the click listener, so these clicks are routed to onClick below.
		btn_back.setOnClickListener(this);
		
		mycollection_audio_layout = (RelativeLayout)findViewById(R.id.mycollection_audio_layout);
		mycollection_audio_layout.setOnClickListener(this);
		mycollection_video_layout = (RelativeLayout)findViewById(R.id.mycollection_video_layout);
		mycollection_video_layout.setOnClickListener(this);
		mycollection_resources_layout = (RelativeLayout)findViewById(R.id.mycollection_resources_layout);
		mycollection_resources_layout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_back:
				finish();
				break;
			case R.id.mycollection_audio_layout:
				//收藏音频
				Intent intent = new Intent(this,MyCollectionDetailActivity.class);
				// The "item" extra selects the detail screen's kind: 2 for audio, 1 for video.
				// MyCollectionDetailActivity reads it in onStart to pick its title and play
				// behavior.
				intent.putExtra("item", 2);
				startActivity(intent);
				break;
			case R.id.mycollection_video_layout:
				//收藏视频
				Intent intent1 = new Intent(this,MyCollectionDetailActivity.class);
				intent1.putExtra("item", 1);
				startActivity(intent1);
				break;
			case R.id.mycollection_resources_layout:
				Refresh();
				break;
		default:
			break;
		}
		// Every click, including ids not matched above, is also passed on to the base class after
		// it has been handled here.
		super.onClick(v);
	}
	
	private XListView loadView() {

		mListView = (XListView) mInflater.inflate(
				R.layout.findfragment_viewpager1, null);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mListView.setLayoutParams(params);
		// Load-more starts off. The first response turns it on only when a full page arrives.
		mListView.setPullLoadEnable(false);
		mListView.setDivider(null);
		mListView.setXListViewListener(this);
		dataList = new ArrayList<HashMap<String, Object>>();
		mListAdapter = new FindListAdapter2(MyCollectionActivity.this, dataList,0);
		mListView.setAdapter(mListAdapter);
		return mListView;
	}
	
	public void Refresh() {
		showProgress();
		// The header is shown, the request is issued, and the header is hidden again straight
		// away. The data itself arrives later through the observer callbacks.
		mListView.showHeaderHeight(150f);
		pageIndex = 0;

		getRefresh(pagesize, webSortFlag);

		mListView.setRefreshTime(MyApplication.getInstance().iQuaberex
				.GetNowTimeString());
		mListView.hideHeaderHeight(0f);
	}
	
	private void getRefresh(int pagesize, int aWebSortFlag) {
		Map<String, Object> map = new HashMap<String, Object>();
		// A refresh always asks for page 0. getMore sends the page number it is given instead.
		map.put("pageindex", 0);
		map.put("pagesize", pagesize);
		int apiId=ApiId.COLLECTIONLIST;
		map.put("favtype", "2");
		
		MyApplication.getInstance().iQuaberex.GetFindList(apiId,map,
				aWebSortFlag, new HTTPObserver() {

					@SuppressWarnings({ "unchecked" })
					@Override
					public <T> boolean HttpResult(T aId, int apiId) {
						stopProgress();
						Map<String, Object> retMap = null;
						retMap = (Map<String, Object>) aId;
						if (retMap != null) {
							Map<String, Object> aDictTmp = new HashMap<String, Object>(
									retMap);
							// This local list shadows the field, so the field is reached below as
							// MyCollectionActivity.this.dataList.
							ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
							try {
								// If "data" holds a single map instead of a list, the cast throws
								// ClassCastException. The catch then wraps that map as a
								// one-element list.
								dataList = (ArrayList<HashMap<String, Object>>) aDictTmp
										.get("data");
							} catch (Exception e) {
								Map<String, Object> map = (HashMap<String, Object>) aDictTmp
										.get("data");						
								dataList.add((HashMap<String, Object>) map);	
							}
							if(dataList.size()<pagesize){
								mListView.setPullLoadEnable(false);
							}else{
								mListView.setPullLoadEnable(true);
							}
							// Both branches clear and refill the field in place before rebinding
							// the adapter. An empty reply also shows a toast.
							if (dataList.size()==0) {
								showToast(MyCollectionActivity.this, "没找到您想要的内容");
								MyCollectionActivity.this.dataList.clear();
								mListAdapter.setDataChange(MyCollectionActivity.this.dataList);
								onLoad();
							} else {
								MyCollectionActivity.this.dataList.clear();
								MyCollectionActivity.this.dataList.addAll(dataList);
								mListAdapter.setDataChange(MyCollectionActivity.this.dataList);
								onLoad();
							}
						}
						return false;
					}

					@Override
					public boolean HttpEvent(int aResponseErr,
							String aEventDescription) {
						stopProgress();
						showErrToast(MyCollectionActivity.this, aResponseErr,
								aEventDescription);
						onLoad();
						return false;
					}

				});
	}
	
	private void getMore(int pageindex, int pagesize,
			int aWebSortFlag) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", pageindex);
		map.put("pagesize", pagesize);
		int apiId=ApiId.COLLECTIONLIST;
		map.put("favtype", "2");
		
		MyApplication.getInstance().iQuaberex.GetFindList(apiId,map,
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
							if(dataList.size()<pagesize){
								mListView.setPullLoadEnable(false);
							}else{
								mListView.setPullLoadEnable(true);
							}
							// pageIndex advances only here, so a failed request leaves it
							// unchanged and the next pull asks for the same page again. For
							// example, after a refresh pageIndex is 0, onLoadMore requests page 1,
							// and a success sets pageIndex to 1, so the next pull asks for page 2.
							pageIndex+=1;
							MyCollectionActivity.this.dataList.addAll(dataList);
							mListAdapter.setDataChange(MyCollectionActivity.this.dataList);
							onLoad();
						}
						return false;
					}

					@Override
					public boolean HttpEvent(int aResponseErr,
							String aEventDescription) {
						showErrToast(MyCollectionActivity.this, aResponseErr,
								aEventDescription);
						// The error path only stops the indicators. It leaves the data and
						// pageIndex untouched.
						onLoad();
						return false;
					}

				});
	}
	
	private void onLoad() {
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
		// Unlike Refresh, a pull-to-refresh clears the visible rows before the request is sent.
		dataList.clear();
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
	@Override
	protected void onResume() {
		// Runs each time the screen returns to the foreground, so the collection reloads every
		// time it is shown.
		Refresh();
		super.onResume();
	}
	
	
}
