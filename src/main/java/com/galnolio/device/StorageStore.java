/*
 * Reads a stored value back from files on shared external storage, trying a fixed list of paths in
 * order and returning the first one that opens and reads in full. loadValue builds its paths from
 * a caller-given suffix and passes the text through ValueCodec.decode. readFromStorage uses fixed
 * file names and runs files ending in "/.e00" through FileCipher, which gets the static context.
 * Both methods use one buffer per call, reset for each path, and return null when no path yields a
 * value. The remaining static methods and getInstance pass their arguments to JniLib1695611012.
 */
package com.galnolio.device;

import android.content.Context;
import android.os.Environment;

import com.fort.andJni.JniLib1695611012;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.UUID;

public class StorageStore {
    public static String value = "";

    public static Context context;

    public static UUID uuid;

    public static StorageStore instance;

    public static synchronized StorageStore getInstance(Context context) {
        return (StorageStore) JniLib1695611012.cL(context, 78);
    }

    public static String decodeValue(String value) {
        return (String) JniLib1695611012.cL(value, 79);
    }

    // Returns the decoded content of the first readable file among the candidate locations
    public static String loadValue(String suffix) {
        ArrayList<String> paths = new ArrayList<>();
        // List order sets priority: the everisk folder under getExternalStorageDirectory comes
        // first and the bare /sdcard path last; for suffix "/x" the second candidate is
        // "/sdcard/app/x".
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/everisk" + suffix);
        paths.add("/sdcard/app" + suffix);
        paths.add("/sdcard/Android/data" + suffix);
        paths.add("/sdcard/data" + suffix);
        paths.add("/sdcard" + suffix);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        FileInputStream inputStream = null;
        try {
            for (String path : paths) {
                try {
                    // A path that can't be opened, for example because the file is missing or
                    // access is denied, throws here and the loop moves to the next candidate.
                    inputStream = new FileInputStream(new File(path));
                } catch (Exception e) {
                    continue;
                }
                String loadedValue;
                try {
                    // reset clears any bytes left over from an earlier path whose read failed
                    // partway.
                    byteArrayOutputStream.reset();
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // Reads in chunks of up to 1024 bytes until read returns -1 at end of
                        // file.
                        int read = inputStream.read(buffer, 0, 1024);
                        if (read == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                    inputStream.close();
                    // Bytes are read as UTF-8 text and passed through ValueCodec.decode; an
                    // exception from either step moves on to the next path.
                    loadedValue = byteArrayOutputStream.toString("utf-8") != null ? ValueCodec.decode(byteArrayOutputStream.toString("utf-8")) : "";
                } catch (Exception e) {
                    continue;
                }
                try {
                    inputStream.close();
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                }
                // The first path that succeeds ends the search, so later candidates are never
                // opened.
                return loadedValue;
            }
        } catch (Exception e) {
        } catch (Throwable th) {
            // Reached only for throwables that aren't Exceptions, such as an Error; closes what it
            // can and then rethrows.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    throw th;
                }
            }
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
            }
            throw th;
        }
        // Every candidate failed: the last opened stream is closed and null is returned whether or
        // not closing succeeds.
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            return null;
        }
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
        }
        return null;
    }

    public static String convertValue(String value) {
        return (String) JniLib1695611012.cL(value, 80);
    }

    // Returns the content of the first readable file; ".e00" files are decrypted first
    public static String readFromStorage() {
        ArrayList<String> paths = new ArrayList<>();
        // Only the first path, "d00", is read as plain text; the other four end in "/.e00" and are
        // decrypted.
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/everisk/d00");
        paths.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/android/everisk/.e00");
        paths.add("/sdcard/app/.e00");
        paths.add("/sdcard/Android/data/.e00");
        paths.add("/sdcard/data/.e00");
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        FileInputStream inputStream = null;
        try {
            for (String path : paths) {
                try {
                    inputStream = new FileInputStream(new File(path));
                } catch (Exception e) {
                    continue;
                }
                String resultValue;
                try {
                    byteArrayOutputStream.reset();
                    byte[] buffer = new byte[1024];
                    while (true) {
                        int read = inputStream.read(buffer, 0, 1024);
                        if (read == -1) {
                            break;
                        }
                        byteArrayOutputStream.write(buffer, 0, read);
                    }
                    inputStream.close();
                    // The path suffix, not the file content, decides whether to decrypt. toString
                    // here uses the platform default charset, unlike the UTF-8 read in loadValue.
                    if (byteArrayOutputStream.toString() != null && path.endsWith("/.e00")) {
                        // The return value is not used; the next line reads FileCipher.instance
                        // instead.
                        FileCipher.getInstance(context);
                        resultValue = FileCipher.instance.decrypt(byteArrayOutputStream.toString());
                    } else {
                        resultValue = byteArrayOutputStream.toString();
                    }
                } catch (Exception e) {
                    // A failure while reading or decrypting moves on to the next candidate path.
                    continue;
                }
                try {
                    inputStream.close();
                    byteArrayOutputStream.close();
                } catch (Exception e) {
                }
                return resultValue;
            }
        } catch (Exception e) {
        } catch (Throwable th) {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e) {
                    throw th;
                }
            }
            try {
                byteArrayOutputStream.close();
            } catch (Exception e) {
            }
            throw th;
        }
        try {
            if (inputStream != null) {
                inputStream.close();
            }
        } catch (Exception e) {
            return null;
        }
        try {
            byteArrayOutputStream.close();
        } catch (Exception e) {
        }
        return null;
    }
}
