package com.symetor.cpc.up;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

/**
 * Shrinks photos before they go to the page as Base64.
 */
public class ImageUtil {
    /** Larger images are compressed (in KB). */
    private static final int MAX_KB = 800;
    private static final ImageUtil INSTANCE = new ImageUtil();

    public static ImageUtil getInstance() {
        return INSTANCE;
    }

    public boolean isNeedCompress(String path) {
        return new File(path).length() > MAX_KB * 1024L;
    }

    /**
     * Decodes the image scaled down to fit maxWidth x maxHeight, writes it as JPEG starting at the quality and
     * lowering it by 10 while it is larger than maxKb, and returns it as Base64 (Base64.DEFAULT, as FileUtilUp
     * writes). "" if the file is no image. outPath (the callers pass "") is not used.
     */
    public String compressImageByQuality(String path, String outPath, int quality, int maxWidth, int maxHeight, int maxKb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = 1;
        while (options.outWidth / options.inSampleSize > maxWidth || options.outHeight / options.inSampleSize > maxHeight) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        while (out.size() > maxKb * 1024 && quality > 10) {
            quality -= 10;
            out.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        return Base64.encodeToString(out.toByteArray(), Base64.DEFAULT);
    }
}
