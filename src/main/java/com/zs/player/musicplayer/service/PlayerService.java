/*
 * Plays a queue of Mp3Info tracks in a background Android service and keeps the playing index and
 * repeat mode in SharedPreferences. The queue comes either from the starting intent or from a
 * serialized file on external storage. Control arrives as broadcasts: notification buttons and
 * progress changes go to ButtonBroadcastReceiver, repeat-mode changes go to MyReceiver, and call
 * state goes to a PhoneStateListener, and all of them lead into play, pause, resume and the skip
 * methods. Before loading anything, play and resume check the network against the user's settings.
 * Static flags and the static mp3Infos list carry playback state, and a Handler broadcasts
 * progress every second.
 */
package com.zs.player.musicplayer.service;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.zs.player.MainActivity;
import com.zs.player.R;
import com.zs.player.SystemsettingsActivity;
import com.zs.player.imageload.ImageUtils;
import com.zs.player.musicplayer.util.ImageUtil;
import com.zs.player.musicplayer.util.Mp3Info;
import com.brariren.ResourceOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;

public class PlayerService extends Service implements
		OnBufferingUpdateListener {
	/**
	 * Created in onCreate, then released and set to null in onDestroy; the null checks in pause,
	 * stop, the Handler and the receivers keep those paths from touching it after that.
	 */
	private static MediaPlayer mediaPlayer; // 媒体播放器对象
	private String path; // 音乐文件路径
	/**
	 * Index into mp3Infos of the track being played; it is persisted with setCurrent after each
	 * change so getCurrent can restore it when the service starts without a list.
	 */
	private int current = 0; // 目前播放哪一首
	public static final int notificationid = 1987;
    /**
     * Repeat modes stored by setStatus and read by getStatus, which falls back to isAllRepeat when
     * nothing has been stored yet.
     */
    public static final int isCurrentRepeat = 101;//单曲播放
	public static final int isAllNotcycle = 100;  //列表播放
	public static final int isAllRepeat = 102;//列表循环
	public static final int isShuffle = 103;//随机播放
	/**
	 * Outgoing broadcasts: MUSIC_CURRENT carries the one-second progress tick, MUSIC_DURATION the
	 * length after prepare, UPDATE_ACTION a changed track index, CTL_ACTION a pause, and
	 * HTTPSETTING_ERORRTOAST a refusal caused by network settings.
	 */
	public static final String MUSIC_CURRENT = "com.zs.media.action.MUSIC_CURRENT";
	public static final String MUSIC_DURATION = "com.zs.media.action.MUSIC_DURATION";
	public static final String MUSIC_PLAYING = "com.zs.media.action.MUSIC_PLAYING";
	public static final String UPDATE_ACTION = "com.zs.media.action.UPDATE_ACTION";
	public static final String CTL_ACTION = "com.zs.media.action.CTL_ACTION";
	public static final String REPEAT_ACTION = "com.zs.media.action.REPEAT_ACTION";
	public static final String HTTPSETTING_ERORRTOAST = "com.zs.media.action.HTTPSETTING_ERORRTOAST";
	/**
	 * Sent by the notification's PendingIntents; the int extra under INTENT_BUTTONID_TAG selects
	 * one of the BUTTON_* cases in ButtonBroadcastReceiver.
	 */
	public static final String ACTION_BUTTON = "com.zs.media.action.ButtonClick";
	public static final String INTENT_BUTTONID_TAG = "ButtonId";
	/** 点击上一首按钮 */
	public static final int BUTTON_PREV_MSGID = 1;

	/** 点击播放暂停按钮 */
	public static final int BUTTON_PALY_MSGID = 2;

	/** 点击下一首按钮 */
	public static final int BUTTON_NEXT_MSGID = 3;

	/** 点击关闭按钮 */
	public static final int BUTTON_EXIT_MSGID = 4;
	/**
	 * Not attached to any notification button here; a sender puts a percentage in the progress
	 * extra, and play turns it into a seek position.
	 */
	public static final int BUTTON_PROGRESS_CHANGE = 5;

	/**
	 * The play queue, replaced or extended in onStart and saved to file; every index lookup
	 * assumes current lies within 0..size-1.
	 */
	public static ArrayList<Mp3Info> mp3Infos;
	private NotificationManager notificationManager;
	private ButtonBroadcastReceiver bReceiver;
	/**
	 * Index that was playing when pause last ran; resume compares it with current to choose
	 * between restarting the paused player and loading a new track.
	 */
	private int listPosition = 0; // 标识列表位置
	/**
	 * Updated by the Handler tick only while playing, so a paused player keeps reporting its last
	 * position; play zeroes both fields before loading a new track.
	 */
	private int currentTime; // 当前播放进度
	private int duration; // 播放长度
	private MyReceiver myReceiver;
	/**
	 * Set only when a call interrupted active playback, so the end of a call does not start music
	 * the user had paused.
	 */
	private boolean calltoPause = false;
	private MobliePhoneStateListener phoneStateListener;
	private DisplayImageOptions options;

	private ResourceOperation resourceOperation;
	/**
	 * Location of the serialized queue shared by saveMp3Infos and getMp3Infos, in a ZsPlayer
	 * folder on external storage; the path is computed once when the class loads.
	 */
	public static File file = new File(Environment
			.getExternalStorageDirectory().toString()
			+ File.separator
			+ "ZsPlayer" + File.separator + "mp3Infos.dat");

	/**
	 * The receivers and the phone listener registered here are released in onDestroy.
	 */
	@Override
	public void onCreate() {
		Log.d("service", "service created");
		super.onCreate();

		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		resourceOperation = new ResourceOperation();
		options = new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.player_bigimg)
				// 加载资源的时候默认显示的图
				.showImageForEmptyUri(R.drawable.player_bigimg)
				// url为空的时候显示的图
				.showImageOnFail(R.drawable.player_bigimg)
				// 加载失败的时候显示的图
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).displayer(new RoundedBitmapDisplayer(1))
				.build();

		mediaPlayer = new MediaPlayer();

		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
		// At the end of a track, picks the next index by repeat mode. The isPlayerPrepare guard
		// makes this run once per prepared track: the flag is cleared first, and only the next
		// track's onPrepared sets it again.
		mediaPlayer.setOnCompletionListener(new OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// 播放完成,根据循环状态处理playview
				if (isPlayerPrepare) {
					isPlayerPrepare = false;
					Intent sendIntent = new Intent(UPDATE_ACTION);
					switch (getStatus(PlayerService.this)) {
					case isShuffle:
						// getRandomIndex takes the last valid index, not the size.
						current = getRandomIndex(mp3Infos.size() - 1, current);
						System.out.println("currentIndex ->" + current);
						sendIntent.putExtra("current", current);
						sendBroadcast(sendIntent); // 通知Activity更新current
						play(0);
						break;
					case isAllNotcycle:
						// In list mode the index is clamped at the last track and playback pauses
						// instead of wrapping. Example: with 3 tracks, current 2 becomes 3, is
						// clamped back to 2, and the player pauses.
						current++;
						if (current > mp3Infos.size() - 1) {
							current = mp3Infos.size() - 1;
							// Restored because the same prepared track is still loaded, so later
							// skips are accepted.
							isPlayerPrepare = true; // 停在最后一首, 它仍已准备好
							sendIntent.putExtra("current", current);
							sendBroadcast(sendIntent); // 通知Activity更新current
							pause();
						} else {
							sendIntent.putExtra("current", current);
							sendBroadcast(sendIntent); // 通知Activity更新current
							play(0);
						}
						break;

					// Single-track repeat reloads the same index from the start.
					case isCurrentRepeat:
						play(0); // 开始播放
						break;

					case isAllRepeat:
						// Wraps past the end: with 3 tracks, index 2 becomes 0.
						current++;
						if (current > mp3Infos.size() - 1) {
							current = 0;
						}
						sendIntent.putExtra("current", current);
						sendBroadcast(sendIntent); // 通知Activity更新current
						play(0); // 开始播放
						break;
					}
					// Persisted so a later start without a list resumes at this index.
					setCurrent(PlayerService.this, current);
				}
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(this);

		initmyReceiver();
		initButtonReceiver();
		// The listener is kept in a field so onDestroy can unregister it with LISTEN_NONE.
		TelephonyManager telManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telManager.listen(phoneStateListener = new MobliePhoneStateListener(),
				PhoneStateListener.LISTEN_CALL_STATE);
	}

	/**
	 * Last buffering percentage reported by MediaPlayer, sent with each progress tick.
	 */
	private int loadpercent; // 缓存百分比

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		loadpercent = percent;
	}

	/**
	 * Moves back one track according to the repeat mode. Like the completion handler, it is
	 * guarded by isPlayerPrepare, so taps while a track is still loading are ignored. Unlike
	 * completion, single-track repeat steps back here the same way list repeat does.
	 */
	private void SkipToThePrevious() {
		if (isPlayerPrepare) {
			isPlayerPrepare = false;
			Intent sendIntent = new Intent(UPDATE_ACTION);
			switch (getStatus(PlayerService.this)) {
			case isShuffle:
				current = getRandomIndex(mp3Infos.size() - 1, current);
				System.out.println("currentIndex ->" + current);
				sendIntent.putExtra("current", current);
				sendBroadcast(sendIntent); // 通知Activity更新current
				play(0);
				break;
			case isAllNotcycle:
				// At the first track in list mode nothing changes and no broadcast is sent; the
				// flag is restored because the loaded track is still prepared.
				current--;
				if (current == -1) {
					current = 0;
					isPlayerPrepare = true; // 没有换曲, 当前曲目仍已准备好
				} else {
					sendIntent.putExtra("current", current);
					sendBroadcast(sendIntent); // 通知Activity更新current
					play(0); // 开始播放
				}
				break;

			case isCurrentRepeat:
			case isAllRepeat:
				// Wraps from the first track to the last: with 4 tracks, 0 becomes 3.
				current--;
				if (current == -1) {
					current = mp3Infos.size() - 1;
				}
				sendIntent.putExtra("current", current);
				sendBroadcast(sendIntent); // 通知Activity更新current
				play(0); // 开始播放
				break;
			}
			setCurrent(PlayerService.this, current);
		}
	}

	/**
	 * Mirror of SkipToThePrevious that moves forward; at the last track in list mode it stays put
	 * without pausing, whereas the completion handler pauses there.
	 */
	protected void SkipToTheNext() {
		if (isPlayerPrepare) {
			isPlayerPrepare = false;
			Intent sendIntent = new Intent(UPDATE_ACTION);
			switch (getStatus(PlayerService.this)) {
			case isShuffle:
				current = getRandomIndex(mp3Infos.size() - 1, current);
				System.out.println("currentIndex ->" + current);
				sendIntent.putExtra("current", current);
				sendBroadcast(sendIntent); // 通知Activity更新current
				play(0);
				break;
			case isAllNotcycle:
				current++;
				if (current > mp3Infos.size() - 1) {
					current = mp3Infos.size() - 1;
					isPlayerPrepare = true; // 没有换曲, 当前曲目仍已准备好
				} else {
					sendIntent.putExtra("current", current);
					sendBroadcast(sendIntent); // 通知Activity更新current
					play(0);
				}
				break;
			case isCurrentRepeat:
			case isAllRepeat:
				// Both repeat modes wrap past the end to index 0.
				current++;
				if (current > mp3Infos.size() - 1) {
					current = 0;
				}
				sendIntent.putExtra("current", current);
				sendBroadcast(sendIntent); // 通知Activity更新current
				play(0);
				break;
			}
			setCurrent(PlayerService.this, current);
		}
	}

	/**
	 * Returns a random index in 0..end that differs from now, drawing again until it does. With
	 * end 0 or less (one track) it returns 0 at once. Example: end 2 and now 1 draw from {0,1,2}
	 * until 0 or 2 comes up.
	 */
	public static int getRandomIndex(int end, int now) {
		// 列表只有一首时没有其他可选
		if (end < 1)
			return 0;
		// Math.random() times end+1, truncated, gives a value from 0 to end inclusive.
		int index = (int) (Math.random() * (end + 1));
		while (index == now)
			index = (int) (Math.random() * (end + 1));
		return index;
	}

	/**
	 * MyReceiver is registered for three actions but acts only on REPEAT_ACTION; it is
	 * unregistered in onDestroy.
	 */
	private void initmyReceiver() {
		// 注册自定义动态广播消息.
		myReceiver = new MyReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(CTL_ACTION); // 定义ACTION常量.
		filter.addAction(REPEAT_ACTION);
		filter.addAction(HTTPSETTING_ERORRTOAST);

		registerReceiver(myReceiver, filter);
	}

	/**
	 * Message 1 broadcasts index, position, buffering and duration, then schedules itself again
	 * one second later. One sendEmptyMessage(1) therefore starts a loop that stops only once
	 * mediaPlayer is null.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (mediaPlayer == null)
					return;
				// Position and duration are read only while playing; otherwise the last values are
				// sent again.
				if (mediaPlayer.isPlaying()) {
					currentTime = mediaPlayer.getCurrentPosition();
					duration = mediaPlayer.getDuration();
				}
				Intent intent = new Intent();
				intent.setAction(MUSIC_CURRENT);
				intent.putExtra("current", current);
				intent.putExtra("currentTime", currentTime);
				intent.putExtra("loadpercent", loadpercent);
				intent.putExtra("duration", duration);
				sendBroadcast(intent);
				handler.sendEmptyMessageDelayed(1, 1000);
			}
		}
	};

	/**
	 * An explicit mp3Infos extra replaces the queue, with listPosition as the index. Otherwise the
	 * saved queue and index are loaded, and an optional single mp3Info is found by id or inserted.
	 * A non-empty queue is then saved, its index stored, and playback started from the beginning.
	 * A null intent stops the service.
	 */
	@Override
	public void onStart(Intent intent, int startId) {

		if (intent == null) {
			stopSelf();
		} else {
			try {
				if (intent.getSerializableExtra("mp3Infos") != null) {
					mp3Infos = (ArrayList<Mp3Info>) intent
							.getSerializableExtra("mp3Infos");
					current = intent.getIntExtra("listPosition", 0);
				} else {
					mp3Infos = getMp3Infos();
					current = getCurrent(this);
					// A missing or unreadable file gives an empty queue starting at 0.
					if (mp3Infos == null) {
						mp3Infos = new ArrayList<Mp3Info>();
						current = 0;
					}
					if (intent.getSerializableExtra("mp3Info") != null) {
						Mp3Info mp3Info = (Mp3Info) intent
								.getSerializableExtra("mp3Info");
						boolean has = false;
						// The loop scans the whole list, so with duplicate ids the last match
						// becomes current.
						for (int i = 0; i < mp3Infos.size(); i++) {
							if (mp3Infos.get(i).getId().equals(mp3Info.getId())) {
								has = true;
								current = i;
							}
						}
						if (!has) {
							// Inserted at the restored index so it becomes the current track, and
							// the track previously there moves down one place.
							mp3Infos.add(current, mp3Info);
						}
					}
				}
				// An empty queue leaves the player and the saved file untouched.
				if (mp3Infos != null && mp3Infos.size() > 0) {
					saveMp3Infos(mp3Infos);
					setCurrent(this, current);
					play(0); // 开始播放Music
					sendBroadcast(new Intent(UPDATE_ACTION).putExtra("current", current)); // 通知Activity更新current (播放队列里换了曲目)
				}
			} catch (Exception e) {
				// Any failure, such as an extra of the wrong type or an insert index past the end,
				// is only logged, and the service keeps running.
				e.printStackTrace();
			}
		}
		super.onStart(intent, startId);
	}

	private int seekTime;
	/**
	 * Shared flags read by other classes: play sets isPlaying and pause clears it, and
	 * showNotification chooses the play or pause icon from it.
	 */
	public static boolean isPause = false;
	public static boolean isPlaying = false;

	/**
	 * Starts playback, with progress given as a percentage of duration. With no network, with a
	 * non-Wi-Fi network when Wi-Fi-only is set, or with a mobile network when mobile playback is
	 * off, it toasts, broadcasts HTTPSETTING_ERORRTOAST and pauses. A non-zero seek restarts the
	 * loaded track at that point; zero loads the current track afresh.
	 */
	private void play(int progress) {
		if(SystemsettingsActivity.getNetWorkType(this)==SystemsettingsActivity.NETWORKTYPE_INVALID)
		{
			Toast.makeText(this, "网络不给力，播放已暂停",
					Toast.LENGTH_LONG).show();
			Intent sendIntent = new Intent(HTTPSETTING_ERORRTOAST);
			sendBroadcast(sendIntent);
			pause();
			return;
		}
			
		
		// Wi-Fi-only takes precedence; the mobile-playback setting is checked only when Wi-Fi-only
		// is off.
		if (SystemsettingsActivity.getIsOnlyUseWifi(this)) {
			if(!SystemsettingsActivity.isWifi(this))
			{
				Toast.makeText(this, "联网失败，您禁止了使用2G/3G/4G网络",
				Toast.LENGTH_LONG).show();
				Intent sendIntent = new Intent(HTTPSETTING_ERORRTOAST);
				sendBroadcast(sendIntent);
				pause();
				return;
			}
			
		} else {
			if (!SystemsettingsActivity.getIsGwebCanPlay(this)) {
				if(SystemsettingsActivity.getNetWorkType(this) == SystemsettingsActivity.NETWORKTYPE_MOBILE)
				{
					Intent sendIntent = new Intent(HTTPSETTING_ERORRTOAST);
					sendBroadcast(sendIntent);
					Toast.makeText(this, "不能播放!您禁止了2G/3G/4G网下播放网络音视频",
							Toast.LENGTH_LONG).show();
							pause();
							return;
				}	
			}
				
		}
		
		
		
		try {
			// Converts the percentage to milliseconds: duration 200000 and progress 25 give 50000.
			// Progress 0, or a duration still 0 before the first prepare, falls through to
			// reloading the track.
			seekTime = duration * progress / 100;
			if (seekTime != 0) {

				mediaPlayer.seekTo(seekTime);
				mediaPlayer.start();
				handler.sendEmptyMessage(1);
				isPause = false;
				isPlaying = true;
			} else {
				currentTime = 0;
				duration = 0;
				path = mp3Infos.get(current).getAudiourl();
				File audioFile = new File(path);
				if (audioFile != null) {
					// reset returns the player to idle, so a new data source can be set whatever
					// state the previous track left it in.
					mediaPlayer.reset();
					mediaPlayer.setDataSource(path);
					// Asynchronous: sound starts in PreparedListener.onPrepared, and until then
					// isPlayerPrepare stays false, which blocks skips and completion handling.
					mediaPlayer.prepareAsync(); // 进行缓冲
					mediaPlayer.setOnPreparedListener(new PreparedListener(seekTime));// 注册一个监听器
					// Starts the one-second progress loop.
					handler.sendEmptyMessage(1);
					isPause = false;
					isPlaying = true;
				} else {
					Toast.makeText(getApplicationContext(), "加载资源失败，播放已暂停", Toast.LENGTH_SHORT)
							.show();
					pause();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * True from a track's onPrepared until the next skip or completion clears it, so each prepared
	 * track is advanced at most once.
	 */
	public static boolean isPlayerPrepare = false;

	/**
	 * Holds the seek position handed over by play; on the reload path that value is 0, so the
	 * track starts from the beginning.
	 */
	private final class PreparedListener implements OnPreparedListener {
		private int currentTime;

		public PreparedListener(int currentTime) {
			this.currentTime = currentTime;
		}

		@Override
		public void onPrepared(MediaPlayer mp) {
			// Set before start so skips and completion are accepted from this point on.
			isPlayerPrepare = true;

			mediaPlayer.start(); // 开始播放

			if (currentTime > 0) { // 如果音乐不是从头播放
				mediaPlayer.seekTo(currentTime);
			}

			// The track is added to the recently played list only once it has actually loaded.
			resourceOperation.saveRecentlyPlayedMP3Info(PlayerService.this,
					mp3Infos.get(current));

			showMusicNotification();

			// duration is refreshed here because play zeroed it; listeners receive it through
			// MUSIC_DURATION.
			Intent intent = new Intent();
			intent.setAction(MUSIC_DURATION);
			duration = mediaPlayer.getDuration();
			intent.putExtra("duration", duration);
			sendBroadcast(intent);
		}
	}

	/**
	 * Remembers the index in listPosition for resume, broadcasts CTL_ACTION and redraws the
	 * notification with the play icon. play and resume also call it when they refuse to start.
	 */
	private void pause() {
		if (mediaPlayer != null) {
			listPosition = current;
			mediaPlayer.pause();
			isPause = true;
			isPlaying = false;
			Intent sendIntent = new Intent(CTL_ACTION);
			sendBroadcast(sendIntent);
			showMusicNotification();
		}

	}

	/**
	 * Applies the same network checks as play. It then restarts the paused player in place if the
	 * index has not changed since the pause; otherwise, including when nothing was paused, it
	 * loads the current track afresh.
	 */
	private void resume() {
		if(SystemsettingsActivity.getNetWorkType(this)==SystemsettingsActivity.NETWORKTYPE_INVALID)
		{
			Toast.makeText(this, "网络不给力，播放已暂停",
					Toast.LENGTH_LONG).show();
			Intent sendIntent = new Intent(HTTPSETTING_ERORRTOAST);
			sendBroadcast(sendIntent);
			pause();
			return;
		}
		if (SystemsettingsActivity.getIsOnlyUseWifi(this)) {
			if(!SystemsettingsActivity.isWifi(this))
			{
				Toast.makeText(this, "联网失败，您禁止了使用2G/3G/4G网络",
				Toast.LENGTH_LONG).show();
				Intent sendIntent = new Intent(HTTPSETTING_ERORRTOAST);
				sendBroadcast(sendIntent);
				pause();
				return;
			}
			
		} else {
			if (!SystemsettingsActivity.getIsGwebCanPlay(this)) {
				if(SystemsettingsActivity.getNetWorkType(this) == SystemsettingsActivity.NETWORKTYPE_MOBILE)
				{
					Intent sendIntent = new Intent(HTTPSETTING_ERORRTOAST);
					sendBroadcast(sendIntent);
					Toast.makeText(this, "不能播放!您禁止了2G/3G/4G网下播放网络音视频",
							Toast.LENGTH_LONG).show();
							pause();
							return;
				}	
			}
				
		}
		
		if (isPause) {
			if (listPosition == current) {
				mediaPlayer.start();
				isPause = false;
				isPlaying = true;
				showMusicNotification();
			} else {
				play(0);
			}
		} else {
			play(0);
		}
	}

	private void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			try {
				mediaPlayer.prepare(); // 在调用stop后如果需要再次通过start进行播放,需要之前调用prepare函数
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Undoes what onCreate registered, removes the notification and frees the player; setting the
	 * static field to null is what ends the Handler loop.
	 */
	@Override
	public void onDestroy() {
		unregisterReceiver(myReceiver);
		unregisterReceiver(bReceiver);
		notificationManager.cancel(notificationid);
		((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		if (mediaPlayer != null) {
			if (isPlayerPrepare) { // 未准备好的播放器不能 stop
				mediaPlayer.stop();
			}
			isPlayerPrepare = false;
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	/**
	 * Writes the whole queue to file with Java serialization, creating the folder and the file
	 * first; if either cannot be created, it returns without writing. IO errors are only logged.
	 */
	public static void saveMp3Infos(ArrayList<Mp3Info> mp3Infos) {
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		try {

			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
				if (!file.getParentFile().exists())
					return;
			}
			if (!file.exists()) {
				file.createNewFile();
				if (!file.exists())
					return;
			}
			fileOutputStream = new FileOutputStream(file.toString());
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			objectOutputStream.writeObject(mp3Infos);

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			if (fileOutputStream != null)
				fileOutputStream.close();
			if (objectOutputStream != null)
				objectOutputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads back the queue written by saveMp3Infos, and returns null when the file is missing or
	 * cannot be read. It creates the folder even on this read path.
	 */
	public static ArrayList<Mp3Info> getMp3Infos() {
		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;
		ArrayList<Mp3Info> mp3Infos = null;
		try {

			if (!file.getParentFile().exists()) {

				file.getParentFile().mkdirs();
			}

			if (!file.exists()) {
				return null;
			}

			fileInputStream = new FileInputStream(file.toString());

			objectInputStream = new ObjectInputStream(fileInputStream) {
				@Override
				protected Class<?> resolveClass(ObjectStreamClass desc)
						throws IOException, ClassNotFoundException {
					// resolveClass lets through only names accepted by isPlaylistClass, and
					// resolveProxyClass rejects every proxy. Either rejection throws
					// InvalidClassException, which the catch below logs, so the method returns
					// null instead of a partial list.
					if (!isPlaylistClass(desc.getName()))
						throw new InvalidClassException(desc.getName(),
								"unexpected class in playlist");
					return super.resolveClass(desc);
				}

				@Override
				protected Class<?> resolveProxyClass(String[] interfaces)
						throws IOException, ClassNotFoundException {
					throw new InvalidClassException(
							"unexpected proxy class in playlist");
				}
			};
			mp3Infos = (ArrayList<Mp3Info>) objectInputStream
					.readObject();

		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (fileInputStream != null)
				fileInputStream.close();
			if (objectInputStream != null)
				objectInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mp3Infos;
	}

	private static boolean isPlaylistClass(String name) {
		String infoName = Mp3Info.class.getName();
		if (name.equals(ArrayList.class.getName()) || name.equals(infoName)
				|| name.startsWith(infoName + "$"))
			return true;
		if (name.startsWith("java.lang."))
			return name.indexOf('.', "java.lang.".length()) < 0;
		return name.length() == 2 && name.charAt(0) == '[';
	}

	/**
	 * Stored in its own "current" preferences file; commit writes synchronously, so the value is
	 * saved before the call returns.
	 */
	public static void setCurrent(Context context, int position) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("current", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences
				.edit();
		editor.putInt("current", position);
		editor.commit();
	}

	/**
	 * Returns 0 when nothing has been stored.
	 */
	public static int getCurrent(Context context) {
		return context.getApplicationContext()
				.getSharedPreferences("current", Context.MODE_PRIVATE)
				.getInt("current", 0);
	}

	public static void setStatus(Context context, int status) {
		SharedPreferences preferences = context.getApplicationContext()
				.getSharedPreferences("status", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences
				.edit();
		editor.putInt("status", status);
		editor.commit();
	}

	/**
	 * Defaults to isAllRepeat when no mode has been saved.
	 */
	public static int getStatus(Context context) {
		return context.getApplicationContext()
				.getSharedPreferences("status", Context.MODE_PRIVATE)
				.getInt("status", isAllRepeat);
	}

	/**
	 * On REPEAT_ACTION it stores the new mode, defaulting to isAllRepeat if the extra is missing;
	 * the next skip or completion reads it. The other registered actions, including CTL_ACTION
	 * that pause itself broadcasts, are received and ignored.
	 */
	public class MyReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (REPEAT_ACTION.equals(intent.getAction())) {
				int repeatState = intent.getIntExtra("repeatState", isAllRepeat);
				setStatus(PlayerService.this, repeatState); // 保存循环状态
			}
		}
	}

	/**
	 * Binding is not supported; start intents and broadcasts drive the service.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Posts the notification at once with the bundled placeholder art. If the track has a cover
	 * URL, it then loads the cover on a background thread and posts again under the same id, so
	 * the cover replaces the placeholder.
	 */
	private void showMusicNotification() {
			Drawable drawable = getResources().getDrawable(
					R.drawable.player_bigimg);
			Bitmap bitmap = ImageUtil.drawableToBitmap(drawable);
			showNotification(bitmap);
			String headerImgUrl = mp3Infos.get(current)
					.getFrontcover();
			if (headerImgUrl != null) {
				new AsyncTask<String, Void, Bitmap>() {
					@Override
					protected Bitmap doInBackground(String... params) {

						return ImageUtils.getBitmap(PlayerService.this, headerImgUrl);
					}

					@Override
					protected void onPostExecute(Bitmap result) {
						super.onPostExecute(result);
						// A failed load leaves the placeholder showing.
						if (result != null) {
							showNotification(result);
						}
					}
				}.execute();
			}
	}

	/**
	 * Builds the custom layout with title, cover and a play or pause icon chosen from isPlaying,
	 * and wires four buttons to ACTION_BUTTON broadcasts. buttonIntent is reused, but each
	 * PendingIntent keeps the extras it had when created. Distinct request codes keep the four
	 * apart even though they share one action.
	 */
	private void showNotification(Bitmap downloadBitmap) {
		RemoteViews remoteViews = new RemoteViews(getPackageName(),
				R.layout.notification_musicplayer);
		remoteViews.setTextViewText(R.id.music_title, mp3Infos.get(current).getTitle());
		remoteViews.setImageViewResource(R.id.play_music, R.drawable.btn_pause);
		remoteViews.setImageViewBitmap(R.id.albumImage, downloadBitmap);
		if (isPlaying) {
			remoteViews.setImageViewResource(R.id.play_music,
					R.drawable.pause_onclick);
		} else {
			remoteViews.setImageViewResource(R.id.play_music,
					R.drawable.play_onclick);
		}

		Intent buttonIntent = new Intent(ACTION_BUTTON);
		buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PREV_MSGID);
		PendingIntent intent_prev = PendingIntent.getBroadcast(this, BUTTON_PREV_MSGID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.previous_music, intent_prev);

		/* 播放/暂停 的点击事件处理 */
		buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_PALY_MSGID);
		PendingIntent intent_paly = PendingIntent.getBroadcast(this, BUTTON_PALY_MSGID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.play_music, intent_paly);

		/* 下一首 的点击事件处理 */
		buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_NEXT_MSGID);
		PendingIntent intent_next = PendingIntent.getBroadcast(this, BUTTON_NEXT_MSGID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.next_music, intent_next);

		/* 关闭 的点击事件处理 */
		buttonIntent.putExtra(INTENT_BUTTONID_TAG, BUTTON_EXIT_MSGID);
		PendingIntent intent_exit = PendingIntent.getBroadcast(this, BUTTON_EXIT_MSGID, buttonIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		remoteViews.setOnClickPendingIntent(R.id.btn_exit, intent_exit);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		// Tapping the body of the notification brings up MainActivity through a launcher intent.
		Intent notificationIntent = new Intent(this, MainActivity.class);
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		PendingIntent pendingIntent = PendingIntent.getActivity(this,
				1, notificationIntent,
				2);
		// Ongoing, so the user cannot swipe it away; the exit button or onDestroy removes it.
		builder.setContent(remoteViews).setSmallIcon(R.drawable.icon)
				.setContentIntent(pendingIntent).setOngoing(true)
				.setTicker("红袋鼠").setContentText("红袋鼠").setContentTitle("红袋鼠");

		notificationManager.notify(notificationid, builder.build());
	}

	/* 广播监听 */
	public class ButtonBroadcastReceiver extends BroadcastReceiver {

		/**
		 * Dispatches ACTION_BUTTON by button id. For previous and next, a non-zero listPosition
		 * extra jumps straight to that index and plays it. Because 0 is also the default, a jump
		 * to the first track falls back to a normal skip.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			/* 通知栏按钮点击的事件处理 */
			if (action.equals(ACTION_BUTTON)) {

				int buttonId = intent.getIntExtra(INTENT_BUTTONID_TAG, 0);
				switch (buttonId) {
				case BUTTON_PREV_MSGID:
					if (intent.getIntExtra("listPosition", 0) != 0) {
						current = intent.getIntExtra("listPosition", 0);
						setCurrent(PlayerService.this, current);
						play(0);
					} else {
						SkipToThePrevious(); // 上一首
					}

					break;
				case BUTTON_PALY_MSGID:
					// Toggles on the static isPlaying flag rather than asking the player.
					if (isPlaying) // 正在播放则暂停
						pause();
					else
						resume();
					break;
				case BUTTON_NEXT_MSGID:
					if (intent.getIntExtra("listPosition", 0) != 0) {
						current = intent.getIntExtra("listPosition", 0);
						setCurrent(PlayerService.this, current);
						play(0);
					} else {
						SkipToTheNext(); // 下一首
					}

					break;
				case BUTTON_EXIT_MSGID:
					// Exit pauses without the CTL_ACTION broadcast and removes the notification;
					// the service and the player stay alive.
					if (mediaPlayer != null && mediaPlayer.isPlaying()) {
						listPosition = current;
						mediaPlayer.pause();
						isPause = true;
						isPlaying = false;
					}
					notificationManager.cancel(notificationid);
					break;
				case BUTTON_PROGRESS_CHANGE:
					// A missing progress extra becomes -1 and is passed to play unchanged.
					int progress = intent.getIntExtra("progress", -1);
					play(progress);
					break;
				default:
					break;
				}
			}
		}
	}

	/* 初始化广播 */
	private void initButtonReceiver() {
		// The notification's PendingIntents are delivered here; it is registered in onCreate and
		// unregistered in onDestroy.
		bReceiver = new ButtonBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(ACTION_BUTTON);
		registerReceiver(bReceiver, intentFilter);
	}

	/**
	 * Pauses when a call rings or is answered while music plays, and resumes once the line is
	 * idle, but only if this listener did the pausing. The resume goes through the network checks,
	 * so it may show a toast and stay paused.
	 */
	private class MobliePhoneStateListener extends PhoneStateListener {
		/**
		 * 来电状态改变时调用此方法
		 */
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE: // 电话处于空闲状态下
				if (calltoPause) {
					calltoPause = false;
					resume();
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:// 通话中
			case TelephonyManager.CALL_STATE_RINGING:// 电话来了
				if (mediaPlayer != null && mediaPlayer.isPlaying()) {
					calltoPause = true;
					pause();
				}
				break;
			default:
				break;
			}
		}
	}
}
