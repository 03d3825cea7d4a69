/*
 * Lists an activity's newest entries for the RecordActivitiesDetailActivity screen. It fetches
 * pages of 10 through RecordActivitiesDetail with orderby "1" and reads the rows from the "data"
 * key. Each response fills the list and stores the activity map in the static infoMap. When the
 * map carries isjoinactivity, that value is passed as text to the detail activity's
 * setBottomLayout. Refresh resets pageIndex to 0 and load-more increments it before the request. A
 * failure only stops the spinners.
 */
package com.zs.player.mircobo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.R;
import com.zs.player.RecordActivitiesDetailActivity;
import com.zs.player.listadapter.RecordActivitiesNewsAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordActivitiesNewestFragment extends Fragment  implements XListView.IXListViewListener {
	
	private RecordActivitiesNewsAdapter recordSquareAdapter;
	private ArrayList<LinkedTreeMap<String, Object>> squareArr;
	private int pageIndex = 0;
	/**
	 * Ten rows per page. The load-more threshold in HttpResult uses this same value.
	 */
	private int pageSize = 10;
	private XListView listView;
	/**
	 * Static and replaced on every successful response. It starts as an empty map in initView.
	 */
	public static LinkedTreeMap<String, Object> infoMap;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_record_activities_newest, container, false);
		initView(v);
		return v;
	}
	private void initView(View view) {
		listView=(XListView) view.findViewById(R.id.listView) ;
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		squareArr = new ArrayList<LinkedTreeMap<String,Object>>();
		recordSquareAdapter = new RecordActivitiesNewsAdapter(getActivity(), squareArr);
		listView.setAdapter(recordSquareAdapter);
		infoMap = new LinkedTreeMap<String, Object>();
		// The activity id comes from RecordActivitiesDetailActivity, not the user's own detail
		// screen.
		getActivitiesDetail(RecordActivitiesDetailActivity.getInstance().activitiesID, pageIndex);
	}

	private void getActivitiesDetail(String activityid, int indext) {
		
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("activityid", activityid);
		// The pageIndex field, not the indext argument, sets the requested page.
		reqMap.put("pageindex", ""+pageIndex+"");
		reqMap.put("pagesize", ""+pageSize+"");
		reqMap.put("orderby", "1");
		
		MyApplication.getInstance().iQuaberex.RecordActivitiesDetail(reqMap, new HTTPObserver(){

			@SuppressWarnings("unchecked")
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				onLoad();
				HashMap<String, Object> arr = (HashMap<String, Object>) aId;
				infoMap = (LinkedTreeMap<String, Object>) arr.get("activity");
				
				// setBottomLayout receives the flag's toString, so whatever type the parser
				// produced is sent as text. An absent flag leaves the bottom layout untouched.
				if (infoMap.get("isjoinactivity")!= null) {
					RecordActivitiesDetailActivity.getInstance().setBottomLayout(infoMap.get("isjoinactivity").toString());
				}
				
				ArrayList<LinkedTreeMap<String, Object>> tmpArr = new ArrayList<LinkedTreeMap<String,Object>>();
				// A single-map payload fails the list cast with ClassCastException and is wrapped
				// into a one-item list.
				try {
					tmpArr =(ArrayList<LinkedTreeMap<String, Object>>)arr.get("data");
				} catch (Exception e) {
					LinkedTreeMap<String, Object> map =(LinkedTreeMap<String, Object>)arr.get("data");
					tmpArr.add(map);
				}
				if (tmpArr != null) {
					// Example: 10 rows enable load-more; 7 rows disable it.
					if (tmpArr.size() < pageSize) {
						listView.setPullLoadEnable(false);
					}else {
						listView.setPullLoadEnable(true);
					}
					// Page 0 replaces the list; later pages append to it.
					if (pageIndex == 0) {
						squareArr.clear();
					}
					squareArr.addAll(tmpArr);
				}
				
				if (squareArr != null && squareArr.size() != 0) {
					recordSquareAdapter.setDataChange(squareArr);
				}
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				onLoad();
				return false;
			}
		});
	}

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
		pageIndex = 0;
		// Empties the backing list at once, before the new first page arrives.
		if (squareArr != null) {
			squareArr.clear();
		}
		getActivitiesDetail(RecordActivitiesDetailActivity.getInstance().activitiesID, pageIndex);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request is sent.
		pageIndex++;
		getActivitiesDetail(RecordActivitiesDetailActivity.getInstance().activitiesID, pageIndex);
	}
	
	/**
	 * 数据源变更
	 */
	public void changeDate() {
		// Does nothing until initView has created the adapter.
		if (recordSquareAdapter != null) {
			recordSquareAdapter.setDataChange(squareArr);
		}
	}

}
