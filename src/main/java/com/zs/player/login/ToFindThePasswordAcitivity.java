/*
 * Password recovery screen: it loads the server's findpassword page into a ProgressWebView with
 * JavaScript on, and the back button closes the screen.
 */
package com.zs.player.login;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zs.player.R;
import com.zs.player.customview.ProgressWebView;
import com.brariren.BaseActivity;
import com.quaberex.quaberex;

/**
 * 找回密码: 服务器上的找回密码网页
 */
public class ToFindThePasswordAcitivity extends BaseActivity {
	private ProgressWebView webView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tofindthepassword);
		((TextView) findViewById(R.id.titleText)).setText("找回密码");
		findViewById(R.id.btn_back).setOnClickListener(this);
		webView = (ProgressWebView) findViewById(R.id.web_view);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());// 页面里的链接留在本页打开
		// The page address is the path findpassword appended to quaberex.ZSHEADIMGURL, the same
		// base used for uploaded avatars.
		webView.loadUrl(quaberex.ZSHEADIMGURL + "findpassword");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the back button is handled here; other clicks go no further than super.onClick.
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
