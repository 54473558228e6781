package com.renlelio.mkey.sof.constant;

/***
 * 移动证书服务框架参数常量
 */
public class ParamConstant {

	/**
	 * PIN modes. They travel in the same parameter as a PIN itself, so they are words that no PIN
	 * entry gives: WITHOUT_NO_CACHE asks the user, WITHOUT_CACHE uses the cached PIN while it lasts.
	 */
	public static final String PIN_TYPE_WITHOUT_CACHE = "PIN_TYPE_WITHOUT_CACHE";
	public static final String PIN_TYPE_WITHOUT_NO_CACHE = "PIN_TYPE_WITHOUT_NO_CACHE";
	public static final String PIN_TYPE_WITH_NO_CACHE = "PIN_TYPE_WITH_NO_CACHE";

	/**
	 * 设备初始PIN
	 */
	public static final String MKeyDefultPin = "123456";

	/**
	 * 白名单审核通过标识（平台返回的 checkMark）
	 */
	public static final String ADOPT = "1";

	/**
	 * A container's certificate change flag; a new row holds 0, no change pending. The other values
	 * mark an operation begun and not finished.
	 */
	public static final int SUCESS = 0;
	public static final int UPDATE_CERT = 1;
	public static final int UPDATE_CERT_INFO = 2;
	public static final int DELAY_CERT = 3;
}
