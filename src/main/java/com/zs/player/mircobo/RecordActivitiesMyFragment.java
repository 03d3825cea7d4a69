/*
 * Shows the current user's own entries in an activity, fetched in pages of 20 through
 * RecordActivitiesDetail with orderby "1" and read from the "selfdata" key. The activity id comes
 * from the RecordActivitiesMyDetailActivity singleton. Pull-to-refresh resets pageIndex to 0, and
 * load-more increments it before each request. Each response merges the page into the list and
 * stores the activity map in the static infoMap. It then picks which of three views to show (the
 * not-awarded image, the prize button or the text), based on the activity status, the isaward flag
 * and the first entry's rank.
 */
package com.zs.player.mircobo;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.R;
import com.zs.player.RecordActivitiesMyDetailActivity;
import com.zs.player.RecordActivitiesToAcceptThePrize;
import com.zs.player.listadapter.RecordActivitiesNewsAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordActivitiesMyFragment extends Fragment implements XListView.IXListViewListener{
	private RecordActivitiesNewsAdapter recordSquareAdapter;
	private ArrayList<LinkedTreeMap<String, Object>> squareArr;
	private Button awardBtn;
	private TextView textView;
	/**
	 * Zero-based page counter read by the request builder and changed by the listener callbacks.
	 */
	private int pageIndex = 0;
	private int pageSize = 20;
	private XListView listView;
	/**
	 * Static, so the last response's activity map can be seen outside the fragment. Each
	 * successful load replaces it.
	 */
	public static LinkedTreeMap<String, Object> infoMap;
	private ImageView notAward;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_record_activities_my, container, false);
		initView(v);
		return v;
	}

	private void initView(View view) {
		notAward = (ImageView) view.findViewById(R.id.not );
		awardBtn  = (Button) view.findViewById(R.id.jiangBtn);
		textView = (TextView) view.findViewById(R.id.textView);
		awardBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RecordActivitiesToAcceptThePrize.class);
				// The activity id is read from the singleton at click time, not when the view is
				// built.
				intent.putExtra("activityid", RecordActivitiesMyDetailActivity.getInstance().activitiesID);
				startActivity(intent);
			}
		});
		// All three award views start hidden. Only a non-empty response reveals one of them.
		notAward.setVisibility(View.GONE);
		awardBtn.setVisibility(View.GONE);
		textView.setVisibility(View.GONE);
		listView=(XListView) view.findViewById(R.id.listView) ;
		listView.setXListViewListener(this);
		// Load-more stays off until a page comes back full.
		listView.setPullLoadEnable(false);
		squareArr = new ArrayList<LinkedTreeMap<String,Object>>();
		recordSquareAdapter = new RecordActivitiesNewsAdapter(getActivity(), squareArr);
		listView.setAdapter(recordSquareAdapter);
		infoMap = new LinkedTreeMap<String, Object>();
		// The first request fires as soon as the view is built, with pageIndex 0.
		getActivitiesDetail(RecordActivitiesMyDetailActivity.getInstance().activitiesID, pageIndex);
	}

	private void getActivitiesDetail(String activityid, int indext) {
	
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("activityid", activityid);
		// The pageIndex field, not the indext argument, decides which page is requested.
		reqMap.put("pageindex", ""+pageIndex+"");
		reqMap.put("pagesize", ""+pageSize+"");
		reqMap.put("orderby", "1");
		
		MyApplication.getInstance().iQuaberex.RecordActivitiesDetail(reqMap, new HTTPObserver(){
	
			@SuppressWarnings("unchecked")
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				// Stops both the refresh and the load-more spinners before parsing, whatever the
				// response holds.
				onLoad();
				HashMap<String, Object> arr = (HashMap<String, Object>) aId;
				infoMap = (LinkedTreeMap<String, Object>) arr.get("activity");
				ArrayList<LinkedTreeMap<String, Object>> tmpArr = new ArrayList<LinkedTreeMap<String,Object>>();
				// selfdata may arrive as a list or as a single map. Casting a map to ArrayList
				// throws ClassCastException, and the catch then wraps that map in the empty list.
				try {
					tmpArr =(ArrayList<LinkedTreeMap<String, Object>>)arr.get("selfdata");
				} catch (Exception e) {
					LinkedTreeMap<String, Object> map =(LinkedTreeMap<String, Object>)arr.get("selfdata");
					tmpArr.add(map);
				}
				if (tmpArr != null) {
					// A page shorter than pageSize means there is no more data. Example: 20 rows
					// enable load-more; 13 rows disable it.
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
					// Status "2" hides every award view, whatever isaward says.
					if(RecordActivitiesMyDetailActivity.getInstance().activitiesStatus.equals("2")){
						notAward.setVisibility(View.GONE);
						awardBtn.setVisibility(View.GONE);
						textView.setVisibility(View.GONE);
					}else {
						// Any isaward value other than "0" counts as awarded. A missing flag or
						// "0" shows the text view instead.
						if(infoMap.get("isaward")!= null && !infoMap.get("isaward").toString().equals("0")){
							if (squareArr.get(0)!= null) {
								// Only the first entry's rank is checked. The value 99999999 shows
								// the not-awarded image; any other rank shows the prize button.
								if (squareArr.get(0).get("rank").toString().equals("99999999")) {
									
									notAward.setVisibility(View.VISIBLE);
									awardBtn.setVisibility(View.GONE);
									textView.setVisibility(View.GONE);
								}else{
									notAward.setVisibility(View.GONE);
									awardBtn.setVisibility(View.VISIBLE);
									textView.setVisibility(View.GONE);
								}
								
							}
							
						}else {
							notAward.setVisibility(View.GONE);
							awardBtn.setVisibility(View.GONE);
							textView.setVisibility(View.VISIBLE);
						}
					}
					
				}
				return false;
			}
	
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				onLoad();
				// 加载失败: 下次还取这一页
				if (pageIndex > 0) {
					pageIndex--;
				}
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
		// The label shows the current time string from iQuaberex.
		listView.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
	}
	
	@Override
	public void onRefresh() {
		pageIndex = 0;
		if (squareArr != null) {
			// Empties the shown data before the reply arrives. The page-0 branch in HttpResult
			// clears it again.
			squareArr.clear();
		}
		getActivitiesDetail(RecordActivitiesMyDetailActivity.getInstance().activitiesID, pageIndex);
	}

	@Override
	public void onLoadMore() {
		// Incremented before the request, so the request builder sees the new page.
		pageIndex++;
		getActivitiesDetail(RecordActivitiesMyDetailActivity.getInstance().activitiesID, pageIndex);
	}
	
	/**
	 * 数据源变更
	 */
	public void changeDate() {
		// Guards calls made before onCreateView has built the adapter.
		if (recordSquareAdapter != null) {
			recordSquareAdapter.setDataChange(squareArr);
		}
	}


}
