/*
 * Shows the progress of publishing or sharing a recorded story, and offers share icons once it
 * succeeds. initview reads the publishMap and type extras, wires the buttons, starts a
 * once-a-second timer and then starts a RecordPublish job. Each timer tick posts message 1 to the
 * handler, which reads the job's status flags and sets the progress ring, the status text and the
 * buttons. Retry and the share icons replace iRecordPublish with a new job, so later polls read
 * the new job's flags. The timer is cancelled on success, before each retry and in onDestroy.
 */
package com.zs.player;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.zs.player.customview.RoundProgressBar;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.mircobo.RecordPublish;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class RecordUploadActivity extends BaseActivity{
	private Button backBtn;
	private Button bottomBackBtn;
	private Button reUpdateBtn;
	private Button myChannelBtn;
	private Button myChannelGrayBtn;
	private ImageView imgBtn01;
	private ImageView imgBtn02;
	private ImageView imgBtn03;
	private String typeString = "处理";
	private RoundProgressBar roundProgressBar;
	private TextView showTV;
	/**
	 * Publish data taken from the intent's publishMap extra. It is passed unchanged to every
	 * RecordPublish created here, and stays null if the extra is absent.
	 */
	private HashMap<String, Object> obj;
	/**
	 * Set from the type extra and compared with equals throughout, so the screen expects that
	 * extra. A value of "2" selects publish mode; any other value selects share mode.
	 */
	private String type;
	private RecordPublish iRecordPublish;
	Timer uploadTimer = null;
	TimerTask uploadTask = null;   
	/**
	 * Built on the main thread when the activity is constructed, so messages sent from the timer
	 * thread are handled on the UI thread, where the views may be touched.
	 */
	Handler handler = new Handler() {
        public void handleMessage(Message msg) {   
             super.handleMessage(msg);   
             switch (msg.what) {   
                  case 1:{
                	  // The flags are checked in order, and each block may overwrite the one
                	  // before it in the same tick. With both file and cover done, the ring ends
                	  // at 80; if both haveUpload and uploadFalse are set, the failure state is
                	  // what stays on screen.
                	  if(iRecordPublish.haveUplaodFile){
                		  roundProgressBar.setProgress(60);
              			showTV.setVisibility(View.VISIBLE);
              			showTV.setText("故事"+typeString+"中");  
                			imgBtn01.setVisibility(View.GONE);
                			imgBtn02.setVisibility(View.GONE);
                			imgBtn03.setVisibility(View.GONE);
                	  }
                	  if(iRecordPublish.haveUploadCover){
                		  roundProgressBar.setProgress(80);
              			showTV.setVisibility(View.VISIBLE);
              			showTV.setText("故事"+typeString+"中");  
                			imgBtn01.setVisibility(View.GONE);
                			imgBtn02.setVisibility(View.GONE);
                			imgBtn03.setVisibility(View.GONE);
                	  }
                	  if(iRecordPublish.haveUpload){
                		  roundProgressBar.setProgress(100);
                			reUpdateBtn.setVisibility(View.GONE);
                			// Polling stops once the upload is done; failure does not stop it, so
                			// the timer keeps ticking until retry or until the screen is closed.
                			releaseTimer();
                			showTV.setVisibility(View.VISIBLE);
                			showTV.setText("故事"+typeString+"成功"); 
                			imgBtn01.setVisibility(View.VISIBLE);
                			imgBtn02.setVisibility(View.VISIBLE);
                			imgBtn03.setVisibility(View.VISIBLE);
                			// Only publish mode reveals the channel button; share mode sets a
                			// different success text instead.
                			if(type.equals("2")){
                				myChannelBtn.setVisibility(View.VISIBLE);
                				showTV.setText("故事"+typeString+"成功"); 
                			}else{
                				showTV.setText("故事"+typeString+"成功到");
                			}
                	  }
                	  if(iRecordPublish.uploadFalse){
                		  reUpdateBtn.setVisibility(View.VISIBLE);
                			showTV.setVisibility(View.VISIBLE);
                			showTV.setText("故事"+typeString+"失败");
                			imgBtn01.setVisibility(View.GONE);
                			imgBtn02.setVisibility(View.GONE);
                			imgBtn03.setVisibility(View.GONE);
                			if(type.equals("2")){
                				myChannelBtn.setVisibility(View.GONE);
                			}
                	  }
                  } break;
             }
        }  
   };
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_record_upload);
		initview();
	}
	@SuppressWarnings("unchecked")
	private void initview() {
		// Extras are read only when present; obj and type keep their null defaults otherwise.
		if(getIntent().getExtras()!=null){
			if(getIntent().getSerializableExtra("publishMap")!=null){
				 this.obj =(HashMap<String, Object>) getIntent().getSerializableExtra("publishMap");
			 }
			if(getIntent().getExtras().getString("type")!=null){
				type = getIntent().getExtras().getString("type");
			}
		}
		backBtn = (Button)findViewById(R.id.btn_back);
		bottomBackBtn = (Button)findViewById(R.id.btn_backtorecord);
		reUpdateBtn = (Button)findViewById(R.id.btn_cancel);
		myChannelBtn = (Button)findViewById(R.id.btn_my_channel);
		myChannelGrayBtn = (Button)findViewById(R.id.btn_my_channel_gray);
		showTV =(TextView)findViewById(R.id.textView1);
		imgBtn01 = (ImageView) findViewById(R.id.imageView1);
		imgBtn02 = (ImageView) findViewById(R.id.imageView2);
		imgBtn03 = (ImageView) findViewById(R.id.imageView3);
		roundProgressBar = (RoundProgressBar)findViewById(R.id.roundProgressBar);
		// The ring starts at 0 and stays there until the first poll finds a flag set.
		roundProgressBar.setProgress(0);	
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		reUpdateBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Cancelling first keeps a single timer running; calling initTimer alone would
				// leave the old timer posting as well.
				releaseTimer();
				initTimer();
				// Retry repeats what the screen was opened for: a publish with mode "2", or a share.
				if(type.equals("2")){
					iRecordPublish = new RecordPublish(RecordUploadActivity.this,obj,"0",0,"2");
					iRecordPublish.publish();
				}else{
					iRecordPublish = new RecordPublish(RecordUploadActivity.this,obj,"0",-1,"1");
					iRecordPublish.shareLocal(0);
				}
			}
		});
		
		myChannelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null username or a null id counts as logged out, which shows the login dialog
				// instead of opening the channel screen.
				if(MyApplication.getInstance().iQuaberex.iUser.username==null||MyApplication.getInstance().iQuaberex.iUser.id==null){
					showLoginDialog(myChannelBtn);	
				}
				else{
					startActivity(new Intent(RecordUploadActivity.this, RecordMyChannelActivity.class));
				}
			}
		});
		
		bottomBackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imgBtn01.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each share icon builds a fresh job with its own arguments and shareLocal index.
				// It then logs one analytics event keyed SocialShareButtonClick with value 1; only
				// the label differs per icon.
				iRecordPublish = new RecordPublish(RecordUploadActivity.this,obj,"0",3,"1");
				iRecordPublish.shareLocal(2);
				Map<String,String> map = new HashMap<String,String>();
				map.put("SocialShareButtonClick", "分享到微信好友");
				MobclickAgent.onEventValue(RecordUploadActivity.this, "SocialShareButtonClick", map, 1);
			}
		});
		
		imgBtn02.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iRecordPublish = new RecordPublish(RecordUploadActivity.this,obj,"0",4,"1");
				iRecordPublish.shareLocal(3);
				Map<String,String> map = new HashMap<String,String>();
				map.put("SocialShareButtonClick", "分享到新浪微博");
				MobclickAgent.onEventValue(RecordUploadActivity.this, "SocialShareButtonClick", map, 1);
			}
		});
		
		imgBtn03.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				iRecordPublish = new RecordPublish(RecordUploadActivity.this,obj,"0",2,"1");
				iRecordPublish.shareLocal(1);
				Map<String,String> map = new HashMap<String,String>();
				map.put("SocialShareButtonClick", "分享到微信朋友圈");
				MobclickAgent.onEventValue(RecordUploadActivity.this, "SocialShareButtonClick", map, 1);
			}
		});
		// The timer is started before the job, so its first poll 100 ms later already follows that
		// job.
		initTimer();
		if(type.equals("2")){
			typeString = "发布";
			reUpdateBtn.setText("重新发布");
			// In publish mode the gray channel button stands in until a successful poll shows
			// myChannelBtn.
			myChannelGrayBtn.setVisibility(View.VISIBLE);
			myChannelBtn.setVisibility(View.GONE);
			iRecordPublish = new RecordPublish(RecordUploadActivity.this,obj,"0",0,"2");
			iRecordPublish.publish();
		}else{
			typeString = "分享";
			reUpdateBtn.setText("重新分享");
			myChannelGrayBtn.setVisibility(View.GONE);
			myChannelBtn.setVisibility(View.GONE);
			iRecordPublish = new RecordPublish(RecordUploadActivity.this,obj,"0",-1,"1");
			iRecordPublish.shareLocal(0);
			// When the share needs no resource upload, success is shown at once without waiting
			// for a poll.
			if(!iRecordPublish.isNeedUploadRes()){
			roundProgressBar.setProgress(100);
			showTV.setVisibility(View.VISIBLE);
			showTV.setText("故事"+typeString+"成功到");  
			imgBtn01.setVisibility(View.VISIBLE);
			imgBtn02.setVisibility(View.VISIBLE);
			imgBtn03.setVisibility(View.VISIBLE);
			}
		}	
		// A server life value of "2" forces a finished state with no retry button; a recording not
		// yet uploaded has no life.
		if("2".equals(iRecordPublish.tmpItemMap.get(MircoConstants.RecordFile_Info_Server_life))){
			roundProgressBar.setProgress(100);
			reUpdateBtn.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onDestroy() {
		// Stops the timer so that no further messages reach the handler once the views are gone.
		releaseTimer();
		super.onDestroy();
	}

	// polls the publish state once a second through the handler
	private void initTimer(){
		uploadTask = new TimerTask() {   
            public void run() {   
            	handler.sendEmptyMessage(1); 
            }   
     };   
		// Passing true makes the timer thread a daemon. The task first runs after 100 ms and then
		// every 1000 ms.
		uploadTimer = new Timer(true);   
		uploadTimer.schedule(uploadTask, 100, 1000);
	}
	private void releaseTimer(){
		// The null checks let this run when no timer exists, such as a second call after success.
		// Setting both fields to null afterwards keeps later calls harmless.
		if(uploadTask!=null){
			uploadTask.cancel();  
		}
		if(uploadTimer!=null){
			uploadTimer.cancel();
		}
		uploadTask = null;
		uploadTimer = null;
	}
}
