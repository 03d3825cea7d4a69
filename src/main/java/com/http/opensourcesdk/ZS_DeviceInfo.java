/*
 * Gathers device and app details from Build and the package manager. It also keeps a random id
 * created on first use and saved in preferences, so the same id comes back on later launches. The
 * no-argument constructor leaves every field null.
 */
package com.http.opensourcesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;

import java.util.UUID;

/** 设备与应用信息, 随用户信息上报 */
public class ZS_DeviceInfo {
	/**
	 * Set to the same value as deviceUDID.
	 */
	public String pushChannel;        // 推送通道 (没有推送 SDK, 用本机的唯一编号)
	public String deviceUDID;
	public String hardwareMacAddress;
	public String osSystemVersion;
	public String belongWho;
	public String hardwarePlatformDes;
	public String hardwarePlatform;
	public String osSystemName;
	public String appBuild;
	public String appVersion;

	public ZS_DeviceInfo() {
	}

	public ZS_DeviceInfo(Context context) {
		// 安装时生成的唯一编号, 存在 SharedPreferences 里
		SharedPreferences sp = context.getSharedPreferences("ZS_DeviceInfo", Context.MODE_PRIVATE);
		deviceUDID = sp.getString("deviceUDID", null);
		if (deviceUDID == null) {
			// Made only when none is saved; a new one appears only after this preference file is
			// cleared.
			deviceUDID = UUID.randomUUID().toString();
			sp.edit().putString("deviceUDID", deviceUDID).commit();
		}
		pushChannel = deviceUDID;
		hardwareMacAddress = "";
		osSystemName = "Android";
		osSystemVersion = Build.VERSION.RELEASE;
		belongWho = Build.MANUFACTURER;
		hardwarePlatform = Build.MODEL;
		hardwarePlatformDes = Build.MANUFACTURER + " " + Build.MODEL;
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appBuild = String.valueOf(pi.versionCode);
			appVersion = pi.versionName;
		} catch (Exception e) {
			// Both stay empty strings, not null, when the package lookup fails.
			appBuild = "";
			appVersion = "";
		}
	}
}
