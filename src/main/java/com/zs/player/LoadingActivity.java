package com.zs.player;

import android.content.Intent;
import android.os.Bundle;

import com.brariren.BaseActivity;
import com.http.opensourcesdk.SharedPreferencesUtil;

/**
 * 启动页: 引导页最后一个按钮保存的版本号低于当前版本时进入引导页,否则进入主界面
 */
public class LoadingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		// FirstLoadActivity stores "versionCode" only when its last button is tapped; 0 when never
		Intent intent;
		// Example: with 5 saved and version 6 installed, the guide shows. Once its last button
		// saves 6, the main page opens.
		if (SharedPreferencesUtil.getSPInt(this, "versionCode") < versionCode) {
			intent = new Intent(this, FirstLoadActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		// Finished so that Back from the next page does not return here.
		finish();
	}
}
