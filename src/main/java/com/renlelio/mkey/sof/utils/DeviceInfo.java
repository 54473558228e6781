package com.renlelio.mkey.sof.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

/**
 * 设备标识：软密码设备据此认证本机。The device id is a random id made once per installation and
 * kept in the app's preferences; the TA identity is the app's package name; the device password
 * is the SHA-256 (hex) of the two.
 */
public class DeviceInfo {

	private final Context context;

	public DeviceInfo(Context context) {
		this.context = context;
	}

	public String getDeviceId() {
		SharedPreferences preferences = context.getSharedPreferences("mkey_device", Context.MODE_PRIVATE);
		String deviceId = preferences.getString("device_id", null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString().replace("-", "");
			preferences.edit().putString("device_id", deviceId).commit();
		}
		return deviceId;
	}

	public String getTaIdentity() {
		return context.getPackageName();
	}

	public String getDevicePassword() {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256")
					.digest((getDeviceId() + ":" + getTaIdentity()).getBytes(StandardCharsets.UTF_8));
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
