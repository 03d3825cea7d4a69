/*
 * Holds the string keys used to pass share data, plus a helper that packs one share's URL, title,
 * description and thumbnail image URL into a map under those keys. A receiver reads the values
 * back with the same constants.
 */
package com.zs.player.thirdparty;

import java.util.HashMap;

public class ThirdPartyShareConstants {

	public static String flag_share_intent_extra = "Share_OBJ";
	public static String flag_type = "Share_FROM";
	public static String flag_type_from_myChannel = "1";
	
	public static String flag_share_url = "Share_URL";
	public static String flag_share_title = "Share_Title";
	public static String flag_share_description = "Share_Description";
	public static String flag_share_thumbimage = "Share_ThumbImage";

	public static String share_default = "晨光绘本馆";

	/**
	 * Builds a new map on each call, and null arguments are stored as null values.
	 */
	public static  HashMap<String,Object> setShareHashMapObj(String url,String title,String des,String imageUrl){
		HashMap <String,Object>tmpHash = new HashMap<String,Object>();
		tmpHash.put(flag_share_url, url);
		tmpHash.put(flag_share_title, title);
		tmpHash.put(flag_share_description, des);
		tmpHash.put(flag_share_thumbimage, imageUrl);
		return tmpHash;
	}
}
