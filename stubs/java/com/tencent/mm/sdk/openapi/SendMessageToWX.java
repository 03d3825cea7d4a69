// Stand-in for the WeChat Open SDK, written for this project: only what the app calls.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req extends BaseReq {
		public static final int WXSceneSession = 0; // 好友
		public static final int WXSceneTimeline = 1; // 朋友圈

		public WXMediaMessage message;
		public int scene;
	}
}
