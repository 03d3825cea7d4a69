/*
 * Drives the recording flow end to end under Robolectric: the paced microphone shadow Mic supplies
 * a 330 Hz tone, the Screen shadow captures the waveform's line segments, and the nested Media
 * provider lists LAME-encoded test songs for the music picker. Tests open the recording screen,
 * add a cover and two songs, record, then check the voice file, the mixed PCM and the edit screen.
 * Audio is 44.1 kHz stereo 16-bit, so 176400 bytes are one second and 529200 bytes are one 3 s
 * part. Shadow state in Screen is static, and host() resets only gone, so frames and lines carry
 * over between tests.
 */
package com.zs.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brariren.sqlite.File_Sql_Util;
import com.prilelin.NativeLame;
import com.prilelin.NativeMP3Decoder;
import com.prilelin.utils.MixedPCM;
import com.zs.player.comm.SdPath;
import com.zs.player.fragment.RecordCreatFragment;
import com.zs.player.mircobo.MircoConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

/** F1-F2: record a story over background music, name and save it. */
@Config(shadows = { RecordingTest.Mic.class, RecordingTest.Screen.class })
public class RecordingTest extends AppTestBase {

	/** The host's part: a media store. */
	@Before
	public void host() {
		// A new provider instance is built before each test, so its rows start empty and only the
		// songs a test registers are listed.
		Robolectric.buildContentProvider(Media.class).create(MediaStore.AUTHORITY);
		// Static flag: the time-limit test sets it true, and without this reset later tests would
		// get no canvas.
		Screen.gone = false;
	}

	/**
	 * The microphone: a tone at the recording's pace, one stream that its readers share (Robolectric's own
	 * gives stereo a buffer of half a frame).
	 */
	@Implements(AudioRecord.class)
	public static class Mic {
		/**
		 * since is the wall-clock start of the first read, taken the bytes handed out so far; both
		 * are guarded by the instance lock because more than one thread can read the same stream.
		 */
		long since, taken;

		@Implementation
		protected static int native_get_min_buff_size(int rate, int channels, int format) {
			// For 44100 Hz and a value of 2 for channels this gives 11025 * 2 * 2 = 44100 bytes,
			// which is 0.25 s of 176400 bytes a second.
			return rate / 4 * channels * 2;
		}

		@Implementation
		protected int native_read_in_byte_array(byte[] b, int off, int len, boolean blocking) {
			long due;
			synchronized (this) {
				// since is set only while taken is still 0, i.e. on the first read.
				since = taken == 0 ? System.currentTimeMillis() : since;
				taken += len;
				// Due time of the last byte handed out: after three 44100-byte reads, taken is
				// 132300 and due is since + 750 ms.
				due = since + taken * 1000 / 176400;
			}
			tone(b, off, len, 330);
			try {
				// Sleeping until due paces reads at real time; a reader that is late gets its data
				// at once instead of a negative sleep.
				Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
			} catch (InterruptedException e) {
			}
			return len;
		}
	}

	/**
	 * The screen's surface: Robolectric's gives no canvas to draw on. This one keeps the lines of the last frame
	 * (x0, y0, x1, y1). When gone, it has none, as before it is made.
	 */
	@Implements(SurfaceView.class)
	public static class Screen extends ShadowSurfaceView {
		static int frames, height;
		static boolean gone;
		static final List<float[]> lines = new ArrayList<float[]>();
		@RealObject
		SurfaceView view;

		@Implementation
		protected SurfaceHolder getHolder() {
			// A new holder on every call; its canvas exists only while gone is false.
			return new FakeSurfaceHolder() {
				public Canvas lockCanvas(Rect r) {
					if (gone) {
						return null;
					}
					// Cleared on each lock, so lines keep only the segments of the frame drawn
					// last.
					lines.clear();
					height = view.getHeight();
					// Only drawLine is recorded; other drawing goes to the bitmap and is not
					// checked.
					return new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
						public void drawLine(float x0, float y0, float x1, float y1, android.graphics.Paint p) {
							lines.add(new float[] { x0, y0, x1, y1 });
						}
					};
				}

				public void unlockCanvasAndPost(Canvas c) {
					// Counts posted frames so a test can tell the waveform was drawn at least
					// once.
					frames++;
				}
			};
		}
	}

	@Test
	public void recordsAStoryOverTwoSongsAndMixesIt() throws Exception {
		// Two 4 s tones at 440 and 660 Hz, written as MP3 under the device's Music folder.
		String one = mp3("one", 440, 4), two = mp3("two", 660, 4);
		RecordCreatActivity rec = openRecording();
		// a cover from the camera
		rec.findViewById(R.id.cover).performClick();
		Intent pick = nextStarted(rec);
		// follow and nextStarted come from the base class; the cover button starts a chooser
		// activity whose buttons are pressed below.
		Activity sel = follow(pick);
		// the gallery's pick names what it picks from
		sel.findViewById(R.id.alert_btn_pick_photo).performClick();
		Intent gallery = nextStarted(sel);
		assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + " image/*", gallery.getData() + " " + gallery.getType());
		sel.findViewById(R.id.alert_btn_take_photo).performClick();
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// Delivers a camera-style result, a 40x30 bitmap in the data extra, to the chooser, which
		// is then expected to finish and pass the cover back.
		shadowOf(sel).receiveResult(nextStarted(sel), Activity.RESULT_OK, new Intent().putExtra("data", photo));
		back(rec, pick, sel);
		// two background songs from the device's music, decoded to PCM
		register("Song One", one);
		register("Song Two", two);
		pickSong(rec, R.id.firstMusic_addBtn, 0);
		pickSong(rec, R.id.secondMusic_addBtn, 1);
		assertEquals("Song One", ((TextView) rec.findViewById(R.id.firstMusic_name)).getText().toString());
		assertEquals("Song Two", ((TextView) rec.findViewById(R.id.secondMusic_name)).getText().toString());
		final File songA = tmp("songA.pcm"), songB = tmp("songB.pcm"), voice = tmp("zsStoryRecord1.pcm");
		// Each decoded song must hold at least 4 s of PCM (705600 bytes) before recording starts.
		waitFor(() -> songA.length() >= 4 * 176400 && songB.length() >= 4 * 176400);
		settle();
		// peak reads 1 s into each file; the tone's amplitude is 8000, so a peak above 7000 shows
		// real sound rather than silence.
		assertTrue(peak(songA) > 7000 && peak(songB) > 7000);

		// record over the first song, then switch to the second; a timeline sample every 3 s
		final RecordCreatFragment f = fragment(rec);
		long start = System.currentTimeMillis();
		// Recording starts before the first song is played, so the voice and song timelines begin
		// together.
		rec.findViewById(R.id.recordBtn).performClick();
		rec.findViewById(R.id.firstPlayBtn).performClick();
		waitFor(() -> samples(f) == 2);
		rec.findViewById(R.id.secondPlayBtn).performClick();
		assertTrue(!f.firstMediaPlayer.mediaPlayer.isPlaying() && f.secondMediaPlayer.mediaPlayer.isPlaying());
		// 2 * 529200 + 8000 = 1066400 bytes, just past 6 s of voice, so the third timeline part
		// has begun.
		waitFor(() -> samples(f) == 3 && voice.length() > 2 * 529200 + 8000);
		assertTrue(Screen.frames > 0);
		// the waveform: the tone across the left half too, on both sides of the centre line
		float h = Screen.height, top = h, bottom = 0;
		for (float[] l : Screen.lines) {
			// Only segments starting in the left half of the fragment's view count.
			if (l[0] < f.getView().getWidth() / 2) {
				top = Math.min(top, Math.min(l[1], l[3]));
				bottom = Math.max(bottom, Math.max(l[1], l[3]));
			}
		}
		// With h = 400 the tone must reach above 180 and below 220, i.e. more than a tenth of the
		// height across the centre.
		assertTrue(top + " " + bottom + " of " + h, top < h / 2 - h / 20 && bottom > h / 2 + h / 20);
		assertTrue(!"0'0''".equals(((TextView) rec.findViewById(R.id.orderOne)).getText().toString()));
		rec.findViewById(R.id.finishBtn).performClick();
		long took = System.currentTimeMillis() - start;
		waitFor(() -> shadowOf(rec).peekNextStartedActivity() != null);
		// the take holds the whole time recorded (the microphone gives 0.25 s a read)
		assertEquals(took * 176.4, voice.length(), 0.5 * 176400);

		// the mix: per sample (song * 0.2 + voice) / 2, the third sample from the start of the second song
		File mix = new File(SdPath.getMixResultPCMPath());
		// Three 3 s parts: 1587600 bytes, 9 s, which the edit screen shows as 0'9''.
		assertEquals(3 * 529200, mix.length());
		for (int p = 0; p < 3; p++) {
			short[] m = pcm(mix, p * 529200), v = pcm(voice, p * 529200);
			// Parts 0 and 1 come from the first song at the same offset; part 2 was recorded after
			// the switch, so it starts at the second song's beginning.
			short[] s = p < 2 ? pcm(songA, p * 529200) : pcm(songB, 0);
			for (int i = 0; i < m.length; i++) {
				// Shorts alternate left and right, so i / 2 is the frame index; both channels of
				// the voice hold the same tone sample.
				assertEquals((short) (8000 * Math.sin(2 * Math.PI * 330 * (i / 2) / 44100.0)), v[i]);
				// Same formula as the mix under test, with the song's sample scaled by 0.2 and the
				// sum halved, truncated to int, then to short.
				assertEquals((short) (int) ((s[i] * 0.2 + v[i]) / 2.0), m[i]);
			}
		}
		Intent edit = nextStarted(rec);
		assertNotNull(edit.getParcelableExtra("CoverIMG"));
		RecordEditActivity ed = follow(edit);
		assertTrue(texts(ed.getWindow().getDecorView()).contains("0'9''"));
		assertEquals("5'0''", ((TextView) rec.findViewById(R.id.orderTwo)).getText().toString());
	}

	@Test
	public void theTimeLimitEndsASessionWithoutSongOrCover() throws Exception {
		// Built directly, without the main screen, so there is no song and no cover.
		RecordCreatActivity rec = Robolectric.buildActivity(RecordCreatActivity.class).setup().get();
		rec.findViewById(R.id.finishBtn).performClick();
		// Finishing before any take shows a toast and starts nothing.
		assertEquals("请录音", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(rec).peekNextStartedActivity());

		Field limit = RecordCreatFragment.class.getDeclaredField("totalTime");
		limit.setAccessible(true);
		// Lowers the session's limit through reflection so that recording alone reaches it and the
		// flow goes on to the edit screen without the finish button.
		limit.setInt(fragment(rec), 5);
		// lockCanvas now returns null, so the waveform drawing has no canvas for the whole
		// session.
		Screen.gone = true; // the waveform's surface is not there yet
		rec.findViewById(R.id.recordBtn).performClick();
		waitFor(() -> shadowOf(rec).peekNextStartedActivity() != null);
		Intent edit = nextStarted(rec);
		assertNull(edit.getParcelableExtra("CoverIMG"));
		// no song: the mix is the voice itself, one part per sample (0.1 s and 3.1 s)
		File mix = new File(SdPath.getMixResultPCMPath());
		// Two 3 s parts, 1058400 bytes.
		assertEquals(2 * 529200, mix.length());
		// The second part (offset 529200) of the mix equals the voice byte for byte, since there
		// is no song to mix in.
		assertArrayEquals(pcm(tmp("zsStoryRecord1.pcm"), 529200), pcm(mix, 529200));
	}

	/** Finishing during a take ends the take there; a take whose file can't be made crashes nothing. */
	@Test
	public void finishingDuringATakeEndsItAndAFileThatCantBeMadeCrashesNothing() throws Exception {
		List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler h = Thread.getDefaultUncaughtExceptionHandler();
		// Exceptions thrown on any thread without a handler are collected instead of ending the
		// run; the previous handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			RecordCreatActivity rec = Robolectric.buildActivity(RecordCreatActivity.class).setup().get();
			AudioManager am = (AudioManager) rec.getSystemService(Context.AUDIO_SERVICE);
			// The volume is set here and checked later to be unchanged by recording.
			am.setStreamVolume(AudioManager.STREAM_MUSIC, 9, 0);
			// A directory with the take's file name makes the file impossible to open for writing.
			tmp("zsStoryRecord1.pcm").mkdirs();// the first take's file can't be made
			rec.findViewById(R.id.recordBtn).performClick();
			// Lets the first take run for about two 0.25 s reads.
			Thread.sleep(600);
			rec.findViewById(R.id.recordBtn).performClick();
			// The second click ends the first take and the third starts another, which writes to
			// zsStoryRecord2.pcm.
			rec.findViewById(R.id.recordBtn).performClick();
			File voice = tmp("zsStoryRecord2.pcm");
			waitFor(() -> voice.length() > 0);
			rec.findViewById(R.id.finishBtn).performClick();
			long taken = voice.length();
			Thread.sleep(1000);// the mix is not shown yet
			// Once finished, the take may grow by at most 44100 bytes, one microphone read already
			// in progress.
			assertEquals(taken, voice.length(), 44100);// at most the read under way
			assertEquals(9, am.getStreamVolume(AudioManager.STREAM_MUSIC));
			waitFor(() -> shadowOf(rec).peekNextStartedActivity() != null);
			assertEquals(new ArrayList<Throwable>(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(h);
		}
	}

	/** Leaving the screen during a take frees the microphone and both song players. */
	@Test
	public void leavingTheScreenFreesTheMicrophoneAndPlayers() throws Exception {
		ActivityController<RecordCreatActivity> c = Robolectric.buildActivity(RecordCreatActivity.class).setup();
		RecordCreatFragment f = fragment(c.get());
		Field mic = RecordCreatFragment.class.getDeclaredField("audioRecord");
		mic.setAccessible(true);
		// The recorder is read before the session starts so its state can be checked after the
		// activity is destroyed.
		AudioRecord ar = (AudioRecord) mic.get(f);
		c.get().findViewById(R.id.recordBtn).performClick();
		c.pause().stop().destroy();
		// Uninitialized state shows the recorder was released.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, ar.getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(f.firstMediaPlayer.mediaPlayer).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(f.secondMediaPlayer.mediaPlayer).getState());
		// Static flag, so it would otherwise leak into the next screen.
		assertFalse(RecordCreatFragment.isStartTimer);
	}

	@Test
	public void theMixKeepsTheLongerPartAfterTheMixedSamples() {
		// voice 256, 256; song 1280, 1280, then 0x0707, 0x0909: (1280 * 0.2 + 256) / 2 = 256, (256 * 0.2 + 1280) / 2 = 665
		byte[] voice = { 0, 1, 0, 1 }, song = { 0, 5, 0, 5, 7, 7, 9, 9 };
		// The second argument is the one scaled by 0.2, and the longer input's tail is copied
		// unchanged after the mixed samples.
		assertArrayEquals(new byte[] { 0, 1, 0, 1, 7, 7, 9, 9 }, MixedPCM.MixParagraphToByte(voice, song, 1f));
		assertArrayEquals(new byte[] { -103, 2, -103, 2, 7, 7, 9, 9 }, MixedPCM.MixParagraphToByte(song, voice, 1f));
		// An empty first input yields the second input unchanged.
		assertArrayEquals(new byte[] { 7, 7 }, MixedPCM.MixParagraphToByte(new byte[0], new byte[] { 7, 7 }, 1f));
	}

	@Test
	public void listensToTheMixAtItsPaceAndLeavesWhilePlaying() throws Exception {
		// the track takes its data at the sound's pace (0.25 s a write)
		ShadowAudioTrack.setMinBufferSize(44100);
		final long[] written = new long[1];
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> {
			written[0] += data.length;
			try {
				// Blocks each write for as long as its data would play, so written counts bytes at
				// real-time pace.
				Thread.sleep(data.length * 1000L / 176400);
			} catch (InterruptedException e) {
			}
		});
		final List<Throwable> crashes = new ArrayList<Throwable>();
		Thread.UncaughtExceptionHandler was = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			ActivityController<RecordEditActivity> c = edit();
			View play = c.get().findViewById(R.id.PlayBtn);
			play.performClick();
			Thread.sleep(300);
			// settle comes from the base class; the first playback has begun before the pause.
			settle();
			// pause and play again at once: one writer goes on, at the sound's pace
			play.performClick();
			shadowOf(android.os.Looper.getMainLooper()).idle();
			// Pause and resume with one main-loop idle between them; if the first writer did not
			// stop, two writers would double the rate.
			play.performClick();
			long from = written[0];
			Thread.sleep(1000);
			// About one second of sound written, within one write of 44100 bytes.
			assertEquals(176400, written[0] - from, 44100);
			// leaving the screen while it plays
			c.pause().stop().destroy();
			// Gives the playing thread time to fail after the activity is destroyed; any uncaught
			// exception lands in crashes.
			Thread.sleep(500);
			assertEquals(new ArrayList<Throwable>(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(was);
		}
	}

	/** The edit screen on the mix a session left (3 s), opened the way the recording screen opens it. */
	private static ActivityController<RecordEditActivity> edit() throws Exception {
		// 3 s of a 440 Hz tone, 529200 bytes, written where the recording screen leaves its mix.
		byte[] b = new byte[3 * 176400];
		tone(b, 0, b.length, 440);
		// Makes the tmp folder so the mix file can be written.
		tmp("").mkdir();
		write(new File(SdPath.getMixResultPCMPath()), b);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), RecordEditActivity.class)
				.putExtra("CoverIMG", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888))
				.putExtra("Is_From_Creat", "Is_From_Creat");
		return Robolectric.buildActivity(RecordEditActivity.class, delivered(it)).setup();
	}

	@Test
	public void namesTagsAndSavesTheRecordingAsAnMp3() throws Exception {
		RecordEditActivity ed = edit().get();
		String t = texts(ed.getWindow().getDecorView());
		// texts comes from the base class; this string is the screen's initial state, with a 0'3''
		// length for the 3 s mix.
		assertTrue(t, t.contains("0 - 3|主题|故事|播放|0'3''"));
		ed.findViewById(R.id.savebtn).performClick();
		// Saving with an empty title shows a toast and saves nothing.
		assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());

		((EditText) ed.findViewById(R.id.edit)).setText("Bedtime");
		ed.findViewById(R.id.age).performClick();
		// Age and theme are chosen through popup windows; the saved record below holds the values
		// these two picks give.
		popup().findViewById(R.id.two).performClick();
		ed.findViewById(R.id.theme).performClick();
		popup().findViewById(R.id.three).performClick();
		ed.findViewById(R.id.savebtn).performClick();
		waitFor(() -> shadowOf(ed).peekNextStartedActivity() != null);
		assertEquals(RecordCreatTransitionActivity.class.getName(), nextStarted(ed).getComponent().getClassName());

		// The saved info list must hold exactly one entry, the recording just named.
		ArrayList<HashMap<String, Object>> info = File_Sql_Util.getDateFromSDcard(SdPath.getMixResultMP3InfoPath());
		assertEquals(1, info.size());
		HashMap<String, Object> e = info.get(0);
		String name = e.get(MircoConstants.RecordFile_Info_RecordVidioname).toString();
		assertEquals("Bedtime|3 - 6|记录|" + SdPath.getMixResultMP3Cover(name), e.get(MircoConstants.RecordFile_Info_Title) + "|"
				+ e.get(MircoConstants.RecordFile_Info_Age) + "|" + e.get(MircoConstants.RecordFile_Info_Theme) + "|"
				+ e.get(MircoConstants.RecordFile_Info_Cover));
		assertTrue(new File(SdPath.getMixResultMP3Cover(name)).length() > 0);
		// the MP3 decodes back to the 3 s tone
		System.loadLibrary("mad");
		File pcm = tmp("back.pcm");
		assertEquals(0, new NativeMP3Decoder().initMp3PCM(SdPath.getMixResultMP3Path(name), pcm.getPath()));
		// Within 35280 bytes, 0.2 s, of the 3 s input, allowing for encoder padding.
		assertEquals(3 * 176400, pcm.length(), 176400 / 5);
		assertTrue(peak(pcm) > 7000);
	}

	// ---- helpers ----

	private static View popup() {
		// The content view of the latest popup the application showed.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private RecordCreatActivity openRecording() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// settle lets the main screen finish loading before its button is clicked.
		settle();
		main.findViewById(R.id.toRecordBtn).performClick();
		// The main screen starts the recording screen, which is built from that intent.
		RecordCreatActivity rec = follow(nextStarted(main));
		settle();
		return rec;
	}

	/** A song on the device, as the media scanner would list it. */
	private static void register(String title, String path) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.ARTIST, "Tester");
		v.put(MediaStore.Audio.Media.DATA, path);
		// Duration is stored as text, as given, since the provider keeps values as they come.
		v.put(MediaStore.Audio.Media.DURATION, "2000");
		v.put(MediaStore.Audio.Media.IS_MUSIC, 1);
		RuntimeEnvironment.getApplication().getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	private static void pickSong(Activity rec, int button, int index) {
		rec.findViewById(button).performClick();
		Intent req = nextStarted(rec);
		Activity music = follow(req);
		ListView list = (ListView) music.findViewById(R.id.checkMusicList);
		// Both registered songs must be listed; index picks the row to click.
		assertEquals(2, list.getAdapter().getCount());
		list.performItemClick(list.getAdapter().getView(index, null, list), index, 0);
		// The picker must have finished, and its result goes back to the recording screen as if
		// Android delivered it.
		back(rec, req, music);
	}

	/** The host's media store: the songs registered on this device. */
	public static class Media extends ContentProvider {
		static final String[] COLS = { MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
				MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.DURATION,
				MediaStore.Audio.Media.IS_MUSIC };
		/**
		 * Per-instance rows, filled by insert and read by query.
		 */
		final List<Object[]> rows = new ArrayList<Object[]>();

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// Returns every row for any uri, projection, selection or order; the picker gets all
			// columns in COLS.
			MatrixCursor c = new MatrixCursor(COLS);
			for (Object[] r : rows) {
				c.addRow(r);
			}
			return c;
		}

		public Uri insert(Uri u, ContentValues v) {
			Object[] r = new Object[COLS.length];
			for (int i = 0; i < r.length; i++) {
				// Only the COLS columns are kept, in that order; a missing one becomes null, e.g.
				// ALBUM, which register never sets.
				r[i] = v.get(COLS[i]);
			}
			rows.add(r);
			// Returns the uri given rather than one for the new row.
			return u;
		}

		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}

		public String getType(Uri u) {
			return null;
		}
	}

	private static RecordCreatFragment fragment(RecordCreatActivity rec) {
		// The recording fragment hosted in the activity's fragment layout.
		return (RecordCreatFragment) rec.getSupportFragmentManager().findFragmentById(R.id.fragmentlayout);
	}

	/** How many timeline samples the session holds. */
	private static int samples(RecordCreatFragment f) throws Exception {
		// The private list of timeline samples, one added per 3 s part.
		Field rbi = RecordCreatFragment.class.getDeclaredField("RBIArray");
		rbi.setAccessible(true);
		return ((List<?>) rbi.get(f)).size();
	}

	private static File tmp(String name) {
		// The folder under the app's base path where takes, decoded songs and decoder output are
		// written.
		return new File(SdPath.baseFilePath + "/ZSRED/tmp/" + name);
	}

	private static int peak(File f) throws Exception {
		int max = 0;
		// Samples taken 1 s into the file, so fade-in or padding at the start is skipped.
		for (short x : pcm(f, 176400)) {
			max = Math.max(max, Math.abs(x));
		}
		return max;
	}

	private static void back(Activity parent, Intent request, Activity child) {
		// The child must have called finish before its result is handed back.
		assertTrue(child.isFinishing());
		// Delivers the child's result code and intent to the parent's onActivityResult as the
		// system would.
		shadowOf(parent).receiveResult(request, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** A local MP3 made as a user's would be: a tone encoded by LAME. */
	private static String mp3(String name, int hz, int seconds) throws Exception {
		System.loadLibrary("lame");
		File dir = new File(Environment.getExternalStorageDirectory(), "Music");
		dir.mkdirs();
		File pcm = new File(dir, name + ".pcm");
		// seconds of 176400 bytes each; 4 s gives 705600 bytes.
		byte[] b = new byte[176400 * seconds];
		tone(b, 0, b.length, hz);
		write(pcm, b);
		File mp3 = new File(dir, name + ".mp3");
		// LAME reads the raw PCM file and writes the MP3 next to it; the returned path is what
		// register stores as the song's data.
		new NativeLame().convert(pcm.getAbsolutePath(), mp3.getAbsolutePath());
		return mp3.getAbsolutePath();
	}

	private static void write(File f, byte[] b) throws Exception {
		// Replaces any existing file; the stream is closed only if write succeeds.
		FileOutputStream out = new FileOutputStream(f);
		out.write(b);
		out.close();
	}

	/** 44.1 kHz stereo 16-bit little-endian sine. */
	private static void tone(byte[] b, int off, int len, int hz) {
		// One 4-byte frame per step; a tail shorter than 4 bytes is left untouched.
		for (int i = 0; i + 3 < len; i += 4) {
			// i / 4 is the frame index, so the sine advances hz cycles per 44100 frames; amplitude
			// 8000.
			short s = (short) (8000 * Math.sin(2 * Math.PI * hz * (i / 4) / 44100.0));
			// The same sample goes to both channels, low byte first.
			b[off + i] = b[off + i + 2] = (byte) s;
			b[off + i + 1] = b[off + i + 3] = (byte) (s >> 8);
		}
	}

	/** 2000 samples of a PCM file from a byte offset. */
	private static short[] pcm(File f, long from) throws Exception {
		RandomAccessFile r = new RandomAccessFile(f, "r");
		byte[] b = new byte[4000];
		// readFully throws if fewer than 4000 bytes follow from, so callers need files that long
		// past the offset.
		r.seek(from);
		r.readFully(b);
		r.close();
		short[] s = new short[2000];
		for (int i = 0; i < s.length; i++) {
			// Little-endian: the low byte is masked to 0..255, the high byte keeps its sign, so
			// 0x99, 0x02 gives 665.
			s[i] = (short) ((b[2 * i] & 0xff) | (b[2 * i + 1] << 8));
		}
		return s;
	}
}
