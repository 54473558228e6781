/*
 * Adds a set of signing outputs to the SDK's ResultVo: raw signature bytes, a seal Bitmap, a
 * LinePathView reference, file and signature identifiers, digest text and pdfBty. Setters store
 * the objects and getters return those same objects, so the byte array and Bitmap are shared with
 * whoever set them rather than copied.
 */
package com.renlelio.eseal.bean;

import android.graphics.Bitmap;

import com.renlelio.eseal.activity.LinePathView;
import com.renlelio.mkey.sof.entity.ResultVo;

public class ElectronicSignResult extends ResultVo {
    private byte[] elecSign;
    private Bitmap sealImg;
    /**
     * Holds the view object itself, not a snapshot of what it drew.
     */
    private LinePathView pathView;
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

    public void setElecSign(byte[] elecSign) {
        this.elecSign = elecSign;
    }

    public void setFileUniqueId(String fileUniqueId) {
        this.fileUniqueId = fileUniqueId;
    }

    public void setPathView(LinePathView pathView) {
        this.pathView = pathView;
    }

    public void setPdfBty(String pdfBty) {
        this.pdfBty = pdfBty;
    }

    public void setSealImg(Bitmap sealImg) {
        this.sealImg = sealImg;
    }

    public void setSignDigestData(String signDigestData) {
        this.signDigestData = signDigestData;
    }

    public void setSignUniqueId(String signUniqueId) {
        this.signUniqueId = signUniqueId;
    }
}
