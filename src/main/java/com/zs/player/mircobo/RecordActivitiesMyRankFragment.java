/*
 * Shows the activity's ranking list as a paged pull-to-refresh list, in pages of 20. It requests
 * RecordActivitiesDetail with orderby "2" and reads the rows from the "data" key. The activity id
 * comes from the RecordActivitiesMyDetailActivity singleton. onRefresh resets pageIndex to 0 and
 * onLoadMore increments it before sending. Each response stops the spinners, merges the page into
 * squareArr and pushes it to the adapter. A failure only stops the spinners.
 */
package com.zs.player.mircobo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.R;
import com.zs.player.RecordActivitiesMyDetailActivity;
import com.zs.player.listadapter.RecordActivitiesNewsAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordActivitiesMyRankFragment extends Fragment  implements XListView.IXListViewListener{

	private RecordActivitiesNewsAdapter recordSquareAdapter;
	private ArrayList<LinkedTreeMap<String, Object>> squareArr;
	private int pageIndex = 0;
	private int pageSize = 20;
	private XListView listView;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_record_activities_rank, container, false);
		initView(v);
		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	private void initView(View view) {
		listView=(XListView) view.findViewById(R.id.listView) ;
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		squareArr = new ArrayList<LinkedTreeMap<String,Object>>();
		recordSquareAdapter = new RecordActivitiesNewsAdapter(getActivity(), squareArr);
		listView.setAdapter(recordSquareAdapter);
		// The first request is issued when the view is built, with pageIndex 0.
		getActivitiesDetail(RecordActivitiesMyDetailActivity.getInstance().activitiesID, pageIndex);
	}
	
	private void getActivitiesDetail(String activityid, int indext) {
		
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("activityid", activityid);
		// The pageIndex field, not the indext argument, sets the requested page.
		reqMap.put("pageindex", ""+pageIndex+"");
		reqMap.put("pagesize", ""+pageSize+"");
		// Ranking order comes from orderby "2". The own-entries list sends "1".
		reqMap.put("orderby", "2");
		
		MyApplication.getInstance().iQuaberex.RecordActivitiesDetail(reqMap, new HTTPObserver(){

			@SuppressWarnings("unchecked")
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				onLoad();
				HashMap<String, Object> arr = (HashMap<String, Object>) aId;
				LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) arr.get("activity");
				ArrayList<LinkedTreeMap<String, Object>> tmpArr = new ArrayList<LinkedTreeMap<String,Object>>();
				// data may be a list or a single map. The cast failure path wraps a single map in
				// a one-item list.
				try {
					tmpArr =(ArrayList<LinkedTreeMap<String, Object>>)arr.get("data");
				} catch (Exception e) {
					LinkedTreeMap<String, Object> map1 =(LinkedTreeMap<String, Object>)arr.get("data");
					tmpArr.add(map1);
				}
				if (tmpArr != null) {
					// Fewer than pageSize rows turns load-more off. Exactly 20 rows keeps it on.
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
				// Logs the raw response at verbose level.
				Log.v("------", aId.toString() );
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
		if (squareArr != null) {
			squareArr.clear();
		}
		getActivitiesDetail(RecordActivitiesMyDetailActivity.getInstance().activitiesID, pageIndex);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request is sent.
		pageIndex++;
		getActivitiesDetail(RecordActivitiesMyDetailActivity.getInstance().activitiesID, pageIndex);
	}
	
	/**
	 * 数据源变更
	 */
	public void changeDate() {
		// Does nothing until the adapter exists.
		if (recordSquareAdapter != null) {
			recordSquareAdapter.setDataChange(squareArr);
		}
	}
	


}
