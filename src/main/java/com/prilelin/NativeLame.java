package com.prilelin;

/**
 * JNI 接口
 * 将音频文件转为mp3格式
 */
public class NativeLame {
	
	public native void convert(String oldName, String newName);

}
