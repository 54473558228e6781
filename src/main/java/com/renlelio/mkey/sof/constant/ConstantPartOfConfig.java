package com.renlelio.mkey.sof.constant;

import com.renlelio.eseal.bean.ConfigManager;

/**
 * 配置文件（app_config）中移动证书框架的配置项；缺少的配置项为 null
 */
public class ConstantPartOfConfig {

	// "1" 显示加载框
	public static String view_switch = ConfigManager.getInstance().getValueFormFile("view_switch");

	// PIN 重试次数
	public static String pin_retry_times = ConfigManager.getInstance().getValueFormFile("pin_retry_times");

	// 证书平台地址
	public static String cert_server_url = ConfigManager.getInstance().getValueFormFile("cert_server_url");
}
