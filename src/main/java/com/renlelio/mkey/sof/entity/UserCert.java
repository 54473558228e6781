/*
 * Groups one business user's certificates with that user's number and name. MKey.getUserList
 * returns one of these for the current app, and getAllUserList returns one per app. The setter
 * stores the given list itself.
 */
package com.renlelio.mkey.sof.entity;

import java.util.List;

/**
 * 一个业务用户的证书列表
 */
public class UserCert {

	private List<CertInfo> certList;
	private String businessNO;
	private String businessUserName;

	public List<CertInfo> getCertList() {
		return certList;
	}

	public void setCertList(List<CertInfo> certList) {
		this.certList = certList;
	}

	public String getBusinessNO() {
		return businessNO;
	}

	public void setBusinessNO(String businessNO) {
		this.businessNO = businessNO;
	}

	public String getBusinessUserName() {
		return businessUserName;
	}

	public void setBusinessUserName(String businessUserName) {
		this.businessUserName = businessUserName;
	}
}
