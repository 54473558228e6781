/*
 * Loads every key/value pair of the app_config resource bundle into a static Hashtable and answers
 * lookups by key from it. A lazily created, synchronized singleton triggers the first load in its
 * constructor. Both getters reload the table when it is still null, and a key that is absent from
 * the bundle yields null.
 */
package com.renlelio.eseal.bean;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 配置项管理类
 */
public class ConfigManager {

	/**
	 * 定义常量
	 */
	public static final String INTERFACE_URL = "interface_url";

	public static final String SDK_VERSION = "sdk_version";

	public static final String NET_OVERTIME = "net_overtime";// 网络连接超时时间

	public static final String BIOPSY_URL = "biopsy_url";

	public static final String BRANCH_NUM = "branch_num";

	public static final String PIN_CACHE_LENGTH = "pin_cache_length";

	public static final String VIEW_SWITCH = "view_switch";

	public static final String NET_SWITCH = "net_switch";

	private static ConfigManager singleton;

	/**
	 * Static, so it is shared by every caller; each initConfig call replaces it with a fresh table
	 * before copying entries in.
	 */
	private static Hashtable<String, String> confAttris;

	private ConfigManager() {
		initConfig();
	}

	public static synchronized ConfigManager getInstance() {
		if (singleton == null) {
			singleton = new ConfigManager();
		}
		return singleton;
	}

	/**
	 * 获取配置项数据
	 */
	private void initConfig() {
		// getBundle sits outside the try, so a missing app_config bundle throws out of the
		// constructor and leaves confAttris null; ENGLISH picks the localized variant looked up.
		ResourceBundle resourceBundle = ResourceBundle.getBundle("app_config", Locale.ENGLISH);
		confAttris = new Hashtable<String, String>();

		try {
			Enumeration<String> keys = resourceBundle.getKeys();
			while (keys.hasMoreElements()) {
				String key = keys.nextElement();
				String value = resourceBundle.getString(key);
				confAttris.put(key, value);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取配置项集合
	 */
	public Hashtable<String, String> getConfAttris() {
		if (confAttris == null) {
			initConfig();
		}
		return confAttris;
	}

	/**
	 * 通过key 获取配置值
	 * 
	 * @param key
	 */
	public String getValueFormFile(String key) {
		if (confAttris == null) {
			initConfig();
		}
		return confAttris.get(key);
	}

}
