/*
 * Maps server return codes, as strings, to the texts that showErrToast shows. Codes not listed
 * here get showErrToast's generic failure text. ResourcesortDict starts empty and nothing here
 * fills it.
 */
package com.http.opensourcesdk;

import java.util.HashMap;

/** 服务器返回码 -> 提示文字 */
public class ZS_DictData {
	public HashMap<String, String> errorDict = new HashMap<String, String>();
	public HashMap<String, String> ResourcesortDict = new HashMap<String, String>();

	public ZS_DictData() {
		errorDict.put("1", "操作成功");
		errorDict.put("0", "暂无数据");
		errorDict.put("-1000", "请求失败，请稍后重试");
		errorDict.put("-1001", "取消关注失败");
		errorDict.put("-1002", "该账号已注册");
		errorDict.put("-1003", "用户名或密码错误");
		errorDict.put("-1004", "用户不存在");
		errorDict.put("-1005", "原密码错误");
		errorDict.put("-1031", "您已经赞过了");
		errorDict.put("-1040", "该作品已参加活动，不能删除");
		errorDict.put("-1041", "您已经关注过了");
		errorDict.put("-1042", "您还没有关注");
		errorDict.put("-1043", "您已经参加过该活动");
	}
}
