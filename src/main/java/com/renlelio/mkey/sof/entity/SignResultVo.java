/*
 * Extends ResultVo with the signature value and signing certificate, delivered to callers through
 * SignDataCallBack once signing finishes.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 签名结果：Base64 编码的签名值与签名证书
 */
public class SignResultVo extends ResultVo {

	private String signData;
	private String cert;

	public String getSignData() {
		return signData;
	}

	public void setSignData(String signData) {
		this.signData = signData;
	}

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}
}
