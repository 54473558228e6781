/*
 * Two ContentObservers, one on the internal and one on the external image table, deliver their
 * changes on the main thread. Each change re-reads the newest row of its own table and passes the
 * path to the listener when the lowercased path contains a keyword. lastPath is shared by both
 * observers, so a path seen through both tables or through repeated notifications is reported
 * once. The listener is read on each change, so setListener works before or after startListen.
 */
package com.symetor.cpc.screenshot;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

/**
 * Watches the media store for new images whose path names a screenshot and tells the listener.
 */
public class ScreenShotListenerManager {
    /**
     * Matched as substrings of the lowercased path, so a path with "ScreenShot" in it also
     * matches; the last entry has no case and is unaffected by lowercasing.
     */
    private static final String[] KEYWORDS = {"screenshot", "screen_shot", "screen-shot", "screen shot",
            "screencapture", "screen_capture", "screen-capture", "screen capture", "screencap", "screen_cap",
            "screen-cap", "screen cap", "截屏"};

    public interface OnScreenShotListener {
        void onShot(String imagePath);
    }

    private final Context context;
    private OnScreenShotListener listener;
    /**
     * Set only when a path matches; a later change whose newest path equals it is dropped, so one
     * screenshot that triggers several notifications is reported once.
     */
    private String lastPath;
    private ContentObserver internalObserver;
    private ContentObserver externalObserver;

    private ScreenShotListenerManager(Context context) {
        this.context = context;
    }

    public static ScreenShotListenerManager newInstance(Context context) {
        return new ScreenShotListenerManager(context);
    }

    public void setListener(OnScreenShotListener listener) {
        this.listener = listener;
    }

    /**
     * Passing true for notifyForDescendants makes changes to single-item URIs under each table
     * fire too; the main-looper handler makes the query in handleChange run on the main thread.
     */
    public void startListen() {
        Handler handler = new Handler(Looper.getMainLooper());
        internalObserver = new MediaObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, handler);
        externalObserver = new MediaObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, handler);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.INTERNAL_CONTENT_URI, true, internalObserver);
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, externalObserver);
    }

    /**
     * Both observers are set and cleared together, so checking one is enough; calling this before
     * startListen or twice does nothing.
     */
    public void stopListen() {
        if (internalObserver != null) {
            context.getContentResolver().unregisterContentObserver(internalObserver);
            context.getContentResolver().unregisterContentObserver(externalObserver);
            internalObserver = null;
            externalObserver = null;
        }
    }

    /**
     * Reads the newest image of the table and reports it once if its path names a screenshot.
     */
    private void handleChange(Uri contentUri) {
        String path = null;
        // Sorting by DATE_ADDED descending puts the newest image first; only its DATA column is
        // read, and try-with-resources closes the cursor.
        try (Cursor cursor = context.getContentResolver().query(contentUri,
                new String[]{MediaStore.Images.ImageColumns.DATA}, null, null,
                MediaStore.Images.ImageColumns.DATE_ADDED + " desc")) {
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (path == null || path.equals(lastPath)) {
            return;
        }
        String lower = path.toLowerCase();
        for (String keyword : KEYWORDS) {
            if (lower.contains(keyword)) {
                lastPath = path;
                if (listener != null) {
                    listener.onShot(path);
                }
                return;
            }
        }
    }

    private class MediaObserver extends ContentObserver {
        private final Uri contentUri;

        MediaObserver(Uri contentUri, Handler handler) {
            super(handler);
            this.contentUri = contentUri;
        }

        @Override
        public void onChange(boolean selfChange) {
            // selfChange and the changed item are ignored: every notification re-queries the whole
            // table for its newest row.
            handleChange(contentUri);
        }
    }
}
