/*
 * Turns lists of loosely typed maps into Mp3Info lists and hands them to playback, either by
 * starting a service with the action "com.zs.media.action.MUSIC_SERVICE" or by opening
 * PlayerActivity. List variants put the list under "mp3Infos" and the start index under
 * "listPosition". The single-item variant sends one entry under "mp3Info" instead. The map-based
 * converters copy a fixed set of keys and skip any key whose value is null. playLocalMusic
 * differs: it reads title, audio and cover under MircoConstants keys, resolves the audio name
 * through SdPath, and takes the creator id from the hosting BaseActivity's user. No state is kept
 * between calls.
 */
package com.zs.player.musicplayer;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.internal.LinkedTreeMap;
import com.zs.player.comm.SdPath;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.musicplayer.util.Mp3Info;
import com.brariren.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class PlayMusicSetDate{
	
	/**
	 * Sends an already built list to the playback service. A null list sends nothing. The
	 * ArrayList goes in as a Serializable extra, so its elements must be serializable too.
	 */
	public static  void playMp3InfoMusic(Activity activity,int position,ArrayList<Mp3Info> mp3InfoList ){
		if (mp3InfoList != null) {
			Intent intent = new Intent();
			intent.setAction("com.zs.media.action.MUSIC_SERVICE");
			intent.putExtra("mp3Infos", mp3InfoList);
			intent.putExtra("listPosition", position);
			activity.startService(intent);
		}
	}
	
	/**
	 * Builds one Mp3Info per map, in list order, then opens PlayerActivity at the given index. The
	 * index is passed on unchecked, and a null list fails at size(). Example: {"id":7,
	 * "resname":"A"} gives id "7" and title and display name "A"; the other fields keep whatever
	 * Mp3Info starts with.
	 */
	public static void playMusic(Activity activity,int position,ArrayList<HashMap<String, Object>>  musicArrayList){
			
			ArrayList<Mp3Info> mp3Infos = new ArrayList<Mp3Info>();
			for (int i = 0; i < musicArrayList.size(); i++) {
				
				Mp3Info mp3Info = new Mp3Info();
				// Values are read from a shallow copy of the caller's map.
				HashMap<String, Object> map=new HashMap<String, Object>(musicArrayList.get(i)) ;
				if (map.get("id") != null) {
					// toString() turns any value type into text, so an Integer 7 becomes "7" and a
					// Double 7.0 becomes "7.0".
					mp3Info.setId(map.get("id").toString());
				}
				if (map.get("resname") != null) {
					// resname feeds both the title and the display name.
					mp3Info.setTitle(map.get("resname").toString());
					mp3Info.setDisplayName(map.get("resname").toString());
				}

				if (map.get("audiourl") != null) {
					mp3Info.setAudiourl(map.get("audiourl").toString());
				}
				if (map.get("videourl") != null) {
					mp3Info.setVideourl(map.get("videourl").toString());
				}

				if (map.get("frontcover") != null) {
					mp3Info.setFrontcover(map.get("frontcover").toString());
				}
				if (map.get("userid") != null) {
					mp3Info.setUserid(map.get("userid").toString());
				}
				if (map.get("isup") != null) {
					mp3Info.setIsup(map.get("isup").toString());
				}
				if (map.get("magazineid") != null) {
					mp3Info.setMagazineid(map.get("magazineid").toString());
				}
				if (map.get("parentid") != null) {
					mp3Info.setParentid(map.get("parentid").toString());
				}
				if (map.get("createuserid") != null) {
					mp3Info.setCreateuserid(map.get("createuserid").toString());
				}
				if (map.get("recordid") != null) {
					mp3Info.setRecordid(map.get("recordid").toString());
				}
				mp3Infos.add(mp3Info);
			}
			if (mp3Infos != null) {
				
				// The player screen receives the converted list and the start index under the same
				// extra names the service path uses.
				Intent intent = new Intent(activity, PlayerActivity.class);
				intent.putExtra("mp3Infos", mp3Infos);
				intent.putExtra("listPosition", position);
				activity.startActivity(intent);
			}
	}
	/**
	 * 将数据列表转换后进入播放页面
	 * @param activity
	 * @param position
	 * @param musicArrayList
	 */
	public static void playWeiBoMusic(Activity activity, int position,
			ArrayList<LinkedTreeMap<String, Object>> musicArrayList) {
		// Same key mapping as playMusic, but it reads each map directly. If the maps came from
		// Gson's default parsing, numbers arrive as Double, so an id of 7 is stored as "7.0".
		ArrayList<Mp3Info> mp3Infos=new ArrayList<Mp3Info>();
		//将请求过来的数据放进mp3Infos中
				for (int i = 0; i < musicArrayList.size(); i++) {
					
					Mp3Info mp3Info = new Mp3Info();
					// LinkedTreeMap keeps insertion order, but only keyed lookups are made here,
					// so order does not matter.
					LinkedTreeMap<String, Object> map=musicArrayList.get(i);
					if (map.get("id") != null) {
						mp3Info.setId(map.get("id").toString());
					}
					if (map.get("resname") != null) {
						mp3Info.setTitle(map.get("resname").toString());
						mp3Info.setDisplayName(map.get("resname").toString());
					}

					if (map.get("audiourl") != null) {
						mp3Info.setAudiourl(map.get("audiourl").toString());
					}
					if (map.get("videourl") != null) {
						mp3Info.setVideourl(map.get("videourl").toString());
					}

					if (map.get("frontcover") != null) {
						mp3Info.setFrontcover(map.get("frontcover").toString());
					}
					if (map.get("userid") != null) {
						mp3Info.setUserid(map.get("userid").toString());
					}
					if (map.get("isup") != null) {
						mp3Info.setIsup(map.get("isup").toString());
					}
					if (map.get("magazineid") != null) {
						mp3Info.setMagazineid(map.get("magazineid").toString());
					}
					if (map.get("parentid") != null) {
						mp3Info.setParentid(map.get("parentid").toString());
					}
					if (map.get("createuserid") != null) {
						mp3Info.setCreateuserid(map.get("createuserid").toString());
					}
					if (map.get("recordid") != null) {
						mp3Info.setRecordid(map.get("recordid").toString());
					}
					mp3Infos.add(mp3Info);
				}
				if (mp3Infos != null) {
					
					Intent intent = new Intent(activity, PlayerActivity.class);
					intent.putExtra("mp3Infos", mp3Infos);
					intent.putExtra("listPosition", position);
					activity.startActivity(intent);
				}
		
		
	}
	
	/**
	 * 单首点击查看
	 * @param activity
	 * @param map
	 */
	public static void playMusic(Activity activity,HashMap<String, Object> map) {
		// Converts one map with the same key mapping as the list variants and opens the player for
		// that entry alone.
		Mp3Info mp3Info = new Mp3Info();
		HashMap<String, Object> map2=new HashMap<String, Object>(map);
		if (map2.get("id") != null) {
			mp3Info.setId(map2.get("id").toString());
		}
		if (map2.get("resname") != null) {
			mp3Info.setTitle(map2.get("resname").toString());
			mp3Info.setDisplayName(map2.get("resname").toString());
		}

		if (map2.get("audiourl") != null) {
			mp3Info.setAudiourl(map2.get("audiourl").toString());
		}
		if (map2.get("videourl") != null) {
			mp3Info.setVideourl(map2.get("videourl").toString());
		}

		if (map2.get("frontcover") != null) {
			mp3Info.setFrontcover(map2.get("frontcover").toString());
		}
		if (map2.get("userid") != null) {
			mp3Info.setUserid(map2.get("userid").toString());
		}
		if (map2.get("isup") != null) {
			mp3Info.setIsup(map2.get("isup").toString());
		}
		if (map2.get("magazineid") != null) {
			mp3Info.setMagazineid(map2.get("magazineid").toString());
		}
		if (map2.get("parentid") != null) {
			mp3Info.setParentid(map2.get("parentid").toString());
		}
		if (map2.get("createuserid") != null) {
			mp3Info.setCreateuserid(map2.get("createuserid").toString());
		}
		if (map2.get("recordid") != null) {
			mp3Info.setRecordid(map2.get("recordid").toString());
		}
		
		if (mp3Info != null) {
			Intent intent = new Intent(activity, PlayerActivity.class);
			// Only the single entry is sent, under "mp3Info". No list or "listPosition" is
			// attached on this path.
			intent.putExtra("mp3Info", mp3Info);
			activity.startActivity(intent);
		}
	}
	
	
	
	/***
	 * 
	 * 单纯的播放我们本地的录音
	 * 
	 * @param activityFinal
	 * @param position 播放位置
	 * @param musicArrayList
	 */
	public static void playLocalMusic(final Activity activityFinal, int position, ArrayList<HashMap<String, Object>> musicArrayList) {
		
		// Unlike playMusic, a null list is tolerated: nothing is built and no screen opens. A
		// non-null empty list still opens PlayerActivity with an empty list.
		ArrayList<Mp3Info> mp3Infos = new ArrayList<Mp3Info>();
		//将请求过来的数据放进mp3Infos中
		if (!(musicArrayList == null)) {
			for (int i = 0; i < musicArrayList.size(); i++) {
				
				Mp3Info mp3Info = new Mp3Info();
				if (musicArrayList.get(i).get("id") != null) {
					mp3Info.setId(musicArrayList.get(i).get("id").toString());
				}

				// The title comes from the recording's own key rather than "resname", and it feeds
				// both title and display name.
				if (musicArrayList.get(i).get(MircoConstants.RecordFile_Info_Title) != null) {//录音名字
					mp3Info.setTitle(musicArrayList.get(i).get(MircoConstants.RecordFile_Info_Title).toString());
					mp3Info.setDisplayName(musicArrayList.get(i).get(MircoConstants.RecordFile_Info_Title).toString());
				}

				if (musicArrayList.get(i).get(MircoConstants.RecordFile_Info_RecordVidioname) != null) {//音频路径
					// The stored recording name is turned into a file path by SdPath rather than
					// being used as a URL.
					mp3Info.setAudiourl(SdPath.getMixResultMP3Path(musicArrayList.get(i).get(MircoConstants.RecordFile_Info_RecordVidioname).toString()));
				}

				if (musicArrayList.get(i).get("videourl") != null) {//视频URL
					mp3Info.setVideourl(musicArrayList.get(i).get("videourl").toString());
				}

				if (musicArrayList.get(i).get(MircoConstants.RecordFile_Info_Cover) != null) {//封面图片
					mp3Info.setFrontcover(musicArrayList.get(i).get(MircoConstants.RecordFile_Info_Cover).toString());
				}

				if (musicArrayList.get(i).get("userid") != null) {//用户ID
					mp3Info.setUserid(musicArrayList.get(i).get("userid").toString());
				}

				if (musicArrayList.get(i).get("isup") != null) {//是否顶
					mp3Info.setIsup(musicArrayList.get(i).get("isup").toString());
				}

				if (musicArrayList.get(i).get("magazineid") != null) {//杂志ID
					mp3Info.setMagazineid(musicArrayList.get(i).get("magazineid").toString());
				}

				if (musicArrayList.get(i).get("parentid") != null) {//父录音
					mp3Info.setParentid(musicArrayList.get(i).get("parentid").toString());
				}
				
				// The creator is the currently signed-in user, the same for every item, and is not
				// read from the map. The cast fails with ClassCastException unless the caller is a
				// BaseActivity, and a null APP, iQuaberex or iUser throws before the id check.
				if (((BaseActivity)activityFinal).APP.iQuaberex.iUser.id != null) {//创建者
					mp3Info.setCreateuserid(((BaseActivity)activityFinal).APP.iQuaberex.iUser.id);
				}
				
				if (musicArrayList.get(i).get("recordid") != null) {//录音id
					mp3Info.setRecordid(musicArrayList.get(i).get("recordid").toString());
				}

				mp3Infos.add(mp3Info);
			}
			if (mp3Infos != null) {
				
				Intent intent = new Intent(activityFinal, PlayerActivity.class);
				intent.putExtra("mp3Infos", mp3Infos);
				intent.putExtra("listPosition", position);
				activityFinal.startActivity(intent);
			}
			
		}
	}


}
