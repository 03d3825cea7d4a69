/*
 * Shows the record square list, fetched ten rows at a time through iQuaberex.RecordSquare and
 * appended to squareArr. initView first reuses MainActivity.RecordLastedFragmentAreeylist and
 * requests page 0 only when that cache is null or empty. Each reply that leaves the list with rows
 * writes squareArr back into that field, so the fragment and the activity hold one list. onRefresh
 * and onLoadMore change pageIndex before each request, and the request reads it when it is built.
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
import com.zs.player.MainActivity;
import com.zs.player.R;
import com.zs.player.listadapter.RecordSquareAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordLastedFragment extends Fragment implements XListView.IXListViewListener {
	private XListView listView;
	private RecordSquareAdapter recordSquareAdapter;
	private ArrayList<LinkedTreeMap<String, Object>> squareArr;
	private int pageIndex = 0;
	private int pageSize = 10;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_record_lasted, container, false);
		initView(v);
		return v;
	}

	private void initView(View view) {
		listView = (XListView) view.findViewById(R.id.listView);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(false);
		squareArr = new ArrayList<LinkedTreeMap<String, Object>>();
		recordSquareAdapter = new RecordSquareAdapter(getActivity(), squareArr);
		listView.setAdapter(recordSquareAdapter);
		// Replaces the empty list the adapter was built with by the activity's cached list, if
		// there is one.
		squareArr = ((MainActivity) getActivity()).RecordLastedFragmentAreeylist;
		if (squareArr != null && squareArr.size() > 0) {
			recordSquareAdapter.setDataChange(squareArr);
		} else {
			squareArr = new ArrayList<LinkedTreeMap<String, Object>>();
			getRecordSquare(pageIndex);
		}
	}

	/**
	 * The request uses the pageIndex field; callers pass that same value.
	 */
	private void getRecordSquare(int indext) {
		HashMap<String, Object> reqMap = new HashMap<String, Object>();
		reqMap.put("pageindex", pageIndex + "");
		reqMap.put("pagesize", pageSize + "");
		reqMap.put("orderby", "\t");
		MyApplication.getInstance().iQuaberex.RecordSquare(reqMap, new HTTPObserver() {

			@SuppressWarnings("unchecked")
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				if (getActivity() == null) return false;// 页面已关闭
				// The indicators stop before the reply is parsed, so they are stopped even if
				// parsing throws.
				onLoad();
				HashMap<String, Object> arr = (HashMap<String, Object>) aId;

				ArrayList<LinkedTreeMap<String, Object>> tmpArr = new ArrayList<LinkedTreeMap<String, Object>>();
				// A single-object data value fails the ArrayList cast, and the catch wraps it as a
				// one-row list.
				try {
					tmpArr = (ArrayList<LinkedTreeMap<String, Object>>) (arr.get("data"));
				} catch (Exception e) {
					LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) (arr.get("data"));
					tmpArr.add(map);
				}
				if (tmpArr != null) {
					// With pageSize 10, a reply of 4 rows disables load-more, while a reply of 10
					// rows enables it.
					if (tmpArr.size() < pageSize) {
						listView.setPullLoadEnable(false);
					} else {
						listView.setPullLoadEnable(true);
					}
					// Rows are appended here; for page 0, onRefresh has already cleared the list.
					squareArr.addAll(tmpArr);
				}

				if (squareArr != null && squareArr.size() != 0) {
					recordSquareAdapter.setDataChange(squareArr);
					((MainActivity) getActivity()).RecordLastedFragmentAreeylist=squareArr;
				}
				// Logs the whole reply at verbose level.
				Log.v("------", aId.toString());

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
		// Clearing here also empties MainActivity's cached list when squareArr is that same
		// object.
		if (squareArr != null) {
			squareArr.clear();
		}
		getRecordSquare(pageIndex);
	}

	@Override
	public void onLoadMore() {
		pageIndex++;
		getRecordSquare(pageIndex);
	}

	/**
	 * Lets other code redraw the list; the adapter is null until initView runs.
	 */
	public void changeDate() {
		if (recordSquareAdapter != null) {
			recordSquareAdapter.setDataChange(squareArr);
		}
	}
}
