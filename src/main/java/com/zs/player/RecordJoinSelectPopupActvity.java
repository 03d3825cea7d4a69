/*
 * Acts as a bottom popup with two choices: one opens the recording list for the activity whose id
 * was passed in, the other opens the recording screen. Every click, including the outside area and
 * cancel, closes the popup with a slide animation and then passes the click to BaseActivity.
 */
package com.zs.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.brariren.BaseActivity;

import java.util.HashMap;

public class RecordJoinSelectPopupActvity extends BaseActivity{
	private Button cancelBtn,sinaShareBtn,weChatShareBtn;
	private RelativeLayout outLayout;
	private HashMap<String, Object> obj;
	private String activitiesID;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_record_join_select);
		initView();
		// The id is optional here; when absent, null is forwarded in the extra.
		if (getIntent().getExtras() != null
				&& getIntent().getExtras().getString("Activities_ID")!=null) {
			activitiesID=getIntent().getExtras().getString("Activities_ID");
		}
	}
	private void initView() {
		outLayout=(RelativeLayout)findViewById(R.id.outLayout);
		// The activity itself handles clicks for all four views, and onClick dispatches on the
		// view id.
		outLayout.setOnClickListener(this);
		
		weChatShareBtn=(Button)findViewById(R.id.alert_btn_weChat);
		weChatShareBtn.setOnClickListener(this);
		sinaShareBtn=(Button)findViewById(R.id.alert_btn_sina);
		sinaShareBtn.setOnClickListener(this);
		cancelBtn=(Button)findViewById(R.id.alert_btn_cancel);
		cancelBtn.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.alert_btn_sina:
			Intent it1=new Intent(RecordJoinSelectPopupActvity.this, RecordCheckRecordListActivity.class);
			it1.putExtra("Activities_ID", activitiesID);
			startActivity(it1);
			break;
		case R.id.alert_btn_weChat:
			Intent it2=new Intent(RecordJoinSelectPopupActvity.this, RecordCreatActivity.class);
			startActivity(it2);
			break;
		default:
			break;
		}
		// Reached for every click, so views that match no case just close the popup.
		finish();
        overridePendingTransition(R.anim.push_back_bottom_in, R.anim.push_back_buttom_out);
		super.onClick(v);
	}
}
