// Stand-in for the Sina Weibo Android SDK, written for this project: only what the app calls.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {
	/** 授权信息：本机授权用不到其中的内容 */
	public static class AuthInfo {
		public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		}
	}
}
