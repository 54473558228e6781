/*
 * Carries the phone number and verification code entered for a white-list check to the phone and
 * code callbacks.
 */
package com.renlelio.mkey.sof.entity;

/**
 * 白名单校验输入：手机号与验证码
 */
public class WhiteListInfo {

	private String phone;
	private String auth;

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAuth() {
		return auth;
	}

	public void setAuth(String auth) {
		this.auth = auth;
	}
}
