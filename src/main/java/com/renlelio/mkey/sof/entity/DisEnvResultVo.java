/*
 * Adds the opened text to the inherited code and description; it is null whenever opening fails.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 解数字信封结果：成功时 plainData 为信封中的原文
 */
public class DisEnvResultVo extends ResultVo {

	private String plainData;

	public String getPlainData() {
		return plainData;
	}

	public void setPlainData(String plainData) {
		this.plainData = plainData;
	}
}
