/*
 * Shows an ongoing activity's details with a paged grid of entries, plus share and join actions.
 * onCreate reads Activities_ID, and initView wires the scroll view, grid adapter and buttons, then
 * requests page 0. Each response stores the activity details in infoMap, fills the header through
 * setInfo and appends rows to channelArr. The share and record taps read infoMap and do nothing
 * until it has arrived. Load-more raises pageIndex first and a failed request rolls it back, while
 * a short page turns load-more off.
 */
package com.zs.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.zs.player.customview.MyGridView;
import com.zs.player.customview.XScrollView;
import com.zs.player.listadapter.RecordActivitiesDetailIngAdapter;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.thirdparty.ThirdPartyShareConstants;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class RecordActivitiesDetailIngActivity extends BaseActivity implements XScrollView.IXScrollViewListener{

	private XScrollView scrollView;
	private LinearLayout scrollViewLayout,topLayout;
	private Button backBtn,shareBtn;
	private RelativeLayout toRecordLayout;
	
	private TextView titleTextView,timeTextView,introTextView;
	private ImageView picImageView;
	
	private MyGridView gridView;
	/**
	 * Holds the rows of all pages loaded so far and is shared with the grid adapter, which is why
	 * it is cleared and filled in place.
	 */
	private ArrayList<LinkedTreeMap<String, Object>> channelArr;
	RecordActivitiesDetailIngAdapter recordActivitiesDetailAdapter;
	
	//获取到的值
	private String activitiesID = "";
	
	//显示图片的属性
	private DisplayImageOptions options;
	
	private AnimateFirstDisplayListener animateFirstDisplayListener = new AnimateFirstDisplayListener();
	
	private int pageIndex = 0;
	private int pageSize = 10;
	
	//获取到的map,后面分享动态等设置
	LinkedTreeMap<String, Object> infoMap;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_activities_detail_ing);
		
		if(getIntent().getExtras() != null)
		{
			if(getIntent().getExtras().getString("Activities_ID") != null)
			{
				activitiesID = getIntent().getExtras().getString("Activities_ID");
			}
		}
		
		initView();
	}
	
	/**
	 * Only defers to BaseActivity; data is loaded once in initView, not on every resume.
	 */
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	private void initView()
	{
		
		initImageOptions();
		// The header and grid live in this inflated layout, so they are looked up through
		// scrollViewLayout, while the back, share and record controls come from the activity
		// layout.
		scrollViewLayout = (LinearLayout) View.inflate(RecordActivitiesDetailIngActivity.this, R.layout.record_activities_ing_scroll_layout, null);
		scrollView = (XScrollView) findViewById(R.id.ing_srcollview);
		scrollView.setContentView(scrollViewLayout);
		scrollView.setIXScrollViewListener(this);
		// Load-more starts on and is turned off by a short page; refresh stays off, so onRefresh
		// is left empty.
		scrollView.setPullLoadEnable(true);
		scrollView.setPullRefreshEnable(false);
		
		backBtn = (Button) findViewById(R.id.btn_back);
		shareBtn = (Button) findViewById(R.id.btn_share);
		topLayout = (LinearLayout) scrollViewLayout.findViewById(R.id.topLayout);
		titleTextView = (TextView) scrollViewLayout.findViewById(R.id.title);
		timeTextView = (TextView) scrollViewLayout.findViewById(R.id.time);
		introTextView = (TextView) scrollViewLayout.findViewById(R.id.intro);
		picImageView = (ImageView) scrollViewLayout.findViewById(R.id.pic);
		gridView = (MyGridView) scrollViewLayout.findViewById(R.id.zhuboGridView);
		toRecordLayout = (RelativeLayout) findViewById(R.id.to_recordLayout);
		//使滚动视图停在顶部
		upScrollView(topLayout);
		
		channelArr = new ArrayList<LinkedTreeMap<String,Object>>();
		recordActivitiesDetailAdapter = new RecordActivitiesDetailIngAdapter(RecordActivitiesDetailIngActivity.this, channelArr);
		gridView.setAdapter(recordActivitiesDetailAdapter);
		
		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		
		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// nothing to share until the details have come
				if(infoMap != null)
				{
					shareItem(infoMap);
				}
			}
		});
		
		toRecordLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// A missing isjoinactivity flag is treated like "0": the recording list opens. Any
				// other value means the user has already joined, so only a toast is shown. Before
				// the details have come the tap does nothing.
				if(infoMap == null)
				{
					return;
				}
				if(infoMap.get("isjoinactivity") != null)
				{
					if(infoMap.get("isjoinactivity").toString().equals("0"))
					{
						Intent intent = new Intent(RecordActivitiesDetailIngActivity.this,RecordCheckRecordListActivity.class);
						intent.putExtra("Activities_ID", activitiesID);
						startActivity(intent);
						overridePendingTransition(R.anim.push_start_bottom_in,R.anim.push_start_buttom_out);
					}else{
						showToast(RecordActivitiesDetailIngActivity.this, "已经参加过此项活动");
					}
				}else{
					Intent intent = new Intent(RecordActivitiesDetailIngActivity.this,RecordCheckRecordListActivity.class);
					intent.putExtra("Activities_ID", activitiesID);
					startActivity(intent);
					overridePendingTransition(R.anim.push_start_bottom_in,R.anim.push_start_buttom_out);
				}
			}
		});
		
		//获取内容
		getActivitiesDetail(activitiesID, pageIndex);
	}
	
	private void setInfo(LinkedTreeMap<String, Object> infoMap)
	{
		// The time line joins start and end dates with a dash, so start A and end B show as A-B.
		titleTextView.setText(infoMap.get("activityname").toString());
		timeTextView.setText(infoMap.get("startdate").toString()+"-"+infoMap.get("enddate").toString());
		introTextView.setText(infoMap.get("intro").toString());
		
		//头像
		if(infoMap.get("pic") != null && !infoMap.get("pic").toString().equals("") && !infoMap.get("pic").toString().equals("null"))
		{
			// The image is loaded only when pic is present, non-empty and not the text null; the
			// options show the default image while it loads or if it fails.
			String headerImgUrl = infoMap.get("pic").toString();
			MyApplication.getInstance().imageLoader.displayImage(headerImgUrl,picImageView, options, animateFirstDisplayListener);
		}
	}
	
	private void getActivitiesDetail(String activityid,int pageIndex)
	{
		HashMap<String, Object> obj = new HashMap<String, Object>();
		obj.put("activityid",activityid);
		// Paging values are sent as strings: a load-more to page 1 sends pageindex "1" and
		// pagesize "10".
		obj.put("pageindex",pageIndex+"");
		obj.put("pagesize",pageSize+"");
		MyApplication.getInstance().iQuaberex.RecordActivitiesDetail(obj, new HTTPObserver() {
			
			public <T> boolean HttpResult(T aId, int apiId) {
				// Ends the load-more indicator before the response is applied.
				onLoad();
				handlHttpResult(aId);
				return false;
			}
			
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				// a failed page is asked for again by the next load-more
				if (pageIndex > 0) {
					// The captured argument is used, so the field returns to one below the page
					// that failed: a failed page 3 leaves it at 2.
					RecordActivitiesDetailIngActivity.this.pageIndex = pageIndex - 1;
				}
				onLoad();
				return false;
			}
		});
	}
	
	@SuppressWarnings("unchecked")
	private <T> void handlHttpResult(T aId)
	{
		HashMap<String, Object> arr = (HashMap<String, Object>) aId;
		// Replaced on every response; if the response has no activity entry, it becomes null and
		// the share and record taps do nothing again.
		infoMap = (LinkedTreeMap<String, Object>)arr.get("activity");
		ArrayList<LinkedTreeMap<String, Object>> tmpArr = new ArrayList<LinkedTreeMap<String,Object>>();
		
		try {
			// A data value holding one object instead of a list makes this cast throw, and the
			// catch then adds that object as a single row.
			tmpArr = (ArrayList<LinkedTreeMap<String, Object>>)arr.get("data");
		} catch (Exception e) {
		
			LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) arr.get("data");
			tmpArr.add(map);
		}
		if (tmpArr != null) {
			// With pageSize 10, a page with fewer rows, say 4, is treated as the last and
			// load-more is turned off.
			if (tmpArr.size() < pageSize) {
				scrollView.setPullLoadEnable(false);

			}
			// 首页就清空原数据
			if (pageIndex == 0) {
				channelArr.clear();
			}
			channelArr.addAll(tmpArr);
		}

		// The adapter is refreshed only when some rows exist, so an empty first page leaves the
		// grid untouched.
		if (channelArr != null && channelArr.size() != 0) {
			recordActivitiesDetailAdapter.setDataChange(channelArr);
		}
		
		//设置描述文本信息
		if(infoMap != null)
		{
			setInfo(infoMap);
		}
	}
	
	private void shareItem(LinkedTreeMap<String, Object> tmpHash)
	{
		//调用第三方分享界面
		Intent intent = new Intent(RecordActivitiesDetailIngActivity.this,ThirdPartySharePopupActvity.class);
		// The share map takes the activity name, intro and pic text from the stored details, and
		// the link is built with 1 as the second argument.
		HashMap<String,Object> shareObj = ThirdPartyShareConstants.setShareHashMapObj(MircoConstants.getActivitiesShareUrl(activitiesID, 1), tmpHash.get("activityname").toString(), tmpHash.get("intro").toString(), tmpHash.get("pic").toString());
		
		intent.putExtra(ThirdPartyShareConstants.flag_share_intent_extra, shareObj);
		startActivity(intent);
		overridePendingTransition(R.anim.push_start_bottom_in,R.anim.push_start_buttom_out);
	}
	
	/**
	 * Making the top layout focusable in touch mode and giving it focus keeps the scroll view from
	 * moving to a focusable child further down, such as the grid.
	 */
	private void upScrollView(View view)
	{
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}
	
	/**
	 * 初始化图片属性
	 */
	private void initImageOptions() {
		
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
		 * Because the list is static, fade-in history lasts for the whole process across every
		 * instance of this class; it is a separate list from the one kept by the finished-activity
		 * screen's listener.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Each URI fades in over 500 ms only the first time it finishes loading with a
				// bitmap.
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
	 * pageIndex is incremented before the request; a failed request steps it back.
	 */
	public void onLoadMore() {
		pageIndex += 1;
		getActivitiesDetail(activitiesID, pageIndex);
	}
}
