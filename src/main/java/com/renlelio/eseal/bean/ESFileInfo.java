/*
 * Mutable holder describing where to sign a PDF: file path, page, position code, keyword and x/y
 * coordinates. Nothing links these fields, so keyword and coordinates can both be set at once, and
 * unset numbers default to 0.
 */
package com.renlelio.eseal.bean;

public class ESFileInfo {
	private String keyword;
	private String pdfFile;
	private int signPage;
	private int signPosition;
	private float x,y;

	public String getKeyword() {
		return keyword;
	}
	public void setKeyword(String keyword) {
		this.keyword = keyword;
	}
	public String getPdfFile() {
		return pdfFile;
	}
	public void setPdfFile(String pdfFile) {
		this.pdfFile = pdfFile;
	}
	public int getSignPage() {
		return signPage;
	}
	public void setSignPage(int signPage) {
		this.signPage = signPage;
	}
	public int getSignPosition() {
		return signPosition;
	}
	public void setSignPosition(int signPosition) {
		this.signPosition = signPosition;
	}
	public float getX() {
		return x;
	}
	public void setX(float x) {
		this.x = x;
	}
	public float getY() {
		return y;
	}
	public void setY(float y) {
		this.y = y;
	}
	
	
}
