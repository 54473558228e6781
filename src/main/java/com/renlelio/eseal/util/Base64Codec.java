/*
 * Wraps Android Base64 with NO_WRAP so output has no line breaks; encoding null returns null
 * instead of throwing.
 */
package com.renlelio.eseal.util;

import android.util.Base64;

public class Base64Codec {

    public static String encode(byte[] bytes) {
            String encoded = null;
        if(bytes != null) {
            encoded = Base64.encodeToString(bytes, Base64.NO_WRAP);
        }
        return encoded;
    }

    public static byte[] decode(String base64) {
        return Base64.decode(base64, Base64.NO_WRAP);
    }

}
