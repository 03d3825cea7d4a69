/*
 * Shows a paged list of entries for the activity whose id RecordActivitiesDetailActivity currently
 * holds, loaded ten rows at a time through iQuaberex.RecordActivitiesDetail. initView builds the
 * list and adapter and requests page 0. Pull-to-refresh resets to page 0, and load-more increments
 * pageIndex before asking again. Each reply is merged into squareArr and also updates the detail
 * activity's bottom layout from the activity's join flag. The request and the callbacks share
 * pageIndex, so the callbacks see whatever page was last requested.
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
import com.zs.player.RecordActivitiesDetailActivity;
import com.zs.player.listadapter.RecordActivitiesNewsAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordActivitiesRankFragment extends Fragment implements XListView.IXListViewListener
{
	private XListView listView;
	private RecordActivitiesNewsAdapter recordSquareAdapter;
	private ArrayList<LinkedTreeMap<String, Object>> squareArr;
	private int pageIndex = 0;
	/**
	 * Rows per request; a reply shorter than this is taken as the last page and turns load-more
	 * off.
	 */
	private int pageSize = 10;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.fragment_record_activities_rank, container, false);
		initView(v);
		return v;
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	private void initView(View view)
	{
		listView = (XListView) view.findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more stays off until a first reply comes back with a full page.
		listView.setPullLoadEnable(false);
		squareArr = new ArrayList<LinkedTreeMap<String, Object>>();
		recordSquareAdapter = new RecordActivitiesNewsAdapter(getActivity(), squareArr);
		listView.setAdapter(recordSquareAdapter);

		getActivitiesDetail(RecordActivitiesDetailActivity.getInstance().activitiesID, pageIndex);
	}

	/**
	 * Builds a request map of string values and hands it to iQuaberex with an observer that merges
	 * the reply into squareArr.
	 */
	private void getActivitiesDetail(String activityid, int indext)
	{
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("activityid", activityid);
		reqMap.put("pageindex", pageIndex + "");
		reqMap.put("pagesize", pageSize + "");
		reqMap.put("orderby", "2");
		MyApplication.getInstance().iQuaberex.RecordActivitiesDetail(reqMap, new HTTPObserver()
		{

			@SuppressWarnings({ "unchecked", "unused" })
			@Override
			public <T> boolean HttpResult(T aId, int apiId)
			{
				onLoad();
				HashMap<String, Object> arr = (HashMap<String, Object>) aId;
				// The reply must carry an "activity" map; its isjoinactivity value, when present,
				// is passed as a string to the detail activity's bottom layout.
				LinkedTreeMap<String, Object> infoMap = (LinkedTreeMap<String, Object>) arr.get("activity");
				if (infoMap.get("isjoinactivity")!=null)
				{
					RecordActivitiesDetailActivity.getInstance().setBottomLayout(infoMap.get("isjoinactivity").toString());
				}
				ArrayList<LinkedTreeMap<String, Object>> tmpArr = new ArrayList<LinkedTreeMap<String, Object>>();
				// data is normally a list; when it is a single object, the ArrayList cast throws
				// ClassCastException and the catch wraps that one map in the still-empty tmpArr.
				try
				{
					tmpArr = (ArrayList<LinkedTreeMap<String, Object>>) (arr.get("data"));
				}
				catch (Exception e)
				{
					LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) (arr.get("data"));
					tmpArr.add(map);
				}
				if (tmpArr != null)
				{
					// With pageSize 10, a reply of 7 rows disables load-more, while a reply of 10
					// rows enables it for the next page.
					if (tmpArr.size() < pageSize)
					{
						listView.setPullLoadEnable(false);
					}
					else
					{
						listView.setPullLoadEnable(true);
					}
					// Page 0 replaces the list instead of appending to it, so a refresh reply does
					// not duplicate rows.
					if (pageIndex == 0)
					{
						squareArr.clear();
					}
					squareArr.addAll(tmpArr);
				}

				// The adapter is told about changes only when there is at least one row.
				if (squareArr != null && squareArr.size() != 0)
				{
					recordSquareAdapter.setDataChange(squareArr);
				}
				Log.v("------", aId.toString());

				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription)
			{
				onLoad();
				// 加载失败: 下次还取这一页
				if (pageIndex > 0)
				{
					pageIndex--;
				}
				return false;
			}

		});
	}

	/**
	 * Both callbacks call this, so the refresh and load-more indicators stop whether the request
	 * succeeded or failed, and the shown refresh time is set to now.
	 */
	private void onLoad()
	{
		listView.stopRefresh();
		listView.stopLoadMore();
		onRefreshTime();
	}

	private void onRefreshTime()
	{
		listView.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
	}

	@Override
	public void onRefresh()
	{
		pageIndex = 0;
		if (squareArr != null)
		{
			squareArr.clear();
		}
		getActivitiesDetail(RecordActivitiesDetailActivity.getInstance().activitiesID, pageIndex);
	}

	@Override
	public void onLoadMore()
	{
		// The page is advanced before the request, so the reply handler sees the new page number.
		pageIndex++;
		getActivitiesDetail(RecordActivitiesDetailActivity.getInstance().activitiesID, pageIndex);
	}

	/**
	 * Lets other code redraw the list from squareArr; the adapter is null until onCreateView has
	 * run.
	 */
	public void changeDate()
	{
		if (recordSquareAdapter != null)
		{
			recordSquareAdapter.setDataChange(squareArr);
		}
	}
	
}
