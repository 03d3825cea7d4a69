/*
 * Shows the hot list, loaded page by page through iQuaberex.Hot_ATTENTION at ten rows a request.
 * On view creation it first reuses the list MainActivity keeps in RecordHotFragmentArrylist, and
 * it fetches page 0 only when that cache is null or empty. Each reply is appended to Arr, and Arr
 * is then stored back into the same MainActivity field, so the fragment and the activity share one
 * list object. Refresh clears Arr and restarts at page 0; load-more bumps pageIndex and fetches
 * again.
 */
package com.zs.player.mircobo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.MainActivity;
import com.zs.player.R;
import com.zs.player.listadapter.RecordHomeHotMircoAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordHotFragment extends Fragment implements XListView.IXListViewListener
{
	private XListView listView;
	private int pageIndex = 0;
	private int pageSize = 10;
	private ArrayList<LinkedTreeMap<String, Object>> Arr;
	private RecordHomeHotMircoAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v=inflater.inflate(R.layout.fragment_record_hot, container,false);
		initView(v);
		return v;
	}
	private void initView(View view)
	{
		listView = (XListView) view.findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		Arr=new ArrayList<LinkedTreeMap<String,Object>>();
		// The adapter starts on an empty list; Arr is then replaced by the cached list and handed
		// over with setDataChange.
		adapter=new RecordHomeHotMircoAdapter(getActivity(), Arr);
		listView.setAdapter(adapter);
		Arr=((MainActivity)getActivity()).RecordHotFragmentArrylist;
		if (Arr!=null&&Arr.size()>0)
		{
			adapter.setDataChange(Arr);
		}
		else
		{
			// A fresh list here means the first reply appends to a real list rather than a null
			// reference.
			Arr=new ArrayList<LinkedTreeMap<String,Object>>();
			getHotMircoBo();
		}

	}
	private void getHotMircoBo()
	{
		HashMap<String,Object> obj = new HashMap<String, Object>();
		obj.put("pageindex", pageIndex+"");
		obj.put("pagesize", pageSize+"");
		obj.put("orderby", "2");
		MyApplication.getInstance().iQuaberex.Hot_ATTENTION(obj, new HTTPObserver()
		{
			@SuppressWarnings("unchecked")
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				if (getActivity() == null) return false;// 页面已关闭
				HashMap<String,Object> arr=(HashMap<String,Object>)aId;
				ArrayList<LinkedTreeMap<String,Object>> tmpArr=new ArrayList<LinkedTreeMap<String,Object>>();
				try {
					// A single-object data value fails the ArrayList cast and is wrapped as a
					// one-row list in the catch.
					tmpArr=(ArrayList<LinkedTreeMap<String,Object>>)(arr.get("data"));
				} catch (Exception e) {
					LinkedTreeMap<String,Object> map=(LinkedTreeMap<String, Object>)(arr.get("data"));
					tmpArr.add(map);
				}
				if(tmpArr!=null)
				{
					// A reply of ten rows keeps load-more on; fewer rows means there are no more
					// pages.
					if (tmpArr.size()<pageSize)
					{
						listView.setPullLoadEnable(false);
					}
					else
					{
						listView.setPullLoadEnable(true);
					}
					Arr.addAll(tmpArr);
				}
				// Only a non-empty list is pushed to the adapter and saved as the MainActivity
				// cache.
				if (Arr != null&&Arr.size()!=0)
				{
					adapter.setDataChange(Arr);
					((MainActivity)getActivity()).RecordHotFragmentArrylist=Arr;
				}
				// Stops the refresh and load-more indicators once the reply has been merged.
				onLoad();
				return false;
			}
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				onLoad();
				return false;
			}
		});
	}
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
	public void onRefresh() {
		pageIndex = 0;
		// After a reply, Arr is the same object as the MainActivity cache, so clearing it also
		// empties that cache.
		if (Arr!=null)
		{
			Arr.clear();
		}
		getHotMircoBo();
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		getHotMircoBo();
	}
	/**
	 * adapter is null until initView runs, hence the check.
	 */
	public void changeDate()
	{
		if (adapter!=null)
		{
			adapter.setDataChange(Arr);
		}
	}
}
