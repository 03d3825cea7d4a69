// Stand-in for the Tencent QQ Open SDK, written for this project: only what the app calls.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

/** 登录在本机完成：主线程回调 openid 和 access_token（见 QQToken） */
public class Tencent {
	private final QQToken token;

	private Tencent(Context context) {
		token = new QQToken(context);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		// Unlike the real SDK, no QQ authorization screen opens: the listener gets a local result
		// with a fixed expires_in.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				try {
					JSONObject o = new JSONObject();
					o.put("openid", token.login());
					o.put("access_token", token.getAccessToken());
					o.put("expires_in", "7776000");
					listener.onComplete(o);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
		return 0;
	}

	public String getOpenId() {
		return token.getOpenId();
	}
}
