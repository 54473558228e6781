/*
 * Mutable static settings shared across the SDK: scenario and file type codes, the
 * handwriting-sign request code, flags for initialisation and certificate presence, and a working
 * file path.
 */
package com.symetor.cpc.sdkresultvo;

/**
 * 配置内容
 * 
 */
public class Constant {
	/**
	 * 业务场景
	 */
	public static int signatureType=1;
	public static String personal="personal";
	public static String enterprise="enterprise ";
	/**
	 * 文件类型
	 */
	public static int fileType=1;
	/**
	 * 手写签名回调码
	 */
	public static final int HANDWRITESIGNCODE=1001;
	/**是否初始化
	 *
	 */
	public static boolean isInit= false;
	/**是否存在证书
	 *
	 */
	public static boolean isExsitCert= false;
	/**
	 * 业务中间文件存放路径
	 */
	public static String filePath="data/data/ccit/files/";



}
