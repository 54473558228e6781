package com.renlelio.mkey.sof.utils;

import com.renlelio.eseal.bean.ConstantOfConfig;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtils {

	/**
	 * True once pin_cache_length (milliseconds; app_config gives the 24 hours that the PIN-locked
	 * messages name) has passed since time (yyyyMMddHHmmss, local time); false before
	 * that, and for text that is not such a time.
	 */
	public static boolean isTimeValid(String time) {
		try {
			long start = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(time).getTime();
			return System.currentTimeMillis() - start >= Long.parseLong(ConstantOfConfig.pin_cache_length);
		} catch (ParseException e) {
			return false;
		}
	}
}
