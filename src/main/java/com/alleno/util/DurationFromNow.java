package com.alleno.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Labels how long ago a time was: under a minute, minutes, hours, days, then the date itself.
 */
public class DurationFromNow {

	public static String getTimeDiffLabel(Context context, Date date) {
		long seconds = (new Date().getTime() - date.getTime()) / 1000;
		if (seconds < 60) {
			return "방금 전";
		} else if (seconds < 60 * 60) {
			return (seconds / 60) + "분 전";
		} else if (seconds < 60 * 60 * 24) {
			return (seconds / (60 * 60)) + "시간 전";
		} else if (seconds < 60 * 60 * 24 * 7) {
			return (seconds / (60 * 60 * 24)) + "일 전";
		}
		return new SimpleDateFormat("yyyy.MM.dd").format(date);
	}
}
