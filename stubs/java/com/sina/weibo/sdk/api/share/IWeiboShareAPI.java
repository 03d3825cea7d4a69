// Stand-in for the Sina Weibo Android SDK, written for this project: only what the app calls.
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {
	boolean registerApp();

	boolean checkEnvironment(boolean bShowDownloadDialog);

	boolean isWeiboAppSupportAPI();

	boolean sendRequest(BaseRequest request);

	/** 分享结果的 Intent 交给 handler.onResponse；不是结果的 Intent 返回 false */
	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
