/*
 * Builds the default AudioParam for AudioPlayer: 44100 Hz, stereo, 16-bit PCM.
 */
package com.zs.player.audioplayer;

import android.media.AudioFormat;

/**
 * 音频播放的助手类，简化AudioPlayer的使用
 * 
 */
public class AudioPlayerUtil {

	public static AudioParam getAudioParam() {

		AudioParam audioParam = new AudioParam();

		// 采样频率
		audioParam.mFrequency = 44100;
		// 立体声
		audioParam.mChannel = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
		// 录音编码(位深)，ENCODING_16BIT和8BIT，16BIT的位深优于8BIT
		audioParam.mSampBit = AudioFormat.ENCODING_PCM_16BIT;

		return audioParam;
	}

}
