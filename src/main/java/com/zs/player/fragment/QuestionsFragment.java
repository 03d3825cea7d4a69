/*
 * Shows a four-tab question browser: a strip of tab buttons and a sliding indicator image above a
 * ViewPager. The first three pages are pull-to-refresh XListViews, and the last page is an
 * inflated layout into which Refresh places a MyQuestionFragment. Selecting a page restyles the
 * buttons and animates the indicator; when the animation ends, it sets that tab's sort order and
 * filter and calls Refresh. Requests go through GetFindList with an HTTPObserver whose callbacks
 * fill the tab's data list, update count and pageIndex, and end the loading state through onLoad.
 * Static flags set elsewhere make onResume or myResume reload the tabs or patch one edited
 * question in place.
 */
package com.zs.player.fragment;

import android.content.Context;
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
import com.zs.player.QuestionDetailActivity;
import com.zs.player.R;
import com.zs.player.customview.MyPagerAdapter;
import com.zs.player.customview.ParentViewPager;
import com.zs.player.listadapter.QuestionListAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class QuestionsFragment extends Fragment{

	/**
	 * The tab and query settings belong to this fragment, so each new host starts on the first
	 * tab. onPageSelected reads the old value of item before the animation updates it.
	 */
	private int item = 0 ; // 声明索引viewpager页面的变量
	/**
	 * Static, so one value is shared by every instance; it is sent as the "type" parameter, as a
	 * string, only on requests for tab 3.
	 */
	private static int mytype = 1;
	/**
	 * order and isintimate feed both request kinds. onAnimationEnd resets them to "id" and "" and
	 * then sets one per tab: tab 1 sorts by "attentioncount" and tab 2 sends isintimate "1".
	 */
	private String order = "id";
	private String isintimate = "";
	/**
	 * When true, onResume and myResume mark every tab for reload. It is cleared only while a list
	 * tab (0 to 2) is current, so it stays set while tab 3 is shown.
	 */
	public static boolean isrefresh = false;
	/**
	 * When set, onResume and myResume replace the row in the current tab's list whose "id" matches
	 * QuestionDetailActivity.tmp_map. Like isrefresh, it is cleared only on tabs 0 to 2.
	 */
	public static boolean attention_changed = false;
	
    private LayoutInflater mInflater;
    private ImageView image;// 壮士图片
	/**
	 * Width of one tab slot in pixels; the indicator animates between multiples of it.
	 */
	private int moveX;
	private int width;
	
	private Button choosebtn1;
	private Button choosebtn2;
	private Button choosebtn3;
	private Button choosebtn4;
	private LinearLayout chooselayout;
	private ParentViewPager viewPager;// 页卡内容

	/**
	 * Size of each per-tab array below; the last index is the tab without a list.
	 */
	private int allviewnumber = 4;
	private ArrayList<View> viewList = new ArrayList<View>();// 存放页面的集合
	/**
	 * Per-tab state indexed by tab number. dataList holds an ArrayList of row maps that is shared
	 * with that tab's adapter, so it is cleared and refilled in place. pageIndex is the last
	 * loaded page, count is the server's total, and isreload marks tabs whose next Refresh must
	 * fetch again.
	 */
	private LinearLayout[] view;
	private XListView[] mListView;
	private QuestionListAdapter[] mListAdapter;
	private String[] lastRefreshTime;
	private int[] pageIndex;
	private int[] count;
	private Object[] dataList;
	private boolean[] isreload;
	private View contentView;
	public MyQuestionFragment myQuestionFragment; 

	/**
	 * Rows per request; a response with fewer rows than this turns off load-more.
	 */
	private final int pagesize = 10;
	private final int webSortFlag = 0;
	
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        contentView = inflater.inflate(R.layout.fragment_questions, container,false);
        mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
        return contentView;
    }
	
    
    /**
     * Builds the four tab buttons, one page per tab and the indicator. Each button only sets the
     * pager's current item, so restyling and loading follow from onPageSelected. Button 1 starts
     * with its _1 drawable because the pager opens on page 0.
     */
    private void initView() {
    	viewPager = (ParentViewPager) contentView.findViewById(R.id.viewpager);
    	viewPager.setAdapter(new MyPagerAdapter(viewList));
    	viewPager.setOnPageChangeListener(new MyPageListener());

    	chooselayout = (LinearLayout)contentView.findViewById(R.id.chooselayout);
    	choosebtn1 = new Button(getActivity());
    	choosebtn1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
    	choosebtn1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(0);
			}
		});
    	choosebtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.questions_choosebtn1_1));
    	chooselayout.addView(choosebtn1);
    	
    	choosebtn2 = new Button(getActivity());
    	choosebtn2.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
    	choosebtn2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(1);
			}
		});
    	choosebtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.questions_choosebtn2));
    	chooselayout.addView(choosebtn2);
    	
    	choosebtn3 = new Button(getActivity());
    	choosebtn3.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
    	choosebtn3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(2);
			}
		});
    	choosebtn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.questions_choosebtn3));
    	chooselayout.addView(choosebtn3);
    	
    	choosebtn4 = new Button(getActivity());
    	choosebtn4.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1));
    	choosebtn4.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				viewPager.setCurrentItem(3);
			}
		});
    	choosebtn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.questions_choosebtn4));
    	chooselayout.addView(choosebtn4);
    	
    	// The arrays are allocated before the loop because loadView writes mListView, mListAdapter
    	// and dataList at index i. isreload starts all true so the first Refresh of each tab
    	// fetches.
    	pageIndex = new int[allviewnumber];
    	count = new int[allviewnumber];
        view = new LinearLayout[allviewnumber];
        mListView = new XListView[allviewnumber];
        mListAdapter = new QuestionListAdapter[allviewnumber];
        lastRefreshTime = new String[allviewnumber];
        dataList = new Object[allviewnumber];
        isreload = new boolean[allviewnumber];
        for(int i = 0;i<isreload.length;i++){
        	isreload[i] = true;
        }
        for(int i = 0;i<allviewnumber;i++){
        	view[i] = new LinearLayout(getActivity());
        	view[i].setOrientation(LinearLayout.VERTICAL);
        	view[i].setMinimumHeight(LinearLayout.LayoutParams.MATCH_PARENT);
        	view[i].setMinimumWidth(LinearLayout.LayoutParams.MATCH_PARENT);
        	// The last tab gets the inflated base layout, and the others get a list from loadView.
        	if(i==allviewnumber-1){
                if(loadView3()!=null)
                	view[i].addView(loadView3());
        	}
        	else{
                if(loadView(i)!=null)
                	view[i].addView(loadView(i));
        	}
        	viewList.add(view[i]);
        }
        
        // viewList was filled after the adapter was set, so the adapter must be told that its
        // pages changed.
        viewPager.getAdapter().notifyDataSetChanged();

    	image = (ImageView) contentView.findViewById(R.id.iamge);
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		// For a 1080-pixel-wide screen, moveX is 270. With a 90-pixel indicator bitmap,
		// paddingleft is (270 - 90) / 2 = 90, which centres the image in the first slot.
		moveX = screenW / allviewnumber;// 将标签条分成allviewnumber等份,计算出每份的宽度
		width = BitmapFactory.decodeResource(getResources(),
				R.drawable.mmm).getWidth();// 获取壮士图片的宽度
		int paddingleft = (screenW / allviewnumber - width) / 2;// 计算图片留下的空间
		// The matrix only sets the starting place; later moves are made by TranslateAnimation with
		// fill-after.
		Matrix matrix = new Matrix();
		matrix.postTranslate(paddingleft, 0);
		image.setImageMatrix(matrix);// 设置动画初始位置
    }
    
    
    /**
     * Builds the page for the last tab, which has no list, so the list arrays are left null at
     * that index.
     */
    private View loadView3(){
		return mInflater.inflate(R.layout.fragmentbaselayout, null);
    }
    
    /**
     * Inflates list i, enables load-more and binds a new QuestionListAdapter to a fresh empty data
     * list at index i. The listener closes over i, so each list's callbacks act on its own slots.
     */
    private XListView loadView(final int i){
        mListView[i] = (XListView) mInflater.inflate(R.layout.findfragment_viewpager1, null);
        mListView[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mListView[i].setPullLoadEnable(true);
		mListView[i].setDivider(null);
		
		mListView[i].setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// The tab 3 branch needs a user whose username and id are set; otherwise it shows
				// the login dialog and ends the pull gesture at once.
				if(i==3){
					if(MyApplication.getInstance().iQuaberex.iUser.username==null||MyApplication.getInstance().iQuaberex.iUser.id==null){
						((BaseActivity) getActivity()).showLoginDialog(contentView);
						onLoad(i);
					}
					else{
						// A pull refresh restarts at page 0.
						pageIndex[i] = 0;
						geQuestionRefresh(i,pagesize, webSortFlag);
						mListView[i].setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
					}
				}
				else{
					pageIndex[i] = 0;
					geQuestionRefresh(i,pagesize, webSortFlag);
					mListView[i].setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
				}
			}
			@Override
			public void onLoadMore() {
				// There is no next page when count is 0 or when the next page would start at or
				// past count. With count 25 and pageIndex 1, (1+1)*10 = 20 is below 25, so page 2
				// is requested. After that, (2+1)*10 = 30 >= 25 turns load-more off.
				if(count[i]==0||(pageIndex[i]+1)*pagesize >= count[i] ){
					mListView[i].setPullLoadEnable(false);
					onLoad(i);
			    }
				else{
					geQuestionMore(i,pageIndex[i]+1,pagesize, webSortFlag);
			    }
			}
		});
		dataList[i] = new ArrayList<HashMap<String, Object>>();
		mListAdapter[i] = new QuestionListAdapter(getActivity(),(ArrayList<HashMap<String, Object>>) dataList[i],ApiId.GETQUESTION);
		mListView[i].setAdapter(mListAdapter[i]);
		return mListView[i];
    }
   
	//获取网络数据
	private void geQuestionRefresh(final int item,int pagesize,int aWebSortFlag){
		// Requests page 0 for tab item with the current order and isintimate. Tab 3 switches to
		// ApiId.MYQUESTION and adds the type. The observer replaces the tab's rows and count.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("categoryid", 0);
		map.put("pageindex", 0);
		map.put("pagesize", pagesize);
		map.put("order", order);
		map.put("isintimate", isintimate);
		int apiid = ApiId.GETQUESTION;
		switch(item){
			case 3:
				apiid = ApiId.MYQUESTION;
				map.put("type", ""+mytype);
				break;
		}
		MyApplication.getInstance().iQuaberex.GetFindList(apiid,map,aWebSortFlag,new HTTPObserver(){

			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				// Callbacks can arrive after the fragment has lost its activity; in that case the
				// result is dropped.
				if (getActivity() == null) return false;// 页面已关闭
				@SuppressWarnings("unchecked")
				Map<String, Object> retMap = (Map<String, Object>) aId;
				if(retMap != null)
				{
					// "data" may hold a list of rows or a single row map. Casting a map to
					// ArrayList throws, and the catch then wraps that map in the still-empty
					// one-element list.
					HashMap<String, Object> aDictTmp = new HashMap<String, Object>(retMap);
					ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String,Object>>();
					try{
						dataList = (ArrayList<HashMap<String, Object>>) aDictTmp.get("data");
					}catch(Exception e){
						HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp.get("data");
						dataList.add(map);
					}
					// A short page means the server has no more rows for this query.
					if(dataList.size()<pagesize){
						mListView[item].setPullLoadEnable(false);
					}
					else{
						mListView[item].setPullLoadEnable(true);
					}
					// An empty result clears the tab's old rows and shows a toast; count keeps its
					// previous value.
					if(dataList.size()==0){
						((BaseActivity) getActivity()).showToast(getActivity(), "没找到您想要的内容");
						((ArrayList<HashMap<String, Object>>)QuestionsFragment.this.dataList[item]).clear();
						mListAdapter[item].setDataChange((ArrayList<HashMap<String, Object>>) QuestionsFragment.this.dataList[item]);
						onLoad(item);
					}
					else{
						((ArrayList<HashMap<String, Object>>)QuestionsFragment.this.dataList[item]).clear();
						((ArrayList<HashMap<String, Object>>)QuestionsFragment.this.dataList[item]).addAll(dataList);
						// count is parsed from the text of the response's "count" field, and
						// onLoadMore compares it with the pages loaded.
						count[item] = Integer.valueOf(aDictTmp.get("count").toString()).intValue();
						mListAdapter[item].setDataChange((ArrayList<HashMap<String, Object>>) QuestionsFragment.this.dataList[item]);
						onLoad(item);
					}
				}
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				if (getActivity() == null) return false;// 页面已关闭
				((BaseActivity) getActivity()).showErrToast(getActivity(), aResponseErr, aEventDescription);
				// Errors also call onLoad so the header or footer stops its loading state.
				onLoad(item);
				return false;
			}
			});
	} 
	//获取更多的网络数据
	private void geQuestionMore(final int item, int pageindex,int pagesize,int aWebSortFlag)
	{
		// Builds the same request as geQuestionRefresh but for the given pageindex. Results are
		// appended, and pageIndex advances only once a response arrives, so a failed request
		// leaves it in place for the next try.
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("pageindex", pageindex);
		map.put("pagesize", pagesize);
		map.put("categoryid", 0);
		map.put("order", order);
		map.put("isintimate", isintimate);
		int apiid = ApiId.GETQUESTION;
		switch(item){
			case 3:
				apiid = ApiId.MYQUESTION;
				map.put("type", ""+mytype);
				break;
		}
		MyApplication.getInstance().iQuaberex.GetFindList(apiid,map,aWebSortFlag,new HTTPObserver(){

			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				@SuppressWarnings("unchecked")
				Map<String, Object> retMap = (Map<String, Object>) aId;
				if(retMap != null){
					HashMap<String, Object> aDictTmp = new HashMap<String, Object>(retMap);
					ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String,Object>>();
					try{
						dataList = (ArrayList<HashMap<String, Object>>) aDictTmp.get("data");
					}catch(Exception e){
						HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp.get("data");
						dataList.add(map);
					}
					if(dataList.size()<pagesize){
						mListView[item].setPullLoadEnable(false);
					}
					else{
						mListView[item].setPullLoadEnable(true);
					}
					// pageIndex becomes the page just loaded; the next load-more asks for
					// pageIndex+1.
					pageIndex[item]++;
					((ArrayList<HashMap<String, Object>>)QuestionsFragment.this.dataList[item]).addAll(dataList);
					count[item] = Integer.valueOf(aDictTmp.get("count").toString()).intValue();
					mListAdapter[item].setDataChange((ArrayList<HashMap<String, Object>>) QuestionsFragment.this.dataList[item]);
					onLoad(item);
				}
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				if (getActivity() == null) return false;// 页面已关闭
				((BaseActivity) getActivity()).showErrToast(getActivity(), aResponseErr, aEventDescription);
				onLoad(item);
				return false;
			}
			});
	} 
	
	private void onLoad(int item) {
		// item is the page of the request that finished, whichever page is shown now.
		mListView[item].stopRefresh();
		mListView[item].stopLoadMore();
		// Ending both states covers either gesture, because the refresh and load-more paths share
		// this one completion call.
		onRefreshTime(item);
	}
	/**
	 * Stores the current time as the tab's last refresh time and shows it on the list.
	 */
	private void onRefreshTime(int item){
		lastRefreshTime[item] = MyApplication.getInstance().iQuaberex.GetNowTimeString();
		mListView[item].setRefreshTime(lastRefreshTime[item]);
	}
	
	/**
	 * For a list tab, this fetches only when isreload marks the tab and then clears the mark, so
	 * revisiting a tab keeps its rows until the marks are set again. For the last tab, the first
	 * call creates MyQuestionFragment and replaces R.id.fragmentlayout with it. Later calls
	 * forward to that fragment's own Refresh with its current item.
	 */
	public void Refresh(int itm) {
		if(itm<allviewnumber-1){
			if (isreload[itm]) {
				mListView[item].showHeaderHeight(150f);
				isreload[itm] = false;
				pageIndex[itm] = 0;
				geQuestionRefresh(itm,pagesize, webSortFlag);
				mListView[itm].setRefreshTime(MyApplication
						.getInstance().iQuaberex.GetNowTimeString());
				mListView[item].hideHeaderHeight(0f);
			}
		}
		else{
	        if(myQuestionFragment==null){
	        	myQuestionFragment = new MyQuestionFragment();
	        	getFragmentManager().beginTransaction().replace(R.id.fragmentlayout, myQuestionFragment).commit();
	        	// Creating the child fragment counts as its load, so the mark is cleared without
	        	// calling its Refresh.
	        	isreload[itm] = false;
	        }
	        else{
				if (isreload[itm]) {
					isreload[itm] = false;
					myQuestionFragment.Refresh(myQuestionFragment.item);
				}
	        }
		}
		
	}

    /**
	 * viewpager的PageChangeListener(页面改变的监听器)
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
			// All four buttons are reset to their plain drawable, and then only the chosen tab
			// gets its _1 variant.
			choosebtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.questions_choosebtn1));
			choosebtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.questions_choosebtn2));
			choosebtn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.questions_choosebtn3));
			choosebtn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.questions_choosebtn4));
			switch(arg0){
				case 0:
					choosebtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.questions_choosebtn1_1));
					break;
				case 1:
					choosebtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.questions_choosebtn2_1));
					break;
				case 2:
					choosebtn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.questions_choosebtn3_1));
					break;
				case 3:
					choosebtn4.setBackgroundDrawable(getResources().getDrawable(R.drawable.questions_choosebtn4_1));
					break;
			}
			// With moveX 270, moving from tab 0 to tab 2 animates x from 0 to 540.
			int x = moveX;
			Log.v("index的值为:", item + "");
			Log.v("arg0的值为:", arg0 + "");
			Animation animation = new TranslateAnimation(
					item * x, x * arg0, 0, 0);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					// Loading waits for the slide to finish, and the check skips a reselection of
					// the same tab. order and isintimate are reset first so one tab's filter does
					// not carry over into another tab's request.
					if (item != arg0){
						item = arg0;
						order = "id";
						isintimate = "";
						switch(item){
							case 0:
								order = "id";
								Refresh(item);
								break;
							case 1:
								order = "attentioncount";
								Refresh(item);
								break;
							case 2:
								isintimate = "1";
								Refresh(item);
								break;
							case 3:
								Refresh(item);
								break;
						}
					}
				}
			});
			animation.setFillAfter(true);// True:图片停在动画结束位置
			// The slide lasts 300 milliseconds.
			animation.setDuration(300);
			image.startAnimation(animation);
		}

	}
	
	@Override
	public void onStart() {
		// Each start asks the current tab to load; isreload keeps this from fetching a tab that is
		// already loaded.
		Refresh(item);
		super.onStart();
	}
	
	@Override
	public void onResume() {
		// When isrefresh is set, every tab is marked for reload and the current one is refreshed
		// at once; the other tabs reload when they are next selected.
		if(isrefresh){
			if(item<allviewnumber-1){
				isrefresh = false;
			}
			
			for(int i = 0;i<isreload.length;i++){
				isreload[i] = true;
			}
			Refresh(item);
		}	

		if(attention_changed){
			if(item<allviewnumber-1){
				attention_changed = false;
				// Each row's "id" text is compared with tmp_map's id, and a match is replaced by
				// tmp_map itself. The copy in map is used only for the comparison.
				ArrayList<HashMap<String, Object>> arrayList=(ArrayList<HashMap<String, Object>>) dataList[item];
				for(int i = 0;i<arrayList.size();i++){
					HashMap<String, Object> map= new HashMap<String, Object>(arrayList.get(i));
					String idString = map.get("id").toString();
					if(idString.equals(QuestionDetailActivity.tmp_map.get("id").toString())){
						((ArrayList<HashMap<String, Object>>)dataList[item]).set(i, QuestionDetailActivity.tmp_map);
					}
				}
				// The adapter is given the list after the scan so the patched row is redrawn.
				mListAdapter[item].setDataChange((ArrayList<HashMap<String, Object>>) dataList[item]);
			}
		}
		super.onResume();
	}
	
	/**
	 * Runs the same isrefresh and attention_changed checks as onResume for a host that calls it
	 * directly rather than through the lifecycle.
	 */
	public void myResume(){
		if(isrefresh){
			if(item<allviewnumber-1){
				isrefresh = false;
			}
			for(int i = 0;i<isreload.length;i++){
				isreload[i] = true;
			}
			Refresh(item);
		}	

		if(attention_changed){
			if(item<allviewnumber-1){
				attention_changed = false;
				ArrayList<HashMap<String, Object>> arrayList=(ArrayList<HashMap<String, Object>>) dataList[item];
				for(int i = 0;i<arrayList.size();i++){
					HashMap<String, Object> map= new HashMap<String, Object>(arrayList.get(i));
					String idString = map.get("id").toString();
					if(idString.equals(QuestionDetailActivity.tmp_map.get("id").toString())){
						((ArrayList<HashMap<String, Object>>)dataList[item]).set(i, QuestionDetailActivity.tmp_map);
					}
				}
				mListAdapter[item].setDataChange((ArrayList<HashMap<String, Object>>) dataList[item]);
			}
		}
		super.onResume();
	}
	
 }
