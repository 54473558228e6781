/*
 * Plain holder for one stored container record; the accessors pass values through without checks,
 * so an unset int or long field reads 0 and an unset string reads null.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 容器信息（本地存储的一行）
 */
public class ContainerInfo {

	private String appName;
	private String containerName;
	private String certApplyNo;
	/**
	 * isDouble, algkeyLen, isCertExist, isCertImport and certChangeFlag are plain ints. This class
	 * gives them no allowed range, so the meaning of each value rests with the code that stores
	 * and reads the record.
	 */
	private int isDouble;
	private int algkeyLen;
	private int isCertExist;
	private int isCertImport;
	/**
	 * certNo is the only long field; its setter takes a long, so values beyond the int range are
	 * kept whole.
	 */
	private long certNo;
	private int certChangeFlag;
	private String thresholdNo;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getContainerName() {
		return containerName;
	}

	public void setContainerName(String containerName) {
		this.containerName = containerName;
	}

	public String getCertApplyNo() {
		return certApplyNo;
	}

	public void setCertApplyNo(String certApplyNo) {
		this.certApplyNo = certApplyNo;
	}

	public int getIsDouble() {
		return isDouble;
	}

	public void setIsDouble(int isDouble) {
		this.isDouble = isDouble;
	}

	public int getAlgkeyLen() {
		return algkeyLen;
	}

	public void setAlgkeyLen(int algkeyLen) {
		this.algkeyLen = algkeyLen;
	}

	public int getIsCertExist() {
		return isCertExist;
	}

	public void setIsCertExist(int isCertExist) {
		this.isCertExist = isCertExist;
	}

	public int getIsCertImport() {
		return isCertImport;
	}

	public void setIsCertImport(int isCertImport) {
		this.isCertImport = isCertImport;
	}

	public long getCertNo() {
		return certNo;
	}

	public void setCertNo(long certNo) {
		this.certNo = certNo;
	}

	public int getCertChangeFlag() {
		return certChangeFlag;
	}

	public void setCertChangeFlag(int certChangeFlag) {
		this.certChangeFlag = certChangeFlag;
	}

	public String getThresholdNo() {
		return thresholdNo;
	}

	public void setThresholdNo(String thresholdNo) {
		this.thresholdNo = thresholdNo;
	}
}
