/*
 * Wraps one MediaPlayer for previewing a song. playUrl loads and prepares the song without
 * starting it, and play starts it. When a SeekBar is given, a runnable on the Handler redraws
 * progress once a second while the song plays.
 */
package com.prilelin.utils;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.widget.SeekBar;

/**
 * 背景音乐试听：包一个 MediaPlayer。playUrl 只装好歌曲，play 才开始放。
 * 给了 SeekBar 时，播放中每秒把进度画上去。
 */
public class Player {

	public MediaPlayer mediaPlayer;
	private SeekBar skbProgress;
	private Handler handler = new Handler();
	private Runnable updateProgress = new Runnable() {
		@Override
		public void run() {
			// The loop stops by itself once playback pauses or ends, because it reschedules only
			// while playing.
			if (mediaPlayer.isPlaying()) {
				int duration = mediaPlayer.getDuration();
				if (duration > 0) {
					// Example: max 100, position 30000 ms and duration 120000 ms give
					// 100*30000/120000 = 25.
					skbProgress.setProgress(skbProgress.getMax() * mediaPlayer.getCurrentPosition() / duration);
				}
				handler.postDelayed(this, 1000);
			}
		}
	};

	public Player(SeekBar skbProgress) {
		this.skbProgress = skbProgress;
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
	}

	/** 装入歌曲（本地路径或网址），准备好但不播放 */
	public void playUrl(String url) {
		try {
			// reset returns the player to the idle state, which setDataSource needs when a song
			// was loaded before.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// Prepares synchronously, so a network URL blocks the calling thread until it is
			// ready; failures are only printed.
			mediaPlayer.prepare();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void play() {
		mediaPlayer.start();
		if (skbProgress != null) {
			// Removing any pending update first keeps two update loops from running at once.
			handler.removeCallbacks(updateProgress);
			handler.post(updateProgress);
		}
	}

	public void pause() {
		mediaPlayer.pause();
	}
}
