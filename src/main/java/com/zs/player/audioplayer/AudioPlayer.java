/*
 * Plays a raw PCM file through a streaming AudioTrack, with a worker thread reading it in chunks
 * of the minimum buffer size. To play, both mAudioParam and the file are needed: one constructor
 * supplies the file, the other the parameters, and setAudioParam or initFileData adds the missing
 * part. Calls go prepare (which creates the track), then play, pause or stop (which join the
 * worker thread), and release at the end. Each state change is posted to the caller's handler as
 * STATE_MSG_ID with the state in obj, and the end of the file as STATE_END. The inner handler
 * turns mPlayOffset into seek bar progress.
 */
package com.zs.player.audioplayer;

import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.SeekBar;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class AudioPlayer implements IPlayComplete{

	/**
	 * Message code sent to the caller's handler when playback reaches the end or a read or write
	 * fails.
	 */
	public static final int STATE_END = 1000;
	/**
	 * Message code for state changes; the new PlayState value travels in msg.obj.
	 */
	public static final int STATE_MSG_ID = 0x10;
	private static final String TAG = "AudioPlayer";
	private Handler mHandler; // 上层app 回调通知
	private AudioTrack mAudioTrack; // 实际进行音频 播放的类
	private boolean mBReady = false; // 初始化完成标志
	private PlayAudioThread mPlayAudioThread;
	private AudioParam mAudioParam; // 创建AudioTrack需要的参数
	private byte[] buffer; // 读取的音频数据
	private RandomAccessFile raf;
	File file;
	private boolean mThreadExitFlag = false; // 线程状态flag 退出或者不退出
	/**
	 * Set to twice the minimum buffer size in createAudioTrack and exposed only through
	 * getPrimePlaySize.
	 */
	private int mPrimePlaySize = 0; // 累计音频播放到多少，缓冲可以播放
	private SeekBar seekBar;
    int seekBarMax = 0;

	Handler handler = new Handler(){

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {
			case 0:
				
				int currentOffset = mPlayOffset;
				int len =(int) file.length();
				
				if (len>0 && seekBar!=null) {
		            //计算当前位置所占的百分比
					int pos  = (int)((long)seekBarMax*currentOffset/len);
	                seekBar.setProgress(pos);
				}
				break;

			default:
				break;
			}
		}
		
	};

	public AudioTrack getAudioTrack() {
		return mAudioTrack;
	}

	public void setAudioParam(AudioParam audioParam) {
		this.mAudioParam = audioParam;
	}

	/**
	 * 初始化播放器
	 * 
	 * @param handler
	 *            ，上层回调的handler
	 * @param seekBar
	 *            ，播放进度条，可以为null
	 * @param path
	 *            ，音频文件路径
	 */
	public AudioPlayer(Handler handler, SeekBar seekBar,String path) {
		this.mHandler = handler;
		this.seekBar = seekBar;
		if (seekBar!=null) {
			seekBarMax = seekBar.getMax();
		}
		initFileData(path);
	}

	public AudioPlayer(Handler handler, AudioParam audioParam) {
		this.mHandler = handler;
		setAudioParam(audioParam);
	}

	/**
	 * 解析获取音频文件
	 * 
	 * @param path 音频文件路径
	 */
	public void initFileData(String path) {

		file = new File(path);
		if (file!=null) {
			try {
				// If the file is missing, the error is only logged and raf stays null.
				raf = new RandomAccessFile(file, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 释放AudioTrack
	 */
	public boolean release() {
		
		// Stops and joins the worker thread before the track is released, so the thread never
		// writes to a released track.
		stop();
		releaseAudioTrack();
		mBReady = false;
		setPlayState(PlayState.MPS_UNINIT);
		return true;
	}

	/**
	 * 实例化AudioTrack 声明读取音频缓冲的最小长度，
	 */

		public boolean prepare(){
			
		// Does nothing when already prepared; a failure while creating the track returns false and
		// leaves the player unprepared.
		if (!mBReady) {
			try {
				createAudioTrack();
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			mBReady = true;
			setPlayState(PlayState.MPS_PREPARE);
		}
		
		return true;
	}

	public boolean play() {
		
		boolean ret = false;

		if (mBReady) {
			// From PREPARE, playback starts at offset 0; from PAUSE, it resumes at the saved
			// offset; while playing or in another state, nothing changes but the call still
			// returns true.
			switch (mPlayState) {
			case PlayState.MPS_PREPARE:
				mPlayOffset = 0;
				setPlayState(PlayState.MPS_PLAYING);
				startThread();
				break;
			case PlayState.MPS_PAUSE:
				setPlayState(PlayState.MPS_PLAYING);
				startThread();
				break;

			default:
				break;
			}

			ret = true;
		}

		return ret;

	}

	/**
	 * 暂停播放
	 * 
	 * @return 是否已初始化
	 */
	public boolean pause() {
		boolean ret = false;
		if (!mBReady) {
			ret = false;
		} else {
			if (mPlayState == PlayState.MPS_PLAYING) {
				setPlayState(PlayState.MPS_PAUSE);
				stopThread();
			}
			ret = true;
		}

		return ret;
	}

	/**
	 * 停止播放
	 */
	public boolean stop() {
		boolean ret = false;
		if (!mBReady) {
			ret = false;
		} else {
			// The state returns to PREPARE before the thread is joined, so the next play starts
			// again at offset 0.
			setPlayState(PlayState.MPS_PREPARE);
			stopThread();
			ret = true;
		}

		return ret;

	}

	/**
	 * 释放AudioTrack
	 */
	private void releaseAudioTrack() {

		if (null != mAudioTrack) {
			mAudioTrack.stop();
			mAudioTrack.release();
			mAudioTrack = null;
		}
	}

	/**
	 * 上层状态处理，下层处理完毕，通知上层
	 */
	private synchronized void setPlayState(int state) {
		// Synchronized because the worker thread changes state through onPlayComplete while the
		// caller's thread uses play, pause and stop.
		mPlayState = state;
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage(STATE_MSG_ID);
			msg.obj = mPlayState;
			msg.sendToTarget();
		}

	}

	/**
	 * 播放内部实现，内部开辟播放线程
	 */
	private void startThread() {
		// Only one worker thread exists at a time; a second play while one runs does not start
		// another.
		if (null == mPlayAudioThread) {
			mThreadExitFlag = false;
			mPlayAudioThread = new PlayAudioThread();
			mPlayAudioThread.start();
		}
	}

	/**
	 * 暂停播放的内部实现
	 */
	private void stopThread() {
		// Sets the exit flag and waits until the thread has seen it (its current write returns), so
		// a new thread or a release never meets the old one.
		Thread thread = mPlayAudioThread;
		if (null != thread) {
			mThreadExitFlag = true;
			try {
				thread.join();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			mPlayAudioThread = null;
		}
	}

	/**
	 * 内部实现，Audio 具体类播放音频
	 */
	class PlayAudioThread extends Thread {
		public void run() {

			// Each pass seeks to mPlayOffset, reads a full buffer and writes it, then advances by
			// the buffer length even when read returned fewer bytes.
			mAudioTrack.play();
			while (true) {

				// The flag is checked once per buffer, so stopThread waits at most for one read
				// and one blocking write.
				if (mThreadExitFlag) {
					break;
				}
				try {
					raf.seek(mPlayOffset);
					raf.read(buffer);
					mAudioTrack.write(buffer, 0, buffer.length);
					
					mPlayOffset += buffer.length;
				} catch (Exception e) {
					e.printStackTrace();
					onPlayComplete();
					break;
				}
				// Playback ends once the offset reaches the file length, e.g. a 10000-byte file
				// with a 4096-byte buffer stops after offsets 4096, 8192 and 12288.
				if (mPlayOffset >= file.length()) {
					onPlayComplete();
					break;
				}
				if (seekBar!=null) {
					 handler.sendEmptyMessage(0);
				}
			}

			mAudioTrack.stop();
			Log.d(TAG, "PlayAudioThread complete...");
		}
	}

	/**
	 * 创建AudioTrack,设置播放参数，采样频率，单声道/立体声，16位编码。 得到读写最小缓冲区长度与总播放缓冲buffer的大小为2倍read缓冲区
	 */
	private void createAudioTrack() throws Exception {

		// The read buffer equals the minimum buffer size in bytes for these parameters, and the
		// same size is given to the track; a width or format the device rejects throws and makes
		// prepare return false.
		int minBufSize = AudioTrack.getMinBufferSize(
				mAudioParam.mFrequency,
				mAudioParam.mChannel, 
				mAudioParam.mSampBit);
		mPrimePlaySize = minBufSize * 2;
		buffer = new byte[minBufSize];

		/* 通过AudioTrack来播放 */
		mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 
				mAudioParam.mFrequency,
				mAudioParam.mChannel,
				mAudioParam.mSampBit,
				minBufSize,
				AudioTrack.MODE_STREAM);
	}

	private void synAudio(byte[] recordAdudio) {

	}

	/**
	 * Byte position of the next read in the file; the worker thread advances it and the inner
	 * handler reads it for progress.
	 */
	public int mPlayOffset = 0; // 已经写入的播放器数据，用于 计算播放完成
	private int mPlayState = PlayState.MPS_UNINIT; // 播放器记录当前播放状态，上层可以根据状态来简化逻辑

	/**
	 * @return 已经写入实际播放器多少，用于 进度调节，暂停
	 */
	public int getAudioCrrentOffset() {
		return mPlayOffset;
	}

	public int getPrimePlaySize() {
		return mPrimePlaySize;
	}

	@Override
	public void onPlayComplete() {
		mHandler.sendEmptyMessage(STATE_END);
		if (seekBar!=null) {
			seekBar.setProgress(0);
		}
		mPlayAudioThread = null;
		if (mPlayState != PlayState.MPS_PAUSE) {
			setPlayState(PlayState.MPS_PREPARE);
		}
	}
}
