/*
 * A plain holder pairing a device identifier with an upload flag. The int flag reads 0 until its
 * setter runs.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 软密码设备信息：设备标识与是否已上传平台（1 已上传）
 */
public class MKeyInfo {

	private String mKeyId;
	private int isUpload;

	public String getmKeyId() {
		return mKeyId;
	}

	public void setmKeyId(String mKeyId) {
		this.mKeyId = mKeyId;
	}

	public int getIsUpload() {
		return isUpload;
	}

	public void setIsUpload(int isUpload) {
		this.isUpload = isUpload;
	}
}
