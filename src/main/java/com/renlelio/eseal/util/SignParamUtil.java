/*
 * Builds a canonical string for signing from a parameter map, and checks request parameters before
 * signing. buildSignString sorts the keys and joins them as key=value pairs separated by &. Dates
 * are written as yyyyMMddHHmmss. User and Enterprise values are turned into field maps by toMap,
 * then rendered by calling buildSignString again. validateParams walks the sorted keys and returns
 * the first parameter error it finds, or success with normalized algorithm settings; it uses
 * isEmpty for blank strings.
 */
package com.renlelio.eseal.util;

import com.renlelio.eseal.bean.ESResultCodeConstant;
import com.renlelio.eseal.bean.ESResultVoInner;
import com.renlelio.mkey.sof.entity.Enterprise;
import com.renlelio.mkey.sof.entity.User;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 签名参数处理方法类
 */
 
public class SignParamUtil{
	
	/**
	 *
	 * <p>Description:验签字符串构建方法</p>
	 * @return String
	 */
	public static String buildSignString(Map<String,Object> params){
		// Stays empty unless the whole loop finishes, so any exception (for example a null params
		// map) makes the method return "".
		String signString = "";
		try{
			
			Set<String> keysSet = params.keySet();
			List<String> keysList = new ArrayList<String>(keysSet); 
			// Sorting makes the output independent of map order: {b=2, a="x"} gives "a=x&b=2".
			Collections.sort(keysList);
			//定义Date类型转字符串格式
		    SimpleDateFormat sdf = new  SimpleDateFormat("yyyyMMddHHmmss");
			//原文摘要串
			String plainStr = "";
			
			for(int i=0;i<keysList.size();i++){
				String key = keysList.get(i);
				//根据key从Map中取出对应的value
				Object value = params.get(keysList.get(i));
				// A null value still writes its pair with an empty value, e.g. "k=".
				if (value == null){
					//值为空时只拼接key
					plainStr +=  key + "=" + "";
				}else if (value.getClass()==String.class){
					// The literal strings "null" and "NULL" are left out entirely; no pair is
					// written for that key.
					if(value == null || value.equals("null") || value.equals("NULL")){
						continue;
					}
					
					plainStr += key + "=" + value + "";
				}else if (value.getClass()==Integer.class || value.getClass() ==int.class){
					plainStr += key + "=" + Integer.toString(((Integer)value).intValue());
				}else if (value.getClass() == Long.class || value.getClass() == long.class){
					plainStr += key + "=" + Long.toString(((Long)value).longValue());
				}else if (value.getClass() == Double.class || value.getClass() ==double.class){
					// Uses Java's default number text, so 2.0 becomes "2.0" and 1.5 becomes "1.5".
					plainStr += key + "=" + Double.toString(((Double)value).doubleValue());
				}else if (value.getClass() == Float.class || value.getClass() ==float.class){
					plainStr += key + "=" + Float.toString(((Float)value).floatValue());
				}else if (value.getClass() == Date.class){
					plainStr += key + "=" + sdf.format((Date)value);
				}else if (value.getClass() == User.class){
					// Logs a fixed marker message before the nested User is flattened.
					LogUtil.log("--------\u8fdb\u5165\u8f6c\u6362user\u65b9\u6cd5------->>", "\u8fdb\u5165\u8be5\u65b9\u6cd5");
				    //由User实体类生成Map
					Map<String,Object> userMap= toMap(value);
					//递归调用自己，进行签名字符串拼接
					plainStr += key + "=" + buildSignString(userMap);
				}else if (value.getClass() == Enterprise.class){
				
				    //由Enterprise实体类生成Map
					Map<String,Object> enterpriseMap= toMap(value);
					//递归调用自己，进行签名字符串拼接
					plainStr += key + "=" + buildSignString(enterpriseMap);
				}
				//防止多加一个&符号，判断key在数组的位置,若不是最后一个Key值，则+& 
				if (i != keysList.size() -1 ){
					// A nested object's own & separators are not escaped, so key u holding
					// {name=z, id=1} adds "u=id=1&name=z" to the outer string.
					plainStr += "&";
				}
			}
			signString = plainStr;
		}catch(Exception e){
			// The exception is printed and swallowed; callers get an empty or partial-free ""
			// result, never an exception.
			e.printStackTrace();
		}
		return signString;
	}
	/**
	 *  生成实体类Map
	 *
	 * @param object
	 * @return
	 */
	public static Map<String, Object> toMap(Object object) {
		Map<String,Object> map = new HashMap<String,Object>();
		LogUtil.log("--------\u8fdb\u5165\u5b9e\u4f53\u7c7b\u8f6cmap\u65b9\u6cd5------->>", "\u8fdb\u5165\u8be5\u65b9\u6cd5"+object);
		// A null object gives null, not an empty map; the log call above runs first either way.
		if(object == null){
			return null;
		}
		
	    // Reads only fields declared on the runtime class itself, not inherited ones; static
	    // fields are included. HashMap order does not matter because buildSignString sorts the
	    // keys.
	    Field[] fields = object.getClass().getDeclaredFields();  
	    try {  
	        for (int j= 0 ;j < fields.length; j++){
	            try {  
	            	//获取字段名称
	                Field f = object.getClass().getDeclaredField(fields[j].getName());  
	                // Lets private fields be read. If a single field fails, it is logged and
	                // skipped, and the rest are still mapped.
	                f.setAccessible(true);  
	                //获取该字段值
	                Object fieldValue = f.get(object);
	                //将字段名称作为键值，存入Map
	                map.put(fields[j].getName(), fieldValue);  
	            } catch (NoSuchFieldException e) {  
	            	LogUtil.log("--------\u8fdb\u5165\u5b9e\u4f53\u7c7b\u8f6cmap\u65b9\u6cd51------->>", "\u8fdb\u5165\u8be5\u65b9\u6cd5"+e.toString());
	                e.printStackTrace();  
	            } catch (IllegalArgumentException e) {  
	            	LogUtil.log("--------\u8fdb\u5165\u5b9e\u4f53\u7c7b\u8f6cmap\u65b9\u6cd52------->>", "\u8fdb\u5165\u8be5\u65b9\u6cd5"+e.toString());
	                e.printStackTrace();  
	            } catch (IllegalAccessException e) {  
	            	LogUtil.log("--------\u8fdb\u5165\u5b9e\u4f53\u7c7b\u8f6cmap\u65b9\u6cd53------->>", "\u8fdb\u5165\u8be5\u65b9\u6cd5"+e.toString());
	                e.printStackTrace();  
	            }  
	        }
	    } catch (SecurityException e) {  
	        e.printStackTrace();  
	        LogUtil.log("--------\u8fdb\u5165\u5b9e\u4f53\u7c7b\u8f6cmap\u65b9\u6cd5------->>", "\u8fdb\u5165\u8be5\u65b9\u6cd5"+e.toString());
	    }
	    return map;  
	} 
	
	/**
	 * 判断是否为空
	 */
	public static boolean isEmpty(String str){
		if (str == null || str.length() == 0){
			return true;
		}
		return false;
	}
	/**
	 *
	 * <p>Description: 接口参数判断</p>
	 */
	public static ESResultVoInner validateParams(Map<String,Object> params){
		// Starts as success; each failing check overwrites the code and returns at once.
		ESResultVoInner result  = new ESResultVoInner();
		//默认成功
		result.setResultCode(ESResultCodeConstant.ES_OK_RESULTCODE);
		result.setResultDesc(ESResultCodeConstant.ES_OK_RESULTDESC);
		
		//取出要比较的数值
		Set<String> keysSet = params.keySet();
		List<String> keysList = new ArrayList<String>(keysSet); 
		Collections.sort(keysList);
		// Sorted order decides which error is reported when several parameters are bad.
		for(int i=0;i<keysList.size();i++){
			//key:每一个字段名称       value：每一个字段值
			String key = keysList.get(i).trim();

			//根据key从Map中取出对应的value
			Object value = params.get(keysList.get(i));

			// Any null value fails the request, whatever its key.
			if(value == null){
				result.setResultCode(ESResultCodeConstant.ES_PARAM_ERROR_RESULTCODE);
				result.setResultDesc(ESResultCodeConstant.ES_PARAM_ERROR_RESULTDESC);
				return result;
			}else if(value.getClass() == String.class){
				String keyValue = (String)value;
				//userScene不允许为空
				if("userScene".equals(key) && "".equals(keyValue)){
					result.setResultCode(ESResultCodeConstant.ES_PARAM_ERROR_RESULTCODE);
					result.setResultDesc(ESResultCodeConstant.ES_PARAM_ERROR_RESULTDESC);
					return result;
				}
				if("algorithm".equals(key)){
					// Empty or RSA1024 gives RSA/1024, RSA2048 gives RSA/2048, and SM2 gives
					// SM2_1/256. The continue below skips the blank check, so an empty algorithm
					// is accepted.
					if(null == keyValue || "".equals(keyValue) || "RSA1024".equals(keyValue)){
						result.setAlgorithm("RSA");
						result.setAlgLen(1024);
					}else if("RSA2048".equals(keyValue)){
						result.setAlgorithm("RSA");
						result.setAlgLen(2048);
					}else if("SM2".equals(keyValue)){
						result.setAlgorithm("SM2_1");
						result.setAlgLen(256);
					}else{
						//非对称算法输入错误
						result.setResultCode(ESResultCodeConstant.ES_PARAM_ERROR_RESULTCODE);
						result.setResultDesc("\u8f93\u5165\u6570\u636e\u9519\u8bef\uff08\u975e\u5bf9\u79f0\u7b97\u6cd5\u8f93\u5165\u9519\u8bef\uff09");
						return result;
					}
					continue;
				}
				if("signAlg".equals(key)){
					// An empty signAlg defaults to SHA1_RSA instead of failing.
					if(null == keyValue || "".equals(keyValue) || "SHA1_RSA".equals(keyValue)){
						result.setSignAlg("SHA1_RSA");
						continue;
					}else if("SHA256_RSA".equals(keyValue) || "SM3_SM2".equals(keyValue)){
						result.setSignAlg(keyValue);
						continue;
					}else{
						//签名算法输入错误
						result.setResultCode(ESResultCodeConstant.ES_PARAM_ERROR_RESULTCODE);
						result.setResultDesc("\u8f93\u5165\u6570\u636e\u9519\u8bef\uff08\u7b7e\u540d\u7b97\u6cd5\u8f93\u5165\u9519\u8bef\uff09");
						return result;
					}
				}
				// Every other string parameter must be non-empty. Non-string values pass once they
				// are non-null.
				if(isEmpty(keyValue)){
					result.setResultCode(ESResultCodeConstant.ES_PARAM_ERROR_RESULTCODE);
					result.setResultDesc(ESResultCodeConstant.ES_PARAM_ERROR_RESULTDESC);
					return result;
				}
			}
		}
		// The algorithm fields on the result are set only when the matching keys were present.
		return result;
	}
}
