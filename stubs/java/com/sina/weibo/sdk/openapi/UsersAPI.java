// Stand-in for the Sina Weibo Android SDK, written for this project: only what the app calls.
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONException;
import org.json.JSONObject;

/** users/show：在主线程回调本机授权用户（见 LoginoutButton）的 JSON */
public class UsersAPI {
	public UsersAPI(Oauth2AccessToken accessToken) {
	}

	public void show(final long uid, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				JSONObject o = new JSONObject();
				try {
					o.put("id", uid);
					o.put("idstr", String.valueOf(uid));
					o.put("screen_name", "微博用户" + uid % 10000);
					o.put("avatar_large", ""); // 本机用户没有头像
				} catch (JSONException e) {
				}
				listener.onComplete(o.toString());
			}
		});
	}
}
