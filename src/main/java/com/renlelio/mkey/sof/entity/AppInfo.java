/*
 * Plain mutable holder for one stored application record; the accessors copy values in and out
 * with no checks or parsing.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 应用信息（本地存储的一行）；时间为 yyyyMMddHHmmss
 */
public class AppInfo {

	private String applicationNo;
	/**
	 * isPinSet and appIsUpload are ints, so an unset record reads 0; the values they take are set
	 * by the code that fills the record.
	 */
	private int isPinSet;
	private int appIsUpload;
	private String businessUserName;
	private String businessNo;
	/**
	 * Holds whatever string is set, unchanged.
	 */
	private String pin;
	/**
	 * Both times stay as strings in the stored format, so comparing or computing with them needs
	 * parsing outside this class.
	 */
	private String pinLockTimeST;
	private String pinCacheTimeST;

	public String getApplicationNo() {
		return applicationNo;
	}

	public void setApplicationNo(String applicationNo) {
		this.applicationNo = applicationNo;
	}

	public int getIsPinSet() {
		return isPinSet;
	}

	public void setIsPinSet(int isPinSet) {
		this.isPinSet = isPinSet;
	}

	public int getAppIsUpload() {
		return appIsUpload;
	}

	public void setAppIsUpload(int appIsUpload) {
		this.appIsUpload = appIsUpload;
	}

	public String getBusinessUserName() {
		return businessUserName;
	}

	public void setBusinessUserName(String businessUserName) {
		this.businessUserName = businessUserName;
	}

	public String getBusinessNo() {
		return businessNo;
	}

	public void setBusinessNo(String businessNo) {
		this.businessNo = businessNo;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String pin) {
		this.pin = pin;
	}

	public String getPinLockTimeST() {
		return pinLockTimeST;
	}

	public void setPinLockTimeST(String pinLockTimeST) {
		this.pinLockTimeST = pinLockTimeST;
	}

	public String getPinCacheTimeST() {
		return pinCacheTimeST;
	}

	public void setPinCacheTimeST(String pinCacheTimeST) {
		this.pinCacheTimeST = pinCacheTimeST;
	}
}
