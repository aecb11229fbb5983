/*
 * Formats a millisecond duration as clock text, either "hh:mm:ss" or "mm:ss", padding short fields
 * with a leading zero; a null argument throws on unboxing.
 */
package com.dc.app.vt.video.utils;

import java.util.Locale;

public class TimeUtils {

	private static String TAG = "TimeUtils";
	
	/**
	 * Example: 3725000 ms gives 3725 s, 62 min and 5 s, then 1 hour and 2 min, so "01:02:05".
	 * Hours are only padded, so 100 hours or more print with three or more digits.
	 */
	public static String formatHourTime(Long ms) {
		//总时间换算成秒
		long sum = ms/1000;
		//总时间换算成分钟
		long min = sum/60;
		//剩余秒
		long sec = sum %60;
		
		long hour = 0;
		//是否大于一个小时
		if (min >= 60) {
			hour = min/60;
			min = min%60;
		}
		
		String shour = String.valueOf(hour);
		String smin = String.valueOf(min);
		String ssec = String.valueOf(sec);
		//0-9,小时,分钟补0
		shour = shour.length() < 2 ? String.format(Locale.getDefault(), "%s%s", 0,shour) : shour;
		smin = smin.length() < 2 ? String.format(Locale.getDefault(), "%s%s", 0,smin) : smin;
		switch (ssec.length()) {
		case 1:// 0 - 9
			ssec = String.format(Locale.getDefault(), "%s%s", "0", ssec);
			break;
		case 2:// 10-99
			ssec = String.format(Locale.getDefault(), "%s", ssec);
			break;
		case 3:// 100-999
			ssec = ssec.trim().substring(0, 2);
			break;
		case 4:// 1000-9999
			ssec = ssec.trim().substring(0, 2);
			break;
		default:
			break;
		}
		return String.format(Locale.getDefault(), "%s:%s:%s", shour,smin,ssec);
	}
	
	/**
	 * Minutes are never carried into hours, so 125 minutes prints as "125:..". The second field is
	 * the whole seconds within the current minute.
	 */
	public static String formatTime(Long ms) {
		Integer ss = 1000;
		Integer mi = ss * 60;

		String strMinute = String.valueOf(ms / mi);
		String strMillisecond = String.valueOf(ms % mi);
		strMinute = strMinute.length() < 2 ? String.format(Locale.getDefault(), "%s%s",0,strMinute):strMinute;
		// The remainder (0 to 59999) is left-padded to five digits so its first two digits are the
		// seconds: 5000 becomes "05000", 15300 has five digits and is left as is, and 0 becomes
		// "00000".
		switch (strMillisecond.length()) {
		case 1:// 0 - 9
			strMillisecond = String.format(Locale.getDefault(), "%s%s","0000", strMillisecond);
			break;
		case 2:// 10-99
			strMillisecond = String.format(Locale.getDefault(), "%s%s", "000", strMillisecond);
			break;
		case 3:// 100-999
			strMillisecond = String.format(Locale.getDefault(), "%s%s", "00", strMillisecond);
			break;
		case 4:// 1000-9999
			strMillisecond = String.format(Locale.getDefault(), "%s%s", "0", strMillisecond);
			break;
		default:
			break;
		}
		// Keeps the seconds and drops the milliseconds: 75300 ms gives minute "01" and remainder
		// "15300", so "01:15".
		strMillisecond = strMillisecond.trim().substring(0, 2);
		return String.format(Locale.getDefault(), "%s:%s",strMinute, strMillisecond);
	}
}
