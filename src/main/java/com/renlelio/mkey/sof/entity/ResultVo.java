/*
 * The base result type, an int code plus a text description. A fresh instance reads code 0 and a
 * null description; StringUtils.checkParams fills both from ResultCodeConstant.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 服务框架操作结果：结果码（0 为成功）与结果描述
 */
public class ResultVo {

	private int resultCode;
	private String resultDesc;

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}
}
