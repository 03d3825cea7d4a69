/*
 * Shows the user's activities in a paged pull-to-refresh list. Page 0 is requested on start with
 * load-more disabled; each response is merged into channelArr, the same list the adapter holds.
 * Load-more is switched on only when a full page arrives. Refresh resets to page 0 and clears the
 * rows; load-more asks for the next page. Both the success and the failure callbacks stop the
 * list's refresh and load indicators and update its refresh time.
 */
package com.zs.player;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.listadapter.RecordMyActivitesAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我的活动界面
 */
public class RecordMyActivitiesActivity extends BaseActivity implements XListView.IXListViewListener {
	private PlayingImageView	btn_music;
	private Button			backBtn;
	private XListView 		listView; 
	/**
	 * pageIndex is the zero-based page last requested; pageSize is sent to the server and is also
	 * the threshold for deciding whether more pages exist.
	 */
	private int				pageIndex = 0, pageSize = 10;		// 分页
	private RecordMyActivitesAdapter			adapter;			// 持有的Adapter
	/**
	 * The adapter is built on this list instance, which is then changed in place.
	 */
	private	ArrayList<LinkedTreeMap<String, Object>>	channelArr;	// 活动列表数据
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_record_my_activities);
		initView();	
	}
	
	private void initView() {
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		// The music button animates while the player reports playing and stops when it does not.
		setOnPlayerReceiver(new OnPlayerReceiver() {
				@Override
				public void onReceiver(boolean isPlaying) {
					if(isPlaying){
						btn_music.startRandomAnim();
					}else {
						btn_music.stopAnim();
					}
		
				}
			});
		backBtn = (Button) findViewById(R.id.btn_back);
		listView = (XListView) findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more stays off until a response returns a full page.
		listView.setPullLoadEnable(false); 
		channelArr = new ArrayList<LinkedTreeMap<String, Object>>();		// 初始化活动列表数据数组
		adapter = new RecordMyActivitesAdapter(RecordMyActivitiesActivity.this, channelArr);
		listView.setAdapter(adapter);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getActivitiesList(pageIndex);
	}
	
	/** 获取活动列表 */
	private void getActivitiesList(int index) {
		HashMap<String, Object> obj = new HashMap<String, Object>();
		obj.put("pageindex", index + "");
		obj.put("pagesize", pageSize + "");
		MyApplication.getInstance().iQuaberex.RecordMyActivities(obj, new HTTPObserver() {
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				onLoad();
				handlHttpResult(aId);
				return false;
			}
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				onLoad();
				return false;
			}
		});
	} 
	
	/** 处理活动列表的结果 */
	@SuppressWarnings("unchecked")
	private <T> void handlHttpResult(T aId) {
		// The response is expected to be a map whose "data" entry holds the rows.
		HashMap<String, Object> arr = (HashMap<String, Object>) aId;
		ArrayList<LinkedTreeMap<String, Object>> tmpArr = new ArrayList<LinkedTreeMap<String, Object>>();
		// "data" may be a list or a single object; when the cast to a list fails, the single map
		// is wrapped into a one-element list.
		try {
			tmpArr = ((ArrayList<LinkedTreeMap<String, Object>>) arr.get("data"));
		} catch (Exception e) {
			LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) arr.get("data");
			tmpArr.add(map);
		}
		if (tmpArr != null) {
			// A short page, e.g. 3 rows when pageSize is 10, marks the last page and disables
			// load-more; on page 0 the old rows are cleared first so only the new ones remain. A
			// full page of 10 enables load-more.
			if (tmpArr.size() < pageSize) {
				listView.setPullLoadEnable(false);
				if (pageIndex == 0) channelArr.clear();
			} else {
				listView.setPullLoadEnable(true);
			}
			channelArr.addAll(tmpArr);
		}
		// The adapter is told of a change only when at least one row exists.
		if (channelArr != null && channelArr.size() != 0) adapter.setDataChange(channelArr);
		Log.v("activities---", channelArr.size()+"");
	}
	
	/**
	 * Called from both callbacks, so the indicators stop whether the request succeeds or fails.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		onRefreshTime();
	}
	
	private void onRefreshTime() {
		listView.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
	}
	
	@Override
	public void onRefresh() {
		// Rows are cleared before the request, so the list is empty until page 0 returns.
		pageIndex = 0;
		if (channelArr != null) channelArr.clear();
		getActivitiesList(pageIndex);
	}

	@Override
	public void onLoadMore() {
		// The index advances before the request is made.
		pageIndex = pageIndex + 1;
		getActivitiesList(pageIndex);
	}
	
}
