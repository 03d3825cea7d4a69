/*
 * Lets the user rename a channel: the channel ID and current name come from the launching Intent's
 * extras, the current name pre-fills the edit box, and Save sends the trimmed text through
 * iQuaberex.ModifyChannelName while a progress indicator is shown. On a success event the new name
 * goes back to the caller as an Intent extra and the screen closes; on any other event a retry
 * toast is shown and the screen stays open.
 */
package com.zs.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.http.opensourcesdk.HTTPObserver;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

import java.util.HashMap;

/**
 * 我的频道修改频道名称
 */
public class RecordModifyChannelNameActivity extends BaseActivity {
	private String	channelID;			// 频道ID
	private String	channelName;		// 频道名称
	private Button	backBtn, saveBtn;
	private EditText edit;
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_record_modify_channel_name);
		// Without extras both fields stay null, so the request would carry a null id.
		if (getIntent().getExtras() != null) {
			channelID = getIntent().getExtras().getString("Channel_ID");
			channelName = getIntent().getExtras().getString("Channel_Name");
		}
		initView();
	}
	
	private void initView() {
		backBtn = (Button) findViewById(R.id.backBtn);
		saveBtn = (Button) findViewById(R.id.modifyBtn);
		edit = (EditText) findViewById(R.id.modifyEdit);
		edit.setText(channelName);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		saveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace-only input trims to "" and is rejected with a toast; no request is
				// sent.
				if (!edit.getText().toString().trim().equals("")) {		// 修改频道接口
					modifyChannelName(channelID, edit.getText().toString().trim());
				} else {
					showToast(RecordModifyChannelNameActivity.this, "请输入频道名称");
				}
			}
		});
	}
	
	/** 修改频道命名 */
	private void modifyChannelName(String channelId, String channelName) {
		showProgress();
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", channelId);
		map.put("channelname", channelName);
		// HttpResult only hides the progress indicator; whether the rename worked is decided in
		// HttpEvent.
		MyApplication.getInstance().iQuaberex.ModifyChannelName(map, new HTTPObserver() {
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				stopProgress();
				return false;
			}
			
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				stopProgress();
				// Only an event description of exactly "1" counts as success.
				if (aEventDescription.equals("1")) {
					Intent intent = new Intent();
					// The returned name is read again from the edit box, not taken from the method
					// parameter.
					intent.putExtra("Modify_Channel_Name", edit.getText().toString().trim());
					// The caller receives result code 1 with the new name under
					// "Modify_Channel_Name".
					setResult(1, intent);
					finish();
				} else {
					showToast(RecordModifyChannelNameActivity.this, "修改失败，请稍后重试");
				}
				return false;
			}
		});
	}
	
}
