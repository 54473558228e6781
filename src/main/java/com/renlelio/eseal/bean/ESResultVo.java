/*
 * Mutable result object carrying a code and description plus signing outputs: signature data,
 * certificate, seal tag, signed PDF path, two file codes, a certificate-exists flag and a
 * verification result. The accessors only get and set, and no rule links the fields to each other.
 */
package com.renlelio.eseal.bean;

public class ESResultVo {
	/**--返回码--**/
	private int resultCode;
	/**--返回描述--**/
	private String resultDesc;
	/**--用户签名--**/
	private String signData;
	/**--用户签名证书--**/
	private String signCert;
    private String signTag;
    private String pdfSignedFile;
    private String opdfFileCode;
    private String tpdfFileCode;
    /**
     * Because the boolean is named isExsitCert, its accessors are isExsitCert and setExsitCert,
     * and JavaBeans-style mapping sees the property as exsitCert.
     */
    private boolean isExsitCert;
    private String verfiResult;

	/**
	 * resultCode defaults to 0, the value of ES_OK_RESULTCODE, so an object that is never given a
	 * code reads as success.
	 */
	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public String getResultDesc() {
		return resultDesc;
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	public String getSignTag() {
		return signTag;
	}
	public String getSignData() {
		return signData;
	}
	public void setSignData(String signData) {
		this.signData = signData;
	}
	public String getSignCert() {
		return signCert;
	}
	public void setSignCert(String signCert) {
		this.signCert = signCert;
	}
	public void setSignTag(String signTag) {
		this.signTag = signTag;
	}

	public String getPdfSignedFile() {
		return pdfSignedFile;
	}

	public void setPdfSignedFile(String pdfSignedFile) {
		this.pdfSignedFile = pdfSignedFile;
	}

	public boolean isExsitCert() {
		return isExsitCert;
	}

	public void setExsitCert(boolean exsitCert) {
		isExsitCert = exsitCert;
	}

	public String getOpdfFileCode() {
		return opdfFileCode;
	}

	public void setOpdfFileCode(String opdfFileCode) {
		this.opdfFileCode = opdfFileCode;
	}

	public String getTpdfFileCode() {
		return tpdfFileCode;
	}

	public void setTpdfFileCode(String tpdfFileCode) {
		this.tpdfFileCode = tpdfFileCode;
	}

	public String getVerfiResult() {
		return verfiResult;
	}

	public void setVerfiResult(String verfiResult) {
		this.verfiResult = verfiResult;
	}
}
