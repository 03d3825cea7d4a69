/*
 * Follows the creation of a recording: it offers sharing or publishing of the newest locally saved
 * recording and shows a paged list of server activities. Only activities whose activitystatus is
 * "2" are kept. getDate rereads the info store on each call, so each button acts on whatever is
 * newest at click time. getActivitiesList asks for one page; handlHttpResult merges it into Arr
 * and filters it, and onLoadMore and the failure handler move pageIndex forward and back so paging
 * stays in step.
 */
package com.zs.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.gson.internal.LinkedTreeMap;
import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.comm.SdPath;
import com.zs.player.customview.CustomListView;
import com.zs.player.customview.XScrollView;
import com.zs.player.listadapter.RecordCreatTransitionAdapter;
import com.zs.player.mircobo.RecordPublish;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.sqlite.File_Sql_Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RecordCreatTransitionActivity extends BaseActivity implements XScrollView.IXScrollViewListener{
	private LinearLayout scrollViewLayout;
	private XScrollView scrollView; 
	private Button finishBtn;
	private ImageView sinaIcon,wechatIcon;
	private CustomListView listView;
	private RecordCreatTransitionAdapter adapter;
	private ArrayList<LinkedTreeMap<String,Object>> Arr;
	/**
	 * pageIndex is the last page requested; a reply with fewer than pageSize rows ends paging.
	 */
	private int pageIndex=0,pageSize=10;
	private LinearLayout publishLayout;
	private RecordPublish iRecordPublish;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_record_creat_transition);
		initView();
		
	}
	private void initView(){
		scrollViewLayout = (LinearLayout) View.inflate(this, R.layout.record_creat_transition_scroll_layout, null);
		scrollView=(XScrollView)findViewById(R.id.ing_srcollview);
		scrollView.setContentView(scrollViewLayout);
		scrollView.setIXScrollViewListener(this);
		scrollView.setPullLoadEnable(true);
		scrollView.setPullRefreshEnable(false);
		
		finishBtn=(Button)findViewById(R.id.saveBtn);
		sinaIcon=(ImageView)scrollView.findViewById(R.id.sinaIcon);
		wechatIcon=(ImageView)scrollView.findViewById(R.id.wechatIcon);
		publishLayout=(LinearLayout)scrollView.findViewById(R.id.publishLayout);
		listView=(CustomListView)scrollView.findViewById(R.id.listView);
		Arr=new ArrayList<LinkedTreeMap<String,Object>>();
		// The adapter is built around getDate().get(0), so at least one stored recording must
		// exist when the screen opens.
		adapter=new RecordCreatTransitionAdapter(this, Arr,getDate().get(0));
		listView.setAdapter(adapter);
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent myRecord=new Intent(RecordCreatTransitionActivity.this, RecordMyActivity.class);
				startActivity(myRecord);
				finish();
				
			}
		});
		sinaIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Each share and publish button first requires a logged-in user, then wraps the
				// newest recording in a RecordPublish with its own mode arguments.
				if (MyApplication.getInstance().iQuaberex.iUser.username == null
						|| MyApplication.getInstance().iQuaberex.iUser.id == null) {
					showLoginDialog(publishLayout);
					return;
				}
				iRecordPublish=new RecordPublish(RecordCreatTransitionActivity.this,getDate().get(0), "0", 3,"1");
				iRecordPublish.shareLocal(2);
			}
		});
		wechatIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MyApplication.getInstance().iQuaberex.iUser.username == null
						|| MyApplication.getInstance().iQuaberex.iUser.id == null) {
					showLoginDialog(publishLayout);
					return;
				}
				iRecordPublish=new RecordPublish(RecordCreatTransitionActivity.this,getDate().get(0), "0", 2,"1");
				iRecordPublish.shareLocal(1);
			}
		});
		publishLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (MyApplication.getInstance().iQuaberex.iUser.username == null
						|| MyApplication.getInstance().iQuaberex.iUser.id == null) {
					showLoginDialog(publishLayout);
					return;
				}
				iRecordPublish=new RecordPublish(RecordCreatTransitionActivity.this,getDate().get(0), "0", 0,"2");
				iRecordPublish.publish();
			}
		});
		getActivitiesList(pageIndex);
	}
	/**
	 * Returns the stored entries newest-last-stored first; a null or empty result is returned
	 * unchanged, so callers indexing 0 need a non-empty store.
	 */
	public ArrayList<HashMap<String, Object>> getDate(){
		ArrayList<HashMap<String, Object>> dataList=File_Sql_Util.getDateFromSDcard(SdPath.getMixResultMP3InfoPath());
		if (dataList == null||dataList.size() == 0) {
		}else{
			Collections.reverse(dataList);//倒序
		}
		return dataList;
	}
	/**
	 * The parameter shadows the field; the failure callback uses the parameter, so it knows which
	 * page failed.
	 */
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
							// If page 2 fails, the field becomes 1, and the next onLoadMore
							// increments it back to 2.
							RecordCreatTransitionActivity.this.pageIndex = pageIndex - 1;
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
		// The "data" value may be a list or a single object; the list cast throws for a single
		// map, and the catch wraps that map in a one-element list.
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
			// For example, 7 rows against a pageSize of 10 means no further page, so load-more is
			// turned off.
			if (tmpArr.size() < pageSize) {
				scrollView.setPullLoadEnable(false);
			}
			// Page 0 replaces the list; later pages append to it.
			if (pageIndex==0) {
				Arr.clear();
			}
			Arr.addAll(tmpArr);
		}
		if (Arr==null||Arr.size()==0) {
			return;
		}
		// editdArr filters the same list in place, using i-- so removals do not skip the next
		// element. Each item must have a non-null activitystatus, or toString throws.
		Arr=editdArr(Arr);
		adapter.setDataChange(Arr);
	}
	private ArrayList<LinkedTreeMap<String,Object>> editdArr(ArrayList<LinkedTreeMap<String,Object>> arr){
		for (int i = 0; i < arr.size(); i++) {
			if (!arr.get(i).get("activitystatus").toString().equals("2")) {
				arr.remove(i);
				i--;
			}
		}
		return arr;
	}
	/**
	 * Called on both success and failure, so the load-more indicator always stops.
	 */
	private void onLoad() {
		scrollView.stopLoadMore();
	}
	@Override
	public void onRefresh() {
	}
	@Override
	public void onLoadMore() {
		pageIndex++;
		getActivitiesList(pageIndex);
	}
}
