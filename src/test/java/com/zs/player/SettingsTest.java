/*
 * Drives the settings, about and feedback screens against the test server from the base class.
 * Network switches are changed by clicks, and their effect is checked through the app's static
 * getters, through toasts and through whether the about screen gets the server's version. The
 * helpers read the latest toast, popup and texts, and play() starts the music service the way the
 * player screen does. Tests depend on the order of clicks within each method, since the switches
 * and the server's version map keep their state between steps.
 */
package com.zs.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.view.*;
import android.webkit.*;
import android.widget.*;
import java.util.*;
import org.robolectric.shadows.*;

import com.brariren.MyApplication;
import com.brariren.ResourceOperation;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.musicplayer.util.Mp3Info;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Jobs N1, N2, O1, P1: network policy, clear cache, feedback, about and terms. */
public class SettingsTest extends AppTestBase {

	private static MyApplication app() {
		// The application singleton, whose static settings the switches change.
		return MyApplication.getInstance();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static View root(android.app.Activity a) {
		return a.getWindow().getDecorView();
	}

	private static View popup() {
		return shadowOf(app()).getLatestPopupWindow().getContentView();
	}

	/** Starts the music service on one track, as the player screen does. */
	private static void play() {
		Mp3Info info = new Mp3Info();
		info.setId("105");
		// Points at a file on the test server, so playback needs the network.
		info.setAudiourl(server.url() + "files/a105.mp3");
		ArrayList<Mp3Info> list = new ArrayList<Mp3Info>();
		list.add(info);
		Intent in = new Intent(app(), PlayerService.class).putExtra("mp3Infos", list).putExtra("listPosition", 0);
		// Builds the service with the intent and runs one start command, as a real start would.
		Robolectric.buildService(PlayerService.class, in).create().startCommand(0, 1);
	}

	@Test
	public void networkSwitchesBlockRequestsAndPlayback() throws Exception {
		network("MOBILE");
		SystemsettingsActivity settings = Robolectric.buildActivity(SystemsettingsActivity.class).setup().get();
		View wifi = settings.findViewById(R.id.wifi_on_off), g = settings.findViewById(R.id.g_on_off);
		// playing over mobile data can be switched off on its own
		g.performClick();
		assertFalse(SystemsettingsActivity.getIsGwebCanPlay(app()));
		play();
		// The service refuses to play on mobile data and says so in a toast.
		assertEquals("不能播放!您禁止了2G/3G/4G网下播放网络音视频", toast());
		assertFalse(PlayerService.isPlaying);

		// no mobile data at all: requests through getNewHttpSession stop, the play switch is locked
		wifi.performClick();
		assertTrue(SystemsettingsActivity.getIsOnlyUseWifi(app()));
		assertFalse(g.isClickable());
		AboutHongdaishuActivity about = Robolectric.buildActivity(AboutHongdaishuActivity.class).setup().get();
		settle();
		// On mobile data the version request is refused, so the new-version field stays empty.
		assertEquals("联网失败，您禁止了使用2G/3G/4G网络", toast());
		assertEquals("", text(root(about), R.id.newversionName_text));
		network("WIFI");
		AboutHongdaishuActivity onWifi = Robolectric.buildActivity(AboutHongdaishuActivity.class).setup().get();
		// On wifi the same screen gets the server's versionname.
		waitFor(() -> server.version.get("versionname").equals(text(root(onWifi), R.id.newversionName_text)));

		network("MOBILE");
		// A second click turns wifi-only off again and frees the playback switch.
		wifi.performClick();
		assertFalse(SystemsettingsActivity.getIsOnlyUseWifi(app()));
		assertTrue(g.isClickable());
		// With wifi-only off, the app's HTTP session is again available on mobile data.
		assertNotNull(app().iQuaberex.getNewHttpSession());
	}

	@Test
	public void clearCacheEmptiesPlayHistory() throws Exception {
		HashMap<String, Object> row = new HashMap<String, Object>();
		row.put("resname", "小兔子乖乖");
		row.put("audiourl", server.url() + "files/a201.mp3");
		// Adds one played item so the history screen has something to clear.
		new ResourceOperation().saveRecentlyPlayed(app(), row, 1);
		new File(app().getCacheDir(), "img.tmp").createNewFile();
		PlayRecordActivity history = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
		assertTrue(texts(root(history)).contains("小兔子乖乖"));

		SystemsettingsActivity settings = Robolectric.buildActivity(SystemsettingsActivity.class).setup().get();
		settings.findViewById(R.id.cleanlocation).performClick();
		assertEquals("清除播放记录、缓存数据？", text(popup(), R.id.mydialog_msgtxt));
		// btn1 confirms the dialog; both the files and cache folders must be empty afterward.
		popup().findViewById(R.id.btn1).performClick();
		assertEquals("清除缓存成功", toast());
		assertEquals(0, app().getFilesDir().list().length);
		assertEquals(0, app().getCacheDir().list().length);
		// A new history screen must no longer list the cleared item.
		history = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
		assertFalse(texts(root(history)).contains("小兔子乖乖"));
	}

	@Test
	public void feedbackIsSentAndContactCopied() throws Exception {
		AboutHongdaishuActivity about = Robolectric.buildActivity(AboutHongdaishuActivity.class).setup().get();
		about.findViewById(R.id.suggest_layout).performClick();
		Intent toSuggest = nextStarted(about);
		SuggestActivity suggest = follow(toSuggest);
		suggest.findViewById(R.id.textView1).performClick();
		// The copy button in the popup puts the contact line on the clipboard.
		popup().findViewById(R.id.register_copy_1).performClick();
		ClipboardManager cb = (ClipboardManager) app().getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("客服邮箱：service@app.example", cb.getText().toString());
		assertEquals("文字已复制到剪切板", toast());

		// blank text just closes
		((EditText) suggest.findViewById(R.id.suggest_edittext)).setText("   ");
		// Whitespace-only text finishes the screen without sending anything to the server.
		suggest.findViewById(R.id.suggest_btn).performClick();
		assertTrue(suggest.isFinishing());
		settle();
		assertTrue(server.suggestions.isEmpty());

		// A second screen from the same intent, since the first has finished.
		SuggestActivity again = follow(toSuggest);
		((EditText) again.findViewById(R.id.suggest_edittext)).setText("希望多一些儿歌");
		// The counter after the seven-character text.
		assertEquals("493", text(root(again), R.id.hasnumTV));
		again.findViewById(R.id.suggest_btn).performClick();
		// Finishes only once the server has answered, which is why a wait is needed.
		waitFor(again::isFinishing);
		assertEquals("操作成功", toast());
		assertEquals("希望多一些儿歌", server.suggestions.get(0).get("content"));
	}

	@Test
	public void aboutShowsVersionChecksUpdateAndTerms() throws Exception {
		AboutHongdaishuActivity about = Robolectric.buildActivity(AboutHongdaishuActivity.class).setup().get();
		assertEquals("当前版本1.0.0", text(root(about), R.id.versionName_text));
		// The server's initial version, the same as the app's, is shown once the check returns.
		waitFor(() -> "1.0.0".equals(text(root(about), R.id.newversionName_text)));
		about.findViewById(R.id.downloadnew_layout).performClick();
		// Same version: the check ends with a toast and no dialog.
		waitFor(() -> "当前版本已经是最新版了".equals(toast()));

		// A higher versioncode on the server makes the next check offer an update.
		server.version.put("versioncode", "2");
		server.version.put("versionname", "1.1.0");
		about.findViewById(R.id.downloadnew_layout).performClick();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("检测到新版本", shadowOf(d).getTitle().toString());
		assertEquals("1.1.0", text(root(about), R.id.newversionName_text));
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		// The positive button opens the server's appurl as the data of the next started intent.
		assertEquals(server.version.get("appurl"), nextStarted(about).getDataString());

		// left before the reply: no prompt on the closed screen
		AboutHongdaishuActivity left = Robolectric.buildActivity(AboutHongdaishuActivity.class).setup().get();
		waitFor(() -> "1.1.0".equals(text(root(left), R.id.newversionName_text)));
		d.dismiss();
		left.findViewById(R.id.downloadnew_layout).performClick();
		// Going back before the check returns: the reply must not show a prompt on the closed
		// screen.
		left.findViewById(R.id.back_button).performClick();
		settle();
		// The latest dialog is still the dismissed one, so no new prompt was shown.
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		about.findViewById(R.id.clause_layout).performClick();
		ClauseActivity clause = follow(nextStarted(about));
		// The terms screen loads its page into the web view.
		assertEquals("http://app.storyapp.example/agreement", shadowOf((WebView) clause.findViewById(R.id.web_view)).getLastLoadedUrl());
	}
}
