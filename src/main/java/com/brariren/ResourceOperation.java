/*
 * Sends the like, collect, report and share-count requests for a resource. Each request goes
 * through submit, which shows a toast on a BaseActivity and then passes the result to the one
 * OnHttpOver. Sharing opens the share popup with a link built by MircoConstants. The class also
 * keeps lists as serialized files in the app's files directory through File_Sql_Util. It keeps
 * recently played items there as two lists, video and audio, newest first, with no repeats and at
 * most RECENTLY_MAX entries.
 */
package com.brariren;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.brariren.sqlite.File_Sql_Util;
import com.http.opensourcesdk.HTTPObserver;
import com.quaberex.ApiId;
import com.zs.player.R;
import com.zs.player.ThirdPartySharePopupActvity;
import com.zs.player.mircobo.MircoConstants;
import com.zs.player.musicplayer.util.Mp3Info;
import com.zs.player.thirdparty.ThirdPartyShareConstants;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 资源操作: 赞, 收藏, 举报, 分享, 分享计数 (结果交给 OnHttpOver), 以及本地列表缓存和最近播放.
 */
public class ResourceOperation {

	private static final int RECENTLY_MAX = 30; // 最近播放最多条数

	/**
	 * One listener shared by all requests from this instance; a result arriving after a
	 * replacement goes to the new listener.
	 */
	private OnHttpOver onHttpOver;

	/** 请求结果 (aResponseErr, aEventDescription), 成功为 200, "1" */
	public interface OnHttpOver {
		void onOver(int aResponseErr, String aEventDescription);
	}

	/** 只有一个监听, 后设的替换先前的 */
	public void setOnHttpOver(OnHttpOver onHttpOver) {
		this.onHttpOver = onHttpOver;
	}

	/******************** 列表缓存 (应用的 files 目录, 设置里"清除播放记录、缓存数据"会删掉) ********************/

	/** 没有时返回 null */
	public ArrayList<HashMap<String, Object>> getDateFromSDcard(Context context, String name) {
		// Despite the name, the file lives in the app's private files directory, which
		// DataCleanManager.cleanFiles clears.
		return File_Sql_Util.getDateFromSDcard(context.getFilesDir() + "/" + name);
	}

	public void saveDateToSDcard(Context context, ArrayList<HashMap<String, Object>> list, String name) {
		File_Sql_Util.saveDateToSDcard(list, context.getFilesDir() + "/" + name);
	}

	/** 保存为最近播放, type 2 视频, 其他为音频; 最新的在前 */
	public void saveRecentlyPlayed(Context context, HashMap<String, Object> map, int type) {
		String name = type == 2 ? "PlayRecordList_video" : "PlayRecordList_audio";
		// A missing or unreadable file comes back as null and starts an empty list.
		ArrayList<HashMap<String, Object>> list = getDateFromSDcard(context, name);
		if (list == null) {
			list = new ArrayList<HashMap<String, Object>>();
		}
		String key = recentlyKey(map);
		// Walks backwards so a removal never shifts entries that are still to be checked; every
		// older entry with the same key is dropped.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (recentlyKey(list.get(i)).equals(key)) {
				list.remove(i);
			}
		}
		// Stores a shallow copy at the front, so later changes the caller makes to its own map do
		// not change the saved entry. Example: a full list of 30 grows to 31 here, and the loop
		// below drops the oldest last entry.
		list.add(0, new HashMap<String, Object>(map));
		while (list.size() > RECENTLY_MAX) {
			list.remove(list.size() - 1);
		}
		saveDateToSDcard(context, list, name);
	}

	private String recentlyKey(HashMap<String, Object> map) {
		// Missing keys print as "null", so an item with only an audio URL gives a key like
		// "null|url|null". Two items that differ only in other fields count as the same entry.
		return map.get("id") + "|" + map.get("audiourl") + "|" + map.get("videourl");
	}

	public void saveRecentlyPlayedMP3Info(Context context, Mp3Info info) {
		saveRecentlyPlayed(context, toMap(info), 1);
	}

	// Mp3Info -> 列表行 (与 PlayMusicSetDate 读的键相同)
	private HashMap<String, Object> toMap(Mp3Info info) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		putIfSet(map, "id", info.getId());
		putIfSet(map, "resname", info.getTitle());
		putIfSet(map, "audiourl", info.getAudiourl());
		putIfSet(map, "frontcover", info.getFrontcover());
		putIfSet(map, "userid", info.getUserid());
		putIfSet(map, "isup", info.getIsup());
		putIfSet(map, "magazineid", info.getMagazineid());
		putIfSet(map, "parentid", info.getParentid());
		putIfSet(map, "createuserid", info.getCreateuserid());
		return map;
	}

	private static void putIfSet(HashMap<String, Object> map, String key, String value) {
		if (value != null) {
			map.put(key, value);
		}
	}

	/******************** 分享 ********************/

	/** type 11 音频, 12 视频, 21 录音 */
	public void shareItem(Activity activity, HashMap<String, Object> map, int type) {
		// An empty or missing intro falls back to the default share text.
		String intro = map.get("intro") == null ? "" : map.get("intro").toString();
		share(activity, MircoConstants.getRecord_share_base_url(type, text(map.get("id")), map),
				text(map.get("resname")), intro.length() != 0 ? intro : ThirdPartyShareConstants.share_default,
				text(map.get("frontcover")));
	}

	public void shareItem(Activity activity, Mp3Info info) {
		// An item with a non-empty creator id is shared as a recording, and any other item as
		// music.
		boolean isRecord = info.getCreateuserid() != null && info.getCreateuserid().length() != 0;
		share(activity, MircoConstants.getRecord_share_base_url(isRecord ? MircoConstants.Share_TYPE_Record
				: MircoConstants.Share_TYPE_Music, text(info.getId()), new HashMap<String, Object>()),
				text(info.getTitle()), ThirdPartyShareConstants.share_default, text(info.getFrontcover()));
	}

	private void share(Activity activity, String url, String title, String des, String image) {
		Intent intent = new Intent(activity, ThirdPartySharePopupActvity.class);
		intent.putExtra(ThirdPartyShareConstants.flag_share_intent_extra,
				ThirdPartyShareConstants.setShareHashMapObj(url, title, des, image));
		// The popup is told to show itself at once.
		intent.putExtra("isShow", true);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_start_bottom_in, R.anim.push_start_buttom_out);
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	/** 分享成功后计数 (10920); 条目 id 取自分享链接 share/audio?...&id= */
	public void submitSharecount(HashMap<String, Object> shareObj) {
		if (shareObj == null || shareObj.get(ThirdPartyShareConstants.flag_share_url) == null) {
			return;
		}
		Uri uri = Uri.parse(shareObj.get(ThirdPartyShareConstants.flag_share_url).toString());
		String id = uri.getQueryParameter("id");
		if (uri.getPath() == null || !uri.getPath().endsWith("share/audio") || id == null) {
			return;
		}
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("id", id);
		// With no screen passed, no toast is shown; only OnHttpOver hears the result.
		submit(ApiId.UPDATESHARECOUNT, req, null);
	}

	/******************** 赞 / 收藏 / 举报 ********************/

	public void submitZan(Activity activity, HashMap<String, Object> map, int status) {
		zan(activity, text(map.get("id")), status);
	}

	public void submitZan(Activity activity, Mp3Info info, int status) {
		zan(activity, info.getId(), status);
	}

	private void zan(Activity activity, String id, int status) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("id", id);
		// Numeric fields are sent as strings.
		req.put("status", String.valueOf(status));
		submit(ApiId.ZANRES, req, activity);
	}

	/** apiid 10205 收藏 / 10206 取消; favtype 1 杂志, 2 专辑, 3 单条 */
	public void submitMycollection(int apiid, Activity activity, HashMap<String, Object> map, int favtype) {
		collect(apiid, activity, text(map.get("id")), favtype);
	}

	public void submitMycollection(int apiid, Activity activity, Mp3Info info, int favtype) {
		collect(apiid, activity, info.getId(), favtype);
	}

	private void collect(int apiid, Activity activity, String id, int favtype) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("id", id);
		req.put("favtype", String.valueOf(favtype));
		submit(apiid, req, activity);
	}

	/** 举报, reason 1..4 */
	public void subJubao(Activity activity, HashMap<String, Object> map, int reason) {
		jubao(activity, text(map.get("id")), reason);
	}

	public void subJubao(Activity activity, Mp3Info info, int reason) {
		jubao(activity, info.getId(), reason);
	}

	private void jubao(Activity activity, String id, int reason) {
		HashMap<String, Object> req = new HashMap<String, Object>();
		req.put("id", id);
		req.put("reason", String.valueOf(reason));
		submit(ApiId.JUBAOZIYUAN, req, activity);
	}

	// 发送请求; 有页面时提示结果, 然后交给当前的 OnHttpOver
	private void submit(int apiid, HashMap<String, Object> req, final Activity activity) {
		MyApplication.getInstance().iQuaberex.Submit(apiid, req, 0, new HTTPObserver() {
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				over(aResponseErr, aEventDescription);
				return false;
			}

			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				// Any returned data counts as success and is reported as status 200 with code "1",
				// so listeners see the same pair as a plain success.
				over(200, "1");
				return false;
			}

			private void over(int aResponseErr, String aEventDescription) {
				// Only BaseActivity screens get a toast; the listener is called after it either
				// way.
				if (activity instanceof BaseActivity) {
					((BaseActivity) activity).showErrToast(activity, aResponseErr, aEventDescription);
				}
				if (onHttpOver != null) {
					onHttpOver.onOver(aResponseErr, aEventDescription);
				}
			}
		});
	}
}
