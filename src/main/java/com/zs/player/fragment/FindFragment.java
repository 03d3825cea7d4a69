/*
 * Builds the discovery screen, an endlessly looping banner gallery of advertisements plus three
 * grid sections, each shown first from a cache file and then refreshed from the network.
 * onCreateView prepares the image options and ResourceOperation, initView reads the cached banner
 * and section lists and renders what it finds, and onRefresh then requests fresh data. Network
 * callbacks replace the in-memory data, write it back to the same files and rebuild the affected
 * views. Section index i ties together locateId[i], dataList[i], FindFragmentfile[i], the
 * request's API id and one grid view, and every section render ends with a scroll to the top of
 * the page.
 */
package com.zs.player.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.http.opensourcesdk.HTTPObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.umeng.analytics.MobclickAgent;
import com.zs.player.FindResourcesActivity;
import com.zs.player.MainActivity;
import com.zs.player.R;
import com.zs.player.RecordActivitiesReviewActivity;
import com.zs.player.customview.MyGallery;
import com.zs.player.customview.MyGridView;
import com.zs.player.listadapter.FindFragmentListAdapter1;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.zs.player.videoplayer.VideoPlayerActivity;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.ResourceOperation;
import com.quaberex.ApiId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class FindFragment extends Fragment{
	
	private View contentView;
	/****** 滚动图片 ****/
	private LinearLayout Imagelayout;
	private LinearLayout pagerlayout;
	/**
	 * Banner entries, each a map read by key ("pic" for the image URL, "adtype" and "url" for the
	 * click action); replaced as a whole by getAdvertisement when a non-empty reply arrives.
	 */
	private ArrayList<HashMap<String, Object>> imageList;
	/**
	 * Holds one dot per banner entry; the dots carry ids 0 to n-1 so onItemSelected can find them
	 * with findViewById.
	 */
	private LinearLayout ll_focus_indicator_container = null;
	private MyGallery gallery;
	/**
	 * Id of the highlighted dot, that is, the last selected gallery position modulo the banner
	 * count.
	 */
	private int preSelImgIndex = 0;
	private DisplayImageOptions options, options1;
	
	private RelativeLayout reviewLayout;
	private MyGridView find_hotview;//热点
	private MyGridView newlayout;//最新上架
	private MyGridView hotrecorder_layout;//活动信息
	
	
	private String[] FindFragmentfile;
	
	private ScrollView scrollView1;
	private LayoutInflater mInflater;
	
	/**
	 * Cache file for the banner list, read at startup and rewritten after each non-empty ad reply.
	 */
	private String FindFragmentimageListfile = "FindFragmentimageListfile.dat";
	
	private int pageIndex = 0;
	/**
	 * Page size sent with every list request; pageIndex stays 0, so each request asks for the
	 * first 100 items.
	 */
	private final int maxMum = 100;
	/**
	 * One list per section, parallel to locateId and FindFragmentfile; each slot is an ArrayList
	 * of item maps and is non-null after initView, and network replies refill that same list in
	 * place.
	 */
	private Object[] dataList;
	/**
	 * Section codes by position: 1 fills find_hotview, 2 fills newlayout, 3 fills
	 * hotrecorder_layout; the array length sets how many sections are loaded and requested.
	 */
	private int[] locateId = new int[] { 1,2,3};
	
	/**
	 * Passed unchanged as the aWebSortFlag argument of every GetFindList call.
	 */
	private final int webSortFlag = 0;
	
    /**外部调用存储路径**/
	private ResourceOperation resourceOperation;
	
	/**
	 * Shared listener that sets each loaded bitmap and fades it in the first time its URL finishes
	 * loading.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.fragment_find,
                container, false);
		 mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 
		// Built before initView because a cached banner list makes initView create the gallery
		// adapter, whose getView displays with options; RoundedBitmapDisplayer(0) means a corner
		// radius of zero.
		options = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnLoading(R.drawable.downloadfailed)
		.showImageForEmptyUri(R.drawable.downloadfailed)
		.showImageOnFail(R.drawable.downloadfailed).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0)) // 圆角
		.build();
		// 选择用户头像
		options1 = new DisplayImageOptions.Builder()
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.showImageOnLoading(R.drawable.user_head_m)
		.showImageForEmptyUri(R.drawable.user_head_m)
		.showImageOnFail(R.drawable.user_head_m).cacheInMemory(true)
		.cacheOnDisc(true).considerExifParams(true)
		.displayer(new RoundedBitmapDisplayer(0)) // 圆角
		.build();
		
		// Must exist before initView, which reads every cache file through it.
		resourceOperation = new ResourceOperation();
		
    	initView();
    	
    	// The network refresh starts only after cached content is on screen, so the cache shows
    	// first and replies overwrite it.
    	onRefresh();
		return contentView;
	}
	
    @Override
    public void onSaveInstanceState(Bundle outState) {
	}
    
    @Override
    public void onStart() {
    	super.onStart(); 	
    }
    
    private void initView(){
        Imagelayout = (LinearLayout) contentView.findViewById(R.id.Imagelayout);
        pagerlayout = (LinearLayout) contentView.findViewById(R.id.pagerlayout);
        reviewLayout = (RelativeLayout) contentView.findViewById(R.id.reviewLayout);
        reviewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				MobclickAgent.onEvent(getActivity(),"HistoryEventClick");
				getActivity().startActivity(new Intent(getActivity(),
						RecordActivitiesReviewActivity.class));//历史活动
			}
		});
        // Both arrays are sized from locateId, so section i uses file FindFragmentfile(i+1).dat;
        // e.g. i = 0 reads FindFragmentfile1.dat and renders section code 1.
        this.dataList = new Object[locateId.length];
        FindFragmentfile = new String[locateId.length];
        for(int i = 0; i < this.dataList.length; i++){
        	FindFragmentfile[i] = "FindFragmentfile"+(i+1)+".dat";
        	this.dataList[i] = resourceOperation.getDateFromSDcard(getActivity(),FindFragmentfile[i]);
        	 // With no cache the slot gets an empty list, so the network callback has a list to
        	 // clear and refill; only a cached list is rendered now.
        	 if(this.dataList[i] == null){
                 this.dataList[i] = new ArrayList<HashMap<String, Object>>();
             }else{
        		loadView(i); 
             }
        }
       
        // Same cache pattern for the banner; Imagelayout is made visible only in InitImgList, so
        // with no cache the gallery is not set up until getAdvertisement gets a non-empty reply.
        imageList = resourceOperation.getDateFromSDcard(getActivity(),FindFragmentimageListfile);
        if(imageList == null){
        	imageList = new ArrayList<HashMap<String,Object>>();
        }else{
        	InitImgList();
        }
        
    }
    
    /**
     * Scrolls the page back to the top; the scroll view is looked up through the activity on each
     * message, and the try absorbs failures such as getActivity() returning null after the
     * fragment is detached.
     */
    private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try{
				scrollView1 = (ScrollView)getActivity().findViewById(R.id.scrollView1);
			scrollView1.fullScroll(ScrollView.FOCUS_UP);
			}catch(Exception ex){
			   ex.printStackTrace();	
			}
		};
	};
	
	 /**
	  * Waits about 100 ms on a new thread, then posts to mHandler, because view calls must run on
	  * the UI thread; called at the end of every loadView.
	  */
	 public void upScrollView(){
		 new Thread(){

				@Override
				public void run() {
					super.run();
					try {
						Thread.sleep(100);
						mHandler.sendMessage(mHandler.obtainMessage(0));
		 
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
		 
				}	
		}.start();
	 }
    
    /**
     * Shows the banner area, rebuilds one indicator dot per entry and attaches a fresh adapter and
     * listeners; it can run twice, once for cached ads and again after a network reply, each time
     * replacing the previous adapter and dots.
     */
    private void InitImgList() {
		Imagelayout.setVisibility(View.VISIBLE);
		InitFocusIndicatorContainer();
		gallery = (MyGallery) contentView.findViewById(R.id.banner_gallery);
		gallery.setAdapter(new ImageAdapter(getActivity()));
		gallery.setFocusable(true);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int selIndex, long arg3) {
				try {
					// Positions run up to Integer.MAX_VALUE, so the modulo maps them onto entries;
					// e.g. with 3 ads, position 7 gives dot 1, so the previous dot is reset and
					// dot 1 is highlighted.
					selIndex = selIndex % imageList.size();
					ImageView preSelImg = (ImageView) ll_focus_indicator_container
							.findViewById(preSelImgIndex);
					preSelImg.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_focus));
					ImageView curSelImg = (ImageView) ll_focus_indicator_container
							.findViewById(selIndex);
					curSelImg.setImageDrawable(getResources().getDrawable(
							R.drawable.ic_focus_select));
					preSelImgIndex = selIndex;
					gallery.Delayed();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});
		
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@SuppressWarnings("null")
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The click action depends on the entry's adtype; an entry without adtype, or with
				// a type not listed below, does nothing.
				arg2 = arg2%imageList.size();
				
				HashMap<String, Object> hashMap = imageList.get(arg2% imageList.size());
				
				if(hashMap != null && hashMap.get("adtype") != null){
					String caltype = (String) hashMap.get("adtype");
					if(caltype.equals("video")){
						// The video player is given the ad map itself, with its pic copied to
						// frontcover, and a null datalist.
						if(hashMap.get("pic") != null){
							hashMap.put("frontcover", hashMap.get("pic"));
						}
						Bundle bundle = new Bundle();
						bundle.putSerializable("datalist", null);
						bundle.putSerializable("map", hashMap);
						Intent intent = new Intent(getActivity(), VideoPlayerActivity.class);
						intent.putExtras(bundle);
						getActivity().startActivity(intent);
						
					}else if(caltype.equals("audio")){
						// audio and record entries take the same route, passing the whole map to
						// PlayMusicSetDate.playMusic.
						PlayMusicSetDate.playMusic(getActivity(), hashMap);
					}else if(caltype.equals("record")){
						PlayMusicSetDate.playMusic(getActivity(), hashMap);
					}else if(caltype.equals("web")){
						String url = (String) hashMap.get("url");
						if(url != null){
				        	if(url.startsWith("http://")){
				        	   Intent intent= new Intent();        
							   intent.setAction("android.intent.action.VIEW");
							   Uri content_url = Uri.parse(url);       
							   intent.setData(content_url);
							   startActivity(intent);
				        	}
				    	
					    }
					}else if(caltype.equals("activity")){
						String url = (String) hashMap.get("url");
						// For activity, magazine, valbum and aalbum entries, a missing or empty
						// url skips the action.
						if(url !=null &&url.length() != 0){
							MainActivity.getActivitiesDetail(getActivity(), url);
						}
					}else if(caltype.equals("magazine")){
						String url = (String) hashMap.get("url");
						if(url != null && url.length() != 0){
							// magazine, valbum and aalbum all open FindResourcesActivity with the
							// url as id and item set to 0, 1 or 2 respectively.
							Intent intent = new Intent(getActivity(), FindResourcesActivity.class);
							intent.putExtra("id", url);
							intent.putExtra("item", 0);
							getActivity().startActivity(intent);
						}
					}else if(caltype.equals("valbum")){
						String url = (String) hashMap.get("url");
						if(url != null && url.length() != 0){
							Intent intent = new Intent(getActivity(), FindResourcesActivity.class);
							intent.putExtra("id", url);
							intent.putExtra("item", 1);
							getActivity().startActivity(intent);
						}
					}else if(caltype.equals("aalbum")){
						String url = (String) hashMap.get("url");
						if(url != null && url.length() != 0){
							Intent intent = new Intent(getActivity(), FindResourcesActivity.class);
							intent.putExtra("id", url);
							intent.putExtra("item", 2);
							getActivity().startActivity(intent);
						}
					}
					
				}
			
			}
		});
     
	}
    
    /**
     * Each dot is 24x24 with 5 padding (layout params are in pixels), and all dots start
     * unselected; removeAllViews keeps a second call from stacking extra dots.
     */
    private void InitFocusIndicatorContainer() {
		ll_focus_indicator_container = (LinearLayout) contentView.findViewById(R.id.ll_focus_indicator_container);
		ll_focus_indicator_container.removeAllViews();
		for (int i = 0; i < imageList.size(); i++) {
			ImageView dot = new ImageView(getActivity());
			dot.setId(i);
			dot.setScaleType(ImageView.ScaleType.FIT_XY);
			dot.setLayoutParams(new LinearLayout.LayoutParams(24, 24));
			dot.setPadding(5, 5, 5, 5);
			
			dot.setImageResource(R.drawable.ic_focus);
			
			ll_focus_indicator_container.addView(dot);
		}
		
	}
    
    public class ImageAdapter extends BaseAdapter {
		private Context _context;

		public ImageAdapter(Context context) {
			this._context = context;
		}

		// 无限循环滚动
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		
		/**
		 * Reuses the ImageView through its ViewHolder tag and maps position onto imageList by
		 * modulo, which needs the list to be non-empty; an entry without pic returns the view
		 * unchanged.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
			  holder = new ViewHolder();
			  convertView = new ImageView(_context);
			  ((ImageView) convertView).setAdjustViewBounds(true);
			  ((ImageView) convertView).setScaleType(ImageView.ScaleType.FIT_XY);
			  convertView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));	
			  holder.imageView = (ImageView)convertView;
			  convertView.setTag(holder);
			}else {
			  holder = (ViewHolder) convertView.getTag();
			}
			HashMap<String, Object> hashMap = imageList.get(position% imageList.size());
			if(hashMap != null){
				if(hashMap.get("pic") == null) return convertView;
				
				String ImgUrl = (String) hashMap.get("pic");
				
				holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
				holder.imageView.setTag(ImgUrl);

				// Loading goes through the application's shared image loader, and
				// animateFirstListener sets the bitmap and fades it in on first load.
				MyApplication.getInstance().imageLoader.displayImage(
						ImgUrl, holder.imageView, options,
						animateFirstListener);
				
			}
			
			return convertView;
		}

	}
    
    private static class ViewHolder {
		ImageView imageView;
	}
    
    /**
     * Creates a new FindFragmentListAdapter1 over dataList[i], with an ApiId, for the grid chosen
     * by locateId[i], then scrolls the page to the top; called from initView for cached data and
     * again after every list reply.
     */
    private void loadView(int i){
    	switch (locateId[i]) {
		case 1:
			find_hotview = (MyGridView) contentView.findViewById(R.id.find_hotview);
			if(dataList[i] != null){
				FindFragmentListAdapter1 mListAdapter = new FindFragmentListAdapter1
						(getActivity(),(ArrayList<HashMap<String, Object>>) dataList[i], ApiId.ALBUMLIST);
				find_hotview.setAdapter(mListAdapter);
			}
			
			break;
		case 2:
			newlayout = (MyGridView) contentView.findViewById(R.id.newlayout);
			if(dataList[i] != null){
				FindFragmentListAdapter1 mListAdapter = new FindFragmentListAdapter1
						(getActivity(),(ArrayList<HashMap<String, Object>>) dataList[i], ApiId.RESCATEGORY);
				newlayout.setAdapter(mListAdapter);
			}
			
			break;
		case 3:
			hotrecorder_layout = (MyGridView) contentView.findViewById(R.id.hotrecorder_layout);
			if(dataList[i] != null){
				FindFragmentListAdapter1 mListAdapter = new FindFragmentListAdapter1
						(getActivity(),(ArrayList<HashMap<String, Object>>) dataList[i], ApiId.RECORD_ACTIVITIES_LIST);
				hotrecorder_layout.setAdapter(mListAdapter);
			}
			
			break;

		default:
			break;
		}
        upScrollView();
    }
    
    @Override
    public void onDestroy() {
    	// gallery is set only once InitImgList has run, so with no banner there is nothing to
    	// destroy.
    	if (gallery != null) {
		gallery.destroy();
		}
    	super.onDestroy();
    }
   
	/**
	 * Builds the request for section i: code 1 adds classid and categoryid "2" and uses ALBUMLIST,
	 * code 2 uses RESCATEGORY_NEW, code 3 adds activitystatus "2" and uses RECORD_ACTIVITIES_LIST,
	 * and any other code returns without a request; every request also gets the paging parameters.
	 */
	private void getFindList(int pageindex,int pagesize,final int i,int aWebSortFlag){
		int apiid = -1;
		HashMap<String, Object> map = new HashMap<String, Object>();
		if(locateId[i] == 1){ //热画
			map.put("classid", "2");
			map.put("categoryid", "2");
			 apiid = ApiId.ALBUMLIST;
		}else if(locateId[i] == 2){//最新上架
			apiid = ApiId.RESCATEGORY_NEW;
		}else if(locateId[i] == 3){//活动信息
			apiid = ApiId.RECORD_ACTIVITIES_LIST;
			map.put("activitystatus", "2");
		}else{
			return;
		}
		
		map.put("pageindex", pageindex);
		map.put("pagesize", pagesize);
	
		MyApplication.getInstance().iQuaberex.GetFindList(apiid,map,aWebSortFlag,
				new HTTPObserver() {

					@Override
					public <T> boolean HttpResult(T aId, int apiId) {
						if (getActivity() == null) return false;// 页面已关闭
				    	Map<String, Object> retMap = (Map<String, Object>)aId;
				    	if(retMap != null){
							HashMap<String, Object> aDictTmp = new HashMap<String, Object>(retMap);
				    			ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
								try{
									// data may be a list or a single map: casting a map throws,
									// and the catch adds that map to the empty list made above, so
									// one result becomes a one-item list; a missing data key
									// yields null.
									dataList = (ArrayList<HashMap<String, Object>>) aDictTmp.get("data");
									
								}catch(Exception ex){
									HashMap<String, Object> map = (HashMap<String, Object>) aDictTmp.get("data");
									dataList.add(map);
								}
								
								// A reply with no "data" entry leaves the section empty.
								((ArrayList<HashMap<String, Object>>)FindFragment.this.dataList[i]).clear();
								if (dataList != null)
									((ArrayList<HashMap<String, Object>>)FindFragment.this.dataList[i]).addAll(dataList);
								// Clearing and refilling keeps the same list object in
								// dataList[i], and the saved file becomes the cache that initView
								// reads next time.
								resourceOperation.saveDateToSDcard(getActivity(), 
										(ArrayList<HashMap<String, Object>>)FindFragment.this.dataList[i], FindFragmentfile[i]);
							
						
					    	}
				    	// Runs even when retMap is null, in which case the grid is rebuilt from
				    	// the existing data.
				    	loadView(i);
						return false;
					}

					@Override
					public boolean HttpEvent(int aResponseErr,String aEventDescription) {
						
						return false;
					}

				});
	}
    
    private void getAdvertisement(){
		MyApplication.getInstance().iQuaberex.GetAdvertisement(
				new HTTPObserver() {

					@Override
					public <T> boolean HttpResult(T aId, int apiId) {
						if (getActivity() == null) return false;// 页面已关闭
						ArrayList<HashMap<String, Object>> list;
						try{ 
					    	// The reply may be a list or a single map, and a single map is wrapped
					    	// into a one-item list; a null or empty reply keeps the current banner
					    	// and cache.
					    	list = (ArrayList<HashMap<String, Object>>)aId;
						}catch (Exception ex){
							HashMap<String, Object> map = (HashMap<String, Object>)aId;
							list = new ArrayList<HashMap<String, Object>>();
							list.add(map);
						}
				    	
				    	if(list != null && list.size() > 0){
				    		imageList = list;
				    		resourceOperation.saveDateToSDcard(getActivity(), imageList, FindFragmentimageListfile);
				    		InitImgList();
				    	}
						return false;
					}

					@Override
					public boolean HttpEvent(int aResponseErr,String aEventDescription) {
					    // Errors are shown as a toast through the hosting BaseActivity; the try
					    // covers a detached fragment or a host that is not a BaseActivity.
					    try {
	                        ((BaseActivity) FindFragment.this.getActivity())
	                                .showErrToast(FindFragment.this.getActivity(),
	                                		aResponseErr,aEventDescription);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
						return false;
					}

				});
	}
    
    /**
     * Sends the banner request and one list request per locateId entry; each reply updates only
     * its own part of the screen.
     */
    public void onRefresh(){
  
		getAdvertisement();
		for(int i=0;i<locateId.length;i++){
			getFindList(this.pageIndex, maxMum, i, webSortFlag);
		}
    }
    
	/**
	 * displayedImages is static and synchronized, so every listener shares it across fragment
	 * instances for the life of the process; a URL fades in (500 ms) only on its first completed
	 * load, and later loads just set the bitmap.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());
		
		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setImageBitmap(loadedImage);
                boolean firstDisplay = !displayedImages.contains(imageUri);
                if (firstDisplay) {
                	FadeInBitmapDisplayer.animate(imageView, 500);
                    displayedImages.add(imageUri);
                }
            }
		}
	}
}
