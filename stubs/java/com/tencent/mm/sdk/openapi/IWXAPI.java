// Stand-in for the WeChat Open SDK, written for this project: only what the app calls.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	/** 没有微信客户端可以接收：请求被接受，返回 true */
	boolean sendReq(BaseReq req);
}
