/*
 * Signs a user in either by email and password or through a QQ or Weibo account. Password login
 * checks both fields, hashes the password, calls APP.iQuaberex.DoLogin with this activity as
 * observer, and HttpResult hands the DOLOGIN answer to Dologin. The third-party paths first get
 * the provider id (QQ openid, Weibo idstr) and ask the THIRDGETUSERDETAIL API whether it is bound
 * to an account. A result map signs the user in, while an HttpEvent of 200 with description "0"
 * opens ThirdRegistrationActivity with the provider profile. The fromMainActivity flag, read in
 * onCreate, decides whether success starts MainActivity or only sets UserFragment.CHANGE, and
 * Weibo SSO relies on onActivityResult forwarding to the button recorded by mButtonClickListener.
 */
package com.zs.player.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.http.opensourcesdk.CommonDataSave;
import com.http.opensourcesdk.HTTPObserver;
import com.http.opensourcesdk.zsMD5;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.sina.weibo.sdk.widget.LoginButton;
import com.sina.weibo.sdk.widget.LoginoutButton;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.zs.player.MainActivity;
import com.zs.player.R;
import com.zs.player.fragment.QuestionsFragment;
import com.zs.player.fragment.UserFragment;
import com.brariren.BaseActivity;
import com.brariren.CheckLegal;
import com.brariren.MyApplication;
import com.quaberex.ApiId;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements HTTPObserver {
	private EditText login_username_edittext;
	private EditText login_password_edittext;
	private Button login_login_button;
	private TextView login_register_button;
	private LinearLayout qq_loginlayout;
	private LinearLayout sina_loginlayout;

	private TextView Tofindpassword;
	private String userName;
	private String password;
	private Button btn_back;
	private CheckBox register_auto_login;
	/**
	 * True when the launching intent carries the extra "from" as true; a successful login then
	 * returns to the existing screen instead of starting MainActivity.
	 */
	private boolean fromMainActivity = false;
	Context context;

	/**
	 * Mirrors the remember checkbox; Dologin persists it under the "ischecked" preference and uses
	 * it to decide whether the username is saved.
	 */
	private boolean ischecked = true;

	/** 授权认证所需要的信息 */
	private AuthListener mLoginListener = new AuthListener();
	// qq登陆
	private UserInfo mInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		context = this;
		// The launching intent must carry an extras bundle, because getExtras() is dereferenced
		// directly; a missing "from" key reads as false.
		fromMainActivity = getIntent().getExtras().getBoolean("from", false);
		initView();
	}

	protected void initView() {
		login_username_edittext = (EditText) findViewById(R.id.login_username_edittext);
		login_password_edittext = (EditText) findViewById(R.id.login_password_edittext);
		Tofindpassword = (TextView) findViewById(R.id.Tofindpassword);
		// These views share this activity as listener; onClick below dispatches on the view id.
		Tofindpassword.setOnClickListener(this);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		login_login_button = (Button) findViewById(R.id.login_login_button);
		login_login_button.setOnClickListener(this);
		login_register_button = (TextView) findViewById(R.id.login_register_button);
		login_register_button.setOnClickListener(this);
		register_auto_login = (CheckBox) findViewById(R.id.register_auto_login);
		register_auto_login.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ischecked = isChecked;

			}
		});
		// Restored from preferences with true as default, then pushed into the checkbox;
		// setChecked fires the listener above, which writes the same value back.
		ischecked = getbooleanSharedPreferences(LoginActivity.this, "ischecked", true);
		register_auto_login.setChecked(ischecked);

		// qq三方登陆
		qq_loginlayout = (LinearLayout) findViewById(R.id.qq_loginlayout);

		qq_loginlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The progress indicator started here is stopped in the callbacks of the binding
				// lookup or of the profile request.
				showProgress();
				// 判断是否登陆
				if (!MyApplication.mQQAuth.isSessionValid()) {
					qqlogin();
				} else {
					MyApplication.mQQAuth.logout(LoginActivity.this);
					qqlogin();
				}
			}
		});

		// 新浪三方登陆
		sina_loginlayout = (LinearLayout) findViewById(R.id.sina_loginlayout);

		sina_loginlayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				WeiboAuth.AuthInfo authInfo = new WeiboAuth.AuthInfo(LoginActivity.this, "YOUR_WEIBO_APP_KEY",
						"https://api.weibo.com/oauth2/default.html",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				// sina_login exists only in code, not in the layout, so the Weibo flow is started
				// by attaching the auth info and listener and then clicking it programmatically.
				sina_login.setWeiboAuthInfo(authInfo, mLoginListener);
				sina_login.performClick(); // 自动模拟用户点击LoginoutButton
			}
		});

		// Created after the click handler above is registered, but that handler only reads
		// sina_login when clicked, by which time initView has finished.
		sina_login = new LoginoutButton(this);
		// mButtonClickListener stores the clicked button in mCurrentClickedButton, which
		// onActivityResult needs to route the SSO result.
		sina_login.setExternalOnClickListener(mButtonClickListener); // 设置LoginButton的点击事件
	}

	/**
	 * Scope string passed to mTencent.login.
	 */
	private static final String OPTION = "all";

	/**
	 * qq登陆
	 */
	private void qqlogin() {

		// onComplete casts the SDK response to a JSONObject and passes it to doComplete, which
		// does nothing here and is overridden below; errors and cancels are only logged.
		class BaseUiListener implements IUiListener {

			@Override
			public void onComplete(Object arg0) {
				// 返回内容包含 access_token，不写入日志
				Log.d("zxy", "onComplete");
				doComplete((JSONObject) arg0);
			}

			protected void doComplete(JSONObject values) {

			}

			@Override
			public void onError(UiError arg0) {
				Log.d("zxy", "Detail:" + arg0.errorDetail + "  Code:"
						+ arg0.errorCode + "  Message:" + arg0.errorMessage);
			}

			@Override
			public void onCancel() {
				Log.d("zxy", "cancel");
			}
		}

		IUiListener listener = new BaseUiListener() {
			@Override
			protected void doComplete(final JSONObject values) {
				// 1代表QQ登陆
				final Map<String, Object> paramsMap = new HashMap<String, Object>();
				// "1" tags QQ in the binding lookup; the Weibo path sends "2".
				paramsMap.put("thirdtype", "1");

				String openid = null;
				// openid 作为第三方登陆的id
				try {
					// If the response has no readable openid, the JSONException leaves openid null
					// and no lookup is made.
					openid = values.get("openid").toString();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				if (openid != null) {
					paramsMap.put("thirdid", openid);

					// Asks the server whether this QQ openid is bound; the answer arrives in one
					// of the two callbacks of this observer.
					APP.iQuaberex.GetFindList(ApiId.THIRDGETUSERDETAIL, paramsMap, 0, new HTTPObserver() {

						@Override
						public <T> boolean HttpResult(T aId, int apiId) {
							stopProgress();
							Map<String, Object> retMap = (Map<String, Object>) aId;
							if (retMap != null) {
								// A bound account without a username is remembered by its
								// third-party id, otherwise by its username, so a later login
								// screen has one or the other.
								if (retMap.get("username") == null || retMap.get("username").toString().length() == 0) {
									try {
										CommonDataSave.saveLastLoginThirdId(LoginActivity.this, values.get("openid").toString());
									} catch (JSONException e) {
										e.printStackTrace();
									}
								} else {
									CommonDataSave.saveLastLoginUsername(LoginActivity.this, retMap.get("username").toString());
								}
								APP.iQuaberex.iUser.UpdatauserInfo(retMap);
								registerXG(getApplicationContext());
								stopProgress();
								// From MainActivity only UserFragment.CHANGE is set so that screen
								// can refresh; otherwise MainActivity is started. The activity
								// finishes in both cases.
								if (!fromMainActivity) {
									startActivity(new Intent(LoginActivity.this, MainActivity.class));
								} else {
									UserFragment.CHANGE = true;
									finish();
								}

								finish();
								startActivityAnim();
							}
							return false;
						}

						@Override
						public boolean HttpEvent(int aResponseErr, String aEventDescription) {

							stopProgress();
							// Code 200 with description "0" means the openid is not bound yet, so
							// the QQ profile is fetched for registration; any other event only
							// stops the progress.
							if (aResponseErr == 200 && aEventDescription.equals("0")) {// 如果未绑定，进入第三方注册页面
								updateUserInfo(values);

							}

							return false;
						}
					});
				}
			}
		};

		MyApplication.mTencent.login(this,
				OPTION, listener);
	}

	/**
	 * 获取用户个人信息
	 */
	private void updateUserInfo(final JSONObject values) {
		// Runs only with a live QQ session; fetches the profile and opens
		// ThirdRegistrationActivity with thirdtype "1" and a map of thirdid, nickname and avatar
		// (the figureurl_qq_2 field). If JSON parsing fails part way, the map keeps only the keys
		// put before the failure.
		if (MyApplication.mQQAuth != null && MyApplication.mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(final Object response) {
					stopProgress();
					Log.d("zxy", "userInfo:" + response.toString());

					Intent intent = new Intent(LoginActivity.this, ThirdRegistrationActivity.class);

					intent.putExtra("thirdtype", "1");

					Map<String, Object> paramsMap = new HashMap<String, Object>();
					try {
						paramsMap.put("thirdid", MyApplication.mTencent.getOpenId());

						JSONObject jsonObject = new JSONObject(response.toString());

						paramsMap.put("nickname", jsonObject.get("nickname"));
						paramsMap.put("avatar", jsonObject.get("figureurl_qq_2"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					intent.putExtra("thirdUser", (Serializable) paramsMap);

					LoginActivity.this.startActivity(intent);
				}

				@Override
				public void onCancel() {

				}



			};
			// The profile request is authorised with the token of the current QQ session.
			mInfo = new UserInfo(this, MyApplication.mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);
		}

	}

	/**
	 * 从网络地址下载图片
	 */
	public Bitmap getbitmap(String imageUri) {
		Log.v("zxy", "getbitmap:" + imageUri);
		Bitmap bitmap = null;
		try {
			URL myFileUrl = new URL(imageUri);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setDoInput(true);
			conn.connect();
			InputStream is = conn.getInputStream();
			bitmap = BitmapFactory.decodeStream(is);
			is.close();

			Log.v("zxy", "image download finished." + imageUri);
		} catch (IOException e) {
			e.printStackTrace();
			Log.v("zxy", "getbitmap bmp fail---");
			return null;
		}
		return bitmap;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.btn_back:// 返回
				finish();
				break;
			case R.id.Tofindpassword://  忘记密码
				startActivity(new Intent(this, ToFindThePasswordAcitivity.class));
				break;
			case R.id.login_login_button://  登陆
				userName = login_username_edittext.getText().toString().trim();
				password = login_password_edittext.getText().toString().trim();
				// The username must pass CheckLegal.isEmail; the trimmed password must be at least
				// 6 characters, so "12345" is rejected. The failing field is cleared and focused.
				if (!CheckLegal.isEmail(userName)) {
					login_username_edittext.setText("");
					login_username_edittext.requestFocus();
					showToast(this, getResources().getString(R.string.no_email));
				} else if (TextUtils.isEmpty(password) || password.length() < 6) {
					login_password_edittext.setText("");
					login_password_edittext.requestFocus();
					showToast(this, getResources().getString(R.string.pd_error));
				} else {
					// Only the zsMD5.md5_32 hash of the password goes to DoLogin, not the plain
					// text.
					String aPd = zsMD5.md5_32(password);
					// With this activity as observer, the answer comes back through HttpResult or
					// HttpEvent below.
					APP.iQuaberex.DoLogin(userName, aPd, null, false, this);
					showProgress();
				}

				break;
			case R.id.login_register_button:
				startActivity(new Intent(this, RegistrationStepActivity.class));
				startActivityAnim();
				break;
			default:
				break;
		}
	}

	@Override
	public boolean HttpEvent(int aResponseErr, String aEventDescription) {
		// Every error event from DoLogin ends the progress and shows a toast built from the code
		// and description.
		stopProgress();
		showErrToast(this, aResponseErr, aEventDescription);
		return false;
	}

	@Override
	public <T> boolean HttpResult(T aId, int apiId) {
		// A null result is ignored, and only the DOLOGIN api id is acted on.
		if (aId != null) {
			@SuppressWarnings("unchecked")
			Map<String, Object> map = (Map<String, Object>) aId;
			switch (apiId) {
				case ApiId.DOLOGIN:// 登陆接口
					Dologin(map);
					break;
				default:
					break;
			}
		}
		return false;
	}

	/**
	 * userName holds the value trimmed at click time. With the box unchecked an empty string is
	 * saved, which clears any remembered username. QuestionsFragment.isrefresh makes that screen
	 * reload its data for the new user.
	 */
	private void Dologin(Map<String, Object> userMap) {
		if (ischecked) {
			APP.iQuaberex.iCommonDataSave.saveLastLoginUsername(this, userName);// 保存用户名
		} else {
			APP.iQuaberex.iCommonDataSave.saveLastLoginUsername(this, "");// 保存用户名
		}
		setbooleanSharedPreferences(this, "ischecked", ischecked);
		APP.iQuaberex.iUser.UpdatauserInfo(userMap);// 存用户信息
		registerXG(getApplicationContext());
		QuestionsFragment.isrefresh  = true;// 是否刷新数据

		if (!fromMainActivity) {
			startActivity(new Intent(this, MainActivity.class));
		} else {
			UserFragment.CHANGE = true;
			finish();
		}

		finish();
		startActivityAnim();
	}

	/**
	 * 当SSO授权 Activity 退出时，该函数被调用。
	 *
	 * @see {@link Activity#onActivityResult}
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// SSO 授权回调
		// 重要：发起 SSO 登陆的Activity 必须重写onActivityResult
		if (mCurrentClickedButton != null) {
			showProgress();
			if (mCurrentClickedButton instanceof LoginButton) {
				((LoginButton) mCurrentClickedButton).onActivityResult(requestCode, resultCode, data);
			} else if (mCurrentClickedButton instanceof LoginoutButton) {

				((LoginoutButton) mCurrentClickedButton).onActivityResult(requestCode, resultCode, data);

			}

			// Cleared after forwarding so that a later, unrelated activity result is not routed to
			// the SDK button again.
			mCurrentClickedButton = null;
		}
	}

	private LoginoutButton sina_login;
	private Button mCurrentClickedButton;

	private View.OnClickListener mButtonClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v instanceof Button) {
				mCurrentClickedButton = (Button) v;
			}
		}
	};

	/**
	 * 微博认证授权回调类。
	 * 授权成功后，保存 Token 并获取微博用户信息。
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			// Only a token with a valid session is saved with AccessTokenKeeper and used; the uid
			// string is parsed to a long for UsersAPI.show, whose answer goes to mListener.
			if (accessToken != null && accessToken.isSessionValid()) {

				// 获取 Token 的有效期
				String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
						.format(new Date(accessToken.getExpiresTime()));

				// 保存 Token 到 SharedPreferences
				AccessTokenKeeper.writeAccessToken(getApplicationContext(), accessToken);

				mUsersAPI = new UsersAPI(accessToken);
				long uid = Long.parseLong(accessToken.getUid());
				mUsersAPI.show(uid, mListener);

			}
		}

		@Override
		public void onCancel() {
			Toast.makeText(LoginActivity.this,
					"取消授权", Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(LoginActivity.this,
					"授权失败" + e.getMessage(), Toast.LENGTH_SHORT).show();

		}
	}

	private UsersAPI mUsersAPI;

	/**
	 * Parses the Weibo user and runs the same binding lookup as QQ, tagged "2" with idstr as
	 * thirdid. In the unbound case the whole User object is passed as the "thirdUser" extra, cast
	 * to Serializable.
	 */
	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				// 调用 User#parse 将JSON串解析成User对象
				sinaUser = User.parse(response);
				if (sinaUser != null) {

					final Map<String, Object> paramsMap = new HashMap<String, Object>();
					paramsMap.put("thirdtype", "2");

					paramsMap.put("thirdid", sinaUser.idstr);

					APP.iQuaberex.GetFindList(ApiId.THIRDGETUSERDETAIL, paramsMap, 0, new HTTPObserver() {

						@Override
						public <T> boolean HttpResult(T aId, int apiId) {
							stopProgress();
							Map<String, Object> retMap = (Map<String, Object>) aId;
							if (retMap != null) {
								// Same rule as the QQ path: no username means the Weibo idstr is
								// remembered instead.
								if (retMap.get("username") == null || retMap.get("username").toString().length() == 0) {
									CommonDataSave.saveLastLoginThirdId(LoginActivity.this, sinaUser.idstr);

								} else {
									CommonDataSave.saveLastLoginUsername(LoginActivity.this, retMap.get("username").toString());
								}
								APP.iQuaberex.iUser.UpdatauserInfo(retMap);
								registerXG(getApplicationContext());
								if (!fromMainActivity) {
									startActivity(new Intent(LoginActivity.this, MainActivity.class));
								} else {
									UserFragment.CHANGE = true;
									finish();
								}

								finish();
								startActivityAnim();
							}
							return false;
						}

						@Override
						public boolean HttpEvent(int aResponseErr, String aEventDescription) {

							stopProgress();
							// Only the 200 / "0" pair opens registration; other events just stop
							// the progress.
							if (aResponseErr == 200 && aEventDescription.equals("0")) {// 如果未绑定
								Intent intent = new Intent(LoginActivity.this, ThirdRegistrationActivity.class);
								intent.putExtra("thirdtype", "2");

								intent.putExtra("thirdUser", (Serializable) sinaUser);

								startActivity(intent);

							}

							return false;
						}
					});

				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			e.printStackTrace();
		}
	};

	/**
	 * Set in mListener before the lookup starts, and read again by its observer when the answer
	 * arrives.
	 */
	private User sinaUser;


}
