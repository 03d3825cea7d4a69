/*
 * Holds the three values that AudioPlayer passes to AudioTrack: sample rate, channel configuration
 * and sample encoding.
 */
package com.zs.player.audioplayer;

// 声音参数
public class AudioParam {

	public int mFrequency; // 录音频率，可以为8000hz或者11025hz等，不同的硬件设备这个值不同
	public int mChannel; // 录音通道，
	// AudioFormat.CHANNEL_CONFIGURATION_MONO绑定单声道，录制出来的是单声道；
	// CHANNEL_CONFIGURATION_STEREO绑定立体声，录制出来的是立体声
	public int mSampBit; // 录音编码(位深)，ENCODING_16BIT和8BIT，16BIT的位深优于8BIT

	public AudioParam() {
	}

}
