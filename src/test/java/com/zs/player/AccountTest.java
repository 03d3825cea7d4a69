/*
 * Robolectric tests that drive the login, registration, profile and logout screens by clicking
 * real views. Each test checks the result in three places: the toast text, the logged-in user in
 * app().iQuaberex.iUser, and the user maps the test server keeps. Server replies arrive on other
 * threads, so any step that waits for the server goes through waitFor or settle before asserting.
 * The helpers at the top build the screens the same way every time. restart() rebuilds the app's
 * quaberex object, so tests can see whether a login was remembered. serverUser returns the
 * server's own live map, so editing it changes what the server answers next.
 */
package com.zs.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.graphics.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import java.util.*;
import org.robolectric.shadows.*;

import com.brariren.MyApplication;
import com.http.opensourcesdk.CommonDataSave;
import com.http.opensourcesdk.zsMD5;
import com.quaberex.quaberex;
import com.zs.player.login.*;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs J1-J9: guest use, log in (email, QQ, Weibo), register, profile, log out. */
public class AccountTest extends AppTestBase {

	/**
	 * Every screen in a test shares this one application object, so user state set by one screen
	 * is seen by the next.
	 */
	private static MyApplication app() {
		return MyApplication.getInstance();
	}

	/**
	 * A toast check is only meaningful after AppTestBase has reset MyApplication.ToastString,
	 * which it does before each test; otherwise a repeated text could be suppressed.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Throws ClassCastException if the id names a view that is not an EditText.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/**
	 * The "from" extra is true here, as in AppTestBase.logIn. A successful login finishes the
	 * screen, and the tests detect that through isFinishing.
	 */
	private static LoginActivity loginScreen() {
		return Robolectric.buildActivity(LoginActivity.class,
				new Intent(app(), LoginActivity.class).putExtra("from", true)).setup().get();
	}

	/**
	 * Logs in with an already bound QQ openid. For a bound account the screen finishes without
	 * opening registration.
	 */
	private static void qqLogIn(String openid) throws Exception {
		// commit() writes synchronously, so the value is in place before the login screen is
		// built. When these preferences are cleared instead, the QQ button leads to the
		// registration page.
		app().getSharedPreferences("tencent_standin", 0).edit().putString("openid", openid).commit();
		LoginActivity login = loginScreen();
		click(login, R.id.qq_loginlayout);
		waitFor(login::isFinishing);
	}

	/** What MyApplication.onCreate does on the next start. */
	private static void restart() {
		// The old quaberex instance is dropped, so state held only in it is lost. Only what the
		// app persisted decides whether the next start is a guest or a remembered user.
		app().iQuaberex = new quaberex(app());
	}

	/**
	 * Settles after switching to the user tab so its requests finish. The controller is returned
	 * so tests can pause and resume the activity to make the tab refresh.
	 */
	private static ActivityController<MainActivity> userTab() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		click(c.get(), R.id.tag_four);
		settle();
		return c;
	}

	/**
	 * Linear search that returns the first user map whose value under key matches, or null. The
	 * map is live: a put() on it changes the server's next answer, which the resume-refresh checks
	 * rely on.
	 */
	private static Map<String, String> serverUser(String key, String value) {
		for (Map<String, String> u : server.users) {
			if (value.equals(u.get(key))) {
				return u;
			}
		}
		return null;
	}

	/**
	 * Third-party login starts the next screen only after an asynchronous reply.
	 * peekNextStartedActivity waits without consuming that start, and nextStarted then takes it.
	 */
	private static Intent started(Activity a) throws Exception {
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return nextStarted(a);
	}

	@Test
	public void guestGatedActionsOpenLogin() throws Exception {
		// Tests begin as a guest, because AppTestBase's per-test reset leaves no remembered user.
		assertTrue(app().iQuaberex.isExperienceMode);
		MainActivity main = userTab().get();
		click(main, R.id.loginlayout);
		assertTrue(nextStarted(main).getBooleanExtra("from", false));

		click(main, R.id.tag_three);
		settle();
		// For a guest this button first shows a dialog; its positive button is what leads to the
		// login screen.
		click(main, R.id.myTakeBtn);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent i = nextStarted(main);
		assertEquals(LoginActivity.class.getName(), i.getComponent().getClassName());
		// follow passes the intent through a Parcel before building the screen. A login screen
		// that does not finish at once shows the intent arrived intact.
		assertFalse(follow(i).isFinishing());
	}

	@Test
	public void emailLoginChecksInputAndRememberBox() throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.login_username_edittext, "tom@example");
		type(login, R.id.login_password_edittext, "123456");
		click(login, R.id.login_login_button);
		// An email without a domain suffix is rejected locally, and the username field is cleared,
		// as the next assert shows.
		assertEquals("请输入正确的邮箱地址", toast());
		assertEquals("", text(login, R.id.login_username_edittext));
		type(login, R.id.login_username_edittext, "tom@example.com");
		type(login, R.id.login_password_edittext, "12345");
		click(login, R.id.login_login_button);
		// Five characters is one short of the six-character minimum. The settle below confirms
		// that no login went through afterwards.
		assertEquals("密码不能为空，且不少于6位", toast());
		settle();
		assertNull(app().iQuaberex.iUser.id);

		type(login, R.id.login_password_edittext, "123456");
		((CheckBox) login.findViewById(R.id.register_auto_login)).setChecked(false);
		click(login, R.id.login_login_button);
		waitFor(login::isFinishing);
		assertEquals("1", app().iQuaberex.iUser.id);
		// not remembered: the next start is a guest, and the box stays unchecked
		restart();
		assertTrue(app().iQuaberex.isExperienceMode);
		assertNull(app().iQuaberex.iUser.id);
		// The box itself comes back unchecked, so its state is saved separately from the login.
		assertFalse(((CheckBox) loginScreen().findViewById(R.id.register_auto_login)).isChecked());
	}

	@Test
	public void qqLoginBoundAndUnbound() throws Exception {
		qqLogIn("qq-openid-1001");
		// The bound openid maps to server user "4", and the app records it as the last third-party
		// id.
		assertEquals("4", app().iQuaberex.iUser.id);
		assertEquals("qq-openid-1001", CommonDataSave.lastLoginThirdId);
		ActivityController<MainActivity> c = userTab();
		MainActivity main = c.get();
		assertEquals("小企鹅", text(main, R.id.username));
		// refreshed through 80127 when the tab comes back; the avatar shows the profile
		serverUser("id", "4").put("usernickname", "企鹅宝宝");
		c.pause().resume();
		waitFor(() -> "企鹅宝宝".equals(text(main, R.id.username)));
		click(main, R.id.imagehead);
		// For a third-party account, tapping the avatar opens ThirdRegistrationActivity as the
		// profile page, titled accordingly.
		ThirdRegistrationActivity profile = follow(nextStarted(main));
		assertEquals("个人资料", text(profile, R.id.titleText));
		assertEquals("企鹅宝宝", text(profile, R.id.usernickname_text));

		// a QQ account not bound yet: registration page, then logged in
		app().getSharedPreferences("tencent_standin", 0).edit().clear().commit();
		LoginActivity other = loginScreen();
		click(other, R.id.qq_loginlayout);
		Intent i = started(other);
		assertEquals("1", i.getStringExtra("thirdtype"));
		ThirdRegistrationActivity reg = follow(i);
		// A nickname made only of a space counts as empty.
		type(reg, R.id.nickname_edit, " ");
		click(reg, R.id.btn_register);
		assertEquals("请输入昵称", toast());
		type(reg, R.id.nickname_edit, "小明");
		click(reg, R.id.btn_register);
		waitFor(reg::isFinishing);
		// The openid is read back after the flow, so the login step wrote it. It must match both
		// the app's user and the new server record.
		String openid = app().getSharedPreferences("tencent_standin", 0).getString("openid", null);
		assertEquals(openid, app().iQuaberex.iUser.thirdid);
		assertEquals(MainActivity.class.getName(), nextStarted(reg).getComponent().getClassName());
		assertEquals("小明", serverUser("thirdid", openid).get("usernickname"));
	}

	@Test
	public void weiboLoginRegistersThenLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.sina_loginlayout);
		Intent i = started(login);
		assertEquals("2", i.getStringExtra("thirdtype"));
		ThirdRegistrationActivity reg = follow(i);
		assertEquals("新浪微博账号", text(reg, R.id.thirdtype_text));
		click(reg, R.id.btn_register);
		waitFor(reg::isFinishing);
		String uid = app().getSharedPreferences("weibo_standin", 0).getString("uid", null);
		assertEquals(uid, app().iQuaberex.iUser.thirdid);
		assertEquals("2", serverUser("thirdid", uid).get("thirdtype"));
		// binding it again is refused with the server's text
		click(follow(i), R.id.btn_register);
		waitFor(() -> "该账号已注册".equals(toast()));

		// now bound: the next Weibo login goes through 80127
		app().iQuaberex.iUser.ResetInfo();
		LoginActivity again = loginScreen();
		click(again, R.id.sina_loginlayout);
		waitFor(again::isFinishing);
		// The id is taken from the server record, because the server assigned it during
		// registration.
		assertEquals(serverUser("thirdid", uid).get("id"), app().iQuaberex.iUser.id);
		assertEquals(uid, CommonDataSave.lastLoginThirdId);
	}

	@Test
	public void registerChecksInputThenLogsIn() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.login_register_button);
		RegistrationStepActivity reg = follow(nextStarted(login));
		type(reg, R.id.email_edit, "anna");
		click(reg, R.id.btn_register);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.email_tishi).getVisibility());
		type(reg, R.id.email_edit, "anna@example.com");
		type(reg, R.id.password_edit, "abc");
		click(reg, R.id.btn_register);
		assertEquals(View.VISIBLE, reg.findViewById(R.id.password_tishi).getVisibility());
		type(reg, R.id.password_edit, "abcdef");
		type(reg, R.id.password_edit2, "abcdeg");
		click(reg, R.id.btn_register);
		assertEquals("两次输入的密码不一致", toast());
		type(reg, R.id.password_edit2, "abcdef");
		click(reg, R.id.btn_register);
		assertEquals("请输入昵称", toast());
		type(reg, R.id.nickname_edit, "安娜");
		type(reg, R.id.email_edit, "tom@example.com");
		click(reg, R.id.btn_register);
		waitFor(() -> "该账号已注册".equals(toast()));

		type(reg, R.id.email_edit, "anna@example.com");
		click(reg, R.id.btn_register);
		waitFor(reg::isFinishing);
		Map<String, String> u = serverUser("username", "anna@example.com");
		// The server stores md5_32 of the plain password, so the app hashes it before sending.
		assertEquals(zsMD5.md5_32("abcdef"), u.get("password"));
		assertEquals(u.get("id"), app().iQuaberex.iUser.id);
	}

	@Test
	public void forgottenPasswordIsResetThroughTheServersPage() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.Tofindpassword);
		ToFindThePasswordAcitivity page = follow(nextStarted(login));
		assertEquals("找回密码", text(page, R.id.titleText));
		String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
		assertEquals(quaberex.ZSHEADIMGURL + "findpassword", url);
		assertTrue(fetch(url, null).contains("name=\"email\""));
		assertTrue(fetch(url, "email=nobody%40example.com").contains("用户不存在"));
		assertTrue(fetch(url, "email=expert%40example.com").contains("已发送"));
		// The newest mail holds the new password. Logging in with it must reach user "3", and the
		// old password must then be refused.
		Map<String, String> mail = server.mails.get(server.mails.size() - 1);
		assertEquals("expert@example.com", mail.get("to"));
		logIn("expert@example.com", mail.get("password"));
		assertEquals("3", app().iQuaberex.iUser.id);
		LoginActivity again = loginScreen();
		type(again, R.id.login_username_edittext, "expert@example.com");
		type(again, R.id.login_password_edittext, "expert1");
		click(again, R.id.login_login_button);
		waitFor(() -> "用户名或密码错误".equals(toast()));
	}

	@Test
	public void userTabShowsLoginAndRefreshesOnResume() throws Exception {
		ActivityController<MainActivity> c = userTab();
		MainActivity main = c.get();
		click(main, R.id.loginlayout);
		LoginActivity login = follow(nextStarted(main));
		type(login, R.id.login_username_edittext, "tom@example.com");
		type(login, R.id.login_password_edittext, "123456");
		click(login, R.id.login_login_button);
		waitFor(login::isFinishing);
		c.pause().resume();
		waitFor(() -> "汤姆爸爸".equals(text(main, R.id.username)));

		serverUser("id", "1").put("usernickname", "汤姆");
		c.pause().resume();
		waitFor(() -> "汤姆".equals(text(main, R.id.username)));
	}

	/** The user tab's refresh is answered after the home has closed. */
	@Test
	public void userInfoAnsweredAfterTheHomeClosed() throws Exception {
		// The test has no assertion: it passes if the late reply's callback, run by settle, throws
		// nothing against the destroyed activity.
		logIn("tom@example.com", "123456");
		ActivityController<MainActivity> c = userTab();
		// The server object's lock is held across both the resume that sends the request and the
		// destroy.
		synchronized (server) {
			c.pause().resume();// asks for the user's info again
			c.pause().stop().destroy();
		}
		settle();
	}

	@Test
	public void editProfileAvatarAndPassword() throws Exception {
		logIn("lily@example.com", "abcdef");
		MainActivity main = userTab().get();
		click(main, R.id.imagehead);
		UserDetailActivity detail = follow(nextStarted(main));
		assertEquals("女", text(detail, R.id.sex_text));

		click(detail, R.id.usernicknamelayout);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) d.findViewById(R.id.edit)).setText("莉莉");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> "莉莉".equals(text(detail, R.id.usernickname_text)));
		Map<String, String> lily = serverUser("id", "2");
		assertEquals("莉莉", lily.get("usernickname"));

		click(detail, R.id.photoLayout);
		Bitmap bm = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// Returns RESULT_OK with an 8x8 bitmap under "data" to the activity that photoLayout
		// started. The avatar path the server stores must start with "upload/" and match the app's
		// user.
		shadowOf(detail).receiveResult(nextStarted(detail), Activity.RESULT_OK, new Intent().putExtra("data", bm));
		waitFor(() -> lily.get("avatar").startsWith("upload/") && lily.get("avatar").equals(app().iQuaberex.iUser.avatar));

		click(detail, R.id.passwordlayout);
		PasswordChangeActivity pw = follow(nextStarted(detail));
		type(pw, R.id.oripwd_edit, "654321");
		type(pw, R.id.newpwd_edit, "abc123");
		type(pw, R.id.newpwd2_edit, "abc124");
		click(pw, R.id.btn_submit);
		// A mismatch between the two new passwords is caught locally, so the toast is there
		// without waiting.
		assertEquals("两次输入的新密码不一致", toast());
		type(pw, R.id.newpwd_edit, "abc123");
		type(pw, R.id.newpwd2_edit, "abc123");
		click(pw, R.id.btn_submit);
		// A wrong old password is refused by the server, hence waitFor, and the screen stays open.
		waitFor(() -> "原密码错误".equals(toast()));
		assertFalse(pw.isFinishing());
		type(pw, R.id.oripwd_edit, "abcdef");
		click(pw, R.id.btn_submit);
		waitFor(pw::isFinishing);
		assertEquals(zsMD5.md5_32("abc123"), lily.get("password"));
	}

	/**
	 * Confirms through the popup's first button, and checks that the settings screen closes.
	 */
	private static void logOut() {
		SystemsettingsActivity settings = Robolectric.buildActivity(SystemsettingsActivity.class).setup().get();
		click(settings, R.id.login_out_button);
		View pop = shadowOf(app()).getLatestPopupWindow().getContentView();
		assertEquals("您确定要退出登录吗？", ((TextView) pop.findViewById(R.id.mydialog_msgtxt)).getText().toString());
		pop.findViewById(R.id.btn1).performClick();
		assertTrue(settings.isFinishing());
	}

	@Test
	public void logoutEndsTheRememberedLogin() throws Exception {
		logIn("tom@example.com", "123456");
		restart();
		assertEquals("1", app().iQuaberex.iUser.id);
		logOut();
		assertNull(app().iQuaberex.iUser.id);
		restart();
		assertTrue(app().iQuaberex.isExperienceMode);
		assertNull(app().iQuaberex.iUser.id);
		SystemsettingsActivity guest = Robolectric.buildActivity(SystemsettingsActivity.class).setup().get();
		assertEquals(View.GONE, guest.findViewById(R.id.login_out_button).getVisibility());

		// the same for a QQ account
		qqLogIn("qq-openid-1001");
		restart();
		assertEquals("4", app().iQuaberex.iUser.id);
		logOut();
		restart();
		assertTrue(app().iQuaberex.isExperienceMode);
		assertEquals(View.VISIBLE, userTab().get().findViewById(R.id.loginlayout).getVisibility());
	}
}
