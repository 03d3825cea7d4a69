/*
 * Robolectric tests that save a recording, list it under my recordings, upload and publish or
 * share it, and check both sides of each step. The local side is the entry list that File_Sql_Util
 * reads from the mix-result info path. The server side is the shared server fixture's records and
 * uploads maps. Steps are chained: each screen is started from the intent the previous one
 * recorded, so a test walks the same path a user would. Static state is shared across tests and
 * must be put back: quaberex.ZSURL is pointed at loopback port 1 to force network failures,
 * WXAPIFactory.lastReq holds the last WeChat request, and seeded server lists are changed inside
 * try/finally.
 */
package com.zs.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.brariren.sqlite.File_Sql_Util;
import com.http.opensourcesdk.SharedPreferencesUtil;
import com.quaberex.quaberex;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zs.player.comm.SdPath;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.musicplayer.util.Mp3Info;
import com.zs.player.thirdparty.ThirdPartyShareConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** F3, F4, G1, G2: after saving, my recordings, upload and publish, share. */
public class UploadShareTest extends AppTestBase {

	/**
	 * Several tests point quaberex.ZSURL at an unreachable address; resetting it here after every
	 * test keeps one failure from making every later test lose the server.
	 */
	@After
	public void restore() {
		quaberex.ZSURL = server.url() + "index.php/user";
	}

	@Test
	public void afterSavingPublishesToMyChannelSharesAndJoinsAContest() throws Exception {
		// save returns the intent the edit screen started after saving; follow starts that
		// transition screen.
		RecordCreatTransitionActivity tr = follow(save("Bedtime", true));
		// The seeded contest name must appear in the list and the other seeded name must not, so
		// only the ongoing contest is offered.
		waitFor(() -> texts(decor(tr)).contains("六一讲故事大赛"));
		assertTrue(!texts(decor(tr)).contains("春天的声音"));
		// logged out: publishing asks to log in first
		tr.findViewById(R.id.publishLayout).performClick();
		// While logged out, publishing only opens a dialog; the next line checks that nothing
		// reached the server.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, mine("Bedtime").size());

		logIn("tom@example.com", "123456");
		tr.findViewById(R.id.publishLayout).performClick();
		waitFor(() -> "故事成功上传到我的频道".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> rec = mine("Bedtime").get(0);
		HashMap<String, Object> e = entries().get(0);
		// Joining the four fields with "|" reports them all in one failure; life "2" marks a
		// published story, while a share-only upload leaves "1".
		assertEquals("Bedtime|1|0 - 3|2", rec.get("resname") + "|" + rec.get("categoryid") + "|" + rec.get("ageobject") + "|" + rec.get("life"));
		// The uploaded audio must match the local mp3 byte for byte, found through the upload/ key
		// in audiourl.
		assertArrayEquals(Files.readAllBytes(mp3(e).toPath()), uploaded(rec.get("audiourl")));
		assertTrue(uploaded(rec.get("frontcover")).length > 0);
		// The server id is written back into the local entry, which is how later publishes find
		// the same record.
		assertEquals(rec.get("id"), e.get(MircoConstants.RecordFile_Info_Server_id));

		// share to a WeChat friend and to Moments, as each button's label says: the recording's page goes out
		assertEquals("微信好友|", texts((View) tr.findViewById(R.id.sinaIcon).getParent()));
		assertEquals("朋友圈|", texts((View) tr.findViewById(R.id.wechatIcon).getParent()));
		tr.findViewById(R.id.sinaIcon).performClick();
		// lastReq holds whatever request the app last sent to WeChat, so it reflects only the
		// click just made.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(server.url() + "share/audio?type=21&id=" + rec.get("id"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("Bedtime", req.message.title);
		tr.findViewById(R.id.wechatIcon).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

		// join the ongoing contest
		ListView list = (ListView) tr.findViewById(R.id.listView);
		// The row is built fresh from the adapter instead of taken from the laid-out list, so its
		// button can be clicked without a layout pass.
		list.getAdapter().getView(0, null, list).findViewById(R.id.joinBtn).performClick();
		waitFor(() -> "参加活动成功".equals(ShadowToast.getTextOfLatestToast()));
		// rec is the server's own map, so the join shows up in it without reading the record
		// again.
		assertEquals("31", rec.get("activityid"));
		// Joining a contest updates the existing record; it must not add a second one.
		assertEquals(1, mine("Bedtime").size());
	}

	@Test
	public void myRecordingsListByDayPlayEditDeleteShareAndPublish() throws Exception {
		// One is saved with a cover and Two without, so the list holds both kinds.
		save("One", true);
		save("Two", false);
		// an older recording, and one whose mp3 is gone
		ArrayList<HashMap<String, Object>> l = entries();
		// Three days back is 3 × 86,400,000 = 259,200,000 ms, which puts the copy on an earlier
		// day with its own date header.
		long old = System.currentTimeMillis() - 3 * 86400000L;
		HashMap<String, Object> e = new HashMap<String, Object>(l.get(0));
		// RecordVidioname serves as both the timestamp and the mp3 file name, so copying the file
		// makes this entry playable.
		e.put(MircoConstants.RecordFile_Info_RecordVidioname, old + "");
		e.put(MircoConstants.RecordFile_Info_Title, "Old");
		Files.copy(mp3(l.get(0)).toPath(), mp3(e).toPath());
		// This copy is named one millisecond later but gets no mp3 file, so it stands for a
		// recording whose audio is gone.
		HashMap<String, Object> gone = new HashMap<String, Object>(e);
		gone.put(MircoConstants.RecordFile_Info_RecordVidioname, (old + 1) + "");
		l.add(0, gone);
		// Inserting at index 0 twice leaves e first and gone second, ahead of the saved entries,
		// before the list is written back.
		l.add(0, e);
		File_Sql_Util.saveDateToSDcard(l, SdPath.getMixResultMP3InfoPath());

		// 我的 -> 我的录音
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tag_four).performClick();
		settle();
		main.findViewById(R.id.myrecorder).performClick();
		RecordMyActivity a = follow(nextStarted(main));
		// Four entries were stored but only three are shown; the next line shows the entry without
		// an mp3 was also removed from the store.
		waitFor(() -> a.mListAdapter.getCount() == 3);
		assertEquals(3, entries().size());
		// the first visit shows the guide once
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.nextbtn).performClick();
		// Pressing the guide's next button records the had_come_recordmy flag, which keeps the
		// guide from showing again.
		assertTrue(SharedPreferencesUtil.getSPBoolean(a, "had_come_recordmy", false));
		// newest first, a date header per day
		assertTrue(texts(row(a, 0)).startsWith("共3个|今天|Two|0 - 3|故事|"));
		assertTrue(texts(row(a, 1)).startsWith("One|"));
		// The older day's header is that day's date in MM/dd form.
		assertTrue(texts(row(a, 2)).startsWith(new SimpleDateFormat("MM/dd").format(new Date(old)) + "|Old|"));
		row(a, 0).findViewById(R.id.right_btn).performClick();
		// right_btn opens the row's right_layout, where the row's extra buttons live.
		assertEquals(View.VISIBLE, row(a, 0).findViewById(R.id.right_layout).getVisibility());

		// play one, play all
		row(a, 1).findViewById(R.id.leftlayout).performClick();
		Intent play = nextStarted(a);
		// Playing one row starts the player at that row's position, with the whole list passed in
		// mp3Infos and local file paths as the audio URLs.
		assertEquals(1, play.getIntExtra("listPosition", -1));
		assertEquals(mp3(entries().get(1)).getPath(), ((ArrayList<Mp3Info>) play.getSerializableExtra("mp3Infos")).get(1).getAudiourl());
		a.findViewById(R.id.imageView2).performClick();
		// Play-all always starts at position 0.
		assertEquals(0, nextStarted(a).getIntExtra("listPosition", -1));

		// edit: the edit screen saves the new title
		row(a, 1).findViewById(R.id.bottombtn_edit).performClick();
		RecordEditActivity ed = follow(nextStarted(a));
		((EditText) ed.findViewById(R.id.edit)).setText("One more");
		ed.findViewById(R.id.savebtn).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		// isChange stays false here because this recording was never uploaded; compare the
		// uploaded case below, where an edit sets it to true.
		assertEquals("One more|false", entries().get(1).get(MircoConstants.RecordFile_Info_Title) + "|"
				+ entries().get(1).get(MircoConstants.RecordFile_Info_isChange));

		// delete, after asking
		File oldMp3 = mp3(e);
		row(a, 2).findViewById(R.id.bottombtn_delete).performClick();
		View ask = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertTrue(texts(ask).contains("是否删除？"));
		// btn1 on the confirm popup carries out the delete; both the mp3 and its stored entry must
		// be gone.
		ask.findViewById(R.id.btn1).performClick();
		waitFor(() -> a.mListAdapter.getCount() == 2);
		assertTrue(!oldMp3.exists() && entries().size() == 2);

		// share and publish: log in first, then the upload screen
		row(a, 0).findViewById(R.id.bottombtn_send).performClick();
		// Publishing while logged out opens the log-in dialog instead of the upload screen.
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		logIn("tom@example.com", "123456");
		row(a, 0).findViewById(R.id.bottombtn_share).performClick();
		Intent up = nextStarted(a);
		// Share opens the upload screen with type "1" and send with type "2", the two modes
		// upload() also uses.
		assertEquals(RecordUploadActivity.class.getName() + "|1", up.getComponent().getClassName() + "|" + up.getStringExtra("type"));
		row(a, 0).findViewById(R.id.bottombtn_send).performClick();
		assertEquals("2", nextStarted(a).getStringExtra("type"));
		// and record another
		a.findViewById(R.id.to_recordLayout).performClick();
		assertEquals(RecordCreatActivity.class.getName(), nextStarted(a).getComponent().getClassName());
	}

	@Test
	public void uploadsAndPublishesWritingServerFieldsBackAndAnEditIsPublishedAgain() throws Exception {
		logIn("tom@example.com", "123456");
		save("Story", true);
		// The controller is kept so pause and resume can make the list read the stored entries
		// again.
		ActivityController<RecordMyActivity> c = Robolectric.buildActivity(RecordMyActivity.class).setup();
		RecordMyActivity a = c.get();
		waitFor(() -> a.mListAdapter.getCount() == 1);
		row(a, 0).findViewById(R.id.bottombtn_send).performClick();
		RecordUploadActivity up = follow(nextStarted(a));
		waitFor(() -> texts(decor(up)).contains("故事发布成功"));
		assertEquals(View.VISIBLE, up.findViewById(R.id.btn_my_channel).getVisibility());
		assertEquals(View.VISIBLE, up.findViewById(R.id.imageView2).getVisibility());
		// mp3 10155, cover 10154, save 10152; the server's fields written back
		Map<String, String> rec = mine("Story").get(0);
		HashMap<String, Object> e = entries().get(0);
		assertArrayEquals(Files.readAllBytes(mp3(e).toPath()), uploaded(rec.get("audiourl")));
		// A PNG file begins with a byte followed by the letters "PNG", so 'P' at index 1 shows the
		// cover went up as PNG.
		assertEquals('P', uploaded(rec.get("frontcover"))[1]);
		// After publishing, the local entry holds the server's id, URLs and title, user id 1, life
		// 2, and isChange false.
		assertEquals(rec.get("id") + "|" + rec.get("audiourl") + "|" + rec.get("frontcover") + "|Story|1|2|false",
				e.get(MircoConstants.RecordFile_Info_Server_id) + "|" + e.get(MircoConstants.RecordFile_Info_Server_audiourl) + "|"
						+ e.get(MircoConstants.RecordFile_Info_Server_frontcover) + "|" + e.get(MircoConstants.RecordFile_Info_Server_resname) + "|"
						+ e.get(MircoConstants.RecordFile_Info_Server_userid) + "|" + e.get(MircoConstants.RecordFile_Info_Server_life) + "|"
						+ e.get(MircoConstants.RecordFile_Info_isChange));

		// an edit marks it changed; publishing again updates the same story
		c.pause().resume();
		// Resuming reloads the list; waiting for the server id makes sure the row now reflects the
		// upload.
		waitFor(() -> ((Map<?, ?>) a.mListAdapter.getItem(0)).get(MircoConstants.RecordFile_Info_Server_id) != null);
		row(a, 0).findViewById(R.id.bottombtn_edit).performClick();
		RecordEditActivity ed = follow(nextStarted(a));
		((EditText) ed.findViewById(R.id.edit)).setText("Story 2");
		ed.findViewById(R.id.savebtn).performClick();
		// Editing an entry that already has a server copy marks it changed.
		assertEquals("true", entries().get(0).get(MircoConstants.RecordFile_Info_isChange));
		c.pause().resume();
		waitFor(() -> "true".equals(((Map<?, ?>) a.mListAdapter.getItem(0)).get(MircoConstants.RecordFile_Info_isChange)));
		row(a, 0).findViewById(R.id.bottombtn_send).performClick();
		RecordUploadActivity again = follow(nextStarted(a));
		waitFor(() -> texts(decor(again)).contains("故事发布成功"));
		// The same server map was renamed and no record titled Story remains, so publishing again
		// updated the record and added none.
		assertEquals("Story 2", rec.get("resname"));
		assertEquals(0, mine("Story").size());
		assertEquals("false", entries().get(0).get(MircoConstants.RecordFile_Info_isChange));
		again.findViewById(R.id.btn_my_channel).performClick();
		assertEquals(RecordMyChannelActivity.class.getName(), nextStarted(again).getComponent().getClassName());
	}

	@Test
	public void aFailedUploadOffersARetryAndNoCoverSkipsTheCoverUpload() throws Exception {
		logIn("tom@example.com", "123456");
		save("Quiet", false);
		// With no cover given, the Cover field is stored as an empty string.
		assertEquals("", entries().get(0).get(MircoConstants.RecordFile_Info_Cover));
		// Port 1 on loopback refuses connections, so every request fails at once.
		quaberex.ZSURL = "http://127.0.0.1:1/index.php/user";
		RecordUploadActivity up = upload("2");
		waitFor(() -> texts(decor(up)).contains("故事发布失败"));
		assertEquals("请稍后重试", ShadowToast.getTextOfLatestToast());
		assertEquals(0, mine("Quiet").size());

		quaberex.ZSURL = server.url() + "index.php/user";
		int files = server.uploads.size();
		Button retry = (Button) up.findViewById(R.id.btn_cancel);
		assertEquals("重新发布|" + View.VISIBLE, retry.getText() + "|" + retry.getVisibility());
		retry.performClick();
		waitFor(() -> texts(decor(up)).contains("故事发布成功"));
		assertEquals("", mine("Quiet").get(0).get("frontcover"));
		// The retry uploads exactly one file: the audio, since there is no cover and frontcover
		// stays empty.
		assertEquals(files + 1, server.uploads.size());
	}

	@Test
	public void sharesARecordingAndContentToWeChatMomentsAndWeibo() throws Exception {
		logIn("tom@example.com", "123456");
		save("Shared", true);
		// not uploaded yet: the upload screen uploads it unpublished, then offers the shares
		RecordUploadActivity up = upload("1");
		waitFor(() -> texts(decor(up)).contains("故事分享成功到"));
		Map<String, String> rec = mine("Shared").get(0);
		// A share-only upload leaves the record unpublished, with life "1".
		assertEquals("1", rec.get("life"));
		// Clearing lastReq first lets the wait below see only the request from this click.
		WXAPIFactory.lastReq = null;
		up.findViewById(R.id.imageView3).performClick();
		waitFor(() -> WXAPIFactory.lastReq != null);
		assertEquals(server.url() + "share/audio?type=21&id=" + rec.get("id"), url(SendMessageToWX.Req.WXSceneTimeline));

		// uploaded: my recordings' share opens the share sheet for the local recording
		RecordMyActivity a = Robolectric.buildActivity(RecordMyActivity.class).setup().get();
		waitFor(() -> a.mListAdapter.getCount() == 1);
		row(a, 0).findViewById(R.id.bottombtn_share).performClick();
		// The sheet is built through a controller so weibo() can pass it the client's answer with
		// newIntent.
		ActivityController<ThirdPartySharePopupActvity> sheet = Robolectric.buildActivity(ThirdPartySharePopupActvity.class, nextStarted(a)).setup();
		find(decor(sheet.get()), "微信好友").performClick();
		assertEquals(server.url() + "share/audio?type=21&id=" + rec.get("id"), url(SendMessageToWX.Req.WXSceneSession));
		weibo(sheet);
		// The Weibo share of the local recording leaves the server's sharecount at "0".
		assertEquals("0", rec.get("sharecount"));

		// content: a story in my channel; a Weibo success counts the share (10920)
		RecordMyChannelActivity ch = follow(new Intent(RuntimeEnvironment.getApplication(), RecordMyChannelActivity.class));
		waitFor(() -> ch.recordMyChannelAdapter.getCount() > 0);
		int i = 0;
		// This finds the adapter position of the seeded channel story with id 201.
		while (!"201".equals(((Map<?, ?>) ch.recordMyChannelAdapter.getItem(i)).get("id"))) {
			i++;
		}
		ch.recordMyChannelAdapter.getView(i, null, ch.listView).findViewById(R.id.bottombtn_share).performClick();
		ThirdPartySharePopupActvity s = follow(nextStarted(ch));
		WXAPIFactory.lastReq = null;
		find(decor(s), "微信朋友圈").performClick();
		waitFor(() -> WXAPIFactory.lastReq != null);
		assertEquals(server.url() + "share/audio?type=21&id=201", url(SendMessageToWX.Req.WXSceneTimeline));
		// The channel share sends a non-empty thumbnail along with the page.
		assertTrue(((SendMessageToWX.Req) WXAPIFactory.lastReq).message.thumbData.length > 0);
		ch.recordMyChannelAdapter.getView(i, null, ch.listView).findViewById(R.id.bottombtn_share).performClick();
		sheet = Robolectric.buildActivity(ThirdPartySharePopupActvity.class, nextStarted(ch)).setup();
		weibo(sheet);
		// A Weibo success on the channel story raises the server's sharecount for record 201 to
		// "2".
		waitFor(() -> "2".equals(server.records.get(0).get("sharecount")));
		assertEquals("201", server.records.get(0).get("id"));
	}

	/** After saving: a failed "more contests" is asked again for the same page. */
	@Test
	public void afterSavingAFailedLoadMoreAsksForTheSamePageAgain() throws Exception {
		List<Map<String, String>> added = new ArrayList<>();
		// Eighteen extra contests, named 活动600 to 活动617, make the list longer than one page so the
		// more footer is needed.
		for (int i = 0; i < 18; i++) {
			Map<String, String> c = new HashMap<>(server.contests.get(0));
			c.put("id", "" + (600 + i));
			c.put("activityname", "活动" + (600 + i));
			added.add(c);
		}
		server.contests.addAll(added);
		try {
			RecordCreatTransitionActivity tr = follow(save("More", false));
			ListView list = (ListView) tr.findViewById(R.id.listView);
			View more = ((ViewGroup) tr.findViewById(R.id.sc_foot)).getChildAt(0);
			View loading = more.findViewById(R.id.xlistview_footer_progressbar);
			waitFor(() -> names(list).contains("活动606"));
			quaberex.ZSURL = "http://127.0.0.1:1/index.php/user";
			more.performClick();
			// After the failed load the footer's progress bar must be hidden again, or a second
			// load could not start.
			waitFor(() -> loading.getVisibility() != View.VISIBLE);
			quaberex.ZSURL = server.url() + "index.php/user";
			more.performClick();
			// The wait also stops on 活动617 so that loading the wrong page fails the assertion
			// below instead of timing out.
			waitFor(() -> names(list).contains("活动607") || names(list).contains("活动617"));
			// The trailing "|" from texts keeps a longer name that merely starts with 活动607 from
			// matching.
			assertTrue(names(list).contains("活动607|"));
		} finally {
			// Taking the added contests back out restores the seed for later tests.
			server.contests.removeAll(added);
		}
	}

	private static String names(ListView list) {
		// Each row is built fresh from the adapter and its texts joined; an empty adapter gives
		// "".
		String s = "";
		for (int i = 0; i < list.getAdapter().getCount(); i++) s += texts(list.getAdapter().getView(i, null, list));
		return s;
	}

	/** A failed share is retried as a share, not a publish; a screen left before its upload ends stops polling. */
	@Test
	public void aFailedShareIsSharedAgainAndALeftScreenStopsPolling() throws Exception {
		logIn("tom@example.com", "123456");
		save("Again", false);
		quaberex.ZSURL = "http://127.0.0.1:1/index.php/user";
		ActivityController<RecordUploadActivity> left = Robolectric.buildActivity(RecordUploadActivity.class, new Intent()
				.putExtra("publishMap", entries().get(0)).putExtra("type", "2")).setup();
		waitFor(() -> texts(decor(left.get())).contains("故事发布失败"));
		// The screen is destroyed after its publish has failed; after idling and more than a
		// second of waiting, its handler must hold no pending message 1.
		left.pause().stop().destroy();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Thread.sleep(1200);
		assertTrue(!left.get().handler.hasMessages(1));

		RecordUploadActivity up = upload("1");
		waitFor(() -> texts(decor(up)).contains("故事分享失败"));
		quaberex.ZSURL = server.url() + "index.php/user";
		Button retry = (Button) up.findViewById(R.id.btn_cancel);
		// Because the screen was opened with type "1", the retry button says 重新分享 and the retry
		// still uploads without publishing (life stays "1").
		assertEquals("重新分享", retry.getText());
		retry.performClick();
		waitFor(() -> texts(decor(up)).contains("故事分享成功到"));
		assertEquals("1", mine("Again").get(0).get("life"));
	}

	/** The share sheet made again from its saved state (turned, or back after the system ended the app) still offers its shares. */
	@Test
	public void shareSheetMadeAgainFromSavedState() throws Exception {
		// The share map points at contest 31's page; isShow is passed along with it in the intent.
		HashMap<String, Object> share = ThirdPartyShareConstants.setShareHashMapObj(server.url() + "share/activity?display=1&id=31", "六一讲故事大赛", "", "");
		ActivityController<ThirdPartySharePopupActvity> sheet = Robolectric.buildActivity(ThirdPartySharePopupActvity.class,
				new Intent().putExtra(ThirdPartyShareConstants.flag_share_intent_extra, share).putExtra("isShow", true)).setup();
		// recreate tears the sheet down and builds it again from its saved state.
		sheet.recreate();
		assertTrue(!sheet.get().isFinishing());
		weibo(sheet);
	}

	// ---- helpers ----

	/** Weibo on the sheet: the stand-in client answers success to the sheet, which closes. */
	private static void weibo(ActivityController<ThirdPartySharePopupActvity> sheet) throws Exception {
		// Pressing Weibo makes the sheet start an intent whose action is ACTION_SDK_REQ_ACTIVITY;
		// handing that intent back through newIntent delivers the success answer, after which the
		// sheet shows 分享成功 and finishes.
		sheet.get().findViewById(R.id.alert_btn_sina).performClick();
		waitFor(() -> shadowOf(sheet.get()).peekNextStartedActivity() != null);
		Intent answer = nextStarted(sheet.get());
		assertEquals(WeiboShareSDK.ACTION_SDK_REQ_ACTIVITY, answer.getAction());
		sheet.newIntent(answer);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sheet.get().isFinishing());
	}

	/** The page last sent to WeChat, checked for its scene. */
	private static String url(int scene) {
		// This fails with a cast or null error if the last request was not a WeChat message
		// request.
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(scene, req.scene);
		return ((WXWebpageObject) req.message.mediaObject).webpageUrl;
	}

	/** The upload screen as my recordings open it for the newest recording: "1" share, "2" publish. */
	private static RecordUploadActivity upload(String type) {
		// Index 0 of the stored entries is the recording saved most recently.
		return follow(new Intent(RuntimeEnvironment.getApplication(), RecordUploadActivity.class)
				.putExtra("publishMap", entries().get(0)).putExtra("type", type));
	}

	private static View row(RecordMyActivity a, int i) {
		// Rows are built fresh rather than read from the list's laid-out children.
		return a.mListAdapter.getView(i, null, a.listView);
	}

	/** A recording saved on the edit screen, as the recording screen leaves it; returns the next screen's intent. */
	private static Intent save(String title, boolean cover) throws Exception {
		// Only the immediate parent directory is created, so its own parent must already exist.
		new File(SdPath.getMixResultPCMPath()).getParentFile().mkdir();
		// The buffer holds 176,400 16-bit samples stored low byte first; for example i = 20 gives
		// sin(0.5) ≈ 0.479, so s = 3835 = 0x0EFB, written as 0xFB then 0x0E.
		byte[] b = new byte[2 * 176400];
		for (int i = 0; i < b.length; i += 2) {
			short s = (short) (8000 * Math.sin(i / 40.0));
			b[i] = (byte) s;
			b[i + 1] = (byte) (s >> 8);
		}
		FileOutputStream out = new FileOutputStream(SdPath.getMixResultPCMPath());
		out.write(b);
		out.close();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), RecordEditActivity.class)
				.putExtra("CoverIMG", cover ? Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888) : null)
				.putExtra("Is_From_Creat", "Is_From_Creat");
		RecordEditActivity ed = follow(it);
		((EditText) ed.findViewById(R.id.edit)).setText(title);
		ed.findViewById(R.id.savebtn).performClick();
		// Saving runs in the background, so this waits until the next screen has been started.
		waitFor(() -> shadowOf(ed).peekNextStartedActivity() != null);
		return nextStarted(ed);
	}

	private static View decor(android.app.Activity a) {
		return a.getWindow().getDecorView();
	}

	private static ArrayList<HashMap<String, Object>> entries() {
		// The list is read from disk on every call, so checks always see what was last written.
		return File_Sql_Util.getDateFromSDcard(SdPath.getMixResultMP3InfoPath());
	}

	private static File mp3(HashMap<String, Object> e) {
		// The mp3 path comes from the entry's RecordVidioname.
		return new File(SdPath.getMixResultMP3Path(e.get(MircoConstants.RecordFile_Info_RecordVidioname).toString()));
	}

	/** Tom's recordings on the server with this title (titles are per test). */
	private static ArrayList<Map<String, String>> mine(String title) {
		ArrayList<Map<String, String>> l = new ArrayList<Map<String, String>>();
		// Locking on server keeps the server thread from changing records while they are read.
		synchronized (server) {
			for (Map<String, String> m : server.records) {
				// createuserid "1" is the logged-in account's id, the same userid written back
				// after publishing.
				if ("1".equals(m.get("createuserid")) && title.equals(m.get("resname"))) {
					l.add(m);
				}
			}
		}
		return l;
	}

	private static byte[] uploaded(String url) {
		// Uploaded files are stored under the part of the URL after upload/; a key that is not
		// stored gives null.
		assertTrue(url, url.startsWith(server.url() + "upload/"));
		return server.uploads.get(url.substring((server.url() + "upload/").length()));
	}
}
