/*
 * Tells whether a string is null or has zero length, so a string of only spaces counts as not
 * empty.
 */
package com.symetor.cpc.utils;

public class StringUtil {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

}
