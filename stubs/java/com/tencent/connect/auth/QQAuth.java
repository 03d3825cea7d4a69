// Stand-in for the Tencent QQ Open SDK, written for this project: only what the app calls.
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {
	private final QQToken token;

	private QQAuth(Context context) {
		token = new QQToken(context);
	}

	public static QQAuth createInstance(String appId, Context context) {
		return new QQAuth(context);
	}

	public QQToken getQQToken() {
		return token;
	}

	public boolean isSessionValid() {
		return token.isSessionValid();
	}

	public void logout(Context context) {
		token.logout();
	}
}
