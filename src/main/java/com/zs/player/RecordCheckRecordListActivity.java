/*
 * Lists the locally saved mixed recordings so one can be entered into the activity whose id
 * arrives as the "Activities_ID" extra. getDate runs on a worker thread: it reads the info store,
 * drops entries whose MP3 file is gone, saves and rereads the store, reverses it and marks which
 * rows start a new day. It then posts a code to handler, which refreshes the adapter on the main
 * thread. joinActivities publishes a chosen entry for that activity once the user is logged in,
 * and getInstance exposes the latest created screen through the static field set in initView.
 */
package com.zs.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zs.player.comm.DateFormatUtils;
import com.zs.player.comm.FileUtils;
import com.zs.player.comm.SdPath;
import com.zs.player.listadapter.RecordCheckRecordListAdapter;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.mircobo.RecordPublish;
import com.zs.player.mircobo.RecordType;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.sqlite.File_Sql_Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class RecordCheckRecordListActivity extends BaseActivity{
	public static RecordCheckRecordListActivity instance;
	private Button backBtn;
	private ListView listView;
	private RecordCheckRecordListAdapter adapter;
	private ArrayList<HashMap<String, Object>> dataList;
	private RelativeLayout toRecordLayout;
	private RecordPublish iRecordPublish;
	private String activitiesID;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_record_my_record_list);
		// The launching intent must carry extras, or getExtras() returns null and this line
		// throws.
		activitiesID=getIntent().getExtras().getString("Activities_ID");
		initView();
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		new Thread(new Runnable() {
			@Override
			public void run() {
				getDate();
			}
		}).start();
	}
	private void initView(){
		instance=this;
		backBtn=(Button)findViewById(R.id.btn_back);
		toRecordLayout=(RelativeLayout)findViewById(R.id.to_recordLayout);
		listView=(ListView)findViewById(R.id.listView);
		dataList=new ArrayList<HashMap<String,Object>>();
		adapter=new RecordCheckRecordListAdapter(this, dataList);
		listView.setAdapter(adapter);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		toRecordLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent=new Intent(RecordCheckRecordListActivity.this, RecordCreatActivity.class);
				intent.putExtra(RecordType.intent_RecordType, RecordType.FromJoinActivities);
				startActivity(intent);
			}
		});
		new Thread(new Runnable() {
			@Override
			public void run() {
				getDate();
			}
		}).start();
	}
	public static RecordCheckRecordListActivity getInstance(){
		return instance;
	}
	/**
	 * Both username and id must be non-null; otherwise a login dialog anchored to the list is
	 * shown and nothing is published.
	 */
	public void joinActivities(HashMap<String, Object> tmpHash){//参加活动
		if (MyApplication.getInstance().iQuaberex.iUser.username == null
				|| MyApplication.getInstance().iQuaberex.iUser.id == null) {
			showLoginDialog(listView);
			return;
		}
		iRecordPublish=new RecordPublish(this,tmpHash, activitiesID, 1,"2");
		iRecordPublish.publish();
	}
	Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 1 refreshes the list, 2 refreshes it with an empty list and shows the
			// no-recording toast, and 3 (no info data at all) only shows the toast, leaving the
			// adapter as it was.
			switch (msg.what) {
			case 1:
				adapter.setDataChange(dataList);
				break;
			case 2:
				adapter.setDataChange(dataList);
				showToast(RecordCheckRecordListActivity.this, "还没有录音");
				break;
			case 3:
				showToast(RecordCheckRecordListActivity.this, "还没有录音");
				break;
			default:
				break;
			}
		};
	};
	/**
	 * Runs off the main thread, so it only replaces dataList and reports through handler rather
	 * than touching views.
	 */
	public void getDate(){
		dataList=File_Sql_Util.getDateFromSDcard(SdPath.getMixResultMP3InfoPath());
		if (dataList == null) {
			handler.sendEmptyMessage(3);
			return;
		}else{
			if (dataList.size()==0) {
				handler.sendEmptyMessage(2);
				return;
			}
			
		}
		
		// Drops entries whose MP3 file no longer exists; i-- makes the element that shifts into
		// slot i get checked too. For [a, b, c] with b missing, removing b at i=1 resets i to 0,
		// and the next pass checks c at index 1.
		for (int i = 0; i < dataList.size(); i++) {
			if (FileUtils.isExistsFile(SdPath.getMixResultMP3Path(dataList.get(i).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()))) {
			}else{
				dataList.remove(i);
				i--;
			}
		}
		// The pruned list is written back and then reread, so what is shown matches what was
		// stored.
		File_Sql_Util.saveDateToSDcard(dataList, SdPath.getMixResultMP3InfoPath());
		dataList=File_Sql_Util.getDateFromSDcard(SdPath.getMixResultMP3InfoPath());
		if (dataList.size() == 0) {
			handler.sendEmptyMessage(1);
			return;
		}
		
		// After reversing, the last stored entry is shown first.
		Collections.reverse(dataList);//倒序
		/**
		 * 只显示每天第一项日期
		 */
		for (int i = 0; i <dataList.size(); i++) {
			if (i==0) {
				dataList.get(i).put("isShowDate", "true");
			}else{
				if (dataList.get(i).get(MircoConstants.RecordFile_Info_RecordVidioname) != null) {
					String formatDate_1=
							DateFormatUtils.formatDate(Long.parseLong(dataList.get(i).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()), "yyyy/MM/dd");
					String formatDate_2=
							DateFormatUtils.formatDate(Long.parseLong(dataList.get(i-1).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()), "yyyy/MM/dd");
					if (formatDate_1.equals(formatDate_2)) {
						dataList.get(i).put("isShowDate", "false");
					}else{
						dataList.get(i).put("isShowDate", "true");
					}
				}
			}
		}
		handler.sendEmptyMessage(1);
	}
}
