/*
 * Plain holder for one file in a batch signing: a file id, the PDF digest, a PDF file flag and the
 * resulting signature, each reached through a getter and setter with no checks.
 */
package com.symetor.cpc.sdkresultvo;

public class BatchSignModel {
	/**
	 * pdf摘要值
	 */
	private String pdfHash;
	/**
	 * 文件id
	 */
	private String Id;
	/**
	 * pdf文件标记
	 */
	private String pdfFileFlag;
	/**
	 * 电子签名
	 */
	private String sign;
	
	public String getPdfHash() {
		return pdfHash;
	}
	public void setPdfHash(String pdfHash) {
		this.pdfHash = pdfHash;
	}
	public String getPdfFileFlag() {
		return pdfFileFlag;
	}
	public void setPdfFileFlag(String pdfFileFlag) {
		this.pdfFileFlag = pdfFileFlag;
	}

	public String getSign() {
		return sign;
	}
	public void setSign(String sign) {
		this.sign = sign;
	}
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
}
