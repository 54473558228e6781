package com.renlelio.mkey.sof.utils.log;

import com.renlelio.mkey.sof.utils.Logger;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 证书操作日志；记录保存在内存中，由 LogTimeUploadService 定时上传
 */
public class CertLog {

	private static final List<Map<String, Object>> RECORDS = new ArrayList<Map<String, Object>>();

	/**
	 * Records one operation: the app and container it ran on, the caller's tag, the operation
	 * (OperationConstant), its status (1 success, 2 failure) and the result code (hex) and text.
	 */
	public static void record(String appId, String container, String tag, int opType, int status, String code, String desc) {
		Logger.e("CertLog", appId + "|" + container + "|" + tag + "|" + opType + "|" + status + "|" + code + "|" + desc);
		Map<String, Object> log = new LinkedHashMap<String, Object>();
		log.put("time", System.currentTimeMillis());
		log.put("appId", appId);
		log.put("container", container);
		log.put("tag", tag);
		log.put("opType", opType);
		log.put("status", status);
		log.put("code", code);
		log.put("desc", desc);
		synchronized (RECORDS) {
			RECORDS.add(log);
		}
	}

	/** Removes and returns the records not yet uploaded. */
	public static List<Map<String, Object>> take() {
		synchronized (RECORDS) {
			List<Map<String, Object>> logs = new ArrayList<Map<String, Object>>(RECORDS);
			RECORDS.clear();
			return logs;
		}
	}

	/** Puts back records whose upload failed, ahead of the newer ones. */
	public static void restore(List<Map<String, Object>> logs) {
		synchronized (RECORDS) {
			RECORDS.addAll(0, logs);
		}
	}
}
