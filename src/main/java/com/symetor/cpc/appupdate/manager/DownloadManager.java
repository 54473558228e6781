/*
 * Shows an update dialog when the offered versionCode is higher than the installed one, then on
 * "升级" downloads the APK from apkUrl on a new thread into the external cache dir under apkName and
 * opens the package installer. One instance is shared: getInstance replaces its Context on each
 * call while the setters keep their earlier values, so settings from a previous use carry over
 * unless set again. The setters must run before download, since start and install need apkName,
 * apkUrl and, from Android 7, authorities. Progress goes to an optional OnDownloadListener through
 * the main-looper handler and to a notification, both updated only when the whole percentage
 * changes.
 */
package com.symetor.cpc.appupdate.manager;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageView;

import com.symetor.cpc.appupdate.config.UpdateConfiguration;
import com.symetor.cpc.appupdate.listener.OnButtonClickListener;
import com.symetor.cpc.appupdate.listener.OnDownloadListener;
import com.symetor.cpc.appupdate.utils.ApkUtil;
import com.symetor.cpc.utils.MyToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a newer version of the app in a dialog, downloads it (to the external cache, with a progress
 * notification) and opens the installer on it.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";
    private static final int NOTIFICATION_ID = 1011;
    /**
     * Created on the first getInstance; its fields live on between calls.
     */
    private static DownloadManager manager;

    /**
     * The download thread posts listener callbacks and the install through this handler, so they
     * run on the main thread.
     */
    private final Handler main = new Handler(Looper.getMainLooper());
    private Context context;
    private String apkName;
    private String apkUrl;
    private int smallIcon;
    private boolean showNewerToast;
    private UpdateConfiguration configuration = new UpdateConfiguration();
    private int apkVersionCode;
    private String apkVersionName = "";
    private String apkSize = "";
    private String authorities;
    private String apkDescription = "";

    public static DownloadManager getInstance(Context context) {
        if (manager == null) {
            manager = new DownloadManager();
        }
        // The Context is swapped on every call, so the last caller's Context is used for the
        // dialog, toasts, notification and install, and the static instance keeps referencing it.
        manager.context = context;
        return manager;
    }

    public DownloadManager setApkName(String apkName) {
        this.apkName = apkName;
        return this;
    }

    public DownloadManager setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
        return this;
    }

    /** The notification's icon. */
    public DownloadManager setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
        return this;
    }

    /** Say so when the installed version is already the newest. */
    public DownloadManager setShowNewerToast(boolean showNewerToast) {
        this.showNewerToast = showNewerToast;
        return this;
    }

    public DownloadManager setConfiguration(UpdateConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    /** The offered version's versionCode: it is offered only if higher than the installed one. */
    public DownloadManager setApkVersionCode(int apkVersionCode) {
        this.apkVersionCode = apkVersionCode;
        return this;
    }

    public DownloadManager setApkVersionName(String apkVersionName) {
        this.apkVersionName = apkVersionName;
        return this;
    }

    /** The size shown in the dialog, in MB. */
    public DownloadManager setApkSize(String apkSize) {
        this.apkSize = apkSize;
        return this;
    }

    /** The FileProvider authority that hands the download to the installer. */
    public DownloadManager setAuthorities(String authorities) {
        this.authorities = authorities;
        return this;
    }

    public DownloadManager setApkDescription(String apkDescription) {
        this.apkDescription = apkDescription;
        return this;
    }

    public void download() {
        // Equal versions are not offered: e.g. installed 12 and offered 12 stop here, offered 13
        // shows the dialog.
        if (apkVersionCode <= ApkUtil.getVersionCode(context)) {
            if (showNewerToast) {
                MyToast.myToast(context, "当前版本已经是最新版本", TAG);
            }
            return;
        }
        // AlertDialog needs an Activity context; the size is shown with "M" appended, e.g. "5.2"
        // appears as 5.2M.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本 " + apkVersionName)
                .setMessage(apkDescription + "\n新版本大小：" + apkSize + "M")
                .setCancelable(!configuration.isForcedUpgrade())
                .setPositiveButton("升级", (dialog, which) -> {
                    // The click listener hears UPDATE before the download begins.
                    click(OnButtonClickListener.UPDATE);
                    start();
                });
        if (!configuration.isForcedUpgrade()) {
            builder.setNegativeButton("取消", (dialog, which) -> click(OnButtonClickListener.CANCEL));
        }
        if (configuration.getDialogImage() != 0) {
            ImageView image = new ImageView(context);
            image.setImageResource(configuration.getDialogImage());
            builder.setView(image);
        }
        // The dialog's buttons exist only once it is shown, so the colours are applied to the
        // dialog show returns.
        Button update = builder.show().getButton(AlertDialog.BUTTON_POSITIVE);
        if (configuration.getDialogButtonColor() != null) {
            update.setBackgroundColor(configuration.getDialogButtonColor());
        }
        if (configuration.getDialogButtonTextColor() != null) {
            update.setTextColor(configuration.getDialogButtonTextColor());
        }
    }

    private void click(int id) {
        if (configuration.getButtonClickListener() != null) {
            configuration.getButtonClickListener().onButtonClick(id);
        }
    }

    private void start() {
        // The same file name is used each time, so a leftover file from an earlier attempt is what
        // a resumed download continues.
        final File apk = new File(context.getExternalCacheDir(), apkName);
        final OnDownloadListener listener = configuration.getOnDownloadListener();
        if (configuration.isShowBgdToast()) {
            MyToast.myToast(context, "正在后台下载新版本…", TAG);
        }
        if (listener != null) {
            listener.start();
        }
        new Thread(() -> {
            NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder notification = configuration.isShowNotification() ? notification(notifications) : null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(apkUrl).openConnection();
                // Resumes only when enabled and a file exists; e.g. 3 MB already on disk sends
                // "Range: bytes=3145728-".
                long have = configuration.isBreakpointDownload() && apk.exists() ? apk.length() : 0;
                if (have > 0) {
                    connection.setRequestProperty("Range", "bytes=" + have + "-");
                }
                // Only a 206 answer means the server honoured the range; a 200 rewrites the file
                // from the start, so old bytes are not mixed into a full download.
                boolean append = connection.getResponseCode() == HttpURLConnection.HTTP_PARTIAL;
                // The content length of a 206 covers only the rest, so the bytes already on disk
                // are added back; e.g. 3 MB held plus 7 MB sent gives max 10 MB. An unknown length
                // on a fresh download gives -1, and percent then stays 0.
                final int max = (int) (connection.getContentLengthLong() + (append ? have : 0));
                int progress = append ? (int) have : 0;
                int shown = -1;
                // Opens the file in append mode only for a 206; otherwise FileOutputStream
                // truncates it.
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(apk, append)) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        progress += n;
                        // A final copy so the posted lambda sees this read's total and not a later
                        // one.
                        final int now = progress;
                        // 100L keeps the product in long; e.g. 30 MB × 100 is about 3.1 billion,
                        // beyond int.
                        int percent = max > 0 ? (int) (100L * now / max) : 0;
                        // Listener and notification hear at most once per percentage step, not
                        // once per 8 KB buffer, which keeps the main queue and notification
                        // manager from being flooded.
                        if (percent != shown) {
                            shown = percent;
                            if (listener != null) {
                                main.post(() -> listener.downloading(max, now));
                            }
                            if (notification != null) {
                                notifications.notify(NOTIFICATION_ID, notification.setProgress(100, percent, false)
                                        .setContentText(percent + "%").build());
                            }
                        }
                    }
                }
                if (configuration.isEnableLog()) {
                    Log.d(TAG, "downloaded " + apkUrl + " to " + apk + ", " + progress + " bytes");
                }
                if (notification != null) {
                    // setProgress(0, 0, false) removes the bar and leaves only the text.
                    notifications.notify(NOTIFICATION_ID, notification.setProgress(0, 0, false).setContentText("下载完成").build());
                }
                // done and install run on the main thread; install happens with or without a
                // listener when jumpInstallPage is set.
                main.post(() -> {
                    if (listener != null) {
                        listener.done(apk);
                    }
                    if (configuration.isJumpInstallPage()) {
                        install(apk);
                    }
                });
            } catch (Exception e) {
                // With HttpURLConnection a status of 400 or more makes getInputStream throw, so
                // such answers end here along with network and file errors.
                if (configuration.isEnableLog()) {
                    Log.e(TAG, "download " + apkUrl + ": " + e);
                }
                if (notification != null) {
                    notifications.notify(NOTIFICATION_ID, notification.setProgress(0, 0, false).setContentText("下载失败").build());
                }
                if (listener != null) {
                    // The partial file is left on disk, so a later resumed download continues from
                    // it.
                    main.post(() -> listener.error(e));
                }
            }
        }).start();
    }

    private Notification.Builder notification(NotificationManager notifications) {
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Android 8 and later need a channel; creating one that already exists again does not
            // add a second one.
            notifications.createNotificationChannel(new NotificationChannel(TAG, "应用更新", NotificationManager.IMPORTANCE_LOW));
            builder = new Notification.Builder(context, TAG);
        } else {
            builder = new Notification.Builder(context);
        }
        // smallIcon stays 0 unless setSmallIcon was called, and the system rejects a notification
        // without a valid small icon.
        return builder.setSmallIcon(smallIcon).setContentTitle(apkName);
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets a non-Activity context start the installer; the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(context, authorities, apk) : Uri.fromFile(apk);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        context.startActivity(intent);
    }
}
