/*
 * Plain mutable holder for a company's registration and contact details. It has one field and one
 * getter-setter pair per item, with no checks, conversion or defaults beyond Java's own.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 企业信息；字段名即接口字段名
 */
public class Enterprise {

	/**
	 * The four identifiers entRegNo, entTINNo, entOrgCode and entCreditCode are separate strings;
	 * nothing here requires any of them or keeps them consistent.
	 */
	private String entRegNo;
	private String entTINNo;
	private String entOrgCode;
	private String entCreditCode;
	private String entName;
	/**
	 * The company's own location fields (country, province, city, zipCode) are independent of the
	 * contact location fields further down, so setting one group leaves the other untouched.
	 */
	private String country;
	private String province;
	private String city;
	private String zipCode;
	private String contactUnit;
	private String contactOrg;
	private String contactMan;
	/**
	 * The accessors carry the field name unchanged as getContactMoblie and setContactMoblie, so a
	 * rename of this field or its accessors changes the name it is exchanged under.
	 */
	private String contactMoblie;
	private String contactProvince;
	private String contactCity;
	private String contactAddress;
	private String contactZipCode;
	/**
	 * contactGender and contactCardType are the only ints, so an object that never had them set
	 * reads 0; which numbers are valid is not decided here.
	 */
	private int contactGender;
	private int contactCardType;
	/**
	 * contactCardNo is kept as a string, which preserves leading zeros and any letters in the
	 * number.
	 */
	private String contactCardNo;
	private String fax;
	/**
	 * contactEmail and email are two separate values; neither accessor falls back to the other
	 * when one is null.
	 */
	private String contactEmail;
	private String email;

	public String getEntRegNo() {
		return entRegNo;
	}

	public void setEntRegNo(String entRegNo) {
		this.entRegNo = entRegNo;
	}

	public String getEntTINNo() {
		return entTINNo;
	}

	public void setEntTINNo(String entTINNo) {
		this.entTINNo = entTINNo;
	}

	public String getEntOrgCode() {
		return entOrgCode;
	}

	public void setEntOrgCode(String entOrgCode) {
		this.entOrgCode = entOrgCode;
	}

	public String getEntCreditCode() {
		return entCreditCode;
	}

	public void setEntCreditCode(String entCreditCode) {
		this.entCreditCode = entCreditCode;
	}

	public String getEntName() {
		return entName;
	}

	public void setEntName(String entName) {
		this.entName = entName;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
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

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getContactUnit() {
		return contactUnit;
	}

	public void setContactUnit(String contactUnit) {
		this.contactUnit = contactUnit;
	}

	public String getContactOrg() {
		return contactOrg;
	}

	public void setContactOrg(String contactOrg) {
		this.contactOrg = contactOrg;
	}

	public String getContactMan() {
		return contactMan;
	}

	public void setContactMan(String contactMan) {
		this.contactMan = contactMan;
	}

	public String getContactMoblie() {
		return contactMoblie;
	}

	public void setContactMoblie(String contactMoblie) {
		this.contactMoblie = contactMoblie;
	}

	public String getContactProvince() {
		return contactProvince;
	}

	public void setContactProvince(String contactProvince) {
		this.contactProvince = contactProvince;
	}

	public String getContactCity() {
		return contactCity;
	}

	public void setContactCity(String contactCity) {
		this.contactCity = contactCity;
	}

	public String getContactAddress() {
		return contactAddress;
	}

	public void setContactAddress(String contactAddress) {
		this.contactAddress = contactAddress;
	}

	public String getContactZipCode() {
		return contactZipCode;
	}

	public void setContactZipCode(String contactZipCode) {
		this.contactZipCode = contactZipCode;
	}

	public int getContactGender() {
		return contactGender;
	}

	public void setContactGender(int contactGender) {
		this.contactGender = contactGender;
	}

	public int getContactCardType() {
		return contactCardType;
	}

	public void setContactCardType(int contactCardType) {
		this.contactCardType = contactCardType;
	}

	public String getContactCardNo() {
		return contactCardNo;
	}

	public void setContactCardNo(String contactCardNo) {
		this.contactCardNo = contactCardNo;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getContactEmail() {
		return contactEmail;
	}

	public void setContactEmail(String contactEmail) {
		this.contactEmail = contactEmail;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
