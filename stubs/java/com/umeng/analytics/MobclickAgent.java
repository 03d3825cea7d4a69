// Stand-in for the Umeng analytics SDK, written for this project: only what the app calls.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

/** 统计事件：不上报，什么也不做 */
public class MobclickAgent {
	public static void onEvent(Context context, String eventId) {
	}

	public static void onEventValue(Context context, String eventId, Map<String, String> map, int value) {
	}
}
