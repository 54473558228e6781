/*
 * Base result carrying a result code and a description, both Strings, which ElectronicSignResult
 * extends with the signing outputs.
 */
package com.symetor.cpc.sdkresultvo;

public class ResultVo {
	/**
	 * 返回码
	 */
	private String ResultCode;
	/**
	 * 返回描述信息
	 */
	private String ResultDesc;

	public String getResultDesc() {
		return ResultDesc;
	}

	public void setResultDesc(String resultDesc) {
		ResultDesc = resultDesc;
	}

	public String getResultCode() {
		return ResultCode;
	}

	public void setResultCode(String resultCode) {
		ResultCode = resultCode;
	}

}
