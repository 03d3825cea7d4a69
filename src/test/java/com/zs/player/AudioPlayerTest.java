/*
 * Robolectric tests of audio playback from the player screen, the notification and the settings. A
 * test opens an album, taps play all, follows to PlayerActivity, and feeds the recorded service
 * starts into PlayerService through runService. Playback state lives in PlayerService statics and
 * its private static mediaPlayer, which hearing() reads to see which server file is loaded. Each
 * test runs on Wi-Fi with user "1" set directly. stopService destroys the service and clears the
 * player statics and saved file, so no test inherits another's playback.
 */
package com.zs.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brariren.MyApplication;
import com.zs.player.musicplayer.PlayerActivity;
import com.zs.player.musicplayer.service.PlayerService;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * Swaps in the PendingIntent shadow below, for this class's tests only.
 */
@Config(shadows = AudioPlayerTest.PlatformPendingIntent.class)
public class AudioPlayerTest extends AppTestBase {

	/** The platform keeps a copy of the intent a PendingIntent is made from; Robolectric keeps the caller's object. */
	@Implements(PendingIntent.class)
	public static class PlatformPendingIntent extends ShadowPendingIntent {
		/**
		 * Only getBroadcast is replaced; the other factories keep Robolectric's behaviour. With
		 * the copy, a caller that changes its Intent after this call cannot alter an earlier
		 * PendingIntent.
		 */
		@Implementation
		protected static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
			return ShadowPendingIntent.getBroadcast(context, requestCode, new Intent(intent), flags);
		}
	}

	/**
	 * Null until a start is run. Later starts reuse the same instance through withIntent instead
	 * of building a new service.
	 */
	private ServiceController<PlayerService> service;

	@Before
	public void reset() {
		network("WIFI");
		MyApplication.getInstance().iQuaberex.iUser.id = "1";
		MyApplication.getInstance().iQuaberex.iUser.username = "tom@example.com";
	}

	@After
	public void stopService() {
		if (service != null) {
			service.destroy();
		}
		// Playback writes to the statics and the file during the test, so they are cleared again
		// here.
		noPlayer();
	}

	/** Runs the service for each start the app asked for (Robolectric only records them). */
	private void runService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent in;
		int id = 1;
		// Drains the starts Robolectric recorded, in order. The first builds and creates the
		// service, and start ids count up from 1. settle then lets the requests these starts made
		// complete.
		while ((in = shadowOf(app).getNextStartedService()) != null) {
			service = service == null ? Robolectric.buildService(PlayerService.class, in).create() : service.withIntent(in);
			service.startCommand(0, id++);
		}
		settle();
	}

	private static MediaPlayer mediaPlayer() {
		return ReflectionHelpers.getStaticField(PlayerService.class, "mediaPlayer");
	}

	/** The file the service's player has open. */
	private static boolean hearing(String file) {
		// The expected source is the server's base URL plus "files/" plus the file name.
		return shadowOf(mediaPlayer()).getDataSource().equals(DataSource.toDataSource(server.url() + "files/" + file));
	}

	/** A view with this id in any window on screen (activities and popups), topmost first. */
	static View shown(int id) {
		// mViews lists the root view of every window in the order it was added. Walking it from
		// the end checks the newest window first, and isShown skips views that are hidden.
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		return null;
	}

	static void touch(View v, float y) {
		long t = SystemClock.uptimeMillis();
		// Only ACTION_DOWN is sent, at the view's horizontal centre; y is in the view's own
		// coordinates, so 0 is its top edge.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2, y, 0));
	}

	// ---- the user's steps ----

	/** Album page (audio album) -> "play all" -> the player, with the service playing. */
	private PlayerActivity playAlbum(String albumId) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FindResourcesActivity.class);
		in.putExtra("id", albumId);
		in.putExtra("item", 2);
		final FindResourcesActivity album = Robolectric.buildActivity(FindResourcesActivity.class, in).setup().get();
		// Waits until the album list shows a "2." entry, so play all acts on a loaded list.
		waitFor(() -> texts(album.getWindow().getDecorView()).contains("2."));
		album.findViewById(R.id.btn_playall).performClick();
		PlayerActivity player = follow(nextStarted(album));
		runService();
		return player;
	}

	private static String title(Activity player) {
		return ((TextView) player.findViewById(R.id.musicTitle)).getText().toString();
	}

	private void click(Activity a, int id) throws Exception {
		a.findViewById(id).performClick();
		settle();
	}

	@Test
	public void listenToAnAlbum() throws Exception {
		PlayerActivity player = playAlbum("23");
		// Album "23" holds s105.mp3 then s106.mp3. The 01:00 total comes from AppTestBase's media
		// info of 60000 ms.
		assertEquals("小星星", title(player));
		assertTrue(PlayerService.isPlaying);
		assertTrue(hearing("s105.mp3"));
		assertEquals("01:00", ((TextView) player.findViewById(R.id.final_progress)).getText().toString());

		click(player, R.id.next_music);
		assertEquals("摇篮曲", title(player));
		assertTrue(hearing("s106.mp3"));
		click(player, R.id.previous_music);
		assertEquals("小星星", title(player));
		assertEquals(0, PlayerService.getCurrent(player));

		click(player, R.id.play_music);
		assertFalse(PlayerService.isPlaying);
		click(player, R.id.play_music);
		assertTrue(PlayerService.isPlaying);

		// seek to the middle
		SeekBar bar = (SeekBar) player.findViewById(R.id.audioTrack);
		// The assert below expects 30000 ms, half of 60000 ms, so progress 50 is the bar's
		// midpoint. The tolerance is 100 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
		settle();
		assertEquals(30000, mediaPlayer().getCurrentPosition(), 100);

		// repeat modes 102 (default) -> 100 -> 103 -> 101 -> 102
		int[] modes = {100, 103, 101, 102};
		for (int m : modes) {
			click(player, R.id.repeat_music);
			assertEquals(m, PlayerService.getStatus(player));
		}

		// the queue: tap the second story
		click(player, R.id.play_queue);
		ListView queue = (ListView) shown(R.id.lv_play_queue);
		assertTrue(texts(queue), texts(queue).contains("1、小星星|") && texts(queue).contains("2、摇篮曲|"));
		// Child 1 is the second row. Its tap asks for a service start, which runService delivers,
		// and the queue popup closes.
		queue.getChildAt(1).findViewById(R.id.relativelayout).performClick();
		runService();
		assertTrue(hearing("s106.mp3"));
		assertNull(shown(R.id.lv_play_queue));
		assertEquals("摇篮曲", title(player));

		// volume: the slider shows, its top sets the loudest, it hides 5 s later
		click(player, R.id.ibtn_player_voice);
		View sound = player.findViewById(R.id.soundView);
		assertTrue(sound.isShown());
		// Touching y 0 means the top of the slider, which sets the music stream to its maximum.
		// Five idle seconds later the slider hides.
		touch(sound, 0);
		AudioManager am = (AudioManager) player.getSystemService(Context.AUDIO_SERVICE);
		assertEquals(am.getStreamMaxVolume(AudioManager.STREAM_MUSIC), am.getStreamVolume(AudioManager.STREAM_MUSIC));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertFalse(sound.isShown());
	}

	@Test
	public void likeFavouriteShareAndSourceFromThePlayer() throws Exception {
		PlayerActivity player = playAlbum("23");
		click(player, R.id.btn_zan);
		// Like and favourite are asynchronous, so the test waits on the server's records. A second
		// favourite tap removes the entry again.
		waitFor(() -> server.likes.contains("1:105"));
		click(player, R.id.btn_collection);
		waitFor(() -> server.favs.contains("1:3:105"));
		click(player, R.id.btn_collection);
		waitFor(() -> !server.favs.contains("1:3:105"));

		click(player, R.id.btn_share);
		Intent share = nextStarted(player);
		assertEquals(ThirdPartySharePopupActvity.class.getName(), share.getComponent().getClassName());
		Map<?, ?> obj = (Map<?, ?>) share.getSerializableExtra("Share_OBJ");
		// The share intent carries a map whose Share_URL names the story by type and id on the
		// server.
		assertEquals(server.url() + "share/audio?type=11&id=105", obj.get("Share_URL"));

		// "source" opens the album the story belongs to
		click(player, R.id.btn_from);
		final FindResourcesActivity album = follow(nextStarted(player));
		waitFor(() -> texts(album.getWindow().getDecorView()).contains("睡前儿歌|"));
	}

	@Test
	public void likeAndFavouriteAskToSignInFirst() throws Exception {
		PlayerActivity player = playAlbum("23");
		// The user is cleared after playback has started, so the sign-in check happens on the
		// player screen itself. The unchanged favourite count proves no request went out.
		MyApplication.getInstance().iQuaberex.iUser.id = null;
		int favs = server.favs.size();
		click(player, R.id.btn_collection);
		assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		click(player, R.id.btn_zan);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(favs, server.favs.size());
	}

	/** Taps a button on the playing notification. */
	private void tapNotification(int id) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PlayerService.notificationid);
		// Inflates the notification's RemoteViews into real views and clicks the button, then
		// settles so its effect lands.
		n.contentView.apply(app, null).findViewById(id).performClick();
		settle();
	}

	private static String notificationTitle() {
		Application app = RuntimeEnvironment.getApplication();
		Notification n = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(PlayerService.notificationid);
		// Returns null when no notification is posted, as after exit.
		return n == null ? null : ((TextView) n.contentView.apply(app, null).findViewById(R.id.music_title)).getText().toString();
	}

	@Test
	public void theNowPlayingButtonAnimatesAndReturnsToThePlayer() throws Exception {
		PlayerActivity player = playAlbum("23");
		click(player, R.id.next_music);
		SystemsettingsActivity settings = Robolectric.buildActivity(SystemsettingsActivity.class).setup().get();
		ImageView button = (ImageView) settings.findViewById(R.id.btn_music);
		// More than one picture over a second means the button animates while playing; after pause
		// it shows a single picture.
		assertTrue(frames(button) > 1);
		click(player, R.id.play_music);
		assertEquals(1, frames(button));

		// the app starts afresh: the button brings back the saved list at the saved story
		service.destroy();
		service = null;
		PlayerService.mp3Infos = null;
		PlayerService.isPlayerPrepare = false;
		button.performClick();
		PlayerActivity back = follow(nextStarted(settings));
		assertEquals("摇篮曲", title(back));
		// Opening the player this way starts no service; playback waits for the play tap.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
		click(back, R.id.play_music);
		runService();
		assertTrue(hearing("s106.mp3"));
	}

	/** How many different pictures the button shows over a second, once the service has reported. */
	private static int frames(ImageView v) throws Exception {
		// The first second gives the service time to report. Eight samples are then taken 150 ms
		// apart, on both the looper clock and real time, and distinct Bitmap objects are counted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Set<Object> seen = new HashSet<>();
		for (int i = 0; i < 8; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			Thread.sleep(150);
			shadowOf(Looper.getMainLooper()).idle();
			seen.add(((BitmapDrawable) v.getDrawable()).getBitmap());
		}
		return seen.size();
	}

	@Test
	public void backgroundPlaybackFromTheNotification() throws Exception {
		PlayerActivity player = playAlbum("23");
		assertEquals("小星星", notificationTitle());
		tapNotification(R.id.next_music);
		assertTrue(hearing("s106.mp3"));
		assertEquals("摇篮曲", notificationTitle());
		assertEquals("摇篮曲", title(player));
		tapNotification(R.id.previous_music);
		assertTrue(hearing("s105.mp3"));
		// in list play, previous on the first story keeps it, and next still leads on
		PlayerService.setStatus(player, PlayerService.isAllNotcycle);
		tapNotification(R.id.previous_music);
		assertTrue(hearing("s105.mp3"));
		tapNotification(R.id.next_music);
		assertTrue(hearing("s106.mp3"));
		tapNotification(R.id.play_music);
		assertFalse(PlayerService.isPlaying);
		tapNotification(R.id.play_music);
		assertTrue(PlayerService.isPlaying);
		tapNotification(R.id.btn_exit);
		assertFalse(PlayerService.isPlaying);
		assertNull(notificationTitle());
	}

	@Test
	public void theEndOfAStoryLeadsOnByTheRepeatMode() throws Exception {
		PlayerActivity player = playAlbum("23");
		// {mode, start, then}: 100 stops at the end, 101 repeats, 102 wraps round, 103 (shuffle) picks another
		int[][] cases = {{100, 1, 1}, {101, 0, 0}, {102, 1, 0}, {103, 0, 1}};
		for (int[] c : cases) {
			PlayerService.setStatus(player, c[0]);
			// Restarts the same service at position c[1] with the current list, so each case
			// starts from a known story.
			service.withIntent(new Intent().putExtra("mp3Infos", PlayerService.mp3Infos).putExtra("listPosition", c[1])).startCommand(0, 9);
			settle();
			// 61 seconds passes the 60000 ms duration, so the story's completion fires and the
			// repeat mode decides what follows.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
			assertEquals("mode " + c[0], c[2], PlayerService.getCurrent(player));
			assertEquals("mode " + c[0], c[0] != 100, PlayerService.isPlaying);
			assertTrue(hearing(c[2] == 0 ? "s105.mp3" : "s106.mp3"));
			assertEquals(c[2] == 0 ? "小星星" : "摇篮曲", title(player));
		}
	}

	@Test
	public void playbackKeepsToTheNetworkSettings() throws Exception {
		PlayerActivity player = playAlbum("23");
		SystemsettingsActivity settings = Robolectric.buildActivity(SystemsettingsActivity.class).setup().get();
		// Wi-Fi only, on mobile data
		settings.findViewById(R.id.wifi_on_off).performClick();
		network("MOBILE");
		click(player, R.id.next_music);
		assertRefused("联网失败，您禁止了使用2G/3G/4G网络");
		// mobile data allowed again, but not for playback
		settings.findViewById(R.id.wifi_on_off).performClick();
		settings.findViewById(R.id.g_on_off).performClick();
		click(player, R.id.next_music);
		assertRefused("不能播放!您禁止了2G/3G/4G网下播放网络音视频");
		// the same settings on Wi-Fi play
		network("WIFI");
		click(player, R.id.next_music);
		assertTrue(PlayerService.isPlaying);
		// no network
		network(null);
		click(player, R.id.next_music);
		assertRefused("网络不给力，播放已暂停");
	}

	@Test
	public void aServiceEndedBeforePlayingLetsGoOfThePhone() throws Exception {
		// started with no intent (the system restarting it), it stops before any story is ready
		service = Robolectric.buildService(PlayerService.class, null).create().startCommand(0, 1);
		service.destroy();
		service = null;
		TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		Map<?, ?> listening = ReflectionHelpers.getField(shadowOf(tm), "phoneStateRegistrations");
		// An empty registration map means no phone-state listener was left registered.
		assertTrue(listening.toString(), listening.isEmpty());
	}

	/**
	 * Each refusal shows the same text in a toast and in a dialog, and leaves playback stopped.
	 */
	private static void assertRefused(String text) {
		assertEquals(text, ShadowToast.getTextOfLatestToast());
		assertEquals(text, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(PlayerService.isPlaying);
	}
}
