package com.renlelio.mkey.sof.utils;

import com.renlelio.eseal.util.SignParamUtil;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.entity.ResultVo;

import java.nio.charset.Charset;
import java.util.Map;
import java.util.TreeMap;

/**
 * 字符串与接口参数工具; isEmpty is SignParamUtil's
 */
public class StringUtils extends SignParamUtil {

	/**
	 * The bytes of str in the named charset; null for null.
	 */
	public static byte[] toBytes(String str, String charset) {
		return str == null ? null : str.getBytes(Charset.forName(charset));
	}

	/**
	 * 接口参数校验. A null value or an empty string is refused with SAR_IN_DATA_ERR, an empty byte
	 * array with SAR_IN_DATA_LEN_ERR; the description names the first refused key in key order.
	 * Any other value passes, and the result is SAR_OK.
	 */
	public static ResultVo checkParams(Map<String, Object> params) {
		ResultVo resultVo = new ResultVo();
		ResultCodeConstant result = ResultCodeConstant.SAR_OK;
		String refusedKey = null;
		for (Map.Entry<String, Object> entry : new TreeMap<String, Object>(params).entrySet()) {
			Object value = entry.getValue();
			if (value == null || (value instanceof String && isEmpty((String) value))) {
				result = ResultCodeConstant.SAR_IN_DATA_ERR;
			} else if (value instanceof byte[] && ((byte[]) value).length == 0) {
				result = ResultCodeConstant.SAR_IN_DATA_LEN_ERR;
			} else {
				continue;
			}
			refusedKey = entry.getKey();
			break;
		}
		resultVo.setResultCode(result.getResultCode());
		resultVo.setResultDesc(refusedKey == null ? result.getResultDesc() : result.getResultDesc() + "(" + refusedKey + ")");
		return resultVo;
	}
}
