/*
 * Remembers the last login's username and third-party id in a private preferences file. It also
 * keeps them in static fields that any instance's constructor reloads.
 */
package com.http.opensourcesdk;

import android.content.Context;
import android.content.SharedPreferences;

/** 上次登录的用户名 / 第三方id, 构造时从 SharedPreferences 读入静态字段 */
public class CommonDataSave {
	private static final String PREFS = "CommonDataSave";
	public static String lastLoginUsername;
	public static String lastLoginThirdId;

	public CommonDataSave(Context context) {
		SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// An absent value reads as an empty string, not null.
		lastLoginUsername = sp.getString("lastLoginUsername", "");
		lastLoginThirdId = sp.getString("lastLoginThirdId", "");
	}

	public static void saveLastLoginUsername(Context context, String username) {
		lastLoginUsername = username;
		// The field changes first, then the preference is written with commit, which blocks until
		// the write is done.
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("lastLoginUsername", username).commit();
	}

	public static void saveLastLoginThirdId(Context context, String thirdId) {
		lastLoginThirdId = thirdId;
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("lastLoginThirdId", thirdId).commit();
	}
}
