package com.renlelio.mkey.sof.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

	/**
	 * How long a PIN lock holds and a cached PIN lasts, from the recorded time: 24 hours, the wait
	 * that the PIN-locked messages name.
	 */
	private static final long WINDOW_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * True once the window has passed since time (yyyyMMddHHmmss, local time); false before
	 * that, and for text that is not such a time.
	 */
	public static boolean isTimeValid(String time) {
		try {
			long start = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time).getTime();
			return System.currentTimeMillis() - start >= WINDOW_MILLIS;
		} catch (ParseException e) {
			return false;
		}
	}
}
