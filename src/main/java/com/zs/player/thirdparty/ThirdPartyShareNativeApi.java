/*
 * Wraps the one share channel chosen at construction: type 1 creates a WeChat sharer, type 2 a
 * Sina sharer, and any other value creates neither. Each share method calls only its own channel's
 * object, which stays null unless that type was chosen.
 */
package com.zs.player.thirdparty;

import android.content.Context;
import android.graphics.Bitmap;

public class ThirdPartyShareNativeApi {

	public static int wxType = 1;
	public static int sinaType = 2;
	
	public WeChat weChat;
	public Context iContext;
	public SinaShare sinaShare;
	
	public ThirdPartyShareNativeApi(Context context,int type){
		iContext = context;
		// Matches the literals 1 and 2, which equal wxType and sinaType.
		switch (type) {
		case 1:
			weChat = new WeChat(iContext);
			break;
		case 2:
			sinaShare = new SinaShare(iContext);
			break;

		default:
			break;
		}
		
	}
	
	public void weChatShareWebPage(String url, String title,String des,byte[]bitmap,boolean isFriends){
		weChat.shareWebPage(url,title, des, bitmap, isFriends);
		
	}
	
	
	public void sinaShareWebPage(String title, String des,
			Bitmap bitmap,
			String url, String defaultText){
		sinaShare.shareMessage(title, des, bitmap, url, defaultText);
	}
	
}
