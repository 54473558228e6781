/*
 * Numeric identifiers for the mobile-certificate framework's service operations, grouped by
 * hundreds: 101xx certificate management, 102xx signing and verification, 103xx key agreement,
 * 104xx encryption and envelopes, 105xx PIN handling. The fields are public static but not final,
 * so any code can reassign them, and they are not constant expressions, so they cannot be used as
 * switch case labels.
 */
package com.renlelio.mkey.sof.constant;

/***
 * 手机证书框架服务接口名称
 */
public class OperationConstant {

	public static int GET_EXTERNAL_CERT_BASE = 10100;
	public static int GET_EXTERNAL_CERT_OID = 10101;
	public static int IMPORT_CERT_TRUST_TYPE = 10111;
	public static int VERIFY_CERT_EFFECTION = 10112;
	/**
	 * Declaration order is not numeric: 10131 and 10132 appear before 10121 and 10122.
	 */
	public static int APPLY_USER_CERT = 10131;
	public static int APPLY_ENTERPRISE_CERT = 10132;
	public static int GENERATE_USER_CSR = 10121;
	public static int GENERATE_ENTERPRISE_CSR = 10122;
	public static int UPDATE_CERT = 10141;
	public static int EXTEND_CERT = 10142;
	public static int REISSUE_USER_CERT = 10151;
	public static int REISSUE_ENTERPRISE_CERT = 10152;
	public static int UPDATE_USER_INFO = 10161;
	public static int UPDATE_ENTERPRISE_INFO = 10162;
	public static int UPDATE_CERT_STATUS = 10171;
	public static int SAVE_CERT = 10172;
	public static int EXPORT_SIGNATURE_CERT = 10181;
	public static int EXPORT_ENCRYPT_CERT = 10182;
	public static int GET_CERT_BASE_INFO = 10191;
	public static int GET_CERT_OID_INFO = 10192;
	/**
	 * Signing operations come in pairs, each odd value creating a signature and the next even
	 * value verifying it, for example 10207 and 10208.
	 */
	public static int P1_SIGNATURE = 10201;
	public static int VERIFY_P1_SIGNATURE = 10202;
	public static int P7_ATTACHED_SIGNATURE = 10203;
	public static int VERIFY_P7_ATTACHED_SIGNATURE = 10204;
	public static int P7_DETACHED_SIGNATURE = 10205;
	public static int VERIFY_P7_DETACHED_SIGNATURE = 10206;
	public static int P1_FILE_SIGNATURE = 10207;
	public static int VERIFY_P1_FILE_SIGNATURE = 10208;
	public static int P7_ATTACHED_FILE_SIGNATURE = 10209;
	public static int VERIFY_P7_ATTACHED_FILE_SIGN = 10210;
	public static int P7_DETACHED_FILE_SIGNATURE = 10211;
	public static int VERIFY_P7_DETACHED_FILE_SIGN = 10212;
	public static int ENCRYPT_KEY_AGREEMENT = 10301;
	public static int IMPORT_SESSION_KEY = 10302;
	/**
	 * 10401 to 10409 are consecutive, with encryption on odd values and the matching decryption on
	 * the next even value up to 10406.
	 */
	public static int ENCRYPT_DATA = 10401;
	public static int DECRYPT_DATA = 10402;
	public static int ENCRYPT_FILE = 10403;
	public static int DECRYPT_FILE = 10404;
	public static int PUBLIC_KEY_ENCRYPT = 10405;
	public static int PRIVATE_KEY_DECRYPT = 10406;
	public static int ENCAP_P7_ENVELOP = 10407;
	public static int ANALYZE_P7_ENVELOP = 10408;
	public static int ANALYZE_P7_SIGN_DATA = 10409;
	public static int FORGET_PIN = 10501;
	public static int MODIFY_PIN = 10502;
	
}
