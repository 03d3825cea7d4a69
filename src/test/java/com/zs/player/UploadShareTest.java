package com.zs.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.brariren.MyApplication;
import com.brariren.sqlite.File_Sql_Util;
import com.prilelin.utils.SdCardUtil;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.zs.player.comm.SdPath;
import com.zs.player.login.LoginActivity;
import com.zs.player.mircobo.MircoConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** F3, F4, G1, G2: after saving, my recordings, upload and publish, share. */
public class UploadShareTest extends AppTestBase {

	/** The host's part: this test's external storage for the app's storage statics. */
	@Before
	public void host() {
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		SdPath.baseFilePath = sd;
		SdCardUtil.SDPATH = sd + "/";
		SdCardUtil.createDIR(SdPath.record_creat_baseFolder);
	}

	@Test
	public void afterSavingPublishesToMyChannelSharesAndJoinsAContest() throws Exception {
		RecordCreatTransitionActivity tr = follow(save("Bedtime", true));
		waitFor(() -> texts(decor(tr)).contains("六一讲故事大赛"));
		assertTrue(!texts(decor(tr)).contains("春天的声音"));
		// logged out: publishing asks to log in first
		tr.findViewById(R.id.publishLayout).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(0, mine().size());

		login();
		tr.findViewById(R.id.publishLayout).performClick();
		waitFor(() -> "故事成功上传到我的频道".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> rec = mine().get(0);
		HashMap<String, Object> e = entries().get(0);
		assertEquals("Bedtime|1|0 - 3|2", rec.get("resname") + "|" + rec.get("categoryid") + "|" + rec.get("ageobject") + "|" + rec.get("life"));
		assertArrayEquals(Files.readAllBytes(mp3(e).toPath()), uploaded(rec.get("audiourl")));
		assertTrue(uploaded(rec.get("frontcover")).length > 0);
		assertEquals(rec.get("id"), e.get(MircoConstants.RecordFile_Info_Server_id));

		// share to WeChat and Moments: the recording's page goes out
		tr.findViewById(R.id.wechatIcon).performClick();
		SendMessageToWX.Req req = (SendMessageToWX.Req) WXAPIFactory.lastReq;
		assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
		assertEquals(server.url() + "share/audio?type=21&id=" + rec.get("id"), ((WXWebpageObject) req.message.mediaObject).webpageUrl);
		assertEquals("Bedtime", req.message.title);
		tr.findViewById(R.id.sinaIcon).performClick();
		assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXAPIFactory.lastReq).scene);

		// join the ongoing contest
		ListView list = (ListView) tr.findViewById(R.id.listView);
		list.getAdapter().getView(0, null, list).findViewById(R.id.joinBtn).performClick();
		waitFor(() -> "参加活动成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("31", rec.get("activityid"));
		assertEquals(1, mine().size());
	}

	// ---- helpers ----

	/** A recording saved on the edit screen, as the recording screen leaves it; returns the next screen's intent. */
	private static Intent save(String title, boolean cover) throws Exception {
		new File(SdPath.getMixResultPCMPath()).getParentFile().mkdir();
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
		waitFor(() -> shadowOf(ed).peekNextStartedActivity() != null);
		return nextStarted(ed);
	}

	private static void login() throws Exception {
		LoginActivity l = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("from", true)).setup().get();
		((EditText) l.findViewById(R.id.login_username_edittext)).setText("tom@example.com");
		((EditText) l.findViewById(R.id.login_password_edittext)).setText("123456");
		l.findViewById(R.id.login_login_button).performClick();
		waitFor(() -> MyApplication.getInstance().iQuaberex.iUser.id != null);
	}

	private static View decor(android.app.Activity a) {
		return a.getWindow().getDecorView();
	}

	private static ArrayList<HashMap<String, Object>> entries() {
		return File_Sql_Util.getDateFromSDcard(SdPath.getMixResultMP3InfoPath());
	}

	private static File mp3(HashMap<String, Object> e) {
		return new File(SdPath.getMixResultMP3Path(e.get(MircoConstants.RecordFile_Info_RecordVidioname).toString()));
	}

	/** Tom's recordings on the server, newest first. */
	private static ArrayList<Map<String, String>> mine() {
		ArrayList<Map<String, String>> l = new ArrayList<Map<String, String>>();
		synchronized (server) {
			for (Map<String, String> m : server.records) {
				if ("1".equals(m.get("createuserid")) && m.get("createdate").compareTo("2015") > 0) {
					l.add(0, m);
				}
			}
		}
		return l;
	}

	private static byte[] uploaded(String url) {
		assertTrue(url, url.startsWith(server.url() + "upload/"));
		return server.uploads.get(url.substring((server.url() + "upload/").length()));
	}
}
