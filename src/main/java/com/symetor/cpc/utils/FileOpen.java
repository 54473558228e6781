/*
 * Opens a file in another app: its MIME type is guessed from the extension, its content URI comes
 * from FileUtilUp, read access is granted, and a chooser is shown.
 */
package com.symetor.cpc.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.symetor.cpc.up.FileUtilUp;

import java.io.File;

public class FileOpen {

    /**
     * Offers the file to the apps that can view its type (by extension), through the app's FileProvider.
     */
    public static void openFile(Context context, File file) {
        // Lowercasing matters because the MIME lookup works on lowercase extensions, e.g.
        // "report.PDF" gives "pdf", then "application/pdf".
        String ext = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Uri uri = FileUtilUp.newInstance().getUriFromPath(file.getPath(), context);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, "选择打开方式");
        // Needed when the context is not an activity.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
