/*
 * Shares a web page to WeChat: the constructor creates and registers the IWXAPI handle for the app
 * id in MyApplication, and shareWebPage wraps url, title, description and thumbnail into a request
 * for either a chat or Moments.
 */
package com.zs.player.thirdparty;

import android.content.Context;

import com.brariren.MyApplication;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 微信分享<br/>
 * 分享网页到微信好友或朋友圈
 */
public class WeChat {

	public IWXAPI api;

	public Context iContext;

	public WeChat(Context context) {
		iContext = context;
		api = WXAPIFactory.createWXAPI(iContext, MyApplication.Wx_App_Id);
		api.registerApp(MyApplication.Wx_App_Id);// 将应用注册到微信
	}

	/**
	 * 分享网页，thumb 为缩略图的 JPEG 数据；isFriends 为 true 分享给好友，否则分享到朋友圈
	 */
	public void shareWebPage(String url, String title, String description, byte[] thumb, boolean isFriends) {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = url;

		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = description;
		msg.thumbData = thumb;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// 用transaction唯一标识一个请求
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// true sends to a chat (WXSceneSession), false to the Moments timeline.
		req.scene = isFriends ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}
}
