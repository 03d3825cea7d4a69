/*
 * Shared constants for the Microbo share and recording screens: integer share-type codes, string
 * keys for record-file info, and the display labels for age groups and themes. Two lookup methods
 * translate between the server theme ids "1" to "6" and the six theme labels. Two builders append
 * query strings to quaberex.ZSHEADIMGURL to form share links. All members are static, and the
 * label fields are not final, so the theme translators compare against whatever values those
 * fields hold at call time.
 */
package com.zs.player.mircobo;

import com.quaberex.quaberex;

import java.util.HashMap;

/**
 * Microbo常量
 */
public class MircoConstants {
	
	/**
	 * Share type codes. Any int passed as the type of getRecord_share_base_url is copied verbatim
	 * into the link's query.
	 */
	public final static int Share_TYPE_Music = 11;
	public final static int Share_TYPE_Video = 12;
	public final static int Share_TYPE_Record = 21;
	public final static int Share_TYPE_HuoDong = 31;
	
	/**
	 * These are key names, not data: each string equals its own field name.
	 */
	public static String RecordFile_Info_Title = "RecordFile_Info_Title";
	public static String RecordFile_Info_Age = "RecordFile_Info_Age";
	public static String RecordFile_Info_Theme = "RecordFile_Info_Theme";
	public static String RecordFile_Info_RecordVidioname = "RecordFile_Info_RecordVidioname";
	public static String RecordFile_Info_Cover = "RecordFile_Info_Cover";
	public static String RecordFile_Info_isChange = "RecordFile_Info_isChange";//是否可以换封面
	public static String RecordFile_Info_isChangeCover = "RecordFile_Info_isChangeCover";//是否经换过封面
	
	public static String RecordFile_Info_Server_favoritecount = "RecordFile_Info_Server_favoritecount";//收藏数
	public static String RecordFile_Info_Server_status = "RecordFile_Info_Server_status";//状态
	public static String RecordFile_Info_Server_userid = "RecordFile_Info_Server_userid";//用户id
	public static String RecordFile_Info_Server_createdate = "RecordFile_Info_Server_createdate";//创建时间
	public static String RecordFile_Info_Server_ageobject = "RecordFile_Info_Server_ageobject";//适用年龄
	public static String RecordFile_Info_Server_frontcover = "RecordFile_Info_Server_frontcover";//前端上传封面地址
	public static String RecordFile_Info_Server_intro = "RecordFile_Info_Server_intro";//文件简介
	public static String RecordFile_Info_Server_audiourl = "RecordFile_Info_Server_audiourl";//文件路径
	public static String RecordFile_Info_Server_id = "RecordFile_Info_Server_id";//文件ID
	public static String RecordFile_Info_Server_categoryid = "RecordFile_Info_Server_categoryid";//类别
	public static String RecordFile_Info_Server_life = "RecordFile_Info_Server_life";//时长
	public static String RecordFile_Info_Server_resname = "RecordFile_Info_Server_resname";//文件名称
	public static String RecordFile_Info_Server_upcount = "RecordFile_Info_Server_upcount";//点赞数
	public static String RecordFile_Info_Server_sharecount = "RecordFile_Info_Server_sharecount";//分享数
	
	/**
	 * Age-group labels held as plain text. Nothing in this class parses them as numeric ranges.
	 */
	public static String Record_Obj_Age_One = "0 - 3";
	public static String Record_Obj_Age_Two = "3 - 6";
	public static String Record_Obj_Age_Three = "6+";
	public static String Record_Obj_Age_Four = "父母";
	
	/**
	 * Theme labels. Their order matches server ids 1 through 6 in the two translators below.
	 */
	public static String Record_Obj_Theme_One = "故事";
	public static String Record_Obj_Theme_Two = "讲解";
	public static String Record_Obj_Theme_Three = "记录";
	public static String Record_Obj_Theme_Four = "娱乐";
	public static String Record_Obj_Theme_Five = "报道";
	public static String Record_Obj_Theme_Six = "课程";
	
	public static String ThemeServerIdCorrespondingToLocalText(String serverID) {
		// Any id outside "1".."6" leaves this empty. A null serverID throws NullPointerException
		// at the first equals call.
		String themeDes = "";
		
		// Example: "4" fails three checks and returns Record_Obj_Theme_Four.
		if (serverID.equals("1")) {
			themeDes = Record_Obj_Theme_One;
		}
		else if (serverID.equals("2")) {
			themeDes = Record_Obj_Theme_Two;
		}
		else if (serverID.equals("3")) {
			themeDes = Record_Obj_Theme_Three;
		}
		else if (serverID.equals("4")) {
			themeDes = Record_Obj_Theme_Four;
		}
		else if (serverID.equals("5")) {
			themeDes = Record_Obj_Theme_Five;
		}
		else if (serverID.equals("6")) {
			themeDes = Record_Obj_Theme_Six;
		}
		
		return themeDes;
	}
	
	public static String ThemeLocalTextCorrespondingToServerId(String localText) {
		// Works as the inverse of the method above. Matching is exact, so unknown text or a label
		// with extra spaces returns the empty initial value.
		String themeId = "";
		
		if (localText.equals(Record_Obj_Theme_One)) {
			themeId = "1";
		}
		else if (localText.equals(Record_Obj_Theme_Two)) {
			themeId = "2";
		}
		else if (localText.equals(Record_Obj_Theme_Three)) {
			themeId = "3";
		}
		else if (localText.equals(Record_Obj_Theme_Four)) {
			themeId = "4";
		}
		else if (localText.equals(Record_Obj_Theme_Five)) {
			themeId = "5";
		}
		else if (localText.equals(Record_Obj_Theme_Six)) {
			themeId = "6";
		}
		
		return themeId;
	}
	
	
	/**
	 * 录音 分享地址：
	 * @param type 分享类型
	 * @param id 默认id
	 * @param tmpHash 含recordid时优先使用
	 * @return 分享链接
	 */
	public static String getRecord_share_base_url(int type, String id, HashMap<String, Object> tmpHash) {
		// id is used only when tmpHash has no usable recordid. tmpHash itself must be non-null, or
		// the get call throws.
		String idString = id;
		// recordid wins when present and its toString is non-empty. Example: type 21, id "5",
		// recordid 9 gives base + "share/audio?type=21&id=9".
		if (tmpHash.get("recordid") != null && tmpHash.get("recordid").toString().length() != 0) {
			idString = tmpHash.get("recordid").toString();
		}

		// Values are appended without URL encoding, so the id text is sent exactly as given.
		return quaberex.ZSHEADIMGURL + "share/audio?type=" + type + "&id=" + idString;
	}
	
	/**
	 * use：活动分享链接
	 * @param activitiesID  活动id
	 * @param display display参数
	 * @return 分享链接
	 */
	public static String getActivitiesShareUrl(String activitiesID, int display){
		// Uses the same base as the audio link, with display first and then id. Example: ("7", 1)
		// gives base + "share/activity?display=1&id=7".
		return quaberex.ZSHEADIMGURL + "share/activity?display=" + display + "&id=" + activitiesID;
	}

	 
}
