/*
 * Holds the parsed fields of one certificate for callers to read: subject and issuer as CertDN
 * objects, and version, validity start and end, subject CN, public key, signature algorithm, a
 * business number and serial number as strings. It has no behaviour beyond paired getters and
 * setters, so each field stays null until its setter is called.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 证书信息
 */
public class CertInfo {
	
	/**
	 * 证书主题
	 */
	private CertDN subject;
	
	/**
	 * 证书颁发者
	 */
	private CertDN issuer;
	
	/**
	 * 版本号
	 */
	private String version;
	
	/**
	 * 证书起始时间
	 */
	private String startDate;
	
	/**
	 * 证书终止时间
	 */
	private String endDate;
	
	/**
	 * 主题CN项
	 */
	private String subjectCN;
	
	/**
	 * 证书公钥
	 */
	private String publicKey;
	
	/**
	 * 证书签名算法
	 */
	private String signAlg;
	
	private String businessNO;
	
	/**
	 * 证书序列号
	 */
	private String serial;

	public String getBusinessNO() {
		return businessNO;
	}

	public String getEndDate() {
		return endDate;
	}

	public CertDN getIssuer() {
		return issuer;
	}

	public String getPublicKey() {
		return publicKey;
	}

	public String getSerial() {
		return serial;
	}

	public String getSignAlg() {
		return signAlg;
	}

	public String getStartDate() {
		return startDate;
	}

	public CertDN getSubject() {
		return subject;
	}

	public String getSubjectCN() {
		return subjectCN;
	}

	public String getVersion() {
		return version;
	}

	public void setBusinessNO(String businessNO) {
		this.businessNO = businessNO;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public void setIssuer(CertDN issuer) {
		this.issuer = issuer;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setSignAlg(String signAlg) {
		this.signAlg = signAlg;
	}

	/**
	 * The date is stored exactly as given; nothing parses it or checks it against the end date.
	 */
	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public void setSubject(CertDN subject) {
		this.subject = subject;
	}

	/**
	 * Set on its own, apart from subject, so nothing keeps this value in step with the CN held in
	 * the subject CertDN.
	 */
	public void setSubjectCN(String subjectCN) {
		this.subjectCN = subjectCN;
	}

	public void setVersion(String version) {
		this.version = version;
	}

}
