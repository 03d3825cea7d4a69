/*
 * Shows one user's records page by page, twenty rows a request, through iQuaberex.RecordMyChannel,
 * and passes the user's profile from the same reply to RecordOthersChannelActivity. The user id
 * travels in the fragment arguments under "User_ID", so initView reads it the same way after
 * either constructor. Each reply is appended to channelArr. Every row is then stamped with an
 * isShowDate flag, so the adapter can show a date header only where the day changes. Each
 * constructor stores the new object in the static instance, which getInstance hands out.
 */
package com.zs.player.mircobo;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.R;
import com.zs.player.RecordOthersChannelActivity;
import com.zs.player.listadapter.RecordOthersChannelAdapter;
import com.zs.player.listadapter.XListView;
import com.zs.player.musicplayer.PlayMusicSetDate;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordOthersChannelOneFragment extends Fragment implements XListView.IXListViewListener{
	/**
	 * Shown rows; public so that playAll and other code use the same list the adapter shows.
	 */
	public ArrayList<LinkedTreeMap<String, Object>> channelArr;
	public RecordOthersChannelAdapter recordOthersChannelAdapter;
	private int pageIndex=0;
	private int pageSize=20;
	public XListView listView;
	public LinkedTreeMap<String, Object> userMap;
	private  String iUserID;
	private Activity iActivity;
	private ArrayList<LinkedTreeMap<String, Object>> tmpArr;
	/**
	 * Keeps the user id and activity, but initView reads both again from the arguments and from
	 * getActivity().
	 */
	public RecordOthersChannelOneFragment(String userid,Activity activity)
	{
		this.iUserID=userid;
		iActivity=activity;
		instance=this;
		Bundle args = new Bundle();
		args.putString("User_ID", userid);
		setArguments(args);
	}
	/** The system makes the fragment again with this one when its activity is recreated; initView reads the user back. */
	public RecordOthersChannelOneFragment()
	{
		instance=this;
	}
	/**
	 * The most recently constructed fragment; each new one replaces it.
	 */
	public static RecordOthersChannelOneFragment instance;
	public static RecordOthersChannelOneFragment getInstance()
	{
		return instance;
	}
	/**
	 * Plays channelArr starting at index 0.
	 */
	public void playAll()
	{
		PlayMusicSetDate.playWeiBoMusic(getActivity(),0,channelArr);
	}
	public void changedate(){
		if (recordOthersChannelAdapter!=null) {
			recordOthersChannelAdapter.setDataChange(channelArr);
		}
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	
		View v=inflater.inflate(R.layout.fragment_record_other_channel_page_one, container,false);
		initView(v);
		return v;
	}

	private void initView(View v) {
		iUserID=getArguments().getString("User_ID");
		iActivity=getActivity();
		listView=(XListView) v.findViewById(R.id.listView);
		listView.setXListViewListener(this);
		// Load-more starts on here; handlHttpResult hides the footer once a short page arrives.
		listView.setPullLoadEnable(true);
		channelArr=new ArrayList<LinkedTreeMap<String,Object>>();
		recordOthersChannelAdapter=new RecordOthersChannelAdapter(getActivity(), channelArr);
		listView.setAdapter(recordOthersChannelAdapter);
		getLastedRecord(pageIndex,iUserID);
	}
	/**
	 * Shows the activity's progress indicator while the request runs, and both callbacks stop it,
	 * so iActivity must be a BaseActivity.
	 */
	public void getLastedRecord(int index,String userId){
		((BaseActivity)iActivity).showProgress();
		HashMap<String, Object> obj=new HashMap<String, Object>();
		obj.put("userid", userId);
		obj.put("categoryid",0+"");
		obj.put("pageindex", index+"");
		obj.put("pagesize", pageSize+"");
		MyApplication.getInstance().iQuaberex.RecordMyChannel(obj, new HTTPObserver() {
			
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				// Stops the list indicators and the progress indicator before the reply is parsed.
				onLoad();
				((BaseActivity)iActivity).stopProgress();
				handlHttpResult(aId);
				return false;
			}
			
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				onLoad();
				((BaseActivity)iActivity).stopProgress();
				return false;
			}
		});
	}
	@SuppressWarnings("unchecked")
	private <T> void 	handlHttpResult(T aId) {
		HashMap<String, Object> arr = (HashMap<String, Object>) aId;
		// The member map, when present, carries the profile that is passed to the activity at the
		// end.
		userMap=(LinkedTreeMap<String, Object>) arr.get("member");
		if (tmpArr==null) {
			tmpArr=new ArrayList<LinkedTreeMap<String,Object>>();
		}else {
			tmpArr.clear();
		}
		try {
			// A single-object data value fails the ArrayList cast, and the catch wraps it as a
			// one-row list.
			tmpArr = (ArrayList<LinkedTreeMap<String, Object>>) (arr.get("data"));
		} catch (Exception e) {
			LinkedTreeMap<String, Object> map = (LinkedTreeMap<String, Object>) (arr.get("data"));
			tmpArr.add(map);
		}
		if (tmpArr != null) {
			// Fewer than 20 rows means the last page, so the footer is hidden; a full page (after
			// a refresh too) shows it again.
			if (tmpArr.size() < pageSize) {
				listView.hideFooter();
			} else {
				listView.setPullLoadEnable(true);
			}
			channelArr.addAll(tmpArr);
		}
		if (channelArr != null && channelArr.size() != 0) {
			// Date flags are recomputed over the whole list on every reply, so the first row of a
			// new page is compared with the last row of the previous page.
			channelArr = editPulishRecordArr(channelArr);
			recordOthersChannelAdapter.setDataChange(channelArr);
		}
		if (userMap!=null) {
			RecordOthersChannelActivity.getInstance().setUserInfo(userMap);
		}
		
	}
	/**
	 * Sets isShowDate to "true" on row 0 and on any row whose effective date differs in its first
	 * ten characters from the previous row's; otherwise it sets "false".
	 */
	private ArrayList<LinkedTreeMap<String, Object>> editPulishRecordArr(ArrayList<LinkedTreeMap<String, Object>> arr) {
		for (int i = 0; i < arr.size(); i++) {
			if (i == 0) {
				arr.get(i).put("isShowDate", "true");
			} else {
				String datePro, dateCur;
				// The effective date is updatedate unless that is missing, empty or the text
				// "null", in which case createdate is used; createdate must then be present.
				if (arr.get(i - 1).get("updatedate") != null) {
					if (arr.get(i - 1).get("updatedate").toString().equals("") || arr.get(i - 1).get("updatedate").toString().equals("null")) {
						datePro = arr.get(i - 1).get("createdate").toString();
					} else {
						datePro = arr.get(i - 1).get("updatedate").toString();
					}
				} else {
					datePro = arr.get(i - 1).get("createdate").toString();
				}
				if (arr.get(i).get("updatedate") != null) {
					if (arr.get(i).get("updatedate").toString().equals("") || arr.get(i).get("updatedate").toString().equals("null")) {
						dateCur = arr.get(i).get("createdate").toString();
					} else {
						dateCur = arr.get(i).get("updatedate").toString();
					}
				} else {
					dateCur = arr.get(i).get("createdate").toString();
				}
				// Only the first ten characters are compared, so rows whose dates share that
				// prefix fall under one header; both strings must be at least ten characters long.
				if (datePro.substring(0, 10).equals(dateCur.substring(0, 10))) {
					arr.get(i).put("isShowDate", "false");
				} else {
					arr.get(i).put("isShowDate", "true");
				}
			}
		}
		return arr;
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
		// Resets to the first page and empties the list, so the reply fills it from scratch.
		pageIndex = 0;
		if (channelArr!=null) {
			channelArr.clear();
		}
		getLastedRecord(pageIndex,iUserID);
	}

	@Override
	public void onLoadMore() {
		// The next request uses the incremented page number.
		pageIndex++;
		getLastedRecord(pageIndex,iUserID);
	}
	
}
