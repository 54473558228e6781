/*
 * Holds one response from the certificate platform as plain mutable fields, set and read without
 * checks or conversion. Codes, states, keys and certificates are all strings, while user and
 * enterprise are nested objects. Instances reach callers through NetResultCallBack, whose success
 * and failure methods both take this type.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 证书平台接口回参；结果码为四位字符串（见 NetResultConstant），字段名即接口字段名
 */
public class NetResultVo {

	/**
	 * Kept as a String, unlike ResultVo's int code, so copying a platform code into a ResultVo
	 * needs a conversion step.
	 */
	private String resultCode;
	private String resultDesc;
	private String certNo;
	private String pubKeyBlobType;
	/**
	 * signCert, encCert and encKey are stored as set; nothing in this class decodes or parses
	 * them.
	 */
	private String signCert;
	private String encCert;
	private String encKey;
	private String protectedType;
	private String pfxCertPin;
	private String symAlg;
	/**
	 * This is separate from GenCSRResultVo's applicationNo, since this class does not extend
	 * ResultVo. Moving the value into a result object takes an explicit copy.
	 */
	private String applicationNo;
	private String p1;
	private String checkMark;
	/**
	 * Both state fields are plain strings, so they must be compared as text, not as numbers.
	 */
	private String mkeyState;
	private String applicationState;
	private String s2;
	private String s3;
	private String r;
	/**
	 * User and enterprise stay null unless they are set, so readers need a null check before use.
	 */
	private User user;
	private Enterprise enterprise;

	public String getResultCode() {
		return resultCode;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public String getCertNo() {
		return certNo;
	}

	public void setCertNo(String certNo) {
		this.certNo = certNo;
	}

	public String getPubKeyBlobType() {
		return pubKeyBlobType;
	}

	public void setPubKeyBlobType(String pubKeyBlobType) {
		this.pubKeyBlobType = pubKeyBlobType;
	}

	public String getSignCert() {
		return signCert;
	}

	public void setSignCert(String signCert) {
		this.signCert = signCert;
	}

	public String getEncCert() {
		return encCert;
	}

	public void setEncCert(String encCert) {
		this.encCert = encCert;
	}

	public String getEncKey() {
		return encKey;
	}

	public void setEncKey(String encKey) {
		this.encKey = encKey;
	}

	public String getProtectedType() {
		return protectedType;
	}

	public void setProtectedType(String protectedType) {
		this.protectedType = protectedType;
	}

	public String getPfxCertPin() {
		return pfxCertPin;
	}

	public void setPfxCertPin(String pfxCertPin) {
		this.pfxCertPin = pfxCertPin;
	}

	public String getSymAlg() {
		return symAlg;
	}

	public void setSymAlg(String symAlg) {
		this.symAlg = symAlg;
	}

	public String getApplicationNo() {
		return applicationNo;
	}

	public void setApplicationNo(String applicationNo) {
		this.applicationNo = applicationNo;
	}

	public String getP1() {
		return p1;
	}

	public void setP1(String p1) {
		this.p1 = p1;
	}

	public String getCheckMark() {
		return checkMark;
	}

	public void setCheckMark(String checkMark) {
		this.checkMark = checkMark;
	}

	public String getMkeyState() {
		return mkeyState;
	}

	public void setMkeyState(String mkeyState) {
		this.mkeyState = mkeyState;
	}

	public String getApplicationState() {
		return applicationState;
	}

	public void setApplicationState(String applicationState) {
		this.applicationState = applicationState;
	}

	public String getS2() {
		return s2;
	}

	public void setS2(String s2) {
		this.s2 = s2;
	}

	public String getS3() {
		return s3;
	}

	public void setS3(String s3) {
		this.s3 = s3;
	}

	public String getR() {
		return r;
	}

	public void setR(String r) {
		this.r = r;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Enterprise getEnterprise() {
		return enterprise;
	}

	public void setEnterprise(Enterprise enterprise) {
		this.enterprise = enterprise;
	}
}
