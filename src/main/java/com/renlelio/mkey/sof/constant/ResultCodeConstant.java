/*
 * Lists the result codes of the mobile certificate service framework, each pairing an int value
 * with a Chinese description. Callers return or compare getResultCode() as a plain int;
 * getResultDesc() supplies the text shown with it.
 */
package com.renlelio.mkey.sof.constant;

/***
 * 移动证书服务框架结果码
 */
public enum ResultCodeConstant {

	/**
	 * SAR_OK is 0; every other code is 0x0B0000xx. The e-seal SDK (ESealUtils.toEsResultVo) maps
	 * the codes it knows by value, so those values are fixed by it; a code it does not list
	 * reaches it as an inner error with this description.
	 */
	SAR_OK(0x00000000, "操作成功"),
	/**
	 * The values are not contiguous (01, 05, 08, 09, 11, …). Turning an int back into a constant
	 * therefore means searching by value; ordinal() cannot be used.
	 */
	SAR_UNKNOWN_ERR(0x0B000001, "未知错误"),
	SAR_NOT_INITIALIZE(0x0B000005, "未初始化"),
	SAR_IN_DATA_ERR(0x0B000008, "输入数据错误"),
	SAR_IN_DATA_LEN_ERR(0x0B000009, "输入数据长度错误"),
	/**
	 * These two neighbouring values, 0x0B000011 and 0x0B000012, carry different descriptions. The
	 * description attached to a value is what reaches the caller, whatever the constant's name.
	 */
	SAR_CERT_NOT_FOUNT(0x0B000011, "证书信息不存在"),
	SAR_CERT_NOT_FOUND(0x0B000012, "不符合补办条件"),
	SAR_BUSINESS_APP_ERR(0x0B000013, "业务客户端非法"),
	SAR_BUSINESS_NOT_EXIST(0x0B000014, "业务不存在"),
	SAR_BUSINESS_LOCKED(0x0B000015, "业务已停用"),
	SAR_BUSINESS_REVOKED(0x0B000016, "业务已注销"),
	SAR_CERT_EXIST(0x0B000019, "证书已存在"),
	SAR_CERT_NOT_EXIST(0x0B00001A, "证书不存在"),
	SAR_CERT_APPLY_FAILED(0x0B00001B, "证书申请失败"),
	SAR_CERT_REAPPLY_FAILED(0x0B00001C, "证书补办失败"),
	SAR_CERT_UPDATE_FAILED(0x0B00001D, "证书更新失败"),
	SAR_CERT_DELAY_FAILED(0x0B00001E, "证书延期失败"),
	SAR_CERT_UPDATE_USER_INFO_FAILED(0x0B00001F, "个人证书信息变更失败"),
	SAR_CERT_UPDATE_ENT_INFO_FAILED(0x0B000020, "企业证书信息变更失败"),
	SAR_CERT_SAVE_FAILED(0x0B000021, "证书保存失败"),
	SAR_CSR_GEN_FAILED(0x0B000022, "CSR生成失败"),
	SAR_CERT_EXPORT_FAILED(0x0B000023, "证书导出失败"),
	SAR_CERT_INFO_GET_FAILED(0x0B000024, "证书信息获取失败"),
	SAR_CERT_EXT_INFO_GET_FAILED(0x0B000025, "证书扩展信息获取失败"),
	/**
	 * The three "operation not finished" codes (0x26 to 0x28) match the pending-change flags
	 * UPDATE_CERT, DELAY_CERT and UPDATE_CERT_INFO that a container can hold.
	 */
	SAR_CERT_UPDATE_OPR_NOT_UNFIN(0x0B000026, "证书更新操作未完成"),
	SAR_CERT_DELAY_OPR_NOT_UNFIN(0x0B000027, "证书延期操作未完成"),
	SAR_CERT_UPDATE_INFO_OPR_NOT_UNFIN(0x0B000028, "证书信息变更操作未完成"),
	SAR_CERT_LOCKED(0x0B000029, "证书已冻结"),
	SAR_CERT_REVOKED(0x0B00002A, "证书已吊销"),
	SAR_PIN_VERIFY_FAILED(0x0B00002C, "PIN码校验失败"),
	SAR_PIN_LOCKED(0x0B00002D, "PIN码已锁定"),
	SAR_NET_CONNECT_TIMEOUT(0x0B000030, "网络连接超时"),
	SAR_SIGNATURE_FAILED(0x0B000031, "签名失败"),
	SAR_SIGNATURE_VERIFY_FAILED(0x0B000032, "验证签名失败"),
	SAR_CERT_APPLY_NO_NOT_EXISTS(0x0B00003A, "证书申请配置项不存在"),
	SAR_CERT_APPLY_NO_STOP(0x0B00003B, "证书申请配置项已停用"),
	SAR_CERT_APPLY_NO_CANLL(0x0B00003C, "证书申请配置项已注销"),
	SAR_APPLICATION_NAME_NOT_EXISTS(0x0B00003D, "应用不存在"),
	SAR_APPLICATION_NAME_STOP(0x0B00003E, "应用已停用"),
	SAR_APPLICATION_NAME_CANLL(0x0B00003F, "应用已注销"),
	SAR_MKEY_NOT_EXISTS(0x0B000040, "软密码设备不存在"),
	SAR_MKEY_LOCKED(0x0B000041, "软密码设备已停用"),
	SAR_MKEY_REVOKED(0x0B000042, "软密码设备已注销"),
	/**
	 * A user cancelling an operation is reported through this ordinary failure code (0x0B000048),
	 * so it arrives as a failure like any other.
	 */
	SAR_USER_CANCEL_OPERATION_RESULTCODE(0x0B000048, "用户取消操作"),
	SAR_BUSI_ORDER_NOT_EXISTS(0x0B000049, "业务计费订购关系不存在"),
	SAR_BUSI_ORDER_EXPIRED(0x0B00004A, "业务计费订购关系已过期"),
	SAR_ORDER_RELATIONSHIP_CAP_QUANTITY(0x0B00004B, "已达计费订购关系封顶数量"),
	SAR_BUSI_ACCOUNT_NOT_EXISTS(0x0B00004C, "业务方账户不存在"),
	SAR_BUSI_ACCOUNT_OVERDUE(0x0B00004D, "业务方账户已欠费"),
	SAR_BUSI_ACCOUNT_NO_CANCEL(0x0B00004E, "业务方账户已注销"),
	SAR_ACCOUT_BALANCE_INSUFFICIENT(0x0B00004F, "业务方账户余额不足"),
	SAR_ACCOUT_BLOCKED(0x0B000050, "业务方账户已冻结"),
	SAR_MOBILE_NOT_WHITE_LIST(0x0B000051, "手机号不在白名单中"),
	SAR_SMS_CODE_FREQUENT(0x0B000052, "短信验证码发送过频繁"),
	SAR_SMS_CODE_UPPER_LIMITED(0x0B000053, "验证码超出当天发送上限"),
	SAR_USER_ID_ILLEGAL(0x0B000054, "用户身份非法"),
	SAR_CA_ORG_RESULTCODE(0x0B000055, "CA机构不存在"),
	SAR_TIME_DIFF_LONG(0x0B000056, "客户端与服务端时间相差太大"),
	SAR_USER_ID_NOT_AUDIT(0x0B000057, "用户身份未审核"),
	SAR_USER_ID_AUDIT_TIME_OUT(0x0B000058, "用户身份审核已超时");

	/**
	 * Both fields are final and are set only by the constructor, so every constant keeps a fixed
	 * value and text.
	 */
	private final int resultCode;
	private final String resultDesc;

	ResultCodeConstant(int resultCode, String resultDesc) {
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
	}

	/**
	 * The enum offers no lookup from an int back to a constant. Code that receives a raw result
	 * compares it against getResultCode() of the constants it expects.
	 */
	public int getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}
}
