/*
 * Shows three swipeable pages, each a pull-to-refresh list laid out as a two-column grid of
 * results from GetFindList, with buttons above and a sliding indicator image marking the current
 * page. Every per-page value lives in parallel arrays indexed by page number 0 to 2: the list
 * view, adapters, shared data list, page cursor, server total and a first-load flag. A page is
 * fetched the first time it becomes current, through Refresh, which is reached from onStart,
 * onResume and the end of the indicator animation after a page change. Pull-down reloads the first
 * result page and pull-up appends the next one until the server total is reached.
 */
package com.zs.player.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.FindResourcesActivity;
import com.zs.player.QuestionDetailActivity;
import com.zs.player.R;
import com.zs.player.customview.MyPagerAdapter;
import com.zs.player.customview.ParentViewPager;
import com.zs.player.listadapter.FindListAdapter;
import com.zs.player.listadapter.GridAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class SpecialFragment extends Fragment {

	/**
	 * Zero-based index of the last result page loaded for each page; raised only when a load-more
	 * request succeeds.
	 */
	private int[] pageIndex;
	private XListView[] mListView;
	private FindListAdapter[] mListAdapter;
	private LayoutInflater mInflater;
	/**
	 * Total result count reported by the server for each page, 0 until a non-empty refresh
	 * arrives.
	 */
	private int[] count;
	/**
	 * Each slot holds the one list that the page's adapter also shows; after loadView it is
	 * cleared and refilled in place rather than replaced.
	 */
	private Object[] dataList;
	private String[] lastRefreshTime;
	private View contentView;
	/**
	 * True until Refresh sends the page's first request.
	 */
	private boolean[] isreload;
	private final int pagesize = 10;
	private final int webSortFlag = 0;

	private LinearLayout chooselayout;
	private Button choosebtn1, choosebtn2, choosebtn3;
	private ParentViewPager viewPager;
	private int allviewnumber = 3;
	private ArrayList<View> viewList = new ArrayList<View>();
	/**
	 * Indicator step per page: a third of the screen width.
	 */
	private int moveX;
	private int width;
	private ImageView image;
	/**
	 * Left offset that centres the indicator within the first third of the screen.
	 */
	private int paddingleft;
	/**
	 * The page shown; each new fragment starts on the first one.
	 */
	public int item = 0;
	private LinearLayout[] view;
	private GridAdapter<FindListAdapter>[] gridAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_special,container, false);
		mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		initView();
		return contentView;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@SuppressWarnings("unchecked")
	private void initView() {
		viewPager = (ParentViewPager) contentView.findViewById(R.id.viewpager);
		// The adapter starts on the still-empty viewList; it is notified once the pages are added
		// below.
		viewPager.setAdapter(new MyPagerAdapter(viewList));
		viewPager.setOnPageChangeListener(new MyPageListener());

		chooselayout = (LinearLayout) contentView.findViewById(R.id.chooselayout);

		choosebtn1 = new Button(getActivity());
		choosebtn1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		choosebtn1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});

		choosebtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_choosebtn1_1));
		chooselayout.addView(choosebtn1);

		choosebtn2 = new Button(getActivity());
		choosebtn2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		choosebtn2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});

		choosebtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_choosebtn2));
		chooselayout.addView(choosebtn2);

		choosebtn3 = new Button(getActivity());
		choosebtn3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		choosebtn3.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});

		choosebtn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_choosebtn3));
		chooselayout.addView(choosebtn3);

		// All per-page arrays must exist before loadView, whose listeners and adapters index into
		// them.
		pageIndex = new int[allviewnumber];
		count = new int[allviewnumber];
		view = new LinearLayout[allviewnumber];
		mListView = new XListView[allviewnumber];
		gridAdapter = new GridAdapter[allviewnumber];
		mListAdapter = new FindListAdapter[allviewnumber];
		lastRefreshTime = new String[allviewnumber];
		dataList = new Object[allviewnumber];
		isreload = new boolean[allviewnumber];

		// Every page starts unloaded, so Refresh fetches each one on its first display.
		for (int i = 0; i < isreload.length; i++) {
			isreload[i] = true;
		}
		for (int i = 0; i < allviewnumber; i++) {
			view[i] = new LinearLayout(getActivity());
			view[i].setOrientation(LinearLayout.VERTICAL);
			view[i].setMinimumHeight(-1);
			view[i].setMinimumWidth(-1);
			if (loadView(i) != null)
				view[i].addView(loadView(i));
			viewList.add(view[i]);
		}
		viewPager.getAdapter().notifyDataSetChanged();

		image = (ImageView) contentView.findViewById(R.id.iamge);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: a 1080-pixel screen gives moveX 360; with a 60-pixel wide indicator image,
		// paddingleft is (360 - 60) / 2 = 150.
		moveX = screenW / allviewnumber;
		width = BitmapFactory.decodeResource(getResources(), R.drawable.mmm).getWidth();
		paddingleft = (screenW / allviewnumber - width) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(paddingleft, 0);
		// Only the starting offset is set here; onPageSelected moves the indicator by animation.
		image.setImageMatrix(matrix);
	}

	/**
	 * Builds page i's list view, its grid adapter over a fresh data list and its listeners, stores
	 * them in the arrays at slot i and returns the list view.
	 */
	private XListView loadView(final int i) {
		mListView[i] = (XListView) mInflater.inflate(R.layout.findfragment_viewpager1, null);
		mListView[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mListView[i].setPullLoadEnable(true);
		mListView[i].setDivider(null);
		mListView[i].setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A pull-down always restarts from the first result page.
				pageIndex[i] = 0;
				getFindListRefresh(i, pagesize, webSortFlag);
				mListView[i].setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
			}

			@Override
			public void onLoadMore() {
				// Stops paging when no total is known yet or the next page would start past the
				// total; e.g. with count 25, pageIndex 1 asks for page 2 (items 20 to 24), while
				// pageIndex 2 gives 30 >= 25 and stops.
				if (count[i] == 0 || (pageIndex[i] + 1) * pagesize >= count[i]) {
					mListView[i].setPullLoadEnable(false);
					onLoad(i);
				} else
					getFindListMore(i, pageIndex[i] + 1, pagesize, webSortFlag);
			}

		});

		dataList[i] = new ArrayList<HashMap<String, Object>>();
		// Page 0 lists resource categories; pages 1 and 2 both list albums and differ only by the
		// categoryid sent in the request.
		switch (i) {
		case 0:
			mListAdapter[i] = new FindListAdapter(getActivity(), (ArrayList<HashMap<String, Object>>) dataList[i],ApiId.RESCATEGORY);
			break;
		case 1:
			mListAdapter[i] = new FindListAdapter(getActivity(), (ArrayList<HashMap<String, Object>>) dataList[i],ApiId.ALBUMLIST);
			break;
		case 2:
			mListAdapter[i] = new FindListAdapter(getActivity(), (ArrayList<HashMap<String, Object>>) dataList[i],ApiId.ALBUMLIST);
			break;
		}
		gridAdapter[i] = new GridAdapter<FindListAdapter>(getActivity().getApplicationContext(), mListAdapter[i]);
		gridAdapter[i].setNumColumns(2);
		gridAdapter[i].setOnItemClickListener(new GridAdapter.OnGridItemClickListener() {

			@Override
			public void onItemClick(int pos, int realPos) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				// realPos indexes the data list directly; the entry is copied before its id is
				// read.
				map.putAll(((ArrayList<Map<String, Object>>) dataList[i]).get(realPos));
				if (map != null) {
					Intent intent = new Intent(getActivity(), FindResourcesActivity.class);
					// The detail screen receives the entry id and the index of the page it came
					// from.
					intent.putExtra("id", map.get("id").toString());
					if (i == 0) {
						intent.putExtra("item", 0);
					} else if (i == 1) {
						intent.putExtra("item",1);
					} else if (i == 2) {
						intent.putExtra("item", 2);
					}
					getActivity().startActivity(intent);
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
	 * 网络请求列表
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void getFindListRefresh(final int item, int pagesize, int aWebSortFlag) {
		// A refresh always asks for the first page, whatever pageIndex holds.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", 0);
		map.put("pagesize", pagesize);
		int apiId = ApiId.RESCATEGORY;
		switch (item) {
		case 0:
			apiId = ApiId.RESCATEGORY;
			break;
		case 1:
			apiId = ApiId.ALBUMLIST;
			map.put("categoryid", "1");
			break;
		case 2:
			apiId = ApiId.ALBUMLIST;
			map.put("categoryid", "2");
			break;
		}
		// The callbacks ignore the reply once the fragment is detached, since getActivity then
		// returns null.
		MyApplication.getInstance().iQuaberex.GetFindList(apiId, map, aWebSortFlag, new HTTPObserver() {

			public <T> boolean HttpResult(T aId, int apiId) {
				if (getActivity() == null) return false;// 页面已关闭
				Map<String, Object> retMap = ((Map<String, Object>) aId);
				if (retMap != null) {
					HashMap<String, Object> aDictTmp = new HashMap<String, Object>(retMap);
					ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
					// The data field may hold a list or a single map; a single map fails the cast,
					// leaves the empty list in place and is added to it, giving one entry.
					try {
						dataList = (ArrayList<HashMap<String, Object>>) aDictTmp.get("data");
					} catch (Exception e) {
						HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp.get("data");
						dataList.add(map);
					}

					// A short page means no more results, so pull-up loading is turned off; a full
					// page of ten turns it back on.
					if (dataList.size() < pagesize) {
						mListView[item].setPullLoadEnable(false);
					} else {
						mListView[item].setPullLoadEnable(true);
					}

					// An empty result clears the shown list and leaves count as it was.
					if (dataList.size() == 0) {
						((BaseActivity) getActivity()).showToast(getActivity(), "没找到您想要的内容");
						((ArrayList<Map<String, Object>>) SpecialFragment.this.dataList[item]).clear();
						mListAdapter[item].setDataChange((ArrayList<HashMap<String, Object>>) SpecialFragment.this.dataList[item]);
						onLoad(item);
					} else {
						((ArrayList<Map<String, Object>>) SpecialFragment.this.dataList[item]).clear();
						((ArrayList<Map<String, Object>>) SpecialFragment.this.dataList[item]).addAll(dataList);
						// count must be present in a non-empty response; it is what onLoadMore
						// compares against.
						count[item] = Integer.valueOf(aDictTmp.get("count").toString());
						mListAdapter[item].setDataChange((ArrayList<HashMap<String, Object>>) SpecialFragment.this.dataList[item]);
						onLoad(item);
					}
				}
				return false;
			}

			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				if (getActivity() == null) return false;// 页面已关闭
				((BaseActivity) getActivity()).showErrToast(getActivity(), aResponseErr, aEventDescription);
				// Stops the pull indicators on failure too, so the list does not stay in its
				// loading state.
				onLoad(item);
				return false;
			}

		});
	}

	/**
	 * 网络请求列表
	 * 
	 */
	@SuppressWarnings("unchecked")
	private void getFindListMore(final int item, int pageindex, int pagesize, int aWebSortFlag) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// pageindex is the caller's pageIndex + 1; the cursor itself advances only when a result
		// arrives.
		map.put("pageindex", pageindex);
		map.put("pagesize", pagesize);
		int apiId = ApiId.RESCATEGORY;
		switch (item) {
		case 0:
			apiId = ApiId.RESCATEGORY;
			break;
		case 1:
			apiId = ApiId.ALBUMLIST;
			map.put("categoryid", "1");
			break;
		case 2:
			apiId = ApiId.ALBUMLIST;
			map.put("categoryid", "2");
			break;
		}
		MyApplication.getInstance().iQuaberex.GetFindList(apiId, map, aWebSortFlag, new HTTPObserver() {

			public <T> boolean HttpResult(T aId, int apiId) {
				Map<String, Object> retMap = ((Map<String, Object>) aId);
				if (retMap != null) {
					HashMap<String, Object> aDictTmp = new HashMap<String, Object>(retMap);
					ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
					try {
						dataList = (ArrayList<HashMap<String, Object>>) aDictTmp.get("data");
					} catch (Exception e) {
						HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp.get("data");
						dataList.add(map);
					}

					if (dataList.size() < pagesize) {
						mListView[item].setPullLoadEnable(false);
					} else {
						mListView[item].setPullLoadEnable(true);
					}
					
					// Results are appended rather than replaced, after the cursor moves to the
					// page just loaded.
					pageIndex[item]++;
					((ArrayList<Map<String, Object>>) SpecialFragment.this.dataList[item]).addAll(dataList);
					count[item] = Integer.valueOf(aDictTmp.get("count").toString());
					mListAdapter[item].setDataChange((ArrayList<HashMap<String, Object>>) SpecialFragment.this.dataList[item]);
					onLoad(item);
				}
				return false;
			}

			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				if (getActivity() == null) return false;// 页面已关闭
				((BaseActivity) getActivity()).showErrToast(getActivity(), aResponseErr, aEventDescription);
				onLoad(item);
				return false;
			}

		});
	}

	/**
	 * Acts on the page whose request just ended, which may not be the page shown now.
	 */
	private void onLoad(int item) {
		mListView[item].stopRefresh();
		mListView[item].stopLoadMore();
		// Stamps the current time as the page's last refresh time shown in the header.
		onRefreshTime(item);
	}

	private void onRefreshTime(int item) {
		lastRefreshTime[item] = MyApplication.getInstance().iQuaberex.GetNowTimeString();
		mListView[item].setRefreshTime(lastRefreshTime[item]);
	}

	/**
	 * 页面首次显示时刷新
	 */
	public void Refresh(int itm) {
		// Runs once per page: the flag is cleared before the request, so later calls from onStart,
		// onResume and page changes do nothing for that page, even if the request fails.
		if (isreload[itm] == true) {
			// Each call in this class passes item as itm, so the header shown and hidden belongs
			// to the page being loaded.
			mListView[item].showHeaderHeight(150);
			isreload[itm] = false;
			pageIndex[itm] = 0;
			getFindListRefresh(itm, pagesize, webSortFlag);
			mListView[itm].setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
			mListView[item].hideHeaderHeight(0);
		}
	}

	class MyPageListener implements ViewPager.OnPageChangeListener {


		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(final int arg0) {
			// All three buttons are reset to their plain images before the chosen one is
			// highlighted.
			choosebtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_choosebtn1));
			choosebtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_choosebtn2));
			choosebtn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_choosebtn3));

			switch (arg0) {
			case 0:
				choosebtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_choosebtn1_1));
				break;
			case 1:
				choosebtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_choosebtn2_1));
				break;
			case 2:
				choosebtn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.special_choosebtn3_1));
			}
			int x = moveX;
			Log.v("index的值为:", item + "");
			Log.v("arg0的值为:", arg0 + "");
			// item still holds the previous page here, so the indicator slides from the old slot
			// to the new; e.g. going from page 0 to 2 with moveX 360 moves it from 0 to 720
			// pixels.
			Animation animation = new TranslateAnimation(item * x, arg0 * x, 0, 0);
			animation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// item is updated only when the 300 ms slide ends, so the new page's first
					// load starts after the animation.
					if (item != arg0) {
						item = arg0;
						switch (item) {

						default:
							Refresh(item);
							break;
						}

					}
				}
			});
			// Fill-after keeps the indicator at its new slot, which the next animation's start
			// position assumes.
			animation.setFillAfter(true);
			animation.setDuration(300);
			image.startAnimation(animation);
		}

	}

	@Override
	public void onStart() {
		// Loads the current page on first display; onResume calls Refresh as well, which then does
		// nothing because of isreload.
		Refresh(item);
		super.onStart();
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onResume() {
		Refresh(item);
		// When the static flag is set, any entry of the current page whose id matches that of
		// QuestionDetailActivity.tmp_map is replaced by that map.
		if (QuestionsFragment.attention_changed) {
			ArrayList<HashMap<String, Object>> arrayList = (ArrayList<HashMap<String, Object>>) dataList[item];
			for (int i = 0; i < arrayList.size(); i++) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.putAll(arrayList.get(i));
				String idString = map.get("id").toString();
				if (idString.equals(QuestionDetailActivity.tmp_map.get("id").toString())) {
					((ArrayList<Map<String, Object>>) dataList[item]).set(i, QuestionDetailActivity.tmp_map);
				}
			}
		}
		super.onResume();
	}
}
