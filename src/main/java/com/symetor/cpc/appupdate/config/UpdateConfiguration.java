/*
 * Holds the options DownloadManager reads when it shows the update dialog and runs the download,
 * set through chained setters that each return this. By default the installer is opened, partial
 * downloads are resumed, and the progress notification and background toast are shown; logging and
 * forced upgrade are off, and there is no image, no button colour and no listener.
 */
package com.symetor.cpc.appupdate.config;

import com.symetor.cpc.appupdate.listener.OnButtonClickListener;
import com.symetor.cpc.appupdate.listener.OnDownloadListener;

/**
 * How DownloadManager offers and downloads an update.
 */
public class UpdateConfiguration {
    /**
     * Makes DownloadManager log the finished download's size or the failure under its tag.
     */
    private boolean enableLog;
    private boolean jumpInstallPage = true;
    /**
     * 0 means no image; DownloadManager adds an ImageView only for a non-zero resource id.
     */
    private int dialogImage;
    /**
     * Integer so that null can mean the dialog's own colour; the setter takes int, so once set it
     * can't go back to null.
     */
    private Integer dialogButtonColor;
    private Integer dialogButtonTextColor;
    /**
     * When true, DownloadManager asks for the rest of an existing file with a Range header and
     * appends only if the server answers 206; any other answer rewrites the file from the start.
     */
    private boolean breakpointDownload = true;
    /**
     * When false, no notification channel or notification is created for the download.
     */
    private boolean showNotification = true;
    private boolean showBgdToast = true;
    /**
     * When true, the dialog can't be dismissed and has no cancel button, so
     * OnButtonClickListener.CANCEL is never reported.
     */
    private boolean forcedUpgrade;
    /**
     * start is called straight from the update button's click; downloading, done and error are
     * posted to the main looper.
     */
    private OnDownloadListener onDownloadListener;
    /**
     * Gets UPDATE just before the download starts and CANCEL from the dialog's negative button.
     */
    private OnButtonClickListener buttonClickListener;

    public UpdateConfiguration setEnableLog(boolean enableLog) {
        this.enableLog = enableLog;
        return this;
    }

    /** Open the installer when the download is done. */
    public UpdateConfiguration setJumpInstallPage(boolean jumpInstallPage) {
        this.jumpInstallPage = jumpInstallPage;
        return this;
    }

    /** The image at the top of the update dialog. */
    public UpdateConfiguration setDialogImage(int dialogImage) {
        this.dialogImage = dialogImage;
        return this;
    }

    public UpdateConfiguration setDialogButtonColor(int dialogButtonColor) {
        this.dialogButtonColor = dialogButtonColor;
        return this;
    }

    public UpdateConfiguration setDialogButtonTextColor(int dialogButtonTextColor) {
        this.dialogButtonTextColor = dialogButtonTextColor;
        return this;
    }

    /** Go on from a part already downloaded. */
    public UpdateConfiguration setBreakpointDownload(boolean breakpointDownload) {
        this.breakpointDownload = breakpointDownload;
        return this;
    }

    /** Show the download's progress as a notification. */
    public UpdateConfiguration setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
        return this;
    }

    /** Tell with a toast that the download goes on in the background. */
    public UpdateConfiguration setShowBgdToast(boolean showBgdToast) {
        this.showBgdToast = showBgdToast;
        return this;
    }

    /** The dialog can't be cancelled. */
    public UpdateConfiguration setForcedUpgrade(boolean forcedUpgrade) {
        this.forcedUpgrade = forcedUpgrade;
        return this;
    }

    public UpdateConfiguration setOnDownloadListener(OnDownloadListener onDownloadListener) {
        this.onDownloadListener = onDownloadListener;
        return this;
    }

    public UpdateConfiguration setButtonClickListener(OnButtonClickListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
        return this;
    }

    public boolean isEnableLog() {
        return enableLog;
    }

    public boolean isJumpInstallPage() {
        return jumpInstallPage;
    }

    public int getDialogImage() {
        return dialogImage;
    }

    public Integer getDialogButtonColor() {
        return dialogButtonColor;
    }

    public Integer getDialogButtonTextColor() {
        return dialogButtonTextColor;
    }

    public boolean isBreakpointDownload() {
        return breakpointDownload;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public boolean isShowBgdToast() {
        return showBgdToast;
    }

    public boolean isForcedUpgrade() {
        return forcedUpgrade;
    }

    public OnDownloadListener getOnDownloadListener() {
        return onDownloadListener;
    }

    public OnButtonClickListener getButtonClickListener() {
        return buttonClickListener;
    }
}
