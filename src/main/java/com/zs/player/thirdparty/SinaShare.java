/*
 * Shares a web page to the Sina Weibo client. The constructor builds the SDK API object with the
 * static app key and registers it. shareMessage stores its arguments in public fields, checks the
 * client, and if the checks pass wraps the arguments in a WebpageObject sent as a single-message
 * request. The handler's message 0 repeats the same check-and-send using the fields shareMessage
 * last stored.
 */
package com.zs.player.thirdparty;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.exception.WeiboShareException;
import com.sina.weibo.sdk.utils.Utility;

/**
 * 新浪分享<br/>
 * 社会化SDK<br/>
 * 
 */
public class SinaShare {
	/**
	 * 新浪APP_KEY
	 */
	public static String SINA_APP_KEY = "YOUR_SINA_APP_KEY";

	/**
	 * Created once in the constructor; every share path goes through this object.
	 */
	public IWeiboShareAPI sinaWeiboShareSDK = null;

	public Context iContext;

	
	public SinaShare(Context context) {
		iContext = context;

		this.sinaWeiboShareSDK = WeiboShareSDK.createWeiboAPI(iContext,
				SINA_APP_KEY);
		// Registration runs right after creation, before any share call can use the API.
		sinaWeiboShareSDK.registerApp();// 将应用注册到微博客户端


	}

	/**
	 * Failures are shown as toasts rather than thrown: a failed environment check, an unsupported
	 * client, a WeiboShareException with its own message, or an IllegalStateException.
	 */
	public void shareMessage(String title, String des, Bitmap bitmap,
			String url, String defaultText) {
		// These copies let the handler resend the same share later without being given the
		// arguments again.
		this.title = title;
		this.des = des;
		this.bitmap = bitmap;
		this.url = url;
		this.defaultText = defaultText;

		try {

			// Both checks must pass before sending, and the first one that fails decides which
			// toast is shown.
			if (sinaWeiboShareSDK.checkEnvironment(true)) {
				if (sinaWeiboShareSDK.isWeiboAppSupportAPI()) {

					sendSingleMessage(title, des, bitmap, url, defaultText);

				} else {
					Toast.makeText(
							iContext,
							"微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本",
							Toast.LENGTH_SHORT).show();

				}
			} else {

				Toast.makeText(iContext, "新浪微博客户端异常", Toast.LENGTH_SHORT)
						.show();

			}
		} catch (WeiboShareException e) {
			e.printStackTrace();
			// Uses a long toast because it shows the SDK's own exception text.
			Toast.makeText(iContext, e.getMessage(), Toast.LENGTH_LONG).show();
		} catch (IllegalStateException e) {
			Toast.makeText(iContext, "新浪微博客户端异常", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Written by shareMessage and read by the handler, so they hold the most recent share
	 * requested.
	 */
	public String title, des, url, defaultText;

	public Bitmap bitmap;
	/**
	 * Created with the no-argument constructor, so it binds to the looper of the thread that
	 * constructs this object; only what 0 starts a send.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				try {

					if (sinaWeiboShareSDK.checkEnvironment(true)) {
						if (sinaWeiboShareSDK.isWeiboAppSupportAPI()) {

							sendSingleMessage(title, des, bitmap, url,
									defaultText);

						} else {
							Toast.makeText(
									iContext,
									"微博客户端不支持 SDK 分享或微博客户端未安装或微博客户端是非官方版本",
									Toast.LENGTH_SHORT).show();

						}
					} else {
						// This branch has no IllegalStateException catch, and its toast text for a
						// failed environment check differs from shareMessage's.
						Toast.makeText(iContext, "未安装微博客户端",
								Toast.LENGTH_SHORT).show();
					}
				} catch (WeiboShareException e) {
					e.printStackTrace();
					Toast.makeText(iContext, e.getMessage(), Toast.LENGTH_LONG)
							.show();
				}
				break;

			default:
				break;
			}
		}
	};

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 
	 * @see {@link #sendMultiMessage}
	 */
	private void sendSingleMessage(String title, String des, Bitmap bitmap,
			String url, String defaultText) {
		Log.v("sendSingleMessage---", "sendSingleMessage-----");
		// 1. 初始化微博的分享消息
		WeiboMessage weiboMessage = new WeiboMessage();
		weiboMessage.mediaObject = getWebpageObj(title, des, bitmap, url,
				defaultText);

		// 2. 初始化从第三方到微博的消息请求
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		// Two requests built in the same millisecond get the same transaction value.
		request.message = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		sinaWeiboShareSDK.sendRequest(request);
	}

	/**
	 * 第三方应用发送请求消息到微博，唤起微博分享界面。
	 * 
	 * @see {@link #sendSingleMessage}
	 */
	@SuppressWarnings("unused")
	private void sendMultiMessage(String title, String des, Bitmap bitmap,
			String url, String defaultText) {
		// 1. 初始化微博的分享消息
		WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
		// Builds the same webpage object as the single-message path, but places it on a
		// multi-message request.
		weiboMessage.mediaObject = getWebpageObj(title, des, bitmap, url,
				defaultText);

		// 2. 初始化从第三方到微博的消息请求
		SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
		// 用transaction唯一标识一个请求
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.multiMessage = weiboMessage;

		// 3. 发送请求消息到微博，唤起微博分享界面
		sinaWeiboShareSDK.sendRequest(request);
	}

	/**
	 * 创建一个用于分享的网页消息对象。
	 */
	private WebpageObject getWebpageObj(String title, String des,
			Bitmap bitmap, String url, String defaultText) {
		WebpageObject mediaObject = new WebpageObject();
		// Each call produces a new identify value, so repeated shares of one page are still
		// distinct objects.
		mediaObject.identify = Utility.generateGUID();
		mediaObject.title = title;
		mediaObject.description = des;
		// 设置缩略图
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = url;
		mediaObject.defaultText = defaultText;

		return mediaObject;
	}

}
