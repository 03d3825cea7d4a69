package com.zs.player.mircobo;

import com.zs.player.comm.DateFormatUtils;

import java.io.File;

public class RecordUtils {


	/**
	 * 根据pcm文件大小计算播放时间，单位为秒
	 *
	 * 参数：1、 文件大小 byte； 2、 单通道pcm默认大小 16bit；3、采样率 44100；4、 通道数 2
	 *
	 * 计算公式 =（文件大小 x 8bit）/（单通道编码bit x 采样率 x 通道数）
	 * @param fileSize
	 * @return 返回音频时长，单位为秒
	 */
	public static long getPcmTimeSpan(long fileSize) {

		// Integer division truncates toward zero: 176,400 bytes per second of 16-bit 44.1 kHz
		// stereo, so 352,800 bytes gives 2 and 352,799 gives 1. Negative input is not guarded.
		return (fileSize* 8)/(16*44100*2);
	}

	/**
	 * 根据pcm文件大小计算播放时间，单位为秒
	 *
	 * 参数：1、 文件大小 byte； 2、 单通道pcm默认大小 16bit；3、采样率 44100；4、 通道数 2
	 *
	 * 计算公式 =（文件大小 x 8bit）/（单通道编码bit x 采样率 x 通道数）
	 * @param filePath
	 * @return 返回音频时长，单位为秒
	 */
	public static long getPcmTimeSpan(String filePath){
		long size = 0;
		File file = new File(filePath);
		// A new File is never null, so this branch always runs; a missing file has length 0 and
		// yields 0 seconds.
		if(null!=file){
			size = file.length();
			// The variable is reused: it holds the byte count first and then the duration in
			// seconds, which is what gets returned.
			size = getPcmTimeSpan(size);
		}
		return size;
	}



	public static String secondsToMinute(int pastTime, int type){
		String str = "";
		int min =pastTime/60;
		int second = pastTime%60;
		// Any type other than 0 or 1 returns the empty string.
		switch(type){
		case 0:
			// Seconds are not zero-padded: 65 gives 1'5''.
			str = min+"'"+second+"''";
			break;
		case 1:
			// Seconds are scaled to milliseconds in int arithmetic, so pastTime above about
			// 2,147,483 overflows before formatting.
			str=DateFormatUtils.formatTime(pastTime*1000);
			break;
		}
		return str;
	}
	/***
	 *
	 * 参数类型:秒
	 * @param pastTime
	 * @return
	 */
	public static String secondsToMinute(long pastTime){
		// Here the multiplication is done in long, so large second counts do not overflow the way
		// the int overload can.
		return DateFormatUtils.formatTime(pastTime*1000);
	}
	
	public static String secondsToMinuteByReverse(int current,int pastTime, int type){
		String str = "";
		// A negative difference gives negative minutes and seconds, since Java division and
		// remainder keep the dividend's sign: -65 gives -1'-5''.
		int time = current-pastTime;
		int min =time/60;
		int second = time%60;
		switch(type){
		case 0:
			str = min+"'"+second+"''";
			break;
		case 1:
			str = min+":"+second;
			break;
		}
		return str;
	}
}
