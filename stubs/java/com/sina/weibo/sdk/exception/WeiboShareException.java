// Stand-in for the Sina Weibo Android SDK, written for this project: only what the app calls.
package com.sina.weibo.sdk.exception;

public class WeiboShareException extends WeiboException {
	public WeiboShareException(String message) {
		super(message);
	}
}
