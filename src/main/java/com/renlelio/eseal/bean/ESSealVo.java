/*
 * Holds one seal image record: a numeric id, a decoded Bitmap, an image URL and a default flag.
 * Each value is read and written through plain getters and setters with no checks.
 */
package com.renlelio.eseal.bean;

import android.graphics.Bitmap;

import java.io.Serializable;

public class ESSealVo implements Serializable {

    private int imgId; // 印章id
    private Bitmap bitmap; //Bitmap图片
    private String imgUrl;
    /**
     * An int flag, not a boolean; this class gives its values no meaning.
     */
    private int isDefault;

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getImgId() {
        return imgId;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsDefault() {
        return isDefault;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public void setImgId(int imgId) {
        this.imgId = imgId;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsDefault(int isDefault) {
        this.isDefault = isDefault;
    }
}
