/*
 * Callback that AudioPlayer calls when playback ends.
 */
package com.zs.player.audioplayer;

public interface IPlayComplete {
	void onPlayComplete();
}
