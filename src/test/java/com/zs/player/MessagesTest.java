/*
 * Checks the system message list and the unread badge against server.messages. The list is
 * MsgActivity; the badge sits on MainActivity's fourth tab. A message counts as read only when its
 * msglife is "3003", which is what read() tests. Rows are tapped by title, and the test checks the
 * popup, the started intent or the toast that follows. Read all and delete all are confirmed
 * through the latest popup's btn1. The new-message broadcast that push() sends makes the open
 * screens reload, so server edits followed by push() show up without reopening.
 */
package com.zs.player;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.os.*;
import android.view.*;
import android.widget.*;
import com.zs.player.login.*;
import java.util.*;
import org.robolectric.shadows.*;

import com.brariren.MyApplication;
import com.http.opensourcesdk.SharedPreferencesUtil;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Job M1: system messages, read state, read all, delete all, badge, live refresh. */
@Config(qualifiers = "h1600dp") // all of a user's messages on one screen
public class MessagesTest extends AppTestBase {

	private static MyApplication app() {
		return MyApplication.getInstance();
	}

	/**
	 * Linear search by id that returns null once a message is gone; the delete-all test relies on
	 * that null.
	 */
	private static Map<String, String> message(String id) {
		for (Map<String, String> m : server.messages) {
			if (id.equals(m.get("id"))) {
				return m;
			}
		}
		return null;
	}

	private static boolean read(String id) {
		// The message must exist, or the get on null throws.
		return "3003".equals(message(id).get("msglife"));
	}

	private static View badge(MainActivity main) {
		return main.findViewById(R.id.tag_four).findViewById(R.id.img_new);
	}

	private static View popup(int id) {
		// Only the most recently shown PopupWindow can be reached this way.
		return shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(id);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** What the push receiver sends on a new message. */
	private static void push() {
		app().sendBroadcast(new Intent("android.intent.action.new"));
	}

	@Test
	public void eachKindOpensItsPageAndTapMarksRead() throws Exception {
		logIn("tom@example.com", "123456");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = mc.get();
		// The unread count arrives asynchronously, so the badge is awaited before the tab is
		// opened.
		waitFor(() -> badge(main).getVisibility() == View.VISIBLE);
		main.findViewById(R.id.tag_four).performClick();
		settle();
		// This user starts with three unread messages.
		assertEquals("3", text(main.findViewById(R.id.msg_noreadcountText)));
		main.findViewById(R.id.messagelayout).performClick();
		MsgActivity msgs = follow(nextStarted(main));

		// 1: the message itself in a popup; the tap marks it read
		waitRow(msgs, "系统通知").performClick();
		assertEquals("你的作品获得了一等奖", text(popup(R.id.contextText)));
		// Read is checked twice: msglife on the server, and the row's img_new turning INVISIBLE.
		waitFor(() -> read("74") && row(msgs, "系统通知").findViewById(R.id.img_new).getVisibility() == View.INVISIBLE);
		// 2: the sender's channel
		row(msgs, "新的关注").performClick();
		// The follow notice opens the sender's channel, passing User_ID "2".
		assertEquals("2", nextStarted(msgs).getStringExtra("User_ID"));
		// 3: the address in the browser, if it is one
		row(msgs, "活动开始了").performClick();
		// The link kind opens an intent whose data is the message's url.
		assertEquals(message("73").get("url"), nextStarted(msgs).getDataString());
		waitFor(() -> read("72") && read("73"));
		// Blanking message "76"'s url and pushing reloads the list. Its tap then only toasts
		// "地址错误！" and starts nothing.
		message("76").put("url", "");
		push();
		settle();
		waitRow(msgs, "画报上新").performClick();
		assertEquals("地址错误！", toast());
		assertNull(nextStarted(msgs));

		// all read: back on the main screen the badges are gone
		waitFor(() -> SharedPreferencesUtil.getSPInt(app(), MsgActivity.msg_noreadcount) == 0);
		mc.pause().resume();
		waitFor(() -> main.findViewById(R.id.msg_noreadcountText).getVisibility() == View.GONE);
		assertEquals(View.GONE, badge(main).getVisibility());
	}

	@Test
	public void aSecureAddressOpensInTheBrowser() throws Exception {
		// An https url is opened the same way as the plain link.
		message("76").put("url", "https://app.example/files/m11.html");
		logIn("tom@example.com", "123456");
		MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class).setup().get();
		waitRow(msgs, "画报上新").performClick();
		assertEquals("https://app.example/files/m11.html", nextStarted(msgs).getDataString());
	}

	@Test
	public void readAllDeleteAllAndNewMessageBroadcast() throws Exception {
		logIn("lily@example.com", "abcdef");
		ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> badge(mc.get()).getVisibility() == View.VISIBLE);
		// MainActivity stays paused while the list is open; it is resumed later to check the badge
		// is refreshed.
		mc.pause();
		MsgActivity msgs = Robolectric.buildActivity(MsgActivity.class).setup().get();
		waitRow(msgs, "欢迎使用");
		msgs.findViewById(R.id.img_more).performClick();
		msgs.findViewById(R.id.msg_readall).performClick();
		assertEquals("你确定要将全部设置为已读？", text(popup(R.id.contentText)));
		popup(R.id.btn1).performClick();
		waitFor(() -> read("77"));

		// a new message: the push broadcast refreshes the list
		HashMap<String, String> m = new HashMap<String, String>(message("77"));
		m.put("id", "78");
		m.put("title", "新消息");
		m.put("msglife", "11");
		server.messages.add(m);
		push();
		// The push alone must bring the new row in, shown as unread.
		assertEquals(View.VISIBLE, waitRow(msgs, "新消息").findViewById(R.id.img_new).getVisibility());

		msgs.findViewById(R.id.msg_deleteall).performClick();
		assertEquals("你确定要清空红袋鼠消息吗？", text(popup(R.id.contentText)));
		popup(R.id.btn1).performClick();
		// After delete all, both messages are gone from the server.
		waitFor(() -> message("77") == null && message("78") == null);
		push();
		// Reloading an empty list toasts "没有新的消息" and leaves no rows.
		waitFor(() -> "没有新的消息".equals(toast()));
		assertNull(row(msgs, "新消息"));
		// With nothing left, both menu items toast straight away instead of opening a confirm
		// popup.
		msgs.findViewById(R.id.msg_deleteall).performClick();
		assertEquals("没有可删除的消息！", toast());
		msgs.findViewById(R.id.msg_readall).performClick();
		assertEquals("没有未读的消息！", toast());

		mc.resume();
		waitFor(() -> badge(mc.get()).getVisibility() == View.GONE);
		// the main screen follows the push broadcast too
		m.put("id", "79");
		server.messages.add(m);
		push();
		waitFor(() -> badge(mc.get()).getVisibility() == View.VISIBLE);
	}
}
