/*
 * Shows a paged, pull-to-refresh list of server activities that are in status "2", with three
 * views leading to a review screen. getActivitiesList requests a page; handlHttpResult appends it
 * to channelArr and switches load-more on or off by page size. It then replaces channelArr with a
 * filtered copy that flags its first row. onRefresh and onLoadMore drive pageIndex, and a failed
 * request steps it back so the same page is asked for again.
 */
package com.zs.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.listadapter.RecordJoinActivitesAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordJoinActivitiesActivity extends BaseActivity implements XListView.IXListViewListener{
	private Button backBtn;
	private PlayingImageView btn_music;
	private XListView listView;
	private Button reviewBtn;
	private int pageIndex = 0;
	private int pageSize = 10;
	private RecordJoinActivitesAdapter recordJoinActivitesAdapter;
	private ArrayList<LinkedTreeMap<String, Object>> channelArr;
	RelativeLayout reviewLayout;
	TextView reviewTextV;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_record_join_activities);
		initView();
	}
	private void initView(){
		btn_music=(PlayingImageView)findViewById(R.id.btn_music);
		// The music button animates while the player reports it is playing and stops otherwise.
		setOnPlayerReceiver(new BaseActivity.OnPlayerReceiver() {
			@Override
			public void onReceiver(boolean isPlaying) {
				if (isPlaying) {
					btn_music.startRandomAnim();
				}else{
					btn_music.stopAnim();
				}
			}
		});
		backBtn=(Button)findViewById(R.id.btn_back);
		reviewBtn=(Button)findViewById(R.id.reviewBtn);
		reviewLayout=(RelativeLayout)findViewById(R.id.reviewLayout);
		reviewTextV=(TextView)findViewById(R.id.reviewText);
		listView=(XListView)findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more starts off and is enabled only once a full page arrives.
		listView.setPullLoadEnable(false);
		channelArr=new ArrayList<LinkedTreeMap<String,Object>>();
		recordJoinActivitesAdapter=new RecordJoinActivitesAdapter(this, channelArr);
		listView.setAdapter(recordJoinActivitesAdapter);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		// The button, the layout and the text all open the same review screen.
		reviewBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent reviewIntent=new Intent(RecordJoinActivitiesActivity.this, RecordActivitiesReviewActivity.class);
				startActivity(reviewIntent);
			}
		});
		reviewLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent reviewIntent=new Intent(RecordJoinActivitiesActivity.this, RecordActivitiesReviewActivity.class);
				startActivity(reviewIntent);
			}
		});
		reviewTextV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent reviewIntent=new Intent(RecordJoinActivitiesActivity.this, RecordActivitiesReviewActivity.class);
				startActivity(reviewIntent);
			}
		});
		getActivitiesList(pageIndex);
	}
	private void getActivitiesList(int pageIndex){
		HashMap<String, Object> obj=new HashMap<String, Object>();
		obj.put("pageindex", pageIndex+"");
		obj.put("pagesize", pageSize+"");
		MyApplication.getInstance().iQuaberex.RecordActivitiesList(
				obj, new HTTPObserver() {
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
						if (pageIndex > 0) {
							// If page 3 fails, pageIndex returns to 2, so the next onLoadMore
							// requests 3 again.
							RecordJoinActivitiesActivity.this.pageIndex = pageIndex - 1;
						}
						onLoad();
						return false;
					}
				});
	}
	/**
	 * 处理活动列表请求返回数据 T aId
	 */
	private <T> void handlHttpResult(T aId){
		// The "data" value may be a list or a single object; the failed list cast is caught, and
		// the single map is wrapped in a one-element list.
		HashMap<String, Object> arr=(HashMap<String, Object>) aId;
		ArrayList<LinkedTreeMap<String,Object>> tmpArr=new ArrayList<LinkedTreeMap<String,Object>>();
		try {
			tmpArr=(ArrayList<LinkedTreeMap<String,Object>>) arr.get("data");
		} catch (Exception e) {
			@SuppressWarnings("unchecked")
			LinkedTreeMap<String,Object> map=(LinkedTreeMap<String, Object>) arr.get("data");
			tmpArr.add(map);
		}
		if (tmpArr != null) {
			// A page shorter than pageSize is treated as the last one; a full page turns load-more
			// back on.
			if (tmpArr.size() < pageSize) {
				listView.setPullLoadEnable(false);
				if (pageIndex==0) {
					channelArr.clear();
				}
			}else{
				listView.setPullLoadEnable(true);
			}
			channelArr.addAll(tmpArr);
		}
		if (channelArr==null||channelArr.size()==0) {
			return;
		}
		// channelArr is replaced by the filtered copy, so later pages append to already filtered
		// rows.
		channelArr=editdArr(channelArr);
		recordJoinActivitesAdapter.setDataChange(channelArr);
	}
	/**
	 * Builds a new list with only status "2" items; each item must have a non-null activitystatus.
	 * Only the first kept item is flagged "isShowIng".
	 */
	private ArrayList<LinkedTreeMap<String,Object>> editdArr(ArrayList<LinkedTreeMap<String,Object>> arr){
		ArrayList<LinkedTreeMap<String,Object>> tmpArr=new ArrayList<LinkedTreeMap<String, Object>>();
		for (int i = 0; i < arr.size(); i++) {
			if (arr.get(i).get("activitystatus").toString().equals("2")) {
				tmpArr.add(arr.get(i));
			}
		}
		if (tmpArr.size()!=0) {
			tmpArr.get(0).put("isShowIng", "true");
		}
		return tmpArr;
	}
	/**
	 * Stops both the refresh and load-more indicators and updates the refresh time, whether the
	 * request succeeded or failed.
	 */
	private void onLoad() {
		listView.stopRefresh();
		listView.stopLoadMore();
		onRefreshTime();
	}
	/**
	 * 修改刷新时间
	 */
	private void onRefreshTime() {
		listView.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
	}
	@Override
	public void onRefresh() {
		// Restarts from page 0 with an emptied list, so the reply is not appended to old rows.
		pageIndex = 0;
		if (channelArr != null) {
			channelArr.clear();
		}
		getActivitiesList(pageIndex);
	}
	@Override
	public void onLoadMore() {
		pageIndex++;
		getActivitiesList(pageIndex);
	}
}
