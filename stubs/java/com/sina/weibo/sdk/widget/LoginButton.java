// Stand-in for the Sina Weibo Android SDK, written for this project: only what the app calls.
package com.sina.weibo.sdk.widget;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

public class LoginButton extends Button {
	public LoginButton(Context context) {
		super(context);
	}

	/** 没有 SSO 授权页面，不会有结果返回 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
