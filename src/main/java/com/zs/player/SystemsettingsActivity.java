/*
 * Settings screen that stores two network preferences in shared preferences, clears local cache
 * data after a confirmation, opens the about page and logs the user out. The wifi toggle shows the
 * inverse of the stored IsOnlyUseWifi flag. While wifi-only is in effect, the mobile-data toggle
 * is greyed out and cannot be clicked, though its stored value is kept. The public static helpers
 * read and write those two flags and report the current connection type and whether the mobile
 * network is fast, without needing an activity instance.
 */
package com.zs.player;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.http.opensourcesdk.CommonDataSave;
import com.http.opensourcesdk.SharedPreferencesUtil;
import com.zs.player.customview.MyPopupWindow;
import com.zs.player.customview.PlayingImageView;
import com.brariren.BaseActivity;
import com.brariren.DataCleanManager;
import com.brariren.MyApplication;

public class SystemsettingsActivity extends BaseActivity {

	RelativeLayout cleanlocation;
	RelativeLayout aboutlayout;
	ToggleButton wifi_on_off;
	Button back_button;
	Button login_out_button;
	ToggleButton g_on_off;
	TextView g_on_off_text;
	private PlayingImageView btn_music;
	
	/**
	 * Connection codes for getNetWorkType; that method only ever returns INVALID, WIFI or MOBILE.
	 */
	public static final int NETWORKTYPE_INVALID = 0; 
	public static final int NETWORKTYPE_WAP = 1; 
	public static final int NETWORKTYPE_2G = 2; 
	public static final int NETWORKTYPE_3G = 3; 
	public static final int NETWORKTYPE_WIFI = 4; 
	public static final int NETWORKTYPE_MOBILE = 5;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_systemsettings);
		initview();
	}
	
	private void initview() {
		btn_music = (PlayingImageView) findViewById(R.id.btn_music);
		// Animates the music button while the player reports playing and stops the animation
		// otherwise.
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
		
		back_button=(Button) findViewById(R.id.back_button);
		back_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				SystemsettingsActivity.this.finish();
			}
		});
		wifi_on_off = (ToggleButton) findViewById(R.id.wifi_on_off);
		//true 只在wifi下加载网络数据与接口 没有流量费用
        wifi_on_off.setChecked(!SystemsettingsActivity.getIsOnlyUseWifi(this));
        wifi_on_off.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            	// Stores the inverse again; for example, switching the toggle on saves
            	// IsOnlyUseWifi as false and re-enables the mobile-data toggle.
            	SystemsettingsActivity.saveIsOnlyUseWifi(SystemsettingsActivity.this,!isChecked);
            	if (isChecked) {
            		g_on_off_text.setTextColor(getResources().getColor(R.color.textcolor_text));
    				g_on_off.setClickable(true);
    				g_on_off.setBackgroundDrawable(getResources().getDrawable(R.drawable.toggle_me2));
				}else{
					// When wifi-only is turned on while mobile data was allowed, the toggle keeps
					// its checked state but gets the "no" drawable so it reads as off.
					if (g_on_off.isChecked()) {
						g_on_off.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_auto_login_select_no));
					}
					g_on_off_text.setTextColor(Color.GRAY);
					g_on_off.setClickable(false);
				}
            }
        });
        g_on_off_text = (TextView) findViewById(R.id.g_on_off_text);
		g_on_off = (ToggleButton) findViewById(R.id.g_on_off);
		//TRUE 流量与wifi均可使用
        g_on_off.setChecked(getIsGwebCanPlay(this));
        // Applies the same disabled look as the listener's off branch, once at startup from the
        // stored flag.
        if (SystemsettingsActivity.getIsOnlyUseWifi(this)) {
        	if (g_on_off.isChecked()) {
				g_on_off.setBackgroundDrawable(getResources().getDrawable(R.drawable.register_auto_login_select_no));
			}
        	g_on_off_text.setTextColor(Color.GRAY);
			g_on_off.setClickable(false);
		}
        g_on_off.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SystemsettingsActivity.saveIsGwebCanPlay(SystemsettingsActivity.this,isChecked);
			}
		});
        
		cleanlocation=(RelativeLayout) findViewById(R.id.cleanlocation);
		cleanlocation.setOnClickListener(this);
		aboutlayout=(RelativeLayout) findViewById(R.id.aboutlayout);
		aboutlayout.setOnClickListener(this);
		login_out_button=(Button) findViewById(R.id.login_out_button);
		login_out_button.setOnClickListener(this);
		// The logout button is hidden unless both the username and the id of the current user are
		// set.
		if(MyApplication.getInstance().iQuaberex.iUser.username == null || MyApplication.getInstance().iQuaberex.iUser.id == null){
			//如果没登陆不显示退出登录
			login_out_button.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_out_button:
			showLoginoutDialog();
			break;
		case R.id.aboutlayout:
			startActivity(new Intent(this, AboutHongdaishuActivity.class));
			break;
		// Asks for confirmation before clearing. "Sure" wipes the internal cache, databases and
		// files through DataCleanManager; "cancel" only closes the popup.
		case R.id.cleanlocation:
			final MyPopupWindow myPopupWindow = new MyPopupWindow(this, R.layout.view_myalertdialog);
			if (myPopupWindow.isShowing()) {
				return ;
			}
			myPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
			myPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
			TextView mydialog_msgtxt = (TextView) myPopupWindow.findViewById(R.id.mydialog_msgtxt);
			mydialog_msgtxt.setText("清除播放记录、缓存数据？");

			// The octal literal 00000 is 0, a transparent background for the full-screen popup.
			final ColorDrawable dw = new ColorDrawable(00000);
			myPopupWindow.setBackgroundDrawable(dw);
			
			Button btn1 = (Button) myPopupWindow.findViewById(R.id.btn1);
			btn1.setText(getResources().getString(R.string.sure));
			btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					DataCleanManager.cleanInternalCache(SystemsettingsActivity.this);
					DataCleanManager.cleanDatabases(SystemsettingsActivity.this);
					DataCleanManager.cleanFiles(SystemsettingsActivity.this);
					showToast(SystemsettingsActivity.this, "清除缓存成功");
					myPopupWindow.dismiss();
				}
			});
			Button btn2 = (Button) myPopupWindow.findViewById(R.id.btn2);
			btn2.setText(getResources().getString(R.string.cancel));
			btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myPopupWindow.dismiss();
				}
			});

			myPopupWindow.showAtLocation(cleanlocation, Gravity.CENTER, 0, 0);
			break;
		default:
			break;
		}
		// The base class handling runs after this switch for every view, including ids that match
		// no case.
		super.onClick(v);
	}
	
	/**
	 * Builds the same confirmation popup as the cache prompt, with a different message, anchored
	 * to the logout button.
	 */
	private void showLoginoutDialog(){
		final MyPopupWindow myPopupWindow = new MyPopupWindow(this, R.layout.view_myalertdialog);
		if (myPopupWindow.isShowing()) {
			return ;
		}
		myPopupWindow.setWidth(LayoutParams.MATCH_PARENT);
		myPopupWindow.setHeight(LayoutParams.MATCH_PARENT);
		TextView mydialog_msgtxt = (TextView) myPopupWindow.findViewById(R.id.mydialog_msgtxt);
		mydialog_msgtxt.setText("您确定要退出登录吗？");

		final ColorDrawable dw = new ColorDrawable(00000);
		myPopupWindow.setBackgroundDrawable(dw);
		
		Button btn1 = (Button) myPopupWindow.findViewById(R.id.btn1);
		btn1.setText(getResources().getString(R.string.sure));
		btn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The popup is closed before the stored login is cleared, and then the screen
				// finishes.
				myPopupWindow.dismiss();
				// Clears the remembered username and third-party id before resetting the in-memory
				// user, so the next launch starts as a guest.
				CommonDataSave.saveLastLoginUsername(SystemsettingsActivity.this, "");
				CommonDataSave.saveLastLoginThirdId(SystemsettingsActivity.this, "");
				MyApplication.getInstance().iQuaberex.iUser.ResetInfo();
				SystemsettingsActivity.this.finish();
			}
		});
		Button btn2 = (Button) myPopupWindow.findViewById(R.id.btn2);
		btn2.setText(getResources().getString(R.string.cancel));
		btn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				myPopupWindow.dismiss();
			}
		});

		myPopupWindow.showAtLocation(login_out_button, Gravity.CENTER, 0, 0);
	}
	
	/**
     * 保存是否只在wifi下使用
     * @param context
     * @param IsOnlyUseWifi
     */
    public static void saveIsOnlyUseWifi(Context context,Boolean IsOnlyUseWifi){
        SharedPreferencesUtil.setSPBoolean(context, "IsOnlyUseWifi", IsOnlyUseWifi);
    }
    
    /**
     * 获取是否只在wifi下使用
     * @param context
     */
    public static boolean getIsOnlyUseWifi(Context context){
        // Defaults to false, so until a choice is saved wifi-only is off and the wifi toggle
        // starts checked.
        return SharedPreferencesUtil.getSPBoolean(context, "IsOnlyUseWifi", false);
    }
    
    /**
     * 保存是否允许使用流量播放
     * @param context
     * @param IsGwebCanPlay
     */
    public static void saveIsGwebCanPlay(Context context,Boolean IsGwebCanPlay){
        SharedPreferencesUtil.setSPBoolean(context, "IsGwebCanPlay", IsGwebCanPlay);
    }
    
    /**
     * 获取是否允许使用流量播放
     * @param context
     */
    public static boolean getIsGwebCanPlay(Context context){
        // Defaults to true, so playback over mobile data is allowed until the user turns it off.
        return SharedPreferencesUtil.getSPBoolean(context, "IsGwebCanPlay", true);
    }
    
    /** is WIFI */  
  	public static boolean isWifi(Context mContext) {  
  	    ConnectivityManager connectivityManager = (ConnectivityManager) mContext  
  	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
  	    // With no active network the result is null and the method returns false; otherwise only a
  	    // network of type TYPE_WIFI counts.
  	    NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();  
  	    if (activeNetInfo != null  
  	            && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {  
  	        return true;  
  	    }  
  	    return false;  
  	}

   /** get network type */  
  	public static int getNetWorkType(Context context) {  
  	    // Starts as INVALID and changes only when a connected network's type name is WIFI or
  	    // MOBILE, compared case-insensitively. A connected network with any other type name also
  	    // stays INVALID.
  	    int mNetWorkType = NETWORKTYPE_INVALID;  
  	  
  	    ConnectivityManager manager = (ConnectivityManager) context  
  	            .getSystemService(Context.CONNECTIVITY_SERVICE);  
  	  
  	    NetworkInfo networkInfo = manager.getActiveNetworkInfo();  
  	    if (networkInfo != null && networkInfo.isConnected()) {  
  	        String type = networkInfo.getTypeName();  
  	  
  	        if (type.equalsIgnoreCase("WIFI")) {  
  	            mNetWorkType = NETWORKTYPE_WIFI;  
  	        } else if (type.equalsIgnoreCase("MOBILE")) {  
                mNetWorkType = NETWORKTYPE_MOBILE;  
            } 
  	    } else {  
  	        mNetWorkType = NETWORKTYPE_INVALID;  
  	    }  
  	  
  	    return mNetWorkType;  
  	}
  	
   /** is fast mobile network */  
  	public static boolean isFastMobileNetwork(Context context) {
  		boolean isFast = false;

  		// Classifies the radio technology that TelephonyManager reports; the trailing comments
  		// give typical speeds. EVDO, the HSPA family, UMTS, EHRPD and LTE count as fast; 1xRTT,
  		// CDMA, EDGE, GPRS and IDEN count as slow.
  		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
  		switch (telephonyManager.getNetworkType()) {
  		case TelephonyManager.NETWORK_TYPE_1xRTT:
  			isFast = false; // ~ 50-100 kbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_CDMA:
  			isFast = false; // ~ 14-64 kbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_EDGE:
  			isFast = false; // ~ 50-100 kbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_EVDO_0:
  			isFast = true; // ~ 400-1000 kbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_EVDO_A:
  			isFast = true; // ~ 600-1400 kbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_GPRS:
  			isFast = false; // ~ 100 kbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_HSDPA:
  			isFast = true; // ~ 2-14 Mbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_HSPA:
  			isFast = true; // ~ 700-1700 kbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_HSUPA:
  			isFast = true; // ~ 1-23 Mbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_UMTS:
  			isFast = true; // ~ 400-7000 kbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_EHRPD:
  			isFast = true; // ~ 1-2 Mbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_EVDO_B:
  			isFast = true; // ~ 5 Mbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_HSPAP:
  			isFast = true; // ~ 10-20 Mbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_IDEN:
  			isFast = false; // ~25 kbps
  			break;
  		case TelephonyManager.NETWORK_TYPE_LTE:
  			isFast = true; // ~ 10+ Mbps
  			break;
  		// An unknown type, or any type not listed above, counts as slow.
  		case TelephonyManager.NETWORK_TYPE_UNKNOWN:
  		default:
  			isFast = false;
  		}
  		return isFast;
  	}
}
