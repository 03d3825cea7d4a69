/*
 * Shows the app's about screen: the current version, a server-reported latest version, and links
 * to the feedback and terms screens. An update check runs silently when the screen opens and again
 * with prompts when the download row is tapped. Both paths share the same progress display and the
 * same reply handler. Tapping the head image opens a popup that saves that image to the gallery.
 */
package com.zs.player;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.customview.MyPopupWindow;
import com.zs.player.customview.PlayingImageView;
import com.zs.player.imageload.ImageUtils;
import com.zs.player.musicplayer.util.ImageUtil;
import com.brariren.BaseActivity;

import java.util.Map;

public class AboutHongdaishuActivity extends BaseActivity{
	Button back_button;
	ImageView imagehead;
	RelativeLayout downloadnew_layout;
	RelativeLayout suggest_layout;
	RelativeLayout clause_layout;
	TextView versionName_text;
	TextView newversionName_text;
	private PlayingImageView btn_music;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_abouthongdaishu);
		initView();
		// With false, the reply only fills the latest-version text and never shows a dialog or
		// toast.
		getAppUpdate(false);
	}
	private void initView() {
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		// The base class reports player state, and the music button's animation follows it.
		setOnPlayerReceiver(new OnPlayerReceiver() {

			@Override
			public void onReceiver(boolean isPlaying) {
				if(isPlaying){
					btn_music.startRandomAnim();
				}else {
					btn_music.stopAnim();
				}				
			}
		});
		back_button = (Button)findViewById(R.id.back_button);
		back_button.setOnClickListener(this);
		
		imagehead = (ImageView)findViewById(R.id.imagehead);
		imagehead.setOnClickListener(this);
		
		downloadnew_layout = (RelativeLayout)findViewById(R.id.downloadnew_layout);
		downloadnew_layout.setOnClickListener(this);
		
		suggest_layout = (RelativeLayout)findViewById(R.id.suggest_layout);
		suggest_layout.setOnClickListener(this);
		
		versionName_text = (TextView)findViewById(R.id.versionName_text);
		// versionName is inherited from BaseActivity.
		versionName_text.setText("当前版本"+versionName);
		
		
		newversionName_text = (TextView)findViewById(R.id.newversionName_text);
		
		clause_layout = (RelativeLayout)findViewById(R.id.clause_layout);
		clause_layout.setOnClickListener(this);
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_button:
				finish();
				break;
			case R.id.imagehead:{
				showcopyDialog();
			}
				break;
			case R.id.downloadnew_layout:{
				getAppUpdate(true);
			}
				break;
			case R.id.suggest_layout:{
				Intent intent = new Intent(this,SuggestActivity.class);
				startActivity(intent);
			}
				break;
			case R.id.clause_layout:{
				Intent intent = new Intent(this,ClauseActivity.class);
				startActivity(intent);
			}
				break;
					
			default:
				break;
		}
		// Every click, including one already handled above, is still passed to the base class.
		super.onClick(v);
	}
	private void getAppUpdate(final boolean isShowDiolog){
		// Both callbacks call stopProgress, so the indicator ends on success and on error alike.
		showProgress();
		APP.iQuaberex.AppToUpdate(new HTTPObserver() {
			@SuppressWarnings("unchecked")
			@Override
			public <T> boolean HttpResult(T aId,int apiId) {
				stopProgress();
				// The reply is treated as a string-keyed map. Each value read below is cast to
				// String.
				Map<String, Object> map = (Map<String, Object>)aId;
				ToupdateApp(map,isShowDiolog);
				// The return value is false in both callbacks.
				return false;
			}
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				stopProgress();
				return false;
			}
		});
	}
	
	private void ToupdateApp(Map<String, Object> map,boolean isShowDiolog){
		String name = (String)map.get("name");
		String description = (String)map.get("description");
		// The key is spelled "updatasort".
		String updateSort = (String)map.get("updatasort");
		String versionname = (String)map.get("versionname");
		if(versionname != null ){
			newversionName_text.setText(versionname);
		}
		final String appurl = (String)map.get("appurl");
		String htmlUrl = (String)map.get("htmlurl");
		int versioncode = 1;
		try {
			// A missing or non-numeric value throws NumberFormatException, and versioncode stays
			// 1.
			versioncode = Integer.valueOf( (String)map.get("versioncode") );
		} catch (NumberFormatException e) {
		}
		// a screen left before the reply shows no prompt
		if(isShowDiolog && !isFinishing()){
			// Any difference prompts, including an older server version. For example, server "5"
			// with local 4 shows the dialog, and server "4" shows the "already latest" toast.
			if(versioncode != versionCode){
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("检测到新版本");
				if(description != null ){
					builder.setMessage(description);
				}
				builder.setPositiveButton("立即下载", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// With no appurl, the download button only closes the dialog.
						if(appurl != null){
							Intent intent= new Intent();
							intent.setAction("android.intent.action.VIEW");
							// The link opens through a generic VIEW intent, so the system picks
							// the handler, such as a browser.
							Uri content_url = Uri.parse(appurl);
							intent.setData(content_url);
							startActivity(intent);
						}					
					}
				});
				builder.setNegativeButton("以后再说", null);
				// Back or outside taps cannot dismiss the dialog, so only its two buttons close
				// it.
				builder.setCancelable(false);
				builder.show();
			}else{
				Toast.makeText(this, "当前版本已经是最新版了",Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void showcopyDialog(){
		
		final MyPopupWindow copyPopupWindow = new MyPopupWindow(this, R.layout.view_copydialog);
		copyPopupWindow.setWidth(LayoutParams.FILL_PARENT);
		copyPopupWindow.setHeight(LayoutParams.FILL_PARENT);
		// A fully transparent background lets the popup layout's own backdrop show.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		copyPopupWindow.setBackgroundDrawable(dw);
		// outsidelayout fills the popup, so taps around the content are caught by its listener
		// below.
		copyPopupWindow.setOutsideTouchable(true);
		
		Button register_copy_1 = (Button) copyPopupWindow.findViewById(R.id.register_copy_1);
		register_copy_1.setText("复制图片到本地");
		register_copy_1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				// The image currently shown in imagehead is converted to a bitmap before saving.
				Bitmap bitmap = ImageUtil.drawableToBitmap(imagehead.getDrawable());
				ImageUtils.saveImgToDCIMCamera(AboutHongdaishuActivity.this, bitmap);
				copyPopupWindow.dismiss();
			}
		});
					
		Button register_copy_2 = (Button) copyPopupWindow.findViewById(R.id.register_copy_2);
		register_copy_2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				copyPopupWindow.dismiss();
			}
		});
		
		RelativeLayout outsidelayout = (RelativeLayout) copyPopupWindow.findViewById(R.id.outsidelayout);
		outsidelayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				copyPopupWindow.dismiss();
			}
		});		
	
		// btn_music only supplies the window to attach to, and the popup is centered in it.
		copyPopupWindow.showAtLocation(btn_music, Gravity.CENTER, 0, 0);
	}
}
