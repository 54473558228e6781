package com.renlelio.eseal.bean;

import org.json.JSONArray;

/**
 * Parsed server reply. resultCode is a String here, unlike the int codes used elsewhere in this
 * package, so compare it as text.
 */
public class NetResultVo {
    private String resultCode;
    private String resultDesc;
    private String fileUniqueId;
    private String pdfFileCode;
    /**
     * The field is named sealImgList, but its accessors are getSealList and setSealList.
     */
    private JSONArray sealImgList;
    /**
     * pdfUrl is a JSONArray, not a single URL string.
     */
    private JSONArray pdfUrl;
    private String sealId;
    private String verifiResult;
    private String digest;
    private String pdfSignedFile;
    /**
     * A primitive int, so it reads 0 when never set, not null.
     */
    private int    imgId;

    public String getDigest() {
        return digest;
    }

    public String getFileUniqueId() {
        return fileUniqueId;
    }

    public int getImgId() {
        return imgId;
    }

    public String getPdfFileCode() {
        return pdfFileCode;
    }

    public String getPdfSignedFile() {
        return pdfSignedFile;
    }

    public JSONArray getPdfUrl() {
        return pdfUrl;
    }

    public String getResultCode() {
        return resultCode;
    }

    public String getResultDesc() {
        return resultDesc;
    }

    public String getSealId() {
        return sealId;
    }

    public JSONArray getSealList() {
        return sealImgList;
    }

    public String getVerifiResult() {
        return verifiResult;
    }

    public void setDigest(String str) {
        this.digest = str;
    }

    public void setFileUniqueId(String str) {
        this.fileUniqueId = str;
    }

    public void setImgId(int i) {
        this.imgId = i;
    }

    public void setPdfFileCode(String str) {
        this.pdfFileCode = str;
    }

    public void setPdfSignedFile(String str) {
        this.pdfSignedFile = str;
    }

    public void setPdfUrl(JSONArray jSONArray) {
        this.pdfUrl = jSONArray;
    }

    public void setResultCode(String str) {
        this.resultCode = str;
    }

    public void setResultDesc(String str) {
        this.resultDesc = str;
    }

    public void setSealId(String str) {
        this.sealId = str;
    }

    public void setSealList(JSONArray jSONArray) {
        this.sealImgList = jSONArray;
    }

    public void setVerifiResult(String str) {
        this.verifiResult = str;
    }
}
