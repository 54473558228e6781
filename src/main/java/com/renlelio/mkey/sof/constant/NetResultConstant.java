/*
 * Translates result codes returned by the network service into the framework's own result codes.
 * Each constant pairs a four-digit string code with a Chinese description. transferSOFResultVo
 * reads the code from a NetResultVo and compares it with String.equals against a fixed subset of
 * these constants. For a matched code it copies the code and description of the paired
 * ResultCodeConstant into a new ResultVo, and any other code gets an unknown-error fallback. The
 * constants expose setters, so their code and description are mutable values that every caller
 * shares.
 */
package com.renlelio.mkey.sof.constant;

import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;
import com.renlelio.mkey.sof.utils.StringUtils;

/***
 * 移动证书服务框架网络服务结果码
 */
public enum NetResultConstant {

	/**
	 * transferSOFResultVo has no branch for "0000", so passing a success result to it yields the
	 * SAR_UNKNOWN_ERR fallback rather than a success code.
	 */
	NET_SUCCESS("0000","操作成功"),
	NET_PARAM_ERROR("0001","参数错误"),
	NET_OPR_FAILURE("0002","操作失败"),
	NET_TOKEN_VERIFY_FAILURE("0003","token验证失败"),
	NET_REPLY_DEFEND_FAILURE("0004","防重放校验失败"),
	NET_TIME_DIFF_LONG("0005","客户端与服务端时间相差太大"),
	NET_SMS_SEND_TOO_FREQUENT("0006","短信验证码发送过频繁"),
	NET_SMS_SEND_UPPER_LIMITED("0007","验证码超出同模板同号码天发送上限"),
	/**
	 * Declaration order does not follow code order: "9999" sits between "0007" and "0010", so
	 * ordinal() or values() order must not be read as code order.
	 */
	NET_SYS_ERROR("9999","系统异常"),
	/**
	 * From here, codes are grouped in tens by the object they concern, such as 001x for business,
	 * 002x for the soft key device and 003x for the application.
	 */
	NET_BUSI_NOT_EXISTS("0010","业务不存在"),
	NET_BUSI_DISABLE("0011","业务已停用"),
	NET_BUSI_CANCEL("0012","业务已注销"),
	NET_MKEY_NOT_EXISTS("0020","软密码设备不存在"),
	NET_MKEY_DISABLE("0021","软密码设备已停用"),
	NET_MKEY_CANCEL("0022","软密码设备已注销"),
	NET_APP_NOT_EXISTS("0030","应用不存在"),
	NET_APP_DISABLE("0031","应用已停用"),
	NET_APP_CANCEL("0032","应用已注销"),
	NET_CONT_NOT_EXISTS("0040","容器不存在"),
	NET_CERT_NOT_EXISTS("0050","证书信息不存在"),
	NET_CERT_FREEZE("0051","证书已冻结"),
	NET_CERT_REVOKE("0052","证书已吊销"),
	NET_REISSUE_MISMATCH("0053","不符合补办条件"),
	NET_BUSI_NAME_NOT_EXISTS("0060","业务用户名不存在"),
	NET_CERT_APPLY_NO_NOT_EXISTS("0070","证书申请配置项不存在"),
	NET_CERT_APPLY_NO_DISABLE("0071","证书申请配置项已停用"),
	NET_CERT_APPLY_NO_CANCEL("0072","证书申请配置项已注销"),
	NET_TERMINAL_NOT_EXISTS("0080", "终端信息不存在"),
	NET_APP_CHECK_FAILURE("0090","App验证失败"),
	NET_CONNECT_ENCEQUIP_FAILURE("0100","连接加密机失败"),
	NET_DECRYPT_FAILURE("0101","加密机解密失败"),
	NET_CA_NOT_EXISTS("0110","CA机构不存在"),
	NET_BUSI_ORDER_NOT_EXISTS("0130","业务计费订购关系不存在"),
	NET_BUSI_ORDER_EXPIRED("0131","业务计费订购关系已过期"),
	NET_ORDER_RELATIONSHIP_CAP_QUANTITY("0132","已达计费订购关系封顶数量"),
	NET_BUSI_ACCOUNT_NOT_EXISTS("0140","业务方账户不存在"),
	NET_BUSI_ACCOUNT_OVERDUE("0141","业务方账户已欠费"),
	NET_BUSI_ACCOUNT_NO_CANCEL("0142","业务方账户已注销"),
	NET_BUSI_ACCOUNT_NO_MONEY("0143","业务方账户余额不足"),
	NET_BUSI_ACCOUNT_DISABLE("0144","业务方账户已冻结"),
	NET_WHITE_LIST_CHECK_ERROR("0150", "白名单审核失败"),
	NET_USER_ID_ILLEGAL("0160","用户身份非法"),
	NET_USER_ID_NOT_AUDIT("0161","用户身份未审核"),
	NET_USER_ID_AUDIT_TIME_OUT("0162","用户身份审核已超时"),
	NET_APP_PRE_LICENSE_FAIL("0190","用户未预授权或预授权超时"),
	/**
	 * Of the 9xxx codes, only "9000" has a branch in transferSOFResultVo; "9001" to "9005" and
	 * "9999" fall through to the unknown-error fallback.
	 */
	NET_OVERTIME("9000","请求超时"),
	NET_GET_TOKEN_FAILURE("9001","接口请求token生成失败"),
	NET_BASE64_DECODE_FAILURE("9002","接口回参解base64出错"),
	NET_RESPONSE_NULL("9003","接口回参为null"),
	NET_JSON_TO_OBJECT_FAILURE("9004","接口回参转换实体类出错"),
	NET_PARAM_ADD_FAILURE("9005","接口请求参数添加失败");

	/**
	 * Compared as a string, so leading zeros matter: "0010" and "10" do not match.
	 */
	private String resultCode;
	private String resultDesc;

	NetResultConstant(String resultCode, String resultDesc) {
		this.resultCode = resultCode;
		this.resultDesc = resultDesc;
	}

	/**
	 * 转换服务框架resultVo对象
	 */
	public static ResultVo transferSOFResultVo(NetResultVo netResultVo){
		// Stays null unless the input is non-null with a non-empty code, so callers must handle a
		// null return.
		ResultVo resultVo = null;
		int sofResultCode;
		String sofResultDesc;
		if(netResultVo != null && !StringUtils.isEmpty(netResultVo.getResultCode())){
			String resultCode = netResultVo.getResultCode();
			resultVo = new ResultVo();
			// The fallback keeps the remote description inside parentheses after the
			// SAR_UNKNOWN_ERR text, for example "<unknown desc>(操作失败)" for code "0002".
			// StringBuilder.append writes "null" when the remote description is null.
			sofResultCode = ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode();
			sofResultDesc = new StringBuilder().append(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultDesc())
					.append("(").append(netResultVo.getResultDesc()).append(")").toString();
			// Token failure "0003" and App check failure "0090" both collapse into
			// SAR_BUSINESS_APP_ERR. Each matched branch overwrites both code and description, so
			// the remote description is dropped for every mapped code.
			if(NET_TOKEN_VERIFY_FAILURE.getResultCode().equals(resultCode) || NET_APP_CHECK_FAILURE.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_BUSINESS_APP_ERR.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_BUSINESS_APP_ERR.getResultDesc();
			}else if(NET_REPLY_DEFEND_FAILURE.getResultCode().equals(resultCode) || NET_TIME_DIFF_LONG.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_TIME_DIFF_LONG.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_TIME_DIFF_LONG.getResultDesc();
			}else if(NET_BUSI_NOT_EXISTS.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_BUSINESS_NOT_EXIST.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_BUSINESS_NOT_EXIST.getResultDesc();
			}else if(NET_BUSI_DISABLE.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_BUSINESS_LOCKED.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_BUSINESS_LOCKED.getResultDesc();
			}else if(NET_BUSI_CANCEL.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_BUSINESS_REVOKED.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_BUSINESS_REVOKED.getResultDesc();
			}else if(NET_MKEY_DISABLE.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_MKEY_LOCKED.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_MKEY_LOCKED.getResultDesc();
			}else if(NET_MKEY_CANCEL.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_MKEY_REVOKED.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_MKEY_REVOKED.getResultDesc();
			}else if(NET_MKEY_NOT_EXISTS.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_MKEY_NOT_EXISTS.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_MKEY_NOT_EXISTS.getResultDesc();
			}else if(NET_CERT_FREEZE.getResultCode().equals(resultCode)){//操作证书时，证书已冻结
				sofResultCode = ResultCodeConstant.SAR_CERT_LOCKED.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_CERT_LOCKED.getResultDesc();
			}else if(NET_CERT_REVOKE.getResultCode().equals(resultCode)){//证书吊销
				sofResultCode = ResultCodeConstant.SAR_CERT_REVOKED.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_CERT_REVOKED.getResultDesc();
			}else if(NET_CERT_APPLY_NO_NOT_EXISTS.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_CERT_APPLY_NO_NOT_EXISTS.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_CERT_APPLY_NO_NOT_EXISTS.getResultDesc();
			}else if(NET_CERT_APPLY_NO_DISABLE.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_CERT_APPLY_NO_STOP.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_CERT_APPLY_NO_STOP.getResultDesc();
			}else if(NET_CERT_APPLY_NO_CANCEL.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_CERT_APPLY_NO_CANLL.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_CERT_APPLY_NO_CANLL.getResultDesc();
			}else if(NET_APP_NOT_EXISTS.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_APPLICATION_NAME_NOT_EXISTS.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_APPLICATION_NAME_NOT_EXISTS.getResultDesc();
			}else if(NET_APP_DISABLE.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_APPLICATION_NAME_STOP.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_APPLICATION_NAME_STOP.getResultDesc();
			}else if(NET_APP_CANCEL.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_APPLICATION_NAME_CANLL.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_APPLICATION_NAME_CANLL.getResultDesc();
			}else if(NET_REISSUE_MISMATCH.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_CERT_NOT_FOUND.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_CERT_NOT_FOUND.getResultDesc();
			}else if(NET_CERT_NOT_EXISTS.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_CERT_NOT_FOUNT.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_CERT_NOT_FOUNT.getResultDesc();
			}else if(NET_BUSI_ORDER_NOT_EXISTS.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_BUSI_ORDER_NOT_EXISTS.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_BUSI_ORDER_NOT_EXISTS.getResultDesc();
			}else if(NET_BUSI_ORDER_EXPIRED.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_BUSI_ORDER_EXPIRED.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_BUSI_ORDER_EXPIRED.getResultDesc();
			}else if(NET_ORDER_RELATIONSHIP_CAP_QUANTITY.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_ORDER_RELATIONSHIP_CAP_QUANTITY.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_ORDER_RELATIONSHIP_CAP_QUANTITY.getResultDesc();
			}else if(NET_BUSI_ACCOUNT_NOT_EXISTS.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_BUSI_ACCOUNT_NOT_EXISTS.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_BUSI_ACCOUNT_NOT_EXISTS.getResultDesc();
			}else if(NET_BUSI_ACCOUNT_OVERDUE.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_BUSI_ACCOUNT_OVERDUE.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_BUSI_ACCOUNT_OVERDUE.getResultDesc();
			}else if(NET_BUSI_ACCOUNT_NO_CANCEL.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_BUSI_ACCOUNT_NO_CANCEL.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_BUSI_ACCOUNT_NO_CANCEL.getResultDesc();
			}else if(NET_BUSI_ACCOUNT_NO_MONEY.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_ACCOUT_BALANCE_INSUFFICIENT.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_ACCOUT_BALANCE_INSUFFICIENT.getResultDesc();
			}else if(NET_BUSI_ACCOUNT_DISABLE.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_ACCOUT_BLOCKED.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_ACCOUT_BLOCKED.getResultDesc();
			}else if(NET_WHITE_LIST_CHECK_ERROR.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_MOBILE_NOT_WHITE_LIST.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_MOBILE_NOT_WHITE_LIST.getResultDesc();
			}else if(NET_SMS_SEND_TOO_FREQUENT.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_SMS_CODE_FREQUENT.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_SMS_CODE_FREQUENT.getResultDesc();
			}else if(NET_SMS_SEND_UPPER_LIMITED.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_SMS_CODE_UPPER_LIMITED.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_SMS_CODE_UPPER_LIMITED.getResultDesc();
			}else if(NET_USER_ID_AUDIT_TIME_OUT.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_USER_ID_AUDIT_TIME_OUT.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_USER_ID_AUDIT_TIME_OUT.getResultDesc();
			}else if(NET_USER_ID_ILLEGAL.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_USER_ID_ILLEGAL.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_USER_ID_ILLEGAL.getResultDesc();
			}else if(NET_USER_ID_NOT_AUDIT.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_USER_ID_NOT_AUDIT.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_USER_ID_NOT_AUDIT.getResultDesc();
			}else if(NET_CA_NOT_EXISTS.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_CA_ORG_RESULTCODE.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_CA_ORG_RESULTCODE.getResultDesc();
			}else if(NET_OVERTIME.getResultCode().equals(resultCode)){
				sofResultCode = ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultCode();
				sofResultDesc = ResultCodeConstant.SAR_NET_CONNECT_TIMEOUT.getResultDesc();
			}
			// Reached only inside the non-null branch, so a returned ResultVo always carries both
			// a code and a description.
			resultVo.setResultCode(sofResultCode);
			resultVo.setResultDesc(sofResultDesc);		
		}
		return resultVo;
	}
	/**
	 * Returns the four-digit string that transferSOFResultVo compares against the incoming code.
	 */
	public String getResultCode() {
		return resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	/**
	 * Enum constants are single shared instances, so changing a code here changes matching in
	 * transferSOFResultVo for every caller in the JVM.
	 */
	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	/**
	 * Changes the text that callers read for this constant, everywhere in the JVM.
	 */
	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

}
