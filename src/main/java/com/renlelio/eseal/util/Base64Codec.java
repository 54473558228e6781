package com.renlelio.eseal.util;

import android.util.Base64;

public class Base64Codec {

    public static String encode(byte[] strOut) {
            String encoded = null;
        // Null input returns null. NO_WRAP keeps the Base64 text on one line with no line breaks.
        if(strOut != null) {
            encoded = Base64.encodeToString(strOut, Base64.NO_WRAP);
        }
        return encoded;
    }

    public static byte[] decode(String strIn) {
        return Base64.decode(strIn, Base64.NO_WRAP);
    }

}
