/*
 * Holds the intent extra key and the value marking entry from activities.
 */
package com.zs.player.mircobo;

public class RecordType {
	public static String intent_RecordType ="intent_RecordType";
	
	public static String FromJoinActivities ="1";//从活动跳转进来的
}
