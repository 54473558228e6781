/*
 * Provides a singleton helper for Android file work. It picks a per-app storage root, using the
 * app-specific Documents directory on API 29 and above and shared external storage below that, and
 * creates photo, compressed-image and log folders under it. It also turns file paths into URIs and
 * back, reads and writes text files, Base64-encodes images and PDFs, and maps file extensions to
 * MIME types. The directory getters share one pattern: build the path, call mkdirs if it is
 * missing, and return "" on failure, so callers must check for an empty result. Image encoding
 * branches on API level: API 29+ reads through a FileProvider URI and the ContentResolver, while
 * older versions read the file directly. Both branches first hand images that need compression to
 * ImageUtil.
 */
package com.symetor.cpc.up;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Errors are mostly printed and swallowed rather than rethrown, so callers see "", null or a
 * silent no-op instead of an exception.
 */
public class FileUtilUp {
    //压缩图文件夹名
    private final static String COMPRESS_PATH = "compress";
    //拍照文件夹名
    private final static String PHOTO_NAME = "phone";
    /**
     * Folder under the shared storage root that createLogPath creates, whatever the API level.
     */
    private final static String LOG_ROOT = "示例应用日志";
    /**
     * Base name of the single log file; writeLog appends ".txt" to it.
     */
    private final static String LOG_NAME = "json";
    // MIME decoder: tolerates the line breaks that Base64.DEFAULT writes.
    static java.util.Base64.Decoder decoder = java.util.Base64.getMimeDecoder();
    /**
     * No shown code assigns this field, so it stays 0. isFileWriteOver returns false only when its
     * incremented counter equals this value exactly.
     */
    private int maxAttempts = 0;// 最大尝试次数

    /**
     * Returns the same instance on every call; the holder class below creates it.
     */
    public static FileUtilUp newInstance() {
        return UtilsClass.INSTANCE;
    }

    /**
     * Private, so UtilsClass is the only place an instance is built.
     */
    private FileUtilUp() {
    }

    private static class UtilsClass {
        /**
         * Built when UtilsClass is first loaded, which happens on the first newInstance call; JVM
         * class initialization makes this happen once, even across threads.
         */
        private static final FileUtilUp INSTANCE = new FileUtilUp();
    }

    /**
     * 根目录
     * Android 10.0 及以上 使用沙盒地址
     */
    private String getExternalRootPath(Context context) {
        // Runs on every root lookup, including each getTakePhotoPath and getCompressPath call.
        Log.e("SDK_INT", "" + Build.VERSION.SDK_INT);
        // On API 29+ the root comes from getExternalFilesDir, which the app can write to without
        // storage permissions; older versions use the shared external storage root.
        if (isAndroidQ()) {
            return getAndroidQRoot(context);

        } else {
            return getOldRoot(context);
        }

    }

    /**
     * 是否是 Android Q 及以上
     */
    public boolean isAndroidQ() {
        // Q is API 29 (Android 10), which matches the "Android 10.0 及以上"
        // wording used by callers.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    /**
     * ROM根目录
     */
    private String getOldRoot(Context context) {
        // A null context yields "", which every directory getter treats as failure.
        if (context == null) {
            return "";
        }
        String rootPath = "";
        // When external storage is not mounted, rootPath stays "" and is returned as is.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // For package p the result is <external storage root>/p.
            String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + context.getApplicationInfo().packageName;
            File file = new File(path);

            if (!file.exists()) {
                boolean isSuccess = file.mkdirs();
                if (isSuccess) {
                    return file.getAbsolutePath();
                } else {
                    return "";
                }
            }
            // An existing entry is returned without checking that it is a directory.
            rootPath = file.getAbsolutePath();
        }
        return rootPath;
    }

    private String getAndroidQRoot(Context context) {
        if (context == null) {
            return "";
        }
        String rootPath = "";
        // Gives <app external files>/Documents/<package name>.
        rootPath = context.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS) + File.separator + context.getApplicationInfo().packageName;
        File file = new File(rootPath);

        // Same create-or-return-empty rule as getOldRoot: a failed mkdirs gives "" instead of a
        // half-made path.
        if (!file.exists()) {
            boolean isSuccess = file.mkdirs();
            if (isSuccess) {
                return file.getAbsolutePath();
            } else {
                return "";
            }
        }
        return file.getAbsolutePath();
    }


    /**
     * 展示图片使用
     * 使用该 uri 处理，适配7.0及其以上的系统
     */
    public Uri getUriFromPath(String filePath, Context context) {
        // Unlike the directory getters, bad input here returns null rather than "".
        if (TextUtils.isEmpty(filePath) || context == null) {
            return null;
        }
        Uri uri = null;
        File file = new File(filePath);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            uri = Uri.fromFile(file);
        } else {
            // The authority must match a provider declared as "<package>.fileprovider".
            // getUriForFile throws IllegalArgumentException if the file lies outside that
            // provider's configured paths.
            uri = FileProvider.getUriForFile(context, getFileProviderName(context) + ".fileprovider", file);
        }
        return uri;
    }

    /**
     * 获取 FileProvider provider 地址
     */
    public static String getFileProviderName(Context context) {
        // A null context gives "", so the authority built from it would be just ".fileprovider".
        if (context == null) {
            return "";
        }
        return context.getPackageName();
    }
    /**
     * 拍照后需要去的
     * 拍照文件夹
     */
    public String getTakePhotoPath(Context context) {
        // Example on API 29+: <files>/Documents/<package>/phone. An empty root short-circuits to
        // "" so that no relative "/phone" folder is created.
        String rootPath = getExternalRootPath(context);
        if (TextUtils.isEmpty(rootPath)) {
            return "";
        }
        String photoPath = rootPath + File.separator + PHOTO_NAME;

        File file = new File(photoPath);
        if (!file.exists()) {
            boolean isSuccess = file.mkdirs();
            if (isSuccess) {
                return photoPath;
            } else {
                return "";
            }
        }
        return photoPath;
    }

    /**
     * 压缩图保存
     */
    public String getCompressPath(Context context) {
        // Same steps as getTakePhotoPath, but with the "compress" folder.
        String rootPath = getExternalRootPath(context);
        if (TextUtils.isEmpty(rootPath)) {
            return "";
        }
        String photoPath = rootPath + File.separator + COMPRESS_PATH;

        File file = new File(photoPath);
        if (!file.exists()) {
            boolean isSuccess = file.mkdirs();
            if (isSuccess) {
                return photoPath;
            } else {
                return "";
            }
        }
        return photoPath;
    }

    /**
     * 压缩图命名
     *
     * @param imagePath 原图地址
     */
    public String getCompressFileName(String imagePath) {
        // Null or empty input gives "" instead of a timestamp name.
        if (imagePath == null || imagePath.length() == 0) {
            return "";
        }
        // "/sdcard/a/b.jpg" splits into segments whose last is "b.jpg", giving "compress_b.jpg". A
        // path with no "/" is prefixed as a whole.
        String[] split = imagePath.split("\\/");
        if (split.length > 0) {
            return "compress_" + split[split.length - 1];
        }
        // Reached only when split drops every segment, as for "///", whose pieces are all trailing
        // empty strings; the name is then the current time in milliseconds.
        return System.currentTimeMillis() + "";
    }

    /**
     * 移除所有日志文件
     */
    public void clearCrashLog() {
        // Fixed path under the shared storage root, built apart from getExternalRootPath, so it
        // does not follow the API 29 sandbox switch.
        String rootPath = Environment.getExternalStorageDirectory().getPath()
                + File.separator + "示例应用" + File.separator + "Crash/log/";
        File file = new File(rootPath);
        if (file.exists()) {
            File[] files = file.listFiles();
            // listFiles returns null if the path is not a directory or cannot be read, hence the
            // null check.
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    File f = files[i];
                    if (f.exists()) {
                        // Only direct children are removed; delete's result is ignored, so a
                        // non-empty subfolder stays without any report.
                        f.delete();
                    }
                }
            }

        }
    }

    /**
     * 获取 外部存储的 根目录
     */
    public String getExternalBasePath() {
        // Returns "" when storage is not mounted, which createLogPath then uses as its base.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            File rootFile = Environment.getExternalStorageDirectory();
            return rootFile.getAbsolutePath();
        } else {
            return "";
        }
    }

    /*
     * 将字符串写入到文本文件中
     */
    public void writeToFile(String filePath, String content) {
        // Null path or content is a no-op. An existing file is overwritten, not appended to,
        // because write opens a truncating stream.
        if (filePath == null || content == null) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            write(file, content);
        } else {
            try {
                // createNewFile throws IOException if the parent folder is missing, and returns
                // false if the file appeared in the meantime; in both cases nothing is written.
                boolean created = file.createNewFile();
                if (created) {
                    write(file, content);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The trailing separator in the built path is dropped by File, so <root>/示例应用日志/ is returned
     * as <root>/示例应用日志.
     */
    public String createLogPath() {
        // The log directory is under the shared storage root on every API level, not the sandbox.
        // If storage is not mounted the base is "", which gives "/示例应用日志/". Returns "" when the
        // directory cannot be created.
        String rootPath = getExternalBasePath() + File.separator + LOG_ROOT + File.separator;

        File file = new File(rootPath);
        if (!file.exists()) {
            boolean mkdirs = file.mkdirs();
            if (mkdirs) {
                return file.getAbsolutePath();
            } else {
                return "";
            }
        }
        return file.getAbsolutePath();
    }

    public void writeLog(String content) {
        // If createLogPath returns "", the file becomes "/json.txt" at the filesystem root. Each
        // call replaces the file's contents, so the log holds only the last content written.
        String path = createLogPath();
        String rootPath = path + File.separator + LOG_NAME + ".txt";
        File file = new File(rootPath);
        // A creation failure is only printed; the exists check below then skips the write.
        if (!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (file.exists()) {
            // Goes through writeToFile(File), then writeToFile(String), then write, which
            // truncates the file before writing.
            writeToFile(file,content);
        }
    }

    /**
     * Bytes come from getBytes with the platform default charset, which is UTF-8 on Android.
     * Errors are printed, and the stream is closed in finally whatever happens.
     */
    private void write(File file, String content) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            fos.write(content.getBytes());
            fos.flush();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
    /*
     * 将字符串写入到文本文件中
     */
    public void writeToFile(File file, String content) {
        // Unlike the String overload, a missing file is ignored here rather than created.
        if (file != null) {
            if (file.exists()) {
                if (content != null) {
                    writeToFile(file.getAbsolutePath(), content);
                }
            }
        }
    }
    /**
     * Returns "" for a null path, for a missing file, and after a read error, because text is
     * assigned only once the whole file has been read.
     */
    public String     readFile(String path) {
        // Reads the whole file into memory in 2048-byte chunks and decodes it with the default
        // charset.
        if(path != null){
            String text = "";
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            File file = new File(path);
            if(file.exists()){
                FileInputStream is = null;
                try {
                    is = new FileInputStream(file);
                    byte [] buf = new byte[2048];
                    int len = -1;
                    while( (len = is.read(buf)) != -1){
                        bos.write(buf, 0, len);
                    }
                    bos.flush();
                    text = new String(bos.toByteArray());

                } catch (IOException e) {
                    e.printStackTrace();
                }finally {
                    if(is != null){
                        try {
                            is.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        bos.close();
                    } catch (IOException e) {
                        System.out.println("3----------e---"+e);
                    }
                }
                return text;
            }
        }
        return "";
    }

    /**
     * 获取 base64 编码
     * @param path      图片地址
     * @param context   上下文
     */
    public String getImageBase64Data(String path, Context context) {
        // The API 29+ branch runs before the null check; a null path is caught there by
        // TextUtils.isEmpty and returns "".
        if (isAndroidQ()) {
            return getAndroidQExternalBase64(path, context);
        }
        if (path == null) {
            return "";
        }
        ImageUtil imageUtil = ImageUtil.getInstance();
        //如果需要压缩
        if(imageUtil.isNeedCompress(path)){
            // Returns whatever ImageUtil's compression produces; the file is not read here in that
            // case.
            return imageUtil.compressImageByQuality(path, "", 70, 800, 800, 800);
        }
        File file = new File(path);
        // A missing file gives "" before any stream is opened.
        if (!file.exists()) {
            return "";
        }
        FileInputStream is = null;
        try {
            is = new FileInputStream(file);
            // readBase64 closes the stream itself, so the close in finally is a second close,
            // which has no effect on an already closed stream.
            return readBase64(is);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }finally {
            if(is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sizes the buffer from available() and fills it with a single read, then encodes it. Null
     * input gives null, a read failure gives "", and the stream is closed either way.
     */
    private String readAvailableBase64(InputStream fileIn) {
        if(fileIn == null){
            return null;
        }
        byte [] buffer = new byte[0];
        try {
            buffer = new byte[fileIn.available()];
            fileIn.read(buffer);
            return Base64.encodeToString(buffer, Base64.DEFAULT);

        } catch (IOException e) {
            e.printStackTrace();

        }finally {
            try {
                fileIn.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return "";
    }
    /**
     * Copies the whole stream in 1024-byte chunks before encoding. Base64.DEFAULT wraps output
     * lines, which is why the class keeps a MIME decoder for the reverse direction.
     */
    private String readBase64(InputStream fileIn) {
        if(fileIn == null){
            return null;
        }
        byte []result = new byte[1024];
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        byte [] buffer = new byte[1024];
        try {
            int len = -1;
            while ((len = fileIn.read(buffer)) != -1){
                outputStream.write(buffer, 0,len);
            }
            outputStream.flush();
            result = outputStream.toByteArray();

        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                fileIn.close();
                outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return Base64.encodeToString(result, Base64.DEFAULT);
    }

    /**
     * The file must lie inside the paths configured for this app's FileProvider, or getUriForFile
     * throws IllegalArgumentException, which is not caught here.
     */
    private String getAndroidQExternalBase64(String path, Context context) {
        if (TextUtils.isEmpty(path)) {
            return "";
        }
        ImageUtil imageUtil = ImageUtil.getInstance();
        //如果需要压缩
        if(imageUtil.isNeedCompress(path)){
            return imageUtil.compressImageByQuality(path, "", 70, 800, 800, 800);
        }
        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(context, getFileProviderName(context) + ".fileprovider", file);
        InputStream fileIn = null;

        try {
            // openInputStream can return null, in which case readBase64 returns null
            // rather than "".
            fileIn = context.getContentResolver().openInputStream(uri);
            return readBase64(fileIn);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(fileIn != null){
                try {
                    fileIn.close();
                } catch (IOException e) {
                    System.out.println("3----------e---"+e);
                }
            }
        }
        return "";
    }
    /**
     * 获取文件后缀
     * @param filename xx.xx
     * @return 后缀
     */
    public String getFileNameEnd(String filename) {
        // "a.tar.gz" gives "gz". "report." gives "report", because split drops the trailing empty
        // piece. A name without a dot gives "".
        if(filename == null || filename.length() == 0 || !filename.contains(".")){
            return "";
        }
        String[] split = filename.split("\\.");
        if (split != null && filename.length() > 0) {
            return split[split.length - 1];
        }
        return "";
    }
    /**
     * 将相册中的文件uri 转换为本地地址
     */
    public String getPathFromImageUri(Intent data, Context context) {
        // Turns a gallery pick result into a file path. It handles media and downloads document
        // URIs, other content URIs and file URIs; any other scheme, or another document authority,
        // yields "".
        String imagePath = "";
        if (data == null || context == null) {
            return "";
        }
        Uri uri = data.getData();
        if (uri == null) {
            return "";
        }
        if (DocumentsContract.isDocumentUri(context, uri)) {
            Log.e("getPathFromImageUri", "  isDocumentUri  ");
            // 如果是document类型的Uri,则通过document id来进行处理
            String docId = DocumentsContract.getDocumentId(uri);
            // A media document id such as "image:42" gives id "42" and the selection "_id=42"
            // against the external images table.
            if ("com.android.providers.media.documents".equals(uri.getAuthority())) {
                // 使用":"分割
                String id = docId.split(":")[1];
                Log.e("id", id);
                String selection = MediaStore.Images.Media._ID + "=" + id;
                Uri contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                imagePath = getImagePath(contentUri, selection, context);

            } else if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
                // Downloads document ids are parsed as numbers and appended to the public
                // downloads content URI, which is then queried with no selection.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(docId));
                imagePath = getImagePath(contentUri, null, context);
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme())) {
            Log.e("getPathFromImageUri", "  content  ");
            // 如果是content类型的Uri
            imagePath = getImagePath(uri, null, context);
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            Log.e("file", "  file  ");
            // 如果是file类型的Uri,直接获取图片路径即可
            imagePath = uri.getPath();
        } else {
            Log.e("getScheme", uri.getScheme() + "???");
            return "";
        }

        return imagePath;
    }

    /**
     * Queries all columns, and if there is a first row returns its MediaStore DATA column; a null
     * cursor or no rows leaves "".
     */
    private String getImagePath(Uri uri, String selection, Context context) {
        if (context == null) {
            return "";
        }
        String path = "";
        // 通过Uri和selection来获取真实的图片路径
        Cursor cursor = context.getContentResolver().query(uri, null, selection, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
                    Log.e("getImagePath", path);
                } else {
                    Log.e("moveToFirst", "moveToFirst is null");
                }
                // The cursor is closed inside the try, after reading the first row.
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.e("getImagePath", "cursor is null");
        }
        return path;
    }

    /**
     * Delegates to the path overload, so the same "" rules apply.
     */
    public String readFile(File file) {
        return readFile(file.getAbsolutePath());
    }
    /**
     * 判断文件是否写入完成：每隔 interval 毫秒比较一次文件长度，长度不再增长时返回 true。
     * 文件不存在、或递增后的计数与字段 maxAttempts 相等时，返回false。
     * @param path
     * 待检查文件的路径
     * @param interval
     * 等待时间
     * @param attempts
     * 尝试计数的起始值
     */
    public boolean isFileWriteOver(String path, long interval, int attempts) {
        // Compares the file length across sleeps of interval ms. Because beforeLength starts at 0,
        // an empty file returns true at once. A 100-byte file first shows a growth of 100, so it
        // sleeps once; if the length is still 100 on the next pass, it returns true. A shrinking
        // or deleted file also counts as finished.
        if (path == null)
            return false;
        // path为空
        File file = new File(path);
        if (file.exists()) {
            // 文件存在
            // 挂起该线程等待interval毫秒，用来检查两次文件长度来判断文件是否被写入
            long beforeLength = 0;
            while (true) {
                long afterLength = file.length();
                if (afterLength - beforeLength <= 0) {
                    // 文件长度得到确认
                    return true;
                }
                attempts++;
                try {
                    Thread.sleep(interval);// 挂起等待
                    // Checked after each sleep. For example, with maxAttempts 0 and attempts
                    // passed as -1, the counter reaches 0 after the first sleep and the method
                    // returns false.
                    if (this.maxAttempts == attempts)
                        return false;
                } catch (InterruptedException e) {
                    // An interrupt is printed and the loop simply goes on to the next length
                    // check.
                    e.printStackTrace();
                }
                // 重新赋值，进行下一次循环
                beforeLength = afterLength;
            }
        } else {
            // 文件不存在
            return false;
        }
    }

    /**
     * 截去文件路径，返回带后缀的文件名，如 /a/b/sample.pdf ===》 sample.pdf
     * 路径中没有 "/" 或 "." 时返回 null
     */
    public static String getFileName(String filePath) {

        // Both a "/" and a "." must appear somewhere, but their order is not checked: "/a.b/c"
        // returns "c", while "sample.pdf" without a "/" returns null.
        int index = filePath.lastIndexOf("/");

        int end = filePath.lastIndexOf(".");
        if(index == -1 || end == -1){
            return null;
        }
        filePath = filePath.substring(index + 1, filePath.length());
        return filePath;

    }

    /**
     * 将一段base64字符串转换为pdf文件
     * @param base64 base64字符串
     * @param toPath 目标文件路径
     */
    public static void base64StringToPDF(String base64, String toPath){
        ByteArrayInputStream bais = null;
        FileOutputStream os = null;
        BufferedInputStream stream = null;
        BufferedOutputStream outputStream = null;

        byte [] bytes = null;
        try {
            // Decodes the whole string into memory first. The decoder throws
            // IllegalArgumentException on bad input, which is not caught here, so no target file
            // is opened or created.
            bytes = decoder.decode(base64);
            bais = new ByteArrayInputStream(bytes);
            stream = new BufferedInputStream(bais);
            File file = new File(toPath);
            // Creates toPath or truncates it; the parent folder must already exist.
            os = new FileOutputStream(file);
            outputStream = new BufferedOutputStream(os);

            byte[] buff = new byte[1024];
            //文件IO操作
            int len = 0;
            len = stream.read(buff);
            while(len != -1){
                outputStream.write(buff, 0, len);
                len = stream.read(buff);
            }
            outputStream.flush();
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                // The streams are null when decoding failed, and that failure is what the caller gets.
                if (stream != null) {
                    stream.close();
                }
                if (os != null) {
                    os.close();
                    outputStream.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将pdf文件转换为base64字符串
     * @param pdfFilePath pdf文件路径
     * @return base64字符串，出错时为 null
     * @throws Exception
     */
    public static String encodeBase64File(String pdfFilePath) throws Exception {
        // Reads the whole file into memory in 1024-byte chunks and encodes it with wrapped
        // Base64.DEFAULT output; a missing file or read error returns null.
        FileInputStream fileInputStream = null;
        BufferedInputStream bufferedInputStream = null;
        ByteArrayOutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            fileInputStream = new FileInputStream(new File(pdfFilePath));
            bufferedInputStream = new BufferedInputStream(fileInputStream);
            outputStream = new ByteArrayOutputStream();
            bufferedOutputStream = new BufferedOutputStream(outputStream);

            byte[] buff = new byte[1024];
            int len = 0;
            len = bufferedInputStream.read(buff);
            while (len != -1) {
                bufferedOutputStream.write(buff, 0, len);
                len = bufferedInputStream.read(buff);
            }
            bufferedOutputStream.flush();

            byte[] pdfByte = outputStream.toByteArray();
            // The BufferedOutputStream was flushed above, so toByteArray sees every byte that was
            // copied.
            return Base64.encodeToString(pdfByte, Base64.DEFAULT);

        } catch (FileNotFoundException e) {
            System.out.println("1----------e---" + e);
            return null;
        } catch (IOException e) {
            System.out.println("2----------e---" + e);
            return null;
        }finally {
            try {
                // The closes run only when the file was opened, because the other streams are
                // created only after it.
                if (fileInputStream != null) {
                    fileInputStream.close();
                    bufferedInputStream.close();
                    outputStream.close();
                    bufferedOutputStream.close();
                }
            } catch (IOException e) {
                System.out.println("3----------e---" + e);
            }
        }
    }

    /**
     * 根据文件后缀获取 MIME 类型
     * @param filename   xxx.xx
     */
    public String getFileNametype(String filename) {
        // Uses the last dot-separated piece and matches it case-sensitively. "A.PDF" gives
        // "application/PDF", and an unlisted "zip" gives "application/zip".
        if(filename == null || filename.length() == 0 || !filename.contains(".")){
            return "";
        }
        String[] split = filename.split("\\.");
        if (split != null && filename.length() > 0) {
            // Prints the extension to standard output on every call that has a dot.
            System.out.println("------"+split[split.length - 1]);
            if(split[split.length - 1].equals("txt")){
                return "text/plain";
            }else if(split[split.length - 1].equals("doc")){
                return "application/msword";
            }else if(split[split.length - 1].equals("docx")){
                return "application/vnd.openxmlformats-officedocument.wordprocessingml.document";
            }else if(split[split.length - 1].equals("xls")){
                return "application/vnd.ms-excel";
            }else if(split[split.length - 1].equals("xlsx")){
                return "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
            }else if(split[split.length - 1].equals("pdf")){
                return "application/pdf";
            }else if(split[split.length - 1].equals("pptx")){
                return "application/vnd.openxmlformats-officedocument.presentationml.presentation";
            }else if(split[split.length - 1].equals("ppt")){
                return "application/vnd.ms-powerpoint";
            }else {
                return "application/"+split[split.length - 1];
            }
        }
        return "";
    }


}
