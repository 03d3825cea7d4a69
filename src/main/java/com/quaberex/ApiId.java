/*
 * Holds the cache folder name and path, and the int identifiers for the app's server requests,
 * grouped by feature in their comments. ROOT_CACHE is computed once, when the class is first
 * loaded, as the external storage directory followed by "/zsplayer". Every request id in the class
 * is a different number. Most ids in one feature share a numbering block: 101xx for resource
 * categories and albums, 103xx for questions, 109xx for messages. Because the ids are static final
 * ints, Java copies their values into calling code at compile time, so changing a value also means
 * recompiling every class that uses it.
 */
package com.quaberex;

import android.os.Environment;

/**
 * API ID
 *
 */
public class ApiId {
    /** 缓存到SD卡 文件夹名称 */
    public static final String SDCARD_CACHE_NAME = "zsplayer";
    /** 缓存的根目录全路径 */
    public static final String ROOT_CACHE = Environment.getExternalStorageDirectory() + "/" + SDCARD_CACHE_NAME;

    /**
     * 注册
     */
    public static final int REGSTER = 93282;
    /**
     * 登录
     */
    public static final int DOLOGIN = 93256;
    /**
     * 第三方登录查询用户详细信息
     */
    public static final int THIRDGETUSERDETAIL = 80127;
    /**
     * 修改用户信息
     */
    public static final int PUTUSERINFO = 93288;

    // 资源分类
    public static final int RESCATEGORY = 10101;

    // 分类详情
    public static final int CATEGORYDETAIL = 10102;

    // 专辑列表
    public static final int ALBUMLIST = 10103;

    // 专辑详情
    public static final int ALBUMDETAIL = 10104;

    // 资源赞一条
    public static final int ZANRES = 10105;

    // 资源分类(新)
    public static final int RESCATEGORY_NEW = 10106;

    // 提交建议
    public static final int DOSUGGEST = 10202;

    // 专辑收藏列表
    public static final int COLLECTIONLIST = 10204;

    // 收藏的资源
    public static final int COLLECTIONRESOURCES = 10205;

    // 删除收藏的专辑
    public static final int COLLECTIONDELETE = 10206;
    // 保存进度
    public static final int SAVEPLAYRECORD = 10208;

    // 获取播放记录
    public static final int GETPLAYRECORD = 10209;

    // 广告
    public static final int ADVERTISEMENT = 10210;

    // 我的频道
    public static final int RECORD_MY_CHANNEL = 10151;

    // 专业指导 提问列表
    public static final int GETQUESTION = 10302;
    // 分享录制
    public static final int SAVERECORD = 10152;
    // 删除我的微播
    public static final int DELETE_MY_MIRCOBO = 10153;
    // 上传课程封面
    public static final int UPLOADRECORDCOVERIMG = 10154;
    // 上传录制文件
    public static final int UPLOADRECORDFILE = 10155;
    // 录制广场
    public static final int RECORD_SQUARE = 10160;
    // 赞
    public static final int ZANRECORD = 10161;
    // 热门录制
    public static final int HOT_RECORD = 10164;
    // 热门录制详情
    public static final int GETSHAREDETAIL = 10165;

    // 系统消息列表
    public static final int MSGLIST = 10902;
    // 删除系统消息
    public static final int DELETEMSG = 10903;
    // 更改消息过期时间
    public static final int CHANGEMSGLIFE = 10904;
    // 录制资源分享 分享回调
    public static final int UPDATESHARECOUNT = 10920;

    // 专业指导 我的提问
    public static final int MYQUESTION = 10304;
//专业指导 问题点赞
    public static final int PRAISEQUESTION = 10308;

    // 专业指导 回答问题
    public static final int ANSWERTQUESTION = 10306;

    // 问题是否点赞
    public static final int GETQUESTIONPRAISE = 10307;

    // 专业指导 提问
    public static final int PUTQUESTION = 10301;

    // xg推送的token
    public static final int XGTOKEN = 10901;
    // 专业指导 关注问题
    public static final int PAYATTENTION_TQUESTION = 10303;

    // 修改密码
    public static final int PASSWORDCHANGE = 63224;
    // 热门关注
    public static final int HOT_ATTENTION = 63226;
    // 头像上传
    public static final int PUTHEADIMG = 80633;
    // 头像获取
    public static final int GUTHEADIMG = 80634;
    // 举报资源
    public static final int JUBAOZIYUAN = 10601;

    // 课程详情
    public static final int RECORD_ACTIVITIES_DETAIL = 10622;
    // 课程列表
    public static final int RECORD_ACTIVITIES_LIST = 10620;
    /**
     * 10621 lies between RECORD_ACTIVITIES_LIST (10620) and RECORD_ACTIVITIES_DETAIL (10622), and
     * it has no comment of its own. Nothing keeps the ids unique, so check each new id against
     * every value in this class before adding it.
     */
    public static final int RECORD_MY_ACTIVITIES_LIST = 10621;
    // 修改频道名字
    public static final int RECORD_MODIFY_CHANNEL_NAME = 63225;
    // 关注
    public static final int RECORD_ATTENTION = 10651;
    // 我的关注
    public static final int MY_ATTENTION = 10652;
    //app更新否
    public static final int APPTOUPDATE =30032;

}
