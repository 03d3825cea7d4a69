/*
 * Lists record activities page by page from a server call, keeping only rows whose activitystatus
 * is "3". getActivitiesList sends pageindex and pagesize. Its callback stops the list's spinners
 * and hands the result to handlHttpResult. That method appends the rows, decides whether load-more
 * stays enabled, filters the list and pushes it to the adapter. Pull-to-refresh clears the list
 * and restarts at page 0, while load-more asks for the next page.
 */
package com.zs.player;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.listadapter.RecordActivitesReviewAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordActivitiesReviewActivity extends BaseActivity implements XListView.IXListViewListener{
	private Button backBtn;
	private PlayingImageView btn_music;
	private XListView listView;
	private ArrayList<LinkedTreeMap<String, Object>> Arr;
	private RecordActivitesReviewAdapter adapter;
	/**
	 * Zero-based. onRefresh resets it to 0, and onLoadMore increments it before each request.
	 */
	private int pageIndex = 0;
	private int pageSize = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_activities_review);
		initView();
	}
	private void initView() {
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		setOnPlayerReceiver(new OnPlayerReceiver() {

			@Override
			public void onReceiver(boolean isPlay) {
				if (isPlay) {
					btn_music.startRandomAnim();
				} else {
					btn_music.stopAnim();
				}
			}
		});
		backBtn = (Button) findViewById(R.id.btn_back);
		listView=(XListView)findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more stays off until a full page arrives.
		listView.setPullLoadEnable(false);
		Arr=new ArrayList<LinkedTreeMap<String,Object>>();
		adapter=new RecordActivitesReviewAdapter(this,Arr);
		listView.setAdapter(adapter);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		getActivitiesList(pageIndex);
	}
	private void getActivitiesList(int pIndex){
		HashMap<String, Object> obj=new HashMap<String, Object>();
		obj.put("pageindex", pIndex+"");
		obj.put("pagesize", pageSize+"");
		MyApplication.getInstance().iQuaberex.RecordActivitiesList(obj, new HTTPObserver() {
 
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				onLoad();
				handlHttpResult(aId);
				return false;
			}
 
			@Override
			public boolean HttpEvent(int aResponseErr,
					String aEventDescription) {
				// a failed page is asked for again by the next load-more
				if (pIndex > 0) {
					// Example: if page 2 fails, pageIndex becomes 1 and the next onLoadMore raises
					// it back to 2. A failing page 0 leaves it at 0.
					pageIndex = pIndex - 1;
				}
				onLoad();

				return false;
			}
		});
	}
	@SuppressWarnings("unchecked")
	private <T> void handlHttpResult(T aId) {
		HashMap<String, Object> arr = (HashMap<String, Object>) aId;
 
		@SuppressWarnings("unchecked")
		ArrayList<LinkedTreeMap<String, Object>>  tmpArr=new ArrayList<LinkedTreeMap<String,Object>>();
		// The cast fails when "data" holds one object rather than an array, and that object is
		// then wrapped as a one-row list.
		try {
			tmpArr = (ArrayList<LinkedTreeMap<String, Object>>) arr
					.get("data");
		} catch (Exception e) {
			LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) arr
					.get("data");
			tmpArr.add(map);
		}
 
		if (tmpArr != null) {
			// Example with pageSize 10: 7 rows mean the last page, so load-more turns off, while
			// 10 rows keep it on.
			if (tmpArr.size() < pageSize) {
				listView.setPullLoadEnable(false);
				if (pageIndex == 0) {
					Arr.clear();
				}
			} else {
				listView.setPullLoadEnable(true);
			}
			Arr.addAll(tmpArr);
		}
		 
		if (Arr != null && Arr.size() != 0) {
			Log.v("activitystatus---",Arr.size()+"");
			// Arr is replaced by its filtered copy, so later pages append to rows that were
			// already filtered.
			Arr=editdArr(Arr);
			adapter.setDataChange(Arr);
		} 
	}
 
	/**
	 * 依据比赛状态 筛选数据  比赛结束已经结束的.
	 * @param arr
	 * @return
	 */
	private ArrayList<LinkedTreeMap<String, Object>> editdArr(
			ArrayList<LinkedTreeMap<String, Object>> arr) {
		ArrayList<LinkedTreeMap<String, Object>> tmpArr = new ArrayList<LinkedTreeMap<String, Object>>();
 
		for (int i = 0; i < arr.size(); i++) {
			// Every row must carry activitystatus, since toString is called on it directly.
			if (arr.get(i).get("activitystatus").toString().equals("3")) {
				tmpArr.add(arr.get(i));
			}
		}
		return tmpArr;
	}
	/**
	 * 停止刷新
	 */
	private void onLoad(){
		// Both spinners are stopped because the same callback ends either a refresh or a
		// load-more.
		listView.stopRefresh();
		listView.stopLoadMore();
		onRefreshTime();
	}
	/**
	 * 刷新时间
	 */
	private void onRefreshTime(){
		listView.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
	}
	@Override
	public void onRefresh() {
		pageIndex=0;
		if(Arr!=null){
			Arr.clear();
		}
		getActivitiesList(pageIndex);
		
	}
	@Override
	public void onLoadMore() {
		pageIndex++;
		getActivitiesList(pageIndex);
		
	}

}
