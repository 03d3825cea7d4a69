// Stand-in for the Sina Weibo Android SDK, written for this project: only what the app calls.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
	/** 0 成功，1 取消，2 失败 */
	public int errCode;
}
