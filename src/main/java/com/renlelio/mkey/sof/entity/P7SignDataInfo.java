/*
 * Groups the three parts taken from a PKCS#7 signed message: the signature, the signed content and
 * the signer certificate. Each is held as text with no checks.
 */
package com.renlelio.mkey.sof.entity;

/**
 * PKCS#7 签名数据解析结果，各项为 Base64 编码
 */
public class P7SignDataInfo {

	private String signBlob;
	private String plainData;
	private String cert;

	public String getSignBlob() {
		return signBlob;
	}

	public void setSignBlob(String signBlob) {
		this.signBlob = signBlob;
	}

	public String getPlainData() {
		return plainData;
	}

	public void setPlainData(String plainData) {
		this.plainData = plainData;
	}

	public String getCert() {
		return cert;
	}

	public void setCert(String cert) {
		this.cert = cert;
	}
}
