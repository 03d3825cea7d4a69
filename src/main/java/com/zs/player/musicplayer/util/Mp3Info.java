/*
 * One playlist entry as a serializable bean: song id and title, media URLs, cover, and ids for the
 * magazine, parent, creator and record, plus the current user's favourite and like state. Every
 * instance field is a String, read and written only through the getters and setters below.
 */
package com.zs.player.musicplayer.util;

import java.io.Serializable;

/**
 * 播放列表的一项。只含 String 字段：PlayerService 读回列表时只放行本类和 java.lang 的类。
 */
public class Mp3Info implements Serializable {
	/**
	 * A fixed serialVersionUID lets saved playlists be read back after rebuilds, as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String title;
	private String displayName;
	private String artist;
	private String audiourl;
	private String videourl;
	private String frontcover;
	private String userid; // 收藏了的用户 id，"0" 为未收藏
	private String isup; // 赞了的用户 id，"0" 为未赞
	private String magazineid;
	private String parentid;
	private String createuserid;
	private String recordid;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getArtist() {
		return artist;
	}

	public String getAudiourl() {
		return audiourl;
	}

	public void setAudiourl(String audiourl) {
		this.audiourl = audiourl;
	}

	public void setVideourl(String videourl) {
		this.videourl = videourl;
	}

	public String getFrontcover() {
		return frontcover;
	}

	public void setFrontcover(String frontcover) {
		this.frontcover = frontcover;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getIsup() {
		return isup;
	}

	public void setIsup(String isup) {
		this.isup = isup;
	}

	public String getMagazineid() {
		return magazineid;
	}

	public void setMagazineid(String magazineid) {
		this.magazineid = magazineid;
	}

	public String getParentid() {
		return parentid;
	}

	public void setParentid(String parentid) {
		this.parentid = parentid;
	}

	public String getCreateuserid() {
		return createuserid;
	}

	public void setCreateuserid(String createuserid) {
		this.createuserid = createuserid;
	}

	public void setRecordid(String recordid) {
		this.recordid = recordid;
	}
}
