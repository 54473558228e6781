/*
 * Pairs a Bitmap with a page number and left/top float coordinates; the list overload of
 * ESSignWithHwResultVoCallBack delivers several of these at once.
 */
package com.renlelio.eseal.bean;

import android.graphics.Bitmap;

/**
 * @ClassName: ESSignBitmapInfo
 * @ClassPath: com.renlelio.eseal.bean.ESSignBitmapInfo
 */

public class ESSignBitmapInfo {

    private int    signPage;
    private Bitmap bitmap;
    /**
     * Floats, so positions may be fractional; this class sets neither the unit nor the origin.
     */
    private float  left;
    private float  top;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public float getLeft() {
        return left;
    }

    public int getSignPage() {
        return signPage;
    }

    public float getTop() {
        return top;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setLeft(float left) {
        this.left = left;
    }

    public void setSignPage(int signPage) {
        this.signPage = signPage;
    }

    public void setTop(float top) {
        this.top = top;
    }
}
