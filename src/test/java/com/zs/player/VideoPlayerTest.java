/*
 * Drives the video player activity end to end under Robolectric. Each test opens the player either
 * through an album page's "play all" button or directly with one item's map. It then steers the
 * player through its buttons, media listeners and lifecycle, and checks the fake server's records.
 * Robolectric's VideoView never loads media, so a test must call opened and then prepared before
 * it checks duration or playback. screen and file only read what the activity handed to the shadow
 * view. Views are looked up with shown, imported from the audio player test, and with shownOf,
 * which also searches popup and dialog windows.
 */
package com.zs.player;

import static com.zs.player.AudioPlayerTest.shown;
import static com.zs.player.AudioPlayerTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brariren.MyApplication;
import com.zs.player.musicplayer.PlayerActivity;
import com.zs.player.videoplayer.MyVideoView;
import com.zs.player.videoplayer.SoundView;
import com.zs.player.videoplayer.VideoPlayerActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

public class VideoPlayerTest extends AppTestBase {

	/**
	 * Runs on both sides of every test, so a network type or user left by one test cannot reach
	 * the next. The user id "1" set here is the one reported() later matches.
	 */
	@Before
	@After
	public void reset() {
		noPlayer();
		network("WIFI");
		MyApplication.getInstance().iQuaberex.iUser.id = "1";
		MyApplication.getInstance().iQuaberex.iUser.username = "tom@example.com";
	}

	/** Video album page -> "play all"; the player as the album page starts it. */
	private ActivityController<VideoPlayerActivity> playVideoAlbum(String albumId) throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FindResourcesActivity.class);
		in.putExtra("id", albumId);
		in.putExtra("item", 1);
		ActivityController<FindResourcesActivity> page = Robolectric.buildActivity(FindResourcesActivity.class, in).setup();
		// Polls until the page text contains "2.", so at least a second row has loaded before play
		// all is pressed.
		waitFor(() -> texts(page.get().getWindow().getDecorView()).contains("2."));
		page.get().findViewById(R.id.btn_playall).performClick();
		// The started intent has to be taken from the album page before the page is destroyed. The
		// player is then built from that same intent.
		Intent video = delivered(nextStarted(page.get()));
		page.pause().stop().destroy();
		return Robolectric.buildActivity(VideoPlayerActivity.class, video).setup();
	}

	/**
	 * Reads the shadow afresh on each call, so it always reflects the path and listeners the
	 * activity set last.
	 */
	private static ShadowVideoView screen(VideoPlayerActivity a) {
		return shadowOf((MyVideoView) a.findViewById(R.id.myVideoView));
	}

	/** Waits for the player to open the video (it looks at the network settings half a second after it starts). */
	private static void opened(VideoPlayerActivity a) throws Exception {
		// The path stays null until the activity calls setVideoPath, so this waits out the delayed
		// network check.
		waitFor(() -> screen(a).getVideoPath() != null);
	}

	/** The platform's part: the video is ready (Robolectric's VideoView never prepares one). */
	private static void prepared(VideoPlayerActivity a) throws Exception {
		// The duration is set before onPrepared fires, so the activity reads one minute: shown as
		// 01:00, and halved to 30000 ms by the mid-bar seek.
		screen(a).setDuration(60000);
		screen(a).getOnPreparedListener().onPrepared(new MediaPlayer());
		settle();
	}

	private static String file(VideoPlayerActivity a) {
		String p = screen(a).getVideoPath();
		// Keeps only the last path segment: a path ending in /v101.mp4 gives v101.mp4. With no
		// slash, lastIndexOf gives -1 and the whole path is kept.
		return p.substring(p.lastIndexOf('/') + 1);
	}

	/** The player opened on one video, as a row's video button or a banner opens it. */
	private static ActivityController<VideoPlayerActivity> playVideo(String itemId) {
		// Copies every field of the fake server's item with this id into the extra. An unknown id
		// leaves the map empty, and a repeated id lets later items overwrite earlier keys.
		HashMap<String, Object> map = new HashMap<String, Object>();
		for (Map<String, String> m : server.items) {
			if (m.get("id").equals(itemId)) {
				map.putAll(m);
			}
		}
		Intent in = new Intent(RuntimeEnvironment.getApplication(), VideoPlayerActivity.class).putExtra("map", map);
		return Robolectric.buildActivity(VideoPlayerActivity.class, delivered(in)).setup();
	}

	private static MyVideoView video(VideoPlayerActivity a) {
		return (MyVideoView) a.findViewById(R.id.myVideoView);
	}

	/**
	 * The back view shows the title after a "<  " prefix, for example "<  小熊起床".
	 */
	private static String title() {
		return ((TextView) shown(R.id.back)).getText().toString();
	}

	/**
	 * Settling after the click lets posted work, such as switching video, finish before the caller
	 * asserts.
	 */
	private static void tap(int id) throws Exception {
		shown(id).performClick();
		settle();
	}

	/** The shown view of this type in any window, topmost first. */
	private static <T extends View> T shownOf(Class<T> type) {
		// Reads the private mViews list of WindowManagerGlobal by reflection to get the root view
		// of every open window, dialogs and popups included.
		List<View> roots = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
		// Walks from the newest root to the oldest, so the topmost window wins.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = find(roots.get(i), type);
			// find stops at the first match in a window. If that match is hidden, the window is
			// skipped even if it holds a shown view of the same type.
			if (v != null && v.isShown()) {
				return type.cast(v);
			}
		}
		return null;
	}

	/**
	 * Depth-first search: returns the view itself if it has the type, else its children in order.
	 * A non-group or an empty group gives null.
	 */
	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), type);
			if (f != null) {
				return f;
			}
		}
		return null;
	}

	@Test
	public void watchAVideoAlbum() throws Exception {
		// Album 21 holds videos 101 and 102, so a second next from 102 runs off the end.
		ActivityController<VideoPlayerActivity> c = playVideoAlbum("21");
		VideoPlayerActivity a = c.get();
		opened(a);
		prepared(a);
		assertEquals("v101.mp4", file(a));
		assertEquals("<  小熊起床", title());
		assertEquals("01:00", ((TextView) shown(R.id.duration)).getText().toString());
		assertTrue(video(a).isPlaying());
		for (int id : new int[] {R.id.video_list, R.id.video_previous, R.id.video_next}) {
			assertNotNull(((ImageButton) shown(id)).getDrawable());
		}

		tap(R.id.video_next);
		assertEquals("v102.mp4", file(a));
		assertEquals("<  小熊吃早饭", title());
		tap(R.id.video_next);
		// At the end of the queue, next only shows a toast and the current video stays.
		assertEquals("到头了", ShadowToast.getTextOfLatestToast());
		assertEquals("v102.mp4", file(a));
		tap(R.id.video_previous);
		assertEquals("v101.mp4", file(a));

		// the list: tap the second video
		tap(R.id.video_list);
		ListView list = (ListView) shown(R.id.lv_play_queue);
		assertEquals("1、小熊起床|2、小熊吃早饭|", texts(list));
		// Tapping a row both switches video and closes the queue. The new video still has to be
		// prepared before play and pause can be checked.
		list.getChildAt(1).performClick();
		settle();
		assertEquals("v102.mp4", file(a));
		assertNull(shown(R.id.lv_play_queue));
		prepared(a);

		tap(R.id.video_play);
		assertFalse(video(a).isPlaying());
		tap(R.id.video_play);
		assertTrue(video(a).isPlaying());

		// volume slider, then mute and back by a long press
		AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
		int max = am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		tap(R.id.video_sound);
		// A touch at position 0 on the slider is expected to raise the music stream to its
		// maximum.
		touch(shownOf(SoundView.class), 0);
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		// The first long press mutes. The second, made after the bars hid and showed again, must
		// bring back the earlier maximum.
		shown(R.id.video_sound).performLongClick();
		assertEquals(0, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		tapScreen(a); // the bars hide, and show again
		tapScreen(a);
		shown(R.id.video_sound).performLongClick();
		assertEquals(max, am.getStreamVolume(AudioManager.STREAM_MUSIC));

		// seek to the middle, leave the app and come back: the same video goes on from there
		SeekBar bar = (SeekBar) shown(R.id.seekbar);
		// Fires the listener as a user drag would: half the bar's max maps to half of 60000 ms,
		// which is 30000 ms.
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, bar.getMax() / 2, true);
		assertEquals(30000, video(a).getCurrentPosition());
		c.pause().stop();
		video(a).seekTo(0); // the platform lets the picture go while the app is away
		c.restart().resume();
		// The real-time sleep plus settle gives the restarted player's delayed work time to run.
		// The player then has to seek back to the remembered 30000 ms itself.
		Thread.sleep(700);
		settle();
		assertEquals("v102.mp4", file(a));
		assertEquals(30000, video(a).getCurrentPosition());
		assertTrue(video(a).isPlaying());
	}
	/** A tap on the picture, as the platform hands it to the screen. */
	private static void tapScreen(VideoPlayerActivity a) throws Exception {
		long t = android.os.SystemClock.uptimeMillis();
		// A down event, then an up 50 ms later at (100,100), goes straight to onTouchEvent. The
		// main looper then idles 500 ms so any delayed hide or show of the bars runs.
		a.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, 100, 0));
		a.onTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 100, 100, 0));
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
	}

	@Test
	public void aVideoThatFailsIsToldAndTheListStaysOnIt() throws Exception {
		VideoPlayerActivity a = playVideoAlbum("21").get();
		opened(a);
		prepared(a);
		// the platform goes on to completion only when the screen leaves the error unhandled
		if (!screen(a).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)) {
			screen(a).getOnCompletionListener().onCompletion(new MediaPlayer());
		}
		settle();
		// Accepting the error dialog must leave the player on the failed video, v101, and must not
		// finish the activity.
		assertEquals("加载失败，请稍后再试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("v101.mp4", file(a));
		assertFalse(a.isFinishing());
	}

	@Test
	public void favouriteLikeShareAndSourceFromTheVideoPlayer() throws Exception {
		// tom has liked and kept 101 already
		VideoPlayerActivity a = playVideoAlbum("21").get();
		opened(a);
		tap(R.id.btn_collection);
		// The favourite record holds user 1 and item 101. The first tap removes the existing
		// favourite and the second adds it back.
		waitFor(() -> !server.favs.contains("1:3:101"));
		tap(R.id.btn_collection);
		waitFor(() -> server.favs.contains("1:3:101"));
		tap(R.id.btn_praise);
		// Praising an already liked video only shows a toast.
		assertEquals("已赞", ShadowToast.getTextOfLatestToast());

		tap(R.id.video_next);
		tap(R.id.btn_praise);
		// The like is recorded as user 1 with item 102, the video that next moved to.
		waitFor(() -> server.likes.contains("1:102"));

		tap(R.id.btn_share);
		Intent share = nextStarted(a);
		assertEquals(ThirdPartySharePopupActvity.class.getName(), share.getComponent().getClassName());
		// The share URL is built from the fake server's base URL and the current item id, 102.
		assertEquals(server.url() + "share/audio?type=12&id=102", ((Map<?, ?>) share.getSerializableExtra("Share_OBJ")).get("Share_URL"));

		tap(R.id.video_from);
		// The source button finishes the player and opens the album page of the current video.
		assertTrue(a.isFinishing());
		final FindResourcesActivity album = follow(nextStarted(a));
		waitFor(() -> texts(album.getWindow().getDecorView()).contains("小熊的一天|"));
	}

	@Test
	public void videoKeepsToTheNetworkSettings() throws Exception {
		// Wi-Fi only, on mobile data: asked, and "turn it on now" allows mobile data and plays
		SystemsettingsActivity.saveIsOnlyUseWifi(RuntimeEnvironment.getApplication(), true);
		network("MOBILE");
		VideoPlayerActivity a = playVideo("103").get();
		waitFor(() -> shown(R.id.mydialog_msgtxt) != null);
		assertEquals("不能播放!您禁止了2G/3G/4G网下播放网络音视频", ((TextView) shown(R.id.mydialog_msgtxt)).getText().toString());
		// No path is set while the question is open, so nothing plays before the user answers.
		assertNull(screen(a).getVideoPath());
		tap(R.id.btn1);
		assertEquals("v103.mp4", file(a));
		// Accepting turns off the Wi-Fi-only setting and allows mobile playback, as both
		// assertions check.
		assertFalse(SystemsettingsActivity.getIsOnlyUseWifi(a));
		assertTrue(SystemsettingsActivity.getIsGwebCanPlay(a));

		// no mobile data for playback: asked, and "cancel" closes the player
		SystemsettingsActivity.saveIsGwebCanPlay(a, false);
		VideoPlayerActivity b = playVideo("104").get();
		waitFor(() -> shown(R.id.mydialog_msgtxt) != null);
		tap(R.id.btn2);
		// Cancelling finishes the player without ever setting a path.
		assertTrue(b.isFinishing());
		assertNull(screen(b).getVideoPath());

		// the same settings on Wi-Fi play straight away
		network("WIFI");
		VideoPlayerActivity w = playVideo("104").get();
		opened(w);
		assertEquals("v104.mp4", file(w));
	}

	@Test
	public void reportAResourceFromEitherPlayer() throws Exception {
		// the audio player: the reasons panel under the report button
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FindResourcesActivity.class).putExtra("id", "24").putExtra("item", 2);
		// Album 24 with item 2 starts the audio player on resource 107, as the later report check
		// expects.
		final FindResourcesActivity album = Robolectric.buildActivity(FindResourcesActivity.class, in).setup().get();
		waitFor(() -> texts(album.getWindow().getDecorView()).contains("2."));
		album.findViewById(R.id.btn_playall).performClick();
		PlayerActivity player = follow(nextStarted(album));
		player.findViewById(R.id.btn_jubao).performClick();
		assertTrue(player.findViewById(R.id.jubaolayout).isShown());
		player.findViewById(R.id.jubao2).performClick();
		waitFor(() -> reported("107", "2"));
		assertFalse(player.findViewById(R.id.jubaolayout).isShown());

		// the video player: the reasons pop up by the top bar
		VideoPlayerActivity a = playVideo("101").get();
		opened(a);
		tap(R.id.btn_jubao);
		// The reason popup lives in its own window, so its root view is read rather than the
		// activity's.
		assertEquals("色情低俗|暴力血腥|侵犯版权|其他问题|", texts(shown(R.id.jubao1).getRootView()));
		tap(R.id.jubao3);
		waitFor(() -> reported("101", "3"));
		// The popup closes once the report is sent.
		assertNull(shown(R.id.jubao1));
	}

	/**
	 * True once the fake server holds a report whose id, reason and user id all match. The user id
	 * "1" is the one reset sets.
	 */
	private static boolean reported(String id, String reason) {
		for (Map<String, String> r : server.reports) {
			if (r.get("id").equals(id) && r.get("reason").equals(reason) && r.get("userid").equals("1")) {
				return true;
			}
		}
		return false;
	}
}
