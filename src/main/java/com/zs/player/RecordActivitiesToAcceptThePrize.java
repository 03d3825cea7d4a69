/*
 * Opens the prize-claiming web page for one activity inside a progress-showing web view with
 * JavaScript enabled. initView must run first, because onCreate loads the page into the web view
 * that initView finds. The address is built from the activityid extra and the current user's id,
 * and nothing loads when that extra is absent.
 */
package com.zs.player;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.Button;
import android.widget.TextView;

import com.zs.player.customview.ProgressWebView;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;

public class RecordActivitiesToAcceptThePrize extends BaseActivity{
 	private ProgressWebView webView;
	private TextView titleText;
	private Button btn_back;
  	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tofindthepassword);
		initView();
		// getExtras() is read without a null check, so the screen expects to be started with a
		// bundle.
		String activityid=this.getIntent().getExtras().getString("activityid");
		if(activityid!=null){
			String url="http://app.kidsbooks.example/activity/getaward?activityid="+activityid+"&userid="+MyApplication.getInstance().iQuaberex.iUser.id;
			WebSettings settings = webView.getSettings();
			settings.setJavaScriptEnabled(true);
			if (!url.startsWith("http://")) {
				webView.loadUrl("http://" + url);
			} else {
				webView.loadUrl(url);
			}
		}
	}
	/**
	 * 实例化对象
	 */
	private void initView() {
		titleText = (TextView) this.findViewById(R.id.titleText);
		titleText.setText("领奖");
		btn_back = (Button) this.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		webView = (ProgressWebView) findViewById(R.id.web_view);
	}

}
