/*
 * Shows a finished activity's details and a paged list of its entries inside a pull-to-load scroll
 * view. onCreate reads the Activities_ID extra, then initView wires the views, the list adapter
 * and the buttons, and requests page 0. Each load-more raises pageIndex and requests the next
 * page. Each response fills the header text and image through setInfo and appends that page's rows
 * to channelArr, which the adapter shares. A page shorter than pageSize turns load-more off, and a
 * failed request rolls pageIndex back.
 */
package com.zs.player;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.customview.CustomListView;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.customview.XScrollView;
import com.zs.player.listadapter.RecordActivitiesDetailFinishAdapter;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 往期活动详情页面
 *
 */
public class RecordActivitiesDetailFinishActivity extends BaseActivity implements XScrollView.IXScrollViewListener{

	private XScrollView scrollView;
	private LinearLayout scrollViewLayout;
	private Button showDetailBtn,backBtn;
	
	private PlayingImageView btn_music;
	
	private TextView titleTextView,timeTextView,introTextView;
	private ImageView picImageView;
	/**
	 * Toggle state for the detail panel: true means the next tap on showDetailBtn will show it, so
	 * the first tap makes detailInfoLayout visible and sets the down arrow.
	 */
	private boolean isShowDetail = true;
	private LinearLayout detailInfoLayout;
	
	private CustomListView listView;
	/**
	 * Holds the rows of every page loaded so far; the same list object is handed to the adapter,
	 * so it is cleared and appended in place rather than replaced.
	 */
	private ArrayList<LinkedTreeMap<String, Object>> channelArr;
	RecordActivitiesDetailFinishAdapter recordActivitiesDetailAdapter;
	
	//获取到的值
	private String activitiesID = "";
	
	//显示图片的属性
	private DisplayImageOptions options;
	
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	
	//当前页
	private int pageIndex = 0;
	
	//页长
	private int pageSize = 10;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_activities_detail_finish);
		
		if(getIntent().getExtras() != null)
		{
			if(getIntent().getExtras().getString("Activities_ID") != null)
			{
				// Without this extra, activitiesID stays empty and is still sent as the activity
				// id in the request.
				activitiesID = getIntent().getExtras().getString("Activities_ID");
			}
		}
		initView();
	}
	
	private void initView()
	{
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		// Starts or stops the music button's animation from the playing flag passed to the
		// BaseActivity player callback.
		setOnPlayerReceiver(new BaseActivity.OnPlayerReceiver() {
			public void onReceiver(boolean playing)
			{
				if(playing)
				{
					btn_music.startRandomAnim();
				}else{
					btn_music.stopAnim();
				}
			}
		});
		
		initImageOptions();
		// The scroll content is inflated separately and handed to XScrollView, so the header and
		// list views below are looked up through scrollView only after setContentView.
		scrollViewLayout = (LinearLayout) View.inflate(RecordActivitiesDetailFinishActivity.this, R.layout.record_activities_finish_scroll_layout, null);
		scrollView = (XScrollView) findViewById(R.id.ing_srcollview);
		scrollView.setContentView(scrollViewLayout);
		scrollView.setIXScrollViewListener(this);
		// Load-more stays on until a page shorter than pageSize arrives; pull-to-refresh is off,
		// which is why onRefresh is empty.
		scrollView.setPullLoadEnable(true);
		scrollView.setPullRefreshEnable(false);
		
		backBtn = (Button) findViewById(R.id.btn_back);
		showDetailBtn = (Button) scrollView.findViewById(R.id.showDetailBtn);
		titleTextView = (TextView) scrollView.findViewById(R.id.title);
		timeTextView = (TextView) scrollView.findViewById(R.id.time);
		introTextView = (TextView) scrollView.findViewById(R.id.intro);
		picImageView = (ImageView) scrollView.findViewById(R.id.pic);
		detailInfoLayout = (LinearLayout) scrollView.findViewById(R.id.infoLayout);
		listView = (CustomListView) scrollView.findViewById(R.id.listView);
		
		channelArr = new ArrayList<LinkedTreeMap<String,Object>>();
		recordActivitiesDetailAdapter = new RecordActivitiesDetailFinishAdapter(RecordActivitiesDetailFinishActivity.this, channelArr);
		listView.setAdapter(recordActivitiesDetailAdapter);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		showDetailBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if(isShowDetail)
				{
					detailInfoLayout.setVisibility(View.VISIBLE);
					showDetailBtn.setBackgroundResource(R.drawable.record_activities_detail_finish_arrow_down);
					
				}else{
					detailInfoLayout.setVisibility(View.GONE);
					showDetailBtn.setBackgroundResource(R.drawable.record_activities_detail_finish_arrow_up);
				}
				isShowDetail = !isShowDetail;
			}
		});
		
		//获取内容
		getActivitiesDetail(activitiesID, pageIndex);
	}
	
	private void setInfo(LinkedTreeMap<String, Object> infoMap)
	{
		// Reads activityname, startdate, enddate and intro from the activity map; the time line
		// joins start and end with a dash, so start A and end B show as A-B.
		titleTextView.setText(infoMap.get("activityname").toString());
		timeTextView.setText(infoMap.get("startdate").toString()+"-"+infoMap.get("enddate").toString());
		introTextView.setText(infoMap.get("intro").toString());
		
		//头像
		if(infoMap.get("pic") != null && !infoMap.get("pic").toString().equals("") && !infoMap.get("pic").toString().equals("null"))
		{
			// The image is loaded only when pic is present, non-empty and not the literal text
			// null; otherwise the view keeps whatever it already showed.
			String headerImgUrl = infoMap.get("pic").toString();
			MyApplication.getInstance().imageLoader.displayImage(headerImgUrl,picImageView, options, animateFirstDisplayListener);
		}
	}
	
	private void getActivitiesDetail(String activityid,int pageIndex)
	{
		// Paging values go into the request as strings, so page 0 with size 10 is sent as
		// pageindex "0" and pagesize "10".
		HashMap<String, Object> obj = new HashMap<String, Object>();
		obj.put("activityid",activityid);
		obj.put("pageindex",pageIndex+"");
		obj.put("pagesize",pageSize+"");
		MyApplication.getInstance().iQuaberex.RecordActivitiesDetail(obj, new HTTPObserver() {
			
			public <T> boolean HttpResult(T aId, int apiId) {
				Log.v("activities finish Detail----", aId.toString());
				// Stops the load-more indicator before the result is applied.
				onLoad();
				handlHttpResult(aId);
				return false;
			}
			
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				// a failed page is asked for again by the next load-more
				if (pageIndex > 0) {
					// The right-hand pageIndex is the captured argument, so the field is set from
					// the page that was requested: a failed page 2 leaves the field at 1.
					RecordActivitiesDetailFinishActivity.this.pageIndex = pageIndex - 1;
				}
				onLoad();
				return false;
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private <T> void handlHttpResult(T aId)
	{
		// The response map holds the activity details under activity and the page rows under data.
		HashMap<String, Object> arr = (HashMap<String, Object>) aId;
		LinkedTreeMap<String, Object> infoMap = (LinkedTreeMap<String, Object>)arr.get("activity");
		ArrayList<LinkedTreeMap<String, Object>> tmpArr = new ArrayList<LinkedTreeMap<String,Object>>();
		
		try {
			// When data is a single object rather than a list, this cast throws and the catch
			// wraps that one map in a list of one.
			tmpArr = (ArrayList<LinkedTreeMap<String, Object>>)arr.get("data");
		} catch (Exception e) {
		
			LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) arr.get("data");
			tmpArr.add(map);
		}
		if (tmpArr != null) {
			// Fewer rows than pageSize marks the last page: with pageSize 10, a page of 7 rows
			// turns load-more off.
			if (tmpArr.size() < pageSize) {
				scrollView.setPullLoadEnable(false);
			}
			// 首页就清空原数据
			if (pageIndex == 0) {
				channelArr.clear();
			}
			channelArr.addAll(tmpArr);
		}

		// The adapter is told only when at least one row exists, so an empty first result leaves
		// the list as it was.
		if (channelArr != null && channelArr.size() != 0) {
			recordActivitiesDetailAdapter.setDataChange(channelArr);
		}
		
		//设置描述文本信息
		if(infoMap != null)
		{
			setInfo(infoMap);
		}
	}
	
	
	/**
	 * 初始化图片属性
	 */
	private void initImageOptions() {
		
		// All three placeholder states use the same default image, and loaded images are cached in
		// memory and on disc.
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.user_head_m)
				.showImageForEmptyUri(R.drawable.user_head_m)
				.showImageOnFail(R.drawable.user_head_m)
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.build();
	}
	
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Because the list is static, every URI that has faded in once is remembered for the whole
		 * process, across all instances of this class.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in, over 500 ms; later loads of the
				// same URI appear without animation.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}

	}
	
	private void onLoad() {
		scrollView.stopLoadMore();
	}
	
	public void onRefresh() {
		
	}

	/**
	 * pageIndex advances before the request is sent; a failed request steps it back.
	 */
	public void onLoadMore() {
		pageIndex += 1;
		getActivitiesDetail(activitiesID, pageIndex);
	}
}
