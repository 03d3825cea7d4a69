/*
 * Declares only native methods, with no Java logic: an MP3 path and start time go in, short sample
 * buffers get filled, and int results come back.
 */
package com.prilelin;

/**
 * Mp3文件解码 JNI 接口
 */
public class NativeMP3Decoder {
	private int ret;

	public native int initAudioPlayer(String mp3File,int begtime);

	public native int getAudioBuf(short[] buf, int buflen);
	public native int initMp3PCM(String mp3file,String pcmfile);

	public native int getAudioSamplerate();

	public native void closeAduioFile();

}
