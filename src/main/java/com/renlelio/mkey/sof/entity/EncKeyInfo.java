/*
 * Plain holder that passes its four strings through unchanged. Nothing here decodes encKey or
 * checks encKeyType, pfxCertPin or symAlg, so each arrives exactly as the code that fills it set
 * it.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 加密密钥信息：Base64 编码的加密私钥、其类型、PFX 口令与对称算法名
 */
public class EncKeyInfo {

	private String encKey;
	private String encKeyType;
	private String pfxCertPin;
	private String symAlg;

	public String getEncKey() {
		return encKey;
	}

	public void setEncKey(String encKey) {
		this.encKey = encKey;
	}

	public String getEncKeyType() {
		return encKeyType;
	}

	public void setEncKeyType(String encKeyType) {
		this.encKeyType = encKeyType;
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
}
