/*
 * Robolectric tests cover the contest screens against the static `server` from AppTestBase: the
 * contest lists on the home and history screens, the detail screens for ongoing and finished
 * contests, joining with a recording stored on the device, and the user's own contests with the
 * prize page. A test builds a screen with a contest id and status in its intent and waits for
 * known rows. It then checks the intents started, the visibility of the join and "joined" views,
 * toasts, and the server's records. A group of helpers rebinds one row's item into another row's
 * view to check that pictures and likes fall back to placeholders. addLocalRecording writes a
 * small mp3 and an entry in the recordings info file. The test that uses it restores the file
 * afterwards.
 */
package com.zs.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.brariren.sqlite.File_Sql_Util;
import com.zs.player.comm.SdPath;
import com.zs.player.mircobo.MircoConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** H1-H4: contest lists, contest detail, joining with a local recording, my contests. */
@Config(qualifiers = "h1400dp")
public class ContestsTest extends AppTestBase {

	/**
	 * A contest row is found by its time text. Its detail receives the contest id 31 and status 2,
	 * and the history screen must list only the older contests.
	 */
	@Test
	public void contestListsOnHomeAndHistoryOpenTheDetail() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View home = main.getWindow().getDecorView();
		waitFor(() -> find(home, "时间：2014.06.01-2014.06.30") != null);
		row(find(home, "时间：2014.06.01-2014.06.30")).performClick();
		Intent detail = nextStarted(main);
		assertEquals(RecordActivitiesDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("31", detail.getStringExtra("Activities_ID"));
		assertEquals("2", detail.getStringExtra("Activities_Status"));
		main.findViewById(R.id.reviewLayout).performClick();
		RecordActivitiesReviewActivity review = follow(nextStarted(main));
		View root = review.getWindow().getDecorView();
		waitFor(() -> find(root, "时间：2014.03.01-2014.03.20") != null);
		assertEquals(null, find(root, "时间：2014.06.01-2014.06.30"));
		row(find(root, "时间：2014.04.01-2014.04.30")).performClick();
		detail = nextStarted(review);
		assertEquals("32", detail.getStringExtra("Activities_ID"));
		assertEquals("春天的声音", detail.getStringExtra("Activities_Name"));
	}

	/**
	 * As a guest the join layout is visible. The info page loads the contest's share URL, and the
	 * ranking tab orders stories by likes.
	 */
	@Test
	public void contestDetailShowsInfoNewestAndRankingAndJoinsOnlyOnce() throws Exception {
		RecordActivitiesDetailActivity d = detail("31", "2");
		View root = d.getWindow().getDecorView();
		// 游客没参加: 显示参加按钮
		waitFor(() -> find(root, "我爱我家") != null && find(root, "春天来了") != null);
		assertEquals(View.VISIBLE, root.findViewById(R.id.to_recordLayout).getVisibility());
		root.findViewById(R.id.picLayout).performClick();
		RecordActivitiesDetailInfoActivity info = follow(nextStarted(d));
		WebView web = (WebView) info.findViewById(R.id.web);
		assertEquals(server.url() + "share/activity?display=0&id=31", shadowOf(web).getLastLoadedUrl());
		assertTrue(fetch(shadowOf(web).getLastLoadedUrl(), null).contains("<h1>六一讲故事大赛</h1>"));
		// 排行: 赞多的在前
		root.findViewById(R.id.tag_two).performClick();
		// pageTwo is the detail activity's second page. The list is read from its fragment view
		// because the ranking lives there.
		ListView rank = (ListView) d.pageTwo.getView().findViewById(R.id.listView);
		// Waiting for more than two children ensures rows are laid out before child 1 is checked
		// for the most-liked story.
		waitFor(() -> rank.getChildCount() > 2);
		assertTrue(texts(rank.getChildAt(1)).contains("春天来了"));
		root.findViewById(R.id.to_recordLayout).performClick();
		Intent join = nextStarted(d);
		assertEquals(RecordCheckRecordListActivity.class.getName(), join.getComponent().getClassName());
		assertEquals("31", join.getStringExtra("Activities_ID"));
		// 已参加的用户看到 "已参加"
		logIn("lily@example.com", "abcdef");
		View joined = detail("31", "2").getWindow().getDecorView();
		waitFor(() -> joined.findViewById(R.id.haveJoinLayout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, joined.findViewById(R.id.to_recordLayout).getVisibility());
	}

	/** The ongoing contest's page: share and join wait for its details; then share opens the sheet and join the recordings. */
	@Test
	public void ongoingContestPageSharesAndJoinsOnceItsDetailsArrive() throws Exception {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RecordActivitiesDetailIngActivity.class).putExtra("Activities_ID", "31");
		RecordActivitiesDetailIngActivity d;
		synchronized (server) { // the details have not come yet
			d = Robolectric.buildActivity(RecordActivitiesDetailIngActivity.class, i).setup().get();
			d.findViewById(R.id.btn_share).performClick();
			d.findViewById(R.id.to_recordLayout).performClick();
			assertEquals(null, nextStarted(d));
		}
		View root = d.getWindow().getDecorView();
		waitFor(() -> find(root, "六一讲故事大赛") != null);
		d.findViewById(R.id.btn_share).performClick();
		assertEquals(ThirdPartySharePopupActvity.class.getName(), nextStarted(d).getComponent().getClassName());
		d.findViewById(R.id.to_recordLayout).performClick();
		assertEquals(RecordCheckRecordListActivity.class.getName(), nextStarted(d).getComponent().getClassName());
	}

	/**
	 * Status 3 is a finished contest, where neither the join button nor the "joined" view is
	 * shown.
	 */
	@Test
	public void finishedContestShowsNoJoinButton() throws Exception {
		View root = detail("32", "3").getWindow().getDecorView();
		waitFor(() -> find(root, "勇敢的小兔") != null);
		assertEquals(View.GONE, root.findViewById(R.id.to_recordLayout).getVisibility());
		assertEquals(View.GONE, root.findViewById(R.id.haveJoinLayout).getVisibility());
	}

	/**
	 * The info file's current list is read first, so the finally block can write it back, or
	 * delete the file if there was none.
	 */
	@Test
	public void joinAContestWithALocalRecordingOrANewOne() throws Exception {
		String infoPath = SdPath.getMixResultMP3InfoPath();
		ArrayList<HashMap<String, Object>> before = File_Sql_Util.getDateFromSDcard(infoPath);
		addLocalRecording("参赛故事一", 0);
		addLocalRecording("参赛故事二", 1);
		try {
			RecordCheckRecordListActivity list = recordList();
			View root = list.getWindow().getDecorView();
			waitFor(() -> find(root, "参赛故事一") != null);
			// The record button at the top starts a new recording with intent_RecordType "1".
			root.findViewById(R.id.to_recordLayout).performClick();
			Intent rec = nextStarted(list);
			assertEquals(RecordCreatActivity.class.getName(), rec.getComponent().getClassName());
			assertEquals("1", rec.getStringExtra("intent_RecordType"));
			// 游客先登录
			row(find(root, "参赛故事一")).findViewById(R.id.right_btn).performClick();
			assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			logIn("lily@example.com", "abcdef");
			// 活动 31 已有 lily 的作品: -1043
			row(find(root, "参赛故事一")).findViewById(R.id.right_btn).performClick();
			waitFor(list::isFinishing);
			assertEquals("已参加过活动", ShadowToast.getTextOfLatestToast());
			// tom 参加
			logIn("tom@example.com", "123456");
			RecordCheckRecordListActivity list2 = recordList();
			View root2 = list2.getWindow().getDecorView();
			waitFor(() -> find(root2, "参赛故事二") != null);
			row(find(root2, "参赛故事二")).findViewById(R.id.right_btn).performClick();
			waitFor(list2::isFinishing);
			assertEquals("参加活动成功", ShadowToast.getTextOfLatestToast());
			assertTrue(server.records.stream().anyMatch(m -> "参赛故事二".equals(m.get("resname"))
					&& "31".equals(m.get("activityid")) && "1".equals(m.get("createuserid")) && m.get("audiourl").contains("/upload/")));
		} finally { // 测试数据不留给别的测试
			if (before == null) new File(infoPath).delete();
			else File_Sql_Util.saveDateToSDcard(before, infoPath);
		}
	}

	/**
	 * Only contests user 1 took part in are listed. The prize page is loaded with that contest and
	 * user id, and the second tab shows the other stories.
	 */
	@Test
	public void myContestsShowMyEntriesRankingAndThePrizePage() throws Exception {
		logIn("tom@example.com", "123456");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tag_four).performClick();
		main.findViewById(R.id.myactivitis).performClick();
		RecordMyActivitiesActivity mine = follow(nextStarted(main));
		View root = mine.getWindow().getDecorView();
		waitFor(() -> find(root, "时间：2014.04.01-2014.04.30") != null);
		assertEquals(null, find(root, "时间：2014.03.01-2014.03.20"));
		row(find(root, "时间：2014.04.01-2014.04.30")).performClick();
		RecordActivitiesMyDetailActivity my = follow(nextStarted(mine));
		View d = my.getWindow().getDecorView();
		waitFor(() -> find(d, "勇敢的小兔") != null && d.findViewById(R.id.jiangBtn).getVisibility() == View.VISIBLE);
		d.findViewById(R.id.jiangBtn).performClick();
		RecordActivitiesToAcceptThePrize prize = follow(nextStarted(my));
		assertTrue(shadowOf((WebView) prize.findViewById(R.id.web_view)).getLastLoadedUrl().contains("activityid=32&userid=1"));
		d.findViewById(R.id.tag_two).performClick();
		waitFor(() -> find(d, "彩虹桥") != null);
	}

	/** Rows are recycled on a scroll: one with no picture or not liked shows nothing of the row the view held. */
	@Test
	public void recycledContestRowsShowTheirOwnPictureAndLike() throws Exception {
		logIn("tom@example.com", "123456");
		View review = screen(RecordActivitiesReviewActivity.class, null);
		waitFor(() -> find(review, "时间：2014.03.01-2014.03.20") != null && find(review, "时间：2014.04.01-2014.04.30") != null);
		noPicture(row(find(review, "时间：2014.04.01-2014.04.30")), row(find(review, "时间：2014.03.01-2014.03.20")), "pic",
				R.id.img_activities, R.drawable.downloadfailed);
		View mine = screen(RecordMyActivitiesActivity.class, null);
		waitFor(() -> find(mine, "时间：2014.04.01-2014.04.30") != null);
		View r = row(find(mine, "时间：2014.04.01-2014.04.30"));
		noPicture(r, r, "pic", R.id.img_activities, R.drawable.downloadfailed);
		View join = screen(RecordJoinActivitiesActivity.class, null);
		waitFor(() -> find(join, "时间：2014.06.01-2014.06.30") != null);
		View j = row(find(join, "时间：2014.06.01-2014.06.30"));
		noPicture(j, j, "pic", R.id.img_activities, R.drawable.downloadfailed);
		View finish = screen(RecordActivitiesDetailFinishActivity.class, "32");
		waitFor(() -> find(finish, "彩虹桥") != null && find(finish, "勇敢的小兔") != null);
		noPicture(row(find(finish, "勇敢的小兔")), row(find(finish, "彩虹桥")), "frontcover", R.id.imageView, R.drawable.downloadfailed2);
		View ing = screen(RecordActivitiesDetailIngActivity.class, "31");
		waitFor(() -> find(ing, "王老师") != null && find(ing, "莉莉妈妈") != null);
		noPicture(row(find(ing, "王老师")), row(find(ing, "莉莉妈妈")), "avatar", R.id.imageView, R.drawable.user_head_m);
		// 最新作品: a row not liked, then 来源 on a row with no creator id
		RecordActivitiesDetailActivity d = detail("31", "2");
		View news = d.getWindow().getDecorView();
		waitFor(() -> find(news, "我爱我家") != null && find(news, "春天来了") != null);
		View liked = row(find(news, "春天来了")), none = row(find(news, "我爱我家"));
		item(liked).put("isup", "1");
		rebind(liked, liked);
		item(none).put("isup", "0");
		rebind(liked, none);
		assertEquals(android.R.drawable.btn_default, shownRes(liked.findViewById(R.id.bottombtn_zan)));
		item(none).remove("createuserid");
		rebind(none, none).findViewById(R.id.bottombtn_from).performClick();
		assertNull(nextStarted(d));
	}

	/** The decor view of a screen, with the contest id it is given. */
	private static View screen(Class<? extends Activity> c, String id) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), c).putExtra("Activities_ID", id);
		return Robolectric.buildActivity(c, i).setup().get().getWindow().getDecorView();
	}

	/** Binds the item of row `from`, its picture value emptied, into row `into` that shows a picture. */
	private static void noPicture(View into, View from, String key, int image, int placeholder) throws Exception {
		ImageView iv = (ImageView) into.findViewById(image);
		waitFor(() -> shownRes(iv) != placeholder);
		item(from).put(key, "");
		rebind(into, from);
		assertEquals(placeholder, shownRes(iv));
	}

	private static RecordActivitiesDetailActivity detail(String id, String status) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RecordActivitiesDetailActivity.class)
				.putExtra("Activities_ID", id).putExtra("Activities_Status", status);
		return Robolectric.buildActivity(RecordActivitiesDetailActivity.class, i).setup().get();
	}

	private static RecordCheckRecordListActivity recordList() {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), RecordCheckRecordListActivity.class).putExtra("Activities_ID", "31");
		return Robolectric.buildActivity(RecordCheckRecordListActivity.class, i).setup().get();
	}

	/** Test data: an entry in mixInfo.dat as RecordEditActivity writes it, with a small mp3. */
	private static void addLocalRecording(String title, int n) throws Exception {
		String ts = System.currentTimeMillis() + n + "";
		try (FileOutputStream o = new FileOutputStream(SdPath.getMixResultMP3Path(ts))) {
			o.write(new byte[]{(byte) 0xFF, (byte) 0xFB, (byte) 0x90, (byte) 0xC0, 0, 0, 0, 0});
		}
		ArrayList<HashMap<String, Object>> l = File_Sql_Util.getDateFromSDcard(SdPath.getMixResultMP3InfoPath());
		if (l == null) l = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put(MircoConstants.RecordFile_Info_Title, title);
		info.put(MircoConstants.RecordFile_Info_Age, MircoConstants.Record_Obj_Age_Two);
		info.put(MircoConstants.RecordFile_Info_Theme, MircoConstants.Record_Obj_Theme_One);
		info.put(MircoConstants.RecordFile_Info_RecordVidioname, ts);
		info.put(MircoConstants.RecordFile_Info_Cover, "");
		info.put(MircoConstants.RecordFile_Info_isChange, "false");
		info.put(MircoConstants.RecordFile_Info_isChangeCover, "false");
		l.add(info);
		File_Sql_Util.saveDateToSDcard(l, SdPath.getMixResultMP3InfoPath());
	}
}
