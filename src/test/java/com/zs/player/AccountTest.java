package com.zs.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.brariren.MyApplication;
import com.http.opensourcesdk.CommonDataSave;
import com.http.opensourcesdk.zsMD5;
import com.quaberex.quaberex;
import com.zs.player.customview.ProgressWebView;
import com.zs.player.login.LoginActivity;
import com.zs.player.login.RegistrationStepActivity;
import com.zs.player.login.ThirdRegistrationActivity;
import com.zs.player.login.ToFindThePasswordAcitivity;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs J1-J9: guest use, log in (email, QQ, Weibo), register, profile, log out. */
public class AccountTest extends AppTestBase {

	@Before
	public void reset() {
		MyApplication.ToastString = "";
		MainActivity.tabType = 0;
	}

	private static MyApplication app() {
		return MyApplication.getInstance();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent(app(), LoginActivity.class).putExtra("from", true)).setup().get();
	}

	private static void logIn(String email, String pw) throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.login_username_edittext, email);
		type(login, R.id.login_password_edittext, pw);
		login.findViewById(R.id.login_login_button).performClick();
		waitFor(login::isFinishing);
	}

	/** What MyApplication.onCreate does on the next start. */
	private static void restart() {
		app().iQuaberex = new quaberex(app());
	}

	private static ActivityController<MainActivity> userTab() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.tag_four).performClick();
		settle();
		return c;
	}

	private static Map<String, String> serverUser(String id) {
		for (Map<String, String> u : server.users) {
			if (id.equals(u.get("id"))) {
				return u;
			}
		}
		return null;
	}

	@Test
	public void guestGatedActionsOpenLogin() throws Exception {
		assertTrue(app().iQuaberex.isExperienceMode);
		MainActivity main = userTab().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.loginlayout).getVisibility());
		main.findViewById(R.id.loginlayout).performClick();
		assertTrue(nextStarted(main).getBooleanExtra("from", false));

		main.findViewById(R.id.tag_three).performClick();
		settle();
		main.findViewById(R.id.myTakeBtn).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		Intent i = nextStarted(main);
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		assertTrue(i.getBooleanExtra("from", false));
		assertFalse(follow(i).isFinishing());
	}

	@Test
	public void emailLoginChecksInputAndRememberBox() throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.login_username_edittext, "tom@example");
		type(login, R.id.login_password_edittext, "123456");
		login.findViewById(R.id.login_login_button).performClick();
		assertEquals("请输入正确的邮箱地址", toast());
		assertEquals("", text(login, R.id.login_username_edittext));
		type(login, R.id.login_username_edittext, "tom@example.com");
		type(login, R.id.login_password_edittext, "12345");
		login.findViewById(R.id.login_login_button).performClick();
		assertEquals("密码不能为空，且不少于6位", toast());
		assertEquals("", text(login, R.id.login_password_edittext));
		settle();
		assertNull(app().iQuaberex.iUser.id);

		type(login, R.id.login_password_edittext, "123456");
		((CheckBox) login.findViewById(R.id.register_auto_login)).setChecked(false);
		login.findViewById(R.id.login_login_button).performClick();
		waitFor(login::isFinishing);
		assertEquals("1", app().iQuaberex.iUser.id);
		// not remembered: the next start is a guest, and the box stays unchecked
		restart();
		assertNull(app().iQuaberex.iUser.id);
		assertTrue(app().iQuaberex.isExperienceMode);
		assertFalse(((CheckBox) loginScreen().findViewById(R.id.register_auto_login)).isChecked());
	}

	@Test
	public void qqLoginBoundAndUnbound() throws Exception {
		app().getSharedPreferences("tencent_standin", 0).edit().putString("openid", "qq-openid-1001").commit();
		LoginActivity login = loginScreen();
		login.findViewById(R.id.qq_loginlayout).performClick();
		waitFor(login::isFinishing);
		assertEquals("4", app().iQuaberex.iUser.id);
		assertEquals("qq-openid-1001", CommonDataSave.lastLoginThirdId);
		// the avatar of a third-party user shows its profile
		ActivityController<MainActivity> c = userTab();
		MainActivity main = c.get();
		assertEquals("小企鹅", text(main, R.id.username));
		// its profile is refreshed through 80127 when the tab comes back
		serverUser("4").put("usernickname", "企鹅宝宝");
		c.pause().resume();
		waitFor(() -> "企鹅宝宝".equals(text(main, R.id.username)));
		main.findViewById(R.id.imagehead).performClick();
		ThirdRegistrationActivity profile = follow(nextStarted(main));
		assertEquals("个人资料", text(profile, R.id.titleText));
		assertEquals("企鹅宝宝", text(profile, R.id.usernickname_text));

		// another QQ account, not bound yet: registration page, then logged in
		app().getSharedPreferences("tencent_standin", 0).edit().clear().commit();
		LoginActivity other = loginScreen();
		other.findViewById(R.id.qq_loginlayout).performClick();
		waitFor(() -> shadowOf(other).peekNextStartedActivity() != null);
		Intent i = nextStarted(other);
		assertEquals("1", i.getStringExtra("thirdtype"));
		ThirdRegistrationActivity reg = follow(i);
		assertEquals("QQ账号", text(reg, R.id.thirdtype_text));
		type(reg, R.id.nickname_edit, " ");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("请输入昵称", toast());
		type(reg, R.id.nickname_edit, "小明");
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(reg::isFinishing);
		String openid = app().getSharedPreferences("tencent_standin", 0).getString("openid", null);
		assertEquals(openid, app().iQuaberex.iUser.thirdid);
		assertEquals("小明", app().iQuaberex.iUser.usernickname);
		assertEquals(MainActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
		assertEquals("小明", serverUserByThird(openid).get("usernickname"));
	}

	private static Map<String, String> serverUserByThird(String thirdid) {
		for (Map<String, String> u : server.users) {
			if (thirdid.equals(u.get("thirdid"))) {
				return u;
			}
		}
		return null;
	}

	@Test
	public void weiboLoginRegistersThenLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.sina_loginlayout).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent i = nextStarted(login);
		assertEquals("2", i.getStringExtra("thirdtype"));
		ThirdRegistrationActivity reg = follow(i);
		assertEquals("新浪微博账号", text(reg, R.id.thirdtype_text));
		assertTrue(text(reg, R.id.nickname_edit).startsWith("微博用户"));
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(reg::isFinishing);
		String uid = app().getSharedPreferences("weibo_standin", 0).getString("uid", null);
		assertEquals(uid, app().iQuaberex.iUser.thirdid);
		assertEquals("2", serverUserByThird(uid).get("thirdtype"));
		// binding the same account again is refused with the server's text
		ThirdRegistrationActivity again = follow(i);
		again.findViewById(R.id.btn_register).performClick();
		waitFor(() -> "该账号已注册".equals(toast()));

		// now bound: the next Weibo login goes through 80127
		app().iQuaberex.iUser.ResetInfo();
		LoginActivity login2 = loginScreen();
		login2.findViewById(R.id.sina_loginlayout).performClick();
		waitFor(login2::isFinishing);
		assertEquals(serverUserByThird(uid).get("id"), app().iQuaberex.iUser.id);
		assertEquals(uid, CommonDataSave.lastLoginThirdId);
	}

	@Test
	public void registerChecksInputThenLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.login_register_button).performClick();
		RegistrationStepActivity reg = follow(nextStarted(login));
		View tishi = reg.findViewById(R.id.email_tishi);
		type(reg, R.id.email_edit, "anna");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals(View.VISIBLE, tishi.getVisibility());
		type(reg, R.id.email_edit, "anna@example.com");
		type(reg, R.id.password_edit, "abc");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals(View.GONE, tishi.getVisibility());
		assertEquals(View.VISIBLE, reg.findViewById(R.id.password_tishi).getVisibility());
		type(reg, R.id.password_edit, "abcdef");
		type(reg, R.id.password_edit2, "abcdeg");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("两次输入的密码不一致", toast());
		type(reg, R.id.password_edit2, "abcdef");
		reg.findViewById(R.id.btn_register).performClick();
		assertEquals("请输入昵称", toast());
		type(reg, R.id.nickname_edit, "安娜");
		type(reg, R.id.email_edit, "tom@example.com");
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(() -> "该账号已注册".equals(toast()));

		type(reg, R.id.email_edit, "anna@example.com");
		type(reg, R.id.password_edit2, "abcdef");
		reg.findViewById(R.id.register_sex_woman).performClick();
		reg.findViewById(R.id.btn_register).performClick();
		waitFor(reg::isFinishing);
		Map<String, String> u = serverUserByName("anna@example.com");
		assertEquals(zsMD5.md5_32("abcdef"), u.get("password"));
		assertEquals("2", u.get("sex"));
		assertEquals(u.get("id"), app().iQuaberex.iUser.id);
		assertEquals("anna@example.com", CommonDataSave.lastLoginUsername);
		restart();
		assertEquals("安娜", app().iQuaberex.iUser.usernickname);
	}

	private static Map<String, String> serverUserByName(String name) {
		for (Map<String, String> u : server.users) {
			if (name.equals(u.get("username"))) {
				return u;
			}
		}
		return null;
	}

	@Test
	public void forgottenPasswordOpensServerPage() throws Exception {
		LoginActivity login = loginScreen();
		login.findViewById(R.id.Tofindpassword).performClick();
		ToFindThePasswordAcitivity page = follow(nextStarted(login));
		assertEquals("找回密码", text(page, R.id.titleText));
		ProgressWebView web = page.findViewById(R.id.web_view);
		assertEquals(quaberex.ZSHEADIMGURL + "findpassword", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void userTabShowsLoginAndRefreshesOnResume() throws Exception {
		ActivityController<MainActivity> c = userTab();
		MainActivity main = c.get();
		main.findViewById(R.id.loginlayout).performClick();
		LoginActivity login = follow(nextStarted(main));
		type(login, R.id.login_username_edittext, "tom@example.com");
		type(login, R.id.login_password_edittext, "123456");
		login.findViewById(R.id.login_login_button).performClick();
		waitFor(login::isFinishing);
		c.pause().resume();
		waitFor(() -> "汤姆爸爸".equals(text(main, R.id.username)));
		assertEquals(View.VISIBLE, main.findViewById(R.id.onlinelayout).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.loginlayout).getVisibility());

		serverUser("1").put("usernickname", "汤姆");
		c.pause().resume();
		waitFor(() -> "汤姆".equals(text(main, R.id.username)));
	}

	@Test
	public void editProfileAvatarAndPassword() throws Exception {
		logIn("lily@example.com", "abcdef");
		MainActivity main = userTab().get();
		main.findViewById(R.id.imagehead).performClick();
		UserDetailActivity detail = follow(nextStarted(main));
		assertEquals("lily@example.com", text(detail, R.id.username_text));
		assertEquals("女", text(detail, R.id.sex_text));

		detail.findViewById(R.id.usernicknamelayout).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edit)).setText("莉莉");
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(() -> "莉莉".equals(text(detail, R.id.usernickname_text)));
		assertEquals("莉莉", serverUser("2").get("usernickname"));
		assertEquals("莉莉", app().iQuaberex.iUser.usernickname);

		detail.findViewById(R.id.photoLayout).performClick();
		Intent pick = nextStarted(detail);
		Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		shadowOf(detail).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", bm));
		waitFor(() -> serverUser("2").get("avatar").startsWith("upload/"));
		waitFor(() -> serverUser("2").get("avatar").equals(app().iQuaberex.iUser.avatar));
		assertEquals(1, server.uploads.size());

		detail.findViewById(R.id.passwordlayout).performClick();
		PasswordChangeActivity pw = follow(nextStarted(detail));
		type(pw, R.id.oripwd_edit, "654321");
		type(pw, R.id.newpwd_edit, "abc123");
		type(pw, R.id.newpwd2_edit, "abc124");
		pw.findViewById(R.id.btn_submit).performClick();
		assertEquals("两次输入的新密码不一致", toast());
		type(pw, R.id.newpwd_edit, "abc123");
		type(pw, R.id.newpwd2_edit, "abc123");
		pw.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "原密码错误".equals(toast()));
		assertFalse(pw.isFinishing());
		type(pw, R.id.oripwd_edit, "abcdef");
		pw.findViewById(R.id.btn_submit).performClick();
		waitFor(pw::isFinishing);
		assertEquals(zsMD5.md5_32("abc123"), serverUser("2").get("password"));
	}

	@Test
	public void logoutEndsTheRememberedLogin() throws Exception {
		logIn("tom@example.com", "123456");
		restart();
		assertEquals("1", app().iQuaberex.iUser.id);
		assertFalse(app().iQuaberex.isExperienceMode);
		SystemsettingsActivity settings = Robolectric.buildActivity(SystemsettingsActivity.class).setup().get();
		settings.findViewById(R.id.login_out_button).performClick();
		android.widget.PopupWindow pop = shadowOf(app()).getLatestPopupWindow();
		assertEquals("您确定要退出登录吗？", ((TextView) pop.getContentView().findViewById(R.id.mydialog_msgtxt)).getText().toString());
		pop.getContentView().findViewById(R.id.btn1).performClick();
		assertTrue(settings.isFinishing());
		assertNull(app().iQuaberex.iUser.id);
		restart();
		assertNull(app().iQuaberex.iUser.id);
		assertTrue(app().iQuaberex.isExperienceMode);
		// a guest has no logout button
		settings = Robolectric.buildActivity(SystemsettingsActivity.class).setup().get();
		assertEquals(View.GONE, settings.findViewById(R.id.login_out_button).getVisibility());

		// the same for a QQ account
		app().getSharedPreferences("tencent_standin", 0).edit().putString("openid", "qq-openid-1001").commit();
		LoginActivity login = loginScreen();
		login.findViewById(R.id.qq_loginlayout).performClick();
		waitFor(login::isFinishing);
		restart();
		assertEquals("4", app().iQuaberex.iUser.id);
		settings = Robolectric.buildActivity(SystemsettingsActivity.class).setup().get();
		settings.findViewById(R.id.login_out_button).performClick();
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.btn1).performClick();
		restart();
		assertTrue(app().iQuaberex.isExperienceMode);
		assertEquals(View.VISIBLE, userTab().get().findViewById(R.id.loginlayout).getVisibility());
	}
}
