/*
 * Lets the user set a title, age group, theme and cover for a recording and saves it, in one of
 * two modes picked in onCreate from the intent. In new-recording mode it loads the native lame
 * library and previews the mixed PCM file through AudioPlayer. On save, a worker thread converts
 * the PCM to MP3, writes the cover as a PNG and appends a metadata map to the info list file. The
 * handler then closes the progress dialog and opens the next screen. In edit mode it shows an
 * existing entry from the "EditInfo" extra, hides the player, and on save rewrites the matching
 * entry in the list file on the UI thread. The one handler takes both the player's state messages
 * and the save-end message.
 */
package com.zs.player;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brariren.BaseActivity;
import com.brariren.sqlite.File_Sql_Util;
import com.prilelin.NativeLame;
import com.zs.player.audioplayer.AudioPlayer;
import com.zs.player.audioplayer.AudioPlayerUtil;
import com.zs.player.audioplayer.PlayState;
import com.zs.player.comm.SdPath;
import com.zs.player.customview.MyPopupWindow;
import com.zs.player.customview.SelectPicPopupWindowActivity;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.mircobo.RecordType;
import com.zs.player.musicplayer.util.ImageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 编辑录音信息: 新录音 (CoverIMG + Is_From_Creat) 转成 mp3 并写入 mixInfo.dat;
 * 已有录音 (EditInfo) 修改 mixInfo.dat 中的那一项
 */
public class RecordEditActivity extends BaseActivity {

	/**
	 * The worker thread sends this code when saveNewRecord returns; the handler's switch tells it
	 * apart from the player's state messages by msg.what.
	 */
	private static final int Handler_Save_End = 1;
	/**
	 * 44100 samples × 2 bytes × 2 channels = 176400 bytes per second; initPlayer divides the PCM
	 * file size by this, so 10,584,000 bytes gives 60 seconds.
	 */
	private static final int PCM_BYTES_PER_SECOND = 44100 * 2 * 2;//44.1kHz 16bit 立体声

	/**
	 * The order matters: index i is written by the popup item ITEM_IDS[i], and index 0 is the
	 * default for a new recording.
	 */
	private static final String[] AGES = { MircoConstants.Record_Obj_Age_One, MircoConstants.Record_Obj_Age_Two,
			MircoConstants.Record_Obj_Age_Three, MircoConstants.Record_Obj_Age_Four };
	private static final String[] THEMES = { MircoConstants.Record_Obj_Theme_One, MircoConstants.Record_Obj_Theme_Two,
			MircoConstants.Record_Obj_Theme_Three, MircoConstants.Record_Obj_Theme_Four,
			MircoConstants.Record_Obj_Theme_Five, MircoConstants.Record_Obj_Theme_Six };
	/**
	 * These are matched by index to AGES or THEMES, and the loop stops at items.length, so the age
	 * popup uses only the first four ids; there must be at least as many ids as the longest option
	 * array.
	 */
	private static final int[] ITEM_IDS = { R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six };

	/**
	 * Chooses between new-recording and edit behaviour in both onCreate and save.
	 */
	private boolean isFromCreat;
	/**
	 * Passed on from the create screen and read only when saving ends, to pick the screen to
	 * return to.
	 */
	private String recordType;
	/**
	 * Only set in edit mode; its RecordVidioname value is the key used to find the entry to
	 * rewrite.
	 */
	private HashMap<String, Object> editInfo;
	/**
	 * Comes from the "CoverIMG" extra in new mode, and is replaced by any bitmap the picker
	 * returns.
	 */
	private Bitmap photo;
	/**
	 * Only the picker result sets this; in edit mode it decides whether a new cover file is
	 * written and whether isChangeCover is raised.
	 */
	private boolean coverChanged = false;

	private EditText titleEdit;
	private TextView ageText, themeText, timeLenght;
	private ImageView coverView;
	private Button playBtn;
	private SeekBar seekBar;
	private AudioPlayer audioPlayer;
	/**
	 * The last state the player reported through the handler; the play button pauses or plays
	 * based on it.
	 */
	private int playState = PlayState.MPS_UNINIT;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_edit);
		// The extra is compared as text, so a missing extra (null) gives edit mode.
		isFromCreat = "Is_From_Creat".equals(getIntent().getStringExtra("Is_From_Creat"));
		recordType = getIntent().getStringExtra(RecordType.intent_RecordType);
		initView();
		if (isFromCreat) {
			// Loaded before any NativeLame call; only the new-recording path converts audio.
			System.loadLibrary("lame");
			photo = getIntent().getParcelableExtra("CoverIMG");
			if (photo != null) {
				coverView.setImageBitmap(photo);
			}
			ageText.setText(AGES[0]);
			themeText.setText(THEMES[0]);
			initPlayer();
		} else {
			// Edit mode depends on the "EditInfo" map; str() turns missing values into "" so the
			// fields show blank instead of "null".
			editInfo = (HashMap<String, Object>) getIntent().getSerializableExtra("EditInfo");
			titleEdit.setText(str(editInfo.get(MircoConstants.RecordFile_Info_Title)));
			ageText.setText(str(editInfo.get(MircoConstants.RecordFile_Info_Age)));
			themeText.setText(str(editInfo.get(MircoConstants.RecordFile_Info_Theme)));
			String cover = str(editInfo.get(MircoConstants.RecordFile_Info_Cover));
			// An empty path means no cover was saved; saveNewRecord stores "" in that case.
			if (cover.length() != 0) {
				coverView.setImageBitmap(ImageUtil.getBitmapFromSD(cover));
			}
			// 只有新录音有混音PCM可以试听
			findViewById(R.id.seekbarLayout).setVisibility(View.GONE);
		}
	}

	private void initView() {
		titleEdit = (EditText) findViewById(R.id.edit);
		ageText = (TextView) findViewById(R.id.ageText);
		themeText = (TextView) findViewById(R.id.themeText);
		timeLenght = (TextView) findViewById(R.id.timeLenght);
		coverView = (ImageView) findViewById(R.id.cover);
		playBtn = (Button) findViewById(R.id.PlayBtn);
		seekBar = (SeekBar) findViewById(R.id.seekbar);
		// The activity itself is the listener for every control, and onClick dispatches on the
		// view id.
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.photoLayout).setOnClickListener(this);
		findViewById(R.id.age).setOnClickListener(this);
		findViewById(R.id.theme).setOnClickListener(this);
		findViewById(R.id.savebtn).setOnClickListener(this);
		playBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			break;
		case R.id.photoLayout:
			// Request code 0 is checked in onActivityResult, where the picked bitmap is read from
			// the "data" extra.
			startActivityForResult(new Intent(this, SelectPicPopupWindowActivity.class), 0);
			overridePendingTransition(R.anim.push_start_bottom_in, R.anim.push_start_buttom_out);
			break;
		case R.id.age:
			showSelectPop(R.layout.record_edit_age_pop, AGES, ageText);
			break;
		case R.id.theme:
			showSelectPop(R.layout.record_edit_theme_pop, THEMES, themeText);
			break;
		case R.id.PlayBtn:
			// Any reported state other than playing, including uninitialised, starts playback.
			if (playState == PlayState.MPS_PLAYING) {
				audioPlayer.pause();
			} else {
				audioPlayer.play();
			}
			break;
		case R.id.savebtn:
			save();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any returned bitmap replaces the cover and sets coverChanged, so an edit save will write
		// a new cover file.
		if (requestCode == 0 && data != null) {
			Bitmap bitmap = data.getParcelableExtra("data");
			if (bitmap != null) {
				photo = bitmap;
				coverChanged = true;
				coverView.setImageBitmap(photo);
			}
		}
	}

	/** 年龄/主题选择弹窗, 选中项的文字写到 target */
	private void showSelectPop(int layout, String[] items, final TextView target) {
		// The popup fills the screen and takes focus. Its transparent background plus the click
		// listener on the content view mean a tap outside an item closes it without changing the
		// text.
		final MyPopupWindow pop = new MyPopupWindow(this, layout);
		pop.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		pop.setFocusable(true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.getContentView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pop.dismiss();
			}
		});
		// Each item i writes items[i] into target and closes the popup; the text is copied into a
		// final local for the listener.
		for (int i = 0; i < items.length; i++) {
			final String text = items[i];
			pop.findViewById(ITEM_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					target.setText(text);
					pop.dismiss();
				}
			});
		}
		// target serves only as the window anchor; the popup itself is centred.
		pop.showAtLocation(target, Gravity.CENTER, 0, 0);
	}

	/** 试听混音后的PCM */
	private void initPlayer() {
		// The player reads the mixed PCM file, reports its state to handler and drives seekBar.
		audioPlayer = new AudioPlayer(handler, seekBar, SdPath.getMixResultPCMPath());
		audioPlayer.setAudioParam(AudioPlayerUtil.getAudioParam());
		audioPlayer.prepare();
		// Integer division drops the fraction: a 95.5-second file gives s = 95, shown as "1'35''".
		int s = (int) (new File(SdPath.getMixResultPCMPath()).length() / PCM_BYTES_PER_SECOND);
		timeLenght.setText(s / 60 + "'" + s % 60 + "''");
	}

	private void save() {
		// The title is trimmed, so a title of only spaces also blocks saving; age and theme always
		// hold one of the options.
		final String title = titleEdit.getText().toString().trim();
		if (title.length() == 0) {
			showToast(this, "请输入标题");
			return;
		}
		final String age = ageText.getText().toString();
		final String theme = themeText.getText().toString();
		if (isFromCreat) {
			// The preview is stopped before the worker thread starts converting the same PCM file.
			if (audioPlayer != null) {
				audioPlayer.stop();
			}
			// The progress dialog stays until the handler gets Handler_Save_End.
			showProgress();
			new Thread(new Runnable() {
				@Override
				public void run() {
					saveNewRecord(title, age, theme);
					// No result is passed back; the handler treats the return of saveNewRecord as
					// the end of saving.
					handler.sendEmptyMessage(Handler_Save_End);
				}
			}).start();
		} else {
			// Edit mode does no audio work, so it saves on the UI thread and closes at once.
			saveEditRecord(title, age, theme);
			showToast(this, "保存成功");
			finish();
		}
	}

	/** 转mp3, 保存封面, 追加到 mixInfo.dat (工作线程) */
	private void saveNewRecord(String title, String age, String theme) {
		// This millisecond timestamp names both the MP3 and the cover file and is stored as
		// RecordVidioname, which saveEditRecord later matches on.
		String ts = System.currentTimeMillis() + "";
		new NativeLame().convert(SdPath.getMixResultPCMPath(), SdPath.getMixResultMP3Path(ts));
		String coverPath = "";
		// The cover path is stored only if there is a bitmap and the PNG write succeeded;
		// otherwise the entry keeps "".
		if (photo != null && saveCover(photo, SdPath.getMixResultMP3Cover(ts))) {
			coverPath = SdPath.getMixResultMP3Cover(ts);
		}
		HashMap<String, Object> info = new HashMap<String, Object>();
		info.put(MircoConstants.RecordFile_Info_Title, title);
		info.put(MircoConstants.RecordFile_Info_Age, age);
		info.put(MircoConstants.RecordFile_Info_Theme, theme);
		info.put(MircoConstants.RecordFile_Info_RecordVidioname, ts);
		info.put(MircoConstants.RecordFile_Info_Cover, coverPath);
		// New entries start with both change flags "false"; saveEditRecord sets them to "true"
		// only for entries that have a server id.
		info.put(MircoConstants.RecordFile_Info_isChange, "false");
		info.put(MircoConstants.RecordFile_Info_isChangeCover, "false");
		// The whole list is read, extended and written back; readInfo gives an empty list when the
		// file can't be read.
		ArrayList<HashMap<String, Object>> list = readInfo();
		list.add(info);
		File_Sql_Util.saveDateToSDcard(list, SdPath.getMixResultMP3InfoPath());
	}

	/** 修改 mixInfo.dat 中同名的一项; 已上传过的 (有服务器id) 标记为已修改, RecordPublish 据此重新上传 */
	private void saveEditRecord(String title, String age, String theme) {
		// Every entry whose RecordVidioname matches is updated; if none matches, the list is
		// written back unchanged.
		String name = str(editInfo.get(MircoConstants.RecordFile_Info_RecordVidioname));
		ArrayList<HashMap<String, Object>> list = readInfo();
		for (HashMap<String, Object> item : list) {
			if (!name.equals(str(item.get(MircoConstants.RecordFile_Info_RecordVidioname)))) {
				continue;
			}
			// The change check runs before the puts below, comparing the new values with the
			// stored ones.
			boolean changed = coverChanged
					|| !title.equals(str(item.get(MircoConstants.RecordFile_Info_Title)))
					|| !age.equals(str(item.get(MircoConstants.RecordFile_Info_Age)))
					|| !theme.equals(str(item.get(MircoConstants.RecordFile_Info_Theme)));
			item.put(MircoConstants.RecordFile_Info_Title, title);
			item.put(MircoConstants.RecordFile_Info_Age, age);
			item.put(MircoConstants.RecordFile_Info_Theme, theme);
			// The cover file is written at the same name-based path, and the entry's path is set
			// only if the write succeeds.
			if (coverChanged && saveCover(photo, SdPath.getMixResultMP3Cover(name))) {
				item.put(MircoConstants.RecordFile_Info_Cover, SdPath.getMixResultMP3Cover(name));
			}
			// Entries without a server id are not flagged. Once set, isChangeCover is not cleared
			// here, even when a later edit leaves the cover alone.
			if (changed && item.get(MircoConstants.RecordFile_Info_Server_id) != null) {
				item.put(MircoConstants.RecordFile_Info_isChange, "true");
				if (coverChanged) {
					item.put(MircoConstants.RecordFile_Info_isChangeCover, "true");
				}
			}
		}
		File_Sql_Util.saveDateToSDcard(list, SdPath.getMixResultMP3InfoPath());
	}

	private ArrayList<HashMap<String, Object>> readInfo() {
		ArrayList<HashMap<String, Object>> list = File_Sql_Util
				.getDateFromSDcard(SdPath.getMixResultMP3InfoPath());
		// A null result becomes an empty list, so callers can always add and iterate.
		return list == null ? new ArrayList<HashMap<String, Object>>() : list;
	}

	/**
	 * Returns false on any exception, so callers keep the old or empty cover path. The PNG format
	 * ignores the quality value of 100.
	 */
	private boolean saveCover(Bitmap bitmap, String path) {
		try {
			FileOutputStream fos = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	private static String str(Object o) {
		return o == null ? "" : o.toString();
	}

	/**
	 * Created during construction on the UI thread, so messages from the worker thread run on that
	 * thread.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AudioPlayer.STATE_MSG_ID:
				// The player sends its new state as an Integer in msg.obj.
				playState = (Integer) msg.obj;
				playBtn.setBackgroundResource(playState == PlayState.MPS_PLAYING ? R.drawable.record_creat_pause
						: R.drawable.record_creat_play);
				break;
			case Handler_Save_End:
				stopProgress();
				Intent intent;
				// Only the join-activity record type goes back to the record list; every other
				// type, including null, goes to the transition screen.
				if (RecordType.FromJoinActivities.equals(recordType)) {
					// 参加活动: 回到已打开的录音列表 (singleTop, onNewIntent 重新读取)
					intent = new Intent(RecordEditActivity.this, RecordCheckRecordListActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				} else {
					intent = new Intent(RecordEditActivity.this, RecordCreatTransitionActivity.class);
				}
				startActivity(intent);
				// Finishing keeps Back from returning to this already-saved form.
				finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		// audioPlayer exists only in new-recording mode.
		if (audioPlayer != null) {
			audioPlayer.release();
		}
		super.onDestroy();
	}
}
