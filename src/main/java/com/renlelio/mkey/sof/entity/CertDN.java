/*
 * Plain holder of distinguished-name parts, filled and read through the accessors with no parsing.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 证书主题或颁发者：commonName 为通用名，CN 为国家名
 */
public class CertDN {

	private String commonName;
	private String ou;
	private String org;
	private String l;
	private String s;
	private String cn;
	private String email;

	public String getCommonName() {
		return commonName;
	}

	public void setCommonName(String commonName) {
		this.commonName = commonName;
	}

	/**
	 * The accessors for ou and cn are named getOU/setOU and getCN/setCN, so bean tools see the
	 * properties OU and CN rather than the field names.
	 */
	public String getOU() {
		return ou;
	}

	public void setOU(String ou) {
		this.ou = ou;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getL() {
		return l;
	}

	public void setL(String l) {
		this.l = l;
	}

	public String getS() {
		return s;
	}

	public void setS(String s) {
		this.s = s;
	}

	public String getCN() {
		return cn;
	}

	public void setCN(String cn) {
		this.cn = cn;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
