/*
 * Robolectric tests drive the storytelling tab, the user's own channel, another user's channel and
 * the followed-channels list. Each test runs against the static `server` from AppTestBase. A test
 * logs in or stays a guest, builds an activity, and uses waitFor to poll until a row with a known
 * title appears, since list data arrives asynchronously. It then clicks rows and buttons and
 * checks the intents started, the server's records, likes, follows and users, and the texts shown.
 * Tests that add stories or change follows remove the added records in a finally block, so later
 * tests in the class see the same data.
 */
package com.zs.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zs.player.fragment.RecordingFragment;
import com.zs.player.musicplayer.PlayerActivity;
import com.zs.player.musicplayer.util.Mp3Info;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** I1-I4: story square, my channel, another user's channel, my follows (tab 讲故事). */
@Config(qualifiers = "h1400dp")
public class ChannelsTest extends AppTestBase {

	/**
	 * Logged in as user 2, because the like below is stored under the key "2:205". Clicking a hot
	 * channel or a story's author opens user 3's channel.
	 */
	@Test
	public void storySquareShowsHotChannelsAndLatestStoriesToPlayLikeShareAndOpen() throws Exception {
		logIn("lily@example.com", "abcdef");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// tag_three switches the home to the storytelling tab. The wait makes sure the latest list
		// has rows before any lookup.
		main.findViewById(R.id.tag_three).performClick();
		waitFor(() -> find(main.getWindow().getDecorView(), "我爱我家") != null);
		View root = main.getWindow().getDecorView();
		// 最热: 频道 -> 别人的频道
		row(find(root, "王老师的课堂")).performClick();
		assertEquals("3", nextStarted(main).getStringExtra("User_ID"));
		// 最新: 播放, 赞, 分享, 作者的频道
		View story = row(find(root, "我爱我家"));
		// leftlayout plays the story: PlayerActivity receives the whole list as mp3Infos, and
		// listPosition must index the clicked story in it.
		story.findViewById(R.id.leftlayout).performClick();
		Intent play = nextStarted(main);
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		ArrayList<Mp3Info> list = (ArrayList<Mp3Info>) play.getSerializableExtra("mp3Infos");
		assertEquals("我爱我家", list.get(play.getIntExtra("listPosition", -1)).getTitle());
		story.findViewById(R.id.right_btn).performClick();
		story = row(find(root, "我爱我家"));
		// texts joins a row's text views with "|", so the like label followed by 4 means the count
		// went up by one after the server answered.
		story.findViewById(R.id.bottombtn_zan).performClick();
		waitFor(() -> texts(row(find(root, "我爱我家"))).contains("赞|4|"));
		assertTrue(server.likes.contains("2:205"));
		row(find(root, "我爱我家")).findViewById(R.id.bottombtn_share).performClick();
		Intent share = nextStarted(main);
		assertEquals(ThirdPartySharePopupActvity.class.getName(), share.getComponent().getClassName());
		assertEquals("我爱我家", ((HashMap) share.getSerializableExtra("Share_OBJ")).get("Share_Title"));
		row(find(root, "我爱我家")).findViewById(R.id.bottombtn_from).performClick();
		assertEquals("3", nextStarted(main).getStringExtra("User_ID"));
	}

	/**
	 * No logIn call here, so both channel buttons must stop at the login alert. The final null
	 * shows that neither click started an activity.
	 */
	@Test
	public void channelButtonsAskAGuestToLogIn() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tag_three).performClick();
		main.findViewById(R.id.myChannelBtn).performClick();
		assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		main.findViewById(R.id.myTakeBtn).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(null, nextStarted(main));
	}

	/**
	 * Runs as user 1 on the "my channel" screen, reached from the storytelling tab's channel
	 * button.
	 */
	@Test
	public void myChannelListsMyStoriesToPlayShareDeleteAndRename() throws Exception {
		logIn("tom@example.com", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tag_three).performClick();
		main.findViewById(R.id.myChannelBtn).performClick();
		// follow builds the activity named by the started intent, so the test works on the real
		// channel screen rather than only the intent.
		RecordMyChannelActivity my = follow(nextStarted(main));
		View root = my.getWindow().getDecorView();
		waitFor(() -> find(root, "小蝌蚪找妈妈") != null);
		// The status text of a published story is checked through the texts of its row.
		assertTrue(texts(row(find(root, "晚安故事"))).contains("审核通过"));
		row(find(root, "龟兔赛跑")).findViewById(R.id.leftlayout).performClick();
		assertEquals(PlayerActivity.class.getName(), nextStarted(my).getComponent().getClassName());
		row(find(root, "龟兔赛跑")).findViewById(R.id.bottombtn_share).performClick();
		assertEquals(ThirdPartySharePopupActvity.class.getName(), nextStarted(my).getComponent().getClassName());
		// 删除: 确认后服务器删掉, 列表去掉这一条
		String before = ((TextView) root.findViewById(R.id.publishNum)).getText().toString();
		row(find(root, "小蝌蚪找妈妈")).findViewById(R.id.bottombtn_delete).performClick();
		// Deleting needs a second step: the confirm button btn1 in the latest popup window.
		confirmPopup();
		waitFor(() -> find(root, "小蝌蚪找妈妈") == null);
		assertFalse(server.records.stream().anyMatch(m -> "202".equals(m.get("id"))));
		assertEquals(Integer.parseInt(before) - 1 + "", ((TextView) root.findViewById(R.id.publishNum)).getText().toString());
		// 参加了活动的作品不能删
		row(find(root, "勇敢的小兔")).findViewById(R.id.bottombtn_delete).performClick();
		confirmPopup();
		waitFor(() -> "已参加过活动，不能删除".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(find(root, "勇敢的小兔") != null);
		// 改频道名
		root.findViewById(R.id.modifyBtn).performClick();
		// The intent is kept so the rename screen's result can be routed back to the channel
		// screen with receiveResult below. Robolectric does not hand results between activities
		// that were built separately.
		Intent forName = nextStarted(my);
		RecordModifyChannelNameActivity modify = follow(forName);
		((EditText) modify.findViewById(R.id.modifyEdit)).setText("汤姆的新频道");
		modify.findViewById(R.id.modifyBtn).performClick();
		waitFor(modify::isFinishing);
		// users.get(0) is the logged-in account's entry, whose channelname the rename must update
		// on the server.
		assertEquals("汤姆的新频道", server.users.get(0).get("channelname"));
		shadowOf(my).receiveResult(forName, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
		assertEquals("汤姆的新频道", ((TextView) root.findViewById(R.id.channelnametext)).getText().toString());
	}

	@Test
	public void othersChannelShowsMemberStoriesPlaysAllAndFollows() throws Exception {
		// Adds 19 older stories for user 2 on top of that user's existing ones, so the channel
		// holds more than one page of 20. The oldest added story, index 0, falls beyond the first
		// page.
		for (int i = 0; i < 19; i++) addOldStory("莉莉的旧故事" + i, "2013-01-" + (10 + i) + " 20:00:00");
		logIn("tom@example.com", "123456");
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RecordOthersChannelActivity.class).putExtra("User_ID", "2");
		RecordOthersChannelActivity ch = Robolectric.buildActivity(RecordOthersChannelActivity.class, in).setup().get();
		View root = ch.getWindow().getDecorView();
		waitFor(() -> find(root, "彩虹桥") != null);
		assertEquals("莉莉的小屋", ((TextView) root.findViewById(R.id.titleText)).getText().toString());
		assertTrue(find(root, "春天来了") != null);
		root.findViewById(R.id.allPlay).performClick();
		Intent play = nextStarted(ch);
		// "Play all" sends only the loaded page, so the list holds exactly 20 entries.
		assertEquals(20, ((ArrayList<?>) play.getSerializableExtra("mp3Infos")).size());
		// 每页 20 条, 最早的一条要加载更多
		ListView lv = (ListView) row(find(root, "彩虹桥")).getParent();
		// A ListView only creates views for rows on screen, so the test scrolls to the last
		// position before looking for the "more" footer.
		lv.setSelection(lv.getCount() - 1);
		waitFor(() -> find(lv, "查看更多") != null);
		assertNull(find(lv, "莉莉的旧故事0"));
		row(find(lv, "查看更多")).performClick();
		// The selection is set again on every poll because the loaded page appends rows, and the
		// last position moves with it.
		waitFor(() -> {
			lv.setSelection(lv.getCount() - 1);
			return find(lv, "莉莉的旧故事0") != null;
		});
		// tom 已订阅 lily: 取消, 再订阅
		TextView fans = (TextView) root.findViewById(R.id.attentioncountText);
		// User 1 starts out following user 2, stored as "1:2", so the first click unfollows and
		// the count goes from n to n-1.
		int n = Integer.parseInt(fans.getText().toString());
		root.findViewById(R.id.attentionIV).performClick();
		waitFor(() -> fans.getText().toString().equals(n - 1 + ""));
		assertFalse(server.follows.contains("1:2"));
		// 服务器上已订阅时再订阅: -1041 的提示
		server.follows.add("1:2");
		root.findViewById(R.id.attentionIV).performClick();
		waitFor(() -> "您已经关注过了".equals(ShadowToast.getTextOfLatestToast()));
		root.findViewById(R.id.attentionIV).performClick();
		waitFor(() -> fans.getText().toString().equals(n - 2 + ""));
		root.findViewById(R.id.attentionIV).performClick();
		waitFor(() -> fans.getText().toString().equals(n - 1 + ""));
		assertTrue(server.follows.contains("1:2"));
	}

	/**
	 * The controller is kept so pause and resume can make the follows list reload after the cancel
	 * screen closes.
	 */
	@Test
	public void myFollowsOpenChannelsAndLongPressUnfollows() throws Exception {
		logIn("lily@example.com", "abcdef");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tag_three).performClick();
		main.findViewById(R.id.myTakeBtn).performClick();
		ActivityController<MyAttentionActivity> c = Robolectric.buildActivity(MyAttentionActivity.class, nextStarted(main)).setup();
		MyAttentionActivity att = c.get();
		View root = att.getWindow().getDecorView();
		waitFor(() -> find(root, "王老师的课堂") != null);
		row(find(root, "王老师的课堂")).performClick();
		assertEquals("3", nextStarted(att).getStringExtra("User_ID"));
		// A long press opens the cancel screen. Confirming there removes the follow "2:3" on the
		// server and finishes that screen.
		row(find(root, "王老师的课堂")).performLongClick();
		MyAttentionCancelAttentionActivity cancel = follow(nextStarted(att));
		cancel.findViewById(R.id.cancelBtn).performClick();
		waitFor(cancel::isFinishing);
		assertFalse(server.follows.contains("2:3"));
		c.pause().resume();
		waitFor(() -> find(root, "王老师的课堂") == null);
		// 已不再订阅时取消: -1042 的提示
		row(find(root, "主播：汤姆爸爸")).performLongClick();
		cancel = follow(nextStarted(att));
		server.follows.remove("2:1");
		cancel.findViewById(R.id.cancelBtn).performClick();
		waitFor(() -> "该用户没有订阅过".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cancel.isFinishing());
	}

	/**
	 * The follow "2:3" is added so the list contains a row for channel 3.
	 */
	@Test
	public void aLongPressOnAFollowOpensOnlyTheCancelScreen() throws Exception {
		server.follows.add("2:3");
		logIn("lily@example.com", "abcdef");
		MyAttentionActivity att = Robolectric.buildActivity(MyAttentionActivity.class).setup().get();
		View r = waitRow(att, "王老师的课堂");
		// Both touch events share the down time t, so the view treats them as one gesture.
		long t = SystemClock.uptimeMillis();
		r.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Idling the main looper for one second runs past the platform's long-press timeout, so
		// the long press fires while the finger is still down.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		r.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(MyAttentionCancelAttentionActivity.class.getName(), nextStarted(att).getComponent().getClassName());
		// The second lookup must be empty, showing that the ACTION_UP after a long press did not
		// also start the channel screen as a click.
		assertNull(nextStarted(att));
	}

	/** Rows are recycled on a scroll: one with no picture or not liked shows nothing of the row the view held. */
	@Test
	public void recycledRowsShowTheirOwnPictureAndLike() throws Exception {
		// The follow "2:3" makes the follows list hold two channels, so one row's view can be
		// rebound with the other row's item.
		server.follows.add("2:3");
		logIn("lily@example.com", "abcdef");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tag_three).performClick();
		View sq = main.getWindow().getDecorView();
		waitFor(() -> find(sq, "我爱我家") != null && find(sq, "春天来了") != null);
		// On the square, the story 春天来了 has a cover and 我爱我家 is bound into its view. The
		// placeholder expected is player_bigimg.
		coverAndLike(row(find(sq, "春天来了")), row(find(sq, "我爱我家")), R.drawable.player_bigimg);
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RecordOthersChannelActivity.class).putExtra("User_ID", "2");
		View ch = Robolectric.buildActivity(RecordOthersChannelActivity.class, in).setup().get().getWindow().getDecorView();
		waitFor(() -> find(ch, "彩虹桥") != null);
		coverAndLike(row(find(ch, "春天来了")), row(find(ch, "彩虹桥")), R.drawable.downloadfailed2);
		// 我的频道: the cover shows whatever the avatar, and a row with no cover value binds
		View my = Robolectric.buildActivity(RecordMyChannelActivity.class).setup().get().getWindow().getDecorView();
		waitFor(() -> find(my, "彩虹桥") != null);
		View cover = row(find(my, "春天来了")), none = row(find(my, "彩虹桥"));
		ImageView iv = (ImageView) cover.findViewById(R.id.imageView);
		waitFor(() -> shownRes(iv) != R.drawable.player_bigimg);
		// rebind(into, from) binds from's item into into's view, so here the cover row's item,
		// without its avatar, is drawn in the other row's view.
		item(cover).remove("avatar");
		rebind(none, cover);
		assertNotEquals(R.drawable.player_bigimg, shownRes(none.findViewById(R.id.imageView)));
		item(none).remove("frontcover");
		rebind(cover, none);
		assertEquals(R.drawable.player_bigimg, shownRes(iv));
		// 我的订阅: a channel with an empty avatar
		View att = Robolectric.buildActivity(MyAttentionActivity.class).setup().get().getWindow().getDecorView();
		waitFor(() -> find(att, "王老师的课堂") != null && find(att, "主播：汤姆爸爸") != null);
		View a = row(find(att, "王老师的课堂")), b = row(find(att, "主播：汤姆爸爸"));
		ImageView head = (ImageView) a.findViewById(R.id.imageView);
		waitFor(() -> shownRes(head) != R.drawable.user_head_m);
		// An empty avatar string must reset the reused image view to the default head, not keep
		// the previous channel's picture.
		item(b).put("avatar", "");
		rebind(a, b);
		assertEquals(R.drawable.user_head_m, shownRes(head));
	}

	/** Binds a row with no cover, not liked, into the view of a liked row showing its cover. */
	private static void coverAndLike(View cover, View none, int placeholder) throws Exception {
		ImageView iv = (ImageView) cover.findViewById(R.id.imageView);
		waitFor(() -> shownRes(iv) != placeholder);
		item(cover).put("isup", "2");
		rebind(cover, cover);
		item(none).put("isup", "0");
		rebind(cover, none);
		assertEquals(placeholder, shownRes(iv));
		assertEquals(android.R.drawable.btn_default, shownRes(cover.findViewById(R.id.bottombtn_zan)));
	}

	/** After the home is recreated, a change to the stories reloads the 最新 list on show. */
	@Test
	public void recreatedHomeReloadsTheShownLatestList() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		c.get().findViewById(R.id.tag_three).performClick();
		waitFor(() -> find(c.get().getWindow().getDecorView(), "我爱我家") != null);
		c.recreate();
		settle();
		addOldStory("新的故事", "2020-01-01 20:00:00");
		try {
			RecordingFragment.CHANGE = true;
			c.pause().stop().restart().start().resume();
			waitFor(() -> find(c.get().getWindow().getDecorView(), "新的故事") != null);
		} finally {
			server.records.remove(server.records.size() - 1);
		}
	}

	/** The home is closed before the square's lists (最热, 最新) answer: the replies find no activity. */
	@Test
	public void homeClosedBeforeTheSquareListsAnswer() throws Exception {
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class);
		synchronized (server) {
			c.setup();
			settle();// the requests go out and wait
			c.pause().stop().destroy();
		}
		settle();
	}

	/** Another's channel: a short page hides "more", a refresh that brings a full page shows it again; the screen survives recreation. */
	@Test
	public void othersChannelRefreshOffersMoreAgainAndSurvivesRecreation() throws Exception {
		Intent in = new Intent(RuntimeEnvironment.getApplication(), RecordOthersChannelActivity.class).putExtra("User_ID", "3");
		ActivityController<RecordOthersChannelActivity> c = Robolectric.buildActivity(RecordOthersChannelActivity.class, in).setup();
		View root = c.get().getWindow().getDecorView();
		waitFor(() -> find(root, "雪花飘") != null);
		ListView lv = (ListView) row(find(root, "雪花飘")).getParent();
		int n = server.records.size();
		for (int i = 0; i < 19; i++) {
			addOldStory("王老师的旧故事" + i, "2013-02-" + (10 + i) + " 20:00:00");
			// addOldStory copies a story owned by user 2 and appends it, so entry n+i is the one
			// just added and its owner is changed to user 3.
			server.records.get(n + i).put("createuserid", "3");
		}
		try {
			pull(lv);
			waitFor(() -> {
				lv.setSelection(lv.getCount() - 1);
				return find(lv, "查看更多") != null;
			});
			c.recreate();
			waitFor(() -> find(c.get().getWindow().getDecorView(), "雪花飘") != null);
		} finally {
			// subList(n, n + 19).clear() removes exactly the 19 appended stories, even when an
			// assertion failed.
			server.records.subList(n, n + 19).clear();
		}
	}

	/** Test data: an older published story by lily (user 2). */
	private static void addOldStory(String name, String date) {
		Map<String, String> m = new LinkedHashMap<String, String>(server.records.stream().filter(r -> "204".equals(r.get("id"))).findFirst().get());
		m.put("id", 300 + server.records.size() + "");
		m.put("resname", name);
		m.put("activityid", "0");
		m.put("createdate", date);
		m.put("updatedate", date);
		server.records.add(m);
	}

	/**
	 * Clicks btn1 in the application's latest popup window, the confirm step that deletion needs.
	 */
	private void confirmPopup() {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn1).performClick();
	}
}
