/*
 * Exercises LoginActivity through its form: submit fills the user-name and password fields and
 * clicks the login button. The first test reaches the screen from MainActivity's fourth tab. It
 * checks the session user and token, the profile file saved on the device and the name shown on
 * the tab. The second test checks the server's texts for a wrong password and an unknown user,
 * then the form's own validation toasts.
 */
package com.zs.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import com.brariren.MyApplication;
import com.http.opensourcesdk.QuickFileOperation;
import com.zs.player.login.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: logging in through LoginActivity against the stand-in. */
public class LoginTest extends AppTestBase {

	/** From the "me" tab: the login row opens LoginActivity; tom gets in and the tab shows him. */
	@Test
	public void seededUserLogsInFromTheMeTab() throws Exception {
		// A controller is kept so MainActivity can be paused and resumed after login, when the tab
		// is checked for the user's name.
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		main.get().findViewById(R.id.tag_four).performClick();
		settle();
		main.get().findViewById(R.id.loginlayout).performClick();
		LoginActivity login = follow(nextStarted(main.get()));
		submit(login, "tom@example.com", "123456");
		// A successful login finishes the activity, so isFinishing marks that the reply has been
		// handled.
		waitFor(() -> login.isFinishing());
		assertEquals("1", MyApplication.getInstance().iQuaberex.iUser.id);
		// The session token must be the one the server issued for user "1".
		assertEquals(server.tokens.get("1"), MyApplication.getInstance().iQuaberex.iHttpSession.iToken);
		// the profile kept on the device holds no password
		String kept = new String(Files.readAllBytes(Paths.get(QuickFileOperation.GetConfDir(), "tom@example.com_userInfo.dat")), StandardCharsets.ISO_8859_1);
		// users.get(0) is the account that just logged in; its password must not appear anywhere
		// in the file.
		assertTrue(kept.contains("tom@example.com") && !kept.contains(server.users.get(0).get("password")));
		main.pause().resume();
		waitFor(() -> texts(main.get().findViewById(R.id.onlinelayout)).contains("汤姆爸爸"));
	}

	/** The server's codes for a wrong password and an unknown user, and the form's own checks. */
	@Test
	public void wrongPasswordAndUnknownUserShowTheServersText() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new android.content.Intent().putExtra("from", true)).setup().get();
		submit(login, "tom@example.com", "654321");
		waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		submit(login, "nobody@example.com", "123456");
		waitFor(() -> "用户不存在".equals(ShadowToast.getTextOfLatestToast()));
		// After both server refusals the screen stays open and no user id is set.
		assertFalse(login.isFinishing());
		assertNull(MyApplication.getInstance().iQuaberex.iUser.id);

		// This case and the next fail the form's own checks before any request, so their toasts
		// are asserted at once without waitFor. The first is a name that is not an e-mail address;
		// the second is a password under six characters.
		submit(login, "tom", "123456");
		assertEquals("请输入正确的邮箱地址", ShadowToast.getTextOfLatestToast());
		submit(login, "tom@example.com", "123");
		assertEquals("密码不能为空，且不少于6位", ShadowToast.getTextOfLatestToast());
		// Two server toasts plus two form toasts: any extra toast fails this count.
		assertEquals(4, ShadowToast.shownToastCount());
	}

	private static void submit(LoginActivity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_username_edittext)).setText(user);
		((EditText) login.findViewById(R.id.login_password_edittext)).setText(password);
		// Both fields are set before the click, since the form reads them only when the button is
		// pressed.
		login.findViewById(R.id.login_login_button).performClick();
	}
}
