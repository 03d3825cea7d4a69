/*
 * Publishes one local recording to the server and can share it afterwards; the recording is
 * described by an item map taken from the SD-card info list. publish and shareLocal pick the first
 * step from that map. A record the current user does not own starts with uploadRecordFile, a
 * changed owned record goes through updateRecord, and an unchanged owned one is saved again or
 * shared directly. The upload chain runs through HTTP callbacks: the audio file, then the cover if
 * a path is set, then updateRecordTags, then saveRecord, and each success writes the returned
 * server values back into the info file. Each write-back replaces tmpItemMap with the stored
 * entry, so later steps read the server fields the step before just saved.
 */
package com.zs.player.mircobo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.http.opensourcesdk.HTTPObserver;
import com.zs.player.R;
import com.zs.player.RecordCheckRecordListActivity;
import com.zs.player.comm.SdPath;
import com.zs.player.musicplayer.util.ImageUtil;
import com.zs.player.thirdparty.ThirdPartyShareConstants;
import com.zs.player.thirdparty.ThirdPartyShareNativeApi;
import com.brariren.BaseActivity;
import com.brariren.MyApplication;
import com.brariren.sqlite.File_Sql_Util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RecordPublish {
	
	
	/**
	 * Toasts cast this to BaseActivity, so it must be one for any failure or success message to
	 * show.
	 */
	public Context iContext;
	/**
	 * The record's info entry; the SD write-backs replace it with the freshly stored entry, so it
	 * stays in step with the info file.
	 */
	public HashMap<String, Object> tmpItemMap;
	/**
	 * Sent as the life field by saveRecord; publish treats a server life of "2" as already
	 * published and, with activitiesID "0", saves nothing.
	 */
	public String life = "2";
	/**
	 * Sent as activityid; in publish the value "0" means no activity.
	 */
	public String activitiesID;
	
	/**
	 * Chooses what saveRecord does on success. 0 shows the channel toast, 1 shows the activity
	 * toast and closes the record list, 2 shares to WeChat Moments, 3 to a WeChat friend and 4
	 * shares to Sina. Any other value only saves.
	 */
	public int actionType;
	
	/**
	 * Set when the audio upload succeeds and never cleared in this class, so a reused instance
	 * keeps it.
	 */
	public boolean haveUplaodFile;
	/**
	 * Set when the cover upload succeeds; never cleared here.
	 */
	public boolean haveUploadCover;
	
	
	/**
	 * Set when the audio, cover or save request fails, except a save failure whose description is
	 * "-1043".
	 */
	public boolean uploadFalse;
	
	/**
	 * Set by a successful save, or by publish when it finds the record already published.
	 */
	public boolean haveUpload;

	/**
	 * Audio URL from the last successful audio upload.
	 */
	private String tmpUploadMp3Path = "";
	/**
	 * Cover URL from the last successful cover upload.
	 */
	private String tmpUplaodCoverPath = "";
	/**
	 * Local cover path for uploads; overwritten only when the map's cover is non-empty, so
	 * otherwise it keeps its previous value, initially "".
	 */
	private String itmeCoverPath = "";
	
	
	
	
	/**
	 * Leaves tmpItemMap null, so publish and shareLocal do nothing and isNeedUploadRes returns
	 * true until the public field is assigned.
	 */
	public RecordPublish(Context iContext) {
		this.iContext = iContext;
	}
	
	/**
	 * Leaves activitiesID null, actionType 0 and life "2".
	 */
	public RecordPublish(Context iContext,HashMap<String, Object> tmpItemMap) {
		this.iContext = iContext;
		this.tmpItemMap = tmpItemMap;
	}
	
	
	public RecordPublish(Context iContext,HashMap<String, Object> tmpItemMap,String activitiesID,int actionType,String life) {
		this.iContext = iContext;
		this.tmpItemMap = tmpItemMap;
		this.activitiesID = activitiesID;
		this.actionType = actionType;
		this.life = life;
	}
	
	
	public void publish(){
		if(tmpItemMap!=null){
			
			// A record with no server userid has never been saved, so it goes to the full upload
			// chain.
			if(tmpItemMap.get(MircoConstants.RecordFile_Info_Server_userid)!=null){
				
				if(tmpItemMap.get(MircoConstants.RecordFile_Info_Server_userid).toString().equals(MyApplication.getInstance().iQuaberex.iUser.id)){
					
					
					
					// An owned record without an isChange entry falls through here and nothing is
					// sent.
					if(tmpItemMap.get(MircoConstants.RecordFile_Info_isChange)!=null){
						if(tmpItemMap.get(MircoConstants.RecordFile_Info_isChange).equals("true")){
							
							updateRecord(tmpItemMap);
							
						}else{
							// Without a server life there is no published state to compare, so
							// nothing is saved.
							if(tmpItemMap.get(MircoConstants.RecordFile_Info_Server_life)!=null){
							
							}else{
								return;
							}
							
							// With an activity, the record is saved again with activitiesID even
							// if it is already published, which is how it joins the activity.
							if(!activitiesID.equals("0")){
								updateRecordTags(tmpItemMap);
							}else{
								
								// Server life "2" means published, so only the toast is shown and
								// haveUpload is set without a request.
								if(tmpItemMap.get(MircoConstants.RecordFile_Info_Server_life).equals("2"))
								{
									((BaseActivity)iContext).showToast(iContext, "已发布");
									haveUpload = true;
								}else{
									updateRecordTags(tmpItemMap);
								}
								
							}
							
							
						}
					}
				}else{
					
					// 立即上传本地的录音文件,然后更新tags
					if(!tmpItemMap.get(MircoConstants.RecordFile_Info_Cover).toString().equals("")){
						itmeCoverPath = tmpItemMap.get(MircoConstants.RecordFile_Info_Cover).toString();
					}
					// The mixed MP3 path is built from the record's RecordVidioname; the cover
					// path is carried along so the chain continues with the cover upload.
					uploadRecordFile(SdPath.getMixResultMP3Path(tmpItemMap.get(MircoConstants.RecordFile_Info_RecordVidioname).toString()), itmeCoverPath);
				}
			}else{
				
				// 立即上传本地的录音文件,然后更新tags
				if(!tmpItemMap.get(MircoConstants.RecordFile_Info_Cover).toString().equals("")){
					itmeCoverPath = tmpItemMap.get(MircoConstants.RecordFile_Info_Cover).toString();
				}
				uploadRecordFile(SdPath.getMixResultMP3Path(tmpItemMap.get(MircoConstants.RecordFile_Info_RecordVidioname).toString()), itmeCoverPath);
				
			}
			
			
			
		}
	}
	
	/**
	 * Follows the same branches as publish: true when the map is null, has no server userid,
	 * belongs to another user, or has isChange "true"; false for an owned record whose isChange is
	 * absent or not "true".
	 */
	public boolean isNeedUploadRes(){
		if(tmpItemMap==null) return true;
		if(tmpItemMap.get(MircoConstants.RecordFile_Info_Server_userid)!=null){
				
				if(tmpItemMap.get(MircoConstants.RecordFile_Info_Server_userid).toString().equals(MyApplication.getInstance().iQuaberex.iUser.id)){
					if(tmpItemMap.get(MircoConstants.RecordFile_Info_isChange)!=null){
						if(tmpItemMap.get(MircoConstants.RecordFile_Info_isChange).equals("true")){
							return true;
						}else{
							return false;
						}
					}else{
						return false;
					}
				}else{
					return true;
				}
		}else{
			return true;
		}
		
	}
	
	/**
	 * Replaced by a new instance on every WeChat or Sina share.
	 */
	ThirdPartyShareNativeApi tpsna;
	
	/**
	 * shareType 1 is WeChat Moments, 2 is a WeChat friend and 3 is Sina; other values do nothing. Changed
	 * or not-yet-uploaded records are uploaded first instead of shared. The share after that
	 * upload then depends on actionType, not on shareType.
	 */
	public void shareLocal(int shareType){
		if(tmpItemMap!=null){
			
			
			if(tmpItemMap.get(MircoConstants.RecordFile_Info_Server_userid)!=null){
				
				if(tmpItemMap.get(MircoConstants.RecordFile_Info_Server_userid).toString().equals(MyApplication.getInstance().iQuaberex.iUser.id)){
					
					
					
					if(tmpItemMap.get(MircoConstants.RecordFile_Info_isChange)!=null){
						if(tmpItemMap.get(MircoConstants.RecordFile_Info_isChange).equals("true")){
							
							updateRecord(tmpItemMap);
							
						}else{
							
							
							// The server category id is turned into its local theme text, which
							// becomes the share description.
							String tmpTheme = MircoConstants.ThemeServerIdCorrespondingToLocalText(tmpItemMap.get(MircoConstants.RecordFile_Info_Server_categoryid).toString());
							
							switch (shareType) {
							case 1:// weChat Moments
								weChatShare(getShareHashMapObj(MircoConstants.getRecord_share_base_url(MircoConstants.Share_TYPE_Record, tmpItemMap.get(MircoConstants.RecordFile_Info_Server_id).toString(), tmpItemMap), tmpItemMap.get(MircoConstants.RecordFile_Info_Server_resname).toString(), tmpTheme), false);
								break;
							case 2:// weChat friend
								weChatShare(getShareHashMapObj(MircoConstants.getRecord_share_base_url(MircoConstants.Share_TYPE_Record, tmpItemMap.get(MircoConstants.RecordFile_Info_Server_id).toString(), tmpItemMap), tmpItemMap.get(MircoConstants.RecordFile_Info_Server_resname).toString(), tmpTheme), true);
								break;
								
							case 3:// sina
								sinaShare(getShareHashMapObj(MircoConstants.getRecord_share_base_url(MircoConstants.Share_TYPE_Record, tmpItemMap.get(MircoConstants.RecordFile_Info_Server_id).toString(), tmpItemMap), tmpItemMap.get(MircoConstants.RecordFile_Info_Server_resname).toString(), tmpTheme));
								break;
			
							default:
								break;
							}
							
						}
					}
					
					
				}else{
					
					
					
					// 立即上传本地的录音文件,然后更新tags
					if(!tmpItemMap.get(MircoConstants.RecordFile_Info_Cover).toString().equals("")){
						itmeCoverPath = tmpItemMap.get(MircoConstants.RecordFile_Info_Cover).toString();
					}
					uploadRecordFile(SdPath.getMixResultMP3Path(tmpItemMap.get(MircoConstants.RecordFile_Info_RecordVidioname).toString()), itmeCoverPath);
					
				}
			}else{
				
				// 立即上传本地的录音文件,然后更新tags
				if(!tmpItemMap.get(MircoConstants.RecordFile_Info_Cover).toString().equals("")){
					itmeCoverPath = tmpItemMap.get(MircoConstants.RecordFile_Info_Cover).toString();
				}
				uploadRecordFile(SdPath.getMixResultMP3Path(tmpItemMap.get(MircoConstants.RecordFile_Info_RecordVidioname).toString()), itmeCoverPath);
				
			}
			
			
			
		}
	}
	
	
	/**
	 * Starts the chain. On success the returned audiourl is stored, then the cover is uploaded or,
	 * with an empty coverPath, the record is saved straight away. On failure the chain stops with
	 * a retry toast.
	 */
	private void uploadRecordFile(String filePath,final String coverPath){
		MyApplication.getInstance().iQuaberex.UploadRecordFile(filePath,new HTTPObserver() {
			
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				Log.v("--uplaod file HttpResult----", aId.toString());
				
				haveUplaodFile = true;
				
				// The result is expected to be a map holding an "audiourl" entry.
				Map<String, Object> tmpMap = (Map<String, Object>) aId;
				tmpUploadMp3Path = tmpMap.get("audiourl").toString();
				
				// Writes the URL into the info file and swaps tmpItemMap for the stored entry, so
				// updateRecordTags below reads this new audiourl from it.
				updateSDSqlFile(MircoConstants.RecordFile_Info_Server_audiourl, tmpUploadMp3Path,tmpItemMap);
				
				// coverPath is the value captured when the upload began, not the current
				// itmeCoverPath.
				if(!coverPath.equals("")){
					uploadRecordCover(coverPath);
				}else{
					updateRecordTags(tmpItemMap);
				}
				
				
				return false;
			}
			
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				Log.v("--uplaod file HttpEvent----", aResponseErr+"--"+aEventDescription);
				uploadFalse = true;
				((BaseActivity)iContext).showToast(iContext,"请稍后重试");
				return false;
			}
		});
	}
	
	/**
	 * Decodes the cover from the SD path into a Bitmap and uploads it. On success its "frontcover"
	 * URL is stored and the record is saved.
	 */
	private void uploadRecordCover(String coverPath){
		Bitmap bitmap =  ImageUtil.getBitmapFromSD(coverPath);
		MyApplication.getInstance().iQuaberex.UploadRecordCoverImage(bitmap, new HTTPObserver() {
			
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				
				haveUploadCover = true;
				
				
				Map<String, Object> tmpMap = (Map<String, Object>) aId;
				tmpUplaodCoverPath = tmpMap.get("frontcover").toString();
				
				// Stores the URL and refreshes tmpItemMap so updateRecordTags sends it as
				// frontcover.
				updateSDSqlFile(MircoConstants.RecordFile_Info_Server_frontcover, tmpUplaodCoverPath,tmpItemMap);
				
				// Passes the refreshed field, not any map handed in earlier, so the saved data
				// includes both uploaded URLs.
				updateRecordTags(tmpItemMap);
				
				
				return false;
			}
			
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				
				((BaseActivity)iContext).showToast(iContext,"请稍后重试");
				uploadFalse = true;
				Log.v("--uplaod cover false----", "--uplaod cover false----");
				
				
				return false;
			}
		});
	}
	
	
	/**
	 * Sends the record's metadata as a nine-entry map. On success it copies the server's reply
	 * into the info file, then acts on actionType. On failure it shows a message and, for
	 * actionType 1, also closes the record list.
	 */
	private void saveRecord(String id,String resname,String ageobject,String categoryid,String intro,String frontcover,String audiourl,String activityid,String life){
		
		HashMap<String, Object> tmpHash = new HashMap<String, Object>();
		tmpHash.put("id", id);
		tmpHash.put("resname", resname);
		tmpHash.put("ageobject", ageobject);
		tmpHash.put("categoryid", categoryid);
		tmpHash.put("intro", intro);
		tmpHash.put("frontcover", frontcover);
		tmpHash.put("audiourl", audiourl);
		tmpHash.put("activityid", activityid);
		tmpHash.put("life", life);
		
		
		MyApplication.getInstance().iQuaberex.SaveRecord(tmpHash,new HTTPObserver() {
			
			@Override
			public <T> boolean HttpResult(T aId, int apiId) {
				
					haveUpload = true;
					
					HashMap<String, Object> tmpMap = (HashMap<String, Object>)(aId);
					
					
					// Must run before the actionType branches: it replaces tmpItemMap with the
					// entry holding the server id and categoryid that the share URL and theme are
					// read from.
					saveServerInfoToSDInfoFile(tmpMap);// save Info
					
					if(actionType==1){
						
						((BaseActivity)iContext).showToast(iContext,"参加活动成功");
						
						// 从录音完成页参加活动时没有打开的录音列表
						if (RecordCheckRecordListActivity.getInstance() != null)
						RecordCheckRecordListActivity.getInstance().finish();
						

					}else if(actionType==0){
						
						((BaseActivity)iContext).showToast(iContext,"故事成功上传到我的频道");
						
					
					}
					else if(actionType==2){
						
						// The theme text becomes the Moments share description.
						String tmpTheme = MircoConstants.ThemeServerIdCorrespondingToLocalText(tmpItemMap.get(MircoConstants.RecordFile_Info_Server_categoryid).toString());
						
						
						weChatShare(getShareHashMapObj(MircoConstants.getRecord_share_base_url(MircoConstants.Share_TYPE_Record, tmpItemMap.get(MircoConstants.RecordFile_Info_Server_id).toString(), tmpItemMap), tmpItemMap.get(MircoConstants.RecordFile_Info_Server_resname).toString(), tmpTheme), false);
					}
					else if(actionType==3){
						
						// Friend shares go out with an empty description. The theme lookup on the
						// next line is not stored.
						String tmpTheme = "";
						
						MircoConstants.ThemeServerIdCorrespondingToLocalText(tmpItemMap.get(MircoConstants.RecordFile_Info_Server_categoryid).toString());
						
						
						weChatShare(getShareHashMapObj(MircoConstants.getRecord_share_base_url(MircoConstants.Share_TYPE_Record, tmpItemMap.get(MircoConstants.RecordFile_Info_Server_id).toString(), tmpItemMap), tmpItemMap.get(MircoConstants.RecordFile_Info_Server_resname).toString(), tmpTheme), true);
					}
					else if(actionType==4){
						
						String tmpTheme = MircoConstants.ThemeServerIdCorrespondingToLocalText(tmpItemMap.get(MircoConstants.RecordFile_Info_Server_categoryid).toString());
						
						sinaShare(getShareHashMapObj(MircoConstants.getRecord_share_base_url(MircoConstants.Share_TYPE_Record, tmpItemMap.get(MircoConstants.RecordFile_Info_Server_id).toString(), tmpItemMap), tmpItemMap.get(MircoConstants.RecordFile_Info_Server_resname).toString(), tmpTheme));
					}
					
					
				
				return false;
				
			}
			
			@Override
			public boolean HttpEvent(int aResponseErr, String aEventDescription) {
				
				// The description "-1043" gets its own toast and leaves uploadFalse unset; every
				// other failure sets it.
				if(aEventDescription.equals("-1043")){
					((BaseActivity)iContext).showToast(iContext,"已参加过活动");
				}else{
					uploadFalse = true;
					((BaseActivity)iContext).showToast(iContext,"请稍后重试");
				}
				
				Log.v("--save false----", aResponseErr+"--"+aEventDescription);
				if(actionType==1){
					// 直接关闭弹出的界面,回到列表
					if (RecordCheckRecordListActivity.getInstance() != null)
					RecordCheckRecordListActivity.getInstance().finish();
				}
				
				return false;
			}
		});
		
	}
	
	
	/**
	 * With a server id, a changed cover is uploaded first (which then saves the tags); otherwise
	 * only the tags are saved. Without a server id the audio is uploaded first, as for a new
	 * record.
	 */
	private void updateRecord(HashMap<String, Object> tmpChangedHash)
	{
			
		if(tmpChangedHash.get(MircoConstants.RecordFile_Info_Server_id)!=null)
		
		{
			
			if(tmpChangedHash.get(MircoConstants.RecordFile_Info_isChangeCover)!=null)
			{
				if(tmpChangedHash.get(MircoConstants.RecordFile_Info_isChangeCover).equals("true"))
				{
					
					Log.v("change cover---", "change cover---");
					
					if(!tmpChangedHash.get(MircoConstants.RecordFile_Info_Cover).toString().equals("")){
						itmeCoverPath = tmpChangedHash.get(MircoConstants.RecordFile_Info_Cover).toString();
					}
					// If the map's cover is empty, the previous itmeCoverPath is uploaded instead.
					uploadRecordCover(itmeCoverPath);
				}
				else
				{
					updateRecordTags(tmpChangedHash);
					Log.v("only change tag---", "only change tag---");
				}
			}
			else
			{
				updateRecordTags(tmpChangedHash);
				Log.v("only change tag---", "only change tag---");
			}
		}
		else
		{		
			// 立即上传本地的录音文件,然后更新tags
			if(!tmpChangedHash.get(MircoConstants.RecordFile_Info_Cover).toString().equals("")){
				itmeCoverPath = tmpChangedHash.get(MircoConstants.RecordFile_Info_Cover).toString();
			}
			uploadRecordFile(SdPath.getMixResultMP3Path(tmpChangedHash.get(MircoConstants.RecordFile_Info_RecordVidioname).toString()), itmeCoverPath);
		}
	
		
	}
	
	
	/**
	 * Builds the saveRecord arguments from an info entry; Theme, Title, Age and Server_audiourl
	 * must be present, as toString is called on each.
	 */
	private void updateRecordTags(HashMap<String, Object>  tmpItemMap1){
		
		
		// The local theme text is mapped back to the server id, which is sent as categoryid.
		String themeStr = MircoConstants.ThemeLocalTextCorrespondingToServerId(tmpItemMap1.get(MircoConstants.RecordFile_Info_Theme).toString());
		
		
		// "0" is kept unless the record has a usable server id and the current user owns it.
		// Server id "57" owned by the user gives "57"; an id of "" or "null", or another user's
		// record, gives "0".
		String idStr = "0";
		String coverStr = "";
		
		if(tmpItemMap1.get(MircoConstants.RecordFile_Info_Server_id)!=null&&tmpItemMap1.get(MircoConstants.RecordFile_Info_Server_userid)!=null)
		{
			if(!tmpItemMap1.get(MircoConstants.RecordFile_Info_Server_id).toString().equals("")&&!tmpItemMap1.get(MircoConstants.RecordFile_Info_Server_id).toString().equals("null")&&tmpItemMap1.get(MircoConstants.RecordFile_Info_Server_userid).toString().equals(MyApplication.getInstance().iQuaberex.iUser.id))
			{
				idStr = tmpItemMap1.get(MircoConstants.RecordFile_Info_Server_id).toString();
			}
		}
		
		// A missing server cover is sent as an empty string.
		if(tmpItemMap1.get(MircoConstants.RecordFile_Info_Server_frontcover)!=null ){
				
			coverStr = tmpItemMap1.get(MircoConstants.RecordFile_Info_Server_frontcover).toString();
			
		}else
		{
			
			coverStr = "";
		}
		
		
		// intro is always sent empty; activitiesID and life come from the fields, not from the
		// map.
		saveRecord(idStr, tmpItemMap1.get(MircoConstants.RecordFile_Info_Title).toString(), tmpItemMap1.get(MircoConstants.RecordFile_Info_Age).toString(), themeStr, "", coverStr, tmpItemMap1.get(MircoConstants.RecordFile_Info_Server_audiourl).toString(), activitiesID, life);
		
	}
	
	
	
	
	
	/**
	 * Loads the whole info list, copies fourteen server fields into each entry whose
	 * RecordVidioname matches tmpItemMap's, then writes the list back.
	 */
	private void saveServerInfoToSDInfoFile(HashMap<String, Object> tmpMap){
		
		
		//save server info and file path to the tags info
		ArrayList< HashMap<String, Object>> list = File_Sql_Util.getDateFromSDcard(SdPath.getMixResultMP3InfoPath());
		if(list!=null)
		{
			// update time ,data to sql file
			
			for (int i = 0; i < list.size(); i++) {
				// Matching uses tmpItemMap's name, so the field must still point at this record's
				// entry when the save result arrives.
				if(list.get(i).get(MircoConstants.RecordFile_Info_RecordVidioname).toString().equals(tmpItemMap.get(MircoConstants.RecordFile_Info_RecordVidioname).toString()))
				{	
					list.get(i).put(MircoConstants.RecordFile_Info_Server_favoritecount, tmpMap.get("favoritecount").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_status, tmpMap.get("status").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_userid, tmpMap.get("userid").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_createdate, tmpMap.get("createdate").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_ageobject, tmpMap.get("ageobject").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_frontcover, tmpMap.get("frontcover").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_intro, tmpMap.get("intro").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_audiourl, tmpMap.get("audiourl").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_id, tmpMap.get("id").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_categoryid, tmpMap.get("categoryid").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_life, tmpMap.get("life").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_resname, tmpMap.get("resname").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_upcount, tmpMap.get("upcount").toString());
					list.get(i).put(MircoConstants.RecordFile_Info_Server_sharecount, tmpMap.get("sharecount").toString());
					
					// Resetting both flags makes a later publish of the same record see it as
					// unchanged and skip the upload.
					list.get(i).put(MircoConstants.RecordFile_Info_isChange,"false");
					list.get(i).put(MircoConstants.RecordFile_Info_isChangeCover,"false");
					
					// If several entries match, tmpItemMap ends on the last one.
					tmpItemMap = list.get(i);// changed
					
				}
			}
			
			
			// The whole list is rewritten even when no entry matched; a null list leaves both the
			// file and tmpItemMap untouched.
			File_Sql_Util.saveDateToSDcard(list, SdPath.getMixResultMP3InfoPath());
		}
	}
	

	/**
	 * Sets one key on entries matched by RecordVidioname against the given map, rewrites the file
	 * and points tmpItemMap at the last match.
	 */
	public void updateSDSqlFile(String key,String value,HashMap<String, Object> tmpItemMap1){
		
		
		//save server info and file path to the tags info
		ArrayList< HashMap<String, Object>> list = File_Sql_Util.getDateFromSDcard(SdPath.getMixResultMP3InfoPath());
		if(list!=null)
		{
			// update time ,data to sql file
			
			for (int i = 0; i < list.size(); i++) {
				if(list.get(i).get(MircoConstants.RecordFile_Info_RecordVidioname).toString().equals(tmpItemMap1.get(MircoConstants.RecordFile_Info_RecordVidioname).toString()))
				{	
					list.get(i).put(key, value);
					tmpItemMap = list.get(i);
				}
			}
			
			
			File_Sql_Util.saveDateToSDcard(list, SdPath.getMixResultMP3InfoPath());
		}
	}
	
	
	/**
	 * Same as the name-based overload, but matches each entry by its server id string.
	 */
	public void updateSDSqlFile(String key,String value,String serverId){
		
		
		//save server info and file path to the tags info
		ArrayList< HashMap<String, Object>> list = File_Sql_Util.getDateFromSDcard(SdPath.getMixResultMP3InfoPath());
		if(list!=null)
		{
			// update time ,data to sql file
			
			for (int i = 0; i < list.size(); i++) {
				Log.v("111----", "111---");
				if(list.get(i).get(MircoConstants.RecordFile_Info_Server_id).toString().equals(serverId))
				{	
					Log.v("222----", "222---");
					list.get(i).put(key, value);
					
					tmpItemMap = list.get(i);
				}
			}
			
			
			File_Sql_Util.saveDateToSDcard(list, SdPath.getMixResultMP3InfoPath());
		}
	}
	
	
	
	/**
	 * Packs the URL, title and description under the share constant keys that weChatShare and
	 * sinaShare read back.
	 */
	private HashMap<String, Object> getShareHashMapObj(String sharedUrl,String title,String description){
		
		
		HashMap<String, Object>  hashMap = new HashMap<String, Object>();
		hashMap.put(ThirdPartyShareConstants.flag_share_url, sharedUrl);
		hashMap.put(ThirdPartyShareConstants.flag_share_title, title);
		hashMap.put(ThirdPartyShareConstants.flag_share_description, description);
		
		return hashMap;
	}
	
	
	/**
	 * The thumbnail is the local cover if tmpItemMap has a non-empty cover path, else the app
	 * icon. It is passed through compressImage with 30 before sending; isFriends true sends to a
	 * friend and false to Moments.
	 */
	private void weChatShare(HashMap<String, Object> tmpShareInfoHash,boolean isFriends){
		
		String shareURL = tmpShareInfoHash.get(ThirdPartyShareConstants.flag_share_url).toString();
		String title = tmpShareInfoHash.get(ThirdPartyShareConstants.flag_share_title).toString();
		String desc = tmpShareInfoHash.get(ThirdPartyShareConstants.flag_share_description).toString();
		
		Bitmap bitmap;
		if(tmpItemMap.get(MircoConstants.RecordFile_Info_Cover)!=null){
			if(!tmpItemMap.get(MircoConstants.RecordFile_Info_Cover).equals("")){
				// Cover path
				bitmap = ImageUtil.getBitmapFromSD(tmpItemMap.get(MircoConstants.RecordFile_Info_Cover).toString());
			}else{
				bitmap = BitmapFactory.decodeResource(iContext.getResources(),
                        R.drawable.icon);
			}
		}else{
			bitmap = BitmapFactory.decodeResource(iContext.getResources(),
                    R.drawable.icon);
		}
		// A new share API object is created for each share.
		tpsna = new ThirdPartyShareNativeApi(iContext,ThirdPartyShareNativeApi.wxType);
		tpsna.weChatShareWebPage(shareURL, title, desc, ImageUtil.compressImage(bitmap,30), isFriends);
	}
	
	/**
	 * Uses the same cover-or-icon choice as weChatShare, but the bitmap is scaled with zoomImg to
	 * 48 by 48 and sent with the default share option.
	 */
	private void sinaShare(HashMap<String, Object> tmpShareInfoHash){
		String shareURL = tmpShareInfoHash.get(ThirdPartyShareConstants.flag_share_url).toString();
		String title = tmpShareInfoHash.get(ThirdPartyShareConstants.flag_share_title).toString();
		String desc = tmpShareInfoHash.get(ThirdPartyShareConstants.flag_share_description).toString();
		
		Bitmap bitmap;
		if(tmpItemMap.get(MircoConstants.RecordFile_Info_Cover)!=null){
			if(!tmpItemMap.get(MircoConstants.RecordFile_Info_Cover).equals("")){
				// Cover path
				bitmap = ImageUtil.getBitmapFromSD(tmpItemMap.get(MircoConstants.RecordFile_Info_Cover).toString());
			}else{
				bitmap = BitmapFactory.decodeResource(iContext.getResources(),
                        R.drawable.icon);
			}
		}else{
			bitmap = BitmapFactory.decodeResource(iContext.getResources(),
                    R.drawable.icon);
		}
		tpsna = new ThirdPartyShareNativeApi(iContext,ThirdPartyShareNativeApi.sinaType);
		tpsna.sinaShareWebPage(title, desc, ImageUtil.zoomImg(bitmap, 48, 48), shareURL,ThirdPartyShareConstants.share_default);
	}
	
	
	
	
}
