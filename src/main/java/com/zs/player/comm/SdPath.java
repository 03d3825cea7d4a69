/*
 * Builds absolute paths under the external storage root for recording and mix files, from folder
 * names held in public static fields. The MP3, info and cover getters first call
 * SdCardUtil.createDIR on the mix folder; the PCM getter does not create its tmp folder.
 */
package com.zs.player.comm;

import android.os.Environment;

import com.prilelin.utils.SdCardUtil;

public class SdPath {

	public static String baseFilePath = Environment.getExternalStorageDirectory().getAbsolutePath();
	public static String record_creat_baseFolder = "ZSRED";
	/**
	 * Computed once at class load, so reassigning record_creat_baseFolder afterwards does not
	 * change this or the mix folder path.
	 */
	public static String record_baseTmpFolder = record_creat_baseFolder + "/" + "tmp";
	public static String record_baseMixFolder = record_creat_baseFolder + "/" + "mix";

	
	/**
	 * 获取混音后的PCM结果
	 */
	public static String getMixResultPCMPath(){
		return baseFilePath+"/"+record_baseTmpFolder+"/"+"resultMix.pcm";
	}
	
	
	/**
	 * 获取混音后的结果
	 */
	public static String getMixResultMP3Path(String titleIndex){
		SdCardUtil.createDIR(record_baseMixFolder);
		// For example, titleIndex "3" gives root + "/ZSRED/mix/3.mp3".
		return baseFilePath+"/"+record_baseMixFolder+"/"+titleIndex+".mp3";
	}
	
	
	/**
	 * 获取混音后的结果
	 */
	public static String getMixResultMP3InfoPath(){
		SdCardUtil.createDIR(record_baseMixFolder);
		return baseFilePath+"/"+record_baseMixFolder+"/"+"mixInfo"+".dat";
	}
	/**
	 * 获取混音后的结果（歌曲封面）
	 */
	public static String getMixResultMP3Cover(String titleIndex){
		SdCardUtil.createDIR(record_baseMixFolder);
		return baseFilePath+"/"+record_baseMixFolder+"/"+titleIndex+".png";
	}
}
