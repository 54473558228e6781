package com.renlelio.mkey.sof.constant;

/***
 * 算法名称与算法标识
 */
public class AlgorithmConstants {

	public static final int SGD_RSA = 0x00010000;
	public static final int SGD_SM2_1 = 0x00020100;
	// 门限签名（两方协同的 SM2）
	public static final int SGD_THRESHOLD = 0x00030100;

	public static final int SGD_SM3 = 0x00000001;
	public static final int SGD_SHA1 = 0x00000002;
	public static final int SGD_SHA256 = 0x00000004;

	public static final int SGD_SM4_ECB = 0x00000401;
	public static final int SGD_SM4_CBC = 0x00000402;

	/**
	 * "RSA" -> "RSA", "SM2_1" -> "SM2", "THRESHOLD" -> "THRESHOLD"; null for any other name.
	 */
	public static String getAsyNameByAsyAlgName(String asyAlgName) {
		if ("RSA".equals(asyAlgName)) {
			return "RSA";
		} else if ("SM2_1".equals(asyAlgName)) {
			return "SM2";
		} else if ("THRESHOLD".equals(asyAlgName)) {
			return "THRESHOLD";
		}
		return null;
	}

	/**
	 * The algorithm id of an asymmetric algorithm name; 0 for an unknown name.
	 */
	public static int getAsyAlgByAsyAlgName(String asyAlgName) {
		if ("RSA".equals(asyAlgName)) {
			return SGD_RSA;
		} else if ("SM2_1".equals(asyAlgName)) {
			return SGD_SM2_1;
		} else if ("THRESHOLD".equals(asyAlgName)) {
			return SGD_THRESHOLD;
		}
		return 0;
	}

	/**
	 * The digest of a signature algorithm: "SM3_SM2" -> SM3, "SHA1_RSA" -> SHA-1,
	 * "SHA256_RSA" -> SHA-256; 0 for an unknown name.
	 */
	public static int getHashAlgBySignAlgName(String signAlgName) {
		if ("SM3_SM2".equals(signAlgName)) {
			return SGD_SM3;
		} else if ("SHA1_RSA".equals(signAlgName)) {
			return SGD_SHA1;
		} else if ("SHA256_RSA".equals(signAlgName)) {
			return SGD_SHA256;
		}
		return 0;
	}

	/**
	 * The key algorithm of a signature algorithm: "SM3_SM2" -> "SM2", "SHA1_RSA" and "SHA256_RSA"
	 * -> "RSA"; null for any other name.
	 */
	public static String getAsyNameBySignAlgName(String signAlgName) {
		if ("SM3_SM2".equals(signAlgName)) {
			return "SM2";
		} else if ("SHA1_RSA".equals(signAlgName) || "SHA256_RSA".equals(signAlgName)) {
			return "RSA";
		}
		return null;
	}

	/**
	 * "SM4_ECB" and "SM4_CBC" -> their ids; 0 for any other name.
	 */
	public static int getSymmAlgBySymmAlgName(String symmAlgName) {
		if ("SM4_ECB".equals(symmAlgName)) {
			return SGD_SM4_ECB;
		} else if ("SM4_CBC".equals(symmAlgName)) {
			return SGD_SM4_CBC;
		}
		return 0;
	}
}
