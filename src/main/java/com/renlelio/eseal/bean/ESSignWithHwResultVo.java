/*
 * Carries one result back through ESSignWithHwResultVoCallBack: an int result code with its
 * description, a Bitmap, and X/Y float coordinates.
 */
package com.renlelio.eseal.bean;

import android.graphics.Bitmap;

public class ESSignWithHwResultVo {

    /**
     * The fields are named X and Y in upper case, while the accessors use the usual getX/setX
     * form.
     */
    private float  X;

    private float  Y;

    private Bitmap bitmap;

    private int    resultCode;

    private String resultDesc;

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    public String getResultDesc() {
        return this.resultDesc;
    }

    public float getX() {
        return X;
    }

    public float getY() {
        return Y;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public void setResultDesc(String resultDesc) {
        this.resultDesc = resultDesc;
    }

    public void setX(float x) {
        X = x;
    }

    public void setY(float y) {
        Y = y;
    }
}
