package com.symetor.cpc.appupdate.listener;

/**
 * A button of the update dialog was pressed.
 */
public interface OnButtonClickListener {
    int UPDATE = 0;
    int CANCEL = 1;

    void onButtonClick(int id);
}
