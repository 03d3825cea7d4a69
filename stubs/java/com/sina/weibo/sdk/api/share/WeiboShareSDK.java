// Stand-in for the Sina Weibo Android SDK, written for this project: only what the app calls.
package com.sina.weibo.sdk.api.share;

import android.content.Context;
import android.content.Intent;

/**
 * 没有微博客户端：本机充当客户端，接受分享并像客户端一样把结果发回本应用：
 * action ACTION_SDK_REQ_ACTIVITY 的 Intent（包名为本应用），由声明了该 action 的 Activity
 * （singleTop 时走 onNewIntent）交给 handleWeiboResponse。
 */
public class WeiboShareSDK {
	public static final String ACTION_SDK_REQ_ACTIVITY = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";

	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {
			public boolean registerApp() {
				return true;
			}

			public boolean checkEnvironment(boolean bShowDownloadDialog) {
				return true;
			}

			public boolean isWeiboAppSupportAPI() {
				return true;
			}

			public boolean sendRequest(BaseRequest request) {
				Intent intent = new Intent(ACTION_SDK_REQ_ACTIVITY);
				intent.setPackage(context.getPackageName());
				intent.putExtra("_weibo_resp_errcode", 0);
				context.startActivity(intent);
				return true;
			}

			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra("_weibo_resp_errcode")) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra("_weibo_resp_errcode", 2);
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
