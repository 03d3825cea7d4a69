/*
 * Reads and writes app settings in one private preferences file named "config". Each setter writes
 * with commit, which blocks until the write is done, so a value is stored when the call returns.
 */
package com.http.opensourcesdk;

import android.content.Context;
import android.content.SharedPreferences;

/** 应用设置的读写 (一个 SharedPreferences 文件) */
public class SharedPreferencesUtil {
	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences("config", Context.MODE_PRIVATE);
	}

	public static boolean getSPBoolean(Context context, String key, boolean defValue) {
		return sp(context).getBoolean(key, defValue);
	}

	public static void setSPBoolean(Context context, String key, boolean value) {
		sp(context).edit().putBoolean(key, value).commit();
	}

	public static int getSPInt(Context context, String key) {
		// Unset keys read as 0. LoadingActivity relies on this to send a first launch to the guide
		// screen.
		return sp(context).getInt(key, 0);
	}

	public static void setSPInt(Context context, String key, int value) {
		sp(context).edit().putInt(key, value).commit();
	}

	/** 没有时返回 null */
	public static String getSPString(Context context, String key) {
		return sp(context).getString(key, null);
	}

	public static void setSPString(Context context, String key, String value) {
		sp(context).edit().putString(key, value).commit();
	}
}
