/*
 * Drives the favourites and play-history screens under Robolectric, reaching them the way a user
 * would. Most tests log in first; one stays a guest. MyCollectionActivity and PlayRecordActivity
 * are reached from the fourth tab of MainActivity, and each test follows the intents those screens
 * start. History comes from real plays: music lists are passed to PlayerService, and the test
 * waits for the PlayRecordList_audio file in the app's files directory. Video history is written
 * by following into the video player. Results are checked against intent extras and against the
 * favs and likes collections of the server field, which the tests also seed.
 */
package com.zs.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.zs.player.login.*;
import java.util.*;
import org.robolectric.shadows.*;

import com.brariren.MyApplication;
import com.brariren.sqlite.File_Sql_Util;
import com.zs.player.musicplayer.service.PlayerService;
import java.io.File;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Jobs K1, K2, L1: favourite albums/magazines and items, recently played. */
public class FavouritesHistoryTest extends AppTestBase {

	/**
	 * Shorthand for the application singleton, used as the Context for intents and for
	 * getFilesDir.
	 */
	private static MyApplication app() {
		return MyApplication.getInstance();
	}

	/** Opens a row's side panel and taps one of its buttons. */
	private static void more(Activity a, String text, int button) throws Exception {
		// right_btn must be clicked first to open the panel. The given button is then found on the
		// row looked up again by its text, e.g. R.id.btn_collection1 to favourite or unfavourite,
		// R.id.btn_from1 to open the source page.
		waitRow(a, text).findViewById(R.id.right_btn).performClick();
		row(a, text).findViewById(button).performClick();
	}

	private static String cls(Intent i) {
		// The intent must be explicit: with no component, getComponent() returns null and this
		// throws.
		String c = i.getComponent().getClassName();
		// Keeps only the simple class name so tests compare with strings like "PlayerActivity".
		// For "com.zs.player.PlayerActivity" the text after the last dot is returned.
		return c.substring(c.lastIndexOf('.') + 1);
	}

	/** "id/item" of a FindResourcesActivity intent. */
	private static String page(Intent i) {
		// A missing item extra reads as -1, so such an intent gives e.g. "21/-1" and fails the
		// equality checks. Album "21" with item 1 gives "21/1".
		return i.getStringExtra("id") + "/" + i.getIntExtra("item", -1);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** What the player screen does with the list it was given: start the music service on it. */
	private static void playInService(Intent toPlayer) {
		// Copies every extra meant for PlayerActivity onto a PlayerService intent, then runs
		// create and one startCommand (flags 0, start id 1). The service therefore gets the same
		// list and position the player screen received.
		Robolectric.buildService(PlayerService.class, new Intent(app(), PlayerService.class).putExtras(toPlayer)).create()
				.startCommand(0, 1);
	}

	private static MyCollectionActivity collection() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tag_four).performClick();
		// Lets the tab switch finish before mycollection is clicked on the shown page.
		settle();
		main.findViewById(R.id.mycollection).performClick();
		return follow(nextStarted(main));
	}

	@Test
	public void favouriteAlbumsAndMagazinesOpenTheirPage() throws Exception {
		logIn("tom@example.com", "123456");
		MyCollectionActivity c = collection();
		waitRow(c, "小熊的一天").performClick();
		Intent i = nextStarted(c);
		assertEquals("FindResourcesActivity", cls(i));
		assertEquals("21/1", page(i));
		row(c, "婴儿画报").performClick();
		assertEquals("11/0", page(nextStarted(c)));
	}

	@Test
	public void noFavouritesSaysNothingFound() throws Exception {
		logIn("expert@example.com", "expert1");
		MyCollectionActivity c = collection();
		waitFor(() -> "没找到您想要的内容".equals(ShadowToast.getTextOfLatestToast()));
		MyApplication.ToastString = "";
		c.findViewById(R.id.mycollection_audio_layout).performClick();
		MyCollectionDetailActivity d = follow(nextStarted(c));
		waitFor(() -> "没找到您想要的内容".equals(ShadowToast.getTextOfLatestToast()));
		d.findViewById(R.id.btn_playall).performClick();
		// With nothing favourited, play all starts no activity.
		assertNull(nextStarted(d));
	}

	@Test
	public void favouriteItemsPlayAllAndUnfavourite() throws Exception {
		// Seeds the favourite that the unfavourite step below removes.
		server.favs.add("1:3:107");
		logIn("tom@example.com", "123456");
		MyCollectionActivity c = collection();
		c.findViewById(R.id.mycollection_audio_layout).performClick();
		ActivityController<MyCollectionDetailActivity> ac = Robolectric.buildActivity(MyCollectionDetailActivity.class,
				nextStarted(c)).setup();
		MyCollectionDetailActivity audio = ac.get();
		waitRow(audio, "三只小猪");
		assertEquals("收藏故事", text(audio, R.id.titleText));
		// The expected count is derived from server.favs with the same "1:3:" prefix, so it stays
		// right whatever else is seeded. With two such entries the label must read "共2首" and the
		// list sent to the player must hold 2 items.
		long n = server.favs.stream().filter(f -> f.startsWith("1:3:")).count();
		assertEquals("共" + n + "首", text(audio, R.id.sizetext));
		audio.findViewById(R.id.btn_playall).performClick();
		Intent i = nextStarted(audio);
		assertEquals("PlayerActivity", cls(i));
		assertEquals(n, ((ArrayList<?>) i.getSerializableExtra("mp3Infos")).size());
		// back from the player, play all still plays the list
		ac.pause().stop().restart().start().resume();
		settle();
		audio.findViewById(R.id.btn_playall).performClick();
		assertEquals("PlayerActivity", cls(nextStarted(audio)));

		more(audio, "三只小猪", R.id.btn_collection1);
		waitFor(() -> row(audio, "三只小猪") == null);
		// Unfavouriting removes both the row and the server entry.
		assertFalse(server.favs.contains("1:3:107"));

		c.findViewById(R.id.mycollection_video_layout).performClick();
		MyCollectionDetailActivity video = follow(nextStarted(c));
		waitRow(video, "小熊起床");
		assertEquals("收藏动画", text(video, R.id.titleText));
		video.findViewById(R.id.btn_playall).performClick();
		i = nextStarted(video);
		assertEquals("VideoPlayerActivity", cls(i));
		// The video favourites hold one item, sent to VideoPlayerActivity under "datalist".
		assertEquals(1, ((ArrayList<?>) i.getSerializableExtra("datalist")).size());
	}

	/**
	 * Opens FindResourcesActivity directly with the same id and item extras the collection rows
	 * send, e.g. ("23", 2) for the songs album.
	 */
	private static Activity album(String id, int item) {
		return Robolectric.buildActivity(FindResourcesActivity.class,
				new Intent(app(), FindResourcesActivity.class).putExtra("id", id).putExtra("item", item)).setup().get();
	}

	@Test
	public void recentlyPlayedPlayAgainSourceFavouriteLikeShare() throws Exception {
		logIn("tom@example.com", "123456");
		// the players write the history: music through the service, video in its player
		Activity songs = album("23", 2);
		waitRow(songs, "小星星").findViewById(R.id.left_btn).performClick();
		playInService(nextStarted(songs));
		Activity mag = album("11", 0);
		waitRow(mag, "宝宝认颜色").findViewById(R.id.left_btn).performClick();
		playInService(nextStarted(mag));
		// Waiting for this file makes sure the service has written the audio history before the
		// history screen reads it.
		waitFor(() -> new File(app().getFilesDir(), "PlayRecordList_audio").exists());
		Activity cartoons = album("21", 1);
		waitRow(cartoons, "小熊吃早饭").findViewById(R.id.left_btn).performClick();
		// Video history is written by following into the video player, not through the service.
		follow(nextStarted(cartoons));

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tag_four).performClick();
		settle();
		main.findViewById(R.id.playrecord).performClick();
		PlayRecordActivity history = follow(nextStarted(main));
		waitRow(history, "小星星").findViewById(R.id.left_btn).performClick();
		Intent i = nextStarted(history);
		assertEquals("PlayerActivity", cls(i));
		// Playing again from history opens the player at position 1 of the list it passes.
		assertEquals(1, i.getIntExtra("listPosition", -1));
		// source: the album, or the magazine
		more(history, "小星星", R.id.btn_from1);
		assertEquals("23/2", page(nextStarted(history)));
		more(history, "宝宝认颜色", R.id.btn_from1);
		assertEquals("11/0", page(nextStarted(history)));

		more(history, "小星星", R.id.btn_collection1);
		// The favourite is sent asynchronously, so the test waits until the server holds the new
		// entry.
		waitFor(() -> server.favs.contains("1:3:105"));
		more(history, "宝宝认颜色", R.id.btn_zan1);
		waitFor(() -> server.likes.contains("1:111"));
		more(history, "宝宝认颜色", R.id.btn_share1);
		i = nextStarted(history);
		assertEquals("ThirdPartySharePopupActvity", cls(i));
		assertTrue(i.getBooleanExtra("isShow", false));

		// tag_two switches the history screen to its video list, where the cartoon played earlier
		// shows.
		history.findViewById(R.id.tag_two).performClick();
		settle();
		waitRow(history, "小熊吃早饭").findViewById(R.id.left_btn).performClick();
		assertEquals("VideoPlayerActivity", cls(nextStarted(history)));
	}

	/** A recycled history row that is not liked shows no like of the row the view held. */
	@Test
	public void aRecycledHistoryRowShowsItsOwnLike() throws Exception {
		// Builds two history entries by hand, the first liked (isup "1") and the second not ("0").
		// They are saved to the same file the players write, so the screen loads them without any
		// playing.
		ArrayList<HashMap<String, Object>> l = new ArrayList<HashMap<String, Object>>();
		for (String[] r : new String[][]{{"105", "小星星", "1"}, {"106", "摇篮曲", "0"}}) {
			HashMap<String, Object> m = new HashMap<String, Object>();
			m.put("id", r[0]);
			m.put("resname", r[1]);
			m.put("isup", r[2]);
			l.add(m);
		}
		File_Sql_Util.saveDateToSDcard(l, new File(app().getFilesDir(), "PlayRecordList_audio").getPath());
		PlayRecordActivity history = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
		View liked = waitRow(history, "小星星");
		// Binds the unliked entry onto the liked row's view. Its like button must then show
		// btn_default instead of keeping the liked image.
		rebind(liked, row(history, "摇篮曲"));
		assertEquals(android.R.drawable.btn_default, shownRes(liked.findViewById(R.id.btn_zan1)));
	}

	@Test
	public void guestHistoryEmptyThenFavouriteAsksLogin() throws Exception {
		PlayRecordActivity empty = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
		settle();
		// With no history yet, no text anywhere in the window contains "1.".
		assertFalse(texts(empty.getWindow().getDecorView()).contains("1."));

		Activity songs = album("23", 2);
		waitRow(songs, "摇篮曲").findViewById(R.id.left_btn).performClick();
		playInService(nextStarted(songs));
		waitFor(() -> new File(app().getFilesDir(), "PlayRecordList_audio").exists());
		PlayRecordActivity history = Robolectric.buildActivity(PlayRecordActivity.class).setup().get();
		// A guest can play and gets history, but favouriting from it brings up the login alert
		// instead.
		more(history, "摇篮曲", R.id.btn_collection1);
		settle();
		assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
