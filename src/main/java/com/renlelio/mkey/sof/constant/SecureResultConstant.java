/*
 * Lists the result codes that the cryptographic device interface returns, each with a Chinese
 * description; the device returns these codes as plain ints.
 */
package com.renlelio.mkey.sof.constant;

/***
 * 密码设备结果码（设备接口的返回值）
 */
public enum SecureResultConstant {

	/**
	 * Only SAR_OK (0) is shared with the framework's ResultCodeConstant. Device failures are
	 * 0x0A0000xx and framework failures 0x0B0000xx, so the two sets never otherwise collide.
	 */
	SAR_OK(0x00000000, "成功"),
	SAR_FAIL(0x0A000001, "失败"),
	SAR_NOTSUPPORTYETERR(0x0A000003, "不支持的服务"),
	SAR_INVALIDHANDLEERR(0x0A000005, "无效的句柄"),
	SAR_INVALIDPARAMERR(0x0A000006, "无效的参数"),
	SAR_KEYNOTFOUNTERR(0x0A00001B, "密钥未发现"),
	SAR_CERTNOTFOUNTERR(0x0A00001C, "证书未发现"),
	SAR_BUFFER_TOO_SMALL(0x0A000020, "缓冲区不足"),
	SAR_PIN_INCORRECT(0x0A000024, "PIN不正确"),
	SAR_PIN_LOCKED(0x0A000025, "PIN已锁死"),
	SAR_PIN_INVALID(0x0A000026, "PIN无效");

	private final int resultCode;
	private final String resultDesc;

	SecureResultConstant(int resultCode, String resultDesc) {
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
	}

	public int getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}
}
