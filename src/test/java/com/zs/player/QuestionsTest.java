package com.zs.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.quaberex.quaberex;
import com.zs.player.fragment.QuestionsFragment;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** E1-E3: questions reached from the User tab: browse, answers, ask. */
@Config(qualifiers = "h1400dp")
public class QuestionsTest extends AppTestBase {

	@Test
	public void browseQuestionsByTabWithLoadMoreAndMineAfterLogin() throws Exception {
		// Ten new questions by lily push the seeded ones past the first page of 最新.
		for (int i = 0; i < 10; i++) addQuestion("莉莉的问题" + i);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tag_four).performClick();
		main.findViewById(R.id.questions).performClick();
		// Built from the intent the User tab started, so the screen opens the way the app opens
		// it.
		ActivityController<QuestionsActivity> c = Robolectric.buildActivity(QuestionsActivity.class, nextStarted(main)).setup();
		View root = c.get().getWindow().getDecorView();
		// 最新: 新的在前, 更早的要加载更多
		waitFor(() -> find(page(root, 0), "莉莉的问题9") != null);
		// The row's parent is the list itself.
		ListView newest = (ListView) row(find(page(root, 0), "莉莉的问题9")).getParent();
		assertNull(find(newest, "孩子不爱睡觉怎么办"));
		loadMore(newest, "孩子不爱睡觉怎么办");
		// 关注最多: 51 在前; 精选: 只有 52
		tab(root, 1);
		waitFor(() -> find(page(root, 1), "孩子不爱睡觉怎么办") != null);
		// texts() gives the page's text in screen order, so a lower index means higher on the
		// list.
		assertTrue(texts(page(root, 1)).indexOf("孩子不爱睡觉怎么办") < texts(page(root, 1)).indexOf("几岁开始讲故事"));
		tab(root, 2);
		waitFor(() -> find(page(root, 2), "几岁开始讲故事") != null);
		assertNull(find(page(root, 2), "孩子不爱睡觉怎么办"));
		// 我的: 先登录
		tab(root, 3);
		assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		logIn("lily@example.com", "abcdef");
		// Pausing and resuming lets the screen pick up the login.
		c.pause().resume();
		// 我的 holds a pager of its own, and page(mine, i) finds that inner one.
		View mine = page(root, 3);
		waitFor(() -> find(page(mine, 0), "莉莉的问题9") != null);
		loadMore((ListView) row(find(page(mine, 0), "莉莉的问题9")).getParent(), "几岁开始讲故事");
		tab(mine, 1);// 我关注的
		waitFor(() -> find(page(mine, 1), "孩子不爱睡觉怎么办") != null);
		assertNull(find(page(mine, 1), "莉莉的问题9"));
		tab(mine, 2);// 我回答的
		waitFor(() -> find(page(mine, 2), "孩子不爱睡觉怎么办") != null);
		// 再次打开时从 "最新" 开始, "我的" 从 "我的提问" 开始
		View again = Robolectric.buildActivity(QuestionsActivity.class).setup().get().getWindow().getDecorView();
		waitFor(() -> find(page(again, 0), "莉莉的问题9") != null);
		tab(again, 3);
		waitFor(() -> find(page(page(again, 3), 0), "莉莉的问题9") != null);
	}

	@Test
	public void questionDetailListsAnswersFollowsAnswersAndLikes() throws Exception {
		// Like and follow keys read "userid:id", and tom is user 1. Removing the like makes the
		// count start at 0 whatever ran before.
		server.replylikes.remove("1:63");// recycledQuestionRowAndAnAnswerWithNoLikeFlag may have liked it
		logIn("tom@example.com", "123456");
		QuestionsActivity q = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
		View root = q.getWindow().getDecorView();
		tab(root, 2);
		waitFor(() -> find(page(root, 2), "几岁开始讲故事") != null);
		row(find(page(root, 2), "几岁开始讲故事")).performClick();
		QuestionDetailActivity d = follow(nextStarted(q));
		View dr = d.getWindow().getDecorView();
		waitFor(() -> find(dr, "从出生就可以，多和宝宝说话。") != null);
		// 关注 / 取消关注 (tom 已关注 52)
		row(find(dr, "几岁开始讲故事")).findViewById(R.id.btn_attention).performClick();
		// tom already follows 52, so the first tap unfollows and the count drops to 0.
		waitFor(() -> "0".equals(((TextView) row(find(dr, "几岁开始讲故事")).findViewById(R.id.attentioncountText)).getText().toString()));
		assertFalse(server.qfollows.contains("1:52"));
		row(find(dr, "几岁开始讲故事")).findViewById(R.id.btn_attention).performClick();
		waitFor(() -> "1".equals(((TextView) row(find(dr, "几岁开始讲故事")).findViewById(R.id.attentioncountText)).getText().toString()));
		assertTrue(server.qfollows.contains("1:52"));
		// 回答: 空的不提交
		View head = row(find(dr, "几岁开始讲故事"));
		head.findViewById(R.id.btn_send).performClick();
		assertEquals("不能提交空回复", ShadowToast.getTextOfLatestToast());
		((EditText) head.findViewById(R.id.contextText)).setText("每天睡前讲一个");
		head.findViewById(R.id.btn_send).performClick();
		// find() can also hit the input box while it still holds the text, so the match must not
		// be the EditText.
		waitFor(() -> find(dr, "每天睡前讲一个") != null && !(find(dr, "每天睡前讲一个") instanceof EditText));// 回答行, 输入框已清空
		assertTrue(server.answers.stream().anyMatch(a -> "每天睡前讲一个".equals(a.get("replycontent")) && "1".equals(a.get("userid"))));
		// 赞回答
		View answer = row(find(dr, "从出生就可以，多和宝宝说话。"));
		answer.findViewById(R.id.btn_zan).performClick();
		waitFor(() -> "1".equals(((TextView) row(find(dr, "从出生就可以，多和宝宝说话。")).findViewById(R.id.attentioncountText)).getText().toString()));
		assertTrue(server.replylikes.contains("1:63"));
	}

	@Test
	public void askAQuestionNeedsLoginTitleAndContentAndConfirmsDiscard() throws Exception {
		ActivityController<QuestionsActivity> c = Robolectric.buildActivity(QuestionsActivity.class).setup();
		QuestionsActivity q = c.get();
		q.findViewById(R.id.btn_put).performClick();
		assertEquals("您还没有登录，请先登录", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		logIn("tom@example.com", "123456");
		c.pause().resume();
		settle();
		q.findViewById(R.id.btn_put).performClick();
		PutQuestionsToActivity put = follow(nextStarted(q));
		put.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
		((EditText) put.findViewById(R.id.titleText)).setText("宝宝挑食怎么办");
		put.findViewById(R.id.btn_submit).performClick();
		assertEquals("请输入详情", ShadowToast.getTextOfLatestToast());
		// 返回: 放弃提问的确认, 取消则留下
		put.findViewById(R.id.btn_back).performClick();
		View dialog = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals("您尚未提交，是否放弃提问？", ((TextView) dialog.findViewById(R.id.mydialog_msgtxt)).getText().toString());
		// btn2 cancels the discard, so the screen stays open.
		dialog.findViewById(R.id.btn2).performClick();
		assertFalse(put.isFinishing());
		((EditText) put.findViewById(R.id.contentText)).setText("只吃米饭不吃菜");
		// The counter shows what is left: 500 minus the 7 characters typed is 493.
		assertEquals("493", ((TextView) put.findViewById(R.id.hasnumTV)).getText().toString());
		put.findViewById(R.id.btn_submit).performClick();
		waitFor(put::isFinishing);
		assertTrue(server.questions.stream().anyMatch(m -> "宝宝挑食怎么办".equals(m.get("title")) && "只吃米饭不吃菜".equals(m.get("content")) && "1".equals(m.get("userid"))));
		// back on the list, the new question shows without a pull
		c.pause().resume();
		waitFor(() -> find(page(q.getWindow().getDecorView(), 0), "宝宝挑食怎么办") != null);
		// 放弃: 不提交
		PutQuestionsToActivity other = Robolectric.buildActivity(PutQuestionsToActivity.class).setup().get();
		((EditText) other.findViewById(R.id.titleText)).setText("不想问了");
		other.findViewById(R.id.btn_back).performClick();
		// btn1 confirms the discard. The screen closes and nothing is sent.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn1).performClick();
		assertTrue(other.isFinishing());
		assertFalse(server.questions.stream().anyMatch(m -> "不想问了".equals(m.get("title"))));
	}

	/** A recycled question row with an empty avatar shows the default head; an answer with no isup is liked as not liked. */
	@Test
	public void recycledQuestionRowAndAnAnswerWithNoLikeFlag() throws Exception {
		server.replylikes.remove("1:63");
		logIn("tom@example.com", "123456");
		QuestionsActivity q = Robolectric.buildActivity(QuestionsActivity.class).setup().get();
		View root = q.getWindow().getDecorView();
		tab(root, 1);
		waitFor(() -> find(page(root, 1), "孩子不爱睡觉怎么办") != null && find(page(root, 1), "几岁开始讲故事") != null);
		View a = row(find(page(root, 1), "孩子不爱睡觉怎么办")), b = row(find(page(root, 1), "几岁开始讲故事"));
		ImageView head = (ImageView) a.findViewById(R.id.imagehead);
		// Waits for row a's own avatar first, so that the default head afterwards is a change and
		// not the starting state.
		waitFor(() -> shownRes(head) != R.drawable.user_head_m);
		item(b).put("avatar", "");
		rebind(a, b);
		assertEquals(R.drawable.user_head_m, shownRes(head));
		b.performClick();
		View dr = follow(nextStarted(q)).getWindow().getDecorView();
		waitFor(() -> find(dr, "从出生就可以，多和宝宝说话。") != null);
		View answer = row(find(dr, "从出生就可以，多和宝宝说话。"));
		// With isup gone, the tap must still send a like.
		item(answer).remove("isup");
		rebind(answer, answer).findViewById(R.id.btn_zan).performClick();
		waitFor(() -> server.replylikes.contains("1:63"));
	}

	/** A list answered after the tab changed (to 我的, which has no list) or after the screen closed. */
	@Test
	public void listAnsweredAfterTheTabChangedOrTheScreenClosed() throws Exception {
		ActivityController<QuestionsActivity> c = Robolectric.buildActivity(QuestionsActivity.class).setup();
		View root = c.get().getWindow().getDecorView();
		settle();
		synchronized (server) {// 关注最多 is still loading when 我的 is shown
			tab(root, 1);
			tab(root, 3);
		}
		waitFor(() -> find(page(root, 1), "孩子不爱睡觉怎么办") != null);
		tab(root, 0);
		// Static flag: the next resume reloads the list, and that reload is the one made to fail.
		QuestionsFragment.isrefresh = true;// a reload that fails after the screen has closed
		closeBeforeAFailedReply(c);
	}

	/** A follow changed in the detail shows on return (on a list and on 我的); 我的: a pull answered after another list is shown, a reply after closing. */
	@Test
	public void mineAfterAPullAFollowAndClosing() throws Exception {
		logIn("lily@example.com", "abcdef");
		addQuestion("莉莉的新问题");
		// Lily's questions go onto the shared server data, so the finally block removes them for
		// the other tests.
		try {
			ActivityController<QuestionsActivity> c = Robolectric.buildActivity(QuestionsActivity.class).setup();
			View root = c.get().getWindow().getDecorView();
			waitFor(() -> find(page(root, 0), "莉莉的新问题") != null);
			followInTheDetail(c, page(root, 0), "莉莉的新问题");// lily follows it
			// Lily's follow raised the count to 1.
			assertEquals("1", count(page(root, 0), "莉莉的新问题"));
			tab(root, 3);
			View mine = page(root, 3);
			waitFor(() -> find(page(mine, 0), "莉莉的新问题") != null);
			ListView asked = (ListView) row(find(page(mine, 0), "莉莉的新问题")).getParent();
			synchronized (server) {// 我关注的 is shown before the pull on 我的提问 is answered
				pull(asked);
				tab(mine, 1);
				addQuestion("莉莉的又一个问题");
			}
			waitFor(() -> find(page(mine, 1), "孩子不爱睡觉怎么办") != null && find(asked, "莉莉的又一个问题") != null);
			tab(mine, 0);
			// Drops the last question added, 莉莉的又一个问题, so the next pull must remove its row.
			server.questions.remove(server.questions.size() - 1);
			pull(asked);// the list can be pulled again
			waitFor(() -> find(asked, "莉莉的又一个问题") == null);
			followInTheDetail(c, asked, "莉莉的新问题");// and no longer
			// The second tap in the detail unfollows, which brings the count back to 0.
			assertEquals("0", count(asked, "莉莉的新问题"));
			QuestionsFragment.isrefresh = true;
			closeBeforeAFailedReply(c);
		} finally {
			server.questions.removeIf(q -> q.get("title").matches("莉莉的(新|又一个)问题"));
		}
	}

	/**
	 * The follow count text of the row holding the title.
	 */
	private static String count(View v, String title) {
		return ((TextView) row(find(v, title)).findViewById(R.id.attentioncountText)).getText().toString();
	}

	/** Opens the question's detail, taps follow there, waits for the new count and comes back. */
	private static void followInTheDetail(ActivityController<QuestionsActivity> c, View list, String title) throws Exception {
		row(find(list, title)).performClick();
		View dr = follow(nextStarted(c.get())).getWindow().getDecorView();
		settle();
		// Kept from before the tap, so the wait works for a follow and an unfollow alike.
		String was = count(dr, title);
		row(find(dr, title)).findViewById(R.id.btn_attention).performClick();
		waitFor(() -> !was.equals(count(dr, title)));
		// Pausing and resuming stands for coming back from the detail, where the new count must
		// show.
		c.pause().resume();
		settle();
	}

	/** Resumes the screen (its reload goes out while the server can't be reached), closes it, then lets the failure come. */
	private static void closeBeforeAFailedReply(ActivityController<?> c) throws Exception {
		String url = quaberex.ZSURL;
		// Nothing is expected to listen on port 1, so the reload fails without reaching the test
		// server.
		quaberex.ZSURL = "http://127.0.0.1:1/index.php/user";
		try {
			c.pause().resume().pause().stop().destroy();
			settle();
		} finally {
			// Restored even on failure, because the address is static and later tests need the
			// server.
			quaberex.ZSURL = url;
		}
	}

	/** Test data: a question by lily (user 2). */
	private static void addQuestion(String title) {
		Map<String, String> m = new LinkedHashMap<String, String>();
		// Ids are 100 plus the list size. With 12 questions, the new one gets id 112.
		m.put("id", 100 + server.questions.size() + "");
		m.put("userid", "2");
		m.put("title", title);
		m.put("content", title);
		m.put("categoryid", "0");
		m.put("isintimate", "0");
		m.put("createtime", "2014-06-10 21:00:00");
		server.questions.add(m);
	}

	/** Scrolls to the end, taps "load more" and waits for a row. */
	private static void loadMore(ListView lv, String text) throws Exception {
		// Scrolls to the last row so the 查看更多 footer is laid out before it is searched for.
		lv.setSelection(lv.getCount() - 1);
		settle();
		row(find(lv, "查看更多")).performClick();
		waitFor(() -> {
			// Scrolls again on each check, because appended rows push the target below the visible
			// end.
			lv.setSelection(lv.getCount() - 1);
			return find(lv, text) != null;
		});
	}

	/** Taps the i-th tab button and lets the indicator's slide end. */
	private static void tab(View root, int i) throws Exception {
		((ViewGroup) root.findViewById(R.id.chooselayout)).getChildAt(i).performClick();
		// The indicator slides on a timer. 500 ms of main-looper time lets it finish before the
		// next find.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		settle();
	}

	/** Page i of the first pager under root (pages lie side by side, one pager width apart). */
	private static View page(View root, int i) {
		// findViewById checks the view itself first and then its children in order, so this finds
		// the pager nearest root, not one nested inside a page.
		ViewPager p = (ViewPager) root.findViewById(R.id.viewpager);
		// Pages are matched by their left edge. In a 480 px pager, page 2 starts at 960.
		for (int k = 0; k < p.getChildCount(); k++)
			if (p.getChildAt(k).getLeft() == i * p.getWidth()) return p.getChildAt(k);
		// When no child sits at that offset, the whole pager is returned and searched.
		return p;
	}
}
