package com.renlelio.mkey.sof.utils;

import com.renlelio.eseal.util.LogUtil;

/**
 * 日志输出, through the SDK's LogUtil
 */
public class Logger {

	public static void e(String tag, String msg) {
		LogUtil.log(tag, msg);
	}
}
