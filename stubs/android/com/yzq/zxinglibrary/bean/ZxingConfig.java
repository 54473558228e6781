/*
 * Stand-in for the QR scanner library's settings (com.yzq.zxinglibrary.bean.ZxingConfig), a library no registry
 * serves: whether the scanner shows its bottom bar.
 */
package com.yzq.zxinglibrary.bean;

import java.io.Serializable;

public class ZxingConfig implements Serializable {
    private boolean showbottomLayout = true;

    public void setShowbottomLayout(boolean showbottomLayout) {
        this.showbottomLayout = showbottomLayout;
    }

    public boolean isShowbottomLayout() {
        return showbottomLayout;
    }
}
