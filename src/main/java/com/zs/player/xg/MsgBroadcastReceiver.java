/*
 * Passes each broadcast this receiver gets to the one callback set through setOnMsgReceiver, so
 * the registering screen can refresh itself.
 */
package com.zs.player.xg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 新消息广播（"android.intent.action.new"）的接收者，由注册它的页面转给自己的回调去刷新。
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {

	/** 收到新消息 */
	public interface OnMsgReceiver {
		public void onReceiver();
	}

	private OnMsgReceiver onMsgReceiver;

	public void setOnMsgReceiver(OnMsgReceiver onMsgReceiver) {
		this.onMsgReceiver = onMsgReceiver;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A broadcast that arrives before any callback is set, or after it is set back to null, is
		// dropped without error.
		if (onMsgReceiver != null) {
			onMsgReceiver.onReceiver();
		}
	}
}
