/*
 * Personal user details exchanged with the certificate platform, reached through
 * NetResultVo.getUser. Every field is a plain mutable property, set and read without validation.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 个人用户信息；字段名即接口字段名
 */
public class User {

	private String userName;
	/**
	 * cardType is a primitive int, so an unset value reads 0 and cannot be told apart from an
	 * explicit 0. The String fields read null instead.
	 */
	private int cardType;
	/**
	 * cardNo, mobile and email are kept exactly as set, with no format checks or trimming here.
	 */
	private String cardNo;
	private String mobile;
	private String address;
	private String zipcode;
	private String email;
	/**
	 * gender is also a primitive int defaulting to 0, so it has the same unset-versus-zero
	 * ambiguity as cardType.
	 */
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

	public void setAddress(String address) {
		this.address = address;
	}

	public String getZipcode() {
		return zipcode;
	}

	public void setZipcode(String zipcode) {
		this.zipcode = zipcode;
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

	public void setGender(int gender) {
		this.gender = gender;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
