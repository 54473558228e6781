package com.galnolio.device;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/**
 * The encoding of the stored device id (preferences "tmp_d2" and the shared-storage files): Base64 of its UTF-8
 * text. decode throws IllegalArgumentException on text that is not Base64.
 */
public class ValueCodec {
    public static String encode(String value) {
        return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String decode(String value) {
        return new String(Base64.decode(value.trim(), Base64.NO_WRAP), StandardCharsets.UTF_8);
    }
}
