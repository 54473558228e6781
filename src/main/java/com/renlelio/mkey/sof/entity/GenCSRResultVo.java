/*
 * Carries a generated CSR and its application number back to callers. The result code and
 * description come from ResultVo.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 生成 CSR 结果：Base64 编码的 CSR 与申请单号
 */
public class GenCSRResultVo extends ResultVo {

	private String csr;
	private String applicationNo;

	public String getCsr() {
		return csr;
	}

	public void setCsr(String csr) {
		this.csr = csr;
	}

	public String getApplicationNo() {
		return applicationNo;
	}

	public void setApplicationNo(String applicationNo) {
		this.applicationNo = applicationNo;
	}
}
