/*
 * Third-party account screen with two modes chosen by the thirdtype extra. For "1" (QQ, passed as
 * a map) and "2" (Sina Weibo, passed as a User), it shows the account's avatar and an editable
 * nickname; the register button sends thirdtype, thirdid, nickname and avatar to DoQuickRegster
 * and, on success, signs the user in and opens MainActivity. Any other value shows the signed-in
 * user's stored third-party profile read-only, with the nickname edit and register button hidden.
 */
package com.zs.player.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.http.opensourcesdk.CommonDataSave;
import com.http.opensourcesdk.HTTPObserver;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.sina.weibo.sdk.openapi.models.User;
import com.zs.player.MainActivity;
import com.zs.player.R;
import com.zs.player.fragment.QuestionsFragment;
import com.zs.player.fragment.UserFragment;
import com.brariren.BaseActivity;
import com.quaberex.quaberex;

import java.util.HashMap;
import java.util.Map;

/**
 * 第三方账号: thirdtype "1" QQ / "2" 新浪 时绑定注册 (93282) 并登录;
 * "userfragment" 时显示已登录的第三方用户资料
 */
public class ThirdRegistrationActivity extends BaseActivity {

	private String thirdtype, thirdid, nickname, avatar;
	private ImageView imagehead;
	private TextView thirdtype_text, usernickname_text;
	private EditText nickname_edit;
	private DisplayImageOptions options;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_thirdregistration);
		thirdtype = getIntent().getStringExtra("thirdtype");
		if ("1".equals(thirdtype)) {// QQ: {thirdid, nickname, avatar}
			Map<String, Object> qqUser = (Map<String, Object>) getIntent().getSerializableExtra("thirdUser");
			// String.valueOf turns a missing thirdid into the text "null" rather than failing.
			thirdid = String.valueOf(qqUser.get("thirdid"));
			nickname = qqUser.get("nickname") == null ? "" : qqUser.get("nickname").toString();
			avatar = qqUser.get("avatar") == null ? "" : qqUser.get("avatar").toString();
		} else if ("2".equals(thirdtype)) {// 新浪微博用户
			User sinaUser = (User) getIntent().getSerializableExtra("thirdUser");
			thirdid = sinaUser.idstr;
			nickname = sinaUser.screen_name;
			avatar = sinaUser.avatar_large;
		} else {// userfragment: 当前登录的第三方用户
			com.quaberex.User iUser = APP.iQuaberex.iUser;
			// The field is overwritten with the user's stored type, so the label in initView shows
			// that type, while the mode check there re-reads the intent extra.
			thirdtype = iUser.thirdtype;
			thirdid = iUser.thirdid;
			nickname = iUser.usernickname;
			avatar = iUser.avatar;
		}
		initView();
	}

	private void initView() {
		// The default head image stands in while loading, for an empty address and on failure;
		// loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.showImageOnLoading(R.drawable.user_head_m)
				.showImageForEmptyUri(R.drawable.user_head_m)
				.showImageOnFail(R.drawable.user_head_m)
				.cacheInMemory(true).cacheOnDisc(true)
				.considerExifParams(true).build();
		imagehead = (ImageView) findViewById(R.id.imagehead);
		thirdtype_text = (TextView) findViewById(R.id.thirdtype_text);
		usernickname_text = (TextView) findViewById(R.id.usernickname_text);
		nickname_edit = (EditText) findViewById(R.id.nickname_edit);
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);

		thirdtype_text.setText("1".equals(thirdtype) ? "QQ账号" : "2".equals(thirdtype) ? "新浪微博账号" : "");
		// With no avatar the image view keeps whatever the layout gives it.
		if (avatar != null && avatar.length() != 0) {
			// 第三方头像是完整地址, 上传的头像是相对地址
			String url = avatar.startsWith("http") ? avatar : quaberex.ZSHEADIMGURL + avatar;
			APP.imageLoader.displayImage(url, imagehead, options);
		}
		if ("userfragment".equals(getIntent().getStringExtra("thirdtype"))) {
			((TextView) findViewById(R.id.titleText)).setText("个人资料");
			usernickname_text.setVisibility(View.VISIBLE);
			usernickname_text.setText(nickname);
			// In profile mode the nickname shows as plain text and the register button is hidden,
			// so register cannot run from this mode.
			nickname_edit.setVisibility(View.GONE);
			findViewById(R.id.btn_register).setVisibility(View.GONE);
		} else {
			nickname_edit.setText(nickname);
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.btn_register:
			// Only the trimmed nickname from the edit box is sent; a blank one stops with a toast
			// and no request.
			String name = nickname_edit.getText().toString().trim();
			if (name.length() == 0) {
				showToast(this, "请输入昵称");
			} else {
				register(name);
			}
			break;
		default:
			break;
		}
	}

	/** 93282: 绑定第三方账号, 返回用户资料 */
	private void register(String name) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("thirdtype", thirdtype);
		map.put("thirdid", thirdid);
		map.put("usernickname", name);
		// The avatar goes out as received, full or relative, with null replaced by an empty
		// string.
		map.put("avatar", avatar == null ? "" : avatar);
		showProgress();
		APP.iQuaberex.DoQuickRegster(map, new HTTPObserver() {
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				stopProgress();
				@SuppressWarnings("unchecked")
				Map<String, Object> userMap = (Map<String, Object>) aId;
				// 同 LoginActivity 的第三方登录成功
				CommonDataSave.saveLastLoginThirdId(ThirdRegistrationActivity.this, thirdid);
				APP.iQuaberex.iUser.UpdatauserInfo(userMap);
				registerXG(getApplicationContext());
				QuestionsFragment.isrefresh = true;
				UserFragment.CHANGE = true;
				// MainActivity 是 singleTask, 登录页随之关闭
				startActivity(new Intent(ThirdRegistrationActivity.this, MainActivity.class));
				finish();
				startActivityAnim();
				return false;
			}

			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				stopProgress();
				showErrToast(ThirdRegistrationActivity.this, aResponseErr, aEventDescription);
				return false;
			}
		});
	}
}
