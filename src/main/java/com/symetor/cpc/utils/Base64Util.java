package com.symetor.cpc.utils;

import com.renlelio.eseal.util.Base64Codec;

/**
 * The app shell's name for the e-seal SDK's Base64 decoding.
 */
public class Base64Util {

    public static byte[] decodeFast(String s) {
        return Base64Codec.decode(s);
    }
}
