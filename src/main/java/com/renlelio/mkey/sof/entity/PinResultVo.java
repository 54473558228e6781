/*
 * Extends ResultVo with the outcome of a PIN operation. It is passed, together with a Context, to
 * the set, check and reset PIN callbacks.
 */
package com.renlelio.mkey.sof.entity;

/**
 * PIN 操作结果：PIN 摘要、剩余重试次数、新旧 PIN 与缓存是否有效
 */
public class PinResultVo extends ResultVo {

	private String setPin;
	/**
	 * A boxed Integer, so it stays null when a result carries no retry count. The primitive
	 * cacheEffective, by contrast, defaults to false.
	 */
	private Integer remainRetryCount;
	private String newPin;
	private String oldPin;
	private boolean cacheEffective;

	public String getSetPin() {
		return setPin;
	}

	public void setSetPin(String setPin) {
		this.setPin = setPin;
	}

	public Integer getRemainRetryCount() {
		return remainRetryCount;
	}

	public void setRemainRetryCount(Integer remainRetryCount) {
		this.remainRetryCount = remainRetryCount;
	}

	public String getNewPin() {
		return newPin;
	}

	public void setNewPin(String newPin) {
		this.newPin = newPin;
	}

	public String getOldPin() {
		return oldPin;
	}

	public void setOldPin(String oldPin) {
		this.oldPin = oldPin;
	}

	public boolean isCacheEffective() {
		return cacheEffective;
	}

	public void setCacheEffective(boolean cacheEffective) {
		this.cacheEffective = cacheEffective;
	}
}
