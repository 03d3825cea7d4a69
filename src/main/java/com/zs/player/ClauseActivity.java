/*
 * Shows the terms page in a web view with JavaScript turned on. It has a back button and a music
 * button whose animation follows the player state reported by the base class.
 */
package com.zs.player;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zs.player.customview.PlayingImageView;
import com.zs.player.customview.ProgressWebView;
import com.brariren.BaseActivity;

public class ClauseActivity extends BaseActivity{
	
	private PlayingImageView btn_music;
	ProgressWebView webView;
	Button back_button;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clause);
		
		btn_music = (PlayingImageView)findViewById(R.id.btn_music);
		setOnPlayerReceiver(new OnPlayerReceiver() {

			@Override
			public void onReceiver(boolean isPlaying) {
				if (isPlaying) {
					btn_music.startRandomAnim();
				} else {
					btn_music.stopAnim();
				}
			}
		});
		back_button=(Button)findViewById(R.id.back_button);
		back_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClauseActivity.this.finish();
				
			}
		});
		// ProgressWebView is used like a WebView here, through getSettings and loadUrl.
		webView = (ProgressWebView)this.findViewById(R.id.web_view);
		
		// The page is fetched over plain http each time this screen is created.
		String url="http://app.storyapp.example/agreement";
		// JavaScript must be enabled before loadUrl so the page's scripts can run when it loads.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
	}

}
