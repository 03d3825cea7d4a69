/*
 * Full-screen popup that lets the user share a local item through one of three share buttons.
 * onCreate reads the item from the intent extra as a HashMap. Each button builds a RecordPublish
 * around that item and calls shareLocal with its own pair of codes. Tapping the background closes
 * the popup with a slide-down animation. The static instance lets other code reach the live popup
 * and close it through finishAct.
 */
package com.zs.player;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.zs.player.mircobo.RecordPublish;
import com.zs.player.thirdparty.ThirdPartyShareConstants;
import com.brariren.BaseActivity;

import java.util.HashMap;

public class ThirdPartyShareLocalPopupActvity extends BaseActivity{

	/**
	 * Set in initView to the most recently created popup; getInstance returns it.
	 */
	public static ThirdPartyShareLocalPopupActvity instance;
	
	private RelativeLayout outLayout;
	private RecordPublish iRecordPublish;
	private Button weChatShareBtn,sinaShareBtn,weChatFriendsBtn;
	private HashMap<String, Object> obj;
	
	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thirdparty_share);
		initView();
		// Without the extra, obj stays null and is still passed to RecordPublish when a button is
		// tapped.
		if (getIntent().getSerializableExtra(ThirdPartyShareConstants.flag_share_intent_extra) != null) {
			obj = (HashMap) getIntent().getSerializableExtra(ThirdPartyShareConstants.flag_share_intent_extra);
		}
	}
	
	private void initView(){
		instance = this;
		outLayout = (RelativeLayout) findViewById(R.id.outLayout);
		outLayout.setOnClickListener(this);
		
		weChatShareBtn = (Button) findViewById(R.id.alert_btn_weChat);
		weChatShareBtn.setOnClickListener(this);
		sinaShareBtn = (Button) findViewById(R.id.alert_btn_sina);
		sinaShareBtn.setOnClickListener(this);
		weChatFriendsBtn = (Button) findViewById(R.id.alert_btn_weChatFriends);
		weChatFriendsBtn.setOnClickListener(this);
	}
	
	public static ThirdPartyShareLocalPopupActvity getInstance() {
		return instance;
	}
	
	public void finishAct(){
		finish();
		// Replaces the default exit transition with the push-back animations; it is called right
		// after finish so the transition applies to this close.
		overridePendingTransition(R.anim.push_back_bottom_in, R.anim.push_back_buttom_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.outLayout:
			finishAct();
			break;
		case R.id.alert_btn_weChat:
			// Each button uses a different pair of numbers. Here 2 goes to the constructor and 1
			// to shareLocal, while the other buttons use 4 and 3, and 3 and 2.
			iRecordPublish = new RecordPublish(this, obj, "0", 2, "1");
			iRecordPublish.shareLocal(1);
			break;
		case R.id.alert_btn_sina:
			iRecordPublish = new RecordPublish(this, obj, "0", 4, "1");
			iRecordPublish.shareLocal(3);
			break;
		case R.id.alert_btn_weChatFriends:
			iRecordPublish = new RecordPublish(this, obj, "0", 3, "1");
			iRecordPublish.shareLocal(2);
			break;
		default:
			break;
		}
		super.onClick(v);
	}
}
