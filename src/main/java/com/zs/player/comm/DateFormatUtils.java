/*
 * Static helpers that turn millisecond timestamps into display strings, compare two timestamps by
 * calendar day in the default time zone, and parse or format dates. Each call builds its own
 * SimpleDateFormat or Calendar, so no formatter state is shared between calls.
 */
package com.zs.player.comm;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期时间格式化
 */
public class DateFormatUtils {

	/** 毫秒转换成 00:00 格式（分:秒） */
	public static String formatTime(long time) {
		// Minutes are not wrapped into hours: 3725000 ms is 3725 s, which gives 62:05.
		long seconds = time / 1000;
		return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
	}

	/** 按 pattern 格式化毫秒时间 */
	public static String formatDate(long time, String pattern) {
		return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
	}

	/** 当前时间（毫秒） */
	public static long getCurrentTime() {
		return System.currentTimeMillis();
	}

	/** time 与 now 是否同一天 */
	public static boolean isToday(long now, long time) {
		Calendar a = Calendar.getInstance();
		a.setTimeInMillis(now);
		Calendar b = Calendar.getInstance();
		b.setTimeInMillis(time);
		// Year and day-of-year together pick out one calendar day; day-of-year alone would also
		// match the same date in another year.
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}

	/** 解析 yyyy-MM-dd HH:mm:ss，解析不了返回 null */
	public static Date strToDateLong(String str) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(str, new ParsePosition(0));
	}

	/** 列表里的日期：MM/dd，与“今天”并列显示 */
	public static String dateToStrLong(Date date) {
		return new SimpleDateFormat("MM/dd", Locale.getDefault()).format(date);
	}
}
