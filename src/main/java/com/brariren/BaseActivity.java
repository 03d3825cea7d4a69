/*
 * Shared base for the app's screens: it reads the app's version on create and listens for player
 * broadcasts only while resumed. It also offers shared helpers: toasts that skip repeats, a
 * reusable loading dialog, a login prompt, screen transition animations and settings access.
 * Player broadcasts reach one optional OnPlayerReceiver, and the loading dialog is closed in
 * onDestroy. The toast check uses a text and time kept on MyApplication, so it holds across all
 * screens.
 */
package com.brariren;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.http.opensourcesdk.HTTPObserver;
import com.http.opensourcesdk.SharedPreferencesUtil;
import com.quaberex.ApiId;
import com.zs.player.R;
import com.zs.player.login.LoginActivity;
import com.zs.player.musicplayer.service.PlayerService;

import java.util.HashMap;

/**
 * 所有页面的基类: 提示, 加载框, 登录提示, 切换动画, 播放状态回调, 版本信息, 推送通道上报.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {

	/**
	 * The app singleton; all server calls here go through its iQuaberex object.
	 */
	public MyApplication APP = MyApplication.getInstance();
	/**
	 * Each screen gets its own ResourceOperation, so an OnHttpOver set on it only hears that
	 * screen's requests.
	 */
	public ResourceOperation resourceOperation = new ResourceOperation();
	/**
	 * Stays 0 if the package lookup in onCreate fails; LoadingActivity compares stored values
	 * against it.
	 */
	public int versionCode;
	public String versionName;

	/**
	 * Created on the first showProgress call and then reused for the life of the screen.
	 */
	private Dialog progressDialog;
	/**
	 * At most one listener; setOnPlayerReceiver replaces any earlier one.
	 */
	private OnPlayerReceiver onPlayerReceiver;

	/** 播放状态回调 */
	public interface OnPlayerReceiver {
		void onReceiver(boolean isPlaying);
	}

	// PlayerService 的广播: 进度 / 时长 / 切歌 / 暂停
	private BroadcastReceiver playerStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The intent's action and extras are ignored; every matching broadcast just reports
			// the service's static isPlaying flag.
			if (onPlayerReceiver != null) {
				onPlayerReceiver.onReceiver(PlayerService.isPlaying);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// If the lookup throws, versionCode stays 0 and versionName stays null.
		try {
			PackageInfo pi = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = pi.versionCode;
			versionName = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter filter = new IntentFilter();
		filter.addAction(PlayerService.MUSIC_CURRENT);
		filter.addAction(PlayerService.MUSIC_DURATION);
		filter.addAction(PlayerService.UPDATE_ACTION);
		filter.addAction(PlayerService.CTL_ACTION);
		// Registered here and unregistered in onPause, so callbacks arrive only while the screen
		// is in the foreground. The two calls must stay paired, because unregistering a receiver
		// that was never registered throws.
		registerReceiver(playerStateReceiver, filter);
	}

	@Override
	protected void onPause() {
		unregisterReceiver(playerStateReceiver);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Closes the dialog before the screen's window goes away, so it is not left attached to a
		// destroyed window.
		stopProgress();
		super.onDestroy();
	}

	public void setOnPlayerReceiver(OnPlayerReceiver onPlayerReceiver) {
		this.onPlayerReceiver = onPlayerReceiver;
	}

	/**
	 * Empty so subclasses can override it and still call super.onClick safely.
	 */
	@Override
	public void onClick(View v) {
	}

	/** 同一句提示 2 秒内只显示一次 */
	public void showToast(Context context, String text) {
		// Example: the same text shown at 0 ms and again at 1500 ms is dropped; at 2500 ms it
		// shows. The window counts from the last toast actually shown, because a dropped call
		// returns before the time is updated. A null text is never dropped.
		long now = System.currentTimeMillis();
		if (text != null && text.equals(MyApplication.ToastString) && now - MyApplication.ToastTime < 2000) {
			return;
		}
		MyApplication.ToastString = text;
		MyApplication.ToastTime = now;
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	/** HttpEvent 的结果提示: 200 时按返回码取文字, 否则为网络失败 */
	public void showErrToast(Context context, int aResponseErr, String aEventDescription) {
		if (aResponseErr == 200) {
			// On HTTP 200 the description is the server's return code, for example "-1031", and is
			// looked up in errorDict. Success code "1" also maps to a text, so successful requests
			// show a toast too.
			String text = APP.iQuaberex.iUser.iYojoyaDictData.errorDict.get(aEventDescription);
			showToast(context, text != null ? text : "操作失败");
		} else {
			// Any other status, including -1 for a failed or unreadable request, gets the same
			// network message.
			showToast(context, "网络连接失败，请检查网络");
		}
	}

	public void showProgress() {
		if (progressDialog == null) {
			progressDialog = new Dialog(this);
			progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			progressDialog.setContentView(R.layout.customprogressdialog);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		// This guard keeps repeated calls from showing the same dialog twice.
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void stopProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** 未登录: 提示后跳转登录页 */
	public void showLoginDialog(View anchor) {
		new AlertDialog.Builder(this).setMessage("您还没有登录，请先登录")
				.setPositiveButton("登录", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
						// Passes "from"=true so LoginActivity knows it was opened from this
						// prompt.
						intent.putExtra("from", true);
						startActivity(intent);
						startActivityAnim();
					}
				}).setNegativeButton("取消", null).show();
	}

	/** 播放器网络提示 (广播里的 context 不能开对话框, 用本页面) */
	public void showPlayerHttpErorrDialog(Context context, String text) {
		new AlertDialog.Builder(this).setMessage(text).setPositiveButton("知道了", null).show();
	}

	public void startActivityAnim() {
		overridePendingTransition(R.anim.anim_start_activity_in, R.anim.anim_start_activity_out);
	}

	public void finishActivityAnim() {
		finish();
		// The back animation is set right after finish so it replaces the default exit transition.
		overridePendingTransition(R.anim.anim_back_activity_in, R.anim.anim_back_activity_out);
	}

	public boolean getbooleanSharedPreferences(Context context, String key, boolean defValue) {
		return SharedPreferencesUtil.getSPBoolean(context, key, defValue);
	}

	public void setbooleanSharedPreferences(Context context, String key, boolean value) {
		SharedPreferencesUtil.setSPBoolean(context, key, value);
	}

	/** 上报本机的推送通道 (10901) */
	public void registerXG(Context context) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		// The device's pushChannel is sent with a fixed devicetype string. The server's reply is
		// only logged, and no callback reaches the caller.
		map.put("xgtoken", APP.iQuaberex.izsDeviceInfo.pushChannel);
		map.put("devicetype", "301");
		APP.iQuaberex.SubmitXGtoken(ApiId.XGTOKEN, map, new HTTPObserver() {
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				Log.v("registerXG", aResponseErr + " " + aEventDescription);
				return false;
			}

			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				return false;
			}
		});
	}

	/** 正在播放时, 通过通知栏按钮的广播暂停音乐 */
	public void Music_Play_pause() {
		// Does nothing when not playing. Otherwise it broadcasts the notification button action
		// with the exit id, leaving the service to act on it.
		if (PlayerService.isPlaying) {
			Intent intent = new Intent(PlayerService.ACTION_BUTTON);
			intent.putExtra(PlayerService.INTENT_BUTTONID_TAG, PlayerService.BUTTON_EXIT_MSGID);
			sendBroadcast(intent);
		}
	}
}
