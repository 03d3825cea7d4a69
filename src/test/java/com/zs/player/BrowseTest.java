package com.zs.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brariren.BaseActivity;
import com.quaberex.quaberex;
import com.zs.player.fragment.SpecialFragment;
import com.zs.player.imageviewzoom.ShowImgPagerActivity;
import com.zs.player.imageviewzoom.TouchImageView;
import com.zs.player.listadapter.XListView;
import com.zs.player.listadapter.XListViewHeader;
import com.zs.player.musicplayer.PlayerActivity;
import com.zs.player.musicplayer.service.PlayerService;
import com.zs.player.musicplayer.util.Mp3Info;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8 B2-B4: categories, the album / magazine page, zooming a cover. */
public class BrowseTest extends AppTestBase {

	/** B2: each category button opens SpecialActivity on its list; a cell opens the album or issue. */
	@Test
	public void categoriesOpenTheirLists() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		((ViewGroup) m.findViewById(R.id.tag_four).getParent()).getChildAt(1).performClick();
		// The category buttons sit on the page opened by the click above. The four arrays below
		// are read by the same index, so each holds eight entries in button order.
		int[] buttons = {R.id.btn_music1, R.id.btn_music2, R.id.btn_video1, R.id.btn_video2,
				R.id.btn_yinger, R.id.btn_youer, R.id.btn_duduxiong, R.id.btn_ertong};
		// rows() yields one string per drawn name, so joining with "|" shows a magazine grid row
		// as its two cells, each with its leading space.
		String[] lists = {"睡前儿歌", "童话故事", "小熊的一天", "森林探险", " 2014年06月(婴儿画报)| 2014年05月(婴儿画报)",
				" 2014年06月(幼儿画报)| 2014年05月(幼儿画报)", " 2014年06月(嘟嘟熊画报)| 2014年05月(嘟嘟熊画报)",
				" 2014年06月(中国儿童画报)| 2014年05月(中国儿童画报)"};
		// The id and "item" extras of the screen that the first cell starts. -1 is only the read
		// default and is never expected.
		String[] opens = {"23", "24", "21", "22", "11", "13", "15", "17"};
		int[] items = {2, 2, 1, 1, 0, 0, 0, 0};
		for (int i = 0; i < 8; i++) {
			m.findViewById(buttons[i]).performClick();
			SpecialActivity s = follow(nextStarted(m));
			XListView list = list(s, 0);
			// The list fills from the server reply after setup, so it is read only once it has
			// rows.
			waitFor(() -> rows(list).size() > 0);
			assertEquals(lists[i], String.join("|", rows(list)));
			cell(list, 0).performClick();
			Intent open = nextStarted(s);
			assertEquals(opens[i], open.getStringExtra("id"));
			assertEquals(items[i], open.getIntExtra("item", -1));
		}
	}

	/** B2: newest and hot tabs, load more past a page of 20; an empty list says so. */
	@Test
	public void categoryTabsLoadMoreAndEmptyList() throws Exception {
		List<Map<String, String>> added = new ArrayList<>();
		for (int i = 0; i < 24; i++) {
			// i*7%24 reaches each count from 0 to 23 exactly once, because 7 and 24 share no
			// factor. i=17 gives 119%24=23, the highest added count, which is why 歌17 comes second
			// on the hot tab.
			added.add(row("id", "" + (300 + i), "albumname", "歌" + i, "category", "2", "age", "1", "ageobject", "0-3",
					"upcount", "" + (i * 7 % 24), "createdate", "2014-04-" + (10 + i) + " 08:00:00"));
		}
		// Declared outside the try so the finally block can put back whatever was removed, even
		// nothing.
		List<Map<String, String>> type4 = new ArrayList<>();
		server.albums.addAll(added);
		try {
			SpecialActivity s = Robolectric.buildActivity(SpecialActivity.class,
					new Intent().putExtra("classID", 11)).setup().get();
			XListView newest = list(s, 0);
			// A page holds 20 rows, so 24 added albums plus the seeded one leave 5 rows for the
			// footer to load.
			waitFor(() -> rows(newest).size() == 20);
			assertEquals("睡前儿歌", rows(newest).get(0));
			assertEquals("歌23", rows(newest).get(1));
			footer(newest).performClick();
			waitFor(() -> rows(newest).size() == 25);
			assertEquals("歌0", rows(newest).get(24));
			// performClick returns false when no listener is set, so once all 25 rows are in, the
			// footer no longer loads.
			assertFalse(footer(newest).performClick());

			((ViewGroup) s.findViewById(R.id.chooselayout)).getChildAt(1).performClick();
			// Runs the delayed main-looper work of the tab switch before the hot list is looked
			// up. page() waits the same 400 ms.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			XListView hot = list(s, 1);
			waitFor(() -> rows(hot).size() == 20);
			assertEquals("睡前儿歌", rows(hot).get(0)); // upcount 25
			assertEquals("歌17", rows(hot).get(1)); // upcount 23

			for (Map<String, String> mg : server.magazines) {
				if ("4".equals(mg.get("magazinetypeid"))) type4.add(mg);
			}
			// With every type-4 magazine gone, classID 6 is expected to return nothing, as the
			// toast and the zero count below check.
			server.magazines.removeAll(type4);
			SpecialActivity empty = Robolectric.buildActivity(SpecialActivity.class,
					new Intent().putExtra("classID", 6)).setup().get();
			waitFor(() -> "没找到您想要的内容".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals(0, rows(list(empty, 0)).size());
		} finally {
			// server is shared by every test, so the added rows are taken out even when an
			// assertion fails.
			server.albums.removeAll(added);
			server.magazines.addAll(type4);
		}
	}

	/** B2: a pull to refresh on one tab ends on that tab, though the other tab is shown when the reply comes. */
	@Test
	public void refreshEndsOnItsOwnTab() throws Exception {
		SpecialActivity s = Robolectric.buildActivity(SpecialActivity.class, new Intent().putExtra("classID", 11)).setup().get();
		XListView newest = list(s, 0);
		waitFor(() -> rows(newest).size() > 0);
		// Position 0 of the adapter is the header view itself, so its height can still be read
		// after the reply.
		XListViewHeader header = (XListViewHeader) newest.getAdapter().getView(0, null, newest);
		synchronized (server) { // the reply waits until the hot tab is shown
			long t = SystemClock.uptimeMillis();
			// Press at y 100, drag down to 500, then release. This leaves the header open, which
			// the next assert checks.
			for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 150}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 500}, {MotionEvent.ACTION_UP, 500}}) {
				newest.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 10, e[1], 0));
			}
			assertTrue(header.getVisibleHeight() > 0);
			((ViewGroup) s.findViewById(R.id.chooselayout)).getChildAt(1).performClick();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		}
		XListView hot = list(s, 1);
		waitFor(() -> rows(hot).size() > 0);
		settle();
		// Gives the header's scroll back time to run out before the frame below is taken.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		newest.computeScroll(); // the list's next frame: a finished refresh folds its header away
		assertEquals(0, header.getVisibleHeight());
	}

	/** B3: the album page with load more past 50 items, favouring the album (10205/10206), liking an item. */
	@Test
	public void albumPageLoadsMoreFavouritesAndLikes() throws Exception {
		List<Map<String, String>> added = new ArrayList<>();
		// Album 23 holds 2 seeded items, so 55 more make 57. That is a full page of 50 plus 7 for
		// the footer, and row 57 is 曲54.
		for (int i = 0; i < 55; i++) {
			added.add(row("id", "" + (400 + i), "resname", "曲" + i, "parentid", "23", "magazineid", "0",
					"audiourl", server.url() + "files/x" + i + ".mp3", "videourl", "", "upcount", "0", "createdate", "2014-05-12 08:00:00"));
		}
		server.items.addAll(added);
		try {
			// a guest is asked to log in first
			FindResourcesActivity guest = album("23", 2);
			waitFor(() -> "睡前儿歌".equals(text(guest, R.id.titleText)));
			guest.findViewById(R.id.collectionlayout).performClick();
			assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

			logIn("tom@example.com", "123456");
			FindResourcesActivity a = album("23", 2);
			XListView list = (XListView) ((ViewGroup) a.findViewById(R.id.listlayout)).getChildAt(0);
			waitFor(() -> rows(list).size() == 50);
			assertEquals("1.小星星", rows(list).get(0));
			footer(list).performClick();
			waitFor(() -> rows(list).size() == 57);
			assertEquals("57.曲54", rows(list).get(56));

			assertEquals("0", text(a, R.id.collectionText));
			a.findViewById(R.id.collectionlayout).performClick();
			waitFor(() -> "1".equals(text(a, R.id.collectionText)));
			// Each favourite click toggles. The first adds the key and shows 1, the second removes
			// it and shows 0.
			assertTrue(server.favs.contains("1:2:23"));
			a.findViewById(R.id.collectionlayout).performClick();
			waitFor(() -> "0".equals(text(a, R.id.collectionText)));
			assertFalse(server.favs.contains("1:2:23"));

			View row = row(list, 0);
			row.findViewById(R.id.right_btn).performClick();
			// A fresh view is fetched after right_btn, so whatever that click changes must be kept
			// by the adapter rather than by the old view.
			row(list, 0).findViewById(R.id.btn_zan1).performClick();
			waitFor(() -> server.likes.contains("1:105"));
			// The like raises the fifth item's count from 7 to 8. The finally block sets it back
			// to 7.
			assertEquals("8", server.items.get(4).get("upcount"));
			// Lets the like reply finish, so the second click meets a row already liked.
			settle();
			row(list, 0).findViewById(R.id.btn_zan1).performClick();
			assertEquals("已赞！", ShadowToast.getTextOfLatestToast());
			assertEquals("8", server.items.get(4).get("upcount"));
		} finally {
			server.items.removeAll(added);
			server.likes.remove("1:105");
			server.items.get(4).put("upcount", "7");
		}
	}

	/** B3 errors: an unknown album shows the server's text, an issue with no items says so. */
	@Test
	public void unknownAlbumAndEmptyIssue() throws Exception {
		album("999", 2);
		waitFor(() -> "请求失败，请稍后重试".equals(ShadowToast.getTextOfLatestToast()));
		// Item 0 opens a magazine issue. Its title still shows even though the issue has no items.
		FindResourcesActivity empty = album("14", 0);
		waitFor(() -> "没找到您想要的内容".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(" 2014年05月(幼儿画报)", text(empty, R.id.titleText));
	}

	/** B3: the player's "source" flags a change; back on this screen a new intent of another kind shows that kind's rows and buttons. */
	@Test
	public void changedIntentOfAnotherKindShowsItsRowsAndButtons() throws Exception {
		ActivityController<FindResourcesActivity> c = Robolectric.buildActivity(FindResourcesActivity.class,
				new Intent().putExtra("id", "21").putExtra("item", 1)).setup();
		FindResourcesActivity a = c.get();
		waitFor(() -> "小熊的一天".equals(text(a, R.id.titleText)));
		assertEquals(View.GONE, a.findViewById(R.id.btn_book).getVisibility());
		// The static flag is set before the screen comes back. The restart after newIntent is the
		// step that reads the new extras.
		FindResourcesActivity.CHANGE = true;
		c.pause().stop().newIntent(new Intent().putExtra("id", "11").putExtra("item", 0)).restart().resume();
		XListView list = (XListView) ((ViewGroup) a.findViewById(R.id.listlayout)).getChildAt(0);
		waitFor(() -> rows(list).contains("1.宝宝认颜色"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.btn_book).getVisibility());
		// a magazine's item plays as audio
		row(list, 0).findViewById(R.id.left_btn).performClick();
		assertEquals(PlayerActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	/** B4: the cover opens ShowImgPagerActivity; a double tap zooms the image in, another restores it. */
	@Test
	public void coverZoomsInTheViewer() throws Exception {
		FindResourcesActivity a = album("11", 0);
		waitFor(() -> text(a, R.id.titleText).length() > 0);
		a.findViewById(R.id.imageView1).performClick();
		Intent i = nextStarted(a);
		assertEquals(server.url() + "files/m11.jpg",
				((Map<?, ?>) ((List<?>) i.getSerializableExtra("dateList")).get(0)).get("imgurl"));
		ShowImgPagerActivity viewer = follow(i);
		TouchImageView image = (TouchImageView) viewer.findViewById(R.id.image);
		waitFor(() -> viewer.findViewById(R.id.loading).getVisibility() == View.GONE);
		// Lets layout finish after the loading view hides, so the width read next is the fitted
		// one.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		int width = image.getWidth();
		doubleTap(image);
		// One double tap zooms to three times the fitted width.
		assertEquals(3 * width, image.getWidth());
		doubleTap(image);
		assertTrue(image.getWidth() <= width);
	}

	/** B3 rows recycled on a scroll while a track list plays: one with no audio address, not liked. */
	@Test
	public void albumRowWithNoAudioOrNotLikedBindsIntoARecycledView() throws Exception {
		Mp3Info playing = new Mp3Info();
		playing.setAudiourl(server.url() + "files/s105.mp3");
		// The static play list holds one track, so the rows below are bound while a list plays.
		PlayerService.mp3Infos = new ArrayList<Mp3Info>(Collections.singletonList(playing));
		// Each entry is an album id, its "item" extra, the row made liked, and the row that loses
		// its audio address and is marked not liked.
		for (String[] p : new String[][]{{"23", "2", "小星星", "摇篮曲"}, {"11", "0", "宝宝认颜色", "宝宝洗澡"}}) {
			FindResourcesActivity a = album(p[0], Integer.parseInt(p[1]));
			View liked = waitRow(a, p[2]), other = row(a, p[3]);
			item(liked).put("isup", "1");
			rebind(liked, liked);
			item(other).put("isup", "0");
			item(other).remove("audiourl");
			// The bare row is bound into the liked row's view. The like button must then show
			// nothing left over from the liked row.
			rebind(liked, other);
			assertEquals(android.R.drawable.btn_default, shownRes(liked.findViewById(R.id.btn_zan1)));
		}
	}

	/** SpecialFragment: a new one starts on its first page; a pull answered after the page changed; a reply after closing. */
	@Test
	public void specialPagesAfterAPageChangeAPullAndClosing() throws Exception {
		Special a = Robolectric.buildActivity(Special.class).setup().get();
		waitFor(() -> rows(list(a, 0)).size() > 0);
		page(a, 1);
		// Built after the first screen moved to page two. The new screen is still expected to open
		// on page one.
		ActivityController<Special> c = Robolectric.buildActivity(Special.class).setup();
		XListView first = list(c.get(), 0);
		waitFor(() -> rows(first).size() > 0);
		// A copy of the first magazine, with a later date so that it heads page one after a pull.
		Map<String, String> m = new LinkedHashMap<>(server.magazines.get(0));
		m.put("id", "19");
		m.put("year", "2015");
		m.put("createdate", "2015-06-01 08:00:00");
		String url = quaberex.ZSURL;
		try {
			synchronized (server) {// page two is shown before the pull on page one is answered
				pull(first);
				page(c.get(), 1);
				server.magazines.add(m);
			}
			waitFor(() -> rows(list(c.get(), 1)).size() > 0 && rows(first).get(0).contains("2015"));
			page(c.get(), 0);
			server.magazines.remove(m);
			pull(first);// page one can be pulled again
			waitFor(() -> !rows(first).get(0).contains("2015"));
			// Requests to this address are expected to fail, so the last pull ends in an error.
			quaberex.ZSURL = "http://127.0.0.1:1/index.php/user";
			pull(first);// fails after the screen has closed
			// The screen is destroyed before that failure comes back. settle() then lets the reply
			// run against the closed screen.
			c.pause().stop().destroy();
			settle();
		} finally {
			server.magazines.remove(m);
			quaberex.ZSURL = url;
		}
	}

	/** A screen that holds SpecialFragment alone (no screen of the app shows it yet). */
	public static class Special extends BaseActivity {
		@Override
		protected void onCreate(Bundle b) {
			super.onCreate(b);
			FrameLayout f = new FrameLayout(this);
			// The transaction below looks the container up by this id.
			f.setId(R.id.fragmentlayout);
			setContentView(f);
			getSupportFragmentManager().beginTransaction().add(R.id.fragmentlayout, new SpecialFragment()).commit();
		}
	}

	private static void page(Activity a, int i) {
		((ViewGroup) a.findViewById(R.id.chooselayout)).getChildAt(i).performClick();
		// Same wait as after a tab click, so the page switch has run before the next read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	private static void doubleTap(View v) {
		// One idle second first, so an earlier tap is not paired with these two.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// Two taps 100 ms apart at one point, each released 20 ms after pressing.
		for (long at : new long[]{t, t + 100}) {
			MotionEvent down = MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 10, 10, 0);
			v.dispatchTouchEvent(down);
			MotionEvent up = MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 10, 10, 0);
			v.dispatchTouchEvent(up);
		}
	}

	private static FindResourcesActivity album(String id, int item) {
		return Robolectric.buildActivity(FindResourcesActivity.class,
				new Intent().putExtra("id", id).putExtra("item", item)).setup().get();
	}

	private static String text(Activity a, int id) {
		// Drops the "|" separators that texts() puts between names.
		return texts(a.findViewById(id)).replace("|", "");
	}

	/** The n-th XListView of a screen (SpecialActivity: one per tab). */
	private static XListView list(Activity a, int n) {
		List<XListView> found = new ArrayList<>();
		// Depth first in layout order, so n follows the order of the lists on screen.
		collectLists(a.getWindow().getDecorView(), found);
		return found.get(n);
	}

	private static void collectLists(View v, List<XListView> found) {
		if (v instanceof XListView) {
			found.add((XListView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collectLists(((ViewGroup) v).getChildAt(i), found);
			}
		}
	}

	/** The names of the list's items as the app's adapters draw them (grid rows split into cells, "more" and "play" buttons left out). */
	private static List<String> rows(ListView list) {
		List<String> out = new ArrayList<>();
		ListAdapter ad = list.getAdapter();
		// Header and footer positions are skipped. A null convertView gets a fresh view, so
		// nothing recycled is read.
		for (int p = list.getHeaderViewsCount(); p < ad.getCount() - list.getFooterViewsCount(); p++) {
			View v = ad.getView(p, null, list);
			for (String s : texts(v).split("\\|")) {
				// "更多" and "播放" are button labels, not item names.
				if (!s.isEmpty() && !s.equals("更多") && !s.equals("播放")) out.add(s);
			}
		}
		return out;
	}

	private static View row(ListView list, int n) {
		return list.getAdapter().getView(list.getHeaderViewsCount() + n, null, list);
	}

	private static View cell(ListView list, int n) {
		// Grid rows hold two cells, so n=3 is the second cell of row 1.
		return ((ViewGroup) row(list, n / 2)).getChildAt(n % 2);
	}

	private static View footer(ListView list) {
		// The last adapter position is the footer view.
		return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
	}

	private static Map<String, String> row(String... kv) {
		Map<String, String> m = new LinkedHashMap<>();
		// Keys and values alternate. An odd count throws. Insertion order is kept.
		for (int i = 0; i < kv.length; i += 2) m.put(kv[i], kv[i + 1]);
		return m;
	}
}
