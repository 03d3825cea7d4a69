// Stand-in for the Tencent QQ Open SDK, written for this project: only what the app calls.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/** 取已登录的本机 QQ 用户资料，在主线程回调 */
public class UserInfo {
	private final QQToken token;

	public UserInfo(Context context, QQToken token) {
		this.token = token;
	}

	public void getUserInfo(final IUiListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				String openid = token.getOpenId();
				if (!token.isSessionValid()) {
					listener.onError(new UiError(100030, "未登录", null));
					return;
				}
				try {
					JSONObject o = new JSONObject();
					// The nickname and empty avatar are built locally here, whereas the QQ SDK
					// fetches the user's profile from its server.
					o.put("nickname", "QQ用户" + openid.substring(0, 6));
					o.put("figureurl_qq_2", ""); // 本机用户没有头像
					listener.onComplete(o);
				} catch (JSONException e) {
					listener.onError(new UiError(-1, e.getMessage(), null));
				}
			}
		});
	}
}
