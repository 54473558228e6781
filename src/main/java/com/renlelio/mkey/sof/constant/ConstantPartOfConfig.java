package com.renlelio.mkey.sof.constant;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 配置文件（app_config）中移动证书框架的配置项；缺少的配置项为 null
 */
public class ConstantPartOfConfig {

	private static final ResourceBundle CONFIG = ResourceBundle.getBundle("app_config", Locale.ENGLISH);

	// "1" 显示加载框
	public static String view_switch = value("view_switch");

	// PIN 重试次数
	public static String pin_retry_times = value("pin_retry_times");

	// 证书平台地址
	public static String cert_server_url = value("cert_server_url");

	private static String value(String key) {
		return CONFIG.containsKey(key) ? CONFIG.getString(key) : null;
	}
}
