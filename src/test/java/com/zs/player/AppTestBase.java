package com.zs.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.Parcel;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brariren.MyApplication;
import com.prilelin.utils.SdCardUtil;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.comm.SdPath;
import com.zs.player.login.LoginActivity;
import com.quaberex.quaberex;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import standin.AppServer;

/** Host part for the tests: the server stand-in on loopback, the app pointed at it, waiting helpers. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowServiceIntents.class)
public abstract class AppTestBase {
	/**
	 * One server serves each test class. It is started before the class's tests and stopped after
	 * them.
	 */
	protected static AppServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = AppServer.start();
		// ZSURL and ZSHEADIMGURL are statics, so they must point at the server before any screen
		// sends a request.
		quaberex.ZSURL = server.url() + "index.php/user";
		quaberex.ZSHEADIMGURL = server.url();
	}

	/**
	 * Statics outlive a test in Robolectric, while each test gets its own external storage: the storage
	 * statics follow this test's dir (with ZSRED, as the app's start makes it), and the toast de-dup must
	 * not hide a test's first toast.
	 */
	@Before
	public void resetStatics() {
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		SdPath.baseFilePath = sd;
		SdCardUtil.SDPATH = sd + "/";
		// This makes the same folder the app's start makes, under this test's storage.
		SdCardUtil.createDIR(SdPath.record_creat_baseFolder);
		// An empty ToastString means the de-dup cannot match a toast left by an earlier test.
		MyApplication.ToastString = "";
		// This resets the tab kept in a static from an earlier test.
		MainActivity.tabType = 0;
		noPlayer();
		network("MOBILE");
		// Robolectric leaves a media duration to the host, and forgets it after each test
		ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
			public ShadowMediaPlayer.MediaInfo get(DataSource source) {
				// Every media source reports 60000 ms. That is why the player shows "01:00" and 61
				// s of looper time reaches a story's end.
				return new ShadowMediaPlayer.MediaInfo(60000, 0);
			}
		});
	}

	/** The player's state lives in statics and a file: none of it is left from another test. */
	public static void noPlayer() {
		PlayerService.mp3Infos = null;
		PlayerService.isPlaying = PlayerService.isPause = PlayerService.isPlayerPrepare = false;
		// The saved play state is removed too; a later test restores from it only if it writes one
		// itself.
		PlayerService.file.delete();
	}

	/** The host's part: the device's network as the app reads it: type name "WIFI" or "MOBILE", or none (null). */
	public static void network(String typeName) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = null;
		if (typeName != null) {
			ni = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, typeName.equals("WIFI") ? ConnectivityManager.TYPE_WIFI
					: ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
			// The app reads the type name, so it is set to match the type given above.
			ReflectionHelpers.setField(ni, "mTypeName", typeName);
		}
		// A null here means the app sees no active network.
		shadowOf(cm).setActiveNetworkInfo(ni);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds (server replies arrive on other threads). */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10 s. The looper is idled before each check so posted callbacks count,
		// and the sleep gives other threads' replies time to arrive.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
	}

	/** Lets pending requests finish and their callbacks run. */
	public static void settle() throws Exception {
		// This is a fixed wait, not a condition: 30 rounds of 10 ms, about 300 ms, then a final
		// idle for callbacks posted in the last round.
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The intent as the started screen gets it: the system passes it through a Parcel (Robolectric hands over the same object). */
	public static Intent delivered(Intent sent) {
		// The parcel round trip gives the screen copies of the extras. Later changes to the sent
		// intent do not reach it, and an extra that cannot be parcelled fails here as on a device.
		Parcel p = Parcel.obtain();
		sent.writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(p);
		p.recycle();
		return intent;
	}

	/** Starts the activity named by an intent another screen sent. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow(Intent sent) {
		Intent intent = delivered(sent);
		try {
			// The intent must name a component, or getComponent() is null and this line throws.
			Class<T> c = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(c, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	public static Intent nextStarted(Activity a) {
		// This takes the intent off the recorded queue, so a second call returns the next one, or
		// null.
		return shadowOf(a).getNextStartedActivity();
	}

	/** Logs a user in through the login screen, as the user does. */
	public static void logIn(String email, String pw) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", true)).setup().get();
		((EditText) login.findViewById(R.id.login_username_edittext)).setText(email);
		((EditText) login.findViewById(R.id.login_password_edittext)).setText(pw);
		login.findViewById(R.id.login_login_button).performClick();
		waitFor(login::isFinishing);
	}

	/** A stand-in page as a WebView gets it (GET, or POST of form fields); it must be served as HTML. */
	public static String fetch(String url, String form) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (form != null) {
			// Setting output switches the request to POST; a null form stays a GET.
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
		}
		try (InputStream in = c.getInputStream()) {
			// The content type must match exactly, including the lower-case charset.
			if (!"text/html; charset=utf-8".equals(c.getContentType())) throw new AssertionError(c.getContentType());
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The shown TextView with this text, or null. */
	public static View find(View v, String text) {
		// Hidden views and their whole subtrees are skipped.
		if (v.getVisibility() != View.VISIBLE) return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) return f;
			}
		return null;
	}

	/** The list row holding a view. */
	public static View row(View v) {
		while (!(v.getParent() instanceof AbsListView)) v = (View) v.getParent();
		return v;
	}

	/** The list row on the screen that shows the text, or null. */
	public static View row(Activity a, String text) {
		shadowOf(Looper.getMainLooper()).idle();
		return row(a.getWindow().getDecorView(), text);
	}

	private static View row(View v, String text) {
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View c = ((ViewGroup) v).getChildAt(i);
			// Inside a ListView, only direct children are tested against the joined texts. Nested
			// lists below a row are not searched.
			View r = v instanceof ListView ? (texts(c).contains(text) ? c : null) : row(c, text);
			if (r != null) {
				return r;
			}
		}
		return null;
	}

	public static View waitRow(Activity a, String text) throws Exception {
		// The row is looked up again, because the condition's result is not kept.
		waitFor(() -> row(a, text) != null);
		return row(a, text);
	}

	/** All texts shown in a view tree, joined by '|'. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	private static void collect(View v, StringBuilder sb) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		// Empty texts are skipped, and each text is followed by '|': "A" then "B" gives "A|B|".
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			sb.append(((TextView) v).getText()).append('|');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), sb);
			}
		}
	}

	/** As a list does on a scroll: binds the item of row `from` into the view of another row, `into`. */
	public static View rebind(View into, View from) {
		AbsListView lv = (AbsListView) from.getParent();
		// into is passed as the convertView, so the adapter reuses it the way a scroll does.
		return lv.getAdapter().getView(lv.getPositionForView(from), into, lv);
	}

	/** The row map behind a list row, as its adapter holds it. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> item(View row) {
		AbsListView lv = (AbsListView) row.getParent();
		return (Map<String, Object>) lv.getItemAtPosition(lv.getPositionForView(row));
	}

	/** The drawable resource a view shows (an image view's image, else its background); not one for a picture from the server. */
	public static int shownRes(View v) {
		Drawable d = v instanceof ImageView ? ((ImageView) v).getDrawable() : v.getBackground();
		return shadowOf(d).getCreatedFromResId();
	}

	/** Pulls a list down past its header and lets go, as a user asks for a refresh. */
	public static void pull(View list) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// The drag is 790 px downward, from y 10 to 800.
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 800, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 800, 0));
	}
}
