package com.renlelio.mkey.sof.utils;

import android.util.Base64;

/**
 * Base64 编解码；编码结果为一行，不换行
 */
public class Base64Util {

	public static String encode(byte[] data) {
		return encode(data, 0, data.length);
	}

	/**
	 * Encodes the first len bytes.
	 */
	public static String encode(byte[] data, int len) {
		return encode(data, 0, len);
	}

	public static String encode(byte[] data, int offset, int len) {
		return Base64.encodeToString(data, offset, len, Base64.NO_WRAP);
	}

	/**
	 * Throws IllegalArgumentException on text that is not Base64.
	 */
	public static byte[] decode(String base64) {
		return Base64.decode(base64, Base64.DEFAULT);
	}
}
