/*
 * Holds one user's profile as public string fields and mirrors it to a per-user file in the config
 * directory. UpdatauserInfo copies values from a key/value map and then calls SaveInfo, which
 * builds a map of the non-null fields, writes it through writeSetting and keeps it as
 * baseUserInfoDict. The constructor taking a user name and a third-party id calls readSetting to
 * fill the fields back from that file. readSetting, writeSetting and ResetInfo all derive the file
 * path the same way, from username first and thirdid second, so one of those two fields must be
 * set before any of them can find the file.
 */
package com.quaberex;

import android.content.Context;

import com.http.opensourcesdk.JsonUtils;
import com.http.opensourcesdk.QuickFileOperation;
import com.http.opensourcesdk.ZS_DeviceInfo;
import com.http.opensourcesdk.ZS_DictData;

import java.util.HashMap;
import java.util.Map;

public class User
{
	/**
	 * Parsed form of otherintroduction, filled only by SaveInfo when that string is non-empty;
	 * readSetting and RleaseValue leave it as it is.
	 */
	public 	Map<String, Object> otherintroductionDict;//附加信息
	/**
	 * Snapshot of the map last built by SaveInfo; it holds only keys whose fields were non-null at
	 * that moment, and never a password key.
	 */
	public  HashMap<String,Object> baseUserInfoDict;

	public 	ZS_DictData     iYojoyaDictData;		// 数据中心类
	/**
	 * Replaced by the caller's instance in the two constructors that take one; otherwise created
	 * fresh here.
	 */
	public  ZS_DeviceInfo	iDeviceInfo;
	/**
	 * Set only by the constructor that also takes a map; the other constructors leave it null.
	 */
	public	Context			iContext;
	public String id; // 用户唯一标识
	public String username; // 用户名
	public String userrealname;// 真名
	public String usernickname;// 昵称
	public String story;// 故事
	public String resourcealbum;// 资源相册
	/**
	 * Copied in by UpdatauserInfo and assigned by readSetting, but SaveInfo never adds it to the
	 * map it writes.
	 */
	public String password; // 用户密码
	public String sex; // 用户性别
	public String power;// 会员 等级
	public String score;// 等级
	public String rank;// 经验
	public String cash;// 余额
	public String role;// 角色
	public String birthday;// 生日
	public String height; // 身高
	public String weight; // 体重
	public String avatar;// 头像地址
	public String telphone; // 电话
	public String qq; // QQ号
	public String email;// 邮箱地址
	public String marriagestatus; // 婚姻状况
	public String poi;// 标签
	public String colortheme; // 会员所使用的背景颜色
	/**
	 * deviceid and devicetype are saved and loaded with the file, but UpdatauserInfo never sets
	 * them from a map.
	 */
	public String deviceid; // 设备的唯一编号
	public String devicetype; // 设备的类型
	public String fanscount; // 粉丝数量
	public String attentioncount;// 关注数量
	public String friendcount; // 好友数量
	public String blacklistcount; // 黑名单数量
	public String enemycount;// 仇人数量
	public String strangercount;// 陌生人数量
	public String totalscore; // 积分总量
	public String createtime; // 创建时间
	public String lastlogintime; // 最近登陆的时间
	public String introduction; // 个人介绍
	public String otherintroduction; // 附加信息 (JSON)
	public String educationalbackground;// 学历
	public String graduated; // 毕业院校
	public String joboccupation; // 职业
	public String servercost;// 服务内容
	public String latitude;// 纬度
	public String longitude; // 经度
	public String score_plus;
	public String score_reduce;
	/**
	 * Like the message counts and the list update time below, this is written to and read from the
	 * file but never taken from the map in UpdatauserInfo.
	 */
	public String invitationcode;//邀请码

	public String nSystemMsgCount;//系统消息数量
	public String nChatMsgCount; //聊天消息数量
	public String lastUpdataTimeRecommendUserList; // 上次更新推荐列表时间

	public String thirdid; //第三方登陆唯一id
	public String thirdtype; //用户登录方式

	/**
	 * Set false by the constructors that load from file or take device info; nothing in this class
	 * sets it true, and RleaseValue does not touch it.
	 */
	public boolean isLogined; // 是否已登陆

	public String avatarChanged;
	public String avatarImage;
	public String dataChanged;
	public String precense;
	public String userprivatesort;

	public String iTheme;
	/**
	 * Leaves every profile field and iContext null; nothing is read from or written to disk.
	 */
	public User()
	{
		iYojoyaDictData=new ZS_DictData();
		iDeviceInfo=new ZS_DeviceInfo();
	}

	/**
	 * UpdatauserInfo runs before the helper objects below exist; it uses only static
	 * QuickFileOperation calls, so it does not depend on them. When the map carries a username,
	 * building this object also writes the user file.
	 */
	public User(Context context,Map<String, Object> aDict)
	{
		iContext=context;
		UpdatauserInfo(aDict);
		iYojoyaDictData=new ZS_DictData();
		iDeviceInfo=new ZS_DeviceInfo();
	}

	// 从本地保存的用户信息文件加载
	public User(Context context,String aUserName,String aThirdid, ZS_DeviceInfo aDeviceInfo)
	{
		isLogined = false;
		iDeviceInfo=aDeviceInfo;
		username = aUserName;
		thirdid = aThirdid;
		// username and thirdid must be assigned before this call because they choose the file; a
		// loaded file then overwrites both with its stored values.
		readSetting();
		iYojoyaDictData=new ZS_DictData();
	}

	/**
	 * Starts with every profile field null and shares the caller's device info; no file is read.
	 */
	public User(ZS_DeviceInfo aDeviceInfo)
	{
		isLogined = false;
		iDeviceInfo=aDeviceInfo;
		iYojoyaDictData=new ZS_DictData();
	}

	/**
	 * Returns the first non-empty name in the order nickname, username, real name; for example
	 * nickname "" and username "u1" give "u1", and all three null or empty give an empty string.
	 */
	public String GetShowName(){
		if(usernickname!=null&&usernickname.length()>0){
			return usernickname;
		}
		if(username!=null&&username.length()>0){
			return username;
		}
		if(userrealname!=null&&userrealname.length()>0){
			return userrealname;
		}
		return "";
	}

	// 更新用户信息
	public void UpdatauserInfo(Map<String, Object> aDict)
	{
		String tmpStr;

		// id is copied before the username check, so when the username step yields null only id
		// changes and SaveInfo is not called.
		tmpStr = QuickFileOperation.getObjByKey(aDict,"id").toString();
		if (tmpStr != null) {
			this.id = tmpStr;
		}
		tmpStr = QuickFileOperation.getObjByKey(aDict,"username").toString();
		// Every remaining field, and the save at the end, sits inside this check.
		if (tmpStr != null) {
			this.username = tmpStr;
			tmpStr = QuickFileOperation.getObjByKey(aDict,"userrealname").toString();
			if (tmpStr != null) {

				this.userrealname = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"usernickname").toString();
			if (tmpStr != null) {

				this.usernickname = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"story").toString();
			if (tmpStr != null) {
				this.story = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"resourcealbum").toString();
			if (tmpStr != null) {
				this.resourcealbum = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"password").toString();
			if (tmpStr != null) {
				this.password = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"sex").toString();
			if (tmpStr != null) {
				this.sex = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"power").toString();
			if (tmpStr != null) {
				this.power = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"score").toString();
			if (tmpStr != null) {
				this.score = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"rank").toString();
			if (tmpStr != null) {
				this.rank = tmpStr;
			}

			tmpStr = QuickFileOperation.getObjByKey(aDict,"cash").toString();
			if (tmpStr != null) {
				this.cash = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"role").toString();
			if (tmpStr != null) {
				this.role = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"birthday").toString();
			if (tmpStr != null) {
				this.birthday = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"height").toString();
			if (tmpStr != null) {
				this.height = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"weight").toString();
			if (tmpStr != null) {
				this.weight = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"avatar").toString();
			if (tmpStr != null) {
				this.avatar = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"telphone").toString();
			if (tmpStr != null) {
				this.telphone = tmpStr;
			}

			tmpStr = QuickFileOperation.getObjByKey(aDict,"qq").toString();
			if (tmpStr != null) {
				this.qq = tmpStr;
			}

			tmpStr = QuickFileOperation.getObjByKey(aDict,"email").toString();
			if (tmpStr != null) {
				this.email = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"marriagestatus").toString();
			if (tmpStr != null) {
				this.marriagestatus = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"poi").toString();
			if (tmpStr != null) {
				this.poi = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"colortheme").toString();
			if (tmpStr != null) {
				this.colortheme = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"fanscount").toString();
			if (tmpStr != null) {
				this.fanscount = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"attentioncount").toString();
			if (tmpStr != null) {
				this.attentioncount = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"friendcount").toString();
			if (tmpStr != null) {
				this.friendcount = tmpStr;
			}

			tmpStr = QuickFileOperation.getObjByKey(aDict,"blacklistcount").toString();
			if (tmpStr != null) {
				this.blacklistcount = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"enemycount").toString();
			if (tmpStr != null) {
				this.enemycount = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"strangercount").toString();
			if (tmpStr != null) {
				this.strangercount = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"totalscore").toString();
			if (tmpStr != null) {
				this.totalscore = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"createtime").toString();
			if (tmpStr != null) {
				this.createtime = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"lastlogintime").toString();
			if (tmpStr != null) {
				this.lastlogintime = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"introduction").toString();
			if (tmpStr != null) {
				this.introduction = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"score_plus").toString();
			if (tmpStr != null) {
				this.score_plus = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"score_reduce").toString();
			if (tmpStr != null) {
				this.score_reduce = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"latitude").toString();
			if (tmpStr != null) {
				this.latitude = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"longitude").toString();
			if (tmpStr != null) {
				this.longitude = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"otherintroduction").toString();
			if (tmpStr != null) {
				this.otherintroduction = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"educationalbackground").toString();
			if (tmpStr != null) {
				this.educationalbackground = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"graduated").toString();
			if (tmpStr != null) {
				this.graduated = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"joboccupation").toString();
			if (tmpStr != null) {
				this.joboccupation = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"servercost").toString();
			if (tmpStr != null) {
				this.servercost = tmpStr;
			}
			tmpStr = QuickFileOperation.getObjByKey(aDict,"thirdtype").toString();
			if (tmpStr != null) {
				this.thirdtype = tmpStr;
			}
			// thirdid is copied last, just before saving; since username is already set at this
			// point, the file path still comes from username.
			tmpStr = QuickFileOperation.getObjByKey(aDict,"thirdid").toString();
			if (tmpStr != null) {
				this.thirdid = tmpStr;
			}
			// Writes the updated fields to the user file and refreshes baseUserInfoDict and
			// otherintroductionDict.
			SaveInfo();
		}

	}

	/**
	 * Builds a fresh HashMap of only the non-null fields, so a field that is null drops its key
	 * instead of storing a null; password is never added.
	 */
	public void SaveInfo(){
		Map<String, Object> tmpDict = new HashMap<String, Object>();
		if(id!=null){
			tmpDict.put("id", id);
		}
		if(username!=null){
			tmpDict.put("username", username);
		}
		if(userrealname!=null){
			tmpDict.put("userrealname", userrealname);
		}
		if(usernickname!=null){
			tmpDict.put("usernickname", usernickname);
		}
		if(story!=null){
			tmpDict.put("story", story);
		}
		if(resourcealbum!=null){
			tmpDict.put("resourcealbum", resourcealbum);
		}
		if(sex!=null){
			tmpDict.put("sex", sex);
		}

		if(power!=null){
			tmpDict.put("power", power);
		}

		if(score!=null){
			tmpDict.put("score", score);
		}

		if(rank!=null){
			tmpDict.put("rank", rank);
		}

		if(cash!=null){
			tmpDict.put("cash", cash);
		}

		if(role!=null){
			tmpDict.put("role", role);
		}

		if(birthday!=null){
			tmpDict.put("birthday", birthday);
		}

		if(height!=null){
			tmpDict.put("height", height);
		}

		if(weight!=null){
			tmpDict.put("weight", weight);
		}

		if(avatar!=null){
			tmpDict.put("avatar", avatar);
		}

		if(telphone!=null){
			tmpDict.put("telphone", telphone);
		}

		if(qq!=null){
			tmpDict.put("qq", qq);
		}

		if(email!=null){
			tmpDict.put("email", email);
		}

		if(marriagestatus!=null){
			tmpDict.put("marriagestatus", marriagestatus);
		}

		if(poi!=null){
			tmpDict.put("poi", poi);
		}

		if(colortheme!=null){
			tmpDict.put("colortheme", colortheme);
		}

		if(deviceid!=null){
			tmpDict.put("deviceid", deviceid);
		}

		if(devicetype!=null){
			tmpDict.put("devicetype", devicetype);
		}

		if(fanscount!=null){
			tmpDict.put("fanscount", fanscount);
		}

		if(attentioncount!=null){
			tmpDict.put("attentioncount", attentioncount);
		}

		if(friendcount!=null){
			tmpDict.put("friendcount", friendcount);
		}

		if(blacklistcount!=null){
			tmpDict.put("blacklistcount", blacklistcount);
		}

		if(enemycount!=null){
			tmpDict.put("enemycount", enemycount);
		}

		if(strangercount!=null){
			tmpDict.put("strangercount", strangercount);
		}

		if(totalscore!=null){
			tmpDict.put("totalscore", totalscore);
		}

		if(createtime!=null){
			tmpDict.put("createtime", createtime);
		}

		if(lastlogintime!=null){
			tmpDict.put("lastlogintime", lastlogintime);
		}

		if(introduction!=null){
			tmpDict.put("introduction", introduction);
		}

		// An empty otherintroduction is treated like null, so neither the key nor
		// otherintroductionDict is touched; a non-empty value is parsed into a new
		// otherintroductionDict on each save, replacing the previous one.
		if(otherintroduction!=null&&!otherintroduction.equals("")){
			tmpDict.put("otherintroduction", otherintroduction);
			otherintroductionDict = JsonUtils.toMap(otherintroduction);
		}

		if(educationalbackground!=null){
			tmpDict.put("educationalbackground", educationalbackground);
		}

		if(graduated!=null){
			tmpDict.put("graduated", graduated);
		}

		if(joboccupation!=null){
			tmpDict.put("joboccupation", joboccupation);
		}

		if(servercost!=null){
			tmpDict.put("servercost", servercost);
		}

		if(score_plus!=null){
			tmpDict.put("score_plus", score_plus);
		}

		if(score_reduce!=null){
			tmpDict.put("score_reduce", score_reduce);
		}

		if(latitude!=null){
			tmpDict.put("latitude", latitude);
		}
		if(longitude!=null){
			tmpDict.put("longitude", longitude);
		}

		if(invitationcode!=null){
			tmpDict.put("invitationcode", invitationcode);
		}

		if(nChatMsgCount!=null){
			tmpDict.put("nChatMsgCount", nChatMsgCount);
		}
		if(nSystemMsgCount!=null){
			tmpDict.put("nSystemMsgCount", nSystemMsgCount);
		}

		if(lastUpdataTimeRecommendUserList!=null){
			tmpDict.put("lastUpdataTimeRecommendUserList", lastUpdataTimeRecommendUserList);
		}
		if(thirdtype!=null){
			tmpDict.put("thirdtype", thirdtype);
		}
		if(thirdid!=null){
			tmpDict.put("thirdid", thirdid);
		}

		// The file is written before baseUserInfoDict changes; if username and thirdid are both
		// empty, writeSetting writes nothing but the snapshot is still updated.
		writeSetting(tmpDict);
		baseUserInfoDict=null;
		// The cast holds because tmpDict was created as a HashMap above.
		baseUserInfoDict = (HashMap<String, Object>) tmpDict;
	}
	/**
	 * Fills the fields from the file chosen by username, or by thirdid when username is empty; for
	 * username "u1" the path is the config directory plus "/u1_userInfo.dat". It returns with
	 * every field untouched when both names are empty.
	 */
	void readSetting()
	{
		String tmpfile = null;

		if(username!=null && username.length()!=0){
			tmpfile = QuickFileOperation.GetConfDir() + "/"+ username + "_userInfo.dat";
		}
		else if(thirdid!=null && thirdid.length()!=0){
			tmpfile = QuickFileOperation.GetConfDir() + "/"+ thirdid + "_userInfo.dat";
		}
		else
			return;

		// A null result from FileToMap leaves every field as it was.
		Map<String, Object> tmpDict = QuickFileOperation.FileToMap(tmpfile);

		if(tmpDict==null){
			return;
		}

		// Every listed field is overwritten, username and thirdid included, and so are keys such
		// as password that SaveInfo does not write; what an absent key yields here depends on
		// getObjByKey.
		id = QuickFileOperation.getObjByKey(tmpDict,"id").toString();
		username = QuickFileOperation.getObjByKey(tmpDict,"username").toString();
		userrealname = QuickFileOperation.getObjByKey(tmpDict,"userrealname").toString();
		usernickname = QuickFileOperation.getObjByKey(tmpDict,"usernickname").toString();
		story = QuickFileOperation.getObjByKey(tmpDict,"story").toString();
		resourcealbum = QuickFileOperation.getObjByKey(tmpDict,"resourcealbum").toString();
		password = QuickFileOperation.getObjByKey(tmpDict,"password").toString();
		sex =  QuickFileOperation.getObjByKey(tmpDict,"sex").toString();
		power = QuickFileOperation.getObjByKey(tmpDict,"power").toString();
		score = QuickFileOperation.getObjByKey(tmpDict,"score").toString();
		rank =  QuickFileOperation.getObjByKey(tmpDict,"rank").toString();

		cash = QuickFileOperation.getObjByKey(tmpDict,"cash").toString();
		role =  QuickFileOperation.getObjByKey(tmpDict,"role").toString();
		birthday =QuickFileOperation.getObjByKey(tmpDict,"birthday").toString();
		height =   QuickFileOperation.getObjByKey(tmpDict,"height").toString();
		weight =  QuickFileOperation.getObjByKey(tmpDict,"weight").toString();

		avatar =  QuickFileOperation.getObjByKey(tmpDict,"avatar").toString();
		telphone = QuickFileOperation.getObjByKey(tmpDict,"telphone").toString();
		qq =   QuickFileOperation.getObjByKey(tmpDict,"qq").toString();
		email =  QuickFileOperation.getObjByKey(tmpDict,"email").toString();
		marriagestatus = QuickFileOperation.getObjByKey(tmpDict,"marriagestatus").toString();

		poi =  QuickFileOperation.getObjByKey(tmpDict,"poi").toString();
		colortheme = QuickFileOperation.getObjByKey(tmpDict,"colortheme").toString();
		deviceid = QuickFileOperation.getObjByKey(tmpDict,"deviceid").toString();
		devicetype = QuickFileOperation.getObjByKey(tmpDict,"devicetype").toString();
		fanscount =  QuickFileOperation.getObjByKey(tmpDict,"fanscount").toString();

		attentioncount = QuickFileOperation.getObjByKey(tmpDict,"attentioncount").toString();
		friendcount =  QuickFileOperation.getObjByKey(tmpDict,"friendcount").toString();
		blacklistcount = QuickFileOperation.getObjByKey(tmpDict,"blacklistcount").toString();
		enemycount =  QuickFileOperation.getObjByKey(tmpDict,"enemycount").toString();
		strangercount = QuickFileOperation.getObjByKey(tmpDict,"strangercount").toString();

		totalscore =   QuickFileOperation.getObjByKey(tmpDict,"totalscore").toString();
		createtime =   QuickFileOperation.getObjByKey(tmpDict,"createtime").toString();
		lastlogintime= QuickFileOperation.getObjByKey(tmpDict,"lastlogintime").toString();
		introduction = QuickFileOperation.getObjByKey(tmpDict,"introduction").toString();
		// Only the string is restored; otherintroductionDict stays as it was until the next
		// SaveInfo parses it.
		otherintroduction = QuickFileOperation.getObjByKey(tmpDict,"otherintroduction").toString();

		educationalbackground = QuickFileOperation.getObjByKey(tmpDict,"educationalbackground").toString();
		graduated =      QuickFileOperation.getObjByKey(tmpDict,"graduated").toString();
		joboccupation =  QuickFileOperation.getObjByKey(tmpDict,"joboccupation").toString();
		servercost =     QuickFileOperation.getObjByKey(tmpDict,"servercost").toString();
		score_plus =     QuickFileOperation.getObjByKey(tmpDict,"score_plus").toString();

		score_reduce =  QuickFileOperation.getObjByKey(tmpDict,"score_reduce").toString();
		latitude  =     QuickFileOperation.getObjByKey(tmpDict,"latitude").toString();
		longitude =		QuickFileOperation.getObjByKey(tmpDict,"longitude").toString();
		invitationcode= QuickFileOperation.getObjByKey(tmpDict,"invitationcode").toString();
		nChatMsgCount= QuickFileOperation.getObjByKey(tmpDict,"nChatMsgCount").toString();

		nSystemMsgCount= QuickFileOperation.getObjByKey(tmpDict,"nSystemMsgCount").toString();
		lastUpdataTimeRecommendUserList=QuickFileOperation.getObjByKey(tmpDict,"lastUpdataTimeRecommendUserList").toString();
		thirdtype = QuickFileOperation.getObjByKey(tmpDict,"thirdtype").toString();
		thirdid = QuickFileOperation.getObjByKey(tmpDict,"thirdid").toString();

	}

	/**
	 * Clears the profile strings only; isLogined, iContext, iDeviceInfo, iYojoyaDictData,
	 * baseUserInfoDict and otherintroductionDict keep their values.
	 */
	void RleaseValue()
	{

		id = null;
		username= null;
		userrealname= null;
		usernickname= null;
		story= null;
		resourcealbum= null;
		password= null;

		sex = null;
		power= null;
		score= null;
		role= null;

		rank = null;
		cash= null;
		birthday= null;
		height= null;
		weight= null;

		avatar= null;
		telphone= null;
		qq= null;
		email= null;
		marriagestatus= null;
		poi= null;
		colortheme= null;

		deviceid= null;
		devicetype= null;
		fanscount= null;
		attentioncount= null;
		friendcount= null;
		blacklistcount= null;
		enemycount= null;

		strangercount= null;
		totalscore= null;
		createtime= null;
		lastlogintime= null;
		introduction= null;
		otherintroduction= null;
		educationalbackground= null;

		graduated= null;
		joboccupation= null;
		servercost= null;
		score_plus= null;
		score_reduce= null;
		latitude= null;
		longitude= null;
		invitationcode = null;

		nSystemMsgCount = null;
		nChatMsgCount   = null;
		lastUpdataTimeRecommendUserList = null;
		thirdtype = null;
		thirdid = null;
	}

	/**
	 * Deletes the stored file for this user, then clears the in-memory fields; with both username
	 * and thirdid empty it returns early and clears no fields at all.
	 */
	public void ResetInfo()
	{
		String tmpfile = null;
		if(username!=null && username.length()!=0){
			tmpfile = QuickFileOperation.GetConfDir() + "/"+ username + "_userInfo.dat";
		}
		else if(thirdid!=null && thirdid.length()!=0){
			tmpfile = QuickFileOperation.GetConfDir() + "/"+ thirdid + "_userInfo.dat";
		}
		else
			return;

		// The path is built and the file deleted before RleaseValue, because clearing username and
		// thirdid first would leave no name to find the file by.
		QuickFileOperation.DeleteFile(tmpfile);
		RleaseValue();
	}
	/**
	 * Uses the same path rule as readSetting and ResetInfo; changing it in only one of the three
	 * would leave saved files unreachable by the others.
	 */
	void writeSetting(Map<String, Object> aDict)
	{
		String tmpfile = null;

		if(username!=null && username.length()!=0){
			tmpfile = QuickFileOperation.GetConfDir() + "/"+ username + "_userInfo.dat";
		}else if(thirdid!=null && thirdid.length()!=0){
			tmpfile = QuickFileOperation.GetConfDir() + "/"+ thirdid + "_userInfo.dat";
		}
		else
			return;

		// The whole map replaces what the file held, so keys absent from aDict are not carried
		// over from an earlier save.
		QuickFileOperation.MapToFile(aDict,tmpfile);
	}

}
