/*
 * Holds the result code and description of the most recent operation in shared static fields.
 */
package com.renlelio.mkey.sof.constant;

/***
 * 最近一次操作的结果码与结果描述
 */
public class ProcessCode {

	public static int resultCode;

	public static String resultDesc;
}
