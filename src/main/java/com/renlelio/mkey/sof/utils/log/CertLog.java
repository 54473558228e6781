package com.renlelio.mkey.sof.utils.log;

import com.renlelio.mkey.sof.utils.Logger;

/**
 * 证书操作日志
 */
public class CertLog {

	/**
	 * Records one operation: the app and container it ran on, the caller's tag, the operation
	 * (OperationConstant), its status (1 success, 2 failure) and the result code (hex) and text.
	 */
	public static void record(String appId, String container, String tag, int opType, int status, String code, String desc) {
		Logger.e("CertLog", appId + "|" + container + "|" + tag + "|" + opType + "|" + status + "|" + code + "|" + desc);
	}
}
