package com.zs.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.brariren.MyApplication;
import com.quaberex.quaberex;
import com.zs.player.musicplayer.PlayerActivity;
import com.zs.player.musicplayer.util.Mp3Info;
import com.zs.player.videoplayer.VideoPlayerActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 8 A1-A3, A5, B1: the start, the four-tab home, shared links, the update prompt, the home feed. */
public class StartAndHomeTest extends AppTestBase {

	/** A1: the guide on a first start, its last page's button opens the home; the next start skips it. */
	@Test
	public void firstStartShowsTheGuideOnce() throws Exception {
		// On a first start the loading screen opens the guide.
		Intent next = nextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get());
		FirstLoadActivity guide = follow(next);
		// leaving the guide another way shows it again on the next start
		assertEquals(FirstLoadActivity.class.getName(), startTarget());
		((ViewPager) guide.findViewById(R.id.firstload_viewpager)).setCurrentItem(4);
		shadowOf(Looper.getMainLooper()).idle();
		guide.findViewById(R.id.gobtn).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(guide).getComponent().getClassName());
		assertTrue(guide.isFinishing());
		// Only the go button marks the guide as seen; every later start goes straight to the home.
		assertEquals(MainActivity.class.getName(), startTarget());
	}

	/** A2: the four tabs, and the unread badge on "me" from 10902's noreadcount. */
	@Test
	public void homeTabsAndUnreadBadge() throws Exception {
		MainActivity guest = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle();
		// A guest never gets the badge, even after every request has settled.
		assertEquals(View.GONE, badge(guest));

		logIn("tom@example.com", "123456");
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The badge appears only when the unread-count reply arrives, so poll instead of settling
		// once.
		waitFor(() -> badge(m) == View.VISIBLE);
		String[] shows = {"热门推荐", "读画报", "我要讲故事", "汤姆爸爸"};
		// The tab bar is tag_four's parent; its children 0 to 3 are the tabs, in the same order as
		// the pager's pages.
		ViewGroup bar = (ViewGroup) m.findViewById(R.id.tag_four).getParent();
		for (int i = 0; i < 4; i++) {
			bar.getChildAt(i).performClick();
			settle();
			assertEquals(i, m.mPager.getCurrentItem());
			assertTrue(shows[i], texts(m.mPager).contains(shows[i]));
		}
		// tom has three unread messages in the seed
		assertEquals("3", texts(m.findViewById(R.id.msg_noreadcountText)).replace("|", ""));
	}

	/** A3: hongdaishu://com.zs/activity?id= and /play?type=&id= open the contest, the player or the video. */
	@Test
	public void sharedLinksOpenTheirTarget() throws Exception {
		Intent contest = link("hongdaishu://com.zs/activity?id=31", RecordActivitiesDetailActivity.class);
		assertEquals("31", contest.getStringExtra("Activities_ID"));
		assertEquals("六一讲故事大赛", contest.getStringExtra("Activities_Name"));
		assertEquals("2", contest.getStringExtra("Activities_Status"));
		Intent audio = link("hongdaishu://com.zs/play?type=11&id=105", PlayerActivity.class);
		assertEquals("小星星", ((Mp3Info) audio.getSerializableExtra("mp3Info")).getTitle());
		Intent record = link("hongdaishu://com.zs/play?type=21&id=204", PlayerActivity.class);
		assertEquals("春天来了", ((Mp3Info) record.getSerializableExtra("mp3Info")).getTitle());
		Intent video = link("hongdaishu://com.zs/play?type=12&id=103", VideoPlayerActivity.class);
		assertEquals("走进森林", ((HashMap<?, ?>) video.getSerializableExtra("map")).get("resname"));

		// errors: unknown contest, unknown item (the server's text), a bad type, an album link
		assertNull(link("hongdaishu://com.zs/activity?id=99", null));
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		assertNull(link("hongdaishu://com.zs/play?type=11&id=999", null));
		assertEquals("请求失败，请稍后重试", ShadowToast.getTextOfLatestToast());
		MyApplication.ToastString = "";
		assertNull(link("hongdaishu://com.zs/play?type=x&id=105", null));
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		// An album link starts nothing.
		assertNull(link("hongdaishu://com.zs/play?type=31&id=21", null));
	}

	/** Issue 17: the notification's intent on the 我的 tab (the home page is gone), then a link while the app is open. */
	@Test
	public void intentsReachTheOpenHome() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity m = c.get();
		settle();
		m.findViewById(R.id.tag_four).performClick();
		// the pager's scroll ends on the frames the host draws: the home page is then removed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		m.mPager.computeScroll();
		m.mPager.computeScroll();
		settle();
		// The launcher intent must reach the open home without failing, even though its home page
		// has been removed.
		c.newIntent(new Intent(m, MainActivity.class).setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		settle();
		// A link sent to the already open home must still start the contest screen.
		c.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("hongdaishu://com.zs/activity?id=31")));
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		assertEquals("31", nextStarted(m).getStringExtra("Activities_ID"));
	}

	/** A5: the prompt when the server's versioncode is higher, with the download opening appurl; none when equal. */
	@Test
	public void updatePromptOnlyForAHigherVersion() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		settle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Copied before changing it and put back in finally, so later tests see the server's
		// version equal to the app's again.
		HashMap<String, String> seeded = new HashMap<>(server.version);
		try {
			server.version.put("versioncode", "2");
			server.version.put("versionname", "1.1.0");
			MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("检测到新版本", shadowOf(d).getTitle().toString());
			assertEquals("修复了一些问题", shadowOf(d).getMessage().toString());
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idle runs the click's handler, so the started intent is recorded before it is read.
			shadowOf(Looper.getMainLooper()).idle();
			Intent open = nextStarted(m);
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(server.url() + "files/app.apk", open.getDataString());
		} finally {
			server.version.putAll(seeded);
		}
	}

	/** B1: banners of each adtype open their target; the grids open albums, magazines, contests; cache first. */
	@Test
	public void homeFeedOpensItsItemsAndShowsTheCacheFirst() throws Exception {
		MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The adapter is set when the banner reply arrives; settle then lets the item views and
		// images load.
		waitFor(() -> ((AdapterView<?>) m.findViewById(R.id.banner_gallery)).getAdapter() != null);
		settle();
		AdapterView<?> banners = (AdapterView<?>) m.findViewById(R.id.banner_gallery);
		Intent i = clickBanner(m, banners, 0, VideoPlayerActivity.class);
		HashMap<?, ?> video = (HashMap<?, ?>) i.getSerializableExtra("map");
		assertEquals("走进森林", video.get("resname"));
		assertEquals(server.url() + "files/b1.jpg", video.get("frontcover"));
		i = clickBanner(m, banners, 1, PlayerActivity.class);
		assertEquals("小星星", ((Mp3Info) i.getSerializableExtra("mp3Info")).getTitle());
		i = clickBanner(m, banners, 2, PlayerActivity.class);
		assertEquals("春天来了", ((Mp3Info) i.getSerializableExtra("mp3Info")).getTitle());
		// Banner 3 is a web link: a plain ACTION_VIEW intent with no component.
		i = clickBanner(m, banners, 3, null);
		assertEquals(server.url() + "files/about.html", i.getDataString());
		i = clickBanner(m, banners, 4, RecordActivitiesDetailActivity.class);
		assertEquals("31", i.getStringExtra("Activities_ID"));
		String[] albums = {"11", "21", "23"};
		// Banners 5 to 7 open albums; "item" is their index in this list, 0 to 2.
		for (int k = 0; k < 3; k++) {
			i = clickBanner(m, banners, 5 + k, FindResourcesActivity.class);
			assertEquals(albums[k], i.getStringExtra("id"));
			assertEquals(k, i.getIntExtra("item", -1));
		}

		// hot audio albums (10103), the newest issue of each magazine (10106), ongoing contests (10620)
		assertEquals("童话故事|睡前儿歌|", texts(m.findViewById(R.id.find_hotview)));
		((AdapterView<?>) m.findViewById(R.id.find_hotview)).getChildAt(0).performClick();
		i = nextStarted(m);
		assertEquals("24", i.getStringExtra("id"));
		assertEquals(2, i.getIntExtra("item", -1));
		AdapterView<?> magazines = (AdapterView<?>) m.findViewById(R.id.pagerlayout).findViewById(R.id.newlayout);
		assertEquals(4, magazines.getChildCount());
		magazines.getChildAt(3).performClick();
		assertEquals(6, nextStarted(m).getIntExtra("classID", -1));
		AdapterView<?> contests = (AdapterView<?>) m.findViewById(R.id.hotrecorder_layout);
		assertEquals("时间：2014.06.01-2014.06.30|", texts(contests));
		contests.getChildAt(0).performClick();
		assertEquals("31", nextStarted(m).getStringExtra("Activities_ID"));
		m.findViewById(R.id.reviewLayout).performClick();
		assertEquals(RecordActivitiesReviewActivity.class.getName(), nextStarted(m).getComponent().getClassName());

		// the next start shows the cached lists while the server can't be reached
		String url = quaberex.ZSURL;
		try {
			// Nothing listens on port 1, so every request fails at once and only the cache can
			// fill the lists.
			quaberex.ZSURL = "http://127.0.0.1:1/index.php/user";
			MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
			waitFor(() -> "网络连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
			assertEquals("童话故事|睡前儿歌|", texts(again.findViewById(R.id.find_hotview)));
			assertEquals(4, ((AdapterView<?>) again.findViewById(R.id.pagerlayout).findViewById(R.id.newlayout)).getChildCount());
			// Eight indicator dots, one for each cached banner, positions 0 to 7 above.
			assertEquals(8, ((ViewGroup) again.findViewById(R.id.ll_focus_indicator_container)).getChildCount());
		} finally {
			quaberex.ZSURL = url;
		}
	}

	/** An empty banner reply keeps the banners on show; replies after the home has closed do nothing. */
	@Test
	public void emptyBannerReplyAndRepliesAfterClosing() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		AdapterView<?> banners = (AdapterView<?>) c.get().findViewById(R.id.banner_gallery);
		waitFor(() -> banners.getAdapter() != null);
		settle();
		// The banners are emptied only for the repeated request and put back in finally.
		List<Map<String, String>> all = new ArrayList<>(server.banners);
		server.banners.clear();
		try {
			c.newIntent(new Intent());// the home asks again
			settle();
		} finally {
			server.banners.addAll(all);
		}
		// After the empty reply the old banners are still shown and still open their targets.
		clickBanner(c.get(), banners, 0, VideoPlayerActivity.class);
		// The home asks again and is destroyed while this thread holds the server's monitor, so
		// any server code that locks it waits; settle then delivers the reply to the destroyed
		// home.
		synchronized (server) {
			c.newIntent(new Intent());
			c.pause().stop().destroy();
		}
		settle();
	}

	private static Intent clickBanner(MainActivity m, AdapterView<?> banners, int position, Class<?> target) throws Exception {
		// The view is null and the id is the same as the position; the click listener must not
		// rely on the row view.
		banners.performItemClick(null, position, position);
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent i = nextStarted(m);
		if (target == null) {
			assertEquals(Intent.ACTION_VIEW, i.getAction());
		} else {
			assertEquals(target.getName(), i.getComponent().getClassName());
		}
		return i;
	}

	/** The screen the launcher opens now. */
	private static String startTarget() {
		// Each call builds and sets up a new loading screen, so it reads the stored choice as it
		// is now.
		return nextStarted(Robolectric.buildActivity(LoadingActivity.class).setup().get()).getComponent().getClassName();
	}

	private static int badge(MainActivity m) {
		// The badge is the img_new view inside the fourth tab.
		return m.findViewById(R.id.tag_four).findViewById(R.id.img_new).getVisibility();
	}

	/** Opens MainActivity on a link; the screen it starts (or null once the requests are done). */
	private static Intent link(String url, Class<?> target) throws Exception {
		// The link goes in as the launch intent of a new home, not through onNewIntent.
		MainActivity m = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).setup().get();
		if (target == null) {
			settle();
			return nextStarted(m);
		}
		waitFor(() -> shadowOf(m).peekNextStartedActivity() != null);
		Intent i = nextStarted(m);
		assertEquals(target.getName(), i.getComponent().getClassName());
		return i;
	}
}
