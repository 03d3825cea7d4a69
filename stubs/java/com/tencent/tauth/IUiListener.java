// Stand-in for the Tencent QQ Open SDK, written for this project: only what the app calls.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
