/*
 * Signing result that adds to the code and description of ResultVo the signature bytes, the drawn
 * signature view, the digest and unique id of the signed content, a PDF file id, the PDF content
 * held as a String, and a seal image. Every field is a plain getter/setter pair with no
 * validation, so any unset field reads as null.
 */
package com.symetor.cpc.sdkresultvo;

import android.graphics.Bitmap;

import com.symetor.cpc.LinePathViewD;

/**
 * 返回结果对象
 */

public class ElectronicSignResult extends ResultVo{

	/**
	 * 签名字节数组
	 */
	private byte[] elecSign;
	
	
	/**
	 * Holds the view object itself rather than a snapshot, so the result keeps that view
	 * referenced for as long as the result lives.
	 */
	private LinePathViewD pathView;

	/**
	 * 签名原文摘要
	 */
	
	private String signDigestData;
	/**
	 * 签名原文摘要唯⼀标识
	 */
	
	private String signUniqueId;
	
	/**
	 * pdf文件摘要唯⼀标识
	 */
	
	private String fileUniqueId;
	
	/**
	 * pdf文件字节
	 */
	
	private String pdfBty;

	/**
	 * 印章图片
	 */

	private Bitmap sealImg;

	/**
	 * 获取签名视图
	 */
	public LinePathViewD getPathView() {
		return pathView;
	}

	public void setPathView(LinePathViewD pathView) {
		this.pathView = pathView;
	}

	/**
	 * 获取签名原文摘要
	 */
	public String getSignDigestData() {
		return signDigestData;
	}
	/**
	 * 设置签名原文摘要
	 */
	public void setSignDigestData(String signDigestData) {
		this.signDigestData = signDigestData;
	}
	/**
	 * 获取签名原文摘要唯一id
	 */
	public String getSignUniqueId() {
		return signUniqueId;
	}
	/**
	 * 设置签名原文摘要唯⼀id
	 */
	public void setSignUniqueId(String signUniqueId) {
		this.signUniqueId = signUniqueId;
	}
	/**
	 * 获取pdf文件摘要唯⼀标识
	 */
	public String getFileUniqueId() {
		return fileUniqueId;
	}
	/**
	 * 设置pdf文件摘要唯⼀标识
	 */
	public void setFileUniqueId(String fileUniqueId) {
		this.fileUniqueId = fileUniqueId;
	}
	/**
	 * 获取pdf文件字节
	 */
	public String getPdfBty() {
		return pdfBty;
	}
	/**
	 * 设置pdf文件字节
	 */
	public void setPdfBty(String pdfBty) {
		this.pdfBty = pdfBty;
	}

	public Bitmap getSealImg() {
		return sealImg;
	}

	public void setSealImg(Bitmap sealImg) {
		this.sealImg = sealImg;
	}

	public byte[] getElecSign() {
		return elecSign;
	}

	/**
	 * Stores the caller's array as given, so later writes to that array show through getElecSign.
	 */
	public void setElecSign(byte[] elecSign) {
		this.elecSign = elecSign;
	}
}
