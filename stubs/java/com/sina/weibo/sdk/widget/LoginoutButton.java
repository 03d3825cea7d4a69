// Stand-in for the Sina Weibo Android SDK, written for this project: only what the app calls.
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.Button;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

/**
 * 点击即授权：没有微博客户端，授权在本机完成。uid 和 access_token 在本机生成一次后保存，
 * 同一安装每次授权得到同一用户；结果在主线程交给 WeiboAuthListener.onComplete。
 */
public class LoginoutButton extends Button {
	private WeiboAuthListener mAuthListener;
	private View.OnClickListener mExternalOnClickListener;

	public LoginoutButton(Context context) {
		super(context);
		super.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mExternalOnClickListener != null) {
					mExternalOnClickListener.onClick(v);
				}
				authorize();
			}
		});
	}

	/**
	 * The AuthInfo argument is ignored here, whereas the Weibo SDK uses it for the app key and
	 * redirect address of the authorization.
	 */
	public void setWeiboAuthInfo(WeiboAuth.AuthInfo authInfo, WeiboAuthListener authListener) {
		mAuthListener = authListener;
	}

	public void setExternalOnClickListener(View.OnClickListener listener) {
		mExternalOnClickListener = listener;
	}

	/** 没有 SSO 授权页面，不会有结果返回 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void authorize() {
		final WeiboAuthListener listener = mAuthListener;
		SharedPreferences sp = getContext().getSharedPreferences("weibo_standin", Context.MODE_PRIVATE);
		if (!sp.contains("uid")) {
			sp.edit().putString("uid", String.valueOf(1000000000L + new Random().nextInt(1000000000)))
					.putString("access_token", UUID.randomUUID().toString().replace("-", "")).commit();
		}
		final Bundle values = new Bundle();
		values.putString("uid", sp.getString("uid", ""));
		values.putString("access_token", sp.getString("access_token", ""));
		// A fixed expires_in is always given here, where the SDK passes the value returned by its
		// server.
		values.putString("expires_in", "157679999");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
