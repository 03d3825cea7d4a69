// Stand-in for the Sina Weibo Android SDK, written for this project: only what the app calls.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

public class User implements Serializable {
	public String idstr;
	public String screen_name;
	public String avatar_large;

	public static User parse(String jsonString) {
		try {
			JSONObject o = new JSONObject(jsonString);
			User user = new User();
			user.idstr = o.optString("idstr", "");
			user.screen_name = o.optString("screen_name", "");
			user.avatar_large = o.optString("avatar_large", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
