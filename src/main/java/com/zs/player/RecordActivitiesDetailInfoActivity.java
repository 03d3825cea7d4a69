/*
 * Shows an activity's page in a progress web view and lets the user share it. onCreate calls
 * getIntentValue before initView, because initView loads the page URL built from activitiesID. The
 * share button then opens the share popup with a map built from the same id plus the name and
 * picture extras.
 */
package com.zs.player;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zs.player.customview.ProgressWebView;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.thirdparty.ThirdPartyShareConstants;
import com.brariren.BaseActivity;

import java.util.HashMap;

/**
 * 活动详情
 * 
 */
public class RecordActivitiesDetailInfoActivity extends BaseActivity {

	private Button backBtn, shareBtn;
	private ProgressWebView webView;
	/**
	 * Name and picture default to empty; id and intro stay null when their extras are absent.
	 */
	private String activitiesID,activitiesName = "", activitiesPic = "",activitiesIntro;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_activities_detail_info);

		getIntentValue();

		initView();
	}

	private void initView() {
		backBtn = (Button) findViewById(R.id.btn_back);
		shareBtn = (Button) findViewById(R.id.btn_share);
		webView = (ProgressWebView) findViewById(R.id.web);

		// 加载要显示的网页
		webView.loadUrl(MircoConstants.getActivitiesShareUrl(activitiesID, 0));

		backBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});

		shareBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				shareItem();
			}
		});
	}

	private void getIntentValue() {
		if (getIntent().getExtras() != null) {
			if (getIntent().getExtras().getString("Activities_ID") != null) {
				activitiesID = getIntent().getExtras().getString("Activities_ID");
			}

			if (getIntent().getExtras().getString("Activities_Name") != null) {
				activitiesName = getIntent().getExtras().getString("Activities_Name");
			}

			if (getIntent().getExtras().getString("Activities_Pic") != null) {
				activitiesPic = getIntent().getExtras().getString("Activities_Pic");
			}
			
			if (getIntent().getExtras().getString("Activities_Intro") != null) {
				activitiesIntro = getIntent().getExtras().getString("Activities_Intro");
			}
		}
	}
	
	/**
	 * 分享操作
	 */
	private void shareItem() {
		Intent intent = new Intent(RecordActivitiesDetailInfoActivity.this,ThirdPartySharePopupActvity.class);
		// The intro extra is overwritten here, so the shared description is always the activity
		// name.
		activitiesIntro = activitiesName;
		// The share link is built with 1 as the second argument, where the web view in initView
		// uses 0.
		HashMap<String, Object> shareObj = ThirdPartyShareConstants.setShareHashMapObj(MircoConstants.getActivitiesShareUrl(activitiesID, 1), activitiesName, activitiesIntro, activitiesPic);
		
		intent.putExtra(ThirdPartyShareConstants.flag_share_intent_extra, shareObj);
		// The popup receives isShow set to true along with the share map.
		intent.putExtra("isShow", true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_start_bottom_in, R.anim.push_start_buttom_out);
	}

}
