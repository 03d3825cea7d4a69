/*
 * Shows the detail page of one resource group: a header (cover image, title, favourite count) and
 * a pull-to-refresh list of its entries, fetched page by page. onCreate reads the "id" and "item"
 * extras, builds the list and adapter in initView/loadView1, then calls onRefresh. Each request's
 * result rebuilds titlemap from the "album" part of the response and updates the header through
 * updatetitle. The entries are copied into the shared dataList and handed to the adapter. Every
 * request path ends in onLoad, which stops the progress and list spinners. The header's favourite
 * button sends a collect or uncollect request and updates titlemap when it succeeds. onRestart
 * reloads the page when another screen has raised a static CHANGE flag.
 */
package com.zs.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.http.opensourcesdk.HTTPObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.fragment.UserFragment;
import com.zs.player.imageviewzoom.ShowImgPagerActivity;
import com.zs.player.listadapter.FindResourcesDetailAdapter;
import com.zs.player.listadapter.XListView;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.musicplayer.util.Mp3Info;
import com.zs.player.videoplayer.VideoPlayerActivity;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.ResourceOperation;
import com.quaberex.ApiId;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FindResourcesActivity extends BaseActivity implements XListView.IXListViewListener {
	/**
	 * Set from outside this class; onRestart reads it, clears it, and rebuilds the adapter from
	 * the current intent's extras.
	 */
	public static boolean CHANGE=false;
	/**
	 * Total number of entries, parsed from the response's "count"; onLoadMore compares it with the
	 * pages already loaded.
	 */
	private int count;

	private XListView mListView = null;

	private Button btn_back, btn_book, btn_playall;
	private LinearLayout listlayout, collectionlayout;
	private RelativeLayout imagelayout1, imagelayout2;
	private TextView titleText, collectionText;
	private PlayingImageView btn_music;
	private ImageView imageView1, imageView2, btn_collection;
	/**
	 * Copy of the response's "album" map. The collection handler reads and writes its "userid" and
	 * "favoritecount" keys. A "userid" that is present and not "0" means the item is collected.
	 */
	private HashMap<String, Object> titlemap;

	private LayoutInflater mInflater;
	private FindResourcesDetailAdapter mListAdapter;

	private String lastRefreshTime;
	/**
	 * This one list object is passed to the adapter's constructor. The response handlers clear and
	 * refill it rather than replacing it.
	 */
	private ArrayList<HashMap<String, Object>> dataList;

	/**
	 * Audio URL of the track the player was on at the last callback. It is used so the list is
	 * redrawn only when the track changes.
	 */
	protected String playerCurrentUrl;

	/**
	 * Values of the "item" extra. They choose the header layout, the request API and what "play
	 * all" does.
	 */
	public static final int ZAZHIDETIAL = 0, VIDEODETIAL = 1, AUDIODETIAL = 2;
	/**
	 * pageIndex is the last page loaded (0-based). apiid holds the collect/uncollect choice made
	 * at click time, so the response callback can tell which one succeeded.
	 */
	private int item, pageIndex = 0, apiid;
	/**
	 * Also the threshold for paging: a response shorter than 50 entries disables
	 * pull-to-load-more.
	 */
	private final int pagesize = 50, webSortFlag = 0;
	/**
	 * Last count parsed in updatetitle. The collection callback adds or subtracts one from it
	 * before writing it back into titlemap.
	 */
	private int favoritecount = 0;
	private String magazineid = "";

	private ArrayList<Mp3Info> mp3Infos;

	// 图片加载

	private DisplayImageOptions options;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findresources);

		// Shared by both header images: the same placeholder is shown while loading, for an empty
		// URI and on failure; images are cached in memory and on disc and drawn with 10-pixel
		// rounded corners.
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.downloadfailed2).showImageForEmptyUri(R.drawable.downloadfailed2)
				.showImageOnFail(R.drawable.downloadfailed2).cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(new RoundedBitmapDisplayer(10)).build();

		mp3Infos = new ArrayList<Mp3Info>();

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Both extras must be read before initView, because loadView1 builds the adapter with item
		// and onRefresh requests magazineid.
		magazineid = getIntent().getStringExtra("id");
		item = getIntent().getIntExtra("item", 0);
		initView();

		// Requires loadView1 to have run first, since onRefresh clears dataList and resets
		// mListAdapter.
		onRefresh();
	}

	protected void initView() {
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		setOnPlayerReceiver(new OnPlayerReceiver() {

			@Override
			public void onReceiver(boolean isPlaying) {
				// The music button animates while playing. The list is redrawn only when the
				// player's current track URL differs from the stored one (or none is stored yet),
				// not on every callback.
				if (isPlaying) {
					btn_music.startRandomAnim();

					if (PlayerService.mp3Infos != null) {
						if (playerCurrentUrl == null) {
							playerCurrentUrl = PlayerService.mp3Infos.get(PlayerService.getCurrent(FindResourcesActivity.this))
									.getAudiourl();
							mListAdapter.setDataChange(dataList);
						} else {
							if (!playerCurrentUrl.equals(PlayerService.mp3Infos.get(PlayerService.getCurrent(FindResourcesActivity.this)).getAudiourl())) {
								playerCurrentUrl = PlayerService.mp3Infos.get(
										PlayerService.getCurrent(FindResourcesActivity.this)).getAudiourl();
								mListAdapter.setDataChange(dataList);
							}

						}
					}

				} else {
					btn_music.stopAnim();
				}
			}
		});
		imagelayout1 = (RelativeLayout) findViewById(R.id.imagelayout1);
		imagelayout2 = (RelativeLayout) findViewById(R.id.imagelayout2);
		titleText = (TextView) findViewById(R.id.titleText);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageView2 = (ImageView) findViewById(R.id.imageView2);
		listlayout = (LinearLayout) findViewById(R.id.listlayout);
		listlayout.addView(loadView1());

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_book = (Button) findViewById(R.id.btn_book);
		btn_book.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		btn_collection = (ImageView) findViewById(R.id.btn_collection);
		collectionlayout = (LinearLayout) findViewById(R.id.collectionlayout);
		collectionlayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until a response has filled titlemap. If no user name or id is set,
				// it shows the login dialog instead of sending a request.
				if (titlemap != null) {
					if (MyApplication.getInstance().iQuaberex.iUser.username != null
							&& MyApplication.getInstance().iQuaberex.iUser.id != null) {
						if (titlemap.get("id") != null) {
							// A collected item (userid present and not "0") sends a delete;
							// otherwise it sends a collect.
							if (titlemap.get("userid") != null && !titlemap.get("userid").toString().equals("0"))
								apiid = ApiId.COLLECTIONDELETE;
							else
								apiid = ApiId.COLLECTIONRESOURCES;

							// item 0 passes 1 as the last argument; every other item value passes
							// 2.
							if (item == 0) {
								resourceOperation.submitMycollection(apiid, FindResourcesActivity.this, titlemap,
										1);
							} else {
								resourceOperation.submitMycollection(apiid, FindResourcesActivity.this, titlemap,
										2);
							}

							resourceOperation.setOnHttpOver(new ResourceOperation.OnHttpOver() {

								@Override
								public void onOver(int aResponseErr, String aEventDescription) {
									// Success is a 200 response whose description is "1". The
									// count then moves by one from the last parsed value: with
									// favoritecount 7, collecting stores "8" and uncollecting
									// stores "6". updatetitle then parses it back and redraws the
									// icon and text.
									if (aResponseErr == 200 && aEventDescription.equals("1")) {
										if (apiid == ApiId.COLLECTIONRESOURCES) {
											titlemap.put("userid", MyApplication.getInstance().iQuaberex.iUser.id);
											titlemap.put("favoritecount", (favoritecount + 1) + "");
										} else {
											titlemap.put("userid", "0");
											titlemap.put("favoritecount", (favoritecount - 1) + "");
										}
										updatetitle(titlemap);
									}
								}
							});
						}
					} else
						showLoginDialog(collectionlayout);
				}
			}
		});
		collectionlayout.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN shows the pressed icon. ACTION_UP restores the icon that matches the
				// current collected state.
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					btn_collection.setImageDrawable(getResources().getDrawable(
							R.drawable.bottombtn_collect_green_press));
					break;
				case MotionEvent.ACTION_UP:
					if (titlemap == null || titlemap.get("userid") == null || titlemap.get("userid").toString().equals("0"))
						btn_collection.setImageResource(R.drawable.bottombtn_collect_green);
					else
						btn_collection.setImageResource(R.drawable.bottombtn_collect_green_selector);
					break;
				}
				// Returning false leaves the event unconsumed, so the click listener on the same
				// layout still fires.
				return false;
			}
		});
		collectionText = (TextView) findViewById(R.id.collectionText);
		btn_playall = (Button) findViewById(R.id.btn_playall);
		btn_playall.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Plays nothing while the list is empty. For video the whole list goes to the
				// video player; any other item starts music from position 0.
				if (dataList != null && dataList.size() > 0) {
					if (item == VIDEODETIAL) {
						playVideoAll();
					} else {
						PlayMusicSetDate.playMusic(FindResourcesActivity.this, 0, dataList);
					}
				}
			}
		});

	}

	/**
	 * Redraws the header from an album map: collected icon, favourite count and the layout for the
	 * current item. Item 0 shows imagelayout1 and the book button and builds a title of the form "
	 * <year>年<month>月", followed by "(platename)" if present, else "第<periods>期". Items 1 and 2
	 * show imagelayout2 and use "albumname" as the title. Each missing key simply drops its part.
	 */
	private void updatetitle(HashMap<String, Object> titlemap) {
		if (titlemap != null) {
			if (titlemap.get("userid") != null && !titlemap.get("userid").toString().equals("0"))
				btn_collection.setImageResource(R.drawable.bottombtn_collect_green_selector);
			else
				btn_collection.setImageResource(R.drawable.bottombtn_collect_green);

			// An empty or missing count leaves both the field and the text unchanged.
			if (titlemap.get("favoritecount") != null && titlemap.get("favoritecount").toString().length() > 0) {
				favoritecount = Integer.valueOf((titlemap.get("favoritecount").toString()));
				collectionText.setText(favoritecount + "");
			}

			switch (item) {
			case ZAZHIDETIAL:
				btn_book.setVisibility(View.VISIBLE);
				imagelayout1.setVisibility(View.VISIBLE);
				imagelayout2.setVisibility(View.GONE);
				Object object = titlemap.get("frontcover");
				if (object != null) {
					final String headerImgUrl = object.toString();
					imageView1.setScaleType(ScaleType.FIT_XY);

					imageView1.setTag(headerImgUrl);
					MyApplication.getInstance().imageLoader.displayImage(headerImgUrl, imageView1, options,
							animateFirstListener);

					imageView1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Tapping the cover opens the image viewer with a one-entry list
							// holding the cover URL under "imgurl".
							if (headerImgUrl != null && headerImgUrl.length() > 0) {
								Intent intent = new Intent(FindResourcesActivity.this, ShowImgPagerActivity.class);
								ArrayList<HashMap<String, Object>> dateList = new ArrayList<HashMap<String, Object>>();
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("imgurl", headerImgUrl);
								dateList.add(map);
								intent.putExtra("dateList", dateList);
								startActivity(intent);
							}
						}
					});
				}

				String name = "";
				if (titlemap.get("year") != null)
					name += " " + titlemap.get("year").toString() + "年";
				if (titlemap.get("month") != null)
					name += titlemap.get("month").toString() + "月";
				if (titlemap.get("platename") != null)
					name += "(" + titlemap.get("platename").toString() + ")";
				else if (titlemap.get("periods") != null)
					name += "第" + titlemap.get("periods").toString() + "期";
				titleText.setText(name);
				break;
			case VIDEODETIAL:
			case AUDIODETIAL:
				btn_book.setVisibility(View.GONE);
				imagelayout1.setVisibility(View.GONE);
				imagelayout2.setVisibility(View.VISIBLE);
				if (titlemap.get("albumname") != null)
					titleText.setText(titlemap.get("albumname").toString());
				Object object2 = titlemap.get("frontcover");
				if (object2 != null) {
					final String headerImgUrl = object2.toString();

					imageView2.setScaleType(ScaleType.FIT_XY);

					imageView2.setTag(headerImgUrl);
					MyApplication.getInstance().imageLoader.displayImage(headerImgUrl, imageView2, options,
							animateFirstListener);

					imageView2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							if (headerImgUrl != null && headerImgUrl.length() > 0) {
								Intent intent = new Intent(FindResourcesActivity.this, ShowImgPagerActivity.class);
								ArrayList<HashMap<String, Object>> dateList = new ArrayList<HashMap<String, Object>>();
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put("imgurl", headerImgUrl);
								dateList.add(map);
								intent.putExtra("dateList", dateList);
								startActivity(intent);
							}
						}
					});
				}
				break;
			default:
				break;
			}

		}
	}

	/**
	 * Sends the whole current list to the video player, starting at index 0. The list travels as a
	 * Serializable extra, which ArrayList and HashMap satisfy.
	 */
	protected void playVideoAll() {
		Bundle bundle = new Bundle();
		bundle.putSerializable("datalist", dataList);
		bundle.putInt("position", 0);
		Intent intent = new Intent(FindResourcesActivity.this, VideoPlayerActivity.class);
		intent.putExtras(bundle);
		startActivity(intent);
	}

	/**
	 * Creates the list view and the adapter, and allocates dataList here; every later refresh
	 * reuses this same list object. Pull-to-load-more starts disabled until a first page comes
	 * back full.
	 */
	private XListView loadView1() {
		mListView = (XListView) mInflater.inflate(R.layout.findfragment_viewpager1, null);
		mListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		mListView.setDivider(null);
		dataList = new ArrayList<HashMap<String, Object>>();

		mListAdapter = new FindResourcesDetailAdapter(this, dataList, item, false, false);
		mListView.setAdapter(mListAdapter);
		return mListView;
	}

	/**
	 * 停止刷新
	 */
	private void onLoad() {
		// Called at the end of every request path, success, empty or error, so the list's refresh
		// and load-more indicators never stay on.
		stopProgress();
		mListView.stopRefresh();
		mListView.stopLoadMore();
		onRefreshTime();
	}

	private void onRefreshTime() {
		if (lastRefreshTime == null)
			MyApplication.getInstance().iQuaberex.GetNowTimeString();
		else {
			try {
				SimpleDateFormat dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date begin = dfs.parse(lastRefreshTime);
				Date end = dfs.parse(MyApplication.getInstance().iQuaberex.GetNowTimeString());
				// The seconds elapsed are split into whole days, the hours left within the day,
				// and the minutes left within the hour: 5400 seconds gives 0 days, 1 hour, 30
				// minutes.
				long between = (end.getTime() - begin.getTime()) / 1000;// 除以1000是为了转换成秒

				long day1 = between / (24 * 3600);
				long hour1 = between % (24 * 3600) / 3600;
				long minute1 = between % 3600 / 60;

				if (minute1 >= 1) {
					if (hour1 < 1) {
						new StringBuilder().append(minute1).append("分钟前").toString();
					} else if (day1 < 1) {
						new StringBuilder().append(hour1).append("小时前").toString();
					}
				}
			} catch (Exception e) {
			}
		}
		// The current time is stored as the new "last refresh" and shown in the list header,
		// whatever the branch above did.
		lastRefreshTime = MyApplication.getInstance().iQuaberex.GetNowTimeString();
		mListView.setRefreshTime(lastRefreshTime);
	}

	@Override
	public void onRefresh() {
		showProgress();
		dataList.clear();
		// A refresh always restarts at page 0, and the list is emptied before the request returns.
		mListAdapter.resetRight_layoutvisibleid();
		pageIndex = 0;
		getFindListRefresh(magazineid, pagesize, webSortFlag);
		mListView.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
	}

	@Override
	public void onLoadMore() {
		// Loads the next page only while pages so far fall short of count. With count 120 and 50
		// per page, pages 1 and 2 are fetched. Then (2+1)*50 = 150 ≥ 120 stops paging. A count of
		// 0 stops at once.
		if (count == 0 || (pageIndex + 1) * pagesize >= count) {
			mListView.setPullLoadEnable(false);
			onLoad();
		} else
			getFindListMore(magazineid, pageIndex + 1, pagesize, webSortFlag);
	}

	private void getFindListRefresh(String category, int pagesize, int aWebSortFlag) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", 0);
		map.put("pagesize", pagesize);
		map.put("id", category);
		// Item 0 uses the category API, and items 1 and 2 both use the album API. Any other item
		// value leaves the id at 0.
		int apiid = 0;
		if (item == ZAZHIDETIAL)
			apiid = ApiId.CATEGORYDETAIL;
		else if (item == VIDEODETIAL)
			apiid = ApiId.ALBUMDETAIL;
		else if (item == AUDIODETIAL)
			apiid = ApiId.ALBUMDETAIL;
		MyApplication.getInstance().iQuaberex.GetFindList(apiid, map, aWebSortFlag, new HTTPObserver() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				Map<String, Object> retMap = (Map<String, Object>) aId;
				if (retMap != null) {
					HashMap<String, Object> aDictTmp = new HashMap<String, Object>(retMap);
					// The album map is copied, so the puts made by the collection handler do not
					// touch the response object.
					titlemap = new HashMap<String, Object>((Map<String, Object>) aDictTmp.get("album"));
					updatetitle(titlemap);
					ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

					// "data" may be a list or a single map. A map makes the cast throw before the
					// assignment, so the catch adds that one map to the still-empty local list.
					try {
						dataList = (ArrayList<HashMap<String, Object>>) aDictTmp.get("data");
					} catch (Exception e) {
						HashMap<String, Object> map = new HashMap<String, Object>(
								(Map<String, Object>) aDictTmp.get("data"));
						dataList.add(map);
					}

					// Only a full page of 50 keeps pull-to-load-more enabled; fewer means this was
					// the last page.
					if (dataList.size() < pagesize)
						mListView.setPullLoadEnable(false);
					else
						mListView.setPullLoadEnable(true);
					// On an empty result the shared list stays cleared by onRefresh and a "nothing
					// found" toast is shown.
					if (dataList.size() == 0) {
						showToast(FindResourcesActivity.this, "没找到您想要的内容");
						onLoad();
					} else {
						// The contents are replaced rather than the reference, because this
						// field's list object is the one passed to the adapter.
						FindResourcesActivity.this.dataList.clear();
						FindResourcesActivity.this.dataList.addAll(dataList);
						count = Integer.valueOf(aDictTmp.get("count").toString());
						mListAdapter.setDataChange(FindResourcesActivity.this.dataList);
						onLoad();
					}
				}
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				showErrToast(FindResourcesActivity.this, aResponseErr, aEventDescription);
				mListView.setPullLoadEnable(false);
				onLoad();
				return false;
			}

		});
	}

	private void getFindListMore(String category, int pageindex, int pagesize, int aWebSortFlag) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", pageindex);
		map.put("pagesize", pagesize);
		map.put("id", category);
		int apiid = 0;
		if (item == ZAZHIDETIAL)
			apiid = ApiId.CATEGORYDETAIL;
		else if (item == VIDEODETIAL)
			apiid = ApiId.ALBUMDETAIL;
		else if (item == AUDIODETIAL)
			apiid = ApiId.ALBUMDETAIL;
		MyApplication.getInstance().iQuaberex.GetFindList(apiid, map, aWebSortFlag, new HTTPObserver() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				Map<String, Object> retMap = (Map<String, Object>) aId;
				if (retMap != null) {
					HashMap<String, Object> aDictTmp = new HashMap<String, Object>(retMap);
					titlemap = new HashMap<String, Object>((Map<String, Object>) aDictTmp.get("album"));
					updatetitle(titlemap);
					ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

					try {
						dataList = (ArrayList<HashMap<String, Object>>) aDictTmp.get("data");
					} catch (Exception e) {
						HashMap<String, Object> map = new HashMap<String, Object>(
								(Map<String, Object>) aDictTmp.get("data"));
						dataList.add(map);
					}
					if (dataList.size() < pagesize)
						mListView.setPullLoadEnable(false);
					else
						mListView.setPullLoadEnable(true);
					// pageIndex advances only on a successful response, so a failed page is
					// requested again on the next pull. New entries are appended after the
					// existing ones.
					pageIndex++;
					FindResourcesActivity.this.dataList.addAll(dataList);
					count = Integer.valueOf(aDictTmp.get("count").toString());
					mListAdapter.setDataChange(FindResourcesActivity.this.dataList);
					onLoad();
				}
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				showErrToast(FindResourcesActivity.this, aResponseErr, aEventDescription);
				mListView.setPullLoadEnable(false);
				onLoad();
				return false;
			}

		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Stores the new intent so that onRestart reads its "id" and "item" extras instead of the
		// ones from the first launch.
		setIntent(intent);
	}

	@Override
	protected void onRestart() {
		// Each static flag is cleared as soon as it is read, so one change from elsewhere causes
		// only one reload.
		if(CHANGE){
			CHANGE=false;
			magazineid = getIntent().getStringExtra("id");
			item = getIntent().getIntExtra("item", 0);
			// the rows are drawn for the item kind the adapter was built with
			mListAdapter = new FindResourcesDetailAdapter(this, dataList, item, false, false);
			mListView.setAdapter(mListAdapter);
			onRefresh();
		}
		// A change flagged by the user screen only refetches the data; the adapter and item are
		// kept.
		if(UserFragment.CHANGE){
			UserFragment.CHANGE=false;
			onRefresh();
		}
		super.onRestart();
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading. The list of shown
	 * URIs is static and synchronized, so it is shared by all instances and may be touched from
	 * loader threads. In the code shown, nothing removes entries from it.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * One listener instance is passed to both header image loads.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

}
