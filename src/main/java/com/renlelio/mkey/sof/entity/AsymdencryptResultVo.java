/*
 * Adds the decrypted text to the inherited status; it stays null until set.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 私钥解密结果：成功时 plainData 为解密所得的原文
 */
public class AsymdencryptResultVo extends ResultVo {

	private String plainData;

	public String getPlainData() {
		return plainData;
	}

	public void setPlainData(String plainData) {
		this.plainData = plainData;
	}
}
