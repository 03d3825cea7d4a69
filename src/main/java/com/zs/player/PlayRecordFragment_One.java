/*
 * Shows the audio play-record list, read from local storage by the hosting BaseActivity's
 * resourceOperation under the key "PlayRecordList_audio". The list is reloaded from scratch on
 * every onResume and on every pull-down refresh; pull-up loading is turned off and onLoadMore does
 * nothing. After each load the pull header is stopped and its refresh-time label is set to the
 * current time. changedate re-binds the current list to the adapter without reading storage.
 */
package com.zs.player;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zs.player.listadapter.PlayRecordFregmentAdapter;
import com.zs.player.listadapter.XListView;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

public class PlayRecordFragment_One extends Fragment implements XListView.IXListViewListener{

	//上拉下拉刷新组件与监听
	private XListView mListView = null;
	private PlayRecordFregmentAdapter mListAdapter;
	private View contentView;
	
	private ArrayList<HashMap<String,Object>> dataList;
	
	/**
	 * Set back to 0 on each refresh; paging is not used because loading more is disabled.
	 */
	private int pageIndex=0;//页码
	private int count;
	private final int pagesize=31;//每页条数
	private String lastRefreshTime;//上一次刷新时间
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//解析布局
		contentView=inflater.inflate(R.layout.fragment_playrecord, container, false);
		//调用初始化
		initView();
		return contentView;
	}

	
	//不保存状态
	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * Does nothing until onCreateView has built the adapter, so a call made before the view exists
	 * is ignored.
	 */
	public void changedate(){
		if (mListAdapter !=null) {
			mListAdapter.setDataChange(dataList);
		}
	}
	//绑定ID
	private void initView(){
		mListView = (XListView) contentView.findViewById(R.id.mListView);
		mListView.setPullLoadEnable(false);
		mListView.setXListViewListener(this);
		
		mListView.setDivider(null);
		
		dataList = new ArrayList<HashMap<String,Object>>();

		// The adapter is built with dataList, the same list that onRefresh clears and refills.
		mListAdapter = new PlayRecordFregmentAdapter(getActivity(), dataList, 2, true, false);
		mListView.setAdapter(mListAdapter);
	}
	
	//下拉刷新，调用相关数据
	@Override
	public void onRefresh() {
		// Cleared before the read, so when storage returns null or an empty list, the page keeps
		// no records and setDataChange is not called.
		dataList.clear();
		mListAdapter.resetRight_layoutvisibleid();
		pageIndex = 0;
		// The read is done on the calling thread, and it stops the refresh header through onLoad
		// before control returns here.
		getDateFromSDcard();//调用本地读取
		//取出当前时间设置下将成功刷新的时间
		mListView.setRefreshTime(MyApplication.getInstance().iQuaberex.GetNowTimeString());
	}
	
	private void getDateFromSDcard() {
		// Casts the host to BaseActivity, so this fragment can only be placed in a BaseActivity.
		ArrayList<HashMap<String,Object>> dataList2=((BaseActivity)getActivity()).resourceOperation.getDateFromSDcard(getActivity(),"PlayRecordList_audio");
		if (dataList2!=null && dataList2.size()!=0) {
			dataList.clear();
			dataList.addAll(dataList2);
			mListAdapter.setDataChange(dataList);
		}
		// Runs whether or not any records were found, so the pull header is always stopped.
		onLoad();
	}
	
	@Override
	public void onLoadMore() {
	}
		
	//载入
	private void onLoad() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
		onRefreshTime();
	}
	//刷新键 以及显示时间
	private void onRefreshTime(){
		// On the first refresh, only the current time is stored.
		if (this.lastRefreshTime==null) 
		{
			this.lastRefreshTime=MyApplication.getInstance().iQuaberex.GetNowTimeString();//显示时间
		}
		else {
			SimpleDateFormat dfs = null;
			try
			{
				dfs = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				java.util.Date begin = dfs.parse(this.lastRefreshTime);
				java.util.Date end = dfs.parse(MyApplication.getInstance().iQuaberex.GetNowTimeString());
				long between = (end.getTime() - begin.getTime()) / 1000;// 秒
				long day1 = between / (24 * 3600);
				long hour1 = between % (24 * 3600) / 3600;
				long minute1 = between % (24*3600) % 3600 / 60;
				if (minute1>=1)
				{
					if (hour1<1)
					{
						String diftime=minute1+"分钟前";
					}else if (day1<1) {
						String diftime=hour1+"小时前";
					}else 
					{ 
						String diftime=this.lastRefreshTime;
					}
				}
			}
			catch(Exception ex)
			{
				
			}
			
		}
		// Whatever happened above, including a parse failure caught by the empty catch, the stored
		// time becomes now and is shown.
		this.lastRefreshTime=MyApplication.getInstance().iQuaberex.GetNowTimeString();
		mListView.setRefreshTime(this.lastRefreshTime);
	}
	
	//显示
	@Override
	public void onResume() {
		// Called before super.onResume. It relies on onCreateView having run first in the fragment
		// lifecycle, so that mListView and mListAdapter are set.
		onRefresh();
		super.onResume();
	}
	
}
