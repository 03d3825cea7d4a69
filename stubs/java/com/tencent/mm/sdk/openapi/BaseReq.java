// Stand-in for the WeChat Open SDK, written for this project: only what the app calls.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
