/*
 * Holds fields from a network response: a string result code and description, file and seal
 * identifiers, a verification result, a digest, a signed-file string and two JSON arrays. Each
 * accessor stores or returns its field as is, with no parsing or defaults, so unset strings and
 * arrays read as null and imgId reads as 0.
 */
package com.renlelio.eseal.bean;

import org.json.JSONArray;

public class NetResultVo {
    /**
     * A String here, unlike the int resultCode of ESSignWithHwResultVo, so compare it with equals
     * rather than ==.
     */
    private String resultCode;
    private String resultDesc;
    private String fileUniqueId;
    private String pdfFileCode;
    /**
     * Exposed through getSealList and setSealList, not under the field's own name.
     */
    private JSONArray sealImgList;
    /**
     * A JSONArray despite the singular name; the getter returns the same array, so edits by a
     * caller change this object.
     */
    private JSONArray pdfUrl;
    private String sealId;
    private String verifiResult;
    private String digest;
    private String pdfSignedFile;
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

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setFileUniqueId(String fileUniqueId) {
        this.fileUniqueId = fileUniqueId;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setPdfFileCode(String pdfFileCode) {
        this.pdfFileCode = pdfFileCode;
    }

    public void setPdfSignedFile(String pdfSignedFile) {
        this.pdfSignedFile = pdfSignedFile;
    }

    public void setPdfUrl(JSONArray pdfUrl) {
        this.pdfUrl = pdfUrl;
    }

    public void setResultCode(String resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setSealId(String sealId) {
        this.sealId = sealId;
    }

    public void setSealList(JSONArray sealImgList) {
        this.sealImgList = sealImgList;
    }

    public void setVerifiResult(String verifiResult) {
        this.verifiResult = verifiResult;
    }
}
