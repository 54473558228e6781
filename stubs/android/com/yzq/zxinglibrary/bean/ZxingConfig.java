/*
 * Stand-in for the QR scanner library's settings (com.yzq.zxinglibrary.bean.ZxingConfig), a library no registry
 * serves. This stand-in's screen has no bottom bar to show or hide.
 */
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    public void setShowbottomLayout(boolean showbottomLayout) {
    }
}
