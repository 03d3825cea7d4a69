/*
 * Shows one category of paged content as one or two swipeable pages, each a two-column grid over a
 * pull-to-refresh list, chosen by the "classID" extra. getdate maps classID to a title and page
 * count, and initView sizes per-page arrays that every later method indexes by page number.
 * getFindListRefresh and getFindListMore send paged requests, and their replies fill the page's
 * backing list and notify its adapter. A page's first batch is requested by Refresh, from onStart
 * and onResume for the current page and after the indicator animation ends on a newly selected
 * page. Tapping a grid cell opens FindResourcesActivity with that row's id.
 */
package com.zs.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.customview.MyPagerAdapter;
import com.zs.player.customview.ParentViewPager;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.listadapter.FindListAdapter;
import com.zs.player.listadapter.GridAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpecialActivity extends BaseActivity {

	private PlayingImageView btn_music;

	private String titleString = "";
	private TextView titletext;
	private Button btn_back;
	
	private ParentViewPager viewPager; // viewpager
	
	private LinearLayout chooselayout;
	private ImageView choosebtn1;
	private ImageView choosebtn2;
	
	private LayoutInflater mInflater;

	/**
	 * Rows asked for per request, and the threshold for load-more: a reply with fewer than 20 rows
	 * turns pull-to-load off for that page.
	 */
	private final int pagesize = 20;
	private final int webSortFlag = 0;
	/**
	 * Stays 1 when the extra is absent; 1 matches no case in getdate, so the title stays empty and
	 * the page count stays 2.
	 */
	private int classID = 1;
	
	private ArrayList<View> viewList = new ArrayList<View>();  //viewpager的感官数组
	
	/**
	 * Per-page arrays, all sized allviewnumber by initView and indexed by page 0 or 1. Each
	 * dataList slot holds one ArrayList of row maps, and the same object goes to the page's
	 * FindListAdapter and to every setDataChange call, so replies clear and refill it in place
	 * rather than replacing it.
	 */
	private LinearLayout [] view;
	private int [] pageIndex;
	private Object [] dataList;
	private XListView [] mListView;
	private FindListAdapter [] mListAdapter;
	private GridAdapter<FindListAdapter> [] gridAdapter;
	private String [] lastRefreshTime;
	/**
	 * Total row count from the last reply's "count" field; onLoadMore treats 0 as no total known
	 * yet and asks for no further page.
	 */
	private int [] count;
	/**
	 * True until Refresh has requested the page's first batch.
	 */
	private boolean [] isreload;
	
	private ImageView image;
	/**
	 * Indicator geometry: moveX is one tab slot wide, width is the indicator bitmap's width, and
	 * paddingleft centres that bitmap in the first slot.
	 */
	private int moveX; //每次滑动的距离
	private int paddingleft;
	private int width;
	
	/**
	 * Index of the page the indicator rests on, also used by Refresh to pick the list.
	 */
	private int item = 0;   //当前页 

	/**
	 * Set by getdate: 1 for classes 3 to 6, 2 for the other listed classes.
	 */
	private int allviewnumber = 2;   //页数
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_special);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		getdate();
		
		initView();
	}

	/**
	 * Reads the "classID" extra and sets allviewnumber and titleString from it; a value with no
	 * case keeps the field defaults.
	 */
	private void getdate() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		classID = bundle.getInt("classID", 1);
		switch (classID) {
		case 11:
			allviewnumber = 2;
			titleString = "听故事0-3";
			break;
		case 12:
			allviewnumber = 2;
			titleString = "听故事3-7";
			break;
		case 21:
			allviewnumber = 2;
			titleString = "看动画0-3";
			break;
		case 22:
			allviewnumber = 2;
			titleString = "看动画3-7";
			break;
		case 3:
			allviewnumber = 1;
			titleString = "婴儿画报";
			break;
		case 4:
			allviewnumber = 1;
			titleString = "幼儿画报";
			break;
		case 5:
			allviewnumber = 1;
			titleString = "嘟嘟熊画报";
			break;
		case 6:
			allviewnumber = 1;
			titleString = "中国儿童画报";
			break;
		}
	}

	/**
	 * Wires the header widgets and tab buttons, builds one list page per entry in allviewnumber,
	 * and places the sliding tab indicator.
	 */
	private void initView() {
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		// The music button animates while the player reports playing and stops otherwise.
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
		
		titletext = (TextView) findViewById(R.id.titletext);
		titletext.setText(titleString);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
		});
	
		viewPager = (ParentViewPager) findViewById(R.id.viewpager);
		// The adapter is given viewList while it is still empty; the loop below fills it, and
		// notifyDataSetChanged then makes the pager pick up the pages.
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyPageListener());
		
		chooselayout = (LinearLayout) findViewById(R.id.chooselayout);
		// Both tab buttons are always built, each jumping the pager to its page; the first starts
		// with its selected drawable because page 0 shows first.
		choosebtn1 = new ImageView(this);
		choosebtn1.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		choosebtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
		choosebtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.categoryid_1_selector));
		chooselayout.addView(choosebtn1);
		choosebtn2 = new ImageView(this);
		choosebtn2.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		choosebtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
		choosebtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.categoryid_2));
		chooselayout.addView(choosebtn2);
		// With a single page the whole tab strip is hidden, so the second button can't be reached.
		if (allviewnumber == 1)
			((RelativeLayout)findViewById(R.id.pagertoplayout)).setVisibility(View.GONE);
		
		pageIndex = new int[allviewnumber];
		count = new int[allviewnumber];
		view = new LinearLayout[allviewnumber];
		mListView = new XListView[allviewnumber];
		gridAdapter = new GridAdapter[allviewnumber];
		mListAdapter = new FindListAdapter[allviewnumber];
		lastRefreshTime = new String[allviewnumber];
		dataList = new Object[allviewnumber];
		isreload = new boolean[allviewnumber];
		// Every page starts out needing its first load.
		for (int i = 0; i < isreload.length; i++) {
			isreload[i] = true;
		}
		for (int i = 0; i < allviewnumber; i++) {
			
			// Each page is a vertical LinearLayout wrapping that page's list, added to viewList in
			// page order so pager position equals array index.
			view[i] = new LinearLayout(this);
			view[i].setOrientation(LinearLayout.VERTICAL);
			view[i].setMinimumHeight(LinearLayout.LayoutParams.MATCH_PARENT);
			view[i].setMinimumWidth(LinearLayout.LayoutParams.MATCH_PARENT);
			if (loadView(i)!=null) {
				view[i].addView(loadView(i));
			}
			viewList.add(view[i]);
		}
		viewPager.getAdapter().notifyDataSetChanged(); // 更新数据
		
		image = (ImageView) findViewById(R.id.iamge);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		
		// For example a 1080-pixel screen with 2 pages gives moveX 540; a 100-pixel bitmap then
		// gives paddingleft (540 - 100) / 2 = 220.
		moveX = screenW / allviewnumber;
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.mmm_1);
		width = bitmap.getWidth();
		paddingleft = (screenW / allviewnumber - width)/2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(paddingleft, 0); // 默认的位置
		image.setImageMatrix(matrix);
	}
	
	/**
	 * Inflates page i's XListView, hooks its pull listeners to the request methods, creates the
	 * page's backing list and adapters, stores the list in mListView[i] and returns it.
	 */
	private XListView loadView(final int i) {

		mListView[i] = (XListView) mInflater.inflate(
				R.layout.findfragment_viewpager1, null);
		mListView[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		// Load-more stays off until a reply brings a full page of rows.
		mListView[i].setPullLoadEnable(false);
		mListView[i].setDivider(null);
		mListView[i].setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				((ArrayList<Map<String, Object>>) dataList[i]).clear();
				
		
				// Pull-to-refresh restarts paging from page 0 and replaces the page's rows.
				pageIndex[i] = 0;
				getFindListRefresh(i, pagesize, webSortFlag);
				mListView[i]
						.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
			}

			@Override
			public void onLoadMore() {
				// More is asked for only while rows remain on the server. With count 45 and
				// pageIndex 1, (1 + 1) * 20 = 40 < 45, so page 2 is requested; at pageIndex 2, 60
				// >= 45, so load-more turns off and the indicators stop.
				if (count[i] != 0 && ((pageIndex[i] + 1) * pagesize) < count[i]) {
					getFindListMore(i, pageIndex[i] + 1, pagesize,
							webSortFlag);
				} else {
					mListView[i].setPullLoadEnable(false);
					onLoad(i);
				}
			}
		});

		// The backing list must exist before the adapter below is built on it.
		dataList[i] = new ArrayList<HashMap<String, Object>>();
		// Classes 11, 12, 21 and 22 use the ALBUMLIST row layout and classes 3 to 6 use
		// RESCATEGORY, the same split of api ids the request methods make.
		switch (classID) {
		case 11:
		case 12:
		case 21:
		case 22:
			mListAdapter[i] = new FindListAdapter(this,
					(ArrayList<HashMap<String, Object>>) dataList[i], ApiId.ALBUMLIST);	
			break;
		case 3:
		case 4:
		case 5:
		case 6:
			mListAdapter[i] = new FindListAdapter(this,
					(ArrayList<HashMap<String, Object>>) dataList[i], ApiId.RESCATEGORY);	
		default:
			break;
		}
		gridAdapter[i] = new GridAdapter<FindListAdapter>(
				getApplicationContext(), mListAdapter[i]);
		// Wraps the list adapter into two columns; clicks report realPos, which is used as the
		// index into the page's data list.
		gridAdapter[i].setNumColumns(2);
		gridAdapter[i].setOnItemClickListener(new GridAdapter.OnGridItemClickListener() {

			@Override
			public void onItemClick(int pos, int realPos) {
				// The row map is copied, and its "id" value is passed on as a string.
				HashMap<String, Object> map = new HashMap<String, Object>(
						((ArrayList<HashMap<String, Object>>) dataList[i])
								.get(realPos));
				
				if (map != null) {
					Intent intent = new Intent(SpecialActivity.this,FindResourcesActivity.class);
					intent.putExtra("id", map.get("id").toString());
					// The "item" extra is 2 for classes 11 and 12, 1 for 21 and 22, and 0 for 3 to
					// 6.
					switch (classID) {
					case 11:
					case 12:
						intent.putExtra("item", 2);
						break;
					case 21:
					case 22:
						intent.putExtra("item", 1);
						break;
					case 3:
					case 4:
					case 5:
					case 6:
						intent.putExtra("item",0);
					default:
						break;
					}
					startActivity(intent);
				}
			}

		});
		mListView[i].setAdapter(gridAdapter[i]);
		
		return mListView[i];
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Requests the first page for page index item and, on reply, replaces that page's rows and
	 * stores the total in count.
	 */
	private void getFindListRefresh(final int item,int pagesize,int aWebSortFlag) {
		// 刷新
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", 0);
		map.put("pagesize", pagesize);
		int apiId = ApiId.ALBUMLIST;
		// Pages 0 and 1 of the same class differ only by order: page 0 by "createdate", page 1 by
		// "upcount". Classes 3 to 6 switch to RESCATEGORY and send a "magazinetypeid" of 1 to 4
		// with no ordering.
		switch (classID) {
		case 11:
			map.put("categoryid", "2");
			if (item == 0) {
				 map.put("orderby", "createdate");
			}else if (item == 1) {
				 map.put("orderby", "upcount");
			}
			// Refresh sends "age" as "1" or "2", while getFindListMore sends "ageobject" as a range
			// string for the same class.
			map.put("age", "1");
			
			break;
		case 12:
			map.put("categoryid", "2");
			if (item == 0) {
				 map.put("orderby", "createdate");
			}else if (item == 1) {
				 map.put("orderby", "upcount");
			}
			map.put("age", "2");
			break;
		case 21:
			map.put("categoryid", "1");
			if (item == 0) {
				 map.put("orderby", "createdate");
			}else if (item == 1) {
				 map.put("orderby", "upcount");
			}
			map.put("age", "1");
			break;
		case 22:
			map.put("categoryid", "1");
			if (item == 0) {
				 map.put("orderby", "createdate");
			}else if (item == 1) {
				 map.put("orderby", "upcount");
			}
			map.put("age", "2");
			break;
		case 3:
			apiId = ApiId.RESCATEGORY;
			map.put("magazinetypeid", "1");
			break;
		case 4:
			apiId = ApiId.RESCATEGORY;
			map.put("magazinetypeid", "2");
			break;
		case 5:
			apiId = ApiId.RESCATEGORY;
			map.put("magazinetypeid", "3");
			break;
		case 6:
			apiId = ApiId.RESCATEGORY;
			map.put("magazinetypeid", "4");
			break;
		}
		MyApplication.getInstance().iQuaberex.GetFindList(apiId, map, aWebSortFlag,
				new HTTPObserver() {
					// "data" is normally a list; if the cast to ArrayList throws, the value is
					// taken as a single row map and wrapped in a one-row list.
					public <T> boolean HttpResult(T aId, int apiId) {
						@SuppressWarnings("unchecked")
						Map<String, Object> retMap = (Map<String, Object>) aId;
						if (retMap != null) {
							HashMap<String, Object> aDictTmp = new HashMap<String, Object>(
									retMap);
							ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();

							try {
								dataList = (ArrayList<HashMap<String, Object>>) aDictTmp
										.get("data");
							} catch (Exception e) {
								HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp
										.get("data");
								dataList.add(map);
							}

							// A short reply means it was the last page, so load-more turns off.
							if (dataList.size() < pagesize) {
								mListView[item].setPullLoadEnable(false);
							} else {
								mListView[item].setPullLoadEnable(true);
							}

							// An empty reply shows a toast, empties the page and stops its
							// indicators; count keeps its old value.
							if (dataList.size() == 0) {
								showToast(SpecialActivity.this, "没找到您想要的内容");
								((ArrayList<Map<String, Object>>) SpecialActivity.this.dataList[item]).clear();
								mListAdapter[item]
										.setDataChange((ArrayList<HashMap<String, Object>>) SpecialActivity.this.dataList[item]);
								onLoad(item);
							} else {
								((ArrayList<Map<String, Object>>) SpecialActivity.this.dataList[item])
										    .clear();
								((ArrayList<Map<String, Object>>) SpecialActivity.this.dataList[item])
										.addAll(dataList);
								// The reply's "count" is read through toString and
								// Integer.valueOf, so it may arrive as a number or as a numeric
								// string.
								count[item] = Integer.valueOf(
										aDictTmp.get("count").toString())
										;
								mListAdapter[item]
										.setDataChange((ArrayList<HashMap<String, Object>>) SpecialActivity.this.dataList[item]);
								onLoad(item);
							}

						}
						return false;
					}

					// On a request error a toast is shown and onLoad stops the refresh and
					// load-more indicators, so the list is not left spinning.
					public boolean HttpEvent(int aResponseErr,
							String aEventDescription) {
						showErrToast(SpecialActivity.this, aResponseErr,
								aEventDescription);
						onLoad(item);
						return false;
					}
				});
	}

	/**
	 * Requests page pageindex for page index item with the same filters as a refresh, except the
	 * age parameter; the reply is appended to the page's rows.
	 */
	private void getFindListMore(final int item,int pageindex,int pagesize,int aWebSortFlag) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", pageindex);
		map.put("pagesize", pagesize);
		int apiId = ApiId.ALBUMLIST;
		switch (classID) {
		case 11:
			map.put("categoryid", "2");
			if (item == 0) {
				 map.put("orderby", "createdate");
			}else if (item == 1) {
				 map.put("orderby", "upcount");
			}
			map.put("ageobject", "0-3");
			
			break;
		case 12:
			map.put("categoryid", "2");
			if (item == 0) {
				 map.put("orderby", "createdate");
			}else if (item == 1) {
				 map.put("orderby", "upcount");
			}
			map.put("ageobject", "3-6");
			break;
		case 21:
			map.put("categoryid", "1");
			if (item == 0) {
				 map.put("orderby", "createdate");
			}else if (item == 1) {
				 map.put("orderby", "upcount");
			}
			map.put("ageobject", "0-3");
			break;
		case 22:
			map.put("categoryid", "1");
			if (item == 0) {
				 map.put("orderby", "createdate");
			}else if (item == 1) {
				 map.put("orderby", "upcount");
			}
			map.put("ageobject", "3-6");
			break;
		case 3:
			apiId = ApiId.RESCATEGORY;
			map.put("magazinetypeid", "1");
			break;
		case 4:
			apiId = ApiId.RESCATEGORY;
			map.put("magazinetypeid", "2");
			break;
		case 5:
			apiId = ApiId.RESCATEGORY;
			map.put("magazinetypeid", "3");
			break;
		case 6:
			apiId = ApiId.RESCATEGORY;
			map.put("magazinetypeid", "4");
			break;
		}
		MyApplication.getInstance().iQuaberex.GetFindList(apiId, map, aWebSortFlag,
				new HTTPObserver() {
					public <T> boolean HttpResult(T aId, int apiId) {
						@SuppressWarnings("unchecked")
						Map<String, Object> retMap = (Map<String, Object>) aId;
						if (retMap != null) {
							HashMap<String, Object> aDictTmp = new HashMap<String, Object>(
									retMap);

							ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
							try {
								dataList = (ArrayList<HashMap<String, Object>>) aDictTmp
										.get("data");
							} catch (Exception e) {
								HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp
										.get("data");
								dataList.add(map);
							}
							if (dataList.size() < pagesize) {
								mListView[item].setPullLoadEnable(false);
							} else {
								mListView[item].setPullLoadEnable(true);
							}
							// pageIndex moves on only when a reply arrives, so after a failed
							// request the next pull asks for the same page again.
							SpecialActivity.this.pageIndex[item] ++;
							((ArrayList<Map<String, Object>>) SpecialActivity.this.dataList[item])
									.addAll(dataList);
							// count is refreshed from every reply and drives the next onLoadMore
							// check.
							count[item] = Integer.valueOf(aDictTmp.get("count").toString());

							mListAdapter[item]
									.setDataChange((ArrayList<HashMap<String, Object>>) SpecialActivity.this.dataList[item]);
							onLoad(item);

						}
						return false;
					}

					public boolean HttpEvent(int aResponseErr,
							String aEventDescription) {
						showErrToast(SpecialActivity.this, aResponseErr,
								aEventDescription);
						onLoad(item);
						return false;
					}
				});
	}
	
	/**
	 * Ends both the pull-down and pull-up indicators, then stamps the current time as the list's
	 * last refresh time.
	 */
	private void onLoad(int item) {
		mListView[item].stopRefresh();
		mListView[item].stopLoadMore();
		onRefreshTime(item);
	}

	private void onRefreshTime(int item) {
		lastRefreshTime[item] = MyApplication.getInstance().iQuaberex.GetNowTimeString();
		mListView[item].setRefreshTime(lastRefreshTime[item]);
	}

	/**
	 * Loads page itm's first batch if it is still flagged.
	 */
	public void Refresh(final int itm) {
		// Each page loads once on its first display; isreload is cleared here, and pull-to-refresh
		// calls getFindListRefresh directly instead.
		if (isreload[itm]) {
			((ArrayList<Map<String, Object>>) dataList[itm]).clear();
			mListView[item].showHeaderHeight(150);
			isreload[itm] = false;
			pageIndex[itm] = 0;
			getFindListRefresh(itm, pagesize, webSortFlag);
			mListView[itm]
					.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
			
			mListView[item].hideHeaderHeight(0);
		}
	}

	public void onStart() {
		// Loads the shown page on first start; the onResume call right after finds isreload
		// already false and sends nothing.
		Refresh(item);
		super.onStart();
	}
	
	@Override
	public void onResume() {
		Refresh(item);
		super.onResume();
	}
	
	/**
	 * Keeps the tab buttons and the sliding indicator in step with the pager and triggers the
	 * first load of a newly shown page.
	 */
	class MyPageListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(final int arg0) {
			// Both buttons are reset to their unselected drawables before the selected one is
			// highlighted.
			choosebtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.categoryid_1));
			choosebtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.categoryid_2));

			switch (arg0) {
			case 0:
				choosebtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.categoryid_1_selector));
				break;
			case 1:
				choosebtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.categoryid_2_selector));
				break;
			// onAnimationEnd is the only place the current page index changes; a reply stops
			// the refresh of the list it was asked for, whichever page is shown.
			default:
				break;
			}
			int x = moveX;
			Log.v("index的值为:", item + "");
			Log.v("arg0的值为:", arg0 + "");
			
			// Slides the indicator from the old slot to the new one. With moveX 540, going from
			// page 0 to page 1 moves it from x 0 to x 540.
			Animation animation = new TranslateAnimation( // 将当前这个ImageView移动到什么位置
					// 以左上角为基准点（不是以ImageView为基准点）
					item * x, x * arg0, 0, 0
							);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Reselecting the page already current changes nothing and reloads nothing.
					if (item != arg0) {
						item = arg0;
						Refresh(item);
					}
				}
			});
			// The image matrix is never updated, so fill-after is what keeps the indicator at its
			// end position after the slide.
			animation.setFillAfter(true);
			animation.setDuration(300);
			image.startAnimation(animation);
		}
	}
}
