/*
 * Lets the user pick a background MP3 from the device's external media store and returns it to the
 * caller. onCreate runs initView first, because initView creates the empty list and adapter that
 * getSDCardMusicList then fills. Tapping a row finishes the screen with result code 1 and the
 * song's name and path as extras.
 */
package com.zs.player;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.zs.player.listadapter.RecordCheckMusicAdapter;
import com.brariren.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class RecordCheckMusicActivity extends BaseActivity {
	private Button backBtn;
	private ListView musicListView;
	private ArrayList<HashMap<String,Object>> mListData;
	private RecordCheckMusicAdapter checkMusicAdapter;
	private Cursor mAudioCursor;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_record_check_music);
		initView();
		getSDCardMusicList();
		// The adapter is refreshed only when at least one MP3 was found; otherwise the list stays
		// empty.
		if (mListData.size()!= 0) {
			checkMusicAdapter.setDataChange(mListData);
			checkMusicAdapter.notifyDataSetChanged();
		}
	}
	private void initView(){
		this.backBtn=(Button)this.findViewById(R.id.backBtn);
		this.musicListView=(ListView)this.findViewById(R.id.checkMusicList);
		backBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		musicListView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				Intent intent=new Intent();
				// arg2 is the tapped position, and it indexes mListData directly because the
				// adapter was given this same list.
				intent.putExtra("bg_music_name", mListData.get(arg2).get("SongName").toString());
				intent.putExtra("bg_music_path", mListData.get(arg2).get("Path").toString());
				setResult(1, intent);
				finish();
			}
		});
		mListData=new ArrayList<HashMap<String,Object>>();
		checkMusicAdapter=new RecordCheckMusicAdapter(this, mListData);
		musicListView.setAdapter(checkMusicAdapter);
	}
	/**
	 * 取本机内MP3 歌曲
	 */
	private void getSDCardMusicList() {
		// All columns are requested, and rows come back sorted by TITLE_KEY.
		mAudioCursor = getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
				MediaStore.Audio.Media.TITLE_KEY);

		// moveToNext at the start of each pass advances from before the first row, so every row is
		// visited once.
		for (int i = 0; i < mAudioCursor.getCount(); i++) {
			mAudioCursor.moveToNext();
			int indexTitle = mAudioCursor
					.getColumnIndex(MediaStore.Audio.Media.TITLE);
			int indexARTIST = mAudioCursor
					.getColumnIndex(MediaStore.Audio.Media.ARTIST);
			int indexALBUM = mAudioCursor
					.getColumnIndex(MediaStore.Audio.Media.ALBUM);
			int indexPATH = mAudioCursor
					.getColumnIndex(MediaStore.Audio.Media.DATA);
			int indexTIME = mAudioCursor
					.getColumnIndex(MediaStore.Audio.Media.DURATION);
			int isMusic = mAudioCursor.getInt(mAudioCursor
					.getColumnIndex(MediaStore.Audio.Media.IS_MUSIC));

			String strTitle = mAudioCursor.getString(indexTitle);
			String strARTIST = mAudioCursor.getString(indexARTIST);
			String strALBUM = mAudioCursor.getString(indexALBUM);
			String strPATH = mAudioCursor.getString(indexPATH);
			String strTIME = mAudioCursor.getString(indexTIME);
			// A row is skipped when its artist is the media store's unknown marker or when
			// IS_MUSIC is 0.
			if (strARTIST.equals(MediaStore.UNKNOWN_STRING)) {
				continue;
			}
			if (isMusic == 0)// 1 music
			{
				continue;
			}
			// Example: /music/Song.MP3 gives ".MP3", which matches case-insensitively.
			// /music/a.b/track gives ".b/track", so it is skipped.
			int lastIndex = strPATH.lastIndexOf(".");
			// a path without an extension cannot be an mp3
			if (lastIndex < 0) {
				continue;
			}
			int strLength = strPATH.length();
			String strEnd = strPATH.substring(lastIndex, strLength);
			if (strEnd.equalsIgnoreCase(".mp3")) {// get the end name of the file
				// 不是mp3的文件不加入歌曲列表
			} else {// not mp3 music
				continue;
			}
			// contain the music
			HashMap<String, Object> nowMap = new HashMap<String, Object>();
			// Time holds the raw DURATION string, while SongName and Path are the values the click
			// handler returns.
			nowMap.put("SongName", strTitle);
			nowMap.put("Path", strPATH);
			nowMap.put("Time", strTIME);
			mListData.add(nowMap);
		}
		// The cursor is closed once all rows are read, and the list keeps plain strings rather
		// than the cursor.
		mAudioCursor.close();
	}
}
