/*
 * Stand-in for the file picker library's permission check (com.study.fileselectlibrary.utils), a library no
 * registry serves. Only the members WebAppInterface.selectFiles calls.
 */
package com.study.fileselectlibrary.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PermissionCheckUtils {
    private static final Set<String> asked = new HashSet<>();
    private static OnWantToOpenPermissionListener listener;

    public interface OnWantToOpenPermissionListener {
        /** A permission the user refused for good: only the system settings can grant it now. */
        void onWantToOpenPermission();
    }

    public static void setOnOnWantToOpenPermissionListener(OnWantToOpenPermissionListener wantToOpen) {
        listener = wantToOpen;
    }

    /**
     * Returns how many of the permissions are missing (0: all granted). Asks the user for the missing ones (the
     * answer goes to the activity's onRequestPermissionsResult with the request code); where the system will no
     * longer ask for one that was asked before, tells the listener. The last argument (the callers pass null) is not
     * used.
     */
    public static int checkActivityPermissions(Activity activity, String[] permissions, int requestCode, String[] rationale) {
        List<String> missing = new ArrayList<>();
        boolean refused = false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
                refused |= asked.contains(permission) && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
            }
        }
        if (refused && listener != null) {
            listener.onWantToOpenPermission();
        } else if (!missing.isEmpty()) {
            asked.addAll(missing);
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
        return missing.size();
    }
}
