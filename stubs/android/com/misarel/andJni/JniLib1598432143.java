/*
 * Plain stand-in for the native dispatcher com.misarel.andJni.JniLib1598432143: the real class hands each call of
 * the dark risk dialog (com.misarel.everisk.core.dialog.DarkDialogActivity) to a native library that holds the
 * SDK's hidden logic, and that library can't be had. This stand-in decodes nothing and rebuilds no hidden
 * behaviour: no index names a result that needs no hidden data, so every index gives a neutral default (false,
 * null, or nothing done; the dialog's onCreate and onDestroy do nothing).
 */
package com.misarel.andJni;

public class JniLib1598432143 {
    public static boolean cZ(Object... args) {
        return false;
    }

    public static Object cL(Object... args) {
        return null;
    }

    public static void cV(Object... args) {
    }
}
