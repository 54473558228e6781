package com.renlelio.eseal.bean;

import android.graphics.Bitmap;

import com.renlelio.eseal.activity.LinePathView;
import com.renlelio.mkey.sof.entity.ResultVo;

/**
 * The result code and description are inherited from the key library's ResultVo. This class adds
 * the signature bytes, seal image, path view and the file and signature identifiers.
 */
public class ElectronicSignResult extends ResultVo {
    private byte[] elecSign;
    private Bitmap sealImg;
    private LinePathView pathView;
    /**
     * pdfBty is a String, unlike elecSign, which is raw bytes.
     */
    private String pdfBty;
    private String fileUniqueId;
    private String signUniqueId;
    private String signDigestData;

    public byte[] getElecSign() {
        return elecSign;
    }

    public String getFileUniqueId() {
        return fileUniqueId;
    }

    public LinePathView getPathView() {
        return pathView;
    }

    public String getPdfBty() {
        return pdfBty;
    }

    public Bitmap getSealImg() {
        return sealImg;
    }

    public String getSignDigestData() {
        return signDigestData;
    }

    public String getSignUniqueId() {
        return signUniqueId;
    }

    /**
     * Stores the caller's array reference, so later changes to that array show through here.
     */
    public void setElecSign(byte[] bArr) {
        this.elecSign = bArr;
    }

    public void setFileUniqueId(String str) {
        this.fileUniqueId = str;
    }

    public void setPathView(LinePathView linePathView) {
        this.pathView = linePathView;
    }

    public void setPdfBty(String str) {
        this.pdfBty = str;
    }

    public void setSealImg(Bitmap bitmap) {
        this.sealImg = bitmap;
    }

    public void setSignDigestData(String str) {
        this.signDigestData = str;
    }

    public void setSignUniqueId(String str) {
        this.signUniqueId = str;
    }
}
