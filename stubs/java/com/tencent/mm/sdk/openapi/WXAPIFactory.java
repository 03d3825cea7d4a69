// Stand-in for the WeChat Open SDK, written for this project: only what the app calls.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	/** 没有微信客户端：最后一个送到"微信"的请求，供测试查看 */
	public static BaseReq lastReq;

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {
			public boolean registerApp(String id) {
				return true;
			}

			public boolean sendReq(BaseReq req) {
				lastReq = req;
				return true;
			}
		};
	}
}
