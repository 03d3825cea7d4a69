/*
 * Player states that AudioPlayer stores and sends to the caller's handler.
 */
package com.zs.player.audioplayer;

public interface PlayState {

	public static final int MPS_UNINIT = 0; // 没有初始化，默认
	public static final int MPS_PREPARE = 1; // 已经初始化 player
	public static final int MPS_PLAYING = 2; // 开始播放
	public static final int MPS_PAUSE = 3; // 暂停播放
	
}
