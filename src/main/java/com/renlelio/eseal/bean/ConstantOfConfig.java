/*
 * Copies each configuration value out of ConfigManager into a public static String when this class
 * is first loaded, so the first access to any field also loads app_config. Each value is read
 * once; a key missing from the bundle leaves its field null.
 */
package com.renlelio.eseal.bean;

/**
 * 配置文件中的配置项
 */
public class ConstantOfConfig {

	// 根请求地址
	public static String base_url = ConfigManager.getInstance().getValueFormFile("interface_url");

	public static String sdk_version = ConfigManager.getInstance().getValueFormFile("sdk_version");

	// 网络过时时间
	public static String net_overtime = ConfigManager.getInstance().getValueFormFile("net_overtime");

	public static String biopsy_url = ConfigManager.getInstance().getValueFormFile("biopsy_url");

	public static String branch_num = ConfigManager.getInstance().getValueFormFile("branch_num");

	public static String pin_cache_length = ConfigManager.getInstance().getValueFormFile("pin_cache_length");

	public static String view_switch = ConfigManager.getInstance().getValueFormFile("view_switch");

	public static String net_switch = ConfigManager.getInstance().getValueFormFile("net_switch");

}
