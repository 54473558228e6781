package com.renlelio.eseal.bean;

/**
 * Plain holder of a person's details for a personal certificate, the counterpart of
 * ESEnterpriseInfo, with no validation. Every String field starts as null, and cardType and gender
 * start at 0 until set. ESealUtils.toUser copies each field into the key library's User.
 */
public class ESUserInfo {

	private String userName;
	private int cardType;
	private String cardNo;
	private String mobile;
	private String address;
	private String zipcode;
	private String email;
	private int gender;
	private String province;
	private String city;
	private String unit;
	private String org;
	private String country;

	public String getUserName() {
		return userName;
	}
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public int getCardType() {
		return cardType;
	}
	public void setCardType(int cardType) {
		this.cardType = cardType;
	}
	public String getCardNo() {
		return cardNo;
	}
	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getAddress() {
		return address;
	}
	public String getZipcode() {
		return zipcode;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public int getGender() {
		return gender;
	}
	public String getProvince() {
		return province;
	}
	public String getCity() {
		return city;
	}
	public String getUnit() {
		return unit;
	}
	public String getOrg() {
		return org;
	}
	public String getCountry() {
		return country;
	}

}
