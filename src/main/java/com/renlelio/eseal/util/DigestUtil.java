/*
 * Hashes a string with SHA-256 or any named MessageDigest algorithm and renders bytes as lowercase
 * hex; HttpHelper.signToken chains the two.
 */
package com.renlelio.eseal.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtil
{

 public static String toHex(byte[] byteValue) {
  StringBuffer resultString = new StringBuffer();
		for (int i = 0; i < byteValue.length; i++) {
			// The 0xff mask stops sign extension, so byte -1 gives "ff"; values below 16, such as
			// 0x0a giving "a", get a leading zero.
			String summaryByte = Integer.toHexString(0xff & byteValue[i]);
			if (summaryByte.length() < 2) {
				resultString.append("0");
			}
			resultString.append(summaryByte);
		}
		return resultString.toString();
	}

	public byte[] digest(String data) throws NoSuchAlgorithmException {

		return this.digest(data, "SHA-256");
	}

	public byte[] digest(String data, String digestName)
			throws NoSuchAlgorithmException {
		MessageDigest messageDigest = MessageDigest.getInstance(digestName);
		// getBytes uses the platform default charset, so the digest depends on it for non-ASCII
		// text.
		messageDigest.update(data.getBytes());
		return messageDigest.digest();
	}

}
