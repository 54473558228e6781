/*
 * Carries the outcome of a certificate application. The status fields come from ResultVo, and the
 * fields here are filled by whoever builds the result, with null for any not set.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 证书申请结果：Base64 编码的签名证书、加密证书与申请单号
 */
public class ApplyCertResultVo extends ResultVo {

	private String signCert;
	private String encCert;
	private String applicationNo;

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

	public String getApplicationNo() {
		return applicationNo;
	}

	public void setApplicationNo(String applicationNo) {
		this.applicationNo = applicationNo;
	}
}
