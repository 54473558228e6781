package com.renlelio.mkey.sof.utils;

import android.util.Base64;

import com.renlelio.eseal.util.Base64Codec;

/**
 * Base64 编解码 (Base64Codec's encode and decode), with the forms that encode a part of the data;
 * 编码结果为一行，不换行
 */
public class Base64Util extends Base64Codec {

	/**
	 * Encodes the first len bytes.
	 */
	public static String encode(byte[] data, int len) {
		return encode(data, 0, len);
	}

	public static String encode(byte[] data, int offset, int len) {
		return Base64.encodeToString(data, offset, len, Base64.NO_WRAP);
	}
}
