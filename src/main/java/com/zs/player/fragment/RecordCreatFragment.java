/*
 * Records microphone takes as raw PCM files while one of two chosen background tracks may play,
 * then mixes everything into one PCM file and opens the editor. Starting a track or a take starts
 * two timers. One adds a snapshot of the playing track, the current take and the music volume to
 * RBIArray every ConstantConfigure.timerSpace. The other counts seconds for the seek bar and ends
 * the session at totalTime. When the session ends, readyGo replays the snapshots in order on a
 * worker thread, reading one interval of bytes from songA.pcm, songB.pcm and the take file for
 * each snapshot. Handler messages carry worker-thread events back to the UI thread, and
 * clearAllRecordState resets everything for the next session.
 */
package com.zs.player.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilelin.NativeMP3Decoder;
import com.prilelin.utils.ConstantConfigure;
import com.prilelin.utils.MixedPCM;
import com.prilelin.utils.Player;
import com.prilelin.utils.SdCardUtil;
import com.zs.player.R;
import com.zs.player.RecordCheckMusicActivity;
import com.zs.player.RecordEditActivity;
import com.zs.player.comm.SdPath;
import com.zs.player.customview.SelectPicPopupWindowActivity;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.waveform.PcmWaveform;
import com.brariren.BaseActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class RecordCreatFragment extends Fragment {

	/**
	 * Request codes for the two music pickers. The cover picker uses request code 0.
	 */
	public static final int FIRST_MUSIC = 100;
	public static final int SECOND_MUSIC = 101;
	/**
	 * Message codes for handler; worker and timer threads send them so that the UI work runs on
	 * the main thread.
	 */
	private static final int Handler_StartMix = 0;
	private static final int Handler_EndMix = 1;
	private static final int Handler_RecordTimer = 2;
	private static final int Handler_Mp3_To_Pcm_Start = 3;
	private static final int Handler_Mp3_To_Pcm_End = 4;

	/**
	 * Keys of each snapshot map in RBIArray. A key is absent when that state did not hold at the
	 * tick.
	 */
	private static final String song_name = "songName";
	private static final String state_song = "song";
	private static final String state_record = "recording";
	private static final String state_volume = "recordVolume";
	private static final String record_name = "recordName";
	
	/**
	 * Recording format: 44.1 kHz, stereo, 16 bit. readyGo's byte rate of 1411200 bits per second
	 * is 44100 × 2 channels × 16 bits of this format.
	 */
	private static int sampleRateInHz = 44100;
	private static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
	private static int audioFormat = AudioFormat.ENCODING_PCM_16BIT;

	private View contentView;
	private Button firstMusicAddBtn;
	private Button firstPlayBtn;
	private Button secondMusicAddBtn;
	private Button secondPlayBtn;
	private Button recordBtn;
	private Button finishBtn;
	private ImageView coverImageView;
	private TextView firstBgMusicTextView;
	private TextView secondBgMusicTextView;
	private TextView orderOne;
	private TextView orderTwo;
	private SeekBar seekBar;
	private TimerTask task = null;
	private Timer timer = null;
	/**
	 * One snapshot per timer tick, in time order. readyGo turns each entry into one interval of
	 * output audio.
	 */
	private ArrayList<HashMap<String, Object>> RBIArray = new ArrayList<HashMap<String, Object>>();

	private boolean isFirstMusic = false;
	private boolean isSecondMusic = false;
	private boolean isRecording = false;
	/**
	 * True from the first initTimer until clearAllRecordState. While it is set the music pickers
	 * do nothing, and the finish button mixes instead of showing a toast. Being static, it is
	 * shared by every instance.
	 */
	public static boolean isStartTimer = false;
	private String PlayerVolume = "0";
	private String firstBgMusicPath;
	private String firstBgMusicName;
	private String secondBgMusicPath;
	private String secondBgMusicName;
	/**
	 * Full path of the current take, copied into each snapshot taken while recording.
	 */
	private String recordFileName = "";
	/**
	 * Music stream volume saved when a take starts and restored when the take ends.
	 */
	private float beforRecordVolume = 0;
	private String baseRecordName = "zsStoryRecord";
	/**
	 * Take number that names the file zsStoryRecord<index>.pcm. It goes up after each take and
	 * returns to 1 on reset.
	 */
	private int recordFileNameIndex = 1;

	private AudioManager mAudioManager;
	public Player firstMediaPlayer = null;
	public Player secondMediaPlayer = null;
	SdCardUtil scu = new SdCardUtil();
	private Bitmap photo = null;
	private AudioRecord audioRecord;
	private int audioSource = MediaRecorder.AudioSource.MIC;
	private int bufferSizeInBytes = 0;
	/**
	 * Toggled by the record button. The writer thread keeps reading while it is true.
	 */
	private boolean isRecord = false;
	byte[] audiodata;
	PcmWaveform clsOscilloscope = null;
	Paint mPaint;
	SurfaceView energy;
	Timer recordTimer = null;
	TimerTask recordTask = null;
	/**
	 * Seconds elapsed. The record timer thread increments it, and the UI thread reads it in
	 * updateRecordTimer.
	 */
	private int progressInt = 0;
	/**
	 * Session length in seconds: 300 is the "5'0''" shown at start.
	 */
	int totalTime = 300;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// initView must run first because it looks up views in contentView, including the waveform
		// surface.
		contentView = inflater.inflate(R.layout.fragment_record_creat,
				container, false);
		initView();

		initAudioManager();
		creatAudioRecord();
		initFirstMediaPlayer();
		initSecondMediaPlayer();

		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Stops the app's music service so its playback does not overlap with this screen.
		Music_Play_pause();
	}

	/**
	 * The recorder and the two players that onCreateView made are freed with the view; a session
	 * still running ends first, as the back button ends it.
	 */
	@Override
	public void onDestroyView() {
		if (isStartTimer) {
			clearAllRecordState();
		}
		if (audioRecord != null) {
			audioRecord.release();
		}
		firstMediaPlayer.mediaPlayer.release();
		secondMediaPlayer.mediaPlayer.release();
		super.onDestroyView();
	}

	private void Music_Play_pause() {
		// The exit broadcast is sent only when PlayerService reports that it is playing.
		if (PlayerService.isPlaying) {
			Intent intent = new Intent(
					PlayerService.ACTION_BUTTON);
			intent.putExtra(PlayerService.INTENT_BUTTONID_TAG, PlayerService.BUTTON_EXIT_MSGID);
			getActivity().sendBroadcast(intent);
		}
	}

	private void initView() {
		firstMusicAddBtn = (Button) contentView
				.findViewById(R.id.firstMusic_addBtn);
		secondMusicAddBtn = (Button) contentView
				.findViewById(R.id.secondMusic_addBtn);
		coverImageView = (ImageView) contentView.findViewById(R.id.cover);
		firstBgMusicTextView = (TextView) contentView
				.findViewById(R.id.firstMusic_name);
		secondBgMusicTextView = (TextView) contentView
				.findViewById(R.id.secondMusic_name);
		seekBar = (SeekBar) contentView.findViewById(R.id.seekbar);
		orderOne = (TextView) contentView.findViewById(R.id.orderOne);
		orderTwo = (TextView) contentView.findViewById(R.id.orderTwo);
		firstPlayBtn = (Button) contentView.findViewById(R.id.firstPlayBtn);
		secondPlayBtn = (Button) contentView.findViewById(R.id.secondPlayBtn);
		recordBtn = (Button) contentView.findViewById(R.id.recordBtn);
		finishBtn = (Button) contentView.findViewById(R.id.finishBtn);
		// Elapsed and remaining labels start at 0 and at totalTime.
		initRecordTimeText(orderOne, orderTwo, "0'0''", "5'0''");
		
		initWaveform();

		coverImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(),
						SelectPicPopupWindowActivity.class);
				// The picked bitmap comes back in onActivityResult under request code 0.
				startActivityForResult(intent, 0);
				getActivity().overridePendingTransition(
						R.anim.push_start_bottom_in,
						R.anim.push_start_buttom_out);
			}
		});
		firstMusicAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While a session runs the picker does nothing, so songA.pcm and songB.pcm keep
				// matching the snapshots already taken.
				if (!isStartTimer) {
					startActivityForResult(new Intent(getActivity(),
							RecordCheckMusicActivity.class), FIRST_MUSIC);
				}
			}
		});

		firstBgMusicTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isStartTimer) {
					startActivityForResult(new Intent(getActivity(),
							RecordCheckMusicActivity.class), FIRST_MUSIC);
				}
			}
		});

		secondMusicAddBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isStartTimer) {
					startActivityForResult(new Intent(getActivity(),
							RecordCheckMusicActivity.class), SECOND_MUSIC);
				}
			}
		});

		secondBgMusicTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isStartTimer) {
					startActivityForResult(new Intent(getActivity(),
							RecordCheckMusicActivity.class), SECOND_MUSIC);
				}
			}
		});

		firstPlayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Nothing happens until a track has been chosen. At most one track plays at a
				// time: starting this one pauses the other, so each snapshot names at most one
				// song.
				if (firstBgMusicPath != null) {
					if (firstMediaPlayer.mediaPlayer.isPlaying()) {
						firstMediaPlayer.pause();
						isFirstMusic = false;
						firstPlayBtn
								.setBackgroundResource(R.drawable.record_creat_play);
					} else {
						if (secondMediaPlayer.mediaPlayer.isPlaying()) {
							secondMediaPlayer.pause();
							isSecondMusic = false;
							secondPlayBtn
									.setBackgroundResource(R.drawable.record_creat_play);
						}
						firstMediaPlayer.play();
						isFirstMusic = true;
						
						// The first play of a session starts both timers. Later plays only resume
						// playback.
						if (!isStartTimer) {
							initTimer();
						}
						
						firstPlayBtn
								.setBackgroundResource(R.drawable.record_creat_pause);
					}

				}

			}
		});

		secondPlayBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same as the first track's button, with the roles of the two players swapped.
				if (secondBgMusicPath != null) {
					if (secondMediaPlayer.mediaPlayer.isPlaying()) {
						secondMediaPlayer.pause();
						isSecondMusic = false;
						secondPlayBtn
								.setBackgroundResource(R.drawable.record_creat_play);
					} else {
						if (firstMediaPlayer.mediaPlayer.isPlaying()) {
							firstMediaPlayer.pause();
							isFirstMusic = false;
							firstPlayBtn
									.setBackgroundResource(R.drawable.record_creat_play);
						}
						secondMediaPlayer.play();
						isSecondMusic = true;
						
						if (!isStartTimer) {
							initTimer();
						}
						
						secondPlayBtn
								.setBackgroundResource(R.drawable.record_creat_pause);
					}
				}
			}
		});

		
		recordBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag flips before startRecord so that the writer thread it spawns sees true.
				// On stop it is already false, so the thread's loop ends.
				isRecord = !isRecord;
				if (isRecord) {
					startRecord();
					
					if (!isStartTimer) {
						initTimer();
					}
					
					isRecording = true;
					// The take number is read here and by the writer thread, and it only changes
					// after stopRecord, so both resolve to the same zsStoryRecord<index>.pcm.
					beforRecordVolume = getAudioManagerVolume();
					setAudioManagerVolume(5);
					recordFileName = getCurrentRecordFilePath(recordFileNameIndex);
				} else {
					stopRecord();
					// The next take writes to a new file instead of overwriting this one.
					recordFileNameIndex++;
					isRecording = false;
					setAudioManagerVolume((int) beforRecordVolume);
				}

				setRecordBtnState(isRecording);
			}
		});
		
		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mixing needs a session; without one a toast asks the user to record.
				if (isStartTimer) {
					finishRecord();
				} else {
					((BaseActivity) getActivity()).showToast(getActivity(),
							"请录音");
				}

			}
		});
	}

	public void stopAllPlayer() {

		// Only a player that is playing is stopped. The chosen tracks, their labels and the button
		// icons are cleared either way, although the decoded songA.pcm and songB.pcm stay on disk.
		if (firstMediaPlayer != null && firstMediaPlayer.mediaPlayer.isPlaying()) {
			firstMediaPlayer.mediaPlayer.stop();
			isFirstMusic = false;
		}

		if (secondMediaPlayer != null && secondMediaPlayer.mediaPlayer.isPlaying()) {
			secondMediaPlayer.mediaPlayer.stop();
			isSecondMusic = false;
		}
		
		initAllBgMusicPlayer();
		
	}

	private void initAllBgMusicPlayer() {
		firstBgMusicPath = null;
		firstBgMusicName = null;
		secondBgMusicPath = null;
		secondBgMusicName = null;
		firstBgMusicTextView.setText("添加音乐");
		secondBgMusicTextView.setText("添加音乐");
		
		firstPlayBtn.setBackgroundResource(R.drawable.record_creat_play);
		secondPlayBtn.setBackgroundResource(R.drawable.record_creat_play);
	}

	private void setRecordBtnState(boolean recordState) {
		if (recordState) {
			recordBtn.setBackgroundResource(R.drawable.btn_record_creat_stop_click);
		} else {
			recordBtn.setBackgroundResource(R.drawable.btn_record_creat_start_click);
		}
	}
	
	private void initRecordTimeText(TextView timeOne,TextView timeTwo,String time_one,String time_two) {
		timeOne.setText(time_one);
		timeTwo.setText(time_two);
	}
	
	private void initRecordProgress(SeekBar seekBar) {
		seekBar.setProgress(0);
	}
	
	private void initcoverImageView() {
		
		photo = null;
		coverImageView.setImageResource(R.drawable.player_bigimg);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {

		case 0:
			if (data != null) {
				// The picker returns the image as a Bitmap extra named "data"; a null result
				// leaves the current cover.
				photo = data.getParcelableExtra("data");
				if (photo != null)
					coverImageView.setImageBitmap(photo);
			}
			break;

		case FIRST_MUSIC:

			if (data != null && data.getExtras() != null) {
				if (data.getExtras().getString("bg_music_path") != null) {
					firstBgMusicPath = data.getExtras()
							.getString("bg_music_path");
					
					// resultCode is not checked. Any result that carries a path loads that track
					// into the player.
					firstMediaPlayer.playUrl(firstBgMusicPath);
				}

				if (data.getExtras().getString("bg_music_name") != null) {
					firstBgMusicName = data.getExtras()
							.getString("bg_music_name");
					firstBgMusicTextView.setText(firstBgMusicName);
				}

				// Decoding starts only once both a path and a name are known. If only a name comes
				// back, an earlier path is reused. The fixed file name means a new choice
				// overwrites the previous PCM.
				if (firstBgMusicPath != null && firstBgMusicName != null) {
					File file = createMixFile(SdPath.record_baseTmpFolder,
							"songA.pcm");
					if (file != null) {
						Mp3ToPCM(firstBgMusicPath, file.getAbsolutePath());
					}
				}

			}

			break;

		case SECOND_MUSIC:

			if (data != null && data.getExtras() != null) {
				if (data.getExtras().getString("bg_music_path") != null) {
					secondBgMusicPath = data.getExtras().getString(
							"bg_music_path");
					
					secondMediaPlayer.playUrl(secondBgMusicPath);
				}

				if (data.getExtras().getString("bg_music_name") != null) {
					secondBgMusicName = data.getExtras().getString(
							"bg_music_name");
					secondBgMusicTextView.setText(secondBgMusicName);
				}

				// Same flow as the first track, writing to songB.pcm.
				if (secondBgMusicPath != null && secondBgMusicName != null) {
					File file = createMixFile(SdPath.record_baseTmpFolder,
							"songB.pcm");
					if (file != null) {
						Mp3ToPCM(secondBgMusicPath, file.getAbsolutePath());
					}
				}
			}

			break;

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void initRecordTimer() {
		recordTask = new TimerTask() {

			@Override
			public void run() {
				progressInt++;
				handler.sendEmptyMessage(Handler_RecordTimer);
			}
		};

		// A daemon timer that ticks once a second after a 100 ms delay. Each tick is sent to the
		// UI thread as Handler_RecordTimer.
		recordTimer = new Timer(true);
		recordTimer.schedule(recordTask, 100, 1000);
	}

	private void releaseRecordTimer() {
		if (recordTask != null) recordTask.cancel();
		if (recordTimer != null) recordTimer.cancel();
		recordTask = null;
		recordTimer = null;
		// Clearing progressInt makes the next session count from zero.
		progressInt = 0;
	}
	
	/**
	 * Runs on the UI thread once per second. Example: progressInt 75 and total 300 give a bar at
	 * 25% of its max, with labels "1'15''" and "3'45''". The multiply happens before the divide so
	 * that integer division does not drop to 0.
	 */
	private void updateRecordTimer(SeekBar seekBar, int totalTimeLenght) {
		
		// At the last second the session ends. finishRecord resets progressInt to 0, so the lines
		// below then draw the start position.
		if (progressInt == totalTimeLenght) {
			finishRecord();
		}
		
		if(seekBar != null) {
			seekBar.setProgress(seekBar.getMax() * progressInt / totalTimeLenght);
		    orderOne.setText(secondsToMinute(progressInt));
		    orderTwo.setText(secondsToMinuteByReverse(totalTimeLenght, progressInt));
		}
	}
	
	/**
	 * Minutes and seconds without zero padding: 65 gives "1'5''".
	 */
	private String secondsToMinute(int s) {
		int minutes = s / 60;
		int seconds = s % 60;
		return minutes+"'"+seconds+"''"; 
	}
	
	/**
	 * Time left: total 300 and s 65 give 235, shown as "3'55''".
	 */
	private String secondsToMinuteByReverse(int totalTimeLenght, int s) {
		int tmp = totalTimeLenght - s;
		int minutes = tmp / 60;
		int seconds = tmp % 60;
		return minutes+"'"+seconds+"''"; 
	}
	
	private void finishRecord() {
		// The order matters. The timers stop first, so no snapshot is added while the list is
		// mixed. Then the players stop and the take ends, which lets the writer thread close its
		// file before readyGo reads it.
		releaseTimer();
		stopAllPlayer();
		// A take still under way ends here, as the record button ends it.
		if (isRecord) {
			isRecord = false;
			setAudioManagerVolume((int) beforRecordVolume);
		}
		stopRecord();
		
		// Mixing runs off the UI thread. The two messages bracket it with a progress dialog, and
		// the second one opens the editor.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(Handler_StartMix);
				readyGo();
				handler.sendEmptyMessage(Handler_EndMix);

			}
		}).start();

	}
	
	/**
	 * Ends a session and returns the screen to its initial look. It touches views, so it runs on
	 * the UI thread, which is where Handler_EndMix calls it.
	 */
	public void clearAllRecordState() {
        releaseTimer();
        isRecording = false;
    	isStartTimer =false;
    	setRecordBtnState(isRecording);
    	// Releases the recorder and sets it to null; startRecord builds a new one for the next
    	// take.
    	close();
    	RBIArray.clear();
		// A new session writes its takes from zsStoryRecord1.pcm again.
		recordFileNameIndex = 1;
		initRecordTimeText(orderOne, orderTwo, "0'0''", "5'0''");
		initRecordProgress(seekBar);
		initcoverImageView();
    }
	
	private void creatAudioRecord() {
		// The smallest buffer the device allows for this format. The same size is used for every
		// read and handed to the waveform.
		bufferSizeInBytes = AudioRecord.getMinBufferSize(sampleRateInHz, channelConfig,
                audioFormat);
		audioRecord = new AudioRecord(audioSource, sampleRateInHz, channelConfig,
				audioFormat, bufferSizeInBytes);
	}

	private void startRecord() {
		Toast.makeText(getActivity(), "录音开始", Toast.LENGTH_SHORT).show();
        // After close the recorder is null, so it is rebuilt here.
        if (audioRecord == null) {
        	creatAudioRecord();
        }
		// Capture must start before the writer thread begins reading.
		audioRecord.startRecording();

		new Thread(new AudioRecordThread()).start();
		startWaveform();
	}

	/**
	 * Also called from finishRecord and close when no take is running. The writer thread ends
	 * through isRecord, not through this method.
	 */
	private void stopRecord() {
		Toast.makeText(getActivity(), "录音结束", Toast.LENGTH_SHORT).show();
		if (audioRecord != null) {
			audioRecord.stop();
		}
		stopWaveform();
	}

	/**
	 * Runs writeDateTOFile on its own thread for one take.
	 */
	class AudioRecordThread implements Runnable {
		@Override
		public void run() {
			writeDateTOFile();
		}
	}

	private void initWaveform() {
		clsOscilloscope = new PcmWaveform();
		energy = (SurfaceView) contentView.findViewById(R.id.music_record);
		
		// The surface is drawn above the window and made translucent so the green trace shows over
		// the layout.
		energy.setZOrderOnTop(true);
	    energy.getHolder().setFormat(PixelFormat.TRANSLUCENT);
	    
		mPaint = new Paint();
		mPaint.setColor(Color.GREEN);
		mPaint.setStrokeWidth(2);
	}

	private void startWaveform() {
		// The height is read at each start, after layout has given the view its size; the baseline
		// is set at the vertical middle.
		clsOscilloscope.baseLine = energy.getHeight() / 2;
		clsOscilloscope.Start(audioRecord, bufferSizeInBytes, energy, mPaint);
	}

	private void stopWaveform() {
		clsOscilloscope.Stop();
	}

	private void close() {
		if (audioRecord != null) {
			// Clearing the flag ends the writer loop before the recorder is released.
			isRecord = false;
			stopRecord();
			audioRecord.release();
			audioRecord = null;
		}

	}

	private void writeDateTOFile() {

		// The buffer is a field, refilled by every read and also passed to the waveform.
		audiodata = new byte[bufferSizeInBytes];
		
		FileOutputStream fos = null;
		try {
			SdCardUtil.createDIR(SdPath.record_baseTmpFolder);
			// The file is created by name inside record_baseTmpFolder. getCurrentRecordFilePath
			// must build the same location for readyGo to find the take.
			File file1 = SdCardUtil.createFile(SdPath.record_baseTmpFolder,
					getCurrentRecordFileName(recordFileNameIndex));
			 fos = new FileOutputStream(file1);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

		int readsize = 0;
		while (isRecord == true) {
			// The whole buffer is written even when read returns a short count or another negative
			// error code. Only ERROR_INVALID_OPERATION is skipped, and a take whose file could not
			// be opened writes nothing.
			readsize = audioRecord.read(audiodata, 0, bufferSizeInBytes);
			clsOscilloscope.write(audiodata, readsize);
			if (AudioRecord.ERROR_INVALID_OPERATION != readsize && fos != null) {
				try {
					fos.write(audiodata);

				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		try {
			// If opening the file failed, fos is still null here and there is nothing to close.
			if (fos != null) {
				fos.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void initFirstMediaPlayer() {
		firstMediaPlayer = new Player(null);
	}

	private void initSecondMediaPlayer() {
		secondMediaPlayer = new Player(null);
	}

	private void initAudioManager() {
		// AUDIO_SERVICE is reached through the activity instance, so the fragment must be attached
		// when this runs.
		mAudioManager = (AudioManager) ((BaseActivity) getActivity())
				.getSystemService(getActivity().AUDIO_SERVICE);

	}

	private void setAudioManagerVolume(int volume) {
		// Flags 0 change the music stream volume without showing the system volume panel.
		mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	private float getAudioManagerVolume() {
		// Returns the integer index as a float. For example, 5 becomes "5.0" in a snapshot, and
		// readyGo reads it back with Float.parseFloat.
		return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
	}

	/**
	 * Example: index 2 gives baseFilePath/record_baseTmpFolder/zsStoryRecord2.pcm. This full path
	 * goes into the snapshots.
	 */
	private String getCurrentRecordFilePath(int index) {
		return SdPath.baseFilePath + "/" + SdPath.record_baseTmpFolder + "/"
				+ baseRecordName + index + ".pcm";
	}
	
	private String getCurrentRecordFileName(int index) {
		return baseRecordName + index + ".pcm";
	}

	private void initTimer() {
		// The record timer starts with the flag, so both timers begin together. Both use daemon
		// threads.
		initRecordTimer();
		
		isStartTimer = true;
		task = new TimerTask() {

			@Override
			public void run() {
				recordRBI();
				Log.v("timer----", "timer----");

			}
		};
		timer = new Timer(true);
		// Snapshots start after ConstantConfigure.timerStart and repeat every
		// ConstantConfigure.timerSpace milliseconds.
		timer.schedule(task, ConstantConfigure.timerStart,
				ConstantConfigure.timerSpace);

	}

	/**
	 * Runs on the snapshot timer thread. The first track is checked before the second. A tick with
	 * no track and no take holds only the volume, and readyGo writes nothing for it.
	 */
	private void recordRBI() {

		HashMap<String, Object> rbiHash = new HashMap<String, Object>();
		if (isFirstMusic) {
			rbiHash.put(state_song, "1");
			rbiHash.put(song_name, firstBgMusicName);
		} else if (isSecondMusic) {
			rbiHash.put(state_song, "2");
			rbiHash.put(song_name, secondBgMusicName);
		} 
		
		if(isRecording) {
			rbiHash.put(state_record, "true");
			rbiHash.put(record_name, recordFileName);
		}
		
		PlayerVolume = getAudioManagerVolume() + "";
		rbiHash.put(state_volume, PlayerVolume);
		RBIArray.add(rbiHash);
	}

	private void releaseTimer() {
		// Cancels both timers. releaseRecordTimer also zeroes the elapsed seconds.
		if (task != null) task.cancel();
		if (timer != null) timer.cancel();
		task = null;
		timer = null;
		releaseRecordTimer();
	}
	
	
	/**
	 * Returns null when createFile throws; the music case checks for that before decoding.
	 */
	private File createMixFile(String dirpath, String filename) {
		File file = null;
		SdCardUtil.createDIR(dirpath);
		try {
			file = SdCardUtil.createFile(dirpath, filename);

		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}

	/**
	 * Turns the snapshots into resultMix.pcm, one lenParagraph-sized block per snapshot that has a
	 * take or a song.
	 */
	private void readyGo() {
		Log.v("RBIArray---", RBIArray.size() + "---" + RBIArray.toString());

		// bits per second of 44.1 kHz 16-bit stereo PCM, converted to bytes per timer interval
		int sampleSpd = 1411200;
		// Integer division, so the interval counts whole seconds: 1000 ms gives 1, and 1500 also
		// gives 1. With 1 second, lenParagraph is 1411200 × 1 / 8 = 176400 bytes, one second of
		// this PCM format.
		int timerInterval = ConstantConfigure.timerSpace / 1000;
		int lenParagraph = sampleSpd * timerInterval / 8;

		File fileSongA;
		File fileSongB;
		// Read positions in songA.pcm, songB.pcm and the current take. A song position advances
		// only on ticks that play that song, so a paused track resumes where it stopped.
		int PosSongA = 0;
		int PosSongB = 0;
		int PosRecord = 0;

		fileSongA = new File(SdPath.baseFilePath + "/"
				+ SdPath.record_baseTmpFolder + "/" + "songA.pcm");
		fileSongB = new File(SdPath.baseFilePath + "/"
				+ SdPath.record_baseTmpFolder + "/" + "songB.pcm");

		RandomAccessFile rSongA = null;
		RandomAccessFile rSongB = null;

		// A file that cannot be opened leaves its reader null.
		if (fileSongA != null) {
			try {
				rSongA = new RandomAccessFile(fileSongA, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}

		}

		if (fileSongB != null) {
			try {
				rSongB = new RandomAccessFile(fileSongB, "r");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}

		FileOutputStream resultOutput = null;
		File fileResult = createMixFile(SdPath.record_baseTmpFolder,
				"resultMix.pcm");

		try {
			resultOutput = new FileOutputStream(fileResult);
		} catch (FileNotFoundException e2) {
			e2.printStackTrace();
		}

		byte[] resultByt;
		byte[] audBuffer = new byte[lenParagraph];

		// Each snapshot is compared with the one before it to decide whether the take position
		// starts over.
		for (int i = 0; i < RBIArray.size(); i++) {
			String recordFileName = null;
			String songFileName = null;
			String volume = null;

			HashMap<String, Object> temPreHash = null;

			if (i > 0) {
				temPreHash = RBIArray.get(i - 1);
			}
			HashMap<String, Object> temHash = RBIArray.get(i);

			// The take position returns to 0 when the take file changes, or when a take follows a
			// tick without one.
			if (temPreHash != null) {
				if ((temPreHash.get(record_name) != null)
						&& (temHash.get(record_name) != null)) {
					if (!((temHash.get(record_name).toString())
							.equals(temPreHash.get(record_name).toString()))) {
						PosRecord = 0;
					}
				} else if ((temPreHash.get(record_name) == null)
						&& (temHash.get(record_name) != null)) {
					PosRecord = 0;
				}
			}

			if (temHash.get(record_name) != null) {
				recordFileName = temHash.get(record_name).toString();
			}

			if (temHash.get(song_name) != null) {
				songFileName = temHash.get(song_name).toString();
			}

			if (temHash.get(state_volume) != null) {
				volume = temHash.get(state_volume).toString();
			}

			// Three cases. A take with a song is mixed at the saved volume, a take alone is
			// copied, and a song alone is copied. Each buffer is freshly zeroed, so a short read
			// near a file's end leaves silence in the rest of the block.
			if (recordFileName != null) {

				if (songFileName != null) {

					if (temHash.get(state_song) != null) {
						if (temHash.get(state_song).toString().equals("1")) {
							Log.v("Mixed_music--first", "Mixed_music--first");
							byte[] bytesSongA = new byte[lenParagraph];
							try {
								rSongA.seek(PosSongA);
								rSongA.read(bytesSongA);
								PosSongA = PosSongA + lenParagraph;
							} catch (IOException e1) {
								e1.printStackTrace();
							}

							byte[] bytesRecord = new byte[lenParagraph];
							// The take file is reopened at PosRecord for every tick.
							File file = new File(recordFileName);

							if (file != null) {
								try {
									RandomAccessFile recordStream = new RandomAccessFile(
											file, "r");

									recordStream.seek(PosRecord);
									recordStream.read(bytesRecord);
									PosRecord = PosRecord + lenParagraph;

								} catch (FileNotFoundException e1) {
									e1.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							// Mixes one block of the take with one block of song A at the
							// snapshot's music volume.
							resultByt = MixedPCM.MixParagraphToByte(
									bytesRecord, bytesSongA,
									Float.parseFloat(volume));
							if (resultOutput != null) {
								try {
									resultOutput.write(resultByt);

								} catch (IOException e) {
									e.printStackTrace();
								}
							}

						} else if (temHash.get(state_song).toString().equals("2")) {
							byte[] bytesSongB = new byte[lenParagraph];
							try {
								rSongB.seek(PosSongB);
								rSongB.read(bytesSongB);
								PosSongB = PosSongB + lenParagraph;
							} catch (IOException e1) {
								e1.printStackTrace();
							}

							byte[] bytesRecord = new byte[lenParagraph];
							File file = new File(recordFileName);
							if (file != null) {
								try {
									RandomAccessFile recordStream = new RandomAccessFile(
											file, "r");

									recordStream.seek(PosRecord);
									recordStream.read(bytesRecord);
									PosRecord = PosRecord + lenParagraph;
								} catch (FileNotFoundException e1) {
									e1.printStackTrace();
								} catch (IOException e) {
									e.printStackTrace();
								}
							}

							// Same mix as above, with song B.
							resultByt = MixedPCM.MixParagraphToByte(
									bytesRecord, bytesSongB,
									Float.parseFloat(volume));
							if (resultOutput != null) {
								try {
									resultOutput.write(resultByt);

								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}
					}
				} else {
					
					// Take only: its block goes into the result unmixed.
					byte[] bytesRecord = new byte[lenParagraph];
					File file = new File(recordFileName);
					if (file != null) {
						try {
							RandomAccessFile recordStream = new RandomAccessFile(
									file, "r");

							recordStream.seek(PosRecord);
							recordStream.read(bytesRecord);
							PosRecord = PosRecord + lenParagraph;

						} catch (FileNotFoundException e1) {
							e1.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}

					if (resultOutput != null) {
						try {
							resultOutput.write(bytesRecord);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

			} else if (songFileName != null) {

				// Song only: if songA.pcm could not be opened, the position still advances and a
				// zero block (silence) is written.
				if (temHash.get(state_song).toString().equals("1")) {
					Log.v("only app first---", "only app first---");
					byte[] bytesSongA = new byte[lenParagraph];

					if (rSongA != null) {
						try {
							rSongA.seek(PosSongA);
							rSongA.read(bytesSongA);
							PosSongA = PosSongA + lenParagraph;
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					} else {
						PosSongA = PosSongA + lenParagraph;
					}

					if (resultOutput != null) {
						try {
							resultOutput.write(bytesSongA);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}

				} else if (temHash.get(state_song).toString().equals("2")) {
					Log.v("only app second---", "only app second---");
					byte[] bytesSongB = new byte[lenParagraph];

					if (rSongB != null) {
						try {
							rSongB.seek(PosSongB);
							rSongB.read(bytesSongB);
							PosSongB = PosSongB + lenParagraph;
						} catch (IOException e1) {
							e1.printStackTrace();
						}
					} else {
						PosSongB = PosSongB + lenParagraph;
					}

					if (resultOutput != null) {
						try {
							resultOutput.write(bytesSongB);

						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}

		}

		// Flushed and closed before Handler_EndMix opens the editor on this output.
		if (resultOutput != null) {
			try {
				resultOutput.flush();
				resultOutput.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

	}
	/**
	 * Closes the host activity only when no session is running.
	 */
	private void onFinish() {
		if (!isStartTimer) {
			getActivity().finish();
		}
	}
	NativeMP3Decoder MP3Decoder = null;

	private void Mp3ToPCM(final String mp3FilePath, final String mixFilePath) {

		// Each call makes a new decoder and keeps it in MP3Decoder.
		MP3Decoder = new NativeMP3Decoder();

		// Decoding runs off the UI thread, bracketed by messages that show and hide the progress
		// dialog. The native call writes into mixFilePath, songA.pcm or songB.pcm, which readyGo
		// reads later.
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(Handler_Mp3_To_Pcm_Start);

				MP3Decoder.initMp3PCM(mp3FilePath, mixFilePath);

				handler.sendEmptyMessage(Handler_Mp3_To_Pcm_End);

			}
		}).start();

	}

	/**
	 * Built with the no-argument constructor on the thread that creates the fragment, so messages
	 * are handled on that thread's looper. That thread is the UI thread in normal fragment
	 * creation.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case Handler_StartMix:
				((BaseActivity) getActivity()).showProgress();

				break;
			case Handler_EndMix:
				((BaseActivity) getActivity()).stopProgress();

				// The editor receives the cover bitmap, which may be null, and a marker extra. The
				// session state is then cleared on this same thread.
				Intent intent = new Intent(getActivity(),
						RecordEditActivity.class);
				intent.putExtra("CoverIMG", photo);
				intent.putExtra("Is_From_Creat", "Is_From_Creat");
				getActivity().startActivity(intent);
				
				clearAllRecordState();
				break;

			case Handler_RecordTimer:
				updateRecordTimer(seekBar,totalTime);
				break;
				
			case Handler_Mp3_To_Pcm_Start:
				((BaseActivity) getActivity()).showProgress();

				break;

			case Handler_Mp3_To_Pcm_End:
				((BaseActivity) getActivity()).stopProgress();


				break;

			default:
				break;
			}
		}
	};

	static {
		// Loads the native library once, when the class is first loaded, before any decoder call.
		System.loadLibrary("mad");

	}

}
