// Stand-in for the Tencent QQ Open SDK, written for this project: only what the app calls.
package com.tencent.connect.auth;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * QQ 登录状态。没有 QQ 客户端可用，openid 在本机生成一次后保存（同一安装再次登录得到同一 openid），
 * access_token 每次登录新生成，注销时清除。所有实例共用同一份 SharedPreferences。
 */
public class QQToken {
	private final SharedPreferences sp;

	public QQToken(Context context) {
		sp = context.getApplicationContext().getSharedPreferences("tencent_standin", Context.MODE_PRIVATE);
	}

	public String getOpenId() {
		return sp.getString("openid", null);
	}

	public String getAccessToken() {
		return sp.getString("access_token", null);
	}

	public boolean isSessionValid() {
		return getAccessToken() != null;
	}

	/** 登录：返回 openid，并生成新的 access_token */
	public String login() {
		String openid = getOpenId();
		if (openid == null) {
			openid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		}
		sp.edit().putString("openid", openid)
				.putString("access_token", UUID.randomUUID().toString().replace("-", "").toUpperCase()).commit();
		return openid;
	}

	public void logout() {
		sp.edit().remove("access_token").commit();
	}
}
